import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import app.midlet.BaseMidlet;

// Main MIDlet: forwards user actions to the server session and refreshes the screen
public class Billboard extends BaseMidlet
        implements PlayerCallback {

    public BillboardServer session;
    public BillboardCanvas screen;
    private Display display;
    private boolean resumeNeeded;
    public boolean trialMode;
    public MediaDownloader downloader;
    private boolean suppressMessage;
    public boolean active;
    public String msisdn;
    public String biography;
    public String areaCode;
    public String phoneNumber;
    public String status;
    public static Billboard instance;
    private String name;
    private int index;
    public boolean enabled;
    public boolean networkDenied;

    // Constructor
    public Billboard() {
        super.appName = "Billboard";
        screen = new BillboardCanvas(this);
        enabled = true;
        msisdn = "";
        biography = "";
        areaCode = null;
        phoneNumber = null;
        status = null;
        suppressMessage = false;
        active = true;
        instance = this;
    }

    /**
     * Display is fetched before the base class start so it is set even if that start is refused
     * and this method returns early.
     */
    protected void startApp() {
        display = Display.getDisplay(this);
        try {
            super.startApp();
        } catch (MIDletStateChangeException ex) {
            return;
        }

        // The request helper that pauseApp dropped is rebuilt once on resume (the cut-off request
        // is not sent again); the flag is cleared on every start so it fires at most once.
        if (resumeNeeded) {
            session.ensureRequest();
        }
        resumeNeeded = false;
        display.setCurrent(screen);
    }

    // Callback
    protected void pauseApp() {
        if (session != null) {
            // Pausing does nothing while the session is not ready, so no resume request gets
            // queued and no alert is shown.
            if (!session.isReady()) {
                return;
            }
            resumeNeeded = true;
            // Both the recent id and the pending request are dropped before the alert, so the
            // interrupted call is not completed after the pause.
            session.recordRecentId();
            session.clearRequest();
            showAlert("Application Paused.\nA Network request was interrupted.  Please try again.");
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        super.destroyApp(unconditional);
    }

    final void showAlert(String text) {
        screen.showNotice(text);
    }

    final void cancelRequests() {
        session.recordRecentId();
    }

    public final void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException ignored) {
        }
    }

    /**
     * The session must exist before any other action here; every request method uses it without a
     * null check.
     */
    final void initSession() {
        session = new BillboardServer(this);
        screen.setFinished();

        // Each action shows the busy screen before its request goes out, so a reply that comes
        // back at once is not covered by it.
        screen.showMainMenu();

        session.requestRouter();
    }

    final void startDownload() {
        screen.setFinished();
        screen.showMainMenu();
        session.requestStatus();
        // The user agent is built from three application properties joined by single spaces, for
        // example "UA 12 1.0".
        downloader = new MediaDownloader((new StringBuffer())
                .append(getAppProperty("app-UserAgent"))
                .append(" ").append(getAppProperty("app-buildVersion"))
                .append(" ").append(getAppProperty("MIDlet-Version")).toString(), session.userId);
        downloader.setListener(this);
    }

    final void reload() {
        screen.showMainMenu();
        session.requestCharts();
    }

    final void play(String id, int tag) {
        screen.showMainMenu();
        session.requestChart(id, tag);
    }

    final void stop(String id, int tag) {
        screen.showMainMenu();
        session.requestPreview(id, tag);
    }

    final void showBiography(String artistName, int type) {
        name = artistName;
        index = type;
        screen.started = true;
        // The artist name and type are kept so resumeBiography can later ask for the same artist.
        screen.showMainMenu();
        session.requestNewsDetail(artistName + "{Biography}", type);
    }

    final void resumeBiography() {
        session.requestArtist(name, index);
    }

    final void addItem(String id, int tag) {
        screen.showMainMenu();
        session.requestCollection(id, tag);
    }

    final void removeItem(String id, int tag) {
        screen.showMainMenu();
        session.requestPlaylist(id, tag);
    }

    final void selectItem(String id, int tag) {
        screen.showMainMenu();
        session.requestCollectionItem(id, tag);
    }

    final void scrollUp(String id, int tag) {
        screen.showMainMenu();
        session.requestNews(id, tag);
    }

    final void scrollDown(String id, int tag) {
        screen.showMainMenu();
        session.requestNewsDetail(id, tag);
    }

    final void openItem(String id, int tag) {
        screen.showMainMenu();
        session.requestConcertsByArtist(id, tag);
    }

    final void sendRequest(String artist, String city, String state) {
        screen.showMainMenu();
        session.requestConcertSearch(artist, city, state);
    }

    /**
     * When the stored status reads OFF, a purchase action turning it on is sent first and the
     * reply to it is silenced once through suppressMessage.
     */
    final void updateStatus(String id, int tag, int option) {
        boolean flag = true;
        String result = null;
        // status must be set beforehand, since a null status throws here.
        if (status.toString().toUpperCase().equals("OFF")) {
            suppressMessage = true;
            String merged = (new StringBuffer())
                    .append(areaCode).append(phoneNumber).toString();
            // pad a three-digit number with a leading zero
            if (merged.length() == 3) {
                merged = (new StringBuffer())
                        .append(0).append(merged).toString();
            }
            status = "on";
            applyConfig(merged, status);
        }

        screen.showMainMenu();
        // result is always null and flag always true at this call.
        session.sendSubscriptionUpdate(id, result, tag, option, flag, msisdn);
    }

    final void startPlayback(String id, int tag) {
        screen.showMainMenu();
        session.updateSubscription(id, tag, -1, false, msisdn);
    }

    final void next() {
        screen.showMainMenu();
        session.requestSampleCall();
    }

    final void previous() {
        screen.showMainMenu();
        session.requestNewsList();
    }

    final void queueTrack(String id, int tag) {
        screen.showMainMenu();
        session.requestReviews(id, tag);
    }

    final void seekTo(String id, int tag) {
        screen.showMainMenu();
        session.requestReview(id, tag);
    }

    final void rewind() {
        screen.showMainMenu();
        session.requestArtistGenres();
    }

    final void setVolume(String id, int tag) {
        screen.showMainMenu();
        session.requestChartCollection(id, tag);
    }

    final void mute(String id, int tag) {
        screen.showMainMenu();
        session.requestCollectionList(id, tag);
    }

    final void showTitle(String id) {
        screen.showMainMenu();
        session.requestSearch(id);
    }

    final void applyConfig(String msisdn, String status) {
        if (screen.settingsShown) {
            screen.showMainMenu();
        }
        screen.settingsShown = false;
        session.sendPurchaseAction(msisdn, status);
    }

    final void resetPlayer() {
        screen.showMainMenu();
        session.requestAccount();
    }

    final void shuffle() {
        screen.showMainMenu();
        session.requestTrivia();
    }

    final void sendFullRequest(String firstName, String lastName, String email,
            String zipCode, String birthYear, String gender) {
        screen.showMainMenu();
        session.registerUser(firstName, lastName, email, zipCode, birthYear, gender);
    }

    public final long getElapsedTime() {
        return session.remainingTrial();
    }

    final void showTrialExpired() {
        String text = "Your trial period for Billboard Mobile has expired."
                + " Would you like to download the full version?";
        screen.showError(text);
    }

    /**
     * The year argument has no effect on any field.
     */
    final void setSubscription(String newMsisdn, String newBiography, int year, int month, int day,
            String extra, String newAreaCode, String newPhoneNumber, String newStatus, int active) {
        msisdn = newMsisdn;
        biography = newBiography;
        // the short year is computed but never used
        if (year != 1900) {
            if (year > 100) {
                int shortYear = year - 1900;
            } else if (year != 0) {
                (new StringBuffer()).append(year).toString();
            }
        }
        areaCode = newAreaCode;
        phoneNumber = newPhoneNumber;
        status = newStatus;
        // An inactive subscription wins over the unlocked check, which only runs when active is
        // nonzero.
        if (active == 0) {
            screen.showSuccess("Your subscription to Billboard Mobile has expired.\n\nPlease exit the application.");
        } else if (session.isUnlocked()) {
            showTrialExpired();
        } else {
            screen.setScreen(34);
        }
    }

    /**
     * One suppressed reply is swallowed per flag set, then messages show again.
     */
    final void onResponse(int code, String message) {
        if (suppressMessage == true) {
            suppressMessage = false;
            return;
        }
        screen.showMessage(message);
    }

    /**
     * The success text is always shown; only the refresh is skipped when the reply was suppressed.
     */
    final void onRegistered(int code, String responseBody) {
        if (suppressMessage == true) {
            suppressMessage = false;
        } else {
            screen.setRefreshPending();
        }
        screen.showMessage("Phone number registered successfully.");
    }

    /**
     * Any exception thrown here is swallowed, so a malformed URL leaves the application running.
     */
    public final void openUrl(String url, boolean external) {
        try {
            if (!external) {
                // replace the msisdn parameter value with "1" followed by the stored number
                int marker = url.indexOf("&msisdn=");
                int endIdx = url.indexOf("&", marker + 1);
                // msisdn as the last parameter runs to the end of the URL
                if (endIdx == -1) endIdx = url.length();
                // The offset 8 is the length of "&msisdn=", so the old value up to the next "&" is
                // replaced, for example "&msisdn=x&a" becomes "&msisdn=1555&a" for msisdn "555".
                String result = url.substring(0, marker + 8)
                        + "1" + msisdn
                        + url.substring(endIdx, url.length());
                // The application only exits when the platform reports the request can go ahead
                // without closing first.
                if (!platformRequest(result)) {
                    return;
                }
                destroyApp(false);
                notifyDestroyed();
            } else if (external) {
                try {
                    platformRequest(url);
                    destroyApp(false);
                    notifyDestroyed();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * State 1 also cancels the downloader, so downloader must already exist before the player
     * reports it.
     */
    public final void onPlayerState(int state) {
        switch (state) {
            case 3:
                screen.setAudioLoading(false);
                screen.setAudioPlaying(true);
                break;
            case 4:
                screen.setAudioLoading(false);
                screen.setAudioPlaying(true);
                break;
            case 7:
                screen.setAudioLoading(true);
                break;
            case 9:
                screen.repaintAudioBar();
                break;
            case 1:
                screen.setAudioLoading(false);
                screen.setAudioPlaying(false);
                downloader.cancel();
                break;
        }
        // This flag is cleared after every state report, including codes that have no case.
        screen.active = false;
    }
}
