package game.data;

import java.io.DataInputStream;
import java.io.IOException;

public class ShopRecord {

	public short shopId;
	public short type;
	public short mapId;
	public short[] items;
	public int price;
	public int stock;
	public int costItem;
	public int rewardItem;
	public int unlockItem;
	public int rate;
	public int minLevel;
	public int maxLevel;
	public int discount = 0;
	public int refresh = 5;
	public int limit = 10;

	public void readData(DataInputStream ds) throws IOException {
		this.shopId = ds.readShort();
		this.type = ds.readShort();
		this.mapId = (short) (ds.readShort() - 1);
		short count = ds.readShort();
		this.items = new short[count];

		for (int i = 0; i < count; i++) {
			this.items[i] = ds.readShort();
		}

		this.price = ds.readShort();
		this.stock = ds.readShort();
		this.costItem = ds.readShort() - 1;
		this.rewardItem = ds.readShort() - 1;
		this.unlockItem = ds.readShort() - 1;
		this.rate = ds.readShort();
		this.minLevel = ds.readShort();
		this.maxLevel = ds.readShort();
		this.discount = ds.readShort();
		this.refresh = ds.readShort();
		this.limit = ds.readShort();
	}
}
