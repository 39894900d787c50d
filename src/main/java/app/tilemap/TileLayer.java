/*
 * Tile map layer whose cells are fixed-size rectangles and whose contents come from a
 * short[col][row] map painted through a TiledImage. setMap takes the grid and pixel size from the
 * map. drawCell decodes each entry into a tile index and a transform, and getTileType reads the
 * low five bits of the same entry. loadMaps reads stacked maps in the same column-first layout
 * that setMap takes.
 */
package app.tilemap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.core.MediaResource;
import app.geom.Rect;
import app.gfx.TiledImage;

public class TileLayer extends ScrollLayer {

	protected int cellWidth;
	protected int cellHeight;
	private Rect rect = new Rect();
	protected TiledImage tileset;
	protected short[][] map;
	private int tileValue;
	private int tileIndex;
	private int tileTransform;

	public void setCellSize(int w, int h) {
		this.cellWidth = w;
		this.cellHeight = h;
	}

	public int getCellWidth() {
		return this.cellWidth;
	}

	public int getCellHeight() {
		return this.cellHeight;
	}

	public void fillCellRect(int col, int row, Rect dest) {
		dest.setBounds(tileToX(col), tileToY(row),
				this.cellWidth - 1, this.cellHeight - 1);
	}

	public void loadCellTopEdge(int col, int row, Rect dest) {
		// Each edge helper fills the shared scratch rect first and then copies the requested edge
		// into dest.
		fillCellRect(col, row, this.rect);
		this.rect.copyTopEdge(dest);
	}

	public void loadCellBottomEdge(int col, int row, Rect dest) {
		fillCellRect(col, row, this.rect);
		this.rect.copyBottomEdge(dest);
	}

	public void loadCellLeftEdge(int col, int row, Rect dest) {
		fillCellRect(col, row, this.rect);
		this.rect.copyLeftEdge(dest);
	}

	public void loadCellRightEdge(int col, int row, Rect dest) {
		fillCellRect(col, row, this.rect);
		this.rect.copyRightEdge(dest);
	}

	public final int tileToX(int col) {
		return col * this.cellWidth;
	}

	public final int tileToY(int row) {
		return row * this.cellHeight;
	}

	public final int pixelToCol(int x) {
		return x / this.cellWidth;
	}

	public final int pixelToRow(int y) {
		return y / this.cellHeight;
	}

	public TileLayer(int cellWidth, int cellHeight) {
		setCellSize(cellWidth, cellHeight);
	}

	public void setMap(TiledImage tileset, short[][] map) {
		this.tileset = tileset;
		this.map = map;
		// The outer array index is the column, so map.length is the column count and map[0] must
		// exist.
		int cols = this.map.length;
		int rows = this.map[0].length;
		setGridSize(cols, rows);
		setPixelSize(cols * this.cellWidth, rows * this.cellHeight);
	}

	public void release() {
		this.tileset = null;
		this.map = null;
	}

	protected void drawCell(Graphics g, int col, int row, int cx, int cy) {
		if (!isValidCell(col, row)) {
			return;
		}
		// bits 8+ hold tile index + 1 (0 = empty), bits 5-7 the draw transform
		this.tileValue = this.map[col][row] & 0xFFFF;
		// For example, 0x0325 gives index 3, drawn as tile 2 with transform 1, and getTileType
		// returns 5 for it.
		this.tileIndex = this.tileValue >>> 8;
		if (this.tileIndex == 0) {
			return;
		}
		this.tileIndex--;
		this.tileTransform = this.tileValue >>> 5 & 7;
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (cx, cy) is the cell's top-left corner.
		this.tileset.paint(g, this.tileIndex, this.tileTransform, cx, cy, 20);
	}

	public int getTileType(int col, int row) {
		if (isValidCell(col, row)) {
			return this.map[col][row] & 0x1F;
		}
		return 0;
	}

	public static short[][][] loadMaps(MediaResource resource) {
		short[][][] maps = null;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					resource.getData()));
			// Skips a leading UTF string, then reads width, height and layer count, then reads the
			// entries layer by layer and column by column.
			dis.readUTF();
			int width = dis.readInt();
			int height = dis.readInt();
			int layers = dis.readInt();
			maps = new short[layers][width][height];
			for (int l = 0; l < layers; l++) {
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						maps[l][x][y] = dis.readShort();
					}
				}
			}
			dis.close();
			dis = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return maps;
	}
}
