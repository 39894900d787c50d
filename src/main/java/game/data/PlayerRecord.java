package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class PlayerRecord extends ShopRecord {

	public int hp;
	public int mp;
	public int atk;
	public int def;
	public int spd;
	public int agi;
	public int luck;
	public int crit;
	public int dodge;
	public int block;
	public int exp;
	public int gold;

	public PlayerRecord() {
	}

	public void readData(DataInputStream ds) throws IOException {
		super.readData(ds);
		// Fixed values replace the ones just loaded.
		super.costItem = 21;
		super.rewardItem = 14;
		super.unlockItem = 16;
		this.hp = 26;
		this.mp = 31;
		this.atk = 50;
		this.def = 83;
		super.rate = 5;
		super.minLevel = 6;
		super.maxLevel = 7;
		this.spd = 7;
		this.agi = 7;
		this.luck = 7;
		this.crit = 7;
		super.discount = 0;
		super.refresh = 0;
		super.limit = 0;
		this.dodge = 0;
		this.block = 0;
		this.exp = 10;
		this.gold = 10;
	}
}
