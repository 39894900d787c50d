package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class FrameTable {

	public short id;
	public byte kind;
	public byte mode;

	public short indexCount;
	public short[] indices;
	public short extra;

	public short pairCount;
	public short[] xs;
	public short[] ys;

	public FrameTable() {
	}

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		this.kind = stream.readByte();
		stream.readShort();
		this.mode = stream.readByte();
		stream.readByte();
		this.indexCount = stream.readShort();
		this.indices = new short[this.indexCount];

		for (int i = 0; i < this.indexCount; i++) {
			this.indices[i] = stream.readShort();
		}

		this.extra = stream.readShort();
		this.pairCount = stream.readShort();
		this.xs = new short[this.pairCount];
		this.ys = new short[this.pairCount];

		for (int i2 = 0; i2 < this.pairCount; i2++) {
			this.xs[i2] = stream.readShort();
			this.ys[i2] = stream.readShort();
			stream.readByte();
		}
	}
}
