/*
 * Turns touches on an on-screen keypad into key events on a KeyState. The constructor lays out 19
 * key rectangles in a local space and binds each key id 1-19 to one KeyMap binding by default. A
 * touch point is shifted by origin and hit-tested against the key areas; each binding of the hit
 * key then goes through host.keyCodeOf to keyPressed, keyHeld or keyReleased. selectedKey is
 * shared by the three dispatch calls, so a touch that moves onto another key releases the old key
 * first.
 */
package app.input;

import app.geom.Point;
import app.geom.Rect;

public class KeyMapper {

    /**
     * Indexed by key id minus one; each entry holds the bindings that a touch on that key fires,
     * and setKeyMasks fills it.
     */
    private KeyBinding[][] keyTargets;
    private Rect[] keyAreas;
    private Rect fullArea;
    private Point origin;
    private KeyState host;
    private String[] keyLabels;
    private int selectedKey;
    private boolean enabled;
    private boolean active;

    public KeyMapper(KeyState keyState) {
        // Nineteen entries; only the array length is used here, to size keyAreas.
        this.keyLabels = new String[] { "\u5de6\u8f6f", "\u53f3\u8f6f", "\u786e\u5b9a", "\u4e0a", "\u4e0b", "\u5de6", "\u53f3", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
        host = keyState;
        allocate();
        layoutKeys();
        mapKeyMasks();
        setEnabled(false);
        setActive(false);
    }

    private void allocate() {
        int maxIndex = 19;
        keyTargets = new KeyBinding[maxIndex][];
        keyAreas = new Rect[keyLabels.length];
        for (int i = 0; i < keyAreas.length; i++)
            keyAreas[i] = new Rect();
        fullArea = new Rect();
        origin = new Point();
    }

    private void layoutKeys() {
        // The full area starts at y=-10 so that it also covers the up key, which sits above the
        // d-pad centre at y=22-26=-4.
        fullArea.setBounds(0, -10, 242, 222);
        int softW = 44;
        int softH = 18;
        keyAreas[keyIndex(1)].setBounds(17, 12, softW, softH);
        keyAreas[keyIndex(2)].setBounds(180, 12, softW, softH);
        int dpadW = 30;
        int dpadH = 22;
        int dpadSpacingX = 4;
        int dpadSpacingY = 4;
        int dpadWTotal = dpadW + dpadSpacingX;
        int dpadHTotal = dpadH + dpadSpacingY;
        int dpadX = 108;
        int dpadY = 22;
        // The fire key sits at the d-pad centre and the other four keys sit one step of 34 across
        // or 26 down away from it; for example, the left key is at x=108-34=74.
        keyAreas[keyIndex(3)].setBounds(dpadX, dpadY, dpadW, dpadH);
        keyAreas[keyIndex(4)].setBounds(dpadX, dpadY - dpadHTotal, dpadW, dpadH);
        keyAreas[keyIndex(5)].setBounds(dpadX, dpadY + dpadHTotal, dpadW, dpadH);
        keyAreas[keyIndex(6)].setBounds(dpadX - dpadWTotal, dpadY, dpadW, dpadH);
        keyAreas[keyIndex(7)].setBounds(dpadX + dpadWTotal, dpadY, dpadW, dpadH);
        int firstDigitKey = keyIndex(8);
        int lastDigitKey = keyIndex(19);
        int digitW = 62;
        int digitH = 22;
        int digitSpacingX = 15;
        int digitSpacingY = 12;
        int digitStartX = 13;
        int digitStartY = 85;
        int digitWTotal = digitW + digitSpacingX;
        int digitHTotal = digitH + digitSpacingY;
        // Ids 8-19 fill a three-column grid row by row: index 11 (id 12) is row 1, column 1, at
        // (13+77, 85+34) = (90,119).
        for (int i = firstDigitKey; i <= lastDigitKey; i++) {
            int row = (i - firstDigitKey) / 3;
            int col = (i - firstDigitKey) % 3;
            int x = digitStartX + col * digitWTotal;
            int y = digitStartY + row * digitHTotal;
            keyAreas[i].setBounds(x, y, digitW, digitH);
        }
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setActive(boolean flag) {
		active = flag;
	}

	private void mapKeyMasks() {
        setKeyMask(1, KeyMap.leftSoftKey);
        setKeyMask(2, KeyMap.rightSoftKey);
        setKeyMask(3, KeyMap.fireKey);
        setKeyMask(4, KeyMap.upKey);
        setKeyMask(5, KeyMap.downKey);
        setKeyMask(6, KeyMap.leftKey);
        setKeyMask(7, KeyMap.rightKey);
        setKeyMask(8, KeyMap.digit1);
        setKeyMask(9, KeyMap.digit2);
        setKeyMask(10, KeyMap.digit3);
        setKeyMask(11, KeyMap.digit4);
        setKeyMask(12, KeyMap.digit5);
        setKeyMask(13, KeyMap.digit6);
        setKeyMask(14, KeyMap.digit7);
        setKeyMask(15, KeyMap.digit8);
        setKeyMask(16, KeyMap.digit9);
        setKeyMask(17, KeyMap.starKey);
        setKeyMask(18, KeyMap.digit0);
        setKeyMask(19, KeyMap.hashKey);
    }

    /**
     * Id 0 is the no-key id and is ignored. For any other id, the key's previous bindings are
     * replaced, with one lookup in the host's key map per mask.
     */
    public void setKeyMasks(int keyId, long keyMasks[]) {
        if (keyId == 0)
            return;
        int count = keyMasks.length;
        int idx = keyIndex(keyId);
        keyTargets[idx] = new KeyBinding[count];
        KeyBinding binding = null;
        for (int i = 0; i < count; i++) {
            binding = host.keyMap.findBinding(keyMasks[i]);
            keyTargets[idx][i] = binding;
        }

    }

    public void setKeyMask(int keyId, long keyMask) {
        long arr[] = { keyMask };
        setKeyMasks(keyId, arr);
    }

    private int keyIndex(int keyId) {
        return keyId - 1;
    }

    private int toKeyId(int index) {
        return index + 1;
    }

    /**
     * Converts the point to local space and returns the id of the first area that contains it, or
     * 0 when no area does.
     */
    private int findKey(int x, int y) {
        int lx = localX(x);
        int ly = localY(y);
        int id = 0;
        for (int i = 0; i < keyAreas.length; i++) {
            if (keyAreas[i].contains(lx, ly)) {
                id = toKeyId(i);
                break;
            }
        }

        return id;
    }

    private KeyBinding[] getKeyTargets(int keyId) {
        if (keyId == 0)
            return null;
        else
            return keyTargets[keyIndex(keyId)];
    }

    private int localX(int sx) {
        return sx - origin.x;
    }

    private int localY(int sy) {
        return sy - origin.y;
    }

    /**
     * Both flags start false in the constructor, so this returns false until setEnabled(true) and
     * setActive(true) are called; the dispatch methods check neither flag.
     */
    public boolean containsPoint(int sx, int sy) {
    	if (!enabled) {
    		return false;
    	}
    	
    	if (!active) {
    		return false;
    	}
    	
    	int lx = localX(sx);
        int ly = localY(sy);
        if (!fullArea.contains(lx, ly))
            return false;
        else
            return true;
    }

    /**
     * Updates selectedKey and returns the new key's bindings, or null when the point is over no
     * key.
     */
    private KeyBinding[] selectKey(int x, int y) {
        int prevSelected = selectedKey;
        selectedKey = findKey(x, y);
        KeyBinding keyMapping[] = null;
        // A touch that left the key it was on releases that key
        keyMapping = getKeyTargets(prevSelected);
        if (keyMapping != null && prevSelected != selectedKey) {
            for (int i = 0; i < keyMapping.length; i++)
                host.keyReleased(host.keyCodeOf(keyMapping[i]));
        }
        keyMapping = getKeyTargets(selectedKey);
        return keyMapping;
    }

    public void dispatchPress(int x, int y) {
        KeyBinding keyMapping[] = selectKey(x, y);
        if (keyMapping != null) {
            for (int i = 0; i < keyMapping.length; i++)
                host.keyPressed(host.keyCodeOf(keyMapping[i]));

            return;
        }
    }

    /**
     * Resetting selectedKey to 0 means the next selectKey call has no previous key to release.
     */
    public void dispatchRelease(int x, int y) {
        KeyBinding keyMapping[] = selectKey(x, y);
        selectedKey = 0;
        if (keyMapping != null) {
            for (int i = 0; i < keyMapping.length; i++)
                host.keyReleased(host.keyCodeOf(keyMapping[i]));

            return;
        }
    }

    /**
     * A held touch sends keyHeld for the key now under it; if the touch slid off another key,
     * selectKey has already released that key.
     */
    public void dispatchRepeat(int x, int y) {
        KeyBinding keyMapping[] = selectKey(x, y);
        if (keyMapping != null) {
            for (int i = 0; i < keyMapping.length; i++)
                host.keyHeld(host.keyCodeOf(keyMapping[i]));

            return;
        }
    }
}
