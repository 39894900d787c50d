/*
 * Runs one short-lived visual or attack effect, chosen by a byte type code. The constructor maps
 * the type to a sprite id and variant and attaches the view. It then puts the effect in state 1.
 * Effects come from create, which gives a fixed position, or createFollowing, which tracks an
 * owner actor. Each update sends the type to its own hit, lock-on, movement or timer routine, then
 * moves the animation on a frame. Most types are removed by decrementTimer once their loops run
 * out, and paint gives types 61, 69, 70 and 76 their own drawing.
 */
package game.actor2;

import java.util.Vector;

import app.geom.Rect;
import app.gfx.ImageSet;
import app.gfx.SpriteData;
import app.graphics.ScreenMetrics;
import game.GameManager;
import game.ui.SpriteManager;

import javax.microedition.lcdui.Graphics;

public class Effect extends Actor {
    /**
     * Type code that picks the sprite in the constructor and the branch taken in applyState,
     * update and paint.
     */
    public byte type;
    /**
     * Animation index that applyState passes to view.setIndex; for example type 55 gives variant
     * 1.
     */
    private byte subType;
    /**
     * How many times the last frame must be reached before decrementTimer removes the effect; the
     * default of 1 removes it after one pass.
     */
    private short loopsLeft = 1;
    /**
     * Actor that placeAtOwner follows; it stays null for effects made by create, and then
     * placeAtOwner does nothing.
     */
    private Actor owner;
    private short damage;
    private short knockBack;
    /**
     * Stays false until the first update ends, so the first tick shows the starting frame without
     * advancing it.
     */
    private boolean started;
    private int startPos;
    private int range;
    /**
     * Tick count used by type 70 (countDownFlash) and type 76 (tickWait).
     */
    private int counter;
    private Rect flashBounds = new Rect();
    /**
     * Pixels moved for each completed animation cycle in moveTowardTarget.
     */
    private int offset;

    /**
     * Unknown type codes throw IllegalArgumentException, and types that share a sprite differ only
     * by variant.
     */
    private Effect(byte type) {
        this.type = type;
        ImageSet imageSet = null;
        SpriteData spriteData = null;
        int variant = 0;
        int spriteId = 0;

        switch(this.type) {
            case 1:
                spriteId = SpriteIds.spriteId7;
                break;
            case 9:
                spriteId = SpriteIds.spriteId62;
                break;
            case 10:
                spriteId = SpriteIds.spriteId12;
                break;
            case 14:
                spriteId = SpriteIds.spriteId10;
                break;
            case 48:
                spriteId = SpriteIds.spriteId49;
                break;
            case 49:
            case 50:
            case 60:
            case 71:
                spriteId = SpriteIds.spriteId52;
                break;
            case 51:
                spriteId = SpriteIds.spriteId51;
                break;
            case 53:
                spriteId = SpriteIds.spriteId53;
                break;
            case 54:
                spriteId = SpriteIds.spriteId54;
                variant = 0;
                break;
            case 55:
                spriteId = SpriteIds.spriteId54;
                variant = 1;
                break;
            case 56:
                spriteId = SpriteIds.spriteId54;
                variant = 2;
                break;
            case 57:
                spriteId = SpriteIds.spriteId55;
                break;
            case 58:
            case 59:
                spriteId = SpriteIds.spriteId56;
                break;
            case 61:
                spriteId = SpriteIds.spriteId57;
                break;
            case 62:
            case 76:
                spriteId = SpriteIds.spriteId20;
                break;
            case 63:
                spriteId = SpriteIds.spriteId50;
                variant = 0;
                break;
            case 66:
                spriteId = SpriteIds.spriteId58;
                break;
            case 67:
                spriteId = SpriteIds.spriteId59;
                break;
            case 68:
                spriteId = SpriteIds.spriteId60;
                break;
            case 69:
                spriteId = SpriteIds.spriteId61;
                break;
            case 70:
                // Type 70 attaches no view and gets no state, so it is drawn only through
                // drawFlash and skipped in applyState.
                return;
            case 72:
                spriteId = SpriteIds.spriteId54;
                variant = 3;
                break;
            case 73:
                spriteId = SpriteIds.spriteId54;
                variant = 4;
                break;
            case 74:
                spriteId = SpriteIds.spriteId63;
                break;
            case 75:
                spriteId = SpriteIds.spriteId58;
                variant = 1;
                break;
            default:
                throw new IllegalArgumentException();
        }

        imageSet = SpriteIds.getSpriteSet(spriteId);
        spriteData = SpriteIds.getSpriteData(spriteId);
        this.subType = (byte)variant;
        this.attachView(imageSet, spriteData);
        // Every type that gets here enters state 1 and takes its body size from the current frame.
        switch(this.type) {
            default:
                this.subType = (byte)variant;
                this.setStateKeepDirection((byte)1);
                this.setBodyFromCurrentFrame();
        }
    }

