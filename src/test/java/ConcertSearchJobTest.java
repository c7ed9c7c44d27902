import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 6: the concert search form 11 through req 18 to the results 7 and the venues 8. */
public class ConcertSearchJobTest {

    @Before
    public void openForm() throws Exception {
        EmulatorHarness.startAtMainMenu();
        for (int i = 0; i < 3; i++) {
            EmulatorHarness.key(-2);
        }
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(11);
    }

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void cityListsItsVenuesAndAVenueListsItsConcerts() throws Exception {
        // Two DOWN presses move to the third field, where the city is typed.
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-2);
        EmulatorHarness.type("Cedar Bend");
        // The right soft key sends the form; a city alone gets its venues on screen 8, and
        // selecting a venue lists its concerts on 7.
        EmulatorHarness.key(-7);
        EmulatorHarness.waitForScreen(8);
        assertArrayEquals(new String[] {"Prairie Stage, Cedar Bend", "Old Mill Theatre, Cedar Bend"},
                (String[]) JobSteps.field("concertResultLabels"));
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(7);
        assertArrayEquals(new String[] {"Jun 28: Juno Reyes, Prairie Stage, Cedar Bend",
                "Jul 26: Hollis Grant, Prairie Stage, Cedar Bend"}, (String[]) JobSteps.field("concertItems"));
    }

    @Test
    public void anArtistWinsOverACityAndGivesAPlainList() throws Exception {
        EmulatorHarness.type("Ada");
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-2);
        EmulatorHarness.type("Cedar Bend");
        // With an artist and a city both filled in, the reply is the artist's plain concert list
        // on screen 7, not venues.
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(7);
        assertArrayEquals(new String[] {"Ada Vale: Jul 12, Blue Hall, Port Ellis",
                "Ada Vale: Aug 02, Riverside Dome, Maple Falls"}, (String[]) JobSteps.field("concertItems"));
    }

    @Test
    public void anEmptyFormShowsTheServersMessageAndBackReturnsToTheForm() throws Exception {
        EmulatorHarness.key(-7);
        EmulatorHarness.waitForScreen(2);
        assertEquals("Please enter an artist, a venue or a city.", JobSteps.field("message"));
        // key() returns only once BACK is handled and painted, so the screen can be read at once
        // with no wait.
        EmulatorHarness.key(-6);
        assertEquals(11, EmulatorHarness.screen());
    }
}
