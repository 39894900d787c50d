/*
 * Loads one enemy spawner record: a list of group ids, a fixed group and parallel arrays of spawn
 * cell coordinates, each list prefixed by a short count.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class EnemyFactory {

	public short id;
	public byte kind;
	public byte mode;

	public short groupCount;
	public short[] groupIds;
	public short fixedGroup;

	public short spawnCount;
	public short[] spawnCellXs;
	public short[] spawnCellYs;

	public EnemyFactory() {
	}

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		this.kind = stream.readByte();
		// The skipped short and byte here, and the trailing byte per spawn point below, keep the
		// stream aligned with the record layout; their values are discarded.
		stream.readShort();
		this.mode = stream.readByte();
		stream.readByte();
		this.groupCount = stream.readShort();
		this.groupIds = new short[this.groupCount];

		for (int i = 0; i < this.groupCount; i++) {
			this.groupIds[i] = stream.readShort();
		}

		this.fixedGroup = stream.readShort();
		this.spawnCount = stream.readShort();
		this.spawnCellXs = new short[this.spawnCount];
		this.spawnCellYs = new short[this.spawnCount];

		for (int i2 = 0; i2 < this.spawnCount; i2++) {
			this.spawnCellXs[i2] = stream.readShort();
			this.spawnCellYs[i2] = stream.readShort();
			stream.readByte();
		}
	}
}
