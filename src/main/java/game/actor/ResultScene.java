package game.actor;

public class ResultScene extends MapObject {

    public ResultScene() {
        this.typeId = 17;
        this.state2 = 0;
    }

    public void enter() {
        playAnim(36);
        moveToCurrentPoint();
    }
}
