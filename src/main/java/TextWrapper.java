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
    
    public TextWrapper(final int maxWidth, final int viewHeight) {
        this.entries = new Vector();
        this.segments = new Vector();
        this.maxWidth = maxWidth;
        this.viewHeight = viewHeight;
        this.laidOut = false;
        this.textLength = 0;
    }
    
    /**
     * Empty or null strings or a null font add no segment and no width, but the cached layout is
     * still invalidated.
     */
    public final void append(final TextFont textFont, final String text) {
        if (textFont != null && text != null && text.length() > 0) {
            this.entries.addElement(new TextSegment(this, textFont, text));
            this.segments.addElement(new TextSegment(this, textFont, text));
            // textLength sums pixel widths as measured by each font, not character counts.
            this.textLength += textFont.stringWidth(text);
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
    public final int drawRow(final Graphics graphics, int x, final int y, final int anchor) {
        int width = 0;
        for (int i = 0; i < this.entries.size(); ++i) {
            final TextSegment textSegment = (TextSegment)this.entries.elementAt(i);
            width += textSegment.font.drawString(graphics, textSegment.text, x + width, y, anchor);
            if (width > this.maxWidth) {
                break;
            }
        }
        x += width;
        return x;
    }
    
    /**
     * Skips n characters across the segments, then draws from there; returns the x just after the
     * drawn text.
     */
    public final int drawSpan(final Graphics graphics, int skip, final int x, final int y, final int anchor) {
        int width = 0;
        int remaining = this.textLength;
        for (int i = 0; i < this.entries.size(); ++i) {
            final TextSegment textSegment = (TextSegment)this.entries.elementAt(i);
            final int length = textSegment.text.length();
            // A segment lying wholly before the start offset is consumed without drawing.
            if (length <= skip) {
                skip -= length;
                remaining -= length;
            }
            else {
                if (remaining < length) {
                    width += textSegment.font.drawSubstring(graphics, textSegment.text, skip, remaining, x + width, y, anchor);
                    break;
                }
                width += textSegment.font.drawSubstring(graphics, textSegment.text, skip, length - skip, x + width, y, anchor);
                skip = 0;
                remaining -= length;
                // Later segments start at their first character, so the offset is reset after the
                // first partial segment.
                if (remaining == 0 || width > this.maxWidth) {
                    break;
                }
            }
        }
        skip = x + width;
        return skip;
    }
    
    public final int drawPage(final Graphics graphics, final int x, final int y, final int scroll, final int anchor) {
        // Layout replaces the entries with one positioned segment per line piece, so it runs only
        // once per append, and starts again from copies of the appended segments.
        if (!this.laidOut) {
            this.entries = new Vector(this.segments.size());
            for (int k = 0; k < this.segments.size(); ++k) {
                final TextSegment segment = (TextSegment)this.segments.elementAt(k);
                this.entries.addElement(new TextSegment(this, segment.font, segment.text));
            }
            // Break the segments into positioned lines once, then reuse them
            int lineX = 0;
            int i = 0;
            int lineHeight = 0;
            final Vector lines = new Vector(this.entries.size());
            int lineY = 0;
            while (i < this.entries.size()) {
                final TextSegment textSegment = (TextSegment)this.entries.elementAt(i);
                // Line height is the tallest font seen on the current line plus one pixel of
                // spacing.
                lineHeight = Math.max(lineHeight, textSegment.font.getHeight() + 1);
                final String piece;
                // wrapLine removes the fitting prefix from the segment, leaving the rest in
                // textSegment.text for the checks below.
                if ((piece = this.wrapLine(i, this.maxWidth - lineX)) != null) {
                    lines.addElement(new TextSegment(this, textSegment.font, piece, lineX, lineY));
                    lineX += textSegment.font.stringWidth(piece);
                }
                // A leading newline left by wrapLine forces a line break; the spaces after it are
                // dropped with trim().
                if (textSegment.text.length() > 0 && textSegment.text.charAt(0) == '\n') {
                    lineY += lineHeight;
                    lineHeight = textSegment.font.getHeight() + 1;
                    lineX = 0;
                    textSegment.text = textSegment.text.substring(1).trim();
                }
                if (textSegment.text.length() > 0) {
                    // Remaining text continues on the next line, so revisit this segment
                    lineY += lineHeight;
                    lineHeight = textSegment.font.getHeight() + 1;
                    // Decrementing i cancels the increment below, so the same segment is wrapped
                    // again on the new line.
                    --i;
                    lineX = 0;
                }
                ++i;
            }
            // Total height includes the last line, whose height has not yet been added to lineY.
            this.totalHeight = lineY + lineHeight;
            this.entries = lines;
            this.laidOut = true;
            System.gc();
        }
        for (int j = 0; j < this.entries.size(); ++j) {
            final TextSegment line = (TextSegment)this.entries.elementAt(j);
            int drawY;
            // Lines scrolled above the top are skipped, and drawing stops once a line starts below
            // the visible height.
            if ((drawY = y - scroll + line.y) >= 0) {
                line.font.drawString(graphics, line.text, x + line.x, drawY, anchor);
                if (drawY > y + this.viewHeight) {
                    break;
                }
                continue;
            }
        }
        return this.totalHeight;
    }
    
    // Cuts off the start of the segment's text that fits into the given width and returns it
    private String wrapLine(final int index, final int maxWidth) {
        final TextSegment textSegment = (TextSegment)this.entries.elementAt(index);
        int length;
        if (textSegment.text == null) {
            length = 0;
        }
        else {
            length = textSegment.text.length();
        }
        if (length == 0) {
            return null;
        }
        final char[] charArray = textSegment.text.toCharArray();
        // Short strings without newlines are tried whole first to avoid measuring character by
        // character.
        if (length < 64 && textSegment.text.indexOf('\n') == -1) {
            if (textSegment.font.charsWidth(charArray, 0, length) <= maxWidth) {
                final String s = new String(textSegment.text);
                textSegment.text = "";
                return s;
            }
        }
        int count = 1;
        int width = 0;
        int newline = 0;
        while (true) {
            // The whole text fits without a newline: it all goes on this line.
            if (count > length) {
                textSegment.text = "";
                return new String(charArray, 0, length);
            }
            // last is the index of the character just added, so widths accumulate one character
            // per pass.
            final int last = count - 1;
            final char c = charArray[last];
            try {
                width += textSegment.font.charWidth(c);
            }
            catch (Exception ex) {
                // Replace characters the font cannot measure and retry
                charArray[last] = '*';
                textSegment.text = new String(charArray);
                continue;
            }
            if (c == '\n') {
                newline = last;
                int j = newline + 1;
                while (j < length && charArray[j] == ' ') {
                    ++j;
                }
                // The newline is kept at the front of the remainder so drawPage can see the forced
                // break; spaces after it are skipped.
                textSegment.text = new StringBuffer().append("\n").append(textSegment.text.substring(j)).toString();
                break;
            }
            if (width >= maxWidth) {
                int space = last;
                // Back up to the last space so words are not split.
                while (space > 0 && charArray[space] != ' ') {
                    --space;
                }
                if (charArray[space] == ' ') {
                    textSegment.text = textSegment.text.substring(space + 1);
                    return new String(charArray, 0, space);
                }
                // No space found: after text on the line the word starts the next line; on an
                // empty line it is cut hard just before the character that overflowed.
                if (maxWidth < this.maxWidth) {
                    return null;
                }
                final int cut = count - 1;
                textSegment.text = textSegment.text.substring(cut);
                return new String(charArray, 0, cut);
            }
            else {
                ++count;
            }
        }
        return new String(charArray, 0, newline);
    }
}
