/*
 * Runs a three-state step platform: state 1 is standing, 2 is giving way, 3 is broken. Each state
 * shows its own frame. startGivingWay moves from 1 to 2, and tick keeps trying to step from 2 to
 * 3.
 */
package game.actor;

/**
 * Step platform that gives way once an actor stands on it.
 */
public abstract class AbstractStepScene extends MapObject {

    public void enter() {
        setStateKeepDirection((byte) 1);
        setBodyFromFrame(targetIndex);
        disable();
    }

    protected void applyState(byte mode, byte phase) {
        switch (mode) {
            case 1:
                view.setIndex(toFrame(0));
                break;
            case 2:
                view.setIndex(toFrame(1));
                break;
            case 3:
                view.setIndex(toFrame(2));
                break;
        }
    }

    /**
     * Start giving way when stood on.
     */
    public void startGivingWay() {
        // Only starts from state 1, so standing on it again neither restarts nor undoes the break.
        if (getState() == 1) {
            setStateKeepDirection((byte) 2);
        }
    }

    protected void tick() {
        if (getState() == 2) {
            // Asks for state 3 on every tick while in state 2.
            tryStep((byte) 3);
        }
    }

    public boolean isBroken() {
        return getState() == 3;
    }
}
