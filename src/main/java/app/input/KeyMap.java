package app.input;

import javax.microedition.lcdui.Canvas;

/**
 * Defines a keymap for KeyState - which physical keys map to which
 * behavioral masks.
 *
 * <p>Each binding owns one bit of a long mask and matches either a raw key
 * code or a Canvas game action. Combined masks group several bindings so the
 * same logical behavior can be detected through more than one key.</p>
 */
public abstract class KeyMap {

    // ── Standard MIDP ─────────────────────
    public static long digit0;
    public static long digit1;
    public static long digit2;
    public static long digit3;
    public static long digit4;
    public static long digit5;
    public static long digit6;
    public static long digit7;
    public static long digit8;
    public static long digit9;
    public static long starKey;
    public static long hashKey;

    public static long upKey;
    public static long downKey;
    public static long leftKey;
    public static long rightKey;
    public static long fireKey;

    // Raw key code bindings supplied at construction.
    public static long leftSoftKey;

    public static long rightSoftKey;
    public static long extraKey;

    /**
     * Combined masks stay 0 until combineMasks runs.
     */
    public static long upMask;
    public static long downMask;
    public static long leftMask;
    public static long rightMask;
    public static long fireMask;
    public static long softMask;
    public static long defaultMask;

    // Ordered list of bindings. Index = bit position in mask.
    // Lookup uses linear scan.
    private KeyBinding[] bindings = new KeyBinding[64];
    private int bindingCount = 0;

    /**
     * The mask fields are static, so each map built overwrites the ones it assigns and the latest
     * map wins.
     */
    KeyMap() {}

    // ── Binding registration ──────────────────────────────────
    long addKeyCodeBinding(int keyCode) {
        // Matches the raw key code directly.
        return addBinding(keyCode, false);
    }

    long addGameActionBinding(int gameAction) {
        // Matches the Canvas game action of the key.
        return addBinding(gameAction, true);
    }

    private long addBinding(int keyCode, boolean useGameAction) {
        // Bits follow registration order: the first binding gets 1, the thirteenth 4096.
        long bindingMask = 1L << bindingCount;
        KeyBinding kb = new KeyBinding();
        kb.keyCode = keyCode;
        kb.mask = bindingMask;
        kb.usesGameAction = useGameAction;
        bindings[bindingCount++] = kb;
        return bindingMask;
    }

    // ── Binding access (used by KeyState) ─────────────────────

    int getBindingCount() {
        return bindingCount;
    }

    KeyBinding getBinding(int index) {
        return bindings[index];
    }

    /** Find the binding that owns a given mask (O(n)). */
    KeyBinding findBinding(long mask) {
        for (int i = 0; i < bindingCount; i++) {
            KeyBinding kb = getBinding(i);
            // Exact match only, so a combined mask with several bits returns null.
            if (kb.mask == mask) return kb;
        }
        return null;
    }

    // ── Shared bindings ───────

    protected void initBindings() {
        upKey = addGameActionBinding(Canvas.UP);
        downKey = addGameActionBinding(Canvas.DOWN);
        leftKey = addGameActionBinding(Canvas.LEFT);
        rightKey = addGameActionBinding(Canvas.RIGHT);
        fireKey = addGameActionBinding(Canvas.FIRE);
    }

    // ── Combined masks ────────────────────────────────────────

    protected void combineMasks() {
        upMask = digit2 | upKey;
        downMask = digit8 | downKey;
        leftMask = digit4 | leftKey;
        rightMask = digit6 | rightKey;
        // Run only after every binding read here is registered; an unregistered one adds 0 or a
        // value left by an earlier map.
        fireMask = digit5 | fireKey | leftSoftKey;
        softMask = rightSoftKey | extraKey;
    }

    // ── Factory methods ───────────────────────────────────────

    public static KeyMap createKeyMap(int leftCode, int rightCode, int extra) {
        return new NumericKeyMap(leftCode, rightCode, extra);
    }

    public static KeyMap createDefaultKeyMap() {
        return new DefaultKeyMap();
    }
}
