import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that drives many screens selected by screenState. Each screen keeps its data
 * in fields that releaseScreen drops when the screen is left.
 */
public final class BillboardCanvas extends FullCanvas {

  private Billboard billboard;

  private DelayedLoader[] entries;

  private DelayedLoader idleWorker;

  private int scrollOffset;

  private int screenWidth;

  private int screenHeight;

  private int screenState = 0;

  private int bottomMargin2;

  private int scrollStep;

  private int arrowHeight;

  public boolean ready;

  public boolean limitedMode;

  private boolean focused;

  public boolean visible;

  public boolean limitedModeUsed;

  private TextFont bodyFont;

  private TextFont boldFont;

  private TextFont bodyFont2;

  private TextFont buttonW;

  private TextFont buttonA;

  private TextFont grayBoldFont;

  private TextFont captionFont;

  private int bottomBarY;

  private int softKeyHeight;

  private int contentPadding;

  private boolean navigatedBack;

  /**
   * Holds Integer screen ids. The last element is the next back target.
   */
  private Vector history;

  private Vector contentLines;

  private Vector bodyLines;

  private Vector noteLines;

  private Vector headerLines;

  private Vector menuLines;

  private boolean needsRepaint;

  private boolean messageIsSuccess;

  private boolean messageIsError;

  private String message;

  private ListView buyMenu;

  private IconEntry currentTrack;

  private ListView detailMenu;

  private String[] lyricLines;

  private ListView selectMenu;

  private String[] listItems;

  private int[] actionCodes;

  private boolean hasActions;

  private ListView gamePage;

  private String[] gameItems;

  private int[] gameIds;

  private boolean defaultView;

  private ListView chartPage;

  private String[] chartItems;

  private ListView backMenu;

  private String[] backLabels;

  private String[] backOptions;

  private Animator animator;

  private String title;

  private int[] chartIds;

  private String[] chartNames;

  private int chartCount;

  private int browserTop;

  private int browserHeight;

  private int browserScroll;

  private int browserSelected;

  private int cursorMax;

  private boolean browserNeedsReset;

  private ListView inputMenu;

  private String[] inputLabels;

  private int[] inputCodes;

  private int activeEditor;

  private Label artistField;

  private Label artistField2;

  private Label cityField;

  private int listIndex;

  private int listCount;

  private int listScroll;

  private int listSelected;

  private Vector errorLines;

  private int returnScreen;

  private int listBottom;

  private int cancelScreen;

  private Vector confirmTitle;

  private Vector confirmBody;

  private String[] questions;

  private String[] answers;

  private String[] buttonLabels;

  private Loader loader;

  private boolean[] answered;

  private int score;

  private int currentQuestion;

  private int hintIndex;

  private int selectedOption;

  private boolean answerCorrect;

  private Vector artistList;

  private int[] actions;

  private int[] actionTargets;

  private int[] barWidths;

  private int chartRank;

  private boolean awaitingResult;

  private Vector introLines;

  private int percentScore;

  private ListView artistMenu;

  private IconEntry artistInfo;

  private int[] artistIds;

  private ListView filterMenu;

  private int[] genreIds;

  private ListView colorList;

  private int[] nameIds;

  private String[] nameLabels;

  private String genreName;

  private Image[] iconImages;

  private ListView brightnessList;

  private ListView contactMenu;

  private String albumTitle;

  private String[] menuItems;

  private int[] menuIds;

  private ListView aboutMenu;

  private ListView confirmMenu;

  private String[] listingLabels;

  private int[] listingIds;

  private Label editorA;

  private Label editorB;

  private String audioUrl;

  private ListView audioMenu;

  private String audioTitle;

  private IconEntry audioDialog;

  private String artistName;

  private Marquee dialog;

  public boolean closing;

  private Vector okMessage;

  private ListView actionList;

  private ListView articleMenu;

  private String articleTitle;

  private String[] articleLabels;

  private int[] articleIds;

  private Vector trialLines;

  private int savedScreen;

  private Vector bookmarks;

