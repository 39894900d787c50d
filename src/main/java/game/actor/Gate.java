/*
 * Map object of type 9 that stays closed in state 1 until hit, then opens through state 2 to state
 * 3. Each state shows its own frame.
 */
package game.actor;

public class Gate extends MapObject {
	public Gate() {
		typeId = 9;
		updateMode = 0;
	}

	public void enter() {
		alignPoints(36);
		moveToCurrentPoint();
		setStateKeepDirection((byte) 1);
		setBodyFromFrame(targetIndex);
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

	protected void tick() {
		if (getState() == 2) {
			tryStep((byte) 3);
		}
	}

	public boolean canBeHit() {
		return getState() == 1;
	}

	/**
	 * The damage value is ignored, and any hit starts opening. Only canBeHit checks for state 1;
	 * this method does not.
	 */
	public void takeHit(int damage) {
		setStateKeepDirection((byte) 2);
	}

	public boolean isOpening() {
		return getState() == 2;
	}

	public boolean isOpen() {
		return getState() == 3;
	}
}
