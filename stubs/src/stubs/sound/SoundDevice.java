/*
 * Stand-in for the phone's sound device. These machines have no sound card, so the emulator's MMAPI
 * player finds no Java Sound line to play through. This provider, registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider, gives AudioSystem one mixer whose lines
 * are clips (DeviceClip) that play into silence. It belongs to the device, not to the MIDlet: it is
 * built into the stubs jar on the emulator's class path.
 */
package stubs.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Phone sound device", "stubs",
            "Clips that run for their real length without a sound card", "1.0") { };
    static final Line.Info CLIP = new Line.Info(Clip.class);
    private static final Mixer MIXER = new DeviceMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return MIXER;
    }

    // Any number of clips, in any format; nothing else
    static final class DeviceMixer implements Mixer {

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(Clip.class);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("No line matching " + info + " is supported.");
            }
            return new DeviceClip(CLIP);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { CLIP };
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        /**
         * This is empty even while clips are open, unlike a Java Sound mixer, which lists its open
         * source lines.
         */
        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("no synchronization");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
        }

        public void close() {
        }

        /**
         * This is always open, and open and close do nothing, unlike a Java Sound mixer, which
         * stays closed until opened.
         */
        public boolean isOpen() {
            return true;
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
        }

        public void removeLineListener(LineListener listener) {
        }
    }
}
