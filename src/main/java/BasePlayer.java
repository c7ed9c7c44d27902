// Player of one loaded clip
public abstract class BasePlayer {

    // loops 0 plays forever; cancelled true closes the player instead
    public abstract void play(int loops, boolean cancelled);

    /**
     * Unlike pause, the player is not kept, so it cannot be resumed.
     */
    public abstract void close();

    // keeps the player, so the next play resumes it
    public abstract void pause();

    // 0..100
    public abstract void setVolume(int volume);

    public abstract int getVolume();
}
