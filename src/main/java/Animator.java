import javax.microedition.lcdui.Graphics;

/**
 * The chart table of screen 9 and the renderer of its title cells: the grid holds "!!!" in those
 * cells and calls drawTitleCell() to draw rowTexts[row] there. The selected row's text, when wider than its
 * cell, scrolls one character per paint.
 */
final class Animator {

    public GridTable grid;
    public int selectedIndex;
    public TextWrapper[] rowTexts;
    public boolean enabled;
    // While stopped, the selected row's text stays where it is.
    public boolean stopped;
    // Characters of the selected row's text scrolled off to the left.
    public int frame;

    // The size of the chart is the grid's, so height and width are not kept.
    Animator(int height, int width) {
        enabled = true;
    }

    // Runs before the selection moves, so the newly selected row starts from its first character.
    final void update() {
        frame = 0;
    }

    /**
     * Called for each title cell on every paint; row must be a valid index of rowTexts.
     */
    final void drawTitleCell(Graphics g, int x, int y, int row, int col, int align) {
        TextWrapper text = rowTexts[row];
        int width = grid.getColumnWidth(col);
        // Rows other than the selected one, and texts that fit their cell, are drawn from the
        // first character and leave frame alone.
        if (row != selectedIndex || text.getLength() <= width) {
            text.drawRow(g, x, y, align);
        } else if (text.drawSpan(g, frame, x, y, align) - x < width) {
            // The end of the text is inside the cell: start again from the beginning.
            frame = 0;
        } else if (!stopped) {
            // Advances once a paint, so the scrolling speed follows the repaint rate.
            frame++;
        }
    }
}
