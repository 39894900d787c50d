/*
 * Reads a weighted drop table of parallel prop id and weight arrays and picks one entry at random
 * by weight.
 */
package game.data;

import app.core.GameUtils;

import java.io.DataInputStream;
import java.io.IOException;

public class DropPackage {

	public int id;
	public short count;
	public int[] propIds;
	public short[] weights;

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readInt();
		this.count = stream.readShort();
		this.propIds = new int[this.count];
		this.weights = new short[this.count];
		for (int i = 0; i < this.count; i++) {
			this.propIds[i] = stream.readInt();
			this.weights[i] = stream.readShort();
		}
	}

	public int pickIndex() {
		int index = -1;
		if (this.count > 0) {
			// The roll is compared with a running sum of weights: weights 30 and 50 give index 0
			// for rolls up to 30, 1 for 31 to 80, and -1 above 80, which isValidIndex rejects.
			int roll = GameUtils.randomRange(1, 101);
			int cursor = 0;
			for (int i = 0; i < this.count; i++) {
				cursor += this.weights[i];
				if (roll <= cursor) {
					return i;
				}
			}

		}
		return index;
	}

	public boolean isValidIndex(int val) {
		return val >= 0 && val < this.count;
	}

	public int getPropId(int index) {
		return this.propIds[index];
	}
}
