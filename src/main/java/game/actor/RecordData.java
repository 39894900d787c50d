package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class RecordData {
	public short id;
	public short triggerId;
	public byte layer;
	public short cellX;
	public short cellY;
	public byte flags;
	public short speed;
	public boolean looping;
	public short delay;
	public short duration;
	public short priority;

	public void readFrom(DataInputStream stream) throws IOException {
		id = stream.readShort();
		triggerId = stream.readShort();
		layer = stream.readByte();
		cellX = stream.readShort();
		cellY = stream.readShort();
		flags = stream.readByte();
		speed = stream.readShort();
		looping = stream.readBoolean();
		delay = stream.readShort();
		duration = stream.readShort();
		priority = stream.readShort();
	}
}
