/*
 * Lays out and paints a fixed grid of text cells with MIDP Graphics, row by row and column by
 * column. Each cell takes its width or height plus 2 border pixels, and neighbours are separated
 * by columnGap or rowGap. paint, rowAt and getRowTop all add up the same per-row extent, so
 * changing that formula in one place means changing it in all. Column widths are either fixed or,
 * for one column marked -1, filled in by layoutColumns from totalWidth; this runs lazily whenever
 * dirty is set. Colour, font and alignment fall back from column to row to table defaults, with -1
 * or null meaning unset, and cells holding the marker text are drawn by the attached Animator
 * instead.
 */
import javax.microedition.lcdui.Graphics;

public final class GridTable {

    /**
     * When false, drawCell skips filling cell backgrounds, so whatever was painted underneath,
     * such as the selection fill, stays visible.
     */
    private boolean paintBackground = true;
    private int headerHeight;
    private int[] rowHeights;
    /**
     * Index of the column whose width is computed from totalWidth, or -1 when every width is
     * fixed.
     */
    private int autoColumn;

    private boolean hasHeader;
    private String[] headerTexts;
    private TextFont headerFont;
    private int headerColor;

    private TextFont[] columnFonts;

    private TextFont[] rowFonts;

    /**
     * Per-column background colour, where -1 means unset and falls back to the row colour, then to
     * defaultBackground.
     */
    private int[] columnColors;

    private int[] columnAlign;
    private int defaultAlign;

    private boolean hasBorder;
    private int borderColor;
    private boolean hasSelectionFill = false;
    private int selectionFillColor;

    private boolean hasGridLines = false;
    private int gridColor;
    private int gridInset;
    private boolean hasLeftGridLine;

    /**
     * Set by setColumnWidth so that the next paint or rowAt recomputes the auto column before
     * measuring anything.
     */
    private boolean dirty;
    private Animator renderer;

    private int totalWidth;
    private int[] columnWidths;
    private int columnGap;

    private int rowGap;

    private boolean hasSelection;
    private int selectedRow;
    /**
     * Set to -2 by setSelection, which paint treats as selecting the whole row rather than one
     * cell.
     */
    private int selectedColumn;

    private TextFont defaultFont;
    private String[] cellTexts;
    private int initialColor;
    private int defaultBackground;
    private int[] rowColors;
    private int scrollX = 0;
    private int columnCount;
    private int rowCount;

    /**
     * Builds a table with no header. Rows start at the font's height and every column starts at
     * width 0, so columns show only their 2-pixel border until setColumnWidth gives them a width.
     */
    public GridTable(int rows, int columns, TextFont initialFont, int background, int defaultAlign, int totalWidth) {
    	this(rows, columns, null, initialFont, 0, background, 20, totalWidth);
    }

    /**
     * Sizes every per-row and per-column array from rows and columns. Colour and alignment slots
     * start at -1 (unset) and font slots start at null.
     */
    private GridTable(int rows, int columns, TextFont headerFont, TextFont defaultFont, int arraySize, int initialColor, int defaultAlign, int totalWidth) {
        this.hasHeader = false;
        this.rowCount = rows;
        this.columnCount = columns;
        this.totalWidth = totalWidth;
        this.columnGap = 1;
        this.rowGap = 1;

        // hasHeader is false at this point, so the header takes no height and headerTexts is not
        // allocated below.
        this.headerHeight = this.hasHeader? headerFont.getHeight(): 0;
        this.rowHeights = new int[rows];
        for (int i=0; i<rows; i++) {
            this.rowHeights[i] = defaultFont.getHeight();
        }

        this.columnWidths = new int[columns];
        this.autoColumn = -1;

        this.headerFont = headerFont;
        this.defaultFont = defaultFont;

        this.columnFonts = new TextFont[columns];
        this.rowFonts = new TextFont[rows];

        this.headerColor = 0;
        this.defaultBackground = this.initialColor = initialColor;
        this.rowColors = new int[rows];
        for (int i=0; i<rows; i++) {
            this.rowColors[i] = -1;
        }
        this.columnColors = new int[columns];
        for (int i=0; i<columns; i++) {
            this.columnColors[i] = -1;
        }
        
        this.defaultAlign = defaultAlign;
        this.columnAlign = new int[columns];
        for (int i=0; i<columns; i++) {
            this.columnAlign[i] = -1;
        }

        if (this.hasHeader) {
        	headerTexts = new String[columns];
        }
        // Cell texts live in one flat row-major array that is addressed through cellIndex.
        cellTexts = new String[rows*columns];
        dirty = false;
    }
    
