/*
 * Runs a startup splash as a state machine: state 1 shows the game logo for 1.5 s, state 2
 * optionally asks whether to turn sound on, state 3 plays a timed sequence of three logo columns,
 * and state 4 is reported through isFinished. The constructor loads the first images. setSize must
 * run before the first paint or update, because it computes the logo rectangle and the menu
 * layout. The intro advances from paint, while the menu and the outro advance from update.
 * Entering the outro replaces the shared BaseCanvas.frameTime, which is restored after the last
 * timeline row.
 */
package app.splash;

import app.core.MediaResource;
import app.core.XdfArchive;
import app.gfx.ImageSet;
import app.geom.Rect;
import app.graphics.BaseCanvas;
import app.graphics.Draw;

import game.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundChoiceSplash {

	/**
	 * Vertical pixel offsets added to a column's y in drawRows. Used in timeline order, they take
	 * a column from 16 px below its centre to 2 px below it.
	 */
	private short[] offsets = { 16, 14, 5, 1, -3, -2, 2};

	/**
	 * Selectors for columns whose image index is 5: codes[0] draws logo51Image, codes[1] draws
	 * logoImages[5], codes[2] draws logo52Image, and codes[3] matches none, so the column is
	 * blank. The values must stay distinct because drawRows compares them by value.
	 */
	private short[] codes = { 18, 15, -2, 0};

	// Each row: three (image, offset) pairs for the three logo columns, then the frame duration in ms
	private short[][] timeline = {
		{2, offsets[6], 0, offsets[6], 1, offsets[6], 500},
		{2, offsets[2], 0, offsets[2], 1, offsets[2], outroFrameTime},
		{2, offsets[1], 0, offsets[1], 1, offsets[1], outroFrameTime},
		{2, offsets[0], 0, offsets[0], 1, offsets[0], outroFrameTime, 2},
		{-1, codes[0], -1, codes[0], -1, codes[0], outroFrameTime},
		{-1, codes[0], 5, codes[0], -1, codes[0], outroFrameTime},
		{-1, codes[0], 5, codes[1], -1, codes[0], outroFrameTime},
		{-1, codes[0], 5, codes[2], -1, codes[0], outroFrameTime},
		{-1, codes[0], 5, codes[3], -1, codes[0], outroFrameTime},
		{-1, codes[0], 5, codes[0], -1, codes[0], outroFrameTime},
		{-1, codes[0], 5, codes[1], 5, codes[0], outroFrameTime, 1},
		{-1, codes[0], 5, codes[2], 5, codes[1], outroFrameTime},
		{5, codes[0], 5, codes[3], 5, codes[2], outroFrameTime},
		{5, codes[1], 5, codes[0], 5, codes[3], outroFrameTime},
		{5, codes[2], 5, codes[1], 5, codes[0], outroFrameTime},
		{5, codes[3], 5, codes[2], 5, codes[1], outroFrameTime},
		{5, codes[0], 5, codes[3], 5, codes[2], outroFrameTime},
		{5, codes[1], 5, codes[0], 5, codes[3], outroFrameTime},
		{5, codes[2], 2, offsets[0], 5, codes[0], outroFrameTime},
		{5, codes[3], 2, offsets[1], 5, codes[1], outroFrameTime},
		{5, codes[0], 2, offsets[2], 5, codes[2], outroFrameTime},
		{5, codes[1], 2, offsets[3], 5, codes[3], outroFrameTime},
		{5, codes[2], 2, offsets[4], 5, codes[0], outroFrameTime},
		{5, codes[3], 2, offsets[5], 5, codes[1], outroFrameTime},
		{3, offsets[0], 2, offsets[6], 5, codes[2], outroFrameTime},
		{3, offsets[1], 2, offsets[6], 5, codes[3], outroFrameTime},
		{3, offsets[2], 2, offsets[6], 5, codes[0], outroFrameTime},
		{3, offsets[3], 2, offsets[6], 5, codes[1], outroFrameTime},
		{3, offsets[4], 2, offsets[6], 5, codes[2], outroFrameTime},
		{3, offsets[5], 2, offsets[6], 5, codes[3], outroFrameTime},
		{3, offsets[6], 2, offsets[6], 4, offsets[0], outroFrameTime},
		{3, offsets[6], 2, offsets[6], 4, offsets[1], outroFrameTime},
		{3, offsets[6], 2, offsets[6], 4, offsets[2], outroFrameTime},
		{3, offsets[6], 2, offsets[6], 4, offsets[6], 1000}
	};

	private boolean soundOn = false;
	/**
	 * Decides whether the intro leads to the yes/no menu and whether the menu images are loaded at
	 * all.
	 */
	private boolean hasMenu;

	/**
	 * 1 is the intro, 2 the sound menu, 3 the logo outro and 4 finished.
	 */
	private byte state;

	private ImageSet logoImage;
	private ImageSet yesImage;
	private ImageSet noImage;
	private ImageSet yesOrNoImage;
	private ImageSet lineImage;
	private ImageSet logo51Image;
	private ImageSet logo52Image;
	private ImageSet backgroundImage;
	/**
	 * Six frames, decoded from logo0.png through logo5.png, indexed by a timeline image value.
	 */
	private ImageSet[] logoImages;

	/**
	 * Created only when sound is chosen, and closed in releaseImages.
	 */
	private Player player;
	/**
	 * Holds BaseCanvas.frameTime from before the outro so restoreFrameTime can put it back.
	 */
	private int savedFrameTime;
	/**
	 * Serves both as the outro's frame time and as the duration of most timeline rows.
	 */
	private static short outroFrameTime = 40;

	private boolean timerStarted = false;
	private long timerStart;
	private int timeout;

	/**
	 * The timeline row being shown; reaching timeline.length ends the outro.
	 */
	private int frameIndex = 0;
	private Rect logoRect;
	/**
	 * Known width and height pairs. sizeIndex holds the 1-based position of the match, or 0 when
	 * the screen size is unknown.
	 */
	private static final short[][] screenSizes;
	public static byte sizeIndex;

	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;
	/**
	 * When true, yes and no swap sides.
	 */
	private boolean mirrored;
	private boolean imagesLoaded;
	private boolean logosLoaded;

	/**
	 * Height reserved at the bottom for the menu, which drawLogo leaves out when centring the
	 * logo.
	 */
	private int menuTop;
	private int sideMargin = 2;
	private int bottomMargin = 2;
	private int gap = 4;
	private int bottomGap = 4;
	private int promptY;
	private int lineY;
	private int buttonY;

	public boolean isSoundOn() {
		return soundOn;
	}

	public SoundChoiceSplash(boolean hasMenu) {
		this.hasMenu = hasMenu;
		loadImages();
		setState((byte) 1);
	}

	public void setSize(int screenWidth, int screenHeight, boolean mirrored) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		centerX = this.screenWidth / 2;
		centerY = this.screenHeight / 2;
		this.mirrored = mirrored;
		sizeIndex = 0;

		// For example, 240x320 matches the eleventh entry, so sizeIndex is 11, and layoutLogo then
		// gives logoX = 42 + 120 - 120 = 42 and logoY = 95 + 160 - 160 = 95.
		for (int i = 0; i < screenSizes.length; i++) {
			if (screenWidth == screenSizes[i][0] && screenHeight == screenSizes[i][1]) {
				sizeIndex = (byte) (i + 1);
				break;
			}
		}

		layoutLogo();
		layoutMenu();
	}

	private void layoutLogo() {
		int logoWidth = 156;
		int logoHeight = 112;
		int squareX = 26;
		int squareY = 36;
		int smallX = 9;
		int smallY = 58;
		int largeX = 42;
		int largeY = 95;
		int landscapeX = 82;
		int landscapeY = 58;

		int logoX;
		int logoY;

		// Known screen sizes get a hand-tuned logo position, others are centered
		switch (sizeIndex) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
			logoX = smallX + centerX - 88;
			logoY = smallY + centerY - 110;
			break;
		case 8:
			logoX = squareX + centerX - 104;
			logoY = squareY + centerY - 104;
			break;
		case 10:
		case 11:
		case 13:
			logoX = largeX + centerX - 120;
			logoY = largeY + centerY - 160;
			break;
		case 12:
			logoX = landscapeX + centerX - 160;
			logoY = landscapeY + centerY - 120;
			break;
		default:
			// The shift binds more loosely than the subtraction, so this is (w - 156) / 2. A
			// 128x128 screen gives logoX -14 and logoY 8.
			logoX = screenWidth - logoWidth >> 1;
			logoY = screenHeight - logoHeight >> 1;
		}

		logoRect = new Rect(logoX, logoY, logoWidth, logoHeight);
	}

	/**
	 * Runs once from the constructor. The yes, no, prompt and line images exist only when hasMenu
	 * is true, and layoutMenu reads their heights only in that case.
	 */
	private void loadImages() {
		if (imagesLoaded) {
			return;
		}

		XdfArchive archive = new XdfArchive("/r0");

		if (hasMenu) {
			String[] menuFiles = { "gameLogo.png", "yes.png", "no.png", "yesorno.png", "line.png" };
			MediaResource[] menuResources = archive.loadEntries(menuFiles);
			logoImage = menuResources[0].decodeImages();
			yesImage = menuResources[1].decodeImages();
			noImage = menuResources[2].decodeImages();
			yesOrNoImage = menuResources[3].decodeImages();
			lineImage = menuResources[4].decodeImages();
		} else {
			String[] logoFiles = { "gameLogo.png" };
			MediaResource[] logoResources = archive.loadEntries(logoFiles);
			logoImage = logoResources[0].decodeImages();
		}

		imagesLoaded = true;
	}

	/**
	 * Every path into state 3 calls this first, so the outro images exist before drawOutro. The
	 * guard also stops a second call from saving the already-replaced frame time over the real
	 * one.
	 */
	private void loadLogos() {
		if (logosLoaded) {
			return;
		}

		XdfArchive archive = new XdfArchive("/r0");

		String[] logoFiles = new String[6];
		logoImages = new ImageSet[6];

		for (int i = 0; i < logoFiles.length; i++) {
			logoFiles[i] = new StringBuffer().append("logo").append(i).append(".png").toString();
		}

		MediaResource[] logoResources = archive.loadEntries(logoFiles);

		for (int i = 0; i < logoResources.length; i++) {
			// Each decoded resource goes into the slot with the same index, so logoImages[i] comes
			// from logoI.png.
			logoImages[i] = logoResources[i].decodeImages();
		}

		String[] bgFiles = { "bg.png", "logo51.png", "logo52.png" };
		MediaResource[] bgResources = archive.loadEntries(bgFiles);
		backgroundImage = bgResources[0].decodeImages();
		logo51Image = bgResources[1].decodeImages();
		logo52Image = bgResources[2].decodeImages();
		useOutroFrameTime();

		logosLoaded = true;
	}

	/**
	 * Runs once the timeline ends, dropping the outro images and closing the MIDI player.
	 */
	private void releaseImages() {
		logoImage = null;
		backgroundImage = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;

		if (player != null) {
			player.close();
			player = null;
		}
	}

	/**
	 * The player is realized and prefetched ahead of playMusic's start. Any exception is printed
	 * and swallowed, so the splash continues without sound.
	 */
	private void startMusic() {
		try {
			XdfArchive archive = new XdfArchive("/r0");
			player = archive.loadEntry("sound.mid").createMidiPlayer();
			player.realize();
			player.prefetch();
			VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");

			if (volumeControl != null) {
				// VolumeControl levels run from 0 to 100.
				volumeControl.setLevel(60);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playMusic() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * BaseCanvas.frameTime is static and shared with the rest of the program, so it is saved
	 * before outroFrameTime replaces it.
	 */
	private void useOutroFrameTime() {
		savedFrameTime = BaseCanvas.frameTime;
		BaseCanvas.frameTime = outroFrameTime;
	}

	private void restoreFrameTime() {
		BaseCanvas.frameTime = savedFrameTime;
	}

	// Starts the timer on the first call, then reports true once the timeout has passed
	private boolean hasElapsed(int timeout) {
		// Only one timer runs at a time, and the timeout passed on later calls is ignored until it
		// fires. After it fires, the next call starts a new period, so each outro row is timed
		// from the first update after the previous row ended.
		if (!timerStarted) {
			timerStart = System.currentTimeMillis();
			this.timeout = timeout;
			timerStarted = true;
		} else if (System.currentTimeMillis() - timerStart >= this.timeout) {
			timerStarted = false;
			return true;
		}

		return false;
	}

	private void drawLogo(Graphics g) {
		int scale = 0;
		int totalHeight = logoImage.getFirstHeight() + scale;
		int y = (screenHeight - menuTop - totalHeight) / 2;
		// Anchor 17 is Graphics.TOP | Graphics.HCENTER; y centres the logo in the height above
		// menuTop.
		Draw.drawSprite(g, logoImage, centerX, y, 17);
	}

	private void setState(byte state) {
		this.state = state;

		switch (this.state) {
		default:
		}
	}

	/**
	 * Only the menu and the outro advance here; the intro is advanced from paint.
	 */
	public void update() {
		switch (state) {
		case 2:
			updateChoice();
			break;
		case 3:
			updateOutro();
			break;
		}
	}

	public void paint(Graphics g) {
		switch (state) {
		// The intro timer runs only while paint is called, and state 4 draws nothing.
		case 1:
			drawIntro(g);
			updateIntro();
			break;
		case 2:
			drawMenu(g);
			break;
		case 3:
			drawOutro(g);
			break;
		}
	}

	private void updateIntro() {
		// Without a menu, the splash goes straight to the outro, and soundOn stays false.
		if (hasElapsed(1500)) {
			if (hasMenu) {
				setState((byte) 2);
			} else {
				loadLogos();
				setState((byte) 3);
			}
		}
	}

	private void drawIntro(Graphics g) {
		Draw.clearScreen(g);
		drawLogo(g);
	}

	private void updateChoice() {
		// Confirm loads the outro images, creates the MIDI player and starts it; back skips the
		// music. Both load the logos before entering state 3.
		if (MainCanvas.isConfirmPressed()) {
			soundOn = true;
			loadLogos();
			startMusic();
			playMusic();
			setState((byte) 3);
		} else if (MainCanvas.isBackPressed()) {
			soundOn = false;
			loadLogos();
			setState((byte) 3);
		}
	}

	private void drawMenu(Graphics g) {
		Draw.clearScreen(g);
		drawButtons(g);
		drawLogo(g);
	}

	private void layoutMenu() {
		if (hasMenu) {
			// With a 320-pixel screen and no, line and prompt images 20, 4 and 16 high: buttonY is
			// 318, lineY is 294, promptY is 286 and menuTop is 50. Because the prompt is drawn
			// bottom-anchored, its top edge is at 270, which is 50 pixels above the bottom.
			buttonY = screenHeight - bottomMargin;
			lineY = buttonY - noImage.getFirstHeight() - gap;
			promptY = lineY - lineImage.getFirstHeight() - bottomGap;
			menuTop = screenHeight - promptY + yesOrNoImage.getFirstHeight();
		} else {
			menuTop = 0;
		}
	}

	private void drawButtons(Graphics g) {
		int left = sideMargin;
		int right = screenWidth - sideMargin;
		int i;

		if (mirrored) {
			// Anchor 40 is BOTTOM | RIGHT and 36 is BOTTOM | LEFT, so both buttons sit 2 pixels
			// above the screen bottom.
			Draw.drawSprite(g, yesImage, right, buttonY, 40);
			Draw.drawSprite(g, noImage, left, buttonY, 36);
		} else {
			Draw.drawSprite(g, yesImage, left, buttonY, 36);
			Draw.drawSprite(g, noImage, right, buttonY, 40);
		}

		// Tiles the line across the width. A 40-pixel line on a 176-pixel screen is drawn at 0,
		// 40, 80, 120 and 160, and the last copy is clipped.
		for (i = 0; i * lineImage.getFirstWidth() < screenWidth; i++) {
			Draw.drawSprite(g, lineImage, i * lineImage.getFirstWidth(), lineY, 36);
		}

		Draw.drawSprite(g, yesOrNoImage, centerX, promptY, 33);
	}

	private void updateOutro() {
		// Column 6 of each row is its duration: 500 ms for the first row, 1000 ms for the last and
		// outroFrameTime for the others.
		if (hasElapsed(timeline[frameIndex][6])) {
			frameIndex++;
		}

		// This is checked in the same call as the increment, so state 4 is set before paint could
		// index past the last row.
		if (frameIndex >= timeline.length) {
			setState((byte) 4);
			restoreFrameTime();
			releaseImages();
		}
	}

	private void drawOutro(Graphics g) {
		Draw.clearScreen(g);
		// Anchor 3 is HCENTER | VCENTER, which centres the background on the screen.
		Draw.drawSprite(g, backgroundImage, centerX, centerY, 3);
		drawRows(g);
	}

	private void drawRows(Graphics g) {
		int y = logoRect.getCenterY();
		int anchor = 3;

		for (int i = 0; i < 3; i++) {
			// The columns are centred at 1/6, 1/2 and 5/6 of logoRect. With x 42 and width 156,
			// they are at 68, 120 and 172.
			int x = logoRect.getX() + logoRect.getWidth() / 6 + i * (logoRect.getWidth() / 3);
			int[] offsetDy = { 0, 0, 0 };

			// An image value of -1 leaves the column empty; 5 picks an image by selector code; any
			// other value draws that logo frame shifted by the offset.
			if (timeline[frameIndex][i * 2] != -1) {
				if (timeline[frameIndex][i * 2] == 5) {
					if (timeline[frameIndex][i * 2 + 1] == codes[0]) {
						Draw.drawSprite(g, logo51Image, x + offsetDy[i], y, anchor);
					} else if (timeline[frameIndex][i * 2 + 1] == codes[1]) {
						Draw.drawSprite(g, logoImages[timeline[frameIndex][i * 2]], x, y, anchor);
					} else if (timeline[frameIndex][i * 2 + 1] == codes[2]) {
						Draw.drawSprite(g, logo52Image, x + offsetDy[i], y, anchor);
					}
				} else {
					Draw.drawSprite(g, logoImages[timeline[frameIndex][i * 2]], x, y + timeline[frameIndex][i * 2 + 1],
							anchor);
				}
			}
		}
	}

	public boolean isFinished() {
		if (state == 4) {
			return true;
		} else {
			return false;
		}
	}

	static {
		// Width and height pairs in pixels; the order sets each size's sizeIndex.
		screenSizes = new short[][] { { 128, 128 }, { 128, 149 }, { 128, 160 }, { 176, 204 }, { 176, 205 },
				{ 176, 206 }, { 176, 208 }, { 208, 208 }, { 176, 220 }, { 240, 304 }, { 240, 320 }, { 320, 240 },
				{ 360, 360 } };
	}
}
