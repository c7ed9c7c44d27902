import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays out text built from font segments into lines no wider than maxWidth and draws them; layout
 * is computed lazily and cached until more text is appended.
 */
public final class TextWrapper
{
    private boolean laidOut;
    private Vector entries;
    // The appended segments as given, which every layout starts from.
    private Vector segments;
    private int maxWidth;
    private int totalHeight;
    private int textLength;
    private int viewHeight;
    
    public TextWrapper(final int n, final int n2) {
        this.entries = new Vector();
        this.segments = new Vector();
        this.maxWidth = n;
        this.viewHeight = n2;
        this.laidOut = false;
        this.textLength = 0;
    }
    
    /**
     * Empty or null strings or a null font add no segment and no width, but the cached layout is
     * still invalidated.
     */
    public final void append2(final TextFont textFont, final String s) {
        if (textFont != null && s != null && s.length() > 0) {
            this.entries.addElement(new TextSegment(this, textFont, s));
            this.segments.addElement(new TextSegment(this, textFont, s));
            // textLength sums pixel widths as measured by each font, not character counts.
            this.textLength += textFont.stringWidth(s);
        }
        this.laidOut = false;
    }
    
    public final int getLength() {
        return this.textLength;
    }
    
    /**
     * Draws all segments on one row starting at x, stopping after the first segment that pushes
     * the drawn width past maxWidth; returns the x just after the last drawn segment.
     */
    public final int drawRow(final Graphics graphics, int n, final int n2, final int n3) {
        int n4 = 0;
        for (int i = 0; i < this.entries.size(); ++i) {
            final TextSegment textSegment = (TextSegment)this.entries.elementAt(i);
            n4 += textSegment.font.drawString(graphics, textSegment.text, n + n4, n2, n3);
            if (n4 > this.maxWidth) {
                break;
            }
        }
        n += n4;
        return n;
    }
    
    /**
     * Skips n characters across the segments, then draws from there; returns the x just after the
     * drawn text.
     */
    public final int drawSpan(final Graphics graphics, int n, final int n2, final int n3, final int n4) {
        int n5 = 0;
        int n6 = this.textLength;
        for (int i = 0; i < this.entries.size(); ++i) {
            final TextSegment textSegment = (TextSegment)this.entries.elementAt(i);
            final int length = textSegment.text.length();
            // A segment lying wholly before the start offset is consumed without drawing.
            if (length <= n) {
                n -= length;
                n6 -= length;
            }
            else {
                if (n6 < length) {
                    n5 += textSegment.font.drawSubstring(graphics, textSegment.text, n, n6, n2 + n5, n3, n4);
                    break;
                }
                n5 += textSegment.font.drawSubstring(graphics, textSegment.text, n, length - n, n2 + n5, n3, n4);
                n = 0;
                n6 -= length;
                // Later segments start at their first character, so the offset is reset after the
                // first partial segment.
                if (n6 == 0 || n5 > this.maxWidth) {
                    break;
                }
            }
        }
        n = n2 + n5;
        return n;
    }
    
