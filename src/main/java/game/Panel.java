/*
 * Draws a tile layer in up to three horizontal parts: the rows above and below a band come
 * straight from the tile cells, while the band itself is painted through an attached ScrollBuffer
 * and clipped to its height. setBounds fixes the band in pixels, and the three show flags turn
 * each part on or off. Without an owner, the whole viewport comes from the cells. matchTileType
 * tests a tile's type against a bit mask, with slopeMask holding the default mask.
 */
package game;

import app.graphics.Draw;
import app.tilemap.ScrollBuffer;
import app.tilemap.TileLayer;

import javax.microedition.lcdui.Graphics;

public class Panel extends TileLayer {

	private ScrollBuffer owner;
	private int top;
	private int bottom;
	
	public boolean showTop;
	public boolean showMiddle;
	public boolean showBottom;
	
	public Panel(int w, int h) {
		super(w, h);
		initFlags();
		resetSlopeMask();
	}
	
	private void resetSlopeMask() {
		// 0xFFF00 covers bits 0x100 to 0x80000, which matchTileType assigns to tile types 16 to
		// 27.
		slopeMask = 0xFFF00;
	}
	
	public void setOwner(ScrollBuffer owner) {
		this.owner = owner;
	}
	
	public void setBounds(int top, int bottom) {
		// Converts inclusive row numbers to pixels; with 16-pixel cells, rows 2 to 4 give top 32
		// and bottom 80.
		this.top = top * cellHeight;
		this.bottom = (bottom + 1) * cellHeight;
	}
	
	private void initFlags() {
		showTop = true;
		showMiddle = true;
		showBottom = true;
	}

	public void clear() {
		if (owner != null) {
			owner.invalidate();
		}
	}
	
	public void draw(Graphics g) {
		int x0 = viewport.getXPos();
		int y0 = viewport.getYPos();
		int w = viewport.getWidth();
		int h = viewport.getHeight();
		int x = viewport.getOriginX();
		int y = viewport.getOriginY();
		if (owner != null) {
			//draw top part.
			int topHeight = top - y0;
			if (showTop && topHeight > 0) {
				drawCells(g, x0, y0, w, topHeight, x, y);
			}
			//draw middle part.
			if (showMiddle) {
				Draw.pushClip(g);
				g.clipRect(x, y + topHeight, w, bottom - top);
				// The owner paints from whichever is further down the map: the band's top or the
				// viewport's top.
				owner.paint(g, this, x0, Math.max(y0, top));
				Draw.popClip(g);
			}
			//draw bottom part.
			int skip = bottom - y0;
			int rest = h - skip;
			if (showBottom && rest > 0) {
				drawCells(g, x0, y0 + skip, w, rest, x, y + skip);
			}
		} else {
			/* We just, print the map buffer. */
			drawCells(g, x0, y0, w, h, x, y);
		}
	}

	public void release() {
		super.release();
		owner = null;
	}
	
	public int slopeMask;
	
	/* Returns the mask bit that belongs to the tile's type if that bit is set in mask, else 0. */
	public int matchTileType(int col, int row, int mask) {
		// Types 0 to 5 use bit 1 << type, types 6 and 7 use 0x80 and 0x40, type 8 uses 0x100000,
		// and types 16 to 27 use 1 << (type - 8). Types 9 to 15 and types above 27 always give 0.
		int tileId = getTileType(col, row);
		if (tileId < 16) {
			if ((mask & 0x1) != 0
					&& tileId == 0) {
				return 0x1;
			}
			if ((mask & 0x4) != 0
					&& tileId == 2) {
				return 0x4;
			}
			if ((mask & 0x2) != 0
					&& tileId == 1) {
				return 0x2;
			}
			
			if ((mask & 0x20) != 0
					&& tileId == 5) {
				return 0x20;
			}
			if ((mask & 0x10) != 0
					&& tileId == 4) {
				return 0x10;
			}
			if ((mask & 0x8) != 0
					&& tileId == 3) {
				return 0x8;
			}
			if ((mask & 0x40) != 0
					&& tileId == 7) {
				return 0x40;
			}
			if ((mask & 0x80) != 0
					&& tileId == 6) {
				return 0x80;
			}
			if ((mask & 0x100000) != 0
					&& tileId == 8) {
				return 0x100000;
			}
		} else if (tileId < 22) {
			if ((mask & 0x100) != 0
					&& tileId == 16) {
				return 0x100;
			}
			if ((mask & 0x200) != 0
					&& tileId == 17) {
				return 0x200;
			}
			if ((mask & 0x400) != 0
					&& tileId == 18) {
				return 0x400;
			}
			if ((mask & 0x800) != 0
					&& tileId == 19) {
				return 0x800;
			}
			if ((mask & 0x1000) != 0
					&& tileId == 20) {
				return 0x1000;
			}
			if ((mask & 0x2000) != 0
					&& tileId == 21) {
				return 0x2000;
			}
		} else if (tileId < 26) {
			if ((mask & 0x4000) != 0
					&& tileId == 22) {
				return 0x4000;
			}
			if ((mask & 0x8000) != 0
					&& tileId == 23) {
				return 0x8000;
			}
			if ((mask & 0x10000) != 0
					&& tileId == 24) {
				return 0x10000;
			}
			if ((mask & 0x20000) != 0
					&& tileId == 25) {
				return 0x20000;
			}
		} else {
			if ((mask & 0x40000) != 0
					&& tileId == 26) {
				return 0x40000;
			}
			if ((mask & 0x80000) != 0
					&& tileId == 27) {
				return 0x80000;
			}
		}
		return 0;
	}
}