    public byte getType() {
        return this.type;
    }

    /**
     * Reads the current x as the start, so call it after the position is set; moveTowardTarget
     * measures range from this point.
     */
    public void begin(int offset, int range) {
        this.startPos = this.getPosX();
        this.offset = offset;
        this.range = range;
    }

    public static Effect create(byte type, byte subState, int x, int y) {
        Effect effect = new Effect(type);
        effect.setDirection(subState);
        effect.setPos(x, y);
        return effect;
    }

    /**
     * Places the effect on the owner at once, so it is in the right spot before its first update.
     */
    public static Effect createFollowing(byte type, byte subState, Actor owner) {
        Effect effect = new Effect(type);
        effect.setDirection(subState);
        effect.owner = owner;
        effect.placeAtOwner();
        return effect;
    }

    /**
     * Type 10 sits 30 pixels above the owner's center, and type 48 sits at the owner's position.
     * Type 59 uses the position only when the owner is in mode 2. Only types that take the default
     * branch of update call this again after creation.
     */
    private void placeAtOwner() {
        if (this.owner != null) {
            switch(this.type) {
                case 10:
                    this.setPos(this.owner.getPosX(), this.owner.getCenterY() - 30);
                    break;
                case 48:
                    this.setPos(this.owner.getPosX(), this.owner.getPosY());
                    break;
                case 59:
                    if (this.owner.getMode() == 2) {
                        this.setPos(this.owner.getPosX(), this.owner.getPosY());
                    } else {
                        this.setPos(this.owner.getPosX(), this.owner.getCenterY());
                    }
                    break;
                default:
                    this.setPos(this.owner.getPosX(), this.owner.getCenterY());
            }

        }
    }

    /**
     * Zero is rejected. A value of 3 lets the last frame be reached three times before removal.
     */
    public void setLoops(int value) {
        if (value == 0) {
            throw new IllegalArgumentException();
        } else {
            this.loopsLeft = (byte)value;
        }
    }

    /**
     * Sets the variant animation, then mirrors it by direction. Types 1, 9, 53–56, 72 and 73
     * mirror when facing right, and 14, 49–51, 58 and 62 when facing left.
     */
    protected void applyState(byte state, byte value) {
        switch(this.type) {
            case 1:
                this.view.setIndex(this.subType);
                this.mirrorIfRight(value);
                break;
            case 9:
            case 53:
            case 54:
            case 55:
            case 56:
            case 72:
            case 73:
                this.view.setIndex(this.subType);
                this.mirrorIfRight(value);
                break;
            case 14:
            case 58:
                this.view.setIndex(this.subType);
                this.mirrorIfLeft(value);
                break;
            case 49:
            case 50:
            case 51:
            case 62:
                this.view.setIndex(this.subType);
                this.mirrorIfLeft(value);
                break;
            case 70:
                break;
            default:
                this.view.setIndex(this.subType);
        }

    }

