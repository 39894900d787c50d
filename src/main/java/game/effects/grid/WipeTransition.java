/*
 * Fills a cell grid in a staircase sweep, where row y gets progress minus y columns filled,
 * clamped between 0 and cols. setCellSize builds the grid, two TileGrid mappers and two boolean
 * maps. setProgress and setMode rebuild the maps through applyMode, and draw paints the whole
 * cells and then one inset edge cell per row. update turns the inherited FrameSequence position
 * into progress. setCellSize must run before setMode, setProgress or draw, because those use the
 * arrays it allocates.
 */
package game.effects.grid;

import app.geom.Rect;
import app.gfx.TileGrid;
import app.graphics.Draw;

import javax.microedition.lcdui.Graphics;

/**
 * Cell grid animation that fills a cell grid in a
 * diagonal sweep. Control is done by changing the
 * progress value.
 */

public class WipeTransition extends CellPattern
{
    /**
     * sweepLength is rows + cols, which reaches the progress of rows + cols - 1 at which the last
     * row gets all its columns.
     */
    private int progress, sweepLength;
    private TileGrid mapper, edgeMapper;
    /**
     * filled marks the cells painted whole, and partial marks the single cell next to each row's
     * filled run.
     */
    private boolean[][] filled, partial;
    private Rect cellRect = new Rect();

    public WipeTransition(int x, int y, int w, int h)
    {
        super(x, y, w, h);
    }

    public void setCellSize(int w, int h)
    {
        super.setCellSize(w, h);

        sweepLength = rows + cols;

        progress = 0;

        mapper = new TileGrid(rows, cols);
        mapper.setCellSize(w, h);
        mapper.setOrigin(originX, originY);

        // Edge cells are 4 pixels smaller and start 2 pixels further in, so each edge mark sits
        // inset within its grid cell.
        edgeMapper = new TileGrid(rows, cols);
        edgeMapper.setCellSize(w - 4, h - 4);
        edgeMapper.setOrigin(originX + 2, originY + 2);
        edgeMapper.setMargin(4, 4);

        // The maps are reallocated here because rows and cols may change with the cell size.
        filled = new boolean[rows][cols];
        partial = new boolean[rows][cols];
    }

    private void clearGrid(boolean[][] value)
    {
        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < cols; x++)
                value[y][x] = false;
        }
    }

    /**
     * Rows start at the top, and each row fills one column fewer from the left: with progress 3
     * and cols 5, rows 0, 1 and 2 fill 3, 2 and 1 columns, and their partial cells are columns 3,
     * 2 and 1.
     */
    private void fillLeft(int value)
    {
        int left = value;

        clearGrid(filled);
        clearGrid(partial);

        for (int y = 0; y < rows; y++)
        {
            int columns = Math.min(left, cols);

            for (int x = 0; x < columns; x++)
                filled[y][x] = true;

            // An empty or complete row gets no partial cell.
            if (columns > 0 && columns < cols)
                partial[y][columns] = true;

            left--;

            if (left < 0)
                left = 0;
        }
    }

    /**
     * Same staircase as fillLeft, but it starts at the bottom row, so the sweep leads upward.
     */
    private void fillLeftUp(int value)
    {
        int left = value;

        clearGrid(filled);
        clearGrid(partial);

        for (int y = rows - 1; y >= 0; y--)
        {
            int columns = Math.min(left, cols);

            for (int x = 0; x < columns; x++)
                filled[y][x] = true;

            if (columns > 0 && columns < cols)
                partial[y][columns] = true;

            left--;

            if (left < 0)
                left = 0;
        }
    }

    /**
     * Mirror of fillLeft, counting columns from the right: with cols 5 and columns 2, columns 4
     * and 3 are filled and column 5 - 1 - 2 = 2 is partial.
     */
    private void fillRight(int value)
    {
        int right = value;

        clearGrid(filled);
        clearGrid(partial);

        for (int y = 0; y < rows; y++)
        {
            int columns = Math.min(right, cols);

            for (int x = 0; x < columns; x++)
                filled[y][cols - 1 - x] = true;

            if (columns > 0 && columns < cols)
                partial[y][cols - 1 - columns] = true;

            right--;

            if (right < 0)
                right = 0;
        }
    }

    private void fillRightUp(int value)
    {
        int right = value;

        clearGrid(filled);
        clearGrid(partial);

        for (int y = rows - 1; y >= 0; y--)
        {
            int columns = Math.min(right, cols);

            for (int x = 0; x < columns; x++)
                filled[y][cols - 1 - x] = true;

            if (columns > 0 && columns < cols)
                partial[y][cols - 1 - columns] = true;

            right--;

            if (right < 0)
                right = 0;
        }
    }

    /**
     * Painted in the color already set on g.
     */
    private void paintCells(Graphics g)
    {
        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < cols; x++)
            {
                if (filled[y][x] == false)
                    continue;

                mapper.loadCellRect(y, x, cellRect);

                g.fillRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
            }
        }
    }

    private void paintEdges(Graphics g)
    {
        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < cols; x++)
            {
                if (partial[y][x] == false)
                    continue;

                edgeMapper.loadCellRect(y, x, cellRect);

                Draw.fillArgbRect(g, cellRect.x, cellRect.y,
                    cellRect.width, cellRect.height);
            }
        }
    }

    /**
     * With position 5, spanEnd 10, rows 3 and cols 5, progress becomes 5*8/10 = 4.
     */
    public void update()
    {
        if (isDone())
            return;

        super.update();

        // On its last call, super.update marks the sequence done without moving the position, so
        // progress keeps its final value.
        setProgress(getPosition() * sweepLength / getSpanEnd());
    }

    public void draw(Graphics g)
    {
        Draw.pushClip(g);
        g.setClip(originX, originY, width, height);

        paintCells(g);
        paintEdges(g);

        Draw.popClip(g);
    }

    /**
     * The maps are rebuilt at once, so progress can also be driven directly without update.
     */
    public void setProgress(int value)
    {
        progress = value;
        applyMode();
    }

    /**
     * Here modes 0 to 3 pick the sweep direction and do not use CellPattern's layouts, because
     * draw is overridden. Other modes leave the maps unchanged.
     */
    public void setMode(byte value)
    {
        super.setMode(value);
        applyMode();
    }

    private void applyMode()
    {
        switch (mode)
        {
            case 0 -> fillLeft(progress);
            case 1 -> fillRight(progress);
            case 2 -> fillLeftUp(progress);
            case 3 -> fillRightUp(progress);
        }
    }
}
