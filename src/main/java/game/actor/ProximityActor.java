/*
 * Hidden sprite that appears while the active player overlaps it. On overlap it shows and plays
 * state 1, then holds state 2 once that animation's last frame is reached. When the player leaves
 * it plays state 3 and hides on that animation's last frame. wasNear makes activate and deactivate
 * fire once per entry and exit.
 */
package game.actor;

import game.GameManager;
import game.actor2.Creature;

public class ProximityActor extends MapObject {
	private boolean wasNear;

	public ProximityActor() {
		typeId = 29;
		updateMode = 0;
	}

	public void enter() {
		alignPoints(36);
		moveToCurrentPoint();
		setBodyFromFrame(targetIndex);
		// Starts hidden until activate makes it visible.
		view.setVisible(false);
	}

	protected void tick() {
		Creature player = GameManager.getInstance().player;
		if (!wasNear) {
			if (player.isActive() && intersects(player)) {
				activate();
			}
		} else if (player.isActive() && !intersects(player)) {
			deactivate();
		}
		switch (getState()) {
		case 1:
			if (view.isLast()) {
				setStateKeepDirection((byte) 2);
			}
			break;
		case 3:
			if (view.isLast()) {
				view.setVisible(false);
			}
			break;
		}
	}

	private void deactivate() {
		wasNear = false;
		setStateKeepDirection((byte) 3);
	}

	private void activate() {
		wasNear = true;
		view.setVisible(true);
		setStateKeepDirection((byte) 1);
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
}
