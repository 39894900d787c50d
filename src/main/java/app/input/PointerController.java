/*
 * Turns touches near a fixed centre into direction key events on a KeyState. A press or drag
 * within touchRadius of the centre claims that pointer id; each press or drag then maps the offset
 * from the centre to one of eight directions, clears the previous direction's keys and presses the
 * new direction's bindings, while a knob point follows the pointer up to knobReach. A release
 * sends key releases for the current direction and frees the pointer. The direction table is built
 * from the static KeyMap masks, so the KeyState's map must already exist.
 */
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
    private Point center;
    private Point knob;
    private int knobReach;
    private int touchRadius;
    private int knobDistance;
    private int distance;
    private int direction;
    private boolean enabled;
    private boolean active;

    public Point pressPoint;
    public Point releasePoint;
    public Point dragPoint;
    public Point lastPoint;

    /**
     * Bindings for direction codes 1 to 8, stored at index code minus 1; code 0 has no entry.
     */
    private KeyBinding[][] keysByDirection;

    private KeyState keyHandler;
    private int activePointer;

    // ── Color state ───────────────────────────────────────────
    public int anchorColor;
    public int secondaryColor;

    public PointerController(KeyState keyState) {
        this.keyHandler = keyState;
        this.center = new Point();
        this.knob = new Point();
        this.pressPoint = new Point();
        this.releasePoint = new Point();
        this.dragPoint = new Point();
        this.lastPoint = new Point();
        keysByDirection = new KeyBinding[8][];
        defineDirectionTable();
        // The joystick's centre (lower left of the screen), its reach and its knob's travel
        center.setXY(48, 232);
        touchRadius = 40;
        knobReach = 24;
        // Starts disabled; endSelection then marks the pointer free and the colors white.
        setEnabled(false);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            endSelection();
        }
    }

    private boolean isOtherPointer(int pointerId) {
        if (activePointer == Integer.MIN_VALUE || activePointer == pointerId) {
            return false;
        }
        return true;
    }

    // ── Touch Event Predicates ────────────────────────────────

    public boolean canHandlePress(int x, int y, int pointerId) {
        if (!enabled) {
            return false;
        }
        if (isOtherPointer(pointerId)) {
            return false;
        }
        // Outside the circle a press is refused only while inactive; once active, the owning
        // pointer is accepted anywhere.
        if (!active && !isInside(x, y, touchRadius)) {
            return false;
        }
        return true;
    }

    public boolean canHandleRelease(int x, int y, int pointerId) {
        if (!enabled) {
            return false;
        }
        if (isOtherPointer(pointerId)) {
            return false;
        }
        if (!active) {
            return false;
        }
        return true;
    }

    public boolean canHandleDrag(int x, int y, int pointerId) {
        // Drags follow the press rule, so a drag that enters the circle while inactive starts a
        // selection.
        return canHandlePress(x, y, pointerId);
    }

    // ── Touch Event Handlers ──────────────────────────────────

    public void onPointerPressed(int x, int y, int pointerId) {
        pressPoint.setXY(x, y);
        lastPoint.setXY(x, y);
        handleSelection(x, y, pointerId);
    }

    public void onPointerReleased(int x, int y, int pointerId) {
        releasePoint.setXY(x, y);
        lastPoint.setXY(x, y);
        releaseSelection(x, y, pointerId);
    }

    public void onPointerDragged(int x, int y, int pointerId) {
        dragPoint.setXY(x, y);
        lastPoint.setXY(x, y);
        handleSelection(x, y, pointerId);
    }

    // ── Core Selection Logic ─────────────────────────────────

    private void handleSelection(int x, int y, int pointerId) {
        // Key presses are sent on every event, but KeyState marks a key pressed only when it was
        // not held, so a steady drag in one direction yields one press.
        if (!active && isInside(x, y, touchRadius)) {
            beginSelection(pointerId);
        }
        if (active) {
            KeyBinding[] region = directionKeysAt(x, y);
            if (region == null) {
                return;
            }
            for (int i = 0; i < region.length; i++) {
                keyHandler.keyPressed(keyHandler.keyCodeOf(region[i]));
            }
        }
    }

    private void releaseSelection(int x, int y, int pointerId) {
        if (active) {
            KeyBinding[] region = directionKeysAt(x, y);
            if (region != null) {
                for (int i = 0; i < region.length; i++) {
                    keyHandler.keyReleased(keyHandler.keyCodeOf(region[i]));
                }
            }
            // Releases go out only for the direction at the release point, after directionKeysAt
            // has cleared any other direction's keys.
            endSelection();
        }
    }
    
    private void beginSelection(int pointerId) {
        activePointer = pointerId;
        active = true;
        setHighlightColors();
    }

    private void endSelection() {
        resetSelection();
        activePointer = Integer.MIN_VALUE;
        active = false;
        resetColors();
    }

    private void resetSelection() {
        distance = 0;
        knobDistance = 0;
        knob.copyFrom(center);
        direction = 0;
    }

    private KeyBinding[] directionKeysAt(int x, int y) {
        int previousDirection = direction;

        // Exactly at the centre the direction becomes 0, so no keys are returned and the previous
        // direction's keys are cleared.
        if (x == center.x && y == center.y) {
            resetSelection();
        } else {
            distance = Point.distance(x, y, center.x, center.y);
            // If Point.distance gives 30 for a point 30 pixels right of the centre, knobDistance
            // clamps to 24 and knob.x becomes 24 * 30 / 30 + 48 = 72.
            knobDistance = distance > knobReach ? knobReach : distance;
            knob.x = knobDistance * (x - center.x) / distance + center.x;
            knob.y = knobDistance * (y - center.y) / distance + center.y;
            direction = computeDirection(center.x, center.y, x, y);
        }

        // Clear the keys of the previous direction, when it changed, before returning the new ones
        if (previousDirection != direction) {
            // clearKeysMask drops the bits from every KeyState field without a release event;
            // moving from up-left to up clears both up and left, so the up press that follows
            // counts as new.
            clearDirectionKeys(previousDirection);
        }
        return getDirectionKeys(direction);
    }

    private void clearDirectionKeys(int state) {
        KeyBinding[] region = getDirectionKeys(state);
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

    public void defineDirectionKeys(int state, long[] keys) {
        // Direction 0 has no slot and is ignored; codes above 8 or below 0 fall outside the array
        // and throw.
        if (state == 0) {
            return;
        }
        int len = keys.length;
        int idx = toIndex(state);
        keysByDirection[idx] = new KeyBinding[len];
        for (int i = 0; i < len; i++) {
            // findBinding needs an exact single-binding mask; a combined mask such as upMask
            // matches no binding and stores null.
            KeyBinding binding = keyHandler.keyMap.findBinding(keys[i]);
            keysByDirection[idx][i] = binding;
        }
    }

    /**
     * Codes: 1 up, 2 down, 3 left, 4 right, 5 up-left, 6 up-right, 7 down-left, 8 down-right.
     */
    private void defineDirectionTable() {
        defineDirectionKeys(1, new long[] { KeyMap.upKey });
        defineDirectionKeys(2, new long[] { KeyMap.downKey });
        defineDirectionKeys(3, new long[] { KeyMap.leftKey });
        defineDirectionKeys(4, new long[] { KeyMap.rightKey });
        defineDirectionKeys(5, new long[] { KeyMap.leftKey, KeyMap.upKey });
        defineDirectionKeys(6, new long[] { KeyMap.rightKey, KeyMap.upKey });
        defineDirectionKeys(7, new long[] { KeyMap.leftKey, KeyMap.downKey });
        defineDirectionKeys(8, new long[] { KeyMap.rightKey, KeyMap.downKey });
    }

    private KeyBinding[] getDirectionKeys(int state) {
        if (state == 0) {
            return null;
        }
        int idx = toIndex(state);
        return keysByDirection[idx];
    }

    private int toIndex(int state) {
        return state - 1;
    }

    // ── Geometry Helpers ──────────────────────────────────────

    private boolean isInside(int x, int y, int radius) {
        return isWithinRadius(center.x, center.y, radius, x, y);
    }

    /**
     * Returns a direction code (0-8) based on Cartesian deltas.
     */
    public static byte computeDirection(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        // Screen y grows downward, so dy is flipped to make up positive.
        int dy = y1 - y2;

        if (dx == 0) {
            return dy > 0 ? (byte) 1 : dy < 0 ? (byte) 2 : (byte) 0;
        }

        // Slope is dy/dx scaled by 1000 and truncated; 414 and 2414 are tan 22.5° and tan 67.5°
        // times 1000, splitting the circle into eight 45-degree sectors. From (48,232) to
        // (68,222), dx 20 and dy 10 give 500, up-right, code 6; to (68,230) dy 2 gives 100, right,
        // code 4.
        int slope = dy * 1000 / dx;
        byte dir;
        // Boundaries: a slope of exactly 414 or -414 counts as horizontal, -2414 as diagonal and
        // 2414 as vertical.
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
        // Comparing squared values avoids a square root; a point exactly on the circle counts as
        // inside.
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
