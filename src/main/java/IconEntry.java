/*
 * Holds a name, id and image, initially null, -1 and null.
 */
import javax.microedition.lcdui.Image;

// Icon / item entry
public final class IconEntry {

    public String name;
    public int id;
    public Image image;

    public IconEntry() {
        name = null;
        id = -1;
        image = null;
    }
}
