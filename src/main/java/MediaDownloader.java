/*
 * Downloads an audio stream over HTTP on a worker thread, holds it fully in memory and plays it
 * through a SoundPlayer, passing player states on to one listener. startLoading stops any earlier
 * worker and starts run, which makes up to five attempts, reading either a known length or chunks
 * until the stream ends, and builds the player under the object lock so cancel() cannot close it
 * halfway. The downloader is the player's own callback: onPlayerState maps each player code to its
 * state field and forwards the code unchanged. The cancelled flag is static, so cancel(),
 * startLoading and the constructor on any instance affect workers of every instance.
 */
import java.io.EOFException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Audio stream loader
public final class MediaDownloader
        implements PlayerCallback, Runnable {
    private String url;
    private int volume;
    private String userAgent;
    private String subscriberNo;
    private PlayerCallback listener;
    private BasePlayer player;
    /**
     * Written by onPlayerState and cancel; a value of 2 makes stop pause instead of cancel and
     * makes run return at once.
     */
    private int state;
    private Thread worker;
    private int loops;
    private static volatile boolean cancelled;
    private int contentLength;
    private int bytesRead;
    private byte[] data;

    /**
     * Resets the static cancelled flag, so creating a downloader clears a pending cancellation for
     * every instance.
     */
    public MediaDownloader(String aUserAgent, String aSubscriberNo) {
        player = null;
        listener = null;
        state = 0;
        volume = 50;
        url = null;
        loops = 1;
        cancelled = false;
        contentLength = -1;
        bytesRead = 0;
        data = null;
        userAgent = aUserAgent;
        subscriberNo = aSubscriberNo;
        cancelled = false;
    }

    /**
     * The requested loop count is ignored; 0, endless play, is always used.
     */
    public final synchronized void startLoading(String streamUrl, int requestedLoops) {
        // A previous worker still running is cancelled and waited for; wait releases this lock,
        // so that worker and cancel() can go on meanwhile.
        if (worker != null) {
            cancelled = true;
            try {
                while (worker.isAlive()) {
                    wait(50);
                }
            } catch (InterruptedException ignored) {
            }
            worker = null;
        }
        // Cleared only after the old worker has ended, so the new worker is not stopped at entry
        // by the earlier cancellation.
        cancelled = false;
        url = streamUrl;
        loops = 0;
        contentLength = -1;
        bytesRead = 0;

        if (!cancelled) {
            worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Dropping the player means the next run downloads the stream again instead of replaying it.
     */
    public final synchronized void cancel() {
        cancelled = true;
        if (player != null) {
            player.close();
        }
        player = null;
        state = 0;
    }

    /**
     * In state 2 the player is paused and kept; in any other state the download and player are
     * cancelled.
     */
    public final synchronized void stop() {
        if (state != 2) {
            cancel();
            return;
        }
        if (player != null) {
            player.pause();
        }
    }

    public final synchronized int getState() {
        return state;
    }

    public final synchronized void setListener(PlayerCallback callback) {
        listener = callback;
    }

    private void notifyListener(int playerState) {
        if (listener != null) {
            listener.onPlayerState(playerState);
        }
    }

    public final synchronized void setVolume(int volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * Not synchronized; with a player present the stored volume is refreshed from it before being
     * returned.
     */
    public final int getVolume() {
        if (player != null) {
            volume = player.getVolume();
        }
        return volume;
    }

    /**
     * Player codes map as 2 to 1, 3 to 0, 4 to 2, 5 and 6 to 3 and 8 to 4; other codes leave state
     * unchanged, e.g. code 4 sets state 2 so a later stop only pauses.
     */
    public final void onPlayerState(int playerState) {
        switch (playerState) {
            case 2:
                state = 1;
                break;
            case 3:
                state = 0;
                break;
            case 4:
                state = 2;
                break;
            case 5:
                state = 3;
                break;
            case 6:
                state = 3;
                break;
            case 8:
                state = 4;
                break;
        }
        notifyListener(playerState);
    }

    public final void run() {
        if (cancelled) {
            return;
        }

        try {
            InputStream stream = null;
            HttpConnection connection = null;
            int attempts = 0;

            if (state == 2) {
                return;
            }

            // A player that is already loaded is played again without fetching the stream, under
            // the lock that cancel() takes.
            synchronized (this) {
                if (player != null) {
                    player.setVolume(volume);
                    player.play(loops, cancelled);
                    return;
                }
            }

            // Each failed attempt is caught inside the loop and retried; only the fifth failure
            // sends code 1, and a cancellation seen before an attempt sends 5 and stops.
            while (attempts < 5) {
                try {
                    ++attempts;
                    stream = null;
                    connection = null;
                    contentLength = -1;

                    if (cancelled) {
                        notifyListener(5);
                        break;
                    }

                    notifyListener(7);
                    // Mode 1 is Connector.READ, and the true flag asks for timeout exceptions,
                    // which fail the attempt like any other error.
                    connection = (HttpConnection) Connector.open(url, 1, true);

                    if (userAgent != null) {
                        connection.setRequestProperty("User-Agent", userAgent);
                        connection.setRequestProperty("x-nm-User-Agent", userAgent);
                    }
                    if (subscriberNo != null) {
                        connection.setRequestProperty("x-nm-subno", subscriberNo);
                    }
                    connection.setRequestProperty("Connection", "close");

                    String initialContentType = connection.getType();
                    String contentType = initialContentType;

                    if (initialContentType != null && !initialContentType.equals("audio/vnd.nellymoser.n34")
                            && !initialContentType.equals("audio/vnd.nellymoser.n35")
                            && !initialContentType.equals("audio/vnd.nellymoser.n36")
                            && !initialContentType.equals("audio/vnd.nellymoser.n37")
                            && !initialContentType.equals("audio/vnd.nellymoser.n38")
                            && !initialContentType.equals("audio/qcelp")
                            && !initialContentType.equals("audio/qcp")) {
                        // the result of this check is not used
                        initialContentType.equals("audio/x-midi");
                    }
                    // Only "audio/mid" is renamed for the player; any other type, null included,
                    // is passed on unchanged.
                    if ("audio/mid".equals(initialContentType)) {
                        contentType = "audio/midi";
                    }

                    bytesRead = 0;
                    // HttpConnection.getLength returns -1 when the server sends no length, which
                    // selects the chunked branch below.
                    contentLength = (int) connection.getLength();
                    stream = connection.openInputStream();

                    if (contentLength <= 0) {
                        // unknown length: read in chunks until the stream ends
                        byte[] buffer = new byte[2048];
                        Vector chunks = new Vector();
                        bytesRead = 0;

                        while (true) {
                            // A read of zero bytes ends the loop just as end of stream does; a
                            // cancellation ends it after the current chunk is kept.
                            int read = stream.read(buffer);
                            notifyListener(7);

                            if (read > 0) {
                                bytesRead += read;
                                byte[] chunk = new byte[read];
                                System.arraycopy(buffer, 0, chunk, 0, read);
                                chunks.addElement(chunk);
                            }
                            if (read <= 0 || cancelled) {
                                break;
                            }
                        }

                        // The chunks are joined in order, e.g. a 5000-byte body read as 2048, 2048
                        // and 904 bytes fills offsets 0, 2048 and 4096 and leaves contentLength at
                        // 5000.
                        data = new byte[bytesRead];
                        int total = chunks.size();
                        int offset = 0;

                        for (int i = 0; i < total; i++) {
                            byte[] chunk = (byte[]) chunks.elementAt(i);
                            System.arraycopy(chunk, 0, data, offset, chunk.length);
                            offset += chunk.length;
                        }
                        contentLength = offset;
                    } else {
                        data = new byte[contentLength];

                        // The stream ending before the length is reached fails this attempt.
                        while (bytesRead < contentLength && !cancelled) {
                            // A cancellation stops this loop with partial data, which the locked
                            // check below then discards.
                            int read = stream.read(data, bytesRead, contentLength - bytesRead);
                            if (read < 0) throw new EOFException();
                            bytesRead += read;
                        }
                    }

                    // Cancelling during the read discards the URL, so playing again needs a new
                    // startLoading. Under the lock, a cancel() either comes first and is seen here,
                    // or waits until the new player has started and then closes it.
                    synchronized (this) {
                        if (cancelled) {
                            player = null;
                            url = null;
                            notifyListener(5);
                            return;
                        }

                        player = new SoundPlayer(data, contentType, this);
                        player.setVolume(volume);
                        player.play(loops, cancelled);
                        return;
                    }

                } catch (Throwable thrown) {
                    thrown.printStackTrace();
                    if (attempts == 5) {
                        notifyListener(1);
                    }
                } finally {
                    // Runs after every attempt, the successful one too, since by then the whole
                    // body is already in the data array.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Reached only for failures outside the per-attempt handling, and reports the same
            // code 1 as a fifth failed attempt.
            notifyListener(1);
        }
    }
}
