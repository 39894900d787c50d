/*
 * Settings screen for vibration and volume, held as a lazily created singleton. open reads the
 * saved values, builds the row list (type 0 vibration, type 1 volume) from the device flags, and
 * lays the rows out in a PageLayout whose cursor tracks the selected row. handleKey moves that
 * cursor or sets button states, and adjustOption changes the selected value. Each change is
 * applied at once to the on-screen frames and to the game volume, and save writes both back to
 * GameStorage.
 */
package game.ui;

import game.GameData;
import game.GameMidlet;
import game.GameStateManager;
import game.GameStorage;
import game.MainCanvas;
import game.script.PageLayout;
import game.script.ScrollWindow;
import app.geom.Rect;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;

import javax.microedition.lcdui.Graphics;

public class OptionMenu {

	private static OptionMenu instance;

	private boolean vibrationOn;
	/**
	 * A level from 0 to 5; GameStorage keeps it as a percent from 0 to 80, converted by
	 * percentToLevel and levelToPercent.
	 */
	private byte volume;

	private PageLayout menuList;
	private ScrollWindow cursor;
	private byte[] optionTypes;

	public static OptionMenu getInstance() {
		if (OptionMenu.instance == null) {
			OptionMenu.instance = new OptionMenu();
		}
		return OptionMenu.instance;
	}

	private OptionMenu() {
	}

	public void open() {
		refresh();
		// Both flags give vibration then volume; a single flag gives one row.
		if (ScreenMetrics.tryEnabled && GameData.soundSupported) {
			optionTypes = new byte[] { 0, 1 };
		} else if (ScreenMetrics.tryEnabled) {
			optionTypes = new byte[] { 0 };
		} else if (GameData.soundSupported) {
			optionTypes = new byte[] { 1 };
		}
		// The panel leaves 40 px above and below; each cell is half its height minus the spacing,
		// so a 320-high screen gives a 240 panel and 105-px cells.
		Rect panel = new Rect(0, 40, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - 80);
		int spacing = 15;
		int cellSize = panel.height / 2 - spacing;
		menuList = new PageLayout(panel, optionTypes.length, cellSize, spacing);
		cursor = menuList.getCursor();
		setVibration(GameStorage.vibrationOn);
		setVolume(percentToLevel(GameStorage.volume));
	}

	/**
	 * Up and down move the cursor only when there are two rows; left and right change no value
	 * here but set okButton to 48 and cancelButton to 49.
	 */
	public void handleKey() {
		if (MainCanvas.isUpPressed()) {
			if (optionTypes.length > 1) {
				cursor.retreat(1);
			}
		} else if (MainCanvas.isDownPressed()) {
			if (optionTypes.length > 1) {
				cursor.advance(1);
			}
		} else if (MainCanvas.isLeftPressed()) {
			MainCanvas.okButton.setState(48);// 选择
		} else if (MainCanvas.isRightPressed()) {
			MainCanvas.cancelButton.setState(49);// 返回
		}
	}

	/**
	 * Vibration just flips and ignores isLeft. Volume wraps within 0 to 5: left from 0 gives -1,
	 * which becomes 5, and right from 5 gives 6, which becomes 0.
	 */
	public void adjustOption(boolean isLeft) {
		int selected = cursor.getPosition();
		switch (optionTypes[selected]) {
		case 0:
			vibrationOn = !vibrationOn;
			setVibration(vibrationOn);
			break;
		case 1:
			if (isLeft) {
				volume--;
			} else {
				volume++;
			}
			if (volume < 0) {
				volume = 5;
			} else if (volume > 5) {
				volume = 0;
			}
			setVolume(volume);
			break;
		}
	}

	public void draw(Graphics g) {
		Draw.fillScreen(g, 14338955);
		MainCanvas.cursorFrame.draw(g);
		MainCanvas.panelFrame.drawItems(g, 3, 0, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
		MainCanvas.instance().drawBadge(g, 0, 0, 0);
		int first = cursor.getStart();
		int last = cursor.getEnd();
		int activeSlot = cursor.getPosition();
		// Only rows in the cursor's visible range are drawn.
		for (int i = first; i <= last; i++) {// 遍历每一行
			byte type = optionTypes[i];
			// Row content sits 20 px above the cell's lower half point.
			int baseY = menuList.centerOf(i) + (menuList.getCellSize() / 2) - 20;
			switch (type) {
			case 0:
				MainCanvas.boxFrame.drawAt(g, ScreenMetrics.halfWidth, baseY);
				MainCanvas.hintFrame.drawItems(g, 0, 0, ScreenMetrics.halfWidth, baseY);
				break;
			case 1:
				MainCanvas.titleFrame.drawAt(g, ScreenMetrics.halfWidth, baseY);
				MainCanvas.hintFrame.drawItems(g, 1, 0, ScreenMetrics.halfWidth, baseY);

				// Volume arrows sit 30 px either side of the center at the cell's center row.
				MainCanvas.menuButton.paintFrame(g, ScreenMetrics.halfWidth - 30, menuList.centerOf(i), 10);
				MainCanvas.backButton.paintFrame(g, ScreenMetrics.halfWidth + 30, menuList.centerOf(i), 6);
				break;
			}
			// Soft keys frame only the selected row, 70 px either side of center and 34 px above
			// its baseY.
			if (i == activeSlot) {
				MainCanvas.instance().drawSoftKeys(g, ScreenMetrics.halfWidth - 70, ScreenMetrics.halfWidth + 70,
						baseY - 34);
			}
		}
		MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);// 返回
	}

	private void refresh() {
		setVibration(GameStorage.vibrationOn);
		setVolume(percentToLevel(GameStorage.volume));
	}

	public void save() {
		GameStorage.vibrationOn = vibrationOn;
		// Conversion truncates: a stored 50 reads as level 3 and is saved back as 48.
		GameStorage.volume = (byte) levelToPercent(volume);
		GameStorage.saveOptions();
	}

	private void setVibration(boolean isOn) {
		if (isOn) {
			MainCanvas.boxFrame.setPosition(0);
			// Every call with true vibrates, including the ones made from open and refresh.
			GameMidlet.getInstance().vibrate(500);
		} else {
			MainCanvas.boxFrame.setPosition(1);
		}
		vibrationOn = isOn;
	}

	private void setVolume(int level) {
		// Only the frame update depends on sound support; the level and game volume are always
		// set.
		if (GameData.soundSupported) {
			MainCanvas.titleFrame.setPosition(level);
		}
		volume = (byte) level;
		GameStateManager.setVolume(levelToPercent(level));
	}

	private int percentToLevel(int percent) {
		// Integer division rounds down: 80 gives 5, 50 gives 3, 15 gives 0.
		return (5 * percent) / 80;
	}

	private int levelToPercent(int level) {
		return (level * 80) / 5;
	}
}
