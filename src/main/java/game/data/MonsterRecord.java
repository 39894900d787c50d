package game.data;

import game.GameManager;

import java.io.DataInputStream;
import java.io.IOException;

public class MonsterRecord {

	public short id;
	public FrameData item;
	public boolean canDrop;
	public short exp;
	public boolean flying;
	public boolean immune;
	public short speed;
	public boolean ranged;
	public boolean elite;
	public boolean aggressive;
	public boolean stunnable;
	public boolean sleeping;
	public short attack;
	public short defense;
	public short magic;
	public short agility;
	public short hitRate;
	public short dodge;
	public short hpMax;
	public short level;
	public short mp;
	public short gold;
	public short rewardExp;
	public short rewardGold;
	public int[] skills;
	public short tier;
	public int skillId;
	public short radius;
	public short spriteWidth;
	public short spriteHeight;
	public short animIndex;
	public short attackAnim;
	public short deathAnim;

	public MonsterRecord() {
	}

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		int itemId = stream.readInt();
		this.item = GameManager.getInstance().findEnemyType(itemId);

		this.canDrop = stream.readBoolean();
		this.exp = stream.readShort();
		this.flying = stream.readBoolean();
		this.immune = stream.readBoolean();
		this.speed = stream.readShort();
		this.ranged = stream.readBoolean();
		this.elite = stream.readBoolean();
		this.aggressive = stream.readBoolean();
		this.stunnable = stream.readBoolean();
		this.sleeping = stream.readBoolean();
		this.attack = stream.readShort();
		this.defense = stream.readShort();
		this.magic = stream.readShort();
		this.agility = stream.readShort();
		this.hitRate = stream.readShort();
		this.dodge = stream.readShort();
		this.hpMax = stream.readShort();
		this.level = stream.readShort();
		this.mp = stream.readShort();
		this.gold = stream.readShort();
		this.rewardExp = stream.readShort();
		this.rewardGold = stream.readShort();
		readIntArray(stream);
		this.tier = stream.readShort();
		this.skillId = stream.readInt();
		this.radius = stream.readShort();
		stream.readShort();
		this.radius = (short) (this.radius * 16);
		this.spriteWidth = stream.readShort();
		this.spriteHeight = stream.readShort();
		this.animIndex = stream.readShort();
		this.attackAnim = stream.readShort();
		this.deathAnim = stream.readShort();
	}

	private void readIntArray(DataInputStream stream) throws IOException {
		int length = stream.readInt();
		this.skills = new int[length];
		for (int i = 0; i < length; i++) {
			this.skills[i] = stream.readInt();
		}
	}
}
