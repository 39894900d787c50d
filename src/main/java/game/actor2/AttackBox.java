package game.actor2;

import app.anim.Animation;
import app.anim.MoveAnimation;
import app.anim.SpeedAnimation;
import app.math.FixedMath;
import game.GameManager;
import game.GameStateManager;
import game.data.BoneRecord;
import game.data.ItemRecord;

public class AttackBox {

    public Actor owner;
    public ItemRecord data;
    private short damage;
    private short timer;
    private short hitCount;
    private boolean active;
    private BoneRecord frame;
    private byte kind;

    public AttackBox(Creature owner, ItemRecord data) {
        this.owner = owner;
        this.data = data;
        resetDamage();
        resetTimer();
        frame = GameManager.getInstance().findShotType(this.data.price);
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

    public void addTime(int amount) {
        timer += (short) (amount * data.effectCount);
    }

    public void resetTimer() {
        timer = (short) (data.duration * data.effectCount);
        hitCount = 0;
    }

    public boolean applyHit(Creature creature, int fromValue, int toValue, byte kindA, byte kindB) {
        if (!canAttack()) {
            return false;
        }
        long from = FixedMath.toFixed(fromValue);
        long to = FixedMath.toFixed(toValue);
        boolean allowed = canHit(creature);
        for (int i = 0; i < data.effectCount; i++) {
            long offset = FixedMath.toFixed(data.effects[i]);
            if (allowed && kindA != kindB) {
                offset = timeDelta(offset);
            }
            spawnEffect(from, to, offset);
            if (isAlive()) {
                hitCount++;
            }
        }
        return true;
    }

    private boolean canHit(Creature creature) {
        boolean allowed = true;
        if (creature.moveKind == 2) {
            MonsterSprite monster = (MonsterSprite) creature;
            if (monster.monsterData.item.width == 2 || monster.monsterData.item.width == 3) {
                allowed = false;
            }
        }
        return allowed;
    }

    public void spawnEffect(long start, long end, long time) {
        Animation anim = null;
        if (data.type == 1) {
            MoveAnimation move = new MoveAnimation();
            move.setPosition(start, end);
            move.setSpeed(FixedMath.toFixed(data.speed));
            move.setAcceleration(FixedMath.toFixed(data.extra));
            move.setAngle(time);
            anim = move;
        } else if (data.type == 2) {
            SpeedAnimation speed = new SpeedAnimation();
            speed.setPosition(start, end);
            speed.setVelocity(FixedMath.toFixed(data.speed), time);
            anim = speed;
        }
        BoneRecord bone = null;
        if (bone == null) {
            bone = frame;
        }
        Walker walker = GameStateManager.getInstance().findIdleShot();
        if (walker == null) {
            return;
        }
        walker.setup(this, bone);
        int index1 = bone.kind - 1;
        int index2 = bone.group - 1;
        if (index1 >= 0) {
            walker.attachView(GameStateManager.getInstance().shotImages[index1], GameStateManager.getInstance().shotSprites[index2]);
        }
        int actionType = 4;
        if (time >= Animation.ANGLE_90 && time <= Animation.ANGLE_270) {
            actionType = 3;
        }
        walker.readAction(anim, damage, (byte) actionType);
    }

    private boolean canAttack() {
        if (!isAlive()) {
            return true;
        }
        if ((timer - hitCount) / data.effectCount > 0) {
            return true;
        }
        return false;
    }

    private boolean isAlive() {
        if (timer < 0) {
            return false;
        }
        return true;
    }

    public void decrementHits() {
        if (isAlive() && hitCount > 0) {
            hitCount--;
        }
    }

    // Mirrors the value around ANGLE_180, wrapping negative results by ANGLE_360.
    public static long timeDelta(long time) {
        long delta = Animation.ANGLE_180 - time;
        if (delta < 0L) {
            delta += Animation.ANGLE_360;
        }
        return delta;
    }

    public int getNext() {
        return data.extra;
    }

    public byte getKind() {
        return kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }
}
