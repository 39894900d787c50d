/*
 * Runs the game's screens as a byte-coded state machine. On each frame, paintScene runs queued
 * events, then updateFrame dispatches on state to that screen's logic, and drawByState dispatches
 * drawing, optionally through an off-screen buffer. setState stores the new code and runs its
 * entry action. The constructor picks the first state from GameData.mode. State 4 loads data in
 * five-percent steps, one step per frame, and then enters the main menu (state 5). The menu has
 * its own menuState sub-machine, driven by the cursorFrame animation and three pending flags. A
 * paused flag overrides both update and draw. Input helpers merge key state with touch regions.
 */
package game;

import app.core.MediaResource;
import app.core.XdfArchive;
import app.geom.Rect;
import app.gfx.ColorRamp;
import app.gfx.ColorUtil;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.gfx.SpriteData;
import app.gfx.TiledImage;
import app.graphics.BaseCanvas;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.input.KeyMap;
import app.map.MapState;
import app.text.TagRegistry;
import app.text.TextBlock;
import app.tilemap.Layout;
import game.actor2.Combatant;
import game.notice.TestNotice;
import game.scene.FadeController;
import game.scene.SoundChoiceController;
import game.scene.SceneController;
import game.script.AnimatedSprite;
import game.script.ExitPromptScreen;
import game.script.MoveController;
import game.script.ScrollWindow;
import game.ui.EventQueue;
import game.ui.HelpScreen;
import game.ui.AboutScreen;
import game.ui.MenuController;
import game.ui.OptionMenu;
import game.ui.Painter;
import game.ui.SessionStats;
import game.ui.widget.WidgetManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single instance is expected: the constructor publishes itself through the static instance
 * field, and the static input helpers reach back through instance().
 */
public final class MainCanvas extends BaseCanvas 
{
	/**
	 * Set at the start of the constructor, so static helpers such as isBackPressed only work after
	 * a MainCanvas has been constructed.
	 */
	private static MainCanvas instance;     

	/**
	 * Current screen code. Only setState writes it, so each change also runs that state's entry
	 * action.
	 */
	private byte state;                     

	Painter painter = Painter.getInstance();

	/**
	 * Set by queueMusic when pausing. playQueuedMusic clears it once no music is playing.
	 */
	private boolean musicQueued;
	/**
	 * Set by pauseGame and cleared only by resume. While it is true, updateFrame and drawByState
	 * handle the pause screen only.
	 */
	private boolean paused;

	/**
	 * 24-entry alpha ramp built by initAlphaRamp during the UI load step.
	 */
	private ColorRamp alphaRamp;
	/**
	 * Stop line for the ending scroll, set to half the screen height in initOrientation.
	 */
	private static short scrollEndY;

	private ImageSet openSoundImage;
	private ImageSet openSoundGoodImage;

