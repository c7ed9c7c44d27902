import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** Job 1: start-up through the router and status replies to the trial screen and the main menu. */
public class StartupJobTest {

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void firstRunReachesTheMainMenu() throws Exception {
        EmulatorHarness.startWithServer(null, Collections.<String, String>emptyMap());
        EmulatorHarness.registerAndOpenMainMenu("5551234567", "12345");
        assertEquals(20, EmulatorHarness.screen());
    }
}
