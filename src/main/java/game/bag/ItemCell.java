package game.bag;

import game.actor2.Pickup;

import javax.microedition.lcdui.Graphics;

public class ItemCell {
    private Pickup item;
    private int count;
    private int row;
    private int slotCount;
    private int kindId;

    ItemCell() {
        this.item = null;
        this.count = 0;
    }

    Pickup getItem() {
        return this.item;
    }

    void setItem(Pickup item) {
        this.item = item;
    }

    int getKindId() {
        if (this.item == null) {
            return -1;
        }
        return this.item.itemInfo.id;
    }

    void setCount(int i) {
        this.count = i;
        if (this.count == 0) {
            this.item = null;
        }
    }

    void setPosition(int i, int j) {
        this.row = i;
        this.slotCount = j;
    }

    int getRow() {
        return this.row;
    }

    int getSlotCount() {
        return this.slotCount;
    }

	void consume(int amount) {
		if (this.count == -1) {
			return;
		}
		this.count -= amount;
		if (this.count <= 0) {
			this.count = 0;
			this.item = null;
		}
	}

    void use() {
        if (this.item == null) {
            return;
        }
        this.item.collect();
        consume(1);
        refresh();
    }

    int getCount() {
        return this.count;
    }

    void select() {
        if (this.item != null) {
            this.item.setSubState((byte)1);
        }
    }

    void deselect() {
        if (this.item != null) {
            this.item.setSubState((byte)2);
        }
    }

    void paint(Graphics g, boolean isSelected) {
        if (this.item == null) {
            return;
        }
        if (this.item.view == null) {
            return;
        }
        if (isSelected) {
            this.item.view.drawAt(g, this.row, this.slotCount - 4);
            this.item.view.advance();
        } else {
            this.item.view.drawItems(g, 0, 0, this.row + 10, this.slotCount + 20);
        }
        if (this.kindId <= 0) {
			return;
		}
		g.setColor(0, 0, 0);
		g.fillRect(this.row - 13, this.slotCount - ((this.kindId * 27) / this.item.itemInfo.step), 27, (this.kindId * 27) / this.item.itemInfo.step);
		this.kindId--;
    }

    boolean isEmpty() {
        return this.count == 0;
    }

    public void refresh() {
        if (this.item == null) {
            return;
        }
        if (this.item.itemInfo.step > 0) {
            this.kindId = this.item.itemInfo.step;
        }
    }

    // 冷却结束时返回 true
    public boolean isCoolingDown() {
        return kindId <= 0;
    }
}
