/*
 * Stand-in for a clip of the phone's sound device (see SoundDevice): it takes the audio, runs for
 * its real length (frames / frame rate, once more for each loop asked for) without making a sound,
 * and sends the OPEN, START, STOP and CLOSE line events as a sound card's clip does. The emulator's
 * MMAPI player calls open(AudioInputStream), loop, addLineListener, start, stop, flush, close and
 * the microsecond position; the other members are minimal. It has no controls: the emulator's
 * player asks for none.
 */
package stubs.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class DeviceClip implements Clip, Runnable {

    // Line events go out in order on one thread of their own, as Java Sound sends them.
    private static final Executor EVENTS = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "sound device events");
        thread.setDaemon(true);
        return thread;
    });

    private final Line.Info info;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    private AudioFormat format;
    private int frames;
    private boolean open;
    private Thread playing;
    private long markFrame;
    private long markNanos;
    private int loops;

    DeviceClip(Line.Info info) {
        this.info = info;
    }

    public void open(AudioInputStream stream) throws IOException {
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = stream.read(buffer)) > 0; ) {
            audio.write(buffer, 0, read);
        }
        open(stream.getFormat(), audio.toByteArray(), 0, audio.size());
    }

    /**
     * In this stub the data and offset arguments are ignored: only bufferSize, divided by the
     * frame size, sets the length, and no audio is kept. A Java Sound clip, by contrast, holds the
     * data it is opened with.
     */
    public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        if (open) {
            throw new IllegalStateException("Clip is already open");
        }
        this.format = format;
        frames = bufferSize / format.getFrameSize();
        mark(0);
        open = true;
        send(LineEvent.Type.OPEN);
    }

    public void open() {
        throw new IllegalArgumentException("a clip opens with its audio");
    }

    public synchronized void close() {
        if (open) {
            stop();
            open = false;
            send(LineEvent.Type.CLOSE);
        }
    }

    public synchronized void start() {
        if (open && playing == null) {
            mark(markFrame);
            playing = new Thread(this, "sound device clip");
            playing.setDaemon(true);
            playing.start();
            send(LineEvent.Type.START);
        }
    }

    public synchronized void loop(int count) {
        loops = count;
        start();
    }

    public synchronized void stop() {
        if (playing != null) {
            mark(getLongFramePosition());
            playing = null;
            notifyAll();
            send(LineEvent.Type.STOP);
        }
    }

    // Sleeps out the audio left, pass by pass, then stops as the end of the data is reached.
    public synchronized void run() {
        Thread self = Thread.currentThread();
        try {
            while (playing == self) {
                long left = frames - getLongFramePosition();
                if (left > 0) {
                    wait(1 + (long) (left * 1000 / format.getFrameRate()));
                } else if (loops != 0) {
                    if (loops > 0) {
                        loops--;
                    }
                    mark(0);
                } else {
                    stop();
                }
            }
        } catch (InterruptedException e) {
        }
    }

    private void mark(long frame) {
        markFrame = frame;
        markNanos = System.nanoTime();
    }

    private void send(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, getLongFramePosition());
        LineListener[] targets = listeners.toArray(new LineListener[0]);
        EVENTS.execute(() -> {
            for (LineListener listener : targets) {
                listener.update(event);
            }
        });
    }

    public synchronized long getLongFramePosition() {
        if (playing == null) {
            return markFrame;
        }
        long played = (long) ((System.nanoTime() - markNanos) * (double) format.getFrameRate() / 1e9);
        return Math.min(frames, markFrame + played);
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getMicrosecondPosition() {
        return open ? (long) (getLongFramePosition() * 1e6 / format.getFrameRate()) : 0;
    }

    public synchronized void setFramePosition(int frame) {
        mark(Math.max(0, Math.min(frames, frame)));
        notifyAll();
    }

    public synchronized void setMicrosecondPosition(long microseconds) {
        if (open) {
            setFramePosition((int) (microseconds * format.getFrameRate() / 1e6));
        }
    }

    public synchronized int getFrameLength() {
        return open ? frames : AudioSystem.NOT_SPECIFIED;
    }

    public synchronized long getMicrosecondLength() {
        return open ? (long) (frames * 1e6 / format.getFrameRate()) : AudioSystem.NOT_SPECIFIED;
    }

    /**
     * Loop points are refused in this stub with UnsupportedOperationException. A Java Sound clip
     * instead takes any valid start and end frame, and throws IllegalArgumentException only for
     * bad ones.
     */
    public void setLoopPoints(int start, int end) {
        throw new UnsupportedOperationException("loop points");
    }

    public void flush() {
    }

    public void drain() {
    }

    public synchronized boolean isRunning() {
        return playing != null;
    }

    public boolean isActive() {
        return isRunning();
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return open ? frames * format.getFrameSize() : 0;
    }

    public int available() {
        return 0;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }
}
