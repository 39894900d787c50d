package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class ItemRecord {

	public int id;
	public short type;
	public int price;
	public short level;
	public short rank;
	public short attack;
	public short defense;
	public short speed;
	public short duration;
	public short effectCount;
	public short[] effects;
	public short extra;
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

		this.price = stream.readInt();
		this.level = stream.readShort();
		this.rank = stream.readShort();
		this.attack = stream.readShort();
		this.defense = stream.readShort();
		this.speed = stream.readShort();
		this.duration = stream.readShort();
		this.effectCount = stream.readShort();
		this.effects = new short[this.effectCount];

		for (int i = 0; i < this.effectCount; i++) {
			this.effects[i] = stream.readShort();
		}

		this.extra = stream.readShort();
	}
}
