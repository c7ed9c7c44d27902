/*
 * Follows the news path by key presses from the main menu: headline list 24, an article 25, back
 * to the list, then the REVIEWS row to review list 32 and a review 31. Each screen is checked
 * against fields filled from the server's reply. The article and review bodies are read through
 * JobSteps.footer, which waits for the first paint to lay the text out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 5: main tab 1 → headlines → an article; the REVIEWS row → reviews → a review. */
public class NewsJobTest {

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void newsArticleAndReviewShowTheServersText() throws Exception {
        EmulatorHarness.startAtMainMenu();
        JobSteps.keys(-2, -5);
        EmulatorHarness.waitForScreen(24);
        assertEquals("Summer tour season opens", JobSteps.field("topStoryTitle"));
        assertArrayEquals(new String[] {"Ada Vale tops the Hot 100", "Juno Reyes crosses over",
            "The Lantern Keys record a live album", "Hollis Grant wins a songwriting prize", "REVIEWS"},
                (String[]) JobSteps.field("headlines"));
        JobSteps.keys(-2, -5); // from the top story's link down to the first headline
        EmulatorHarness.waitForScreen(25);
        assertEquals("Neon Harbor climbs three places to number one. It is her first number one. She says the song"
                + " was written in one afternoon on a ferry. ", JobSteps.footer("articlePageView"));
        EmulatorHarness.key(-6);
        EmulatorHarness.waitForScreen(24);
        // Back on the list, four downs and a select must open review list 32 rather than an
        // article.
        JobSteps.keys(-2, -2, -2, -2, -5);
        EmulatorHarness.waitForScreen(32);
        assertEquals("Glass Parade - Ada Vale", JobSteps.field("topReviewTitle"));
        assertArrayEquals(new String[] {"Gravel Road Hymns - Hollis Grant", "Small Halls - The Lantern Keys"},
                (String[]) JobSteps.field("reviewTitles"));
        JobSteps.keys(-2, -5);
        EmulatorHarness.waitForScreen(31);
        assertEquals("Producer(s): Ruth Calder Genre: Country Reviewed By: Sam Pike Reviewed On: May 21 Plain songs"
                + " about long roads, sung without a wasted word. ", JobSteps.footer("reviewPageView"));
    }
}
