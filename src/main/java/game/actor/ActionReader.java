/*
 * Reads one action record from a stream as shorts in a fixed order: id, kind, target category,
 * type and id, an argument count and the arguments, then a ready boolean. getCommand turns the
 * record into a Step.
 */
package game.actor;

import game.script.Step;

import java.io.DataInputStream;
import java.io.IOException;

public class ActionReader {
	private short id;
	private short kind;
	private short targetCategory;	// Target category (6 = map object)
	private short targetType;	// Target type
	private short targetId;	// Target id
	private int[] args;
	private boolean ready;

	public void read(DataInputStream stream) throws IOException {
		id = stream.readShort();
		kind = stream.readShort();
		targetCategory = stream.readShort();
		targetType = stream.readShort();
		targetId = stream.readShort();
		// The count and each argument are read as signed shorts; the arguments are widened to int.
		short count = stream.readShort();
		args = new int[count];
		for (int i = 0; i < count; i++) {
			args[i] = stream.readShort();
		}
		ready = stream.readBoolean();
	}

	public short getId() {
		return id;
	}

	public boolean isReady() {
		return ready;
	}

	public Step getCommand() {
		// Each call builds a new Step, but every Step built from this reader gets this same args
		// array, not a copy.
		Step step = createWithId(kind, args);
		step.targetCategory = targetCategory;
		step.targetType = targetType;
		step.targetId = targetId;
		return step;
	}

	public static Step createWithId(short kind, int[] args) {
		Step step = new Step(kind);
		// The array is attached as passed.
		step.args = args;
		return step;
	}
}
