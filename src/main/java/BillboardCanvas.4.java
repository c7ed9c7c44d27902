import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose drag handling dispatches on screenState, with a pop-up menu that takes
 * priority over every screen except 14.
 */
public final class BillboardCanvas extends FullCanvas {
	private int screenState = 0;
	private int screenWidth;
	private int screenHeight;

	private Controller controller;

	private Animator animator;

	private Image headerIcon;
	private int itemHeight;
	private int menuHeight;
	private int menuWidth;
	private String[] menuItems2;
	private int hoveredItem;
	private boolean menuVisible;

	private ListView inputMenu;

	private int chartWeek;
	private int chartRank;
	private Image[] imagesA;

	private ListView chartPage;
	private int chartTotal;

	private int checkWidth;
	private ListView selectMenu;

	private ListView buyMenu;

	private ListView backMenu;

	private int fieldHeight;
	private int artistFieldY;
	private int listHeight;
	private int cityFieldY;
	private int activeEditor;

	private ListView detailMenu;

	private int bottom;
	private int footerHeight;

	private ListView articleMenu;
	private int alarmTextW;
	private int alarmTimeW;
	private int alarmAmW;
	private int alarmOffW;
	private int alarmX;
	private int alarmY;
	private int alarmIndex;
	private int alarmMax;
	private int alarmMode;
	private int[] barWidths;
	private int barX;
	private int barHeight;
	private int[] actionTargets;
	private int selectedOption;

	private int buttonSize;
	private int hintIndex;
	private String[] buttonLabels;
	private boolean awaitingResult;
	private boolean hasMoreQuestions;
	private int indexBarTop;
	private int bottomMargin;
	private int cursorMax;
	private ListView audioMenu;
	private ListView filterMenu;
	private int buttonTwoY;
	private int buttonOneX;
	private int buttonTwoX;
	private int buttonOneWidth;
	private int buttonOneY;
	private int buttonTwoWidth;
	private int buttonHeight;
	private int browserTop;
	private int browserHeight;
	private int activeFieldIndex;

	private ListView confirmMenu;

	private int bannerIndex;
	private ListView colorList;
	private ListView brightnessList;

	private ListView contactMenu;
	private ListView artistMenu;

	private int alarmHour;
	private boolean alarmPm;
	private boolean alarmOn;
	private int activeControl;

	private ListView gamePage;

	public final void pointerDragged(int sx, int sy) {
		// Drags are ignored when the device reports no pointer motion events.
		if (!hasPointerMotionEvents()) {
			return;
		}

		// Any Throwable from the hit tests below, such as a list or image not built yet for this
		// state, is caught and only triggers a repaint.
		try {
			// Track the hovered entry of the pop-up menu anchored at the bottom right.
			if (menuVisible) {
				// Menu rows are stacked upward from the footer, each itemHeight + 2 tall. The loop
				// neither breaks nor returns, so the screen handling below also runs for the same
				// drag.
				int prevItemY = screenHeight - footerHeight - menuHeight;
				for (int i = 0; i < menuItems2.length; i++) {
					if (sx > screenWidth - menuWidth && sx < screenWidth
						&& sy > prevItemY && sy < prevItemY + itemHeight + 2) {
						hoveredItem = i;
						repaint();
					}
					prevItemY += itemHeight + 2;
				}
			}

			switch (screenState) {
				case 20:
					if (!menuVisible) {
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
					if (!menuVisible) {
						if (sy >= artistFieldY && sy <= artistFieldY + fieldHeight) {
							// Only the checkbox column at the left edge, from x = 2 to 2 +
							// checkWidth, selects an editor.
							if (sx >= 2 && sx < 2 + checkWidth) {
								activeEditor = 1;
								repaint();
								return;
							}
						} else if (sy >= listHeight && sy <= listHeight + fieldHeight) {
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
					if (!menuVisible) {
						inputMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 32:
					if (!menuVisible) {
						articleMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 16:
					if (!menuVisible) {
						artistMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 23:
					if (!menuVisible) {
						brightnessList.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 18:
					if (!menuVisible) {
						colorList.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 24:
					if (!menuVisible) {
						contactMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 9:
					if (!menuVisible) {
						animator.list.getItemScreenY(browserHeight);
						for (int i = 0; i < animator.list.getItemCount(); i++) {
							// Row bounds are relative to browserTop, and points below browserTop +
							// browserHeight are ignored. cursorMax is added to the visible row, so
							// with cursorMax 5 a drag on row 2 selects 7.
							if (sy > animator.list.getItemHeight(i) + browserTop
								&& sy <= animator.list.getItemEndY(i) + browserTop
								&& sy <= browserTop + browserHeight) {
								animator.selectedIndex = i + cursorMax;
								animator.list.setItemMark(animator.selectedIndex,
									-2);
								updateChartScroll();
								repaint();
								return;
							}
						}
					}
					break;
				// This screen does not check menuVisible, so it reacts even while the pop-up menu
				// is shown.
				case 14:
					if (sy > indexBarTop && sy < indexBarTop + buttonSize) {
						// Hint buttons are centred: with screenWidth 176 and barWidths[0] 100,
						// startX is 38. With buttonSize 20, button 1 covers 61 to 79, after a 2
						// pixel gap.
						int startX = (screenWidth - barWidths[0]) / 2;

						for (int i = 0; i < actionTargets[0]; i++) {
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
								if (sy > barX - chartRank
									&& sy < barX + barHeight - chartRank) {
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
					if (!menuVisible) {
						audioMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 17:
					if (!menuVisible) {
						filterMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 28:
					if (!menuVisible) {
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
					if (!menuVisible) {
						confirmMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 33:
					// Alarm editor: hour with arrows on both sides, then AM/PM, then on/off.
					if (!menuVisible) {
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
					if (!menuVisible) {
						detailMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 5:
					if (!menuVisible) {
						selectMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 6:
					if (!menuVisible) {
						gamePage.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 3:
					if (!menuVisible) {
						buyMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 7:
					if (!menuVisible) {
						chartPage.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
				case 8:
					if (!menuVisible) {
						backMenu.selectAt(sx, sy);
						repaint();
						return;
					}
					break;
			}
		} catch (Throwable t) {
			repaint();
		}
	}
}
