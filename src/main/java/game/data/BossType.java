/*
 * Holds one boss's stats, filled by readData from a stream of shorts read in a fixed order; the
 * read order is the record layout, so moving one read shifts every later field.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class BossType {

	public short id;
	public short imageId;
	public short mapId;
	public short[] items;
	public int health;
	public int stock;
	public int attack1HitFrame;
	public int attack2HitFrame;
	public int attack3HitFrame;
	public int attack1Damage;
	public int attack2Damage;
	public int attack3Damage;
	public int attack1KnockBack = 0;
	public int attack2KnockBack = 5;
	public int attack3KnockBack = 10;

	public void readData(DataInputStream ds) throws IOException {
		this.id = ds.readShort();
		this.imageId = ds.readShort();
		// Map id and the three hit frames are stored one less than their stream value, so a stream
		// value of 1 becomes 0.
		this.mapId = (short) (ds.readShort() - 1);
		short count = ds.readShort();
		this.items = new short[count];

		for (int i = 0; i < count; i++) {
			this.items[i] = ds.readShort();
		}

		this.health = ds.readShort();
		this.stock = ds.readShort();
		this.attack1HitFrame = ds.readShort() - 1;
		this.attack2HitFrame = ds.readShort() - 1;
		this.attack3HitFrame = ds.readShort() - 1;
		this.attack1Damage = ds.readShort();
		this.attack2Damage = ds.readShort();
		this.attack3Damage = ds.readShort();
		this.attack1KnockBack = ds.readShort();
		this.attack2KnockBack = ds.readShort();
		this.attack3KnockBack = ds.readShort();
	}
}
