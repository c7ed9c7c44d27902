import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A full-screen canvas driven as a state machine over numbered screens. setScreen releases what
 * the old screen held and builds what the new one needs.
 */
public final class BillboardCanvas extends FullCanvas {
    private Billboard billboard;
    private DelayedLoader[] entries;
    private DelayedLoader idleWorker;
    /**
     * Values above zero are handed to startIdleWorker on every animate tick; animate never resets
     * this field.
     */
    private int focusIndex;
    private int screenWidth;
    private int screenHeight;
    /**
     * A value of 0 means no screen has been entered yet, and showNotify uses it to run the
     * one-time layout.
     */
    private int screenState = 0;
    private int bottomMargin2;
    private int scrollStep;
    private int arrowHeight;
    public boolean started;
    public boolean altLayout;
    private boolean awaitingInput;
    public boolean ready;
    public boolean bioShown;
    public boolean settingsShown;

    private TextFont bodyFont;
    private TextFont boldFont;
    private TextFont bodyFont2;
    private TextFont buttonU;
    private TextFont hintFont;
    private TextFont buttonW;
    private TextFont blackBoldFont;
    private TextFont arrowFont;
    private TextFont blueBoldFont;
    private TextFont buttonA;
    private TextFont grayBoldFont;
    private TextFont captionFont;

    private boolean useSmallLayout;
    private int bottom;
    private int footerHeight;
    private int contentPadding;
    private boolean suspended;
    private boolean needsRepaint;
    private boolean historyLocked;
    /**
     * Holds Integer screen ids. The last element is the next back target.
     */
    private Vector history;
    private String appVersion;
    private int aboutY;
    private int aboutHeight;
    private int aboutContentEnd;
    private int scrollOffset;
    private int aboutStep;
    private Vector copyrightLines;
    private Vector bodyLines;
    private Vector hintLines;
    private Vector developedByLines;
    private Vector aboutExtraLines;
    private boolean alertPending;
    private boolean alertActive;
    private boolean artistLoaded;
    private int alertY;
    private int alertHeight;
    private int alertWidth;
    private int listScrollOffset;
    private int listScrollMax;
    private String message;
    private ListView messageView;
    private IconEntry currentTrack;
    private ListView lyricView;
    private String[] lyricLines;
    private ListView listView;
    private String[] listItems;
    private int[] actionCodes;
    private boolean hasActions;
    private ListView gameView;
    private String[] gameItems;
    private int[] gameIds;
    private boolean gameHasHeader;
    private ListView chartView;
    private String[] chartItems;
    private ListView backView;
    private String[] backLabels;
    private String[] backOptions;
    private Animator animator;
    private String chartTitle;
    private int[] chartIds;
    private String[] chartNames;
    private int chartCount;
    private int chartTop;
    private int chartRowHeight;
    private int chartScroll;
    private int chartSelected;
    private int chartVisibleRows;
    private boolean browserNeedsReset;
    private ListView inputMenu;
    private String[] inputLabels;
    private int[] inputCodes;
    private int checkWidth;
    private int fieldHeight;
    private int activeEditor;
    private Label artistField;
    private Label artistField2;
    private Label cityField;
    private boolean cursorVisible;
    private int artistFieldY;
    private int cityFieldY;
    private int listIndex;
    private int listCount;
    private int listSelected;
    private int inputTop;
    private int listScroll;
    private int inputBottom;
    private Vector errorLines;
    private int returnScreen;
    private int listBottom;
    private boolean hasPendingInput;
    private int cancelScreen;
    private int confirmHeight;
    private int confirmTextHeight;
    private int confirmTop;
    private int confirmScroll;
    private int confirmContentEnd;
    private Vector confirmBody;
    private Vector confirmTitle;
    private int buttonSize;
    private String[] questions;
    private String[] answers;
    private String[] buttonLabels;
    private QuizState quizState;
    private boolean[] answered;
    private int score;
    private int currentQuestion;
    private int hintIndex;
    private int answerIndex;
    private int selectedOption;
    private boolean answerCorrect;
    private Vector artistList;
    private int bottomMargin;
    private int[] barWidths;
    private int[] barHeights;
    /**
     * Index 0 is the first row of letters and index 1 the second; index 1 is -1 for a single row.
     */
    private int[] barOffsets;
    private int barX;
    private int barY;
    private int barHeight;
    private int chartRank;
    private int chartWeek;
    private int chartTotal;
    private boolean hasMoreQuestions;
    private boolean awaitingResult;
    private Vector introLines;
    private int percentScore;
    private int introY;
    private ListView artistView;
    private IconEntry artistInfo;
    private int[] artistIds;
    private ListView genreView;
    private int[] genreIds;
    private ListView nameView;
    private int[] nameIds;
    private String[] nameLabels;
    private String genreName;
    private Image[] imagesA;
    private Image[] iconImages;
    private Image headerIcon;
    private int bannerIndex;
    private int bannerCount;
    private ListView brightnessList;
    private ListView albumView;
    private String albumTitle;
    private int albumId;
    private String[] menuItems;
    private int[] menuIds;
    private ListView menuView;
    private ListView optionView;
    private String[] optionLabels;
    private int[] optionIds;
    private boolean confirmDelete;
    private int activeFieldIndex;
    private Label editorA;
    private Label editorB;
    private int buttonTwoY;
    private int buttonOneX;
    private int buttonTwoX;
    private int buttonOneWidth;
    private int buttonOneY;
    private int[] columnXs;
    private int buttonTwoWidth;
    private int buttonHeight;
    private boolean columnsReady;
    private boolean customizeSubmitExit;
    private int customizeTop;
    private int contentHeight;
    private int customizeScroll;
    private int contentLength;
    private String audioUrl;
    private ListView audioMenu;
    private String audioTitle;
    private int audioBarHeight;
    private int audioBarY;
    private boolean audioActive;
    private boolean audioPlaying;
    private boolean audioLoading;
    private boolean audioLoading2;
    private IconEntry audioDialog;
    private String artistName;
    private Marquee dialog;
    public boolean active;
    private int backScreen;
    private int menuY;
    private int bottomHeight;
    private int footerStep;
    private int footerScroll;
    private int footerContentHeight;
    private Vector okMessage;
    private ListView articleView;
    private ListView articleMenu;
    private String articleTitle;
    private int articleCount;
    private String[] articleLabels;
    private int[] articleIds;
    private int activeControl;
    private int alarmHour;
    private boolean alarmPm;
    private boolean alarmOn;
    private int alarmTextW;
    private int alarmTimeW;
    private int alarmAmW;
    private int alarmOffW;
    private int alarmX;
    private int alarmY;
    private int alarmIndex;
    private int alarmMax;
    private int alarmMode;
    private Vector trialLines;
    private int alarmRow;
    private int clockRow;
    private boolean clockFlag;
    private int bottomSpace;
    private int clockMinute;
    private int clockSecond;
    private int clockX;
    private int clockY;
    private Vector bookmarks;
    private String[] bookmarkLabels;
    private int listTop;
    /**
     * Despite its name, this holds the menu's total pixel height, not an item count.
     */
    private int listFirst;
    private int itemHeight;
    private int linesPerPage;
    private int listSelection;
    private int labelOffset;
    private Image headerImage;
    private Image arrowImage;
    private Image backgroundImage;
    private Image listBackground;
    private int backgroundY;
    private Image logoImage;
    private Image iconImage;
    private Image buttonImage;
    private int buttonWidth;
    private int imageH;
    private Image progressImage;
    private int progressWidth;
    private int progressHeight;
    private Image starImage;
    private int starWidth;
    private Image playImage;
    private int playWidth;
    private Image stopImage;
    private int stopWidth;
    private Image speakerImage;
    private int speakerWidth;
    private Image checkImage;
    private int checkImageWidth;
    private Image radioImage;
    private int radioWidth;
    private int radioHeight;
    private Image bulletImage;
    private int bulletWidth;
    private boolean logoShown;
    private String statusText;
    private boolean highlightShown;
    private String[] softKeyItems;

