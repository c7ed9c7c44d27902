import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the views: TextFont and TextWrapper wrapping, ListView selection and scrolling, GridTable layout. */
public class ViewRulesTest {

    private static TextFont font;
    private static Graphics g;

    // The device's fonts and images, and the statics ListView reads, exist once the MIDlet runs.
    @BeforeClass
    public static void start() throws Exception {
        EmulatorHarness.startWithServer(null, Collections.<String, String>emptyMap());
        EmulatorHarness.waitForScreen(34);
        font = new TextFont("arial14", 0);
        // A mutable image, so getGraphics is allowed; the views draw into it off screen at 176 by
        // 220, the width the grid tests use.
        g = Image.createImage(176, 220).getGraphics();
    }

    @AfterClass
    public static void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void fontWrapKeepsLinesInTheWidthHonoursNewlinesAndCutsLongWords() {
        // Two pixels over "Two words", so that line fits whole while "Supercalifragilistic" must
        // be cut.
        int width = font.stringWidth("Two words") + 2;
        Vector<?> lines = font.wrap("Two words\nSupercalifragilistic and more words", width);
        StringBuilder all = new StringBuilder();
        for (Object line : lines) {
            assertTrue(line + " too wide", font.stringWidth((String) line) <= width);
            all.append('|').append(line);
        }
        // the newline ends a line; the long word is cut where it overflows; nothing is lost
        assertTrue(all.toString(), all.toString().matches("\\|Two words\\|Super\\w+\\|\\w+.*"));
        // Index 11 skips "|Two words|" (1 + 9 + 1 characters); dropping the bars and spaces checks
        // that no letter was lost or doubled by cutting.
        assertEquals("Supercalifragilisticandmorewords", all.substring(11).replaceAll("[| ]", ""));
    }

    @Test
    public void wrapperKeepsLinesInTheWidthMovesWholeWordsAndCutsLongOnes() throws Exception {
        // Two pixels over "Country Rock", so "Genre: Country" cannot share a line.
        int width = font.stringWidth("Country Rock") + 2;
        TextWrapper text = new TextWrapper(width, 100);
        text.append(new TextFont("arial14B", 0), "Genre: ");
        text.append(font, "Country Rock\n");
        text.append(font, "Supercalifragilistic");
        int height = text.drawPage(g, 0, 0, 0, 20);
        StringBuilder all = new StringBuilder();
        for (Object o : (Vector<?>) EmulatorHarness.get(text, "entries")) {
            TextSegment piece = (TextSegment) o;
            // Trailing spaces are trimmed before measuring, so only visible text has to fit the
            // width.
            assertTrue(piece.text + " too wide", piece.x + piece.font.stringWidth(piece.text.trim()) <= width);
            // A piece at x 0 starts a new line, so each bar marks a line break.
            all.append(piece.x == 0 ? "|" : "").append(piece.text.trim());
        }
        // "Country" does not fit after "Genre: "; the newline ends a line; the long word is cut
        assertTrue(all.toString(), all.toString().matches("\\|Genre:\\|Country Rock\\|\\w+\\|\\w+"));
        assertTrue(all.toString().replace("|", "").endsWith("Supercalifragilistic"));
        // Four lines: "Genre:", "Country Rock" and the two cut pieces, each the font height plus
        // one pixel.
        assertEquals(4 * (font.getHeight() + 1), height);
        // text appended after a draw is laid out with the rest, the forced break kept
        TextWrapper later = new TextWrapper(width, 100);
        later.append(font, "A\n");
        later.drawPage(g, 0, 0, 0, 20);
        later.append(font, "B");
        assertEquals(2 * (font.getHeight() + 1), later.drawPage(g, 0, 0, 0, 20));
        // a segment of 64 characters or more that fits the width stays one line
        TextWrapper wide = new TextWrapper(1000, 100);
        wide.append(font, "Seventy characters of plain text go on one line when the width allows");
        assertEquals(font.getHeight() + 1, wide.drawPage(g, 0, 0, 0, 20));
    }

