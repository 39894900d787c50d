package app.gfx;

import app.geom.Point;
import app.geom.Rect;

/**
 * This class arranges images into cells in the rectangular grid.
 */
public class TileGrid {

	private Point[][] cells;
	private int counterY;
	private int counterX;
	private int xOffset;
	private int yOffset;
	private int columnWidth;
	private int rowHeight;
	private int columnSpacing;
	private int rowSpacing;
	private boolean dirty;

	public TileGrid(int counterY, int counterX) {
		this.counterY = counterY;
		this.counterX = counterX;
		cells = new Point[counterY][counterX];
		dirty = true;
	}

	public void setSpacing(int spacingX, int spacingY) {
		columnSpacing = spacingX;
		rowSpacing = spacingY;
		dirty = true;
	}

	public void setOrigin(int xOffset, int yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		dirty = true;
	}

	public void setMargin(int columnWidth, int rowHeight) {
		this.columnWidth = columnWidth;
		this.rowHeight = rowHeight;
		dirty = true;
	}

	private void rebuild() {
		int xStep = columnSpacing + columnWidth;
		int yStep = rowSpacing + rowHeight;
		for (int row = 0; row < counterY; ++row) {
			for (int column = 0; column < counterX; ++column) {
				cells[row][column] = new Point();
				cells[row][column].x = xStep * column + xOffset;
				cells[row][column].y = yStep * row + yOffset;
			}
		}
	}

	public Point getCell(int row, int column) {
		if (dirty) {
			rebuild();
			dirty = false;
		}
		return cells[row][column];
	}

	public void loadCellRect(int row, int column, Rect rect) {
		Point p = getCell(row, column);
		rect.setBounds(p.x, p.y, columnSpacing, rowSpacing);
	}

	/**
	 * Treat grid cells as plain list.
	 *
	 * @param index cell index.
	 */
	public void loadIndexRect(int index, Rect rect) {
		int row = getRow(index);
		int column = getColumn(index);
		loadCellRect(row, column, rect);
	}
	
	public int getRow(int index) {
		return index / counterX;
	}

	public int getColumn(int index) {
		return index % counterX;
	}
	
	public int getCellWidth() {
		return columnSpacing;
	}

	public int getCellHeight() {
		return rowSpacing;
	}

}
