/*
 * Serializable holder of foreground, background and line colours, whose Copy returns a new holder
 * that refers to the same Color objects.
 */
package Common;

import java.awt.Color;
import java.io.Serializable;

public class LColour implements Serializable{

    public Color fg=Color.white;
    public Color bg=Color.black;
    public Color line;

    public LColour() {
        bg=Color.black;
        fg=Color.white;
        line=Color.gray;
    }

    public LColour Copy(){

        LColour copy=new LColour();
        copy.bg=this.bg;
        copy.fg=this.fg;
        copy.line=this.line;
        return(copy);
    }

}
