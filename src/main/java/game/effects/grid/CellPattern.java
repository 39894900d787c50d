/*
 * Fills a rectangle with a grid of rectangles whose size grows with the position kept by
 * FrameSequence. setCellSize splits the area into columns and rows, and draw hands the current
 * position and span end to drawCells. drawCells scales each cell by position/spanEnd and paints
 * one of seven layouts chosen by mode, clipped to the area. setCellSize must run before drawing.
 */
package game.effects.grid;

import app.graphics.Draw;

import javax.microedition.lcdui.Graphics;

/**
 * Draws growing boxes and bars that fill a grid of cells.
 */

public class CellPattern extends FrameSequence
{
    /**
     * rows and cols are derived in setCellSize, and drawCells may overwrite them for modes 0, 1, 4
     * and 5.
     */
    protected int originX, originY, width, height, rows, cols,
        cellWidth, cellHeight;
    protected byte mode;

    public CellPattern(int x, int y, int w, int h)
    {
        originX = x;
        originY = y;
        width = w;
        height = h;
    }

    public void setCellSize(int w, int h)
    {
        cellWidth = w;
        cellHeight = h;

        // Counts round up, so a leftover strip still gets a cell: width 100 and cellWidth 30 give
        // 100/30 = 3, and the remainder of 10 makes cols 4.
        cols = width / cellWidth;
        rows = height / cellHeight;

        if ((width % cellWidth) != 0)
            cols++;

        if ((height % cellHeight) != 0)
            rows++;
    }

    public void setMode(byte value)
    {
        mode = value;
    }

    public void draw(Graphics g)
    {
        drawCells(g, getPosition(), getSpanEnd());
    }

    public void drawCells(Graphics g, int position, int spanEnd)
    {
        // A position of zero or less draws nothing, so the start of a forward run and the end of a
        // reverse run leave the area empty.
        if (position <= 0)
            return;

        // These writes stay in rows and cols, so a later mode 2, 3 or 6 uses the reduced grid
        // until setCellSize is called again.
        switch (mode)
        {
            case 0 -> rows = 1;
            case 1 -> cols = 1;
            case 4 -> { rows = 1; cols = 2; }
            case 5 -> { rows = 2; cols = 1; }
        }

        // With cellWidth 30, position 5 and spanEnd 10, cellW is 5*30/10 = 15.
        int cellW = position * cellWidth / spanEnd;
        int cellH = position * cellHeight / spanEnd;

        // The clip cuts off cells in a rounded-up last column or row, and the old clip is restored
        // at the end.
        Draw.pushClip(g);
        g.setClip(originX, originY, width, height);

        switch (mode)
        {
            // Full-height bars, one per column, each growing rightward from the left edge of its
            // column.
            case 0 ->
            {
                int dx = originX;
                int dy = originY;

                for (int x = 0; x < cols; x++)
                {
                    g.fillRect(dx, dy, cellW, height);
                    dx += cellWidth;
                }
            }

            // Full-width bars, one per row, each growing downward from the top of its row.
            case 1 ->
            {
                int dx = originX;
                int dy = originY;

                for (int y = 0; y < rows; y++)
                {
                    g.fillRect(dx, dy, width, cellH);
                    dy += cellHeight;
                }
            }

            // Each cell grows from its top-left corner.
            case 2 ->
            {
                int dy = originY;

                for (int y = 0; y < rows; y++)
                {
                    int dx = originX;

                    for (int x = 0; x < cols; x++)
                    {
                        g.fillRect(dx, dy, cellW, cellH);
                        dx += cellWidth;
                    }

                    dy += cellHeight;
                }
            }

            // Each cell grows from its centre: with cellWidth 30 and cellW 10, the centre is at
            // +15 and the rectangle starts at 15 - 5 = 10.
            case 3 ->
            {
                int halfCellW = cellWidth >> 1;
                int halfCellH = cellHeight >> 1;
                int halfW = cellW >> 1;
                int halfH = cellH >> 1;
                int dy = originY + halfCellH;

                for (int y = 0; y < rows; y++)
                {
                    int dx = originX + halfCellW;

                    for (int x = 0; x < cols; x++)
                    {
                        g.fillRect(dx - halfW, dy - halfH, cellW, cellH);
                        dx += cellWidth;
                    }

                    dy += cellHeight;
                }
            }

            // Two full-height bars grow inward from the left and right edges.
            case 4 ->
            {
                g.fillRect(originX, originY, cellW, height);
                g.fillRect(originX + width - cellW, originY, cellW, height);
            }

            // Two full-width bars grow inward from the top and bottom edges.
            case 5 ->
            {
                g.fillRect(originX, originY, width, cellH);

                g.fillRect(originX, originY + height - cellH,
                    width, cellH);
            }

            // Each cell grows up and left from its bottom-right corner, so dx and dy start one
            // cell past the origin.
            case 6 ->
            {
                int dy = originY + cellHeight;

                for (int y = 0; y < rows; y++)
                {
                    int dx = originX + cellWidth;

                    for (int x = 0; x < cols; x++)
                    {
                        g.fillRect(dx - cellW, dy - cellH, cellW, cellH);
                        dx += cellWidth;
                    }

                    dy += cellHeight;
                }
            }
        }

        Draw.popClip(g);
    }
}
