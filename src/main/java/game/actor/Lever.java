/*
 * Lever of type 49 that, on entering, moves to its current anchor aligned to the cell's
 * bottom-left corner.
 */
package game.actor;

public class Lever extends MapObject {

    public Lever() {
        this.typeId = 49;
        this.updateMode = 0;
    }

    public void enter() {
        alignPoints(36);
        moveToCurrentPoint();
    }
}
