package game.actor;

import game.script.Step;

import java.io.DataInputStream;
import java.io.IOException;

public class ActionReader {
	private short sequence;
	private short kind;
	private short value;	// Target category (6 = map object)
	private short time;	// Target type
	private short extra;	// Target id
	private int[] args;
	private boolean ready;

	public void read(DataInputStream stream) throws IOException {
		sequence = stream.readShort();
		kind = stream.readShort();
		value = stream.readShort();
		time = stream.readShort();
		extra = stream.readShort();
		short count = stream.readShort();
		args = new int[count];
		for (int i = 0; i < count; i++) {
			args[i] = stream.readShort();
		}
		ready = stream.readBoolean();
	}

	public short getSequence() {
		return sequence;
	}

	public boolean isReady() {
		return ready;
	}

	public Step getCommand() {
		Step step = createWithId(kind, args);
		step.targetCategory = value;
		step.targetType = time;
		step.targetId = extra;
		return step;
	}

	public static Step createWithId(short kind, int[] args) {
		Step step = new Step(kind);
		step.args = args;
		return step;
	}
}
