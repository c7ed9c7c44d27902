import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen Nokia canvas that draws every screen and its pop-up option menu itself;
 * currentScreen selects both the menu built in buildMenu and the option handling in handleKey.
 */
public final class BillboardCanvas extends FullCanvas
{
	// --- Core ---
	private Billboard billboard;
	private DelayedLoader[] loaders;
	/**
	 * Values above zero are handed to startIdleWorker on every animate tick; animate never resets
	 * this field.
	 */
	private int pendingOption;
	private int screenWidth;
	private int screenHeight;
	private int currentScreen = 0;
	private int contentTop;
	private int contentHeight;
	private int scrollOffset;
	public boolean isActive;
	public boolean isShown;
	private boolean busy;
	public boolean isReady;
	public boolean isLoaded;

	// --- Fonts ---
	private TextFont titleFont;
	private TextFont smallFont;
	private TextFont boldFont;
	private TextFont plainFont;
	private TextFont menuFont;
	private TextFont smallFontPlain;
	private TextFont smallFontLight;
	private TextFont btnWhiteFont;
	private TextFont arrowFont;

	// --- Screen lists ---
	private boolean loading;
	private ListView menuList;
	private ListView listing;
	private boolean listingEmpty;
	private ListView form;
	private boolean noData;
	private ListView searchList;
	private Animator animator;
	private String chartTitle;
	private ListView pageList;

	// --- Input Fields ---
	private int focusedField;
	private Label usernameField;
	private Label passwordField;
	private Label passwordConfirmField;
	private boolean cursorVisible;

	private ListView languageList;
	private ListView freeList;
	private ListView askList;
	private int mainMenuIndex;
	private int pendingMainMenuIndex;
	private ListView timezoneList;
	private ListView showList;
	private ListView favouritesList;
	private boolean confirmRemove;
	private int focusedSetting;
	private Label settingField;
	private boolean settingCursorVisible;
	private boolean exitOnBack;
	private ListView playerList;
	private TextFader scroller;
	public boolean isPlaying;
	private ListView activityList;
	private int splashFrame;

	// --- Menu State ---
	private String[] menuItems2;
	private int maxWidth;
	/**
	 * Despite its name, this holds the menu's total pixel height, not an item count.
	 */
	private int numItems;
	private int itemHeight;
	private int currentItem;

	// --- Screen Images ---
	private Image headerImage;
	private Image arrowImage;
	private Image itemImage;
	private Image bgImage;
	private int browserOffsetY;
	private Image homeImage;
	private Image aboutImage;
	private Image audioImage;
	private int audioW;
	private int audioH;
	private Image audioImage1;
	private int audioW1;
	private int audioH1;
	private Image audioImage2;
	private int audioW2;
	private Image audioImage3;
	private int audioW3;
	private Image audioImage4;
	private int audioW4;
	private Image audioImage5;
	private int audioW5;
	private Image audioImage6;
	private int audioW6;
	private Image aboutImage2;
	private int imageW2;
	private int imageH2;
	private Image chartImage;
	private int arrowHeight2;
	private boolean menuVisible;

