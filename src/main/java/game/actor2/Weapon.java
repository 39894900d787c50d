/*
 * Turns a weapon definition into fired shots: applyHit spawns one shot per configured angle at a
 * point. Each shot gets a motion animation built from the definition and an idle Shot taken from
 * the game state. Shot counts are kept as single shots, with capacity equal to volleys times
 * angleCount, and a negative capacity means no limit. Spawning raises activeShots and releaseShot
 * lowers it, so firing is refused once less than one full volley is free.
 */
package game.actor2;

import app.anim.Animation;
import app.anim.MoveAnimation;
import app.anim.SpeedAnimation;
import app.math.FixedMath;
import game.GameManager;
import game.GameStateManager;
import game.data.ShotType;
import game.data.WeaponType;

public class Weapon {

    public Actor owner;
    public WeaponType data;
    /**
     * Starts at data.attack; addDamage raises it until resetDamage restores the base value.
     */
    private short damage;
    private short shotCapacity;
    private short activeShots;
    private boolean active;
    private ShotType shotType;
    private byte kind;

    public Weapon(Creature owner, WeaponType data) {
        this.owner = owner;
        this.data = data;
        resetDamage();
        resetShots();
        shotType = GameManager.getInstance().findShotType(this.data.shotTypeId);
        active = true;
    }

    public void addDamage(int amount) {
        damage += amount;
    }

    public short getDamage() {
        return damage;
    }

    public void resetDamage() {
        damage = data.attack;
    }

    public void addShots(int amount) {
        shotCapacity += (short) (amount * data.angleCount);
    }

    public void resetShots() {
        shotCapacity = (short) (data.duration * data.angleCount);
        activeShots = 0;
    }

    /**
     * Returns false without firing when no full volley is free. Angles are mirrored only when dir
     * differs from baseDir and the creature is not a monster whose aiKind is 2 or 3.
     */
    public boolean applyHit(Creature creature, int x, int y, byte dir, byte baseDir) {
        if (!canAttack()) {
            return false;
        }
        long fixedX = FixedMath.toFixed(x);
        long fixedY = FixedMath.toFixed(y);
        boolean mirror = mirrorsAngleFor(creature);
        for (int i = 0; i < data.angleCount; i++) {
            long angle = FixedMath.toFixed(data.angles[i]);
            if (mirror && dir != baseDir) {
                angle = mirrorAngle(angle);
            }
            spawnEffect(fixedX, fixedY, angle);
            if (isLimited()) {
                activeShots++;
            }
        }
        return true;
    }

    private boolean mirrorsAngleFor(Creature creature) {
        boolean mirror = true;
        if (creature.actorKind == 2) {
            MonsterSprite monster = (MonsterSprite) creature;
            if (monster.monsterData.enemyType.aiKind == 2 || monster.monsterData.enemyType.aiKind == 3) {
                mirror = false;
            }
        }
        return mirror;
    }

    /**
     * Type 1 builds an accelerating MoveAnimation and type 2 a SpeedAnimation; other types leave
     * the animation null. Nothing is fired when no idle shot exists.
     */
    public void spawnEffect(long x, long y, long angle) {
        Animation anim = null;
        if (data.type == 1) {
            MoveAnimation move = new MoveAnimation();
            move.setPosition(x, y);
            move.setSpeed(FixedMath.toFixed(data.speed));
            move.setAcceleration(FixedMath.toFixed(data.acceleration));
            move.setAngle(angle);
            anim = move;
        } else if (data.type == 2) {
            SpeedAnimation speed = new SpeedAnimation();
            speed.setPosition(x, y);
            speed.setVelocity(FixedMath.toFixed(data.speed), angle);
            anim = speed;
        }
        ShotType type = null;
        if (type == null) {
            type = shotType;
        }
        Shot shot = GameStateManager.getInstance().findIdleShot();
        if (shot == null) {
            return;
        }
        shot.setup(this, type);
        // imageId and spriteId are 1-based, so an imageId of 0 gives index -1 and the shot gets no
        // view.
        int imageIndex = type.imageId - 1;
        int spriteIndex = type.spriteId - 1;
        if (imageIndex >= 0) {
            shot.attachView(GameStateManager.getInstance().shotImages[imageIndex], GameStateManager.getInstance().shotSprites[spriteIndex]);
        }
        // Angles from ANGLE_90 to ANGLE_270 inclusive give direction 3; all others give 4.
        int dir = 4;
        if (angle >= Animation.ANGLE_90 && angle <= Animation.ANGLE_270) {
            dir = 3;
        }
        shot.fire(anim, damage, (byte) dir);
    }

    private boolean canAttack() {
        if (!isLimited()) {
            return true;
        }
        // Example: duration 3 and angleCount 4 give a capacity of 12. With 9 shots active, (12 -
        // 9) / 4 is 0, so firing is refused.
        if ((shotCapacity - activeShots) / data.angleCount > 0) {
            return true;
        }
        return false;
    }

    private boolean isLimited() {
        if (shotCapacity < 0) {
            return false;
        }
        return true;
    }

    /**
     * Never drops below zero, and does nothing for an unlimited weapon.
     */
    public void releaseShot() {
        if (isLimited() && activeShots > 0) {
            activeShots--;
        }
    }

    // Mirrors the value around ANGLE_180, wrapping negative results by ANGLE_360.
    public static long mirrorAngle(long angle) {
        long delta = Animation.ANGLE_180 - angle;
        if (delta < 0L) {
            delta += Animation.ANGLE_360;
        }
        return delta;
    }

    public int getNext() {
        return data.acceleration;
    }

    public byte getKind() {
        return kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }
}
