/*
 * Reads one enemy group: id, loop count and a short-count-prefixed list of member ids, which
 * getMemberId returns widened to int with only the array's own bounds check.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class EnemyGroup {

	public short id;
	public short loops;
	public short memberCount;
	public short[] memberIds;

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		this.loops = stream.readShort();
		this.memberCount = stream.readShort();
		this.memberIds = new short[this.memberCount];

		for (int i = 0; i < this.memberCount; i++) {
			this.memberIds[i] = stream.readShort();
		}
	}

	public int getMemberId(int index) {
		return this.memberIds[index];
	}
}
