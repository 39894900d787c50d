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

public class ActionPanel {

	private short[] ids;
	private String[] names;
	private FrameSequence menuTree;// 解析带换行数据
	private int[] flags;
	private byte[] levels;
	private boolean[] enabled;

	private int cursor = 0;
	private byte currentLevel = 1;

	private byte mode;// 选择主菜单状态

	private boolean showIconA;
	private byte iconA;
	private short iconAId;
	private boolean showIconB;
	private byte iconB;
	private short iconBId;

	private byte state;
	private byte timer;

	private Rect panelMain = new Rect();
	private Rect panelSub = new Rect();
	private TextPainter listener;
	private TextLayout callback;

	private MoveController cursorSprite;// 控制文字边框的帧和位置

	private static Ring headerSprite;// 子菜单使用,包含图标和文字

	public GridFrame animation;
	private int timeoutMs = 200;

	public Ring textBox;
	private Rect tmpPanel = new Rect();

	// 加载资源
	public void loadLayout() {
		Hashtable layouts = GameStateManager.loadImageTable("/r12", "gui", new int[] { 20, 21 });
		Ring panelBack = GameStateManager.takeFromTable(layouts, 21);// 游戏界面菜单背景

		headerSprite = GameStateManager.takeFromTable(layouts, 20);// 子菜单背景

		layouts.clear();

		animation = GridFrame.create(panelBack, ScreenMetrics.screenWidth, 100, 2, 2, 2, 2);
		animation.setPosition(0, ScreenMetrics.screenHeight - 120);
	}

	public static void releaseHeader() {
		headerSprite = null;
	}

	public ActionPanel() {
		state = 0;
		cursorSprite = new MoveController();
	}

