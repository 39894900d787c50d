package app.input;

import app.geom.Point;

/**
 * Touch joystick for direction keys.
 *
 * <p>
 * A press within the radius around the anchor starts a selection. While it
 * is active, the direction from the anchor to the pointer presses the
 * matching direction keys in the KeyState; releasing the pointer releases
 * them and ends the selection.
 */
public class PointerController {

    // ── Selection state ───────────────────────────────────────
    private Point anchorRegion;
    private Point currentRegion;
    private int maxDistance;
    private int touchRadius;
    private int stepCount;
    private int distance;
    private int cachedIndex;
    private boolean enabled;
    private boolean active;

    public Point pressRegion;
    public Point releaseRegion;
    public Point dragRegion;
    public Point hoverRegion;

    private KeyBinding[][] regionsByState;

    private KeyState keyHandler;
    private int lastKey;

    // ── Color state ───────────────────────────────────────────
    public int anchorColor;
    public int secondaryColor;

    public PointerController(KeyState keyState) {
        this.keyHandler = keyState;
        this.anchorRegion = new Point();
        this.currentRegion = new Point();
        this.pressRegion = new Point();
        this.releaseRegion = new Point();
        this.dragRegion = new Point();
        this.hoverRegion = new Point();
        regionsByState = new KeyBinding[8][];
        defineRegionTable();
        // The joystick's centre (lower left of the screen), its reach and its knob's travel
        anchorRegion.setXY(48, 232);
        touchRadius = 40;
        maxDistance = 24;
        setEnabled(false);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            endSelection();
        }
    }

    private boolean isKeyLocked(int keyCode) {
        if (lastKey == Integer.MIN_VALUE || lastKey == keyCode) {
            return false;
        }
        return true;
    }

    // ── Touch Event Predicates ────────────────────────────────

    public boolean canHandlePress(int keyCode, int bindingId, int index) {
        if (!enabled) {
            return false;
        }
        if (isKeyLocked(index)) {
            return false;
        }
        if (!active && !isInside(keyCode, bindingId, touchRadius)) {
            return false;
        }
        return true;
    }

    public boolean canHandleRelease(int keyCode, int bindingId, int index) {
        if (!enabled) {
            return false;
        }
        if (isKeyLocked(index)) {
            return false;
        }
        if (!active) {
            return false;
        }
        return true;
    }

    public boolean canHandleDrag(int keyCode, int bindingId, int index) {
        return canHandlePress(keyCode, bindingId, index);
    }

    // ── Touch Event Handlers ──────────────────────────────────

    public void onPointerPressed(int keyCode, int bindingId, int index) {
        pressRegion.setXY(keyCode, bindingId);
        hoverRegion.setXY(keyCode, bindingId);
        handleSelection(keyCode, bindingId, index);
    }

    public void onPointerReleased(int keyCode, int bindingId, int index) {
        releaseRegion.setXY(keyCode, bindingId);
        hoverRegion.setXY(keyCode, bindingId);
        releaseSelection(keyCode, bindingId, index);
    }

    public void onPointerDragged(int keyCode, int bindingId, int index) {
        dragRegion.setXY(keyCode, bindingId);
        hoverRegion.setXY(keyCode, bindingId);
        handleSelection(keyCode, bindingId, index);
    }

    // ── Core Selection Logic ─────────────────────────────────

    private void handleSelection(int keyCode, int bindingId, int index) {
        if (!active && isInside(keyCode, bindingId, touchRadius)) {
            beginSelection(index);
        }
        if (active) {
            KeyBinding[] region = findRegions(keyCode, bindingId);
            if (region == null) {
                return;
            }
            for (int i = 0; i < region.length; i++) {
                keyHandler.keyPressed(keyHandler.keyCodeOf(region[i]));
            }
        }
    }

    private void releaseSelection(int keyCode, int bindingId, int index) {
        if (active) {
            KeyBinding[] region = findRegions(keyCode, bindingId);
            if (region != null) {
                for (int i = 0; i < region.length; i++) {
                    keyHandler.keyReleased(keyHandler.keyCodeOf(region[i]));
                }
            }
            endSelection();
        }
    }
    
    private void beginSelection(int keyCode) {
        lastKey = keyCode;
        active = true;
        setHighlightColors();
    }

    private void endSelection() {
        resetSelection();
        lastKey = Integer.MIN_VALUE;
        active = false;
        resetColors();
    }

    private void resetSelection() {
        distance = 0;
        stepCount = 0;
        currentRegion.copyFrom(anchorRegion);
        cachedIndex = 0;
    }

    private KeyBinding[] findRegions(int x, int y) {
        int prevState = cachedIndex;

        if (x == anchorRegion.x && y == anchorRegion.y) {
            resetSelection();
        } else {
            distance = Point.distance(x, y, anchorRegion.x, anchorRegion.y);
            stepCount = distance > maxDistance ? maxDistance : distance;
            currentRegion.x = stepCount * (x - anchorRegion.x) / distance + anchorRegion.x;
            currentRegion.y = stepCount * (y - anchorRegion.y) / distance + anchorRegion.y;
            cachedIndex = computeDirection(anchorRegion.x, anchorRegion.y, x, y);
        }

        // Clear the keys of the previous direction, when it changed, before returning the new ones
        if (prevState != cachedIndex) {
            notifyRegions(prevState);
        }
        return getRegions(cachedIndex);
    }

    private void notifyRegions(int state) {
        KeyBinding[] region = getRegions(state);
        if (region != null) {
            for (int i = 0; i < region.length; i++) {
                if (region[i] != null) {
                    keyHandler.clearKeysMask(region[i].mask);
                }
            }
            return;
        }
    }

    // ── Region Table Management ───────────────────────────────

    public void defineRegions(int state, long[] keys) {
        if (state == 0) {
            return;
        }
        int len = keys.length;
        int idx = toIndex(state);
        regionsByState[idx] = new KeyBinding[len];
        for (int i = 0; i < len; i++) {
            KeyBinding binading = keyHandler.keyMap.findBinding(keys[i]);
            regionsByState[idx][i] = binading;
        }
    }

    private void defineRegionTable() {
        defineRegions(1, new long[] { KeyMap.upKey });
        defineRegions(2, new long[] { KeyMap.downKey });
        defineRegions(3, new long[] { KeyMap.leftKey });
        defineRegions(4, new long[] { KeyMap.rightKey });
        defineRegions(5, new long[] { KeyMap.leftKey, KeyMap.upKey });
        defineRegions(6, new long[] { KeyMap.rightKey, KeyMap.upKey });
        defineRegions(7, new long[] { KeyMap.leftKey, KeyMap.downKey });
        defineRegions(8, new long[] { KeyMap.rightKey, KeyMap.downKey });
    }

    private KeyBinding[] getRegions(int state) {
        if (state == 0) {
            return null;
        }
        int idx = toIndex(state);
        return regionsByState[idx];
    }

    private int toIndex(int state) {
        return state - 1;
    }

    // ── Geometry Helpers ──────────────────────────────────────

    private boolean isInside(int x, int y, int radius) {
        return isWithinRadius(anchorRegion.x, anchorRegion.y, radius, x, y);
    }

    /**
     * Returns a direction code (0-8) based on Cartesian deltas.
     */
    public static byte computeDirection(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y1 - y2;

        if (dx == 0) {
            byte dir = dy > 0 ? (byte) 1 : (byte) (dy < 0 ? (byte) 2 : (byte) 0);
            return dir;
        }

        int slope = dy * 1000 / dx;
        byte dir;
        if (slope >= -2414 && slope < -414) {
            dir = dx > 0 ? (byte) 8 : (byte) 5;
        } else if (slope <= 414 && slope >= -414) {
            dir = dx > 0 ? (byte) 4 : (byte) 3;
        } else if (slope < 2414 && slope > 414) {
            dir = dx > 0 ? (byte) 6 : (byte) 7;
        } else {
            dir = dy > 0 ? (byte) 1 : (byte) 2;
        }

        return dir;
    }

    /**
     * Squared-distance radius collision test.
     */
    public static boolean isWithinRadius(int x1, int y1, int radius, int x2, int y2) {
        int squaredDist = Point.squaredDistance(x1, y1, x2, y2);
        if (squaredDist <= radius * radius) {
            return true;
        }
        return false;
    }

    protected void setHighlightColors() {
        anchorColor = 0xff0000;
        secondaryColor = 0x00ff00;
    }

    protected void resetColors() {
        anchorColor = 0xffffff;
        secondaryColor = 0xffffff;
    }
}
