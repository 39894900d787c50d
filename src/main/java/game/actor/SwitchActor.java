/*
 * Map object that holds a state and direction read from the stream along with its own gravity
 * settings. enter applies that gravity and mode 1. applyState shows the frame for the state and
 * mirrors it when the direction differs from the stored unmirrored one.
 */
package game.actor;

import java.io.DataInputStream;

public class SwitchActor extends MapObject {
	private byte stateIndex;
	private byte unmirroredDir;
	private byte ownGravity;
	private byte ownMaxFallSpeed;

	public SwitchActor() {
		typeId = 24;
		updateMode = 0;
	}

	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		stateIndex = stream.readByte();
		unmirroredDir = stream.readByte();
		ownGravity = stream.readByte();
		ownMaxFallSpeed = stream.readByte();
	}

	public void enter() {
		alignPoints(36);
		moveToCurrentPoint();
		setGravity(ownGravity, ownMaxFallSpeed);
		setBodyFromFrame(targetIndex);
		setMode((byte) 1);
	}

	protected void applyState(byte state, byte dir) {
		// States are numbered from 1: state 1 maps to toFrame(0), state 2 to toFrame(1).
		int frame = toFrame(state - 1);
		view.setIndex(frame);
		// Transform 2 is applied for any direction other than unmirroredDir; that direction gets
		// transform 0.
		if (dir != unmirroredDir) {
			view.setTransform(2);
		} else {
			view.setTransform(0);
		}
	}
}
