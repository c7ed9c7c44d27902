import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas. screenState selects which view currently handles input, and
 * menuVisible marks the popup menu that overlays every view.
 */
public final class BillboardCanvas extends FullCanvas {

    private Billboard billboard;
    private int lastKeyCode;
    private int screenWidth;
    private int screenHeight;
    private int screenState = 0;
    private int nextState;
    private int scrollStep;
    private int previousState;
    public boolean active;
    public boolean ready;
    private boolean altLayout;
    public boolean altLayout2;
    private TextFont bodyFont;
    private TextFont boldFont;
    private TextFont headerFont;
    private TextFont buttonFont;
    private TextFont hintFont;
    private TextFont altButtonFont;
    private TextFont blackBoldFont;
    private int bottom;
    private int footerHeight;
    private int contentPadding;
    private int rowHeight;
    private int columnWidth;
    private int lineCount;
    private int contentEnd;
    private ListView buyMenu;
    private ListView detailMenu;
    private ListView selectMenu;
    private ListView gamePage;
    private ListView chartPage;
    private ListView backMenu;
    private Animator animator;
    private int browserTop;
    private int browserHeight;
    private int cursorMax;
    private ListView inputMenu;
    private String[] buttonLabels;
    private int selectedOption;
    private int bottomMargin;
    private int barX;
    private int barHeight;
    private int chartRank;
    private int chartWeek;
    private int chartTotal;
    private boolean hasMoreQuestions;
    private ListView artistMenu;
    private ListView filterMenu;
    private ListView colorList;
    private Image[] iconImages;
    private Image headerIcon;
    private int bannerIndex;
    private int bannerCount;
    private ListView brightnessList;
    private ListView contactMenu;
    private ListView aboutMenu;
    private ListView confirmMenu;
    private boolean confirmDelete;
    private String audioUrl;
    private ListView audioMenu;
    private int audioBarY;
    private boolean audioLoading;
    private boolean audioLoading2;
    public boolean active2;
    private ListView actionList;
    private ListView articleMenu;
    private int activeControl;
    private int clockMinute;
    private int clockPm;
    private int clockX;
    private int clockY;
    private String[] menuItems2;
    private int menuWidth;
    private int menuHeight;
    private int itemHeight;
    private int hoveredItem;
    private int barX2;
    private int buyHeight;
    private int barEndWidth;
    private int barStartWidth;
    private int removeWidth;
    private boolean hasLogo;
    private boolean menuVisible;

    /**
     * Turns a pointer release into the same actions the keys trigger. It does nothing on devices
     * without pointer events. In order: the popup menu is tested first, then the logo arrows, then
     * the current view chosen by screenState, and last the two soft-key zones in the bottom band.
     */
    public final void pointerReleased(int x, int y) {
        if (hasPointerEvents()) {
            try {
                int itemY1;
                if (menuVisible) {
                    // Popup items are stacked upward from the footer on a pitch of itemHeight + 2.
                    // The y test includes the 2-pixel gap below each item. Only the item that is
                    // already hovered reacts, so a tap never changes which item is active.
                    itemY1 = screenHeight - footerHeight - menuHeight;
                    for (int i = 0; i < menuItems2.length; i++) {
                        if (i == hoveredItem && x > screenWidth - menuWidth && x < screenWidth && y > itemY1 && y < itemY1 + itemHeight + 2) {
                            // The popup item index is 0-based, but handleKey receives it 1-based.
                            handleKey(i + 1);
                        }
                        itemY1 += itemHeight + 2;
                    }
                }
                if (hasLogo) {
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
                            clockX -= Math.min(clockPm, clockX);
                            repaint();
                        }
                    } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1 && clockX < clockY - clockMinute) {
                        // Clamped step: clockX never exceeds clockY - clockMinute.
                        clockX += Math.min(clockPm, clockY - clockMinute - clockX);
                        repaint();
                    }
                }
                // Each state uses only its own list, so that list must exist while the state is
                // current. States not listed here get only the popup and soft-key handling.
                switch (screenState) {

                    case 1:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (lineCount > 0) {
                                    // lineCount stays in 0..contentEnd - rowHeight. With
                                    // contentEnd 100, rowHeight 40 and columnWidth 25, going down
                                    // from 10 gives 35 and then 60, and stops there.
                                    lineCount -= Math.min(columnWidth, lineCount);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1 && lineCount < contentEnd - rowHeight) {
                                lineCount += Math.min(columnWidth, contentEnd - rowHeight - lineCount);
                                repaint();
                            }
                        }
                        break;

