import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas driven as a state machine over numbered screens. setScreen releases what
 * the old screen held and builds what the new one needs.
 */
public final class BillboardCanvas extends FullCanvas {
    private Billboard billboard;
    private DelayedLoader[] entries;
    private DelayedLoader idleWorker;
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
    private ContentItem currentTrack;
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
    private ContentItem artistInfo;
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
    private ContentItem audioDialog;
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
                billboard.enabled = false;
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
                editorB = new Label(bodyFont, billboard.biography, 5);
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

            // parseInt throws NumberFormatException unless areaCode is numeric. phoneNumber and
            // status must be non-null for toUpperCase, which makes these comparisons
            // case-insensitive.
            case 33:
                settingsShown = true;
                activeControl = 1;
                alarmHour = Integer.parseInt(billboard.areaCode);
                alarmPm = "AM".equals(billboard.phoneNumber.toUpperCase());
                alarmOn = "ON".equals(billboard.status.toUpperCase());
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
}
