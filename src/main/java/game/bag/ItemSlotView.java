/*
 * Draws a quick-use slot tied to one ItemCell. It uses that item when its key mask is held or a
 * touch lands inside its bounds. place() needs view already assigned, since it positions the ring
 * and copies placement 0 into bounds for touch tests. update() drops the binding once the cell
 * empties and restores the base frame chosen by kind.
 */
package game.bag;

import app.geom.Rect;
import app.gfx.Ring;
import app.graphics.BaseCanvas;
import app.graphics.ScreenMetrics;
import game.GameData;
import game.GameManager;
import game.actor2.Actor;
import game.ui.FloatingTextPool;

import javax.microedition.lcdui.Graphics;

public class ItemSlotView {
	private ItemCell cell;
	public Ring view;
	private long keyMask;
	private Rect bounds;
	private byte kind;
	public int x;
	public int y;

	public ItemSlotView(byte kind, long keyMask, int width, int height) {
		this.kind = kind;
		this.bounds = new Rect(0, 0, width, height);
		this.keyMask = keyMask;
	}

	public void place(int x, int y) {
		this.x = x;
		this.y = y;
		this.view.setOrigin(x, y);
		this.view.loadPlacementAt(this.bounds, 0);
		applyKind();
	}

	private void applyKind() {
		if (this.kind == 0) {
			this.view.setIndex(0);
		} else {
			this.view.setIndex(1);
		}
	}

	public void update() {
		if (BaseCanvas.keyState.wasHeld(this.keyMask)
				|| (BaseCanvas.touchInput.anyPressed() && BaseCanvas.touchInput.isLastPointIn(this.bounds))) {
			useItem();
		}
		if (this.cell != null && this.cell.isEmpty()) {
			this.cell = null;
			applyKind();
		}
	}

	public void bind(ItemCell cell) {
		this.cell = cell;
		// Switches to frame 2 only when newEnabled is set and trial mode is off; otherwise the
		// kind frame stays.
		if (ScreenMetrics.newEnabled && !GameData.trialMode) {
			this.view.setIndex(2);
		}
	}

	public void useItem() {
		if (this.cell != null) {
			if (this.cell.isEmpty()) {
				return;
			}
			// A non-null tip means health or mana is full. The tip then floats above the player's
			// head, and the item is not used.
			String tip = ItemUseHandler.checkFull(this.cell.getItem().itemInfo);
			if (tip != null) {
				Actor player = GameManager.getInstance().player;
				FloatingTextPool.spawn(tip, player.getPosX(), player.getPosY()
						- player.getBoundsB().height);
			} else {
				this.cell.use();
			}
		}
	}

	public void paint(Graphics g) {
		if (this.view != null) {
			this.view.drawAt(g, this.x, this.y);
			this.view.advance();
		}
		if (this.cell != null) {
			BagScreen.getInstance().drawCell(g, this.cell, this.x, this.y);
		}
	}
}
