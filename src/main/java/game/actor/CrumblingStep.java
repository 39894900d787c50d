package game.actor;

/**
 * Positions itself on its anchor points before the shared step-platform entry logic runs.
 */
public class CrumblingStep extends AbstractStepScene {

    public CrumblingStep() {
        this.typeId = 1;
        this.updateMode = 1;
    }

    public void enter() {
        alignPoints(36);
        moveToCurrentPoint();
        super.enter();
    }
}