    public final int drawPage(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        // Layout replaces the entries with one positioned segment per line piece, so it runs only
        // once per append, and starts again from copies of the appended segments.
        if (!this.laidOut) {
            this.entries = new Vector(this.segments.size());
            for (int k = 0; k < this.segments.size(); ++k) {
                final TextSegment segment = (TextSegment)this.segments.elementAt(k);
                this.entries.addElement(new TextSegment(this, segment.font, segment.text));
            }
            // Break the segments into positioned lines once, then reuse them
            int n5 = 0;
            int i = 0;
            int n6 = 0;
            final Vector entries = new Vector(this.entries.size());
            int n7 = 0;
            while (i < this.entries.size()) {
                final TextSegment textSegment = (TextSegment)this.entries.elementAt(i);
                // Line height is the tallest font seen on the current line plus one pixel of
                // spacing.
                n6 = Math.max(n6, textSegment.font.getHeight() + 1);
                final String wrapLine;
                // wrapLine removes the fitting prefix from the segment, leaving the rest in
                // textSegment.text for the checks below.
                if ((wrapLine = this.wrapLine(i, this.maxWidth - n5)) != null) {
                    entries.addElement(new TextSegment(this, textSegment.font, wrapLine, n5, n7));
                    n5 += textSegment.font.stringWidth(wrapLine);
                }
                // A leading newline left by wrapLine forces a line break; the spaces after it are
                // dropped with trim().
                if (textSegment.text.length() > 0 && textSegment.text.charAt(0) == '\n') {
                    n7 += n6;
                    n6 = textSegment.font.getHeight() + 1;
                    n5 = 0;
                    textSegment.text = textSegment.text.substring(1).trim();
                }
                if (textSegment.text.length() > 0) {
                    // Remaining text continues on the next line, so revisit this segment
                    n7 += n6;
                    n6 = textSegment.font.getHeight() + 1;
                    // Decrementing i cancels the increment below, so the same segment is wrapped
                    // again on the new line.
                    --i;
                    n5 = 0;
                }
                ++i;
            }
            // Total height includes the last line, whose height has not yet been added to n7.
            this.totalHeight = n7 + n6;
            this.entries = entries;
            this.laidOut = true;
            System.gc();
        }
        for (int j = 0; j < this.entries.size(); ++j) {
            final TextSegment textSegment2 = (TextSegment)this.entries.elementAt(j);
            int n8;
            // n3 is the scroll offset; lines scrolled above the top are skipped, and drawing stops
            // once a line starts below the visible height.
            if ((n8 = n2 - n3 + textSegment2.y) >= 0) {
                textSegment2.font.drawString(graphics, textSegment2.text, n + textSegment2.x, n8, n4);
                if (n8 > n2 + this.viewHeight) {
                    break;
                }
                continue;
            }
        }
        return this.totalHeight;
    }
    
    // Cuts off the start of the segment's text that fits into the given width and returns it
    private String wrapLine(final int n, final int maxWidth) {
        final TextSegment textSegment = (TextSegment)this.entries.elementAt(n);
        int length;
        if (textSegment.text == null) {
            length = 0;
        }
        else {
            length = textSegment.text.length();
        }
        int i;
        if ((i = length) == 0) {
            return null;
        }
        final char[] charArray = textSegment.text.toCharArray();
        // Short strings without newlines are tried whole first to avoid measuring character by
        // character.
        if (i < 64 && textSegment.text.indexOf(10) == -1) {
            if (textSegment.font.charsWidth(charArray, 0, i) <= maxWidth) {
                final String s = new String(textSegment.text);
                textSegment.text = "";
                return s;
            }
        }
        int n2 = 1;
        int n3 = 0;
        int n5 = 0;
        while (true) {
            // The whole text fits without a newline: it all goes on this line.
            if (n2 > i) {
                textSegment.text = "";
                return new String(charArray, 0, i);
            }
            // n6 is the index of the character just added, so widths accumulate one character per
            // pass.
            final int n6 = n2 + 0 - 1;
            final char c = charArray[n6];
            try {
                n3 += textSegment.font.charWidth(c);
            }
            catch (Exception ex) {
                // Replace characters the font cannot measure and retry
                charArray[n6] = '*';
                textSegment.text = new String(charArray);
                continue;
            }
            if (c == '\n') {
                n5 = n6;
                int j = n5 + 1;
                while (j < i && charArray[j] == ' ') {
                    ++j;
                }
                // The newline is kept at the front of the remainder so drawPage can see the forced
                // break; spaces after it are skipped.
                textSegment.text = new StringBuffer().append("\n").append(textSegment.text.substring(j)).toString();
                break;
            }
            if (n3 >= maxWidth) {
                int n7 = n6;
                // Back up to the last space so words are not split.
                while (n7 > 0 && charArray[n7] != ' ') {
                    --n7;
                }
                if (charArray[n7] == ' ') {
                    textSegment.text = textSegment.text.substring(n7 + 1);
                    return new String(charArray, 0, n7);
                }
                // No space found: after text on the line the word starts the next line; on an
                // empty line it is cut hard just before the character that overflowed.
                if (maxWidth < this.maxWidth) {
                    return null;
                }
                final int n8 = n2 + 0 - 1;
                textSegment.text = textSegment.text.substring(n8);
                return new String(charArray, 0, n8);
            }
            else {
                ++n2;
            }
        }
        return new String(charArray, 0, n5);
    }
}
