import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This is a full-screen canvas for all screens. show* methods load a screen's data and switch to
 * it. on*Selected methods handle a chosen row, and most push the current screen onto history
 * first.
 */
public final class BillboardCanvas extends FullCanvas {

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
    private int alarmRow;
    private boolean alarmOn;
    private int alarmHour;
    private boolean alarmPm;
    private Billboard billboard;

    private final int drawIndexBar(Graphics g, int startY) {
        int startX = (screenWidth - barWidths[0]) / 2;
        indexBarTop = startY;
        for (int i = 0; i < actionTargets[0]; i++) {
            g.setColor((hintIndex == i) ? 0xFF0003 : 0x000000);
            g.drawRect(startX, startY, buttonSize, buttonSize);
            bodyFont.drawString(g, loader.letterAt(i), startX + 3, startY + 2, 20);
            startX += buttonSize + 2;
        }
        // barWidths[1] is -1 when every letter fits on one row.
        if (barWidths[1] != -1) {
            bodyFont.drawString(g, "-", startX + 2, startY + 2, 20);
            startX = (screenWidth - barWidths[1]) / 2;
            for (int i = 0; i < actionTargets[1]; i++) {
                // Letters on the second row continue the index from the end of the first row.
                g.setColor((hintIndex == i + actionTargets[0]) ? 0xFF0003 :
                           0x000000);
                g.drawRect(startX, startY + buttonSize + 2, buttonSize,
                           buttonSize);
                bodyFont.drawString(g, loader.letterAt(i + actionTargets[0]), startX + 2,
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

    /**
     * Index 0 is the first row of letters and index 1 the second; index 1 is -1 for a single row.
     */
    private int[] barWidths;
    private int[] actionTargets;
    private int hintIndex;
    private int[] actions;
    private String[] buttonLabels;
    private int[] answers0;
    private String[] answers;
    private Vector artistList;
    private int selectedOption;
    private boolean answerCorrect;
    private int indexBarTop;
    private int barX;
    private int barY;
    private int barHeight;
    private int chartRank;
    private int chartTotal;
    private int chartWeek;
    private boolean hasMoreQuestions;
    private Loader loader;
    private int currentQuestion;
    private int buttonSize;

    private void setupArtistList() {
        loader = new Loader(answers[currentQuestion]);
        artistList = null;
        answerCorrect = false;
        // This is the shared LabelSet.quizOptions array, not a copy, so writing element 0 changes
        // it everywhere.
        buttonLabels = LabelSet.quizOptions;
        buttonLabels[0] = "Hint";
        actions = new int[]{2, 3, 4};
        hintIndex = 0;
        actionTargets = new int[]{answers[currentQuestion].length(), -1};
        barWidths = new int[]{actionTargets[0] * (buttonSize + 3), -1};
        // too wide for one row: split the letters over two rows
        if (barWidths[0] > screenWidth) {
            // An odd count leaves the extra letter on the first row. For example, 9 letters split
            // as 5 and 4.
            actionTargets[1] = actionTargets[0] / 2;
            actionTargets[0] -= actionTargets[1];
            barWidths[0] = actionTargets[0] * (buttonSize + 3);
            barWidths[1] = actionTargets[1] * (buttonSize + 3);
        }
    }

    private int totalAnswerLength() {
        int total = 0;
        for (int i = 0; i < answers.length; i++) {
            total += answers[i].length();
        }
        return total;
    }

    public boolean active;
    public boolean altLayout;
    private boolean awaitingInput;
    private int screenState = 0;
    private int screenWidth;
    private int screenHeight;
    private int bottomMargin2;
    private int arrowHeight;
    private int scrollOffset;
    private DelayedLoader[] entries;
    public boolean ready;
    public boolean bioShown;
    private TextFont bodyFont;
    private TextFont boldFont;
    private TextFont bodyFont2;
    private TextFont buttonU;
    private TextFont hintFont;
    private TextFont buttonW;
    private TextFont blackBoldFont;
    private TextFont arrowFont;
    private TextFont blueBoldFont;
    private TextFont grayBoldFont;
    private TextFont captionFont;
    private int bottom;
    private int footerHeight;
    private boolean alertPending;
    private ListView artistMenu;
    private IconEntry artistInfo;
    private int[] artistIds;
    private ListView filterMenu;
    private int[] genreIds;
    private ListView colorList;
    private int[] nameIds;
    private String[] nameLabels;
    private String genreName;
    private ListView contactMenu;
    private String albumTitle;
    private int albumId;
    private String[] menuItems;
    private int[] menuIds;
    private ListView aboutMenu;
    private ListView confirmMenu;
    private String[] listingLabels;
    private int[] listingIds;
    private Label editorA;
    private Label editorB;
    private int activeFieldIndex;
    private int buttonHeight;
    private int customizeTop;
    private int contentHeight;
    private int customizeScroll;
    private int contentLength;
    private int[] columnXs;
    private ListView audioMenu;
    private String audioTitle;
    private String audioUrl;
    private int audioBarHeight;
    private int audioBarY;
    private boolean audioActive;
    private boolean audioPlaying;
    private boolean audioLoading;
    private boolean audioLoading2;
    private Marquee dialog;
    private IconEntry audioDialog;
    private String artistName;
    public boolean active2;
    private int backScreen;
    private ListView actionList;
    private ListView articleMenu;
    private String articleTitle;
    private int articleId;
    private String[] articleLabels;
    private int[] articleIds;
    private int bottomMargin;
    private int alarmTextW;
    private boolean clockFlag0;
    private int bottomSpace;
    private Image homeImage;
    private int imageW;
    private Image barLeft;
    private int barX2;
    private Image barEnd;
    private int barEndWidth;
    private Image barStart;
    private int barStartWidth;
    private Image backImg2;
    private int backWidth;
    private Image barFill;
    private int fillStep;
    private Image removeImage;
    private int removeWidth;

    private void onArtistSelected(int id) {
        // An id of -1 stands for the featured artist in the header. Other ids at or past the item
        // count are ignored.
        if (id == -1) {
            pushHistory(screenState);
            billboard.showBiography(artistInfo.name, artistInfo.id);
        } else if (id < artistMenu.getItemCount()) {
            pushHistory(screenState);
            billboard.setVolume(artistMenu.getItem(id), artistIds[id]);
        }
    }

    public final void showArtistInfo(IconEntry entry, final String genre,
                                     final String[] labels,
                                     final int[] ids) {
        artistInfo = entry;
        artistMenu = new ListView(null);
        artistIds = ids;
        // The header and its wrapped text appear only with an image. The text width is what the
        // image leaves of the screen.
        if (entry.image != null) {
            TextWrapper wrap = new TextWrapper(screenWidth -
                entry.image.getWidth(), entry.image.getHeight());
            wrap.append2(captionFont, "Featured Artist: ");
            wrap.append2(bodyFont, entry.name + "\n");
            wrap.append2(captionFont, "Genre: ");
            wrap.append2(bodyFont, genre);
            artistMenu.setLinkedHeader(entry.image, wrap, " More", true);
        }
        artistMenu.setItems(null, labels);
        setScreen(ARTIST_INFO);
    }

    private void onGenreSelected(int id) {
        if ((id >= 0) && (id < filterMenu.getItemCount())) {
            pushHistory(screenState);
            billboard.showBiography(filterMenu.getItem(id), genreIds[id]);
        }
    }

    public final void showGenreList(final String genre, final String[] labels, int[] ids) {
        genreIds = ids;
        filterMenu = new ListView("GENRE: " + genre);
        filterMenu.setItems(null, labels);
        setScreen(GENRE_LIST);
    }

    private void onNameSelected(int id) {
        if ((id >= 0) && (id < colorList.getItemCount())) {
            pushHistory(screenState);
            billboard.mute(genreName + " " + nameLabels[id],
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
        colorList = new ListView("GENRE: " + genre);
        colorList.setItems("Browse by Name",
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
                billboard.reload();
                break;

            case 1:
                billboard.previous();
                break;

            case 2:
                billboard.rewind();
                break;

            case 3:
                setScreen(11);
                break;

            case 4:
                billboard.shuffle();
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
                billboard.next();
                break;

            case 3:
                pushHistory(screenState);
                billboard.resetPlayer();
                break;
        }
    }

    private void onTrackSelected(int id) {
        if (id == -1) {
            pushHistory(screenState);
            billboard.scrollUp(albumTitle, albumId);
        } else if ((id >= 0) && (id < contactMenu.getItemCount())) {
            pushHistory(screenState);
            // The "REVIEWS" row goes to queueTrack; every other row, and -1 for the album itself,
            // goes to scrollUp.
            if ("REVIEWS".equals(menuItems[id])) {
                billboard.queueTrack(menuItems[id], menuIds[id]);
            } else {
                billboard.scrollUp(menuItems[id], menuIds[id]);
            }
        }
    }

    public final void showAlbumPage(Image icon, String title, int id,
                                    String[] items, int[] ids) {
        albumTitle = title;
        albumId = id;
        menuItems = items;
        menuIds = ids;
        contactMenu = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight());
            wrap.append2(boldFont, title);
            contactMenu.setLinkedHeader(icon, wrap, " Read More", false);
        }
        contactMenu.setItems(null, items);
        setScreen(ALBUM_PAGE);
    }

    public final void showInfoPage(Image icon, String param,
                                   String title, String text) {
        aboutMenu = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth -
                icon.getWidth(), icon.getHeight());
            wrap.append2(boldFont, param);
            aboutMenu.setHeader(icon, wrap, false);
        }
        // The footer may use the screen height less the top and footer margins.
        TextWrapper wrap = new TextWrapper(screenWidth,
            (screenHeight - bottomMargin2) - footerHeight);
        wrap.append2(boldFont, title + " ");
        wrap.append2(bodyFont, text);
        aboutMenu.setFooter(wrap);
        setScreen(INFO_PAGE);
    }

    private void onListingSelected(int id) {
        // This is checked against the ids array rather than the menu count. No history is pushed
        // here.
        if ((id >= 0) && (id < listingIds.length)) {
            billboard.startPlayback(confirmMenu.getItem(id),
                                    listingIds[id]);
        }
    }

    public final void showListing(String param,
                                  String[] labels,
                                  int[] ids) {
        listingIds = ids;
        listingLabels = labels;
        confirmMenu = new ListView(param);
        confirmMenu.setItems(null, listingLabels);
        setScreen(LISTING);
    }

    private void submitForm() {
        // Nothing is stored or sent unless both fields are valid.
        if (editorA.isValid() && editorB.isValid()) {
            billboard.msisdn = editorA.toString();
            alertPending = true;
            billboard.biography = editorB.toString();
            billboard.sendFullRequest(editorA.toString(),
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
                // Without purchase URLs, the first option is "Notify me" and goes to updateStatus.
                // With them, it opens QUEUE_ADD and remembers where to return.
                if (!audioPlaying) {
                    billboard.updateStatus(artistName, -1, 2);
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
                    billboard.showBiography(audioDialog.name,
                                                   audioDialog.id);
                }
                break;

            case 2:
                pushHistory(screenState);
                billboard.updateStatus(audioDialog.name,
                                              audioDialog.id, 1);
                break;

            case 3:
                pushHistory(screenState);
                billboard.addItem(audioDialog.name, audioDialog.id);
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
            wrap.append2(blueBoldFont, content.name + ",\n");
            wrap.append2(arrowFont, artistName);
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
            int int0 = barX2;
            g.drawImage(barLeft, 0, startY, 20);
            while (int0 < screenWidth) {
                g.drawImage(barFill, int0, startY, 20);
                int0 += fillStep;
            }
            // The marquee and its 400 ms worker are created only once per loading spell.
            // setAudioPlaying clears dialog so the next load starts them again.
            if (dialog == null) {
                dialog = new Marquee(grayBoldFont,
                    "LOADING AUDIO....", -1, screenWidth,
                    audioBarHeight);
                startWorker(AUDIO_DETAIL, 400);
            }
            dialog.paint(g, barX2, startY + 2);
            return;
        }
        if (audioLoading2) {
            int int0 = barX2;
            g.drawImage(barLeft, 0, startY, 20);
            g.drawImage(barStart, int0, startY, 20);
            int0 += barStartWidth;
            int int1 = int0 - 3;
            int int2 = screenWidth - barEndWidth;
            while (int0 < int2) {
                g.drawImage(backImg2, int0, startY, 20);
                int0 += backWidth;
            }
            // This pulls the right limit in by the knob width less 3, so that at volume 100 the
            // knob stops before the end cap.
            int2 -= (removeWidth - 3);
            // Anchor 24 is TOP|RIGHT, so the end cap's right edge sits on the screen edge.
            g.drawImage(barEnd, screenWidth, startY, 24);
            // The knob's x is interpolated between int1 and int2 by a volume of 0 to 100. For
            // example, int1 30, int2 130 and volume 50 put it at 80. Anchor 6 is VCENTER|LEFT, so
            // the knob is centred on the bar's mid-height.
            g.drawImage(removeImage, int1 +
                        (((int2 - int1) * billboard.downloader.getVolume()) / 100),
                        startY + (audioBarHeight >> 1), 6);

            return;
        }
        int int0 = imageW;
        g.drawImage(homeImage, 0, startY, 20);
        while (int0 < screenWidth) {
            g.drawImage(barFill, int0, startY, 20);
            int0 += fillStep;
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
        actionList = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight());
            wrap.append2(boldFont, title);
            actionList.setHeader(icon, wrap, false);
        }
        TextWrapper wrap = new TextWrapper(screenWidth,
            (screenHeight - bottomMargin2) - footerHeight);
        wrap.append2(captionFont, "Producer(s): ");
        wrap.append2(bodyFont, producer + " ");
        wrap.append2(captionFont, "Genre: ");
        wrap.append2(bodyFont, genre + " ");
        // The reviewer line is left out when empty. The other fields are always written.
        if (reviewer.length() > 0) {
            wrap.append2(captionFont, "Reviewed By: ");
            wrap.append2(bodyFont, reviewer + " ");
        }
        wrap.append2(captionFont, "Reviewed On: ");
        wrap.append2(bodyFont, date + "\n");
        wrap.append2(bodyFont, text);
        actionList.setFooter(wrap);
        setScreen(PRODUCER_PAGE);
    }

    private void onAlbumSelected(int id) {
        if (id == -1) {
            pushHistory(screenState);
            billboard.seekTo(articleTitle, articleId);
        } else if ((id >= 0) && (id < articleMenu.getItemCount())) {
            pushHistory(screenState);
            billboard.seekTo(articleLabels[id],
                                   articleIds[id]);
        }
    }

    public final void showArticlePage(Image icon, String title, int id,
                                      String[] listItems,
                                      int[] ids) {
        articleTitle = title;
        articleId = id;
        articleLabels = listItems;
        articleIds = ids;
        articleMenu = new ListView(null);
        if (icon != null) {
            TextWrapper wrap = new TextWrapper(screenWidth - icon.getWidth(),
                icon.getHeight() - bodyFont.getHeight() - 2);
            wrap.append2(boldFont, title);
            articleMenu.setLinkedHeader(icon, wrap, " Read More", false);
        }
        articleMenu.setItems(null, listItems);
        setScreen(ARTICLE_PAGE);
    }

    private void updateTimeSettings() {
        billboard.status = alarmOn ? "on" : "off";
        billboard.phoneNumber = alarmPm ? "am" : "pm";
        String result = alarmHour + billboard.phoneNumber;
        // A single-digit hour gives a three-character string and is zero-padded. For example, 7
        // plus a two-letter suffix becomes 07 with that suffix. Two-digit hours are left at four
        // characters.
        if (result.length() == 3) {
            result = "0" + result;
        }
        // areaCode keeps the bare hour without padding or suffix.
        billboard.areaCode = "" + alarmHour;
        billboard.applyConfig(result, billboard.status);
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

    private Vector trialLines;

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
        trialLines = bodyFont.wrapText(body, screenWidth);
    }

    public final void showMainMenu() {
        // The current screen is stored in alarmRow before switching.
        alarmRow = screenState;
        setScreen(35);
    }

    public final void setFinished() {
        clockFlag0 = true;
    }

}
