import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import stubs.server.ContentServer;

/**
 * Runs the MIDlet "Billboard" in MicroEmulator inside the test's JVM with no window, as the emulator's
 * Headless launcher does: MicroEmulator's default device (full-screen canvas 176x220), a RecordStore in
 * memory that is new for every start unless keepRecordStore is set, and the MIDlet's classes from the
 * test class path. The JVM needs -Djava.awt.headless=true where a DISPLAY is set. One MIDlet at a time:
 * the emulator keeps it in statics.
 */
public final class EmulatorHarness {

    /** URLs the MIDlet passed to platformRequest since the last start, in order. */
    public static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The MIDlet of the last start; settle and ended compare against it to notice that it has
     * ended.
     */
    private static MIDletAccess midlet;

    /** When true, the next start keeps the previous start's RecordStore, as a phone does; each start clears it. */
    public static boolean keepRecordStore;
    private static MemoryRecordStoreManager recordStores;

    /** The content-server stand-in of the last startWithServer, or null. */
    public static ContentServer server;

    /**
     * Starts the MIDlet with the properties of src/main/jad/Billboard.jad, each given one replacing or
     * adding one (a null value removes it), and returns once its canvas is shown.
     */
    public static void start(final Map<String, String> jadProperties) throws Exception {
        // Cleared before anything starts, so only this start's requests are kept.
        platformRequests.clear();
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return EmulatorHarness.class.getResourceAsStream(name);
            }
            // false: the MIDlet need not exit for the request to be served
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context) {
            {
                // Relative path: the tests must run with the project root as the working
                // directory.
                InputStream in = new FileInputStream("src/main/jad/Billboard.jad");
                try {
                    jad.read(in);
                } finally {
                    in.close();
                }
                for (Map.Entry<String, String> e : jadProperties.entrySet()) {
                    // Applied after the file is read, so a given property overrides the file's
                    // value.
                    jad.getMainAttributes().putValue(e.getKey(), e.getValue());
                }
            }
        };
        // A new store unless one is kept; the first start in a JVM always makes one.
        if (!keepRecordStore || recordStores == null) {
            recordStores = new MemoryRecordStoreManager();
        }
        // Reset so keeping applies to one start only; a test must set it again before each restart
        // that needs it.
        keepRecordStore = false;
        emulator.setRecordStoreManager(recordStores);
        // --usesystemclassloader takes the MIDlet's classes from the test class path instead of a
        // jar.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "Billboard")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getMIDletAccess();
        // A MIDlet that fails to start shows up here as no access or another class, so this checks
        // before anything waits on it.
        if (midlet == null || !"Billboard".equals(midlet.midlet.getClass().getName())) {
            throw new IllegalStateException("Billboard did not start: see the emulator's log above");
        }
        // The canvas may become current after initMIDlet returns.
        waitUntil(new BooleanSupplier() {
            public boolean getAsBoolean() { return canvas() != null; }
        }, 5000);
    }

    /** The Canvas the MIDlet shows, or null while it shows none or after it has ended. */
    public static Canvas canvas() {
        DisplayAccess display = midlet.getDisplayAccess();
        Object current = display == null ? null : display.getCurrent();
        return current instanceof Canvas ? (Canvas) current : null;
    }

    /** True once the MIDlet has ended and the emulator has put its launcher in its place. */
    public static boolean ended() {
        // The emulator replaces the MIDlet access when the MIDlet ends, so a different one means
        // it ended.
        return MIDletBridge.getMIDletAccess() != midlet;
    }

    /** Presses and releases a key as the emulator's keypad does; returns once both are handled and painted. */
    public static void key(int keyCode) throws InterruptedException {
        DisplayAccess display = midlet.getDisplayAccess();
        display.keyPressed(keyCode);
        // The release follows the press at once, so key repeats and long presses never happen.
        display.keyReleased(keyCode);
        settle(display);
    }

    /** Presses and releases the pointer at (x, y) of the canvas; returns once both are handled and painted. */
    public static void tap(int x, int y) throws InterruptedException {
        DisplayAccess display = midlet.getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        settle(display);
    }

    /** Drags the pointer to (x, y) of the canvas; returns once the drag is handled and painted. */
    public static void drag(int x, int y) throws InterruptedException {
        DisplayAccess display = midlet.getDisplayAccess();
        display.pointerDragged(x, y);
        settle(display);
    }

    // The event thread runs its events in order, so once a marker posted after the input has run, the
    // input has been handled; then the repaints it asked for are served. An input that ends the MIDlet
    // stops the event thread before the marker runs.
    private static void settle(DisplayAccess display) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() { done.countDown(); }
        });
        // A 5 s budget for the marker; waiting in 20 ms slices lets the loop notice a MIDlet that
        // has ended.
        long end = System.currentTimeMillis() + 5000;
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            // The MIDlet has ended, so there is nothing left to repaint.
            if (midlet.getDisplayAccess() != display) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("input not handled within 5 s; an exception thrown by the MIDlet's"
                        + " handler ends the emulator's event thread (see its stack trace in the log)");
            }
        }
        // Paints run after the handlers, so this makes the painted state visible before the test
        // reads it.
        display.serviceRepaints();
    }

    /** Polls the condition every 20 ms; fails when it is still false after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition still false after " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the content-server stand-in on a free port (with an extra data file, or null), then the
     * MIDlet with its router and store URLs pointed at it and the given properties on top.
     */
    public static void startWithServer(String extraData, Map<String, String> jadProperties) throws Exception {
        server = new ContentServer();
        // Port 0 lets the server pick a free port, whose number it returns.
        int port = server.start(0, extraData);
        Map<String, String> props = new HashMap<String, String>();
        props.put("BB_Router-URL", "http://localhost:" + port + "/router");
        props.put("LaunchURL", "http://localhost:" + port + "/store");
        // Added last, so the given properties can override the server URLs.
        props.putAll(jadProperties);
        start(props);
    }

    /** The screen the canvas shows (its screenState), once it has settled on one. */
    public static int screen() throws Exception {
        return ((Integer) get(canvas(), "screenState")).intValue();
    }

    /**
     * Waits until the canvas shows the given screen and its set-up is over (the canvas's suspended
     * flag: a reply's thread sets screenState before it builds the screen).
     */
    public static void waitForScreen(final int screen) throws Exception {
        // Allows 10 s, twice the input timeout, since many screens wait on the server's replies.
        waitUntil(new BooleanSupplier() {
            public boolean getAsBoolean() {
                try {
                    // Reading fields can fail while the canvas is being replaced; such a poll just
                    // counts as false.
                    return canvas() != null && screen() == screen
                            && !((Boolean) get(canvas(), "suspended")).booleanValue();
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000);
    }

    /** Starts the server and the MIDlet, and registers a phone on the way to the main menu. */
    public static void startAtMainMenu() throws Exception {
        startWithServer(null, new HashMap<String, String>());
        registerAndOpenMainMenu("5551234567", "12345");
    }

    /**
     * The first run's way to the main menu: the trial screen's TRIAL key, the profile form's phone
     * and zip, DONE, and OK on the registration message.
     */
    public static void registerAndOpenMainMenu(String phone, String zip) throws Exception {
        waitForScreen(34);
        key(-7);
        waitForScreen(28);
        // Typed in one run: relies on the form moving to the zip field once the phone field is
        // full.
        type(phone + zip);
        key(-7);
        waitForScreen(2);
        key(-7);
        waitForScreen(20);
    }

    /** Presses the key of each character of the text. */
    public static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            // The char is passed as its key code, which Label and QuizState take as a character
            // from ' ' up.
            key(text.charAt(i));
        }
    }

    /** Reads a field of the object (of its class or a superclass), private ones too. */
    public static Object get(Object target, String name) throws Exception {
        // Walks up the superclasses because getDeclaredField sees only the class's own fields.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Destroys the running MIDlet (or the emulator's launcher that replaced it) and its event thread. */
    public static void stop() {
        if (midlet != null) {
            Common.dispose();
            // Cleared so that a second stop does nothing.
            midlet = null;
        }
        if (server != null) {
            server.stop();
            // Cleared, so startWithServer's server is null again until the next start.
            server = null;
        }
    }
}
