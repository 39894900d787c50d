package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordData {
	public short originX;
	public short originY;
	public byte layer;
	public short width;
	public short height;
	public byte flags;
	public short speed;
	public boolean looping;
	public short delay;
	public short duration;
	public short priority;

	public void readFrom(DataInputStream stream) throws IOException {
		originX = stream.readShort();
		originY = stream.readShort();
		layer = stream.readByte();
		width = stream.readShort();
		height = stream.readShort();
		flags = stream.readByte();
		speed = stream.readShort();
		looping = stream.readBoolean();
		delay = stream.readShort();
		duration = stream.readShort();
		priority = stream.readShort();
	}
}