    public final int getRowCount() {
    	return rowCount;
    }

    public final void setRenderer(Animator renderer) {
    	this.renderer = renderer;
    }

    public final void hideBackground() {
        paintBackground = false;
    }

    /**
     * Row -1 addresses the header text, and any other row goes to the flat cell array.
     */
    public final void setText(int row, int column, String text) {
        if (row == -1) {
            headerTexts[column] = text;
        } else {
            cellTexts[cellIndex(row, column)] = text;
        }
    }

    /**
     * Turns on both the outline and the fill for the selected row; paint draws them only while a
     * selection is set.
     */
    public final void setSelectionStyle(int rectangleBorderColor, int fillColor) {
        this.hasBorder = true;
        this.borderColor = rectangleBorderColor;
        this.hasSelectionFill = true;
        this.selectionFillColor = fillColor;
    }
    
    public final void enableGrid(int i) {
        this.hasGridLines     = true;
        this.hasLeftGridLine  = false;
        this.gridColor        = 0;
        this.gridInset        = 0;
    }

    public final void setColumnAlign(int col, int align) {
        columnAlign[col] = align;
    }
    
    public final int getColumnWidth(int col) {
        return columnWidths[col];
    }
    
    /**
     * A width of -1 marks col as the auto-sized column, and only the most recently marked column
     * is filled in by layoutColumns. Setting dirty defers that calculation to the next paint or
     * rowAt.
     */
    public final void setColumnWidth(int col, int width) {
        columnWidths[col] = width;
        if (width == -1) {
        	autoColumn = col;
        }
        dirty = true;
    }

    /**
     * Maps a y offset from the table top to a 0-based row index. It first finds the table's total
     * height, then walks row tops upward from the last row. Example with two rows of height 10 and
     * rowGap 1: the total is 2×13−1 = 25. So y≥25 gives 2 (rowCount, below the table), 13..24
     * gives 1, and anything lower, including negative y, gives 0.
     */
    public final int rowAt(int y) {
        if (dirty) { layoutColumns(); }
        int yTop = hasHeader? (headerHeight + 2 + rowGap): 0;
        for (int i=0; i<rowCount; i++) {
            yTop += rowHeights[i] + 2 + rowGap;
        }
        // The last row has no gap after it, so the trailing rowGap is removed. For the same
        // reason, the first step back subtracts only the height plus 2.
        if (hasHeader || rowCount>0) { yTop -= rowGap; }
        for (int i=rowCount; i>0; i--) {
            if (y >= yTop) { return i; }
            if (i == rowCount) {
                yTop -= rowHeights[i-1] + 2;
            } else {
                yTop -= rowHeights[i-1] + 2 + rowGap;
            }
        }
        return 0;
    }
    
    /**
     * Records a whole-row selection by setting selectedColumn to -2.
     */
    public final void setSelection(int row, int col) {
        this.selectedRow    = row;
        this.selectedColumn = -2;
        this.hasSelection   = true;
    }
    
    public final int getSelectedRow() {
        return selectedRow;
    }
    
    /**
     * Gives the same sum as getRowTop(selectedRow), or -1 when nothing is selected. The matching
     * bottom adds only the row height and excludes the 2 border pixels.
     */
    public final int getSelectedRowTop() {
        if (hasSelection) {
            int top = hasHeader ? (headerHeight + 2 + rowGap) : 0;
            for (int i=0; i<selectedRow; i++) {
                top += rowHeights[i] + 2 + rowGap;
            }
            return top;
        } else {
            return -1;
        }
    }
    
    public final int getSelectedRowBottom() {
        if (hasSelection) {
            return getSelectedRowTop() + rowHeights[selectedRow];
        } else {
            return -1;
        }
    }

