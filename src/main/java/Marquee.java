/*
 * Draws one line of text in a fixed box, optionally over a filled background, and scrolls it
 * sideways when needsScroll is set. The constructor measures the padded text and zeroes the
 * offset. Each advance call moves the offset by scrollStep pixels and wraps it. paint draws the
 * text at that offset and adds a second copy to fill the gap as the first scrolls out.
 */
import javax.microedition.lcdui.Graphics;

public final class Marquee
{
    private String text;
    /**
     * -1 means no background fill; any other value is passed to setColor as the fill colour.
     */
    private int backgroundColor;
    private TextFont font;
    private int width;
    private int height;
    private boolean active;
    private int startOffset;
    private int textWidth;
    private boolean centered;
    private boolean needsScroll;
    private int pauseTicks;
    private int scrollOffset;
    private int scrollStep;
    
    public Marquee(final TextFont font, final String text, final int n, final int width, final int height) {
        this.centered = true;
        this.scrollOffset = 0;
        this.scrollStep = 10;
        this.font = font;
        this.backgroundColor = -1;
        this.width = width;
        this.height = height;
        // Trailing spaces keep a gap between repeats of the scrolling text
        this.text = new StringBuffer().append(text.trim()).append("          ").toString();
        this.measure(false);
        this.active = true;
        this.startOffset = 0;
        this.reset();
    }
    
    public final void advance() {
        if (this.needsScroll && this.active && this.text != null) {
            if (this.pauseTicks > 0) {
                --this.pauseTicks;
                return;
            }
            this.scrollOffset += this.scrollStep;
            // Wraps once the whole padded text has passed: with step 10 and textWidth 100, offsets
            // run 0, 10, ... 100, then 110 resets to 0.
            if (this.scrollOffset > this.textWidth) {
                this.scrollOffset = 0;
            }
        }
    }
    
    public final synchronized void paint(final Graphics graphics, final int x, final int y) {
        if (this.active && this.text != null) {
            if (this.backgroundColor != -1) {
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(x, y, this.width, this.height);
            }
            // Centres the text vertically: a height of 20 and a font height of 12 give textY = y +
            // 4.
            final int textY = y + (this.height - this.font.getHeight()) / 2;
            if (this.needsScroll) {
                final int clipX = graphics.getClipX();
                final int clipY = graphics.getClipY();
                final int clipHeight = graphics.getClipHeight();
                final int clipWidth = graphics.getClipWidth();
                // The clip saved above is restored after drawing, so callers keep their own clip.
                graphics.clipRect(x, y, this.width, this.height);
                this.font.drawString(graphics, this.text, x - this.scrollOffset, textY, 20);
                // When the tail of the text ends inside the box, a second copy follows it:
                // textWidth 100, offset 50 and width 60 leave 50 < 60, so the copy starts at x +
                // 50.
                if (this.textWidth - this.scrollOffset < this.width) {
                    this.font.drawString(graphics, this.text, x - this.scrollOffset + this.textWidth, textY, 20);
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else if (this.centered) {
                this.font.drawString(graphics, this.text, x + this.width / 2, textY, 17);
            }
            else {
                this.font.drawString(graphics, this.text, x, textY, 20);
            }
        }
    }
    
    private synchronized void reset() {
        this.measure(true);
    }
    
    private synchronized void measure(final boolean resetScroll) {
        if (resetScroll) {
            this.scrollOffset = 0;
        }
        if (this.text == null) {
            return;
        }
        this.textWidth = this.font.stringWidth(this.text);
        this.needsScroll = true;
        this.pauseTicks = 0;
    }
}