  private Image headerImage;

  private Image arrowImage;

  private boolean menuVisible;

  // drops the references held by the given screen so they can be collected
  private void releaseScreen(int screenIndex) {
    switch (screenIndex) {
    // Case 0 clears the list, detail, chart, search, artist, audio and article screens together.
    // The message, the quiz state, bookmarks, confirmMenu, the editors and trialLines are kept.
    case 0:
      this.contentLines = null;
      this.bodyLines = null;
      this.noteLines = null;
      this.headerLines = null;
      this.buyMenu = null;
      this.currentTrack = null;
      this.detailMenu = null;
      this.lyricLines = null;
      this.selectMenu = null;
      this.listItems = null;
      this.actionCodes = null;
      this.gamePage = null;
      this.gameItems = null;
      this.gameIds = null;
      this.chartPage = null;
      this.chartItems = null;
      this.backMenu = null;
      this.backLabels = null;
      this.backOptions = null;
      this.animator = null;
      this.title = null;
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
      this.artistMenu = null;
      this.artistInfo = null;
      this.artistIds = null;
      this.filterMenu = null;
      this.genreIds = null;
      this.colorList = null;
      this.nameIds = null;
      this.nameLabels = null;
      this.genreName = null;
      this.brightnessList = null;
      this.contactMenu = null;
      this.albumTitle = null;
      this.menuItems = null;
      this.menuIds = null;
      this.aboutMenu = null;
      this.audioUrl = null;
      this.audioMenu = null;
      this.audioTitle = null;
      this.audioDialog = null;
      this.artistName = null;
      this.dialog = null;
      this.okMessage = null;
      this.actionList = null;
      this.articleMenu = null;
      this.articleTitle = null;
      this.articleLabels = null;
      this.articleIds = null;
      break;

    case 1:
      this.contentLines = null;
      this.bodyLines = null;
      this.noteLines = null;
      this.headerLines = null;
      break;

    case 2:
      this.message = null;
      break;

    case 3:
      this.buyMenu = null;
      this.currentTrack = null;
      break;

    case 4:
      this.detailMenu = null;
      this.lyricLines = null;
      break;

    case 5:
      this.selectMenu = null;
      this.listItems = null;
      this.actionCodes = null;
      break;

    case 6:
      this.gamePage = null;
      this.gameItems = null;
      this.gameIds = null;
      break;

    case 7:
      this.chartPage = null;
      this.chartItems = null;
      break;

    case 8:
      this.backMenu = null;
      this.backLabels = null;
      this.backOptions = null;
      break;

    case 9:
      this.animator = null;
      this.title = null;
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
      this.loader = null;
      this.answered = null;
      this.artistList = null;
      this.actions = null;
      this.actionTargets = null;
      this.barWidths = null;
      break;

    case 15:
      this.introLines = null;
      break;

    case 16:
      this.artistMenu = null;
      this.artistInfo = null;
      this.artistIds = null;
      break;

    case 17:
      this.filterMenu = null;
      this.genreIds = null;
      break;

    case 18:
      this.colorList = null;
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
      this.contactMenu = null;
      this.albumTitle = null;
      this.menuItems = null;
      this.menuIds = null;
      break;

    case 25:
      this.aboutMenu = null;
      break;

    case 26:
      this.confirmMenu = null;
      this.listingLabels = null;
      this.listingIds = null;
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
      this.actionList = null;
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
    // scrollOffset is updated even when the idle worker is already running. A single idle worker
    // is used, created with index -1.
    this.scrollOffset = index;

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

    // scrollOffset returns to 0 even if no idle worker was running.
    this.scrollOffset = 0;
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
    graphics.fillRect(0, this.bottomBarY, this.screenWidth, this.softKeyHeight);
    graphics.setColor(0);
    graphics.drawLine(0, this.bottomBarY, this.screenWidth, this.bottomBarY);

    // While the menu is open, the right soft key always reads CLOSE.
    if (this.menuVisible) {
      rightLabel = "CLOSE";
    }

    if (leftLabel != null) {
      this.boldFont.drawString(graphics, leftLabel, 2,
          this.bottomBarY + this.contentPadding, 20);
    }

    if (rightLabel != null) {
      // Anchor 24 is TOP|RIGHT, so the label ends 2 pixels from the right edge.
      this.boldFont.drawString(graphics, rightLabel, this.screenWidth - 2,
          this.bottomBarY + this.contentPadding, 24);
    }

    if (leftArrow || rightArrow) {
      // The left slot ends one pixel left of centre and the right slot starts one pixel right of
      // it, leaving a two-pixel gap. The slot is centred vertically in the soft-key bar.
      graphics.setClip(this.screenWidth / 2 - this.scrollStep - 1,
          this.bottomBarY
              + (this.softKeyHeight / 2 - this.arrowHeight / 2), this.scrollStep,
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
    this.navigatedBack = true;

    if (!this.history.isEmpty()) {
      Integer id = (Integer) this.history.lastElement();
      this.history.removeElement(id);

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
    this.menuLines = this.bodyFont.wrap(message, this.screenWidth);
    this.setScreen(2);
  }

  final void setRefreshPending() {
    this.needsRepaint = true;
  }

  final void showSuccess(String message) {
    this.message = message;
    this.menuLines = this.bodyFont.wrap(message, this.screenWidth);
    this.messageIsSuccess = true;
    this.setScreen(2);
  }

  final void showError(String message) {
    this.message = message;
    this.menuLines = this.bodyFont.wrap(this.message, this.screenWidth);
    this.messageIsError = true;
    this.setScreen(2);
  }

  private void runMenuAction(int menuIndex) {
    switch (menuIndex) {
    case 0:
      // Each action records the current screen first, so back returns to these details.
      this.pushHistory(this.screenState);
      this.billboard.selectItem(this.currentTrack.name, this.currentTrack.id);

      return;

    case 1:
      this.pushHistory(this.screenState);
      this.billboard.removeItem(this.currentTrack.name, this.currentTrack.id);

      return;

    case 2:
      this.pushHistory(this.screenState);
      this.billboard.addItem(this.currentTrack.name, this.currentTrack.id);

      return;

    case 3:
      this.pushHistory(this.screenState);
      this.billboard.openItem(this.currentTrack.name, this.currentTrack.id);

      return;

    case 4: {
      if (!this.limitedMode && !this.limitedModeUsed) {
        this.limitedModeUsed = false;
        this.pushHistory(this.screenState);
        // The "{Biography}" suffix is appended to the track name passed to scrollDown.
        this.billboard.scrollDown(this.currentTrack.name + "{Biography}",
            this.currentTrack.id);

        return;
      }

      // After limited mode has been used once, this button always sends a status update of 1.
      this.limitedModeUsed = true;
      this.pushHistory(this.screenState);
      this.billboard.updateStatus(this.currentTrack.name, this.currentTrack.id,
          1);

      return;
    }

    case 5:
      this.pushHistory(this.screenState);
      this.billboard.updateStatus(this.currentTrack.name, this.currentTrack.id, 1);

      return;

    default:
      return;
    }
  }

  public final void showTrackDetails(IconEntry track, String genre,
      String[] buttonLabels) {
    this.currentTrack = track;
    this.buyMenu = new ListView(null);

    if (track.image != null) {
      // The text block fills the width beside the track image and matches its height. No header is
      // set when the track has no image.
      TextWrapper wrapper = new TextWrapper(this.screenWidth
          - track.image.getWidth(), track.image.getHeight());
      wrapper.append(this.captionFont, "Artist: ");
      wrapper.append(this.bodyFont, track.name + "\n");
      wrapper.append(this.captionFont, "Genre: ");
      wrapper.append(this.bodyFont, genre);
      this.buyMenu.setHeader(track.image, wrapper, true);
    }

    // In limited mode the fifth button takes the sixth button's label. The caller's array is
    // changed in place and must hold at least six labels. That slot then triggers the status
    // update instead of the biography.
    if (this.limitedMode) {
      buttonLabels[4] = buttonLabels[5];
    }

    this.buyMenu.setItems(null, buttonLabels);
    this.setScreen(3);
  }

  public final void showLyrics(String title, String[] lyrics, int[] dummy) {
    // The third argument is ignored.
    this.lyricLines = lyrics;
    this.detailMenu = new ListView(title);
    this.detailMenu.setItems(null, this.lyricLines);
    this.setScreen(4);
  }

  private void playListItem(int selectedIndex) {
    // Indexes outside the menu's item count are ignored.
    if (selectedIndex >= 0 && selectedIndex < this.selectMenu.getItemCount()) {
      this.pushHistory(this.screenState);
      this.billboard.scrollUp(this.listItems[selectedIndex],
          this.actionCodes[selectedIndex]);
    }
  }

  public final void showList(String title, String[] listItems,
      int[] actionCodes) {
    this.hasActions = false;
    this.listItems = listItems;
    this.actionCodes = actionCodes;

    // actionCodes must be non-empty. A first code of -1 sets hasActions.
    if (actionCodes[0] == -1) {
      this.hasActions = true;
    }

    this.selectMenu = new ListView(title);
    this.selectMenu.setItems(null, this.listItems);

    this.setScreen(5);
  }

  private void selectGameItem(int selectedIndex) {
    if (selectedIndex >= 0 && selectedIndex < this.gameItems.length) {
      this.pushHistory(this.screenState);
      this.billboard.stop(this.gameItems[selectedIndex],
          this.gameIds[selectedIndex]);
    }
  }

  public final void showGame(String title, String[] gameItems, int[] gameIds) {
    this.defaultView = false;
    this.gameItems = gameItems;
    this.gameIds = gameIds;

    // gameIds must be non-empty. A first id of -1 sets defaultView.
    if (gameIds[0] == -1) {
      this.defaultView = true;
    }

    this.gamePage = new ListView(title);
    this.gamePage.setItems(null, gameItems);
    this.setScreen(6);
  }

  public final void showChart(String title, String[] chartItems) {
    this.chartItems = chartItems;
    this.chartPage = new ListView(title);
    this.chartPage.setItems(null, this.chartItems);
    this.setScreen(7);
  }

  private void openDetail(int selectedIndex) {
    this.pushHistory(this.screenState);
    // There is no bounds check, so selectedIndex must be a valid index into backOptions.
    // backLabels and backOptions are parallel.
    this.billboard.showTitle(this.backOptions[selectedIndex]);
  }

  public final void showBackMenu(String title, String[] backLabels,
      String[] backOptions) {
    this.backLabels = backLabels;
    this.backOptions = backOptions;
    this.backMenu = new ListView(title);
    this.backMenu.setItems(null, this.backLabels);
    this.setScreen(8);
  }

  private void playChartEntry(int index) {
    // A negative index only redraws.
    if (index < 0) {
      this.repaint();

      return;
    }

    if (index < this.animator.table.getRowCount()) {
      // History is pushed for any valid row, but the entry is played only while the animator is
      // enabled.
      this.pushHistory(this.screenState);

      if (this.animator.enabled) {
        this.billboard.stop(this.chartNames[index], this.chartIds[index]);
      }
    }
  }

  public final void showChartList(String title, String[] subtitles,
      String[] trialValues, String[] featureNames, int[] typeCodes,
      int[] entryIds) {
    this.animator = new Animator(this.screenHeight, this.screenWidth);
    // rowTexts is sized by featureNames while the row count comes from trialValues. subtitles,
    // featureNames and typeCodes need at least trialValues.length entries.
    this.animator.rowTexts = new TextWrapper[featureNames.length];
    this.title = title;
    this.chartCount = trialValues.length;
    this.chartIds = entryIds;
    this.chartNames = trialValues;
    this.animator.selectedRow = 0;
    this.browserTop = 0;
    this.browserHeight = 0;
    this.cursorMax = 0;
    this.browserNeedsReset = true;
    this.animator.table = new GridTable(trialValues.length, 3, this.bodyFont, 16777215,
        20, this.screenWidth);
    this.animator.table.setRenderer(this.animator);
    this.animator.table.setSelectionStyle(16761125, 16761125);
    this.animator.table.enableGrid(0);
    this.animator.table.hideBackground();
    // Column 0 holds the 1-based rank, column 1 the subtitle and column 2 the wrapped title text.
    // 17 is HCENTER|TOP and 20 is TOP|LEFT.
    this.animator.table.setColumnWidth(0, 18);
    this.animator.table.setColumnAlign(0, 17);
    this.animator.table.setColumnWidth(1, 17);
    this.animator.table.setColumnAlign(1, 17);
    this.animator.table.setColumnWidth(2, -1);
    this.animator.table.setColumnAlign(2, 20);
    this.animator.table.layoutColumns();

    for (int i = 0; i < this.chartCount; i++) {
      // Ranks are 1-based, so row 0 shows "1".
      this.animator.table.setText(i, 0, "" + (i + 1));
      this.animator.table.setText(i, 1, subtitles[i]);
      this.animator.rowTexts[i] = new TextWrapper(this.animator.table.getColumnWidth(2), 0);

      // Type 3 rows use the bold and body fonts. All other types use the gray bold font and
      // buttonA.
      if (typeCodes[i] == 3) {
        this.animator.rowTexts[i].append(this.boldFont, trialValues[i] + ", ");
        this.animator.rowTexts[i].append(this.bodyFont, featureNames[i]);
      } else {
        this.animator.rowTexts[i].append(this.grayBoldFont, trialValues[i] + ", ");
        this.animator.rowTexts[i].append(this.buttonA, featureNames[i]);
      }

      this.animator.table.setText(i, 2, "!!!");
    }

    this.setScreen(9);
  }

  private void moveChartSelectionUp() {
    this.animator.update();

    if (this.animator.selectedRow > 0) {
      this.animator.selectedRow--;

      // cursorMax and browserSelected track the first and last visible rows. The window shifts by
      // one only when the selection leaves it.
      if (this.animator.selectedRow < this.cursorMax) {
        this.browserSelected--;
        this.cursorMax--;
      }
    } else {
      this.animator.selectedRow = this.chartCount - 1;
      // When moving up wraps to the last row, the visible window is set to end on the last row.
      // For example, with 10 rows and rowAt(browserHeight) = 4, cursorMax becomes 5 and
      // browserSelected becomes 9.
      this.cursorMax = this.chartCount - 1
          - this.animator.table.rowAt(this.browserHeight);
      this.browserSelected = this.chartCount - 1;
    }

    this.animator.table.setSelection(this.animator.selectedRow, -2);
    this.updateChartScroll();
    this.repaint();
  }

  private void moveChartSelectionDown() {
    this.animator.update();

    if (this.animator.selectedRow < this.chartCount - 1) {
      this.animator.selectedRow++;

      if (this.animator.selectedRow > this.browserSelected) {
        this.browserSelected++;
        this.cursorMax++;
      }
    } else {
      this.animator.selectedRow = 0;
      this.cursorMax = 0;
      // When moving down wraps to the first row, the window is reset to start at row 0. With
      // rowAt(browserHeight) = 4 the last visible row is 3.
      this.browserSelected = this.animator.table.rowAt(this.browserHeight) - 1;
    }

    this.animator.table.setSelection(this.animator.selectedRow, -2);
    this.updateChartScroll();
    this.repaint();
  }

  private void updateChartScroll() {
    // Row 0 always scrolls fully to the top, whatever the row geometry.
    if (this.animator.selectedRow == 0) {
      this.browserScroll = 0;

      return;
    }

    // v1 and v2 are the selected row's top and bottom in screen space, and v3 is the bottom of the
    // browser area. For example, with browserTop 20, browserHeight 100, scroll 0 and a row bottom
    // of 110, v2 = 130 > v3 = 120, so scroll becomes 10.
    int v1 = this.animator.table.getSelectedRowTop() + this.browserTop;
    int v2 = this.animator.table.getSelectedRowBottom() + this.browserTop;
    int v3 = this.browserTop + this.browserHeight;

    // reveal item at top
    if (v1 - this.browserScroll < this.browserTop) {
      this.browserScroll = v1 - this.browserTop;

      return;
    }

    // reveal item at bottom
    if (v2 - this.browserScroll > v3) {
      this.browserScroll = v2 - v3;
    }
  }

  private void openSearchItem(int selectedIndex) {
    // Indexes outside inputLabels are ignored, and nothing is pushed.
    if (selectedIndex >= 0 && selectedIndex < this.inputLabels.length) {
      this.pushHistory(this.screenState);
      this.billboard.play(this.inputLabels[selectedIndex],
          this.inputCodes[selectedIndex]);
    }
  }

  public final void showSearch(String title, String[] inputLabels,
      int[] inputCodes) {
    this.inputLabels = inputLabels;
    this.inputCodes = inputCodes;
    this.inputMenu = new ListView(title);
    this.inputMenu.setItems(null, inputLabels);
    this.setScreen(10);
  }

  private void shareTrack() {
    this.pushHistory(this.screenState);
    // This needs the three screen 11 fields to be set, because each is read through toString().
    this.billboard.sendRequest(this.artistField.toString(),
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

    // Screen 35 is never used as a return target; the screen saved in savedScreen is used instead.
    if (this.returnScreen == 35) {
      this.returnScreen = this.savedScreen;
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
    switch (this.actions[this.selectedOption]) {
    case 0: {
      int points = this.loader.checkAnswer();

      // A negative result means a wrong answer. The question stays unanswered and only Reveal (1)
      // and Next (5) are offered.
      if (points < 0) {
        this.artistList = this.bodyFont.wrap(
            "Incorrect. Select Reveal Answer to reaveal the correct answer "
                + "or Next to skip to next question.", this.screenWidth - 2);
        this.actions = new int[] { 1, 5 };
        this.buttonLabels = LabelSet.retryButtons;
        this.awaitingResult = false;
      } else {
        this.answered[this.currentQuestion] = true;
        this.artistList = this.bodyFont.wrap("Correct! You receive " + points
            + " points.\nSelect Next to advance.", this.screenWidth - 2);
        this.score += points;
        this.actions = new int[] { 5 };
        this.buttonLabels = LabelSet.nextButtons;
        this.awaitingResult = false;
      }

      this.repaint();

      break;
    }

    case 1:
      // A revealed answer counts as answered but adds no points, so Next will not return to it.
      this.answered[this.currentQuestion] = true;
      this.loader.revealAnswer();
      this.artistList = this.bodyFont.wrap(" is Correct", this.screenWidth - 2);
      this.actions = new int[] { 5 };
      this.buttonLabels = LabelSet.nextButtons;
      this.awaitingResult = false;

      break;

    case 2:
      // This switches the first button between Submit (action 0) and Hint (action 2), depending on
      // whether the loader holds an answer.
      this.answerCorrect = this.loader.hasAnswer();

      if (this.answerCorrect) {
        this.actions[0] = 0;
        this.buttonLabels[0] = "Submit";
      } else {
        this.actions[0] = 2;
        this.buttonLabels[0] = "Hint";
      }

      break;

    case 3:
      this.currentQuestion = this.nextUnansweredQuestion();
      this.setupArtistList();

      break;

    case 4:
      if (this.loader.useHint(this.hintIndex)) {
        this.actions[0] = 2;
        this.buttonLabels[0] = "Hint";
      }

      break;

    case 5:
      this.currentQuestion = this.nextUnansweredQuestion();

      // -1 means every question is answered, so the quiz ends on the result screen.
      if (this.currentQuestion < 0) {
        // Integer percentage of the score against totalNameLength(), e.g. a score of 7 out of 20
        // gives 35. A total of zero throws ArithmeticException.
        int scoreValue = this.score * 100 / this.totalNameLength();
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
}
