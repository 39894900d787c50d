/*
 * Base for combat units: health and mana counters, edge rules for sideways movement, riding a
 * moving object, hurt blinking and one weapon. moveX limits steps to the world range 0..maxX,
 * using the four pass flags to decide which edges may be crossed in which direction. hasFooting
 * clears the ridden object and then looks for ground, a slope or a crumbling step. When it finds a
 * step, findPlatform records the offsets that followPlatform uses on later ticks, so a footing
 * check must come before following. isActionDone and isStepDone slide the unit and advance its
 * view, and the selectState methods use them to pick the next state by health.
 */
package game.actor2;

import java.util.Vector;

import app.core.BoundedCounter;
import game.GameManager;
import game.LevelData;
import game.actor.AbstractStepScene;
import game.actor.MapObject;
import game.data.WeaponType;

/**
 * 战斗单位
 */
public abstract class Creature extends Actor {
    // 可向右越过左界
    protected boolean passMinRightward = true;

    // 可向左越过左界
    protected boolean passMinLeftward = false;

    // 可向右越过右界
    protected boolean passMaxRightward = false;

    // 可向左越过右界
    protected boolean passMaxLeftward = true;

    // 生命
    public BoundedCounter health = new BoundedCounter();

    // 法力
    public BoundedCounter mana = new BoundedCounter();

    // 同步移动的道具
    protected MapObject platform;
    /**
     * Position relative to the ridden object, recorded when it is found; mode-2 objects use both
     * values, while mode-3 objects use only offsetY, measured from the top of their box.
     */
    protected short offsetX;
    protected short offsetY;

    // 受伤闪烁
    protected boolean blinking;
    /**
     * Counted down by tickBlink; blinking ends once the count goes below zero.
     */
    protected short blinkTicks;

    // 动作
    public Weapon weapon;

    // 设置可向右越过左界
    public void setPassMinRightward(boolean passMinRightward) {
        this.passMinRightward = passMinRightward;
    }

    // 设置可向左越过左界
    public void setPassMinLeftward(boolean allowed) {
        this.passMinLeftward = allowed;
    }

    // 设置可向右越过右界
    public void setPassMaxRightward(boolean passMaxRightward) {
        this.passMaxRightward = passMaxRightward;
    }

    // 设置可向左越过右界
    public void setPassMaxLeftward(boolean allowed) {
        this.passMaxLeftward = allowed;
    }

    // 重置
    public void resetFlags() {
        // Restores the field defaults: a unit may cross the left edge going right and the right
        // edge going left, so it can walk into the world but not out of it.
        passMinRightward = true;
        passMinLeftward = false;
        passMaxRightward = false;
        passMaxLeftward = true;
    }

    // 范围内移动
    protected void moveWithin(int dx, int min, int max) {
        // Clamping works on the box edge, not the centre. Example: min 0, half 8, posX 10, dx -5
        // gives nextX 5; 5-8 = -3 < 0, so nextX becomes 8 and the left edge rests on 0.
        int half = getBoundsA().width >> 1;
        int nextX = getPosX() + dx;
        if (dx < 0) {
            // Applies only while the unit is still on the inside of the edge (posX > min), so a
            // unit already past it is not pushed back.
            if (!passMinLeftward && getPosX() > min && nextX - half < min) {
                nextX = min + half;
            }

            if (!passMaxLeftward && getPosX() > max && nextX - half < max) {
                nextX = max + half;
            }
            setPosX(nextX);
        } else if (dx > 0) {
            // Mirror of the leftward case: the right box edge stops at the edge unless crossing
            // rightward is allowed.
            if (!passMinRightward && getPosX() < min && nextX + half > min) {
                nextX = min - half;
            }
            if (!passMaxRightward && getPosX() < max && nextX + half > max) {
                nextX = max - half;
            }
            setPosX(nextX);
        }
    }

    public void moveX(int dx) {
        if (dx == 0) {
            return;
        }
        // The range is the whole world width, from 0 to the world's max X.
        moveWithin(dx, 0, Actor.world.getMaxX());
    }

