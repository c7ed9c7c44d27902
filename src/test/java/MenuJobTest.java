/*
 * Drives the MIDlet by key codes from main menu 20 and checks the pop-up menu through the canvas
 * fields popupShown and popupLabels. Each test starts fresh in start and is torn down in stop, so
 * no menu or history state carries over between tests. The first test walks ABOUT, HELP and two
 * screens deep to check that -6 retraces the history. The second checks each screen's own item
 * list and that BUY hands LaunchURL to the platform and ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 9 and the pop-up menu rule: MENU's items per screen, HELP, ABOUT with the version, BACK through history. */
public class MenuJobTest {

    @Before
    public void start() throws Exception {
        EmulatorHarness.startAtMainMenu();
    }

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void menuOpensHelpAndAboutAndBackWalksTheHistory() throws Exception {
        // On the main menu, -7 opens four items, and a digit picks an item by its position: '4' is
        // ABOUT, which opens screen 1, and '3' is HELP.
        EmulatorHarness.key(-7);
        assertMenu("BUY", "SELECT", "HELP", "ABOUT");
        EmulatorHarness.key('4');
        assertEquals(1, EmulatorHarness.screen());
        assertTrue(((Vector<?>) JobSteps.field("versionLines")).contains("Version 1.0.0"));
        EmulatorHarness.key(-6);
        EmulatorHarness.key(-7);
        EmulatorHarness.key('3');
        // HELP is tracked by the helpShown flag rather than by a screen number, and -6 clears the
        // flag again.
        assertTrue((Boolean) JobSteps.field("helpShown"));
        assertTrue(((String) ((Vector<?>) JobSteps.field("helpLines")).get(0)).startsWith("Welcome"));
        EmulatorHarness.key(-6);
        assertFalse((Boolean) JobSteps.field("helpShown"));
        // News tab → news list 24 → story 25, then BACK twice
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(24);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(25);
        EmulatorHarness.key(-6);
        assertEquals(24, EmulatorHarness.screen());
        EmulatorHarness.key(-6);
        assertEquals(20, EmulatorHarness.screen());
    }

    @Test
    public void eachScreenGetsItsMenuAndItsChoicesAct() throws Exception {
        // a digit past the main menu's four items keeps the menu open, not the EXIT prompt of option 5
        EmulatorHarness.key(-7);
        EmulatorHarness.key('5');
        assertTrue((Boolean) JobSteps.field("popupShown"));
        assertEquals(20, EmulatorHarness.screen());
        EmulatorHarness.key(-7);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(10);
        EmulatorHarness.key(-7);
        assertMenu("BUY", "SELECT", "HELP", "HOME");
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-5);
        assertTrue((Boolean) JobSteps.field("helpShown"));
        EmulatorHarness.key(-6);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(9);
        EmulatorHarness.key(-7);
        assertMenu("BUY", "SELECT", "HELP", "GET CHART UPDATES", "HOME");
        // On the chart screen the fifth item is HOME, so '5' returns straight to 20 instead of
        // walking back through screen 10.
        EmulatorHarness.key('5');
        assertEquals(20, EmulatorHarness.screen());
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(24);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(25);
        EmulatorHarness.key(-7);
        assertMenu("BUY", "HELP", "HOME");
        // A second -7 while the menu is up closes it, and a third opens it again so that '1' can
        // pick BUY.
        EmulatorHarness.key(-7);
        assertFalse((Boolean) JobSteps.field("popupShown"));
        EmulatorHarness.key(-7);
        String store = Billboard.instance.getAppProperty("LaunchURL");
        EmulatorHarness.key('1');
        assertEquals(Collections.singletonList(store), EmulatorHarness.platformRequests);
        // BUY must record LaunchURL as the only platform request, and the MIDlet must then end
        // within five seconds.
        EmulatorHarness.waitUntil(EmulatorHarness::ended, 5000);
    }

    /**
     * Fails unless the pop-up is showing and its labels match the given items in both order and
     * count.
     */
    private static void assertMenu(String... items) throws Exception {
        assertTrue((Boolean) JobSteps.field("popupShown"));
        assertArrayEquals(items, (String[]) JobSteps.field("popupLabels"));
    }

}
