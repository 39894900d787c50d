package game.actor;

import java.io.DataInputStream;

public class SwitchActor extends MapObject {
	private byte stateIndex;
	private byte targetValue;
	private byte rangeStart;
	private byte rangeEnd;

	public SwitchActor() {
		typeId = 24;
		updateMode = 0;
	}

	public void load(DataInputStream stream) throws Exception {
		super.load(stream);
		stateIndex = stream.readByte();
		targetValue = stream.readByte();
		rangeStart = stream.readByte();
		rangeEnd = stream.readByte();
	}

	public void enter() {
		alignPoints(36);
		moveToCurrentPoint();
		setGravity(rangeStart, rangeEnd);
		setBodyFromFrame(targetIndex);
		setMode((byte) 1);
	}

	protected void applyState(byte state, byte value) {
		int frame = toFrame(state - 1);
		view.setIndex(frame);
		if (value != targetValue) {
			view.setSlot(2);
		} else {
			view.setSlot(0);
		}
	}
}