	// 读取任务数据
	public void loadData(String savePath, String fileName) {
		try {
			XdfArchive archive = new XdfArchive(savePath);
			MediaResource entry = archive.loadEntry(fileName);
			DataInputStream midIn = new DataInputStream(new ByteArrayInputStream(entry.getData()));
			short taskCount = midIn.readShort();
			ids = new short[taskCount];
			names = new String[taskCount];
			flags = new int[taskCount];
			levels = new byte[taskCount];
			enabled = new boolean[taskCount];
			menuTree = new FrameSequence();
			for (int i = 0; i < taskCount; i++) {
				ids[i] = midIn.readShort();
				names[i] = midIn.readUTF();
				short contentCount = midIn.readShort();
				flags[i] = midIn.readByte();// 任务图标(-1没有)
				levels[i] = midIn.readByte();// 图标位置
				enabled[i] = midIn.readBoolean();

				String[] contents = new String[contentCount];
				for (int j = 0; j < contentCount; j++) {
					contents[j] = midIn.readUTF();
				}
				menuTree.setStrings(ids[i], contents);
			}
			midIn.close();
			midIn = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(TextPainter listener) {
		this.listener = listener;
	}

	public void setCallback(TextLayout panel) {
		callback = panel;
	}

	public boolean isReady() {
		boolean result = true;
		return result;
	}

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

	public boolean enterScreen(int cursor, byte mode) {
		if (cursor - 1 >= 0) {
			this.cursor = cursor - 1;
		}
		int index = indexOfId(cursor);
		if (index != -1) {
			state = 0;
			this.mode = mode;
			if (mode == 1) {// 任务
				panelMain = new Rect();
				panelMain.x = 8;
				panelMain.y = (short) Painter.getInstance().computeRowY(70) - 16;
				panelMain.width = ScreenMetrics.screenWidth - (panelMain.x * 2);
				panelMain.height = 70;

				panelSub = new Rect();
				panelSub.x = 6;
				panelSub.y = 6;
				panelSub.width = panelMain.width - (panelSub.x * 2);
				panelSub.height = panelMain.height - (panelSub.y * 2);

				this.cursorSprite.setAnchor(panelMain.x);
				this.cursorSprite.setTarget(panelMain.y);
			} else {// 游戏界面
				int pad = flags[index];
				if (pad != -1) {
					textBox = headerSprite;
				} else {
					textBox = null;
				}
				currentLevel = levels[index];
				animation.fillCellArea(panelMain);
				animation.fillCellArea(panelSub);
			}
			showPrompt(mode);
			menuTree.configure(callback, panelSub.width, panelSub.height);
			menuTree.loadFrames(cursor);

			if (mode == 1)
				stateTwo();
			else
				stateOne_Wait();
			return true;
		}
		return false;
	}

	public FrameSequence getTree() {
		return menuTree;
	}

	public void showPrompt(byte mode2) {
		if (mode2 == 1) {
			listener.setBaseColor(0x393);
		} else {
			listener.setBaseColor(0x393);
		}
		listener.setHighlightColor(0x393939);
		listener.setHighlightColor(0x808080);
	}

	// 文字逐渐更新
	private void sendPanel() {
		TextBlock text = menuTree.current();
		listener.setText(text);
	}

	public boolean isActive() {
		return state != 0;
	}

	private void dispatchState() {
		if (mode == 1)
			startPress();
		else
			stateFourRun();
	}

	public void onTick() {
		if (!isActive()) {
			return;
		}
		if (state != 0x4) {
			dispatchState();
		}
	}

	public void resetState() {
		menuTree.clearFrames();
		state = 0;
	}

	public void onUpdate() {
		if (!isActive()) {
			return;
		}
		if (mode == 1) {
			updateState();
		} else {
			runState();
		}
	}

	public void onPaint(Graphics g) {
		if (!isActive()) {
			return;
		}
		if (mode == 1)
			drawMain(g);
		else
			drawSub(g);
	}

	public void setIconA(boolean showIconA, byte iconA, short scriptId) {
		this.showIconA = showIconA;
		this.iconA = iconA;
		iconAId = scriptId;
	}

	public void setIconB(boolean showIconB, byte iconB, short scriptId) {
		this.showIconB = showIconB;
		this.iconB = iconB;
		iconBId = scriptId;
	}

	// 主菜单状态执行(1移动动画,2移动结束指令选择)
	private void updateState() {
		switch (state) {
		case 1:
			stateOne();
			break;
		case 2:
			handleKeys();
			break;
		case 4:
			stateFour();
			break;

		default:
			break;
		}
	}

	// 只有任务显示
	private void drawMain(Graphics g) {
		int x = cursorSprite.getCurrent();
		int y = cursorSprite.getTarget();
		// 绘制背景
		Painter.getInstance();
		Painter.drawPanel(g, x, y, panelMain.width, panelMain.height);
		Painter.fillArea(g, x + 1, y + 2, panelMain.width - 2, panelMain.height - 4, 0xd8dcd0, 60, true);
		// 绘制文字
		if (state == 2) {
			int textX = x + panelSub.x;
			int textY = y + panelSub.y;
			listener.draw(g, textX, textY, 20, null);
		}
		if (showIconA) {
			MainCanvas.instance().drawSoftKey(g, (byte) 1, iconA);
		}
		if (showIconB) {
			MainCanvas.instance().drawSoftKey(g, (byte) 2, iconB);
		}
	}

	private void stateOne() {
		cursorSprite.applyMove(true, (byte) 1);
		if (cursorSprite.getDirection() == 1) {
			stateTwo();
		}
	}

	private void stateTwo() {
		cursorSprite.moveTo(panelMain.x);
		sendPanel();
		state = 2;
	}

	// 监听是否按键
	private void handleKeys() {
		if (BaseCanvas.keyState.wasPressed(KeyMap.fireMask)
				|| MainCanvas.instance().isKeyPressed(KeyMap.fireMask)) {
			BaseCanvas.keyState.clearKeysMask(KeyMap.fireMask);
			BaseCanvas.menu.clearKeys();
			if (showIconA) {
				MainCanvas.instance().getSoftKey(iconA).setState(10);
			}
		} else if (BaseCanvas.keyState.wasPressed(KeyMap.softMask)
				|| MainCanvas.instance().isKeyPressed(KeyMap.softMask)) {
			BaseCanvas.keyState.clearKeysMask(KeyMap.softMask);
			BaseCanvas.menu.clearKeys();
			if (showIconB) {
				MainCanvas.instance().getSoftKey(iconB).setState(11);
			}
		}
	}

	public void pollInput() {
		if (listener.isFinished() && menuTree.hasNext()) {
			menuTree.next();
			sendPanel();
		} else if (!listener.isFinished()) {
			listener.finish();
		} else {
			resetState();
			LevelData.getInstance().isFlagSet(iconAId);
		}
	}

	public void cancel() {
		resetState();
		LevelData.getInstance().isFlagSet(iconBId);
	}

	private void startPress() {
		cursorSprite.slideOutTo(panelSub.width);
		state = 4;
	}

	// 控制移出动画
	private void stateFour() {
		cursorSprite.applyMove(true, (byte) 0);
		if (cursorSprite.getDirection() == 0) {
			resetState();
		}
	}

	// 游戏界面开始任务(文字动画)
	private void runState() {
		switch (state) {
		case 1:
			stateOneRun();
			break;
		case 2:
			stateTwoCheck();
			break;
		case 3:
			stateThree();
			break;
		case 4:
			stateFourWait();
			break;

		default:
			break;
		}
	}

	// 两处菜单唯一不同的地方
	private void drawSub(Graphics g) {
		if (textBox != null) {
			animation.fillBounds(tmpPanel);
			switch (currentLevel) {
			case 1:
				textBox.setSlot(2);
				textBox.drawAt(g, tmpPanel.x, tmpPanel.y + 15);
				break;
			case 3:
				textBox.drawAt(g, tmpPanel.x + tmpPanel.width, tmpPanel.y + 15);
				break;
			}
		}
		animation.draw(g, true, 0xEEEDDD);
		int x = panelMain.x;
		int y = panelMain.y;
		listener.draw(g, x, y, 20, null);
		MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 3);// 退出
	}

	private void stateOne_Wait() {
		state = 1;
	}

	private void stateOneRun() {
		stateTwoRun();
	}

	private void stateTwoRun() {
		sendPanel();
		state = 2;
	}

	private void stateThree() {
		timer--;
		if (timer <= 0) {
			if (menuTree.hasNext()) {
				menuTree.next();
				sendPanel();
				stateTwoRun();
			} else {
				stateFourRun();
			}
		}
	}

	private void stateTwoCheck() {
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
		BaseCanvas.menu.clearKeys();
		if (listener.isFinished()) {
			if (menuTree.hasNext()) {
				menuTree.next();
				sendPanel();
			} else {
				onTick();
			}
		} else {
			listener.finish();
		}
	}

	private void stateFourRun() {
		state = 4;
	}

	private void stateFourWait() {
		resetState();
	}

}