    /**
     * A row's top is the sum of every earlier row's height plus 2 border pixels plus rowGap. For
     * example, with heights of 10 and a gap of 1, row 2 starts at 26.
     */
    public final int getRowTop(int rowIndex) {
        int result = hasHeader? headerHeight + 2 + rowGap: 0;
        for (int i=0; i<rowIndex; i++) {
            result += rowHeights[i] + 2 + rowGap;
        }
        return result;
    }

    public final int getRowBottom(int rowIndex) {
        return getRowTop(rowIndex) + rowHeights[rowIndex];
    }

    /**
     * The auto column gets whatever totalWidth leaves after each other column's width, 2 border
     * pixels and columnGap; its own border and gap are not subtracted. Example: totalWidth 100,
     * widths 20, auto, 30 and gap 1 give 100−23−33 = 44.
     */
    public final synchronized void layoutColumns() {
        if (autoColumn != -1) {
            int width = totalWidth;
            for (int i=0; i<columnCount; i++) {
                if (i == autoColumn) { continue; } // skip
                width -= columnWidths[i] + 2 + columnGap;
            }
            columnWidths[autoColumn] = width;
        }
        dirty = false;
    }

    /**
     * Draws the header if there is one, then each row, starting at x 0 and y origin. Returns the
     * pixel height used, excluding the final rowGap.
     */
    public final int paint(Graphics g, int left, int origin) {
        if (dirty) { layoutColumns(); }
        int y = origin;
        int x;
        if (hasHeader) {
            x = 0;
            for (int col=0; col<columnCount; col++) {
                drawCell(g, x, y, col, -1, headerColor, headerFont);
                x += columnWidths[col] + 2 + columnGap;
            }
            y += headerHeight + 2 + rowGap;
        }
        for (int row=0; row<rowCount; row++) {
            x = 0;

            // draw row selection marquee
            boolean fillSelection = false;
            // For a whole-row selection with a border style set, the row band is filled and
            // outlined before its cells. Because drawCell paints backgrounds afterwards, the fill
            // shows only after hideBackground.
            if (hasSelection && selectedRow == row) {
                fillSelection = true;
                boolean drawSelection = hasBorder;
                
                if (selectedColumn == -2 && drawSelection) {
                    if (hasSelectionFill) {
                        g.setColor(selectionFillColor);
                        g.fillRect(0, y - 1, totalWidth + 1, rowHeights[row] + 1);
                    }
                    g.setColor(borderColor);
                    g.drawRect(0, y - 1, totalWidth + 1, rowHeights[row] + 1);
                }
            }
            
            for (int col=0; col<columnCount; col++) {
                
                // draw cell - determine highlight color if necessary
                boolean selectedColumn = false;
                if (fillSelection && this.selectedColumn == col) {
                    selectedColumn = true;
                }
                boolean fillCell = selectedColumn || (fillSelection && this.selectedColumn==-2);
                int bgColor;
                // Without a border style, a selected cell is painted with initialColor. Otherwise
                // the colour falls back from column to row to defaultBackground, with -1 meaning
                // unset.
                if (fillCell && !hasBorder) {
                    bgColor = initialColor;
                } else {
                    bgColor = columnColors[col];
                    if (bgColor == -1) {
                        bgColor = rowColors[row];
                        if (bgColor == -1) {
                            bgColor = defaultBackground;
                        }
                    }
                }
                // The font falls back the same way: column font, then row font, then defaultFont.
                drawCell(g, x, y, col, row, bgColor,
                         (columnFonts[col] != null) ?
                            columnFonts[col] :
                            ((rowFonts[row] != null) ?
                                rowFonts[row] :
                                defaultFont));
                if (selectedColumn && hasBorder) {
                    g.setColor(borderColor);
                    g.drawRect(x, y, columnWidths[col] + 1, rowHeights[row] + 1);
                }
                
                // draw grid lines
                if (hasGridLines) {
                    g.setColor(gridColor);
                    // Grid lines sit in the gaps. Every cell gets a top line at y−2, every column
                    // but the last gets a vertical line at its right edge plus one, and only the
                    // last row gets a bottom line. gridInset shortens the outer ends of the first
                    // and last columns.
                    int x1 = (col == 0) ? x + gridInset : x - 1;
                    int y0 = y - 2;
                    int x2 = (col == columnCount-1) ? x + columnWidths[col] + 1 - gridInset : x + columnWidths[col] + 1;
                    int y1 = y + rowHeights[row];
                    g.drawLine(x1, y0, x2, y0);
                    if (col != columnCount-1) {
                        g.drawLine(x2, y0, x2, y1);
                    }
                    if (row == rowCount-1) {
                        g.drawLine(x1, y1, x2, y1);
                    }
                    if (hasLeftGridLine && col == 0) {
                        g.drawLine(x2+1, y0, x2+1, y1);
                    }
                }
                
                x += columnWidths[col] + 2 + columnGap;
            }
            // Advances by the row height plus its 2 border pixels and the gap, the same step that
            // getRowTop and rowAt use.
            y += rowHeights[row] + 2 + rowGap;
        }
        // Drops the gap after the last row so the returned height ends at the last border.
        if (hasHeader || rowCount>0) { y -= rowGap; }
        return y - origin;
    }
    
