package game.actor;

public class Door extends AbstractStepScene {

    public Door() {
        this.typeId = 1;
        this.state2 = 1;
    }

    public void enter() {
        playAnim(36);
        moveToCurrentPoint();
        super.enter();
    }
}
