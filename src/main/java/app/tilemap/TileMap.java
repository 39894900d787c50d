package app.tilemap;

import app.geom.Rect;
import app.gfx.Ring;

import javax.microedition.lcdui.Graphics;

public class TileMap extends ScrollLayer {
    private Ring[] tiles;                  //These are the individual "base" tile anims
    private short[][] tileGrid;             //This is the tiles to be displayed on the map [col][row]
    private int[] columnOffsets; //These are lookup tables for non-uniform tile sizes [column]
    private int[] rowOffsets; //[row] <--- Pixel offset of each row, with the total height at the end
    private short defaultColumnWidth;
    private short defaultRowHeight;

    /*
     * CONFIG STUFF
     */
    public void setDefaultColumnWidth(int width) {
    	this.defaultColumnWidth = (short) width;
    }

    public void setDefaultRowHeight(int height) {
    	this.defaultRowHeight = (short) height;
    }

    public void setTileRow(Ring tile, short[] rowMap) {
    	Ring[] set = new Ring[1];
    	set[0] = tile;
        setTileRowSet(set, rowMap);
    }

    public void setTileColumn(Ring tile, short[] columnMap) {
    	Ring[] set = new Ring[1];
    	set[0] = tile;
    	setTileColumnSet(set, columnMap);
    }

    public void setTileRowSet(Ring[] tiles, short[] rowMap) {
    	short[][] map = new short[1][];
    	map[0] = rowMap;
        setTiles(tiles, map);
    }

    public void setTileColumnSet(Ring[] tiles, short[] columnMap) {
        // Each entry becomes a one-element row, so after the transpose in setTiles the map is a
        // single column of columnMap.length rows.
        short[][] columnGrid = new short[columnMap.length][1]; //Build a column map for setTileMap to use
        for (int i = 0; i < columnGrid.length; i++) {
            columnGrid[i][0] = columnMap[i];
        }
        setTiles(tiles, columnGrid);
    }

    /*
     * Creates a transposed copy of the given array to allow accessing a row as a column
     * and vice versa when necessary.
     */
    public static short[][] transposeGrid(short[][] grid) {
    	// Grab the dimensions of the grid so we can transpose it.
        int width = grid.length;
        // The grid must be non-empty and rectangular. The height comes from the first inner array
        // only: shorter later rows throw, and longer ones are cut off.
        int height = grid[0].length;
        // Create a new grid for the transposed version of the grid.
        short[][] gridTransposed = new short[height][width];

        for (int x = 0; x < width; x++) {
        	for (int y = 0; y < height; y++) {
        		gridTransposed[y][x] = grid[x][y];
        	}
        }

        return gridTransposed;
    }

