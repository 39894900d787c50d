package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class BoneRecord {

	public int id;
	public short kind;
	public short group;
	public short level;
	public short size;
	public short parent;
	public short weight;
	public short[] links;
	public static final int CHANG_MAO = "changMao".hashCode();
	public static final int GU_TOU = "guTou".hashCode();
	public static final int HUA_BAN = "huaBan".hashCode();

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readInt();
		this.kind = stream.readShort();
		this.group = stream.readShort();
		this.level = stream.readShort();
		this.size = stream.readShort();
		this.parent = (short) (stream.readShort() - 1);
		this.weight = stream.readShort();
		short count = stream.readShort();
		this.links = new short[count];

		for (int i = 0; i < count; i++) {
			short value = (short) (stream.readShort() - 1);
			this.links[i] = (short) (value + this.size - 1);
		}
	}
}
