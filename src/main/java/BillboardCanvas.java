/*
 * One full-screen canvas draws every screen of a music chart and news client and turns key
 * presses, pointer taps and pointer drags into actions for it. The integer screenState chooses the
 * branch that runs in paint, keyPressed, pointerReleased, pointerDragged, buildMenu and
 * runPopupOption. The owning Billboard calls the public show methods with fetched data. Each of
 * those builds its list or model and calls setScreen, which first tears down the screen being left
 * and then prepares the new one. Before each forward request the current screen is pushed onto
 * history. popHistory walks back through it with goingBack set, so the teardown can release data
 * that is no longer needed. DelayedLoader workers are started per screen index and tied to the
 * matching cases in handleTimer, and one idle worker is re-armed from animate for blinking cursors
 * and busy dots. A popup option menu and a help overlay sit above every screen: paint draws them
 * last, and the input handlers check them first.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BillboardCanvas extends FullCanvas {
    /**
     * Owner of the network requests, the descriptor properties, the stored phone, zip and alert
     * settings, the trial clock and the audio downloader. Every request and openUrl call in this
     * class goes through it.
     */
    private Billboard billboard;
    /**
     * One worker slot per screen number, sized 36 in the constructor so indexes 0 to 35 fit.
     * startWorker fills a slot, stopWorker cancels it and empties it, and handleTimer receives the
     * same index back.
     */
    private DelayedLoader[] workers;
    /**
     * The single repeating worker behind cursor blinking and busy-screen dots. It is created with
     * index -1, kept apart from the per-screen slots, and cleared through stopIdleWorker or
     * clearIdleWorker.
     */
    private DelayedLoader idleWorker;
    /**
     * Delay used to re-arm the idle worker at the end of animate. stopIdleWorker resets it to 0,
     * and animate stops re-arming while it is 0.
     */
    private int idleDelayMs;
    /**
     * Set from getWidth in the constructor and changed only by sizeChanged. Every layout width in
     * paint and every pointer hit zone derives from it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Number of the screen now shown. It stays 0 until the first showNotify, and only while it is
     * 0 does showNotify do its one-time layout and image setup.
     */
    private int screenState = 0;
    /**
     * Height of the header image, read once in the constructor. paintHeader returns it as the
     * first free y below the header.
     */
    private int headerHeight;
    /**
     * Width of one arrow frame, a quarter of the arrows image width. The footer arrow clips and
     * the pointer arrow zones both use it.
     */
    private int arrowWidth;
    private int arrowHeight;
    public boolean artistPagePending;
    /**
     * When set, showArtistPage copies the sixth button label into the fifth slot, and the fifth
     * button sends an addAlert instead of a biography request. Every exit from screen 3 clears it.
     */
    public boolean hideBiographyButton;
    /**
     * Set just before a trial user is sent to the customize form. On the message screen it turns
     * the right soft key into OK, which returns to the main menu. Leaving screen 2 clears it.
     */
    private boolean awaitingInput;
    /**
     * Public flag read by the message and error screens. When set, the message footer offers EXIT,
     * and the left soft key opens the closing screen.
     */
    public boolean ready;
    /**
     * Once set by the artist page, the biography button sends an addAlert status update instead of
     * a biography request.
     */
    public boolean noBiography;
    /**
     * True only while the SMS preferences screen, number 33, is the current screen.
     */
    public boolean settingsShown;

    /**
     * Fonts are built once in the constructor from a font resource name and an RGB colour. The
     * white variants draw on coloured bars, and the gray ones draw chart rows of any type other
     * than 3.
     */
    private TextFont bodyFont;
    private TextFont boldFont;
    private TextFont whiteFont;
    private TextFont whiteBoldFont;
    private TextFont popupFont;
    private TextFont largeWhiteFont;
    private TextFont largeBlackFont;
    private TextFont redFont;
    private TextFont redBoldFont;
    private TextFont grayFont;
    private TextFont grayBoldFont;
    private TextFont captionFont;

    /**
     * Layout flag set in showNotify. After its branch logic it ends true on landscape and square
     * screens and false on portrait ones.
     */
    private boolean useSmallLayout;
    /**
     * Top y of the footer band, screenHeight minus footerHeight. Pointer handlers treat taps below
     * bottom + footerPadding as soft-key or arrow taps.
     */
    private int bottom;
    /**
     * Bold font height plus 4, set in showNotify. Every scroll view height, list height and the
     * popup position subtract it.
     */
    private int footerHeight;
    /**
     * Vertical offset that centres the popup font inside the footer band. It is used for the
     * soft-key labels and as the upper edge of the pointer soft-key band.
     */
    private int footerPadding;
    /**
     * True while setScreen tears down and builds screens. paint then only records needsRepaint, so
     * no half-built screen is drawn.
     */
    private boolean suspended;
    /**
     * Marks a paint that was skipped while suspended or asked for by setRefreshPending. paint
     * clears it after a complete pass.
     */
    private boolean needsRepaint;
    /**
     * Set by popHistory so the screen being left releases its data. setScreen clears it after
     * every switch.
     */
    private boolean goingBack;
    /**
     * Back stack of screen numbers held as Integer objects. pushHistory appends before each
     * forward request, and popHistory removes from the end.
     */
    private Vector history;
    /**
     * The MIDlet-Version attribute of the application, shown on the about screen.
     */
    private String appVersion;
    /**
     * Scroll state of the about screen, all in pixels: top and height of the clipped view, the
     * step for one UP or DOWN press, the current offset and the total content height.
     */
    private int aboutTop;
    private int aboutHeight;
    private int aboutLineStep;
    private int aboutScroll;
    private int aboutContentHeight;
    /**
     * Wrapped text blocks of the about screen. They are built on entering screen 1 and dropped by
     * releaseScreen(1) or by the bulk release when the main menu opens.
     */
    private Vector copyrightLines;
    private Vector versionLines;
    private Vector supportLines;
    private Vector developedByLines;
    /**
     * Wrapped lines of the current message for screen 2, set by showMessage, showSuccess and
     * showError.
     */
    private Vector messageLines;
    /**
     * Set by submitForm after a valid registration is sent. The message screen then offers OK or
     * MENU in place of NO/YES or BACK, and buildMenu gives it no entries.
     */
    private boolean registrationSent;
    /**
     * Set by showSuccess. The message screen's right soft key then cancels the owner's requests.
     */
    private boolean alertActive;
    /**
     * Set by showError. The message screen then shows NO/YES: YES opens the launch URL, and NO
     * quits the application.
     */
    private boolean artistLoaded;
    /**
     * Scroll state of the message screen, with the same meaning as the about screen's fields.
     */
    private int messageTop;
    private int messageHeight;
    private int messageLineStep;
    private int messageScroll;
    private int messageContentHeight;
    private String message;
    /**
     * Artist page list and the artist whose name and id every artist-button request sends.
     */
    private ListView artistPageView;
    private IconEntry currentArtist;
    /**
     * Views and parallel data arrays of the list screens. Each group is filled by its show method
     * and nulled by releaseScreen for that screen number.
     */
    private ListView collectionView;
    private String[] collectionItems;
    private ListView artistNewsView;
    private String[] artistHeadlines;
    private int[] artistHeadlineIds;
    /**
     * True when showArtistNews receives a first id of -1. The news menu then drops SELECT, and
     * FIRE goes to the list instead of opening a headline.
     */
    private boolean artistNewsEmpty;
    private ListView songListView;
    private String[] songTitles;
    private int[] songIds;
    /**
     * Same rule as artistNewsEmpty, applied to the artist song list.
     */
    private boolean songListEmpty;
    private ListView concertView;
    private String[] concertItems;
    private ListView concertResultView;
    private String[] concertResultLabels;
    private String[] concertResultUrls;
    /**
     * Holds the chart grid, the selected row and the rich text of each row. showChartTable creates
     * it and releaseScreen(9) drops it.
     */
    private Animator animator;
    private String chartTitle;
    private int[] chartSongIds;
    private String[] chartSongTitles;
    /**
     * Number of chart rows, taken from the titles array. Selection wraps between 0 and
     * chartRowCount - 1.
     */
    private int chartRowCount;
    /**
     * Chart viewport: top y, height and scroll offset, plus the first and last visible rows that
     * decide when the visible window shifts.
     */
    private int chartTop;
    private int chartViewHeight;
    private int chartScroll;
    private int chartLastVisibleRow;
    private int chartFirstVisibleRow;
    /**
     * Tells the next chart paint to measure chartLastVisibleRow once the viewport height is known.
     */
    private boolean browserNeedsReset;
    private ListView chartListView;
    private String[] chartListLabels;
    private int[] chartListIds;
    /**
     * Concert search form: box width and height, the focused editor from 1 to 3, the three text
     * fields and their on-screen y values for pointer hits.
     */
    private int fieldWidth;
    private int fieldHeight;
    private int activeEditor;
    private Label artistField;
    private Label venueField;
    private Label cityField;
    /**
     * Blink phase of the search cursor, flipped by animate every 500 ms.
     */
    private boolean cursorVisible;
    private int artistFieldY;
    private int cityFieldY;
    /**
     * Scroll state of the search form. searchStep equals one field height.
     */
    private int searchHeight;
    private int searchStep;
    private int searchContentHeight;
    private int searchTop;
    private int searchScroll;
    private int venueFieldY;
    /**
     * Error text lines and the screen to return to. A null errorLines makes paint show a fixed
     * message and treat the error as fatal.
     */
    private Vector errorLines;
    private int returnScreen;
    private int errorScroll;
    private boolean fatalError;
    /**
     * Screen shown before the exit prompt. Answering NO returns to it.
     */
    private int cancelScreen;
    /**
     * Scroll state of the exit prompt.
     */
    private int exitTop;
    private int exitHeight;
    private int exitLineStep;
    private int exitScroll;
    private int exitContentHeight;
    private Vector exitPromptLines;
    private Vector exitCreditLines;
    /**
     * Side length of one answer letter box, set on entering screen 14 from the body font height
     * plus 2.
     */
    private int letterBoxSize;
    /**
     * Questions and answers arrive as parallel arrays from showQuiz. quizOptions and optionActions
     * hold the labels and action codes of the option rows.
     */
    private String[] questions;
    private String[] answers;
    private String[] quizOptions;
    /**
     * Letter model of the current question, rebuilt by setupQuestion from that question's answer.
     */
    private QuizState quizState;
    /**
     * One flag per question, set on a correct answer or a reveal. nextUnansweredQuestion skips
     * flagged questions.
     */
    private boolean[] answered;
    private int score;
    private int currentQuestion;
    /**
     * Index of the highlighted letter box across both rows. The second row's indexes continue
     * after letterRowCounts[0].
     */
    private int selectedLetter;
    /**
     * Top y of the letter rows, recorded by drawLetterBoxes for the pointer hit tests.
     */
    private int letterRowY;
    private int selectedOption;
    private boolean lettersFilled;
    private Vector feedbackLines;
    private int scoreBarHeight;
    /**
     * Action code of each option row, read by runSelectedOption: 0 checks the answer, 1 reveals
     * it, 2 uses a hint, 3 and 5 move to the next unanswered question (5 can also end the quiz),
     * and 4 clears the selected letter.
     */
    private int[] optionActions;
    /**
     * Letters per row and pixel width per row. Index 1 holds -1 in both arrays when the answer
     * fits on one row.
     */
    private int[] letterRowCounts;
    private int[] letterRowWidths;
    /**
     * Layout of the option list when it overflows and is drawn top-down with scrolling.
     */
    private int overflowListTop;
    private int overflowListHeight;
    private int overflowRowHeight;
    private int optionScroll;
    /**
     * Row pitch and top of the option list when it fits and is drawn bottom-up above the score
     * bar.
     */
    private int optionRowHeight;
    private int optionListTop;
    private boolean optionsOverflow;
    /**
     * While false, letter entry, letter navigation and letter clearing are blocked.
     * runSelectedOption sets it back to true before acting.
     */
    private boolean lettersEditable;
    private Vector resultLines;
    /**
     * Score as a whole percentage of totalAnswerLength, shown on the result screen.
     */
    private int percentScore;
    private int resultY;
    /**
     * Genre page list. Its ids are parallel to its items, and featuredArtist backs the header row
     * that reports index -1.
     */
    private ListView genrePageView;
    private IconEntry featuredArtist;
    private int[] genrePageIds;
    private ListView artistListView;
    private int[] artistListIds;
    private ListView nameView;
    private int[] nameIds;
    private String[] nameLabels;
    private String genreName;
    /**
     * Six frames each for normal and selected tabs, cut by splitImageFrames in showNotify.
     * paintTabTitle also uses the selected frames as screen title bars.
     */
    private Image[] tabImages;
    private Image[] selectedTabImages;
    private Image menuLogoImage;
    /**
     * Highlighted main-menu tab, 0 to 5. Tab 3 is skipped while billboard.active is false.
     */
    private int selectedTab;
    /**
     * Tab hit by a pointer tap. Worker 20 opens it through handleTimer after a delay.
     */
    private int tappedTab;
    private ListView accountOptionsView;
    private ListView newsListView;
    /**
     * Top story shown in the news list header. An index of -1 from that list selects it.
     */
    private String topStoryTitle;
    private int topStoryId;
    private String[] headlines;
    private int[] headlineIds;
    private ListView articlePageView;
    private ListView alertListView;
    private String[] alertLabels;
    private int[] alertIds;
    /**
     * Two-step alert deletion. While set, screen 26 shows a prompt and waits for OK before
     * deleteAlertAt runs.
     */
    private boolean confirmDelete;
    /**
     * Customize form focus: 0 for the phone field and 1 for the zip field.
     */
    private int activeFieldIndex;
    private Label phoneField;
    private Label zipField;
    /**
     * Screen positions of the customize boxes, recorded at each paint for the pointer hit tests.
     */
    private int phoneFieldY;
    private int zipFieldX;
    private int phoneFieldX;
    private int zipFieldWidth;
    private int zipFieldY;
    /**
     * Unscrolled top of each customize field. Its length, 2, also bounds activeFieldIndex.
     */
    private int[] customizeFieldTops;
    private int phoneFieldWidth;
    private int customizeFieldHeight;
    private boolean customizeCursorVisible;
    /**
     * When set, the customize form offers EXIT instead of BACK, and leaving it opens the closing
     * screen. It is set when TRIAL is chosen and there is no stored phone number or trial mode is
     * off.
     */
    private boolean customizeSubmitExit;
    /**
     * Scroll state of the customize form.
     */
    private int customizeTop;
    private int customizeHeight;
    private int customizeScroll;
    private int customizeContentHeight;
    /**
     * Audio preview source. A null or empty value hides the transport bar.
     */
    private String audioUrl;
    private ListView audioMenu;
    /**
     * Purchase link of the first ringtone, with its carrier placeholder already replaced.
     */
    private String ringtoneUrl;
    /**
     * Height and y of the transport bar below the audio menu. The y is recorded at each paint.
     */
    private int audioBarHeight;
    private int audioBarY;
    /**
     * audioActive means a preview URL exists. audioLoading and audioPlaying choose which of the
     * three bars is drawn.
     */
    private boolean audioActive;
    private boolean ringtoneAvailable;
    private boolean audioLoading;
    private boolean audioPlaying;
    private IconEntry audioArtist;
    private String songTitle;
    /**
     * Scrolling text shown while audio loads. It is non-null only during loading, and its timer
     * loop ends once it is nulled.
     */
    private Marquee loadingMarquee;
    /**
     * True while a play or stop toggle is being handled, so a second star press is ignored.
     */
    public boolean audioButtonBusy;
    /**
     * Screen to return to from the ringtone notice.
     */
    private int backScreen;
    /**
     * Scroll state of the ringtone notice.
     */
    private int ringtoneTop;
    private int ringtoneHeight;
    private int ringtoneLineStep;
    private int ringtoneScroll;
    private int ringtoneContentHeight;
    private Vector ringtoneLines;
    /**
     * Review page, plus the review list and its top review header.
     */
    private ListView reviewPageView;
    private ListView reviewListView;
    private String topReviewTitle;
    private int topReviewId;
    private String[] reviewTitles;
    private int[] reviewIds;
    /**
     * SMS preferences: the focused control (1 hour, 2 AM/PM, 3 on/off), the edited values, and box
     * sizes and positions recorded at each paint for pointer hits.
     */
    private int activeControl;
    private int alarmHour;
    private boolean alarmAm;
    private boolean alarmOn;
    private int alarmBoxHeight;
    private int alarmHourWidth;
    private int alarmAmPmWidth;
    private int alarmSwitchWidth;
    private int alarmHourX;
    private int alarmAmPmX;
    private int alarmSwitchX;
    private int alarmHourY;
    private int alarmSwitchY;
    /**
     * Wrapped trial-period text of screen 34.
     */
    private Vector trialLines;
    /**
     * Screen shown before the busy screen. BACK from the busy screen returns there, and error
     * notices use it as their return target.
     */
    private int busyReturnScreen;
    /**
     * Busy-dot animation frame, cycling from 0 to 5.
     */
    private int dotFrame;
    /**
     * Blocks leaving the busy screen and hides its soft keys. It is cleared when screen 35 is
     * left.
     */
    private boolean busyLocked;
    /**
     * Scroll state of the help overlay.
     */
    private int helpTop;
    private int helpHeight;
    private int helpLineStep;
    private int helpScroll;
    private int helpContentHeight;
    private Vector helpLines;
    /**
     * Labels of the open popup menu and its size in pixels.
     */
    private String[] popupLabels;
    private int popupWidth;
    private int popupHeight;
    /**
     * Height of one popup entry: the popup font height plus 1.
     */
    private int itemHeight;
    /**
     * Number of entries that fit before the popup switches to a sliding window.
     */
    private int linesPerPage;
    private int popupSelection;
    /**
     * x offset of the popup labels, which leaves room for the number prefix.
     */
    private int labelOffset;
    /**
     * Images loaded per screen by loadImages and dropped by releaseImages. Their widths and
     * heights are cached beside them for layout and for the pointer hit tests.
     */
    private Image headerImage;
    private Image arrowImage;
    private Image aboutLogoImage;
    private Image chartHeaderImage;
    private int chartHeaderHeight;
    private Image logoImage;
    private Image closingLogoImage;
    private Image playButtonImage;
    private int playButtonWidth;
    private int playButtonHeight;
    private Image stopButtonImage;
    private int stopButtonWidth;
    private int stopButtonHeight;
    private Image volumeUpImage;
    private int volumeUpWidth;
    private Image volumeDownImage;
    private int volumeDownWidth;
    private Image volumeMiddleImage;
    private int volumeMiddleWidth;
    private Image volumeBlankImage;
    private int volumeBlankWidth;
    private Image sliderImage;
    private int sliderWidth;
    private Image busyImage;
    private int busyImageWidth;
    private int busyImageHeight;
    private Image dotsImage;
    private int dotsHeight;
    /**
     * Help overlay flag and its text. While shown, the overlay covers the current screen and takes
     * keys.
     */
    private boolean helpShown;
    private String helpText;
    /**
     * Popup menu flag. While set, the menu takes keys before help and before the screen.
     */
    private boolean popupShown;
    /**
     * Menu chosen by buildMenu for the current screen.
     */
    private String[] currentMenuItems;

    /**
     * Menu labels for each screen. Their order matters, because runPopupOption maps a 1-based
     * position on each screen to an action; reordering an array runs the wrong actions.
     */
    private String[] messageMenuItems = null;
    private String[] artistPageMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] collectionMenuItems = { 
        "BUY", 
        "HELP", 
        "HOME" 
    };
    private String[] artistNewsMenuItems = null;
    private String[] artistSongsMenuItems = null;
    private String[] concertsMenuItems = null;
    private String[] concertResultsMenuItems = null;
    private String[] chartMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "GET CHART UPDATES", 
        "HOME" 
    };
    private String[] chartListMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] searchItems = { 
        "SEARCH", 
        "BACK" 
    };
    private String[] genresMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] artistListMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] nameRangeMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] mainMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "ABOUT" 
    };
    private String[] accountMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] newsMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] infoPageMenuItems = { 
        "BUY", 
        "HELP", 
        "HOME" 
    };
    private String[] removeItems = { 
        "BUY", 
        "REMOVE", 
        "HELP", 
        "HOME" 
    };
    private String[] customizeMenuItems = null;
    private String[] previewMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] reviewMenuItems = { 
        "HELP", 
        "HOME" 
    };
    private String[] reviewListMenuItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] alarmMenuItems = { 
        "DONE",
        "BACK" 
    };

    /**
     * Names for some screen numbers. Most code uses the plain numbers instead.
     */
    private static final int GENRE_PAGE = 16;
    private static final int ARTIST_LIST = 17;
    private static final int NAME_BROWSE = 18;
    private static final int NEWS_LIST = 24;
    private static final int ARTICLE = 25;
    private static final int ALERT_LIST = 26;
    private static final int AUDIO_DETAIL = 29;
    private static final int RINGTONE_NOTICE = 30;
    private static final int REVIEW = 31;
    private static final int REVIEW_LIST = 32;
    private static final int NOTIFY_FORM = 33;
    private static final int ACCOUNT_OPTIONS = 23;
    private static final int PROFILE_FORM = 28;

    /**
     * Builds the canvas for its owner. Images, fonts and popup metrics are set up here; the
     * footer, the layout and the tab images are finished in showNotify.
     */
    public BillboardCanvas(Billboard billboard) {
        this.billboard = billboard;
        // Full-screen mode is set before the size is read, so getWidth and getHeight cover the
        // whole display.
        setFullScreenMode(true);
        workers = new DelayedLoader[36];
        screenWidth = getWidth();
        screenHeight = getHeight();
        // getAppProperty reads the MIDlet-Version attribute of the application descriptor or
        // manifest.
        appVersion = billboard.getAppProperty("MIDlet-Version");
        goingBack = false;
        history = new Vector();
        // Loads the header and the four-frame arrows image. headerHeight and arrowWidth below read
        // them, so this call must come first.
        loadImages(0);

        String fontName = "arial14";
        String boldName = "arial14B";
        bodyFont = new TextFont(fontName, 0);
        boldFont = new TextFont(boldName, 0);
        // Each TextFont pairs a font resource name with an RGB colour; 16777215 is white and 0 is
        // black.
        whiteFont = new TextFont(fontName, 16777215);
        whiteBoldFont = new TextFont(boldName, 16777215);
        redFont = new TextFont(fontName, 16711683);
        redBoldFont = new TextFont(boldName, 16711683);
        captionFont = new TextFont(fontName, 3633319);
        grayFont = new TextFont(fontName, 10066329);
        grayBoldFont = new TextFont(boldName, 10066329);
        headerHeight = headerImage.getHeight();
        // The arrows image holds four frames side by side, so one frame is a quarter of its width.
        arrowWidth = arrowImage.getWidth() / 4;
        arrowHeight = arrowImage.getHeight();
        // This assignment is replaced by the new bold font created a few lines below.
        popupFont = boldFont;
        largeWhiteFont = new TextFont("arial20B", 16777215);
        largeBlackFont = new TextFont("arial20B", 0);
        registrationSent = false;
        alertActive = false;
        artistLoaded = false;
        messageScroll = 0;
        selectedTab = 0;
        confirmDelete = false;
        customizeSubmitExit = false;

        popupFont = new TextFont("arial14B", 0);
        // One popup row is the popup font height plus 1 pixel.
        itemHeight = popupFont.getHeight() + 1;
        linesPerPage = (this.screenHeight - this.footerHeight - 4)
                / this.itemHeight;
        // The width of "8. " plus 4 pixels reserves room for a one-digit number prefix before each
        // popup label.
        labelOffset = popupFont.stringWidth("8. ") + 4;
    }

    /**
     * Called by the platform each time the canvas is shown. Full-screen mode and the height are
     * reapplied every time. The footer, the ListView defaults and the tab images are set up only
     * while screenState is still 0.
     */
    protected final void showNotify(){
        setFullScreenMode(true);
        screenHeight = getHeight();

        if(screenState == 0) {
            // With the three branches below, every first show loads the tab strips. The net effect
            // is true on landscape, false on portrait, and the true from this line kept on a
            // square screen.
            useSmallLayout = this.screenWidth <= screenHeight;
            // The footer is the bold font height plus 4. bottom, every scroll view and the popup
            // placement depend on it.
            footerHeight = boldFont.getHeight() + 4;
            bottom = screenHeight - footerHeight;
            footerPadding = (footerHeight - popupFont.getHeight()) / 2;
            // The ListView defaults are static, so they apply to every list built afterwards.
            ListView.font = whiteBoldFont;
            ListView.backColor = 238;
            ListView.smallFont = bodyFont;
            ListView.selectionColor = 16502066;
            ListView.width = screenWidth;
            ListView.height = screenHeight;

            Image tabStrip = null;
            Image selectedTabStrip = null;

            // reload the menu images whenever the orientation changed or the screen is square
            if (!useSmallLayout && this.screenWidth > this.screenHeight) {
                useSmallLayout = true;
                // An IOException is swallowed here, so tabStrip and selectedTabStrip stay null,
                // and menuLogoImage keeps its earlier value if the first loads fail.
                try {
                    tabStrip = Image.createImage("/menu_bg.png");
                    selectedTabStrip = Image.createImage("/menu_sel.png");
                    menuLogoImage = Image.createImage("/logo_bottom.png");
                } catch (IOException e) {}
                // splitImageFrames cuts each strip into six stacked frames, one per tab.
                tabImages = splitImageFrames(tabStrip, 6);
                selectedTabImages = splitImageFrames(selectedTabStrip, 6);
                bottom = screenHeight - footerHeight;
            } else if (useSmallLayout && screenHeight > this.screenWidth) {
                useSmallLayout = false;
                try {
                    tabStrip = Image.createImage("/menu_bg.png");
                    selectedTabStrip = Image.createImage("/menu_sel.png");
                    menuLogoImage = Image.createImage("/logo_bottom.png");
                } catch (IOException e) {}
                tabImages = splitImageFrames(tabStrip, 6);
                selectedTabImages = splitImageFrames(selectedTabStrip, 6);
                bottom = screenHeight - footerHeight;
            } else if(screenHeight==screenWidth){
                try {
                    tabStrip = Image.createImage("/menu_bg.png");
                    selectedTabStrip = Image.createImage("/menu_sel.png");
                    menuLogoImage = Image.createImage("/logo_bottom.png");
                } catch (IOException e) {}
                tabImages = splitImageFrames(tabStrip, 6);
                selectedTabImages = splitImageFrames(selectedTabStrip, 6);
                bottom = screenHeight - footerHeight;
            }

            // Collects the unused strips before the splash screen loads its logo.
            System.gc();
            // Enters the splash screen, which loads its logo and asks the owner to start the
            // session.
            setScreen(22);
        }
    }

    public final void hideNotify() {}

    /**
     * Only the stored size changes. bottom, footerHeight and the ListView width and height keep
     * their values from showNotify.
     */
    public final void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Switches screens in two steps: a teardown switch on the old screenState, then a setup switch
     * on the new one. Screens left going forward keep their data, and screens left through
     * popHistory, with goingBack set, release it. Painting is suspended for the whole switch, and
     * a repaint is queued at the end.
     */
    public final void setScreen(int newScreen) {
        // Any help overlay or popup menu closes on every screen change.
        helpShown = false;
        popupShown = false;
        // paint only records needsRepaint until the switch completes.
        suspended = true;

        // Teardown of the screen being left.
        switch (screenState) {
        case 1:
            // The about logo is always dropped with its text.
            aboutLogoImage = null;
            releaseScreen(1);
            break;

        case 2:
            // All message-screen flags are cleared, so the next message starts with the default
            // footer.
            awaitingInput = false;
            registrationSent = false;
            alertActive = false;
            artistLoaded = false;
            releaseScreen(2);
            break;

        // hideBiographyButton is reset on every exit from screen 3, but the release happens only
        // when going back.
        case 3:
            hideBiographyButton = false;
            if (goingBack)
                releaseScreen(3);
            break;

        // List screens release their views only when goingBack is set. Moving forward keeps them,
        // so a return through popHistory redisplays them without a new request.
        case 4:
            if (goingBack) {
                releaseScreen(4);
                goingBack = false;
            }
            break;

        case 5:
            if (goingBack) {
                releaseScreen(5);
                goingBack = false;
            }
            break;

        case 6:
            if (goingBack) {
                releaseScreen(6);
                goingBack = false;
            }
            break;

        case 7:
            if (goingBack)
                releaseScreen(7);
            break;

        case 8:
            if (goingBack)
                releaseScreen(8);
            break;

        // The worker is stopped before the chart header image is dropped.
        case 9:
            stopWorker(9);
            chartHeaderImage = null;
            if (goingBack)
                releaseScreen(9);
            break;

        case 10:
            if (goingBack) {
                releaseScreen(10);
                goingBack = false;
            }
            break;

        // The search form stops its blink timer and always drops its fields.
        case 11:
            stopIdleWorker();
            releaseScreen(11);
            break;

        case 12:
            // Screens 12 to 15 always pass through releaseScreen when left, whatever the
            // direction.
            releaseScreen(12);
            break;

        case 13:
            releaseScreen(13);
            break;

        case 14:
            releaseScreen(14);
            break;

        case 15:
            releaseScreen(15);
            break;
        case 16:
            if (goingBack) {
                releaseScreen(16);
                goingBack = false;
            }
            break;
        case 17:
            if (goingBack) {
                releaseScreen(17);
                goingBack = false;
            }
            break;
        case 18:
            if (goingBack) {
                releaseScreen(18);
                goingBack = false;
            }
            break;
        case 20:
            // Cancels a tab-open delay that a pointer tap has started but that has not fired.
            stopWorker(20);
            break;

        case 22: 
            // The splash logo is dropped once the first real screen appears.
            releaseImages(22);
            break;

        case 23: 
            releaseScreen(23);
            break;
        case 24:
            if (goingBack) {
                releaseScreen(24);
                goingBack = false;
            }
            break;

        case 25: 
            releaseScreen(25);
            break;
        case 26: 
            if (goingBack) {
                releaseScreen(26);
                goingBack = false;
            }
            break;     

        case 28: 
            // Exit-on-submit mode ends with the form, and the cursor timer stops.
            customizeSubmitExit = false;
            stopIdleWorker();
            releaseScreen(28);
            break;

        case 29: 
            // A running download or playback is cancelled before the bar images are dropped.
            if (audioActive)
                billboard.downloader.cancel();
            stopWorker(29);
            releaseImages(29);
            // Nulling the marquee also ends its timer loop in handleTimer.
            loadingMarquee = null;
            if (goingBack) {
                releaseScreen(29);
                goingBack = false;
            }
            break;

        case 30:
            releaseScreen(30);
            break;

        case 31: 
            releaseScreen(31);
            break;

        // Images are released only together with the screen, when going back.
        case 32:
            if (goingBack) {
                releaseImages(32);
                releaseScreen(32);
                goingBack = false;
            }
            break; 
        case 33: 
            settingsShown = false;
            break;
        case 34:
            releaseScreen(34);
            break;
        case 35: 
            // Unlocks the busy screen and stops the dot animation.
            busyLocked = false;
            stopIdleWorker();
            break;
        }

        screenState = newScreen;

        // Setup of the new screen.
        switch (screenState) {

            case 1:
                // Loads the about logo, resets the scroll to the top and wraps each text block to
                // the screen width less 4.
                loadImages(1);
                aboutScroll = 0;
                developedByLines = boldFont.wrap("Developed By",this.screenWidth - 4);
                copyrightLines = bodyFont.wrap("Copyright 2007\nAcme Apps Ltd.\n2007 Sample Media Group\nAll rights reserved.", this.screenWidth - 4);
                supportLines = bodyFont.wrap("Support Email:\nhelp@support.example", this.screenWidth - 4);
                versionLines = boldFont.wrap("Channel & Charts" + "\n" + "Version " + appVersion,this.screenWidth - 4);
                break;

            case 9:
                // animator is created by showChartTable, which must run before this screen is
                // entered.
                animator.stopped = false;
                loadImages(9);
                // With selectedIndex 0 this only sets chartScroll to 0.
                updateChartScroll();
                animator.frame = 0;
                // Worker 9 repaints the chart every 500 ms and re-arms itself through handleTimer
                // while screen 9 stays current.
                startWorker(9, 500);
                break;

            case 11:
                activeEditor = 1;
                // Each entry to the search form starts with three empty fields.
                artistField = new Label(bodyFont, "", 15);
                venueField = new Label(bodyFont, "", 15);
                cityField = new Label(bodyFont, "", 12);
                startIdleWorker(500);
                // Boxes are as wide as twelve W characters, and fieldHeight adds 9 pixels to the
                // font height.
                fieldWidth = bodyFont.stringWidth("WWWWWWWWWWWW");
                fieldHeight = bodyFont.getHeight() + 9;
                cursorVisible = true;
                searchScroll = 0;
                activeEditor = 1;
                break;

            case 13:
                this.exitScroll = 0;
                this.exitCreditLines = this.redFont.wrap("Additional artist information provided by All Music Guide. Charts provided by Nielsen Entertainment.",this.screenWidth - 4);
                this.exitPromptLines =this.bodyFont.wrap("Are you sure you want to exit Chart Player?",this.screenWidth - 4);
                break;

            case 14:
                lettersEditable = true;
                optionsOverflow = false;
                optionScroll = 0;
                letterBoxSize = bodyFont.getHeight() + 2;
                score = 0;
                currentQuestion = 0;
                scoreBarHeight = whiteBoldFont.getHeight() + 2;
                selectedOption = 0;
                // One answered flag per question, so questions must already be set by showQuiz.
                answered = new boolean[questions.length];
                setupQuestion();
                break;

            case 15:
                // The result text is chosen by percentScore: below 30, below 60, or 60 and above.
                resultLines = percentScore < 30 ? whiteBoldFont.wrap("You Need Lessons", screenWidth) : (percentScore < 60 ? whiteBoldFont.wrap("Not Bad For A Warm-Up Act", screenWidth) : whiteBoldFont.wrap("You're Ready For The Main Stage", screenWidth));
                // Centres the text block vertically. For example, screenHeight 208 and two lines
                // of height 16 give (208 - 32 - 4) / 2 = 86.
                resultY = (screenHeight - resultLines.size() * whiteBoldFont.getHeight() - 4) / 2;
                break;

            case 20:
                // The main menu is the root screen. Every cached screen is released in bulk, and
                // the back history is cleared.
                releaseScreen(0);
                history.removeAllElements();
                // Leaving start-up mode lets the busy screen offer BACK again.
                billboard.startingUp = false;
                break;

            case 22:
                // The splash shows its logo while the owner starts the session.
                loadImages(22);
                billboard.initSession();
                break;

            case 23: 
                // The account options list is rebuilt from LabelSet on each entry.
                accountOptionsView = new ListView(null);
                accountOptionsView.setItems(null, LabelSet.accountOptions);
                break;

            case 27:
                // Closing screen: it loads its logo and drops the header image. After 3000 ms
                // worker 27 quits the application through handleTimer.
                loadImages(27);
                releaseImages(0);
                startWorker(27, 3000);
                break;

            case 28:
                customizeScroll = 0;
                activeFieldIndex = 0;
                // The fields are prefilled from the owner's stored phone number and zip code, and
                // resetCursor is called on both.
                phoneField = new Label(bodyFont, billboard.msisdn, 10);
                zipField = new Label(bodyFont, billboard.zipCode, 5);
                zipField.resetCursor();
                phoneField.resetCursor();
                // Field widths are measured on digit strings plus a trailing space and 2 pixels.
                zipFieldWidth = bodyFont.stringWidth("88888 ") + 2;
                // One top per field. paint fills them, and scrollToActiveField reads them.
                customizeFieldTops = new int[2];
                customizeFieldHeight = bodyFont.getHeight() + 4;
                phoneFieldWidth = bodyFont.stringWidth("8888888888 ") + 2;
                customizeCursorVisible = true;
                // The idle worker blinks the customize cursor every 500 ms through animate.
                startIdleWorker(500);
                break;

            case 29: 
                audioButtonBusy = false;
                // The transport bar, its images, the marquee and the download start only when the
                // preview has an audio URL.
                if (audioActive) {
                    loadImages(29);
                    audioBarHeight = playButtonHeight;
                    loadingMarquee = new Marquee(grayBoldFont, "LOADING AUDIO....", -1, screenWidth - 40, audioBarHeight);
                    startWorker(29, 400);
                    try {
                        // The download starts at once. A failure to start is ignored, and the bar
                        // stays as it is.
                        billboard.downloader.startLoading(audioUrl, 0);
                    } catch (Exception exception6) {
                    }
                }
                break;

            case 30: 
                ringtoneScroll = 0;
                ringtoneLines = bodyFont.wrap("You are about to exit the application and download the ringtone.  Your handset may ask for some security permissions, in which you must agree to.  This may take a few moments, please be patient.",screenWidth - 2);
                break;

            // parseInt throws NumberFormatException unless alertHour is numeric. alertAmPm and
            // alertStatus must be non-null for toUpperCase, which makes these comparisons
            // case-insensitive.
            case 33:
                settingsShown = true;
                // Focus starts on the hour control.
                activeControl = 1;
                alarmHour = Integer.parseInt(billboard.alertHour);
                alarmAm = "AM".equals(billboard.alertAmPm.toUpperCase());
                alarmOn = "ON".equals(billboard.alertStatus.toUpperCase());
                alarmBoxHeight = bodyFont.getHeight() + 4;
                // Each box width measures the widest text it can show, plus a space and 2 pixels.
                alarmHourWidth = bodyFont.stringWidth("12:00 ") + 2;
                alarmAmPmWidth = bodyFont.stringWidth("AM ") + 2;
                alarmSwitchWidth = bodyFont.stringWidth("OFF ") + 2;
                break;
            case 34:
                // Builds the trial text before the first paint of screen 34.
                buildTrialMessage();
                break;
            case 35:
                loadImages(35);
                // The dots start from frame 0, and the 250 ms idle worker advances them through
                // animate.
                dotFrame = 0;
                startIdleWorker(250);
                System.currentTimeMillis();
                break;
        }

        // This is cleared on every call, so a goingBack set for the screen being left affects only
        // that screen's teardown. Cases that skip the release leave the flag for this line to
        // reset.
        goingBack = false;
        // the new screen leaves the back history, except screen 7
        int historyIndex;
        if ((historyIndex = history.indexOf(new Integer(screenState))) != -1 && screenState != 7)
            history.removeElementAt(historyIndex);

        // Painting resumes. A paint skipped while suspended is asked for again, and a normal
        // repaint follows.
        suspended = false;
        if(needsRepaint)
            repaint();
        repaint();   
    }


    /**
     * Draws the whole screen for screenState, then the help overlay and then the popup menu on
     * top. Each branch also stores layout values that the key and pointer handlers read, such as
     * view tops, heights, content heights and field positions, so those handlers act on the layout
     * of the last paint.
     */
    public final void paint(Graphics g) {
        try {
            if (this.suspended) {
                this.needsRepaint = true;
                return;
            }
            // Per-screen drawing. Each branch begins by clearing the screen through paintHeader or
            // by filling it itself.
            switch (this.screenState) {
                case 1: {
                    // The about text scrolls under a fixed header: each block is drawn at its
                    // content y minus aboutScroll.
                    int top = this.paintHeader(g);
                    this.aboutTop = top;
                    // The visible area lies between the header and the footer, less a 1 pixel
                    // gap. With a 208 pixel screen, a 20 pixel footer and top at 30, it is 157
                    // pixels.
                    this.aboutHeight = this.screenHeight - this.footerHeight - 1 - this.aboutTop;
                    this.aboutLineStep = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    // Clipping to the view keeps scrolled text off the header and footer. The
                    // clip is reset to the full screen before the footer is drawn.
                    g.setClip(0, top, this.screenWidth, this.aboutHeight);
                    top += 2;
                    // Anchor 17 is TOP|HCENTER, so the lines are centred on the screen's middle.
                    // The height drawLines returns advances y.
                    int y = top + this.boldFont.drawLines(g, this.developedByLines, this.screenWidth / 2, top - this.aboutScroll, this.screenHeight, 17);
                    y += 2;
                    g.drawImage(this.aboutLogoImage, this.screenWidth / 2, y - this.aboutScroll, 17);
                    y += this.aboutLogoImage.getHeight() + 10;
                    y += this.boldFont.drawLines(g, this.versionLines, this.screenWidth / 2, y - this.aboutScroll, this.screenHeight, 17);
                    y += 10;
                    y += this.bodyFont.drawLines(g, this.supportLines, this.screenWidth / 2, y - this.aboutScroll, this.screenHeight, 17);
                    y += 10;
                    this.aboutContentHeight = y + this.bodyFont.drawLines(g, this.copyrightLines, this.screenWidth / 2, y - this.aboutScroll, this.screenHeight, 17) - this.aboutTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.paintFooterWithArrows(g, "BACK", null, this.aboutScroll != 0, this.aboutScroll < this.aboutContentHeight - this.aboutHeight);
                    break;
                }
                case 2: {
                    final int top = this.paintHeader(g);
                    this.messageTop = top;
                    this.messageHeight = this.screenHeight - this.footerHeight - 1 - this.messageTop;
                    this.messageLineStep = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.messageHeight);
                    // The message is drawn left aligned at x 1 and 3 pixels below the top, shifted
                    // up by messageScroll.
                    this.messageContentHeight = top + this.bodyFont.drawLines(g, this.messageLines, 1, top + 3 - this.messageScroll, this.screenHeight, 20) - this.messageTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // With no registration or alert pending, the footer depends on artistLoaded,
                    // then on ready, and otherwise shows BACK/MENU.
                    if (!this.registrationSent && !this.alertActive) {
                        if (this.artistLoaded) {
                            this.paintFooterWithArrows(g, "NO", "YES", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageHeight);
                        } else if (this.ready) {
                            this.paintFooterWithArrows(g, "EXIT", null, this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageHeight);
                        } else {
                            this.paintFooterWithArrows(g, "BACK", "MENU", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageHeight);
                        }
                        break;
                    }
                    // After a registration or an alert, the footer shows OK while awaitingInput,
                    // EXIT when ready, and BACK/MENU otherwise.
                    if (this.awaitingInput) {
                        this.paintFooterWithArrows(g, null, "OK", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageHeight);
                        break;
                    }
                    if (this.ready) {
                        this.paintFooterWithArrows(g, "EXIT", null, this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageHeight);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageHeight);
                    break;
                }
                case 3: {
                    final int top = this.paintHeader(g);
                    // The list fills the space between the header and the footer.
                    this.artistPageView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        // While the popup is open, the footer arrows follow the popup selection
                        // instead of the list.
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.artistPageView.canScrollUp(), this.artistPageView.canScrollDown());
                    break;
                }
                case 4: {
                    // The y returned by paintTabTitle, below the header, is where the list begins.
                    // The list gets all the height down to the footer.
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.collectionView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.collectionView.canScrollUp(), this.collectionView.canScrollDown());
                    break;
                }
                case 5: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.artistNewsView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.artistNewsView.canScrollUp(), this.artistNewsView.canScrollDown());
                    break;
                }
                case 6: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.songListView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.songListView.canScrollUp(), this.songListView.canScrollDown());
                    break;
                }
                case 7: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.concertView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.concertView.canScrollUp(), this.concertView.canScrollDown());
                    break;
                }
                case 8: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.concertResultView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.concertResultView.canScrollUp(), this.concertResultView.canScrollDown());
                    break;
                }
                case 9: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 0);
                    // The chart header image sits under the tab title, and the rows start below it
                    // at chartY.
                    g.drawImage(this.chartHeaderImage, 0, top, 20);
                    final int chartY = top + this.chartHeaderHeight;
                    // The selected row comes from animator.selectedIndex and is reapplied to the
                    // grid on every paint.
                    final int selection = this.animator.selectedIndex;
                    final int scroll = this.chartScroll;
                    this.chartTop = chartY;
                    this.chartViewHeight = this.screenHeight - this.footerHeight - this.chartTop;
                    // The chart's last scroll row is measured only once after browserNeedsReset is
                    // set, because it depends on the view height computed just above. It is one
                    // less than the row count rowAt reports for that height.
                    if (this.browserNeedsReset) {
                        this.chartLastVisibleRow = this.animator.grid.rowAt(this.chartViewHeight) - 1;
                        this.browserNeedsReset = false;
                    }
                    g.setClip(0, chartY, this.screenWidth, this.chartViewHeight);
                    this.animator.grid.setSelection(selection, -2);
                    // The grid is painted shifted up by chartScroll inside the clip, so rows
                    // scroll under the chart header.
                    this.animator.grid.paint(g, 0, chartY - scroll);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    // Both arrows always show, because chart selection wraps at either end.
                    this.paintFooterWithArrows(g, "BACK", "MENU", true, true);
                    break;
                }
                case 10: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 0);
                    this.chartListView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.chartListView.canScrollUp(), this.chartListView.canScrollDown());
                    break;
                }
                case 11: {
                    // The search form sits under tab 3's title, with a 3 pixel gap.
                    int top = this.paintTabTitle(g, this.paintHeader(g), 3);
                    top += 3;
                    this.searchTop = top;
                    this.searchHeight = this.screenHeight - this.footerHeight - 1 - this.searchTop;
                    this.searchStep = this.fieldHeight;
                    g.setClip(0, top, this.screenWidth, this.searchHeight);
                    // Labels are rewrapped on every paint. Each y below is a content position and
                    // is drawn minus searchScroll.
                    int y = top + this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter Artist:", this.screenWidth), 2, top - this.searchScroll, this.screenHeight, 20);
                    y++;
                    // The focused field gets the highlight colour and the others get black.
                    // activeEditor runs from 1 to 3 for artist, venue and city.
                    g.setColor((this.activeEditor == 1) ? 16502066 : 0);
                    g.drawRect(2, y - this.searchScroll, this.fieldWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.artistField.toString(), 4, y + 3 - this.searchScroll, 20);
                    // The word OR is drawn to the right of the artist and venue boxes; the city
                    // box has none.
                    this.bodyFont.drawString(g, " OR", this.fieldWidth + 4, y + 3 - this.searchScroll, 20);
                    if (this.cursorVisible && this.activeEditor == 1) {
                        final int cursorX = 4 + this.artistField.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.searchScroll, cursorX, y + this.fieldHeight - 2 - this.searchScroll);
                    }
                    // Screen y of the artist box, used by pointerDragged to focus this editor.
                    this.artistFieldY = y - this.searchScroll;
                    y += this.fieldHeight + 4;
                    y += this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter Venue/Event:", this.screenWidth), 2, y - this.searchScroll, this.screenHeight, 20);
                    y++;
                    g.setColor((this.activeEditor == 2) ? 16502066 : 0);
                    g.drawRect(2, y - this.searchScroll, this.fieldWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.venueField.toString(), 4, y + 3 - this.searchScroll, 20);
                    this.bodyFont.drawString(g, " OR", this.fieldWidth + 4, y + 3 - this.searchScroll, 20);
                    if (this.cursorVisible && this.activeEditor == 2) {
                        final int cursorX = 4 + this.venueField.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.searchScroll, cursorX, y + this.fieldHeight - 2 - this.searchScroll);
                    }
                    this.venueFieldY = y - this.searchScroll;
                    y += this.fieldHeight + 4;
                    y += this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter City:", this.screenWidth), 2, y - this.searchScroll, this.screenHeight, 20);
                    y++;
                    g.setColor((this.activeEditor == 3) ? 16502066 : 0);
                    g.drawRect(2, y - this.searchScroll, this.fieldWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.cityField.toString(), 4, y + 3 - this.searchScroll, 20);
                    if (this.cursorVisible && this.activeEditor == 3) {
                        final int cursorX = 4 + this.cityField.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.searchScroll, cursorX, y + this.fieldHeight - 2 - this.searchScroll);
                    }
                    this.cityFieldY = y - this.searchScroll;
                    // Content height runs from searchTop to the bottom of the city box, plus 4.
                    // focusNextSearchField scrolls within it.
                    this.searchContentHeight = y + this.fieldHeight - this.searchTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.paintFooterWithArrows(g, "BACK", "SEARCH", this.activeEditor != 1, this.activeEditor != 3);
                    break;
                }
                case 12: {
                    // fatalError is decided again on each paint from whether errorLines is null.
                    this.fatalError = false;
                    final int y = this.paintHeader(g) + 3;
                    if (this.errorLines != null) {
                        this.bodyFont.drawLines(g, this.errorLines, 2, y, this.screenHeight, 20);
                    } else {
                        this.fatalError = true;
                        this.bodyFont.drawString(g, "Chartline Application Error.  Please restart Chartline", 2, y, 20);
                    }
                    if (this.fatalError) {
                        this.paintFooter(g, "EXIT", null);
                        break;
                    }
                    // A recoverable error offers BACK to returnScreen and EXIT to the closing
                    // screen.
                    this.paintFooter(g, "BACK", "EXIT");
                    break;
                }
                case 13: {
                    int top = this.paintHeader(g);
                    this.exitTop = top;
                    this.exitHeight = this.screenHeight - this.footerHeight - 1 - this.exitTop;
                    this.exitLineStep = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.exitHeight);
                    top += 5;
                    // The red credits come first, 5 pixels below the top, and the question follows
                    // 5 pixels further down.
                    final int y = top + (this.redFont.drawLines(g, this.exitCreditLines, 2, top - this.exitScroll, this.screenHeight, 20) + 5);
                    this.exitContentHeight = y + this.bodyFont.drawLines(g, this.exitPromptLines, 2, y - this.exitScroll, this.screenHeight, 20) - this.exitTop;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.paintFooterWithArrows(g, "YES", "NO", this.exitScroll != 0, this.exitScroll < this.exitContentHeight - this.exitHeight);
                    break;
                }
                case 14: {
                    int top = this.paintTabTitle(g, this.paintHeader(g), 4);
                    // The counter is 1-based, so currentQuestion 0 of 10 questions reads "1 of 10".
                    // It is placed at x screenWidth - 1, just above the question area.
                    this.bodyFont.drawString(g, new StringBuffer().append(this.currentQuestion + 1).append(" of ").append(this.questions.length).toString(), this.screenWidth - 1, top - 1, 40);
                    top += 3;
                    final int questionTop = top;
                    // The question wraps to screenWidth - 2, and the letter boxes follow 3 pixels
                    // below it.
                    int y = questionTop + (this.bodyFont.drawLines(g, this.bodyFont.wrap(this.questions[this.currentQuestion], this.screenWidth - 2), 2, questionTop, this.screenHeight, 20) + 3);
                    y += this.drawLetterBoxes(g, y);
                    if (this.feedbackLines != null) {
                        // Feedback that does not fit below the answers replaces the question area
                        if (this.bottom - this.scoreBarHeight - this.boldFont.getHeight() - 4 - y < this.bodyFont.measureLines(this.feedbackLines)) {
                            g.setColor(16777215);
                            // The white fill erases the question and letter boxes already drawn.
                            // The options and the score bar are drawn afterwards, on top of it.
                            g.fillRect(0, questionTop, this.screenWidth, this.screenHeight);
                            y = questionTop + this.bodyFont.drawLines(g, this.feedbackLines, 2, questionTop, this.screenHeight, 20);
                        } else {
                            y += this.bodyFont.drawLines(g, this.feedbackLines, 2, y + 2, this.screenHeight, 20);
                        }
                    }
                    this.drawOptionList(g, y);
                    g.setColor(16711683);
                    // The score bar sits directly above the footer, scoreBarHeight tall, and the
                    // option list is fitted above it.
                    g.fillRect(0, this.bottom - this.scoreBarHeight, this.screenWidth, this.scoreBarHeight);
                    // Anchor 33 is BOTTOM|HCENTER, so the score text ends 2 pixels above the
                    // footer.
                    this.whiteBoldFont.drawString(g, new StringBuffer().append("SCORE: ").append(this.score).toString(), this.screenWidth / 2, this.bottom - 2, 33);
                    g.setColor(0);
                    g.drawLine(0, this.bottom - this.scoreBarHeight, this.screenWidth, this.bottom - this.scoreBarHeight);
                    if (this.lettersEditable) {
                        this.paintFooterWithArrows(g, "QUIT", null, this.selectedLetter > 0, this.selectedLetter < this.answers.length - 1);
                        break;
                    }
                    this.paintFooter(g, "QUIT", null);
                    break;
                }
                case 15: {
                    this.paintTabTitle(g, this.paintHeader(g), 4);
                    // resultY is not computed here and must be set before this screen is
                    // painted.
                    g.setColor(16711683);
                    // The red band covers the score line, the result lines and 6 pixels of
                    // padding.
                    g.fillRect(0, resultY, this.screenWidth, this.whiteBoldFont.getHeight() + this.whiteBoldFont.measureLines(this.resultLines) + 6);
                    g.setColor(0);
                    g.drawLine(0, this.resultY, this.screenWidth, this.resultY);
                    // For example, percentScore 35 reads "You Scored 35%".
                    this.whiteBoldFont.drawString(g, new StringBuffer().append("You Scored ").append(this.percentScore).append("%").toString(), this.screenWidth / 2, resultY + 2, 17);
                    int y = resultY + (this.whiteBoldFont.getHeight() + 4);
                    y += this.whiteBoldFont.drawLines(g, this.resultLines, this.screenWidth / 2, y + 2, this.screenHeight, 17) + 5;
                    g.setColor(0);
                    g.drawLine(0, y - 4, this.screenWidth, y - 4);
                    this.bodyFont.drawLines(g, this.bodyFont.wrap("New questions become available every Wednesday.", this.screenWidth), 2, y, this.screenHeight, 20);
                    this.paintFooter(g, "QUIT", null);
                    break;
                }
                case 16: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.genrePageView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.genrePageView.canScrollUp(), this.genrePageView.canScrollDown());
                    break;
                }
                case 17: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.artistListView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.artistListView.canScrollUp(), this.artistListView.canScrollDown());
                    break;
                }
                case 18: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    this.nameView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.nameView.canScrollUp(), this.nameView.canScrollDown());
                    break;
                }
                case 20: {
                    // The main menu draws its own white background instead of the header.
                    g.setColor(16777215);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.menuLogoImage, 0, 0, 20);
                    g.setColor(0);
                    // Vertical divider between the logo column and the tabs, ending at the footer.
                    g.drawLine(this.menuLogoImage.getWidth(), 0, this.menuLogoImage.getWidth(), this.screenHeight - this.footerHeight);
                    final int tabX = this.menuLogoImage.getWidth() + 1;
                    int tabY = 0;
                    // Exactly six tabs are drawn, so tabImages, selectedTabImages and
                    // LabelSet.tabTitles need at least six entries.
                    for (int tab = 0; tab < 6; ++tab) {
                        g.setColor(0);
                        g.drawLine(tabX, tabY, this.screenWidth, tabY);
                        g.setColor(16777215);
                        g.drawLine(tabX, tabY + 1, this.screenWidth, tabY + 1);
                        // Tab 3 is only shown when the billboard is active
                        if (this.billboard.active || tab != 3) {
                            Image image;
                            TextFont textFont;
                            if (tab == this.selectedTab) {
                                image = this.selectedTabImages[tab];
                                textFont = this.largeWhiteFont;
                            } else {
                                image = this.tabImages[tab];
                                textFont = this.largeBlackFont;
                            }
                            g.drawImage(image, tabX, tabY + 2, 20);
                            textFont.drawString(g, LabelSet.tabTitles[tab], tabX + 2, tabY + image.getHeight(), 36);
                            // tabY advances only for drawn tabs, so a hidden tab 3 leaves no gap.
                            tabY += image.getHeight() + 2;
                        }
                    }
                    g.setColor(0);
                    g.drawLine(tabX, tabY, this.screenWidth, tabY);
                    g.setColor(16777215);
                    g.drawLine(tabX, tabY + 1, this.screenWidth, tabY + 1);
                    if (!this.billboard.active) {
                        // With tab 3 hidden, a filled band 10 pixels tall is drawn below the last
                        // tab.
                        tabY += 2;
                        g.setColor(12439514);
                        g.fillRect(tabX, tabY, this.screenWidth, 10);
                    }
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "EXIT", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    // The arrows hide at tab 0 and at tab 5.
                    this.paintFooterWithArrows(g, "EXIT", "MENU", this.selectedTab != 0, this.selectedTab != 5);
                    break;
                }
                case 22: {
                    g.setColor(0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // Anchor 3 is VCENTER|HCENTER, which centres the logo on the black screen.
                    g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 23: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 5);
                    this.accountOptionsView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.accountOptionsView.canScrollUp(), this.accountOptionsView.canScrollDown());
                    break;
                }
                case 24: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 1);
                    // A failure while painting this list is swallowed. If the list is null, the
                    // whole paint returns at once: no footer, overlay or menu is drawn, and
                    // needsRepaint keeps its old value.
                    try {
                        this.newsListView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    } catch (Exception ex) {
                        if (this.newsListView == null) {
                            return;
                        }
                    }
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.newsListView.canScrollUp(), this.newsListView.canScrollDown());
                    break;
                }
                case 25: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 1);
                    this.articlePageView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.articlePageView.canScrollUp(), this.articlePageView.canScrollDown());
                    break;
                }
                case 26: {
                    final int top = this.paintHeader(g);
                    // In confirm mode the list is not drawn; only the prompt and BACK/OK appear.
                    if (this.confirmDelete) {
                        int y = this.paintTabTitle(g, top, 5);
                        y += 3;
                        this.bodyFont.drawString(g, "Select OK to delete Alert.", 2, y, 20);
                        this.paintFooter(g, "BACK", "OK");
                        break;
                    }
                    final int listTop = this.paintTabTitle(g, top, 5);
                    this.alertListView.paint(g, listTop, this.screenHeight - listTop - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.alertListView.canScrollUp(), this.alertListView.canScrollDown());
                    break;
                }
                case 27: {
                    g.setColor(0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // Closing screen: a centred logo on black, with two fixed text lines centred
                    // near the top and bottom edges.
                    g.drawImage(this.closingLogoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    this.whiteFont.drawString(g, "(c) 2007 Acme Wireless Corp", this.screenWidth / 2, 10, 17);
                    this.whiteFont.drawString(g, "acmewireless.example/chartline", this.screenWidth / 2, this.screenHeight - 20, 17);
                    break;
                }
                case 28: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 5);
                    // Title strip in the list background colour, with the heading drawn in white.
                    g.setColor(238);
                    g.fillRect(0, top, this.screenWidth, this.whiteBoldFont.getHeight() + 2);
                    this.whiteBoldFont.drawString(g, "Customize", this.screenWidth / 2, top + 2, 17);
                    int y = top + (this.whiteBoldFont.getHeight() + 2);
                    g.setColor(0);
                    g.drawLine(0, y, this.screenWidth, y);
                    y++;
                    this.customizeTop = y;
                    this.customizeHeight = this.screenHeight - this.footerHeight - 1 - this.customizeTop;
                    g.setClip(0, y, this.screenWidth, this.customizeHeight);
                    // The phone box takes one colour while phoneField.isValid() holds and red
                    // otherwise. The zip box instead shows focus.
                    g.setColor(this.phoneField.isValid() ? 65280 : 16711683);
                    final int phoneY = y + (this.bodyFont.drawLines(g, this.bodyFont.wrap("Phone Number (with area code)", this.screenWidth), 2, y + 2 - this.customizeScroll, this.screenHeight, 20) + 5);
                    g.drawRect(2, phoneY - this.customizeScroll, this.phoneFieldWidth, this.customizeFieldHeight);
                    this.bodyFont.drawString(g, this.phoneField.toString(), 4, phoneY + 3 - this.customizeScroll, 20);
                    this.phoneFieldX = 2;
                    // phoneFieldY and zipFieldY are screen positions with the scroll subtracted.
                    // customizeFieldTops holds the unscrolled offsets.
                    this.phoneFieldY = phoneY - this.customizeScroll;
                    this.customizeFieldTops[0] = phoneY;
                    if (this.customizeCursorVisible && this.activeFieldIndex == 0) {
                        final int cursorX = this.phoneField.getCursorX() + 4;
                        g.drawLine(cursorX, phoneY + 1 - this.customizeScroll, cursorX, phoneY + this.customizeFieldHeight - 2 - this.customizeScroll);
                    }
                    final int zipY = phoneY + (this.customizeFieldHeight + 3);
                    // The returned x, the end of the label text, becomes the left edge of the zip
                    // box.
                    final int zipX = this.bodyFont.drawString(g, "Enter Zip: ", 2, zipY + 3 - this.customizeScroll, 20);
                    g.setColor((this.activeFieldIndex == 1) ? 16502066 : 0);
                    g.drawRect(zipX, zipY - this.customizeScroll, this.zipFieldWidth, this.customizeFieldHeight);
                    this.bodyFont.drawString(g, this.zipField.toString(), zipX + 3, zipY + 3 - this.customizeScroll, 20);
                    this.zipFieldX = zipX;
                    this.zipFieldY = zipY - this.customizeScroll;
                    this.customizeFieldTops[1] = zipY;
                    if (this.customizeCursorVisible && this.activeFieldIndex == 1) {
                        final int cursorX = zipX + this.zipField.getCursorX() + 3;
                        g.drawLine(cursorX, zipY + 1 - this.customizeScroll, cursorX, zipY + this.customizeFieldHeight - 2 - this.customizeScroll);
                    }
                    final int noteY = zipY + (this.customizeFieldHeight + 3);
                    this.customizeContentHeight = noteY + (this.bodyFont.drawLines(g, this.bodyFont.wrap("This information is required and will be used if you opt-in for personalized text message alerts.", this.screenWidth), 2, noteY + 2 - this.customizeScroll, this.screenHeight, 20) + 5) - this.customizeTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (this.customizeSubmitExit) {
                        if (this.popupShown) {
                            this.paintFooterWithArrows(g, "EXIT", "DONE", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                            break;
                        }
                        // customizeFieldTops.length sets the last focus index, so the down arrow
                        // disappears on the final field.
                        this.paintFooterWithArrows(g, "EXIT", "DONE", this.activeFieldIndex != 0, this.activeFieldIndex != this.customizeFieldTops.length - 1);
                        break;
                    } else {
                        if (this.popupShown) {
                            this.paintFooterWithArrows(g, "BACK", "DONE", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                            break;
                        }
                        this.paintFooterWithArrows(g, "BACK", "DONE", this.activeFieldIndex != 0, this.activeFieldIndex != this.customizeFieldTops.length - 1);
                        break;
                    }
                }
                case 29: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 2);
                    // The menu list is shortened by audioBarHeight, and the y its paint returns is
                    // where the transport bar is drawn.
                    this.drawAudioBar(g, this.audioMenu.paint(g, top, this.screenHeight - top - this.footerHeight - this.audioBarHeight));
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.audioMenu.canScrollUp(), this.audioMenu.canScrollDown());
                    break;
                }
                case 30: {
                    int top = this.paintHeader(g);
                    this.ringtoneTop = top;
                    this.ringtoneHeight = this.screenHeight - this.footerHeight - 1 - this.ringtoneTop;
                    this.ringtoneLineStep = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.ringtoneHeight);
                    top += 5;
                    // Content height runs from ringtoneTop to the end of the text, including the 5
                    // pixel top gap.
                    this.ringtoneContentHeight = top + this.bodyFont.drawLines(g, this.ringtoneLines, 2, top - this.ringtoneScroll, this.screenHeight, 20) - this.ringtoneTop;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // OK on the left opens the ringtone link, and CANCEL on the right returns to
                    // backScreen.
                    this.paintFooterWithArrows(g, "OK", "CANCEL", this.ringtoneScroll != 0, this.ringtoneScroll < this.ringtoneContentHeight - this.ringtoneHeight);
                    break;
                }
                case 31: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 1);
                    this.reviewPageView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.reviewPageView.canScrollUp(), this.reviewPageView.canScrollDown());
                    break;
                }
                case 32: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 1);
                    this.reviewListView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "MENU", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    this.paintFooterWithArrows(g, "BACK", "MENU", this.reviewListView.canScrollUp(), this.reviewListView.canScrollDown());
                    break;
                }
                case 33: {
                    final int top = this.paintTabTitle(g, this.paintHeader(g), 5);
                    g.setColor(238);
                    g.fillRect(0, top, this.screenWidth, this.whiteBoldFont.getHeight() + 2);
                    this.whiteBoldFont.drawString(g, "SMS Preferences", this.screenWidth / 2, top + 2, 17);
                    int y = top + (this.whiteBoldFont.getHeight() + 2);
                    g.setColor(0);
                    g.drawLine(0, y, this.screenWidth, y);
                    y += 6;
                    this.bodyFont.drawString(g, "Time of the day:", 2, y, 20);
                    final int timeY = y + (this.boldFont.getHeight() + 3);
                    g.setColor((this.activeControl == 1) ? 16502066 : 0);
                    // Each value box is framed by drawLeftArrow and drawRightArrow, and the x each
                    // returns chains the layout. The hour box starts 2 pixels after the arrow
                    // drawn from x 8.
                    final int hourX = this.drawLeftArrow(g, timeY, 8) + 2;
                    g.drawRect(hourX, timeY, this.alarmHourWidth, this.alarmBoxHeight);
                    // The hour reads as a whole hour, so 9 shows as 9:00.
                    this.bodyFont.drawString(g, new StringBuffer().append(this.alarmHour).append(":00").toString(), hourX + 4, timeY + 3, 20);
                    this.alarmHourX = hourX;
                    this.alarmHourY = timeY;
                    // The AM/PM group starts 17 pixels past the end of the hour's closing arrow.
                    // It shares the hour row, so only its x is stored.
                    final int ampmLeft = this.drawRightArrow(g, timeY, hourX + (this.alarmHourWidth + 3)) + 17;
                    g.setColor((this.activeControl == 2) ? 16502066 : 0);
                    final int ampmX = this.drawLeftArrow(g, timeY, ampmLeft) + 2;
                    g.drawRect(ampmX, timeY, this.alarmAmPmWidth, this.alarmBoxHeight);
                    this.alarmAmPmX = ampmX;
                    this.bodyFont.drawString(g, this.alarmAm ? "AM" : "PM", ampmX + 3, timeY + 3, 20);
                    this.drawRightArrow(g, timeY, this.alarmAmPmWidth + ampmX + 3);
                    final int switchLabelY = timeY + (this.alarmBoxHeight + 2);
                    this.bodyFont.drawString(g, "Turn ON/OFF:", 2, switchLabelY, 20);
                    final int switchY = switchLabelY + (this.boldFont.getHeight() + 3);
                    g.setColor((this.activeControl == 3) ? 16502066 : 0);
                    final int switchX = this.drawLeftArrow(g, switchY, 8) + 2;
                    g.drawRect(switchX, switchY, this.alarmSwitchWidth, this.alarmBoxHeight);
                    this.alarmSwitchX = switchX;
                    this.alarmSwitchY = switchY;
                    this.bodyFont.drawString(g, this.alarmOn ? "ON" : "OFF", switchX + 4, switchY + 3, 20);
                    this.drawRightArrow(g, switchY, this.alarmSwitchWidth + switchX + 3);
                    if (this.popupShown) {
                        this.paintFooterWithArrows(g, "BACK", "DONE", this.popupSelection != 0, this.popupSelection != this.popupLabels.length - 1);
                        break;
                    }
                    // activeControl runs from 1 to 3 (hour, AM/PM, on/off), and the arrows hide at
                    // either end.
                    this.paintFooterWithArrows(g, "BACK", "DONE", this.activeControl != 1, this.activeControl != 3);
                    break;
                }
                case 34: {
                    final int y = this.paintHeader(g) + 5;
                    this.bodyFont.drawLines(g, this.trialLines, 1, y + 3, this.screenHeight, 20);
                    this.paintFooter(g, "BUY", "TRIAL");
                    break;
                }
                case 35: {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setColor(16777215);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // The busy image is centred on a white screen.
                    final int imageX = (this.screenWidth - this.busyImageWidth) / 2;
                    final int imageY = (this.screenHeight - this.busyImageHeight) / 2;
                    g.drawImage(this.busyImage, imageX, imageY, 20);
                    // Progress dots, 9 pixels apart, revealed by clipping the dot strip
                    int firstDot = 0;
                    if (this.dotFrame > 3) {
                        firstDot = this.dotFrame - 3;
                    }
                    int lastDot;
                    if ((lastDot = this.dotFrame) > 3) {
                        lastDot = 3;
                    }
                    // The dot strip starts at the right edge of the busy image, a quarter of the
                    // image height below the centre.
                    final int dotsX = (this.screenWidth + this.busyImageWidth) / 2;
                    final int dotsY = this.screenHeight / 2 + this.busyImageHeight / 4;
                    // For dotFrame 2 the clip starts at dotsX and is 19 pixels wide, revealing
                    // two dots. For step 4, firstDot is 1 and lastDot 3, so the clip starts 9
                    // pixels in and is again 19 wide.
                    g.setClip(dotsX + firstDot * 9, dotsY - this.dotsHeight / 2, 9 * (lastDot - firstDot) + 1, this.dotsHeight);
                    g.drawImage(this.dotsImage, dotsX, dotsY - this.dotsHeight / 2, 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // No soft keys are offered while busyLocked or billboard.startingUp is set.
                    // Otherwise BACK is offered.
                    if (this.busyLocked) {
                        this.paintFooter(g, null, null);
                        break;
                    }
                    if (this.billboard.startingUp) {
                        this.paintFooter(g, null, null);
                        break;
                    }
                    this.paintFooter(g, "BACK", null);
                    break;
                }
            }
            // The overlay is painted over whichever screen was drawn and replaces its footer
            // with BACK. The menu is painted after it and so stays on top.
            if (this.helpShown) {
                int top = this.paintHeader(g);
                this.helpTop = top;
                this.helpHeight = this.screenHeight - this.footerHeight - 1 - this.helpTop;
                this.helpLineStep = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                g.setClip(0, top, this.screenWidth, this.helpHeight);
                top += 2;
                if (this.helpLines != null) {
                    // Help lines are drawn no lower than the footer's top.
                    top += this.bodyFont.drawLines(g, this.helpLines, 2, top - this.helpScroll, this.screenHeight - this.footerHeight, 20);
                }
                // With no helpLines the content height is only the 2 pixel top gap plus 4, so
                // no down arrow shows.
                this.helpContentHeight = top - this.helpTop + 4;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.paintFooterWithArrows(g, "BACK", null, this.helpScroll != 0, this.helpScroll < this.helpContentHeight - this.helpHeight);
            }
            if (this.popupShown) {
                // The menu is anchored to the right edge, directly above the footer.
                final int menuX = this.screenWidth - this.popupWidth;
                int y = this.screenHeight - this.footerHeight - this.popupHeight;
                // Menu box in the footer colour, with a black left and bottom border.
                g.setColor(10268611);
                g.fillRect(menuX, y, this.popupWidth, this.popupHeight);
                g.setColor(0);
                g.drawLine(menuX, y, menuX, y + this.popupHeight);
                g.drawLine(menuX, y + this.popupHeight, menuX + this.popupWidth, y + this.popupHeight);
                // Window of visible menu entries around the selected one
                final int length = this.popupLabels.length;
                int first;
                int end;
                // With 10 items and linesPerPage 5 the window holds 4 items. Index 3 shows
                // items 3 to 6, and any index from 6 on shows 6 to 9. Only when all items fit are
                // linesPerPage of them shown.
                if (length <= this.linesPerPage) {
                    first = 0;
                    end = length;
                } else {
                    if (this.popupSelection < length - (this.linesPerPage - 1)) {
                        first = this.popupSelection;
                        end = first + (this.linesPerPage - 1);
                    } else {
                        first = length - (this.linesPerPage - 1);
                        end = length;
                    }
                }
                for (int item = first; item < end; ++item) {
                    g.setColor(0);
                    // Each entry starts with a black separator and then a white line, and the
                    // selected entry gets a filled band under its text.
                    g.drawLine(menuX, y, menuX + this.popupWidth, y);
                    ++y;
                    if (item == this.popupSelection) {
                        g.setColor(16502066);
                        g.fillRect(menuX + 1, y, this.popupWidth, this.itemHeight + 2);
                    }
                    g.setColor(16777215);
                    g.drawLine(menuX + 1, y, menuX + this.popupWidth, y);
                    y += 2;
                    // Number prefixes are drawn only for the first nine items, giving "1. " to "9.
                    // ". labelOffset must leave room for them.
                    if (item < 9) {
                        final String number = new StringBuffer().append(Integer.toString(item + 1)).append(". ").toString();
                        this.popupFont.drawString(g, number, menuX + 4, y + 1, 20);
                    }
                    this.popupFont.drawString(g, this.popupLabels[item], menuX + this.labelOffset, y + 1, 20);
                    y += this.itemHeight;
                }
            }
            // A complete pass clears any pending repaint.
            this.needsRepaint = false;
        } catch (Throwable t) {
            // Any failure during painting only schedules another paint.
            this.repaint();
        }
    }
    /**
     * Full-screen Nokia canvas. screenState selects which view currently handles input, and
     * popupShown marks the popup menu that overlays every view.
     */


    /**
     * Turns a pointer release into the same actions the keys trigger. It does nothing on devices
     * without pointer events. In order: the popup menu is tested first, then the help arrows, then
     * the current view chosen by screenState, and last the two soft-key zones in the bottom band.
     */
    public final void pointerReleased(int x, int y) {
        if (hasPointerEvents()) {
            try {
                int itemY1;
                // Only a tap on the entry that is already highlighted runs it; pointerDragged is
                // what moves the highlight.
                if (popupShown) {
                    itemY1 = screenHeight - footerHeight - popupHeight;
                    for (int i = 0; i < popupLabels.length; i++) {
                        if (i == popupSelection && x > screenWidth - popupWidth && x < screenWidth && y > itemY1 && y < itemY1 + itemHeight + 2) {
                            // The popup item index is 0-based, but runPopupOption receives it
                            // 1-based.
                            runPopupOption(i + 1);
                        }
                        itemY1 += itemHeight + 2;
                    }
                }
                if (helpShown) {
                    // With help shown, a tap outside the bottom band returns at once. It never
                    // reaches the view switch or the soft-key zones, so list taps above the band
                    // are ignored in every state.
                    if (y <= bottom + footerPadding || y >= screenHeight) {
                        return;
                    }
                    // The two arrow strips flank the centre of the bottom band with a 3-pixel dead
                    // gap between them. With screenWidth 176 and arrowWidth 20, the left strip is
                    // x 68..86 and the right strip is x 90..108. The view switch below still runs
                    // for the same tap, so one tap also scrolls the current view.
                    if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                        if (helpScroll > 0) {
                            // Clamped step: helpScroll never goes below 0. For example,
                            // helpScroll 3 with step 5 becomes 0.
                            helpScroll -= Math.min(helpLineStep, helpScroll);
                            repaint();
                        }
                    } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1 && helpScroll < helpContentHeight - helpHeight) {
                        // Clamped step: helpScroll never exceeds helpContentHeight - helpHeight.
                        helpScroll += Math.min(helpLineStep, helpContentHeight - helpHeight - helpScroll);
                        repaint();
                    }
                }
                // Per-screen handling runs after the popup and help checks, for the same tap.
                switch (screenState) {

                    case 1:
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (aboutScroll > 0) {
                                    // aboutScroll stays in 0..aboutContentHeight - aboutHeight.
                                    // With aboutContentHeight 100, aboutHeight 40 and
                                    // aboutLineStep 25, going down from 10 gives 35 and then 60,
                                    // and stops there.
                                    aboutScroll -= Math.min(aboutLineStep, aboutScroll);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1 && aboutScroll < aboutContentHeight - aboutHeight) {
                                aboutScroll += Math.min(aboutLineStep, aboutContentHeight - aboutHeight - aboutScroll);
                                repaint();
                            }
                        }
                        break;

                    case 3:
                        // itemY1 is reused as the tapped item index; -1 means no item was hit.
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = artistPageView.getItemAt(x, y)) > -1) {
                            onArtistPageSelected(itemY1);
                        }
                        // This test runs even after an item hit. The arrow strips lie below bottom
                        // + footerPadding.
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    // While the popup is open, the arrows move the hover instead
                                    // of the list. The hover stays in 0..popupLabels.length - 1.
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (artistPageView.canScrollUp()) {
                                    artistPageView.setSelected(artistPageView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (artistPageView.canScrollDown()) {
                                    artistPageView.setSelected(artistPageView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 4:
                        int sliderLeft = -1;
                        // Screen 4 only scrolls; tapping a collection row does nothing.
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (collectionView.canScrollUp()) {
                                    collectionView.setSelected(collectionView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (collectionView.canScrollDown()) {
                                    collectionView.setSelected(collectionView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 5:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = artistNewsView.getItemAt(x, y)) > -1) {
                            onArtistNewsSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (artistNewsView.canScrollUp()) {
                                    artistNewsView.setSelected(artistNewsView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (artistNewsView.canScrollDown()) {
                                    artistNewsView.setSelected(artistNewsView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 6:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = songListView.getItemAt(x, y)) > -1) {
                            onSongSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (songListView.canScrollUp()) {
                                    songListView.setSelected(songListView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (songListView.canScrollDown()) {
                                    songListView.setSelected(songListView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 7:
                        // Screen 7 only scrolls; concert rows are not tappable.
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (concertView.canScrollUp()) {
                                    concertView.setSelected(concertView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (concertView.canScrollDown()) {
                                    concertView.setSelected(concertView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 8:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = concertResultView.getItemAt(x, y)) > -1) {
                            openDetail(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (concertResultView.canScrollUp()) {
                                    concertResultView.setSelected(concertResultView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (concertResultView.canScrollDown()) {
                                    concertResultView.setSelected(concertResultView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 9:
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else {
                                    // Chart arrows wrap at either end, unlike the list screens.
                                    moveChartSelectionUp();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else {
                                    moveChartSelectionDown();
                                }
                            }
                            break;
                        }

                        if (!popupShown) {
                            // The return value of rowAt is not used here.
                            animator.grid.rowAt(chartViewHeight);
                            // the row index is shifted by the scroll offset only once the row is hit
                            for (itemY1 = 0; itemY1 < animator.grid.getRowCount(); itemY1++) {
                                // A row counts only if the tap lies inside its span and above the
                                // bottom of the browser area (chartTop + chartViewHeight). The
                                // entry plays only when that shifted index equals the grid's
                                // selected row, so tapping a row that is not selected does
                                // nothing.
                                if (y > animator.grid.getRowTop(itemY1) + chartTop && y <= animator.grid.getRowBottom(itemY1) + chartTop && y <= chartTop + chartViewHeight && (itemY1 += chartFirstVisibleRow) == animator.grid.getSelectedRow()) {
                                    playChartEntry(itemY1);
                                    break;
                                }
                            }
                        }
                        break;

                    case 10:
                        itemY1 = -1;
                        // The > -2 test lets -1 through, and openChart ignores it because its
                        // bounds check starts at 0.
                        if (!popupShown && (itemY1 = chartListView.getItemAt(x, y)) > -2) {
                            openChart(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (chartListView.canScrollUp()) {
                                    chartListView.setSelected(chartListView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (chartListView.canScrollDown()) {
                                    chartListView.setSelected(chartListView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 11:
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else {
                                    // The arrow zones move focus between the three search fields
                                    // and scroll the form.
                                    focusPreviousSearchField();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else {
                                    focusNextSearchField();
                                }
                            }
                        }
                        break;

                    case 14:
                        // Option rows start at optionListTop and sit optionRowHeight apart. With
                        // optionListTop 40 and optionRowHeight 20, option 1 covers y 61..79. Only
                        // the option that is already selected runs.
                        if (y > optionListTop && y < bottom - scoreBarHeight) {
                            for (int i = 0; i < quizOptions.length; i++) {
                                if (optionsOverflow) {
                                    // When optionsOverflow is set the rows start at
                                    // overflowListTop - optionScroll, each overflowRowHeight tall
                                    // with a 1 pixel gap.
                                    if (y > overflowListTop + i * (overflowRowHeight + 1) - optionScroll
                                            && y < overflowListTop + overflowRowHeight + i * (overflowRowHeight + 1) - optionScroll
                                            && i == selectedOption) {
                                        runSelectedOption();
                                    }
                                } else if (y > optionListTop + i * optionRowHeight
                                        && y < optionListTop + optionRowHeight + i * optionRowHeight
                                        && i == selectedOption) {
                                    runSelectedOption();
                                }
                            }
                        }
                        break;

                    case 16:
                        itemY1 = -1;
                        // -1 is passed on here, and onGenrePageSelected treats it as the featured
                        // artist header.
                        if (!popupShown && (itemY1 = genrePageView.getItemAt(x, y)) > -2) {
                            onGenrePageSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (genrePageView.canScrollUp()) {
                                    genrePageView.setSelected(genrePageView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (genrePageView.canScrollDown()) {
                                    genrePageView.setSelected(genrePageView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 17:
                        itemY1 = -1;
                        // -1 is passed on, but onArtistListSelected ignores indexes below 0.
                        if (!popupShown && (itemY1 = artistListView.getItemAt(x, y)) > -2) {
                            onArtistListSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (artistListView.canScrollUp()) {
                                    artistListView.setSelected(artistListView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (artistListView.canScrollDown()) {
                                    artistListView.setSelected(artistListView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 18:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = nameView.getItemAt(x, y)) > -1) {
                            onNameSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (nameView.canScrollUp()) {
                                    nameView.setSelected(nameView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (nameView.canScrollDown()) {
                                    nameView.setSelected(nameView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 20:
                        if (!popupShown) {
                            // Here itemY1 is the top y of each tab row, starting at 2.
                            itemY1 = 2;
                            // Six icons are stacked from y = 2 on a pitch of icon height + 2. A
                            // tap must fall right of the menu logo and on the icon that is
                            // already selected, so selectedTabImages needs at least 6 entries.
                            for (int tab = 0; tab < 6; tab++) {
                                Image icon = selectedTabImages[tab];
                                if (tab == selectedTab && x > menuLogoImage.getWidth() + 1 && x < screenWidth && y > itemY1 - 1 && y < itemY1 + icon.getHeight() + 2) {
                                    tappedTab = tab;
                                    // The tab opens 500 ms later through worker 20, whose
                                    // handleTimer case calls onMainMenuSelected(tappedTab).
                                    startWorker(20, 500);
                                }
                                itemY1 += icon.getHeight() + 2;
                            }
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (selectedTab > 0) {
                                    // Stepping onto tab 3 while it is hidden moves one further, so
                                    // 4 goes to 2.
                                    selectedTab--;
                                    if (!billboard.active && selectedTab == 3) {
                                        selectedTab--;
                                    }
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (selectedTab < 5) {
                                    selectedTab++;
                                    if (!billboard.active && selectedTab == 3) {
                                        selectedTab++;
                                    }
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 23:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = accountOptionsView.getItemAt(x, y)) > -1) {
                            onOptionSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (accountOptionsView.canScrollUp()) {
                                    accountOptionsView.setSelected(accountOptionsView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (accountOptionsView.canScrollDown()) {
                                    accountOptionsView.setSelected(accountOptionsView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 24:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = newsListView.getItemAt(x, y)) > -2) {
                            onNewsListSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (newsListView.canScrollUp()) {
                                    newsListView.setSelected(newsListView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (newsListView.canScrollDown()) {
                                    newsListView.setSelected(newsListView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 25:
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else {
                                    // articlePageView bounds its own scrolling, so the redraw runs
                                    // on every tap even when nothing moves.
                                    articlePageView.scrollUp();
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else {
                                    articlePageView.scrollDown();
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 26:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = alertListView.getItemAt(x, y)) > -1) {
                            // A tap on an alert enters confirm mode; deletion waits for OK.
                            confirmDelete = true;
                            repaint();
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (alertListView.canScrollUp()) {
                                    alertListView.setSelected(alertListView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (alertListView.canScrollDown()) {
                                    alertListView.setSelected(alertListView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 28:
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else {
                                    focusPreviousCustomizeField();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else {
                                    focusNextCustomizeField();
                                }
                            }
                        }
                        break;

                    case 29:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = audioMenu.getItemAt(x, y)) > -1) {
                            onDetailSelected(itemY1);
                        }

                        if (y > audioBarY && y < audioBarY + stopButtonHeight) {
                            // The left button of the transport bar covers x 2..stopButtonWidth - 1
                            // inside the band audioBarY..audioBarY + stopButtonHeight.
                            if (x > 1 && x <= stopButtonWidth - 1) {
                                // audioButtonBusy is true only while the button is being handled.
                                // An exception thrown before it is cleared reaches the outer catch
                                // and leaves it true.
                                audioButtonBusy = true;
                                if (audioPlaying) {
                                    // A tap while playing clears both flags, which also stops the
                                    // marquee timer.
                                    setAudioLoading(false);
                                    setAudioPlaying(false);
                                    // Playback is stopped when the downloader reports state 2 and
                                    // cancelled in any other state.
                                    if (billboard.downloader.getState() == 2) {
                                        billboard.downloader.stop();
                                    } else {
                                        billboard.downloader.cancel();
                                    }
                                } else if (audioLoading) {
                                    setAudioLoading(false);
                                    setAudioPlaying(false);
                                    billboard.downloader.cancel();
                                } else {
                                    // State 3 goes straight to the playing bar; any other state
                                    // shows the loading bar first.
                                    if (billboard.downloader.getState() != 3) {
                                        setAudioLoading(true);
                                    } else {
                                        setAudioPlaying(true);
                                    }
                                    try {
                                        billboard.downloader.startLoading(audioUrl, 0);
                                    } catch (Exception e) {
                                    }
                                }
                                audioButtonBusy = false;
                            } else if (x > stopButtonWidth + volumeDownWidth - 3 && x < screenWidth - volumeUpWidth - (sliderWidth - 3)) {
                                // The slider runs from the right of the volume-down image to the
                                // left of the volume-up image, less the knob width.
                                int sliderRight = screenWidth - volumeUpWidth - (sliderWidth - 3);
                                sliderLeft = stopButtonWidth + volumeDownWidth - 3;
                                // Tap position as a percentage of the slider. For example, x 80 on
                                // a slider from 30 to 130 gives 50.
                                int pointerRatio = (x - sliderLeft) * 100 / (sliderRight - sliderLeft);
                                // round the volume to the nearest multiple of 10
                                boolean roundDown = 10 - pointerRatio % 10 > pointerRatio % 10;
                                // For example, 47 rounds to 50 and 43 to 40. 45 rounds up to 50,
                                // because the tie test is strict.
                                pointerRatio = roundDown ? pointerRatio / 10 * 10 : (pointerRatio / 10 * 10) + 10;
                                billboard.downloader.setVolume(pointerRatio);
                            }
                        }

                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (audioMenu.canScrollUp()) {
                                    audioMenu.setSelected(audioMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (audioMenu.canScrollDown()) {
                                    audioMenu.setSelected(audioMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 31:
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else {
                                    reviewPageView.scrollUp();
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else {
                                    reviewPageView.scrollDown();
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 32:
                        itemY1 = -1;
                        if (!popupShown && (itemY1 = reviewListView.getItemAt(x, y)) > -2) {
                            onReviewListSelected(itemY1);
                        }
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else if (reviewListView.canScrollUp()) {
                                    reviewListView.setSelected(reviewListView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else if (reviewListView.canScrollDown()) {
                                    reviewListView.setSelected(reviewListView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 33:
                        if (y > bottom + footerPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - arrowWidth - 1 && x < screenWidth / 2 - 1) {
                                if (popupShown) {
                                    if (popupSelection > 0) {
                                        popupSelection--;
                                        repaint();
                                    }
                                } else {
                                    // activeControl moves between rows 1 and 3.
                                    activeControl = Math.max(--activeControl, 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + arrowWidth + 1) {
                                if (popupShown) {
                                    if (popupSelection < popupLabels.length - 1) {
                                        popupSelection++;
                                        repaint();
                                    }
                                } else {
                                    activeControl = Math.min(++activeControl, 3);
                                    repaint();
                                }
                            }
                        }
                        break;

                }
                // The soft-key zones are as wide as the bold words EXIT and MENU at each edge. A
                // tap there replays the left (-6) or right (-7) soft key.
                if (y > bottom + footerPadding && y < screenHeight) {
                    if (x < 2 + boldFont.stringWidth("EXIT") && x > 2) {
                        if (popupShown) {
                            // The popup is closed before the left soft key is handled, so that tap
                            // acts on the screen below.
                            hideMenu();
                        }
                        keyPressed(-6);
                    } else if (x > screenWidth - 2 - boldFont.stringWidth("MENU") && x < screenWidth - 2) {
                        // With the popup open, keyPressed treats this right soft key as a request
                        // to close the menu.
                        keyPressed(-7);
                    }
                }


            } catch (Throwable th) {
                // Any failure in tap handling only schedules a repaint.
                repaint();
            }
        }
    }


	/**
	 * Moves highlights and focus as the pointer moves, without running anything; pointerReleased
	 * then runs the highlighted item. It does nothing on devices without pointer motion events.
	 */
	public final void pointerDragged(int sx, int sy) {
		if (!hasPointerMotionEvents()) {
			return;
		}

		try {
			// Track the hovered entry of the pop-up menu anchored at the bottom right.
			if (popupShown) {
				// Popup entries are stacked from the menu's top in steps of itemHeight + 2.
				int itemY = screenHeight - footerHeight - popupHeight;
				for (int i = 0; i < popupLabels.length; i++) {
					if (sx > screenWidth - popupWidth && sx < screenWidth
						&& sy > itemY && sy < itemY + itemHeight + 2) {
						popupSelection = i;
						repaint();
					}
					itemY += itemHeight + 2;
				}
			}

			switch (screenState) {
				case 20:
					if (!popupShown) {
						// Tab rows start at y = 2 and advance by image height + 2; only the
						// first six images are tested. Dragging over the current tab changes
						// nothing and does not repaint.
						int y = 2;
						for (int i = 0; i < 6; i++) {
							Image img = tabImages[i];
							if (i != selectedTab && sx > menuLogoImage.getWidth() + 1
								&& sx < screenWidth && sy > y - 1 && sy < y + img.getHeight() + 2) {
								selectedTab = i;
								repaint();
								return;
							}
							y += img.getHeight() + 2;
						}
					}
					break;
				case 11:
					if (!popupShown) {
						if (sy >= artistFieldY && sy <= artistFieldY + fieldHeight) {
							// Only the field box at the left edge, from x = 2 to 2 +
							// fieldWidth, selects an editor.
							if (sx >= 2 && sx < 2 + fieldWidth) {
								activeEditor = 1;
								repaint();
								return;
							}
						} else if (sy >= venueFieldY && sy <= venueFieldY + fieldHeight) {
							if (sx >= 2 && sx < 2 + fieldWidth) {
								activeEditor = 2;
								repaint();
								return;
							}
						} else if (sy >= cityFieldY && sy <= cityFieldY + fieldHeight) {
							if (sx >= 2 && sx < 2 + fieldWidth) {
								activeEditor = 3;
								repaint();
								return;
							}
						}
					}
					break;
				case 10:
					if (!popupShown) {
						// List screens hand the point to their view, which selects the row under
						// it. The handler then repaints and stops.
						chartListView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 32:
					if (!popupShown) {
						reviewListView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 16:
					if (!popupShown) {
						genrePageView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 23:
					if (!popupShown) {
						accountOptionsView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 18:
					if (!popupShown) {
						nameView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 24:
					if (!popupShown) {
						newsListView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 9:
					if (!popupShown) {
						animator.grid.rowAt(chartViewHeight);
						for (int i = 0; i < animator.grid.getRowCount(); i++) {
							// Row bounds are relative to chartTop, and points below chartTop +
							// chartViewHeight are ignored. chartFirstVisibleRow is added to the
							// visible row, so with chartFirstVisibleRow 5 a drag on row 2
							// selects 7.
							if (sy > animator.grid.getRowTop(i) + chartTop
								&& sy <= animator.grid.getRowBottom(i) + chartTop
								&& sy <= chartTop + chartViewHeight) {
								animator.selectedIndex = i + chartFirstVisibleRow;
								animator.grid.setSelection(animator.selectedIndex,
									-2);
								// The scroll follows the new selection, so the row stays in view.
								updateChartScroll();
								repaint();
								return;
							}
						}
					}
					break;
				// This screen does not check popupShown, so it reacts even while the pop-up menu
				// is shown.
				case 14:
					if (sy > letterRowY && sy < letterRowY + letterBoxSize) {
						// Letter boxes are centred: with screenWidth 176 and
						// letterRowWidths[0] 100, startX is 38. With letterBoxSize 20, box 1
						// covers 61 to 79, after a 2 pixel gap.
						int startX = (screenWidth - letterRowWidths[0]) / 2;

						for (int i = 0; i < letterRowCounts[0]; i++) {
							if (sx > startX + i * (letterBoxSize + 2)
								&& sx < startX + letterBoxSize + i * (letterBoxSize + 2)
								&& lettersEditable) {
								selectedLetter = i;
								repaint();
							}
						}
					} else if (sy > optionListTop && sy < bottom - scoreBarHeight) {
						for (int j = 0; j < quizOptions.length; j++) {
							if (optionsOverflow) {
								if (sy > overflowListTop + j * (overflowRowHeight + 1) - optionScroll
									&& sy < overflowListTop + overflowRowHeight + j * (overflowRowHeight + 1) - optionScroll) {
									selectedOption = j;
									repaint();
								}
							} else if (sy > optionListTop + j * optionRowHeight
								&& sy < optionListTop + optionRowHeight + j * optionRowHeight) {
								selectedOption = j;
								repaint();
							}
						}
					}
					break;
				case 29:
					if (!popupShown) {
						audioMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 17:
					if (!popupShown) {
						artistListView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 28:
					if (!popupShown) {
						// The zip box is tested before the phone box, and both use positions
						// recorded by the last paint.
						if (sy >= zipFieldY && sy <= zipFieldY + customizeFieldHeight) {
							if (sx >= zipFieldX && sx <= zipFieldX
								+ zipFieldWidth) {
								activeFieldIndex = 1;
								// Switching fields goes through scrollToActiveField before the
								// repaint.
								scrollToActiveField();
								repaint();
								return;
							}
						} else if (sy >= phoneFieldY && sy <= phoneFieldY
							+ customizeFieldHeight) {
							if (sx >= phoneFieldX && sx <= phoneFieldX
								+ phoneFieldWidth) {
								activeFieldIndex = 0;
								scrollToActiveField();
								repaint();
								return;
							}
						}
					}
					break;
				case 26:
					if (!popupShown) {
						alertListView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 33:
					// Alarm editor: hour with arrows on both sides, then AM/PM, then on/off.
					if (!popupShown) {
						if (sy >= alarmHourY && sy <= alarmHourY + alarmBoxHeight) {
							if (sx > alarmHourX && sx < alarmHourX + alarmHourWidth) {
								activeControl = 1;
								repaint();
								return;
							} else if (sx >= alarmHourX - 25 && sx <= alarmHourX) {
								if (activeControl == 1) {
									alarmHour--;
									if (alarmHour < 1) {
										alarmHour = 12;
									}
									repaint();
									return;
								}
							} else if (sx >= alarmHourX + alarmHourWidth
								&& sx <= alarmHourX + alarmHourWidth + 15) {
								if (activeControl == 1) {
									alarmHour++;
									if (alarmHour > 12) {
										alarmHour = 1;
									}
									repaint();
									return;
								}
							} else if (sx > alarmAmPmX && sx < alarmAmPmX + alarmAmPmWidth) {
								activeControl = 2;
								repaint();
								return;
							} else if ((sx >= alarmAmPmX + alarmAmPmWidth
								&& sx <= alarmAmPmX + alarmAmPmWidth + 15)
								|| (sx >= alarmAmPmX - 15 && sx <= alarmAmPmX)) {
								if (activeControl == 2) {
									alarmAm = !alarmAm;
									repaint();
									return;
								}
							}
						} else if (sy >= alarmSwitchY && sy <= alarmSwitchY + alarmBoxHeight) {
							if (sx > alarmSwitchX && sx < alarmSwitchX + alarmSwitchWidth) {
								activeControl = 3;
								repaint();
								return;
							} else if ((sx >= alarmSwitchX + alarmSwitchWidth
								&& sx <= alarmSwitchX + alarmSwitchWidth + 15)
								|| (sx >= alarmSwitchX - 15 && sx <= alarmSwitchX)) {
								if (activeControl == 3) {
									alarmOn = !alarmOn;
									repaint();
								}
							}
						}
					}
					break;
				case 4:
					if (!popupShown) {
						collectionView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 5:
					if (!popupShown) {
						artistNewsView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 6:
					if (!popupShown) {
						songListView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 3:
					if (!popupShown) {
						artistPageView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 7:
					if (!popupShown) {
						concertView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 8:
					if (!popupShown) {
						concertResultView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
			}
		} catch (Throwable t) {
			repaint();
		}
	}


    // Key codes -6 and -7 are the left and right soft keys.
    public final void keyPressed(int key) {
        try {
            System.out.println(key);
            int action;
            try {
                // getGameAction can throw for codes it does not map, and those keys are treated as
                // action 0.
                action = getGameAction(key);
            } catch (Exception e) {
                action = 0;
            }
            
            // Checked before the menu overlay. While on screen 35 with busyReturnScreen 10, an
            // isFireKey press re-enters screen 35 and sleeps 700 ms on the event thread, so
            // further presses queue up instead of being handled at once.
            if (screenState == 35 && busyReturnScreen == 10) {
                if (isFireKey(action, key)) {
                    setScreen(35);
                    try {
                        Thread.sleep(700L);
                    } catch (Exception e) {
                    }
                    return;
                }
            }
            
            // The menu overlay and then the help overlay take every key before the per-screen
            // switch, so screen handlers never run while either is shown.
            if(popupShown) {
            	int index = 0;
            	// Digit keys 1-9 (codes 49-57) give one-based index key - 48, e.g. '3' (51) gives
            	// 3. isFireKey picks popupSelection + 1. Index 0 means nothing chosen, so '0'
            	// falls through to navigation.
            	if((key >= KEY_NUM1 && key <= KEY_NUM9) || isFireKey(action, key)) {
                	// Digit keys take priority over FIRE when choosing an entry.
                	if(key >= KEY_NUM1 && key <= KEY_NUM9) {
                		index = key - KEY_NUM0;
                	} else {
                		index = popupSelection + 1;
                	}
                }
	            
	            // An index past the menu's length, such as 7 on a four-entry menu, is treated like
	            // index 0.
	            if (index > 0 && index <= popupLabels.length) {
	                runPopupOption(index);
	                return;
	            } else if (key != -6 && key != -7) {
	                if (action == Canvas.UP || action == 90) {
	                    if (popupSelection > 0) {
	                        popupSelection--;
	                        repaint();
	                    }
	                } else if ((action == Canvas.DOWN || action == 91) && popupSelection < popupLabels.length - 1) {
	                    popupSelection++;
	                    repaint();
	                }
	                return;
	            } else {
	                // Either soft key closes the menu and does nothing else.
	                hideMenu();
	                return;
	            }
            }
            
            if(helpShown) {
            	if(key == -6) {
            		// Resetting helpScroll makes the help overlay start at the top the next time
            		// it is shown.
            		helpScroll = 0;
            		// releaseScreen(19) drops helpLines, and showHelp rebuilds them the next time.
            		releaseScreen(19);
            		popupShown = false;
            		helpShown = false;
                    repaint();
            	} else if (action == UP) {
                    if (helpScroll > 0) {
                        // helpScroll stays within 0..helpContentHeight - helpHeight. Example:
                        // helpLineStep 20 and helpScroll 15 subtract 15, giving 0.
                        helpScroll -= Math.min(helpLineStep, helpScroll);
                        repaint();
                    }
                } else if (action == DOWN && helpScroll < helpContentHeight - helpHeight) {
                    // Example: helpContentHeight 300, helpHeight 200, helpScroll 90,
                    // helpLineStep 20 gives 90 + min(20, 10) = 100, the bottom limit.
                    helpScroll += Math.min(helpLineStep, helpContentHeight - helpHeight - helpScroll);
                    repaint();
                }
            	return;
            }
            
            // Per-screen key handling; -6 and -7 are the left and right soft keys.
            switch (screenState) {
            case 1:
                if (action == UP) {
                    if (aboutScroll > 0) {
                        aboutScroll -= Math.min(aboutLineStep, aboutScroll);
                        repaint();
                    }
                } else if (action == DOWN) {
                    // aboutScroll stays within 0..aboutContentHeight - aboutHeight. If
                    // aboutContentHeight <= aboutHeight, DOWN never moves.
                    if (aboutScroll < aboutContentHeight - aboutHeight) {
                        aboutScroll += Math.min(aboutLineStep, aboutContentHeight - aboutHeight - aboutScroll);
                        repaint();
                    }
                } else if (key == -6) {
                	// BACK from the about screen returns straight to the main menu, not through
                	// history.
                	setScreen(20);
                }
                break;
            case 2:
                if (action == UP) {
                    if (messageScroll > 0) {
                        messageScroll -= Math.min(messageLineStep, messageScroll);
                        repaint();
                    }
                } else if (action == DOWN) {
                    if (messageScroll < messageContentHeight - messageHeight) {
                        messageScroll += Math.min(messageLineStep, messageContentHeight - messageHeight - messageScroll);
                        repaint();
                    }
                } else if (key == -7) {
                    // The order of these flag checks decides the action: registrationSent wins
                    // over alertActive, then artistLoaded, then ready.
                    if (registrationSent) {
                    	if (awaitingInput) {
                            setScreen(20);
                        } else {
                            buildMenu();
                        }
                    } else if (alertActive) {
                        billboard.cancelRequests();
                    } else if (artistLoaded) {
                        BillboardCanvas canvas = this;
                        // YES on an error message opens the LaunchURL property of the application.
                        canvas.billboard.openUrl(((MIDlet) canvas.billboard).getAppProperty("LaunchURL"), true);
                    } else if (ready) {
                        billboard.cancelRequests();
                    } else {
                        buildMenu();
                    }
                } else if (key == -6 && artistLoaded) {
                    // NO on an error message quits the application.
                    billboard.quit();
                } else if (key == -6) {
                    if (ready) {
                        // With ready set, the left key shows the closing screen.
                        setScreen(27);
                    } else if (!registrationSent && !alertActive) {
                        // Otherwise BACK pops history when no registration or alert is pending, or
                        // after a registration once no input is awaited; with only alertActive set
                        // it does nothing.
                        popHistory();
                    } else if (registrationSent && !awaitingInput) {
                        popHistory();
                    }
                }
                repaint();
                break;
            case 3:
                int selectedItem = -1;
                if (isFireKey(action, key)) {
                    // FIRE opens the highlighted artist button. Other keys move the list, and a
                    // non-negative result from handleKey also opens that button.
                    selectedItem = artistPageView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = artistPageView.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onArtistPageSelected(selectedItem);
                    break;
                }
            case 4:
            	int index = 0;
            	if (!isFireKey(action, key)) {
            		if (key == -7) {
            			buildMenu();
            		} else if (key == -6) {
            			popHistory();
            		} else {
            			collectionView.handleKey(action, 1, 6);
            		}
            	}
            	// Screen 4 never acts on a selection; keys only move collectionView, and every
            	// press repaints.
            	repaint();
            	break;
            case 5:
                selectedItem = -1;
                // When artistNewsEmpty is set, isFireKey presses go through handleKey instead of
                // picking the current index.
                if (!isFireKey(action, key) || artistNewsEmpty) {
                	if (key == -7) {
                        buildMenu();
                    } else if (key == -6) {
                        popHistory();
                    } else {
                        selectedItem = artistNewsView.handleKey(action, 1, 6);
                    }
                } else {
                    selectedItem = artistNewsView.getSelected();
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onArtistNewsSelected(selectedItem);
                    break;
                }
            case 6:
                selectedItem = -1;
                if (!isFireKey(action, key) || songListEmpty) {
                    if (key == -7) {
                        buildMenu();
                    } else if (key == -6) {
                        popHistory();
                    } else {
                        selectedItem = songListView.handleKey(action, 1, 6);
                    }
                } else {
                    selectedItem = songListView.getSelected();
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onSongSelected(selectedItem);
                    break;
                }
            case 7:
                if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    concertView.handleKey(action, 1, 6);
                }
                repaint();
                break;
            case 8:
                selectedItem = -1;
                if (isFireKey(action, key)) {
                    selectedItem = concertResultView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = concertResultView.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    openDetail(selectedItem);
                    break;
                }
            case 9:
            	index = 0;
                if (action == Canvas.UP || action == 90) {
                    moveChartSelectionUp();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else if (action == Canvas.DOWN || action == 91) {
                    moveChartSelectionDown();
                } else if (isFireKey(action, key)) {
                    // FIRE previews the selected chart row.
                    playChartEntry(animator.selectedIndex);
                }
                break;
            case 10:
                selectedItem = -1;
                if (isFireKey(action, key)) {
                    selectedItem = chartListView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = chartListView.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    openChart(selectedItem);
                    break;
                }
            case 11:
            	index = 0;
                // UP and DOWN move focus only when they do not come from a digit key, so digits
                // that map to those actions still type into the field.
                if (action == UP && (key < KEY_NUM0 || key > KEY_NUM9)) {
                    focusPreviousSearchField();
                } else if (key == -7) {
                    // The right soft key and FIRE both submit the search.
                    submitSearch();
                } else if (key == -6) {
                    popHistory();
                } else if (action == DOWN && (key < KEY_NUM0 || key > KEY_NUM9)) {
                    focusNextSearchField();
                } else if (isFireKey(action, key)) {
                    submitSearch();
                } else {
                    // Other keys edit the field that activeEditor selects.
                    switch (activeEditor) {
                        case 1:
                            artistField.processKey(key, action);
                            break;
                        case 2:
                            venueField.processKey(key, action);
                            break;
                        case 3:
                            cityField.processKey(key, action);
                    }
                    repaint();
                }
                break;
            case 12:
                // The star key and the left soft key only return to returnScreen while the error
                // is not fatal.
                if (key == KEY_STAR) {
                    if (!fatalError) {
                        setScreen(returnScreen);
                    }
                } else if (action == Canvas.UP) {
                    // UP and DOWN both move errorScroll toward 0 by at most 5, e.g. -12, -7,
                    // -2, 0. It never crosses 0 from here.
                    if (errorScroll > 0) {
                        errorScroll -= Math.min(5, errorScroll);
                        repaint();
                    }
                } else if (action == Canvas.DOWN) {
                    if (errorScroll < 0) {
                        errorScroll += Math.min(5, 0 - errorScroll);
                        repaint();
                    }
                } else if (key == -6) {
                    if (!fatalError) {
                        setScreen(returnScreen);
                    }
                } else if (key == -7) {
                    if (fatalError) {
                        billboard.cancelRequests();
                    } else {
                        setScreen(27);
                    }
                }
                break;
            case 13:
                if (key == -7) {
                    // NO returns to the screen shown before the prompt.
                    setScreen(cancelScreen);
                } else if (key == -6) {
                    // YES goes to the closing screen, which quits after its delay.
                    setScreen(27);
                } else if (action == UP) {
                    if (exitScroll > 0) {
                        exitScroll -= Math.min(exitLineStep, exitScroll);
                        repaint();
                    }
                } else if (action == DOWN && exitScroll < exitContentHeight - exitHeight) {
                    exitScroll += Math.min(exitLineStep, exitContentHeight - exitHeight - exitScroll);
                    repaint();
                }
                break;
            case 14:
                // If lettersEditable is false or clearLetter returns false, this falls out to the
                // break with no repaint.
                if (key == -8) {
                    if (lettersEditable && quizState.clearLetter(selectedLetter)) {
                        // Clearing a letter turns the first option back into Hint.
                        optionActions[0] = 2;
                        quizOptions[0] = "Hint";
                        repaint();
                        break;
                    }
                } else {
                    if (action == Canvas.LEFT && (key < KEY_NUM0 || key > KEY_NUM9)) {
                        if (lettersEditable) {
                            // Letter selection stops at the first box.
                            selectedLetter = Math.max(selectedLetter - 1, 0);
                            repaint();
                        }
                        break;
                    }
                    if (key == -6) {
                        popHistory();
                        break;
                    }
                    if (action == Canvas.RIGHT && (key < KEY_NUM0 || key > KEY_NUM9)) {
                        if (lettersEditable) {
                            // Letter selection stops at quizState.count - 1.
                            selectedLetter = Math.min(selectedLetter + 1, quizState.count - 1);
                            repaint();
                        }
                    } else if (action == Canvas.UP && (key < KEY_NUM0 || key > KEY_NUM9)) {
                        if(optionsOverflow) {
                        	// With optionsOverflow, optionScroll moves one row of bodyFont height
                        	// + 4 per option, e.g. height 12 gives 16.
                        	optionScroll = Math.max(optionScroll - (bodyFont.getHeight() + 4), 0);
                        }
                        selectedOption = Math.max(selectedOption - 1, 0);
                        repaint();
                    } else if (action == Canvas.DOWN && (key < KEY_NUM0 || key > KEY_NUM9)) {
                    	if(optionsOverflow) {
                            // optionScroll only advances while selectedOption can still move, so
                            // the scroll stays in step with the selection.
                            if (selectedOption < quizOptions.length - 1) {
                            	optionScroll += bodyFont.getHeight() + 4;
                            }
                        }
                    	selectedOption = Math.min(selectedOption + 1, quizOptions.length - 1);
                        repaint();
                    } else if (isFireKey(action, key)) {
                        // FIRE runs the highlighted option, just as a tap on it does.
                        runSelectedOption();
                    } else if (lettersEditable) {
                        // optionActions[0] and quizOptions[0] always change together: action 0
                        // with "Submit" when enterKey accepts, action 2 with "Hint" otherwise.
                        lettersFilled = quizState.enterKey(selectedLetter, key);
                        if (lettersFilled) {
                            optionActions[0] = 0;
                            quizOptions[0] = "Submit";
                        } else {
                            optionActions[0] = 2;
                            quizOptions[0] = "Hint";
                        }
                        repaint();
                    }
                }
                break;
            case 15:
                if (key == -6) {
                    popHistory();
                }
                break;
            case 16:
                selectedItem = -2;
                if (isFireKey(action, key)) {
                    selectedItem = genrePageView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = genrePageView.handleKey(action, 1, 6);
                }
                // States 16, 24 and 32 start at -2 and test < -1, so a -1 from getSelected or
                // handleKey still reaches the handler; only the soft-key branches, which leave
                // -2, skip it.
                if (selectedItem < -1) {
                    repaint();
                    break;
                } else {
                    onGenrePageSelected(selectedItem);
                    break;
                }
            case 17:
                selectedItem = -2;
                if (isFireKey(action, key)) {
                    selectedItem = artistListView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = artistListView.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onArtistListSelected(selectedItem);
                    break;
                }
            case 18:
                selectedItem = -2;
                if (isFireKey(action, key)) {
                    selectedItem = nameView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = nameView.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onNameSelected(selectedItem);
                    break;
                }
            case 20:
            	selectedItem = -1;
                if (isFireKey(action, key)) {
                    selectedItem = selectedTab;
                } else if (action == UP || action == 90) {
                    if (selectedTab > 0) {
                        selectedTab--;
                        // entry 3 is skipped when the billboard is not active
                        if (!billboard.active && selectedTab == 3) {
                            selectedTab--;
                        }
                        repaint();
                    }
                } else if (action == DOWN || action == 91) {
                    // selectedTab stays within 0..5. With the billboard inactive, DOWN from 2
                    // jumps to 4, just as UP from 4 jumps to 2.
                    if (selectedTab < 5) {
                    	selectedTab++;
                    	if (!billboard.active && selectedTab == 3) {
                    		selectedTab++;
                        }
                        repaint();
                    }
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6 || key == 0) {
                    // The left soft key, or key code 0, asks for exit confirmation.
                    showExitConfirmation();
                }
                // Only isFireKey sets selectedItem, and selectedTab is never negative, so a
                // press always dispatches.
                if (selectedItem >= 0) {
                    onMainMenuSelected(selectedItem);
                    break;
                } else {
                    break;
                }
            case 23:
                selectedItem = -1;
                if (isFireKey(action, key)) {
                    selectedItem = accountOptionsView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = accountOptionsView.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onOptionSelected(selectedItem);
                    break;
                }
            case 24:
                selectedItem = -2;
                if (isFireKey(action, key)) {
                    selectedItem = newsListView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = newsListView.handleKey(action, 1, 6);
                }
                if (selectedItem < -1) {
                    repaint();
                    break;
                } else {
                    onNewsListSelected(selectedItem);
                    break;
                }
            case 25:
            	index = 0;
                if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    articlePageView.handleKey(action, 1, 6);
                }
                repaint();
                break;
            case 26:
                selectedItem = -1;
                if (confirmDelete) {
                    if (key == -7) {
                        confirmDelete = false;
                        // The index is read again here, so the current selection of alertListView
                        // is used, not a stored one.
                        deleteAlertAt(alertListView.getSelected());
                    } else if (key == -6) {
                        // BACK only leaves confirm mode; the alert is kept.
                        confirmDelete = false;
                        repaint();
                    }
                } else {
                    if (isFireKey(action, key)) {
                        selectedItem = alertListView.getSelected();
                    } else if (key == -7) {
                        buildMenu();
                    } else if (key == -6) {
                        popHistory();
                    } else {
                        selectedItem = alertListView.handleKey(action, 1, 6);
                    }
                    if (selectedItem < 0) {
                        repaint();
                        break;
                    } else {
                        // Choosing an alert, by FIRE or a list key, enters confirm mode instead of
                        // deleting it.
                        confirmDelete = true;
                        repaint();
                        break;
                    }
                }
                break;
            case 28:
                if (key == -6) {
                    if (customizeSubmitExit) {
                        // In exit-on-submit mode the left key goes to the closing screen.
                        setScreen(27);
                    } else {
                        popHistory();
                    }
                } else if (key == -7) {
                    // DONE and FIRE both submit; submitForm does nothing unless both fields are
                    // valid.
                    submitForm();
                } else if (action == UP && (key < KEY_NUM0 || key > KEY_NUM9)) {
                    focusPreviousCustomizeField();
                } else if (action == DOWN && (key < KEY_NUM0 || key > KEY_NUM9)) {
                    focusNextCustomizeField();
                } else if (isFireKey(action, key)) {
                    submitForm();
                } else {
                    switch (activeFieldIndex) {
                        case 0:
                            phoneField.processKey(key, action);
                            // A full phone field moves focus to the zip field on its own.
                            if (phoneField.isFull()) {
                                focusNextCustomizeField();
                            }
                            break;
                        case 1:
                            zipField.processKey(key, action);
                            // A full zip field stays where it is, because focusNextCustomizeField
                            // stops at index 1.
                            if (zipField.isFull()) {
                                focusNextCustomizeField();
                            }
                    }
                    repaint();
                }
                break;
            case 29:
                Thread.activeCount();
                selectedItem = -1;
                if (isFireKey(action, key)) {
                    selectedItem = audioMenu.getSelected();
                } else if (key == KEY_STAR && !audioButtonBusy) {
                    audioButtonBusy = true;
                    if (audioPlaying) {
                    	setAudioLoading(false);
                        setAudioPlaying(false);
                        if (billboard.downloader.getState() == 2) {
                            billboard.downloader.stop();
                        } else {
                            billboard.downloader.cancel();
                        }
                    } else if (audioLoading) {
                    	setAudioLoading(false);
                        setAudioPlaying(false);
                        billboard.downloader.cancel();
                    } else {
                        if (billboard.downloader.getState() != 3) {
                        	setAudioLoading(true);
                        } else {
                        	setAudioPlaying(true);
                        }
                        try {
                            billboard.downloader.startLoading(audioUrl, 0);
                        } catch (Exception e) {
                        }
                    }
                    audioButtonBusy = false;
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else if (action == Canvas.LEFT) {
                	if (audioActive) {
                        int step = 0;
                        // Each LEFT lowers the volume by up to 3, so volume 2 goes to 0.
                        if (billboard.downloader != null && billboard.downloader.getVolume() > 0) {
                            step = Math.min(billboard.downloader.getVolume(), 3);
                        }
                        billboard.downloader.setVolume(billboard.downloader.getVolume() - step);
                    }
                } else if (action == Canvas.RIGHT || key == -4) {
                	if (audioActive) {
                        int step = 0;
                        if (billboard.downloader != null && billboard.downloader.getVolume() < 100) {
                            step = Math.min(100 - billboard.downloader.getVolume(), 10);
                        }
                        billboard.downloader.setVolume(billboard.downloader.getVolume() + step);
                    }
                } else {
                    selectedItem = audioMenu.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onDetailSelected(selectedItem);
                    break;
                }
            case 30:
                if (key == -7) {
                    // The right soft key returns to backScreen; the left one opens ringtoneUrl as
                    // a URL.
                    setScreen(backScreen);
                } else if (key == -6) {
                    billboard.openUrl(ringtoneUrl, false);
                } else if (action == Canvas.UP) {
                    if (ringtoneScroll > 0) {
                        ringtoneScroll -= Math.min(ringtoneLineStep, ringtoneScroll);
                        repaint();
                    }
                } else if (action == Canvas.DOWN && ringtoneScroll < ringtoneContentHeight - ringtoneHeight) {
                    ringtoneScroll += Math.min(ringtoneLineStep, ringtoneContentHeight - ringtoneHeight - ringtoneScroll);
                    repaint();
                }
                break;
            case 31:
            	index = 0;
                if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    reviewPageView.handleKey(action, 1, 6);
                }
                repaint();
                break;
            case 32:
                selectedItem = -2;
                if (isFireKey(action, key)) {
                    selectedItem = reviewListView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = reviewListView.handleKey(action, 1, 6);
                }
                if (selectedItem < -1) {
                    repaint();
                    break;
                } else {
                    onReviewListSelected(selectedItem);
                    break;
                }
            case 33:
                if (action == LEFT) {
                    switch (activeControl) {
                        case 1:
                        	alarmHour--;
                            // alarmHour wraps within 1..12: LEFT from 1 gives 12, RIGHT from 12
                            // gives 1.
                            if (alarmHour < 1) {
                            	alarmHour = 12;
                            }
                            break;
                        case 2:
                        	alarmAm = !alarmAm;
                            break;
                        case 3:
                        	alarmOn = !alarmOn;
                        
                    }
                    repaint();
                } else if (action == RIGHT) {
                    switch (activeControl) {
                        case 1:
                        	alarmHour++;
                            if (alarmHour > 12) {
                            	alarmHour = 1;
                            }
                            break;
                        case 2:
                        	alarmAm = !alarmAm;
                            break;
                        case 3:
                        	alarmOn = !alarmOn;
                    }
                    repaint();
                } else if (action == UP) {
                	// activeControl is the focused row and is clamped to 1..3.
                	activeControl = Math.max(activeControl -= 1, 1);
                    repaint();
                } else if (key == -7) {
                	// DONE and FIRE both send the chosen alert time to the owner.
                	updateTimeSettings();
                } else if (key == -6) {
                    popHistory();
                } else if (action == DOWN) {
                	activeControl = Math.min(activeControl += 1, 3);
                    repaint();
                } else if (isFireKey(action, key)) {
                	updateTimeSettings();
                }
                break;
            case 34:
                if (key == -7) {
                    // A trial with a stored phone number continues to the main menu. Otherwise the
                    // customize form opens in exit-on-submit mode.
                    if (!"".equals(billboard.msisdn) && billboard.trialMode) {
                        setScreen(20);
                    } else {
                        awaitingInput = true;
                        BillboardCanvas activeInput = this;
                        activeInput.customizeSubmitExit = true;
                        setScreen(28);
                    }
                    // The trial text is rebuilt after the switch, which released it when leaving
                    // screen 34.
                    buildTrialMessage();
                } else if (key == -6) {
                    BillboardCanvas canvas = this;
                    // BUY opens the LaunchURL property of the application.
                    canvas.billboard.openUrl(((MIDlet) canvas.billboard).getAppProperty("LaunchURL"), true);
                }
                break;
            case 35:
                // Leaves only when neither busyLocked nor billboard.startingUp is set. Pending
                // requests are cancelled before the switch to busyReturnScreen.
                if (key == -6 && !busyLocked && !billboard.startingUp) {
                    billboard.cancelRequests();
                    setScreen(busyReturnScreen);
                }
                break;
            default:
                break;
            }
        } catch (Throwable x) {
            repaint();
        }
    }
    /**
     * Full-screen Nokia canvas that draws every screen and its pop-up option menu itself;
     * screenState selects both the menu built in buildMenu and the option handling in
     * runPopupOption.
     */


	public final synchronized void handleTimer(int action)
	{
		// Timed callbacks keyed by the index given to startWorker: 29 advances the marquee, 27
		// quits, 22 starts the session, 20 opens a tapped tab and 9 repaints the chart. The method
		// is synchronized like animate and the worker methods.
		switch (action)
		{
			case 29:
				// The loadingMarquee loop lasts only while loadingMarquee is non-null; each run
				// schedules the next, so setting loadingMarquee to null ends it after the current
				// step.
				if (loadingMarquee != null)
				{
					loadingMarquee.advance();
					repaint();
					startWorker(29, 400);
				}
				break;
			case 27:
				// Reached through setScreen(27) when EXIT is chosen on the settings screen.
				billboard.quit();
				break;
			case 22:
				// Asks the owner to start the session when worker 22 fires.
				billboard.initSession();
				break;
			case 20:
				// Opens the tab recorded by pointerReleased 500 ms earlier.
				onMainMenuSelected(tappedTab);
				break;
			case 9:
				repaint();
				// Re-arms only while the chart is still current, so leaving screen 9 ends the
				// loop.
				if (screenState == 9)
				{
					startWorker(9, 500);
				}
				break;
		}
	}

	// Called periodically: blinks the text cursor and advances the busy screen's progress dots.
	public final synchronized void animate()
	{
		// Idle-worker tick: blinks the cursor of the search or customize form, or advances the
		// busy dots.
		switch (screenState)
		{
			case 11:
				// Both the canvas flag that paint reads and the focused field's own cursor toggle.
				cursorVisible = !cursorVisible;
				switch (activeEditor)
				{
					case 1:
						artistField.toggleCursor();
						break;
					case 2:
						venueField.toggleCursor();
						break;
					case 3:
						cityField.toggleCursor();
						break;
					default:
						break;
				}
				repaint();
				break;
			case 28:
				// Only the phone field's own cursor toggles; the zip cursor is drawn from
				// customizeCursorVisible alone.
				customizeCursorVisible = !customizeCursorVisible;
				switch (activeFieldIndex)
				{
					case 0:
						phoneField.toggleCursor();
						break;
					default:
						break;
				}
				repaint();
				break;
			case 35:
				// Cycles through six progress-dot frames: 5 goes to 6, which wraps to 0.
				dotFrame++;
				if (dotFrame > 5)
				{
					dotFrame = 0;
				}
				repaint();
				break;
			default:
				break;
		}

		// Re-arms while idleDelayMs is positive. stopIdleWorker sets it to 0, which ends the
		// cycle.
		if (idleDelayMs > 0)
		{
			startIdleWorker(idleDelayMs);
		}
	}

	/**
	 * Chooses the popup entries for the current screen, measures the menu box and opens it with
	 * the first entry highlighted.
	 */
	private void buildMenu()
	{
		switch (screenState)
		{
			case 2:
			{
				messageMenuItems = null;
				// Once registrationSent is set, the message screen gets a null menu, so the null
				// branch below hides it.
				if (!registrationSent)
				{
					// Before registration the message menu holds only HOME.
					messageMenuItems = new String[] { "HOME" };
				}
				currentMenuItems = messageMenuItems;
				break;
			}
			case 3:
				currentMenuItems = artistPageMenuItems;
				break;
			case 4:
				currentMenuItems = collectionMenuItems;
				break;
			case 5:
				// Dropping SELECT here must stay in step with the option shift for screen 5 in
				// runPopupOption, or HELP and HOME would run the wrong actions.
				if (artistNewsEmpty)
				{
					artistNewsMenuItems = new String[] { "BUY", "HELP", "HOME" };
				}
				else
				{
					artistNewsMenuItems = new String[] { "BUY", "SELECT", "HELP", "HOME" };
				}
				currentMenuItems = artistNewsMenuItems;
				break;
			case 6:
				// Must stay in step with the option shift for screen 6 in runPopupOption.
				if (songListEmpty)
				{
					artistSongsMenuItems = new String[] { "BUY", "HELP", "HOME" };
				}
				else
				{
					artistSongsMenuItems = new String[] { "BUY", "SELECT", "HELP", "HOME" };
				}
				currentMenuItems = artistSongsMenuItems;
				break;
			case 7:
				// Screens 7 and 8 build new arrays on each call.
				concertsMenuItems = new String[] { "BUY", "HELP", "HOME" };
				currentMenuItems = concertsMenuItems;
				break;
			case 8:
				// The first entry is SELECT here, matching option 1 in runPopupOption, which opens
				// the selected result.
				concertResultsMenuItems = new String[] { "SELECT", "HELP", "HOME" };
				currentMenuItems = concertResultsMenuItems;
				break;
			case 9:
				currentMenuItems = chartMenuItems;
				break;
			case 10:
				currentMenuItems = chartListMenuItems;
				break;
			case 11:
				currentMenuItems = searchItems;
				break;
			case 16:
				currentMenuItems = genresMenuItems;
				break;
			case 17:
				currentMenuItems = artistListMenuItems;
				break;
			case 18:
				currentMenuItems = nameRangeMenuItems;
				break;
			case 20:
				currentMenuItems = mainMenuItems;
				break;
			case 23:
				currentMenuItems = accountMenuItems;
				break;
			case 24:
				currentMenuItems = newsMenuItems;
				break;
			case 25:
				currentMenuItems = infoPageMenuItems;
				break;
			case 26:
				currentMenuItems = removeItems;
				break;
			case 28:
				// The second entry is handled by the same option 2 in runPopupOption: EXIT
				// schedules action 27 (quit), and BACK pops history.
				if (customizeSubmitExit)
				{
					customizeMenuItems = new String[] { "DONE", "EXIT" };
				}
				else
				{
					customizeMenuItems = new String[] { "DONE", "BACK" };
				}

				currentMenuItems = customizeMenuItems;
				break;
			case 29:
				currentMenuItems = previewMenuItems;
				break;
			case 31:
				currentMenuItems = reviewMenuItems;
				break;
			case 32:
				currentMenuItems = reviewListMenuItems;
				break;
			case 33:
				currentMenuItems = alarmMenuItems;
				break;
			// Screen 34 keeps whatever currentMenuItems already holds.
			case 34:
				break;
			default:
				currentMenuItems = null;
				break;
		}

		popupLabels = currentMenuItems;

		if (popupLabels == null)
		{
			hideMenu();
		}
		else
		{
			// Width is the widest label in popupFont plus 8 pixels, so the menu box fits its
			// longest line.
			popupWidth = 0;

			for (int i = 0; i < popupLabels.length; ++i)
			{
				int width;

				// The first ten entries are drawn with a numeric shortcut prefix
				if (i < 10)
				{
					// The width includes a number prefix built from the 0-based index, plus 8
					// pixels.
					width = popupFont.stringWidth(new StringBuffer().append(i).append(". ").append(popupLabels[i]).toString()) + 8;
				}
				else
				{
					width = popupFont.stringWidth(popupLabels[i]) + 8;
				}

				if (width > popupWidth)
				{
					popupWidth = width;
				}
			}

			// The height allows itemHeight + 3 pixels per entry.
			popupHeight = popupLabels.length * (itemHeight + 3);
			popupSelection = 0;
		}

		popupShown = true;
		repaint();
	}

	/**
	 * Closes the popup and repaints. The labels and the selection are kept until buildMenu runs
	 * again.
	 */
	private void hideMenu()
	{
		popupShown = false;
		repaint();
	}

	// Runs the 1-based menu option chosen on the current screen.
	private void runPopupOption(int choice)
	{
	// Each screen maps a 1-based choice to the action of the label at that position in the menu
	// from buildMenu; break label1 leaves the outer switch.
	label1: switch (screenState)
		{
			case 2:
				// Only HOME exists before registration.
				if (!registrationSent)
				{
					switch (choice)
					{
						case 1:
							setScreen(20);
							break label1;
						default:
							break label1;
					}
				}
				break;

			case 3:
				switch (choice)
				{
					case 1:
						// BUY opens the LaunchURL property of the application.
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						// SELECT acts on the list's current selection, just as FIRE does.
						onArtistPageSelected(artistPageView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 4:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						showHelp();
						break label1;

					case 3:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 5:
			{
				int option = choice;
				// Without a SELECT entry, later options shift down by one
				if (artistNewsEmpty && option != 1)
				{
					option++;
				}
				switch (option)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onArtistNewsSelected(artistNewsView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}
			}

			case 6:
			{
				int option = choice;
				// Without a SELECT entry, later options shift down by one
				if (songListEmpty && option != 1)
				{
					option++;
				}
				switch (option)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onSongSelected(songListView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}
			}

			case 7:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						showHelp();
						break label1;

					case 3:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 8:
				switch (choice)
				{
					case 1:
						// Screen 8 has no BUY, so SELECT is option 1.
						openDetail(concertResultView.getSelected());
						break label1;

					case 2:
						showHelp();
						break label1;

					case 3:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 9:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						playChartEntry(animator.selectedIndex);
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						// GET CHART UPDATES pushes the chart screen and asks for an alert on this
						// chart, with id -1 and type 3.
						pushHistory(screenState);
						billboard.addAlert(chartTitle, -1, 3);
						break label1;

					case 5:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 10:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						openChart(chartListView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 11:
				switch (choice)
				{
					case 1:
						submitSearch();
						break label1;

					case 2:
						popHistory();
						break label1;

					default:
						break label1;
				}

			case 16:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onGenrePageSelected(genrePageView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 17:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onArtistListSelected(artistListView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 18:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onNameSelected(nameView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 20:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						// SELECT opens the highlighted tab.
						onMainMenuSelected(selectedTab);
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						// ABOUT opens screen 1.
						setScreen(1);
						break label1;

					case 5:
						showExitConfirmation();
						break label1;

					default:
						break label1;
				}

			case 23:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onOptionSelected(accountOptionsView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						// HOME from account options also moves the tab highlight back to the first
						// tab.
						selectedTab = 0;
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 24:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onNewsListSelected(newsListView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 25:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						showHelp();
						break label1;

					case 3:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 26:
				// Removal takes two steps. The first REMOVE only sets confirmDelete and hides the
				// menu. Option 2 then removes, and option 3 cancels.
				if (confirmDelete)
				{
					switch (choice)
					{
						case 1:
							billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
							break label1;

						case 2:
							// The flag is cleared before deleteAlertAt, so the screen is out of
							// confirm mode whatever that call does.
							confirmDelete = false;
							deleteAlertAt(alertListView.getSelected());
							break label1;

						case 3:
							confirmDelete = false;
							repaint();
							break label1;

						default:
							break label1;
					}
				}

				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						confirmDelete = true;
						hideMenu();
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 28:
				switch (choice)
				{
					case 1:
						// DONE submits. The second entry is EXIT or BACK, depending on
						// customizeSubmitExit.
						submitForm();
						break label1;

					case 2:
						if (customizeSubmitExit)
						{
							setScreen(27);
							break label1;
						}
						popHistory();
						break label1;

					default:
						break label1;
				}

			case 29:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onDetailSelected(audioMenu.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 31:
				switch (choice)
				{
					case 1:
						showHelp();
						break label1;

					case 2:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 32:
				switch (choice)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onReviewListSelected(reviewListView.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 33:
				switch (choice)
				{
					case 1:
						// DONE sends the time, and option 2 is BACK.
						updateTimeSettings();
						return;

					case 2:
						popHistory();
						break label1;

					default:
						break label1;
				}

			default:
				break;
		}
	}

	/**
	 * Loads the images a screen needs into cached fields and records their sizes. Screens without
	 * images fall through empty cases, and loadImage keeps any image already loaded.
	 */
	private void loadImages(int screen)
	{
		switch (screen)
		{
			case 0:
				// Header and arrows are shared by most screens and are loaded from the
				// constructor.
				headerImage = loadImage("/header.png", headerImage);
				arrowImage = loadImage("/arrows.png", arrowImage);
				break;
			case 1:
				aboutLogoImage = loadImage("/logo_handson.png", aboutLogoImage);
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				chartHeaderImage = loadImage("/chart_header.png", chartHeaderImage);
				// The height is cached for the chart layout in paint.
				chartHeaderHeight = chartHeaderImage.getHeight();
				break;
			case 10:
				break;
			case 11:
				break;
			case 12:
				break;
			case 13:
				break;
			case 14:
				break;
			case 15:
				break;
			case 16:
				break;
			case 17:
				break;
			case 18:
				break;
			case 20:
				break;
			case 22:
				// The splash and closing screens read the same file into separate fields, so
				// releasing one leaves the other.
				logoImage = loadImage("/hom1.png", logoImage);
				break;
			case 23:
				break;
			case 24:
				break;
			case 25:
				break;
			case 26:
				break;
			case 27:
				closingLogoImage = loadImage("/hom1.png", closingLogoImage);
				break;
			case 28:
				break;
			case 29:
				playButtonImage = loadImage("/play.png", playButtonImage);
				// Bar sizes are cached for drawAudioBar and for the pointer hit tests.
				playButtonWidth = playButtonImage.getWidth();
				playButtonHeight = playButtonImage.getHeight();
				stopButtonImage = loadImage("/stop.png", stopButtonImage);
				stopButtonWidth = stopButtonImage.getWidth();
				stopButtonHeight = stopButtonImage.getHeight();
				volumeUpImage = loadImage("/volumeUp.png", volumeUpImage);
				volumeUpWidth = volumeUpImage.getWidth();
				volumeDownImage = loadImage("/volumeDown.png", volumeDownImage);
				volumeDownWidth = volumeDownImage.getWidth();
				volumeMiddleImage = loadImage("/volumeMiddle.png", volumeMiddleImage);
				volumeMiddleWidth = volumeMiddleImage.getWidth();
				volumeBlankImage = loadImage("/volumeBlank.png", volumeBlankImage);
				volumeBlankWidth = volumeBlankImage.getWidth();
				sliderImage = loadImage("/slider.png", sliderImage);
				sliderWidth = sliderImage.getWidth();
				break;
			case 30:
				break;
			case 31:
				break;
			case 32:
				break;
			case 33:
				break;
			case 34:
				break;
			case 35:
				busyImage = loadImage("/splash.png", busyImage);
				busyImageWidth = busyImage.getWidth();
				busyImageHeight = busyImage.getHeight();
				dotsImage = loadImage("/mwave.png", dotsImage);
				dotsHeight = dotsImage.getHeight();
				break;
			default:
				break;
		}
	}

	// Returns the cached image if present; otherwise loads it, falling back to a 1x1 placeholder.
	private static Image loadImage(String path, Image cached)
	{
		if (cached != null)
		{
			return cached;
		}

		try
		{
			return Image.createImage(path);
		}
		catch (Throwable error)
		{
			// A 1x1 image keeps getWidth and getHeight usable when a resource fails to load.
			return Image.createImage(1, 1);
		}
	}

	/**
	 * Drops a screen's image references and then asks for garbage collection. The matching
	 * loadImages call reloads them.
	 */
	private void releaseImages(int screen)
	{
		switch (screen)
		{
			case 0:
				headerImage = null;
				break;
			case 1:
				aboutLogoImage = null;
				break;
			case 9:
				chartHeaderImage = null;
				break;
			case 22:
				logoImage = null;
				break;
			case 27:
				closingLogoImage = null;
				break;
			case 29:
				playButtonImage = null;
				stopButtonImage = null;
				volumeUpImage = null;
				volumeDownImage = null;
				volumeMiddleImage = null;
				volumeBlankImage = null;
				sliderImage = null;
				break;
			default:
				break;
		}

		System.gc();
	}


  // drops the references held by the given screen so they can be collected
  private void releaseScreen(int screenIndex) {
    // Each case nulls the fields of one screen. Case 0 is the bulk release run when the main menu
    // opens.
    switch (screenIndex) {
    // Case 0 clears the list, detail, chart, search, artist, audio and article screens together.
    // The message, the quiz state, helpLines, alertListView, the editors and trialLines are kept.
    case 0:
      this.copyrightLines = null;
      this.versionLines = null;
      this.supportLines = null;
      this.developedByLines = null;
      this.artistPageView = null;
      this.currentArtist = null;
      this.collectionView = null;
      this.collectionItems = null;
      this.artistNewsView = null;
      this.artistHeadlines = null;
      this.artistHeadlineIds = null;
      this.songListView = null;
      this.songTitles = null;
      this.songIds = null;
      this.concertView = null;
      this.concertItems = null;
      this.concertResultView = null;
      this.concertResultLabels = null;
      this.concertResultUrls = null;
      this.animator = null;
      this.chartTitle = null;
      this.chartSongIds = null;
      this.chartSongTitles = null;
      this.chartListView = null;
      this.chartListLabels = null;
      this.chartListIds = null;
      this.artistField = null;
      this.venueField = null;
      this.cityField = null;
      this.exitCreditLines = null;
      this.exitPromptLines = null;
      this.genrePageView = null;
      this.featuredArtist = null;
      this.genrePageIds = null;
      this.artistListView = null;
      this.artistListIds = null;
      this.nameView = null;
      this.nameIds = null;
      this.nameLabels = null;
      this.genreName = null;
      this.accountOptionsView = null;
      this.newsListView = null;
      this.topStoryTitle = null;
      this.headlines = null;
      this.headlineIds = null;
      this.articlePageView = null;
      this.audioUrl = null;
      this.audioMenu = null;
      this.ringtoneUrl = null;
      this.audioArtist = null;
      this.songTitle = null;
      this.loadingMarquee = null;
      this.ringtoneLines = null;
      this.reviewPageView = null;
      this.reviewListView = null;
      this.topReviewTitle = null;
      this.reviewTitles = null;
      this.reviewIds = null;
      break;

    case 1:
      this.copyrightLines = null;
      this.versionLines = null;
      this.supportLines = null;
      this.developedByLines = null;
      break;

    case 2:
      // Only the message string is dropped; messageLines stay until the next message replaces
      // them.
      this.message = null;
      break;

    case 3:
      this.artistPageView = null;
      this.currentArtist = null;
      break;

    case 4:
      this.collectionView = null;
      this.collectionItems = null;
      break;

    case 5:
      this.artistNewsView = null;
      this.artistHeadlines = null;
      this.artistHeadlineIds = null;
      break;

    case 6:
      this.songListView = null;
      this.songTitles = null;
      this.songIds = null;
      break;

    case 7:
      this.concertView = null;
      this.concertItems = null;
      break;

    case 8:
      this.concertResultView = null;
      this.concertResultLabels = null;
      this.concertResultUrls = null;
      break;

    case 9:
      this.animator = null;
      this.chartTitle = null;
      this.chartSongIds = null;
      this.chartSongTitles = null;
      break;

    case 10:
      this.chartListView = null;
      this.chartListLabels = null;
      this.chartListIds = null;
      break;

    case 11:
      this.artistField = null;
      this.venueField = null;
      this.cityField = null;
      break;

    case 13:
      this.exitCreditLines = null;
      this.exitPromptLines = null;
      break;

    case 14:
      // The quiz drops every array, so showQuiz must supply the questions again before screen 14
      // returns.
      this.questions = null;
      this.answers = null;
      this.quizOptions = null;
      this.quizState = null;
      this.answered = null;
      this.feedbackLines = null;
      this.optionActions = null;
      this.letterRowCounts = null;
      this.letterRowWidths = null;
      break;

    case 15:
      this.resultLines = null;
      break;

    case 16:
      this.genrePageView = null;
      this.featuredArtist = null;
      this.genrePageIds = null;
      break;

    case 17:
      this.artistListView = null;
      this.artistListIds = null;
      break;

    case 18:
      this.nameView = null;
      this.nameIds = null;
      this.nameLabels = null;
      this.genreName = null;
      break;

    case 19:
      // Help text, released when help is closed.
      this.helpLines = null;
      break;

    case 23:
      this.accountOptionsView = null;
      break;

    case 24:
      this.newsListView = null;
      this.topStoryTitle = null;
      this.headlines = null;
      this.headlineIds = null;
      break;

    case 25:
      this.articlePageView = null;
      break;

    case 26:
      this.alertListView = null;
      this.alertLabels = null;
      this.alertIds = null;
      break;

    case 28:
      this.phoneField = null;
      this.zipField = null;
      break;

    case 29:
      this.audioUrl = null;
      this.audioMenu = null;
      this.ringtoneUrl = null;
      this.audioArtist = null;
      this.songTitle = null;
      this.loadingMarquee = null;
      break;

    case 30:
      this.ringtoneLines = null;
      break;

    case 31:
      this.reviewPageView = null;
      break;

    case 32:
      this.reviewListView = null;
      this.topReviewTitle = null;
      this.reviewTitles = null;
      this.reviewIds = null;
      break;

    case 34:
      this.trialLines = null;
      break;

    default:
      break;
    }

    // Every release ends with a garbage collection request.
    System.gc();
  }

  /**
   * Creates and starts a DelayedLoader for index with the given delay and stores it in that
   * index's slot. The call first sleeps 50 ms on the calling thread.
   */
  private synchronized void startWorker(int index, int delayMs) {
    try {
      Thread.sleep(50L);
    } catch (Exception e) {
    }

    this.workers[index] = new DelayedLoader(this, this.billboard, this, index, delayMs);
    this.workers[index].start();
  }

  /**
   * Cancels the worker in slot index and empties the slot; an empty slot is left as it is.
   */
  private synchronized void stopWorker(int index) {
    if (this.workers[index] != null) {
      this.workers[index].cancel();
      this.workers[index] = null;
    }
  }

  private synchronized void startIdleWorker(int delayMs) {
    // idleDelayMs is updated even when the idle worker is already running. A single idle worker
    // is used, created with index -1.
    this.idleDelayMs = delayMs;

    // A worker already running keeps going and picks up the new delay when animate re-arms.
    if (this.idleWorker == null) {
      this.idleWorker = new DelayedLoader(this, this.billboard, this, -1, delayMs);
      this.idleWorker.start();
    }
  }

  /**
   * Cancels the idle worker, if any, and clears the slot so the next startIdleWorker creates a new
   * one.
   */
  private synchronized void stopIdleWorker() {
    if (this.idleWorker != null) {
      this.idleWorker.cancel();
      this.idleWorker = null;
    }

    // idleDelayMs returns to 0 even if no idle worker was running.
    this.idleDelayMs = 0;
  }

  /**
   * Held keys do not repeat; each press arrives once through keyPressed.
   */
  public final void keyRepeated(int keyCode) {
  }

  /**
   * Clears the whole screen to white, draws the header image centred at the top with a black rule
   * on its last row, and returns the y where content starts.
   */
  private int paintHeader(Graphics graphics) {
    graphics.setColor(16777215);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

    // Anchor 17 is TOP|HCENTER.
    graphics.drawImage(this.headerImage, this.screenWidth / 2, 0, 17);
    graphics.setColor(0);
    graphics.drawLine(0, this.headerImage.getHeight() - 1,
        this.screenWidth, this.headerImage.getHeight() - 1);

    // Content starts at headerHeight, the header image height measured in the constructor.
    return this.headerHeight;
  }

  /**
   * Draws the selected frame of tab as a title bar at y, with the tab's title at its bottom left,
   * then a rule, and returns the y just below the rule. For example, y 30 and a 20 pixel frame
   * draw the rule at 50 and return 51.
   */
  private int paintTabTitle(Graphics graphics, int y, int tab) {
    graphics.drawImage(this.selectedTabImages[tab], 0, y, 20);
    y += this.selectedTabImages[tab].getHeight();
    // Anchor 36 is BOTTOM|LEFT, so the title sits on the frame's bottom edge.
    this.largeWhiteFont.drawString(graphics, LabelSet.tabTitles[tab], 2, y, 36);

    graphics.setColor(0);
    // The post-increment draws the rule at y and then moves y one pixel below it.
    graphics.drawLine(0, y, this.screenWidth, y++);

    return y;
  }

  /**
   * Footer with soft-key labels only and no arrow slots.
   */
  private void paintFooter(Graphics graphics,
      String leftLabel, String rightLabel) {
    paintFooterWithArrows(graphics, leftLabel, rightLabel, false, false);
  }

  /**
   * Draws the footer band and the two soft-key labels and, when either flag is set, one arrow slot
   * on each side of the centre. An open popup always replaces the right label with CLOSE.
   */
  private void paintFooterWithArrows(Graphics graphics,
      String leftLabel, String rightLabel,
      boolean leftArrow, boolean rightArrow) {
    graphics.setColor(10268611);
    // The band spans the full width from bottom down, with a black rule on its top edge.
    graphics.fillRect(0, this.bottom, this.screenWidth, this.footerHeight);
    graphics.setColor(0);
    graphics.drawLine(0, this.bottom, this.screenWidth, this.bottom);

    if (this.popupShown) {
      rightLabel = "CLOSE";
    }

    if (leftLabel != null) {
      // The left label is drawn at x 2 with TOP|LEFT (20).
      this.boldFont.drawString(graphics, leftLabel, 2,
          this.bottom + this.footerPadding, 20);
    }

    if (rightLabel != null) {
      // The right label ends 2 pixels from the edge, with TOP|RIGHT (24).
      this.boldFont.drawString(graphics, rightLabel, this.screenWidth - 2,
          this.bottom + this.footerPadding, 24);
    }

    // When neither arrow applies, both slots are left undrawn.
    if (leftArrow || rightArrow) {
      // Left slot: one frame wide, ending 1 pixel left of the centre and centred vertically in the
      // footer.
      graphics.setClip(this.screenWidth / 2 - this.arrowWidth - 1,
          this.bottom
              + (this.footerHeight / 2 - this.arrowHeight / 2), this.arrowWidth,
          this.arrowHeight);

      if (leftArrow) {
        // Shifting the strip left by 2 frames shows frame 2 in the clip; drawing it unshifted
        // shows frame 0.
        graphics.drawImage(this.arrowImage,
            graphics.getClipX() - 2 * this.arrowWidth, graphics.getClipY(),
            20);
      } else {
        graphics.drawImage(this.arrowImage, graphics.getClipX(),
            graphics.getClipY(), 20);
      }

      // The arrow image is a strip of four frames, each arrowWidth wide, and each half of the bar
      // clips to one frame. The left slot shows frame 2 when leftArrow is set and frame 0
      // otherwise. The right slot shows frame 3 when rightArrow is set and frame 1 otherwise.
      graphics.setClip(this.screenWidth / 2 + 1, graphics.getClipY(),
          this.arrowWidth, this.arrowHeight);

      if (rightArrow) {
        graphics.drawImage(this.arrowImage,
            graphics.getClipX() - 3 * this.arrowWidth, graphics.getClipY(),
            20);
      } else {
        graphics.drawImage(this.arrowImage,
            graphics.getClipX() - this.arrowWidth, graphics.getClipY(),
            20);
      }

      // The clip is restored so that later drawing is not confined to the arrow slot.
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
  }

  private static boolean isFireKey(int action, int key) {
    // This is true only when action is FIRE and key lies outside ASCII '0'..'9' (48..57).
    if (action == FIRE) {
      if (key < KEY_NUM0 || key > KEY_NUM9) {
        return true;
      }
    }

    return false;
  }

  /**
   * Appends screen as an Integer, because Vector holds objects.
   */
  private void pushHistory(int screen) {
    this.history.addElement(new Integer(screen));
  }

  // goes back to the last stored screen, skipping screen 35 and the current one
  private void popHistory() {
    // goingBack must be set before setScreen, so the screen being left releases its data.
    this.goingBack = true;

    if (!this.history.isEmpty()) {
      Integer id = (Integer) this.history.lastElement();
      this.history.removeElementAt(this.history.size() - 1);

      // Busy-screen entries are skipped. For example, a stack of 20, 24, 35 seen from screen 25
      // goes back to 24.
      if (id.intValue() == 35) {
        this.popHistory();

        return;
      }

      // An entry equal to the current screen is skipped, so a screen never reopens on top of
      // itself.
      if (this.screenState == id.intValue()) {
        this.popHistory();

        return;
      }

      this.setScreen(id.intValue());
    } else {
      // With an empty history, BACK lands on the main menu.
      this.setScreen(20);
    }

    this.repaint();
  }

  /**
   * Wraps the message to the screen width and shows screen 2. The footer then follows whatever
   * registrationSent and ready hold.
   */
  final void showMessage(String message) {
    this.message = message;
    this.messageLines = this.bodyFont.wrap(message, this.screenWidth);
    this.setScreen(2);
  }

  /**
   * Marks a paint as pending. setScreen issues an extra repaint for it, and the next complete
   * paint clears it.
   */
  final void setRefreshPending() {
    this.needsRepaint = true;
  }

  /**
   * Same as showMessage but sets alertActive, so the right soft key cancels the owner's requests.
   */
  final void showSuccess(String message) {
    this.message = message;
    this.messageLines = this.bodyFont.wrap(message, this.screenWidth);
    this.alertActive = true;
    this.setScreen(2);
  }

  /**
   * Same as showMessage but sets artistLoaded, so the footer becomes NO/YES: YES opens the launch
   * URL and NO quits.
   */
  final void showError(String message) {
    this.message = message;
    this.messageLines = this.bodyFont.wrap(this.message, this.screenWidth);
    this.artistLoaded = true;
    this.setScreen(2);
  }

  /**
   * Maps artist page buttons 0 to 5 to requests about currentArtist. Each branch pushes screen 3
   * first, so BACK returns to it.
   */
  private void onArtistPageSelected(int buttonIndex) {
    switch (buttonIndex) {
    case 0:
      this.pushHistory(this.screenState);
      this.billboard.requestArtistCollection(this.currentArtist.name, this.currentArtist.id);

      return;

    case 1:
      this.pushHistory(this.screenState);
      this.billboard.requestArtistNews(this.currentArtist.name, this.currentArtist.id);

      return;

    case 2:
      this.pushHistory(this.screenState);
      this.billboard.requestArtistSongs(this.currentArtist.name, this.currentArtist.id);

      return;

    case 3:
      this.pushHistory(this.screenState);
      this.billboard.requestConcertsByArtist(this.currentArtist.name, this.currentArtist.id);

      return;

    case 4: {
      if (!this.hideBiographyButton && !this.noBiography) {
        this.noBiography = false;
        this.pushHistory(this.screenState);
        // The "{Biography}" suffix is appended to the artist name passed to requestBiography.
        this.billboard.requestBiography(this.currentArtist.name + "{Biography}",
            this.currentArtist.id);

        return;
      }

      // After noBiography has been set once, this button always sends a status update of 1.
      this.noBiography = true;
      this.pushHistory(this.screenState);
      this.billboard.addAlert(this.currentArtist.name, this.currentArtist.id,
          1);

      return;
    }

    case 5:
      this.pushHistory(this.screenState);
      // Button 5 always calls addAlert with type 1 for the artist.
      this.billboard.addAlert(this.currentArtist.name, this.currentArtist.id, 1);

      return;

    default:
      return;
    }
  }

  /**
   * Builds the artist page list: an image header with the artist and genre text when the artist
   * has an image, then one row per button label.
   */
  public final void showArtistPage(IconEntry artist, String genre,
      String[] buttonLabels) {
    this.currentArtist = artist;
    this.artistPageView = new ListView(null);

    if (artist.image != null) {
      // The text block fills the width beside the artist image and matches its height. No header
      // is set when the artist has no image.
      TextWrapper wrapper = new TextWrapper(this.screenWidth
          - artist.image.getWidth(), artist.image.getHeight());
      wrapper.append(this.captionFont, "Artist: ");
      wrapper.append(this.bodyFont, artist.name + "\n");
      wrapper.append(this.captionFont, "Genre: ");
      wrapper.append(this.bodyFont, genre);
      this.artistPageView.setHeader(artist.image, wrapper, true);
    }

    // With hideBiographyButton set, the fifth button takes the sixth button's label. The caller's
    // array is changed in place and must hold at least six labels. That slot then triggers the
    // status update instead of the biography.
    if (this.hideBiographyButton) {
      buttonLabels[4] = buttonLabels[5];
    }

    this.artistPageView.setItems(null, buttonLabels);
    this.setScreen(3);
  }

  /**
   * Shows a plain list of the artist's collection; its rows do nothing when chosen.
   */
  public final void showArtistCollection(String title, String[] items, int[] dummy) {
    this.collectionItems = items;
    this.collectionView = new ListView(title);
    this.collectionView.setItems(null, this.collectionItems);
    this.setScreen(4);
  }

  /**
   * Opens the headline at selectedIndex when it lies inside the view's item count. Indexes out of
   * range do nothing and push no history.
   */
  private void onArtistNewsSelected(int selectedIndex) {
    if (selectedIndex >= 0 && selectedIndex < this.artistNewsView.getItemCount()) {
      this.pushHistory(this.screenState);
      this.billboard.requestArticle(this.artistHeadlines[selectedIndex],
          this.artistHeadlineIds[selectedIndex]);
    }
  }

  /**
   * Stores the headlines and their parallel ids and shows them on screen 5.
   */
  public final void showArtistNews(String title, String[] titles,
      int[] ids) {
    this.artistNewsEmpty = false;
    this.artistHeadlines = titles;
    this.artistHeadlineIds = ids;

    // ids must be non-empty. A first id of -1 sets artistNewsEmpty.
    if (ids[0] == -1) {
      this.artistNewsEmpty = true;
    }

    this.artistNewsView = new ListView(title);
    this.artistNewsView.setItems(null, this.artistHeadlines);

    this.setScreen(5);
  }

  /**
   * Requests a preview for the song, bounded by songTitles.length; songIds must be parallel to
   * songTitles.
   */
  private void onSongSelected(int selectedIndex) {
    if (selectedIndex >= 0 && selectedIndex < this.songTitles.length) {
      this.pushHistory(this.screenState);
      this.billboard.requestPreview(this.songTitles[selectedIndex],
          this.songIds[selectedIndex]);
    }
  }

  public final void showArtistSongs(String title, String[] titles, int[] ids) {
    this.songListEmpty = false;
    this.songTitles = titles;
    this.songIds = ids;

    // ids must be non-empty. A first id of -1 sets songListEmpty.
    if (ids[0] == -1) {
      this.songListEmpty = true;
    }

    this.songListView = new ListView(title);
    this.songListView.setItems(null, titles);
    this.setScreen(6);
  }

  /**
   * Concert list with no action per row.
   */
  public final void showConcerts(String title, String[] concertItems) {
    this.concertItems = concertItems;
    this.concertView = new ListView(title);
    this.concertView.setItems(null, this.concertItems);
    this.setScreen(7);
  }

  private void openDetail(int selectedIndex) {
    this.pushHistory(this.screenState);
    // There is no bounds check, so selectedIndex must be a valid index into concertResultUrls.
    // concertResultLabels and concertResultUrls are parallel.
    this.billboard.requestSearchUrl(this.concertResultUrls[selectedIndex]);
  }

  /**
   * Stores the labels and the parallel search URLs for screen 8.
   */
  public final void showConcertResults(String title, String[] concertResultLabels,
      String[] concertResultUrls) {
    this.concertResultLabels = concertResultLabels;
    this.concertResultUrls = concertResultUrls;
    this.concertResultView = new ListView(title);
    this.concertResultView.setItems(null, this.concertResultLabels);
    this.setScreen(8);
  }

  /**
   * Negative indexes only repaint. An index inside the row count pushes history and requests a
   * preview when animator.enabled is set.
   */
  private void playChartEntry(int index) {
    if (index < 0) {
      this.repaint();

      return;
    }

    if (index < this.animator.grid.getRowCount()) {
      this.pushHistory(this.screenState);

      if (this.animator.enabled) {
        this.billboard.requestPreview(this.chartSongTitles[index], this.chartSongIds[index]);
      }
    }
  }

  /**
   * Builds the chart screen: a three-column grid of rank, subtitle and a rich text of title and
   * artist per row, with the selection reset to the first row.
   */
  public final void showChartTable(String chartTitle, String[] subtitles,
      String[] titles, String[] artists, int[] typeCodes,
      int[] ids) {
    this.animator = new Animator(this.screenHeight, this.screenWidth);
    // rowTexts is sized by artists while the row count comes from titles. subtitles,
    // artists and typeCodes need at least titles.length entries.
    this.animator.rowTexts = new TextWrapper[artists.length];
    this.chartTitle = chartTitle;
    this.chartRowCount = titles.length;
    this.chartSongIds = ids;
    this.chartSongTitles = titles;
    // Selection and the viewport start at the first row, and the viewport sizes are recomputed at
    // the next paint.
    this.animator.selectedIndex = 0;
    this.chartTop = 0;
    this.chartViewHeight = 0;
    this.chartFirstVisibleRow = 0;
    this.browserNeedsReset = true;
    // GridTable receives the row count, 3 columns, the body font and the screen width.
    this.animator.grid = new GridTable(titles.length, 3, this.bodyFont, 16777215,
        20, this.screenWidth);
    this.animator.grid.setRenderer(this.animator);
    this.animator.grid.setSelectionStyle(16761125, 16761125);
    this.animator.grid.enableGrid(0);
    this.animator.grid.hideBackground();
    // Column widths are 18 and 17 pixels, with -1 given for the last column; layoutColumns then
    // applies them.
    this.animator.grid.setColumnWidth(0, 18);
    this.animator.grid.setColumnAlign(0, 17);
    this.animator.grid.setColumnWidth(1, 17);
    this.animator.grid.setColumnAlign(1, 17);
    this.animator.grid.setColumnWidth(2, -1);
    this.animator.grid.setColumnAlign(2, 20);
    this.animator.grid.layoutColumns();

    for (int i = 0; i < this.chartRowCount; i++) {
      // The rank text is 1-based, so row 0 shows 1.
      this.animator.grid.setText(i, 0, "" + (i + 1));
      this.animator.grid.setText(i, 1, subtitles[i]);
      this.animator.rowTexts[i] = new TextWrapper(this.animator.grid.getColumnWidth(2), 0);

      // Type 3 rows use the bold and body fonts. All other types use the gray bold font and
      // grayFont.
      if (typeCodes[i] == 3) {
        this.animator.rowTexts[i].append(this.boldFont, titles[i] + ", ");
        this.animator.rowTexts[i].append(this.bodyFont, artists[i]);
      } else {
        this.animator.rowTexts[i].append(this.grayBoldFont, titles[i] + ", ");
        this.animator.rowTexts[i].append(this.grayFont, artists[i]);
      }

      this.animator.grid.setText(i, 2, "!!!");
    }

    this.setScreen(9);
  }

  /**
   * Moves the chart selection up one row, wrapping from the first row to the last, keeps the
   * visible window around it, and scrolls to it.
   */
  private void moveChartSelectionUp() {
    this.animator.update();

    if (this.animator.selectedIndex > 0) {
      this.animator.selectedIndex--;

      // chartFirstVisibleRow and chartLastVisibleRow track the first and last visible rows. The
      // window shifts by one only when the selection leaves it.
      if (this.animator.selectedIndex < this.chartFirstVisibleRow) {
        this.chartLastVisibleRow--;
        this.chartFirstVisibleRow--;
      }
    } else {
      this.animator.selectedIndex = this.chartRowCount - 1;
      // When moving up wraps to the last row, the visible window is set to end on the last row.
      // For example, with 10 rows and rowAt(chartViewHeight) = 4, chartFirstVisibleRow becomes 5
      // and chartLastVisibleRow becomes 9.
      this.chartFirstVisibleRow = this.chartRowCount - 1
          - this.animator.grid.rowAt(this.chartViewHeight);
      this.chartLastVisibleRow = this.chartRowCount - 1;
    }

    this.animator.grid.setSelection(this.animator.selectedIndex, -2);
    this.updateChartScroll();
    this.repaint();
  }

  /**
   * Mirror of moveChartSelectionUp: moves down one row, wrapping from the last row to the first.
   */
  private void moveChartSelectionDown() {
    this.animator.update();

    if (this.animator.selectedIndex < this.chartRowCount - 1) {
      this.animator.selectedIndex++;

      // The window shifts by one only when the selection passes its last row. For example, window
      // 0 to 3 becomes 1 to 4 on moving to row 4.
      if (this.animator.selectedIndex > this.chartLastVisibleRow) {
        this.chartLastVisibleRow++;
        this.chartFirstVisibleRow++;
      }
    } else {
      this.animator.selectedIndex = 0;
      this.chartFirstVisibleRow = 0;
      // When moving down wraps to the first row, the window is reset to start at row 0. With
      // rowAt(chartViewHeight) = 4 the last visible row is 3.
      this.chartLastVisibleRow = this.animator.grid.rowAt(this.chartViewHeight) - 1;
    }

    this.animator.grid.setSelection(this.animator.selectedIndex, -2);
    this.updateChartScroll();
    this.repaint();
  }

  /**
   * Adjusts chartScroll so the selected row lies inside the viewport, moving only as far as
   * needed.
   */
  private void updateChartScroll() {
    if (this.animator.selectedIndex == 0) {
      // The first row always resets the scroll to 0.
      this.chartScroll = 0;

      return;
    }

    // rowTop and rowBottom are the selected row's top and bottom in screen space, and viewBottom
    // is the bottom of the browser area. For example, with chartTop 20, chartViewHeight 100,
    // scroll 0 and a row bottom of 110, rowBottom = 130 > viewBottom = 120, so scroll becomes 10.
    int rowTop = this.animator.grid.getSelectedRowTop() + this.chartTop;
    int rowBottom = this.animator.grid.getSelectedRowBottom() + this.chartTop;
    int viewBottom = this.chartTop + this.chartViewHeight;

    // reveal item at top
    if (rowTop - this.chartScroll < this.chartTop) {
      this.chartScroll = rowTop - this.chartTop;

      return;
    }

    // reveal item at bottom
    if (rowBottom - this.chartScroll > viewBottom) {
      this.chartScroll = rowBottom - viewBottom;
    }
  }

  private void openChart(int selectedIndex) {
    // Indexes outside chartListLabels are ignored, and nothing is pushed.
    if (selectedIndex >= 0 && selectedIndex < this.chartListLabels.length) {
      this.pushHistory(this.screenState);
      this.billboard.requestChart(this.chartListLabels[selectedIndex],
          this.chartListIds[selectedIndex]);
    }
  }

  /**
   * Stores the chart names and their parallel ids and shows them on screen 10.
   */
  public final void showChartList(String title, String[] chartListLabels,
      int[] chartListIds) {
    this.chartListLabels = chartListLabels;
    this.chartListIds = chartListIds;
    this.chartListView = new ListView(title);
    this.chartListView.setItems(null, chartListLabels);
    this.setScreen(10);
  }

  /**
   * Pushes the search form and sends the text of all three fields, whether filled or empty.
   */
  private void submitSearch() {
    this.pushHistory(this.screenState);
    this.billboard.requestConcertSearch(this.artistField.toString(),
        this.venueField.toString(), this.cityField.toString());
  }

  /**
   * Scrolls the form one step toward its end and moves focus to the next field, stopping at the
   * city field.
   */
  private void focusNextSearchField() {
    if (this.searchScroll < this.searchContentHeight - this.searchHeight) {
      // The scroll advances by at most searchStep per press and stops at searchContentHeight -
      // searchHeight. For example, with 50 - 10 = 40, a scroll of 35 and a searchStep of 8, it
      // moves by 5 to 40.
      this.searchScroll += Math.min(this.searchStep, this.searchContentHeight
          - this.searchHeight - this.searchScroll);
      this.repaint();
    }

    // The editor focus moves whether or not the form scrolled, and is clamped to 1..3.
    this.activeEditor = Math.min(++this.activeEditor, 3);
    this.repaint();
  }

  /**
   * Scrolls the form one step back and moves focus to the previous field, stopping at the artist
   * field.
   */
  private void focusPreviousSearchField() {
    if (this.searchScroll > 0) {
      this.searchScroll -= Math.min(this.searchStep, this.searchScroll);
      this.repaint();
    }

    this.activeEditor = Math.max(--this.activeEditor, 1);
    this.repaint();
  }

  /**
   * Shows screen 12 with wrapped error text and remembers the screen to return to.
   */
  public final void showNotice(String errorText) {
    // A second notice while one is shown is dropped, so the first text stays.
    if (this.screenState == 12) {
      return;
    }

    // Closes any popup first, so the error screen takes the keys.
    this.hideMenu();
    this.returnScreen = this.screenState;

    // Screen 35 is never used as a return target; the screen saved in busyReturnScreen is used
    // instead.
    if (this.returnScreen == 35) {
      this.returnScreen = this.busyReturnScreen;
    }

    // Any text containing "was denied" is replaced by a short fixed message.
    if (errorText.indexOf("was denied") != -1) {
      errorText = "Request was denied";
    }

    this.errorLines = this.bodyFont.wrap(errorText, this.screenWidth);
    this.errorScroll = 0;
    this.setScreen(12);
  }

  /**
   * Remembers the current screen for NO and opens the exit prompt.
   */
  private void showExitConfirmation() {
    this.cancelScreen = this.screenState;
    this.setScreen(13);
  }

  /**
   * Runs the action code of the highlighted option row, updating feedback, score, option rows and
   * the current question, and then repaints.
   */
  private void runSelectedOption() {
    this.lettersEditable = true;

    // optionActions is indexed by the selected option, so selectedOption must stay below
    // optionActions.length.
    switch (this.optionActions[this.selectedOption]) {
    case 0: {
      // A negative result from checkAnswer counts as wrong; otherwise it is the number of points
      // earned.
      int points = this.quizState.checkAnswer();

      if (points < 0) {
        this.feedbackLines = this.bodyFont.wrap(
            "Incorrect. Select Reveal Answer to reaveal the correct answer "
                + "or Next to skip to next question.", this.screenWidth - 2);
        // A wrong answer offers two rows, mapped to actions 1 (reveal) and 5 (next).
        this.optionActions = new int[] { 1, 5 };
        this.quizOptions = LabelSet.retryButtons;
        this.lettersEditable = false;
      } else {
        this.answered[this.currentQuestion] = true;
        this.feedbackLines = this.bodyFont.wrap("Correct! You receive " + points
            + " points.\nSelect Next to advance.", this.screenWidth - 2);
        this.score += points;
        this.optionActions = new int[] { 5 };
        this.quizOptions = LabelSet.nextButtons;
        this.lettersEditable = false;
      }

      this.repaint();

      break;
    }

    case 1:
      // A reveal marks the question answered without scoring it.
      this.answered[this.currentQuestion] = true;
      this.quizState.revealAnswer();
      this.feedbackLines = this.bodyFont.wrap(" is Correct", this.screenWidth - 2);
      this.optionActions = new int[] { 5 };
      this.quizOptions = LabelSet.nextButtons;
      this.lettersEditable = false;

      break;

    case 2:
      // This switches the first button between Submit (action 0) and Hint (action 2), depending on
      // whether every letter box is filled.
      this.lettersFilled = this.quizState.useHint();

      if (this.lettersFilled) {
        this.optionActions[0] = 0;
        this.quizOptions[0] = "Submit";
      } else {
        this.optionActions[0] = 2;
        this.quizOptions[0] = "Hint";
      }

      break;

    case 3:
      // Action 3 moves on without marking this question, so it comes back later.
      this.currentQuestion = this.nextUnansweredQuestion();
      this.setupQuestion();

      break;

    case 4:
      if (this.quizState.clearLetter(this.selectedLetter)) {
        this.optionActions[0] = 2;
        this.quizOptions[0] = "Hint";
      }

      break;

    case 5:
      this.currentQuestion = this.nextUnansweredQuestion();

      if (this.currentQuestion < 0) {
        // Integer percentage of the score against totalAnswerLength(), e.g. a score of 7 out of 20
        // gives 35. A total of zero throws ArithmeticException.
        this.percentScore = this.score * 100 / this.totalAnswerLength();
        this.setScreen(15);

        break;
      }

      this.setupQuestion();

      break;

    default:
      break;
    }

    this.repaint();
  }

  /**
   * Searches forward from currentQuestion, wrapping, for a question not yet answered, and returns
   * it or -1. Example: with 5 questions, current 3, answered[4] set and answered[0] clear, it
   * returns 0. On -1, currentQuestion is back where it started.
   */
  private int nextUnansweredQuestion() {
    // Choosing a new question resets the selected option and optionScroll, so the old selection
    // never carries over.
    this.selectedOption = 0;
    this.optionScroll = 0;

    for (int i = 0; i < this.questions.length; ++i) {
      // move to the next question, wrapping around if needed
      if (++this.currentQuestion >= this.questions.length) {
        this.currentQuestion = 0;
      }

      // return the next unanswered question
      if (!this.answered[this.currentQuestion]) {
        return this.currentQuestion;
      }
    }

    return -1;
  }

  /**
   * Stores the parallel question and answer arrays and starts the quiz on screen 14.
   */
  public final void showQuiz(String[] questions, String[] answers) {
    this.questions = questions;
    this.answers = answers;
    this.setScreen(14);
  }


    /**
     * Draws one or two centred rows of letter boxes for the current answer, highlights
     * selectedLetter, and returns the height used.
     */
    private final int drawLetterBoxes(Graphics g, int startY) {
        int startX = (screenWidth - letterRowWidths[0]) / 2;
        // Recorded for pointerDragged, which tests letter taps against this row.
        letterRowY = startY;
        for (int i = 0; i < letterRowCounts[0]; i++) {
            // The selected box uses the same colour as redFont, and the others are black.
            g.setColor((selectedLetter == i) ? 0xFF0003 : 0x000000);
            g.drawRect(startX, startY, letterBoxSize, letterBoxSize);
            bodyFont.drawString(g, quizState.letterAt(i), startX + 3, startY + 2, 20);
            // Boxes advance by letterBoxSize + 2 pixels.
            startX += letterBoxSize + 2;
        }
        // letterRowWidths[1] is -1 when every letter fits on one row.
        if (letterRowWidths[1] != -1) {
            // A dash is drawn after the first row when a second row follows.
            bodyFont.drawString(g, "-", startX + 2, startY + 2, 20);
            startX = (screenWidth - letterRowWidths[1]) / 2;
            for (int i = 0; i < letterRowCounts[1]; i++) {
                g.setColor((selectedLetter == i + letterRowCounts[0]) ? 0xFF0003 :
                           0x000000);
                g.drawRect(startX, startY + letterBoxSize + 2, letterBoxSize,
                           letterBoxSize);
                bodyFont.drawString(g, quizState.letterAt(i + letterRowCounts[0]), startX + 2,
                           startY + letterBoxSize + 4, 20);
                startX += letterBoxSize + 2;
            }
            // The return value is the height used: one row of letterBoxSize + 2 or two rows. For
            // example, letterBoxSize 10 returns 12 or 24.
            return (letterBoxSize + 2) << 1;
        } else {
            return letterBoxSize + 2;
        }
    }

    /**
     * Draws the quiz option rows. When they fit, they are stacked bottom-up ending just above the
     * score bar; otherwise they run top-down from startY inside a clip and scroll by optionScroll.
     * Either way it records the layout that the pointer handlers test.
     */
    private final void drawOptionList(Graphics g, int startY) {
        int rowHeight = boldFont.getHeight() + 4;
        // y is the top of the last row, one pixel above the score bar.
        int y = ((bottom - scoreBarHeight) - rowHeight) - 1;
        // y is already the top of the last item, so only length - 1 more items must fit above it.
        // Example: rowHeight 14 and 4 labels need 42 pixels between startY and y.
        if (y - startY < rowHeight * (quizOptions.length - 1)) {
            // If the list doesn't fit, it is drawn top-down from startY, clipped and shifted up by
            // optionScroll. The overflow fields record the scrollable area.
            optionsOverflow = true;
            overflowListTop = startY;
            overflowListHeight = y - helpTop;
            overflowRowHeight = rowHeight;
            g.setClip(0, startY, screenWidth, overflowListHeight);
            for (int i = 0; i < quizOptions.length; i++) {
                if (i == selectedOption) {
                    g.setColor(0xFBCD32);
                    g.fillRect(0, startY - optionScroll, screenWidth, rowHeight);
                    g.setColor(0x000000);
                    g.drawLine(0, startY - optionScroll, screenWidth,
                               startY - optionScroll);
                    g.drawLine(0, startY + rowHeight - optionScroll, screenWidth,
                               startY + rowHeight - optionScroll);
                }
                int offsetX = redFont.drawString(g, ">> ", 2, startY + 3 - optionScroll,
                               20);
                boldFont.drawString(g, quizOptions[i], offsetX, startY + 3 - optionScroll,
                           20);
                startY += rowHeight + 1;
            }
            return;
        }
        optionRowHeight = rowHeight;
        // Rows are drawn from the last option upwards, each rowHeight + 1 pixels above the one
        // below it.
        for (int i = quizOptions.length - 1; i >= 0; i--) {
            if (i == selectedOption) {
                g.setColor(0xFBCD32);
                g.fillRect(0, y, screenWidth, rowHeight);
                g.setColor(0x000000);
                g.drawLine(0, y, screenWidth, y);
                g.drawLine(0, y + rowHeight, screenWidth, y + rowHeight);
            }
            int offsetX = redFont.drawString(g, ">> ", 2, y + 3, 20);
            boldFont.drawString(g, quizOptions[i], offsetX, y + 3, 20);
            y -= (rowHeight + 1);
        }
        // Top of the first option. For example, rowHeight 14, the last row at 169 and three
        // options end the loop with y 124, giving 139.
        optionListTop = ((y + rowHeight) + 1);
    }

    /**
     * Prepares the current question: a new QuizState, no feedback, the default option rows and the
     * letter-row split.
     */
    private void setupQuestion() {
        quizState = new QuizState(answers[currentQuestion]);
        feedbackLines = null;
        lettersFilled = false;
        // quizOptions is the shared LabelSet array itself, so setting slot 0 here and elsewhere
        // changes that array.
        quizOptions = LabelSet.quizOptions;
        quizOptions[0] = "Hint";
        // The three default rows run hint (2), next question (3) and clear letter (4). Slot 0
        // switches between hint and submit as the letters fill.
        optionActions = new int[]{2, 3, 4};
        selectedLetter = 0;
        letterRowCounts = new int[]{answers[currentQuestion].length(), -1};
        // Each letter takes letterBoxSize + 3 pixels of row width, so 8 letters of size 14 need
        // 136.
        letterRowWidths = new int[]{letterRowCounts[0] * (letterBoxSize + 3), -1};
        // too wide for one row: split the letters over two rows
        if (letterRowWidths[0] > screenWidth) {
            // Example: 15 letters of size 12 need 225 pixels on a 176 pixel screen, so row 2 takes
            // 7 letters and row 1 keeps 8.
            letterRowCounts[1] = letterRowCounts[0] / 2;
            letterRowCounts[0] -= letterRowCounts[1];
            letterRowWidths[0] = letterRowCounts[0] * (letterBoxSize + 3);
            letterRowWidths[1] = letterRowCounts[1] * (letterBoxSize + 3);
        }
    }

    /**
     * Sums the lengths of all answers; runSelectedOption divides the score by this total to get a
     * percentage.
     */
    private int totalAnswerLength() {
        int total = 0;
        for (int i = 0; i < answers.length; i++) {
            total += answers[i].length();
        }
        return total;
    }

    /**
     * -1 is the header row and opens the featured artist; other rows open their name ranges by
     * label and id.
     */
    private void onGenrePageSelected(int id) {
        if (id == -1) {
            pushHistory(screenState);
            billboard.requestArtist(featuredArtist.name, featuredArtist.id);
        } else if (id < genrePageView.getItemCount()) {
            pushHistory(screenState);
            billboard.requestNameRanges(genrePageView.getItem(id), genrePageIds[id]);
        }
    }

    /**
     * Builds the genre page: an optional image header with a More text, then the labels, with ids
     * kept parallel.
     */
    public final void showGenrePage(IconEntry entry, final String genre,
                                     final String[] labels,
                                     final int[] ids) {
        featuredArtist = entry;
        genrePageView = new ListView(null);
        genrePageIds = ids;
        if (entry.image != null) {
            TextWrapper wrap = new TextWrapper(screenWidth -
                entry.image.getWidth(), entry.image.getHeight());
            wrap.append(captionFont, "Featured Artist: ");
            wrap.append(bodyFont, entry.name + "\n");
            wrap.append(captionFont, "Genre: ");
            wrap.append(bodyFont, genre);
            genrePageView.setHeader(entry.image, wrap, " More", true);
        }
        genrePageView.setItems(null, labels);
        setScreen(GENRE_PAGE);
    }

    /**
     * Opens the artist at id when it lies inside the list; other indexes do nothing.
     */
    private void onArtistListSelected(int id) {
        if ((id >= 0) && (id < artistListView.getItemCount())) {
            pushHistory(screenState);
            billboard.requestArtist(artistListView.getItem(id), artistListIds[id]);
        }
    }

    public final void showArtistList(final String genre, final String[] labels, int[] ids) {
        artistListIds = ids;
        artistListView = new ListView("GENRE: " + genre);
        artistListView.setItems(null, labels);
        setScreen(ARTIST_LIST);
    }

    /**
     * Requests the artists of a name range, labelled with the genre, a space and the raw range
     * label; for example genre Rock and label ABC-DEF send "Rock ABC-DEF".
     */
    private void onNameSelected(int id) {
        if ((id >= 0) && (id < nameView.getItemCount())) {
            pushHistory(screenState);
            billboard.requestArtistList(genreName + " " + nameLabels[id],
                                  nameIds[id]);
        }
    }

    /**
     * Keeps the raw labels for requests but shows the abbreviated form, under a Browse by Name
     * heading.
     */
    public final void showNameBrowse(final String genre,
                                     final String[] rawLabels,
                                     final int[] ids) {
        genreName = genre;
        nameIds = ids;
        nameLabels = rawLabels;
        nameView = new ListView("GENRE: " + genre);
        nameView.setItems("Browse by Name",
                                  abbreviateNames(rawLabels));
        setScreen(NAME_BROWSE);
    }

    // "ABC...-DEFGH" becomes "ABC - DEFG": first three characters, then up to four after the dash
    private static final String[] abbreviateNames(String[] names) {
        String[] result = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Without a dash, start is 0 and the right part repeats the beginning, so "ABCDE"
            // gives "ABC - ABCD".
            int start = names[i].indexOf('-') + 1;
            int end = start + 1 + Math.min(3, names[i].length() - (start + 1));
            // Every name needs at least three characters for this substring.
            String left = names[i].substring(0, 3);
            String right = names[i].substring(start, end);
            result[i] = left + " - " + right;
        }
        return result;
    }

    /**
     * Maps tabs 0 to 5 to the charts, news and genre requests, the search form (3), the trivia
     * request and the account options.
     */
    private void onMainMenuSelected(int id) {
        switch (id) {
            case 0:
                billboard.requestCharts();
                break;

            case 1:
                billboard.requestNewsList();
                break;

            case 2:
                billboard.requestArtistGenres();
                break;

            case 3:
                setScreen(11);
                break;

            case 4:
                billboard.requestTrivia();
                break;

            case 5:
                setScreen(ACCOUNT_OPTIONS);
                break;

            default:
                break;
        }
    }

    /**
     * Cuts a vertical strip into six frames of its full width and a sixth of its height. For
     * example, a 120 pixel tall strip gives 20 pixel frames, and frame 2 is drawn from y -40.
     */
    private static final Image[] splitImageFrames(Image source, int frameCount) {
        int width = source.getWidth();
        int height = source.getHeight() / 6;
        Image[] frames = new Image[6];
        for (int i = 0; i < 6; i++) {
            Image frame = Image.createImage(width, height);
            Graphics g = frame.getGraphics();
            g.drawImage(source, 0, -i * height, 20);
            frames[i] = frame;
        }
        return frames;
    }

    /**
     * Account options: 0 opens SMS preferences, 1 the customize form, 2 requests the alert list
     * and 3 requests the account. Each pushes screen 23 first.
     */
    private void onOptionSelected(int id) {
        switch (id) {
            case 0:
                pushHistory(screenState);
                setScreen(NOTIFY_FORM);
                break;

            case 1:
                pushHistory(screenState);
                setScreen(PROFILE_FORM);
                break;

            case 2:
                pushHistory(screenState);
                billboard.requestAlerts();
                break;

            case 3:
                pushHistory(screenState);
                billboard.requestAccount();
                break;
        }
    }

    /**
     * -1 opens the top story; other rows open their headline by index.
     */
    private void onNewsListSelected(int id) {
        if (id == -1) {
            pushHistory(screenState);
            billboard.requestArticle(topStoryTitle, topStoryId);
        } else if ((id >= 0) && (id < newsListView.getItemCount())) {
            pushHistory(screenState);
            // The "REVIEWS" row goes to requestReviews; every other row, and -1 for the top story
            // itself, goes to requestArticle.
            if ("REVIEWS".equals(headlines[id])) {
                billboard.requestReviews(headlines[id], headlineIds[id]);
            } else {
                billboard.requestArticle(headlines[id], headlineIds[id]);
            }
        }
    }

    /**
     * Builds the news list with an optional image header that shows the top story title and a Read
     * More text.
     */
    public final void showNewsList(Image icon, String title, int id,
                                    String[] items, int[] ids) {
        topStoryTitle = title;
        topStoryId = id;
        headlines = items;
        headlineIds = ids;
        newsListView = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight());
            wrap.append(boldFont, title);
            newsListView.setHeader(icon, wrap, " Read More", false);
        }
        newsListView.setItems(null, items);
        setScreen(NEWS_LIST);
    }

    /**
     * Article page: an optional image header with the headline, then the title and body as a
     * footer text block sized to the space between the header and the footer.
     */
    public final void showArticle(Image icon, String headline,
                                   String title, String text) {
        articlePageView = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth -
                icon.getWidth(), icon.getHeight());
            wrap.append(boldFont, headline);
            articlePageView.setHeader(icon, wrap, false);
        }
        TextWrapper wrap = new TextWrapper(screenWidth,
            (screenHeight - headerHeight) - footerHeight);
        wrap.append(boldFont, title + " ");
        wrap.append(bodyFont, text);
        articlePageView.setFooter(wrap);
        setScreen(ARTICLE);
    }

    /**
     * Deletes the alert at id after checking it against alertIds.length, sending its label and its
     * id.
     */
    private void deleteAlertAt(int id) {
        if ((id >= 0) && (id < alertIds.length)) {
            billboard.deleteAlert(alertListView.getItem(id),
                                    alertIds[id]);
        }
    }

    /**
     * Stores the alert labels and their parallel ids and shows them on screen 26.
     */
    public final void showAlertList(String title,
                                  String[] labels,
                                  int[] ids) {
        alertIds = ids;
        alertLabels = labels;
        alertListView = new ListView(title);
        alertListView.setItems(null, alertLabels);
        setScreen(ALERT_LIST);
    }

    /**
     * Registers the phone number and zip code only when both fields are valid. It first stores
     * them on the owner and sets registrationSent; the fixed extra arguments are passed as
     * written.
     */
    private void submitForm() {
        if (phoneField.isValid() && zipField.isValid()) {
            billboard.msisdn = phoneField.toString();
            registrationSent = true;
            billboard.zipCode = zipField.toString();
            billboard.registerUser(phoneField.toString(),
                                                 zipField.toString(), "12",
                                                 "12", "12", "none");
        }
    }

    /**
     * Moves focus forward, stopping at the zip field, and scrolls it into view while the form can
     * still scroll down.
     */
    private final void focusNextCustomizeField() {
        activeFieldIndex = Math.min(activeFieldIndex + 1, customizeFieldTops.length - 1);
        if (customizeScroll < customizeContentHeight - customizeHeight) {
            scrollToActiveField();
        }
        repaint();
    }

    /**
     * Moves focus back, stopping at the phone field, and scrolls it into view while the form is
     * scrolled.
     */
    private final void focusPreviousCustomizeField() {
        activeFieldIndex = Math.max(activeFieldIndex - 1, 0);
        if (customizeScroll > 0) {
            scrollToActiveField();
        }
        repaint();
    }

    // keeps the highlighted row inside the visible area
    private final void scrollToActiveField() {
        // customizeFieldTops holds the top of each row in content coordinates.
        int highlightTop = customizeFieldTops[activeFieldIndex];
        int highlightBottom = (highlightTop + customizeFieldHeight) + 1;
        int viewBottom = customizeTop + customizeHeight;
        // Example: customizeTop 20, customizeHeight 100, customizeFieldHeight 15, row top 130 and
        // scroll 0. The row bottom 146 is past 120, so the scroll becomes 26. The scroll never
        // drops below 0.
        if (highlightTop - customizeScroll < customizeTop) {
            customizeScroll = highlightTop - customizeTop;
        } else if (highlightBottom - customizeScroll > viewBottom) {
            customizeScroll = highlightBottom - viewBottom;
        }
        if (customizeScroll < 0) {
            customizeScroll = 0;
        }
    }

    /**
     * Audio detail options: 0 buys the ringtone or asks for a notify alert, 1 opens the artist, 2
     * adds an artist alert and 3 lists the artist's songs. Each pushes screen 29 first.
     */
    private void onDetailSelected(int id) {
        switch (id) {
            case 0:
                pushHistory(screenState);
                // Without purchase URLs, the first option is "Notify me" and goes to addAlert.
                // With them, it opens RINGTONE_NOTICE and remembers where to return.
                if (!ringtoneAvailable) {
                    billboard.addAlert(songTitle, -1, 2);
                } else {
                    backScreen = screenState;
                    setScreen(RINGTONE_NOTICE);
                }
                break;
            case 1:
                pushHistory(screenState);
                // An artist id of -1 shows a notice instead of sending a request.
                if (audioArtist.id == -1) {
                    showNotice("No information found on artist " +
                                       audioArtist.name);
                } else {
                    billboard.requestArtist(audioArtist.name,
                                                   audioArtist.id);
                }
                break;

            case 2:
                pushHistory(screenState);
                billboard.addAlert(audioArtist.name,
                                              audioArtist.id, 1);
                break;

            case 3:
                pushHistory(screenState);
                billboard.requestArtistSongs(audioArtist.name, audioArtist.id);
                break;
        }
    }

    /**
     * Builds the audio detail screen: an optional artist header, option rows from LabelSet with
     * the first one chosen by ringtone availability, and the preview URL that decides the
     * transport bar.
     */
    public final void showRingtonePage(String songTitle,
                                       String url,
                                       String priceText,
                                       IconEntry artist,
                                       String[] ringtoneUrls) {
        audioArtist = artist;
        this.songTitle = songTitle;
        // labels is the shared LabelSet array, so slot 0 is rewritten in place on every call.
        String[] labels = LabelSet.ringtoneOptions;
        audioUrl = url;
        audioMenu = new ListView(null);
        if (artist.image != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - artist.image.getWidth(),
                artist.image.getHeight());
            wrap.append(redBoldFont, artist.name + ",\n");
            wrap.append(redFont, songTitle);
            audioMenu.setHeader(artist.image, wrap, true);
        }
        if ((ringtoneUrls != null) && (ringtoneUrls.length > 0)) {
            ringtoneAvailable = true;
            labels[0] = "Buy This Ringtone " + priceText;
            // Only the first ringtone URL is used.
            ringtoneUrl = ringtoneUrls[0];
            int index = ringtoneUrl.indexOf("cin&p=");
            if (index != -1) {
                // replace the "cin" placeholder with the carrier id
                String carrierId = billboard.getAppProperty("Mserver-Carrier-Id");
                // For example, ...cin&p=5 with carrier id 77 becomes ...77&p=5.
                ringtoneUrl = ringtoneUrl.substring(0, index) +
                             carrierId + ringtoneUrl.substring(index + 3);
            }
        } else {
            ringtoneAvailable = false;
            labels[0] = "Notify me when available";
        }
        // No URL hides the transport bar: audioActive becomes false and its height 0.
        if ((url == null) || "".equals(url)) {
            audioActive = false;
            audioBarHeight = 0;
        } else {
            audioActive = true;
        }
        audioMenu.setItems(null, labels);
        setScreen(AUDIO_DETAIL);
    }

    /**
     * Draws the transport bar at startY in one of three forms: loading (stop button, blank track,
     * marquee), playing (stop button and volume slider) or idle (play button and blank track).
     * Nothing is drawn without audio.
     */
    private void drawAudioBar(Graphics g, int startY) {
        if (!audioActive) {
            return;
        }
        audioBarY = startY;
        if (audioLoading) {
            int x = stopButtonWidth;
            g.drawImage(stopButtonImage, 0, startY, 20);
            while (x < screenWidth) {
                g.drawImage(volumeBlankImage, x, startY, 20);
                x += volumeBlankWidth;
            }
            // The marquee and its 400 ms worker are created only once per loading spell.
            // setAudioPlaying clears loadingMarquee so the next load starts them again.
            if (loadingMarquee == null) {
                loadingMarquee = new Marquee(grayBoldFont,
                    "LOADING AUDIO....", -1, screenWidth,
                    audioBarHeight);
                startWorker(AUDIO_DETAIL, 400);
            }
            loadingMarquee.paint(g, stopButtonWidth, startY + 2);
            return;
        }
        if (audioPlaying) {
            int x = stopButtonWidth;
            g.drawImage(stopButtonImage, 0, startY, 20);
            g.drawImage(volumeDownImage, x, startY, 20);
            x += volumeDownWidth;
            int sliderLeft = x - 3;
            int sliderRight = screenWidth - volumeUpWidth;
            while (x < sliderRight) {
                g.drawImage(volumeMiddleImage, x, startY, 20);
                x += volumeMiddleWidth;
            }
            sliderRight -= (sliderWidth - 3);
            // Anchor 24 is TOP|RIGHT, so the volume-up image ends at the screen edge.
            g.drawImage(volumeUpImage, screenWidth, startY, 24);
            // The knob's x is interpolated between sliderLeft and sliderRight by a volume of
            // 0 to 100. For example, sliderLeft 30, sliderRight 130 and volume 50 put it at 80.
            // Anchor 6 is VCENTER|LEFT, so the knob is centred on the bar's mid-height.
            g.drawImage(sliderImage, sliderLeft +
                        (((sliderRight - sliderLeft) * billboard.downloader.getVolume()) / 100),
                        startY + (audioBarHeight >> 1), 6);

            return;
        }
        int x = playButtonWidth;
        g.drawImage(playButtonImage, 0, startY, 20);
        while (x < screenWidth) {
            g.drawImage(volumeBlankImage, x, startY, 20);
            x += volumeBlankWidth;
        }
    }

    /**
     * Records the loading state and repaints only the bar strip above the footer.
     */
    public final void setAudioLoading(boolean state) {
        audioLoading = state;
        repaint(0, (screenHeight - footerHeight) - audioBarHeight, screenWidth,
                         audioBarHeight);
    }

    /**
     * Records the playing state, stops the marquee timer and nulls the marquee, then repaints the
     * bar strip.
     */
    public final void setAudioPlaying(boolean state) {
        audioPlaying = state;
        stopWorker(AUDIO_DETAIL);
        repaint(0, (screenHeight - footerHeight) - audioBarHeight, screenWidth,
                         audioBarHeight);
        loadingMarquee = null;
    }

    /**
     * Repaints only the strip of the transport bar above the footer.
     */
    public final void repaintAudioBar() {
        repaint(0, (screenHeight - footerHeight) - audioBarHeight, screenWidth,
                    audioBarHeight);
    }

    /**
     * Review page: an optional image header with the title, then a footer text with producer,
     * genre, an optional reviewer, the review date and the review text.
     */
    public final void showReview(String title, Image icon, String producer,
            String genre, String reviewer, String date, String text) {
        reviewPageView = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight());
            wrap.append(boldFont, title);
            reviewPageView.setHeader(icon, wrap, false);
        }
        TextWrapper wrap = new TextWrapper(screenWidth,
            (screenHeight - headerHeight) - footerHeight);
        wrap.append(captionFont, "Producer(s): ");
        wrap.append(bodyFont, producer + " ");
        wrap.append(captionFont, "Genre: ");
        wrap.append(bodyFont, genre + " ");
        if (reviewer.length() > 0) {
            wrap.append(captionFont, "Reviewed By: ");
            wrap.append(bodyFont, reviewer + " ");
        }
        wrap.append(captionFont, "Reviewed On: ");
        wrap.append(bodyFont, date + "\n");
        wrap.append(bodyFont, text);
        reviewPageView.setFooter(wrap);
        setScreen(REVIEW);
    }

    /**
     * -1 opens the top review; other rows open their review by index.
     */
    private void onReviewListSelected(int id) {
        if (id == -1) {
            pushHistory(screenState);
            billboard.requestReview(topReviewTitle, topReviewId);
        } else if ((id >= 0) && (id < reviewListView.getItemCount())) {
            pushHistory(screenState);
            billboard.requestReview(reviewTitles[id],
                                   reviewIds[id]);
        }
    }

    /**
     * Review list whose header text is one body line plus 2 pixels shorter than the icon, followed
     * by a Read More text.
     */
    public final void showReviewList(Image icon, String title, int id,
                                      String[] titles,
                                      int[] ids) {
        topReviewTitle = title;
        topReviewId = id;
        reviewTitles = titles;
        reviewIds = ids;
        reviewListView = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight() - bodyFont.getHeight() - 2);
            wrap.append(boldFont, title);
            reviewListView.setHeader(icon, wrap, " Read More", false);
        }
        reviewListView.setItems(null, titles);
        setScreen(REVIEW_LIST);
    }

    /**
     * Stores the alarm choices on the owner in lower case and sends a four-character time, so 9 pm
     * sends "09pm" and 11 am sends "11am".
     */
    private void updateTimeSettings() {
        billboard.alertStatus = alarmOn ? "on" : "off";
        billboard.alertAmPm = alarmAm ? "am" : "pm";
        String result = alarmHour + billboard.alertAmPm;
        if (result.length() == 3) {
            result = "0" + result;
        }
        // alertHour keeps the bare hour without padding or suffix.
        billboard.alertHour = "" + alarmHour;
        billboard.sendAlertTime(result, billboard.alertStatus);
    }

    /**
     * Each column is two pixels shorter than the last, losing one pixel at the top and one at the
     * bottom, so the columns taper to the right. For example, alarmBoxHeight 12 draws
     * lengths 8, 6, 4 and 2. The method returns the x just past the last column.
     */
    private int drawRightArrow(Graphics g, int startY, int startX) {
        int x = startX;
        int y = startY + 2;
        int startLength = alarmBoxHeight - 1 - 3;
        for (int columnLength = startLength; columnLength > 0; columnLength -= 2) {
            g.drawLine(x, y, x, y + columnLength);
            ++x;
            ++y;
        }
        return x;
    }

    /**
     * This mirrors drawRightArrow. Columns grow by two from length 1, starting at mid-height, so
     * they taper to the left. For alarmBoxHeight 12 the lengths are 1, 3, 5 and 7.
     */
    private int drawLeftArrow(Graphics g, int startY, int startX) {
        int x = startX;
        int columnTop = startY + alarmBoxHeight / 2;
        int startLength = 1;
        for (int columnLength = startLength; columnLength <= alarmBoxHeight - 1 - 3; columnLength += 2) {
            g.drawLine(x, columnTop, x, columnTop + columnLength);
            ++x;
            --columnTop;
        }
        return x;
    }

    /**
     * Builds the trial text from billboard.getElapsedTime(), in the largest whole unit from
     * milliseconds up to days and hours. Example: 90,061,000 ms is 25 hours, so it reads "1 days
     * and 1 hours".
     */
    private void buildTrialMessage() {
        String body = "Your trial period ends in ";
        long elapsedMs = billboard.getElapsedTime();
        long elapsedSec = elapsedMs / 1000;
        if (elapsedSec == 0) {
            body += elapsedMs + " milliseconds\n\n";
        } else {
            long elapsedMin = elapsedSec / 60;
            if (elapsedMin == 0) {
                body += elapsedSec + " seconds\n\n";
            } else {
                long elapsedHr = elapsedMin / 60;
                if (elapsedHr == 0) {
                    body += elapsedMin + " minutes\n\n";
                } else {
                    long elapsedDay = elapsedHr / 24;
                    if (elapsedDay == 0) {
                        body += elapsedHr + " hours\n\n";
                    } else {
                        // 8.64E07 is the number of milliseconds in a day, so the fraction of the
                        // day count gives the leftover hours.
                        double elapsedDays = elapsedMs / 8.64E07;
                        elapsedHr = (long) ((elapsedDays - elapsedDay) * 24.0);
                        body += elapsedDay + " days and " + elapsedHr +
                                " hours\n\n";
                    }
                }
            }
        }

        body += "Select BUY to get the full version or"
                + " TRIAL to continue.";
        trialLines = bodyFont.wrap(body, screenWidth);
    }

    public final void showBusyScreen() {
        // The current screen is stored in busyReturnScreen before switching.
        busyReturnScreen = screenState;
        setScreen(35);
    }

    /**
     * Keeps the busy screen up: no soft keys are drawn and BACK is ignored until screen 35 is
     * left.
     */
    public final void lockBusyScreen() {
        busyLocked = true;
    }

    /**
     * Chooses the help text for the current screenState, wraps it with the shared closing text
     * into helpLines, then schedules a repaint.
     */
    private void showHelp()
    {
        // The popup closes so the overlay takes the keys.
        hideMenu();

        switch(screenState)
        {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
            case 18:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            {
                helpText = "Welcome to Chartline Mobile.  Now, you can keep track of the latest mobile music hits, charts, artists, news, reviews and more ... right from your phone.\n\nUse UP/DOWN keys to navigate lists.\n\nThe BACK softkey returns you to the previous screen or function.\n\nThe SELECT key or menu option is used to select a highlighted item.\n\nThe MENU softkey presents a list of functions you can perform (including BUY, SELECT, HELP, HOME, etc.).\n\nControls for other options such as play/pause, etc. are described on the individual screens as appropriate.\n\nThe animated Chartline logo is presented when the application is busy accessing information.\n\nIn the Trivia game, input of characters is accomplished by using the numeric keypad or QWERTY keyboard (if supported) as with other applications.\n\nNew questions become available every Wednesday.\n\nTo change your user information or preferences or adjust your subscription, use the My Chartline menu.\n";
                break;
            }

            // These two states get only a short "Exit" body before the shared closing text.
            case 13:
            case 30:
            {
                helpText = "Exit";
                break;
            }

            default:
            {
                helpText = null;
                break;
            }
        }

        // Set before the lines are built; the next paint draws the overlay over the current
        // screen.
        helpShown = true;

        // wrap the help text to the screen width, leaving a small margin
        helpLines = bodyFont.wrap(helpText
                               + "\n\nDepending on your device, all incoming calls/text messages may be forwarded to your voicemail/inbox while using this application.\n\nFor customer support, please contact us at help@support.example.",
                               screenWidth - 4);

        // Runs last so the next paint sees the newly wrapped helpLines.
        repaint();
    }

    /**
     * Clears parent's idle worker slot and returns null, so the next startIdleWorker creates a new
     * worker.
     */
    static DelayedLoader clearIdleWorker(BillboardCanvas parent, DelayedLoader pending)
    {
        return parent.idleWorker = null;
    }
}
