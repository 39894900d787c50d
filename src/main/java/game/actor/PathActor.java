/*
 * Sprite tied to a shared zone rectangle, reacting when the player crosses the zone's edge. enter
 * places it at a tile and takes its body from the state 2 frame before resting in state 0. It then
 * gives its first two points to the zone looked up by zoneId as that zone's rectangle. Each tick,
 * an active player entering the zone sets state 1, which steps toward 2, and leaving sets state 3,
 * which steps toward 0. Nothing is drawn in state 0.
 */
package game.actor;

import app.geom.Rect;
import game.GameManager;
import game.LevelData;
import game.actor2.Creature;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class PathActor extends MapObject {
	private short tileX;
	private short tileY;
	private short zoneId;
	private ZoneBounds zone;

	public PathActor() {
		typeId = 43;
		updateMode = 0;
	}

	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		tileX = stream.readShort();
		tileY = stream.readShort();
		zoneId = stream.readShort();
	}

	public void enter() {
		placeAtTile(tileX, tileY);
		// Switching to state 2 first makes the body come from that state's frame; it then rests in
		// state 0.
		setStateKeepDirection((byte) 2);
		setBodyFromCurrentFrame();
		setStateKeepDirection((byte) 0);
		Rect rect = Rect.fromCorners(points[0][0], points[0][1],
				points[1][0], points[1][1]);
		zone = LevelData.getInstance().getOrCreateZone(zoneId);
		zone.setRect(rect);
	}

	public void tick() {
		Creature player = GameManager.getInstance().player;
		if (!player.isActive()) {
			return;
		}
		// markInside and markOutside update the zone's record, so each crossing sets the state
		// only once.
		if (zone.isEntering(player)) {
			zone.markInside();
			setStateKeepDirection((byte) 1);
		} else if (zone.hasLeft(player)) {
			zone.markOutside();
			setStateKeepDirection((byte) 3);
		}
		switch (getState()) {
		// tryStep runs on every tick the actor stays in state 1 or state 3.
		case 1:
			tryStep((byte) 2);
			break;
		case 3:
			tryStep((byte) 0);
			break;
		}
	}

	protected void applyState(byte state, byte previous) {
		switch (state) {
		case 1:
			view.setIndex(toFrame(0));
			break;
		case 2:
			view.setIndex(toFrame(1));
			break;
		case 3:
			view.setIndex(toFrame(2));
			break;
		}
	}

	public void paint(Graphics g) {
		if (getState() == 0) {
			return;
		}
		super.paint(g);
	}
}