    public void update() {
        if (!this.isRemoved()) {
            // Clears the flag first, so the check below sees only state changes made during this
            // tick.
            this.setStateChanged(false);
            switch(this.type) {
                case 49:
                    this.hitActorsInFrame();
                    this.decrementTimer();
                    break;
                case 50:
                    this.hitActorsInFrame();
                    break;
                case 51:
                    this.lockOnActorsInFrame();
                    this.moveTowardTarget();
                    break;
                case 60:
                    this.hitPlayerOnFirstFrame();
                    this.decrementTimer();
                    break;
                case 62:
                    this.hitPlayerAndReadyBoss();
                    this.decrementTimer();
                    break;
                case 69:
                    this.handleChoice();
                    break;
                case 70:
                    this.countDownFlash();
                    // Returns before the frame advance, because type 70 has no view.
                    return;
                case 76:
                    this.tickWait();
                    break;
                default:
                    this.placeAtOwner();
                    this.decrementTimer();
            }

            // Holds the frame on the tick a state change happens, so a new animation starts from
            // its first frame.
            if (this.started && !this.isStateChanged()) {
                this.view.advance();
            }

            if (!this.started) {
                this.started = true;
            }

        }
    }

    /**
     * While frame 0 is showing, placement rectangle 0 of that frame is used as the hit box against
     * the player.
     */
    private void hitPlayerOnFirstFrame() {
        this.setBodyFromCurrentFrame();
        if (this.view.getItemAt() == 0) {
            Rect rect = new Rect();
            this.view.loadPlacementAt(rect, 0);
            GameManager.getInstance().tryPlayerAction(rect, this.damage, this.knockBack);
        }

    }

    // Animation 1 plays once, animation 2 holds until the counter runs out, the last one removes the effect when done.
    private void tickWait() {
        int animation = this.view.getIndex();
        if (animation == 1) {
            if (this.view.isLast()) {
                this.view.setIndex(2);
            }
        } else if (animation == 2) {
            // A counter of 3 reaches this check on the fourth tick in animation 2, when it reads
            // 3, 2, 1 and then 0.
            if (this.counter <= 0) {
                this.view.setIndex(3);
            }
            --this.counter;
        } else if (this.view.isLast()) {
            this.setRemoved(true);
        }

    }

