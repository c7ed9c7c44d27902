/**
 * A piece of text with its font and position. The first constructor keeps the text as given at
 * 0,0; the second trims it, adds one trailing space and places it at x,y.
 */
final class TextSegment
{
    public TextFont font;
    public String text;
    public int x;
    public int y;
    
    public TextSegment(final TextWrapper textWrapper, final TextFont font, final String text) {
        this.font = font;
        this.text = text;
        this.x = 0;
        this.y = 0;
    }
    
    public TextSegment(final TextWrapper textWrapper, final TextFont font, final String s, final int x, final int y) {
        this.font = font;
        this.text = new StringBuffer().append(s.trim()).append(" ").toString();
        this.x = x;
        this.y = y;
    }
}
