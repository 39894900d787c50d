package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class AnimRecord {

	public short id;
	public short loops;
	public short frameCount;
	public short[] frames;

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		this.loops = stream.readShort();
		this.frameCount = stream.readShort();
		this.frames = new short[this.frameCount];

		for (int i = 0; i < this.frameCount; i++) {
			this.frames[i] = stream.readShort();
		}
	}

	public int getFrame(int index) {
		return this.frames[index];
	}
}
