/*
 * Runs the Billboard MIDlet: the constructor builds the canvas and publishes itself through the
 * static instance, and initSession must run before any request method, since they all use the
 * session it creates. Most user actions show the busy screen and then hand one request to
 * BillboardServer. The router reply creates the MediaDownloader, whose player states come back
 * through onPlayerState to drive the audio bar. Server replies arrive through setSubscription,
 * onResponse and onRegistered, and the shared suppressMessage flag silences the one reply to an
 * alert-time update that addAlert sends on its own. pauseApp and startApp share resumeNeeded so a
 * request cut off by a pause is handled once on the next start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import app.midlet.BaseMidlet;

// Main MIDlet: forwards user actions to the server session and refreshes the screen
public class Billboard extends BaseMidlet
        implements PlayerCallback {

    /**
     * Null until initSession runs; pauseApp checks for this because the platform can pause before
     * a session exists.
     */
    public BillboardServer session;
    public BillboardCanvas screen;
    private Display display;
    /**
     * Set only by pauseApp when a running request was cut off, and read and cleared by the next
     * startApp.
     */
    private boolean resumeNeeded;
    public boolean trialMode;
    public MediaDownloader downloader;
    /**
     * Set by addAlert when it sends an alert time itself; the next onResponse or onRegistered
     * consumes it.
     */
    private boolean suppressMessage;
    public boolean active;
    public String msisdn;
    public String zipCode;
    public String alertHour;
    public String alertAmPm;
    public String alertStatus;
    /**
     * Holds the most recently constructed Billboard, set at the end of the constructor.
     */
    public static Billboard instance;
    private String artistName;
    private int artistId;
    public boolean startingUp;
    /**
     * Read and written only outside this class.
     */
    public boolean networkDenied;

    public Billboard() {
        super.appName = "Billboard";
        screen = new BillboardCanvas(this);
        startingUp = true;
        msisdn = "";
        zipCode = "";
        alertHour = null;
        alertAmPm = null;
        alertStatus = null;
        suppressMessage = false;
        active = true;
        instance = this;
    }

    /**
     * The Display is fetched on every start; if the base start fails, the method returns before
     * resumeNeeded is cleared, so a later successful start still handles it.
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

    /**
     * The recent id is recorded before the request is cleared, so the id of the cut-off request is
     * kept.
     */
    protected void pauseApp() {
        if (session != null) {
            // Pausing does nothing while no request is running, so no resume request gets
            // queued and no alert is shown.
            if (!session.isRequestRunning()) {
                return;
            }
            resumeNeeded = true;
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

    /**
     * Only records the recent id; unlike pauseApp it leaves the running request in place.
     */
    final void cancelRequests() {
        session.recordRecentId();
    }

    public final void quit() {
        // If destroyApp throws, the exception is swallowed and notifyDestroyed is not reached.
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException ignored) {
        }
    }

    /**
     * Must be called first, because every other request method and pauseApp's request check go
     * through the session created here.
     */
    final void initSession() {
        session = new BillboardServer(this);
        screen.lockBusyScreen();

        // Each action shows the busy screen before its request goes out, so a reply that comes
        // back at once is not covered by it.
        screen.showBusyScreen();

        session.requestRouter();
    }

    /**
     * The only place the downloader is created, so onPlayerState must not be called before a
     * router reply has arrived.
     */
    final void onRouterReply() {
        screen.lockBusyScreen();
        screen.showBusyScreen();
        session.requestStatus();
        // The user agent joins three application properties with spaces, e.g. UserAgent "X",
        // buildVersion "12" and MIDlet-Version "1.0" give "X 12 1.0"; a missing property is
        // appended as the text "null".
        downloader = new MediaDownloader((new StringBuffer())
                .append(getAppProperty("app-UserAgent"))
                .append(" ").append(getAppProperty("app-buildVersion"))
                .append(" ").append(getAppProperty("MIDlet-Version")).toString(), session.userId);
        downloader.setListener(this);
    }

    final void requestCharts() {
        screen.showBusyScreen();
        session.requestCharts();
    }

    final void requestChart(String id, int tag) {
        screen.showBusyScreen();
        session.requestChart(id, tag);
    }

    final void requestPreview(String id, int tag) {
        screen.showBusyScreen();
        session.requestPreview(id, tag);
    }

    /**
     * The biography request id is the name with "{Biography}" appended, e.g. "Foo" becomes
     * "Foo{Biography}", and the canvas is marked as waiting for the artist page.
     */
    final void requestArtist(String name, int id) {
        artistName = name;
        artistId = id;
        screen.artistPagePending = true;
        // The artist name and id are kept so resumeBiography can later ask for the same artist.
        screen.showBusyScreen();
        session.requestBiography(name + "{Biography}", id);
    }

    /**
     * Shows no busy screen; before any requestArtist call the stored name is null and the id 0.
     */
    final void resumeBiography() {
        session.requestArtist(artistName, artistId);
    }

    final void requestArtistSongs(String id, int tag) {
        screen.showBusyScreen();
        session.requestArtistSongs(id, tag);
    }

    final void requestArtistNews(String id, int tag) {
        screen.showBusyScreen();
        session.requestArtistNews(id, tag);
    }

    final void requestArtistCollection(String id, int tag) {
        screen.showBusyScreen();
        session.requestArtistCollection(id, tag);
    }

    final void requestArticle(String id, int tag) {
        screen.showBusyScreen();
        session.requestArticle(id, tag);
    }

    final void requestBiography(String id, int tag) {
        screen.showBusyScreen();
        session.requestBiography(id, tag);
    }

    final void requestConcertsByArtist(String id, int tag) {
        screen.showBusyScreen();
        session.requestConcertsByArtist(id, tag);
    }

    final void requestConcertSearch(String artist, String venue, String location) {
        screen.showBusyScreen();
        session.requestConcertSearch(artist, venue, location);
    }

    /**
     * When the stored alert status reads OFF, alert settings turning it on are sent first and the
     * reply to them is silenced once through suppressMessage.
     */
    final void addAlert(String id, int tag, int option) {
        // alertStatus must be set beforehand, since a null status throws here.
        if (alertStatus.toUpperCase().equals("OFF")) {
            suppressMessage = true;
            String merged = (new StringBuffer())
                    .append(alertHour).append(alertAmPm).toString();
            // pad a three-digit number with a leading zero
            if (merged.length() == 3) {
                merged = (new StringBuffer())
                        .append(0).append(merged).toString();
            }
            // The status is stored as lowercase "on", which the case-insensitive check above no
            // longer matches, so later calls skip this step.
            alertStatus = "on";
            sendAlertTime(merged, alertStatus);
        }

        screen.showBusyScreen();
        session.sendAlertUpdate(id, null, tag, option, true, msisdn);
    }

    final void deleteAlert(String id, int tag) {
        screen.showBusyScreen();
        session.deleteAlert(id, tag, -1, false, msisdn);
    }

    final void requestAlerts() {
        screen.showBusyScreen();
        session.requestAlerts();
    }

    final void requestNewsList() {
        screen.showBusyScreen();
        session.requestNewsList();
    }

    final void requestReviews(String id, int tag) {
        screen.showBusyScreen();
        session.requestReviews(id, tag);
    }

    final void requestReview(String id, int tag) {
        screen.showBusyScreen();
        session.requestReview(id, tag);
    }

    final void requestArtistGenres() {
        screen.showBusyScreen();
        session.requestArtistGenres();
    }

    final void requestNameRanges(String id, int tag) {
        screen.showBusyScreen();
        session.requestNameRanges(id, tag);
    }

    final void requestArtistList(String id, int tag) {
        screen.showBusyScreen();
        session.requestArtistList(id, tag);
    }

    final void requestSearchUrl(String url) {
        screen.showBusyScreen();
        session.requestSearchUrl(url);
    }

    /**
     * The busy screen appears only when the settings screen was showing; the flag is cleared
     * either way, so a second call shows none.
     */
    final void sendAlertTime(String time, String status) {
        if (screen.settingsShown) {
            screen.showBusyScreen();
        }
        screen.settingsShown = false;
        session.sendAlertTime(time, status);
    }

    final void requestAccount() {
        screen.showBusyScreen();
        session.requestAccount();
    }

    final void requestTrivia() {
        screen.showBusyScreen();
        session.requestTrivia();
    }

    final void registerUser(String phone, String zip, String birthYear,
            String birthMonth, String birthDay, String nickname) {
        screen.showBusyScreen();
        session.registerUser(phone, zip, birthYear, birthMonth, birthDay, nickname);
    }

    /**
     * Returns the session's remaining trial value as it stands.
     */
    public final long getElapsedTime() {
        return session.remainingTrial();
    }

    final void showTrialExpired() {
        String text = "Your trial period for Billboard Mobile has expired."
                + " Would you like to download the full version?";
        screen.showError(text);
    }

    /**
     * The parameter active shadows the field, so the field active is never changed here; extra,
     * month and day are not read.
     */
    final void setSubscription(String newMsisdn, String newZipCode, int year, int month, int day,
            String extra, String newAlertHour, String newAlertAmPm, String newAlertStatus, int active) {
        msisdn = newMsisdn;
        zipCode = newZipCode;
        // the short year is computed but never used
        if (year != 1900) {
            if (year > 100) {
                int shortYear = year - 1900;
            } else if (year != 0) {
                (new StringBuffer()).append(year).toString();
            }
        }
        alertHour = newAlertHour;
        alertAmPm = newAlertAmPm;
        alertStatus = newAlertStatus;
        // Checked in order: an active value of 0 shows the expiry notice, otherwise an unlocked
        // session shows the trial-expired prompt, and only otherwise does the canvas switch to
        // screen 34.
        if (active == 0) {
            screen.showSuccess("Your subscription to Billboard Mobile has expired.\n\nPlease exit the application.");
        } else if (session.isUnlocked()) {
            showTrialExpired();
        } else {
            screen.setScreen(34);
        }
    }

    /**
     * A suppressed reply shows nothing at all; the code is not read in either case.
     */
    final void onResponse(int code, String message) {
        if (suppressMessage) {
            suppressMessage = false;
            return;
        }
        screen.showMessage(message);
    }

    /**
     * The success message is always shown; the suppress flag only skips marking the screen for a
     * refresh.
     */
    final void onRegistered(int code, String responseBody) {
        if (suppressMessage) {
            suppressMessage = false;
        } else {
            screen.setRefreshPending();
        }
        screen.showMessage("Phone number registered successfully.");
    }

    /**
     * Any exception from building or opening the URL is swallowed, so the application stays open
     * on failure.
     */
    public final void openUrl(String url, boolean external) {
        try {
            if (!external) {
                // replace the msisdn parameter value with "1" followed by the stored number
                int marker = url.indexOf("&msisdn=");
                int endIdx = url.indexOf("&", marker + 1);
                // msisdn as the last parameter runs to the end of the URL
                if (endIdx == -1) endIdx = url.length();
                String result = url.substring(0, marker + 8)
                        + "1" + msisdn
                        + url.substring(endIdx, url.length());
                // platformRequest returns true when the MIDlet must exit before the request can be
                // served, so only then is the application destroyed.
                if (!platformRequest(result)) {
                    return;
                }
                destroyApp(false);
                notifyDestroyed();
            } else if (external) {
                // An external URL is passed unchanged, and the application is destroyed whatever
                // platformRequest returns.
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
     * The states come from MediaDownloader: it sends 7 before each connection and after each chunk
     * read, and 1 after its fifth failed attempt or an unexpected error; every call, including
     * unlisted states, frees the audio button.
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
                // Cancelling here closes the player, so the next play downloads the stream again.
                downloader.cancel();
                break;
        }
        screen.audioButtonBusy = false;
    }
}