	// --- Menu Arrays ---
	private String[] currentItems;
	private String[] homeMenu = null;
	private String[] marketingBuyMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] topMenu = {"BUY", "HELP", "HOME"};
	private String[] songsAtoZMenu = null;
	private String[] gamesMenu = null;
	private String[] freeItemsMenu = null;
	private String[] showCategoriesMenu = null;
	private String[] categoryPagesMenu = {"BUY", "SELECT", "HELP", "GET CHART UPDATES", "HOME"};
	private String[] latestPlayedMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] searchMenu = {"SEARCH", "BACK"};
	private String[] languageMusicSubMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] freeItemsSubMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] askMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] mainMenu = {"BUY", "SELECT", "HELP", "ABOUT"};
	private String[] timezoneMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] showSubmenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] radioMenu = {"BUY", "HELP", "HOME"};
	private String[] favouritesMenu = {"BUY", "REMOVE", "HELP", "HOME"};
	private String[] settingsMenu = null;
	private String[] playerMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] helpMenu = {"HELP", "HOME"};
	private String[] activityMenu = {"BUY", "SELECT", "HELP", "HOME"};
	private String[] confirmMenu = {"DONE", "BACK"};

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
				if (scroller != null)
				{
					scroller.advance();
					repaint();
					startWorker(29, 400);
				}
				break;
			case 27:
				// Reached through startWorker(27) when EXIT is chosen on the settings screen.
				billboard.quit();
				break;
			case 22:
				billboard.initSession();
				break;
			case 20:
				onMainMenuSelected(pendingMainMenuIndex);
				break;
			case 9:
				repaint();
				// The repaint loop schedules itself again only while the chart screen (9) is
				// showing, so leaving that screen stops it.
				if (currentScreen == 9)
				{
					startWorker(9, 500);
				}
				break;
		}
	}

	// Called periodically: blinks the text cursor and advances the splash animation.
	public final synchronized void animate()
	{
		switch (currentScreen)
		{
			case 11:
				cursorVisible = !cursorVisible;
				// Only fields 1 to 3 have a cursor; any other focus value blinks nothing but still
				// repaints.
				switch (focusedField)
				{
					case 1:
						usernameField.toggleCursor();
						break;
					case 2:
						passwordField.toggleCursor();
						break;
					case 3:
						passwordConfirmField.toggleCursor();
						break;
					default:
						break;
				}
				repaint();
				break;
			case 28:
				settingCursorVisible = !settingCursorVisible;
				switch (focusedSetting)
				{
					case 0:
						settingField.toggleCursor();
						break;
					default:
						break;
				}
				repaint();
				break;
			case 35:
				// Cycles through six splash frames: 5 goes to 6, which wraps to 0.
				splashFrame++;
				if (splashFrame > 5)
				{
					splashFrame = 0;
				}
				repaint();
				break;
			default:
				break;
		}

		// This runs after the per-screen work on every tick, whatever screen is showing.
		if (pendingOption > 0)
		{
			startIdleWorker(pendingOption);
		}
	}

	private void buildMenu()
	{
		switch (currentScreen)
		{
			case 2:
			{
				String[] items = null;
				// While loading, the home screen gets a null menu, so the null branch below hides
				// it.
				if (!loading)
				{
					items = new String[] { "HOME" };
				}
				homeMenu = items;
				currentItems = homeMenu;
				break;
			}
			case 3:
				currentItems = marketingBuyMenu;
				break;
			case 4:
				currentItems = topMenu;
				break;
			case 5:
				// Dropping SELECT here must stay in step with the option shift for screen 5 in
				// handleKey, or HELP and HOME would run the wrong actions.
				if (listingEmpty)
				{
					songsAtoZMenu = new String[] { "BUY", "HELP", "HOME" };
				}
				else
				{
					songsAtoZMenu = new String[] { "BUY", "SELECT", "HELP", "HOME" };
				}
				currentItems = songsAtoZMenu;
				break;
			case 6:
				// Must stay in step with the option shift for screen 6 in handleKey.
				if (noData)
				{
					gamesMenu = new String[] { "BUY", "HELP", "HOME" };
				}
				else
				{
					gamesMenu = new String[] { "BUY", "SELECT", "HELP", "HOME" };
				}
				currentItems = gamesMenu;
				break;
			case 7:
				freeItemsMenu = new String[] { "BUY", "HELP", "HOME" };
				currentItems = freeItemsMenu;
				break;
			case 8:
				showCategoriesMenu = new String[] { "SELECT", "HELP", "HOME" };
				currentItems = showCategoriesMenu;
				break;
			case 9:
				currentItems = categoryPagesMenu;
				break;
			case 10:
				currentItems = latestPlayedMenu;
				break;
			case 11:
				currentItems = searchMenu;
				break;
			case 16:
				currentItems = languageMusicSubMenu;
				break;
			case 17:
				currentItems = freeItemsSubMenu;
				break;
			case 18:
				currentItems = askMenu;
				break;
			case 20:
				currentItems = mainMenu;
				break;
			case 23:
				currentItems = timezoneMenu;
				break;
			case 24:
				currentItems = showSubmenu;
				break;
			case 25:
				currentItems = radioMenu;
				break;
			case 26:
				currentItems = favouritesMenu;
				break;
			case 28:
				// The second entry is handled by the same option 2 in handleKey: EXIT schedules
				// action 27 (quit), and BACK pops history.
				if (exitOnBack)
				{
					settingsMenu = new String[] { "DONE", "EXIT" };
				}
				else
				{
					settingsMenu = new String[] { "DONE", "BACK" };
				}

				currentItems = settingsMenu;
				break;
			case 29:
				currentItems = playerMenu;
				break;
			case 31:
				currentItems = helpMenu;
				break;
			case 32:
				currentItems = activityMenu;
				break;
			case 33:
				currentItems = confirmMenu;
				break;
			// Screen 34 keeps whatever currentItems already holds.
			case 34:
				break;
			default:
				currentItems = null;
				break;
		}

		menuItems2 = currentItems;

		if (menuItems2 == null)
		{
			hideMenu();
		}
		else
		{
			// Width is the widest label in menuFont plus 8 pixels, so the menu box fits its
			// longest line.
			maxWidth = 0;

			for (int i = 0; i < menuItems2.length; ++i)
			{
				int j;

				// The first ten entries are drawn with a numeric shortcut prefix
				if (i < 10)
				{
					// For example, item 0 "HOME" is measured as "0. HOME".
					j = menuFont.stringWidth(new StringBuffer().append(i).append(". ").append(menuItems2[i]).toString()) + 8;
				}
				else
				{
					j = menuFont.stringWidth(menuItems2[i]) + 8;
				}

				if (j > maxWidth)
				{
					maxWidth = j;
				}
			}

			// Each row takes itemHeight plus 3 pixels of spacing. For example, 4 items with
			// itemHeight 12 give 4 * 15 = 60.
			numItems = menuItems2.length * (itemHeight + 3);
			currentItem = 0;
		}

		menuVisible = true;
		repaint();
	}

	private void hideMenu()
	{
		menuVisible = false;
		repaint();
	}

	// Runs the 1-based menu option chosen on the current screen.
	private void handleKey(int action)
	{
	label1: switch (currentScreen)
		{
			case 2:
				if (!loading)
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
						runMenuAction(menuList.getSelected());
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
				switch (action)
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
				int option = action;
				// Without a SELECT entry, later options shift down by one
				if (listingEmpty && option != 1)
				{
					option++;
				}
				switch (option)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						playListItem(listing.getSelected());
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
				int option = action;
				// Without a SELECT entry, later options shift down by one
				if (noData && option != 1)
				{
					option++;
				}
				switch (option)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						selectGameItem(form.getSelected());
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
				switch (action)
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
				switch (action)
				{
					case 1:
						openSearchItem(searchList.getSelected());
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
				switch (action)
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
						pushHistory(currentScreen);
						billboard.updateStatus(chartTitle, -1, 3);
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
						openPageItem(pageList.getSelected());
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
				switch (action)
				{
					case 1:
						runSearch();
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
						onLanguageSelected(languageList.getSelected());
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
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onFreeItemSelected(freeList.getSelected());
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
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onAskSelected(askList.getSelected());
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
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onMainMenuSelected(mainMenuIndex);
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						setScreen(1);
						break label1;

					case 5:
						showAbout();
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
						onTimezoneSelected(timezoneList.getSelected());
						break label1;

					case 3:
						showHelp();
						break label1;

					case 4:
						mainMenuIndex = 0;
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
						onShowSelected(showList.getSelected());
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
				switch (action)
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
				// Removal takes two steps. The first REMOVE only sets confirmRemove and hides the
				// menu. Option 2 then removes, and option 3 cancels.
				if (confirmRemove)
				{
					switch (action)
					{
						case 1:
							billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
							break label1;

						case 2:
							// The flag is cleared before removeFavourite, so the screen is out of
							// confirm mode whatever that call does.
							confirmRemove = false;
							removeFavourite(favouritesList.getSelected());
							break label1;

						case 3:
							confirmRemove = false;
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
						confirmRemove = true;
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
				switch (action)
				{
					case 1:
						saveSettings();
						break label1;

					case 2:
						// On the EXIT variant of the settings menu this quits through the timer
						// instead of returning to the previous screen.
						if (exitOnBack)
						{
							startWorker(27);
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
						onPlayerItemSelected(playerList.getSelected());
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
				switch (action)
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
				switch (action)
				{
					case 1:
						billboard.openUrl(((MIDlet) billboard).getAppProperty("LaunchURL"), true);
						break label1;

					case 2:
						onActivitySelected(activityList.getSelected());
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
				switch (action)
				{
					case 1:
						confirmInput();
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
				itemImage = loadImage("/logo_handson.png", itemImage);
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
				bgImage = loadImage("/chart_header.png", bgImage);
				// The chart header height becomes the vertical offset for the content below it. If
				// loading failed this is 1.
				browserOffsetY = bgImage.getHeight();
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
				homeImage = loadImage("/hom1.png", homeImage);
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
				aboutImage = loadImage("/hom1.png", aboutImage);
				break;
			case 28:
				break;
			case 29:
				audioImage = loadImage("/play.png", audioImage);
				// Sizes are read right after loading. If a file is missing, the placeholder makes
				// each of them 1.
				audioW = audioImage.getWidth();
				audioH = audioImage.getHeight();
				audioImage1 = loadImage("/stop.png", audioImage1);
				audioW1 = audioImage1.getWidth();
				audioH1 = audioImage1.getHeight();
				audioImage2 = loadImage("/volumeUp.png", audioImage2);
				audioW2 = audioImage2.getWidth();
				audioImage3 = loadImage("/volumeDown.png", audioImage3);
				audioW3 = audioImage3.getWidth();
				audioImage4 = loadImage("/volumeMiddle.png", audioImage4);
				audioW4 = audioImage4.getWidth();
				audioImage5 = loadImage("/volumeBlank.png", audioImage5);
				audioW5 = audioImage5.getWidth();
				audioImage6 = loadImage("/slider.png", audioImage6);
				audioW6 = audioImage6.getWidth();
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
				aboutImage2 = loadImage("/splash.png", aboutImage2);
				imageW2 = aboutImage2.getWidth();
				imageH2 = aboutImage2.getHeight();
				chartImage = loadImage("/mwave.png", chartImage);
				arrowHeight2 = chartImage.getHeight();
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
				itemImage = null;
				break;
			case 9:
				bgImage = null;
				break;
			case 22:
				homeImage = null;
				break;
			case 27:
				aboutImage = null;
				break;
			case 29:
				// The stored widths and heights are left as they are; they are reset when the
				// images load again.
				audioImage = null;
				audioImage1 = null;
				audioImage2 = null;
				audioImage3 = null;
				audioImage4 = null;
				audioImage5 = null;
				audioImage6 = null;
				break;
			default:
				break;
		}

		// Runs on every call, even for screens that clear nothing.
		System.gc();
	}
}
