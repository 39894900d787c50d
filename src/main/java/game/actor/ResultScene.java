/*
 * Map object of type 17 that only snaps to its aligned current point on entry.
 */
package game.actor;

public class ResultScene extends MapObject {

    public ResultScene() {
        this.typeId = 17;
        this.updateMode = 0;
    }

    public void enter() {
        alignPoints(36);
        moveToCurrentPoint();
    }
}
