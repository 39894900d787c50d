package game.actor;

public class LaneScene extends AbstractLaneScene {
	public LaneScene() {
		typeId = 6;
		state2 = 2;
	}

	public void enter() {
		playAnim(36);
		animator = new ActionQueue();
		playAt(currentPoint);
		moveToCurrentPoint();
		setSubStateKeep((byte) 1);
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
