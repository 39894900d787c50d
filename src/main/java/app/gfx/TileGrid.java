/*
 * Computes the top-left positions of cells in a rows by columns grid, each cell stepped by its
 * size plus margin from an origin. The setters only mark the grid dirty, and positions are
 * recomputed on the next getCell, so several setter calls in a row cost a single rebuild. The
 * flat-index methods map an index onto the grid row by row.
 */
package app.gfx;

import app.geom.Point;
import app.geom.Rect;

/**
 * This class arranges images into cells in the rectangular grid.
 */
public class TileGrid {

	private Point[][] cells;
	private int rows;
	private int columns;
	private int xOffset;
	private int yOffset;
	private int columnMargin;
	private int rowMargin;
	private int cellWidth;
	private int cellHeight;
	/**
	 * Set by the constructor and every setter, and cleared in getCell once rebuild has run.
	 */
	private boolean dirty;

	public TileGrid(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		cells = new Point[rows][columns];
		dirty = true;
	}

	public void setCellSize(int width, int height) {
		cellWidth = width;
		cellHeight = height;
		dirty = true;
	}

	public void setOrigin(int xOffset, int yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		dirty = true;
	}

	public void setMargin(int columnMargin, int rowMargin) {
		this.columnMargin = columnMargin;
		this.rowMargin = rowMargin;
		dirty = true;
	}

	private void rebuild() {
		int xStep = cellWidth + columnMargin;
		int yStep = cellHeight + rowMargin;
		for (int row = 0; row < rows; ++row) {
			for (int column = 0; column < columns; ++column) {
				// Each rebuild makes new Points, so Points returned earlier keep their old
				// coordinates. Example: cellWidth 16, columnMargin 2, xOffset 4 put column 3 at 4
				// + 18 * 3 = 58.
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
		rect.setBounds(p.x, p.y, cellWidth, cellHeight);
	}

	/**
	 * Treat grid cells as plain list.
	 *
	 * @param index cell index.
	 */
	public void loadIndexRect(int index, Rect rect) {
		// Row-major: with 5 columns, index 12 is row 2, column 2. The index must be below rows *
		// columns, or the cell lookup goes out of range.
		int row = getRow(index);
		int column = getColumn(index);
		loadCellRect(row, column, rect);
	}
	
	public int getRow(int index) {
		return index / columns;
	}

	public int getColumn(int index) {
		return index % columns;
	}
	
	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

}
