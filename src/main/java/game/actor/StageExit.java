/*
 * Invisible exit zone that sends the player to another map, stage and point. enter fits the
 * collider to the object's points and shares that rectangle with the zone looked up by zoneId.
 * Each tick, an active player entering the zone calls useExit once with this slot. Leaving marks
 * the zone outside, so the next entry fires again. handleAction with action 1 takes the exit
 * directly.
 */
package game.actor;

import game.GameManager;
import game.GameStateManager;
import game.LevelData;
import game.actor2.Creature;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class StageExit extends MapObject {
	private byte targetMap;
	private byte targetStage;
	private short targetPoint;
	private short zoneId;
	public ZoneBounds zone;

	public StageExit() {
		typeId = 14;
		updateMode = 0;
	}

	/**
	 * Stream order after the base data: map byte, stage byte, point short, then zone short.
	 */
	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		targetMap = stream.readByte();
		targetStage = stream.readByte();
		targetPoint = stream.readShort();
		zoneId = stream.readShort();
	}

	public void enter() {
		alignPoints(20);
		moveToCurrentPoint();
		fitAreaToPoints(0, 0);
		zone = LevelData.getInstance().getOrCreateZone(zoneId);
		zone.setRect(collider.getRect());
	}

	protected void tick() {
		Creature player = GameManager.getInstance().player;
		if (!player.isActive()) {
			return;
		}
		if (zone.isEntering(player)) {
			zone.markInside();
			GameStateManager.getInstance().useExit(getSlot());
		} else if (zone.hasLeft(player)) {
			zone.markOutside();
		}
	}

	/**
	 * Draws nothing, so the exit is never shown.
	 */
	public void paint(Graphics g) {
	}

	public int getTargetMap() {
		return targetMap;
	}

	public int getTargetStage() {
		return targetStage;
	}

	public int getTargetPoint() {
		return targetPoint;
	}

	/**
	 * Returns true only for action 1; any other action is left unhandled.
	 */
	public boolean handleAction(int action) {
		boolean handled = false;
		switch (action) {
		case 1:
			GameStateManager.getInstance().useExit(getSlot());
			handled = true;
			break;
		}
		return handled;
	}
}
