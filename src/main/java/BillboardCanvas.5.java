import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas whose key handling is dispatched on screenState. Overlay flags are checked
 * before the per-screen handling.
 */
public final class BillboardCanvas extends FullCanvas {

    private Billboard billboard;
    private int screenWidth;
    private int screenHeight;
    private int scrollOffset;
    private int screenState = 0;
    private int headerHeight;
    private int footerHeight;
    private int lineHeight;
    public boolean active;
    public boolean altLayout;
    private boolean awaitingInput;
    public boolean ready;
    public boolean started;

    private TextFont bodyFont;
    private TextFont hintFont;
    private TextFont buttonW;
    private TextFont buttonU;
    private TextFont blueBoldFont;
    private TextFont blackBoldFont;
    private TextFont boldFont;
    private TextFont arrowFont;
    private TextFont bodyFont2;

    private int rowHeight;
    private int columnWidth;
    private int lineCount;
    private int contentEnd;
    private boolean alertActive;
    private boolean alarketActive2;
    private boolean artistLoaded;
    private int listHeight2;
    private int listStep;
    private int listScroll2;
    private int listContentHeight;
    private ListView buyMenu;
    private ListView detailMenu;
    private ListView selectMenu;
    private boolean hasActions;
    private ListView gamePage;
    private boolean gameHasHeader;
    private ListView chartPage;
    private ListView backMenu;
    private Animator animator;
    private ListView inputMenu;
    private int activeEditor;
    private Label artistField;
    private Label artistField2;
    private Label cityField;
    private int returnScreen;
    private int listBottom;
    private boolean hasPendingInput;
    private int cancelScreen;
    private int confirmHeight;
    private int confirmTextHeight;
    private int confirmScroll;
    private int confirmContentEnd;
    private String[] buttonLabels;
    private Loader loader;
    private int hintIndex;
    private int selectedOption;
    private boolean answerCorrect;
    private int[] actions;
    private int chartRank;
    private boolean hasMoreQuestions;
    private boolean awaitingResult;
    private ListView artistMenu;
    private ListView filterMenu;
    private ListView colorList;
    private int bannerIndex;
    private ListView brightnessList;
    private ListView contactMenu;
    private ListView aboutMenu;
    private ListView confirmMenu;
    private boolean confirmDelete;
    private int activeFieldIndex;
    private Label editorField;
    private Label editorField2;
    private boolean customizeSubmitExit;
    private String audioUrl;
    private ListView audioMenu;
    private String audioTitle;
    private boolean audioActive;
    private boolean audioLoading;
    private boolean audioLoading2;
    public boolean active2;
    private int backScreen;
    private int bottomHeight;
    private int footerStep;
    private int footerScroll;
    private int footerContentHeight;
    private ListView actionList;
    private ListView articleMenu;
    private int selectedHour;
    private int clockMinute;
    private boolean clockFlag;
    private boolean selectedAmPm;
    private int alarmRow;
    private boolean alarmBusy;
    private int logoViewHeight;
    private int clockPm;
    private int clockX;
    private int clockY;
    private String[] menuItems2;
    private int hoveredItem;
    private boolean hasLogo;
    private boolean menuVisible;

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
            if(menuVisible) {
            	int index = 0;
            	// Digit keys 1-9 (codes 49-57) give one-based index key - 48, e.g. '3' (51) gives
            	// 3. isNonDigitKey picks hoveredItem + 1. Index 0 means nothing chosen, so '0'
            	// falls through to navigation.
            	if((key >= 49 && key <= 57) || isNonDigitKey(action, key)) {
                	if(key >= 49 && key <= 57) {
                		index = key - 48;
                	} else {
                		index = hoveredItem + 1;
                	}
                }
	            
	            // A digit past the end, e.g. '7' with five items, is not a selection. It falls to
	            // the next branch and returns without closing the menu.
	            if (index > 0 && index <= menuItems2.length) {
	                handleKey(index);
	                return;
	            } else if (key != -6 && key != -7) {
	                if (action == Canvas.UP || action == 90) {
	                    if (hoveredItem > 0) {
	                        hoveredItem--;
	                        repaint();
	                    }
	                } else if ((action == Canvas.DOWN || action == 91) && hoveredItem < menuItems2.length - 1) {
	                    hoveredItem++;
	                    repaint();
	                }
	                return;
	            } else {
	                hideMenu();
	                return;
	            }
            }
            