                    case 3:
                        itemY1 = -1;
                        // Item hits are ignored while the popup is open, so a tap on the popup
                        // never falls through to the list underneath. getItemAt returns -1 for no
                        // hit.
                        if (!menuVisible && (itemY1 = buyMenu.getItemAt(x, y)) > -1) {
                            runMenuAction(itemY1);
                        }
                        // This test runs even after an item hit. The arrow strips lie below bottom
                        // + contentPadding.
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    // While the popup is open, the arrows move the hover instead
                                    // of the list. The hover stays in 0..menuItems2.length - 1.
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (buyMenu.canScrollUp()) {
                                    buyMenu.setSelected(buyMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (buyMenu.canScrollDown()) {
                                    buyMenu.setSelected(buyMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 4:
                        int itemY2 = -1;
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (detailMenu.canScrollUp()) {
                                    detailMenu.setSelected(detailMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (detailMenu.canScrollDown()) {
                                    detailMenu.setSelected(detailMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 5:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = selectMenu.getItemAt(x, y)) > -1) {
                            playListItem(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (selectMenu.canScrollUp()) {
                                    selectMenu.setSelected(selectMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (selectMenu.canScrollDown()) {
                                    selectMenu.setSelected(selectMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 6:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = gamePage.getItemAt(x, y)) > -1) {
                            selectGameItem(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (gamePage.canScrollUp()) {
                                    gamePage.setSelected(gamePage.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (gamePage.canScrollDown()) {
                                    gamePage.setSelected(gamePage.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 7:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (chartPage.canScrollUp()) {
                                    chartPage.setSelected(chartPage.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (chartPage.canScrollDown()) {
                                    chartPage.setSelected(chartPage.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 8:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = backMenu.getItemAt(x, y)) > -1) {
                            openDetail(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (backMenu.canScrollUp()) {
                                    backMenu.setSelected(backMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (backMenu.canScrollDown()) {
                                    backMenu.setSelected(backMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 9:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else {
                                    moveChartSelectionUp();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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

                        if (!menuVisible) {
                            animator.grid.rowAt(browserHeight);
                            // the row index is shifted by the scroll offset only once the row is hit
                            for (itemY1 = 0; itemY1 < animator.grid.getRowCount(); itemY1++) {
                                // A row counts only if the tap lies inside its span and above the
                                // bottom of the browser area (browserTop + browserHeight). The
                                // entry plays only when that shifted index equals the grid's
                                // selected row, so tapping a row that is not selected does
                                // nothing.
                                if (y > animator.grid.getRowTop(itemY1) + browserTop && y <= animator.grid.getRowBottom(itemY1) + browserTop && y <= browserTop + browserHeight && (itemY1 += cursorMax) == animator.grid.getSelectedRow()) {
                                    playChartEntry(itemY1);
                                    break;
                                }
                            }
                        }
                        break;

                    case 10:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = inputMenu.getItemAt(x, y)) > -2) {
                            openSearchItem(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (inputMenu.canScrollUp()) {
                                    inputMenu.setSelected(inputMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else {
                                    scrollUp();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                                    // When hasMoreQuestions is set there is a single band from
                                    // barX - chartRank, barHeight tall. Its test does not depend
                                    // on i, so answerQuestion runs at most once.
                                    if (y > barX - chartRank
                                            && y < barX + barHeight - chartRank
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
                        if (!menuVisible && (itemY1 = artistMenu.getItemAt(x, y)) > -2) {
                            onArtistSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (artistMenu.canScrollUp()) {
                                    artistMenu.setSelected(artistMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (artistMenu.canScrollDown()) {
                                    artistMenu.setSelected(artistMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 17:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = filterMenu.getItemAt(x, y)) > -2) {
                            onGenreSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (filterMenu.canScrollUp()) {
                                    filterMenu.setSelected(filterMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (filterMenu.canScrollDown()) {
                                    filterMenu.setSelected(filterMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 18:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = colorList.getItemAt(x, y)) > -1) {
                            onNameSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (colorList.canScrollUp()) {
                                    colorList.setSelected(colorList.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (colorList.canScrollDown()) {
                                    colorList.setSelected(colorList.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 20:
                        if (!menuVisible) {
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
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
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
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                        if (!menuVisible && (itemY1 = brightnessList.getItemAt(x, y)) > -1) {
                            onOptionSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (brightnessList.canScrollUp()) {
                                    brightnessList.setSelected(brightnessList.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                        if (!menuVisible && (itemY1 = contactMenu.getItemAt(x, y)) > -2) {
                            onTrackSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (contactMenu.canScrollUp()) {
                                    contactMenu.setSelected(contactMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (contactMenu.canScrollDown()) {
                                    contactMenu.setSelected(contactMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 25:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else {
                                    // aboutMenu bounds its own scrolling, so the redraw runs on
                                    // every tap even when nothing moves.
                                    aboutMenu.scrollUp();
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else {
                                    aboutMenu.scrollDown();
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 26:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = confirmMenu.getItemAt(x, y)) > -1) {
                            // Any item hit sets confirmDelete and redraws; which item was hit is
                            // not passed on.
                            confirmDelete = true;
                            repaint();
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (confirmMenu.canScrollUp()) {
                                    confirmMenu.setSelected(confirmMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else if (confirmMenu.canScrollDown()) {
                                    confirmMenu.setSelected(confirmMenu.getSelected() + 1);
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 28:
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else {
                                    scrollUp2();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                        if (!menuVisible && (itemY1 = audioMenu.getItemAt(x, y)) > -1) {
                            onDetailSelected(itemY1);
                        }

                        if (y > audioBarY && y < audioBarY + buyHeight) {
                            // The left button of the transport bar covers x 2..barX2 - 1 inside
                            // the band audioBarY..audioBarY + buyHeight.
                            if (x > 1 && x <= barX2 - 1) {
                                // active2 is true only while the button is being handled. An
                                // exception thrown before it is cleared reaches the outer catch
                                // and leaves it true.
                                active2 = true;
                                if (audioLoading2) {
                                    // Both flags are cleared before the downloader is paused or
                                    // resumed. getState() values 2 and 3 are compared as they
                                    // stand.
                                    setAudioLoading(false);
                                    setAudioPlaying(false);
                                    if (billboard.downloader.getState() == 2) {
                                        billboard.downloader.pause();
                                    } else {
                                        billboard.downloader.resume();
                                    }
                                } else if (audioLoading) {
                                    setAudioLoading(false);
                                    setAudioPlaying(false);
                                    billboard.downloader.resume();
                                } else {
                                    if (billboard.downloader.getState() != 3) {
                                        setAudioLoading(true);
                                    } else {
                                        setAudioPlaying(true);
                                    }
                                    // A failed play is ignored, and the flag set just above stays
                                    // as it is.
                                    try {
                                        billboard.downloader.play(audioUrl, 0);
                                    } catch (Exception e) {
                                    }
                                }
                                active2 = false;
                            } else if (x > barX2 + barStartWidth - 3 && x < screenWidth - barEndWidth - (removeWidth - 3)) {
                                int itemY3 = screenWidth - barEndWidth - (removeWidth - 3);
                                itemY2 = barX2 + barStartWidth - 3;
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
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (audioMenu.canScrollUp()) {
                                    audioMenu.setSelected(audioMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else {
                                    actionList.scrollUp();
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
                                        repaint();
                                    }
                                } else {
                                    actionList.scrollDown();
                                    repaint();
                                }
                            }
                        }
                        break;

                    case 32:
                        itemY1 = -1;
                        if (!menuVisible && (itemY1 = articleMenu.getItemAt(x, y)) > -2) {
                            onAlbumSelected(itemY1);
                        }
                        if (y > bottom + contentPadding && y < screenHeight) {
                            if (x > screenWidth / 2 - scrollStep - 1 && x < screenWidth / 2 - 1) {
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else if (articleMenu.canScrollUp()) {
                                    articleMenu.setSelected(articleMenu.getSelected() - 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                                if (menuVisible) {
                                    if (hoveredItem > 0) {
                                        hoveredItem--;
                                        repaint();
                                    }
                                } else {
                                    // activeControl is kept in 1..3. Decrementing from 1 gives
                                    // max(0, 1) = 1.
                                    activeControl = Math.max(--activeControl, 1);
                                    repaint();
                                }
                            } else if (x > screenWidth / 2 + 1 && x < screenWidth / 2 + scrollStep + 1) {
                                if (menuVisible) {
                                    if (hoveredItem < menuItems2.length - 1) {
                                        hoveredItem++;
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
                        if (menuVisible) {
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
}
