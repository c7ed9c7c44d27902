import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A device font picked from a name such as "arial14B" and drawn in one colour. A trailing B means
 * bold; "20" picks the large font and any other size the medium one.
 */
public final class TextFont {

    private Font font;
    private int color;

    public TextFont(String name, int color) {
        // Only a trailing B and a "20" anywhere in the name matter; the face is always
        // proportional. "arial14B" gives bold medium.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL,
                                 name.endsWith("B") ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                                 name.indexOf("20") != -1 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
        this.color = color;
    }

    public final int getHeight() {
        return font.getHeight();
    }

    // Extra pixels between lines, so the line pitch is getHeight() + getLineSpacing().
    public final int getLineSpacing() {
        return 1;
    }

    public final int stringWidth(String s) {
        // A null text measures 0 wide.
        return (s == null) ? 0 : font.stringWidth(s);
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int charsWidth(char[] chars, int off, int len) {
        return font.charsWidth(chars, off, len);
    }

    /**
     * Returns the advance width, so callers can place the next text at x plus the result.
     */
    public final int drawString(Graphics g, String s, int x, int y, int anchor) {
        // Font and colour are set on every call, so whatever else drew on this Graphics before
        // does not carry over.
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
        return font.stringWidth(s);
    }

    public final int drawSubstring(Graphics g, String s, int off, int len, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawSubstring(s, off, len, x, y, anchor);
        return font.substringWidth(s, off, len);
    }

    /**
     * Splits the text at '\n' and then at the last space that fits, so every line is at most
     * maxW wide; a word wider than maxW is cut where it overflows (at least one character a line).
     */
    public final Vector wrap(String text, int maxW) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            String line = (end == -1) ? text.substring(start) : text.substring(start, end);
            while (font.stringWidth(line) > maxW) {
                int cut = 0;
                int w = 0;
                // Stops at the first character that would overflow, so cut counts the characters
                // that fit: maxW 30 and 10-pixel characters give cut 3.
                while (cut < line.length() && (w += font.charWidth(line.charAt(cut))) <= maxW) {
                    cut++;
                }
                // Searching from cut also finds a space at the overflowing position itself, and
                // the break drops that space.
                int space = line.lastIndexOf(' ', cut);
                // A space at index 0 is not used, since it would add an empty line; the word is
                // cut instead.
                if (space > 0) {
                    lines.addElement(line.substring(0, space));
                    line = line.substring(space + 1);
                } else {
                    // Even a first character wider than maxW takes a line of its own, so each pass
                    // shortens the line and the loop ends.
                    cut = Math.max(cut, 1);
                    lines.addElement(line.substring(0, cut));
                    line = line.substring(cut);
                }
            }
            // The remainder always becomes a line, even when empty: "" gives one empty line, "a\n"
            // gives "a" and an empty line.
            lines.addElement(line);
            if (end == -1) {
                return lines;
            }
            start = end + 1;
        }
    }

    /**
     * Draws line i at y + i * pitch, stopping at the first line that starts below maxY. Returns
     * the height of all the lines whether drawn or not (0 for null), as measureLines does.
     */
    public final int drawLines(Graphics g, Vector lines, int x, int y, int maxY, int anchor) {
        int pitch = getHeight() + getLineSpacing();
        // A line that starts at or above maxY is drawn even if it runs past it.
        for (int i = 0; lines != null && i < lines.size() && y + i * pitch <= maxY; i++) {
            drawString(g, (String) lines.elementAt(i), x, y + i * pitch, anchor);
        }
        return measureLines(lines);
    }

    public final int measureLines(Vector lines) {
        return (lines == null) ? 0 : lines.size() * (getHeight() + getLineSpacing());
    }
}
