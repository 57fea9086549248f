package General;

import java.io.Serializable;

public class AdvancedSettings implements Serializable {

public static final long serialVersionUID = 3001L;
public boolean allowDoubleClickEditing = false;
String filename = "Advanced Defaults";
}
