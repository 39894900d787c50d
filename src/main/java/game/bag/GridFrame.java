package game.bag;

import app.geom.Rect;
import app.gfx.Ring;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;

import javax.microedition.lcdui.Graphics;

/**
 * UI grid helper that draws cells and a frame using a ring resource.
 */
public class GridFrame {
	private int rows;
	private int columns;
	private int rowGap;
	private int colGap;

	private int top;
	private int bottom;
	private int left;
	private int right;

	/** Ring resource used to draw grid frame/lines; also used as cell background when placement index is 9/10. */
	public Ring ring;

	private int slot;

	private int cellWidth;
	private int cellHeight;

	private Rect bounds;
	private Rect content;
	private Rect cellArea;

	private int extentLeft;
	private int extentRight;
	private int extentTop;
	private int extentBottom;

	private int[] rowOffsets;
	private int[] colOffsets;

	private int[] hLines;
	private int[] vLines;

	private GridFrame() {
	}

	/**
	 * Creates a grid helper bound to a ring resource and padding config.
	 *
	 * @param ring       ring resource
	 * @param rows       row count
	 * @param columns    column count
	 * @param rowGap     vertical spacing between rows
	 * @param colGap     horizontal spacing between columns
	 * @param top        top padding inside the grid content area (used when computing bounds)
	 * @param bottom     bottom padding
	 * @param left       left padding
	 * @param right      right padding
	 * @param altSlot    if true uses placement index 10 for cell background, else 9
	 */
	public static GridFrame create(Ring ring, int rows, int columns, int rowGap, int colGap, int top, int bottom,
			int left, int right, boolean altSlot) {
		GridFrame frame = new GridFrame();
		frame.rows = rows;
		frame.columns = columns;
		frame.ring = ring;
		frame.top = top;
		frame.bottom = bottom;
		frame.left = left;
		frame.right = right;
		frame.rowGap = rowGap;
		frame.colGap = colGap;
		// Placement 10 or 9 supplies the cell size in init and is the piece drawn for each cell in
		// drawCells.
		frame.slot = altSlot ? 10 : 9;
		frame.init();
		return frame;
	}

	/**
	 * Simpler initializer for a pre-sized grid.
	 */
	public static GridFrame create(Ring ring, int width, int height, int top, int bottom, int left, int right) {
		// This path leaves rows, columns and cell size at zero and never builds the offset arrays,
		// so drawCells draws nothing and the offset getters return null.
		GridFrame frame = new GridFrame();
		frame.ring = ring;
		frame.top = top;
		frame.bottom = bottom;
		frame.left = left;
		frame.right = right;
		frame.bounds = new Rect(0, 0, width, height);
		// Unlike init, bounds come from the caller here, and content shrinks to fit inside the
		// ring overhang.
		frame.layout();
		return frame;
	}

	public void fillCellArea(Rect rect) {
		rect.x = this.bounds.x + this.cellArea.x;
		rect.y = this.bounds.y + this.cellArea.y;
		rect.width = this.cellArea.width;
		rect.height = this.cellArea.height;
	}

	public void fillBounds(Rect rect) {
		rect.copyBoundsFrom(this.bounds);
	}

	/**
	 * Returns the width of a single cell (from ring placement index {@code slot}).
	 */
	public int getCellWidth() {
		return this.cellWidth;
	}

	/**
	 * Returns the height of a single cell (from ring placement index {@code slot}).
	 */
	public int getCellHeight() {
		return this.cellHeight;
	}

	private void layout() {
		computeExtents();
		this.content = new Rect();
		this.content.x = this.extentLeft;
		this.content.y = this.extentTop;
		this.content.width = (this.bounds.width - this.extentLeft) - this.extentRight;
		this.content.height = (this.bounds.height - this.extentTop) - this.extentBottom;
		this.cellArea = new Rect();
		this.cellArea.x = this.extentLeft + this.left;
		this.cellArea.y = this.extentTop + this.top;
		this.cellArea.width = (this.content.width - this.left) - this.right;
		this.cellArea.height = (this.content.height - this.top) - this.bottom;
		computeLines();
	}

