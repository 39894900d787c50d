/*
 * Describes one item type read from a stream: a fixed block of fields, followed by four extra
 * fields only for kind 8. The static keys are the String.hashCode values of fixed names, computed
 * once at class load; because Java defines that hash, a name always gives the same key, and names
 * shared with the weapon and shot classes give equal keys there too. Most accessors return the
 * single amount field under different names.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class PropType {

	public static final int KEY0 = "key0".hashCode();
	public static final int KEY1 = "key1".hashCode();
	public static final int KEY2 = "key2".hashCode();
	public static final int KEY3 = "key3".hashCode();
	public static final int JIN_BI = "jinBi".hashCode();
	public static final int JIN_BI2 = "jinBi2".hashCode();
	public static final int HP1 = "hp1".hashCode();
	public static final int HP2 = "hp2".hashCode();
	public static final int SP1 = "sp1".hashCode();
	public static final int SP2 = "sp2".hashCode();
	public static final int JIN_LING_ZI = "jinLingZi".hashCode();
	public static final int LING_LONG_PEI = "lingLongPei".hashCode();
	public static final int DING_SHEN_FU = "dingShenFu".hashCode();
	public static final int HU_GU_JIU = "huGuJiu".hashCode();
	public static final int CUI_XIAO = "cuiXiao".hashCode();
	public static final int JING_XIE = "jingXie".hashCode();
	public static final int HUO_CHAN = "huoChan".hashCode();
	public int id;
	public int kind;
	public String title;
	public int iconIndex;
	public int boxFrame;
	public int animIndex;
	public int cost;
	public String hint;
	public int cooldown;
	public boolean visible;
	public boolean enabled;
	public boolean stackable;
	public boolean locked;
	public int amount;
	public int order;
	public int extraA;
	public boolean extraFlag;
	public int extraB;
	public int extraC;

	public void readData(DataInputStream stream) throws IOException {
		this.id = stream.readInt();
		this.kind = stream.readShort();
		this.title = stream.readUTF();
		this.iconIndex = stream.readShort();
		// Box frame and animation index are stored one less than the stream value and passed
		// through a short cast, so a stream 0 gives -1.
		this.boxFrame = (short) (stream.readShort() - 1);
		this.animIndex = (short) (stream.readShort() - 1);
		this.cost = stream.readShort();
		this.hint = stream.readUTF();
		this.cooldown = stream.readShort();
		this.visible = stream.readBoolean();
		this.enabled = stream.readBoolean();
		this.stackable = stream.readBoolean();
		this.locked = stream.readBoolean();
		this.amount = stream.readShort();
		this.order = stream.readShort();

		// For any other kind the extra fields are not in the stream and keep their defaults of 0
		// and false.
		if (this.kind == 8) {
			this.extraA = stream.readShort();
			this.extraFlag = stream.readBoolean();
			this.extraB = stream.readShort();
			this.extraC = stream.readInt();
		}
	}

	public int getStat() {
		return this.amount;
	}

	/**
	 * The index is ignored; the cost is always 2.
	 */
	public int getCost(int index) {
		return 2;
	}

	public int getCount() {
		return this.amount;
	}

	public int getLevel() {
		return this.amount;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getValue() {
		return this.amount;
	}

	public int getMaxValue() {
		return this.amount;
	}
}
