import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Job 3: a chart row → the song's preview page; its clip through the sound device; BUY and GET ARTIST UPDATE. */
public class PreviewJobTest {

    /** Each player state the app was told of, with what the audio bar then shows (drawAudioBar's order). */
    private final List<String> states = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    /** Opens the preview of the Hot 100's first song, recording the player states on the way. */
    private void openPreview() throws Exception {
        EmulatorHarness.startAtMainMenu();
        final Billboard app = Billboard.instance;
        // The app keeps its own handling: it gets each state first, so the fields read just after
        // show that state.
        app.downloader.setListener(new PlayerCallback() {
            public void onPlayerState(int code) {
                app.onPlayerState(code);
                try {
                    states.add(code + ((Boolean) JobSteps.field("audioLoading") ? " loading"
                            : (Boolean) JobSteps.field("audioPlaying") ? " playing" : " stopped"));
                } catch (Exception e) {
                    states.add(e.toString());
                }
            }
        });
        // Main menu → Charts 10 → chart 9 → the first song's preview 29.
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(10);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(9);
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(29);
    }

    private void waitForState(final String state) throws InterruptedException {
        // Up to 10 s, since the clip comes over HTTP.
        EmulatorHarness.waitUntil(() -> states.contains(state), 10000);
    }

    @Test
    public void previewPlaysItsClipWithVolumeAndStop() throws Exception {
        openPreview();
        assertEquals("Neon Harbor", JobSteps.field("songTitle"));
        assertEquals("Ada Vale", ((IconEntry) JobSteps.field("audioArtist")).name);
        assertEquals(EmulatorHarness.get(EmulatorHarness.server, "base") + "/clip?id=101", JobSteps.field("audioUrl"));
        waitForState("3 playing");
        // The clip reports 7 while loading before 3 when it plays.
        assertEquals("7 loading", states.get(0));
        MediaDownloader downloader = Billboard.instance.downloader;
        // RIGHT sets the volume to 60, and LEFT then lowers it by 3 to 57.
        EmulatorHarness.key(-4);
        assertEquals(60, downloader.getVolume());
        EmulatorHarness.key(-3);
        assertEquals(57, downloader.getVolume());
        // '*' stops the clip and drops the player, not just pauses it.
        EmulatorHarness.key('*');
        assertFalse((Boolean) JobSteps.field("audioPlaying"));
        assertNull(EmulatorHarness.get(downloader, "player"));
    }

    @Test
    public void buyOpensTheStoreAndArtistUpdateShowsItsReply() throws Exception {
        openPreview();
        // DOWN twice reaches GET ARTIST UPDATE. SELECT sends it, and its reply opens the message
        // screen 2.
        JobSteps.keys(-2, -2, -5);
        // With alerts OFF the first update also turns them on and hides one of the two replies,
        // whichever comes first; the second update sends only itself.
        EmulatorHarness.waitForScreen(2);
        EmulatorHarness.key(-6);
        EmulatorHarness.waitForScreen(29);
        // The focus is still on GET ARTIST UPDATE, so SELECT sends the second update.
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(2);
        assertEquals("You already get updates for Ada Vale.", JobSteps.field("message"));
        EmulatorHarness.key(-6);
        EmulatorHarness.waitForScreen(29);
        // UP twice returns to BUY, which opens screen 30. Its -6 makes the single store request.
        JobSteps.keys(-1, -1, -5);
        EmulatorHarness.waitForScreen(30);
        EmulatorHarness.key(-6);
        assertEquals(Arrays.asList(EmulatorHarness.get(EmulatorHarness.server, "base")
                + "/store?c=101&p=101&msisdn=15551234567&v=1"), EmulatorHarness.platformRequests);
    }

    @Test
    public void unreachableClipShowsStoppedAfterFiveTries() throws Exception {
        openPreview();
        waitForState("3 playing");
        // Leaving for 30 closes the player, and -7 back to 29 starts the clip again against the
        // stopped server.
        EmulatorHarness.key(-5);
        EmulatorHarness.waitForScreen(30);
        EmulatorHarness.server.stop();
        // Cleared after stopping the server, so only the new attempts are counted: five loading
        // states, then 1.
        states.clear();
        EmulatorHarness.key(-7);
        EmulatorHarness.waitForScreen(29);
        waitForState("1 stopped");
        // the player closed on leaving the page may still report its end
        states.removeIf(s -> s.startsWith("8") || s.startsWith("5"));
        assertEquals(Arrays.asList("7 loading", "7 loading", "7 loading", "7 loading", "7 loading", "1 stopped"),
                states);
    }
}
