/*
 * Reads one projectile type, including a count-prefixed list of state animation indices shifted by
 * the shot size.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class ShotType {

	public int id;
	public short imageId;
	public short spriteId;
	public short extraDamage;
	public short size;
	public short boxFrame;
	public short weight;
	public short[] stateAnims;
	public static final int CHANG_MAO = "changMao".hashCode();
	public static final int GU_TOU = "guTou".hashCode();
	public static final int HUA_BAN = "huaBan".hashCode();

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readInt();
		this.imageId = stream.readShort();
		this.spriteId = stream.readShort();
		this.extraDamage = stream.readShort();
		this.size = stream.readShort();
		this.boxFrame = (short) (stream.readShort() - 1);
		this.weight = stream.readShort();
		short count = stream.readShort();
		this.stateAnims = new short[count];

		for (int i = 0; i < count; i++) {
			// Each entry is the stream value minus one plus size minus one: stream 3 with size 2
			// gives 2 + 2 - 1 = 3, so size must be read before this loop.
			short value = (short) (stream.readShort() - 1);
			this.stateAnims[i] = (short) (value + this.size - 1);
		}
	}
}
