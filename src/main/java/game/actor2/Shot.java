/*
 * A moving attack spawned for a Weapon. setup binds the weapon and shot type, fire aims it and
 * starts its animation, and update moves it each tick toward the animation's current coordinates.
 * That movement is clipped by solid tiles and lane blockers. A shot owned by actor kind 1 hits
 * actors, the boss and gates; any other owner's shot hits the player. State 1 is flight, state 3
 * means the range threshold was reached, and state 2 plays an ending animation before removal.
 * Ending or removal tells the weapon the shot is released, at most once.
 */
package game.actor2;

import app.anim.Animation;
import app.geom.Point;
import app.geom.Rect;
import app.gfx.ColorRamp;
import app.gfx.ColorUtil;
import app.graphics.ScreenMetrics;
import app.math.FixedMath;
import app.math.GeomMath;
import app.tilemap.Layout;
import game.GameManager;
import game.LevelData;
import game.data.ShotType;
import game.data.WeaponType;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 道具普通攻击产生的移动的攻击包
 */
public class Shot extends Actor {
    // 资源信息
    private ShotType shotType;
    // 读取攻击数据
    private Animation motion;
    // 同步攻击信息
    private Weapon weapon;
    // 伤害
    private short damage;
    // X距离
    private short range;
    // 击退
    private short knockBack;
    // 具体X
    private short attackX;
    // 攻击结束
    private boolean finished;

    // 攻击进度条
    private static ColorRamp redBar;
    private static ColorRamp blueBar;

    static {
        initBars();
    }

    /**
     * Starts removed, so update and paint skip the instance until setup is called.
     */
    public Shot() {
        // 初始状态下是移除的
        removed = true;
    }

    // 设置信息
    public void setup(Weapon weapon, ShotType type) {
        this.removed = false;
        this.actorKind = 9;
        this.weapon = weapon;
        this.shotType = type;
        this.range = weapon.data.range;
        this.knockBack = weapon.data.knockBack;
        this.finished = false;
    }

    // 开启攻击
    public void fire(Animation anim, short damage, byte dir) {
        this.motion = anim;
        // Final damage is the weapon's damage plus the shot type's bonus.
        this.damage = (short) (damage + shotType.extraDamage);
        changeState((byte) 1, dir);
        setBodyFromFrame(shotType.boxFrame);
        // The shot starts shifted by the animation's initial coordinates, converted from fixed
        // point.
        Point point = readOffset(anim);
        shiftPosX(point.x);
        shiftPosY(point.y);
        // Starting X, kept so drawBar can measure the distance flown.
        attackX = (short) getPosX();
        anim.start();
        // 解析可见
        recomputeVisible();
    }

    // 读取偏移
    private Point readOffset(Animation anim) {
        Point point = new Point();
        point.x = (int) FixedMath.toInt(anim.getX());
        point.y = (int) FixedMath.toInt(anim.getY());
        return point;
    }

    // 获取攻击类型
    public byte getKind() {
        if (weapon != null) {
            // The owner's actor kind, or 0 when no weapon is bound.
            return weapon.owner.actorKind;
        }
        return 0;
    }

