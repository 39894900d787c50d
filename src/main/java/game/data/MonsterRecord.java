/*
 * Loads one monster's combat and movement record from a stream in a fixed field order, resolving
 * its enemy type through the GameManager singleton during the read. Enemy types must therefore be
 * loaded before any monster record, because the lookup happens as soon as the type id is read.
 * Shot kinds come from an int-count-prefixed list read by readIntArray, and the radius is scaled
 * by 16 after loading.
 */
package game.data;

import game.GameManager;

import java.io.DataInputStream;
import java.io.IOException;

public class MonsterRecord {

	public short id;
	public EnemyType enemyType;
	public boolean canAttack;
	public short sightBelow;
	public boolean flying;
	public boolean immune;
	public short knockBackY;
	public boolean ranged;
	public boolean elite;
	public boolean canLeap;
	public boolean stunnable;
	public boolean sleeping;
	public short attack;
	public short sightAhead;
	public short leapRange;
	public short attackRange;
	public short walkStep;
	public short patrolStep;
	public short hpMax;
	public short leapWait;
	public short attackCooldown;
	public short downTime;
	public short manaReward;
	public short deathTriggerId;
	public int[] shotKinds;
	public short tier;
	public int dropPackageId;
	public short radius;
	public short spriteWidth;
	public short spriteHeight;
	public short knockBackX;
	public short attackAnim;
	public short deathAnim;

	public MonsterRecord() {
	}

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		int typeId = stream.readInt();
		// Only the looked-up object is kept; the raw type id is not stored.
		this.enemyType = GameManager.getInstance().findEnemyType(typeId);

		this.canAttack = stream.readBoolean();
		this.sightBelow = stream.readShort();
		this.flying = stream.readBoolean();
		this.immune = stream.readBoolean();
		this.knockBackY = stream.readShort();
		this.ranged = stream.readBoolean();
		this.elite = stream.readBoolean();
		this.canLeap = stream.readBoolean();
		this.stunnable = stream.readBoolean();
		this.sleeping = stream.readBoolean();
		this.attack = stream.readShort();
		this.sightAhead = stream.readShort();
		this.leapRange = stream.readShort();
		this.attackRange = stream.readShort();
		this.walkStep = stream.readShort();
		this.patrolStep = stream.readShort();
		this.hpMax = stream.readShort();
		this.leapWait = stream.readShort();
		this.attackCooldown = stream.readShort();
		this.downTime = stream.readShort();
		this.manaReward = stream.readShort();
		this.deathTriggerId = stream.readShort();
		// This list's length is an int, unlike the short counts elsewhere in these records; a
		// negative length throws NegativeArraySizeException.
		readIntArray(stream);
		this.tier = stream.readShort();
		this.dropPackageId = stream.readInt();
		this.radius = stream.readShort();
		// The short between radius and sprite width is read and discarded to keep the layout
		// aligned.
		stream.readShort();
		// A stream radius of 3 becomes 48; the product is cast to short, so stream values above
		// 2047 wrap negative.
		this.radius = (short) (this.radius * 16);
		this.spriteWidth = stream.readShort();
		this.spriteHeight = stream.readShort();
		this.knockBackX = stream.readShort();
		this.attackAnim = stream.readShort();
		this.deathAnim = stream.readShort();
	}

	private void readIntArray(DataInputStream stream) throws IOException {
		int length = stream.readInt();
		this.shotKinds = new int[length];
		for (int i = 0; i < length; i++) {
			this.shotKinds[i] = stream.readInt();
		}
	}
}
