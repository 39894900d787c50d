package game;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The phone's side of a test, run inside the MIDlet's class loader: its keys, its clock and its screen. */
final class Phone {

    /**
     * Negative key codes as the host emulator sends them for the soft keys, fire and the arrows.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Hands a key event to the host's display, as the phone's keypad does. The host's classes are reached through
     * the system class loader: the MIDlet's loader holds a copy of them of its own.
     */
    static void key(String event, int keyCode) {
        display(event, new Class[] {int.class}, new Object[] {Integer.valueOf(keyCode)});
    }

    /** Hands a pointer event to the host's display, as the phone's touch screen does. */
    static void pointer(String event, int x, int y) {
        display(event, new Class[] {int.class, int.class}, new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
    }

    private static void display(String event, Class[] types, Object[] args) {
        try {
            ClassLoader host = ClassLoader.getSystemClassLoader();
            // Finds the host's access object for this MIDlet instance, then its display, and calls
            // the event method by name.
            Object midlet = host.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess", MIDlet.class)
                    .invoke(null, GameMidlet.getInstance());
            Object display = host.loadClass("org.microemu.MIDletAccess").getMethod("getDisplayAccess").invoke(midlet);
            Method method = host.loadClass("org.microemu.DisplayAccess").getMethod(event, types);
            method.invoke(display, args);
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
        // Two frames between press and release, so the game's loop sees the key down before it
        // goes up.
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

    static void frames(int count) {
        try {
            // One frame is taken as 110 ms; every wait in these tests is counted in these steps.
            Thread.sleep(count * 110L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** From the restricted edition's start to the main menu, the sound turned on. */
    static void toMenu() {
        waitState(2);
        // Fire on the start prompt turns the sound on.
        press(FIRE);
        waitState(5);
        frames(3);
    }

    /** New game: the intro's end loads stage 1-1; any key, and the stage plays (GameStateManager state 2). */
    static void toStage() {
        toMenu();
        frames(12);
        press(FIRE);
        waitPlay(1);
        // 40 frames for the intro to reach its end; then fire starts play.
        frames(40);
        press(FIRE);
        waitPlay(2);
        frames(5);
    }

    /** Waits (at most 30 s) until GameStateManager's state is the one given. */
    static void waitPlay(int state) {
        GameStateManager gsm = GameStateManager.getInstance();
        for (int i = 0; i < 300 && gsm.getState() != state; i++) {
            frames(1);
        }
        if (gsm.getState() != state) {
            throw new AssertionError("game state " + gsm.getState() + ", expected " + state);
        }
    }

    /** How many of an item the bag holds, read from the bag's own saved form. */
    static int carried(int itemId) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            game.bag.BagScreen.getInstance().save(new java.io.DataOutputStream(bytes));
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
            int total = 0;
            // The saved form is read as groups: a short count, then that many entries of an int id
            // and a byte count. Entries are summed across all groups until the stream is empty.
            while (in.available() > 0) {
                for (int n = in.readShort(); n > 0; n--) {
                    int id = in.readInt();
                    int count = in.readByte();
                    total += id == itemId ? count : 0;
                }
            }
            return total;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Turns the main menu to the right n times, then selects the entry. */
    static void choose(int rights) {
        for (int i = 0; i < rights; i++) {
            press(RIGHT);
            frames(3);
        }
        press(FIRE);
    }

    /** Runs a call in the display's own thread between two frames, where the game makes its calls. */
    static void serially(Runnable call) {
        // callSerially returns at once. The 3 frames give the call time to run, and nothing else
        // waits for it.
        Display.getDisplay(GameMidlet.getInstance()).callSerially(call);
        frames(3);
    }

    /** Builds the canvas again as GameMidlet does (after a test has set GameData.mode) and shows it. */
    static MainCanvas newCanvas() {
        // The old canvas's thread is stopped first, so two game loops never run at once.
        canvas().stopThread();
        MainCanvas canvas = new MainCanvas();
        GameMidlet.getInstance().setScreen(canvas);
        canvas.startThread();
        frames(3);
        return canvas;
    }

    /** Ends the MIDlet and starts it again, as the host's "start again" does: new class loader, same RMS. */
    static void restartMidlet() {
        try {
            Class<?> bridge = ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge");
            Object host = bridge.getMethod("getMicroEmulator").invoke(null);
            host.getClass().getMethod("initMIDlet", boolean.class).invoke(host, Boolean.TRUE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean midletRunning() {
        try {
            Class<?> bridge = ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge");
            // Identity, not equality: after the MIDlet ends the bridge no longer reports this
            // instance.
            return bridge.getMethod("getCurrentMIDlet").invoke(null) == GameMidlet.getInstance();
        } catch (Exception e) {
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
