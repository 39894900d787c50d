/*
 * Base for a grid of fixed cells scrolled through a Layout viewport. Subclasses supply the
 * cell-to-pixel conversions and the drawing of one cell, and drawCells walks only the cells the
 * viewport overlaps. setPixelSize resets the bounds to the full pixel size. clampView keeps the
 * viewport position inside those bounds, and wrap folds it back into the layer's pixel size.
 * setViewport must be called before drawing, clamping or wrapping, since they all read the
 * viewport.
 */
package app.tilemap;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollLayer {

	protected int cols;
	protected int rows;
	protected int pixelWidth;
	protected int pixelHeight;
	protected int minX;
	protected int maxX;
	protected int minY;
	protected int maxY;
	protected Layout viewport;

	protected abstract void drawCell(Graphics g, int col, int row, int cx, int cy);

	public abstract int tileToX(int col);

	public abstract int tileToY(int row);

	public abstract int pixelToCol(int x);

	public abstract int pixelToRow(int y);

	/**
	 * Converts the visible pixel span to a cell range, trims it to the grid, and offsets each cell
	 * so the viewport's top-left lands at (dx, dy). For example, with 16-pixel cells, vx 20 and vw
	 * 40 cover columns 1 to 3, and column 1 is drawn at dx - 4.
	 */
	protected void drawCells(Graphics g, int vx, int vy, int vw, int vh, int dx, int dy) {
		int startCol = pixelToCol(vx);
		int startRow = pixelToRow(vy);
		int endCol = pixelToCol(vx + vw - 1);
		int endRow = pixelToRow(vy + vh - 1);
		if (startCol < 0) startCol = 0;
		if (startRow < 0) startRow = 0;
		if (endCol >= this.cols) endCol = this.cols - 1;
		if (endRow >= this.rows) endRow = this.rows - 1;
		int baseY = -vy + dy;
		int baseX = -vx + dx;
		for (int row = startRow; row <= endRow; row++) {
			int cy = tileToY(row) + baseY;
			for (int col = startCol; col <= endCol; col++) {
				int cx = tileToX(col) + baseX;
				drawCell(g, col, row, cx, cy);
			}
		}
	}

	public void draw(Graphics g) {
		drawCells(g, this.viewport.getXPos(), this.viewport.getYPos(),
				this.viewport.getWidth(), this.viewport.getHeight(),
				this.viewport.getOriginX(), this.viewport.getOriginY());
	}

	public void drawView(Graphics g, int dx, int dy) {
		drawCells(g, this.viewport.getXPos(), this.viewport.getYPos(),
				this.viewport.getWidth(), this.viewport.getHeight(), dx, dy);
	}

	public void setGridSize(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
	}

	public int getRows() {
		return this.rows;
	}

	protected boolean isValidCell(int col, int row) {
		return col >= 0 && row >= 0 && col < this.cols && row < this.rows;
	}

	protected void setPixelSize(int w, int h) {
		this.pixelWidth = w;
		this.pixelHeight = h;
		resetBounds();
	}

	public void resetBounds() {
		setBounds(0, 0, this.pixelWidth, this.pixelHeight);
	}

	public int getPixelWidth() {
		return this.pixelWidth;
	}

	public int getPixelHeight() {
		return this.pixelHeight;
	}

	public void setBounds(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public int getMinX() {
		return this.minX;
	}

	public int getMaxX() {
		return this.maxX;
	}

	public int getMinY() {
		return this.minY;
	}

	public int getMaxY() {
		return this.maxY;
	}

	public void setViewport(Layout layout) {
		this.viewport = layout;
	}

	public Layout getViewport() {
		return this.viewport;
	}

	public void clampView() {
		clampX();
		clampY();
	}

	public void clampX() {
		if (!canScrollX()) {
			return;
		}
		int x = this.viewport.getXPos();
		int w = this.viewport.getWidth();
		if (x < this.minX) {
			x = this.minX;
		} else if (w <= this.maxX && x + w > this.maxX) {
			x = this.maxX - w;
		}
		this.viewport.setXPos(x);
	}

	public boolean canScrollX() {
		return this.viewport.getWidth() <= this.maxX - this.minX;
	}

	public void clampY() {
		int y = this.viewport.getYPos();
		int h = this.viewport.getHeight();
		if (y < this.minY) {
			y = this.minY;
		} else if (h <= this.maxY && y + h > this.maxY) {
			y = this.maxY - h;
		}
		this.viewport.setYPos(y);
	}

	public void wrap() {
		wrapX();
		wrapY();
	}

	public void wrapX() {
		// Java's % keeps the sign of the dividend, so -5 with width 320 gives -5, and the addition
		// makes it 315. A zero width throws ArithmeticException.
		int x = this.viewport.getXPos() % this.pixelWidth;
		if (x < 0) {
			x += this.pixelWidth;
		}
		this.viewport.setXPos(x);
	}

	public void wrapY() {
		int y = this.viewport.getYPos() % this.pixelHeight;
		if (y < 0) {
			y += this.pixelHeight;
		}
		this.viewport.setYPos(y);
	}
}
