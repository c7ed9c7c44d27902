import javax.microedition.lcdui.Image;

// Icon / item entry
public final class IconEntry {

    public String text;
    public int index;
    public Image image;

    public IconEntry() {
        text = null;
        index = -1;
        image = null;
    }
}
