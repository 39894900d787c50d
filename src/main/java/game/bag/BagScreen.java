/*
 * Pairs two ItemGrids with GridFrames stacked and centred on screen, with grid 0 as the quick
 * slots and grid 1 as the bag. In state 2, input goes to the current grid, then confirm goes to
 * ItemUseHandler.handleSelect and back returns to the menu. In state 1, a message is shown and
 * input goes to handler.handleAction. save writes grid 0 and then grid 1, and load rebuilds both
 * grids before reading them in that order. Placed items fill the first grid with room, and quick
 * slots A and B are then rebound to cells 0 and 1.
 */
package game.bag;

import app.geom.Rect;
import app.gfx.Ring;
import app.graphics.ScreenMetrics;
import game.GameManager;
import game.GameStateManager;
import game.MainCanvas;
import game.actor2.Pickup;
import game.ui.MenuScene;
import game.ui.Painter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Bag screen: the quick-slot grid and the bag grid, the item use prompt and the saved bag contents.
 */
public class BagScreen {
	private static BagScreen instance;
	public static Ring bagFrame;	// Grid frame, cell background 9/10
	public Ring cursor;		// Selection cursor
	private ItemGrid[] grids;	// 0 = quick slots A/B, 1 = bag
	private GridFrame[] views;
	private ItemGrid grid;		// Grid holding the cursor
	private byte state;		// 1 = prompt shown, 2 = browsing
	private ItemUseHandler handler = new ItemUseHandler();
	private byte leftKey;
	private byte rightKey;

	private BagScreen() {
		Hashtable table = GameStateManager.loadImageTable("/r1", "mui", new int[] { 32, 33 });
		bagFrame = GameStateManager.takeFromTable(table, 32);
		cursor = GameStateManager.takeFromTable(table, 33);
		// Only images 32 and 33 are kept; the table is cleared after taking them.
		table.clear();
		initGrids();
	}

	public static BagScreen getInstance() {
		if (instance == null) {
			instance = new BagScreen();
		}
		return instance;
	}

	public void initGrids() {
		this.grids = new ItemGrid[2];
		this.views = new GridFrame[2];
		bagFrame.setOrigin(0, 0);
		this.views[0] = GridFrame.create(bagFrame, 1, 2, 4, 4, 6, 6, 6, 6, true);
		this.views[1] = GridFrame.create(bagFrame, 3, 4, 4, 4, 6, 6, 6, 6, false);
		Rect rect = new Rect();
		int y = 30;
		for (int i = 0; i < this.grids.length; i++) {
			GridFrame view = this.views[i];
			view.fillBounds(rect);
			// Example: with y starting at 30 and a first frame 60 high, the second frame starts at
			// y 100.
			view.setPosition((ScreenMetrics.screenWidth - rect.width) / 2, y);
			y += rect.height + 10;
			this.grids[i] = new ItemGrid((byte) i);
			// Each grid's size and cell size come from its frame's offsets.
			this.grids[i].init(view.getColOffsets().length, view.getRowOffsets().length,
					view.getCellWidth(), view.getCellHeight());
		}
		// Links the two grids to each other so the cursor can pass between them.
		this.grids[0].linkNeighbors(null, null, null, this.grids[1]);
		this.grids[1].linkNeighbors(null, null, this.grids[0], null);
		this.grid = this.grids[0];
	}

	public void load(DataInputStream stream) throws IOException {
		// Rebuilding first drops whatever the grids held, so the read order must match save.
		initGrids();
		for (int i = 0; i < this.grids.length; i++) {
			this.grids[i].load(stream);
		}
	}

	public void save(DataOutputStream stream) throws IOException {
		for (int i = 0; i < this.grids.length; i++) {
			this.grids[i].save(stream);
		}
	}

	public ItemCell getItem(int index) {
		return this.grids[0].getCells()[index];
	}

