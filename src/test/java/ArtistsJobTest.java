import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 4: main tab 2 → genres → name ranges → a genre's artists → the artist page and its six buttons. */
public class ArtistsJobTest {

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    private static String[] items(String listView) throws Exception {
        ListView view = (ListView) JobSteps.field(listView);
        String[] items = new String[view.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = view.getItem(i);
        }
        return items;
    }

    /** Opens the artists tab and picks the Pop genre, then the given row of its name ranges and of their artists. */
    private static void openArtist(int row) throws Exception {
        EmulatorHarness.startAtMainMenu();
        // From the first tab two presses reach Artists, tab 2, and -5 opens it.
        JobSteps.keys(-2, -2, -5);
        EmulatorHarness.waitForScreen(16);
        assertArrayEquals(new String[] {"Pop", "Rock", "Country", "R&B"}, items("genrePageView"));
        JobSteps.keys(-2, -5); // from the featured artist's link down to the first genre
        EmulatorHarness.waitForScreen(18);
        assertArrayEquals(new String[] {"Ada - Cody", "Jun - Mira"}, items("nameView"));
        // The same row is picked among the name ranges (leading to 17) and then among their
        // artists (leading to 3): row 0 gives Ada Vale, row 1 Mira Sol.
        for (int screen : new int[] {17, 3}) {
            for (int i = 0; i < row; i++) {
                EmulatorHarness.key(-2);
            }
            EmulatorHarness.key(-5);
            EmulatorHarness.waitForScreen(screen);
        }
    }

    /** Presses the artist page's button (the selection moves on from the last one) and waits for the screen. */
    private static void button(int screen) throws Exception {
        // The page keeps its selection between buttons, so this presses whichever button back()
        // has moved to.
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(screen);
    }

    private static void back() throws Exception {
        EmulatorHarness.key(-6);
        EmulatorHarness.waitForScreen(3);
        // Moves on to the next button after returning, so the following button() presses it.
        EmulatorHarness.key(-2);
    }

    @Test
    public void artistPageAndItsButtonsShowTheArtistsData() throws Exception {
        openArtist(0);
        assertEquals("Ada Vale", ((IconEntry) JobSteps.field("currentArtist")).name);
        assertArrayEquals(new String[] {"Albums", "News", "Songs", "Concerts", "Biography", "Get Artist Update"},
                items("artistPageView"));
        button(4);
        assertArrayEquals(new String[] {"Harbor Lights (2021)", "Glass Parade (2023)"}, items("collectionView"));
        back();
        button(5);
        assertArrayEquals(new String[] {"Ada Vale tops the Hot 100"}, items("artistNewsView"));
        back();
        button(6);
        assertArrayEquals(new String[] {"Neon Harbor", "Paper Planes at Dawn", "Glass Parade", "Silver Static"},
                items("songListView"));
        back();
        button(7);
        assertArrayEquals(new String[] {"Ada Vale: Jul 12, Blue Hall, Port Ellis",
            "Ada Vale: Aug 02, Riverside Dome, Maple Falls"}, items("concertView"));
        back();
        button(25);
        assertTrue(JobSteps.footer("articlePageView").contains("Ada Vale grew up singing in her aunt's bakery"));
        back();
        // The sixth button subscribes to alerts and answers on screen 2 rather than opening a
        // page.
        button(2); // the alert subscription's reply
    }

    @Test
    public void artistWithoutBiographyHasNoBiographyButton() throws Exception {
        openArtist(1);
        assertEquals("Mira Sol", ((IconEntry) JobSteps.field("currentArtist")).name);
        assertArrayEquals(new String[] {"Albums", "News", "Songs", "Concerts", "Get Artist Update"},
                items("artistPageView"));
        // Four presses from Albums reach the fifth button, the subscription, since this artist has
        // no Biography.
        JobSteps.keys(-2, -2, -2, -2);
        button(2); // the fifth button is the alert subscription
    }
}
