/*
 * Places a column of equal-sized cells inside a rectangle. The constructor centres as many rows as
 * fit vertically, and a ScrollWindow decides which item comes first.
 */
package game.script;

import app.core.GameUtils;
import app.geom.Rect;

/**
 * A simple scrolling list of equally sized cells.
 * Centers the list vertically in its bounds; the overall
 * height is calculated automatically.
 */

public class PageLayout
{
    private ScrollWindow cursor;
    private int cellSize, gap, originX, originY;
    private Rect bounds;

    public PageLayout(Rect bounds, int cellCount, int size, int spacing)
    {
        this.bounds = new Rect(bounds);

        this.cellSize = size;
        this.gap = spacing;

        // n cells and n - 1 gaps fit when n*(size+gap) <= height + gap, so height 100, size 20 and
        // gap 5 give 105/25 = 4 rows.
        int fit = (bounds.height + this.gap) / (this.cellSize + this.gap);
        int rows = Math.min(fit, cellCount);
        
        int height = GameUtils.span(this.cellSize, this.gap, rows);
        
        this.originX = (bounds.x + bounds.width) / 2;
        this.originY = bounds.y + (bounds.height - height)  /2;

        cursor = new ScrollWindow(cellCount, rows);
    }

    public int getCellSize()
    {
        return cellSize;
    }

    /**
     * With first item 3, index 5, size 20 and gap 5, the result is originY + 50. Items above the
     * first give offsets above originY.
     */
    public int positionOf(int index)
    {
        int first = cursor.getStart();
        int relative = index - first;
        int offset = relative * (cellSize + gap);
        return originY + offset;
    }

    public int centerOf(int index)
    {
        return positionOf(index) + (cellSize >> 1);
    }

    public ScrollWindow getCursor()
    {
        return cursor;
    }
}