	/**
	 * Full initializer: queries the ring for a cell placement, then computes padded content and
	 * grid-line layout.
	 */
	private void init() {
		Rect rect = new Rect();
		this.ring.fillRingPlacement(rect, this.slot);
		this.cellWidth = rect.width;
		this.cellHeight = rect.height;
		// Example: left+right 8, three 20-pixel columns and gap 2 give 8 + 60 + 4 = 72, because
		// gaps fall only between cells.
		int contentWidth = (this.left + this.right) + (this.cellWidth * this.columns) + (this.colGap * (this.columns - 1));
		int contentHeight = (this.top + this.bottom) + (this.cellHeight * this.rows) + (this.rowGap * (this.rows - 1));
		this.content = new Rect(0, 0, contentWidth, contentHeight);
		// initBounds needs content sized first, and computeLines reads content too, so this order
		// matters.
		initBounds();
		computeLines();
		buildOffsets();
	}

	/**
	 * Computes {@code bounds} around content plus ring overhang ({@code extentLeft/Right/Top/Bottom})
	 * so drawn elements that overhang outside the content are not clipped.
	 */
	private void initBounds() {
		computeExtents();
		this.bounds = new Rect();
		this.bounds.width = (this.content.width + this.extentLeft) + this.extentRight;
		this.bounds.height = (this.content.height + this.extentTop) + this.extentBottom;
		this.bounds.x = 0;
		this.bounds.y = 0;
		this.content.x = this.extentLeft;
		this.content.y = this.extentTop;
		this.cellArea = new Rect();
		this.cellArea.x = this.extentLeft + this.left;
		this.cellArea.y = this.extentTop + this.top;
		this.cellArea.width = (this.content.width - this.left) - this.right;
		this.cellArea.height = (this.content.height - this.top) - this.bottom;
	}

	/**
	 * Queries four ring placements (0..3) to measure how far drawn ring decorations
	 * extend beyond the content rect on each side (left/right/top/bottom overhang).
	 */
	private void computeExtents() {
		Rect rect = new Rect();
		this.ring.fillRingPlacement(rect, 0);
		int pos0x = rect.x;
		int pos0y = rect.y;
		this.ring.fillRingPlacement(rect, 1);
		int pos1x = rect.x + rect.width;
		int pos1y = rect.y;
		this.ring.fillRingPlacement(rect, 2);
		int pos2x = rect.x + rect.width;
		int pos2y = rect.y + rect.height;
		this.ring.fillRingPlacement(rect, 3);
		int pos3x = rect.x;
		int pos3y = rect.y + rect.height;
		// Placements 0..3 sit at the content corners, so a top-left x of -6 becomes a left
		// overhang of 6. Right and bottom use the far edge of the outer pieces.
		this.extentLeft = -Math.min(pos0x, pos3x);
		this.extentRight = Math.max(pos1x, pos2x);
		this.extentTop = -Math.min(pos0y, pos1y);
		this.extentBottom = Math.max(pos3y, pos2y);
	}

	/**
	 * Computes evenly-spaced grid line positions along the content area using ring line placements.
	 */
	private void computeLines() {
		Rect rect = new Rect();

		this.ring.fillRingPlacement(rect, 7);
		int lineH = rect.height;
		// One extra step covers the leftover: content height 50 with 16-pixel pieces gives 50/16 +
		// 1 = 4 offsets (0, 16, 32, 48), and the clip in drawGridLines cuts the last one. A
		// zero-height placement 7 would divide by zero.
		int rowCount = (this.content.height / lineH) + 1;
		this.hLines = new int[rowCount];

		for (int i2 = 0; i2 < rowCount; i2++) {
			this.hLines[i2] = lineH * i2;
		}

		this.ring.fillRingPlacement(rect, 6);
		int lineW = rect.width;
		int colCount = (this.content.width / lineW) + 1;
		this.vLines = new int[colCount];
		for (int i3 = 0; i3 < colCount; i3++) {
			this.vLines[i3] = lineW * i3;
		}
	}

