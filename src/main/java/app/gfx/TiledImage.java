/*
 * Cuts the first Image of an ImageSet into equal tiles described by a TileGrid, then draws single
 * tiles by flat index through Draw.drawImageRegion. One factory counts how many whole tiles of a
 * given size fit; the other divides the image into a given number of rows and columns. The grid's
 * origin and margins are never set, so they stay 0 and the tiles sit edge to edge from the image's
 * top-left corner. The rect field is reused by every paint call to hold the source region.
 */
package app.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.geom.Rect;
import app.graphics.Draw;

public final class TiledImage {

	private Image image;
	private TileGrid grid;
	private Rect rect = new Rect();

	private TiledImage() {
	}

	public static TiledImage createByTileSize(ImageSet set, int tileWidth, int tileHeight) {
		TiledImage st = new TiledImage();
		st.setImage(set.getImage());
		st.initByTileSize(tileWidth, tileHeight);
		return st;
	}

	/**
	 * Divide image into rows x columns tiles.
	 */
	public static TiledImage createByGrid(ImageSet set, int rows, int columns) {
		TiledImage st = new TiledImage();
		st.setImage(set.getImage());
		st.initByGrid(rows, columns);
		return st;
	}

	private void setImage(Image image) {
		this.image = image;
	}

	private void initByTileSize(int tileWidth, int tileHeight) {
		// Integer division drops partial tiles: a 100-pixel-wide image with 32-pixel tiles gives 3
		// columns, leaving 4 pixels unused.
		int columns = image.getWidth() / tileWidth;
		int rows = image.getHeight() / tileHeight;
		grid = new TileGrid(rows, columns);
		grid.setCellSize(tileWidth, tileHeight);
	}

	private void initByGrid(int rows, int columns) {
		// Tile size is truncated: 100 pixels in 3 columns gives 33-pixel tiles, leaving 1 pixel
		// unused.
		int tileWidth = image.getWidth() / columns;
		int tileHeight = image.getHeight() / rows;
		grid = new TileGrid(rows, columns);
		grid.setCellSize(tileWidth, tileHeight);
	}

	public int getTileWidth() {
		return grid.getCellWidth();
	}

	public void paint(Graphics g, int frame, int transform, int dx, int dy, int anchor) {
		grid.loadIndexRect(frame, rect);
		Draw.drawImageRegion(g, image,
				rect.x, rect.y, rect.width, rect.height,
				transform, dx, dy, anchor);
	}

	public void paintSequence(Graphics g, int[] frames, int xCenter, int yCenter, int spacing, int anchor) {
		int n = frames.length;
		int width = grid.getCellWidth();
		int height = grid.getCellHeight();
		// Example: 3 tiles 10 wide with spacing 2 give 34; HCENTER at x 100 starts drawing at 100
		// - 17 = 83.
		int totalWidth = width * n + spacing * (n - 1);
		int totalHeight = height;
		int dx = xCenter;
		int dy = yCenter;
		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0) {
				dx = xCenter - (totalWidth >> 1);
			} else if ((anchor & Graphics.RIGHT) != 0) {
				dx = xCenter - totalWidth;
			}
		}
		if ((anchor & Graphics.TOP) == 0) {
			if ((anchor & Graphics.VCENTER) != 0) {
				dy = yCenter - (totalHeight >> 1);
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				dy = yCenter - totalHeight;
			}
		}
		// The array is walked from its last element, so frames[n - 1] is drawn leftmost and
		// frames[0] rightmost. Each tile uses transform 0 and TOP | LEFT because the anchor was
		// already resolved above.
		for (int i = n - 1; i >= 0; --i) {
			paint(g, frames[i], 0, dx, dy, Graphics.TOP | Graphics.LEFT);
			dx += width + spacing;
		}
	}

}