    private String[] homeItems = null;
    private String[] mainItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] altItems = { 
        "BUY", 
        "HELP", 
        "HOME" 
    };
    private String[] extraMenu = null;
    private String[] extraMenu2 = null;
    private String[] extraMenu3 = null;
    private String[] extraMenu4 = null;
    private String[] chartItems2 = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "GET CHART UPDATES", 
        "HOME" 
    };
    private String[] itemsA2 = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] searchItems = { 
        "SEARCH", 
        "BACK" 
    };
    private String[] itemsB2 = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] detailItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] itemsD = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] aboutItems = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "ABOUT" 
    };
    private String[] itemsA = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] itemsB = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] itemsC = { 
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
    private String[] exitItems = null;
    private String[] itemsF = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] helpItems = { 
        "HELP", 
        "HOME" 
    };
    private String[] itemsH = { 
        "BUY", 
        "SELECT", 
        "HELP", 
        "HOME" 
    };
    private String[] confirmItems = { 
        "DONE",
        "BACK" 
    };

    /**
     * These are screen ids passed to setScreen. Each must differ from the others and from the
     * literal ids used elsewhere.
     */
    private static final int ARTIST_INFO = 16;
    private static final int GENRE_LIST = 17;
    private static final int NAME_BROWSE = 18;
    private static final int ALBUM_PAGE = 24;
    private static final int INFO_PAGE = 25;
    private static final int LISTING = 26;
    private static final int AUDIO_DETAIL = 29;
    private static final int QUEUE_ADD = 30;
    private static final int PRODUCER_PAGE = 31;
    private static final int ARTICLE_PAGE = 32;
    private static final int NOTIFY_FORM = 33;
    private static final int MAIN_MENU = 23;
    private static final int OPTIONS = 28;

    public BillboardCanvas(Billboard billboard) {
        this.billboard = billboard;
        setFullScreenMode(true);
        // This is sized 36, and the screen numbers handled in setScreen run from 0 to 35.
        entries = new DelayedLoader[36];
        screenWidth = getWidth();
        screenHeight = getHeight();
        // getAppProperty returns null when the attribute is absent, and the about text then reads
        // "Version null".
        appVersion = billboard.getAppProperty("MIDlet-Version");
        historyLocked = false;
        history = new Vector();
        // This must run before the lines below that read headerImage and arrowImage.
        loadImages(0);

        String fontName = "arial14";
        String boldName = "arial14B";
        bodyFont = new TextFont(fontName, 0);
        boldFont = new TextFont(boldName, 0);
        bodyFont2 = new TextFont(fontName, 16777215);
        buttonU = new TextFont(boldName, 16777215);
        arrowFont = new TextFont(fontName, 16711683);
        blueBoldFont = new TextFont(boldName, 16711683);
        captionFont = new TextFont(fontName, 3633319);
        buttonA = new TextFont(fontName, 10066329);
        grayBoldFont = new TextFont(boldName, 10066329);
        bottomMargin2 = headerImage.getHeight();
        // This is a quarter of the arrow image width. For example, a width of 40 gives 10.
        scrollStep = arrowImage.getWidth() / 4;
        arrowHeight = arrowImage.getHeight();
        hintFont = boldFont;
        buttonW = new TextFont("arial20B", 16777215);
        blackBoldFont = new TextFont("arial20B", 0);
        alertPending = false;
        alertActive = false;
        artistLoaded = false;
        listScrollOffset = 0;
        bannerIndex = 0;
        confirmDelete = false;
        customizeSubmitExit = false;

        // This replaces the bold alias assigned above. The item height and label offset below are
        // measured with this instance.
        hintFont = new TextFont("arial14B", 0);
        itemHeight = hintFont.getHeight() + 1;
        // footerHeight is still 0 here because showNotify sets it later, so this divides the whole
        // height less 4. For example, a height of 208 with items 17 high gives 204 / 17 = 12 rows.
        linesPerPage = (this.screenHeight - this.footerHeight - 4)
                / this.itemHeight;
        // This leaves room for a one-digit number label plus 4 pixels.
        labelOffset = hintFont.stringWidth("8. ") + 4;
    }

    /**
     * This runs on every show, so full-screen mode and the height are refreshed even after the
     * first layout.
     */
    protected final void showNotify(){
        setFullScreenMode(true);
        screenHeight = getHeight();

        // screenState is 0 only until the first setScreen call, and setScreen(22) at the end of
        // this block moves it on. Later shows therefore skip this layout setup.
        if(screenState == 0) {
            useSmallLayout = this.screenWidth <= screenHeight;
            footerHeight = boldFont.getHeight() + 4;
            bottom = screenHeight - footerHeight;
            // This centres hint text in the footer. For example, if both fonts are 14 high, the
            // footer is 18 and the padding is (18 - 14) / 2 = 2.
            contentPadding = (footerHeight - hintFont.getHeight()) / 2;
            // These statics are shared by every ListView, so they are set before any list is
            // built.
            ListView.font = buttonU;
            ListView.backColor = 238;
            ListView.smallFont = bodyFont;
            ListView.selectionColor = 16502066;
            ListView.width = screenWidth;
            ListView.height = screenHeight;

            Image x = null;
            Image y = null;

            // reload the menu images whenever the orientation changed or the screen is square
            if (!useSmallLayout && this.screenWidth > this.screenHeight) {
                useSmallLayout = true;
                // An IOException is swallowed here, so x and y stay null, and headerIcon keeps its
                // earlier value if the first loads fail.
                try {
                    x = Image.createImage("/menu_bg.png");
                    y = Image.createImage("/menu_sel.png");
                    headerIcon = Image.createImage("/logo_bottom.png");
                } catch (IOException e) {}
                imagesA = splitImageFrames(x, 6);
                iconImages = splitImageFrames(y, 6);
                bottom = screenHeight - footerHeight;
            } else if (useSmallLayout && screenHeight > this.screenWidth) {
                useSmallLayout = false;
                try {
                    x = Image.createImage("/menu_bg.png");
                    y = Image.createImage("/menu_sel.png");
                    headerIcon = Image.createImage("/logo_bottom.png");
                } catch (IOException localIOException1) {}
                imagesA = splitImageFrames(x, 6);
                iconImages = splitImageFrames(y, 6);
                bottom = screenHeight - footerHeight;
            } else if(screenHeight==screenWidth){
                try {
                    x = Image.createImage("/menu_bg.png");
                    y = Image.createImage("/menu_sel.png");
                    headerIcon = Image.createImage("/logo_bottom.png");
                } catch (IOException localIOException1) {}
                imagesA = splitImageFrames(x, 6);
                iconImages = splitImageFrames(y, 6);
                bottom = screenHeight - footerHeight;
            }

            // This reclaims the replaced frame arrays before screen 22 loads its own images.
            System.gc();
            setScreen(22);
        }
    }

    public final void hideNotify() {}

    /**
     * This only records the new size. Layout values are recomputed in showNotify, and only while
     * screenState is 0.
     */
    public final void sizeChanged(int i, int j) {
        screenWidth = i;
        screenHeight = j;
    }

    /**
     * suspended stays true for the whole switch and is cleared only after the new screen is set
     * up.
     */
    public final void setScreen(int i) {
        logoShown = false;
        highlightShown = false;
        suspended = true;

        switch (screenState) {
        case 1:
            backgroundImage = null;
            releaseScreen(1);
            break;

        case 2:
            awaitingInput = false;
            alertPending = false;
            alertActive = false;
            artistLoaded = false;
            releaseScreen(2);
            break;

        // altLayout is reset on every exit from screen 3, but the release happens only when
        // history is locked.
        case 3:
            altLayout = false;
            if (historyLocked)
                releaseScreen(3);
            break;

        case 4:
            if (historyLocked) {
                releaseScreen(4);
                historyLocked = false;
            }
            break;

        case 5:
            if (historyLocked) {
                releaseScreen(5);
                historyLocked = false;
            }
            break;

        case 6:
            if (historyLocked) {
                releaseScreen(6);
                historyLocked = false;
            }
            break;

        case 7:
            if (historyLocked)
                releaseScreen(7);
            break;

        case 8:
            if (historyLocked)
                releaseScreen(8);
            break;

        // The worker is stopped before the list background is dropped.
        case 9:
            stopWorker(9);
            listBackground = null;
            if (historyLocked)
                releaseScreen(9);
            break;

        case 10:
            if (historyLocked) {
                releaseScreen(10);
                historyLocked = false;
            }
            break;

        case 11:
            stopIdleWorker();
            releaseScreen(11);
            break;

        case 12:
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
            if (historyLocked) {
                releaseScreen(16);
                historyLocked = false;
            }
            break;
        case 17:
            if (historyLocked) {
                releaseScreen(17);
                historyLocked = false;
            }
            break;
        case 18:
            if (historyLocked) {
                releaseScreen(18);
                historyLocked = false;
            }
            break;
        case 20:
            stopWorker(20);
            break;

        case 22: 
            releaseImages(22);
            break;

        case 23: 
            releaseScreen(23);
            break;
        case 24:
            if (historyLocked) {
                releaseScreen(24);
                historyLocked = false;
            }
            break;

        case 25: 
            releaseScreen(25);
            break;
        case 26: 
            if (historyLocked) {
                releaseScreen(26);
                historyLocked = false;
            }
            break;     

        case 28: 
            customizeSubmitExit = false;
            stopIdleWorker();
            releaseScreen(28);
            break;

        // The download is cancelled before the worker stops and the images are freed, so nothing
        // draws into a released bar.
        case 29: 
            if (audioActive)
                billboard.downloader.cancel();
            stopWorker(29);
            releaseImages(29);
            dialog = null;
            if (historyLocked) {
                releaseScreen(29);
                historyLocked = false;
            }
            break;

        case 30:
            releaseScreen(30);
            break;

        case 31: 
            releaseScreen(31);
            break;

        // Images are released only together with the screen, under the history lock.
        case 32:
            if (historyLocked) {
                releaseImages(32);
                releaseScreen(32);
                historyLocked = false;
            }
            break; 
        case 33: 
            settingsShown = false;
            break;
        case 34:
            releaseScreen(34);
            break;
        case 35: 
            clockFlag = false;
            stopIdleWorker();
            break;
        }

        // Teardown above used the old state. The setup below switches on the new one.
        screenState = i;

        switch (screenState) {

            case 1:
                loadImages(1);
                scrollOffset = 0;
                developedByLines = boldFont.wrap("Developed By",this.screenWidth - 4);
                copyrightLines = bodyFont.wrap("Copyright 2007\nAcme Apps Ltd.\n2007 Sample Media Group\nAll rights reserved.", this.screenWidth - 4);
                hintLines = bodyFont.wrap("Support Email:\nhelp@support.example", this.screenWidth - 4);
                bodyLines = boldFont.wrap("Channel & Charts" + "\n" + "Version " + appVersion,this.screenWidth - 4);
                break;

            // animator must be non-null here. The frame is reset after the images load and before
            // the worker starts.
            case 9:
                animator.stopped = false;
                loadImages(9);
                updateChartScroll();
                animator.frame = 0;
                startWorker(9, 500);
                break;

            case 11:
                activeEditor = 1;
                artistField = new Label(bodyFont, "", 15);
                artistField2 = new Label(bodyFont, "", 15);
                cityField = new Label(bodyFont, "", 12);
                startIdleWorker(500);
                // This is the width of twelve 'W' characters, and cityField above is created with
                // a limit of 12.
                checkWidth = bodyFont.stringWidth("WWWWWWWWWWWW");
                fieldHeight = bodyFont.getHeight() + 9;
                cursorVisible = true;
                listScroll = 0;
                activeEditor = 1;
                break;

            case 13:
                this.confirmScroll = 0;
                this.confirmTitle = this.arrowFont.wrap("Additional artist information provided by All Music Guide. Charts provided by Nielsen Entertainment.",this.screenWidth - 4);
                this.confirmBody =this.bodyFont.wrap("Are you sure you want to exit Chart Player?",this.screenWidth - 4);
                break;

            case 14:
                // answered is sized from questions, so questions must already be set before
                // entering screen 14.
                awaitingResult = true;
                hasMoreQuestions = false;
                chartRank = 0;
                buttonSize = bodyFont.getHeight() + 2;
                score = 0;
                currentQuestion = 0;
                bottomMargin = buttonU.getHeight() + 2;
                selectedOption = 0;
                answered = new boolean[questions.length];
                setupArtistList();
                break;

            case 15:
                // Thresholds: below 30, then 30 to 59, then 60 and above. For example, a score of
                // 45 picks the middle message.
                introLines = percentScore < 30 ? buttonU.wrap("You Need Lessons", screenWidth) : (percentScore < 60 ? buttonU.wrap("Not Bad For A Warm-Up Act", screenWidth) : buttonU.wrap("You're Ready For The Main Stage", screenWidth));
                // This centres the wrapped lines vertically. For example, a height of 208 with two
                // lines of 16 gives (208 - 32 - 4) / 2 = 86.
                introY = (screenHeight - introLines.size() * buttonU.getHeight() - 4) / 2;
                break;

            // Leaving for screen 20 clears all back history along with the screen data.
            case 20:
                releaseScreen(0);
                history.removeAllElements();
                billboard.startingUp = false;
                break;

            case 22:
                loadImages(22);
                billboard.initSession();
                break;

            case 23: 
                brightnessList = new ListView(null);
                brightnessList.setItems(null, LabelSet.labels);
                break;

            // Screen 27 images are loaded before the state 0 images are released.
            case 27:
                loadImages(27);
                releaseImages(0);
                startWorker(27, 3000);
                break;

            case 28:
                customizeScroll = 0;
                activeFieldIndex = 0;
                // The editors start from the billboard's stored values, with limits of 10 and 5
                // characters.
                editorA = new Label(bodyFont, billboard.msisdn, 10);
                editorB = new Label(bodyFont, billboard.zipCode, 5);
                editorB.resetCursor();
                editorA.resetCursor();
                // Button widths are measured on digit strings plus a trailing space and 2 pixels.
                buttonOneWidth = bodyFont.stringWidth("88888 ") + 2;
                columnXs = new int[2];
                buttonHeight = bodyFont.getHeight() + 4;
                buttonTwoWidth = bodyFont.stringWidth("8888888888 ") + 2;
                columnsReady = true;
                startIdleWorker(500);
                break;

            // Nothing is loaded or started unless audioActive is already set, and a failure to
            // start loading is ignored.
            case 29: 
                active = false;
                if (audioActive) {
                    loadImages(29);
                    audioBarHeight = imageH;
                    dialog = new Marquee(grayBoldFont, "LOADING AUDIO....", -1, screenWidth - 40, audioBarHeight);
                    startWorker(29, 400);
                    try {
                        billboard.downloader.startLoading(audioUrl, 0);
                    } catch (Exception exception6) {
                    }
                }
                break;

            case 30: 
                footerScroll = 0;
                okMessage = bodyFont.wrap("You are about to exit the application and download the ringtone.  Your handset may ask for some security permissions, in which you must agree to.  This may take a few moments, please be patient.",screenWidth - 2);
                break;

            // parseInt throws NumberFormatException unless alertHour is numeric. alertAmPm and
            // alertStatus must be non-null for toUpperCase, which makes these comparisons
            // case-insensitive.
            case 33:
                settingsShown = true;
                activeControl = 1;
                alarmHour = Integer.parseInt(billboard.alertHour);
                alarmPm = "AM".equals(billboard.alertAmPm.toUpperCase());
                alarmOn = "ON".equals(billboard.alertStatus.toUpperCase());
                alarmTextW = bodyFont.getHeight() + 4;
                alarmTimeW = bodyFont.stringWidth("12:00 ") + 2;
                alarmAmW = bodyFont.stringWidth("AM ") + 2;
                alarmOffW = bodyFont.stringWidth("OFF ") + 2;
                break;
            case 34:
                buildTrialMessage();
                break;
            case 35:
                loadImages(35);
                clockRow = 0;
                startIdleWorker(250);
                System.currentTimeMillis();
                break;
        }

        // This is cleared on every call, so a lock set for the screen being left affects only that
        // screen's teardown. Cases that skip the release leave the flag for this line to reset.
        historyLocked = false;
        // the new screen leaves the back history, except screen 7
        int k;
        // new Integer compares by value, so this finds boxed entries, and only the first match is
        // removed.
        if ((k = history.indexOf(new Integer(screenState))) != -1 && screenState != 7)
            history.removeElementAt(k);

        suspended = false;
        if(needsRepaint)
            repaint();
        repaint();   
    }
    /**
     * Full-screen canvas whose single paint method draws the screen chosen by screenState, then the
     * overlay and the pop-up menu on top of it. States with no case, including the initial 0, draw
     * only the overlay and menu when those are shown.
     */


    /**
     * Each scrolling screen records its top, view height, line height and content height on every
     * paint, so these fields describe the last layout drawn. needsRepaint is cleared only when the
     * whole paint finishes.
     */
    public final void paint(Graphics g) {
        try {
            // While suspended nothing is drawn. needsRepaint is left true so the skipped frame is
            // remembered.
            if (this.suspended) {
                this.needsRepaint = true;
                return;
            }
            switch (this.screenState) {
                case 1: {
                    int top = this.paintHeader(g);
                    this.aboutY = top;
                    // The visible area lies between the header and the title bar, less a 1 pixel
                    // gap. With a 208 pixel screen, a 20 pixel title bar and top at 30, it is 157
                    // pixels.
                    this.aboutHeight = this.screenHeight - this.footerHeight - 1 - this.aboutY;
                    this.aboutContentEnd = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    // Clipping to the view keeps scrolled text off the header and title bar. The
                    // clip is reset to the full screen before the title bar is drawn.
                    g.setClip(0, top, this.screenWidth, this.aboutHeight);
                    top += 2;
                    // Layout y values stay unscrolled, and the scroll offset is subtracted only
                    // when drawing, so content height measures the whole text at any scroll. Each
                    // block is centred on screenWidth / 2.
                    int y = top + this.boldFont.drawLines(g, this.developedByLines, this.screenWidth / 2, top - this.scrollOffset, this.screenHeight, 17);
                    y += 2;
                    g.drawImage(this.backgroundImage, this.screenWidth / 2, y - this.scrollOffset, 17);
                    y += this.backgroundImage.getHeight() + 10;
                    y += this.boldFont.drawLines(g, this.bodyLines, this.screenWidth / 2, y - this.scrollOffset, this.screenHeight, 17);
                    y += 10;
                    y += this.bodyFont.drawLines(g, this.hintLines, this.screenWidth / 2, y - this.scrollOffset, this.screenHeight, 17);
                    y += 10;
                    // Content height is the bottom of the footer measured from aboutY, plus 4
                    // pixels of padding.
                    this.aboutStep = y + this.bodyFont.drawLines(g, this.copyrightLines, this.screenWidth / 2, y - this.scrollOffset, this.screenHeight, 17) - this.aboutY + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // The down arrow shows while the scroll is short of contentHeight -
                    // viewHeight. With 160 pixels of content in a 100 pixel view, it shows until
                    // the scroll reaches 60.
                    this.paintTitleBarWithArrows(g, "BACK", null, this.scrollOffset != 0, this.scrollOffset < this.aboutStep - this.aboutHeight);
                    break;
                }
                case 2: {
                    final int top = this.paintHeader(g);
                    this.alertY = top;
                    this.alertHeight = this.screenHeight - this.footerHeight - 1 - this.alertY;
                    this.alertWidth = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.alertHeight);
                    this.listScrollMax = top + this.bodyFont.drawLines(g, this.aboutExtraLines, 1, top + 3 - this.listScrollOffset, this.screenHeight, 20) - this.alertY + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // A plain message offers NO/YES when confirming, EXIT when ready, and
                    // otherwise BACK/MENU. An error or info message offers only OK while
                    // awaitingInput, then the same EXIT or BACK/MENU choice.
                    if (!this.alertPending && !this.alertActive) {
                        if (this.artistLoaded) {
                            this.paintTitleBarWithArrows(g, "NO", "YES", this.listScrollOffset != 0, this.listScrollOffset < this.listScrollMax - this.alertHeight);
                        } else if (this.ready) {
                            this.paintTitleBarWithArrows(g, "EXIT", null, this.listScrollOffset != 0, this.listScrollOffset < this.listScrollMax - this.alertHeight);
                        } else {
                            this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listScrollOffset != 0, this.listScrollOffset < this.listScrollMax - this.alertHeight);
                        }
                        break;
                    }
                    if (this.awaitingInput) {
                        this.paintTitleBarWithArrows(g, null, "OK", this.listScrollOffset != 0, this.listScrollOffset < this.listScrollMax - this.alertHeight);
                        break;
                    }
                    if (this.ready) {
                        this.paintTitleBarWithArrows(g, "EXIT", null, this.listScrollOffset != 0, this.listScrollOffset < this.listScrollMax - this.alertHeight);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listScrollOffset != 0, this.listScrollOffset < this.listScrollMax - this.alertHeight);
                    break;
                }
                case 3: {
                    final int top = this.paintHeader(g);
                    this.messageView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        // While the menu is open, the arrows follow the menu selection instead of
                        // the list. Every list screen below applies the same rule.
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.messageView.canScrollUp(), this.messageView.canScrollDown());
                    break;
                }
                case 4: {
                    // The y returned by paintItem, below the header, is where the list begins. The
                    // list gets all the height down to the title bar.
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.lyricView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.lyricView.canScrollUp(), this.lyricView.canScrollDown());
                    break;
                }
                case 5: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.listView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listView.canScrollUp(), this.listView.canScrollDown());
                    break;
                }
                case 6: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.gameView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.gameView.canScrollUp(), this.gameView.canScrollDown());
                    break;
                }
                case 7: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.chartView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.chartView.canScrollUp(), this.chartView.canScrollDown());
                    break;
                }
                case 8: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.backView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.backView.canScrollUp(), this.backView.canScrollDown());
                    break;
                }
                case 9: {
                    final int top = this.paintItem(g, this.paintHeader(g), 0);
                    g.drawImage(this.listBackground, 0, top, 20);
                    final int chartY = top + this.backgroundY;
                    final int selection = this.animator.selectedIndex;
                    final int scroll = this.chartScroll;
                    this.chartTop = chartY;
                    this.chartRowHeight = this.screenHeight - this.footerHeight - this.chartTop;
                    // The chart's last scroll row is measured only once after browserNeedsReset is
                    // set, because it depends on the view height computed just above. It is one
                    // less than the row count rowsFor reports for that height.
                    if (this.browserNeedsReset) {
                        this.chartSelected = this.animator.grid.rowAt(this.chartRowHeight) - 1;
                        this.browserNeedsReset = false;
                    }
                    g.setClip(0, chartY, this.screenWidth, this.chartRowHeight);
                    this.animator.grid.setSelection(selection, -2);
                    // The grid is drawn shifted up by the scroll value and clipped to the area
                    // below the chart header.
                    this.animator.grid.paint(g, 0, chartY - scroll);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    // The chart always shows both arrows, whatever its scroll position.
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", true, true);
                    break;
                }
                case 10: {
                    final int top = this.paintItem(g, this.paintHeader(g), 0);
                    this.inputMenu.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.inputMenu.canScrollUp(), this.inputMenu.canScrollDown());
                    break;
                }
                case 11: {
                    // The three search fields are stacked. Their screen y positions, with the
                    // scroll already subtracted, are stored in artistFieldY, inputBottom and
                    // cityFieldY.
                    int top = this.paintItem(g, this.paintHeader(g), 3);
                    top += 3;
                    this.inputTop = top;
                    this.listIndex = this.screenHeight - this.footerHeight - 1 - this.inputTop;
                    // Scrolling here moves by one field height rather than one text line.
                    this.listCount = this.fieldHeight;
                    g.setClip(0, top, this.screenWidth, this.listIndex);
                    int y = top + this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter Artist:", this.screenWidth), 2, top - this.listScroll, this.screenHeight, 20);
                    y++;
                    // The focused field gets the highlight colour and the others get black.
                    // activeEditor runs from 1 to 3 for artist, venue and city.
                    g.setColor((this.activeEditor == 1) ? 16502066 : 0);
                    g.drawRect(2, y - this.listScroll, this.checkWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.artistField.toString(), 4, y + 3 - this.listScroll, 20);
                    this.bodyFont.drawString(g, " OR", this.checkWidth + 4, y + 3 - this.listScroll, 20);
                    // The cursor is a vertical line inside the box, inset 1 pixel at the top and 2
                    // at the bottom. Its x is the input's cursor x plus the 4 pixel text inset.
                    if (this.cursorVisible && this.activeEditor == 1) {
                        final int cursorX = 4 + this.artistField.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.listScroll, cursorX, y + this.fieldHeight - 2 - this.listScroll);
                    }
                    this.artistFieldY = y - this.listScroll;
                    y += this.fieldHeight + 4;
                    y += this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter Venue/Event:", this.screenWidth), 2, y - this.listScroll, this.screenHeight, 20);
                    y++;
                    g.setColor((this.activeEditor == 2) ? 16502066 : 0);
                    g.drawRect(2, y - this.listScroll, this.checkWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.artistField2.toString(), 4, y + 3 - this.listScroll, 20);
                    this.bodyFont.drawString(g, " OR", this.checkWidth + 4, y + 3 - this.listScroll, 20);
                    if (this.cursorVisible && this.activeEditor == 2) {
                        final int cursorX = 4 + this.artistField2.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.listScroll, cursorX, y + this.fieldHeight - 2 - this.listScroll);
                    }
                    this.inputBottom = y - this.listScroll;
                    y += this.fieldHeight + 4;
                    y += this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter City:", this.screenWidth), 2, y - this.listScroll, this.screenHeight, 20);
                    y++;
                    g.setColor((this.activeEditor == 3) ? 16502066 : 0);
                    g.drawRect(2, y - this.listScroll, this.checkWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.cityField.toString(), 4, y + 3 - this.listScroll, 20);
                    if (this.cursorVisible && this.activeEditor == 3) {
                        final int cursorX = 4 + this.cityField.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.listScroll, cursorX, y + this.fieldHeight - 2 - this.listScroll);
                    }
                    this.cityFieldY = y - this.listScroll;
                    // Content ends 4 pixels below the city field.
                    this.listSelected = y + this.fieldHeight - this.inputTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // Arrows reflect focus rather than scroll: there is no up arrow on the first
                    // field and no down arrow on the last.
                    this.paintTitleBarWithArrows(g, "BACK", "SEARCH", this.activeEditor != 1, this.activeEditor != 3);
                    break;
                }
                case 12: {
                    // hasPendingInput is recomputed on every paint and is true exactly when no
                    // errorLines are set. A fatal error offers only EXIT; otherwise BACK and EXIT
                    // are offered.
                    this.hasPendingInput = false;
                    final int y = this.paintHeader(g) + 3;
                    if (this.errorLines != null) {
                        this.bodyFont.drawLines(g, this.errorLines, 2, y, this.screenHeight, 20);
                    } else {
                        this.hasPendingInput = true;
                        this.bodyFont.drawString(g, "Chartline Application Error.  Please restart Chartline", 2, y, 20);
                    }
                    if (this.hasPendingInput) {
                        this.paintTitleBar(g, "EXIT", null);
                        break;
                    }
                    this.paintTitleBar(g, "BACK", "EXIT");
                    break;
                }
                case 13: {
                    int top = this.paintHeader(g);
                    this.confirmHeight = top;
                    this.confirmTextHeight = this.screenHeight - this.footerHeight - 1 - this.confirmHeight;
                    this.confirmTop = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.confirmTextHeight);
                    top += 5;
                    final int y = top + (this.arrowFont.drawLines(g, this.confirmTitle, 2, top - this.confirmScroll, this.screenHeight, 20) + 5);
                    // Unlike the other text screens, the prompt's content height carries no extra
                    // bottom padding.
                    this.confirmContentEnd = y + this.bodyFont.drawLines(g, this.confirmBody, 2, y - this.confirmScroll, this.screenHeight, 20) - this.confirmHeight;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // YES is on the left soft key and NO on the right, the reverse of the confirm
                    // message.
                    this.paintTitleBarWithArrows(g, "YES", "NO", this.confirmScroll != 0, this.confirmScroll < this.confirmContentEnd - this.confirmTextHeight);
                    break;
                }
                case 14: {
                    int top = this.paintItem(g, this.paintHeader(g), 4);
                    // The counter is 1-based, so currentQuestion 0 of 10 questions reads "1 of 10".
                    // It is placed at x screenWidth - 1, just above the question area.
                    this.bodyFont.drawString(g, new StringBuffer().append(this.currentQuestion + 1).append(" of ").append(this.questions.length).toString(), this.screenWidth - 1, top - 1, 40);
                    top += 3;
                    final int questionTop = top;
                    // Question text wraps to screenWidth - 2 to fit after the 2 pixel left margin.
                    int y = questionTop + (this.bodyFont.drawLines(g, this.bodyFont.wrap(this.questions[this.currentQuestion], this.screenWidth - 2), 2, questionTop, this.screenHeight, 20) + 3);
                    y += this.drawIndexBar(g, y);
                    if (this.artistList != null) {
                        // Feedback that does not fit below the answers replaces the question area
                        if (this.bottom - this.bottomMargin - this.boldFont.getHeight() - 4 - y < this.bodyFont.measureLines(this.artistList)) {
                            g.setColor(16777215);
                            // The white fill erases the question and index bar already drawn. The
                            // options and the score bar are drawn afterwards, on top of it.
                            g.fillRect(0, questionTop, this.screenWidth, this.screenHeight);
                            y = questionTop + this.bodyFont.drawLines(g, this.artistList, 2, questionTop, this.screenHeight, 20);
                        } else {
                            y += this.bodyFont.drawLines(g, this.artistList, 2, y + 2, this.screenHeight, 20);
                        }
                    }
                    this.drawOptionList(g, y);
                    g.setColor(16711683);
                    // The score bar is drawn after the options, so a long option list cannot cover
                    // it.
                    g.fillRect(0, this.bottom - this.bottomMargin, this.screenWidth, this.bottomMargin);
                    this.buttonU.drawString(g, new StringBuffer().append("SCORE: ").append(this.score).toString(), this.screenWidth / 2, this.bottom - 2, 33);
                    g.setColor(0);
                    g.drawLine(0, this.bottom - this.bottomMargin, this.screenWidth, this.bottom - this.bottomMargin);
                    // Answer arrows appear only while answering and are bounded by the answers
                    // array.
                    if (this.awaitingResult) {
                        this.paintTitleBarWithArrows(g, "QUIT", null, this.hintIndex > 0, this.hintIndex < this.answers.length - 1);
                        break;
                    }
                    this.paintTitleBar(g, "QUIT", null);
                    break;
                }
                case 15: {
                    this.paintItem(g, this.paintHeader(g), 4);
                    // introY is not computed here and must be set before this screen is
                    // painted.
                    final int introY = this.introY;
                    g.setColor(16711683);
                    // The band covers the score line, the result lines and 6 pixels more.
                    g.fillRect(0, introY, this.screenWidth, this.buttonU.getHeight() + this.buttonU.measureLines(this.introLines) + 6);
                    g.setColor(0);
                    g.drawLine(0, this.introY, this.screenWidth, this.introY);
                    this.buttonU.drawString(g, new StringBuffer().append("You Scored ").append(this.percentScore).append("%").toString(), this.screenWidth / 2, introY + 2, 17);
                    int y = introY + (this.buttonU.getHeight() + 4);
                    y += this.buttonU.drawLines(g, this.introLines, this.screenWidth / 2, y + 2, this.screenHeight, 17) + 5;
                    g.setColor(0);
                    // The divider sits 4 pixels above y, inside the 5 pixel gap added after the
                    // result lines.
                    g.drawLine(0, y - 4, this.screenWidth, y - 4);
                    this.bodyFont.drawLines(g, this.bodyFont.wrap("New questions become available every Wednesday.", this.screenWidth), 2, y, this.screenHeight, 20);
                    this.paintTitleBar(g, "QUIT", null);
                    break;
                }
                case 16: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.artistView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.artistView.canScrollUp(), this.artistView.canScrollDown());
                    break;
                }
                case 17: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.genreView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.genreView.canScrollUp(), this.genreView.canScrollDown());
                    break;
                }
                case 18: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.nameView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.nameView.canScrollUp(), this.nameView.canScrollDown());
                    break;
                }
                case 20: {
                    g.setColor(16777215);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.headerIcon, 0, 0, 20);
                    g.setColor(0);
                    g.drawLine(this.headerIcon.getWidth(), 0, this.headerIcon.getWidth(), this.screenHeight - this.footerHeight);
                    final int tabX = this.headerIcon.getWidth() + 1;
                    int tabY = 0;
                    // Exactly six tabs are drawn, so imagesA, iconImages and
                    // LabelSet.itemTitles need at least six entries.
                    for (int tab = 0; tab < 6; ++tab) {
                        g.setColor(0);
                        g.drawLine(tabX, tabY, this.screenWidth, tabY);
                        g.setColor(16777215);
                        g.drawLine(tabX, tabY + 1, this.screenWidth, tabY + 1);
                        // Tab 3 is only shown when the billboard is active
                        if (this.billboard.active || tab != 3) {
                            Image image;
                            TextFont textFont;
                            if (tab == this.bannerIndex) {
                                image = this.iconImages[tab];
                                textFont = this.buttonW;
                            } else {
                                image = this.imagesA[tab];
                                textFont = this.blackBoldFont;
                            }
                            g.drawImage(image, tabX, tabY + 2, 20);
                            textFont.drawString(g, LabelSet.itemTitles[tab], tabX + 2, tabY + image.getHeight(), 36);
                            // A hidden tab does not advance tabY, so the tabs below it move up.
                            // Its separator lines are still drawn, on the same row as the next
                            // tab's.
                            tabY += image.getHeight() + 2;
                        }
                    }
                    g.setColor(0);
                    g.drawLine(tabX, tabY, this.screenWidth, tabY);
                    g.setColor(16777215);
                    g.drawLine(tabX, tabY + 1, this.screenWidth, tabY + 1);
                    // With tab 3 hidden, a 10 pixel strip is filled just below the closing
                    // separator.
                    if (!this.billboard.active) {
                        tabY += 2;
                        g.setColor(12439514);
                        g.fillRect(tabX, tabY, this.screenWidth, 10);
                    }
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "EXIT", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    // Arrows follow bannerIndex over 0 to 5, even while tab 3 is hidden.
                    this.paintTitleBarWithArrows(g, "EXIT", "MENU", this.bannerIndex != 0, this.bannerIndex != 5);
                    break;
                }
                case 22: {
                    g.setColor(0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
                    g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 23: {
                    final int top = this.paintItem(g, this.paintHeader(g), 5);
                    this.brightnessList.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.brightnessList.canScrollUp(), this.brightnessList.canScrollDown());
                    break;
                }
                case 24: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    // A failure while painting this list is swallowed. If the list is null, the
                    // whole paint returns at once: no title bar, overlay or menu is drawn, and
                    // needsRepaint keeps its old value.
                    try {
                        this.albumView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    } catch (Exception ex) {
                        if (this.albumView == null) {
                            return;
                        }
                    }
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.albumView.canScrollUp(), this.albumView.canScrollDown());
                    break;
                }
                case 25: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    this.menuView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuView.canScrollUp(), this.menuView.canScrollDown());
                    break;
                }
                case 26: {
                    final int top = this.paintHeader(g);
                    // While confirmDelete is set, the list is replaced by a delete prompt with
                    // BACK/OK and no arrows.
                    if (this.confirmDelete) {
                        int y = this.paintItem(g, top, 5);
                        y += 3;
                        this.bodyFont.drawString(g, "Select OK to delete Alert.", 2, y, 20);
                        this.paintTitleBar(g, "BACK", "OK");
                        break;
                    }
                    final int listTop = this.paintItem(g, top, 5);
                    this.optionView.paint(g, listTop, this.screenHeight - listTop - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.optionView.canScrollUp(), this.optionView.canScrollDown());
                    break;
                }
                case 27: {
                    g.setColor(0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.iconImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    this.bodyFont2.drawString(g, "(c) 2007 Acme Wireless Corp", this.screenWidth / 2, 10, 17);
                    this.bodyFont2.drawString(g, "acmewireless.example/chartline", this.screenWidth / 2, this.screenHeight - 20, 17);
                    break;
                }
                case 28: {
                    final int top = this.paintItem(g, this.paintHeader(g), 5);
                    g.setColor(238);
                    g.fillRect(0, top, this.screenWidth, this.buttonU.getHeight() + 2);
                    this.buttonU.drawString(g, "Customize", this.screenWidth / 2, top + 2, 17);
                    int y = top + (this.buttonU.getHeight() + 2);
                    g.setColor(0);
                    g.drawLine(0, y, this.screenWidth, y);
                    y++;
                    this.customizeTop = y;
                    this.contentHeight = this.screenHeight - this.footerHeight - 1 - this.customizeTop;
                    g.setClip(0, y, this.screenWidth, this.contentHeight);
                    // The phone box border shows validity, with one colour when valid and another
                    // when not. The zip box below uses the focus colour instead.
                    g.setColor(this.editorA.isValid() ? 65280 : 16711683);
                    final int phoneY = y + (this.bodyFont.drawLines(g, this.bodyFont.wrap("Phone Number (with area code)", this.screenWidth), 2, y + 2 - this.customizeScroll, this.screenHeight, 20) + 5);
                    g.drawRect(2, phoneY - this.customizeScroll, this.buttonTwoWidth, this.buttonHeight);
                    this.bodyFont.drawString(g, this.editorA.toString(), 4, phoneY + 3 - this.customizeScroll, 20);
                    this.buttonTwoX = 2;
                    // buttonTwoY and buttonOneY are screen positions with the scroll subtracted.
                    // columnXs holds the unscrolled offsets.
                    this.buttonTwoY = phoneY - this.customizeScroll;
                    this.columnXs[0] = phoneY;
                    if (this.columnsReady && this.activeFieldIndex == 0) {
                        final int cursorX = this.editorA.getCursorX() + 4;
                        g.drawLine(cursorX, phoneY + 1 - this.customizeScroll, cursorX, phoneY + this.buttonHeight - 2 - this.customizeScroll);
                    }
                    final int zipY = phoneY + (this.buttonHeight + 3);
                    // The zip box starts where the "Enter Zip: " label ends, so its x depends on
                    // the font's widths.
                    final int zipX = this.bodyFont.drawString(g, "Enter Zip: ", 2, zipY + 3 - this.customizeScroll, 20);
                    g.setColor((this.activeFieldIndex == 1) ? 16502066 : 0);
                    g.drawRect(zipX, zipY - this.customizeScroll, this.buttonOneWidth, this.buttonHeight);
                    this.bodyFont.drawString(g, this.editorB.toString(), zipX + 3, zipY + 3 - this.customizeScroll, 20);
                    this.buttonOneX = zipX;
                    this.buttonOneY = zipY - this.customizeScroll;
                    this.columnXs[1] = zipY;
                    if (this.columnsReady && this.activeFieldIndex == 1) {
                        final int cursorX = zipX + this.editorB.getCursorX() + 3;
                        g.drawLine(cursorX, zipY + 1 - this.customizeScroll, cursorX, zipY + this.buttonHeight - 2 - this.customizeScroll);
                    }
                    final int noteY = zipY + (this.buttonHeight + 3);
                    this.contentLength = noteY + (this.bodyFont.drawLines(g, this.bodyFont.wrap("This information is required and will be used if you opt-in for personalized text message alerts.", this.screenWidth), 2, noteY + 2 - this.customizeScroll, this.screenHeight, 20) + 5) - this.customizeTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // During setup the left key reads EXIT instead of BACK.
                    if (this.customizeSubmitExit) {
                        if (this.highlightShown) {
                            this.paintTitleBarWithArrows(g, "EXIT", "DONE", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                            break;
                        }
                        // columnXs.length sets the last focus index, so the down arrow
                        // disappears on the final field.
                        this.paintTitleBarWithArrows(g, "EXIT", "DONE", this.activeFieldIndex != 0, this.activeFieldIndex != this.columnXs.length - 1);
                        break;
                    } else {
                        if (this.highlightShown) {
                            this.paintTitleBarWithArrows(g, "BACK", "DONE", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                            break;
                        }
                        this.paintTitleBarWithArrows(g, "BACK", "DONE", this.activeFieldIndex != 0, this.activeFieldIndex != this.columnXs.length - 1);
                        break;
                    }
                }
                case 29: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    // The list is shortened by audioBarHeight, and the value its paint returns is
                    // passed to drawAudioBar.
                    this.drawAudioBar(g, this.audioMenu.paint(g, top, this.screenHeight - top - this.footerHeight - this.audioBarHeight));
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.audioMenu.canScrollUp(), this.audioMenu.canScrollDown());
                    break;
                }
                case 30: {
                    int top = this.paintHeader(g);
                    this.menuY = top;
                    this.bottomHeight = this.screenHeight - this.footerHeight - 1 - this.menuY;
                    this.footerStep = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.bottomHeight);
                    top += 5;
                    this.footerContentHeight = top + this.bodyFont.drawLines(g, this.okMessage, 2, top - this.footerScroll, this.screenHeight, 20) - this.menuY;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // OK is on the left soft key and CANCEL on the right.
                    this.paintTitleBarWithArrows(g, "OK", "CANCEL", this.footerScroll != 0, this.footerScroll < this.footerContentHeight - this.bottomHeight);
                    break;
                }
                case 31: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    this.articleView.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.articleView.canScrollUp(), this.articleView.canScrollDown());
                    break;
                }
                case 32: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    this.articleMenu.paint(g, top, this.screenHeight - top - this.footerHeight);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.articleMenu.canScrollUp(), this.articleMenu.canScrollDown());
                    break;
                }
                case 33: {
                    final int top = this.paintItem(g, this.paintHeader(g), 5);
                    g.setColor(238);
                    g.fillRect(0, top, this.screenWidth, this.buttonU.getHeight() + 2);
                    this.buttonU.drawString(g, "SMS Preferences", this.screenWidth / 2, top + 2, 17);
                    int y = top + (this.buttonU.getHeight() + 2);
                    g.setColor(0);
                    g.drawLine(0, y, this.screenWidth, y);
                    y += 6;
                    this.bodyFont.drawString(g, "Time of the day:", 2, y, 20);
                    // Rows are spaced by the bold font's height, although the labels use the body
                    // font.
                    final int timeY = y + (this.boldFont.getHeight() + 3);
                    g.setColor((this.activeControl == 1) ? 16502066 : 0);
                    // Each value box is framed by drawRightSlope and drawLeftSlope, and the x each
                    // returns chains the layout. The hour box starts 2 pixels after the slope
                    // drawn from x 8.
                    final int hourX = this.drawRightSlope(g, timeY, 8) + 2;
                    g.drawRect(hourX, timeY, this.alarmTimeW, this.alarmTextW);
                    this.bodyFont.drawString(g, new StringBuffer().append(this.alarmHour).append(":00").toString(), hourX + 4, timeY + 3, 20);
                    this.alarmX = hourX;
                    this.alarmMax = timeY;
                    // The AM/PM group starts 17 pixels past the end of the hour's closing slope.
                    // It shares the hour row, so only its x is stored.
                    final int ampmLeft = this.drawLeftSlope(g, timeY, hourX + (this.alarmTimeW + 3)) + 17;
                    g.setColor((this.activeControl == 2) ? 16502066 : 0);
                    final int ampmX = this.drawRightSlope(g, timeY, ampmLeft) + 2;
                    g.drawRect(ampmX, timeY, this.alarmAmW, this.alarmTextW);
                    this.alarmY = ampmX;
                    this.bodyFont.drawString(g, this.alarmPm ? "AM" : "PM", ampmX + 3, timeY + 3, 20);
                    this.drawLeftSlope(g, timeY, this.alarmAmW + ampmX + 3);
                    final int switchLabelY = timeY + (this.alarmTextW + 2);
                    this.bodyFont.drawString(g, "Turn ON/OFF:", 2, switchLabelY, 20);
                    final int switchY = switchLabelY + (this.boldFont.getHeight() + 3);
                    g.setColor((this.activeControl == 3) ? 16502066 : 0);
                    final int switchX = this.drawRightSlope(g, switchY, 8) + 2;
                    g.drawRect(switchX, switchY, this.alarmOffW, this.alarmTextW);
                    this.alarmIndex = switchX;
                    this.alarmMode = switchY;
                    this.bodyFont.drawString(g, this.alarmOn ? "ON" : "OFF", switchX + 4, switchY + 3, 20);
                    this.drawLeftSlope(g, switchY, this.alarmOffW + switchX + 3);
                    if (this.highlightShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "DONE", this.listSelection != 0, this.listSelection != this.bookmarkLabels.length - 1);
                        break;
                    }
                    // activeControl runs from 1 to 3 (hour, AM/PM, on/off), and the arrows hide at
                    // either end.
                    this.paintTitleBarWithArrows(g, "BACK", "DONE", this.activeControl != 1, this.activeControl != 3);
                    break;
                }
                case 34: {
                    final int y = this.paintHeader(g) + 5;
                    this.bodyFont.drawLines(g, this.trialLines, 1, y + 3, this.screenHeight, 20);
                    this.paintTitleBar(g, "BUY", "TRIAL");
                    break;
                }
                case 35: {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setColor(16777215);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    final int imageX = (this.screenWidth - this.radioWidth) / 2;
                    final int imageY = (this.screenHeight - this.radioHeight) / 2;
                    g.drawImage(this.radioImage, imageX, imageY, 20);
                    // Progress dots, 9 pixels apart, revealed by clipping the dot strip
                    int firstDot = 0;
                    if (this.clockRow > 3) {
                        firstDot = this.clockRow - 3;
                    }
                    int lastDot;
                    if ((lastDot = this.clockRow) > 3) {
                        lastDot = 3;
                    }
                    // The dot strip starts at the right edge of the loading image. It is centred a
                    // quarter of the image height below the screen middle.
                    final int dotsX = (this.screenWidth + this.radioWidth) / 2;
                    final int dotsY = this.screenHeight / 2 + this.radioHeight / 4;
                    // For clockRow 2 the clip starts at dotsX and is 19 pixels wide, revealing
                    // two dots. For step 4, firstDot is 1 and lastDot 3, so the clip starts 9
                    // pixels in and is again 19 wide.
                    g.setClip(dotsX + firstDot * 9, dotsY - this.bulletWidth / 2, 9 * (lastDot - firstDot) + 1, this.bulletWidth);
                    g.drawImage(this.bulletImage, dotsX, dotsY - this.bulletWidth / 2, 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // No soft keys are offered while clockFlag or billboard.startingUp is set.
                    // Otherwise BACK is offered.
                    if (this.clockFlag) {
                        this.paintTitleBar(g, null, null);
                        break;
                    }
                    if (this.billboard.startingUp) {
                        this.paintTitleBar(g, null, null);
                        break;
                    }
                    this.paintTitleBar(g, "BACK", null);
                    break;
                }
            }
            // The overlay is painted over whichever screen was drawn and replaces its title bar
            // with BACK. The menu is painted after it and so stays on top.
            if (this.logoShown) {
                int top = this.paintHeader(g);
                this.bottomSpace = top;
                this.clockMinute = this.screenHeight - this.footerHeight - 1 - this.bottomSpace;
                this.clockSecond = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                g.setClip(0, top, this.screenWidth, this.clockMinute);
                top += 2;
                if (this.bookmarks != null) {
                    top += this.bodyFont.drawLines(g, this.bookmarks, 2, top - this.clockX, this.screenHeight - this.footerHeight, 20);
                }
                // With no bookmarks the content height is only the 2 pixel top gap plus 4, so
                // no down arrow shows.
                this.clockY = top - this.bottomSpace + 4;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.paintTitleBarWithArrows(g, "BACK", null, this.clockX != 0, this.clockX < this.clockY - this.clockMinute);
            }
            if (this.highlightShown) {
                // The menu is anchored to the right edge, directly above the title bar.
                final int menuX = this.screenWidth - this.listTop;
                int y = this.screenHeight - this.footerHeight - this.listFirst;
                g.setColor(10268611);
                g.fillRect(menuX, y, this.listTop, this.listFirst);
                g.setColor(0);
                g.drawLine(menuX, y, menuX, y + this.listFirst);
                g.drawLine(menuX, y + this.listFirst, menuX + this.listTop, y + this.listFirst);
                // Window of visible menu entries around the selected one
                final int length = this.bookmarkLabels.length;
                int first;
                int end;
                // With 10 items and linesPerPage 5 the window holds 4 items. Index 3 shows
                // items 3 to 6, and any index from 6 on shows 6 to 9. Only when all items fit are
                // linesPerPage of them shown.
                if (length <= this.linesPerPage) {
                    first = 0;
                    end = length;
                } else {
                    if (this.listSelection < length - (this.linesPerPage - 1)) {
                        first = this.listSelection;
                        end = first + (this.linesPerPage - 1);
                    } else {
                        first = length - (this.linesPerPage - 1);
                        end = length;
                    }
                }
                for (int item = first; item < end; ++item) {
                    g.setColor(0);
                    // Each entry starts with a black rule and a white line, followed by 2 pixels
                    // before the text.
                    g.drawLine(menuX, y, menuX + this.listTop, y);
                    ++y;
                    if (item == this.listSelection) {
                        g.setColor(16502066);
                        // The selected entry is filled with the highlight colour over its item
                        // height plus 2 pixels.
                        g.fillRect(menuX + 1, y, this.listTop, this.itemHeight + 2);
                    }
                    g.setColor(16777215);
                    g.drawLine(menuX + 1, y, menuX + this.listTop, y);
                    y += 2;
                    // Number prefixes are drawn only for the first nine items, giving "1. " to "9.
                    // ". labelOffset must leave room for them.
                    if (item < 9) {
                        final String number = new StringBuffer().append(Integer.toString(item + 1)).append(". ").toString();
                        this.hintFont.drawString(g, number, menuX + 4, y + 1, 20);
                    }
                    this.hintFont.drawString(g, this.bookmarkLabels[item], menuX + this.labelOffset, y + 1, 20);
                    y += this.itemHeight;
                }
            }
            this.needsRepaint = false;
        } catch (Throwable t) {
            this.repaint();
        }
    }
    /**
     * Full-screen Nokia canvas. screenState selects which view currently handles input, and
     * highlightShown marks the popup menu that overlays every view.
     */


    /**
     * Turns a pointer release into the same actions the keys trigger. It does nothing on devices
     * without pointer events. In order: the popup menu is tested first, then the logo arrows, then
     * the current view chosen by screenState, and last the two soft-key zones in the bottom band.
     */
    public final void pointerReleased(int x, int y) {
        if (hasPointerEvents()) {
            try {
                int itemY1;
                if (highlightShown) {
                    // Popup items are stacked upward from the footer on a pitch of itemHeight + 2.
                    // The y test includes the 2-pixel gap below each item. Only the item that is
                    // already hovered reacts, so a tap never changes which item is active.
                    itemY1 = screenHeight - footerHeight - listFirst;
                    for (int i = 0; i < bookmarkLabels.length; i++) {
                        if (i == listSelection && x > screenWidth - listTop && x < screenWidth && y > itemY1 && y < itemY1 + itemHeight + 2) {
                            // The popup item index is 0-based, but handleKey receives it 1-based.
                            handleKey(i + 1);
                        }
                        itemY1 += itemHeight + 2;
                    }
                }
                if (logoShown) {
                    // With the logo shown, a tap outside the bottom band returns at once. It never
                    // reaches the view switch or the soft-key zones, so list taps above the band
                    // are ignored in every state.
                    if (y <= bottom + contentPadding || y >= screenHeight) {
                        return;
                    }
                    // The two arrow strips flank the centre of the bottom band with a 3-pixel dead
                    // gap between them. With screenWidth 176 and scrollStep 20, the left strip is
                    // x 68..86 and the right strip is x 90..108. The view switch below still runs
                    // for the same tap, so one tap also scrolls the current view.
                    if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                        if (clockX > 0) {
                            // Clamped step: clockX never goes below 0. For example, clockX 3 with
                            // step 5 becomes 0.
                            clockX -= Math.min(clockSecond, clockX);
                            repaint();
                        }
                    } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1 && clockX < clockY - clockMinute) {
                        // Clamped step: clockX never exceeds clockY - clockMinute.
                        clockX += Math.min(clockSecond, clockY - clockMinute - clockX);
                        repaint();
                    }
                }
                // Each state uses only its own list, so that list must exist while the state is
                // current. States not listed here get only the popup and soft-key handling.
                switch (screenState) {

                    case 1:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (scrollOffset > 0) {
                                    // scrollOffset stays in 0..aboutStep - aboutHeight. With
                                    // aboutStep 100, aboutHeight 40 and aboutContentEnd 25, going down
                                    // from 10 gives 35 and then 60, and stops there.
                                    scrollOffset -= Math.min(aboutContentEnd, scrollOffset);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1 && scrollOffset < aboutStep - aboutHeight) {
                                scrollOffset += Math.min(aboutContentEnd, aboutStep - aboutHeight - scrollOffset);
                                repaint();
                            }
                        }
                        break;

                    case 3:
                        itemY1 = -1;
                        // Item hits are ignored while the popup is open, so a tap on the popup
                        // never falls through to the list underneath. getItemAt returns -1 for no
                        // hit.
                        if (!highlightShown && (itemY1 = messageView.getItemAt(x, y)) > -1) {
                            runMenuAction(itemY1);
                        }
                        // This test runs even after an item hit. The arrow strips lie below bottom
                        // + contentPadding.
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    // While the popup is open, the arrows move the hover instead
                                    // of the list. The hover stays in 0..bookmarkLabels.length - 1.
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (messageView.canScrollUp()) {
                                    messageView.setSelected(messageView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (messageView.canScrollDown()) {
                                    messageView.setSelected(messageView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 4:
                        int itemY2 = -1;
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (lyricView.canScrollUp()) {
                                    lyricView.setSelected(lyricView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (lyricView.canScrollDown()) {
                                    lyricView.setSelected(lyricView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 5:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = listView.getItemAt(x, y)) > -1) {
                            playListItem(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (listView.canScrollUp()) {
                                    listView.setSelected(listView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (listView.canScrollDown()) {
                                    listView.setSelected(listView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 6:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = gameView.getItemAt(x, y)) > -1) {
                            selectGameItem(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (gameView.canScrollUp()) {
                                    gameView.setSelected(gameView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (gameView.canScrollDown()) {
                                    gameView.setSelected(gameView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 7:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (chartView.canScrollUp()) {
                                    chartView.setSelected(chartView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (chartView.canScrollDown()) {
                                    chartView.setSelected(chartView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 8:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = backView.getItemAt(x, y)) > -1) {
                            openDetail(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (backView.canScrollUp()) {
                                    backView.setSelected(backView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (backView.canScrollDown()) {
                                    backView.setSelected(backView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 9:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else {
                                    moveChartSelectionUp();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else {
                                    moveChartSelectionDown();
                                }
                            }
                            // In this state a tap in the bottom band is used only by the arrows.
                            // It never reaches the row hit test below.
                            break;
                        }

                        if (!highlightShown) {
                            animator.grid.rowAt(chartRowHeight);
                            // the row index is shifted by the scroll offset only once the row is hit
                            for (itemY1 = 0; itemY1 < animator.grid.getRowCount(); itemY1++) {
                                // A row counts only if the tap lies inside its span and above the
                                // bottom of the browser area (chartTop + chartRowHeight). The
                                // entry plays only when that shifted index equals the grid's
                                // selected row, so tapping a row that is not selected does
                                // nothing.
                                if (y > animator.grid.getRowTop(itemY1) + chartTop && y <= animator.grid.getRowBottom(itemY1) + chartTop && y <= chartTop + chartRowHeight && (itemY1 += chartVisibleRows) == animator.grid.getSelectedRow()) {
                                    playChartEntry(itemY1);
                                    break;
                                }
                            }
                        }
                        break;

                    case 10:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = inputMenu.getItemAt(x, y)) > -2) {
                            openSearchItem(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (inputMenu.canScrollUp()) {
                                    inputMenu.setSelected(inputMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (inputMenu.canScrollDown()) {
                                    inputMenu.setSelected(inputMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 11:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else {
                                    scrollUp();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else {
                                    scrollDown();
                                }
                            }
                        }
                        break;

                    case 14:
                        // Answer rows start at chartTotal and sit chartWeek apart. With chartTotal
                        // 40 and chartWeek 20, option 1 covers y 61..79. Only the option that is
                        // already selected answers.
                        if (y > chartTotal && y < bottom - bottomMargin) {
                            for (int i = 0; i < buttonLabels.length; i++) {
                                if (hasMoreQuestions) {
                                    // When hasMoreQuestions is set the rows start at barX -
                                    // chartRank, each barHeight tall with a 1 pixel gap.
                                    if (y > barX + i * (barHeight + 1) - chartRank
                                            && y < barX + barHeight + i * (barHeight + 1) - chartRank
                                            && i == selectedOption) {
                                        answerQuestion();
                                    }
                                } else if (y > chartTotal + i * chartWeek
                                        && y < chartTotal + chartWeek + i * chartWeek
                                        && i == selectedOption) {
                                    answerQuestion();
                                }
                            }
                        }
                        break;

                    case 16:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = artistView.getItemAt(x, y)) > -2) {
                            onArtistSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (artistView.canScrollUp()) {
                                    artistView.setSelected(artistView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (artistView.canScrollDown()) {
                                    artistView.setSelected(artistView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 17:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = genreView.getItemAt(x, y)) > -2) {
                            onGenreSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (genreView.canScrollUp()) {
                                    genreView.setSelected(genreView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (genreView.canScrollDown()) {
                                    genreView.setSelected(genreView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 18:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = nameView.getItemAt(x, y)) > -1) {
                            onNameSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (nameView.canScrollUp()) {
                                    nameView.setSelected(nameView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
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
                        if (!highlightShown) {
                            itemY1 = 2;
                            // Six icons are stacked from y = 2 on a pitch of icon height + 2. A
                            // tap must fall right of the header icon and on the icon that is
                            // already selected, so iconImages needs at least 6 entries.
                            for (int y2 = 0; y2 < 6; y2++) {
                                Image icon = iconImages[y2];
                                if (y2 == bannerIndex && x > headerIcon.getWidth() + 1 && x < screenWidth && y > itemY1 - 1 && y < itemY1 + icon.getHeight() + 2) {
                                    // Records the tapped index before the worker is started.
                                    bannerCount = y2;
                                    startWorker(20, 500);
                                }
                                itemY1 += icon.getHeight() + 2;
                            }
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (bannerIndex > 0) {
                                    bannerIndex--;
                                    if (!billboard.active && bannerIndex == 3) {
                                        bannerIndex--;
                                    }
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (bannerIndex < 5) {
                                    bannerIndex++;
                                    if (!billboard.active && bannerIndex == 3) {
                                        bannerIndex++;
                                    }
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 23:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = brightnessList.getItemAt(x, y)) > -1) {
                            onOptionSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (brightnessList.canScrollUp()) {
                                    brightnessList.setSelected(brightnessList.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (brightnessList.canScrollDown()) {
                                    brightnessList.setSelected(brightnessList.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 24:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = albumView.getItemAt(x, y)) > -2) {
                            onTrackSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (albumView.canScrollUp()) {
                                    albumView.setSelected(albumView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (albumView.canScrollDown()) {
                                    albumView.setSelected(albumView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 25:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else {
                                    // menuView bounds its own scrolling, so the redraw runs on
                                    // every tap even when nothing moves.
                                    menuView.scrollUp();
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else {
                                    menuView.scrollDown();
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 26:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = optionView.getItemAt(x, y)) > -1) {
                            // Any item hit sets confirmDelete and redraws; which item was hit is
                            // not passed on.
                            confirmDelete = true;
                            repaint();
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (optionView.canScrollUp()) {
                                    optionView.setSelected(optionView.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (optionView.canScrollDown()) {
                                    optionView.setSelected(optionView.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 28:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else {
                                    scrollUp2();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else {
                                    scrollDown2();
                                }
                            }
                        }
                        break;

                    case 29:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = audioMenu.getItemAt(x, y)) > -1) {
                            onDetailSelected(itemY1);
                        }

                        if (y > audioBarY && y < audioBarY + progressHeight) {
                            // The left button of the transport bar covers x 2..progressWidth - 1 inside
                            // the band audioBarY..audioBarY + progressHeight.
                            if (x > 1 && x <= progressWidth - 1) {
                                // active is true only while the button is being handled. An
                                // exception thrown before it is cleared reaches the outer catch
                                // and leaves it true.
                                active = true;
                                if (audioLoading2) {
                                    // Both flags are cleared before the downloader is paused or
                                    // resumed. getState() values 2 and 3 are compared as they
                                    // stand.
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
                                    // A failed play is ignored, and the flag set just above stays
                                    // as it is.
                                    try {
                                        billboard.downloader.startLoading(audioUrl, 0);
                                    } catch (Exception e) {
                                    }
                                }
                                active = false;
                            } else if (x > progressWidth + playWidth - 3 && x < screenWidth - starWidth - (checkImageWidth - 3)) {
                                int itemY3 = screenWidth - starWidth - (checkImageWidth - 3);
                                itemY2 = progressWidth + playWidth - 3;
                                // Maps the tap linearly onto 0..100 across the volume track. With
                                // the left end at 40, the right end at 140 and x = 87, the result
                                // is 47 * 100 / 100 = 47. Both x tests are strict, so the divisor
                                // can never be zero and the ratio stays in 0..99.
                                int pointerRatio = (x - itemY2) * 100 / (itemY3 - itemY2);
                                // round the volume to the nearest multiple of 10
                                boolean flag = 10 - pointerRatio % 10 > pointerRatio % 10;
                                pointerRatio = flag ? pointerRatio / 10 * 10 : (pointerRatio / 10 * 10) + 10;
                                billboard.downloader.setVolume(pointerRatio);
                            }
                        }

                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (audioMenu.canScrollUp()) {
                                    audioMenu.setSelected(audioMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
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
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else {
                                    articleView.scrollUp();
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else {
                                    articleView.scrollDown();
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 32:
                        itemY1 = -1;
                        if (!highlightShown && (itemY1 = articleMenu.getItemAt(x, y)) > -2) {
                            onAlbumSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else if (articleMenu.canScrollUp()) {
                                    articleMenu.setSelected(articleMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
                                        repaint();
                                    }
                                } else if (articleMenu.canScrollDown()) {
                                    articleMenu.setSelected(articleMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 33:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (highlightShown) {
                                    if (listSelection > 0) {
                                        listSelection--;
                                        repaint();
                                    }
                                } else {
                                    // activeControl is kept in 1..3. Decrementing from 1 gives
                                    // max(0, 1) = 1.
                                    activeControl = Math.max(--activeControl, 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (highlightShown) {
                                    if (listSelection < bookmarkLabels.length - 1) {
                                        listSelection++;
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
                // The soft-key zones lie in the bottom band and are as wide as the "EXIT" and
                // "MENU" labels drawn in boldFont, 2 pixels in from each edge. -6 and -7 are the
                // FullCanvas left and right soft-key codes.
                if (y > bottom + contentPadding && y < screenHeight) {
                    if (x < 2 + boldFont.stringWidth("EXIT") && x > 2) {
                        // Closes the popup before the left soft key is delivered, so that key is
                        // never handled with the popup still open.
                        if (highlightShown) {
                            hideMenu();
                        }
                        keyPressed(-6);
                    } else if (x > screenWidth - 2 - boldFont.stringWidth("MENU") && x < screenWidth - 2) {
                        keyPressed(-7);
                    }
                }


            } catch (Throwable th) {
                // Any Throwable from a handler, such as a list that is null in the current state,
                // is swallowed here and only causes a redraw.
                repaint();
            }
        }
    }
    /**
     * Full-screen canvas whose drag handling dispatches on screenState, with a pop-up menu that takes
     * priority over every screen except 14.
     */


	public final void pointerDragged(int sx, int sy) {
		// Drags are ignored when the device reports no pointer motion events.
		if (!hasPointerMotionEvents()) {
			return;
		}

		// Any Throwable from the hit tests below, such as a list or image not built yet for this
		// state, is caught and only triggers a repaint.
		try {
			// Track the hovered entry of the pop-up menu anchored at the bottom right.
			if (highlightShown) {
				// Menu rows are stacked upward from the footer, each itemHeight + 2 tall. The loop
				// neither breaks nor returns, so the screen handling below also runs for the same
				// drag.
				int prevItemY = screenHeight - footerHeight - listFirst;
				for (int i = 0; i < bookmarkLabels.length; i++) {
					if (sx > screenWidth - listTop && sx < screenWidth
						&& sy > prevItemY && sy < prevItemY + itemHeight + 2) {
						listSelection = i;
						repaint();
					}
					prevItemY += itemHeight + 2;
				}
			}

			switch (screenState) {
				case 20:
					if (!highlightShown) {
						// Banner rows start at y = 2 and advance by image height + 2; only the
						// first six images are tested. Dragging over the current banner changes
						// nothing and does not repaint.
						int y = 2;
						for (int i = 0; i < 6; i++) {
							Image img = imagesA[i];
							if (i != bannerIndex && sx > headerIcon.getWidth() + 1
								&& sx < screenWidth && sy > y - 1 && sy < y + img.getHeight() + 2) {
								bannerIndex = i;
								repaint();
								return;
							}
							y += img.getHeight() + 2;
						}
					}
					break;
				case 11:
					if (!highlightShown) {
						if (sy >= artistFieldY && sy <= artistFieldY + fieldHeight) {
							// Only the checkbox column at the left edge, from x = 2 to 2 +
							// checkWidth, selects an editor.
							if (sx >= 2 && sx < 2 + checkWidth) {
								activeEditor = 1;
								repaint();
								return;
							}
						} else if (sy >= inputBottom && sy <= inputBottom + fieldHeight) {
							if (sx >= 2 && sx < 2 + checkWidth) {
								activeEditor = 2;
								repaint();
								return;
							}
						} else if (sy >= cityFieldY && sy <= cityFieldY + fieldHeight) {
							if (sx >= 2 && sx < 2 + checkWidth) {
								activeEditor = 3;
								repaint();
								return;
							}
						}
					}
					break;
				case 10:
					if (!highlightShown) {
						inputMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 32:
					if (!highlightShown) {
						articleMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 16:
					if (!highlightShown) {
						artistView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 23:
					if (!highlightShown) {
						brightnessList.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 18:
					if (!highlightShown) {
						nameView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 24:
					if (!highlightShown) {
						albumView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 9:
					if (!highlightShown) {
						animator.grid.rowAt(chartRowHeight);
						for (int i = 0; i < animator.grid.getRowCount(); i++) {
							// Row bounds are relative to chartTop, and points below chartTop +
							// chartRowHeight are ignored. chartVisibleRows is added to the visible row, so
							// with chartVisibleRows 5 a drag on row 2 selects 7.
							if (sy > animator.grid.getRowTop(i) + chartTop
								&& sy <= animator.grid.getRowBottom(i) + chartTop
								&& sy <= chartTop + chartRowHeight) {
								animator.selectedIndex = i + chartVisibleRows;
								animator.grid.setSelection(animator.selectedIndex,
									-2);
								updateChartScroll();
								repaint();
								return;
							}
						}
					}
					break;
				// This screen does not check highlightShown, so it reacts even while the pop-up menu
				// is shown.
				case 14:
					if (sy > answerIndex && sy < answerIndex + buttonSize) {
						// Hint buttons are centred: with screenWidth 176 and barOffsets[0] 100,
						// startX is 38. With buttonSize 20, button 1 covers 61 to 79, after a 2
						// pixel gap.
						int startX = (screenWidth - barOffsets[0]) / 2;

						for (int i = 0; i < barHeights[0]; i++) {
							if (sx > startX + i * (buttonSize + 2)
								&& sx < startX + buttonSize + i * (buttonSize + 2)
								&& awaitingResult) {
								hintIndex = i;
								repaint();
							}
						}
					} else if (sy > chartTotal && sy < bottom - bottomMargin) {
						for (int j = 0; j < buttonLabels.length; j++) {
							if (hasMoreQuestions) {
								if (sy > barX + j * (barHeight + 1) - chartRank
									&& sy < barX + barHeight + j * (barHeight + 1) - chartRank) {
									selectedOption = j;
									repaint();
								}
							} else if (sy > chartTotal + j * chartWeek
								&& sy < chartTotal + chartWeek + j * chartWeek) {
								selectedOption = j;
								repaint();
							}
						}
					}
					break;
				case 29:
					if (!highlightShown) {
						audioMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 17:
					if (!highlightShown) {
						genreView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 28:
					if (!highlightShown) {
						if (sy >= buttonOneY && sy <= buttonOneY + buttonHeight) {
							if (sx >= buttonOneX && sx <= buttonOneX
								+ buttonOneWidth) {
								activeFieldIndex = 1;
								// Switching fields goes through clampScroll before the repaint.
								clampScroll();
								repaint();
								return;
							}
						} else if (sy >= buttonTwoY && sy <= buttonTwoY
							+ buttonHeight) {
							if (sx >= buttonTwoX && sx <= buttonTwoX
								+ buttonTwoWidth) {
								activeFieldIndex = 0;
								clampScroll();
								repaint();
								return;
							}
						}
					}
					break;
				case 26:
					if (!highlightShown) {
						optionView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 33:
					// Alarm editor: hour with arrows on both sides, then AM/PM, then on/off.
					if (!highlightShown) {
						if (sy >= alarmMax && sy <= alarmMax + alarmTextW) {
							if (sx > alarmX && sx < alarmX + alarmTimeW) {
								activeControl = 1;
								repaint();
								return;
							} else if (sx >= alarmX - 25 && sx <= alarmX) {
								if (activeControl == 1) {
									alarmHour--;
									if (alarmHour < 1) {
										alarmHour = 12;
									}
									repaint();
									return;
								}
							} else if (sx >= alarmX + alarmTimeW
								&& sx <= alarmX + alarmTimeW + 15) {
								if (activeControl == 1) {
									alarmHour++;
									if (alarmHour > 12) {
										alarmHour = 1;
									}
									repaint();
									return;
								}
							} else if (sx > alarmY && sx < alarmY + alarmAmW) {
								activeControl = 2;
								repaint();
								return;
							} else if ((sx >= alarmY + alarmAmW
								&& sx <= alarmY + alarmAmW + 15)
								|| (sx >= alarmY - 15 && sx <= alarmY)) {
								if (activeControl == 2) {
									alarmPm = !alarmPm;
									repaint();
									return;
								}
							}
						} else if (sy >= alarmMode && sy <= alarmMode + alarmTextW) {
							if (sx > alarmIndex && sx < alarmIndex + alarmOffW) {
								activeControl = 3;
								repaint();
								return;
							} else if ((sx >= alarmIndex + alarmOffW
								&& sx <= alarmIndex + alarmOffW + 15)
								|| (sx >= alarmIndex - 15 && sx <= alarmIndex)) {
								if (activeControl == 3) {
									// With no return here, the break that follows still ends
									// handling.
									alarmOn = !alarmOn;
									repaint();
								}
							}
						}
					}
					break;
				case 4:
					if (!highlightShown) {
						lyricView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 5:
					if (!highlightShown) {
						listView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 6:
					if (!highlightShown) {
						gameView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 3:
					if (!highlightShown) {
						messageView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 7:
					if (!highlightShown) {
						chartView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 8:
					if (!highlightShown) {
						backView.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
			}
		} catch (Throwable t) {
			repaint();
		}
	}
    /**
     * Full-screen canvas whose key handling is dispatched on screenState. Overlay flags are checked
     * before the per-screen handling.
     */


    // Key codes -6 and -7 are the left and right soft keys.
    public final void keyPressed(int key) {
        try {
            System.out.println(key);
            int action;
            // getGameAction throws IllegalArgumentException for a key code the device does not
            // know; 0 then matches no game action, so only raw key-code checks can fire.
            try {
                action = getGameAction(key);
            } catch (Exception e) {
                action = 0;
            }
            
            // Checked before the menu overlay. While on screen 35 with alarmRow 10, an
            // isNonDigitKey press re-enters screen 35 and sleeps 700 ms on the event thread, so
            // further presses queue up instead of being handled at once.
            if (screenState == 35 && alarmRow == 10) {
                if (isNonDigitKey(action, key)) {
                    setScreen(35);
                    try {
                        Thread.sleep(700L);
                    } catch (Exception e) {
                    }
                    return;
                }
            }
            
            // The menu overlay and then the logo view take every key before the per-screen switch,
            // so screen handlers never run while either is shown.
            if(highlightShown) {
            	int index = 0;
            	// Digit keys 1-9 (codes 49-57) give one-based index key - 48, e.g. '3' (51) gives
            	// 3. isNonDigitKey picks listSelection + 1. Index 0 means nothing chosen, so '0'
            	// falls through to navigation.
            	if((key >= 49 && key <= 57) || isNonDigitKey(action, key)) {
                	if(key >= 49 && key <= 57) {
                		index = key - 48;
                	} else {
                		index = listSelection + 1;
                	}
                }
	            
	            // A digit past the end, e.g. '7' with five items, is not a selection. It falls to
	            // the next branch and returns without closing the menu.
	            if (index > 0 && index <= bookmarkLabels.length) {
	                handleKey(index);
	                return;
	            } else if (key != -6 && key != -7) {
	                if (action == Canvas.UP || action == 90) {
	                    if (listSelection > 0) {
	                        listSelection--;
	                        repaint();
	                    }
	                } else if ((action == Canvas.DOWN || action == 91) && listSelection < bookmarkLabels.length - 1) {
	                    listSelection++;
	                    repaint();
	                }
	                return;
	            } else {
	                hideMenu();
	                return;
	            }
            }
            
            if(logoShown) {
            	if(key == -6) {
            		// Resetting clockX makes the logo view start at the top the next time it is
            		// shown.
            		clockX = 0;
            		releaseScreen(19);
            		highlightShown = false;
            		logoShown = false;
                    repaint();
            	} else if (action == UP) {
                    if (clockX > 0) {
                        // clockX stays within 0..clockY - clockMinute. Example: clockSecond 20 and
                        // clockX 15 subtract 15, giving 0.
                        clockX -= Math.min(clockSecond, clockX);
                        repaint();
                    }
                } else if (action == DOWN && clockX < clockY - clockMinute) {
                    // Example: clockY 300, clockMinute 200, clockX 90, clockSecond 20 gives 90 +
                    // min(20, 10) = 100, the bottom limit.
                    clockX += Math.min(clockSecond, clockY - clockMinute - clockX);
                    repaint();
                }
            	return;
            }
            
            switch (screenState) {
            case 1:
                if (action == UP) {
                    if (scrollOffset > 0) {
                        scrollOffset -= Math.min(aboutContentEnd, scrollOffset);
                        repaint();
                    }
                } else if (action == DOWN) {
                    // scrollOffset stays within 0..aboutStep - aboutHeight. If aboutStep <=
                    // aboutHeight, DOWN never moves.
                    if (scrollOffset < aboutStep - aboutHeight) {
                        scrollOffset += Math.min(aboutContentEnd, aboutStep - aboutHeight - scrollOffset);
                        repaint();
                    }
                } else if (key == -6) {
                	setScreen(20);
                }
                break;
            case 2:
                if (action == UP) {
                    if (listScrollOffset > 0) {
                        listScrollOffset -= Math.min(alertWidth, listScrollOffset);
                        repaint();
                    }
                } else if (action == DOWN) {
                    if (listScrollOffset < listScrollMax - alertHeight) {
                        listScrollOffset += Math.min(alertWidth, listScrollMax - alertHeight - listScrollOffset);
                        repaint();
                    }
                } else if (key == -7) {
                    // The order of these flag checks decides the action: alertPending wins over
                    // alertActive, then artistLoaded, then ready.
                    if (alertPending) {
                    	if (awaitingInput) {
                            setScreen(20);
                        } else {
                            buildMenu();
                        }
                    } else if (alertActive) {
                        billboard.cancelRequests();
                    } else if (artistLoaded) {
                        BillboardCanvas canvas = this;
                        // Throws ClassCastException unless billboard is the MIDlet itself. The URL
                        // comes from the "LaunchURL" application property.
                        canvas.billboard.openUrl(((MIDlet) canvas.billboard).getAppProperty("LaunchURL"), true);
                    } else if (ready) {
                        billboard.cancelRequests();
                    } else {
                        buildMenu();
                    }
                } else if (key == -6 && artistLoaded) {
                    billboard.quit();
                } else if (key == -6) {
                    if (ready) {
                        setScreen(27);
                    } else if (!alertPending && !alertActive) {
                        popHistory();
                    } else if (alertPending && !awaitingInput) {
                        popHistory();
                    }
                }
                repaint();
                break;
            case 3:
                int selectedItem = -1;
                if (isNonDigitKey(action, key)) {
                    selectedItem = messageView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = messageView.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    runMenuAction(selectedItem);
                    break;
                }
            case 4:
            	int index = 0;
            	if (!isNonDigitKey(action, key)) {
            		if (key == -7) {
            			buildMenu();
            		} else if (key == -6) {
            			popHistory();
            		} else {
            			lyricView.handleKey(action, 1, 6);
            		}
            	}
            	// Screen 4 never acts on a selection; keys only move lyricView, and every press
            	// repaints.
            	repaint();
            	break;
            case 5:
                selectedItem = -1;
                // When hasActions is set, isNonDigitKey presses go through processKey instead of
                // picking the current index.
                if (!isNonDigitKey(action, key) || hasActions) {
                	if (key == -7) {
                        buildMenu();
                    } else if (key == -6) {
                        popHistory();
                    } else {
                        selectedItem = listView.handleKey(action, 1, 6);
                    }
                } else {
                    selectedItem = listView.getSelected();
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    playListItem(selectedItem);
                    break;
                }
            case 6:
                selectedItem = -1;
                if (!isNonDigitKey(action, key) || gameHasHeader) {
                    if (key == -7) {
                        buildMenu();
                    } else if (key == -6) {
                        popHistory();
                    } else {
                        selectedItem = gameView.handleKey(action, 1, 6);
                    }
                } else {
                    selectedItem = gameView.getSelected();
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    selectGameItem(selectedItem);
                    break;
                }
            case 7:
                if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    chartView.handleKey(action, 1, 6);
                }
                repaint();
                break;
            case 8:
                selectedItem = -1;
                if (isNonDigitKey(action, key)) {
                    selectedItem = backView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = backView.handleKey(action, 1, 6);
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
                } else if (isNonDigitKey(action, key)) {
                    playChartEntry(animator.selectedIndex);
                }
                break;
            case 10:
                selectedItem = -1;
                if (isNonDigitKey(action, key)) {
                    selectedItem = inputMenu.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = inputMenu.handleKey(action, 1, 6);
                }
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    openSearchItem(selectedItem);
                    break;
                }
            case 11:
            	index = 0;
                // Digit codes 48-57 are excluded because many keypads map digit keys to UP/DOWN
                // game actions; digits must reach the editor field instead of scrolling.
                if (action == UP && (key < 48 || key > 57)) {
                    scrollUp();
                } else if (key == -7) {
                    shareTrack();
                } else if (key == -6) {
                    popHistory();
                } else if (action == DOWN && (key < 48 || key > 57)) {
                    scrollDown();
                } else if (isNonDigitKey(action, key)) {
                    shareTrack();
                } else {
                    // An activeEditor outside 1-3 updates no field but still repaints.
                    switch (activeEditor) {
                        case 1:
                            artistField.processKey(key, action);
                            break;
                        case 2:
                            artistField2.processKey(key, action);
                            break;
                        case 3:
                            cityField.processKey(key, action);
                    }
                    repaint();
                }
                break;
            case 12:
                // The star key and the left soft key only return to returnScreen while no input is
                // pending.
                if (key == KEY_STAR) {
                    if (!hasPendingInput) {
                        setScreen(returnScreen);
                    }
                } else if (action == Canvas.UP) {
                    // UP and DOWN both move listBottom toward 0 by at most 5, e.g. -12, -7, -2, 0.
                    // It never crosses 0 from here.
                    if (listBottom > 0) {
                        listBottom -= Math.min(5, listBottom);
                        repaint();
                    }
                } else if (action == Canvas.DOWN) {
                    if (listBottom < 0) {
                        listBottom += Math.min(5, 0 - listBottom);
                        repaint();
                    }
                } else if (key == -6) {
                    if (!hasPendingInput) {
                        setScreen(returnScreen);
                    }
                } else if (key == -7) {
                    if (hasPendingInput) {
                        billboard.cancelRequests();
                    } else {
                        setScreen(27);
                    }
                }
                break;
            case 13:
                if (key == -7) {
                    setScreen(cancelScreen);
                } else if (key == -6) {
                    setScreen(27);
                } else if (action == UP) {
                    if (confirmScroll > 0) {
                        confirmScroll -= Math.min(confirmTop, confirmScroll);
                        repaint();
                    }
                } else if (action == DOWN && confirmScroll < confirmContentEnd - confirmTextHeight) {
                    confirmScroll += Math.min(confirmTop, confirmContentEnd - confirmTextHeight - confirmScroll);
                    repaint();
                }
                break;
            case 14:
                // If awaitingResult is false or clearLetter returns false, this falls out to the
                // break with no repaint.
                if (key == -8) {
                    if (awaitingResult && quizState.clearLetter(hintIndex)) {
                        barWidths[0] = 2;
                        buttonLabels[0] = "Hint";
                        repaint();
                        break;
                    }
                } else {
                    if (action == Canvas.LEFT && (key < 48 || key > 57)) {
                        if (awaitingResult) {
                            // The compound assignment is overwritten by the clamp, e.g. 0 becomes
                            // -1 and is then set back to 0.
                            hintIndex = Math.max(hintIndex -= 1, 0);
                            repaint();
                        }
                        break;
                    }
                    if (key == -6) {
                        popHistory();
                        break;
                    }
                    if (action == Canvas.RIGHT && (key < 48 || key > 57)) {
                        if (awaitingResult) {
                            hintIndex = Math.min(hintIndex += 1, quizState.count - 1);
                            repaint();
                        }
                    } else if (action == Canvas.UP && (key < 48 || key > 57)) {
                        if(hasMoreQuestions) {
                        	// With hasMoreQuestions, chartRank moves one row of bodyFont height +
                        	// 4 per option, e.g. height 12 gives 16.
                        	chartRank = Math.max(chartRank - (bodyFont.getHeight() + 4), 0);
                        }
                        selectedOption = Math.max(selectedOption -= 1, 0);
                        repaint();
                    } else if (action == Canvas.DOWN && (key < 48 || key > 57)) {
                    	if(hasMoreQuestions) {
                            // chartRank only advances while selectedOption can still move, so the
                            // scroll stays in step with the selection.
                            if (selectedOption < buttonLabels.length - 1) {
                            	chartRank += bodyFont.getHeight() + 4;
                            }
                        }
                    	selectedOption = Math.min(selectedOption += 1, buttonLabels.length - 1);
                        repaint();
                    } else if (isNonDigitKey(action, key)) {
                        answerQuestion();
                    } else if (awaitingResult) {
                        // actions[0] and buttonLabels[0] always change together: action 0 with
                        // "Submit" when enterKey accepts, action 2 with "Hint" otherwise.
                        answerCorrect = quizState.enterKey(hintIndex, key);
                        if (answerCorrect) {
                            barWidths[0] = 0;
                            buttonLabels[0] = "Submit";
                        } else {
                            barWidths[0] = 2;
                            buttonLabels[0] = "Hint";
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
                if (isNonDigitKey(action, key)) {
                    selectedItem = artistView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = artistView.handleKey(action, 1, 6);
                }
                // States 16, 24 and 32 start at -2 and test < -1, so a -1 from getSelectedIndex or
                // processKey still reaches the handler; only the soft-key branches, which leave
                // -2, skip it.
                if (selectedItem < -1) {
                    repaint();
                    break;
                } else {
                    onArtistSelected(selectedItem);
                    break;
                }
            case 17:
                selectedItem = -2;
                if (isNonDigitKey(action, key)) {
                    selectedItem = genreView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = genreView.handleKey(action, 1, 6);
                }
                // Unlike states 16, 24 and 32, the -2 start here is tested with < 0, so a -1
                // result is treated as no selection.
                if (selectedItem < 0) {
                    repaint();
                    break;
                } else {
                    onGenreSelected(selectedItem);
                    break;
                }
            case 18:
                selectedItem = -2;
                if (isNonDigitKey(action, key)) {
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
                if (isNonDigitKey(action, key)) {
                    selectedItem = bannerIndex;
                } else if (action == UP || action == 90) {
                    if (bannerIndex > 0) {
                        bannerIndex--;
                        // entry 3 is skipped when the billboard is not active
                        if (!billboard.active && bannerIndex == 3) {
                            bannerIndex--;
                        }
                        repaint();
                    }
                } else if (action == DOWN || action == 91) {
                    // bannerIndex stays within 0..5. With the billboard inactive, DOWN from 2
                    // jumps to 4, just as UP from 4 jumps to 2.
                    if (bannerIndex < 5) {
                    	bannerIndex++;
                    	if (!billboard.active && bannerIndex == 3) {
                    		bannerIndex++;
                        }
                        repaint();
                    }
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6 || key == 0) {
                    saveReturnScreen();
                }
                // Only isNonDigitKey sets selectedItem, and bannerIndex is never negative, so a
                // press always dispatches.
                if (selectedItem >= 0) {
                    onMainMenuSelected(selectedItem);
                    break;
                } else {
                    break;
                }
            case 23:
                selectedItem = -1;
                if (isNonDigitKey(action, key)) {
                    selectedItem = brightnessList.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = brightnessList.handleKey(action, 1, 6);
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
                if (isNonDigitKey(action, key)) {
                    selectedItem = albumView.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = albumView.handleKey(action, 1, 6);
                }
                if (selectedItem < -1) {
                    repaint();
                    break;
                } else {
                    onTrackSelected(selectedItem);
                    break;
                }
            case 25:
            	index = 0;
                if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    menuView.handleKey(action, 1, 6);
                }
                repaint();
                break;
            case 26:
                selectedItem = -1;
                // Two-step confirmation: the first selection only sets confirmDelete. After that,
                // only the soft keys act, and both clear the flag before doing anything else.
                if (confirmDelete) {
                    if (key == -7) {
                        confirmDelete = false;
                        // The index is read again here, so the current selection of optionView is
                        // used, not a stored one.
                        onListingSelected(optionView.getSelected());
                    } else if (key == -6) {
                        confirmDelete = false;
                        repaint();
                    }
                } else {
                    if (isNonDigitKey(action, key)) {
                        selectedItem = optionView.getSelected();
                    } else if (key == -7) {
                        buildMenu();
                    } else if (key == -6) {
                        popHistory();
                    } else {
                        selectedItem = optionView.handleKey(action, 1, 6);
                    }
                    if (selectedItem < 0) {
                        repaint();
                        break;
                    } else {
                        confirmDelete = true;
                        repaint();
                        break;
                    }
                }
                break;
            case 28:
                if (key == -6) {
                    if (customizeSubmitExit) {
                        setScreen(27);
                    } else {
                        popHistory();
                    }
                } else if (key == -7) {
                    submitForm();
                } else if (action == UP && (key < 48 || key > 57)) {
                    scrollUp2();
                } else if (action == DOWN && (key < 48 || key > 57)) {
                    scrollDown2();
                } else if (isNonDigitKey(action, key)) {
                    submitForm();
                } else {
                    switch (activeFieldIndex) {
                        case 0:
                            editorA.processKey(key, action);
                            // A full field moves the focus on to the next field without an extra
                            // key press.
                            if (editorA.isFull()) {
                                scrollDown2();
                            }
                            break;
                        case 1:
                            editorB.processKey(key, action);
                            if (editorB.isFull()) {
                                scrollDown2();
                            }
                    }
                    repaint();
                }
                break;
            case 29:
                Thread.activeCount();
                selectedItem = -1;
                if (isNonDigitKey(action, key)) {
                    selectedItem = audioMenu.getSelected();
                } else if (key == KEY_STAR && !active) {
                    active = true;
                    if (audioLoading2) {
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
                        // Downloader state 3 shows the playing flag; any other state shows
                        // loading. Loading always restarts from offset 0.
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
                    active = false;
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else if (action == Canvas.LEFT) {
                	if (audioActive) {
                        BillboardCanvas canvas = this;
                        int step = 0;
                        // Volume goes down by at most 3 without dropping below 0, e.g. 2 becomes
                        // 0.
                        if (canvas.billboard.downloader != null && canvas.billboard.downloader.getVolume() > 0) {
                            step = Math.min(canvas.billboard.downloader.getVolume(), 3);
                        }
                        canvas.billboard.downloader.setVolume(canvas.billboard.downloader.getVolume() - step);
                    }
                } else if (action == Canvas.RIGHT || key == -4) {
                	if (audioActive) {
                        BillboardCanvas canvas = this;
                        int step = 0;
                        // Volume goes up by at most 10 without passing 100, e.g. 95 becomes 100.
                        if (canvas.billboard.downloader != null && canvas.billboard.downloader.getVolume() < 100) {
                            step = Math.min(100 - canvas.billboard.downloader.getVolume(), 10);
                        }
                        canvas.billboard.downloader.setVolume(canvas.billboard.downloader.getVolume() + step);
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
                    // The right soft key returns to backScreen; the left one opens audioTitle as a
                    // URL.
                    setScreen(backScreen);
                } else if (key == -6) {
                    billboard.openUrl(audioTitle, false);
                } else if (action == Canvas.UP) {
                    if (footerScroll > 0) {
                        footerScroll -= Math.min(footerStep, footerScroll);
                        repaint();
                    }
                } else if (action == Canvas.DOWN && footerScroll < footerContentHeight - bottomHeight) {
                    footerScroll += Math.min(footerStep, footerContentHeight - bottomHeight - footerScroll);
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
                    articleView.handleKey(action, 1, 6);
                }
                repaint();
                break;
            case 32:
                selectedItem = -2;
                if (isNonDigitKey(action, key)) {
                    selectedItem = articleMenu.getSelected();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = articleMenu.handleKey(action, 1, 6);
                }
                if (selectedItem < -1) {
                    repaint();
                    break;
                } else {
                    onAlbumSelected(selectedItem);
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
                        	// Rows 2 and 3 hold booleans, so LEFT and RIGHT both just toggle them.
                        	alarmPm = !alarmPm;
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
                        	alarmPm = !alarmPm;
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
                	updateTimeSettings();
                } else if (key == -6) {
                    popHistory();
                } else if (action == DOWN) {
                	activeControl = Math.min(activeControl += 1, 3);
                    repaint();
                } else if (isNonDigitKey(action, key)) {
                	updateTimeSettings();
                }
                break;
            case 34:
                if (key == -7) {
                    // "".equals(null) is false, so a null msisdn counts as non-empty here.
                    // buildTrialMessage runs after setScreen on both paths.
                    if (!"".equals(billboard.msisdn) && billboard.trialMode) {
                        setScreen(20);
                    } else {
                        awaitingInput = true;
                        BillboardCanvas activeInput = this;
                        // Makes the left soft key on screen 28 go to screen 27 instead of popping
                        // history.
                        activeInput.customizeSubmitExit = true;
                        setScreen(28);
                    }
                    buildTrialMessage();
                } else if (key == -6) {
                    BillboardCanvas canvas = this;
                    canvas.billboard.openUrl(((MIDlet) canvas.billboard).getAppProperty("LaunchURL"), true);
                }
                break;
            case 35:
                // Leaves only when neither clockFlag nor billboard.startingUp is set. Pending
                // requests are cancelled before the switch to alarmRow.
                if (key == -6 && !clockFlag && !billboard.startingUp) {
                    billboard.cancelRequests();
                    setScreen(alarmRow);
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
     * screenState selects both the menu built in buildMenu and the option handling in handleKey.
     */


	/**
	 * Synchronized like animate, so timer actions and animation ticks never run at the same time
	 * on this canvas.
	 */
	public final synchronized void handleTimer(int action)
	{
		switch (action)
		{
			case 29:
				// The scroller loop lasts only while scroller is non-null; each run schedules the
				// next, so setting scroller to null ends it after the current step.
				if (dialog != null)
				{
					dialog.advance();
					repaint();
					startWorker(29, 400);
				}
				break;
			case 27:
				// Reached through setScreen(27) when EXIT is chosen on the settings screen.
				billboard.quit();
				break;
			case 22:
				billboard.initSession();
				break;
			case 20:
				onMainMenuSelected(bannerCount);
				break;
			case 9:
				repaint();
				// The repaint loop schedules itself again only while the chart screen (9) is
				// showing, so leaving that screen stops it.
				if (screenState == 9)
				{
					startWorker(9, 500);
				}
				break;
		}
	}

	// Called periodically: blinks the text cursor and advances the splash animation.
	public final synchronized void animate()
	{
		switch (screenState)
		{
			case 11:
				cursorVisible = !cursorVisible;
				// Only fields 1 to 3 have a cursor; any other focus value blinks nothing but still
				// repaints.
				switch (activeEditor)
				{
					case 1:
						artistField.toggleCursor();
						break;
					case 2:
						artistField2.toggleCursor();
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
				columnsReady = !columnsReady;
				switch (activeFieldIndex)
				{
					case 0:
						editorA.toggleCursor();
						break;
					default:
						break;
				}
				repaint();
				break;
			case 35:
				// Cycles through six splash frames: 5 goes to 6, which wraps to 0.
				clockRow++;
				if (clockRow > 5)
				{
					clockRow = 0;
				}
				repaint();
				break;
			default:
				break;
		}

		// This runs after the per-screen work on every tick, whatever screen is showing.
		if (focusIndex > 0)
		{
			startIdleWorker(focusIndex);
		}
	}

	private void buildMenu()
	{
		switch (screenState)
		{
			case 2:
			{
				String[] items = null;
				// While loading, the home screen gets a null menu, so the null branch below hides
				// it.
				if (!alertPending)
				{
					items = new String[] { "HOME" };
				}
				homeItems = items;
				softKeyItems = homeItems;
				break;
			}
			case 3:
				softKeyItems = mainItems;
				break;
			case 4:
				softKeyItems = altItems;
				break;
			case 5:
				// Dropping SELECT here must stay in step with the option shift for screen 5 in
				// handleKey, or HELP and HOME would run the wrong actions.
				if (hasActions)
				{
					extraMenu = new String[] { "BUY", "HELP", "HOME" };
				}
				else
				{
					extraMenu = new String[] { "BUY", "SELECT", "HELP", "HOME" };
				}
				softKeyItems = extraMenu;
				break;
			case 6:
				// Must stay in step with the option shift for screen 6 in handleKey.
				if (gameHasHeader)
				{
					extraMenu2 = new String[] { "BUY", "HELP", "HOME" };
				}
				else
				{
					extraMenu2 = new String[] { "BUY", "SELECT", "HELP", "HOME" };
				}
				softKeyItems = extraMenu2;
				break;
			case 7:
				extraMenu3 = new String[] { "BUY", "HELP", "HOME" };
				softKeyItems = extraMenu3;
				break;
			case 8:
				extraMenu4 = new String[] { "SELECT", "HELP", "HOME" };
				softKeyItems = extraMenu4;
				break;
			case 9:
				softKeyItems = chartItems2;
				break;
			case 10:
				softKeyItems = itemsA2;
				break;
			case 11:
				softKeyItems = searchItems;
				break;
			case 16:
				softKeyItems = itemsB2;
				break;
			case 17:
				softKeyItems = detailItems;
				break;
			case 18:
				softKeyItems = itemsD;
				break;
			case 20:
				softKeyItems = aboutItems;
				break;
			case 23:
				softKeyItems = itemsA;
				break;
			case 24:
				softKeyItems = itemsB;
				break;
			case 25:
				softKeyItems = itemsC;
				break;
			case 26:
				softKeyItems = removeItems;
				break;
			case 28:
				// The second entry is handled by the same option 2 in handleKey: EXIT schedules
				// action 27 (quit), and BACK pops history.
				if (customizeSubmitExit)
				{
					exitItems = new String[] { "DONE", "EXIT" };
				}
				else
				{
					exitItems = new String[] { "DONE", "BACK" };
				}

				softKeyItems = exitItems;
				break;
			case 29:
				softKeyItems = itemsF;
				break;
			case 31:
				softKeyItems = helpItems;
				break;
			case 32:
				softKeyItems = itemsH;
				break;
			case 33:
				softKeyItems = confirmItems;
				break;
			// Screen 34 keeps whatever softKeyItems already holds.
			case 34:
				break;
			default:
				softKeyItems = null;
				break;
		}

		bookmarkLabels = softKeyItems;

		if (bookmarkLabels == null)
		{
			hideMenu();
		}
		else
		{
			// Width is the widest label in hintFont plus 8 pixels, so the menu box fits its
			// longest line.
			listTop = 0;

			for (int i = 0; i < bookmarkLabels.length; ++i)
			{
				int j;

				// The first ten entries are drawn with a numeric shortcut prefix
				if (i < 10)
				{
					// For example, item 0 "HOME" is measured as "0. HOME".
					j = hintFont.stringWidth(new StringBuffer().append(i).append(". ").append(bookmarkLabels[i]).toString()) + 8;
				}
				else
				{
					j = hintFont.stringWidth(bookmarkLabels[i]) + 8;
				}

				if (j > listTop)
				{
					listTop = j;
				}
			}

			// Each row takes itemHeight plus 3 pixels of spacing. For example, 4 items with
			// itemHeight 12 give 4 * 15 = 60.
			listFirst = bookmarkLabels.length * (itemHeight + 3);
			listSelection = 0;
		}

		highlightShown = true;
		repaint();
	}

	private void hideMenu()
	{
		highlightShown = false;
		repaint();
	}

	// Runs the 1-based menu option chosen on the current screen.
	private void handleKey(int action)
	{
	label1: switch (screenState)
		{
			case 2:
				if (!alertPending)
				{
					switch (action)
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
				switch (action)
				{
					case 1:
						// LaunchURL is read from the MIDlet's application properties, so billboard
						// must be a MIDlet subclass or this cast throws.
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						runMenuAction(messageView.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 4:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						refreshText();
						break label1;

					case 3:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 5:
			{
				int option = action;
				// Without a SELECT entry, later options shift down by one
				if (hasActions && option != 1)
				{
					option++;
				}
				switch (option)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						playListItem(listView.getSelected());
						break label1;

					case 3:
						refreshText();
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
				int option = action;
				// Without a SELECT entry, later options shift down by one
				if (gameHasHeader && option != 1)
				{
					option++;
				}
				switch (option)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						selectGameItem(gameView.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}
			}

			case 7:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						refreshText();
						break label1;

					case 3:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 8:
				switch (action)
				{
					case 1:
						openDetail(backView.getSelected());
						break label1;

					case 2:
						refreshText();
						break label1;

					case 3:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 9:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						playChartEntry(animator.selectedIndex);
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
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
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						openSearchItem(inputMenu.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 11:
				switch (action)
				{
					case 1:
						shareTrack();
						break label1;

					case 2:
						popHistory();
						break label1;

					default:
						break label1;
				}

			case 16:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onArtistSelected(artistView.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 17:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onGenreSelected(genreView.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 18:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onNameSelected(nameView.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 20:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onMainMenuSelected(bannerIndex);
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(1);
						break label1;

					case 5:
						saveReturnScreen();
						break label1;

					default:
						break label1;
				}

			case 23:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onOptionSelected(brightnessList.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						bannerIndex = 0;
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 24:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onTrackSelected(albumView.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 25:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						refreshText();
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
					switch (action)
					{
						case 1:
							billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
							break label1;

						case 2:
							// The flag is cleared before removeFavourite, so the screen is out of
							// confirm mode whatever that call does.
							confirmDelete = false;
							onListingSelected(optionView.getSelected());
							break label1;

						case 3:
							confirmDelete = false;
							repaint();
							break label1;

						default:
							break label1;
					}
				}

				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						// Sets the confirm state that the branch above handles the next time the
						// menu runs.
						confirmDelete = true;
						hideMenu();
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 28:
				switch (action)
				{
					case 1:
						submitForm();
						break label1;

					case 2:
						// On the EXIT variant of the settings menu this quits through the timer
						// instead of returning to the previous screen.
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
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onDetailSelected(audioMenu.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 31:
				switch (action)
				{
					case 1:
						refreshText();
						break label1;

					case 2:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 32:
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onAlbumSelected(articleMenu.getSelected());
						break label1;

					case 3:
						refreshText();
						break label1;

					case 4:
						setScreen(20);
						break label1;

					default:
						break label1;
				}

			case 33:
				switch (action)
				{
					case 1:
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
	 * Loads only images not already held, so calling this again for the same screen reads no
	 * files.
	 */
	private void loadImages(int screen)
	{
		switch (screen)
		{
			case 0:
				headerImage = loadImage("/header.png", headerImage);
				arrowImage = loadImage("/arrows.png", arrowImage);
				break;
			case 1:
				backgroundImage = loadImage("/logo_handson.png", backgroundImage);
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
				listBackground = loadImage("/chart_header.png", listBackground);
				// The chart header height becomes the vertical offset for the content below it. If
				// loading failed this is 1.
				backgroundY = listBackground.getHeight();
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
				// Screens 22 and 27 load the same file into separate fields, and each is released
				// on its own.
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
				iconImage = loadImage("/hom1.png", iconImage);
				break;
			case 28:
				break;
			case 29:
				buttonImage = loadImage("/play.png", buttonImage);
				// Sizes are read right after loading. If a file is missing, the placeholder makes
				// each of them 1.
				buttonWidth = buttonImage.getWidth();
				imageH = buttonImage.getHeight();
				progressImage = loadImage("/stop.png", progressImage);
				progressWidth = progressImage.getWidth();
				progressHeight = progressImage.getHeight();
				starImage = loadImage("/volumeUp.png", starImage);
				starWidth = starImage.getWidth();
				playImage = loadImage("/volumeDown.png", playImage);
				playWidth = playImage.getWidth();
				stopImage = loadImage("/volumeMiddle.png", stopImage);
				stopWidth = stopImage.getWidth();
				speakerImage = loadImage("/volumeBlank.png", speakerImage);
				speakerWidth = speakerImage.getWidth();
				checkImage = loadImage("/slider.png", checkImage);
				checkImageWidth = checkImage.getWidth();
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
				radioImage = loadImage("/splash.png", radioImage);
				radioWidth = radioImage.getWidth();
				radioHeight = radioImage.getHeight();
				bulletImage = loadImage("/mwave.png", bulletImage);
				bulletWidth = bulletImage.getHeight();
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
			return Image.createImage(1, 1);
		}
	}

	/**
	 * Clearing a field is what makes loadImages read the file again later, because loadImage
	 * returns any non-null cached image.
	 */
	private void releaseImages(int screen)
	{
		switch (screen)
		{
			case 0:
				// Only the header is dropped for screen 0; arrowImage stays loaded. Screen 35's
				// images are never dropped here.
				headerImage = null;
				break;
			case 1:
				backgroundImage = null;
				break;
			case 9:
				listBackground = null;
				break;
			case 22:
				logoImage = null;
				break;
			case 27:
				iconImage = null;
				break;
			case 29:
				// The stored widths and heights are left as they are; they are reset when the
				// images load again.
				buttonImage = null;
				progressImage = null;
				starImage = null;
				playImage = null;
				stopImage = null;
				speakerImage = null;
				checkImage = null;
				break;
			default:
				break;
		}

		// Runs on every call, even for screens that clear nothing.
		System.gc();
	}
    /**
     * Full-screen canvas that drives many screens selected by screenState. Each screen keeps its data
     * in fields that releaseScreen drops when the screen is left.
     */


  // drops the references held by the given screen so they can be collected
  private void releaseScreen(int screenIndex) {
    switch (screenIndex) {
    // Case 0 clears the list, detail, chart, search, artist, audio and article screens together.
    // The message, the quiz state, bookmarks, optionView, the editors and trialLines are kept.
    case 0:
      this.copyrightLines = null;
      this.bodyLines = null;
      this.hintLines = null;
      this.developedByLines = null;
      this.messageView = null;
      this.currentTrack = null;
      this.lyricView = null;
      this.lyricLines = null;
      this.listView = null;
      this.listItems = null;
      this.actionCodes = null;
      this.gameView = null;
      this.gameItems = null;
      this.gameIds = null;
      this.chartView = null;
      this.chartItems = null;
      this.backView = null;
      this.backLabels = null;
      this.backOptions = null;
      this.animator = null;
      this.chartTitle = null;
      this.chartIds = null;
      this.chartNames = null;
      this.inputMenu = null;
      this.inputLabels = null;
      this.inputCodes = null;
      this.artistField = null;
      this.artistField2 = null;
      this.cityField = null;
      this.confirmTitle = null;
      this.confirmBody = null;
      this.artistView = null;
      this.artistInfo = null;
      this.artistIds = null;
      this.genreView = null;
      this.genreIds = null;
      this.nameView = null;
      this.nameIds = null;
      this.nameLabels = null;
      this.genreName = null;
      this.brightnessList = null;
      this.albumView = null;
      this.albumTitle = null;
      this.menuItems = null;
      this.menuIds = null;
      this.menuView = null;
      this.audioUrl = null;
      this.audioMenu = null;
      this.audioTitle = null;
      this.audioDialog = null;
      this.artistName = null;
      this.dialog = null;
      this.okMessage = null;
      this.articleView = null;
      this.articleMenu = null;
      this.articleTitle = null;
      this.articleLabels = null;
      this.articleIds = null;
      break;

    case 1:
      this.copyrightLines = null;
      this.bodyLines = null;
      this.hintLines = null;
      this.developedByLines = null;
      break;

    case 2:
      this.message = null;
      break;

    case 3:
      this.messageView = null;
      this.currentTrack = null;
      break;

    case 4:
      this.lyricView = null;
      this.lyricLines = null;
      break;

    case 5:
      this.listView = null;
      this.listItems = null;
      this.actionCodes = null;
      break;

    case 6:
      this.gameView = null;
      this.gameItems = null;
      this.gameIds = null;
      break;

    case 7:
      this.chartView = null;
      this.chartItems = null;
      break;

    case 8:
      this.backView = null;
      this.backLabels = null;
      this.backOptions = null;
      break;

    case 9:
      this.animator = null;
      this.chartTitle = null;
      this.chartIds = null;
      this.chartNames = null;
      break;

    case 10:
      this.inputMenu = null;
      this.inputLabels = null;
      this.inputCodes = null;
      break;

    case 11:
      this.artistField = null;
      this.artistField2 = null;
      this.cityField = null;
      break;

    case 13:
      this.confirmTitle = null;
      this.confirmBody = null;
      break;

    case 14:
      this.questions = null;
      this.answers = null;
      this.buttonLabels = null;
      this.quizState = null;
      this.answered = null;
      this.artistList = null;
      this.barWidths = null;
      this.barHeights = null;
      this.barOffsets = null;
      break;

    case 15:
      this.introLines = null;
      break;

    case 16:
      this.artistView = null;
      this.artistInfo = null;
      this.artistIds = null;
      break;

    case 17:
      this.genreView = null;
      this.genreIds = null;
      break;

    case 18:
      this.nameView = null;
      this.nameIds = null;
      this.nameLabels = null;
      this.genreName = null;
      break;

    case 19:
      this.bookmarks = null;
      break;

    case 23:
      this.brightnessList = null;
      break;

    case 24:
      this.albumView = null;
      this.albumTitle = null;
      this.menuItems = null;
      this.menuIds = null;
      break;

    case 25:
      this.menuView = null;
      break;

    case 26:
      this.optionView = null;
      this.optionLabels = null;
      this.optionIds = null;
      break;

    case 28:
      this.editorA = null;
      this.editorB = null;
      break;

    case 29:
      this.audioUrl = null;
      this.audioMenu = null;
      this.audioTitle = null;
      this.audioDialog = null;
      this.artistName = null;
      this.dialog = null;
      break;

    case 30:
      this.okMessage = null;
      break;

    case 31:
      this.articleView = null;
      break;

    case 32:
      this.articleMenu = null;
      this.articleTitle = null;
      this.articleLabels = null;
      this.articleIds = null;
      break;

    case 34:
      this.trialLines = null;
      break;

    default:
      break;
    }

    // This asks for a collection right after the references are dropped. It only requests one.
    System.gc();
  }

  private synchronized void startWorker(int index, int depth) {
    try {
      // This sleeps 50 ms while holding the monitor, so other synchronized start or stop calls
      // wait. An interrupted sleep is ignored.
      Thread.sleep(50L);
    } catch (Exception e) {
    }

    // The slot is overwritten with the new loader.
    this.entries[index] = new DelayedLoader(this, this.billboard, this, index, depth);
    this.entries[index].start();
  }

  private synchronized void stopWorker(int index) {
    // Calling this when the slot is empty does nothing.
    if (this.entries[index] != null) {
      this.entries[index].cancel();
      this.entries[index] = null;
    }
  }

  private synchronized void startIdleWorker(int index) {
    // focusIndex is updated even when the idle worker is already running. A single idle worker
    // is used, created with index -1.
    this.focusIndex = index;

    if (this.idleWorker == null) {
      this.idleWorker = new DelayedLoader(this, this.billboard, this, -1, index);
      this.idleWorker.start();
    }
  }

  private synchronized void stopIdleWorker() {
    if (this.idleWorker != null) {
      this.idleWorker.cancel();
      this.idleWorker = null;
    }

    // focusIndex returns to 0 even if no idle worker was running.
    this.focusIndex = 0;
  }

  /**
   * Repeat events are ignored, so holding a key acts once.
   */
  public final void keyRepeated(int keyCode) {
  }

  private int paintHeader(Graphics graphics) {
    // The whole screen is filled white, then the header image is centred at the top (17 =
    // HCENTER|TOP) with a black rule on its last row.
    graphics.setColor(16777215);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

    graphics.drawImage(this.headerImage, this.screenWidth / 2, 0, 17);
    graphics.setColor(0);
    graphics.drawLine(0, this.headerImage.getHeight() - 1,
        this.screenWidth, this.headerImage.getHeight() - 1);

    // Content starts at bottomMargin2, not at the header image's height.
    return this.bottomMargin2;
  }

  private int paintItem(Graphics graphics, int y, int screenIndex) {
    graphics.drawImage(this.iconImages[screenIndex], 0, y, 20);
    y += this.iconImages[screenIndex].getHeight();
    // Anchor 36 is BOTTOM|LEFT, so the title sits on the rule drawn at y.
    this.buttonW.drawString(graphics, LabelSet.itemTitles[screenIndex], 2, y, 36);

    graphics.setColor(0);
    // The post-increment draws the rule at y and returns the row below it. For example, an icon at
    // 10 with a height of 16 puts the rule at 26 and returns 27.
    graphics.drawLine(0, y, this.screenWidth, y++);

    return y;
  }

  private void paintTitleBar(Graphics graphics,
      String leftLabel, String rightLabel) {
    paintTitleBarWithArrows(graphics, leftLabel, rightLabel, false, false);
  }

  private void paintTitleBarWithArrows(Graphics graphics,
      String leftLabel, String rightLabel,
      boolean leftArrow, boolean rightArrow) {
    graphics.setColor(10268611);
    graphics.fillRect(0, this.bottom, this.screenWidth, this.footerHeight);
    graphics.setColor(0);
    graphics.drawLine(0, this.bottom, this.screenWidth, this.bottom);

    // While the menu is open, the right soft key always reads CLOSE.
    if (this.highlightShown) {
      rightLabel = "CLOSE";
    }

    if (leftLabel != null) {
      this.boldFont.drawString(graphics, leftLabel, 2,
          this.bottom + this.contentPadding, 20);
    }

    if (rightLabel != null) {
      // Anchor 24 is TOP|RIGHT, so the label ends 2 pixels from the right edge.
      this.boldFont.drawString(graphics, rightLabel, this.screenWidth - 2,
          this.bottom + this.contentPadding, 24);
    }

    if (leftArrow || rightArrow) {
      // The left slot ends one pixel left of centre and the right slot starts one pixel right of
      // it, leaving a two-pixel gap. The slot is centred vertically in the soft-key bar.
      graphics.setClip(this.screenWidth / 2 - this.scrollStep - 1,
          this.bottom
              + (this.footerHeight / 2 - this.arrowHeight / 2), this.scrollStep,
          this.arrowHeight);

      if (leftArrow) {
        graphics.drawImage(this.arrowImage,
            graphics.getClipX() - 2 * this.scrollStep, graphics.getClipY(),
            20);
      } else {
        graphics.drawImage(this.arrowImage, graphics.getClipX(),
            graphics.getClipY(), 20);
      }

      // The arrow image is a strip of four frames, each scrollStep wide, and each half of the bar
      // clips to one frame. The left slot shows frame 2 when leftArrow is set and frame 0
      // otherwise. The right slot shows frame 3 when rightArrow is set and frame 1 otherwise.
      graphics.setClip(this.screenWidth / 2 + 1, graphics.getClipY(),
          this.scrollStep, this.arrowHeight);

      if (rightArrow) {
        graphics.drawImage(this.arrowImage,
            graphics.getClipX() - 3 * this.scrollStep, graphics.getClipY(),
            20);
      } else {
        graphics.drawImage(this.arrowImage,
            graphics.getClipX() - this.scrollStep, graphics.getClipY(),
            20);
      }

      // The full-screen clip is restored only on this path; without arrows the clip is never
      // changed here.
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
  }

  private static boolean isNonDigitKey(int keyCode, int keyCode2) {
    // This is true only when keyCode is 8 and keyCode2 lies outside ASCII '0'..'9' (48..57).
    if (keyCode == 8) {
      if (keyCode2 < 48 || keyCode2 > 57) {
        return true;
      }
    }

    return false;
  }

  private void pushHistory(int screenState) {
    // CLDC Vector holds only objects, so screen ids are boxed.
    Integer id = new Integer(screenState);
    this.history.addElement(id);
  }

  // goes back to the last stored screen, skipping screen 35 and the current one
  private void popHistory() {
    this.historyLocked = true;

    if (!this.history.isEmpty()) {
      Integer id = (Integer) this.history.lastElement();
      this.history.removeElementAt(this.history.size() - 1);

      // Recursion skips entries for screen 35 and entries equal to the screen already shown. Its
      // depth is bounded by the history size.
      if (id.intValue() == 35) {
        this.popHistory();

        return;
      }

      if (this.screenState == id.intValue()) {
        this.popHistory();

        return;
      }

      this.setScreen(id.intValue());
    } else {
      // With no history left, back always lands on screen 20.
      this.setScreen(20);
    }

    this.repaint();
  }

  final void showMessage(String message) {
    this.message = message;
    // The text is wrapped to screen width before switching, so screen 2 has its lines when first
    // drawn.
    this.aboutExtraLines = this.bodyFont.wrap(message, this.screenWidth);
    this.setScreen(2);
  }

  final void setRefreshPending() {
    this.needsRepaint = true;
  }

  final void showSuccess(String message) {
    this.message = message;
    this.aboutExtraLines = this.bodyFont.wrap(message, this.screenWidth);
    this.alertActive = true;
    this.setScreen(2);
  }

  final void showError(String message) {
    this.message = message;
    this.aboutExtraLines = this.bodyFont.wrap(this.message, this.screenWidth);
    this.artistLoaded = true;
    this.setScreen(2);
  }

  private void runMenuAction(int menuIndex) {
    switch (menuIndex) {
    case 0:
      // Each action records the current screen first, so back returns to these details.
      this.pushHistory(this.screenState);
      this.billboard.requestArtistCollection(this.currentTrack.name, this.currentTrack.id);

      return;

    case 1:
      this.pushHistory(this.screenState);
      this.billboard.requestArtistNews(this.currentTrack.name, this.currentTrack.id);

      return;

    case 2:
      this.pushHistory(this.screenState);
      this.billboard.requestArtistSongs(this.currentTrack.name, this.currentTrack.id);

      return;

    case 3:
      this.pushHistory(this.screenState);
      this.billboard.requestConcertsByArtist(this.currentTrack.name, this.currentTrack.id);

      return;

    case 4: {
      if (!this.altLayout && !this.bioShown) {
        this.bioShown = false;
        this.pushHistory(this.screenState);
        // The "{Biography}" suffix is appended to the track name passed to requestBiography.
        this.billboard.requestBiography(this.currentTrack.name + "{Biography}",
            this.currentTrack.id);

        return;
      }

      // After limited mode has been used once, this button always sends a status update of 1.
      this.bioShown = true;
      this.pushHistory(this.screenState);
      this.billboard.addAlert(this.currentTrack.name, this.currentTrack.id,
          1);

      return;
    }

    case 5:
      this.pushHistory(this.screenState);
      this.billboard.addAlert(this.currentTrack.name, this.currentTrack.id, 1);

      return;

    default:
      return;
    }
  }

  public final void showTrackDetails(IconEntry track, String genre,
      String[] buttonLabels) {
    this.currentTrack = track;
    this.messageView = new ListView(null);

    if (track.image != null) {
      // The text block fills the width beside the track image and matches its height. No header is
      // set when the track has no image.
      TextWrapper wrapper = new TextWrapper(this.screenWidth
          - track.image.getWidth(), track.image.getHeight());
      wrapper.append(this.captionFont, "Artist: ");
      wrapper.append(this.bodyFont, track.name + "\n");
      wrapper.append(this.captionFont, "Genre: ");
      wrapper.append(this.bodyFont, genre);
      this.messageView.setHeader(track.image, wrapper, true);
    }

    // In limited mode the fifth button takes the sixth button's label. The caller's array is
    // changed in place and must hold at least six labels. That slot then triggers the status
    // update instead of the biography.
    if (this.altLayout) {
      buttonLabels[4] = buttonLabels[5];
    }

    this.messageView.setItems(null, buttonLabels);
    this.setScreen(3);
  }

  public final void showLyrics(String chartTitle, String[] lyrics, int[] dummy) {
    // The third argument is ignored.
    this.lyricLines = lyrics;
    this.lyricView = new ListView(chartTitle);
    this.lyricView.setItems(null, this.lyricLines);
    this.setScreen(4);
  }

  private void playListItem(int selectedIndex) {
    // Indexes outside the menu's item count are ignored.
    if (selectedIndex >= 0 && selectedIndex < this.listView.getItemCount()) {
      this.pushHistory(this.screenState);
      this.billboard.requestArticle(this.listItems[selectedIndex],
          this.actionCodes[selectedIndex]);
    }
  }

  public final void showList(String chartTitle, String[] listItems,
      int[] actionCodes) {
    this.hasActions = false;
    this.listItems = listItems;
    this.actionCodes = actionCodes;

    // actionCodes must be non-empty. A first code of -1 sets hasActions.
    if (actionCodes[0] == -1) {
      this.hasActions = true;
    }

    this.listView = new ListView(chartTitle);
    this.listView.setItems(null, this.listItems);

    this.setScreen(5);
  }

  private void selectGameItem(int selectedIndex) {
    if (selectedIndex >= 0 && selectedIndex < this.gameItems.length) {
      this.pushHistory(this.screenState);
      this.billboard.requestPreview(this.gameItems[selectedIndex],
          this.gameIds[selectedIndex]);
    }
  }

  public final void showGame(String chartTitle, String[] gameItems, int[] gameIds) {
    this.gameHasHeader = false;
    this.gameItems = gameItems;
    this.gameIds = gameIds;

    // gameIds must be non-empty. A first id of -1 sets gameHasHeader.
    if (gameIds[0] == -1) {
      this.gameHasHeader = true;
    }

    this.gameView = new ListView(chartTitle);
    this.gameView.setItems(null, gameItems);
    this.setScreen(6);
  }

  public final void showChart(String chartTitle, String[] chartItems) {
    this.chartItems = chartItems;
    this.chartView = new ListView(chartTitle);
    this.chartView.setItems(null, this.chartItems);
    this.setScreen(7);
  }

  private void openDetail(int selectedIndex) {
    this.pushHistory(this.screenState);
    // There is no bounds check, so selectedIndex must be a valid index into backOptions.
    // backLabels and backOptions are parallel.
    this.billboard.requestSearchUrl(this.backOptions[selectedIndex]);
  }

  public final void showBackMenu(String chartTitle, String[] backLabels,
      String[] backOptions) {
    this.backLabels = backLabels;
    this.backOptions = backOptions;
    this.backView = new ListView(chartTitle);
    this.backView.setItems(null, this.backLabels);
    this.setScreen(8);
  }

  private void playChartEntry(int index) {
    // A negative index only redraws.
    if (index < 0) {
      this.repaint();

      return;
    }

    if (index < this.animator.grid.getRowCount()) {
      // History is pushed for any valid row, but the entry is played only while the animator is
      // enabled.
      this.pushHistory(this.screenState);

      if (this.animator.enabled) {
        this.billboard.requestPreview(this.chartNames[index], this.chartIds[index]);
      }
    }
  }

  public final void showChartList(String chartTitle, String[] subtitles,
      String[] trialValues, String[] featureNames, int[] typeCodes,
      int[] entryIds) {
    this.animator = new Animator(this.screenHeight, this.screenWidth);
    // rowTexts is sized by featureNames while the row count comes from trialValues. subtitles,
    // featureNames and typeCodes need at least trialValues.length entries.
    this.animator.rowTexts = new TextWrapper[featureNames.length];
    this.chartTitle = chartTitle;
    this.chartCount = trialValues.length;
    this.chartIds = entryIds;
    this.chartNames = trialValues;
    this.animator.selectedIndex = 0;
    this.chartTop = 0;
    this.chartRowHeight = 0;
    this.chartVisibleRows = 0;
    this.browserNeedsReset = true;
    this.animator.grid = new GridTable(trialValues.length, 3, this.bodyFont, 16777215,
        20, this.screenWidth);
    this.animator.grid.setRenderer(this.animator);
    this.animator.grid.setSelectionStyle(16761125, 16761125);
    this.animator.grid.enableGrid(0);
    this.animator.grid.hideBackground();
    // Column 0 holds the 1-based rank, column 1 the subtitle and column 2 the wrapped title text.
    // 17 is HCENTER|TOP and 20 is TOP|LEFT.
    this.animator.grid.setColumnWidth(0, 18);
    this.animator.grid.setColumnAlign(0, 17);
    this.animator.grid.setColumnWidth(1, 17);
    this.animator.grid.setColumnAlign(1, 17);
    this.animator.grid.setColumnWidth(2, -1);
    this.animator.grid.setColumnAlign(2, 20);
    this.animator.grid.layoutColumns();

    for (int i = 0; i < this.chartCount; i++) {
      // Ranks are 1-based, so row 0 shows "1".
      this.animator.grid.setText(i, 0, "" + (i + 1));
      this.animator.grid.setText(i, 1, subtitles[i]);
      this.animator.rowTexts[i] = new TextWrapper(this.animator.grid.getColumnWidth(2), 0);

      // Type 3 rows use the bold and body fonts. All other types use the gray bold font and
      // buttonA.
      if (typeCodes[i] == 3) {
        this.animator.rowTexts[i].append(this.boldFont, trialValues[i] + ", ");
        this.animator.rowTexts[i].append(this.bodyFont, featureNames[i]);
      } else {
        this.animator.rowTexts[i].append(this.grayBoldFont, trialValues[i] + ", ");
        this.animator.rowTexts[i].append(this.buttonA, featureNames[i]);
      }

      this.animator.grid.setText(i, 2, "!!!");
    }

    this.setScreen(9);
  }

  private void moveChartSelectionUp() {
    this.animator.update();

    if (this.animator.selectedIndex > 0) {
      this.animator.selectedIndex--;

      // chartVisibleRows and chartSelected track the first and last visible rows. The window shifts by
      // one only when the selection leaves it.
      if (this.animator.selectedIndex < this.chartVisibleRows) {
        this.chartSelected--;
        this.chartVisibleRows--;
      }
    } else {
      this.animator.selectedIndex = this.chartCount - 1;
      // When moving up wraps to the last row, the visible window is set to end on the last row.
      // For example, with 10 rows and rowAt(chartRowHeight) = 4, chartVisibleRows becomes 5 and
      // chartSelected becomes 9.
      this.chartVisibleRows = this.chartCount - 1
          - this.animator.grid.rowAt(this.chartRowHeight);
      this.chartSelected = this.chartCount - 1;
    }

    this.animator.grid.setSelection(this.animator.selectedIndex, -2);
    this.updateChartScroll();
    this.repaint();
  }

  private void moveChartSelectionDown() {
    this.animator.update();

    if (this.animator.selectedIndex < this.chartCount - 1) {
      this.animator.selectedIndex++;

      if (this.animator.selectedIndex > this.chartSelected) {
        this.chartSelected++;
        this.chartVisibleRows++;
      }
    } else {
      this.animator.selectedIndex = 0;
      this.chartVisibleRows = 0;
      // When moving down wraps to the first row, the window is reset to start at row 0. With
      // rowAt(chartRowHeight) = 4 the last visible row is 3.
      this.chartSelected = this.animator.grid.rowAt(this.chartRowHeight) - 1;
    }

    this.animator.grid.setSelection(this.animator.selectedIndex, -2);
    this.updateChartScroll();
    this.repaint();
  }

  private void updateChartScroll() {
    // Row 0 always scrolls fully to the top, whatever the row geometry.
    if (this.animator.selectedIndex == 0) {
      this.chartScroll = 0;

      return;
    }

    // v1 and v2 are the selected row's top and bottom in screen space, and v3 is the bottom of the
    // browser area. For example, with chartTop 20, chartRowHeight 100, scroll 0 and a row bottom
    // of 110, v2 = 130 > v3 = 120, so scroll becomes 10.
    int v1 = this.animator.grid.getSelectedRowTop() + this.chartTop;
    int v2 = this.animator.grid.getSelectedRowBottom() + this.chartTop;
    int v3 = this.chartTop + this.chartRowHeight;

    // reveal item at top
    if (v1 - this.chartScroll < this.chartTop) {
      this.chartScroll = v1 - this.chartTop;

      return;
    }

    // reveal item at bottom
    if (v2 - this.chartScroll > v3) {
      this.chartScroll = v2 - v3;
    }
  }

  private void openSearchItem(int selectedIndex) {
    // Indexes outside inputLabels are ignored, and nothing is pushed.
    if (selectedIndex >= 0 && selectedIndex < this.inputLabels.length) {
      this.pushHistory(this.screenState);
      this.billboard.requestChart(this.inputLabels[selectedIndex],
          this.inputCodes[selectedIndex]);
    }
  }

  public final void showSearch(String chartTitle, String[] inputLabels,
      int[] inputCodes) {
    this.inputLabels = inputLabels;
    this.inputCodes = inputCodes;
    this.inputMenu = new ListView(chartTitle);
    this.inputMenu.setItems(null, inputLabels);
    this.setScreen(10);
  }

  private void shareTrack() {
    this.pushHistory(this.screenState);
    // This needs the three screen 11 fields to be set, because each is read through toString().
    this.billboard.requestConcertSearch(this.artistField.toString(),
        this.artistField2.toString(), this.cityField.toString());
  }

  private void scrollDown() {
    if (this.listScroll < this.listSelected - this.listIndex) {
      // The scroll advances by at most listCount per press and stops at listSelected - listIndex.
      // For example, with 50 - 10 = 40, a scroll of 35 and a listCount of 8, it moves by 5 to 40.
      this.listScroll += Math.min(this.listCount, this.listSelected
          - this.listIndex - this.listScroll);
      this.repaint();
    }

    // The editor focus moves whether or not the list scrolled, and is clamped to 1..3.
    this.activeEditor = Math.min(++this.activeEditor, 3);
    this.repaint();
  }

  private void scrollUp() {
    if (this.listScroll > 0) {
      this.listScroll -= Math.min(this.listCount, this.listScroll);
      this.repaint();
    }

    // The editor focus is clamped at 1 going up.
    this.activeEditor = Math.max(--this.activeEditor, 1);
    this.repaint();
  }

  public final void showNotice(String errorText) {
    // While a notice is already shown, later notices are dropped, so the first notice and its
    // return screen are kept.
    if (this.screenState == 12) {
      return;
    }

    this.hideMenu();
    this.returnScreen = this.screenState;

    // Screen 35 is never used as a return target; the screen saved in alarmRow is used instead.
    if (this.returnScreen == 35) {
      this.returnScreen = this.alarmRow;
    }

    // Any text containing "was denied" is shown as one fixed line instead of the full text.
    if (errorText.indexOf("was denied") != -1) {
      errorText = "Request was denied";
    }

    this.errorLines = this.bodyFont.wrap(errorText, this.screenWidth);
    this.listBottom = 0;
    this.setScreen(12);
  }

  private void saveReturnScreen() {
    // The current screen is kept so cancelling the confirmation can return to it.
    this.cancelScreen = this.screenState;
    this.setScreen(13);
  }

  private void answerQuestion() {
    this.awaitingResult = true;

    // actions is indexed by the selected option, so selectedOption must stay below actions.length.
    switch (this.barWidths[this.selectedOption]) {
    case 0: {
      int points = this.quizState.checkAnswer();

      // A negative result means a wrong answer. The question stays unanswered and only Reveal (1)
      // and Next (5) are offered.
      if (points < 0) {
        this.artistList = this.bodyFont.wrap(
            "Incorrect. Select Reveal Answer to reaveal the correct answer "
                + "or Next to skip to next question.", this.screenWidth - 2);
        this.barWidths = new int[] { 1, 5 };
        this.buttonLabels = LabelSet.retryButtons;
        this.awaitingResult = false;
      } else {
        this.answered[this.currentQuestion] = true;
        this.artistList = this.bodyFont.wrap("Correct! You receive " + points
            + " points.\nSelect Next to advance.", this.screenWidth - 2);
        this.score += points;
        this.barWidths = new int[] { 5 };
        this.buttonLabels = LabelSet.nextButtons;
        this.awaitingResult = false;
      }

      this.repaint();

      break;
    }

    case 1:
      // A revealed answer counts as answered but adds no points, so Next will not return to it.
      this.answered[this.currentQuestion] = true;
      this.quizState.revealAnswer();
      this.artistList = this.bodyFont.wrap(" is Correct", this.screenWidth - 2);
      this.barWidths = new int[] { 5 };
      this.buttonLabels = LabelSet.nextButtons;
      this.awaitingResult = false;

      break;

    case 2:
      // This switches the first button between Submit (action 0) and Hint (action 2), depending on
      // whether the loader holds an answer.
      this.answerCorrect = this.quizState.useHint();

      if (this.answerCorrect) {
        this.barWidths[0] = 0;
        this.buttonLabels[0] = "Submit";
      } else {
        this.barWidths[0] = 2;
        this.buttonLabels[0] = "Hint";
      }

      break;

    case 3:
      this.currentQuestion = this.nextUnansweredQuestion();
      this.setupArtistList();

      break;

    case 4:
      if (this.quizState.clearLetter(this.hintIndex)) {
        this.barWidths[0] = 2;
        this.buttonLabels[0] = "Hint";
      }

      break;

    case 5:
      this.currentQuestion = this.nextUnansweredQuestion();

      // -1 means every question is answered, so the quiz ends on the result screen.
      if (this.currentQuestion < 0) {
        // Integer percentage of the score against totalNameLength(), e.g. a score of 7 out of 20
        // gives 35. A total of zero throws ArithmeticException.
        int scoreValue = this.score * 100 / this.totalAnswerLength();
        this.percentScore = scoreValue;
        this.setScreen(15);

        break;
      }

      this.setupArtistList();

      break;

    default:
      break;
    }

    this.repaint();
  }

  private int nextUnansweredQuestion() {
    // Choosing a new question resets the selected option and chartRank, so the old selection never
    // carries over.
    this.selectedOption = 0;
    this.chartRank = 0;

    // This checks at most questions.length positions, starting after the current one and wrapping,
    // so the current question is checked last. For example, with 4 questions, current 1 and
    // answered {T,T,F,T}, it returns 2. If every question is answered it returns -1, and
    // currentQuestion ends back where it started.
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

  public final void showQuiz(String[] questions, String[] answers) {
    this.questions = questions;
    this.answers = answers;
    this.setScreen(14);
  }
    /**
     * This is a full-screen canvas for all screens. show* methods load a screen's data and switch to
     * it. on*Selected methods handle a chosen row, and most push the current screen onto history
     * first.
     */


    private final int drawIndexBar(Graphics g, int startY) {
        int startX = (screenWidth - barOffsets[0]) / 2;
        answerIndex = startY;
        for (int i = 0; i < barHeights[0]; i++) {
            g.setColor((hintIndex == i) ? 0xFF0003 : 0x000000);
            g.drawRect(startX, startY, buttonSize, buttonSize);
            bodyFont.drawString(g, quizState.letterAt(i), startX + 3, startY + 2, 20);
            startX += buttonSize + 2;
        }
        // barOffsets[1] is -1 when every letter fits on one row.
        if (barOffsets[1] != -1) {
            bodyFont.drawString(g, "-", startX + 2, startY + 2, 20);
            startX = (screenWidth - barOffsets[1]) / 2;
            for (int i = 0; i < barHeights[1]; i++) {
                // Letters on the second row continue the index from the end of the first row.
                g.setColor((hintIndex == i + barHeights[0]) ? 0xFF0003 :
                           0x000000);
                g.drawRect(startX, startY + buttonSize + 2, buttonSize,
                           buttonSize);
                bodyFont.drawString(g, quizState.letterAt(i + barHeights[0]), startX + 2,
                           startY + buttonSize + 4, 20);
                startX += buttonSize + 2;
            }
            // The return value is the height used: one row of buttonSize + 2 or two rows. For
            // example, buttonSize 10 returns 12 or 24.
            return (buttonSize + 2) << 1;
        } else {
            return buttonSize + 2;
        }
    }

    private final void drawOptionList(Graphics g, int startY) {
        int itemHeight = boldFont.getHeight() + 4;
        int y = ((bottom - bottomMargin) - itemHeight) - 1;
        // y is already the top of the last item, so only length - 1 more items must fit above it.
        // Example: itemHeight 14 and 4 labels need 42 pixels between startY and y.
        if (y - startY < itemHeight * (buttonLabels.length - 1)) {
            // If the list doesn't fit, it is drawn top-down from startY, clipped and shifted up by
            // chartRank. The bar fields record the scrollable area.
            hasMoreQuestions = true;
            barX = startY;
            barY = y - bottomSpace;
            barHeight = itemHeight;
            g.setClip(0, startY, screenWidth, barY);
            for (int i = 0; i < buttonLabels.length; i++) {
                if (i == selectedOption) {
                    g.setColor(0xFBCD32);
                    g.fillRect(0, startY - chartRank, screenWidth, itemHeight);
                    g.setColor(0x000000);
                    g.drawLine(0, startY - chartRank, screenWidth,
                               startY - chartRank);
                    g.drawLine(0, startY + itemHeight - chartRank, screenWidth,
                               startY + itemHeight - chartRank);
                }
                int offsetX = 2;
                offsetX = arrowFont.drawString(g, ">> ", offsetX, startY + 3 - chartRank,
                               20);
                boldFont.drawString(g, buttonLabels[i], offsetX, startY + 3 - chartRank,
                           20);
                startY += itemHeight + 1;
            }
            return;
        }
        chartWeek = itemHeight;
        // If it fits, it is drawn bottom-up so that the last option sits just above the bottom
        // margin.
        for (int i = buttonLabels.length - 1; i >= 0; i--) {
            if (i == selectedOption) {
                g.setColor(0xFBCD32);
                g.fillRect(0, y, screenWidth, itemHeight);
                g.setColor(0x000000);
                g.drawLine(0, y, screenWidth, y);
                g.drawLine(0, y + itemHeight, screenWidth, y + itemHeight);
            }
            int offsetX = 2;
            offsetX = arrowFont.drawString(g, ">> ", offsetX, y + 3, 20);
            boldFont.drawString(g, buttonLabels[i], offsetX, y + 3, 20);
            y -= (itemHeight + 1);
        }
        // This is the top of the stacked list, one pixel above the first item.
        chartTotal = ((y + itemHeight) + 1);
    }

    private void setupArtistList() {
        quizState = new QuizState(answers[currentQuestion]);
        artistList = null;
        answerCorrect = false;
        // This is the shared LabelSet.quizOptions array, not a copy, so writing element 0 changes
        // it everywhere.
        buttonLabels = LabelSet.quizOptions;
        buttonLabels[0] = "Hint";
        barWidths = new int[]{2, 3, 4};
        hintIndex = 0;
        barHeights = new int[]{answers[currentQuestion].length(), -1};
        barOffsets = new int[]{barHeights[0] * (buttonSize + 3), -1};
        // too wide for one row: split the letters over two rows
        if (barOffsets[0] > screenWidth) {
            // An odd count leaves the extra letter on the first row. For example, 9 letters split
            // as 5 and 4.
            barHeights[1] = barHeights[0] / 2;
            barHeights[0] -= barHeights[1];
            barOffsets[0] = barHeights[0] * (buttonSize + 3);
            barOffsets[1] = barHeights[1] * (buttonSize + 3);
        }
    }

    private int totalAnswerLength() {
        int total = 0;
        for (int i = 0; i < answers.length; i++) {
            total += answers[i].length();
        }
        return total;
    }

    private void onArtistSelected(int id) {
        // An id of -1 stands for the featured artist in the header. Other ids at or past the item
        // count are ignored.
        if (id == -1) {
            pushHistory(screenState);
            billboard.requestArtist(artistInfo.name, artistInfo.id);
        } else if (id < artistView.getItemCount()) {
            pushHistory(screenState);
            billboard.requestNameRanges(artistView.getItem(id), artistIds[id]);
        }
    }

    public final void showArtistInfo(IconEntry entry, final String genre,
                                     final String[] labels,
                                     final int[] ids) {
        artistInfo = entry;
        artistView = new ListView(null);
        artistIds = ids;
        // The header and its wrapped text appear only with an image. The text width is what the
        // image leaves of the screen.
        if (entry.image != null) {
            TextWrapper wrap = new TextWrapper(screenWidth -
                entry.image.getWidth(), entry.image.getHeight());
            wrap.append(captionFont, "Featured Artist: ");
            wrap.append(bodyFont, entry.name + "\n");
            wrap.append(captionFont, "Genre: ");
            wrap.append(bodyFont, genre);
            artistView.setHeader(entry.image, wrap, " More", true);
        }
        artistView.setItems(null, labels);
        setScreen(ARTIST_INFO);
    }

    private void onGenreSelected(int id) {
        if ((id >= 0) && (id < genreView.getItemCount())) {
            pushHistory(screenState);
            billboard.requestArtist(genreView.getItem(id), genreIds[id]);
        }
    }

    public final void showGenreList(final String genre, final String[] labels, int[] ids) {
        genreIds = ids;
        genreView = new ListView("GENRE: " + genre);
        genreView.setItems(null, labels);
        setScreen(GENRE_LIST);
    }

    private void onNameSelected(int id) {
        if ((id >= 0) && (id < nameView.getItemCount())) {
            pushHistory(screenState);
            billboard.requestArtistList(genreName + " " + nameLabels[id],
                                  nameIds[id]);
        }
    }

    public final void showNameBrowse(final String genre,
                                     final String[] rawLabels,
                                     final int[] ids) {
        // The list shows abbreviated labels, but selection uses the full raw label prefixed with
        // the genre name.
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
            int start = names[i].indexOf('-') + 1;
            int end = start + 1 + Math.min(3, names[i].length() - (start + 1));
            String left = names[i].substring(0, 3);
            String right = names[i].substring(start, end);
            result[i] = left + " - " + right;
        }
        return result;
    }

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

            // This switches without pushing history, unlike the option screens.
            case 5:
                setScreen(MAIN_MENU);
                break;

            default:
                break;
        }
    }

    /**
     * The source is a vertical strip of six equally tall frames. Integer division drops any
     * leftover rows. For example, a 60-pixel source gives 10-pixel frames, and frame i is drawn
     * shifted up by i * 10.
     */
    private static final Image[] splitImageFrames(Image source, int offset) {
        int width = source.getWidth();
        int height = source.getHeight() / 6;
        Image[] frames = new Image[6];
        int count = 0;
        for (int i = 0; i < 6; i++) {
            Image frame = Image.createImage(width, height);
            Graphics g = frame.getGraphics();
            // Anchor 20 is TOP|LEFT, the anchor used for most drawing in this class.
            g.drawImage(source, 0, -i * height, 20);
            frames[count++] = frame;
        }
        return frames;
    }

    private void onOptionSelected(int id) {
        switch (id) {
            case 0:
                pushHistory(screenState);
                setScreen(NOTIFY_FORM);
                break;

            case 1:
                pushHistory(screenState);
                setScreen(OPTIONS);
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

    private void onTrackSelected(int id) {
        if (id == -1) {
            pushHistory(screenState);
            billboard.requestArticle(albumTitle, albumId);
        } else if ((id >= 0) && (id < albumView.getItemCount())) {
            pushHistory(screenState);
            // The "REVIEWS" row goes to requestReviews; every other row, and -1 for the album
            // itself, goes to requestArticle.
            if ("REVIEWS".equals(menuItems[id])) {
                billboard.requestReviews(menuItems[id], menuIds[id]);
            } else {
                billboard.requestArticle(menuItems[id], menuIds[id]);
            }
        }
    }

    public final void showAlbumPage(Image icon, String title, int id,
                                    String[] items, int[] ids) {
        albumTitle = title;
        albumId = id;
        menuItems = items;
        menuIds = ids;
        albumView = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight());
            wrap.append(boldFont, title);
            albumView.setHeader(icon, wrap, " Read More", false);
        }
        albumView.setItems(null, items);
        setScreen(ALBUM_PAGE);
    }

    public final void showInfoPage(Image icon, String param,
                                   String title, String text) {
        menuView = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth -
                icon.getWidth(), icon.getHeight());
            wrap.append(boldFont, param);
            menuView.setHeader(icon, wrap, false);
        }
        // The footer may use the screen height less the top and footer margins.
        TextWrapper wrap = new TextWrapper(screenWidth,
            (screenHeight - bottomMargin2) - footerHeight);
        wrap.append(boldFont, title + " ");
        wrap.append(bodyFont, text);
        menuView.setFooter(wrap);
        setScreen(INFO_PAGE);
    }

    private void onListingSelected(int id) {
        // This is checked against the ids array rather than the menu count. No history is pushed
        // here.
        if ((id >= 0) && (id < optionIds.length)) {
            billboard.deleteAlert(optionView.getItem(id),
                                    optionIds[id]);
        }
    }

    public final void showListing(String param,
                                  String[] labels,
                                  int[] ids) {
        optionIds = ids;
        optionLabels = labels;
        optionView = new ListView(param);
        optionView.setItems(null, optionLabels);
        setScreen(LISTING);
    }

    private void submitForm() {
        // Nothing is stored or sent unless both fields are valid.
        if (editorA.isValid() && editorB.isValid()) {
            billboard.msisdn = editorA.toString();
            alertPending = true;
            billboard.zipCode = editorB.toString();
            billboard.registerUser(editorA.toString(),
                                                 editorB.toString(), "12",
                                                 "12", "12", "none");
        }
    }

    private final void scrollDown2() {
        activeFieldIndex = Math.min(activeFieldIndex + 1, columnXs.length - 1);
        // The index moves even when the content is already scrolled to its end.
        if (customizeScroll < contentLength - contentHeight) {
            clampScroll();
        }
        repaint();
    }

    private final void scrollUp2() {
        activeFieldIndex = Math.max(activeFieldIndex - 1, 0);
        if (customizeScroll > 0) {
            clampScroll();
        }
        repaint();
    }

    // keeps the highlighted row inside the visible area
    private final void clampScroll() {
        // columnXs holds the top of each row in content coordinates.
        int highlightTop = columnXs[activeFieldIndex];
        int highlightBottom = (highlightTop + buttonHeight) + 1;
        int viewBottom = customizeTop + contentHeight;
        // Example: customizeTop 20, contentHeight 100, buttonHeight 15, row top 130 and scroll 0.
        // The row bottom 146 is past 120, so the scroll becomes 26. The scroll never drops below
        // 0.
        if (highlightTop - customizeScroll < customizeTop) {
            customizeScroll = highlightTop - customizeTop;
        } else if (highlightBottom - customizeScroll > viewBottom) {
            customizeScroll = highlightBottom - viewBottom;
        }
        if (customizeScroll < 0) {
            customizeScroll = 0;
        }
    }

    private void onDetailSelected(int id) {
        switch (id) {
            case 0:
                pushHistory(screenState);
                // Without purchase URLs, the first option is "Notify me" and goes to addAlert.
                // With them, it opens QUEUE_ADD and remembers where to return.
                if (!audioPlaying) {
                    billboard.addAlert(artistName, -1, 2);
                } else {
                    backScreen = screenState;
                    setScreen(QUEUE_ADD);
                }
                break;
            case 1:
                pushHistory(screenState);
                // An id of -1 means there is no artist to look up, so a notice is shown instead.
                if (audioDialog.id == -1) {
                    showNotice("No information found on artist " +
                                       audioDialog.name);
                } else {
                    billboard.requestArtist(audioDialog.name,
                                                   audioDialog.id);
                }
                break;

            case 2:
                pushHistory(screenState);
                billboard.addAlert(audioDialog.name,
                                              audioDialog.id, 1);
                break;

            case 3:
                pushHistory(screenState);
                billboard.requestArtistSongs(audioDialog.name, audioDialog.id);
                break;
        }
    }

    public final void showRingtonePage(String artistName,
                                       String url,
                                       String absoluteURL,
                                       IconEntry content,
                                       String[] relativeURLs) {
        audioDialog = content;
        this.artistName = artistName;
        // The array is not copied, so setting labels[0] below changes the shared
        // LabelSet.ringtoneOptions for every later user.
        String[] labels = LabelSet.ringtoneOptions;
        audioUrl = url;
        audioMenu = new ListView(null);
        if (content.image != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - content.image.getWidth(),
                content.image.getHeight());
            wrap.append(blueBoldFont, content.name + ",\n");
            wrap.append(arrowFont, artistName);
            audioMenu.setHeader(content.image, wrap, true);
        }
        if ((relativeURLs != null) && (relativeURLs.length > 0)) {
            audioPlaying = true;
            labels[0] = "Buy This Ringtone " + absoluteURL;
            // Only the first relative URL is used.
            audioTitle = relativeURLs[0];
            int index = audioTitle.indexOf("cin&p=");
            if (index != -1) {
                // replace the "cin" placeholder with the carrier id
                String id2 = ((MIDlet) billboard).getAppProperty("Mserver-Carrier-Id");
                audioTitle = audioTitle.substring(0, index) +
                             id2 + audioTitle.substring(index + 3);
            }
        } else {
            audioPlaying = false;
            labels[0] = "Notify me when available";
        }
        // Both null and empty URLs hide the bar. A non-empty URL leaves audioBarHeight as it was.
        if ((url == null) || "".equals(url)) {
            audioActive = false;
            audioBarHeight = 0;
        } else {
            audioActive = true;
        }
        audioMenu.setItems(null, labels);
        setScreen(AUDIO_DETAIL);
    }

    private void drawAudioBar(Graphics g, int startY) {
        if (!audioActive) {
            return;
        }
        audioBarY = startY;
        if (audioLoading) {
            int int0 = progressWidth;
            g.drawImage(progressImage, 0, startY, 20);
            while (int0 < screenWidth) {
                g.drawImage(speakerImage, int0, startY, 20);
                int0 += speakerWidth;
            }
            // The marquee and its 400 ms worker are created only once per loading spell.
            // setAudioPlaying clears dialog so the next load starts them again.
            if (dialog == null) {
                dialog = new Marquee(grayBoldFont,
                    "LOADING AUDIO....", -1, screenWidth,
                    audioBarHeight);
                startWorker(AUDIO_DETAIL, 400);
            }
            dialog.paint(g, progressWidth, startY + 2);
            return;
        }
        if (audioLoading2) {
            int int0 = progressWidth;
            g.drawImage(progressImage, 0, startY, 20);
            g.drawImage(playImage, int0, startY, 20);
            int0 += playWidth;
            int int1 = int0 - 3;
            int int2 = screenWidth - starWidth;
            while (int0 < int2) {
                g.drawImage(stopImage, int0, startY, 20);
                int0 += stopWidth;
            }
            // This pulls the right limit in by the knob width less 3, so that at volume 100 the
            // knob stops before the end cap.
            int2 -= (checkImageWidth - 3);
            // Anchor 24 is TOP|RIGHT, so the end cap's right edge sits on the screen edge.
            g.drawImage(starImage, screenWidth, startY, 24);
            // The knob's x is interpolated between int1 and int2 by a volume of 0 to 100. For
            // example, int1 30, int2 130 and volume 50 put it at 80. Anchor 6 is VCENTER|LEFT, so
            // the knob is centred on the bar's mid-height.
            g.drawImage(checkImage, int1 +
                        (((int2 - int1) * billboard.downloader.getVolume()) / 100),
                        startY + (audioBarHeight >> 1), 6);

            return;
        }
        int int0 = buttonWidth;
        g.drawImage(buttonImage, 0, startY, 20);
        while (int0 < screenWidth) {
            g.drawImage(speakerImage, int0, startY, 20);
            int0 += speakerWidth;
        }
    }

    public final void setAudioLoading(boolean state) {
        audioLoading = state;
        // The bar sits directly above the footer, so only that strip is repainted.
        repaint(0, (screenHeight - footerHeight) - audioBarHeight, screenWidth,
                         audioBarHeight);
    }

    public final void setAudioPlaying(boolean state) {
        audioLoading2 = state;
        // This stops the marquee worker started while loading.
        stopWorker(AUDIO_DETAIL);
        repaint(0, (screenHeight - footerHeight) - audioBarHeight, screenWidth,
                         audioBarHeight);
        dialog = null;
    }

    public final void repaintAudioBar() {
        repaint(0, (screenHeight - footerHeight) - audioBarHeight, screenWidth,
                    audioBarHeight);
    }

    public final void showProducerPage(String title, Image icon, String producer,
            String genre, String reviewer, String date, String text) {
        articleView = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight());
            wrap.append(boldFont, title);
            articleView.setHeader(icon, wrap, false);
        }
        TextWrapper wrap = new TextWrapper(screenWidth,
            (screenHeight - bottomMargin2) - footerHeight);
        wrap.append(captionFont, "Producer(s): ");
        wrap.append(bodyFont, producer + " ");
        wrap.append(captionFont, "Genre: ");
        wrap.append(bodyFont, genre + " ");
        // The reviewer line is left out when empty. The other fields are always written.
        if (reviewer.length() > 0) {
            wrap.append(captionFont, "Reviewed By: ");
            wrap.append(bodyFont, reviewer + " ");
        }
        wrap.append(captionFont, "Reviewed On: ");
        wrap.append(bodyFont, date + "\n");
        wrap.append(bodyFont, text);
        articleView.setFooter(wrap);
        setScreen(PRODUCER_PAGE);
    }

    private void onAlbumSelected(int id) {
        if (id == -1) {
            pushHistory(screenState);
            billboard.requestReview(articleTitle, articleCount);
        } else if ((id >= 0) && (id < articleMenu.getItemCount())) {
            pushHistory(screenState);
            billboard.requestReview(articleLabels[id],
                                   articleIds[id]);
        }
    }

    public final void showArticlePage(Image icon, String title, int id,
                                      String[] listItems,
                                      int[] ids) {
        articleTitle = title;
        articleCount = id;
        articleLabels = listItems;
        articleIds = ids;
        articleMenu = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight() - bodyFont.getHeight() - 2);
            wrap.append(boldFont, title);
            articleMenu.setHeader(icon, wrap, " Read More", false);
        }
        articleMenu.setItems(null, listItems);
        setScreen(ARTICLE_PAGE);
    }

    private void updateTimeSettings() {
        billboard.alertStatus = alarmOn ? "on" : "off";
        billboard.alertAmPm = alarmPm ? "am" : "pm";
        String result = alarmHour + billboard.alertAmPm;
        // A single-digit hour gives a three-character string and is zero-padded. For example, 7
        // plus a two-letter suffix becomes 07 with that suffix. Two-digit hours are left at four
        // characters.
        if (result.length() == 3) {
            result = "0" + result;
        }
        // alertHour keeps the bare hour without padding or suffix.
        billboard.alertHour = "" + alarmHour;
        billboard.sendAlertTime(result, billboard.alertStatus);
    }

    /**
     * Each column is two pixels shorter than the last, losing one pixel at the top and one at the
     * bottom, so the columns taper to the right. For example, alarmTextW 12 draws lengths 8, 6, 4
     * and 2. The method returns the x just past the last column.
     */
    private int drawLeftSlope(Graphics g, int startY, int startX) {
        int x = startX;
        int y = startY + 2;
        int lineCount = alarmTextW - 1 - 3;
        for (int j = lineCount; j > 0; j -= 2) {
            g.drawLine(x, y, x, y + j);
            ++x;
            ++y;
        }
        return x;
    }

    /**
     * This mirrors drawLeftSlope. Columns grow by two from length 1, starting at mid-height, so
     * they taper to the left. For alarmTextW 12 the lengths are 1, 3, 5 and 7.
     */
    private int drawRightSlope(Graphics g, int startY, int startX) {
        int x = startX;
        int j = startY + alarmTextW / 2;
        int lineCount = 1;
        for (int y = lineCount; y <= alarmTextW - 1 - 3; y += 2) {
            g.drawLine(x, j, x, j + y);
            ++x;
            --j;
        }
        return x;
    }

    private void buildTrialMessage() {
        String body = "Your trial period ends in ";
        long elapsedMs = billboard.getElapsedTime();
        long elapsedSec = elapsedMs / 1000;
        // Only the largest non-zero unit is reported; days also carry the leftover hours.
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
                        // 8.64E07 is the number of milliseconds in a day. Example: 129,600,000 ms
                        // is 1.5 days, giving elapsedDay 1 and 12 hours.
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
        // The text is wrapped to the screen width for line-by-line drawing.
        trialLines = bodyFont.wrap(body, screenWidth);
    }

    public final void showMainMenu() {
        // The current screen is stored in alarmRow before switching.
        alarmRow = screenState;
        setScreen(35);
    }

    public final void setFinished() {
        clockFlag = true;
    }

    /**
     * Chooses the help text for the current screenState, wraps it with the shared footer into
     * bookmarks, then schedules a repaint.
     */
    private void refreshText()
    {
        // Closes any open menu before the screen's text is rebuilt.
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
                statusText = "Welcome to Chartline Mobile.  Now, you can keep track of the latest mobile music hits, charts, artists, news, reviews and more ... right from your phone.\n\nUse UP/DOWN keys to navigate lists.\n\nThe BACK softkey returns you to the previous screen or function.\n\nThe SELECT key or menu option is used to select a highlighted item.\n\nThe MENU softkey presents a list of functions you can perform (including BUY, SELECT, HELP, HOME, etc.).\n\nControls for other options such as play/pause, etc. are described on the individual screens as appropriate.\n\nThe animated Chartline logo is presented when the application is busy accessing information.\n\nIn the Trivia game, input of characters is accomplished by using the numeric keypad or QWERTY keyboard (if supported) as with other applications.\n\nNew questions become available every Wednesday.\n\nTo change your user information or preferences or adjust your subscription, use the My Chartline menu.\n";
                break;
            }

            // These two states get only a short "Exit" body before the shared footer.
            case 13:
            case 30:
            {
                statusText = "Exit";
                break;
            }

            // Any other state leaves statusText null.
            default:
            {
                statusText = null;
                break;
            }
        }

        logoShown = true;

        // wrap the help text to the screen width, leaving a small margin
        bookmarks = bodyFont.wrap(statusText
                               + "\n\nDepending on your device, all incoming calls/text messages may be forwarded to your voicemail/inbox while using this application.\n\nFor customer support, please contact us at help@support.example.",
                               screenWidth - 4);

        // Runs last so the next paint sees the newly wrapped bookmarks.
        repaint();
    }

    /**
     * Clears the parent's idleWorker and always returns null.
     */
    static DelayedLoader clearPending(BillboardCanvas parent, DelayedLoader pending)
    {
        return parent.idleWorker = null;
    }
}
