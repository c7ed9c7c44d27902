import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 8: my account and alerts, through the options 23 of main tab 5 and the server's replies. */
public class AccountJobTest {

    @Before
    public void start() throws Exception {
        EmulatorHarness.startAtMainMenu();
    }

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    /** From the main menu (whatever tab it has selected) into a tab, then to a row of its list. */
    private static void open(int tab, int row) throws Exception {
        // Assumes -2 moves selectedTab up by one and -1 down by one; otherwise this loop never
        // ends.
        while ((Integer) JobSteps.field("selectedTab") != tab) {
            EmulatorHarness.key((Integer) JobSteps.field("selectedTab") < tab ? -2 : -1);
        }
        // -5 opens the tab; the row presses then move down its list from the first row.
        EmulatorHarness.key(-5);
        for (int i = 0; i < row; i++) {
            EmulatorHarness.key(-2);
        }
    }

    /** Waits for the reply message of screen 2, checks it and goes HOME through its menu. */
    private static void repliedThenHome(String text) throws Exception {
        EmulatorHarness.waitForScreen(2);
        assertEquals(text, JobSteps.field("message"));
        // -7 opens the message's menu and '1' picks HOME in it.
        EmulatorHarness.key(-7);
        EmulatorHarness.key('1');
        EmulatorHarness.waitForScreen(20);
    }

    @Test
    public void alertTimeIsSetAndAnAlertFromTheArtistPageIsListedAndDeleted() throws Exception {
        open(5, 0);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(33);
        EmulatorHarness.key(-4); // 9 -> 10
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-4); // AM -> PM
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-4); // OFF -> ON
        // -7 sends the alert settings; the server's reply is the message checked next.
        EmulatorHarness.key(-7);
        repliedThenHome("Alerts will be sent at 10 PM. Alerts are ON.");

        // With alerts ON, GET ARTIST UPDATE sends the add alone (with them OFF it also sends req 20 and
        // silences whichever reply comes first). Artists: Pop, its first name range, its first artist.
        open(2, 0);
        EmulatorHarness.waitForScreen(16);
        EmulatorHarness.key(-2);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(18);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(17);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(3);
        // Five presses move from the artist page's first button to Get Artist Update, its sixth.
        for (int i = 0; i < 5; i++) {
            EmulatorHarness.key(-2);
        }
        EmulatorHarness.key(-5);
        repliedThenHome("You will get updates for Ada Vale.");

        open(5, 2);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(26);
        assertArrayEquals(new String[] {"Ada Vale"}, (String[]) JobSteps.field("alertLabels"));
        // -5 selects the only alert and -7 sends its deletion.
        EmulatorHarness.key(-5);
        EmulatorHarness.key(-7);
        repliedThenHome("Your alert for Ada Vale has been deleted.");
    }

    @Test
    public void aChangedPhoneIsStoredAsRecord3AndMyAccountShowsIt() throws Exception {
        open(5, 1);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(28);
        // The field starts with the registered phone and the cursor after it, so four clears leave
        // 555123 and typing 9876 gives 5551239876.
        for (int i = 0; i < 4; i++) {
            EmulatorHarness.key(-8);
        }
        EmulatorHarness.type("9876");
        EmulatorHarness.key(-7);
        EmulatorHarness.waitForScreen(2);
        assertEquals("Phone number registered successfully.", JobSteps.field("message"));
        RecordStore store = RecordStore.openRecordStore("firm_Nok-tarapon", false);
        assertEquals("5551239876", new String(store.getRecord(3)));
        // The store holds three records, the changed phone being the third.
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();

        EmulatorHarness.key(-6); // this message has no HOME menu; BACK returns to the options
        EmulatorHarness.waitForScreen(23);
        // Three presses reach My Account, the fourth of LabelSet.accountOptions.
        for (int i = 0; i < 3; i++) {
            EmulatorHarness.key(-2);
        }
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(2);
        assertTrue((String) JobSteps.field("message"), ((String) JobSteps.field("message")).startsWith("Phone: 5551239876\n"));
    }
}
