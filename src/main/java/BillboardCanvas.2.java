import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose single paint method draws the screen chosen by screenState, then the
 * overlay and the pop-up menu on top of it. States with no case, including the initial 0, draw
 * only the overlay and menu when those are shown.
 */
public final class BillboardCanvas extends FullCanvas {
    private Billboard billboard;
    private int screenWidth;
    private int screenHeight;
    private int screenState = 0;
    public boolean active;
    public boolean altLayout;
    private boolean awaitingInput;
    public boolean ready;
    public boolean bioShown;
    private TextFont bodyFont;
    private TextFont boldFont;
    private TextFont splashFont;
    private TextFont headingFont;
    private TextFont hintFont;
    private TextFont selectedTabFont;
    private TextFont tabFont;
    private TextFont promptFont;
    private int bottom;
    private int titleBarHeight;
    private boolean suspended;
    private boolean needsRepaint;
    private int aboutTop;
    private int aboutViewHeight;
    private int aboutLineHeight;
    private int aboutScroll;
    private int aboutContentHeight;
    private Vector aboutFooter;
    private Vector aboutSubheading;
    private Vector aboutBody;
    private Vector aboutHeading;
    private Vector messageLines;
    private boolean errorMessage;
    private boolean infoMessage;
    private boolean confirmMessage;
    private int messageTop;
    private int messageViewHeight;
    private int messageLineHeight;
    private int messageScroll;
    private int messageContentHeight;
    private ListView screen3List;
    private ListView screen4List;
    private ListView screen5List;
    private ListView screen6List;
    private ListView screen7List;
    private ListView screen8List;
    private Animator animator;
    private int chartTop;
    private int chartViewHeight;
    private int chartScroll;
    private int chartMaxScroll;
    private boolean chartNeedsMeasure;
    private ListView screen10List;
    private int fieldWidth;
    private int fieldHeight;
    private int searchFocus;
    private Label artistInput;
    private Label venueInput;
    private Label cityInput;
    private boolean cursorVisible;
    private int artistFieldY;
    private int venueFieldY;
    private int cityFieldY;
    private int searchTop;
    private int searchViewHeight;
    private int searchLineHeight;
    private int searchScroll;
    private int searchContentHeight;
    private Vector errorLines;
    private boolean fatalError;
    private int promptTop;
    private int promptViewHeight;
    private int promptLineHeight;
    private int promptScroll;
    private int promptContentHeight;
    private Vector promptBodyLines;
    private Vector promptTitleLines;
    private String[] questions;
    private String[] answers;
    private int score;
    private int questionIndex;
    private int answerIndex;
    private Vector feedbackLines;
    private int scoreBarHeight;
    private boolean answering;
    private Vector resultLines;
    private int scorePercent;
    private int resultTop;
    private ListView screen16List;
    private ListView screen17List;
    private ListView screen18List;
    private Image[] tabImages;
    private Image[] selectedTabImages;
    private Image sideImage;
    private int selectedTab;
    private ListView screen23List;
    private ListView screen24List;
    private ListView screen25List;
    private ListView screen26List;
    private boolean confirmDelete;
    private int profileFocus;
    private Label phoneInput;
    private Label zipInput;
    private int phoneFieldY;
    private int zipFieldX;
    private int phoneFieldX;
    private int zipFieldWidth;
    private int zipFieldY;
    private int[] profileFieldOffsets;
    private int phoneFieldWidth;
    private int profileFieldHeight;
    private boolean profileCursorVisible;
    private boolean setupRequired;
    private int profileTop;
    private int profileViewHeight;
    private int profileScroll;
    private int profileContentHeight;
    private ListView screen29List;
    private int audioBarHeight;
    public boolean active2;
    private int sentTop;
    private int sentViewHeight;
    private int sentLineHeight;
    private int sentScroll;
    private int sentContentHeight;
    private Vector sentLines;
    private ListView screen31List;
    private ListView screen32List;
    private int smsFocus;
    private int smsHour;
    private boolean smsAm;
    private boolean smsEnabled;
    private int smsFieldHeight;
    private int hourFieldWidth;
    private int ampmFieldWidth;
    private int onOffFieldWidth;
    private int hourFieldX;
    private int ampmFieldX;
    private int onOffFieldX;
    private int hourFieldY;
    private int onOffFieldY;
    private Vector purchaseLines;
    private int loadingStep;
    private boolean loadingLocked;
    private int overlayTop;
    private int overlayViewHeight;
    private int overlayLineHeight;
    private int overlayScroll;
    private int overlayContentHeight;
    private Vector overlayLines;
    private String[] menuItems;
    private int menuWidth;
    private int menuHeight;
    private int menuItemHeight;
    private int menuVisibleCount;
    private int menuIndex;
    private int menuTextOffset;
    private Image aboutLogo;
    private Image chartHeader;
    private int chartHeaderHeight;
    private Image splashImage;
    private Image creditsImage;
    private Image loadingImage;
    private int loadingImageWidth;
    private int loadingImageHeight;
    private Image progressImage;
    private int progressImageHeight;
    private boolean overlayShown;
    private boolean menuShown;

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
                    this.aboutTop = top;
                    // The visible area lies between the header and the title bar, less a 1 pixel
                    // gap. With a 208 pixel screen, a 20 pixel title bar and top at 30, it is 157
                    // pixels.
                    this.aboutViewHeight = this.screenHeight - this.titleBarHeight - 1 - this.aboutTop;
                    this.aboutLineHeight = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    // Clipping to the view keeps scrolled text off the header and title bar. The
                    // clip is reset to the full screen before the title bar is drawn.
                    g.setClip(0, top, this.screenWidth, this.aboutViewHeight);
                    top += 2;
                    // Layout y values stay unscrolled, and the scroll offset is subtracted only
                    // when drawing, so content height measures the whole text at any scroll. Each
                    // block is centred on screenWidth / 2.
                    int y = top + this.boldFont.drawLines(g, this.aboutHeading, this.screenWidth / 2, top - this.aboutScroll, this.screenHeight, 17);
                    y += 2;
                    g.drawImage(this.aboutLogo, this.screenWidth / 2, y - this.aboutScroll, 17);
                    y += this.aboutLogo.getHeight() + 10;
                    y += this.boldFont.drawLines(g, this.aboutSubheading, this.screenWidth / 2, y - this.aboutScroll, this.screenHeight, 17);
                    y += 10;
                    y += this.bodyFont.drawLines(g, this.aboutBody, this.screenWidth / 2, y - this.aboutScroll, this.screenHeight, 17);
                    y += 10;
                    // Content height is the bottom of the footer measured from aboutTop, plus 4
                    // pixels of padding.
                    this.aboutContentHeight = y + this.bodyFont.drawLines(g, this.aboutFooter, this.screenWidth / 2, y - this.aboutScroll, this.screenHeight, 17) - this.aboutTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // The down arrow shows while the scroll is short of contentHeight -
                    // viewHeight. With 160 pixels of content in a 100 pixel view, it shows until
                    // the scroll reaches 60.
                    this.paintTitleBarWithArrows(g, "BACK", null, this.aboutScroll != 0, this.aboutScroll < this.aboutContentHeight - this.aboutViewHeight);
                    break;
                }
                case 2: {
                    final int top = this.paintHeader(g);
                    this.messageTop = top;
                    this.messageViewHeight = this.screenHeight - this.titleBarHeight - 1 - this.messageTop;
                    this.messageLineHeight = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.messageViewHeight);
                    this.messageContentHeight = top + this.bodyFont.drawLines(g, this.messageLines, 1, top + 3 - this.messageScroll, this.screenHeight, 20) - this.messageTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // A plain message offers NO/YES when confirming, EXIT when ready, and
                    // otherwise BACK/MENU. An error or info message offers only OK while
                    // awaitingInput, then the same EXIT or BACK/MENU choice.
                    if (!this.errorMessage && !this.infoMessage) {
                        if (this.confirmMessage) {
                            this.paintTitleBarWithArrows(g, "NO", "YES", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageViewHeight);
                        } else if (this.ready) {
                            this.paintTitleBarWithArrows(g, "EXIT", null, this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageViewHeight);
                        } else {
                            this.paintTitleBarWithArrows(g, "BACK", "MENU", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageViewHeight);
                        }
                        break;
                    }
                    if (this.awaitingInput) {
                        this.paintTitleBarWithArrows(g, null, "OK", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageViewHeight);
                        break;
                    }
                    if (this.ready) {
                        this.paintTitleBarWithArrows(g, "EXIT", null, this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageViewHeight);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.messageScroll != 0, this.messageScroll < this.messageContentHeight - this.messageViewHeight);
                    break;
                }
                case 3: {
                    final int top = this.paintHeader(g);
                    this.screen3List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        // While the menu is open, the arrows follow the menu selection instead of
                        // the list. Every list screen below applies the same rule.
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen3List.canScrollUp(), this.screen3List.canScrollDown());
                    break;
                }
                case 4: {
                    // The y returned by paintItem, below the header, is where the list begins. The
                    // list gets all the height down to the title bar.
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.screen4List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen4List.canScrollUp(), this.screen4List.canScrollDown());
                    break;
                }
                case 5: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.screen5List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen5List.canScrollUp(), this.screen5List.canScrollDown());
                    break;
                }
                case 6: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.screen6List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen6List.canScrollUp(), this.screen6List.canScrollDown());
                    break;
                }
                case 7: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.screen7List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen7List.canScrollUp(), this.screen7List.canScrollDown());
                    break;
                }
                case 8: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.screen8List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen8List.canScrollUp(), this.screen8List.canScrollDown());
                    break;
                }
                case 9: {
                    final int top = this.paintItem(g, this.paintHeader(g), 0);
                    g.drawImage(this.chartHeader, 0, top, 20);
                    final int chartY = top + this.chartHeaderHeight;
                    final int selection = this.animator.selection;
                    final int scroll = this.chartScroll;
                    this.chartTop = chartY;
                    this.chartViewHeight = this.screenHeight - this.titleBarHeight - this.chartTop;
                    // The chart's last scroll row is measured only once after chartNeedsMeasure is
                    // set, because it depends on the view height computed just above. It is one
                    // less than the row count rowsFor reports for that height.
                    if (this.chartNeedsMeasure) {
                        this.chartMaxScroll = this.animator.grid.rowsFor(this.chartViewHeight) - 1;
                        this.chartNeedsMeasure = false;
                    }
                    g.setClip(0, chartY, this.screenWidth, this.chartViewHeight);
                    this.animator.grid.select(selection, -2);
                    // The grid is drawn shifted up by the scroll value and clipped to the area
                    // below the chart header.
                    this.animator.grid.paint(g, 0, chartY - scroll);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    // The chart always shows both arrows, whatever its scroll position.
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", true, true);
                    break;
                }
                case 10: {
                    final int top = this.paintItem(g, this.paintHeader(g), 0);
                    this.screen10List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen10List.canScrollUp(), this.screen10List.canScrollDown());
                    break;
                }
                case 11: {
                    // The three search fields are stacked. Their screen y positions, with the
                    // scroll already subtracted, are stored in artistFieldY, venueFieldY and
                    // cityFieldY.
                    int top = this.paintItem(g, this.paintHeader(g), 3);
                    top += 3;
                    this.searchTop = top;
                    this.searchViewHeight = this.screenHeight - this.titleBarHeight - 1 - this.searchTop;
                    // Scrolling here moves by one field height rather than one text line.
                    this.searchLineHeight = this.fieldHeight;
                    g.setClip(0, top, this.screenWidth, this.searchViewHeight);
                    int y = top + this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter Artist:", this.screenWidth), 2, top - this.searchScroll, this.screenHeight, 20);
                    y++;
                    // The focused field gets the highlight colour and the others get black.
                    // searchFocus runs from 1 to 3 for artist, venue and city.
                    g.setColor((this.searchFocus == 1) ? 16502066 : 0);
                    g.drawRect(2, y - this.searchScroll, this.fieldWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.artistInput.toString(), 4, y + 3 - this.searchScroll, 20);
                    this.bodyFont.drawString(g, " OR", this.fieldWidth + 4, y + 3 - this.searchScroll, 20);
                    // The cursor is a vertical line inside the box, inset 1 pixel at the top and 2
                    // at the bottom. Its x is the input's cursor x plus the 4 pixel text inset.
                    if (this.cursorVisible && this.searchFocus == 1) {
                        final int cursorX = 4 + this.artistInput.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.searchScroll, cursorX, y + this.fieldHeight - 2 - this.searchScroll);
                    }
                    this.artistFieldY = y - this.searchScroll;
                    y += this.fieldHeight + 4;
                    y += this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter Venue/Event:", this.screenWidth), 2, y - this.searchScroll, this.screenHeight, 20);
                    y++;
                    g.setColor((this.searchFocus == 2) ? 16502066 : 0);
                    g.drawRect(2, y - this.searchScroll, this.fieldWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.venueInput.toString(), 4, y + 3 - this.searchScroll, 20);
                    this.bodyFont.drawString(g, " OR", this.fieldWidth + 4, y + 3 - this.searchScroll, 20);
                    if (this.cursorVisible && this.searchFocus == 2) {
                        final int cursorX = 4 + this.venueInput.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.searchScroll, cursorX, y + this.fieldHeight - 2 - this.searchScroll);
                    }
                    this.venueFieldY = y - this.searchScroll;
                    y += this.fieldHeight + 4;
                    y += this.bodyFont.drawLines(g, this.bodyFont.wrap("Enter City:", this.screenWidth), 2, y - this.searchScroll, this.screenHeight, 20);
                    y++;
                    g.setColor((this.searchFocus == 3) ? 16502066 : 0);
                    g.drawRect(2, y - this.searchScroll, this.fieldWidth, this.fieldHeight);
                    this.bodyFont.drawString(g, this.cityInput.toString(), 4, y + 3 - this.searchScroll, 20);
                    if (this.cursorVisible && this.searchFocus == 3) {
                        final int cursorX = 4 + this.cityInput.getCursorX();
                        g.drawLine(cursorX, y + 1 - this.searchScroll, cursorX, y + this.fieldHeight - 2 - this.searchScroll);
                    }
                    this.cityFieldY = y - this.searchScroll;
                    // Content ends 4 pixels below the city field.
                    this.searchContentHeight = y + this.fieldHeight - this.searchTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // Arrows reflect focus rather than scroll: there is no up arrow on the first
                    // field and no down arrow on the last.
                    this.paintTitleBarWithArrows(g, "BACK", "SEARCH", this.searchFocus != 1, this.searchFocus != 3);
                    break;
                }
                case 12: {
                    // fatalError is recomputed on every paint and is true exactly when no
                    // errorLines are set. A fatal error offers only EXIT; otherwise BACK and EXIT
                    // are offered.
                    this.fatalError = false;
                    final int y = this.paintHeader(g) + 3;
                    if (this.errorLines != null) {
                        this.bodyFont.drawLines(g, this.errorLines, 2, y, this.screenHeight, 20);
                    } else {
                        this.fatalError = true;
                        this.bodyFont.drawString(g, "Chartline Application Error.  Please restart Chartline", 2, y, 20);
                    }
                    if (this.fatalError) {
                        this.paintTitleBar(g, "EXIT", null);
                        break;
                    }
                    this.paintTitleBar(g, "BACK", "EXIT");
                    break;
                }
                case 13: {
                    int top = this.paintHeader(g);
                    this.promptTop = top;
                    this.promptViewHeight = this.screenHeight - this.titleBarHeight - 1 - this.promptTop;
                    this.promptLineHeight = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.promptViewHeight);
                    top += 5;
                    final int y = top + (this.promptFont.drawLines(g, this.promptTitleLines, 2, top - this.promptScroll, this.screenHeight, 20) + 5);
                    // Unlike the other text screens, the prompt's content height carries no extra
                    // bottom padding.
                    this.promptContentHeight = y + this.bodyFont.drawLines(g, this.promptBodyLines, 2, y - this.promptScroll, this.screenHeight, 20) - this.promptTop;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // YES is on the left soft key and NO on the right, the reverse of the confirm
                    // message.
                    this.paintTitleBarWithArrows(g, "YES", "NO", this.promptScroll != 0, this.promptScroll < this.promptContentHeight - this.promptViewHeight);
                    break;
                }
                case 14: {
                    int top = this.paintItem(g, this.paintHeader(g), 4);
                    // The counter is 1-based, so questionIndex 0 of 10 questions reads "1 of 10".
                    // It is placed at x screenWidth - 1, just above the question area.
                    this.bodyFont.drawString(g, new StringBuffer().append(this.questionIndex + 1).append(" of ").append(this.questions.length).toString(), this.screenWidth - 1, top - 1, 40);
                    top += 3;
                    final int questionTop = top;
                    // Question text wraps to screenWidth - 2 to fit after the 2 pixel left margin.
                    int y = questionTop + (this.bodyFont.drawLines(g, this.bodyFont.wrap(this.questions[this.questionIndex], this.screenWidth - 2), 2, questionTop, this.screenHeight, 20) + 3);
                    y += this.drawIndexBar(g, y);
                    if (this.feedbackLines != null) {
                        // Feedback that does not fit below the answers replaces the question area
                        if (this.bottom - this.scoreBarHeight - this.boldFont.getHeight() - 4 - y < this.bodyFont.measureLines(this.feedbackLines)) {
                            g.setColor(16777215);
                            // The white fill erases the question and index bar already drawn. The
                            // options and the score bar are drawn afterwards, on top of it.
                            g.fillRect(0, questionTop, this.screenWidth, this.screenHeight);
                            y = questionTop + this.bodyFont.drawLines(g, this.feedbackLines, 2, questionTop, this.screenHeight, 20);
                        } else {
                            y += this.bodyFont.drawLines(g, this.feedbackLines, 2, y + 2, this.screenHeight, 20);
                        }
                    }
                    this.drawOptionList(g, y);
                    g.setColor(16711683);
                    // The score bar is drawn after the options, so a long option list cannot cover
                    // it.
                    g.fillRect(0, this.bottom - this.scoreBarHeight, this.screenWidth, this.scoreBarHeight);
                    this.headingFont.drawString(g, new StringBuffer().append("SCORE: ").append(this.score).toString(), this.screenWidth / 2, this.bottom - 2, 33);
                    g.setColor(0);
                    g.drawLine(0, this.bottom - this.scoreBarHeight, this.screenWidth, this.bottom - this.scoreBarHeight);
                    // Answer arrows appear only while answering and are bounded by the answers
                    // array.
                    if (this.answering) {
                        this.paintTitleBarWithArrows(g, "QUIT", null, this.answerIndex > 0, this.answerIndex < this.answers.length - 1);
                        break;
                    }
                    this.paintTitleBar(g, "QUIT", null);
                    break;
                }
                case 15: {
                    this.paintItem(g, this.paintHeader(g), 4);
                    // resultTop is not computed here and must be set before this screen is
                    // painted.
                    final int resultTop = this.resultTop;
                    g.setColor(16711683);
                    // The band covers the score line, the result lines and 6 pixels more.
                    g.fillRect(0, resultTop, this.screenWidth, this.headingFont.getHeight() + this.headingFont.measureLines(this.resultLines) + 6);
                    g.setColor(0);
                    g.drawLine(0, this.resultTop, this.screenWidth, this.resultTop);
                    this.headingFont.drawString(g, new StringBuffer().append("You Scored ").append(this.scorePercent).append("%").toString(), this.screenWidth / 2, resultTop + 2, 17);
                    int y = resultTop + (this.headingFont.getHeight() + 4);
                    y += this.headingFont.drawLines(g, this.resultLines, this.screenWidth / 2, y + 2, this.screenHeight, 17) + 5;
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
                    this.screen16List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen16List.canScrollUp(), this.screen16List.canScrollDown());
                    break;
                }
                case 17: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.screen17List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen17List.canScrollUp(), this.screen17List.canScrollDown());
                    break;
                }
                case 18: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    this.screen18List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen18List.canScrollUp(), this.screen18List.canScrollDown());
                    break;
                }
                case 20: {
                    g.setColor(16777215);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.sideImage, 0, 0, 20);
                    g.setColor(0);
                    g.drawLine(this.sideImage.getWidth(), 0, this.sideImage.getWidth(), this.screenHeight - this.titleBarHeight);
                    final int tabX = this.sideImage.getWidth() + 1;
                    int tabY = 0;
                    // Exactly six tabs are drawn, so tabImages, selectedTabImages and
                    // LabelSet.labels need at least six entries.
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
                                textFont = this.selectedTabFont;
                            } else {
                                image = this.tabImages[tab];
                                textFont = this.tabFont;
                            }
                            g.drawImage(image, tabX, tabY + 2, 20);
                            textFont.drawString(g, LabelSet.labels[tab], tabX + 2, tabY + image.getHeight(), 36);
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
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "EXIT", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    // Arrows follow selectedTab over 0 to 5, even while tab 3 is hidden.
                    this.paintTitleBarWithArrows(g, "EXIT", "MENU", this.selectedTab != 0, this.selectedTab != 5);
                    break;
                }
                case 22: {
                    g.setColor(0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
                    g.drawImage(this.splashImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    break;
                }
                case 23: {
                    final int top = this.paintItem(g, this.paintHeader(g), 5);
                    this.screen23List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen23List.canScrollUp(), this.screen23List.canScrollDown());
                    break;
                }
                case 24: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    // A failure while painting this list is swallowed. If the list is null, the
                    // whole paint returns at once: no title bar, overlay or menu is drawn, and
                    // needsRepaint keeps its old value.
                    try {
                        this.screen24List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    } catch (Exception ex) {
                        if (this.screen24List == null) {
                            return;
                        }
                    }
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen24List.canScrollUp(), this.screen24List.canScrollDown());
                    break;
                }
                case 25: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    this.screen25List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen25List.canScrollUp(), this.screen25List.canScrollDown());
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
                    this.screen26List.paint(g, listTop, this.screenHeight - listTop - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen26List.canScrollUp(), this.screen26List.canScrollDown());
                    break;
                }
                case 27: {
                    g.setColor(0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.creditsImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                    this.splashFont.drawString(g, "(c) 2007 Acme Wireless Corp", this.screenWidth / 2, 10, 17);
                    this.splashFont.drawString(g, "acmewireless.example/chartline", this.screenWidth / 2, this.screenHeight - 20, 17);
                    break;
                }
                case 28: {
                    final int top = this.paintItem(g, this.paintHeader(g), 5);
                    g.setColor(238);
                    g.fillRect(0, top, this.screenWidth, this.headingFont.getHeight() + 2);
                    this.headingFont.drawString(g, "Customize", this.screenWidth / 2, top + 2, 17);
                    int y = top + (this.headingFont.getHeight() + 2);
                    g.setColor(0);
                    g.drawLine(0, y, this.screenWidth, y);
                    y++;
                    this.profileTop = y;
                    this.profileViewHeight = this.screenHeight - this.titleBarHeight - 1 - this.profileTop;
                    g.setClip(0, y, this.screenWidth, this.profileViewHeight);
                    // The phone box border shows validity, with one colour when valid and another
                    // when not. The zip box below uses the focus colour instead.
                    g.setColor(this.phoneInput.isValid() ? 65280 : 16711683);
                    final int phoneY = y + (this.bodyFont.drawLines(g, this.bodyFont.wrap("Phone Number (with area code)", this.screenWidth), 2, y + 2 - this.profileScroll, this.screenHeight, 20) + 5);
                    g.drawRect(2, phoneY - this.profileScroll, this.phoneFieldWidth, this.profileFieldHeight);
                    this.bodyFont.drawString(g, this.phoneInput.toString(), 4, phoneY + 3 - this.profileScroll, 20);
                    this.phoneFieldX = 2;
                    // phoneFieldY and zipFieldY are screen positions with the scroll subtracted.
                    // profileFieldOffsets holds the unscrolled offsets.
                    this.phoneFieldY = phoneY - this.profileScroll;
                    this.profileFieldOffsets[0] = phoneY;
                    if (this.profileCursorVisible && this.profileFocus == 0) {
                        final int cursorX = this.phoneInput.getCursorX() + 4;
                        g.drawLine(cursorX, phoneY + 1 - this.profileScroll, cursorX, phoneY + this.profileFieldHeight - 2 - this.profileScroll);
                    }
                    final int zipY = phoneY + (this.profileFieldHeight + 3);
                    // The zip box starts where the "Enter Zip: " label ends, so its x depends on
                    // the font's widths.
                    final int zipX = this.bodyFont.drawString(g, "Enter Zip: ", 2, zipY + 3 - this.profileScroll, 20);
                    g.setColor((this.profileFocus == 1) ? 16502066 : 0);
                    g.drawRect(zipX, zipY - this.profileScroll, this.zipFieldWidth, this.profileFieldHeight);
                    this.bodyFont.drawString(g, this.zipInput.toString(), zipX + 3, zipY + 3 - this.profileScroll, 20);
                    this.zipFieldX = zipX;
                    this.zipFieldY = zipY - this.profileScroll;
                    this.profileFieldOffsets[1] = zipY;
                    if (this.profileCursorVisible && this.profileFocus == 1) {
                        final int cursorX = zipX + this.zipInput.getCursorX() + 3;
                        g.drawLine(cursorX, zipY + 1 - this.profileScroll, cursorX, zipY + this.profileFieldHeight - 2 - this.profileScroll);
                    }
                    final int noteY = zipY + (this.profileFieldHeight + 3);
                    this.profileContentHeight = noteY + (this.bodyFont.drawLines(g, this.bodyFont.wrap("This information is required and will be used if you opt-in for personalized text message alerts.", this.screenWidth), 2, noteY + 2 - this.profileScroll, this.screenHeight, 20) + 5) - this.profileTop + 4;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // During setup the left key reads EXIT instead of BACK.
                    if (this.setupRequired) {
                        if (this.menuShown) {
                            this.paintTitleBarWithArrows(g, "EXIT", "DONE", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                            break;
                        }
                        // profileFieldOffsets.length sets the last focus index, so the down arrow
                        // disappears on the final field.
                        this.paintTitleBarWithArrows(g, "EXIT", "DONE", this.profileFocus != 0, this.profileFocus != this.profileFieldOffsets.length - 1);
                        break;
                    } else {
                        if (this.menuShown) {
                            this.paintTitleBarWithArrows(g, "BACK", "DONE", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                            break;
                        }
                        this.paintTitleBarWithArrows(g, "BACK", "DONE", this.profileFocus != 0, this.profileFocus != this.profileFieldOffsets.length - 1);
                        break;
                    }
                }
                case 29: {
                    final int top = this.paintItem(g, this.paintHeader(g), 2);
                    // The list is shortened by audioBarHeight, and the value its paint returns is
                    // passed to drawAudioBar.
                    this.drawAudioBar(g, this.screen29List.paint(g, top, this.screenHeight - top - this.titleBarHeight - this.audioBarHeight));
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen29List.canScrollUp(), this.screen29List.canScrollDown());
                    break;
                }
                case 30: {
                    int top = this.paintHeader(g);
                    this.sentTop = top;
                    this.sentViewHeight = this.screenHeight - this.titleBarHeight - 1 - this.sentTop;
                    this.sentLineHeight = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                    g.setClip(0, top, this.screenWidth, this.sentViewHeight);
                    top += 5;
                    this.sentContentHeight = top + this.bodyFont.drawLines(g, this.sentLines, 2, top - this.sentScroll, this.screenHeight, 20) - this.sentTop;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // OK is on the left soft key and CANCEL on the right.
                    this.paintTitleBarWithArrows(g, "OK", "CANCEL", this.sentScroll != 0, this.sentScroll < this.sentContentHeight - this.sentViewHeight);
                    break;
                }
                case 31: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    this.screen31List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen31List.canScrollUp(), this.screen31List.canScrollDown());
                    break;
                }
                case 32: {
                    final int top = this.paintItem(g, this.paintHeader(g), 1);
                    this.screen32List.paint(g, top, this.screenHeight - top - this.titleBarHeight);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "MENU", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    this.paintTitleBarWithArrows(g, "BACK", "MENU", this.screen32List.canScrollUp(), this.screen32List.canScrollDown());
                    break;
                }
                case 33: {
                    final int top = this.paintItem(g, this.paintHeader(g), 5);
                    g.setColor(238);
                    g.fillRect(0, top, this.screenWidth, this.headingFont.getHeight() + 2);
                    this.headingFont.drawString(g, "SMS Preferences", this.screenWidth / 2, top + 2, 17);
                    int y = top + (this.headingFont.getHeight() + 2);
                    g.setColor(0);
                    g.drawLine(0, y, this.screenWidth, y);
                    y += 6;
                    this.bodyFont.drawString(g, "Time of the day:", 2, y, 20);
                    // Rows are spaced by the bold font's height, although the labels use the body
                    // font.
                    final int timeY = y + (this.boldFont.getHeight() + 3);
                    g.setColor((this.smsFocus == 1) ? 16502066 : 0);
                    // Each value box is framed by drawRightSlope and drawLeftSlope, and the x each
                    // returns chains the layout. The hour box starts 2 pixels after the slope
                    // drawn from x 8.
                    final int hourX = this.drawRightSlope(g, timeY, 8) + 2;
                    g.drawRect(hourX, timeY, this.hourFieldWidth, this.smsFieldHeight);
                    this.bodyFont.drawString(g, new StringBuffer().append(this.smsHour).append(":00").toString(), hourX + 4, timeY + 3, 20);
                    this.hourFieldX = hourX;
                    this.hourFieldY = timeY;
                    // The AM/PM group starts 17 pixels past the end of the hour's closing slope.
                    // It shares the hour row, so only its x is stored.
                    final int ampmLeft = this.drawLeftSlope(g, timeY, hourX + (this.hourFieldWidth + 3)) + 17;
                    g.setColor((this.smsFocus == 2) ? 16502066 : 0);
                    final int ampmX = this.drawRightSlope(g, timeY, ampmLeft) + 2;
                    g.drawRect(ampmX, timeY, this.ampmFieldWidth, this.smsFieldHeight);
                    this.ampmFieldX = ampmX;
                    this.bodyFont.drawString(g, this.smsAm ? "AM" : "PM", ampmX + 3, timeY + 3, 20);
                    this.drawLeftSlope(g, timeY, this.ampmFieldWidth + ampmX + 3);
                    final int switchLabelY = timeY + (this.smsFieldHeight + 2);
                    this.bodyFont.drawString(g, "Turn ON/OFF:", 2, switchLabelY, 20);
                    final int switchY = switchLabelY + (this.boldFont.getHeight() + 3);
                    g.setColor((this.smsFocus == 3) ? 16502066 : 0);
                    final int switchX = this.drawRightSlope(g, switchY, 8) + 2;
                    g.drawRect(switchX, switchY, this.onOffFieldWidth, this.smsFieldHeight);
                    this.onOffFieldX = switchX;
                    this.onOffFieldY = switchY;
                    this.bodyFont.drawString(g, this.smsEnabled ? "ON" : "OFF", switchX + 4, switchY + 3, 20);
                    this.drawLeftSlope(g, switchY, this.onOffFieldWidth + switchX + 3);
                    if (this.menuShown) {
                        this.paintTitleBarWithArrows(g, "BACK", "DONE", this.menuIndex != 0, this.menuIndex != this.menuItems.length - 1);
                        break;
                    }
                    // smsFocus runs from 1 to 3 (hour, AM/PM, on/off), and the arrows hide at
                    // either end.
                    this.paintTitleBarWithArrows(g, "BACK", "DONE", this.smsFocus != 1, this.smsFocus != 3);
                    break;
                }
                case 34: {
                    final int y = this.paintHeader(g) + 5;
                    this.bodyFont.drawLines(g, this.purchaseLines, 1, y + 3, this.screenHeight, 20);
                    this.paintTitleBar(g, "BUY", "TRIAL");
                    break;
                }
                case 35: {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.setColor(16777215);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    final int imageX = (this.screenWidth - this.loadingImageWidth) / 2;
                    final int imageY = (this.screenHeight - this.loadingImageHeight) / 2;
                    g.drawImage(this.loadingImage, imageX, imageY, 20);
                    // Progress dots, 9 pixels apart, revealed by clipping the dot strip
                    int firstDot = 0;
                    if (this.loadingStep > 3) {
                        firstDot = this.loadingStep - 3;
                    }
                    int lastDot;
                    if ((lastDot = this.loadingStep) > 3) {
                        lastDot = 3;
                    }
                    // The dot strip starts at the right edge of the loading image. It is centred a
                    // quarter of the image height below the screen middle.
                    final int dotsX = (this.screenWidth + this.loadingImageWidth) / 2;
                    final int dotsY = this.screenHeight / 2 + this.loadingImageHeight / 4;
                    // For loadingStep 2 the clip starts at dotsX and is 19 pixels wide, revealing
                    // two dots. For step 4, firstDot is 1 and lastDot 3, so the clip starts 9
                    // pixels in and is again 19 wide.
                    g.setClip(dotsX + firstDot * 9, dotsY - this.progressImageHeight / 2, 9 * (lastDot - firstDot) + 1, this.progressImageHeight);
                    g.drawImage(this.progressImage, dotsX, dotsY - this.progressImageHeight / 2, 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // No soft keys are offered while loadingLocked or billboard.enabled is set.
                    // Otherwise BACK is offered.
                    if (this.loadingLocked) {
                        this.paintTitleBar(g, null, null);
                        break;
                    }
                    if (this.billboard.enabled) {
                        this.paintTitleBar(g, null, null);
                        break;
                    }
                    this.paintTitleBar(g, "BACK", null);
                    break;
                }
            }
            // The overlay is painted over whichever screen was drawn and replaces its title bar
            // with BACK. The menu is painted after it and so stays on top.
            if (this.overlayShown) {
                int top = this.paintHeader(g);
                this.overlayTop = top;
                this.overlayViewHeight = this.screenHeight - this.titleBarHeight - 1 - this.overlayTop;
                this.overlayLineHeight = this.bodyFont.getHeight() + this.bodyFont.getLineSpacing();
                g.setClip(0, top, this.screenWidth, this.overlayViewHeight);
                top += 2;
                if (this.overlayLines != null) {
                    top += this.bodyFont.drawLines(g, this.overlayLines, 2, top - this.overlayScroll, this.screenHeight - this.titleBarHeight, 20);
                }
                // With no overlayLines the content height is only the 2 pixel top gap plus 4, so
                // no down arrow shows.
                this.overlayContentHeight = top - this.overlayTop + 4;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.paintTitleBarWithArrows(g, "BACK", null, this.overlayScroll != 0, this.overlayScroll < this.overlayContentHeight - this.overlayViewHeight);
            }
            if (this.menuShown) {
                // The menu is anchored to the right edge, directly above the title bar.
                final int menuX = this.screenWidth - this.menuWidth;
                int y = this.screenHeight - this.titleBarHeight - this.menuHeight;
                g.setColor(10268611);
                g.fillRect(menuX, y, this.menuWidth, this.menuHeight);
                g.setColor(0);
                g.drawLine(menuX, y, menuX, y + this.menuHeight);
                g.drawLine(menuX, y + this.menuHeight, menuX + this.menuWidth, y + this.menuHeight);
                // Window of visible menu entries around the selected one
                final int length = this.menuItems.length;
                int first;
                int end;
                // With 10 items and menuVisibleCount 5 the window holds 4 items. Index 3 shows
                // items 3 to 6, and any index from 6 on shows 6 to 9. Only when all items fit are
                // menuVisibleCount of them shown.
                if (length <= this.menuVisibleCount) {
                    first = 0;
                    end = length;
                } else {
                    if (this.menuIndex < length - (this.menuVisibleCount - 1)) {
                        first = this.menuIndex;
                        end = first + (this.menuVisibleCount - 1);
                    } else {
                        first = length - (this.menuVisibleCount - 1);
                        end = length;
                    }
                }
                for (int item = first; item < end; ++item) {
                    g.setColor(0);
                    // Each entry starts with a black rule and a white line, followed by 2 pixels
                    // before the text.
                    g.drawLine(menuX, y, menuX + this.menuWidth, y);
                    ++y;
                    if (item == this.menuIndex) {
                        g.setColor(16502066);
                        // The selected entry is filled with the highlight colour over its item
                        // height plus 2 pixels.
                        g.fillRect(menuX + 1, y, this.menuWidth, this.menuItemHeight + 2);
                    }
                    g.setColor(16777215);
                    g.drawLine(menuX + 1, y, menuX + this.menuWidth, y);
                    y += 2;
                    // Number prefixes are drawn only for the first nine items, giving "1. " to "9.
                    // ". menuTextOffset must leave room for them.
                    if (item < 9) {
                        final String number = new StringBuffer().append(Integer.toString(item + 1)).append(". ").toString();
                        this.hintFont.drawString(g, number, menuX + 4, y + 1, 20);
                    }
                    this.hintFont.drawString(g, this.menuItems[item], menuX + this.menuTextOffset, y + 1, 20);
                    y += this.menuItemHeight;
                }
            }
            this.needsRepaint = false;
        } catch (Throwable t) {
            this.repaint();
        }
    }
}
