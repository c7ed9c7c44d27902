import java.util.Vector;

/** Small steps shared by the job tests of screens that the server's replies open. */
final class JobSteps {

    /** Presses the keys in turn. */
    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            EmulatorHarness.key(code);
        }
    }

    /** A field of the canvas. */
    static Object field(String name) throws Exception {
        // Read by reflection, so a renamed canvas field fails here at run time.
        return EmulatorHarness.get(EmulatorHarness.canvas(), name);
    }

    /**
     * The footer text of a ListView field of the canvas, once painted: the first paint lays the
     * text out by cutting up its pieces.
     */
    static String footer(String listView) throws Exception {
        final Object footer = EmulatorHarness.get(field(listView), "footer");
        // Up to 5 s; the segments exist only after the first paint. A failed read counts as not
        // laid out yet.
        EmulatorHarness.waitUntil(() -> {
            try {
                return (Boolean) EmulatorHarness.get(footer, "laidOut");
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        return text((TextWrapper) footer);
    }

    /** The text of a TextWrapper, its pieces joined. */
    static String text(TextWrapper wrapper) throws Exception {
        StringBuilder all = new StringBuilder();
        // The segments are joined with no separator, so the expected text carries any spaces the
        // pieces hold.
        for (Object segment : (Vector<?>) EmulatorHarness.get(wrapper, "entries")) {
            all.append(((TextSegment) segment).text);
        }
        return all.toString();
    }
}
