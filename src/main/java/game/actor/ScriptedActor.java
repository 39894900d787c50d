/*
 * Lane scene actor moved by an ActionQueue. enter creates the queue, places it at the current
 * point, sets state 1 and copies the sized collider into hitBox. Each tick advances the animator
 * and then updates the rectangles.
 */
package game.actor;

import app.geom.Rect;

import java.io.DataInputStream;

public class ScriptedActor extends AbstractLaneScene {
	public ScriptedActor() {
		typeId = 8;
		updateMode = 2;
	}

	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
	}

	public void enter() {
		alignPoints(36);
		animator = new ActionQueue();
		placeAnimatorAt(currentPoint);
		moveToCurrentPoint();
		setStateKeepDirection((byte) 1);
		setBodyFromFrame(targetIndex);
		// Must come after setBodyFromFrame so the copy has the body's size.
		hitBox = new Rect(collider.getRect());
		clipRect = buildBoundsRect();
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
		updateRects();
	}
}