	public Layout overlay = new Layout(0, 0,
			ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

	public static AnimatedSprite startButton;
	public static AnimatedSprite loadButton;
	public static AnimatedSprite settingsButton;
	public static AnimatedSprite helpButton;
	public static AnimatedSprite exitButton;

	/**
	 * Loading progress from 0 to 100. It advances by 5 per frame in state 4 and also sets the
	 * progress bar width.
	 */
	private byte loadStep; 

	/**
	 * These three flags make each load stage run once, so restartLoading can re-enter state 4
	 * without reloading finished stages; resetLoadStep resets only loadStep.
	 */
	private boolean dataLoaded = false;
	private boolean gameLoaded = false;
	private boolean menuLoaded = false;

	/**
	 * Menu entry ids in display order. An id chooses both the action in selectMenuItem and the
	 * icon frame drawn in drawMenuBackground.
	 */
	private static byte[] menuItems; 

	/**
	 * Index into menuItems, created with menuItems.length entries in initMenuItems.
	 */
	private ScrollWindow menuCursor; 

	private ImageSet logo;
	private ImageSet titleImage;

	public static Ring panelFrame;
	public static Ring menuFrame;
	public static Ring cursorFrame;  
	public static Ring iconFrames;   
	public static Ring gameMenuFrame;  
	public static Ring gameMenuIcons;    

	public TiledImage pageDigits;
	public TiledImage auxSprite;

	public static Ring hintFrame; 
	public static Ring badgeFrame;
	public static Ring shopTitleFrame;   
	public static Ring tagFrame;
	public static Ring titleFrame;   
	public static Ring boxFrame;     

	public static boolean soundEnabled = true;

	private MoveController dialogBox = new MoveController();
	private MoveController textBox = new MoveController();

	/**
	 * Menu sub-state: 0 plays the cursor animation in, 1 waits for input, 2 plays the animation
	 * before a move or a selection. setMenuState also uses the value as the cursorFrame index.
	 */
	private byte menuState;
	/**
	 * Remembered while menuState is 2 and applied in updateMenu once cursorFrame reaches its last
	 * frame.
	 */
	boolean nextPending;
	boolean previousPending;
	boolean selectPending;

	/**
	 * Ending sub-state for state 20: 1 shows the story label, 2 scrolls the logo or the closing
	 * text.
	 */
	private byte phase;
	private short introOffset = 60;
	/**
	 * Vertical position of the ending content. It starts at screen height and decreases toward
	 * scrollEndY.
	 */
	private short scrollY;
	private TextBlock storyLabel;
	private ImageSet endLogoImage;

	/**
	 * Top y of the title image. drawTitle raises it to 182 when sizeIndex is 13, and initMenuItems
	 * offsets a rectangle from it.
	 */
	private static short menuBaseY = 150; 

	/**
	 * Cursor over GameData.stageTable rows. startSelectedStage reads bytes 0 and 1 of the chosen
	 * row as stage and part.
	 */
	private ScrollWindow selector = new ScrollWindow(GameData.stageTable.length);
	public Ring softKeyFrame;                 
	public Ring arrowFrame;                 
	public Ring frameC;                 

	public static AnimatedSprite okButton;
	public static AnimatedSprite cancelButton;
	public static AnimatedSprite backButton;
	public static AnimatedSprite menuButton;

	// off-screen buffer used when GameData.useOffscreenBuffer is set
	private Image bufferImage;
	private Graphics bufferGraphics;

	public ExitPromptScreen webPage;
	private MoveController tipBox = new MoveController();

	private static Hashtable imageCache = new Hashtable();

	/**
	 * Order matters here. instance is set first so later calls can reach instance(), and the
	 * buttons are loaded before setState because the first screen's update changes startButton and
	 * loadButton. Mode mapping: 1 or 7 goes to the sound choice (2), 2 goes to state 32, 5 or 6
	 * goes to the fade (16), and any other mode goes straight to loading (4).
	 */
	public MainCanvas() 
	{
		instance = this;

		XdfArchive.setForceXdf(true);

		Draw.setFont(Draw.smallFont);

		GameData.initAbout();

		initOrientation();

		loadButtons();

		GameStorage.loadOptions();
		GameStorage.loadBooleanRecord(); 

		switch(GameData.mode)
		{
		case 1:
		case 7:
		{
			setState((byte) 2);
			break;
		}
		case 2:
		{
			setState((byte) 32);
			break;
		}
		case 5:
		case 6:
		{
			setState((byte) 16);
			break;
		}
		default:
		{
			setState((byte) 4);
			break;
		}
		}
	}            

	/**
	 * Screen mode 31 forces the off-screen buffer. createBuffer allocates it only if it does not
	 * exist yet.
	 */
	private void initOrientation() 
	{
		if (ScreenMetrics.mode == 31)
		{
			GameData.useOffscreenBuffer = true;
		}

		if (GameData.useOffscreenBuffer) 
		{  
			createBuffer();   
		}

		scrollEndY = (short)ScreenMetrics.halfHeight;
	} 

	public static MainCanvas instance()
	{
		return instance;
	}

	/**
	 * Pauses only when pauseOnHide is set. Otherwise pauseAndStopThread does the pausing.
	 */
	protected void hideNotify() 
	{                        
		if (ScreenMetrics.pauseOnHide) 
		{
			pauseGame();
		}
	}

	/**
	 * Clears keys before pausing so no press carries into the pause screen. Audio is stopped and
	 * the track is remembered through queueMusic for resume. In the game state (8), the pause menu
	 * opens only if GameStateManager allows it.
	 */
	private void pauseGame()
	{
		keyState.clearKeys();

		if (GameData.soundSupported) 
		{
			GameStateManager.stopAllAudio();
			queueMusic();
		}

		setPaused();

		EventQueue.getInstance().clearAll();

		// EventQueue.clearAll has already run here, so the menu opened below starts with an empty
		// event queue.
		if (getState() == 8 && GameStateManager.getInstance().canOpenPauseMenu())
		{
			MenuController.getInstance().open();
		}
	}

	/**
	 * Only tracks that isMusicCandidate accepts are remembered.
	 */
	public void queueMusic() 
	{
		if (isMusicCandidate()) 
		{
			musicQueued = true;
		}
	}

	private void setPaused() 
	{
		paused = true;
	}

	/**
	 * Only the soft key is checked while paused. A press sets helpButton to state 32, and
	 * helpButton reports to the EventQueue it was given in loadButtons.
	 */
	private void updatePaused() 
	{
		if (keyState.wasPressed(KeyMap.softMask) 
				|| isKeyPressed(KeyMap.softMask))
		{
			helpButton.setState(32);
		}
	} 

	/**
	 * Draws the pause screen: a centred outlined caption and helpButton (key 4) in soft key slot
	 * 2.
	 */
	private void drawPauseText(Graphics g) 
	{
		Draw.clearScreen(g);

		Draw.drawOutlinedText(g, "\u6682\u505c",
				ScreenMetrics.halfWidth, ScreenMetrics.halfHeight,
				0xf0f038, 0x803828,
				Graphics.BASELINE | Graphics.HCENTER);

		drawSoftKey(g, (byte) 2, (byte) 4);
	}

	/**
	 * Clears the pause flag and, when sound is supported, retries the queued music.
	 */
	public void resume()
	{
		paused = false;

		if (GameData.soundSupported) 
		{
			playQueuedMusic();
		}    
	}

	/**
	 * Drops both pending key state and queued button events, so input from before a hide or start
	 * is not acted on.
	 */
	private void clearInput()
	{
		keyState.clearKeys();

		EventQueue.getInstance().clearAll();
	}

	/**
	 * With pauseOnHide set, input is cleared when the canvas shows again; otherwise startThread
	 * clears it.
	 */
	protected void showNotify() 
	{               
		if (ScreenMetrics.pauseOnHide) 
		{
			clearInput();
		}      
	}   

	public void startThread()
	{
		super.startThread();

		if (!ScreenMetrics.pauseOnHide) 
		{          
			clearInput();
		} 
	}

	/**
	 * Pauses here when pauseOnHide is off, because hideNotify then skips pausing. It also clears
	 * the gameThread field held by BaseCanvas.
	 */
	public void pauseAndStopThread() 
	{                     
		if (!ScreenMetrics.pauseOnHide) 
		{          
			pauseGame();
		} 

		gameThread = null;
	}    

	public void stopThread()
	{
		gameThread = null;
	}

	/**
	 * Runs each frame through updateFrame. While music plays and remains a candidate, volume is
	 * set to -1 again on every call, because the flag stays set until no music is playing.
	 */
	public void playQueuedMusic()
	{
		if (musicQueued) 
		{
			if (GameStateManager.isMusicPlaying()) 
			{
				if (isMusicCandidate()) 
				{
					GameStateManager.setMusicVolume(-1);
				}
			}
			else 
			{
				musicQueued = false;
			}
		}
	}

	/**
	 * Example: with "die.mid" current, or in state 4, or while GameStateManager is loading, this
	 * is false and queueMusic leaves musicQueued unchanged.
	 */
	private boolean isMusicCandidate()
	{
		String trackName = GameStateManager.currentMusicName();
		return trackName != null          
				&& !trackName.equals("die.mid")         
				&& !isSoundBlockedState()
				&& !GameStateManager.getInstance().isLoading();               
	}

	/**
	 * True for states 1, 2, 4 and 16, the intro, sound choice, loading and fade screens. Every
	 * other state returns false.
	 */
	private boolean isSoundBlockedState()
	{
		boolean blocked = false;

		switch (getState()) 
		{                      
		case 1:
		case 2:
		case 4:
		case 16:
		{
			blocked = true;
			break;
		}

		default:
		{
			break;
		}    
		}

		return blocked;
	}    

	/**
	 * The field is assigned before the entry action, so an action that reads getState already sees
	 * the new code. States 8, 23, 26 and 27 have no entry action.
	 */
	public void setState(byte state) {
		this.state = state;

		switch(this.state)
		{      
		case 1:
		{
			SceneController.getInstance().begin();
			break;
		}
		case 2:
		{
			loadOpenImages();
			break;
		}
		case 4:
		{
			resetLoadStep();
			break;
		}      
		case 5:
		{
			playMenuMusic();
			break;
		}       
		case 6:
		{
			MapState.getInstance().setMenuOpen(true);
			break;
		}
		case 9:
		{
			OptionMenu.getInstance().open();
			break;
		}
		case 10:
		{
			HelpScreen.getInstance().show();
			break;
		}
		case 11:
		{
			AboutScreen.getInstance().open();
			break;
		}
		case 13:
		{
			showQuitMessage();
			break;
		}
		case 16:
		{
			FadeController.getInstance().start();
			break;
		}        
		case 20:
		{
			// The ending resets game and stats before startEnding sets up the scroll, then reloads
			// the bag from storage.
			GameStateManager.getInstance().resetGame();
			SessionStats.getInstance().reset();
			startEnding();
			GameStorage.getInstance().loadBag();
			break;
		}  
		case 21:
		{
			MapState.getInstance().setMenuOpen(true);
			break;
		}  
		case 25:
		{
			initClearDataPrompt();
			break;
		}
		case 32:
		{
			SoundChoiceController.getInstance().start();
			break;
		}
		case 33:
		{
			openWebView();
			break;
		}        
		default:
		{
			break;
		}
		}        
	} 

	public byte getState() {
		return state;
	}

	/**
	 * While paused, only updatePaused runs; queued music and the state logic both wait until
	 * resume.
	 */
	protected void updateFrame() 
	{
		if (paused) 
		{
			updatePaused();

			return;
		}

		if (GameData.soundSupported) 
		{
			playQueuedMusic();
		}

		switch (state)
		{
		case 1:
		{
			SceneController.getInstance().update();
			break;
		}
		case 2:
		{
			updateSoundChoice();
			break;
		}
		case 4:
		{
			updateLoadStep();
			break;
		}           
		case 5:
		{
			updateMenu();
			break;
		}  
		case 6:
		{
			MapState.getInstance().update();
			break;
		}
		case 8:
		{
			GameStateManager.getInstance().update();
			break;
		}
		case 9:
		{
			// Options and the two info screens leave on the soft key. Options also saves and
			// applies the volume through applyOptions.
			OptionMenu.getInstance().handleKey();

			if(isBackPressed())
			{
				applyOptions();
			}
			break;
		}
		case 10:
		{
			HelpScreen.getInstance().update();

			if(isBackPressed())
			{
				returnToMenu();
			}
			break;
		}
		case 11:
		{
			AboutScreen.getInstance().scrollText();    

			if(isBackPressed())
			{
				returnToMenu();
			}
			break;
		}
		case 13:
		{
			updateQuitPrompt();
			break;
		}
		case 16: 
		{
			FadeController.getInstance().update();
			break;
		}             
		case 20:
		{
			updateEnd();
			break;
		}         
		case 21:
		{
			MapState.getInstance().update();
			break;
		}  
		case 23:
		{
			TestNotice.getInstance().tick();
			break;
		}
		case 25:
		{
			updateClearDataPrompt();
			break;
		}
		case 27:
		{
			updateMessage();
			break;
		} 
		case 32:
		{
			SoundChoiceController.getInstance().update();
			break;
		}
		case 33:
		{
			updateWebView();
			break;
		}
		default:
		{
			break;
		}
		}
	}

	/**
	 * State 27 shows a message and returns to the menu on fire, by key or by a touch on the fire
	 * region.
	 */
	private void updateMessage()
	{
		if (keyState.wasPressed(KeyMap.fireMask) 
				|| isKeyPressed(KeyMap.fireMask))
		{
			returnToMenu();
		}
	}

	/**
	 * Updates run inside painting, so each paint both updates and draws one frame. Queued events
	 * run first, and the state update is skipped while the queue reports pending. In screen mode 9
	 * with a landscape canvas, update is skipped entirely and only the warning is drawn.
	 */
	protected void paintScene(Graphics g) 
	{     
		Font f = Draw.getFont();
		if (f != null) {
			g.setFont(f);
		}

		boolean checkTooSmallScreenInLandscapeMode = false;
		if (ScreenMetrics.mode == 9 
				&& getWidth() > getHeight()) 
		{
			checkTooSmallScreenInLandscapeMode = true;
		}

		if(!checkTooSmallScreenInLandscapeMode)
		{
			EventQueue.getInstance().runAll();

			if (!EventQueue.getInstance().pending) 
			{
				updateFrame();
			} 
		}

		if(checkTooSmallScreenInLandscapeMode)
		{
			drawTooSmallScreen(g);
		}
		else if (GameData.useOffscreenBuffer)
		{  
			drawBuffered(g);     
		} 
		else 
		{
			drawByState(g);
		}

		// Modes 5 and 6 draw the test notice over every screen, after the state drawing.
		if (GameData.mode == 5 
				|| GameData.mode == 6)
		{
			TestNotice.drawNotice(g);
		}
	}                

	/**
	 * The two captions use BOTTOM and TOP anchors at 2 px above and below centre, so they sit on
	 * either side of the middle line.
	 */
	private void drawTooSmallScreen(Graphics g) 
	{
		int screenWidth = this.getWidth();
		int screenHeight = this.getHeight();

		Draw.pushClip(g);
		Draw.setClip(g, 0, 0, screenWidth, screenHeight);

		g.setColor(0);
		g.fillRect(0,0, screenWidth, screenHeight);

		String landscapeText = "\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f";
		String portraitText = "\u8bf7\u5173\u95ed\u952e\u76d8\u7ad6\u5c4f\u6e38\u620f";

		int centerX = screenWidth >> 1;
		int centerY = screenHeight >> 1;

		final int COLOR_TEXT = 0xf0f038;
		final int COLOR_SHADOW = 0x803828;

		Draw.drawOutlinedText(g, landscapeText, centerX, centerY - 2, COLOR_TEXT, COLOR_SHADOW, 
				Graphics.BOTTOM | Graphics.HCENTER);

		Draw.drawOutlinedText(g, portraitText, centerX, centerY + 2, COLOR_TEXT, COLOR_SHADOW, 
				Graphics.TOP | Graphics.HCENTER);

		Draw.popClip(g);
	}    

	/**
	 * The pause screen replaces every state's drawing. State 26 shares the main menu drawing but
	 * has no update case.
	 */
	private void drawByState(Graphics g) 
	{               
		if (paused) 
		{
			drawPauseText(g);

			return;
		}

		switch (state) 
		{
		case 1: 
		{
			SceneController.getInstance().draw(g);
			break;
		}
		case 2: 
		{
			drawOpenSound(g);
			break;
		}
		case 4: 
		{
			drawLoadProgress(g);
			break;
		}        
		case 5: 
		case 26: 
		{
			drawMenu(g);
			break;
		}  
		case 6:
		{
			MapState.getInstance().render(g);
			break;
		}
		case 8: 
		{
			GameStateManager.getInstance().render(g);
			break;
		}
		case 9: 
		{
			OptionMenu.getInstance().draw(g);
			break;
		}
		case 10: 
		{
			HelpScreen.getInstance().paint(g);
			break;
		}
		case 11: 
		{
			AboutScreen.getInstance().paint(g);
			break;
		}
		case 13:
		{
			drawQuitPrompt(g);
			break;
		}            
		case 16: 
		{
			FadeController.getInstance().draw(g);
			break;
		}                  
		case 20:
		{
			drawEnd(g);
			break;
		}         
		case 21:
		{
			MapState.getInstance().render(g);
			break;
		} 
		case 23:
		{
			TestNotice.getInstance().draw(g);
			break;
		}
		case 25:
		{
			drawClearDataPrompt(g);
			break;
		}
		case 27:
		{
			drawMessage(g);
			break;
		}
		case 32:
		{
			SoundChoiceController.getInstance().draw(g);
			break;
		}    
		case 33:
		{
			drawWebView(g);
			break;
		}
		default:
		{
			break;
		}
		}    
	}         

	/**
	 * Draws the menu behind the current Painter message, with startButton in slot 1.
	 */
	private void drawMessage(Graphics g)
	{
		drawMenuBackground(g);  

		painter.paint(g);  

		drawSoftKey(g, (byte) 1, (byte) 1);
	}

	private void initClearDataPrompt() 
	{
	}

	/**
	 * Fire takes priority: it sets startButton to 31. Only without fire does the soft key set
	 * loadButton to 9. Both buttons report to the EventQueue.
	 */
	private void updateClearDataPrompt() 
	{
		if (!keyState.wasPressed(KeyMap.fireMask) 
				&& !isKeyPressed(KeyMap.fireMask))
		{
			if (keyState.wasPressed(KeyMap.softMask) 
					|| isKeyPressed(KeyMap.softMask))
			{
				loadButton.setState(9);
			}
		}
		else
		{
			startButton.setState(31);
		}
	}

	/**
	 * Deletes every record, stores the cleared save flag, and then starts cut scene 1.
	 */
	public void startNewGame()
	{
		GameStorage.deleteAllRecords();
		GameStorage.setSaveExists(false);
		GameStorage.saveBooleanRecord();
		GameStateManager.getInstance().startCutScene(1);
	}

	private void drawClearDataPrompt(Graphics g)
	{
		drawMenuBackground(g);

		Painter.getInstance().paint(g);

		drawSoftKey(g, (byte) 1, (byte) 1);

		drawSoftKey(g, (byte) 2, (byte) 2);
	}

	/**
	 * The order here is the read order. Each name is paired with the type code that readStdData
	 * dispatches on.
	 */
	private void loadResourceList() 
	{
		loadStdData("system.std", (byte) 1);
		loadStdData("playerType.std", (byte) 2);
		loadStdData("bossType.std", (byte) 3);
		loadStdData("enemyType.std", (byte) 4);

		loadStdData("enemyData.std", (byte) 9);
		loadStdData("enemyGroup.std", (byte) 10);
		loadStdData("enemyFactory.std", (byte) 11);

		loadStdData("propType.std", (byte) 5);

		loadStdData("package.std", (byte) 6);
		loadStdData("shotType.std", (byte) 7);
		loadStdData("weaponType.std", (byte) 8);

		loadStdData("dataDeploy.std", (byte) 12);
	}    

	/**
	 * Opens archive /r5 on each call. An IOException is printed and not rethrown, so loading
	 * continues with the next file.
	 */
	public void loadStdData(String name, byte type)
	{
		try
		{
			MediaResource mres = new XdfArchive("/r5").loadEntry(name);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(mres.getData()));             

			readStdData(type, dis);

			dis.close();
			dis = null;

		}catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Type codes 1 to 4 and 7 to 11 go to GameManager; 5 and 6 go to EntityRegistry. Other codes
	 * read nothing.
	 */
	private void readStdData(byte type, DataInputStream dis) throws IOException
	{
		switch (type)
		{
		case 1:
		{
			GameManager.getInstance().readConfig(dis);
			break;
		}
		case 2:
		{
			GameManager.getInstance().readPlayerTypes(dis);
			break;
		}
		case 3:
		{
			GameManager.getInstance().readBossTypes(dis);
			break;
		}
		case 4:
		{
			GameManager.getInstance().readEnemyTypes(dis);
			break;
		}
		case 5:
		{
			EntityRegistry.getInstance().readPropTypes(dis);
			break;
		}
		case 6:
		{
			EntityRegistry.getInstance().readDropPackages(dis);
			break;
		}
		case 7:
		{
			GameManager.getInstance().readShotTypes(dis);
			break;
		}
		case 8:
		{
			GameManager.getInstance().readWeaponTypes(dis);
			break;
		}
		case 9:
		{
			GameManager.getInstance().readEnemyData(dis);
			break;
		}
		case 10:
		{
			GameManager.getInstance().readEnemyGroups(dis);
			break;
		}
		case 11:
		{
			GameManager.getInstance().readEnemyFactories(dis);
			break;
		}
		default:
		{
			break;
		}
		}    
	}

	private void initRamps() 
	{       
		initAlphaRamp();
		GameStateManager.getInstance().createRamp();
	}       

	/**
	 * Entries 0 to 15 go from 100% to 60% alpha, and entries 16 to 23 from 60% down to 0%.
	 */
	private void initAlphaRamp() 
	{
		final int ALPHA_BEGIN = 100;
		final int ALPHA_MIDDLE = 60;
		final int ALPHA_END = 0;
		final int RAMP_SIZE = 24;

		final int beginAlpha = ColorUtil.percentToAlpha(ALPHA_BEGIN);
		final int middleAlpha = ColorUtil.percentToAlpha(ALPHA_MIDDLE);
		final int endAlpha = ColorUtil.percentToAlpha(ALPHA_END);

		this.alphaRamp = new ColorRamp(RAMP_SIZE, false);

		alphaRamp.fillGradient(0, 0);

		alphaRamp.fillGradientRange(0, 15, beginAlpha, middleAlpha);
		alphaRamp.fillGradientRange(16, RAMP_SIZE - 1, middleAlpha, endAlpha);
	}

	/**
	 * Entry 2 is left out when neither tryEnabled nor sound support is set, and mode 2 adds entry
	 * 6 after entry 1. Example: mode 2 with sound gives {0, 1, 6, 2, 3, 4, 5}, so the cursor gets
	 * 7 positions.
	 */
	private void initMenuItems() 
	{
		if(!ScreenMetrics.tryEnabled && !GameData.soundSupported) 
		{
			if(GameData.mode == 2) 
			{ 
				menuItems = new byte[] { 0, 1, 6, 3, 4, 5 };
			} else 
			{
				menuItems = new byte[] { 0, 1, 3, 4, 5 };
			}
		}else if (GameData.mode != 2) 
		{ 
			menuItems = new byte[] { 0, 1, 2, 3, 4, 5 };    
		} else 
		{
			menuItems = new byte[] { 0, 1, 6, 2, 3, 4, 5 };    
		}

		if (GameData.mode == 1) 
		{
			Painter.createRectWithOffset(0,
					MainCanvas.menuBaseY + 10, 2);
		} 
		else 
		{
			Painter.createRectWithOffset(0,
					MainCanvas.menuBaseY + 10, 2);
		}

		this.menuCursor = new ScrollWindow(menuItems.length, 1);
	}

	/**
	 * Loads the two sound-choice images and a titleFrame built from the mui23 image and its sprite
	 * data. clearImages later drops all three.
	 */
	private void loadOpenImages() 
	{
		MediaResource[] contents = new XdfArchive("/r1").loadEntries(
				new String[] { "openSound.png", "openSoundGood.png", "mui23.png", "mui23.sprite" });

		this.openSoundImage = contents[0].decodeImages();
		this.openSoundGoodImage = contents[1].decodeImages();

		titleFrame = new Ring(contents[2].decodeImages(),
				new SpriteData(contents[3]));
	}     

	/**
	 * Fire sets startButton to state 1, and otherwise the soft key sets loadButton to state 2. The
	 * effects arrive through the EventQueue listener.
	 */
	private void updateSoundChoice()
	{
		if (!keyState.wasPressed(KeyMap.fireMask) 
				&& !isKeyPressed(KeyMap.fireMask))
		{
			if (keyState.wasPressed(KeyMap.softMask) 
					|| isKeyPressed(KeyMap.softMask))
			{
				loadButton.setState(2);
			}
		}
		else
		{
			startButton.setState(1);
		}
	}

	/**
	 * A stored volume of 0 is raised to 60, so enabling sound after disableSound is audible.
	 */
	public void enableSound() 
	{
		if (GameStorage.volume == 0) 
		{
			GameStorage.volume = 60;
		}       

		GameStateManager.setVolume(GameStorage.volume);
	}

	public void disableSound() 
	{
		GameStorage.volume = 0;

		GameStateManager.setVolume(GameStorage.volume);
	}

	/**
	 * Drops the sound-choice images before loading begins.
	 */
	public void startLoading() 
	{
		clearImages();
		setState((byte) 4);
	}          

	private void clearImages() 
	{
		this.openSoundImage = null;
		titleFrame = null;
		this.openSoundGoodImage = null;
	}

	/**
	 * Title at half height; the first image 7 px below it and the second 20 px further down.
	 */
	private void drawOpenSound(Graphics g) 
	{
		Draw.clearScreen(g);

		final int top = ScreenMetrics.halfHeight;
		final int SPACE_Y = 7;

		int y = top + SPACE_Y;
		int y2 = y + 20;

		titleFrame.drawItems(g, 0, 0, ScreenMetrics.halfWidth, top);

		Draw.drawSprite(g, openSoundImage, ScreenMetrics.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
		Draw.drawSprite(g, openSoundGoodImage, ScreenMetrics.halfWidth, y2, Graphics.TOP | Graphics.HCENTER);

		drawSoftKey(g, (byte) 1, (byte) 1);      
		drawSoftKey(g, (byte) 2, (byte) 2);
	} 

	/**
	 * Frees menu art, closes the map and drops the web page before entering the game state (8).
	 */
	public void gameStart() 
	{
		releaseMenuImages();
		MapState.getInstance().close();
		webPage = null;
		setState((byte) 8);
	}    

	private void resetLoadStep() 
	{
		loadStep = 0;
	}

	private void loadData() 
	{
		if (!dataLoaded) 
		{
			loadResourceList();
			dataLoaded = true;
		}
	}

	private void loadGameAssets() 
	{
		if (!gameLoaded) 
		{
			Combatant.initKeyBindings();
			painter.initFonts();
			this.gameLoaded = true;
		}
	}

	private void loadUiAssets() 
	{
		if (!menuLoaded) 
		{
			initRamps();

			initMenuItems();

			prepareMenu();

			Painter.getInstance().initFonts();

			// The nine tag names are paired by index with the nine colour values.
			Painter.addMessages(new String[] 
			{
					"y1", "y2", "y3", "y4", "y5", "y6", "y7", "y8", "y9"
			}, 
			new int[]{0, 1536917, 11249366, 7801211, 7143534, 7216128, 7216128, 16759996, 16777215});

			TagRegistry.setTagLength(2);

			// Loads mui image 37 for tagFrame, then clears the table.
			Hashtable table = GameStateManager.loadImageTable("/r1", "mui", new int[] { 37 });

			tagFrame = GameStateManager.takeFromTable(table, 37);
			table.clear();

			// The same tagFrame is registered for all five texts, with frame ids 0 to 4.
			if(ScreenMetrics.newEnabled && !GameData.trialMode) 
			{
				Ring[] frames = new Ring[5];
				frames[0] = tagFrame;
				frames[1] = tagFrame;
				frames[2] = tagFrame;
				frames[3] = tagFrame;
				frames[4] = tagFrame;

				int[] frameIds = {0, 1, 2, 3, 4};

				Painter.addTexts(new String[] { "j1", "j2", "f1", "f2", "jt" }, frames, frameIds);
			}

			this.menuLoaded = true;
		}
	}

	/**
	 * Works like a clock: each frame handles the case for the current value, then adds 5. Values
	 * without a case (0, 15, 25, and so on) only advance the bar. Step 30 must come before 50 and
	 * 100, because finishLoad needs cursorFrame and menuCursor. After 20 frames loadStep reaches
	 * 100, and the 21st frame calls finishLoad, which leaves state 4.
	 */
	private void updateLoadStep() {
		if (loadStep != 100) 
		{
			switch (loadStep) 
			{
			case 5:
			{
				GameStateManager.pauseAudio();

				if (GameData.soundSupported) 
				{
					GameStateManager.playSoundPair("/r4", "menu.mid", 1);
					GameStateManager.setVolume(GameStorage.volume);
				}        

				break;
			}
			case 10:
			{
				loadData();
				break;
			}
			case 20:
			{
				loadGameAssets();
				break;
			}  
			case 30:
			{
				loadMenuImages();
				break;
			}          
			case 50:
			{
				loadUiAssets();
				break;
			}    
			case 65:
			{
				loadTitleFrames();
				break;
			}
			case 70:
			{
				MapState.getInstance().init();
				WidgetManager.getInstance().init();

				EntityRegistry.getInstance().loadImages();    

				GameStateManager.getInstance().resetPlayer();    
				break;
			}
			case 90:
			{
				// In mode 2 the web page is created during loading, so menu items 5 and 6 can use
				// webPage.
				if (GameData.mode == 2) 
				{
					openWebView();
				} 

				break;
			}
			default:
			{
				break;
			}
			}
			loadStep += 5;
		} 
		else 
		{
			finishLoad();
		}
	}             

	/**
	 * loadStep doubles as the percentage for the bar.
	 */
	public void drawLoadProgress(Graphics g)
	{
		Draw.clearScreen(g);

		drawProgressBar(g, loadStep);
	}             

	/**
	 * Resets the cursor to its first entry and starts the menu animation at menuState 0.
	 */
	private void finishLoad()
	{
		menuCursor.reset();

		setState((byte) 5);

		setMenuState((byte) 0);
	}

	/**
	 * Width scales over a 120 px track. Example: percent 50 gives 120 * 50 / 100 = 60 px, drawn 52
	 * px above the bottom and centred horizontally.
	 */
	private void drawProgressBar(Graphics g, int percent)
	{
		final int PERCENT_MAX = 100;
		final int PROGRESS_W = 120;
		final int PROGRESS_H = 2;     

		int progressW = PROGRESS_W * percent / PERCENT_MAX;
		int progressH = 2;

		final int backColor = 0xac825b;        
		final int fillColor = 0xe4d4b0;       

		int x = (ScreenMetrics.screenWidth - PROGRESS_W) / 2;
		int y = ScreenMetrics.screenHeight - 52;

		g.setColor(backColor);
		g.fillRect(x, y, PROGRESS_W, PROGRESS_H);                

		g.setColor(fillColor);
		g.fillRect(x, y, progressW, progressH);                
	}        

	/**
	 * Restarts menu.mid only if music is already playing, so a silenced player stays silent.
	 */
	private void playMenuMusic() 
	{
		if (GameStateManager.isMusicPlaying()) 
		{
			GameStateManager.playMusic("menu.mid", -1);            
		}        
	}

	/**
	 * The cursorFrame index is set to the state number, so each sub-state starts its own
	 * animation.
	 */
	public void setMenuState(byte state) 
	{
		cursorFrame.setIndex(state);
		menuState = state;
	}    

	/**
	 * Moves and non-6 selections first set menuState 2 and a pending flag. When the animation
	 * ends, the selection runs, or menuState returns to 0 and the cursor moves by one. Item 6 is
	 * selected at once with no animation.
	 */
	private void updateMenu()
	{        
		switch (menuState) 
		{
		case 0: 
		{
			if (cursorFrame.isLast())
			{
				setMenuState((byte) 1);
			}
			break;
		}
		case 1: 
		{
			if(isRightPressed())
			{
				setMenuState((byte) 2);
				nextPending = true;
			} 
			else if (isLeftPressed()) 
			{
				setMenuState((byte) 2);
				previousPending = true;
			} 
			else if (isConfirmPressed()) 
			{
				int position = menuCursor.getPosition();

				if(menuItems[position] == 6)
				{
					selectMenuItem();
				} 
				else 
				{
					selectPending = true;
					setMenuState((byte) 2);
				}
			} 
			else if (isUpPressed()) 
			{
			}          

			break;
		}
		case 2: 
		{
			if (cursorFrame.isLast()) 
			{              
				if (selectPending) 
				{
					selectPending = false;
					selectMenuItem();
				}
				else 
				{
					setMenuState((byte) 0);

					if (nextPending) 
					{
						nextPending = false;
						menuCursor.advance(1);
					} 
					else if (previousPending) 
					{
						previousPending = false;
						menuCursor.retreat(1);
					}
				}
			}              
			break;
		}
		default:
		{
			break;
		}
		}
	}    

	private void drawMenu(Graphics g) 
	{
		drawMenuBackground(g);  

		drawSoftKey(g, (byte) 1, (byte) 1);
	}      

	/**
	 * Also advances cursorFrame one frame per draw, so the animation that updateMenu waits on
	 * moves only while this is drawn.
	 */
	private void drawMenuBackground(Graphics g)
	{
		Draw.clearScreen(g);

		drawLogo(g);

		drawTitle(g);

		if(cursorFrame != null)
		{
			cursorFrame.draw(g);
		}

		switch(menuState)
		{
		case 0:
		case 1:
		case 2:
		{
			Rect rect = new Rect();

			cursorFrame.loadPlacementAt(rect, 0);

			int iconOffsetX = 0;

			// For sizeIndex 13 the clip and icon move 15 px right.
			if(ScreenMetrics.sizeIndex == 13) 
			{
				iconOffsetX = 15;
			}

			Draw.pushClip(g);
			g.setClip(rect.x + iconOffsetX, rect.y, rect.width - iconOffsetX, rect.height);

			int position = menuCursor.getPosition();          

			// The menu id is also the iconFrames frame number.
			byte frame = menuItems[position];

			iconFrames.drawItems(g, frame, 0, rect.x + 4 + iconOffsetX,
					ScreenMetrics.screenHeight - 60);

			Draw.popClip(g);

			break;
		}
		default:
		{
			break;
		}
		}

		if(!cursorFrame.isLast())
		{
			cursorFrame.advance();
		} 
	}

	public void drawLogo(Graphics g) 
	{
		Draw.drawSprite(g, logo, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Ids: 0 is new game; 1 continue, which needs a save, otherwise a message in state 27; 2
	 * options; 3 help; 4 about; 5 quit, or the web page in mode 2; 6 web page at page state 5.
	 */
	public void selectMenuItem() 
	{
		int position = menuCursor.getPosition();

		switch (menuItems[position]) 
		{
		case 0: 
		{
			confirmNewGame();
			break;
		}
		case 1: 
		{
			if (!GameStorage.hasSave()) 
			{
				painter.showMessage("\u9700\u8981\u5f00\u59cb\u6e38\u620f\u624d\u80fd\u7ee7\u7eed\u6e38\u620f");

				setState((byte) 27);

				break;
			}
			setState((byte) 6);
			break;
		}
		case 2: 
		{          
			setState((byte) 9);
			break;
		}
		case 3: 
		{
			setState((byte) 10);
			break;
		}
		case 4: 
		{
			setState((byte) 11);
			break;
		}
		case 5: 
		{
			if(GameData.mode == 2)
			{
				// setState(33) runs openWebView first, so webPage exists before onAction is
				// called.
				setState((byte) 33);
				webPage.onAction();
				break;
			} 

			openQuitPrompt();
			break;
		} 
		case 6: 
		{
			setState((byte) 33);
			webPage.setState((byte) 5);
			break;
		}
		default:
		{
			break;
		}
		}
	}         

	/**
	 * When a save exists, the clear-data confirm state (25) is entered. Otherwise cut scene 1
	 * starts at once.
	 */
	private void confirmNewGame() 
	{
		if(GameStorage.hasSave())
		{
			Painter.getInstance().showMessage(
					"\u65b0\u6e38\u620f\u4f1a\u6e05\u7a7a\u6240\u6709\u8bb0\u5f55\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");

			setState((byte) 25);
		} 
		else 
		{
			GameStateManager.getInstance().startCutScene(1);
		}       
	} 

	private void openQuitPrompt() 
	{
		setState((byte) 13);  
	}        

	/**
	 * Options are saved before audio pauses and the MIDlet exits.
	 */
	public void quitGame() 
	{
		GameStorage.saveOptions();

		GameStateManager.pauseAudio();

		GameMidlet.getInstance().exitGame();
	}           

	/**
	 * Because the load flags stay set, only the unflagged steps do work again.
	 */
	public void restartLoading() 
	{
		setState((byte) 4);
	}         

	/**
	 * Resetting menuState to 0 replays the cursor entry animation.
	 */
	public void returnToMenu()
	{
		setState((byte) 5);

		setMenuState((byte) 0);
	}    

	/**
	 * Phase 1 builds the label from the last storyText entry. Phase 2 starts scrollY at screen
	 * height, so the content scrolls up from the bottom edge.
	 */
	private void setPhase(byte newPhase) 
	{           
		switch (newPhase) 
		{
		case 1: 
		{
			storyLabel = Painter.createLabelAndShow(
					GameData.storyText[GameData.storyText.length - 1],
					Painter.createRect(0, 0), true);

			Painter.getLabelPositioner(storyLabel).applyAlignment((byte) 3);

			break;
		}
		case 2:
		{
			scrollY = (short)ScreenMetrics.screenHeight;

			break;
		} 
		default:
		{
			break;
		}
		}

		this.phase = newPhase;
	}    

	/**
	 * Mode 1 skips the logo, so drawEnd shows outlined text instead of the image.
	 */
	private void startEnding() 
	{
		if (GameData.mode != 1) 
		{
			loadEndLogo();
		}        

		setPhase((byte) 2);
	}  

	private void loadEndLogo() 
	{
		XdfArchive res = new XdfArchive("/r1");

		String[] keys = { "endLogo.png" };

		this.endLogoImage = res.loadEntries(keys)[0].decodeImages();
	}

	private void updateEnd() 
	{
		switch (phase) 
		{
		case 1:
		{
			updateStoryText();
			break;
		} 
		case 2: 
		{
			updateScroll();
			break;
		}
		default:
		{
			break;
		}
		}
	}    

	/**
	 * Lets the keys scroll the label and moves to phase 2 once its positioner reports room before.
	 */
	private void updateStoryText() 
	{
		int step = -1;

		if (keyState.wasPressed(KeyMap.downKey)) 
		{
			step -= 2;
		} 
		else if (keyState.wasPressed(KeyMap.upKey)) 
		{
			step += 4;
		}

		Painter.scrollLabelByKeys(storyLabel);

		if (Painter.getLabelPositioner(storyLabel).hasRoomBefore()) 
		{
			setPhase((byte) 2);
		}
	}   

	/**
	 * The default step is -2 per frame; down makes it -4, and up makes it +2, moving back down.
	 * Example: on a 320 px screen scrollEndY is 160, so 160 px takes 80 frames. The value is
	 * clamped at the end line, and after that any key frees the logo and returns to the main menu.
	 */
	private void updateScroll() 
	{
		if (scrollY > scrollEndY) 
		{              
			int step = -2;      

			if (keyState.wasPressed(KeyMap.downKey)) 
			{
				step -= 2;
			} 
			else if (keyState.wasPressed(KeyMap.upKey)) 
			{
				step += 4;
			}

			scrollY += step;            

			if (scrollY <= scrollEndY) 
			{
				scrollY = scrollEndY;
			}
		}
		else if (keyState.anyPressed()) 
		{
			clearEndImage();

			GameStateManager.getInstance().returnToMainMenu();
		}
	}

	private void clearEndImage() 
	{
		this.endLogoImage = null;
	} 

	/**
	 * Without a logo, gold outlined text is drawn on black at scrollY. With one, the logo is
	 * centred on white at scrollY.
	 */
	private void drawEnd(Graphics g) {
		switch (phase) {
		case 1: {
			Draw.clearScreen(g);

			Painter.drawLabelAt(g, storyLabel, 0, 0);
			break;
		}
		case 2: {
			if (endLogoImage == null)
			{
				Draw.fillScreen(g, 0x000000); 

				Draw.drawOutlinedText(g, "\u795d\u60a8\u6e38\u620f\u6109\u5feb!",
						ScreenMetrics.halfWidth, scrollY,
						0xffd700, 0x000000, Graphics.BASELINE | Graphics.HCENTER);

				break;
			} 

			Draw.fillScreen(g, 0xffffff); 

			Draw.drawSprite(g, endLogoImage, ScreenMetrics.halfWidth, scrollY, Graphics.VCENTER
					| Graphics.HCENTER);
			break;
		}
		default: {
			break;
		}
		}
	}

	private void showQuitMessage()
	{
		painter.showMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f");
	}

	/**
	 * Fire is checked first and quits. Only without fire does the soft key return to the menu.
	 */
	private void updateQuitPrompt()
	{
		if (!keyState.wasPressed(KeyMap.fireMask) 
				&& !isKeyPressed(KeyMap.fireMask)) 
		{
			if (keyState.wasPressed(KeyMap.softMask) 
					|| isKeyPressed(KeyMap.softMask))
			{
				returnToMenu();
			}
		} 
		else
		{
			quitGame();
		}
	}         

	private void drawQuitPrompt(Graphics g) 
	{             
		drawMenuBackground(g);  

		painter.paint(g);  

		drawSoftKey(g, (byte) 1, (byte) 1);

		drawSoftKey(g, (byte) 2, (byte) 2);
	}

	/**
	 * index picks the slot (1 or 2) and key picks the button (1 to 5); any other value draws
	 * nothing. swapSoftKeys mirrors the slots. Example: drawSoftKey(g, 2, 4) without swap draws
	 * helpButton at x = screen width, w = 40, 2 px above the bottom.
	 */
	public void drawSoftKey(Graphics g, byte index, byte key) 
	{
		int x = 0;
		int y = 0;
		int w = 0;

		if (ScreenMetrics.swapSoftKeys)
		{ 
			switch (index)
			{
			case 1:
			{
				x = ScreenMetrics.screenWidth - 0;
				w = 40;
				break;
			}
			case 2:
			{
				x = 0;
				w = 36;
				break;
			}
			default:
			{
				return;
			}
			}
		}
		else 
		{
			switch (index) 
			{
			case 1:
			{
				x = 0;
				w = 36;              
				break;
			}
			case 2:
			{
				x = ScreenMetrics.screenWidth - 0;
				w = 40;
				break;
			}
			default:
			{
				return;
			}
			}
		}

		y = ScreenMetrics.screenHeight - 2;

		AnimatedSprite button;

		switch (key) 
		{
		case 1: 
		{        
			button = startButton;
			break;
		}
		case 2: 
		{        
			button = loadButton;
			break;
		}
		case 3: 
		{        
			button = settingsButton;
			break;
		}             
		case 4: 
		{        
			button = helpButton;
			break;
		}           
		case 5:
		{
			button = exitButton;
			break;
		}
		default: 
		{
			return;
		}
		}

		button.paintFrame(g, x, y, w);
	}         

	/**
	 * Maps keys 1 to 4 like drawSoftKey; any other key yields null.
	 */
	public AnimatedSprite getSoftKey(byte key)
	{
		AnimatedSprite button = null;

		switch (key) 
		{
		case 1: 
		{        
			button = startButton;
			break;
		}
		case 2: 
		{        
			button = loadButton;
			break;
		}
		case 3: 
		{        
			button = settingsButton;
			break;
		}             
		case 4: 
		{        
			button = helpButton;
			break;
		}        
		default: 
		{
			break;
		}
		}

		return button;
	}

	/**
	 * Skipped in mode 1. It also writes the static menuBaseY, which affects later layout that
	 * reads it.
	 */
	public void drawTitle(Graphics g) 
	{
		if (GameData.mode == 1) 
		{
			return;
		}

		if (titleImage != null) 
		{
			if (ScreenMetrics.sizeIndex == 13) 
			{
				menuBaseY = 182;
			}

			Draw.drawSprite(g, titleImage, ScreenMetrics.halfWidth, menuBaseY,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	// Maps touch regions to the soft keys and virtual key codes
	public boolean isKeyPressed(long key) 
	{
		// Touch counts only when newEnabled is set; otherwise this is always false.
		if (!ScreenMetrics.newEnabled) 
		{
			return false;
		}

		boolean pressed = false;

		// Fire is a 52x40 region at the bottom left, and the soft key a 52x40 region at the bottom
		// right.
		if (touchInput.anyPressed()) 
		{
			if (key == KeyMap.fireMask) 
			{
				if (touchInput.isLastPointIn(0, ScreenMetrics.screenHeight - 40, 52, 40)) 
				{
					pressed = true;
				}
			} 
			else if (key == KeyMap.softMask
					&& touchInput.isLastPointIn(ScreenMetrics.screenWidth - 52, ScreenMetrics.screenHeight - 40, 52, 40)) 
			{
				pressed = true;
			}

			// In trial mode, only the two soft-key regions are checked.
			if (GameData.trialMode) 
			{
				return pressed;
			}

			// Code 101 is a 42x20 region at the bottom centre, and 100 matches any touch. Codes
			// 102 and 105 use the 35 px square at (13, 100), and 106 the one at (53, 100).
			if (key == 101L) 
			{
				if (touchInput.isLastPointIn(ScreenMetrics.halfWidth - 21, ScreenMetrics.screenHeight - 20, 42, 20)) 
				{
					pressed = true;
				}
			} 
			else if (key == 100L) 
			{
				pressed = true;
			} 
			else if (key != 102L && key != 105L) 
			{
				if (key == 106L && touchInput.isLastPointIn(53, 100, 35, 35)) 
				{
					pressed = true;
				}
			} 
			else if (touchInput.isLastPointIn(13, 100, 35, 35)) 
			{
				pressed = true;
			}
		}

		return pressed;
	}

	/**
	 * The selector position picks a stageTable row.
	 */
	public void startSelectedStage() 
	{
		int position = selector.getPosition();
		byte stage = GameData.stageTable[position][0];
		byte part = GameData.stageTable[position][1];
		GameStateManager.getInstance().loadStageAt(stage, part);
	}

	/**
	 * ok is drawn 3 px left of left and cancel 3 px right of right, both at y.
	 */
	public void drawSoftKeys(Graphics g, int left, int right, int y) 
	{
		okButton.paintFrame(g, left - 3, y, 10);
		cancelButton.paintFrame(g, right + 3, y, 6);
	} 

	/**
	 * mui frames 1, 35 and 38 are taken, then the table is cleared. exitButton reuses loadButton's
	 * frames 2 and 3. Every button reports to the shared EventQueue.
	 */
	public void loadButtons()
	{  
		Hashtable res = GameStateManager.loadImageTable("/r1", "mui", new int[] { 1, 35, 38 });

		this.softKeyFrame = GameStateManager.takeFromTable(res, 1);    
		this.arrowFrame = GameStateManager.takeFromTable(res, 35);    
		this.frameC = GameStateManager.takeFromTable(res, 38);    

		res.clear();

		EventQueue queue = EventQueue.getInstance();

		startButton = new AnimatedSprite(softKeyFrame, 0, 1, false);    
		loadButton = new AnimatedSprite(softKeyFrame, 2, 3, false);    
		settingsButton = new AnimatedSprite(softKeyFrame, 4, 5, false);
		helpButton = new AnimatedSprite(softKeyFrame, 6, 7, false);
		exitButton = new AnimatedSprite(softKeyFrame, 2, 3, false);    

		okButton = new AnimatedSprite(arrowFrame, 0, 1, true);
		cancelButton = new AnimatedSprite(arrowFrame, 0, 1, false);      
		backButton = new AnimatedSprite(frameC, 2, 3, false); 
		menuButton = new AnimatedSprite(frameC, 0, 1, false); 

		startButton.setListener(queue);
		loadButton.setListener(queue);
		settingsButton.setListener(queue);
		helpButton.setListener(queue);
		exitButton.setListener(queue);

		okButton.setListener(queue);
		cancelButton.setListener(queue);

		backButton.setListener(queue);
		menuButton.setListener(queue);
	}    

	public void prepareMenu() {
	}

	/**
	 * Replaces the titleFrame that loadOpenImages set and clearImages dropped.
	 */
	public static void loadTitleFrames() 
	{
		Hashtable table = GameStateManager.loadImageTable("/r1", "mui", new int[] { 23, 24, 18 });

		titleFrame = GameStateManager.takeFromTable(table, 23);
		boxFrame = GameStateManager.takeFromTable(table, 24);
		hintFrame = GameStateManager.takeFromTable(table, 18);

		table.clear();
	}

	/**
	 * Panel and menu frames are centred on the screen, and cursorFrame is anchored at the bottom
	 * right, 20 px above the bottom. A second, image-only table supplies the title, page digits
	 * and logo.
	 */
	public void loadMenuImages()
	{		
		Hashtable res = GameStateManager.loadImageTable("/r1", "mui",
				new int[] { 26, 27, 28, 29, 30, 31, 36, 41 });

		panelFrame = GameStateManager.takeFromTable(res, 26);
		panelFrame.setOrigin(ScreenMetrics.halfWidth,
				ScreenMetrics.halfHeight);     

		cursorFrame = GameStateManager.takeFromTable(res, 27);        
		cursorFrame.setOrigin(ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight - 20);

		iconFrames = GameStateManager.takeFromTable(res, 28); 
		badgeFrame = GameStateManager.takeFromTable(res, 29);    
		gameMenuFrame = GameStateManager.takeFromTable(res, 30);   
		gameMenuIcons = GameStateManager.takeFromTable(res, 31);   
		shopTitleFrame = GameStateManager.takeFromTable(res, 36);   

		menuFrame = GameStateManager.takeFromTable(res, 41);          
		menuFrame.setOrigin(ScreenMetrics.halfWidth,
				ScreenMetrics.halfHeight);     

		res.clear();

		Hashtable table = GameStateManager.loadImageOnlyTable("/r1", "mui",
				new int[] { 12, 14, 25 });

		titleImage = GameStateManager.takeImage(table, 12);

		pageDigits = TiledImage.createByGrid(GameStateManager.takeImage(table, 14), 1, 13);

		logo = GameStateManager.takeImage(table, 25);    

		table.clear();
	}    

	/**
	 * Drops only the logo, title and icon art; the other frames stay loaded.
	 */
	public void releaseMenuImages()
	{
		logo = null;
		titleImage = null;
		iconFrames = null;
	}

	/**
	 * Allocates a full-screen mutable image once and keeps its Graphics for drawBuffered.
	 */
	private void createBuffer()
	{
		if (bufferImage == null)
		{
			this.bufferImage = Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			this.bufferGraphics = bufferImage.getGraphics();
		}
	}        

	/**
	 * Draws the state into the buffer, then copies the whole buffer at the origin in one call.
	 */
	private void drawBuffered(Graphics g)
	{        
		drawByState(bufferGraphics);

		g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Created once. Its bounds are full width, with 20 px left free at the bottom for the soft
	 * keys.
	 */
	private void openWebView() 
	{
		if(this.webPage == null)
		{
			boolean websiteStateForLargeScreen = false;

			String url = "http://portal.example/gamecms/go/game";

			Rect bounds = new Rect();

			bounds.x = 0;
			bounds.width = ScreenMetrics.screenWidth;
			bounds.y = 0;
			bounds.height = ScreenMetrics.screenHeight - 20;
			this.webPage = new ExitPromptScreen(bounds, url);
			this.webPage.setBounds(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight,
					websiteStateForLargeScreen, ScreenMetrics.swapSoftKeys);
		}
	}      

	private void updateWebView() 
	{
		webPage.update();
	}

	private void drawWebView(Graphics g) 
	{
		webPage.paint(g);
	}    

	/**
	 * Down, up and the fire key are tested as one combined mask, together with a touch on the
	 * soft-key region.
	 */
	public static boolean isCancelKeyPressed() 
	{
		return keyState.wasPressed(
								  KeyMap.downMask
								| KeyMap.upMask
								| KeyMap.fireKey
								) 
			|| instance()
			.isKeyPressed(KeyMap.softMask);
	}

	/**
	 * The left soft key and the extra key count, as does a touch on the fire region.
	 */
	public static boolean isOkKeyPressed()
	{
		return keyState.wasPressed(
								  KeyMap.leftSoftKey
								| KeyMap.extraKey
								) 
			|| instance().isKeyPressed(KeyMap.fireMask);
	}

	/**
	 * These key and touch pairs are used by the menu, prompt and option screens.
	 */
	public static boolean isBackPressed() {
		return keyState.wasPressed(KeyMap.softMask)
				|| instance().isKeyPressed(KeyMap.softMask);
	}

	public static boolean isConfirmPressed() {
		return keyState.wasPressed(KeyMap.fireMask) 
						|| instance().isKeyPressed(KeyMap.fireMask);
	}

	public static boolean isUpPressed() {
		return keyState.wasPressed(KeyMap.upKey);
	}

	public static boolean isDownPressed() {
		return keyState.wasPressed(KeyMap.downKey);
	}    

	public static boolean isLeftPressed() {
		return keyState.wasPressed(KeyMap.leftMask);
	}    

	public static boolean isRightPressed() {
		return keyState.wasPressed(KeyMap.rightMask);
	}    

	/**
	 * For sizeIndex 10, offsetY is replaced by -8 whatever was passed, so y is 30 - 8 = 22.
	 */
	public void drawBadge(Graphics g, int frame, int offsetX, int offsetY)
	{
		if (ScreenMetrics.sizeIndex == 10)
		{
			offsetY = -8;
		}

		badgeFrame.drawItems(g, frame, 0,
				ScreenMetrics.halfWidth + offsetX,
				30 + offsetY);
	}           

	/**
	 * Saves the option menu, applies the stored volume, and then returns to the menu.
	 */
	public void applyOptions() 
	{         
		OptionMenu.getInstance().save();

		GameStateManager.setVolume(GameStorage.volume);

		returnToMenu();
	}
}
