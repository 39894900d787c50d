package game.ui;

import app.geom.Rect;
import app.gfx.Ring;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import game.GameManager;
import game.GameStateManager;
import game.data.ItemRecord;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class BattleHud {
	private static BattleHud instance;
	private Ring mainPanel;
	private Ring sidePanel;
	public byte state;
	public int maxTicks;
	public int flashTicks;
	public int leftTicks;
	public int rightTicks;
	private Rect hpBar = new Rect();
	private Rect mpBar = new Rect();
	private Rect hpBarBox = new Rect();
	private Rect mpBarBox = new Rect();
	private int barX;
	private int barY;
	private int panelX;
	private int panelY;
	public boolean visible;
	public byte side;
	public byte pendingSide;

	private BattleHud() {
		barX = ScreenMetrics.screenWidth - 20;
		barY = 110;
		panelX = 5;
		panelY = 5;
	}

	public static BattleHud getInstance() {
		if (instance == null) {
			instance = new BattleHud();
		}
		return instance;
	}

	public void init() {
		Hashtable table = GameStateManager.loadImageTable("/r12", "gui",
				new int[] { 11, 12 });
		this.mainPanel = GameStateManager.takeFromTable(table, 11);
		this.mainPanel.setOrigin(this.barX, this.barY);
		this.mainPanel.loadPlacement(this.hpBar, 0, 1);
		this.mainPanel.loadPlacement(this.mpBar, 0, 0);

		this.sidePanel = GameStateManager.takeFromTable(table, 12);
		this.sidePanel.setOrigin(this.panelX, this.panelY);
		this.sidePanel.loadPlacement(this.hpBarBox, 0, 0);
		this.sidePanel.loadPlacement(this.mpBarBox, 0, 1);

		table.clear();
	}

	public void setState(byte newState) {
		int index;
		if (this.mainPanel == null) {
			return;
		}
		this.state = newState;
		switch (this.state) {
		case 0:
			this.mainPanel.setIndex(0 + stateOffset());
			break;
		case 1:
			index = 12;
			switch (this.side) {
			case 1:
				index = 13;
				break;
			case 2:
				index = 14;
				break;
			}
			this.mainPanel.setIndex(index);
			break;
		case 2:
			this.mainPanel.setIndex(2 + stateOffset());
			break;
		case 3:
			this.mainPanel.setIndex(1 + stateOffset());
			break;
		}
	}

	private int stateOffset() {
		int i = 0;
		switch (this.side) {
		case 1:
			i = 3;
			break;
		case 2:
			i = 6;
			break;
		}
		return i;
	}

	public void setMaxTicks(int ticks) {
		this.maxTicks = ticks;
		this.leftTicks = ticks;
	}

	public int getLeftTicks() {
		return this.leftTicks;
	}

	public void setRightTicks(int ticks) {
		this.flashTicks = ticks;
		this.rightTicks = ticks;
	}

	public int getRightTicks() {
		return this.rightTicks;
	}

	public void setSide(int i) {
		if (i == ItemRecord.CUI_XIAO) {
			this.side = (byte) 0;
		} else if (i == ItemRecord.JING_XIE) {
			this.side = (byte) 1;
		} else if (i == ItemRecord.HUO_CHAN) {
			this.side = (byte) 2;
		}
		setState((byte) 0);
	}

	public void tick() {
		switch (state) {
		case 1:
			if (this.visible && this.mainPanel.isLast()) {
				applySide(pendingSide);
			}
			break;
		case 2:
			if (this.mainPanel.isLast()) {
				setState((byte) 0);
			}
			break;
		case 3:
			if (this.mainPanel.isLast()) {
				setState((byte) 1);
			}
			break;
		}
		if (this.leftTicks > 0) {
			this.leftTicks--;
		}
		if (this.rightTicks > 0) {
			this.rightTicks--;
		}
	}

	public void paint(Graphics g) {
		if (this.mainPanel != null) {
			this.mainPanel.drawAt(g, this.barX, this.barY);
			if (!this.mainPanel.isLast()) {
				this.mainPanel.advance();
			}
			if (this.leftTicks > 0) {
				Draw.pushClip(g);
				g.setClip(this.hpBar.x, this.hpBar.y + this.hpBar.height
						- ((this.leftTicks * this.hpBar.height) / this.maxTicks),
						this.hpBar.width,
						((this.leftTicks * this.hpBar.height) / this.maxTicks));
				this.mainPanel.drawItems(g, 5, 0, this.barX, this.barY);
				Draw.popClip(g);
			}
			if (this.rightTicks > 0) {
				Draw.pushClip(g);
				g.setClip(this.mpBar.x, this.mpBar.y + this.mpBar.height
						- ((this.rightTicks * this.mpBar.height) / this.flashTicks),
						this.mpBar.width,
						((this.rightTicks * this.mpBar.height) / this.flashTicks));
				this.mainPanel.drawItems(g, 4, 0, this.barX, this.barY);
				Draw.popClip(g);
			}
			if (this.leftTicks <= 0 && this.rightTicks <= 0) {
				this.mainPanel.drawItems(g, 3, 0, this.barX, this.barY);
			}
		}
		if (this.sidePanel != null) {
			g.setColor(0, 0, 0);
			Draw.fillClipRect(g, this.hpBarBox);
			Draw.fillClipRect(g, this.mpBarBox);
			this.sidePanel.draw(g);
			int n = GameManager.getInstance().player.health.getValue();
			int m = GameManager.getInstance().player.health.getLimit();
			Draw.pushClip(g);
			g.setClip(this.hpBarBox.x, this.hpBarBox.y, (n * this.hpBarBox.width)
					/ m, this.hpBarBox.height);
			this.sidePanel.drawItems(g, 1, 0, this.panelX, this.panelY);
			Draw.popClip(g);
			n = GameManager.getInstance().player.mana.getValue();
			m = GameManager.getInstance().player.mana.getLimit();
			Draw.pushClip(g);
			g.setClip(this.mpBarBox.x, this.mpBarBox.y, (n * this.mpBarBox.width)
					/ m, this.mpBarBox.height);
			this.sidePanel.drawItems(g, 2, 0, this.panelX, this.panelY);
			Draw.popClip(g);
		}
	}

	public void showSide(int i) {
		if (i == ItemRecord.CUI_XIAO) {
			this.pendingSide = (byte) 0;
		} else if (i == ItemRecord.JING_XIE) {
			this.pendingSide = (byte) 1;
		} else if (i == ItemRecord.HUO_CHAN) {
			this.pendingSide = (byte) 2;
		}
		this.visible = true;
		hide();
	}

	public void hide() {
		setState((byte) 3);
	}

	public void applySide(byte s) {
		this.side = s;
		setState((byte) 2);
	}

	public void reset() {
		setState((byte) 2);
	}
}
