/*
 * Holds one bag slot: the pickup, a stack count, a screen position and a cooldown counter. Count
 * and item stay linked, because setCount(0) and consume() both clear the item when the count
 * reaches zero, so an empty cell reports kind -1. use() collects the item, takes one from the
 * stack and restarts the cooldown. paint() draws the cooldown as a shrinking black overlay and
 * lowers it by one on each painted frame.
 */
package game.bag;

import game.actor2.Pickup;

import javax.microedition.lcdui.Graphics;

public class ItemCell {
    private Pickup item;
    private int count;
    private int x;
    private int y;
    private int cooldownLeft;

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

    /**
     * Returns -1 when no item is held; save() writes this value for empty cells.
     */
    int getKindId() {
        if (this.item == null) {
            return -1;
        }
        return this.item.itemInfo.id;
    }

    void setCount(int count) {
        this.count = count;
        if (this.count == 0) {
            this.item = null;
        }
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    int getX() {
        return this.x;
    }

    int getY() {
        return this.y;
    }

	void consume(int amount) {
		// A count of -1 is left untouched; other counts clamp at zero and clear the item.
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
            this.item.setDirection((byte)1);
        }
    }

    void deselect() {
        if (this.item != null) {
            this.item.setDirection((byte)2);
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
            this.item.view.drawAt(g, this.x, this.y - 4);
            this.item.view.advance();
        } else {
            this.item.view.drawItems(g, 0, 0, this.x + 10, this.y + 20);
        }
        if (this.cooldownLeft <= 0) {
			return;
		}
		g.setColor(0, 0, 0);
		// Overlay height is cooldownLeft*27/cooldown, ending at y: with cooldown 30 and 15 left it
		// is 13 pixels tall, from y-13 to y.
		g.fillRect(this.x - 13, this.y - ((this.cooldownLeft * 27) / this.item.itemInfo.cooldown), 27, (this.cooldownLeft * 27) / this.item.itemInfo.cooldown);
		this.cooldownLeft--;
    }

    boolean isEmpty() {
        return this.count == 0;
    }

    public void refresh() {
        if (this.item == null) {
            return;
        }
        if (this.item.itemInfo.cooldown > 0) {
            this.cooldownLeft = this.item.itemInfo.cooldown;
        }
    }

    // 冷却结束时返回 true
    public boolean isCooldownOver() {
        return cooldownLeft <= 0;
    }
}
