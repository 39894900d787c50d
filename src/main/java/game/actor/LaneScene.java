/*
 * Concrete sliding lane of type 6: each enter builds a new ActionQueue animator at the current
 * point, and every tick advances it.
 */
package game.actor;

public class LaneScene extends AbstractLaneScene {
	public LaneScene() {
		typeId = 6;
		updateMode = 2;
	}

	public void enter() {
		alignPoints(36);
		animator = new ActionQueue();
		placeAnimatorAt(currentPoint);
		moveToCurrentPoint();
		setStateKeepDirection((byte) 1);
		setBodyFromFrame(targetIndex);
	}

	protected void applyState(byte state, byte previous) {
		switch (state) {
		case 1:
			view.setIndex(toFrame(0));
			break;
		}
	}

	protected void tick() {
		updateAnimator();
	}
}
