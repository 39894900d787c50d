package game.actor;

import game.GameManager;
import game.actor2.Creature;

public class ProximityActor extends MapObject {
	private boolean wasNear;

	public ProximityActor() {
		typeId = 29;
		state2 = 0;
	}

	public void enter() {
		playAnim(36);
		moveToCurrentPoint();
		setTargetIndex(targetIndex);
		ring.setVisible(false);
	}

	protected void tick() {
		Creature player = GameManager.getInstance().player;
		if (!wasNear) {
			if (player.isActive() && touchesOther(player)) {
				activate();
			}
		} else if (player.isActive() && !touchesOther(player)) {
			deactivate();
		}
		switch (getState()) {
		case 1:
			if (ring.isLast()) {
				setState((byte) 2);
			}
			break;
		case 3:
			if (ring.isLast()) {
				ring.setVisible(false);
			}
			break;
		}
	}

	private void deactivate() {
		wasNear = false;
		setState((byte) 3);
	}

	private void activate() {
		wasNear = true;
		ring.setVisible(true);
		setState((byte) 1);
	}

	protected void applyState(byte state, byte previous) {
		switch (state) {
		case 1:
			ring.setIndex(toFrame(0));
			break;
		case 2:
			ring.setIndex(toFrame(1));
			break;
		case 3:
			ring.setIndex(toFrame(2));
			break;
		}
	}
}
