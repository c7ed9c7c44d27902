/*
 * Runs the MIDlet from a cold start against the content server and checks the first-run path,
 * exit, pause and resume, and the trial clock kept in the RecordStore. Tests that need a second
 * run set keepRecordStore before restarting, so the stored user id, trial start and phone survive
 * into that run. The server's extra data file and the app properties passed at start decide the
 * account state and the trial length.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import stubs.server.ContentServer;

/** Job 1: start-up to the trial screen and the main menu, exit, pause and resume, the trial clock, its end. */
public class StartupJobTest {

    private static final Map<String, String> NONE = Collections.<String, String>emptyMap();
    /**
     * With a Trial-Length of 0, the next run finds its trial already over.
     */
    private static final Map<String, String> NO_TRIAL_LEFT = Collections.singletonMap("Trial-Length", "0");

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void firstRunReachesTheMainMenu() throws Exception {
        EmulatorHarness.startWithServer(null, NONE);
        EmulatorHarness.registerAndOpenMainMenu("5551234567", "12345");
        assertEquals(20, EmulatorHarness.screen());
    }

    @Test
    public void exitOnTheMainMenuAsksThenEndsTheMidlet() throws Exception {
        EmulatorHarness.startWithServer(null, NONE);
        EmulatorHarness.registerAndOpenMainMenu("5551234567", "12345");
        // -6 on the main menu opens exit prompt 13 and -7 declines it; -6 twice confirms, and the
        // MIDlet must end within ten seconds.
        EmulatorHarness.key(-6);
        assertEquals(13, EmulatorHarness.screen());
        EmulatorHarness.key(-7);
        assertEquals(20, EmulatorHarness.screen());
        EmulatorHarness.key(-6);
        EmulatorHarness.key(-6);
        EmulatorHarness.waitUntil(EmulatorHarness::ended, 10000);
    }

    @Test
    public void pauseCutsOffTheRequestAndStartResumes() throws Exception {
        EmulatorHarness.startWithServer(null, NONE);
        EmulatorHarness.registerAndOpenMainMenu("5551234567", "12345");
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        int port = new URL((String) EmulatorHarness.get(Billboard.instance.session, "serverUrl")).getPort();
        EmulatorHarness.server.stop();
        // This socket accepts the connection but never answers, so the request is still in flight
        // when the app is paused. If no request arrives within five seconds, accept throws and the
        // test fails.
        try (ServerSocket silent = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(5000);
            EmulatorHarness.key(-5); // Charts tab: its request waits on the silent port
            try (Socket held = silent.accept()) {
                access.pauseApp();
                access.startApp();
            }
        }
        // the paused notice stands in place of the cut-off reply; its BACK and a new request go on
        assertEquals(12, EmulatorHarness.screen());
        assertEquals("Application Paused.", ((Vector<?>) JobSteps.field("errorLines")).get(0));
        // A new ContentServer on the same port lets the fresh request from the main menu reach
        // charts screen 10.
        EmulatorHarness.server = new ContentServer();
        EmulatorHarness.server.start(port, null);
        EmulatorHarness.key(-6);
        assertEquals(20, EmulatorHarness.screen());
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(10);
    }

    @Test
    public void trialClockIsStoredAtTheFirstReplyAndKeptWithThePhoneByTheNextRun() throws Exception {
        // The time is rounded down to whole seconds because the stored start comes from the HTTP
        // Date; for example, 12345678 ms becomes 12345000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        EmulatorHarness.startWithServer(null, NONE);
        EmulatorHarness.registerAndOpenMainMenu("5551234567", "12345");
        String[] records = records();
        assertEquals(Billboard.instance.session.userId, records[0]);
        long start = Long.parseLong(records[1]);
        assertTrue(start >= before && start <= System.currentTimeMillis());
        assertEquals("5551234567", records[2]);
        EmulatorHarness.stop();
        EmulatorHarness.keepRecordStore = true;
        EmulatorHarness.startWithServer(null, NONE);
        // the registered phone takes TRIAL straight to the main menu
        EmulatorHarness.waitForScreen(34);
        EmulatorHarness.key(-7);
        assertEquals(20, EmulatorHarness.screen());
        // The second run must leave all three records unchanged and load startTime from record 2
        // rather than start the clock again.
        assertArrayEquals(records, records());
        assertEquals(start, EmulatorHarness.get(Billboard.instance.session, "startTime"));
    }

    @Test
    public void afterTheTrialTheReplyAsksToBuyWhereYesOpensTheStoreAndNoQuits() throws Exception {
        EmulatorHarness.startWithServer(null, NONE);
        EmulatorHarness.waitForScreen(34);
        // Each round uses the same store: -7 means yes and must send LaunchURL as the one platform
        // request, while -6 means no and must send none.
        for (int answer : new int[] {-7, -6}) {
            restartWhenASecondHasPassed(null, NO_TRIAL_LEFT);
            EmulatorHarness.waitForScreen(2);
            assertTrue(((String) JobSteps.field("message")).startsWith("Your trial period"));
            String store = Billboard.instance.getAppProperty("LaunchURL");
            EmulatorHarness.key(answer);
            EmulatorHarness.waitUntil(EmulatorHarness::ended, 5000);
            assertEquals(answer == -7 ? Collections.singletonList(store) : Collections.emptyList(),
                    EmulatorHarness.platformRequests);
        }
    }

    @Test
    public void inactiveAccountShowsSubscriptionExpiredEvenAfterTheTrial() throws Exception {
        File data = File.createTempFile("inactive", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), "user|*|0\n".getBytes("UTF-8"));
        String expired = "Your subscription to Billboard Mobile has expired.\n\nPlease exit the application.";
        // The expired message must show on the first run and again once the trial is over.
        EmulatorHarness.startWithServer(data.getPath(), NONE);
        EmulatorHarness.waitForScreen(2);
        assertEquals(expired, JobSteps.field("message"));
        restartWhenASecondHasPassed(data.getPath(), NO_TRIAL_LEFT);
        EmulatorHarness.waitForScreen(2);
        assertEquals(expired, JobSteps.field("message"));
    }

    /** Records 1 (user id), 2 (trial start) and 3 (phone) of the MIDlet's RecordStore. */
    private static String[] records() throws Exception {
        // The store is opened without creating it, so a missing store throws here instead of
        // yielding empty records.
        RecordStore store = RecordStore.openRecordStore("firm_Nok-tarapon", false);
        try {
            return new String[] {
                new String(store.getRecord(1)), new String(store.getRecord(2)), new String(store.getRecord(3))};
        } finally {
            store.closeRecordStore();
        }
    }

    /** A second run on the same RecordStore, once the HTTP Date (whole seconds) is past the trial start. */
    private static void restartWhenASecondHasPassed(String extraData, Map<String, String> props) throws Exception {
        final long start = (Long) EmulatorHarness.get(Billboard.instance.session, "startTime");
        EmulatorHarness.stop();
        // This waits until a second past the stored start, for at most two seconds, so that the
        // next run's whole-second HTTP Date lies after the start.
        EmulatorHarness.waitUntil(() -> System.currentTimeMillis() >= start + 1000, 2000);
        EmulatorHarness.keepRecordStore = true;
        EmulatorHarness.startWithServer(extraData, props);
    }
}
