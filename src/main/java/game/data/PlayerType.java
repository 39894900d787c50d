/*
 * Holds the player's tunable combat and movement values, read from a stream by readData and
 * duplicated by copy. Combo and skill hits are each stored as three parallel arrays (hit frame,
 * damage, force) sharing one index, so an entry's values must be read and written together. copy
 * builds a separate object with new arrays, so editing one instance's arrays leaves the other
 * unchanged; it needs readData to have run first, because it reads skillHitFrames.length.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class PlayerType {

	public byte guardAmount;
	public short slamHitFrame;
	public short spawnRate;
	public short spawnMax;
	public short weather;
	public short music;
	public short lightLevel;
	public short slamDamage;
	public short slamForce;
	public short bodyWidth;
	public short bodyHeight;
	public short damagePercent;
	public short bossId;
	public int comboHitCount;
	public short[] comboHitFrames;
	public short[] comboDamage;
	public short[] comboForce;
	public short gateId;
	public short gateX;
	public short gateY;
	public short[] skillHitFrames;
	public short[] skillDamage;
	public short[] skillForce;
	public short runSpeed;
	public short groundBoxFrame;
	public short airBoxFrame;
	public int stepSpeed;
	public short ledgeScanStart;
	public short guardJumpLift;
	public short jumpLift;
	public short knockBackX;
	public short knockBackY;
	public short searchWidth;
	public short searchHeight;
	public short jumpSpeedX;
	public short jumpSpeedY;
	public short ledgeScanEnd;
	public short baseHealth;
	public short baseMana;
	public short delay;

	public PlayerType() {
	}

	public void readData(DataInputStream stream) throws IOException {
		this.guardAmount = stream.readByte();
		// Hit frames here and in both hit lists are stored one less than the stream value and cast
		// back to short, so a stream 0 becomes -1.
		this.slamHitFrame = (short) (stream.readShort() - 1);
		this.slamDamage = stream.readShort();
		this.slamForce = stream.readShort();
		this.bodyWidth = stream.readShort();
		this.bodyHeight = stream.readShort();
		this.damagePercent = stream.readShort();

		this.comboHitCount = stream.readShort();
		this.comboHitFrames = new short[this.comboHitCount];
		this.comboDamage = new short[this.comboHitCount];
		this.comboForce = new short[this.comboHitCount];

		// Each combo hit is read as an interleaved triple of frame, damage and force, so the
		// stream holds comboHitCount triples in a row.
		for (int i = 0; i < this.comboHitCount; i++) {
			this.comboHitFrames[i] = (short) (stream.readShort() - 1);
			this.comboDamage[i] = stream.readShort();
			this.comboForce[i] = stream.readShort();
		}

		// The skill count is kept only as the array lengths, which is why copy takes it from
		// skillHitFrames.length.
		short skillCount = stream.readShort();
		this.skillHitFrames = new short[skillCount];
		this.skillDamage = new short[skillCount];
		this.skillForce = new short[skillCount];

		for (int i2 = 0; i2 < skillCount; i2++) {
			this.skillHitFrames[i2] = (short) (stream.readShort() - 1);
			this.skillDamage[i2] = stream.readShort();
			this.skillForce[i2] = stream.readShort();
		}

		this.runSpeed = stream.readShort();
		this.groundBoxFrame = stream.readShort();
		this.airBoxFrame = stream.readShort();
		this.stepSpeed = stream.readShort();
		this.ledgeScanStart = stream.readShort();
		this.guardJumpLift = stream.readShort();
		this.jumpLift = stream.readShort();
		this.knockBackX = stream.readShort();
		this.knockBackY = stream.readShort();
		this.searchWidth = stream.readShort();
		this.searchHeight = stream.readShort();
		this.jumpSpeedX = stream.readShort();
		this.jumpSpeedY = stream.readShort();
		this.ledgeScanEnd = stream.readShort();
		this.baseHealth = stream.readShort();
		this.baseMana = stream.readShort();
		// Delay is not part of the stream; every loaded record gets 60, and copy carries that
		// value over.
		this.delay = 60;
	}

	public PlayerType copy() {
		PlayerType other = new PlayerType();
		other.guardAmount = this.guardAmount;
		other.slamHitFrame = this.slamHitFrame;
		other.slamDamage = this.slamDamage;
		other.slamForce = this.slamForce;
		other.bodyWidth = this.bodyWidth;
		other.bodyHeight = this.bodyHeight;
		other.damagePercent = this.damagePercent;
		// The combo arrays are sized from comboHitCount, which must match the source arrays'
		// length or the loop below overruns them.
		other.comboHitCount = this.comboHitCount;
		other.comboHitFrames = new short[this.comboHitCount];
		other.comboDamage = new short[this.comboHitCount];
		other.comboForce = new short[this.comboHitCount];

		for (int i = 0; i < this.comboHitCount; i++) {
			other.comboHitFrames[i] = this.comboHitFrames[i];
			other.comboDamage[i] = this.comboDamage[i];
			other.comboForce[i] = this.comboForce[i];
		}

		// The skill arrays are sized from the source array length rather than a stored count, so
		// the copy matches whatever arrays this instance holds.
		int skillCount = this.skillHitFrames.length;
		other.skillHitFrames = new short[skillCount];
		other.skillDamage = new short[skillCount];
		other.skillForce = new short[skillCount];

		for (int i2 = 0; i2 < skillCount; i2++) {
			other.skillHitFrames[i2] = this.skillHitFrames[i2];
			other.skillDamage[i2] = this.skillDamage[i2];
			other.skillForce[i2] = this.skillForce[i2];
		}

		other.runSpeed = this.runSpeed;
		other.groundBoxFrame = this.groundBoxFrame;
		other.airBoxFrame = this.airBoxFrame;
		other.stepSpeed = this.stepSpeed;
		other.ledgeScanStart = this.ledgeScanStart;
		other.guardJumpLift = this.guardJumpLift;
		other.jumpLift = this.jumpLift;
		other.knockBackX = this.knockBackX;
		other.knockBackY = this.knockBackY;
		other.searchWidth = this.searchWidth;
		other.searchHeight = this.searchHeight;
		other.jumpSpeedX = this.jumpSpeedX;
		other.jumpSpeedY = this.jumpSpeedY;
		other.ledgeScanEnd = this.ledgeScanEnd;
		other.baseHealth = this.baseHealth;
		other.baseMana = this.baseMana;
		other.delay = this.delay;
		return other;
	}
}
