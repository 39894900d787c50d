/*
 * Reads one weapon type from a stream; type 3 records end after id and type, while every other
 * type carries shot, cost and motion values and a count-prefixed angle list. Its static keys are
 * String.hashCode values of fixed names, equal to the same-named keys in the prop and shot
 * classes.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class WeaponType {

	public int id;
	public short type;
	public int shotTypeId;
	public short manaCost;
	public short range;
	public short attack;
	public short knockBack;
	public short speed;
	public short duration;
	public short angleCount;
	public short[] angles;
	public short acceleration;
	public static final int QUAN_TOU = "quanTou".hashCode();
	public static final int SHI_TOU = "shiTou".hashCode();
	public static final int HUA_BAN = "huaBan".hashCode();
	public static final int CUI_XIAO = "cuiXiao".hashCode();
	public static final int JING_XIE = "jingXie".hashCode();
	public static final int HUO_CHAN = "huoChan".hashCode();

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readInt();
		this.type = stream.readShort();

		// 类型为3时无后续数据
		if (this.type == 3) {
			return;
		}

		// After the early return for type 3, angles stays null and every numeric field stays 0, so
		// callers must check the type before using them.
		this.shotTypeId = stream.readInt();
		this.manaCost = stream.readShort();
		this.range = stream.readShort();
		this.attack = stream.readShort();
		this.knockBack = stream.readShort();
		this.speed = stream.readShort();
		this.duration = stream.readShort();
		this.angleCount = stream.readShort();
		this.angles = new short[this.angleCount];

		for (int i = 0; i < this.angleCount; i++) {
			this.angles[i] = stream.readShort();
		}

		this.acceleration = stream.readShort();
	}
}
