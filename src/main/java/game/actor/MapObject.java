package game.actor;

import game.actor2.Actor;
import game.actor2.Creature;
import game.script.Step;

import java.io.DataInputStream;

import app.geom.Size;
import app.gfx.ColorUtil;

/**
 * Stage object base class.
 */
public class MapObject extends Actor {

    public short typeId;          // Object category id
    protected byte updateMode;          // Update mode
    protected short baseIndex;          // View frame offset
    protected boolean absolute;         // Uses absolute stage coordinates
    protected short targetIndex;        // Interaction target item (-1 = taken from the view)
    public boolean opaque;              // Drawn from the opaque tile images
    public short alpha;                 // Base opacity
    protected boolean flipped;          // Horizontal flip
    protected boolean solid;            // Has collision
    protected short[][] points;         // Movement/camera anchor points
    protected short currentPoint;       // Current movement target
    public boolean loop;                // Loop by default
    protected boolean oneWayPlatform;   // Passable from below
    protected ActionQueue animator;   // Animation controller
    protected boolean logicEnabled = true; // Logic active flag
    private boolean pending;            // Set when a step succeeded; passed to the next draw request

    public MapObject() {
        this.actorKind = 6;
    }

    /**
     * Load object metadata from stream.
     */
    public void load(DataInputStream stream) throws Exception {
        this.slot = stream.readShort();
        this.imageSlot = stream.readShort();
        this.baseIndex = stream.readShort();
        this.absolute = stream.readBoolean();
        // The stored index is 1-based, so a stored 0 becomes -1, which makes getTargetIndex fall
        // back to the view item.
        this.targetIndex = (short) (stream.readShort() - 1);
        this.opaque = stream.readBoolean();
        this.alpha = (short) ColorUtil.percentToAlpha(stream.readShort());
        this.flipped = stream.readBoolean();
        this.solid = stream.readBoolean();
        this.oneWayPlatform = stream.readBoolean();
        this.enabled = stream.readBoolean();

        // Read anchor points
        short pointCount = stream.readShort();
        // Each point is a variable-length coordinate array. Readers use [0] and [1], and several
        // methods use points 0 and 1, so those need at least two coordinates each.
        this.points = new short[pointCount][];
        for (int p = 0; p < pointCount; p++) {
            short coordCount = stream.readShort();
            this.points[p] = new short[coordCount];
            for (int i = 0; i < coordCount; i++) {
                this.points[p][i] = stream.readShort();
            }
        }

        // Index into points; it must name an existing point before moveToCurrentPoint runs.
        this.currentPoint = stream.readShort();
        this.loop = stream.readBoolean();
    }

    /**
     * Enter notification. Subclasses can override default behavior.
     */
    public void enter() {
    }

    /**
     * Apply state-specific view frame.
     */
    protected void applyState(byte mode, byte phase) {
    }

    /**
     * Update logic.
     */
    public void update() {
        // Removed, disabled or logic-disabled objects skip everything, including the view advance.
        if (this.isRemoved()) {
            return;
        }
        if (!this.isEnabled()) {
            return;
        }
        if (!this.isLogicEnabled()) {
            return;
        }

        this.setStateChanged(false);

        // Modes 3 and 4 advance the view before the tick
        if (this.updateMode == 3) {
            this.view.advance();
            setBodyFromCurrentFrame();
        } else if (this.updateMode == 4) {
            this.view.advance();
            this.resetBody();
        }

        tick();

        // Modes 3 and 4 do not request a draw
        if (this.updateMode == 3 || this.updateMode == 4) {
            return;
        }

        // pending is set by canLeave after a successful step; it is passed once and then cleared.
        this.advanceAnimation(this.pending);
        if (this.pending) {
            this.pending = false;
        }
    }

    /**
     * Custom tick logic.
     */
    protected void tick() {
    }

    public short getTypeId() {
        return typeId;
    }

    public byte getUpdateMode() {
        return updateMode;
    }

