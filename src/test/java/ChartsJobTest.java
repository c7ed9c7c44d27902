import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** Job 2: main tab 0 → the server's chart list → a chart's ranked rows in the chart table, which scrolls. */
public class ChartsJobTest {

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void chartListOpensARankedChartThatScrolls() throws Exception {
        File data = File.createTempFile("charts", ".txt");
        // The file is temporary and removed when the JVM exits.
        data.deleteOnExit();
        Files.write(data.toPath(),
                "chart|4|Long Chart|101:2,121:0,151:1,111:0,131:0,141:0,102:0,122:0,112:0,132:0,142:0,152:0\n".getBytes());
        EmulatorHarness.startWithServer(data.getPath(), Collections.<String, String>emptyMap());
        EmulatorHarness.registerAndOpenMainMenu("5551234567", "12345");
        // From the main menu, the select key opens the chart list of screen 10.
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(10);
        assertArrayEquals(new String[] {"Hot 100", "Pop", "Country", "Long Chart"},
                (String[]) JobSteps.field("chartListLabels"));
        // Three DOWN presses move from Hot 100 to the fourth entry, Long Chart.
        JobSteps.keys(-2, -2, -2, -5);
        EmulatorHarness.waitForScreen(9);
        assertEquals("Long Chart", JobSteps.field("chartTitle"));
        Object animator = JobSteps.field("animator");
        TextWrapper[] rows = (TextWrapper[]) EmulatorHarness.get(animator, "rowTexts");
        assertEquals(12, rows.length);
        assertEquals("Neon Harbor, Ada Vale", JobSteps.text(rows[0]));
        assertEquals("Dust on the Dial, Juno Reyes", JobSteps.text(rows[1]));
        GridTable grid = (GridTable) EmulatorHarness.get(animator, "grid");
        // rank, last week's rank ("-" = new), and the title cell that the Animator draws
        String[] cells = (String[]) EmulatorHarness.get(grid, "cellTexts");
        // Cells come three a row, so nine cells cover rows 0 to 2.
        assertArrayEquals(new String[] {"1", "2", "!!!", "2", "-", "!!!", "3", "1", "!!!"},
                Arrays.copyOf(cells, 9));
        assertEquals(0, JobSteps.field("chartScroll"));
        // Eleven DOWN presses move the selection from row 0 to row 11, the last of the twelve.
        for (int i = 0; i < 11; i++) {
            EmulatorHarness.key(-2);
        }
        assertEquals(11, EmulatorHarness.get(animator, "selectedIndex"));
        int view = (Integer) JobSteps.field("chartViewHeight");
        assertTrue(grid.getRowBottom(11) > view);
        // The scroll puts row 11's bottom at the view's bottom edge: it is that bottom minus the
        // view height.
        assertEquals(grid.getRowBottom(11) - view, JobSteps.field("chartScroll"));
    }
}