    /**
     * Once an action finishes in mode 1 or 14, switches to the first given state while health is
     * positive and to the second otherwise, keeping the facing.
     */
    protected void selectStateAfterAction(byte ifQueued, byte ifEmpty) {
        if (!isActionDone()) {
            return;
        }
        byte mode = getMode();
        if (mode != 1 && mode != 14) {
            return;
        }
        if (health.getValue() > 0) {
            setStateKeepDirection(ifQueued);
        } else {
            setStateKeepDirection(ifEmpty);
        }
    }

    /**
     * Same choice as selectStateAfterAction, but it waits for a finished step and acts only in
     * mode 1.
     */
    protected void selectStateAfterStep(byte ifQueued, byte ifEmpty) {
        if (!isStepDone()) {
            return;
        }
        byte mode = getMode();
        if (mode != 1) {
            return;
        }
        if (health.getValue() > 0) {
            setStateKeepDirection(ifQueued);
        } else {
            setStateKeepDirection(ifEmpty);
        }
    }

    // 移动结束
    protected boolean isStepDone() {
        // In mode 1 it slides the unit and reports done only when horizontal speed has reached 0
        // and the view shows its last frame. In any mode, a view on its last frame is then
        // advanced, after the result has been taken.
        boolean result = false;
        byte mode = getMode();
        if (mode != 2 && mode == 1) {
            slideX();
            if (getSpeedX() == 0) {
                if (view.isLast()) {
                    result = true;
                }
            }
        }
        if (view.isLast()) {
            view.advance();
        }
        return result;
    }

    // 攻击结束
    protected boolean isActionDone() {
        // Same as isStepDone, but mode 14 also counts as a mode in which the action can finish.
        boolean result = false;
        byte mode = getMode();
        if (mode != 2 && (mode == 1 || mode == 14)) {
            slideX();
            if (getSpeedX() == 0) {
                if (view.isLast()) {
                    result = true;
                }
            }
        }
        if (view.isLast()) {
            view.advance();
        }
        return result;
    }

    // 是否激活
    public boolean isActive() {
        return health.getValue() > 0;
    }