            if(hasLogo) {
            	if(key == -6) {
            		// Resetting clockX makes the logo view start at the top the next time it is
            		// shown.
            		clockX = 0;
            		releaseScreen(19);
            		menuVisible = false;
            		hasLogo = false;
                    repaint();
            	} else if (action == UP) {
                    if (clockX > 0) {
                        // clockX stays within 0..clockY - logoViewHeight. Example: clockPm 20 and
                        // clockX 15 subtract 15, giving 0.
                        clockX -= Math.min(clockPm, clockX);
                        repaint();
                    }
                } else if (action == DOWN && clockX < clockY - logoViewHeight) {
                    // Example: clockY 300, logoViewHeight 200, clockX 90, clockPm 20 gives 90 +
                    // min(20, 10) = 100, the bottom limit.
                    clockX += Math.min(clockPm, clockY - logoViewHeight - clockX);
                    repaint();
                }
            	return;
            }
            
            switch (screenState) {
            case 1:
                if (action == UP) {
                    if (lineCount > 0) {
                        lineCount -= Math.min(columnWidth, lineCount);
                        repaint();
                    }
                } else if (action == DOWN) {
                    // lineCount stays within 0..contentEnd - rowHeight. If contentEnd <=
                    // rowHeight, DOWN never moves.
                    if (lineCount < contentEnd - rowHeight) {
                        lineCount += Math.min(columnWidth, contentEnd - rowHeight - lineCount);
                        repaint();
                    }
                } else if (key == -6) {
                	setScreen(20);
                }
                break;
            case 2:
                if (action == UP) {
                    if (listScroll2 > 0) {
                        listScroll2 -= Math.min(listStep, listScroll2);
                        repaint();
                    }
                } else if (action == DOWN) {
                    if (listScroll2 < listContentHeight - listHeight2) {
                        listScroll2 += Math.min(listStep, listContentHeight - listHeight2 - listScroll2);
                        repaint();
                    }
                } else if (key == -7) {
                    // The order of these flag checks decides the action: alertActive wins over
                    // alarketActive2, then artistLoaded, then ready.
                    if (alertActive) {
                    	if (awaitingInput) {
                            setScreen(20);
                        } else {
                            buildMenu();
                        }
                    } else if (alarketActive2) {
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
                    } else if (!alertActive && !alarketActive2) {
                        popHistory();
                    } else if (alertActive && !awaitingInput) {
                        popHistory();
                    }
                }
                repaint();
                break;
            case 3:
                int selectedItem = -1;
                if (isNonDigitKey(action, key)) {
                    selectedItem = buyMenu.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = buyMenu.processKey(action, 1, 6);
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
            			detailMenu.processKey(action, 1, 6);
            		}
            	}
            	// Screen 4 never acts on a selection; keys only move detailMenu, and every press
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
                        selectedItem = selectMenu.processKey(action, 1, 6);
                    }
                } else {
                    selectedItem = selectMenu.getSelectedIndex();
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
                        selectedItem = gamePage.processKey(action, 1, 6);
                    }
                } else {
                    selectedItem = gamePage.getSelectedIndex();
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
                    chartPage.processKey(action, 1, 6);
                }
                repaint();
                break;
            case 8:
                selectedItem = -1;
                if (isNonDigitKey(action, key)) {
                    selectedItem = backMenu.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = backMenu.processKey(action, 1, 6);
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
                    selectedItem = inputMenu.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = inputMenu.processKey(action, 1, 6);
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
                        confirmScroll -= Math.min(confirmTextHeight, confirmScroll);
                        repaint();
                    }
                } else if (action == DOWN && confirmScroll < confirmContentEnd - confirmHeight) {
                    confirmScroll += Math.min(confirmTextHeight, confirmContentEnd - confirmHeight - confirmScroll);
                    repaint();
                }
                break;
            case 14:
                // If awaitingResult is false or showHint returns false, this falls out to the
                // break with no repaint.
                if (key == -8) {
                    if (awaitingResult && loader.showHint(hintIndex)) {
                        actions[0] = 2;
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
                            hintIndex = Math.min(hintIndex += 1, loader.count - 1);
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
                        answerCorrect = loader.enterKey(hintIndex, key);
                        if (answerCorrect) {
                            actions[0] = 0;
                            buttonLabels[0] = "Submit";
                        } else {
                            actions[0] = 2;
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
                    selectedItem = artistMenu.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = artistMenu.processKey(action, 1, 6);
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
                    selectedItem = filterMenu.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = filterMenu.processKey(action, 1, 6);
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
                    selectedItem = colorList.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = colorList.processKey(action, 1, 6);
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
                    closeMainMenu();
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
                    selectedItem = brightnessList.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = brightnessList.processKey(action, 1, 6);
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
                    selectedItem = contactMenu.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = contactMenu.processKey(action, 1, 6);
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
                    aboutMenu.processKey(action, 1, 6);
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
                        // The index is read again here, so the current selection of confirmMenu is
                        // used, not a stored one.
                        onListingSelected(confirmMenu.getSelectedIndex());
                    } else if (key == -6) {
                        confirmDelete = false;
                        repaint();
                    }
                } else {
                    if (isNonDigitKey(action, key)) {
                        selectedItem = confirmMenu.getSelectedIndex();
                    } else if (key == -7) {
                        buildMenu();
                    } else if (key == -6) {
                        popHistory();
                    } else {
                        selectedItem = confirmMenu.processKey(action, 1, 6);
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
                            editorField.processKey(key, action);
                            // A full field moves the focus on to the next field without an extra
                            // key press.
                            if (editorField.isFull()) {
                                scrollDown2();
                            }
                            break;
                        case 1:
                            editorField2.processKey(key, action);
                            if (editorField2.isFull()) {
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
                    selectedItem = audioMenu.getSelectedIndex();
                } else if (key == KEY_STAR && !active2) {
                    active2 = true;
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
                    active2 = false;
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
                    selectedItem = audioMenu.processKey(action, 1, 6);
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
                    actionList.processKey(action, 1, 6);
                }
                repaint();
                break;
            case 32:
                selectedItem = -2;
                if (isNonDigitKey(action, key)) {
                    selectedItem = articleMenu.getSelectedIndex();
                } else if (key == -7) {
                    buildMenu();
                } else if (key == -6) {
                    popHistory();
                } else {
                    selectedItem = articleMenu.processKey(action, 1, 6);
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
                    switch (selectedHour) {
                        case 1:
                        	clockMinute--;
                            // clockMinute wraps within 1..12: LEFT from 1 gives 12, RIGHT from 12
                            // gives 1.
                            if (clockMinute < 1) {
                            	clockMinute = 12;
                            }
                            break;
                        case 2:
                        	// Rows 2 and 3 hold booleans, so LEFT and RIGHT both just toggle them.
                        	clockFlag = !clockFlag;
                            break;
                        case 3:
                        	selectedAmPm = !selectedAmPm;
                        
                    }
                    repaint();
                } else if (action == RIGHT) {
                    switch (selectedHour) {
                        case 1:
                        	clockMinute++;
                            if (clockMinute > 12) {
                            	clockMinute = 1;
                            }
                            break;
                        case 2:
                        	clockFlag = !clockFlag;
                            break;
                        case 3:
                        	selectedAmPm = !selectedAmPm;
                    }
                    repaint();
                } else if (action == UP) {
                	// selectedHour is the focused row and is clamped to 1..3.
                	selectedHour = Math.max(selectedHour -= 1, 1);
                    repaint();
                } else if (key == -7) {
                	updateTimeSettings();
                } else if (key == -6) {
                    popHistory();
                } else if (action == DOWN) {
                	selectedHour = Math.min(selectedHour += 1, 3);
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
                // Leaves only when neither alarmBusy nor billboard.enabled is set. Pending
                // requests are cancelled before the switch to alarmRow.
                if (key == -6 && !alarmBusy && !billboard.enabled) {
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
}
