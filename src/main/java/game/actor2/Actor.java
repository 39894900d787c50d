/*
 * Base for game objects that hold a position, a collider and an optional animated view, and that
 * move through a tile world shared in the static world field. advance and slideX move an actor one
 * axis at a time through moveXUntilBlocked and moveYUntilBlocked. Those take the most restrictive
 * of several tile and map-object sweeps, then snap the actor onto floor and slope tiles. State and
 * direction changes go through setStates, so the subclass applyState hook runs before the fields
 * change. Static helpers tick, cull against the shared visibleArea and paint whole Vectors of
 * actors, while tryHit and processSteps drive hits and scripted StepQueue sequences through
 * overridable hooks.
 */
package game.actor2;

import game.LevelData;
import game.Panel;
import game.EntityRegistry;
import game.actor.AbstractStepScene;
import game.actor.Gate;
import game.actor.MapObject;
import game.actor.SpawnPoint;
import game.script.Step;
import game.script.StepQueue;
import game.script.SweepCollider;
import game.ui.SpriteEffect;
import game.ui.SpriteManager;
import app.geom.Point;
import app.geom.Rect;
import app.math.GeomMath;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.gfx.SpriteData;
import app.core.GameUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {

    /**
     * Written by changeState; read by applyDirSign, where 3 makes amounts negative and every other
     * value leaves them positive.
     */
    public byte direction;
    private byte prevDirection;
    public static byte gravity;
    /**
     * Subtracted from accelY in advance when isFast is true, instead of applying fallSpeedLimit.
     */
    public static byte gravityReduction;
    public static byte maxFallSpeed;
    /**
     * Friction that knockAway passes to pushBy, so knocked-back actors lose this much speed on
     * each slideX step.
     */
    public static byte knockbackFriction;
    /**
     * Tile world shared by all actors; it must be set before any method that reads tiles, sweeps
     * or converts between cells and pixels.
     */
    public static Panel world;
    /**
     * Changed only through changeState, which saves the old value in prevState before storing the
     * new one.
     */
    private byte state;
    private byte prevState;
    public Ring view;
    protected byte actorKind;
    /**
     * Key that handleEvent uses to look up this actor's spawn point.
     */
    protected short slot;
    public short imageSlot;
    /**
     * Kept in step with posX/posY by shiftPosX/shiftPosY; every tile and actor collision test goes
     * through it.
     */
    protected SweepCollider collider;
    /**
     * Stored as short, so positions outside -32768..32767 wrap.
     */
    private short posX;
    private short posY;
    private short prevPosX;
    private short prevPosY;
    public boolean removed;
    /**
     * Set by setPosX/setPosY only when the value actually differs; setPosXY moves the actor
     * without touching these flags.
     */
    public boolean changedX;
    public boolean changedY;
    private boolean stateChanged;
    /**
     * Frames since the last flagged state change: zeroed by setStateChanged(true), counted up by
     * tickFrame.
     */
    private int stateTicks;
    private short speedX;
    private short speedY;
    private short prevSpeedX;
    private short prevSpeedY;
    private short accelX;
    private short accelY;
    /**
     * Cap on vertical speed that advance applies when isFast is false; set together with accelY by
     * setGravity.
     */
    private short fallSpeedLimit;
    /**
     * Results of the last advance, true when a sweep cut the move short; blockedY is also true
     * when the vertical move was zero.
     */
    protected boolean blockedX;
    protected boolean blockedY;
    private byte prevMode;
    /**
     * Movement mode: setMode(1) clears all speed and acceleration, launch uses 2, snapToGround
     * sets 1 and 14, and moveXUntilBlocked only looks for steps in mode 1.
     */
    private byte mode;
    /**
     * Six candidate distances shared by moveXUntilBlocked and moveYUntilBlocked; every slot is
     * rewritten on each call, so no value left from the other axis enters the min or max.
     */
    private int[] scratch;
    /**
     * Camera rectangle widened by setVisibleArea; one instance is shared by all actors.
     */
    public static Rect visibleArea;
    private boolean visible;
    /**
     * When true, refreshVisible recomputes visibility; setVisibleArea sets it on every call.
     */
    public static boolean visibleAreaMoved;
    /**
     * Camera origin recorded the last time it moved more than 16 pixels on either axis.
     */
    private static int lastVisibleX;
    private static int lastVisibleY;
    /**
     * When true, posX/posY are used directly as screen coordinates, and paintVisible draws the
     * actor whatever its visibility.
     */
    private boolean screenSpace;
    /**
     * Reused result of getBoundsA and getBoundsB; a caller must copy it before either is called
     * again.
     */
    private Rect bodyBounds;
    private Rect tmpBounds;
    private Rect probeBounds;
    private Point hitPoint;
    private Point surfacePoint;
    protected boolean enabled;
    /**
     * Shared counter: countDown decrements it toward zero, checkCount increments it toward a
     * step's count, and applyStepState resets it.
     */
    protected short timer;
    /**
     * Read by getSurfacePoint as three 16-entry sections for tile types 16–21, indexed by x % 16
     * plus 0, 16 or 32.
     */
    public static final byte[] SLOPE_GENTLE = {
        1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5,
        5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10,
        11, 11, 11, 12, 12, 12, 13, 13, 13, 14, 14, 14, 15, 15, 15, 15,
        15, 15, 15
    };
    /**
     * Read by getSurfacePoint as two 16-entry sections (offset 0 or 16) for tile types 22–25.
     */
    public static final byte[] SLOPE_MEDIUM = {
        1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8,
        8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 15,
        15, 15
    };
    /**
     * Read with x % 16 alone, for tile types 26 and 27.
     */
    public static final byte[] SLOPE_STEEP = {
        1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        15, 15, 15, 15
    };

    /**
     * Called by changeState before direction and state are overwritten, so an implementation still
     * sees the old values through getState and getDirection.
     */
    protected abstract void applyState(byte newState, byte newDirection);

    /**
     * Replaces any previous view; the position reaches the new view only on the next
     * shiftPosX/shiftPosY.
     */
    public void attachView(ImageSet images, SpriteData src) {
        this.view = new Ring(images, src);
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Toggles only the view's own flag; the culling flag read by isVisible is not touched.
     */
    public void setVisible(boolean value) {
        if (this.view != null) {
            this.view.setVisible(value);
        }
    }

    public short getSlot() {
        return this.slot;
    }

    public void setSlot(final int slotId) {
        this.slot = (short) slotId;
    }

    public short getImageSlot() {
        return this.imageSlot;
    }

    public int getCenterX() {
        return this.collider.centerX();
    }

    public int getCenterY() {
        return this.collider.centerY();
    }

    public void setStateKeepDirection(final byte newState) {
        this.setStates(newState, this.direction);
    }

    public void setDirection(final byte newDirection) {
        this.setStates(this.state, newDirection);
    }

    /**
     * Skips changeState when neither value differs, so repeating the current state neither reruns
     * applyState nor resets stateTicks.
     */
    public void setStates(final byte newState, final byte newDirection) {
        if (this.state != newState || this.direction != newDirection) {
            this.changeState(newState, newDirection);
        }
    }

    /**
     * Order matters: applyState runs first, then stateChanged is set (which zeroes stateTicks),
     * and only then are the previous values saved and the new ones stored.
     */
    protected void changeState(final byte newState, final byte newDirection) {
        this.applyState(newState, newDirection);
        this.setStateChanged(true);
        this.prevDirection = this.direction;
        this.prevState = this.state;
        this.direction = newDirection;
        this.state = newState;
    }

    protected void setStateChanged(final boolean value) {
        this.stateChanged = value;
        if (this.stateChanged) {
            this.stateTicks = 0;
        }
    }

    /**
     * Wraps to 0 ten short of Integer.MAX_VALUE, so the counter never overflows into negative
     * values.
     */
    protected void tickFrame() {
        ++this.stateTicks;
        if (this.stateTicks >= 2147483637) {
            this.stateTicks = 0;
        }
    }

    protected boolean isStateChanged() {
        return this.stateChanged;
    }

    protected int getStateTicks() {
        return this.stateTicks;
    }

    public abstract void update();

    public void setSpeed(final int x, final int y) {
        this.setSpeedX(x);
        this.setSpeedY(y);
    }

    /**
     * Every call moves the old value into prevSpeedX, even when the new value equals it.
     */
    public void setSpeedX(final int x) {
        this.prevSpeedX = this.speedX;
        this.speedX = (short) x;
    }

    public void setSpeedY(final int y) {
        this.prevSpeedY = this.speedY;
        this.speedY = (short) y;
    }

    public final int getSpeedX() {
        return this.speedX;
    }

    public final int getSpeedY() {
        return this.speedY;
    }

    public int getPrevSpeedY() {
        return this.prevSpeedY;
    }

    public void setAccelX(final int x) {
        this.accelX = (short) x;
    }

    public void setAccelY(final int y) {
        this.accelY = (short) y;
    }

    public final int getAccelX() {
        return this.accelX;
    }

    public final int getAccelY() {
        return this.accelY;
    }

    /**
     * Unknown modes only change the stored value. setMode(1) during a slide clears speedX, speedY,
     * accelX and accelY, whereas setMode(2) keeps both speeds and accelY and drops only accelX.
     */
    public void setMode(final byte newMode) {
        switch (newMode) {
            case 1: {
                this.setSpeed(0, 0);
                this.accelX = 0;
                this.accelY = 0;
                break;
            }
            case 2: {
                this.accelX = 0;
                break;
            }
        }
        this.prevMode = this.mode;
        this.mode = newMode;
    }

    public byte getMode() {
        return this.mode;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * Forward speed takes the sign of the current direction and up speed is negated: leap(4, 6)
     * while facing 3 launches with speed (-4, -6).
     */
    public void leap(final int forwardSpeed, final int upSpeed) {
        this.launch(Actor.applyDirSign(forwardSpeed, this.getDirection()), -upSpeed);
    }

    /**
     * Same as leap with the horizontal sign flipped: leapBack(4, 6) while facing 3 launches with
     * (4, -6).
     */
    protected void leapBack(final int backSpeed, final int upSpeed) {
        this.launch(-Actor.applyDirSign(backSpeed, this.getDirection()), -upSpeed);
    }

    /**
     * Acceleration opposes the push, so slideX slows it down: dir 3, speed 6, friction 1 gives
     * speedX -6 and accelX 1. A speed of zero or less is ignored.
     */
    public void pushBy(final byte dir, final int speed, final int friction) {
        if (speed > 0) {
            final int speedX = Actor.applyDirSign(speed, dir);
            this.setSpeedAndAccelX(speedX, (speedX > 0) ? (-friction) : friction);
        }
    }

    /**
     * The one-pixel nudge moves the body past its current y before launch switches to mode 2 with
     * zero speed.
     */
    protected void startFall() {
        this.setPosY(this.posY + 1);
        this.launch(0, 0);
    }

    /**
     * Reads blockedX, blockedY and prevSpeedY, so call it after advance. prevSpeedY is the speed
     * before the last setSpeedY, normally its value before advance applied acceleration. While
     * that speed was negative, a vertical block stops the rise, and riseState turns into fallState
     * once speed is no longer negative. Otherwise a horizontal block zeroes speedX, and a vertical
     * block lands the actor: mode 1, a sprite at its position, landState unless isBlocked, then a
     * footing check.
     */
    protected void updateAirborne(final byte riseState, final byte fallState, final byte landState) {
        final byte state = this.getState();
        if (this.getPrevSpeedY() < 0) {
            if (this.blockedY) {
                this.setSpeedY(0);
            }
            if (this.getSpeedY() >= 0) {
                if (state == riseState) {
                    this.setStateKeepDirection(fallState);
                }
            }
        }
        else {
            if (this.blockedX) {
                this.setSpeedX(0);
                if (!this.isBlocked() && state != fallState) {
                    this.setStateKeepDirection(fallState);
                }
            }
            if (this.blockedY) {
                this.setMode((byte)1);
                SpriteManager.getInstance().addSprite((byte)57, this.getDirection(), this.getPosX(), this.getPosY());
                if (!this.isBlocked()) {
                    this.setStateKeepDirection(landState);
                }
                this.checkFooting();
            }
        }
    }

    /**
     * hasFooting and onNoFooting are hooks; with the defaults here nothing happens.
     */
    protected void checkFooting() {
        if (this.hasFooting()) {
            return;
        }
        this.onNoFooting();
    }

    protected boolean hasFooting() {
        return true;
    }

    protected void onNoFooting() {
    }

    /**
     * Hook: when it returns true, updateAirborne leaves the state unchanged on wall contact and on
     * landing.
     */
    protected boolean isBlocked() {
        return false;
    }

    /**
     * Sets the instance values that advance uses; the static gravity fields are not changed.
     */
    protected void setGravity(final int gravity, final int maxFallSpeed) {
        this.accelY = (short) gravity;
        this.fallSpeedLimit = (short) maxFallSpeed;
    }

    /**
     * setMode(2) clears accelX and both speeds are then set; accelY is kept, so acceleration set
     * by setGravity keeps acting.
     */
    protected void launch(final int speedX, final int speedY) {
        this.setMode((byte)2);
        this.setSpeed(speedX, speedY);
    }

    /**
     * X moves by the speed held on entry, Y by the updated speed. Without isFast, speedY becomes
     * the smaller of speedY + accelY and fallSpeedLimit: speed 3, accel 2, limit 4 gives 4. With
     * isFast, speedY grows by accelY - gravityReduction with no cap.
     */
    protected void advance() {
        final int startSpeedY = this.getSpeedY();
        final int startSpeedX = this.getSpeedX();
        int distance = startSpeedY + (this.accelY >> 1);
        if (this.isFast()) {
            this.setSpeedY(this.getSpeedY() + (this.accelY - Actor.gravityReduction));
        }
        else {
            distance = startSpeedY + this.accelY;
            if (distance > this.fallSpeedLimit) {
                distance = this.fallSpeedLimit;
            }
            this.setSpeedY(distance);
        }
        // X goes first; its snapToGround may change y and speedY before the vertical sweep reads
        // getSpeedY.
        this.blockedX = this.moveXUntilBlocked(startSpeedX, 1);
        this.blockedY = this.moveYUntilBlocked(this.getSpeedY(), 1);
    }

    protected boolean isFast() {
        return false;
    }

    /**
     * Returns true when the move was shortened. For a positive distance the smallest candidate
     * wins and for a negative one the largest, so the sweep that stops the actor soonest decides:
     * a move of 8 clipped to 5 by tiles and 3 by a lane moves 3 and returns true. snapToGround
     * then re-seats the actor on floors and slopes.
     */
    public boolean moveXUntilBlocked(final int distance, final int mode) {
        if (distance == 0) {
            return false;
        }
        // In mode 1 with sweep mode 1, a step found ahead shifts the actor a full cell up or down
        // before the sweeps, so they start from the stepped height.
        if (mode == 1 && this.getMode() == 1) {
            switch (this.findStepAhead(distance)) {
                case 1: {
                    this.shiftBy(0, -Actor.world.getCellHeight());
                    break;
                }
                case 2: {
                    this.shiftBy(0, Actor.world.getCellHeight());
                    break;
                }
            }
        }
        final LevelData levelData = LevelData.getInstance();
        this.scratch[0] = distance;
        this.scratch[1] = this.clampXForMode(mode, distance);
        this.scratch[2] = this.clampToBlockers(levelData.crumblingSteps, distance);
        this.scratch[3] = this.clampToBlockers(levelData.lanes, distance);
        // Slots 4 and 5 hold distance itself; they never restrict the result but overwrite values
        // left by a vertical call.
        this.scratch[4] = distance;
        this.scratch[5] = distance;
        final int moved = (distance > 0) ? GeomMath.minOf(this.scratch) : GeomMath.maxOf(this.scratch);
        this.moveX(moved);
        this.snapToGround();
        return moved != distance;
    }

    /**
     * Unlike the horizontal version, a zero distance counts as blocked, so advance reports
     * blockedY for an actor with no vertical speed. Candidates are the mask-128 sweep, adjustStep,
     * the mode clamp and both map-object lists.
     */
    protected boolean moveYUntilBlocked(final int distance, final int mode) {
        if (distance == 0) {
            return true;
        }
        final LevelData levelData = LevelData.getInstance();
        this.scratch[0] = distance;
        this.scratch[1] = this.scoreG(distance);
        this.scratch[2] = this.adjustStep(distance);
        this.scratch[3] = this.clampYForMode(mode, distance);
        this.scratch[4] = this.clampToBlockersAway(levelData.crumblingSteps, distance);
        this.scratch[5] = this.clampToBlockersAway(levelData.lanes, distance);
        final int moved = (distance > 0) ? GeomMath.minOf(this.scratch) : GeomMath.maxOf(this.scratch);
        this.moveY(moved);
        return moved != distance;
    }

    /**
     * Modes other than 1 and 2 yield 0, which the min or max in moveXUntilBlocked picks whenever
     * the other candidates share the sign of distance, so the actor does not move.
     */
    private int clampXForMode(final int mode, final int distance) {
        int d = 0;
        switch (mode) {
            case 1: {
                d = this.clampXToSolid(distance);
                break;
            }
            case 2: {
                d = this.clampXToWalls(distance);
                break;
            }
        }
        return d;
    }

    /**
     * Same scheme as clampXForMode with a third mode that sweeps against the solid mask; other
     * modes yield 0.
     */
    private int clampYForMode(final int mode, final int distance) {
        int d = 0;
        switch (mode) {
            case 1: {
                d = this.clampYToFloor(distance);
                break;
            }
            case 2: {
                d = this.clampYToWalls(distance);
                break;
            }
            case 3: {
                d = this.scoreF(distance);
                break;
            }
        }
        return d;
    }

    // 1: a step up is ahead, 2: a step down is ahead, 0: neither
    protected byte findStepAhead(final int dir) {
        final Rect bounds = this.getBoundsA();
        // The probe column lies one pixel outside the leading edge, and the foot row one pixel
        // below the body.
        final int edgeX = (dir > 0) ? (bounds.x + bounds.width + 1) : (bounds.x - 1);
        final int footY = bounds.y + bounds.height + 1;
        final int cellX = Actor.world.pixelToCol(edgeX);
        final int cellY = Actor.world.pixelToRow(footY);
        // Step up: type 4 one row above the foot row in that column and type 1 two rows above;
        // each matchTileType result is compared with the type it was asked for.
        if (Actor.world.matchTileType(cellX, cellY - 1, 4) == 4 && Actor.world.matchTileType(cellX, cellY - 2, 1) == 1) {
            return 1;
        }
        // Step down: the probe is one pixel inside the leading edge at the foot row, and needs
        // type 1 there and type 4 in the neighbouring column on the trailing side.
        final int innerX = (dir > 0) ? (bounds.x + bounds.width - 1) : (bounds.x + 1);
        final int innerY = bounds.y + bounds.height + 1;
        final int innerCellX = Actor.world.pixelToCol(innerX);
        final int innerCellY = Actor.world.pixelToRow(innerY);
        if (dir > 0) {
            if (Actor.world.matchTileType(innerCellX, innerCellY, 1) == 1 && Actor.world.matchTileType(innerCellX - 1, innerCellY, 4) == 4) {
                return 2;
            }
        }
        else if (Actor.world.matchTileType(innerCellX, innerCellY, 1) == 1 && Actor.world.matchTileType(innerCellX + 1, innerCellY, 4) == 4) {
            return 2;
        }
        return 0;
    }

    protected int clampXToSolid(final int distance) {
        final int mask = this.getSolidMask();
        return this.clampMoveX(distance, mask, mask);
    }

    /**
     * Adds bit 0x20 to the solid mask in both directions; isOnGround sweeps with the same
     * combination.
     */
    protected int clampYToFloor(final int distance) {
        return this.clampMoveY(distance, this.getSolidMask() | 0x20, this.getSolidMask() | 0x20);
    }

    protected int clampXToWalls(final int distance) {
        final int mask = 6;
        return this.clampMoveX(distance, mask, mask);
    }

    protected int clampYToWalls(final int distance) {
        final int mask = 6;
        return this.clampMoveY(distance, mask, mask);
    }

    protected int scoreF(final int distance) {
        final int mask = this.getSolidMask();
        return this.clampMoveY(distance, mask, mask);
    }

    protected int scoreG(final int distance) {
        final int mask = 128;
        return this.clampMoveY(distance, mask, mask);
    }

    /**
     * Overridable; every solid-tile sweep in this class, including scoreB and scoreF, reads it.
     */
    protected int getSolidMask() {
        return 70;
    }

    /**
     * backMask is used for negative distances and forwardMask for positive ones; a zero distance
     * returns 0 without sweeping.
     */
    protected int clampMoveX(final int distance, final int backMask, final int forwardMask) {
        int result = distance;
        if (distance > 0) {
            result = this.collider.sweepRight(distance, Actor.world, forwardMask);
        }
        else if (distance < 0) {
            result = this.collider.sweepLeft(distance, Actor.world, backMask);
        }
        return result;
    }

    protected int clampMoveY(final int distance, final int backMask, final int forwardMask) {
        int result = distance;
        if (distance > 0) {
            result = this.collider.sweepDown(distance, Actor.world, forwardMask);
        }
        else if (distance < 0) {
            result = this.collider.sweepUp(distance, Actor.world, backMask);
        }
        return result;
    }

    protected int scoreB(final int distance) {
        final int mask = this.getSolidMask();
        return this.clampMoveY(distance, mask, mask);
    }

    /**
     * Tests the collider's current position against getSlopeMask, which a subclass may override.
     */
    protected boolean isOnSlope() {
        return this.collider.hitsTileAtPosition(Actor.world, this.getSlopeMask());
    }

    protected boolean isOnGround() {
        return this.collider.sweepBelow(Actor.world, this.getSolidMask() | 0x20) != 0;
    }

    protected void setSpeedAndAccelX(final int speedX, final int accelX) {
        this.setSpeedX(speedX);
        this.accelX = (short) accelX;
    }

    /**
     * Runs only while acceleration opposes speed, as pushBy sets up. The actor moves by the
     * current speed, then the next speed is tried, and the slide stops once that would reach or
     * cross zero. Example: speed 5 with accel -2 moves 5, 3 and 1 pixels, then stops after 9
     * pixels in all.
     */
    protected void slideX() {
        final boolean slowingLeft = this.accelX > 0 && this.speedX < 0;
        final boolean slowingRight = this.accelX < 0 && this.speedX > 0;
        if (slowingLeft || slowingRight) {
            this.moveXUntilBlocked(this.speedX, 1);
            final int nextSpeedX = this.speedX + this.accelX;
            if ((!slowingLeft || nextSpeedX >= 0) && (!slowingRight || nextSpeedX <= 0)) {
                this.stopSliding();
            }
            else {
                this.setSpeedX(nextSpeedX);
            }
        }
    }

    protected void stopSliding() {
        this.accelX = 0;
        this.setSpeedX(0);
    }

    /**
     * Only the magnitude is kept, so the caller's sign is discarded: applyDirSign(-5, 4) returns
     * 5.
     */
    public static int applyDirSign(final int amount, final byte direction) {
        final int magnitude = GeomMath.abs(amount);
        if (direction == 3) {
            return -magnitude;
        }
        return magnitude;
    }

    public void setPos(final int x, final int y) {
        this.setPosX(x);
        this.setPosY(y);
    }

    /**
     * Because of the equality check, a repeated value neither updates prevPosX nor sets changedX.
     */
    public void setPosX(final int x) {
        if (this.posX != x) {
            this.shiftPosX(x);
            this.changedX = true;
        }
    }

    public void setPosY(final int y) {
        if (this.posY != y) {
            this.shiftPosY(y);
            this.changedY = true;
        }
    }

    /**
     * Writes both axes even when unchanged and leaves changedX/changedY as they were.
     */
    protected void setPosXY(final int x, final int y) {
        this.shiftPosX(x);
        this.shiftPosY(y);
    }

    /**
     * The one place where x changes; it keeps the view origin and the collider in step with posX.
     */
    protected void shiftPosX(final int x) {
        this.prevPosX = this.posX;
        this.posX = (short) x;
        if (this.view != null) {
            this.view.setOriginX(x);
        }
        this.collider.setX(x);
    }

    protected void shiftPosY(final int y) {
        this.prevPosY = this.posY;
        this.posY = (short) y;
        if (this.view != null) {
            this.view.setOriginY(y);
        }
        this.collider.setY(y);
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void setRemoved(final boolean removed) {
        this.removed = removed;
    }

    /**
     * Needs a view; the state switches only once the animation is on its last frame.
     */
    public void tryStep(final byte targetState) {
        if (this.view.isLast()) {
            this.setStateKeepDirection(targetState);
        }
    }

    public void setTimer(final int value) {
        this.timer = (short) value;
    }

    /**
     * After setTimer(3) the third call returns true and switches to nextState; the timer keeps
     * falling after that, so every later call also returns true.
     */
    public boolean tickTimer(final byte nextState) {
        final boolean countDown = this.countDown();
        if (countDown) {
            this.setStateKeepDirection(nextState);
        }
        return countDown;
    }

    /**
     * Decrements before testing, so a timer of 0 or 1 fires on the first call.
     */
    public boolean countDown() {
        --this.timer;
        if (this.timer <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Puts posX at the cell's horizontal centre and posY at the y of row cellY + 1.
     */
    public void placeAt(final int cellX, final int cellY) {
        this.setPos(Actor.toScreenX(cellX), Actor.toScreenY(cellY));
    }

    /**
     * Tile x from the world plus half a cell width: with 16-pixel cells and tileToX giving 48, the
     * result is 56.
     */
    public static int toScreenX(final int cellX) {
        return Actor.world.tileToX(cellX) + (Actor.world.getCellWidth() >> 1);
    }

    public static int toScreenY(final int cellY) {
        return Actor.world.tileToY(cellY + 1);
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final short getPrevPosX() {
        return this.prevPosX;
    }

    public final short getPrevPosY() {
        return this.prevPosY;
    }

    // Widens the given rectangle into the area in which actors count as visible
    public static final void setVisibleArea(final Rect rect) {
        // The flag is set before the 16-pixel test and whatever its result; the test only decides
        // whether lastVisibleX/Y are refreshed.
        Actor.visibleAreaMoved = true;
        if (GeomMath.abs(Actor.lastVisibleX - rect.x) > 16 || GeomMath.abs(Actor.lastVisibleY - rect.y) > 16) {
            Actor.visibleAreaMoved = true;
            Actor.lastVisibleX = rect.x;
            Actor.lastVisibleY = rect.y;
        }
        // Margins are 32 pixels left and right and 16 above and below: a view at (100, 50, 240,
        // 320) becomes (68, 34, 304, 352).
        Actor.visibleArea.copyBoundsFrom(rect);
        Actor.visibleArea.x -= 32;
        Actor.visibleArea.width += 64;
        Actor.visibleArea.y -= 16;
        Actor.visibleArea.height += 32;
    }

    /**
     * visible stays unchanged until setVisibleArea has set the flag, even if the actor itself has
     * moved.
     */
    public void refreshVisible() {
        if (Actor.visibleAreaMoved) {
            this.recomputeVisible();
        }
    }

    public void recomputeVisible() {
        // Uses the collider rectangle through getBoundsB, which overwrites bodyBounds.
        this.visible = this.getBoundsB().intersects(Actor.visibleArea);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setScreenSpace(final boolean screenSpace) {
        this.screenSpace = screenSpace;
    }

    /**
     * Converts through the world's viewport unless screenSpace is set; getScreenY does the same
     * for y.
     */
    public int getScreenX() {
        int posX = this.posX;
        if (!this.screenSpace) {
            posX = Actor.world.getViewport().toScreenX(this.posX);
        }
        return posX;
    }

    public int getScreenY() {
        int posY = this.posY;
        if (!this.screenSpace) {
            posY = Actor.world.getViewport().toScreenY(this.posY);
        }
        return posY;
    }

    public int getCellX() {
        return Actor.world.pixelToCol(this.posX);
    }

    public int getCellY() {
        return Actor.world.pixelToRow(this.posY);
    }

    /**
     * Goes through moveX/moveY, so no sweep or collision check takes place.
     */
    public void shiftBy(final int dx, final int dy) {
        this.moveX(dx);
        this.moveY(dy);
    }

    protected void moveX(final int dx) {
        if (dx != 0) {
            this.setPosX(this.posX + dx);
        }
    }

    protected void moveY(final int dy) {
        if (dy != 0) {
            this.setPosY(this.posY + dy);
        }
    }

    public byte getState() {
        return this.state;
    }

    public byte getPrevState() {
        return this.prevState;
    }

    public byte getDirection() {
        return this.direction;
    }

    /**
     * Faces 3 when at or right of the other actor (greater or equal x), otherwise 4; equal
     * positions give 3.
     */
    public void faceToward(final Actor other) {
        this.setDirection((byte)((this.getPosX() >= other.getPosX()) ? 3 : 4));
    }

    /**
     * Any direction of the other actor except 3, including 1 and 2, makes this actor face 3.
     */
    public void faceOpposite(final Actor other) {
        switch (other.getDirection()) {
            case 3: {
                this.setDirection((byte)4);
                break;
            }
            default: {
                this.setDirection((byte)3);
                break;
            }
        }
    }

    /**
     * Maps 3 and 4 onto each other and 1 and 2 onto each other; any other value returns 0.
     */
    public static byte oppositeDir(final byte dir) {
        int opposite = 0;
        if (dir == 3) {
            opposite = 4;
        }
        else if (dir == 4) {
            opposite = 3;
        }
        else if (dir == 1) {
            opposite = 2;
        }
        else if (dir == 2) {
            opposite = 1;
        }
        return (byte)opposite;
    }

    /**
     * dy is y1 - y2, so it is positive when the second point has the smaller y. Off-axis cases
     * compare the integer slope dy*1000/dx with ±2414: from (0,0) to (10,-30) the slope is 3000,
     * giving 1; to (10,20) it is -2000, giving 4. Identical points give 2.
     */
    public static int directionBetween(final int x1, final int y1, final int x2, final int y2) {
        int facing = 3;
        final int dx = x2 - x1;
        final int dy = y1 - y2;
        if (dx == 0) {
            if (dy <= 0) {
                facing = 2;
            }
            else {
                facing = 1;
            }
        }
        else if (dy == 0) {
            if (dx <= 0) {
                facing = 3;
            }
            else {
                facing = 4;
            }
        }
        else {
            final int slope = dy * 1000 / dx;
            if ((slope > -2414 && slope < 0) || (slope > 0 && slope < 2414)) {
                if (dx < 0) {
                    facing = 3;
                }
                else {
                    facing = 4;
                }
            }
            else if (slope <= -2414 || slope >= 2414) {
                if (dy > 0) {
                    facing = 1;
                }
                else {
                    facing = 2;
                }
            }
        }
        return facing;
    }

    /**
     * Copies the collider rectangle into the shared bodyBounds; getBoundsB does the same, so both
     * return the same object.
     */
    public Rect getBoundsA() {
        this.bodyBounds.copyBoundsFrom(this.collider.getRect());
        return this.bodyBounds;
    }

    public Rect getBoundsB() {
        this.bodyBounds.copyBoundsFrom(this.collider.getRect());
        return this.bodyBounds;
    }

    /**
     * Copies the local shape, applies the view's transform, then translates by the position; a
     * null shape leaves target unchanged.
     */
    protected void copyBounds(final Rect target, final Rect shape) {
        if (shape != null) {
            target.copyBoundsFrom(shape);
            if (this.view != null) {
                target.transform(this.view.getTransform());
            }
            target.translate(this.posX, this.posY);
        }
    }

    /**
     * Sweeps against another actor's collider instead of tiles; a zero distance returns 0.
     */
    protected int clampHorizontalTo(final Actor other, final int distance) {
        int result = distance;
        if (distance > 0) {
            result = this.collider.sweepRightAgainst(other.collider, distance);
        }
        else if (distance < 0) {
            result = this.collider.sweepLeftAgainst(other.collider, distance);
        }
        return result;
    }

    protected int clampVerticalTo(final Actor other, final int distance) {
        int result = distance;
        if (distance > 0) {
            result = this.collider.sweepDownAgainst(other.collider, distance);
        }
        else if (distance < 0) {
            result = this.collider.sweepUpAgainst(other.collider, distance);
        }
        return result;
    }

    // 3 when touching on the left, 4 when touching on the right, -1 otherwise
    protected int getWallSide() {
        final int mask = this.getWallMask();
        if (this.collider.sweepLeftEdge(Actor.world, mask) != 0) {
            return 3;
        }
        if (this.collider.sweepRightEdge(Actor.world, mask) != 0) {
            return 4;
        }
        return -1;
    }

    /**
     * Walks the Vector backwards and keeps the clamp with the smallest magnitude. It skips
     * disabled objects, invisible objects of collision type 0, broken type-1 objects, and type-9
     * gates that are open or opening. A visible object of collision type 0 still blocks.
     */
    protected int clampToBlockers(final Vector blockers, final int distance) {
        int result = distance;
        int index = blockers.size();
        while (--index >= 0) {
            final MapObject object = (MapObject) blockers.elementAt(index);
            if (!object.isEnabled()) {
                continue;
            }
            final short typeId = object.getTypeId();
            final byte collisionType = object.getCollisionType();
            int noCollision = 1;
            if (collisionType != 0) {
                noCollision = 0;
            }
            if (noCollision != 0 && !object.isVisible() || typeId == 1 && ((AbstractStepScene) object).isBroken()) {
                continue;
            }
            if (typeId == 9) {
                final Gate gate = (Gate) object;
                if (gate.isOpen() || gate.isOpening()) {
                    continue;
                }
            }
            final int clamped = this.clampHorizontalTo(object, distance);
            if (GeomMath.abs(clamped) < GeomMath.abs(result)) {
                result = clamped;
            }
        }
        return result;
    }

    /**
     * Vertical counterpart of clampToBlockers; it also skips platforms when distance is negative,
     * so they only stop movement toward positive y.
     */
    protected int clampToBlockersAway(final Vector blockers, final int distance) {
        int result = distance;
        int index = blockers.size();
        while (--index >= 0) {
            final MapObject object = (MapObject) blockers.elementAt(index);
            if (!object.isEnabled()) {
                continue;
            }
            final short typeId = object.getTypeId();
            final byte collisionType = object.getCollisionType();
            int noCollision = 1;
            if (collisionType != 0) {
                noCollision = 0;
            }
            if (noCollision != 0 && !object.isVisible() || distance < 0 && object.isPlatform() || typeId == 1 && ((AbstractStepScene) object).isBroken()) {
                continue;
            }
            if (typeId == 9) {
                final Gate gate = (Gate) object;
                if (gate.isOpen() || gate.isOpening()) {
                    continue;
                }
            }
            final int clamped = this.clampVerticalTo(object, distance);
            if (GeomMath.abs(clamped) < GeomMath.abs(result)) {
                result = clamped;
            }
        }
        return result;
    }

    /**
     * Unlike the blocker clamps, it skips any object of collision type 0, visible or not. Returns
     * the last matching element in Vector order, or null.
     */
    public MapObject findOverlapping(final Vector objects) {
        int index = objects.size();
        while (--index >= 0) {
            final MapObject object = (MapObject) objects.elementAt(index);
            final byte collisionType = object.getCollisionType();
            final short typeId = object.getTypeId();
            if (!object.isEnabled() || collisionType == 0 || typeId == 1 && ((AbstractStepScene) object).isBroken()) {
                continue;
            }
            if (typeId == 9) {
                final Gate gate = (Gate) object;
                if (gate.isOpen() || gate.isOpening()) {
                    continue;
                }
            }
            if (this.intersects(object)) {
                return object;
            }
        }
        return null;
    }

    public boolean intersects(final Actor other) {
        return this.collider.overlapsCurrent(other.collider);
    }

    protected boolean isTouching(final Actor other) {
        return this.collider.overlapsCurrent(other.collider);
    }

    /**
     * Stops at the first touching element; an empty Vector gives false.
     */
    protected boolean touchesAny(final Vector others) {
        final int count = others.size();
        for (int i = 0; i < count; i++) {
            if (this.isTouching((Actor) others.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    protected int getTileFlagUnder(final int mask) {
        return this.collider.sweepCurrentRect(Actor.world, mask);
    }

    private int getWallMask() {
        return 6;
    }

    // A ledge is ahead when neither the area shifted by dx nor the area one tile below it is blocked
    protected boolean isLedgeAhead(final int dx) {
        final Rect rect = this.getBoundsA();
        this.probeBounds.copyBoundsFrom(rect);
        // 0x66 is combined with the slope mask, so slope tiles also count as ground for both
        // probes.
        final int mask = 0x66 | this.getSlopeMask();
        this.probeBounds.translate(dx, 0);
        final int hitAhead = SweepCollider.sweepClearance(this.probeBounds, Actor.world, mask);
        // The second probe lies one cell height below the shifted one; the method returns true
        // only when both are clear.
        this.probeBounds.translate(0, Actor.world.getCellHeight());
        final int hitBelow = SweepCollider.sweepClearance(this.probeBounds, Actor.world, mask);
        if (hitAhead == 0 && hitBelow == 0) {
            return true;
        }
        return false;
    }

    /**
     * The same transform goes to view and collider, so the hitbox mirrors with the sprite:
     * directions 3 and 5 get transform 2 and all others 0. Needs a view; mirrorIfRight does the
     * same for 4 and 6.
     */
    protected void mirrorIfLeft(final byte dir) {
        int transform = 0;
        if (dir == 3 || dir == 5) {
            transform = 2;
        }
        this.view.setTransform(transform);
        this.collider.setTransform(transform);
    }

    protected void mirrorIfRight(final byte dir) {
        int transform = 0;
        if (dir == 4 || dir == 6) {
            transform = 2;
        }
        this.view.setTransform(transform);
        this.collider.setTransform(transform);
    }

    /**
     * Nothing is drawn when the actor is removed or disabled, or when it has no view.
     */
    public void paint(final Graphics g) {
        if (this.removed) {
            return;
        }
        if (!this.enabled) {
            return;
        }
        if (this.view != null) {
            final int localX = this.getScreenX();
            final int localY = this.getScreenY();
            this.view.drawAt(g, localX, localY);
        }
    }

    public boolean intersectsRect(final Rect rect) {
        return rect.intersects(this.collider.getRect());
    }

    protected static boolean rectHits(final Actor other, final Rect rect) {
        return rect.intersects(other.collider.getRect());
    }

    /**
     * An index of -1 selects the view's current item; the loaded rectangle is shortened by one
     * pixel before it becomes the collider shape.
     */
    public void setBodyFromFrame(final int index) {
        int frame = index;
        if (index == -1) {
            frame = this.view.getItemAt();
        }
        this.view.spriteData.loadRect(this.tmpBounds, frame, 0);
        --this.tmpBounds.height;
        this.collider.setRectFrom(this.tmpBounds);
    }

    /**
     * Uses the frame's full bounds, without the one-pixel trim of setBodyFromFrame.
     */
    protected void setBodyFromFrameBounds() {
        final int itemAt = this.view.getItemAt();
        this.view.spriteData.loadBounds(this.tmpBounds, itemAt);
        this.collider.setRectFrom(this.tmpBounds);
    }

    protected void setBodyFromCurrentFrame() {
        this.setBodyFromFrame(-1);
    }

    protected void resetBody() {
        this.setBodyFromFrameBounds();
    }

    /**
     * Returns true on overlap even when canBeHit is false; in that case no damage is dealt.
     */
    public static boolean hitIfOverlapping(final Actor target, final Rect area, final int damage) {
        if (area.intersects(target.getBoundsA())) {
            if (target.canBeHit()) {
                target.takeHit(damage);
            }
            return true;
        }
        return false;
    }

    /**
     * The target first faces the attacker, but knockAway with faceAttacker true then turns it to
     * the opposite of the attacker's direction. guardBreak takes precedence: when it is true,
     * knockDown is not applied even if it was requested.
     */
    public boolean tryHit(final Actor target, final Rect area, final int damage, final int knockback, final boolean knockDown, final boolean guardBreak) {
        if (target == null) {
            return false;
        }
        if (!target.canBeHit()) {
            return false;
        }
        final boolean claimed = Actor.hitIfOverlapping(target, area, damage);
        if (claimed) {
            target.faceToward(this);
            if (target.wantsHitEffect(damage)) {
                target.spawnHitEffect(damage);
            }
            if (target.acceptsKnockback(damage)) {
                this.knockAway(target, knockback, true);
            }
            if (guardBreak) {
                if (target.acceptsGuardBreak()) {
                    target.onGuardBreak();
                }
            }
            else if (knockDown && target.acceptsKnockDown()) {
                target.knockDown();
            }
            this.onHitLanded();
            if (target.actorKind == 2 || target.actorKind == 3) {
                SpriteManager.getInstance().addSpriteFromSource((byte)53, target.getDirection(), target);
            }
        }
        return claimed;
    }

    public boolean acceptsKnockDown() {
        return false;
    }

    public boolean acceptsGuardBreak() {
        return false;
    }

    public void knockDown() {
    }

    public void onGuardBreak() {
    }

    /**
     * count is read once before the loop. Each target visited gets onSelect(allowLock) whether or
     * not it is hit, and the loop stops after 1 hit with singleHit or 5 otherwise, so later
     * targets are neither selected nor hit.
     */
    public boolean tryHitAll(final Vector targets, final Rect area, final int damage, final int knockback, final boolean singleHit, final boolean knockDown, final boolean allowLock, final boolean guardBreak) {
        if (targets == null) {
            return false;
        }
        final int count = targets.size();
        if (count == 0) {
            return false;
        }
        // how many hits are allowed in one pass
        int remaining = singleHit ? 1 : 5;
        boolean acted = false;
        int i = 0;
        while (i < count) {
            final Actor target = (Actor)targets.elementAt(i);
            target.onSelect(allowLock);
            if (this.tryHit(target, area, damage, knockback, knockDown, guardBreak)) {
                acted = true;
                if (--remaining <= 0) {
                    return acted;
                }
            }
            ++i;
        }
        return acted;
    }

    public void onSelect(final boolean value) {
    }

    public void onLoad(final boolean value) {
    }

    public void onHitLanded() {
    }

    /**
     * roll comes from GameUtils.randomRange(0, 11); the effect index is (roll + 10) * damage, and
     * the effect faces right when roll is 5 or more. Example: roll 7 and damage 2 give index 34
     * with toRight true.
     */
    public void spawnHitEffect(final int damage) {
        final int n = 10;
        final int roll = GameUtils.randomRange(0, n + 1);
        final int index = (roll + n) * damage;
        final boolean toRight = roll >= n / 2;
        this.hitPoint = this.getHitPoint();
        SpriteEffect.spawn(index, this.hitPoint.x, this.hitPoint.y, toRight);
    }

    /**
     * x is the collider centre; y is posY - height + 8, or posY + 8 in mode 2. Example: posY 100
     * and height 40 give 68, or 108 in mode 2. Returns the shared hitPoint.
     */
    protected Point getHitPoint() {
        this.hitPoint.x = this.getCenterX();
        this.hitPoint.y = this.getPosY() - this.getBoundsA().height + 8;
        if (this.getMode() == 2) {
            this.hitPoint.y += this.getBoundsA().height;
        }
        return this.hitPoint;
    }

    public boolean wantsHitEffect(final int damage) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public void takeHit(final int damage) {
        this.takeDamage(damage, false);
    }

    /**
     * Defaults to false, so tryHit ignores an actor until a subclass overrides this.
     */
    public boolean canBeHit() {
        return false;
    }

    public void takeDamage(final int damage, final boolean attackStart) {
    }

    public void onTick() {
    }

    /**
     * With faceAttacker the target turns opposite to this actor's direction, then is pushed
     * opposite its own new facing, which is along this actor's direction. An attacker facing 4
     * sets the target to 3, and pushBy with 4 gives a positive speed.
     */
    public void knockAway(final Actor other, final int speed, final boolean faceAttacker) {
        if (faceAttacker) {
            other.faceOpposite(this);
        }
        if (speed > 0) {
            other.pushBy(Actor.oppositeDir(other.getDirection()), speed, Actor.knockbackFriction);
        }
    }

    public boolean acceptsKnockback(final int damage) {
        return true;
    }

    public void setEnabled(final boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    // anchor 0: body center, 1: body top, 2: current frame rectangle
    protected Pickup spawnDrop(final int packageId, final int anchor, final boolean carried, final boolean landed) {
        int x;
        int y;
        switch (anchor) {
            case 0:
                x = this.collider.centerX();
                y = this.collider.centerY();
                break;
            case 1:
                x = this.collider.centerX();
                y = this.collider.getRect().y;
                break;
            case 2:
                // Anchor 2 needs a view; tmpBounds is filled with the placement of the current
                // frame.
                this.view.loadPlacementHere(this.tmpBounds);
                x = this.tmpBounds.getCenterX();
                y = this.tmpBounds.getCenterY();
                break;
            // Unknown anchors fall back to the body centre, like anchor 0.
            default:
                x = this.collider.centerX();
                y = this.collider.centerY();
                break;
        }
        final byte dir = this.getDirection();
        return EntityRegistry.getInstance().spawnDrop(packageId, x, y, dir, carried, landed);
    }

    /**
     * Iterates from the end so removeElementAt(i) does not shift elements still to be visited;
     * every actor is updated whatever its visibility.
     */
    public static void tickAll(final Vector enemies) {
        for (int i = enemies.size() - 1; i >= 0; --i) {
            final Actor enemy = (Actor)enemies.elementAt(i);
            enemy.refreshVisible();
            enemy.update();
            if (enemy.isRemoved()) {
                enemies.removeElementAt(i);
            }
        }
    }

    /**
     * Only visible actors are updated, but removed actors are dropped whether visible or not.
     */
    public static void tickAndRemove(final Vector objects) {
        for (int i = objects.size() - 1; i >= 0; --i) {
            final Actor actor = (Actor)objects.elementAt(i);
            actor.refreshVisible();
            if (actor.isVisible()) {
                actor.update();
            }
            if (actor.isRemoved()) {
                objects.removeElementAt(i);
            }
        }
    }

    /**
     * Actors flagged as removed stay in the Vector.
     */
    public static void tickAllNoRemove(final Vector enemies) {
        for (int i = enemies.size() - 1; i >= 0; --i) {
            final Actor enemy = (Actor)enemies.elementAt(i);
            enemy.refreshVisible();
            enemy.update();
        }
    }

    /**
     * Forward order, so later elements are drawn over earlier ones; paint itself skips removed and
     * disabled actors.
     */
    public static void paintAll(final Graphics g, final Vector actors) {
        for (int count = actors.size(), i = 0; i < count; ++i) {
            ((Actor)actors.elementAt(i)).paint(g);
        }
    }

    /**
     * screenSpace actors bypass the visibility test.
     */
    public static void paintVisible(final Graphics g, final Vector objects) {
        for (int count = objects.size(), i = 0; i < count; ++i) {
            final Actor actor = (Actor)objects.elementAt(i);
            if (actor.screenSpace || actor.isVisible()) {
                actor.paint(g);
            }
        }
    }

    // Step states: 0 = entering, 1 = waiting for canLeave, 2 = done
    protected boolean processSteps(final StepQueue steps) {
        boolean shouldEnd = false;
        final Step running = steps.getCurrent();
        // A step kind of 0 or less ends the sequence at once.
        if (running.kind <= 0) {
            return true;
        }
        final byte state = steps.getState();
        // onEnter runs once; the local state stays 0, so canLeave is not consulted until the next
        // call.
        if (state == 0) {
            this.onEnter(running);
            steps.markWaiting();
        }
        boolean block = false;
        if (state == 1) {
            block = this.canLeave(running);
        }
        if (state == 2) {
            block = true;
        }
        // Re-reads the current step, since onEnter or canLeave may have moved the queue; the step
        // finishes only if its kind is unchanged.
        final Step current = steps.getCurrent();
        if (running.kind == current.kind && block) {
            steps.markFinished();
            final short next = running.next;
            // An out-of-range next index ends the sequence by returning true.
            if (next >= 0 && next < steps.size()) {
                steps.setIndex(next);
            }
            else {
                shouldEnd = true;
            }
        }
        return shouldEnd;
    }

    public void onEnter(final Step step) {
    }

    public boolean canLeave(final Step step) {
        return true;
    }

    /**
     * Skips the frame advance while stateChanged is set, when hold is true, or when there is no
     * view.
     */
    protected void advanceAnimation(final boolean hold) {
        if (this.isStateChanged() || hold || this.view == null) {
            return;
        }
        this.view.advance();
    }

    /**
     * args[0] of 0 keeps the current state; args[1] of -1 keeps the direction and -2 flips it
     * through oppositeDir. timer is zeroed so that a following checkCount counts from the start.
     */
    protected void applyStepState(final Step step) {
        byte state = (byte)step.args[0];
        final byte currentState = this.getState();
        if (state == 0) {
            state = currentState;
        }
        byte direction = (byte)step.args[1];
        final byte currentDirection = this.getDirection();
        if (direction == -1) {
            direction = currentDirection;
        }
        else if (direction == -2) {
            direction = Actor.oppositeDir(currentDirection);
        }
        this.setStates(state, direction);
        this.timer = 0;
    }

    /**
     * args[2] of -1 waits for the animation's last frame and 0 finishes at once; any other value
     * counts calls, so with 3 and timer reset to 0 the third call returns true.
     */
    protected boolean checkCount(final Step step) {
        final int count = step.args[2];
        if (count == -1) {
            if (this.view.isLast()) {
                return true;
            }
            return false;
        }
        else {
            if (count == 0) {
                return true;
            }
            ++this.timer;
            if (this.timer >= count) {
                return true;
            }
            return false;
        }
    }

    public Step makeStep(final short kind, final byte value) {
        final Step step = new Step(kind);
        step.args = new int[1];
        step.args[0] = value;
        return step;
    }

    /**
     * args hold 0 target x, 1 speed, 2 acceleration, 3 nonzero to point both toward the target,
     * and 4 the collide flag read by runStepX; args[5] receives whether the target is at or beyond
     * the current x. Example: x 100, target 40, speed 3, accel 1 with args[3] set give speed -3
     * and accel -1.
     */
    protected void beginStepX(final Step step) {
        final int x = this.getPosX();
        final boolean increasing = step.args[0] >= x;
        step.args[5] = Step.boolToInt(increasing);
        int speedX = step.args[1];
        int accelX = step.args[2];
        if (Step.intToBool(step.args[3])) {
            speedX = GeomMath.abs(speedX);
            accelX = GeomMath.abs(accelX);
            if (!increasing) {
                speedX = -speedX;
                accelX = -accelX;
            }
        }
        this.setSpeedX(speedX);
        this.setAccelX(accelX);
    }

    protected boolean runStepX(final Step step) {
        return this.moveXToward(step.args[0], Step.intToBool(step.args[4]), Step.intToBool(step.args[5]));
    }

    /**
     * Moves by the current speed, then adds accelX for the next call. Reaching or passing the
     * target snaps posX onto it and returns true; otherwise setPosX(posX) changes nothing because
     * the value is the same.
     */
    protected boolean moveXToward(final int target, final boolean collide, final boolean increasing) {
        boolean done = false;
        int speedX = this.getSpeedX();
        final int accelX = this.getAccelX();
        if (collide) {
            this.moveXUntilBlocked(speedX, 1);
        }
        else {
            this.moveX(speedX);
        }
        speedX += accelX;
        int posX = this.getPosX();
        if (increasing) {
            if (posX >= target) {
                done = true;
                posX = target;
            }
        }
        else if (posX <= target) {
            done = true;
            posX = target;
        }
        this.setPosX(posX);
        this.setSpeedX(speedX);
        return done;
    }

    /**
     * Same argument layout as beginStepX, applied to the y axis.
     */
    protected void beginStepY(final Step step) {
        final int y = this.getPosY();
        final boolean increasing = step.args[0] >= y;
        step.args[5] = Step.boolToInt(increasing);
        int speedY = step.args[1];
        int accelY = step.args[2];
        if (Step.intToBool(step.args[3])) {
            speedY = GeomMath.abs(speedY);
            accelY = GeomMath.abs(accelY);
            if (!increasing) {
                speedY = -speedY;
                accelY = -accelY;
            }
        }
        this.setSpeedY(speedY);
        this.setAccelY(accelY);
    }

    protected boolean runStepY(final Step step) {
        return this.moveYToward(step.args[0], Step.intToBool(step.args[4]), Step.intToBool(step.args[5]));
    }

    /**
     * Mirror of moveXToward; with collide, the move goes through moveYUntilBlocked in sweep mode
     * 1.
     */
    protected boolean moveYToward(final int target, final boolean collide, final boolean increasing) {
        boolean done = false;
        int speedY = this.getSpeedY();
        final int accelY = this.getAccelY();
        if (collide) {
            this.moveYUntilBlocked(speedY, 1);
        }
        else {
            this.moveY(speedY);
        }
        speedY += accelY;
        int posY = this.getPosY();
        if (increasing) {
            if (posY >= target) {
                done = true;
                posY = target;
            }
        }
        else if (posY <= target) {
            done = true;
            posY = target;
        }
        this.setPosY(posY);
        this.setSpeedY(speedY);
        return done;
    }

    protected void applyEnabledStep(final Step step) {
        this.setEnabled(step.args[0] != 0);
    }

    protected boolean canStart(final Step step) {
        return true;
    }

    /**
     * args[0] is the state, args[1] the target x and args[2] the speed. The actor faces 4 when at
     * or left of the target and 3 otherwise, then gets a matching signed speed with no
     * acceleration.
     */
    protected void applyFace(final Step step) {
        final byte newState = (byte)step.args[0];
        final int posX = this.getPosX();
        final int targetX = step.args[1];
        final int speed = step.args[2];
        byte dir = 3;
        if (posX <= targetX) {
            dir = 4;
        }
        final int speedX = Actor.applyDirSign(speed, dir);
        this.setStates(newState, dir);
        this.setSpeedX(speedX);
        this.setAccelX(0);
    }

    /**
     * Uses the facing set by applyFace as the increasing flag and always sweeps for collisions.
     */
    protected boolean runFacingStepX(final Step step) {
        final byte direction = this.getDirection();
        return this.moveXToward(step.args[1], true, direction == 4);
    }

    /**
     * True when the collider's current rectangle meets a tile matching the wall mask.
     */
    protected boolean hasRoom() {
        return this.getTileFlagUnder(this.getWallMask()) != 0;
    }

    /**
     * Looks up the spawn point registered for slot; only layer 1 changes the actor, placing it on
     * the point's cell and switching to mode 1.
     */
    public void handleEvent(final int id) {
        final SpawnPoint spawnPoint = LevelData.getInstance().findSpawnPoint(this.slot);
        switch (spawnPoint.layer) {
            case 1: {
                this.placeAt(spawnPoint.cellX, spawnPoint.cellY);
                this.setSpeedY(spawnPoint.facing);
                this.setMode((byte)1);
                break;
            }
        }
        LevelData.getInstance().isFlagSet(spawnPoint.triggerId);
    }

    protected int getSlopeMask() {
        return Actor.world.slopeMask;
    }

    // Snaps the actor onto the floor or slope tile it stands on
    public void snapToGround() {
        final int x = this.getCellX();
        final int y = this.getCellY();
        final int tileAbove = Actor.world.getTileType(x, y - 1);
        final int tileHere = Actor.world.getTileType(x, y);
        final int tileBelow = Actor.world.getTileType(x, y + 1);
        // Types 16–27 are the slope tiles that getSurfacePoint handles; unless speedY is negative,
        // the actor is set onto the surface measured from row y + 1 and its vertical motion stops.
        if (tileHere >= 16 && tileHere <= 27) {
            if (this.speedY >= 0) {
                this.setPosY(this.getSurfacePoint(this.posX, y + 1, tileHere).y);
                this.setSpeedY(0);
                this.setAccelY(0);
            }
        }
        else {
            switch (tileHere) {
                case 0:
                case 1:
                    break;
                // Type 5 snaps onto y * 16 and sets mode 1, unless the actor is in mode 2 with
                // negative speedY.
                case 5:
                    if (this.mode == 2 && this.speedY < 0) {
                        break;
                    }
                    this.setPosY(this.getSurfacePoint(this.posX, y, 1).y);
                    this.setAccelY(0);
                    this.setMode((byte)1);
                    break;
                // Any other tile type leaves position and mode unchanged.
                default:
                    return;
            }
            // After an empty, type-1 or type-5 cell, a slope above or below is snapped to with
            // mode 14, and a type 1 or 5 floor below an empty cell with mode 1; setMode(1) in case
            // 5 has already zeroed speedY, so this check passes.
            if (this.speedY >= 0) {
                if (tileAbove >= 16 && tileAbove <= 27) {
                    this.setPosY(this.getSurfacePoint(this.posX, y, tileAbove).y);
                    this.setSpeedY(0);
                    this.setAccelY(0);
                    this.setMode((byte)14);
                }
                else if (tileBelow >= 16 && tileBelow <= 27) {
                    this.setPosY(this.getSurfacePoint(this.posX, y + 2, tileBelow).y);
                    this.setSpeedY(0);
                    this.setAccelY(0);
                    this.setMode((byte)14);
                }
                else if ((tileBelow == 1 || tileBelow == 5) && tileHere == 0) {
                    this.setPosY(this.getSurfacePoint(this.posX, y + 1, tileBelow).y);
                    this.setSpeedY(0);
                    this.setAccelY(0);
                    this.setMode((byte)1);
                }
            }
        }
    }

    /**
     * Acts only on cells that are neither type 1 nor 5, and only when check is true and
     * getSurfacePoint knows the tile.
     */
    public void snapToSlope(final boolean up, final boolean check) {
        final int x = this.getCellX();
        final int y = this.getCellY();
        final int tile = Actor.world.getTileType(x, y);
        if (tile != 1 && tile != 5) {
            final Point point = this.getSurfacePoint(this.posX, y + 1, tile);
            if (check && point != null) {
                this.setPosY(point.y);
                this.setSpeedY(0);
                this.setAccelY(0);
            }
        }
    }

    // Surface height at x inside the given tile; null when the tile has no surface
    public Point getSurfacePoint(final int x, final int row, final int tileType) {
        // Returns the shared surfacePoint, so each call overwrites the previous result.
        switch (tileType) {
            case 1:
            case 5: {
                this.surfacePoint.x = x;
                // row << 4 is row * 16, so row 5 gives 80. Descending variants subtract the table
                // value and the others add it and subtract 16; for type 26 at x 37 in row 5 the
                // result is 80 - SLOPE_STEEP[5].
                this.surfacePoint.y = row << 4;
                break;
            }
            case 22: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) - Actor.SLOPE_MEDIUM[x % 16];
                break;
            }
            case 23: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) - Actor.SLOPE_MEDIUM[x % 16 + 16];
                break;
            }
            case 24: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) + Actor.SLOPE_MEDIUM[x % 16] - 16;
                break;
            }
            case 25: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) + Actor.SLOPE_MEDIUM[x % 16 + 16] - 16;
                break;
            }
            case 26: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) - Actor.SLOPE_STEEP[x % 16];
                break;
            }
            case 27: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) + Actor.SLOPE_STEEP[x % 16] - 16;
                break;
            }
            case 16: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) - Actor.SLOPE_GENTLE[x % 16];
                break;
            }
            case 17: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) - Actor.SLOPE_GENTLE[x % 16 + 16];
                break;
            }
            case 18: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) - Actor.SLOPE_GENTLE[x % 16 + 32];
                break;
            }
            case 19: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) + Actor.SLOPE_GENTLE[x % 16] - 16;
                break;
            }
            case 20: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) + Actor.SLOPE_GENTLE[x % 16 + 16] - 16;
                break;
            }
            case 21: {
                this.surfacePoint.x = x;
                this.surfacePoint.y = (row << 4) + Actor.SLOPE_GENTLE[x % 16 + 32] - 16;
                break;
            }
            default: {
                return null;
            }
        }
        return this.surfacePoint;
    }

    /**
     * Only positive distances are swept against the slope mask; zero and negative ones pass
     * through unchanged, so they never restrict the vertical move.
     */
    protected int adjustStep(final int distance) {
        final int baseRange = this.getSlopeMask();
        int adj = distance;
        if (distance > 0) {
            adj = this.collider.sweepVerticalAtPosition(distance, Actor.world, baseRange);
        }
        return adj;
    }

    /**
     * 0 outside mode 14. Otherwise 1 for types 16, 17, 18, 22, 23 and 26, which getSurfacePoint
     * computes by subtraction, and 2 for every other tile, including non-slopes.
     */
    public byte getSlopeKind() {
        if (this.getMode() != 14) {
            return 0;
        }
        final int cellX = this.getCellX();
        final int cellY = this.getCellY();
        switch (Actor.world.getTileType(cellX, cellY)) {
            case 16:
            case 17:
            case 18:
            case 22:
            case 23:
            case 26: {
                return 1;
            }
            default: {
                return 2;
            }
        }
    }

    /**
     * Facing 3 on slope kind 1 picks leftValue and any other facing picks rightValue; for kinds 0
     * and 2 the choice is reversed.
     */
    public int pickByFacing(final int leftValue, final int rightValue) {
        if (this.getSlopeKind() == 1) {
            if (this.getDirection() == 3) {
                return leftValue;
            }
            return rightValue;
        }
        else {
            if (this.getDirection() == 3) {
                return rightValue;
            }
            return leftValue;
        }
    }

    public void reset() {
    }

    static {
        // Created once so that setVisibleArea can copy into it.
        visibleArea = new Rect();
    }

    /**
     * Allocates the reusable rectangles and points that the helper methods fill and return, and
     * starts enabled; position starts at 0 with no view attached.
     */
    public Actor() {
        this.collider = new SweepCollider();
        this.scratch = new int[6];
        this.bodyBounds = new Rect();
        this.tmpBounds = new Rect();
        this.probeBounds = new Rect();
        this.hitPoint = new Point();
        this.enabled = true;
        this.surfacePoint = new Point();
    }
}
