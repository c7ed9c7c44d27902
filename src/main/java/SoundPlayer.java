/*
 * Plays an audio clip from a byte array with MMAPI and reports each step to a PlayerCallback as a
 * number. It sends 1 on failure, 2 when realized and 3 when prefetched; from the listener it sends
 * 4 started, 5 stopped, 8 end of media and 9 volume changed. play either resumes the current
 * player after a pause or closes it and builds a new one from the same bytes. Repeats are driven
 * by the end-of-media event calling play again, and close sets a flag that stops this.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends BasePlayer implements PlayerListener
{
    private Player player;
    private PlayerCallback callback;
    private String mimeType;
    /**
     * Set by pause and by endless looping, so the next play call restarts the existing player
     * instead of creating a new one.
     */
    private boolean pauseRequested;
    private boolean loopForever;
    private int loopCount;
    private VolumeControl volumeControl;
    /**
     * Kept so that a level set before any player exists is applied to each new player.
     */
    private int volume;
    private byte[] data;
    private boolean closed;
    
    public SoundPlayer(final byte[] data, final String mimeType, final PlayerCallback callback) {
        this.closed = false;
        this.callback = callback;
        this.player = null;
        this.data = data;
        this.mimeType = mimeType;
        this.pauseRequested = false;
        this.loopCount = 1;
        this.volumeControl = null;
        this.volume = 100;
        this.loopForever = false;
    }
    
    @Override
    public final void play(final int loops, final boolean cancelled) {
        if (cancelled) {
            this.close();
            return;
        }
        if (loops == 0) {
            // Endless playback is done by restarting on end of media
            this.loopForever = true;
            this.loopCount = 1;
        }
        else {
            // Each start plays the clip once (an MMAPI loop count of 1), so n - 1 leaves the rest
            // to be replayed from the end-of-media handler.
            this.loopCount = loops - 1;
        }
        // A paused or looping player is restarted as it is, and a failure reports state 1.
        if (this.pauseRequested) {
            this.pauseRequested = false;
            try {
                this.player.setLoopCount(1);
                this.player.start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                this.callback.onPlayerState(1);
            }
            return;
        }
        // A previous player is closed and dropped before a fresh one is created from the same data.
        if (this.player != null) {
            this.player.close();
            this.player = null;
            this.volumeControl = null;
            System.gc();
        }
        try {
            // Each new player reads the stored bytes from the start through a fresh stream.
            this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), this.mimeType);
            this.player.setLoopCount(1);
            this.player.addPlayerListener(this);
        }
        catch (Exception ex2) {
            // Any partly built player is closed so no half-open player is kept.
            if (this.player != null) {
                this.player.close();
                this.player = null;
                this.volumeControl = null;
            }
            this.callback.onPlayerState(1);
            ex2.printStackTrace();
            return;
        }
        try {
            // realize and prefetch run in order before the volume control is looked up, and the
            // stored volume is applied before start.
            this.player.realize();
            this.callback.onPlayerState(2);
            this.player.prefetch();
            this.callback.onPlayerState(3);
            this.volumeControl = (VolumeControl)this.player.getControl("javax.microedition.media.control.VolumeControl");
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(this.volume);
            }
            this.player.start();
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
            if (this.player != null) {
                this.player.close();
                this.player = null;
                this.volumeControl = null;
            }
            this.callback.onPlayerState(1);
        }
    }
    
    @Override
    public final void close() {
        // Set before stopping, so a later end-of-media event does not restart playback.
        this.closed = true;
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
                this.volumeControl = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public final void pause() {
        if (this.player == null) {
            return;
        }
        this.pauseRequested = true;
        try {
            // Stop errors are ignored, and the pause flag stays set.
            this.player.stop();
        }
        catch (Exception ex) {}
    }
    
    @Override
    public final void setVolume(final int volume) {
        this.volume = volume;
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(this.volume);
        }
    }
    
    @Override
    public final int getVolume() {
        if (this.volumeControl != null) {
            // The level is read back from the control, which may differ from the one last set.
            this.volume = this.volumeControl.getLevel();
        }
        return this.volume;
    }
    
    public final void playerUpdate(final Player player, final String event, final Object eventData) {
        System.out.println(event);
        if (event.equals(PlayerListener.STARTED)) {
            this.callback.onPlayerState(4);
        }
        else if (event.equals(PlayerListener.STOPPED)) {
            this.callback.onPlayerState(5);
        }
        else if (event.equals(PlayerListener.VOLUME_CHANGED)) {
            this.callback.onPlayerState(9);
        }
        else if (event.equals(PlayerListener.END_OF_MEDIA)) {
            this.callback.onPlayerState(8);
            if (this.closed) {
                return;
            }
            // Endless looping marks the player as paused, so play(0) restarts the same player
            // rather than building a new one.
            if (this.loopForever) {
                this.pauseRequested = true;
                this.play(0, this.closed);
                return;
            }
            // For example, play(3) sets loopCount to 2. Each end of media calls play(loopCount),
            // lowering it to 1 and then 0, so the clip plays three times, the repeats each from a
            // newly created player.
            if (this.loopCount > 0) {
                this.play(this.loopCount, this.closed);
            }
        }
    }
}
