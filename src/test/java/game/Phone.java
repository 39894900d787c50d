package game;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The phone's side of a test, run inside the MIDlet's class loader: its keys, its clock and its screen. */
final class Phone {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static MainCanvas canvas() {
        return MainCanvas.instance();
    }

    /** Presses and releases a key, a few frames apart, as a player does. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        frames(2);
        display().keyReleased(keyCode);
        frames(2);
    }

    static void hold(int keyCode, int frames) {
        display().keyPressed(keyCode);
        frames(frames);
        display().keyReleased(keyCode);
        frames(1);
    }

    static void frames(int n) {
        try {
            Thread.sleep(n * 110L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits (at most 20 s) until the canvas's state is the one given. */
    static void waitState(int state) {
        for (int i = 0; i < 200 && canvas().getState() != state; i++) {
            frames(1);
        }
        if (canvas().getState() != state) {
            throw new AssertionError("state " + canvas().getState() + ", expected " + state);
        }
    }
}
