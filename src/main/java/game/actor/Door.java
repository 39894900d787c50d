package game.actor;

public class Door extends AbstractStepScene {

    public Door() {
        this.typeId = 1;
        this.updateMode = 1;
    }

    public void enter() {
        alignPoints(36);
        moveToCurrentPoint();
        super.enter();
    }
}
