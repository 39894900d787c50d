/*
 * Plain record of one spawn entry, filled from a stream by readFrom. The read order is fixed:
 * eight shorts, two bytes and one boolean, 19 bytes in total, which must match the data exactly.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class SpawnPoint {
	public short id;
	public short triggerId;
	public byte layer;
	public short cellX;
	public short cellY;
	public byte facing;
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
		facing = stream.readByte();
		speed = stream.readShort();
		looping = stream.readBoolean();
		delay = stream.readShort();
		duration = stream.readShort();
		priority = stream.readShort();
	}
}
