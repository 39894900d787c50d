package game;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

/** The phone's side of a test, run inside the MIDlet's class loader: its keys, its clock and its screen. */
final class Phone {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Hands a key event to the host's display, as the phone's keypad does. The host's classes are reached through
     * the system class loader: the MIDlet's loader holds a copy of them of its own.
     */
    static void key(String event, int keyCode) {
        try {
            ClassLoader host = ClassLoader.getSystemClassLoader();
            Object midlet = host.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess", MIDlet.class)
                    .invoke(null, GameMidlet.getInstance());
            Object display = host.loadClass("org.microemu.MIDletAccess").getMethod("getDisplayAccess").invoke(midlet);
            Method method = host.loadClass("org.microemu.DisplayAccess").getMethod(event, int.class);
            method.invoke(display, keyCode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static MainCanvas canvas() {
        return MainCanvas.instance();
    }

    /** Presses and releases a key, a few frames apart, as a player does. */
    static void press(int keyCode) {
        key("keyPressed", keyCode);
        frames(2);
        key("keyReleased", keyCode);
        frames(2);
    }

    static void hold(int keyCode, int frames) {
        key("keyPressed", keyCode);
        frames(frames);
        key("keyReleased", keyCode);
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