    // 更新
    public void update() {
        if (isRemoved()) {
            return;
        }
        // Cleared each tick so the animation advances at the end unless the state changed during
        // this tick.
        setStateChanged(false);
        // 获取状态
        byte state = getState();
        // 攻击
        if (state == 1 || state == 3) {
            motion.update();
            // A negative range disables the switch to state 3.
            if (state == 1 && range >= 0) {
                // 范围内切换状态
                if (isInRange()) {
                    setStateKeepDirection((byte) 3);
                }
            }
            int nx = getPosX();
            int ny = getPosY();
            Point target = readOffset(motion);
            // Moves by the gap between the animation's current point and the shot's position.
            int moveX = target.x - nx;
            int moveY = target.y - ny;
            boolean hitX = slideX(moveX);
            boolean hitY = slideY(moveY);
            // When X is blocked but Y is not, the Y move is undone so the shot does not creep
            // along a wall.
            if (hitX && !hitY) {
                setPosY(ny);
            }
            boolean stop = false;
            // 判断类型
            byte kind = getKind();
            // 判断是否碰撞角色
            Rect hit = new Rect();
            view.loadPlacementAt(hit, 0);
            // 攻击
            if (kind == 1) {
                // 遍历
                stop = tryItemCommands(hit);
            } else {
                // 攻击角色
                stop = tryHit(GameManager.getInstance().player, hit, damage, knockBack, false, false);
                if (stop) {
                    removeAfterHit();
                }
            }
            // A move that was not a hit ends when either axis was blocked, when hasRoom() returns
            // true, or when the shot touches a lane object.
            if (!stop) {
                // 受阻或碰到阻挡物时结束移动
                if (hitX || hitY) {
                    stop = true;
                } else {
                    if (hasRoom()) {
                        stop = true;
                    } else {
                        Vector events = LevelData.getInstance().lanes;
                        stop = touchesAny(events);
                    }
                }
                // 结束移动
                if (stop) {
                    endMove();
                }
            }
        } else if (state == 2 && view.isLast()) {
            // The ending state removes the shot once its last frame is shown.
            setRemoved(true);
        }
        // 推进动画
        if (!isStateChanged()) {
            view.advance();
        }
        recomputeVisible();
        // A shot that leaves the visible area is removed.
        if (!isVisible()) {
            setRemoved(true);
        }
    }

    // 判断是否攻击范围内
    private boolean isInRange() {
        // Compares the squared velocity length with range squared, both in fixed point. Example:
        // range 5 switches once vx²+vy² reaches toFixed(25).
        if (FixedMath.multiply(motion.getVelocityX(), motion.getVelocityX())
                + FixedMath.multiply(motion.getVelocityY(), motion.getVelocityY()) >=
                FixedMath.toFixed(range * range)) {
            return true;
        }
        return false;
    }

    // X轴移动计算
    protected boolean slideX(int dx) {
        if (dx == 0) {
            return false;
        }
        Vector events = LevelData.getInstance().lanes;
        int result = dx;
        int scoreA = clampXToSolid(dx);
        int collision = clampToBlockers(events, dx);

        // Takes the tightest of the wanted move, the tile clamp and the blocker clamp: the
        // smallest when moving right, the largest when moving left. Example: dx 6, tile 4,
        // blockers 6 moves 4 and returns true.
        result = (dx > 0) ? GeomMath.minOf(new int[]{dx, scoreA, collision}) : GeomMath.maxOf(new int[]{dx, scoreA, collision});
        moveX(result);
        return result != dx;
    }

    // Y轴移动计算
    protected boolean slideY(int dy) {
        if (dy == 0) {
            return false;
        }
        Vector events = LevelData.getInstance().lanes;
        int result = dy;
        int scoreA = scoreB(dy);
        int collision = clampToBlockersAway(events, dy);
        // Same choice on the Y axis, using scoreB and the blockers met when moving away.
        result = (dy > 0) ? GeomMath.minOf(new int[]{dy, scoreA, collision}) : GeomMath.maxOf(new int[]{dy, scoreA, collision});
        moveY(result);
        return result != dy;
    }

    public void setRemoved(boolean flag) {
        super.setRemoved(flag);
        // Any removal also releases the shot from its weapon.
        if (flag) {
            finishOnce();
        }
    }

    private void finishOnce() {
        // Guards the release, because endMove releases first and the later removal would otherwise
        // release again.
        if (!finished) {
            if (weapon != null) {
                weapon.releaseShot();
            }
            finished = true;
        }
    }

