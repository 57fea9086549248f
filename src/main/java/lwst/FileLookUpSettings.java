package lwst;

/** Look-up panel settings saved with a worksheet file; copied between worksheets by clone. */
public class FileLookUpSettings extends LookUpSettings implements Cloneable {
    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() {
        try {
            FileLookUpSettings lus = (FileLookUpSettings) super.clone();
            // Point is mutable; without a new one both settings would share and move the same view
            // position.
            if (viewPosition != null) lus.viewPosition = new java.awt.Point(viewPosition);
            return lus;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