	public int tryPlace(Pickup item, int count) {
		for (int i = 0; i < this.grids.length; i++) {
			// The quick slots are tried before the bag, and -1 means no grid had room. Slots A and
			// B are rebound only once slotA exists, and slotB is used with it.
			if (!this.grids[i].lacksSpaceFor(item, count)) {
				int placed = this.grids[i].addNewItem(item, count, true);
				if (GameStateManager.slotA != null) {
					GameStateManager.slotA.bind(getItem(0));
					GameStateManager.slotB.bind(getItem(1));
				}
				return placed;
			}
		}
		return -1;
	}

	// True when no grid has an empty cell left
	public boolean isFull() {
		// Only empty cells are counted; adding to an existing stack is not considered here.
		for (int i = 0; i < this.grids.length; i++) {
			if (this.grids[i].countEmpty() > 0) {
				return false;
			}
		}
		return true;
	}

	public void setGrid(ItemGrid grid) {
		this.grid = grid;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setTipText(String text) {
		Painter.getInstance().showMessage(text);
		// Showing a message switches update to the handler until something sets the state back.
		this.state = 1;
	}

	public void setSoftKeys(byte left, byte right) {
		this.leftKey = left;
		this.rightKey = right;
	}

	public void resetSelection() {
		setSoftKeys((byte) 1, (byte) 4);
		this.state = 2;
	}

	public void reset() {
		for (int i = 0; i < this.grids.length; i++) {
			// Every grid's cursor goes back to its start, and only grid 0 ends up active.
			this.grids[i].resetCursors();
			this.grids[i].selectCurrent();
		}
		this.grid = this.grids[0];
		this.grid.activateCurrent();
		resetSelection();
	}

	public void update() {
		switch (this.state) {
		case 1:
			this.handler.handleAction(this.grid);
			break;
		case 2:
			// When the grid uses the input, confirm and back are not checked in the same frame.
			if (this.grid.handleInput()) {
				break;
			}
			if (MainCanvas.isConfirmPressed()) {
				this.handler.handleSelect(this.grid);
			} else if (MainCanvas.isBackPressed()) {
				MenuScene.getInstance().enterMenu();
			}
			break;
		}
	}

	public void paint(Graphics g) {
		// The world is drawn first, so the bag appears over it.
		GameStateManager.getInstance().drawWorld(g);
		Rect area = new Rect();
		for (int i = 0; i < this.grids.length; i++) {
			GridFrame view = this.views[i];
			view.drawAll(g, false, 0);
			view.fillCellArea(area);
			int[] cols = view.getColOffsets();
			int[] rows = view.getRowOffsets();
			for (int c = 0; c < cols.length; c++) {
				for (int r = 0; r < rows.length; r++) {
					ItemCell cell = this.grids[i].getCell(c, r);
					int x = area.x + cols[c];
					int y = area.y + rows[r];
					// Only the current cell matches, so the cursor animation advances once per
					// frame.
					if (cell == this.grid.currentCell()) {
						this.cursor.drawAt(g, x, y);
						this.cursor.advance();
					}
					drawCell(g, cell, x, y);
				}
			}
		}
		drawMoney(g, 10, ScreenMetrics.screenHeight - 50);
		if (this.state == 1) {
			Painter.getInstance().paint(g);
		}
		MainCanvas.instance().drawSoftKey(g, (byte) 1, this.leftKey);
		MainCanvas.instance().drawSoftKey(g, (byte) 2, this.rightKey);
	}

	public void drawCell(Graphics g, ItemCell cell, int x, int y) {
		cell.setPosition(x, y);
		cell.paint(g, false);
		// The count is shown only for stacks above 1, anchored at the bottom right of the cell at
		// x+24, y+24.
		if (cell.getCount() > 1) {
			g.setColor(0xFFFFFF);
			g.drawString(String.valueOf(cell.getCount()), x + 24, y + 24, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	// Gold the player holds
	public void drawMoney(Graphics g, int x, int y) {
		g.setColor(0x1334);
		// Anchor 20 is TOP | LEFT.
		g.drawString("金钱：" + GameManager.getInstance().player.gold.getValue(), x, y, 20);
	}
}
