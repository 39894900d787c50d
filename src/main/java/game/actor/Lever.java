package game.actor;

public class Lever extends MapObject {

    public Lever() {
        this.typeId = 49;
        this.state2 = 0;
    }

    public void enter() {
        playAnim(36);
        moveToCurrentPoint();
    }
}