    /**
     * Tiles the view along the bottom screen edge every 40 pixels. The bound is inclusive, so a
     * 240-pixel width draws 7 copies at x from 0 to 240.
     */
    private void drawBackdrop(Graphics g) {
        int step = 40;
        int width = ScreenMetrics.screenWidth;

        for(int column = 0; column <= width / step; ++column) {
            this.view.drawAt(g, column * step, ScreenMetrics.screenHeight);
        }

    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setBounds(Rect bounds) {
        this.flashBounds = bounds;
    }

    /**
     * A counter set to 5 removes the flash on the fifth tick.
     */
    private void countDownFlash() {
        if (this.counter > 0) {
            --this.counter;
            if (this.counter <= 0) {
                this.setRemoved(true);
            }
        }

    }

    private void drawFlash(Graphics g) {
        // Alternates black and white (0xFFFFFF): for example counter 6 draws black, and 5 and 4
        // draw white.
        g.setColor(this.counter % 3 == 0 ? 0 : 16777215);
        g.fillRect(this.flashBounds.x, this.flashBounds.y, this.flashBounds.width, this.flashBounds.height);
    }

    /**
     * Moves from animation 0 to 1 to 2 at the end of each one, and removes the effect after the
     * last frame of any later index.
     */
    private void handleChoice() {
        if (this.view.isLast()) {
            int animation = this.view.getIndex();
            switch(animation) {
                case 0:
                    this.view.setIndex(1);
                    break;
                case 1:
                    this.view.setIndex(2);
                    break;
                default:
                    this.setRemoved(true);
            }
        }

    }

    /**
     * Direction 3 steps left and direction 4 steps right, once for each completed cycle; other
     * directions stay in place.
     */
    private void moveTowardTarget() {
        if (this.view.isLast()) {
            byte subState = this.getDirection();
            int pos = this.getPosX();
            switch(subState) {
                case 3:
                    this.setPosX(pos - this.offset);
                    break;
                case 4:
                    this.setPosX(pos + this.offset);
            }
        }

        // With startPos 100, range 60 and offset 25 facing left, x goes 75, 50, 25, and the effect
        // is removed at 25 because the distance of 75 exceeds 60.
        if (Math.abs(this.getPosX() - this.startPos) > this.range) {
            this.setRemoved(true);
        }

    }

    private void hitActorsInFrame() {
        this.setBodyFromCurrentFrame();
        // Damage lands only while the view's position reads 1, which is one tick of the animation.
        if (this.view.getPosition() == 1) {
            Rect rect = new Rect();
            this.view.loadPlacementAt(rect, 0);
            Vector actors = GameManager.getInstance().collectActorsIn(rect);
            GameManager.getInstance().player.hitAll(this.damage, this.knockBack, actors, true);
        }

    }

    /**
     * Runs every tick. If no actors are in the box, the player's current locked target gets
     * onTick. Otherwise each live, active creature is added to the player's targets and takes over
     * the lock, and the one it replaces gets onTick first. The last match ends up locked.
     */
    private void lockOnActorsInFrame() {
        this.setBodyFromCurrentFrame();
        Rect rect = new Rect();
        this.view.loadPlacementAt(rect, 0);
        Vector actors = GameManager.getInstance().collectActorsIn(rect);
        int size = actors.size();
        if (size == 0) {
            if (GameManager.getInstance().player.lockedTarget != null) {
                GameManager.getInstance().player.lockedTarget.onTick();
            }

        } else {
            for(int i = 0; i < size; ++i) {
                // Assumes that collectActorsIn returns only Creature instances.
                Creature creature = (Creature)actors.elementAt(i);
                if (!creature.isRemoved() && creature.isActive()) {
                    GameManager.getInstance().player.targets.addElement(creature);
                    if (GameManager.getInstance().player.lockedTarget != null && GameManager.getInstance().player.lockedTarget != creature) {
                        GameManager.getInstance().player.lockedTarget.onTick();
                    }

                    GameManager.getInstance().player.lockedTarget = creature;
                    GameManager.getInstance().player.lockedTarget.reset();
                }
            }

        }
    }

    /**
     * Only the last frame counts, so loopsLeft drops once per full cycle of the animation.
     */
    private void decrementTimer() {
        if (this.view.isLast()) {
            if (this.loopsLeft > 0) {
                --this.loopsLeft;
            }

            if (this.loopsLeft == 0) {
                this.setRemoved(true);
            }
        }

    }

    /**
     * Draws nothing once the effect is removed or disabled.
     */
    public void paint(Graphics g) {
        if (!this.removed) {
            if (this.enabled) {
                switch(this.type) {
                    case 61:
                        // Type 61 draws item groups 0, 2, 5 and 3 of the current frame at the
                        // top-right, top-left, bottom-right and bottom-left screen corners.
                        int frame = this.view.getItemAt();
                        this.view.drawItems(g, frame, 0, ScreenMetrics.screenWidth, 0);
                        this.view.drawItems(g, frame, 2, 0, 0);
                        this.view.drawItems(g, frame, 5, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                        this.view.drawItems(g, frame, 3, 0, ScreenMetrics.screenHeight);
                        break;
                    case 69:
                        this.view.drawAt(g, 60, 190);
                        break;
                    case 70:
                        this.drawFlash(g);
                        break;
                    case 76:
                        this.drawBackdrop(g);
                        break;
                    default:
                        super.paint(g);
                }

            }
        }
    }

    public void setDamage(short damage) {
        this.damage = damage;
    }

    public void setKnockBack(short knockBack) {
        this.knockBack = knockBack;
    }

    /**
     * Checks the player against placement rectangle 0 on every tick, and marks the current boss
     * ready only when tryPlayerAction reports success.
     */
    private void hitPlayerAndReadyBoss() {
        this.setBodyFromCurrentFrame();
        Rect rect = new Rect();
        this.view.loadPlacementAt(rect, 0);
        if (GameManager.getInstance().tryPlayerAction(rect, this.damage, this.knockBack)) {
            GameManager.getInstance().currentBoss.setReady(true);
        }

    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Count uses integer division, so startX 0, endX 100 and step 30 give 3 effects at 0, 30 and
     * 60, and endX itself is left out. All of them face the source's direction at its y.
     */
    public static void spawnRow(byte type, int startX, int endX, int step, int damage, int knockBack, int offset, Creature source) {
        int count = (endX - startX) / step;

        for(int i = 0; i < count; ++i) {
            Effect effect = SpriteManager.getInstance().addSprite(type, source.getDirection(), startX + step * i, source.getPosY());
            effect.setDamage((short)damage);
            effect.setKnockBack((short)knockBack);
            effect.setOffset(offset);
        }

    }
}
