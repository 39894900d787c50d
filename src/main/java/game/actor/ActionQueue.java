/*
 * Runs a list of queued commands one per update() call, keeping the actor position they produce
 * and whether the current command has finished. Each command is a short array whose first element
 * is its code, as listed above update(). update() reads the command at commandIndex and lazily
 * builds a Tween for a delay, move or orbit command, then steps it once per call. When the tween
 * finishes, the command is dropped or stepped over. Loop markers record where a loop starts and
 * how many passes remain, and the end marker either jumps back or deletes the whole loop block.
 */
package game.actor;

import java.util.Vector;

public class ActionQueue {
	private Vector commands = new Vector();
	/**
	 * Index of the command update() runs next; removals shift later commands down onto this index.
	 */
	private short commandIndex = 0;
	private short loopStart;
	private short loopCount;
	private byte commandType = 0;
	private boolean ready = true;
	private short x;
	private short y;
	private Tween tween;
	private short completedCount = 0;

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}

	public Tween getTween() {
		return tween;
	}

	public byte getCommandType() {
		return commandType;
	}

	public boolean isReady() {
		return ready;
	}

	public void setPosition(short newX, short newY) {
		x = newX;
		y = newY;
	}

	/**
	 * The start point is whatever x and y hold when this command begins running, not when it is
	 * queued.
	 */
	public void queueMove(short targetX, short targetY, short speed, short acceleration) {
		short[] command = new short[5];
		command[0] = 2;
		command[1] = targetX;
		command[2] = targetY;
		command[3] = speed;
		command[4] = acceleration;
		enqueue(command);
	}

	public void queueDelay(short delay) {
		short[] command = new short[2];
		command[0] = 1;
		command[1] = delay;
		enqueue(command);
	}

	public void beginLoop(short count) {
		short[] command = new short[2];
		command[0] = 4;
		command[1] = count;
		enqueue(command);
	}

	public void endLoop() {
		short[] command = new short[1];
		command[0] = 5;
		enqueue(command);
	}

	private boolean isEmpty() {
		return commands.size() == 0;
	}

	// Command codes: 1 delay, 2 linear move, 3 orbit, 4 loop start, 5 loop end.
	public void update() {
		if (isEmpty()) {
			commandType = 0;
			ready = true;
			return;
		}
		short[] command = (short[]) commands.elementAt(commandIndex);
		short type = command[0];
		switch (type) {
		case 1:
		case 2:
		case 3:
			// The tween is built only on the first update of a command, and later calls reuse it
			// until it finishes.
			if (tween == null) {
				if (type == 2) {
					tween = Tween.createLinear(x, y, command[1], command[2],
							command[3], command[4]);
				} else if (type == 3) {
					tween = Tween.createOrbit(command[1], command[2],
							command[3], command[4], command[5]);
				} else if (type == 1) {
					tween = Tween.createDelay(command[1]);
				}
				commandType = (byte) type;
				ready = false;
			}
			tween.step();
			// Delay tweens carry no position, so x and y are copied only for move and orbit
			// commands.
			if (type == 2 || type == 3) {
				x = tween.getX();
				y = tween.getY();
			}
			if (tween.isFinished()) {
				tween = null;
				ready = true;
				completedCount++;
				// Runs after tween is cleared, so the next update builds a fresh tween for
				// whatever command now sits at commandIndex.
				advanceOrRemove();
			}
			break;
		case 4:
			commandType = (byte) type;
			// The start marker stays in the list; the end marker jumps to loopStart + 1, so this
			// case runs once per loop.
			loopStart = commandIndex;
			loopCount = command[1];
			commandIndex++;
			ready = true;
			break;
		case 5:
			commandType = (byte) type;
			// A loop count of -1 repeats forever.
			if (loopCount == -1) {
				commandIndex = (short) (loopStart + 1);
				ready = true;
			} else {
				// Example: beginLoop(2) makes the first end pass drop the count to 1 and jump
				// back, and the second pass drop it to 0 and remove the block.
				loopCount--;
				if (loopCount == 0) {
					ready = true;
					// Removes from the end marker down to the start marker, so each removal leaves
					// the lower indices still to be removed unshifted; commandIndex then points at
					// whatever followed the loop.
					for (int i = commandIndex; i >= loopStart; i--) {
						commands.removeElementAt(i);
					}
					commandIndex = loopStart;
				} else {
					commandIndex = (short) (loopStart + 1);
					ready = true;
				}
			}
			break;
		}
	}

	/**
	 * Outside a loop the count is 0, so a finished command is deleted and the same index reaches
	 * the next one; inside a loop it is kept for the next pass.
	 */
	private void advanceOrRemove() {
		if (loopCount == 0) {
			commands.removeElementAt(commandIndex);
		} else {
			commandIndex++;
		}
	}

	private void enqueue(short[] command) {
		commands.addElement(command);
	}
}
