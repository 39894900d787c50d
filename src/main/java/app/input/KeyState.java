package app.input;

import app.math.GeomMath;

import javax.microedition.lcdui.Canvas;

/**
 * Polling-based key input state for the game loop.
 *
 * <p>Accumulates key events (keyPressed, keyReleased, keyHeld) between
 * frames. {@link #snapshotKeys()} copies the accumulated events into
 * "previous" fields and clears the accumulator. Game logic then reads from the
 * previous snapshot.</p>
 *
 * <p>Each binding of the KeyMap is one bit of a long mask.</p>
 */
public class KeyState {

    // ── Key States ────────────────────────────────────────────
    protected long pressedKeys;
    protected long heldKeys;
    protected long releasedKeys;

    private long previousPressed;
    private long previousHeld;
    private long previousReleased;
    private int repeatDelay = 200;
    /**
     * Row 1 holds each binding's latest press time, row 0 the one before; sized from the binding
     * count at construction.
     */
    private long[][] keyTimes;

    protected Canvas canvas;
    protected KeyMap keyMap;

    KeyState(Canvas canvas, KeyMap keyMap) {
        this.canvas = canvas;
        this.keyMap = keyMap;
        this.keyTimes = new long[2][keyMap.getBindingCount()];
    }

    /**
     * Rolls current key state into "previous" fields and clears the
     * accumulator. Called once per input cycle before key querying.
     */
    public void snapshotKeys() {
        // Held bits survive the snapshot; pressed and released are per-cycle edges and start empty
        // again.
        previousPressed = pressedKeys;
        previousHeld = heldKeys;
        previousReleased = releasedKeys;
        pressedKeys = 0L;
        releasedKeys = 0L;
    }

    /** Accumulates a key-press event. Called by Canvas.keyPressed(). */
    public void keyPressed(int keyCode) {
        long prev = heldKeys;
        int count = keyMap.getBindingCount();

        // Only the first matching binding is set.
        for (int i = 0; i < count; i++) {
            KeyBinding kb = keyMap.getBinding(i);
            int checkCode = keyCode;
            if (kb.usesGameAction) {
                checkCode = canvas.getGameAction(keyCode);
            }
            // Raw codes registered earlier win, so with the numeric map KEY_NUM2 sets digit2 even
            // where it is also the UP game action.
            if (kb.keyCode == checkCode) {
                heldKeys |= kb.mask;
                break;
            }
        }

        // Newly pressed = held now but not held before this event
        long newKeys = (heldKeys ^ prev) & ~prev;
        // Example: prev 0100 and held 0110 give 0010. A key already held gives 0, so repeats add
        // no press and record no time.
        pressedKeys |= newKeys;
        // At most one bit is new per call, which recordKeyTime relies on for its bit index.
        if (newKeys != 0L) recordKeyTime(newKeys);
    }

    /** Accumulates a key-release event. Called by Canvas.keyReleased(). */
    public void keyReleased(int keyCode) {
        long prev = heldKeys;
        int count = keyMap.getBindingCount();

        for (int i = 0; i < count; i++) {
            KeyBinding kb = keyMap.getBinding(i);
            int checkCode = keyCode;
            if (kb.usesGameAction) {
                checkCode = canvas.getGameAction(keyCode);
            }
            if (kb.keyCode == checkCode) {
                heldKeys &= ~kb.mask;
                break;
            }
        }

        // Bits held before and clear now; releasing a key that was not held adds nothing.
        releasedKeys |= (heldKeys ^ prev) & prev;
    }

    /** Marks the key as held without recording a press. */
    public void keyHeld(int keyCode) {
        int count = keyMap.getBindingCount();
        for (int i = 0; i < count; i++) {
            KeyBinding kb = keyMap.getBinding(i);
            int checkCode = keyCode;
            if (kb.usesGameAction) {
                checkCode = canvas.getGameAction(keyCode);
            }
            if (kb.keyCode == checkCode) {
                heldKeys |= kb.mask;
                break;
            }
        }
    }

    /** The key code that raises a binding: for a game action, the key of that action. */
    int keyCodeOf(KeyBinding kb) {
        if (kb.usesGameAction) {
            // getKeyCode maps the game action back to a key code that keyPressed and keyReleased
            // accept.
            return canvas.getKeyCode(kb.keyCode);
        }
        return kb.keyCode;
    }

    // ── Polling Accessors (called from game logic) ──────────

    /**
     * Returns true if the key was pressed during the last input cycle.
     */
    public boolean wasPressed(long mask) {
        // True if any bit of the mask is set, so a combined mask matches any of its keys.
        if ((previousPressed & mask) != 0L) {
            return true;
        }
        return false;
    }

    /** Returns true if the key was held down during the last input cycle. */
    public boolean wasHeld(long mask) {
        if ((previousHeld & mask) != 0L) {
            return true;
        }
        return false;
    }

    /** Clears all key state. */
    public void clearKeys() {
        pressedKeys = 0L;
        heldKeys = 0L;
        releasedKeys = 0L;
        previousPressed = 0L;
        previousHeld = 0L;
        previousReleased = 0L;
    }

    /** Clears specific keys from all state. */
    public void clearKeysMask(long mask) {
        // Cleared from the snapshot too, so the keys read as idle within the current cycle and no
        // release is reported.
        pressedKeys &= ~mask;
        heldKeys &= ~mask;
        releasedKeys &= ~mask;
        previousPressed &= ~mask;
        previousHeld &= ~mask;
        previousReleased &= ~mask;
    }

    public boolean anyPressed() {
        if (previousPressed != 0L) {
            return true;
        }
        return false;
    }

    public boolean isActive(long mask) {
        if (!wasPressed(mask) && !wasHeld(mask)) {
            return false;
        }

        return true;
    }

    /** Records the timestamp when a key is first pressed, keeping the previous one. */
    private void recordKeyTime(long mask) {
        // Shifting the last time into row 0 keeps the two latest press times per key.
        int bitIndex = GeomMath.bitIndex(mask);
        keyTimes[0][bitIndex] = keyTimes[1][bitIndex];
        keyTimes[1][bitIndex] = System.currentTimeMillis();
    }

    // ── Factory Methods ───────────────────────────────────────

    /**
     * Creates a KeyState for the given key map.
     */
    public static KeyState createKeyState(Canvas canvas, KeyMap keyMap) {
        return new KeyState(canvas, keyMap);
    }

    /**
     * Creates a touch input handler for the given key map.
     */
    public static TouchInput createHandler(Canvas canvas, KeyMap keyMap) {
        return new TouchInput(canvas, keyMap);
    }
}