    // 掉出地图或踩到危险地块时受伤
    protected void takeHazardDamage() {
        // Falling 24 or more below the world's bottom deals damage equal to the health limit,
        // which empties any health.
        if (getPosY() >= Actor.world.getMaxY() + 24) {
            takeDamage(health.getLimit(), true);
        } else if (canBeHit()) {
            // Tile flags under the unit: 8 deals 1 damage and 16 deals full-limit damage; neither
            // applies while canBeHit is false.
            switch (getTileFlagUnder(24)) {
                case 8:
                    takeDamage(1, true);
                    break;

                case 16:
                    takeDamage(health.getLimit(), true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Entering mode 2 drops the link to the ridden object.
     */
    public void setMode(byte mode) {
        super.setMode(mode);
        switch (mode) {
            default:
                break;
            case 2:
                platform = null;
                break;
        }
    }

    protected void clearTarget() {
        platform = null;
    }

    // 同步
    protected MapObject findPlatform(Vector vector) {
        // Looks for an overlapping object in the given list and records offsets according to its
        // update mode. An object of type 1 is treated as a step scene: it is enabled and starts
        // giving way.
        MapObject found = findOverlapping(vector);
        if (found != null) {
            switch (found.getUpdateMode()) {
                default:
                    break;
                case 2:
                    setOffsetFrom(found);
                    break;
                case 3:
                    setYOffsetFrom(found);
                    break;
            }
            if (found.getTypeId() == 1) {
                AbstractStepScene scene = (AbstractStepScene) found;
                scene.enable();
                scene.startGivingWay();
            }
        }
        return found;
    }

    protected void setOffsetFrom(MapObject other) {
        offsetX = (short) (getPosX() - other.getPosX());
        offsetY = (short) (getPosY() - other.getPosY());
    }

    protected void setYOffsetFrom(MapObject other) {
        offsetY = (short) (getPosY() - other.getBoundsA().y);
    }

    /**
     * Does nothing without a ridden object; otherwise it follows that object according to its
     * update mode.
     */
    public void followPlatform() {
        if (platform == null) {
            return;
        }
        switch (platform.getUpdateMode()) {
            default:
                break;
            case 2:
                moveWithPlatform(platform);
                break;
            case 3:
                keepOnPlatform(platform);
                break;
        }
    }

    // 移动到目标上
    private void moveWithPlatform(MapObject other) {
        // Wall side 3 forces a push of 10 and wall side 4 a push of -10; otherwise dx is whatever
        // keeps offsetX. Example: object at x 100, offsetX -6, unit at 90 gives dx 4, which is
        // then limited by solid tiles.
        int dir = getWallSide();
        int dx = 10;
        if (dir == 3) {
            dx = 10;
        } else if (dir == 4) {
            dx = -10;
        } else {
            dx = other.getPosX() + offsetX - getPosX();
        }
        int moveX = Math.min(dx, clampXToSolid(dx));
        int dy = other.getPosY() + offsetY - getPosY();
        // Vertical follow distance, limited by scoreB before the shift.
        int scoreB = scoreB(dy);
        shiftBy(moveX, Math.min(dy, scoreB));
    }

    // Y轴位置对齐
    private void keepOnPlatform(MapObject other) {
        // Only the height is realigned to the object's box top plus offsetY; X is left alone.
        int dy = other.getBoundsA().y + offsetY - getPosY();
        shiftBy(0, dy);
    }

    protected boolean hasFooting() {
        // Cleared first so a link from the previous tick never remains once the unit leaves the
        // step.
        platform = null;
        if (isOnGround()) {
            return true;
        }
        if (isOnSlope()) {
            // Standing on a slope snaps the unit onto it before the footing is confirmed.
            snapToSlope(false, true);
            return true;
        }
        platform = findPlatform(LevelData.getInstance().crumblingSteps);
        if (platform != null) {
            return true;
        }
        return false;
    }

    // 开始闪烁
    public void startBlinking(int ticks) {
        blinking = true;
        blinkTicks = (short) ticks;
    }

    // 停止闪烁
    public void stopBlinking() {
        blinking = false;
        blinkTicks = 0;
        if (view != null) {
            view.setVisible(true);
        }
    }

    // 闪烁计时
    protected void tickBlink(boolean applyFlip) {
        // With applyFlip set, the view is shown on even counts. Example: startBlinking(3) gives
        // hidden, shown, hidden, shown; the count then reaches -1 and stopBlinking makes it
        // visible. The blink therefore lasts ticks+1 calls.
        if (!blinking) {
            return;
        }
        if (applyFlip) {
            boolean shown = blinkTicks % 2 == 0;
            if (view != null) {
                view.setVisible(shown);
            }
        }
        blinkTicks--;
        if (blinkTicks < 0) {
            stopBlinking();
        }
    }

    // 生成攻击
    public Weapon createWeapon(int weaponId) {
        // Returns null when no weapon type has that id.
        WeaponType data = GameManager.getInstance().findWeaponType(weaponId);
        Weapon box = null;
        if (data != null) {
            box = new Weapon(this, data);
        }
        return box;
    }

    // 设置攻击
    public void setWeapon(Weapon weapon) {
        this.weapon = weapon;
    }

    // 移除攻击
    public void clearWeapon() {
        weapon = null;
    }

    // 是否有攻击
    public boolean hasWeapon() {
        if (weapon != null) {
            return true;
        }
        return false;
    }

    // 攻击敌人
    protected void attackWithWeapon(int dx, int dy, byte extra) {
        if (!hasWeapon()) {
            return;
        }
        byte subState = getDirection();
        // Facing 3 keeps the offset's sign; any other facing mirrors it. Example: dx 20 while
        // facing away from 3 strikes at posX-20.
        int signedDx = subState == 3 ? dx : -dx;

        int hitX = getPosX() + signedDx;
        int hitY = getPosY() + dy;
        weapon.applyHit(this, hitX, hitY, subState, extra);
    }

    // 使用攻击
    protected void equipWeapon(int weaponId) {
        // An unknown id leaves the unit with no weapon, because createWeapon returns null.
        if (hasWeapon()) {
            clearWeapon();
        }
        setWeapon(createWeapon(weaponId));
    }

    public void onReset() {

    }

    public void processEvent(Creature event) {

    }
}
