/*
 * Runs two checks inside the MIDlet's class loader. A Point built anew with the same coordinates
 * must find the Hashtable entry, which needs Point's equals and hashCode to agree by value. Cell
 * (1,1) of a TileGrid must be placed one cell size plus one margin from the origin on each axis.
 */
package game;

import java.util.Hashtable;

import org.junit.Test;

import app.geom.Point;
import app.gfx.TileGrid;

/** The engine's geometry helpers: points as table keys, and a grid's cells with unequal margins. */
public class GeometryTest {

    @Test
    public void equalPointsFindEachOtherAndGridCellsStepByTheirMargins() throws Exception {
        Emulator.run("game.GeometryTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Hashtable table = new Hashtable();
            table.put(new Point(3, 4), "cell");
            if (table.get(new Point(3, 4)) == null) {
                throw new AssertionError("an equal point does not find the entry stored under (3,4)");
            }
            TileGrid grid = new TileGrid(2, 2);
            grid.setCellSize(10, 20);
            grid.setMargin(1, 3);
            Point cell = grid.getCell(1, 1);
            // Expected corner: 10 + 1 = 11 across and 20 + 3 = 23 down.
            if (cell.x != 11 || cell.y != 23) {
                throw new AssertionError("cells 10x20 with margins 1 and 3: cell (1,1) at " + cell + ", not (11,23)");
            }
        }
    }
}