	/**
	 * Pre-computes row/column pixel offsets for cell drawing (cellHeight/cellWidth + gaps).
	 */
	private void buildOffsets() {
		this.rowOffsets = new int[this.rows];

		for (int i = 0; i < this.rows; i++) {
			// Example: cellHeight 20 and rowGap 2 give 0, 22, 44, relative to the cell area
			// origin.
			this.rowOffsets[i] = (this.rowGap + this.cellHeight) * i;
		}

		this.colOffsets = new int[this.columns];
		for (int i2 = 0; i2 < this.columns; i2++) {
			this.colOffsets[i2] = (this.colGap + this.cellWidth) * i2;
		}
	}

	/**
	 * Returns per-column x offsets.
	 */
	public int[] getColOffsets() {
		return this.colOffsets;
	}

	/**
	 * Returns per-row y offsets.
	 */
	public int[] getRowOffsets() {
		return this.rowOffsets;
	}

	public void setPosition(int x, int y) {
		// Ring origin and bounds move together, and drawing reads its position from bounds.
		this.ring.setOrigin(x, y);
		this.bounds.x = x;
		this.bounds.y = y;
	}

	public void drawAll(Graphics g, boolean drawHighlight, int color) {
		// Cells are drawn first, so the highlight and frame are painted over them.
		drawCells(g);
		draw(g, drawHighlight, color);
	}

	/**
	 * Renders optional highlight and the grid-line background/frames onto the given graphics context.
	 */
	public void draw(Graphics g, boolean drawHighlight, int color) {
		if (drawHighlight) {
			drawHighlight(g, color);
		}
		drawGridLines(g);
	}

	private void drawHighlight(Graphics g, int color) {
		int x = this.bounds.x + this.content.x;
		int y = this.bounds.y + this.content.y;
		int w = this.content.width;
		int h = this.content.height;
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	private void drawGridLines(Graphics g) {
		int originX = this.bounds.x;
		int originY = this.bounds.y;
		int left = originX + this.content.x;
		int top = originY + this.content.y;
		// Edge pieces repeat past the content edge, so each pass is clipped to the content span.
		// The caller's clip is restored before the corners, which may overhang.
		Draw.pushClip(g);
		g.setClip(0, top, ScreenMetrics.screenWidth, this.content.height);
		for (int i = 0; i < this.hLines.length; i++) {
			// hLines steps down the left (7) and right (5) edges, and vLines steps along the top
			// (4) and bottom (6).
			this.ring.drawItems(g, 7, 0, left, top + this.hLines[i]);
			this.ring.drawItems(g, 5, 0, left + this.content.width, top + this.hLines[i]);
		}

		g.setClip(left, 0, this.content.width, ScreenMetrics.screenHeight);
		for (int i2 = 0; i2 < this.vLines.length; i2++) {
			this.ring.drawItems(g, 4, 0, left + this.vLines[i2], top);
			this.ring.drawItems(g, 6, 0, left + this.vLines[i2], top + this.content.height);
		}

		Draw.popClip(g);
		// Corners go last so they cover the ends of the repeated edge pieces.
		this.ring.drawItems(g, 0, 0, left, top);
		this.ring.drawItems(g, 1, 0, left + this.content.width, top);
		this.ring.drawItems(g, 2, 0, left + this.content.width, top + this.content.height);
		this.ring.drawItems(g, 3, 0, left, top + this.content.height);
	}

	/**
	 * Draws each empty cell frame using ring placement index {@code slot} (9 or 10 depending on altSlot),
	 * at the per-cell x/y offsets computed in {@link #buildOffsets()}.
	 */
	private void drawCells(Graphics g) {
		// Cells take the padded cell area as their origin, not the content rect.
		int originX = this.bounds.x + this.cellArea.x;
		int originY = this.bounds.y + this.cellArea.y;

		for (int i = 0; i < this.rows; i++) {
			int cellY = this.rowOffsets[i] + originY;
			for (int j = 0; j < this.columns; j++) {
				int cellX = this.colOffsets[j] + originX;
				this.ring.drawItems(g, this.slot, 0, cellX, cellY);
			}
		}
	}
}