    protected void applyState(byte state, byte dir) {
        switch (state) {
            default:
                break;
            case 1:
                // States 1, 2 and 3 map to entries 0, 1 and 2 of the type's animation list.
                view.setIndex(shotType.stateAnims[0]);
                break;
            case 2:
                view.setIndex(shotType.stateAnims[1]);
                break;
            case 3:
                view.setIndex(shotType.stateAnims[2]);
                break;
        }
        mirrorIfLeft(dir);
    }

    // 攻击结束
    private void endMove() {
        setStateKeepDirection((byte) 2);
        finishOnce();
    }

    private void removeAfterHit() {
        setRemoved(true);
    }

    // 道具
    private boolean tryItemCommands(Rect hit) {
        boolean result = false;
        // Tries actors, then the current boss, then gates; the first hit removes the shot and ends
        // the search.
        result = tryHitAll(GameManager.getInstance().actors, hit, damage, knockBack, true, false, false, false);
        if (result) {
            removeAfterHit();
            return true;
        }
        result = tryHit(GameManager.getInstance().currentBoss, hit, damage, knockBack, false, false);
        if (result) {
            removeAfterHit();
            return true;
        }

        result = tryHitAll(LevelData.getInstance().gates, hit, damage, knockBack, true, false, false, false);
        if (result) {
            removeAfterHit();
            return true;
        }
        return false;
    }

    public void onHitLanded() {

    }

    public void paint(Graphics graphics) {
        if (isRemoved()) {
            return;
        }

        // The trail is drawn only for an owner of kind 1 with a type-1 weapon that has exactly one
        // angle, that angle being 0 or a half turn. The shot must be in state 1 or 3 and the
        // weapon must be the CUI_XIAO id.
        if (getKind() == 1
                && weapon.data.angleCount == 1
                && weapon.data.type == 1) {
            long angle = weapon.data.angles[0];
            if (angle == 0L || angle == Animation.HALF_TURN_DEGREES) {
                switch (getState()) {
                    default:
                        break;
                    case 1:
                    case 3:
                        if (weapon.data.id == WeaponType.CUI_XIAO) {
                            drawBar(graphics, redBar, attackX);
                        }
                        break;
                }
            }
        }
        super.paint(graphics);
    }

    // 绘制攻击范围进度条
    private void drawBar(Graphics graphics, ColorRamp ramp, int target) {
        // Horizontal velocity as a whole number; when it is zero, nothing is drawn.
        int fixed = (int) FixedMath.toInt(motion.getVelocityX());
        if (fixed == 0) {
            return;
        }

        Layout layout = Actor.world.getViewport();
        int posA = getPosX();
        int posB = getPosY();
        // 计算攻击距离
        int len = GeomMath.abs(posA - target);
        int height = 2;
        boolean leftward = false;
        // 转屏幕坐标
        int screenX = layout.toScreenX(posA);
        int screenY = layout.toScreenY(posB);
        screenY--;
        int size = ramp.getSize();
        // The trail is capped at the ramp size. Example: start 100, now at 160, moving right gives
        // a length of 60, and the bar is drawn from 60 pixels left of the shot.
        if (len > size) {
            len = size;
        }
        if (fixed > 0) {
            screenX -= len;
            leftward = true;
        }
        ramp.drawColumnRange(graphics, screenX, screenY, len, height, 0, leftward);
    }

    // 初始化进度条
    private static void initBars() {
        // Ramps of 128 steps whose alpha fades from 70% to 30%; line drawing is used when high
        // detail is off.
        int size = 128;
        int alphaHigh = ColorUtil.percentToAlpha(70);
        int alphaLow = ColorUtil.percentToAlpha(30);
        boolean useLines = !ScreenMetrics.highDetail;
        redBar = new ColorRamp(size, useLines);
        redBar.fillGradient(16727871, 16775103);
        redBar.fillAlphaGradient(alphaHigh, alphaLow);
        blueBar = new ColorRamp(size, useLines);
        blueBar.fillGradient(6077695, 16777215);
        blueBar.fillAlphaGradient(alphaHigh, alphaLow);

    }
}