    @Test
    public void listSelectionMovesWithinTheItemsAndScrollsItIntoView() throws Exception {
        ListView list = new ListView(null);
        String[] items = new String[12];
        for (int i = 0; i < items.length; i++) {
            items[i] = "Item " + i;
        }
        list.setItems(null, items);
        list.paint(g, 30, 60);
        assertFalse(list.canScrollUp());
        for (int i = 1; i <= 12; i++) {
            // Twelve presses from index 0 try to go one past the last item; the selection must
            // stop at 11.
            assertEquals(-2, list.handleKey(Canvas.DOWN, 1, 6));
            assertSelectedInView(list, Math.min(i, 11));
        }
        assertFalse(list.canScrollDown());
        Object end = EmulatorHarness.get(list, "scrollOffset");
        // From 10 down to -1 is twelve presses; the last one, at index 0, must keep 0.
        for (int i = 10; i >= -1; i--) {
            list.handleKey(Canvas.UP, 1, 6);
            assertSelectedInView(list, Math.max(i, 0));
            if (i == 10) {
                // The first press up goes from 11 to 10, a row already visible, so the scroll
                // offset must not change.
                assertEquals("a row already in view moves nothing", end, EmulatorHarness.get(list, "scrollOffset"));
            }
        }
        assertEquals(0, EmulatorHarness.get(list, "scrollOffset"));
        assertFalse(list.canScrollUp());
        ListView empty = new ListView(null);
        empty.setItems(null, new String[0]);
        empty.paint(g, 30, 60);
        empty.handleKey(Canvas.DOWN, 1, 6);
        // With no items, moving down keeps the selection at 0.
        assertEquals(0, empty.getSelected());
    }

    private static void assertSelectedInView(ListView list, int index) throws Exception {
        assertEquals(index, list.getSelected());
        ItemRect row = ((ItemRect[]) EmulatorHarness.get(list, "itemRects"))[index];
        // The row's top in view coordinates is its layout y minus the scroll offset.
        int top = row.y - (Integer) EmulatorHarness.get(list, "scrollOffset");
        int viewTop = (Integer) EmulatorHarness.get(list, "viewTop");
        assertTrue("row " + index + " above the view", top >= viewTop);
        assertTrue("row " + index + " below the view",
                top + row.height <= viewTop + (Integer) EmulatorHarness.get(list, "viewHeight"));
    }

    @Test
    public void gridAutoColumnTakesTheRestAndRowAtCountsWholeRows() throws Exception {
        GridTable grid = new GridTable(3, 3, font, 0xFFFFFF, 20, 176);
        grid.setColumnWidth(0, 18);
        grid.setColumnWidth(1, 17);
        grid.setColumnWidth(2, -1);
        int height = grid.paint(g, 0, 0);
        // each other column takes its width, 2 of padding and the 1-pixel gap
        assertEquals(176 - 21 - 20, grid.getColumnWidth(2));
        grid.setColumnWidth(0, 28);
        // A row is the font height plus 2 of padding, plus the 1-pixel gap.
        int pitch = font.getHeight() + 3;
        // a changed width is laid out again at the next rowAt or paint
        assertEquals(1, grid.rowAt(pitch));
        // Worked: 176 - (28 + 3) - (17 + 3) = 125.
        assertEquals(176 - 31 - 20, grid.getColumnWidth(2));
        // rowAt counts the rows that fit whole in a height, each with the gap below it but the last
        assertEquals(3 * pitch - 1, height);
        assertEquals(0, grid.rowAt(0));
        // One pixel short of the full height, the third row no longer fits whole.
        assertEquals(2, grid.rowAt(height - 1));
        assertEquals(3, grid.rowAt(height));
        // a fourth column has a width and cells of its own
        GridTable four = new GridTable(2, 4, font, 0xFFFFFF, 20, 176);
        four.setColumnWidth(3, 30);
        four.setText(0, 3, "x");
        four.setText(1, 0, "y");
        four.paint(g, 0, 0);
        assertEquals(30, four.getColumnWidth(3));
        // Cells are stored row by row, four per row here, so row 0, column 3 sits at index 3.
        assertEquals("x", ((String[]) EmulatorHarness.get(four, "cellTexts"))[3]);
    }
}
