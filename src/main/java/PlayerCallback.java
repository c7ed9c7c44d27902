// Receives player state codes (1 failure, 2 realized, 3 prefetched, 4 started, 5 stopped,
// 7 loading, 8 end of media, 9 volume changed)
public interface PlayerCallback {
    void onPlayerState(int state);
}