    /**
     * Sets the tiles used by this map.
     * @param tiles The set of animations that represent the unique tiles used by the map.
     * @param tileMap A 2D array representing the placement of each tile index on the map in row/col
     * form (i.e. [row][col])
     */
    public void setTiles(Ring[] tiles, short[][] tileMap) {
        // We have to transpose the tile map before trying to create the tile state information
        // so that we can access rows like columns and vice versa.
        short[][] transposedMap = transposeGrid(tileMap);

        // Ok, now we can copy the tile information over.
        this.tiles = tiles;
        this.tileGrid = transposedMap;
        this.setGridSize(this.tileGrid.length, this.tileGrid[0].length); // Set the map size to new tile dimensions

        // Create local arrays representing the width and height of each column and row in the tile grid,
        // which will be plugged into the OFFSET lookup tables.
        int[] widthMap = new int[this.cols];
        int[] heightMap = new int[this.rows];

        // Work out the dimensions of all columns.
        // We're going to use a rect to grab the dimensions of each tile.
        Rect tempRect = new Rect();

        for (int i = 0; i < widthMap.length; i++) {
        	// The first tile in this column decides the width of the whole column.
        	int tileIndex = this.tileGrid[i][0]-1;
        	// Tile ids are 1-based and 0 means empty, so an empty cell gives -1 here.
        	if (tileIndex >= 0) {
        		this.tiles[tileIndex].loadPlacementAt(tempRect, 0);
        	}
        	// Only the first tile of a column sets its width, and the first tile of a row sets its
        	// height. Example: if column 0's top tile is 24 wide, the whole column is 24 wide,
        	// whatever the tiles below it are.
        	widthMap[i] = (tileIndex >= 0)
        		? tempRect.width
        		: this.defaultColumnWidth; // If the tile is empty we just use the default column width.
        }

        // Work out the dimensions of all rows.
        for (int i = 0; i < heightMap.length; i++) {
        	// The first tile in this row decides the height of the whole row.
        	int tileIndex = this.tileGrid[0][i]-1;
        	if (tileIndex >= 0) {
        		this.tiles[tileIndex].loadPlacementAt(tempRect, 0);
        	}
        	heightMap[i] =  (tileIndex >= 0)
            		? tempRect.height
            		: this.defaultRowHeight; // If the tile is empty we just use the default row height.
        }
        // OK NOW we can calculate the offset lookup tables based on the diemnsion information
        this.columnOffsets = new int[this.cols+1];
		this.rowOffsets = new int[this.rows+1];

		//First we'll calculate the column widths as OFFSETS from the plane origin (0,0)
    	this.columnOffsets[0] = 0; //Column 0 should be the origin of the plane
    	//Now we can calculate the rest of the column offset values
    	for (int i = 1; i < this.columnOffsets.length; i++) {
        	// Running sum. Example: widths 16, 24, 16 give 0, 16, 40, 56. The extra last entry is
        	// the total width used for the pixel size.
        	this.columnOffsets[i] = this.columnOffsets[i-1] + widthMap[i-1]; //Add the previous offset to the previous column width
    	}

    	//Now the rows heights as OFFSETS from the plane origin (0,0)
    	this.rowOffsets[0] = 0; //Row 0 should be the origin of the plane
    	//Now we can calculate the rest of the row offset values
        for (int i = 1; i < this.rowOffsets.length; i++) {
        	this.rowOffsets[i] = this.rowOffsets[i-1] + heightMap[i-1]; //Add the previous offset to the previous row height
    	}

    	//We should also set the new pixel size of this layout
    	this.setPixelSize(this.columnOffsets[this.columnOffsets.length-1], this.rowOffsets[this.rowOffsets.length-1]);
    }

    /**
     * Erases the current tile data. (Does not clear composition information)
     */
    public void clearTiles() {
    	// tileToX, tileToY, pixelToCol, pixelToRow and drawCell all need setTiles to run again
    	// before use.
    	this.tiles = null;
    	this.tileGrid = null;
    	this.columnOffsets = this.rowOffsets = null;
    }

    /*
     * RENDER LOGIC
     */

