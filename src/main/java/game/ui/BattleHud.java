/*
 * Draws the battle HUD: a weapon panel with two cooldown gauges and a status panel with HP and MP
 * bars, both Ring animations loaded by init(). The singleton runs a weapon state machine: tick()
 * moves it on when the panel animation reaches its last frame and counts the cooldown ticks down.
 * paint() advances the animation and fills gauges in proportion. setState() calls made before
 * init() are ignored.
 */
package game.ui;

import app.geom.Rect;
import app.gfx.Ring;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import game.GameManager;
import game.GameStateManager;
import game.data.WeaponType;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class BattleHud {
	private static BattleHud instance;
	private Ring weaponPanel;
	private Ring statusPanel;
	public byte state;
	public int leftTotal;
	public int rightTotal;
	public int leftTicks;
	public int rightTicks;
	private Rect leftCooldownBar = new Rect();
	private Rect rightCooldownBar = new Rect();
	private Rect hpBarBox = new Rect();
	private Rect mpBarBox = new Rect();
	private int weaponPanelX;
	private int weaponPanelY;
	private int statusPanelX;
	private int statusPanelY;
	public boolean visible;
	public byte weapon;
	public byte pendingWeapon;

	private BattleHud() {
		weaponPanelX = ScreenMetrics.screenWidth - 20;
		weaponPanelY = 110;
		statusPanelX = 5;
		statusPanelY = 5;
	}

	public static BattleHud getInstance() {
		if (instance == null) {
			instance = new BattleHud();
		}
		return instance;
	}

	/**
	 * Takes entries 11 and 12 from the loaded table as the weapon and status panels and copies
	 * their placements into the bar rectangles. The table is cleared once both are taken.
	 */
	public void init() {
		Hashtable table = GameStateManager.loadImageTable("/r12", "gui",
				new int[] { 11, 12 });
		this.weaponPanel = GameStateManager.takeFromTable(table, 11);
		this.weaponPanel.setOrigin(this.weaponPanelX, this.weaponPanelY);
		this.weaponPanel.loadPlacement(this.leftCooldownBar, 0, 1);
		this.weaponPanel.loadPlacement(this.rightCooldownBar, 0, 0);

		this.statusPanel = GameStateManager.takeFromTable(table, 12);
		this.statusPanel.setOrigin(this.statusPanelX, this.statusPanelY);
		this.statusPanel.loadPlacement(this.hpBarBox, 0, 0);
		this.statusPanel.loadPlacement(this.mpBarBox, 0, 1);

		table.clear();
	}

	/**
	 * Frame index is a state base plus weaponOffset (0, 3 or 6): state 0 uses base 0, state 3 base
	 * 1 and state 2 base 2. State 1 uses 12, 13 or 14 directly. Weapon 1 in state 2 gives frame 5.
	 */
	public void setState(byte newState) {
		int index;
		if (this.weaponPanel == null) {
			return;
		}
		this.state = newState;
		switch (this.state) {
		case 0:
			this.weaponPanel.setIndex(0 + weaponOffset());
			break;
		case 1:
			index = 12;
			switch (this.weapon) {
			case 1:
				index = 13;
				break;
			case 2:
				index = 14;
				break;
			}
			this.weaponPanel.setIndex(index);
			break;
		case 2:
			this.weaponPanel.setIndex(2 + weaponOffset());
			break;
		case 3:
			this.weaponPanel.setIndex(1 + weaponOffset());
			break;
		}
	}

	private int weaponOffset() {
		int offset = 0;
		switch (this.weapon) {
		case 1:
			offset = 3;
			break;
		case 2:
			offset = 6;
			break;
		}
		return offset;
	}

	/**
	 * Total and countdown are both set so paint() can draw the ticks as a fraction of the total.
	 */
	public void setLeftTicks(int ticks) {
		this.leftTotal = ticks;
		this.leftTicks = ticks;
	}

	public int getLeftTicks() {
		return this.leftTicks;
	}

	public void setRightTicks(int ticks) {
		this.rightTotal = ticks;
		this.rightTicks = ticks;
	}

	public int getRightTicks() {
		return this.rightTicks;
	}

	/**
	 * Ids other than the three weapon types keep the previous weapon but still reset to state 0.
	 */
	public void setWeapon(int weaponId) {
		if (weaponId == WeaponType.CUI_XIAO) {
			this.weapon = 0;
		} else if (weaponId == WeaponType.JING_XIE) {
			this.weapon = 1;
		} else if (weaponId == WeaponType.HUO_CHAN) {
			this.weapon = 2;
		}
		setState((byte) 0);
	}

	/**
	 * The states follow animation ends: 3 goes to 1; 1 applies pendingWeapon and goes to 2 once
	 * visible; 2 returns to 0.
	 */
	public void tick() {
		switch (state) {
		case 1:
			if (this.visible && this.weaponPanel.isLast()) {
				applyWeapon(pendingWeapon);
			}
			break;
		case 2:
			if (this.weaponPanel.isLast()) {
				setState((byte) 0);
			}
			break;
		case 3:
			if (this.weaponPanel.isLast()) {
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
		if (this.weaponPanel != null) {
			this.weaponPanel.drawAt(g, this.weaponPanelX, this.weaponPanelY);
			if (!this.weaponPanel.isLast()) {
				this.weaponPanel.advance();
			}
			if (this.leftTicks > 0) {
				Draw.pushClip(g);
				// The gauge fills from the bottom: with total 40, 10 ticks left and a 32-pixel
				// bar, the clip is 8 pixels high at the bar's bottom.
				g.setClip(this.leftCooldownBar.x, this.leftCooldownBar.y + this.leftCooldownBar.height
						- ((this.leftTicks * this.leftCooldownBar.height) / this.leftTotal),
						this.leftCooldownBar.width,
						(this.leftTicks * this.leftCooldownBar.height) / this.leftTotal);
				this.weaponPanel.drawItems(g, 5, 0, this.weaponPanelX, this.weaponPanelY);
				Draw.popClip(g);
			}
			if (this.rightTicks > 0) {
				Draw.pushClip(g);
				g.setClip(this.rightCooldownBar.x, this.rightCooldownBar.y + this.rightCooldownBar.height
						- ((this.rightTicks * this.rightCooldownBar.height) / this.rightTotal),
						this.rightCooldownBar.width,
						(this.rightTicks * this.rightCooldownBar.height) / this.rightTotal);
				this.weaponPanel.drawItems(g, 4, 0, this.weaponPanelX, this.weaponPanelY);
				Draw.popClip(g);
			}
			// Item 3 is drawn only when both gauges are idle.
			if (this.leftTicks <= 0 && this.rightTicks <= 0) {
				this.weaponPanel.drawItems(g, 3, 0, this.weaponPanelX, this.weaponPanelY);
			}
		}
		if (this.statusPanel != null) {
			g.setColor(0, 0, 0);
			Draw.fillClipRect(g, this.hpBarBox);
			Draw.fillClipRect(g, this.mpBarBox);
			this.statusPanel.draw(g);
			int value = GameManager.getInstance().player.health.getValue();
			int limit = GameManager.getInstance().player.health.getLimit();
			Draw.pushClip(g);
			// Bar width scales with value over limit: 50 of 200 HP on a 60-pixel box shows 15
			// pixels.
			g.setClip(this.hpBarBox.x, this.hpBarBox.y, (value * this.hpBarBox.width)
					/ limit, this.hpBarBox.height);
			this.statusPanel.drawItems(g, 1, 0, this.statusPanelX, this.statusPanelY);
			Draw.popClip(g);
			value = GameManager.getInstance().player.mana.getValue();
			limit = GameManager.getInstance().player.mana.getLimit();
			Draw.pushClip(g);
			g.setClip(this.mpBarBox.x, this.mpBarBox.y, (value * this.mpBarBox.width)
					/ limit, this.mpBarBox.height);
			this.statusPanel.drawItems(g, 2, 0, this.statusPanelX, this.statusPanelY);
			Draw.popClip(g);
		}
	}

	/**
	 * Records the target weapon and enters state 3. The switch itself happens later in tick(),
	 * when state 1 finishes.
	 */
	public void showWeapon(int weaponId) {
		if (weaponId == WeaponType.CUI_XIAO) {
			this.pendingWeapon = 0;
		} else if (weaponId == WeaponType.JING_XIE) {
			this.pendingWeapon = 1;
		} else if (weaponId == WeaponType.HUO_CHAN) {
			this.pendingWeapon = 2;
		}
		this.visible = true;
		hide();
	}

	public void hide() {
		setState((byte) 3);
	}

	public void applyWeapon(byte weapon) {
		this.weapon = weapon;
		setState((byte) 2);
	}

	public void reset() {
		setState((byte) 2);
	}
}