    public boolean isOneWayPlatform() {
        return oneWayPlatform;
    }

    public byte getCollisionType() {
        return (byte) (solid ? 1 : 0);
    }

    public boolean isPlatform() {
        return oneWayPlatform;
    }

    /**
     * Convert logical view index to animation frame.
     */
    protected int toFrame(int index) {
        // Index is 1-based: with baseIndex 10, index 1 gives frame 10.
        return index + baseIndex - 1;
    }

    /**
     * Enable logic.
     */
    public void enable() {
        this.logicEnabled = true;
    }

    /**
     * Disable logic.
     */
    public void disable() {
        this.logicEnabled = false;
    }

    /**
     * Whether logic is enabled.
     */
    public boolean isLogicEnabled() {
        return this.logicEnabled;
    }

    /**
     * Check whether actor reached specified anchor.
     */
    protected boolean isAtPoint(int index) {
        // Exact match on the first two coordinates only.
        if (this.getPosX() == this.points[index][0] && this.getPosY() == this.points[index][1]) {
            return true;
        }

        return false;
    }

// region Animator helpers

    protected void alignPoints(int align) {
        // For non-absolute objects every point is converted from tiles and then offset by the
        // alignment.
        Size anchor = computeAnchor(align);
        shiftPoints(anchor.width, anchor.height);
    }

    /**
     * Earlier bits win: left (4) over centre (1) over right (8), and top (16) over centre (2 or
     * 64) over bottom (32). With no bit set the offset is 0. With a 16×16 cell, mask 36 gives (0,
     * 16).
     */
    protected Size computeAnchor(int align) {
        int x = 0;
        int y = 0;

        // Horizontal alignment mask
        if ((align & 4) != 0) {
            // Left aligned
            x = 0;
        } else if ((align & 1) != 0) {
            // Horizontal center
            x = world.getCellWidth() / 2;
        } else if ((align & 8) != 0) {
            // Right aligned
            x = world.getCellWidth();
        }

        // Vertical alignment mask
        if ((align & 16) != 0) {
            // Top aligned
            y = 0;
        } else if ((align & 2) != 0 || (align & 64) != 0) {
            // Vertical center
            y = world.getCellHeight() / 2;
        } else if ((align & 32) != 0) {
            // Bottom aligned
            y = world.getCellHeight();
        }

        return new Size(x, y);
    }

    // Set world-relative position
    protected void placeAtTile(int x, int y) {
        if (this.absolute) {
            setPos(x, y);
        } else {
            short baseX = (short) world.getCellWidth();
            short baseY = (short) world.getCellHeight();
            // Move to the converted position, then convert the first two anchor points
            setPos(world.tileToX(x), world.tileToY(y) + baseY);

            // Points are converted in place, so a second call converts already-converted values
            // again. Point 1 gains one cell so it marks the far corner.
            this.points[0][0] = (short) world.tileToX(this.points[0][0]);
            this.points[0][1] = (short) world.tileToY(this.points[0][1]);
            this.points[1][0] = (short) (world.tileToX(this.points[1][0]) + baseX);
            this.points[1][1] = (short) (world.tileToY(this.points[1][1]) + baseY);
        }
    }

    // Shift the points by the specified offset
    protected void shiftPoints(int dx, int dy) {
        if (this.absolute) {
            return;
        }

        // Compute offsets
        for (int index = 0; index < this.points.length; index++) {
            // Converts every point in place, so call it once per load. Results outside the short
            // range wrap.
            this.points[index][0] = (short) (world.tileToX(this.points[index][0]) + dx);
            this.points[index][1] = (short) (world.tileToY(this.points[index][1]) + dy);
        }
    }

    // Move the object to its current anchor point
    protected void moveToCurrentPoint() {
        setPos(points[currentPoint][0], points[currentPoint][1]);
    }

    // Get the interaction target view id
    protected int getTargetIndex() {
        // -1 means the target comes from the current view item.
        return this.targetIndex == -1 ? this.view.getItemAt() : this.targetIndex;
    }

