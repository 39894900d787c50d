/*
 * Shows one multi-page text panel in one of two modes: mode 1 is a task box drawn as a panel at a
 * slide position, and any other mode is an in-game dialog drawn in the shared boxFrame with an
 * optional side icon. loadData must run first to fill the per-dialog arrays and page texts, and
 * loadLayout must run first for dialog mode. enterScreen then picks a dialog by id, sizes the text
 * area, loads its pages and makes the box active. Each frame onUpdate and onPaint dispatch on mode
 * and on state, and closing ends in resetState, which puts state back to 0.
 */
package game.ui;

import app.core.MediaResource;
import app.core.XdfArchive;
import app.geom.Rect;
import app.gfx.Ring;
import app.graphics.BaseCanvas;
import app.graphics.ScreenMetrics;
import app.input.KeyMap;
import app.text.FrameSequence;
import app.text.TextBlock;
import app.text.TextLayout;
import app.text.TextPainter;
import game.GameStateManager;
import game.LevelData;
import game.MainCanvas;
import game.bag.GridFrame;
import game.script.MoveController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class DialogBox {

	/**
	 * Parallel arrays filled by loadData with one slot per record in file order; indexOfId maps a
	 * dialog id to its slot.
	 */
	private short[] ids;
	private String[] names;
	/**
	 * Holds the pages of every loaded dialog under its id; enterScreen loads one id's frames, and
	 * current and next walk through them.
	 */
	private FrameSequence texts;// 解析带换行数据
	private int[] iconIds;
	private byte[] iconSides;
	private boolean[] enabled;

	/**
	 * Set by enterScreen to dialogId - 1, only when the id is at least 1.
	 */
	private int cursor = 0;
	/**
	 * 1 draws the icon at the frame's left edge with transform 2, 3 draws it at the frame's right
	 * edge; any other value draws no icon.
	 */
	private byte iconSide = 1;

	private byte mode;// 选择主菜单状态

	private boolean showConfirm;
	private byte confirmIcon;
	private short confirmScript;
	private boolean showCancel;
	private byte cancelIcon;
	private short cancelScript;

	/**
	 * 0 inactive, 1 starting or sliding in, 2 text showing and waiting for input, 3 page delay
	 * (dialog mode only), 4 closing.
	 */
	private byte state;
	/**
	 * Counts down once per update in state 3; the page turns or the dialog closes when it reaches
	 * zero or below.
	 */
	private byte timer;

	private Rect boxBounds = new Rect();
	private Rect textBounds = new Rect();
	private TextPainter textPainter;
	private TextLayout textLayout;

	private MoveController boxSlide;// 控制文字边框的帧和位置

	/**
	 * Static, so every DialogBox shares it; dialog mode uses it as the icon for any record whose
	 * icon id is not -1.
	 */
	private static Ring iconSprite;// 子菜单使用,包含图标和文字

	public GridFrame boxFrame;
	private int timeoutMs = 200;

	public Ring icon;
	/**
	 * Refilled from boxFrame on each drawDialog call that has an icon, then used to place it.
	 */
	private Rect frameBounds = new Rect();

	// 加载资源
	public void loadLayout() {
		// Both images are taken out of the table by key before it is cleared. boxFrame spans the
		// full screen width and is 100 high, placed 120 above the bottom, so on a 320-high screen
		// it covers rows 200 to 300.
		Hashtable layouts = GameStateManager.loadImageTable("/r12", "gui", new int[] { 20, 21 });
		Ring panelBack = GameStateManager.takeFromTable(layouts, 21);// 游戏界面菜单背景

		iconSprite = GameStateManager.takeFromTable(layouts, 20);// 子菜单背景

		layouts.clear();

		boxFrame = GridFrame.create(panelBack, ScreenMetrics.screenWidth, 100, 2, 2, 2, 2);
		boxFrame.setPosition(0, ScreenMetrics.screenHeight - 120);
	}

	public static void releaseIcon() {
		iconSprite = null;
	}

	public DialogBox() {
		state = 0;
		// A new box starts inactive; the slide controller is kept for the box's whole life.
		boxSlide = new MoveController();
	}

	// 读取任务数据
	public void loadData(String savePath, String fileName) {
		// Record layout per dialog: short id, UTF name, short page count, byte icon id, byte icon
		// side, boolean enabled, then that many UTF pages. The page count is read before the icon
		// bytes but used after them. A read error is printed, and the arrays stay as far as they
		// had been filled.
		try {
			XdfArchive archive = new XdfArchive(savePath);
			MediaResource entry = archive.loadEntry(fileName);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(entry.getData()));
			short taskCount = input.readShort();
			ids = new short[taskCount];
			names = new String[taskCount];
			iconIds = new int[taskCount];
			iconSides = new byte[taskCount];
			enabled = new boolean[taskCount];
			texts = new FrameSequence();
			for (int i = 0; i < taskCount; i++) {
				ids[i] = input.readShort();
				names[i] = input.readUTF();
				short contentCount = input.readShort();
				iconIds[i] = input.readByte();// 任务图标(-1没有)
				iconSides[i] = input.readByte();// 图标位置
				enabled[i] = input.readBoolean();

				String[] contents = new String[contentCount];
				for (int j = 0; j < contentCount; j++) {
					contents[j] = input.readUTF();
				}
				texts.setStrings(ids[i], contents);
			}
			input.close();
			input = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTextPainter(TextPainter textPainter) {
		this.textPainter = textPainter;
	}

	public void setTextLayout(TextLayout layout) {
		textLayout = layout;
	}

	public boolean isReady() {
		return true;
	}

	/**
	 * Linear search; returns -1 when nothing is loaded or the id is absent, and the first slot on
	 * duplicate ids.
	 */
	private int indexOfId(int id) {
		if (ids == null) {
			return -1;
		} else {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == id)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Returns false and leaves the current state untouched when the id is unknown. Otherwise it
	 * sets up bounds for the mode, loads that id's pages and activates the box.
	 */
	public boolean enterScreen(int dialogId, byte mode) {
		if (dialogId - 1 >= 0) {
			this.cursor = dialogId - 1;
		}
		int index = indexOfId(dialogId);
		if (index != -1) {
			state = 0;
			this.mode = mode;
			if (mode == 1) {// 任务
				// Box inset 8 px on each side and 70 high, text inset 6 px inside it; on a
				// 240-wide screen the box is 224 wide and the text area 212 by 58.
				boxBounds = new Rect();
				boxBounds.x = 8;
				boxBounds.y = (short) Painter.getInstance().computeRowY(70) - 16;
				boxBounds.width = ScreenMetrics.screenWidth - (boxBounds.x * 2);
				boxBounds.height = 70;

				textBounds = new Rect();
				textBounds.x = 6;
				textBounds.y = 6;
				textBounds.width = boxBounds.width - (textBounds.x * 2);
				textBounds.height = boxBounds.height - (textBounds.y * 2);

				// drawTaskBox reads the slide's current value as x and its target as y, so the
				// target holds the box row, not a second x.
				this.boxSlide.setAnchor(boxBounds.x);
				this.boxSlide.setTarget(boxBounds.y);
			} else {// 游戏界面
				int iconId = iconIds[index];
				if (iconId != -1) {
					icon = iconSprite;
				} else {
					icon = null;
				}
				iconSide = iconSides[index];
				// Here both rectangles come from boxFrame's cell area, so text is drawn at the
				// frame's inner origin.
				boxFrame.fillCellArea(boxBounds);
				boxFrame.fillCellArea(textBounds);
			}
			applyColors(mode);
			// Both branches have finished setting textBounds by this point, so the pages are
			// configured with this size before this id's frames are loaded.
			texts.configure(textLayout, textBounds.width, textBounds.height);
			texts.loadFrames(dialogId);

			// Task mode skips state 1 and shows the first page at once; dialog mode shows it on
			// the next update.
			if (mode == 1)
				showBox();
			else
				waitForStart();
			return true;
		}
		return false;
	}

	public FrameSequence getTexts() {
		return texts;
	}

	public void applyColors(byte panelMode) {
		if (panelMode == 1) {
			textPainter.setBaseColor(0x393);
		} else {
			textPainter.setBaseColor(0x393);
		}
		textPainter.setHighlightColor(0x393939);
		textPainter.setHighlightColor(0x808080);
	}

	// 文字逐渐更新
	private void showCurrentPage() {
		// Hands the current page to the painter; every texts.next() is followed by this so the
		// painter shows the new page.
		TextBlock text = texts.current();
		textPainter.setText(text);
	}

	public boolean isActive() {
		return state != 0;
	}

	private void startClosing() {
		if (mode == 1)
			startSlideOut();
		else
			markClosing();
	}

	/**
	 * Starts closing only when not already closing, so repeated ticks don't restart the slide-out.
	 */
	public void onTick() {
		if (!isActive()) {
			return;
		}
		if (state != 0x4) {
			startClosing();
		}
	}

	/**
	 * The single way back to state 0; also drops the loaded pages, so enterScreen must run again
	 * before showing anything.
	 */
	public void resetState() {
		texts.clearFrames();
		state = 0;
	}

	public void onUpdate() {
		if (!isActive()) {
			return;
		}
		if (mode == 1) {
			updateTaskBox();
		} else {
			updateDialog();
		}
	}

	public void onPaint(Graphics g) {
		if (!isActive()) {
			return;
		}
		if (mode == 1)
			drawTaskBox(g);
		else
			drawDialog(g);
	}

	/**
	 * confirmScript is passed to LevelData when pollInput goes past the last page; cancelScript is
	 * used the same way by cancel.
	 */
	public void setConfirmKey(boolean showConfirm, byte confirmIcon, short scriptId) {
		this.showConfirm = showConfirm;
		this.confirmIcon = confirmIcon;
		confirmScript = scriptId;
	}

	public void setCancelKey(boolean showCancel, byte cancelIcon, short scriptId) {
		this.showCancel = showCancel;
		this.cancelIcon = cancelIcon;
		cancelScript = scriptId;
	}

	// 主菜单状态执行(1移动动画,2移动结束指令选择)
	private void updateTaskBox() {
		// State 3 has no action in task mode.
		switch (state) {
		case 1:
			slideIn();
			break;
		case 2:
			handleKeys();
			break;
		case 4:
			slideOut();
			break;

		default:
			break;
		}
	}

	// 只有任务显示
	private void drawTaskBox(Graphics g) {
		int x = boxSlide.getCurrent();
		int y = boxSlide.getTarget();
		// 绘制背景
		Painter.getInstance();
		Painter.drawPanel(g, x, y, boxBounds.width, boxBounds.height);
		// Tinted fill inset 1 px left and right and 2 px top and bottom, inside the panel border.
		Painter.fillArea(g, x + 1, y + 2, boxBounds.width - 2, boxBounds.height - 4, 0xd8dcd0, 60, true);
		// 绘制文字
		if (state == 2) {
			int textX = x + textBounds.x;
			int textY = y + textBounds.y;
			textPainter.draw(g, textX, textY, 20, null);
		}
		if (showConfirm) {
			MainCanvas.instance().drawSoftKey(g, (byte) 1, confirmIcon);
		}
		if (showCancel) {
			MainCanvas.instance().drawSoftKey(g, (byte) 2, cancelIcon);
		}
	}

	private void slideIn() {
		// Advances the slide each update; once the controller reports direction 1 the box is
		// snapped into place and shown.
		boxSlide.applyMove(true, (byte) 1);
		if (boxSlide.getDirection() == 1) {
			showBox();
		}
	}

	private void showBox() {
		// Snaps the slide to boxBounds.x so the box rests exactly at its laid-out x.
		boxSlide.moveTo(boxBounds.x);
		showCurrentPage();
		state = 2;
	}

	// 监听是否按键
	private void handleKeys() {
		// Fire is checked before the soft key, so fire wins when both are down. Each branch clears
		// the key mask and touch keys so the same press is not handled again next update, then
		// sets the soft key button to 10 or 11 only if that key is shown.
		if (BaseCanvas.keyState.wasPressed(KeyMap.fireMask)
				|| MainCanvas.instance().isKeyPressed(KeyMap.fireMask)) {
			BaseCanvas.keyState.clearKeysMask(KeyMap.fireMask);
			BaseCanvas.touchInput.clearKeys();
			if (showConfirm) {
				MainCanvas.instance().getSoftKey(confirmIcon).setState(10);
			}
		} else if (BaseCanvas.keyState.wasPressed(KeyMap.softMask)
				|| MainCanvas.instance().isKeyPressed(KeyMap.softMask)) {
			BaseCanvas.keyState.clearKeysMask(KeyMap.softMask);
			BaseCanvas.touchInput.clearKeys();
			if (showCancel) {
				MainCanvas.instance().getSoftKey(cancelIcon).setState(11);
			}
		}
	}

	/**
	 * Three cases: a fully shown page with more after it turns to the next one, a page still being
	 * revealed is completed at once, and the last fully shown page closes the box and passes
	 * confirmScript to LevelData.
	 */
	public void pollInput() {
		if (textPainter.isFinished() && texts.hasNext()) {
			texts.next();
			showCurrentPage();
		} else if (!textPainter.isFinished()) {
			textPainter.finish();
		} else {
			resetState();
			LevelData.getInstance().isFlagSet(confirmScript);
		}
	}

	/**
	 * Closes at once without a slide-out and passes cancelScript to LevelData.
	 */
	public void cancel() {
		resetState();
		LevelData.getInstance().isFlagSet(cancelScript);
	}

	private void startSlideOut() {
		// Slides out by the text area width and enters state 4, where slideOut runs each update.
		boxSlide.slideOutTo(textBounds.width);
		state = 4;
	}

	// 控制移出动画
	private void slideOut() {
		boxSlide.applyMove(true, (byte) 0);
		// The box is reset once the controller reports direction 0.
		if (boxSlide.getDirection() == 0) {
			resetState();
		}
	}

	// 游戏界面开始任务(文字动画)
	private void updateDialog() {
		// State 4 resets on the very next update, so dialog mode has no closing animation.
		switch (state) {
		case 1:
			startDialog();
			break;
		case 2:
			checkFire();
			break;
		case 3:
			tickPageDelay();
			break;
		case 4:
			closeDialog();
			break;

		default:
			break;
		}
	}

	// 两处菜单唯一不同的地方
	private void drawDialog(Graphics g) {
		// The icon is drawn before the frame, 15 px below the frame top, so the frame paints over
		// any overlap.
		if (icon != null) {
			boxFrame.fillBounds(frameBounds);
			switch (iconSide) {
			case 1:
				icon.setTransform(2);
				icon.drawAt(g, frameBounds.x, frameBounds.y + 15);
				break;
			case 3:
				icon.drawAt(g, frameBounds.x + frameBounds.width, frameBounds.y + 15);
				break;
			}
		}
		boxFrame.draw(g, true, 0xEEEDDD);
		int x = boxBounds.x;
		int y = boxBounds.y;
		// Text uses boxBounds' origin, which enterScreen took from boxFrame's cell area.
		textPainter.draw(g, x, y, 20, null);
		MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 3);// 退出
	}

	private void waitForStart() {
		state = 1;
	}

	private void startDialog() {
		showPage();
	}

	private void showPage() {
		showCurrentPage();
		state = 2;
	}

	private void tickPageDelay() {
		// On expiry, either the next page is shown and state goes back to 2, or the dialog is
		// marked closing.
		timer--;
		if (timer <= 0) {
			if (texts.hasNext()) {
				texts.next();
				showCurrentPage();
				showPage();
			} else {
				markClosing();
			}
		}
	}

	private void checkFire() {
		// Only sets settingsButton to state 41; unlike handleKeys it does not clear the key masks.
		if (!BaseCanvas.keyState.wasPressed(KeyMap.fireMask)
				&& !MainCanvas.instance().isKeyPressed(KeyMap.fireMask)) {
			return;
		}
		MainCanvas.instance();
		MainCanvas.settingsButton.setState(41);
	}

	// 非选择期间的任意按键
	public void release() {
		BaseCanvas.keyState.clearKeysMask(KeyMap.fireMask);
		BaseCanvas.touchInput.clearKeys();
		if (textPainter.isFinished()) {
			if (texts.hasNext()) {
				texts.next();
				showCurrentPage();
			} else {
				onTick();
			}
		} else {
			textPainter.finish();
		}
	}

	private void markClosing() {
		state = 4;
	}

	private void closeDialog() {
		resetState();
	}

}
