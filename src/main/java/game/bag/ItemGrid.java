/*
 * Manages a grid of ItemCell slots kept column-major in one array, with two ScrollWindow cursors
 * tracking the focused column and row. init() must run before the other calls, since it builds the
 * cursors and fills the cells. addNewItem() and addItem() first top up same-kind stacks, then
 * spill into empty cells; lacksSpaceFor() predicts whether an amount fits. handleInput() moves
 * focus inside the grid or, at an edge, hands it to a linked neighbour grid through BagScreen;
 * save() and load() persist kind and count per cell.
 */
package game.bag;

import game.EntityRegistry;
import game.MainCanvas;
import game.actor2.Pickup;
import game.script.ScrollWindow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ItemGrid {
	private byte kind;
	public ScrollWindow columnCursor;
	public ScrollWindow rowCursor;
	private ItemCell[] cells;
	private int columns;
	private int rows;
	private int cellWidth;
	private int cellHeight;
	protected ItemGrid leftNeighbor;
	protected ItemGrid rightNeighbor;
	protected ItemGrid upNeighbor;
	protected ItemGrid downNeighbor;

	public ItemGrid(byte kind) {
		this.kind = kind;
	}

	public void resetCursors() {
		this.rowCursor.reset();
		this.columnCursor.reset();
	}

	public int getColumn() {
		return this.columnCursor.getPosition();
	}

	public int getFirstVisibleColumn() {
		return this.columnCursor.getStart();
	}

	public int getLastVisibleColumn() {
		return this.columnCursor.getEnd();
	}

	public int getRowIndex() {
		return this.rowCursor.getPosition();
	}

	public int getFirstVisibleRow() {
		return this.rowCursor.getStart();
	}

	public int getLastVisibleRow() {
		return this.rowCursor.getEnd();
	}

	public boolean isFirstColumn() {
		return this.columnCursor.getPosition() == 0;
	}

	public boolean isLastColumn() {
		return this.columnCursor.getPosition() == this.columnCursor.getSize() - 1;
	}

	public boolean isFirstRow() {
		return this.rowCursor.getPosition() == 0;
	}

	public boolean isLastRow() {
		return this.rowCursor.getPosition() == this.rowCursor.getSize() - 1;
	}

	public ItemCell getCell(int column, int row) {
		return this.cells[indexOf(column, row)];
	}

	private int indexOf(int column, int row) {
		// Column-major layout: with 4 rows, column 2 row 1 maps to index 9.
		return (column * this.rows) + row;
	}

	public int currentIndex() {
		return indexOf(getColumn(), getRowIndex());
	}

	public ItemCell[] getCells() {
		return this.cells;
	}

	public void setCells(ItemCell[] cells) {
		this.cells = cells;
	}

	public ItemCell currentCell() {
		return getCell(getColumn(), getRowIndex());
	}

	public Vector findCellsOfKind(int kindId) {
		Vector result = new Vector();
		for (int i = 0; i < this.cells.length; i++) {
			if (this.cells[i].getKindId() == kindId && !this.cells[i].isEmpty()) {
				result.addElement(this.cells[i]);
			}
		}
		return result;
	}

	private int firstEmptyIndex() {
		for (int i = 0; i < this.cells.length; i++) {
			if (this.cells[i].isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	public int countEmpty() {
		int count = 0;
		for (int i = 0; i < this.cells.length; i++) {
			if (this.cells[i].isEmpty()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The stack limit per kind comes from getSpriteIndex. Pass one walks cells from the last index
	 * down, filling same-kind stacks below the limit. Pass two splits the rest into limit-sized
	 * chunks, reusing source to carry each one, and puts each in the first empty cell. With limit
	 * 10, a stack of 7 and 15 added, the stack becomes 10, then new cells get 10 and 2. Returns
	 * the index of the last cell written, or -1 if none was written or the last chunk found no
	 * empty cell.
	 */
	public int addItem(ItemCell source) {
		int result = -1;
		int cap = EntityRegistry.getInstance().getSpriteIndex(source.getKindId());
		int remaining = source.getCount();
		int i = this.cells.length;
		while (--i >= 0) {
			ItemCell cell = this.cells[i];
			if (cell.getKindId() == source.getKindId()) {
				int existing = cell.getCount();
				if (existing < cap) {
					result = i;
					int total = existing + remaining;
					if (total <= cap) {
						cell.setCount(total);
						remaining = 0;
						break;
					}
					cell.setCount(cap);
					remaining = total - cap;
				}
			}
		}
		while (remaining > 0) {
			if (remaining > cap) {
				source.setCount(cap);
				remaining -= cap;
			} else {
				source.setCount(remaining);
				remaining = 0;
			}
			result = addToSlot(source);
		}
		return result;
	}

	/**
	 * Creates a fresh entity for the kind instead of storing source's item. Returns -1 and changes
	 * nothing when no cell is empty.
	 */
	public int addToSlot(ItemCell source) {
		int slot = firstEmptyIndex();
		if (slot >= 0) {
			Pickup item = EntityRegistry.getInstance().createEntity(
					source.getKindId());
			this.cells[slot].setItem(item);
			this.cells[slot].setCount(source.getCount());
		}
		return slot;
	}

	/**
	 * Cursor windows are sized from the counts and cell sizes. The cells array is rebuilt, so
	 * earlier contents are discarded.
	 */
	public void init(int columns, int rows, int cellWidth, int cellHeight) {
		this.columns = columns;
		this.rows = rows;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.rowCursor = new ScrollWindow(rows, cellHeight);
		this.columnCursor = new ScrollWindow(columns, cellWidth);
		this.cells = new ItemCell[columns * rows];
		fillCells();
		resetCursors();
	}

	public void moveCursorTo(int column, int row) {
		this.rowCursor.seek(row);
		this.columnCursor.seek(column);
	}

	public void fillCells() {
		for (int i = 0; i < this.cells.length; i++) {
			this.cells[i] = new ItemCell();
		}
	}

	public boolean lacksSpaceFor(Pickup item, int count) {
		return lacksSpace(item.itemInfo.id, count);
	}

    // 剩余空间不足以容纳指定数量的该物品时返回 true
    private boolean lacksSpace(int kindId, int amount) {
        int freeCount = countEmpty();
        Vector sameKind = findCellsOfKind(kindId);
        int limit = EntityRegistry.getInstance().getSpriteIndex(kindId);
        int space = freeCount * limit;
        for (int i = 0; i < sameKind.size(); i++) {
            space += limit - ((ItemCell) sameKind.elementAt(i)).getCount();
        }
        return space < amount;
    }

	public void activateCurrent() {
		currentCell().deselect();
	}

	public void selectCurrent() {
		currentCell().select();
	}

	public boolean isCurrentEmpty() {
		return currentCell().isEmpty();
	}

	/**
	 * Wraps the pickup in a temporary cell given direction 1 by select(), then delegates to
	 * addItem.
	 */
	public int addNewItem(Pickup item, int count, boolean flag) {
		ItemCell cell = new ItemCell();
		cell.setItem(item);
		cell.setCount(count);
		cell.select();
		return addItem(cell);
	}

	public void linkNeighbors(ItemGrid left, ItemGrid right, ItemGrid up, ItemGrid down) {
		this.leftNeighbor = left;
		this.rightNeighbor = right;
		this.upNeighbor = up;
		this.downNeighbor = down;
	}

	/**
	 * Both grids' cursors go back to their start, and the cell at this grid's reset position gets
	 * direction 1 before BagScreen switches to target with state 2. Returns false with no side
	 * effects when no neighbour is linked, which lets handleInput fall back to moving inside the
	 * grid.
	 */
	protected boolean moveTo(ItemGrid target) {
		if (target == null) {
			return false;
		}
		resetCursors();
		target.resetCursors();
		selectCurrent();
		BagScreen.getInstance().setGrid(target);
		BagScreen.getInstance().setState((byte) 2);
		return true;
	}

	/**
	 * Reads a short cell count, then an int kind and a byte amount for each cell. Cells with
	 * amount 0 stay empty, and the loaded array replaces the current one whatever its length.
	 */
	public void load(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		ItemCell[] loaded = new ItemCell[count];
		for (int i = 0; i < count; i++) {
			loaded[i] = new ItemCell();
			int kindId = stream.readInt();
			byte amount = stream.readByte();
			if (amount != 0) {
				loaded[i].setItem(EntityRegistry.getInstance().createEntity(
						kindId));
				loaded[i].setCount(amount);
			}
		}
		setCells(loaded);
	}

	/**
	 * Mirror of load(): empty cells are written as kind -1 with count 0.
	 */
	public void save(DataOutputStream stream) throws IOException {
		ItemCell[] current = getCells();
		int length = current.length;
		stream.writeShort(length);
		for (int i = 0; i < length; i++) {
			ItemCell cell = current[i];
			stream.writeInt(cell.getKindId());
			stream.writeByte(cell.getCount());
		}
	}

	/**
	 * Each arrow first gives the focused cell direction 1. It then moves the cursor one step and
	 * gives the new cell direction 2. At the matching edge with a linked neighbour, it moves focus
	 * there and marks the neighbour's current cell instead. Returns true when an arrow was
	 * handled.
	 */
	public boolean handleInput() {
		if (MainCanvas.isLeftPressed()) {
			selectCurrent();
			// The order of the tests matters: moveTo is tried only in the first column, and a
			// false result falls through to retreat.
			if (!isFirstColumn() || !moveTo(this.leftNeighbor)) {
				this.columnCursor.retreat(1);
				activateCurrent();
			} else {
				this.leftNeighbor.activateCurrent();
			}
			return true;
		}
		if (MainCanvas.isRightPressed()) {
			selectCurrent();
			if (isLastColumn()) {
				if (moveTo(this.rightNeighbor)) {
					this.rightNeighbor.activateCurrent();
					return true;
				}
			}
			this.columnCursor.advance(1);
			activateCurrent();
			return true;
		}
		if (MainCanvas.isUpPressed()) {
			selectCurrent();
			if (!isFirstRow() || !moveTo(this.upNeighbor)) {
				this.rowCursor.retreat(1);
				activateCurrent();
			} else {
				this.upNeighbor.activateCurrent();
			}
			return true;
		}
		if (MainCanvas.isDownPressed()) {
			selectCurrent();
			if (!isLastRow() || !moveTo(this.downNeighbor)) {
				this.rowCursor.advance(1);
				activateCurrent();
			} else {
				this.downNeighbor.activateCurrent();
			}
			return true;
		}
		return false;
	}
}