    // Update animator state
    protected void updateAnimator() {
        // Does nothing without an animator; otherwise the position follows the animator after its
        // update.
        if (this.animator != null) {
            this.animator.update();
            setPos(animator.getX(), animator.getY());
        }
    }

    // Put the animator at an anchor point
    protected void placeAnimatorAt(int index) {
        // These animator helpers need a non-null animator.
        animator.setPosition(points[index][0], points[index][1]);
    }

    // Move to an anchor point from standstill with the given acceleration
    protected void accelerateToPoint(int index, short acceleration) {
        animator.queueMove(points[index][0], points[index][1], (short) 0, acceleration);
    }

    // Move to an anchor point at the given speed
    protected void moveToPoint(int index, short speed) {
        animator.queueMove(points[index][0], points[index][1], speed, (short) 0);
    }

    // Wait the given number of frames
    protected void queueWait(short frames) {
        animator.queueDelay(frames);
    }

    // Loop the following moves forever
    protected void beginEndlessLoop() {
        // A count of -1 repeats forever.
        animator.beginLoop((short) -1);
    }

    // End of the looped moves
    protected void endLoop() {
        animator.endLoop();
    }

// endregion

// region Interface

    public void onEnter(Step step) {
        // onEnter starts step kinds 310–312; canLeave then polls them. Other kinds are ignored.
        switch (step.kind) {
            case 310:
                applyStepState(step);
                break;

            case 311:
                beginStepX(step);
                break;

            case 312:
                beginStepY(step);
                break;
        }
    }

    /**
     * Execute one scene step.
     */
    public boolean canLeave(Step step) {
        // Unknown kinds return false and leave pending untouched.
        boolean success = false;

        switch (step.kind) {
            case 310:
                success = checkCount(step);
                break;
            case 311:
                success = runStepX(step);
                break;
            case 312:
                success = runStepY(step);
                break;
        }

        if (success) {
            this.pending = true;
        }

        return success;
    }

    protected void attack(Creature owner, int damage, int knockBack) {
        owner.takeHit(damage);
        knockAway(owner, knockBack, false);
    }

// endregion

// region Camera

    /**
     * Collision area spanning the first two anchor points, widened by the margins.
     */
    protected void fitAreaToPoints(int marginX, int marginY) {
        int worldWidth = world.getCellWidth();
        int worldHeight = world.getCellHeight();

        short startX = this.points[0][0];
        short startY = this.points[0][1];
        // The span runs from point 0 to the end of point 1's cell. With a 16-pixel cell, x 32 and
        // 64 give 48; margin 4 gives left 28 and width 56.
        int endX = this.points[1][0] - startX + worldWidth;
        int endY = this.points[1][1] - startY + worldHeight;

        int left = startX - marginX;
        int top = startY - marginY;

        endX += marginX * 2;
        endY += marginY * 2;

        collider.setPosition(left, top);
        // The rect is relative to the collider position set just above.
        collider.setRect(0, 0, endX, endY);
    }

// endregion

// region Activation

    protected boolean applyMode(int command) {
        boolean success = false;

        // Enable and disable succeed only when the state actually changes. Toggle always succeeds,
        // and unknown commands fail.
        switch (command) {
            case 1: // Enable
                if (!this.isLogicEnabled()) {
                    this.enable();
                    success = true;
                }
                break;

            case 2: // Disable
                if (this.isLogicEnabled()) {
                    this.disable();
                    success = true;
                }
                break;

            case 3: // Toggle
                if (this.isLogicEnabled()) {
                    this.disable();
                } else {
                    this.enable();
                }
                success = true;
                break;
        }

        return success;
    }

    /**
     * Handle object action command.
     *
     * @param args Action type
     */
    public boolean handleAction(int action) {
        // The default handles nothing, so a Trigger plays no sound for it and consumes no use.
        return false;
    }

// endregion
}