    /**
     * Fills the cell's box, width+2 by height+2, then draws the text one pixel in, inside the
     * border.
     */
    private void drawCell(Graphics g, int x, int y, int col, int row, int bgColor, TextFont font) {
        // get alignment for this column
        int width = columnWidths[col];
        int align = columnAlign[col];
        if (align == -1) {
            align = defaultAlign;
        }
        
        int height;
        String text;
        if (row == -1) {
            height = headerHeight;
            text = headerTexts[col];
        } else {
            height = rowHeights[row];
            text = cellTexts[cellIndex(row, col)];
        }
        
        // fill cell background with color
        if (paintBackground) {
            g.setColor(bgColor);
            g.fillRect(x, y, width + 2, height + 2);
        }

    	x++;
    	y++;

        // A cell whose text is the very string object of this literal is handed to the renderer,
        // with the inner coordinates and the alignment, instead of having its text drawn.
        if (text == "!!!") { // marker text: the renderer draws this cell
        	renderer.drawTitleCell(g, x, y, row, col, align);
        	return;

        } else if (text != null) { // it's a string
            // Each newline-separated line before the last is drawn in the loop, which moves y down
            // by the font height plus line spacing. The loop leaves the text after the final
            // newline in lastline for the shared draw below; for example, "a\nb\nc" draws "a" and
            // "b" in the loop and "c" afterwards.
            String lastline = text;
            int cr = text.indexOf('\n');
            if (cr != -1) {
                int start = 0;
                String sub = text.substring(start, cr);
                while (true) {
                    // Masking with 0x0D keeps the HCENTER (1), LEFT (4) and RIGHT (8) bits of the
                    // MIDP Graphics anchors, and the anchors passed on add TOP (0x10). An
                    // alignment with none, or more than one, of those bits matches no case and
                    // draws nothing.
                    switch (align & 0x0D) {
                    case 0x01:
                        font.drawString(g, sub, x + width/2, y, 0x11);
                        break;
                    case 0x04:
                        font.drawString(g, sub, x, y, 0x14);
                        break;
                    case 0x08:
                        font.drawString(g, sub, x + width, y, 0x18);
                        break;
                    }
                    y += font.getHeight() + font.getLineSpacing();
                    start = cr + 1;
            		cr = text.indexOf('\n', start);
            		if (cr == -1) {
                        lastline = text.substring(start);
            			break;
            		} else {
                        sub = text.substring(start, cr);
                    }
                }
            }
            switch (align & 0x0D) {
            case 0x01:
                font.drawString(g, lastline, x + width/2, y, 0x11);
                break;
            case 0x04:
                font.drawString(g, lastline, x, y, 0x14);
                break;
            case 0x08:
                font.drawString(g, lastline, x + width, y, 0x18);
                break;
            }
        }
    }

    /**
     * Cells are stored row-major: with 3 columns, row 2 column 1 is slot 7.
     */
    private int cellIndex(int row, int column) {
        return row*columnCount + column;
    }
}