    protected void drawCells(Graphics g, int xPos, int yPos, int w, int h, int sx, int sy) {
    	// These flags determine whether we will be drawing an unwrapped rect
    	// or a tiled/wrapped rect. These flags only become true if the incoming
    	// scroll dimensions exceed the borders/outer dimensions of the map. See
    	// ScrollBuffer for an example of how this works if you are confused.
    	boolean wrapWidth = false;  // Have we drawn past pixelWidth?
    	boolean wrapHeight = false; // Have we drawn past pixelHeight?

    	// x and y must lie inside the map, and each axis wraps at most once. The part past an edge
    	// is drawn from world 0 and placed after the part before the edge.
    	int x = xPos;
    	int y = yPos;
    	int r = x+w;
    	int b = y+h;

    	// RULE: Unless otherwise specified, all r,b measurements are relative to the outer size
    	// of the scroll area, NOT the origin (x,y) position! (The position of the wrapped cells
    	// are RELATIVE TO (sx,sy), NOT (x,y)!)

    	//If the right edge exceeds the right side of the map, then:
    	if (r > this.pixelWidth) {
    		// Strict comparison: a rect that ends exactly on the map edge is not split.
    		wrapWidth = true;
    	}

    	// If the bottom edge exceeds the bottom side of the map, then:
    	if (b > this.pixelHeight) {
    		wrapHeight = true;
    	}

    	// If no horizontal wrap is detected, then:
    	if (!wrapWidth) {
    		// If no vertical wrap is needed either...
    		if (!wrapHeight) {
    			// Draw a single set of cells.
    			super.drawCells(g, xPos, yPos, w, h, sx, sy);
    		} else {
    			// Draw the rect bounded by just the area before the bottom edge.
    			int hBefore = this.pixelHeight - y;
    			int hAfter = h - hBefore;

    			// Draw the cells.
    			super.drawCells(g, x, y, w, hBefore, sx, sy);

    			// Draw the remainder of the cells below the bottom edge.
    			super.drawCells(g, x, 0, w, hAfter, sx, sy + hBefore);
    		}
    	} else { // Otherwise, handle horizontal overflow.
    		if (!wrapHeight) {
    			// Draw the rect bounded by just the area before the right edge.
    			int wBefore = this.pixelWidth - x;
    			// Example: pixelWidth 200, x 180, w 64: 20 px are drawn from x 180 at sx, and 44
    			// px from x 0 at sx + 20.
    			int wAfter = w - wBefore;

    			// Draw the cells.
    			super.drawCells(g, x, y, wBefore, h, sx, sy);

    			// Draw the remainder of the cells past the right edge.
    			super.drawCells(g, 0, y, wAfter, h, sx + wBefore, sy);
    		} else { // Otherwise, handle overflow in both directions.
    			// Split the rect at the right and bottom edges of the map.
    			int wBefore = this.pixelWidth - x;
    			int wAfter = w - wBefore;
    			int hBefore = this.pixelHeight - y;
    			int hAfter = h - hBefore;


    			// Draw the top-left part.
    			super.drawCells(g, x, y, wBefore, hBefore, sx, sy);

    			// Draw the top-right part.
    			super.drawCells(g, 0, y, wAfter, hBefore, sx + wBefore, sy);

    			// Draw the bottom-left part.
    			super.drawCells(g, x, 0, wBefore, hAfter, sx, sy + hBefore);

    			// Draw the bottom-right part.
    			super.drawCells(g, 0, 0, wAfter, hAfter, sx + wBefore, sy + hBefore);
    		}
    	}
    }

    /**
     * Retrieves a tile id from the loaded tile map array.
     * @param col Tile x offset within the map.
     * @param row Tile y offset within the map.
     * @return Tile ID, or zero if invalid.
     */
    public int getTileIndex(int col, int row) {
        // If the cell is not within bounds, then return a tile index of 0
        if (isValidCell(col, row)) {
        	// Get the tile index at the cell.
        	return this.tileGrid[col][row];
        }

        return 0;
    }

    protected void drawCell(Graphics g, int cellX, int cellY, int x, int y) {
        int tile = getTileIndex(cellX, cellY); // Get the tile index.
        // Ids are 1-based, so 0, which is also returned for cells outside the grid, draws nothing.
        tile--; // Offset to correct logical base 0.
        if (tile >= 0) {
            //Draw the tile into the buffer graphics at pixel coordinates (x,y)
            this.tiles[tile].drawAt(g, x, y);
        }
    }

    /*
     * Grid map helper functions
     */

    public int tileToX(int col) {
        // col may equal the column count, which returns the total map width.
        return this.columnOffsets[col];
    }

    public int tileToY(int row) {
        return this.rowOffsets[row];
    }

    public int pixelToCol(int x) {
        // Each range includes its start and excludes its end. Example: offsets 0, 16, 40, 56: x 40
        // gives column 2, while x -1 or x 56 gives -1.
        for (int i = 0; i < this.columnOffsets.length-1; i++) {
            if (x >= this.columnOffsets[i] && x < this.columnOffsets[i+1]) {
                return i;
            }
        }

        return -1;
    }

    public int pixelToRow(int y) {
        for (int i = 0; i < this.rowOffsets.length-1; i++) {
            if (y >= this.rowOffsets[i] && y < this.rowOffsets[i+1]) {
                return i;
            }
        }

        return -1;
    }
}
