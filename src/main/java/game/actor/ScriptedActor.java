package game.actor;

import app.geom.Rect;

import java.io.DataInputStream;

public class ScriptedActor extends AbstractLaneScene {
	public ScriptedActor() {
		typeId = 8;
		state2 = 2;
	}

	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
	}

	public void enter() {
		playAnim(36);
		animator = new ActionQueue();
		playAt(currentPoint);
		moveToCurrentPoint();
		setState((byte) 1);
		setTargetIndex(targetIndex);
		hitBox = new Rect(camera.getRect());
		clipRect = buildBoundsRect();
	}

	protected void applyState(byte state, byte previous) {
		switch (state) {
		case 1:
			ring.setIndex(toFrame(0));
			break;
		}
	}

	protected void tick() {
		updateAnimator();
		updateRects();
	}
}
