/*
 * Runs one spawned monster: it reads its spawn record from a stream, is set up by enter(), then is
 * driven each frame by update() and drawn by paint(). monsterData must be assigned between
 * readFrom and enter, because every later step reads it. The enemy type's aiKind (1, 2 or 3) picks
 * which setup, animation mapping and per-tick state machine run, so all three always agree on one
 * kind. Each tick the state machine reads the Creature state and aiState (1 patrolling or
 * guarding, 2 chasing), then ground or air physics run for melee and rooted kinds, then tickAi
 * counts down the shared cooldowns. Removal, whether by death, by the parent scene's removal or
 * otherwise, notifies the SpawnTrack listener at most once per life and then the parent scene.
 */
package game.actor2;

import game.GameManager;
import game.GameStateManager;
import game.LevelData;
import game.data.EnemyType;
import game.data.MonsterRecord;
import game.ui.SpriteManager;

import app.core.GameUtils;
import app.geom.Rect;
import app.graphics.Draw;
import app.math.GeomMath;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class MonsterSprite extends Creature {
    /**
     * Spawn position and facing from readFrom; each setup method places the monster here again, so
     * re-entering restarts it from its spawn point.
     */
    private short spawnX;
    private short spawnY;
    private byte spawnFacing;

    /**
     * Patrol bounds set by setPatrolRange as the current x minus and plus monsterData.radius; with
     * x 100 and radius 40 the monster walks between 60 and 140.
     */
    private short minX;
    private short maxX;
    /**
     * y at which the patrol range was last centred; chaseMelee recentres the range when the
     * monster has left this height.
     */
    private short homeY;
    /**
     * 1 while patrolling or guarding and 2 while chasing; set to 2 on sighting the player and back
     * to 1 when sight is lost.
     */
    private byte aiState;

    /**
     * Ticked at most once per life, either when the monster is removed or when it goes down in
     * startDelay; enter clears the flag that enforces this.
     */
    private SpawnTrack listener;
    private boolean listenerNotified;
    /**
     * When this creature is removed, update removes the monster on its next tick, and removing the
     * monster calls the parent's onReset.
     */
    private Creature parentScene;

    /**
     * Read by nearly every method; null until assigned from outside, so enter, update and paint
     * must not run before then.
     */
    public MonsterRecord monsterData;
    public short dataId;
    /**
     * Looping effect created in enter only for monsters with a tier; it is updated in update and
     * painted before the monster so it sits behind it.
     */
    private Effect followEffect;
    /**
     * Both cooldowns count ticks down to zero, and zero means ready; tickAi lowers them only while
     * the monster is active.
     */
    private short attackCooldown;
    private short shotCooldown;
    /**
     * Set by chooseAction when it picks the attack state 12 within melee range; checkTouch stuns
     * the player only while it is set, and stunPlayerAndShake clears it.
     */
    private boolean pendingAttack;
    /**
     * Armed to 10 when a melee monster enters state 10 or 17; state 10 decrements it each tick and
     * first tries to move on once it is below zero, on the twelfth tick.
     */
    public int stateTimer;
    /**
     * Loaded from downTime by startDelay and counted down in state 17; at zero the monster gets
     * its health back and rises through state 19.
     */
    public int delayTicks;
    /**
     * Set by takeHit and cleared on freezing; lets elite or immune monsters sense the player
     * anywhere, and decides between the hurt and idle state once a freeze ends.
     */
    private boolean wasHit;
    /**
     * True from entering state 20 until the global freeze counter runs out; while set, damage
     * still lowers health but causes no reaction and knockbacks are refused.
     */
    private boolean frozen;
    /**
     * Set from outside through onSelect and cleared by enter and after recovering from the down
     * state; when set and downTime is not -1, a lethal blow knocks the monster down instead of
     * killing it.
     */
    public boolean active;
    /**
     * Set through onLoad; while true the animation does not advance and airborne physics are
     * skipped.
     */
    public boolean held;

    /**
     * Each Shape rectangle is built once per enter from monsterData; the matching Area rectangle
     * is a reused scratch box filled by copyBounds before each overlap test against the player.
     */
    private Rect sightShape;
    private Rect sightArea;
    private Rect shotShape;
    private Rect shotArea;
    private Rect meleeShape;
    private Rect meleeArea;

    // Name labels drawn above named monsters, indexed by nameIndex
    public static final String[] monsterNames = { "鬼兵", "鬼兵队长", "树妖", "鬼藤怪" };

    /**
     * RGB label colours, indexed in step with monsterNames by the monster's tier.
     */
    public static final int[] monsterColors = { 0xff8a00, 0xff0000, 0xff8a00, 0xff0000 };

    /**
     * While above zero the monster counts as busy: takeDamage then only swaps the animation
     * without a state change, and chooseAction will not pick the stun attack.
     */
    private short idleTicks;

    /**
     * Links this monster's lifetime to a parent creature, as described at the parentScene field.
     */
    public void processEvent(Creature parent) {
        parentScene = parent;
    }

    public void attachTrack(SpawnTrack track) {
        listener = track;
    }

    /**
     * On removal the listener is notified before the parent, and both happen on every path that
     * removes the monster, including update and finishDying.
     */
    public void setRemoved(boolean removed) {
        super.setRemoved(removed);
        if (removed) {
            notifyListenerOnce();
            notifyParentScene();
        }
    }

    private void notifyParentScene() {
        if (parentScene != null) {
            parentScene.onReset();
        }
    }

    private void notifyListenerOnce() {
        if (!listenerNotified) {
            if (listener != null) {
                listener.tick();
            }
            listenerNotified = true;
        }
    }

    /**
     * Starts removed so update and paint do nothing until enter runs. Calling setRemoved here
     * finds no listener yet but still sets listenerNotified, which enter clears again.
     */
    public MonsterSprite() {
        actorKind = 2;
        setRemoved(true);
        sightArea = new Rect();
        sightShape = new Rect();
        shotArea = new Rect();
        shotShape = new Rect();
        meleeArea = new Rect();
        meleeShape = new Rect();
    }

    /**
     * Reads 9 bytes in fixed order: four big-endian shorts (slot, data id, spawn x, spawn y) and
     * one facing byte. It does not look up monsterData.
     */
    public void readFrom(DataInputStream dis) throws IOException {
        slot = dis.readShort();
        dataId = dis.readShort();
        spawnX = dis.readShort();
        spawnY = dis.readShort();
        spawnFacing = dis.readByte();
    }

    /**
     * The health limit is set before the setup methods because each of them calls health.reset;
     * listenerNotified is cleared after setRemoved(false) so the next removal notifies again.
     */
    public void enter() {
        setRemoved(false);
        listenerNotified = false;
        health.setLimit(monsterData.hpMax);
        switch (monsterData.enemyType.aiKind) {
        case 1:
            setupMelee();
            break;
        case 2:
            setupRanged();
            break;
        case 3:
            setupRooted();
            break;
        }
        resetFlags();
        active = false;
        // Tier -1 marks an ordinary monster; any other tier gets the following effect here and the
        // name label in paint.
        if (monsterData.tier != -1) {
            followEffect = Effect.createFollowing((byte) 48,
                    getDirection(), this);
            followEffect.setLoops(-1);
        }

    }

    /**
     * Maps a state and direction to an animation for the monster's AI kind; a state whose number
     * is not listed for that kind leaves the animation unchanged.
     */
    protected void applyState(byte state, byte direction) {
        switch (monsterData.enemyType.aiKind) {
        case 1:
            applyStateMelee(state, direction);
            break;
        case 2:
            applyStateRanged(state, direction);
            break;
        case 3:
            applyStateRooted(state, direction);
        }

    }

    /**
     * Order matters: blinking and the state-changed flag are cleared before the state machine so
     * its changes are seen this frame; the animation then advances once, after the state machine
     * has picked it.
     */
    public void update() {
        if (isRemoved()) {
            return;
        }
        if (parentScene != null && parentScene.isRemoved()) {
            setRemoved(true);
            return;
        }
        stopBlinking();
        setStateChanged(false);
        switch (monsterData.enemyType.aiKind) {
        case 1:
            updateMelee();
            break;
        case 2:
            updateRanged();
            break;
        case 3:
            updateRooted();
        }
        if (!held) {
            view.advance();
        }

        if (followEffect != null) {
            followEffect.update();
        }
    }

    /**
     * Turns a state number into an index into the type's stateAnims table; 2 and 20 share an
     * entry, as do 8 and 12, 11 and 19, and 14 uses the same entry as 10 and 17 off mode 14. Every
     * handled state ends with mirrorIfLeft except state 7 in mode 2, which returns early so the
     * current animation keeps playing while the monster falls.
     */
    protected void applyStateMelee(byte state, byte direction) {
        switch (state) {
        case 1:
            view.setIndex(monsterData.enemyType.stateAnims[0]);
            break;
        case 2:
        case 20:
            view.setIndex(monsterData.enemyType.stateAnims[1]);
            break;
        case 3:
            view.setIndex(monsterData.enemyType.stateAnims[2]);
            break;
        case 4:
            view.setIndex(monsterData.enemyType.stateAnims[3]);
            break;
        case 5:
            view.setIndex(monsterData.enemyType.stateAnims[4]);
            break;
        case 6:
            view.setIndex(monsterData.enemyType.stateAnims[5]);
            break;
        case 7:
            if (getMode() == 2) {
                return;
            }

            view.setIndex(monsterData.enemyType.stateAnims[6]);
            break;
        case 8:
            view.setIndex(monsterData.enemyType.stateAnims[7]);
            break;
        case 10:
        // States 10 and 17 also arm stateTimer; in mode 14 the animation is chosen from two
        // entries by facing.
        case 17:
            stateTimer = 10;
            if (getMode() == 14) {
                System.out.println(monsterData.enemyType.stateAnims[9]);
                System.out.println(monsterData.enemyType.stateAnims[10]);
                view.setIndex(pickByFacing(
                        monsterData.enemyType.stateAnims[9],
                        monsterData.enemyType.stateAnims[10]));
            } else {
                view.setIndex(monsterData.enemyType.stateAnims[8]);
            }
            break;
        case 11:
            view.setIndex(monsterData.enemyType.stateAnims[11]);
            break;
        case 12:
            view.setIndex(monsterData.enemyType.stateAnims[7]);
            break;
        case 13:
            view.setIndex(monsterData.enemyType.stateAnims[9]);
            break;
        case 14:
            view.setIndex(monsterData.enemyType.stateAnims[8]);
            break;
        case 15:
            view.setIndex(monsterData.enemyType.stateAnims[12]);
            break;
        case 16:
            view.setIndex(monsterData.enemyType.stateAnims[13]);
            break;
        case 18:
            view.setIndex(monsterData.enemyType.stateAnims[14]);
            break;
        case 19:
            view.setIndex(monsterData.enemyType.stateAnims[11]);
            break;
        default:
            break;
        }

        mirrorIfLeft(direction);
    }

    /**
     * Knocked-down path for active monsters with a downTime: the monster goes to state 17 and the
     * listener is notified as if it had died, so a later real death does not tick it again this
     * life.
     */
    public void startDelay() {
        delayTicks = monsterData.downTime;
        changeState((byte) 17, getDirection());
        notifyListenerOnce();
    }

    /**
     * Entering state 20 clears wasHit, so after the freeze the monster counts as hit only if a hit
     * landed while it was frozen.
     */
    public void setStateKeepDirection(byte newState) {
        super.setStateKeepDirection(newState);
        if (newState == 20) {
            wasHit = false;
            frozen = true;
        }
    }

    /**
     * Runs three phases: the idle countdown for stunnable monsters, the state machine, then ground
     * or air physics by mode, ending with tickAi.
     */
    private void updateMelee() {
        if (monsterData.stunnable && !idleDone()) {
            tickIdleCount();
        }

        switch (getState()) {
        case 1:
            tryStep((byte) 3);
            break;
        case 2:
        case 3:
            switch (aiState) {
            case 1:
                patrolAction();
                break;
            case 2:
                chaseMelee();
            }
            break;
        case 4:
            checkTouch((byte) 2);
            break;
        case 5:
            applyStep((byte) 2);
            break;
        case 6:
            selectStateAfterAction((byte) 2, (byte) 7);
            break;
        // The dying state returns early, so no physics, hazards or cooldowns run while the death
        // animation plays.
        case 7:
            finishDying(0);
            return;
        case 10:
            if (stateTimer < 0) {
                tryStep((byte) 11);
            }

            --stateTimer;
            break;
        case 11:
            tryStep((byte) 2);
            break;
        case 12:
            checkTouch((byte) 2);
            break;
        case 13:
            tickIdleCount();
            break;
        case 14:
            chooseAction();
            break;
        // When the countdown ends, health is refilled and active is cleared, so the next lethal
        // blow kills instead of downing again.
        case 17:
            if (delayTicks <= 0) {
                health.reset();
                changeState((byte) 19, getDirection());
                active = false;
                break;
            }

            --delayTicks;
            break;
        case 19:
            tryStep((byte) 2);
            break;
        case 20:
            checkFreezeEnd();
        }

        switch (getMode()) {
        case 1:
        case 14:
            checkFooting();
            break;
        case 2:
            updateInAir();
        }

        tickAi();
    }

    /**
     * Waits on the global freezeTicks counter. When it is over, a living monster goes to hurt
     * state 6 if it was struck during the freeze and to idle state 2 if not; a monster that is no
     * longer active goes to state 7, during or after the freeze.
     */
    private void checkFreezeEnd() {
        if (GameStateManager.getInstance().freezeTicks <= 0) {
            frozen = false;
            if (isActive()) {
                if (wasHit) {
                    setStateKeepDirection((byte) 6);
                } else {
                    setStateKeepDirection((byte) 2);
                }
            } else {
                setStateKeepDirection((byte) 7);
            }
        } else if (!isActive()) {
            setStateKeepDirection((byte) 7);
        }

    }

    /**
     * Rooted and melee monsters choose after a pause. The type SHU_GUAI always returns to idle.
     * Any other type picks the stun attack 12 half the time, when randomBelow(100) is below 50,
     * but only if not busy and the player is in melee range; otherwise it walks (state 3) and
     * drops any pending stun.
     */
    private void chooseAction() {
        if (monsterData.enemyType.id == EnemyType.SHU_GUAI) {
            tryStep((byte) 2);
            return;
        }

        int next = GameUtils.randomBelow(100) < 50 ? 12
                : 3;
        if (next == 12) {
            if (idleDone() && playerInMeleeArea()) {
                pendingAttack = true;
            } else {
                next = 3;
                pendingAttack = false;
            }
        }

        tryStep((byte) next);
    }

    /**
     * Falling to within 16 pixels of the world's bottom edge kills the monster. So does standing
     * on a tile with flag 8 or 16 at offset 24, checked only while it can be hit.
     */
    protected void checkHazards() {
        if (getPosY() + 16 >= Actor.world
                .getMaxY()) {
            setStateKeepDirection((byte) 7);
        } else if (canBeHit()) {
            switch (getTileFlagUnder(24)) {
            case 8:
            case 16:
                setStateKeepDirection((byte) 7);
            default:
            }
        }

    }

    /**
     * Ranged chase: when the player is seen, the monster faces them and fires if canLeap is set,
     * the player is in the shot area and the shot is ready. Out of range, it walks without a ledge
     * check if walkStep is positive; in range but cooling down, it stands idle. Losing sight
     * returns to patrol without recentring the range.
     */
    private void chaseRanged() {
        switch (getState()) {
        case 2:
        case 3:
            if (canSeePlayer()) {
                faceToward(GameManager.getInstance().player);
                int inShotRange = 0;
                if (monsterData.canLeap && playerInShotArea()) {
                    inShotRange = 1;
                    if (shotReady()) {
                        int shotKind = pickShotKind();
                        if (shotKind != 0) {
                            equipWeapon(shotKind);
                        }

                        startShot();
                        break;
                    }
                }

                if (inShotRange == 0 && monsterData.walkStep > 0) {
                    stepOrIdle((byte) 3);
                } else {
                    setStateKeepDirection((byte) 2);
                }
            } else {
                aiState = 1;
                break;
            }
        default:
            break;
        }
    }

    /**
     * directionBetween yields a 1-based direction from this monster's centre to the player's
     * centre, which selects the matching shotKinds entry; an entry of 0 keeps the current weapon.
     */
    private int pickShotKind() {
        Combatant player = GameManager.getInstance().player;
        int myX = getBoundsA().getCenterX();
        int myY = getBoundsA().getCenterY();
        int targetX = player.getBoundsA().getCenterX();
        int targetY = player.getBoundsA().getCenterY();
        int quad = Actor.directionBetween(myX, myY, targetX, targetY);
        return monsterData.shotKinds[quad - 1];
    }

    /**
     * Melee range is tested first; when the player is in it, the shot area is not considered even
     * while the attack cools down. Losing sight after a height change, for example after falling
     * off a ledge, recentres the patrol range on the new spot before returning to patrol.
     */
    private void chaseMelee() {
        switch (getState()) {
        case 2:
        case 3:
            if (canSeePlayer()) {
                faceToward(GameManager.getInstance().player);
                int inMelee = 0;
                int inShotRange = 0;
                if (monsterData.canAttack && playerInMeleeArea()) {
                    inMelee = 1;
                    if (attackReady()) {
                        startAttack();
                        break;
                    }
                } else if (monsterData.canLeap && playerInShotArea()) {
                    inShotRange = 1;
                    if (shotReady()) {
                        startShot();
                        break;
                    }
                }

                if (inMelee == 0 && inShotRange == 0 && monsterData.walkStep > 0) {
                    stepOrWait((byte) 3);
                } else {
                    setStateKeepDirection((byte) 2);
                }
            } else {
                if (getPosY() != homeY) {
                    setPatrolRange();
                }

                aiState = 1;
                break;
            }
        default:
            break;
        }
    }

    /**
     * In idle state 2 with a positive patrolStep, the monster waits three full animation cycles
     * (24 ticks for an 8-frame animation), then turns, starts walking and moves one step at once.
     * In walk state 3 it stops at the range edge for its facing, at a ledge or when blocked.
     * Sighting the player from either state starts a chase with both cooldowns full, so the first
     * attack waits.
     */
    private void patrolAction() {
        byte state = getState();
        byte sub = getDirection();
        boolean handled = true;
        switch (state) {
        case 2:
            if (monsterData.patrolStep > 0
                    && getStateTicks() >= view.getLength() * 3) {
                setStates((byte) 3, Actor.oppositeDir(sub));
                moveXUntilBlocked(Actor.applyDirSign(monsterData.patrolStep, getDirection()), 1);
            }
            break;
        case 3:
            if (monsterData.patrolStep > 0) {
                int dist = Actor.applyDirSign(monsterData.patrolStep, sub);
                if (sub == 4 && getPosX() >= maxX
                        || sub == 3 && getPosX() <= minX) {
                    setStateKeepDirection((byte) 2);
                    break;
                }
                if (isLedgeAhead(dist)) {
                    setStateKeepDirection((byte) 2);
                    break;
                }
                if (moveXUntilBlocked(dist, 1)) {
                    setStateKeepDirection((byte) 2);
                }
            } else {
                setStateKeepDirection((byte) 2);
            }
            break;
        default:
            handled = false;
        }

        if (handled && canSeePlayer()) {
            aiState = 2;
            shotCooldown = monsterData.leapWait;
            attackCooldown = monsterData.attackCooldown;
        }

    }

    /**
     * Rooted monsters start chasing only when the player is both in sight and in the shot area;
     * only the shot cooldown is primed because they never melee from this path.
     */
    private void guardAction() {
        boolean canSee = canSeePlayer();
        boolean inShotRange = playerInShotArea();
        if (canSee && inShotRange) {
            aiState = 2;
            shotCooldown = monsterData.leapWait;
        }
    }

    /**
     * Rooted chase never moves the monster: it turns to face the player and fires when allowed,
     * and falls back to guarding once the player leaves sight.
     */
    private void chaseAction() {
        if (canSeePlayer()) {
            faceToward(GameManager.getInstance().player);
            if (monsterData.canLeap && playerInShotArea() && shotReady()) {
                int shotKind = pickShotKind();
                if (shotKind != 0) {
                    equipWeapon(shotKind);
                }

                startShot();
            }
        } else {
            aiState = 1;
        }

    }

    /**
     * Rooted monsters (aiKind 3) ignore pushes; other kinds use the Creature behaviour.
     */
    public void pushBy(byte dir, int speed, int friction) {
        if (monsterData.enemyType.aiKind != 3) {
            super.pushBy(dir, speed, friction);
        }
    }

    /**
     * wasHit is set before damage is applied so that a blow landing during a freeze still counts
     * once the freeze ends.
     */
    public void takeHit(int damage) {
        wasHit = true;
        takeDamage(damage, true);
    }

    public void onSelect(boolean value) {
        active = value;
    }

    public void onLoad(boolean value) {
        held = value;
    }

    /**
     * Sends the monster back to idle only while it is in one of the ground modes, 1 or 14.
     */
    public void onTick() {
        if (getMode() == 1 || getMode() == 14) {
            setStateKeepDirection((byte) 2);
        }

    }

    /**
     * Zero or negative damage is ignored. Otherwise health always drops, then: a frozen monster
     * does not react; a tiered monster that survives does not react; a busy monster only gets the
     * hurt animation; a lethal blow downs an active monster with a downTime and otherwise rewards
     * the player with mana, reports the monster to the SpriteManager and starts dying.
     */
    public void takeDamage(int damage, boolean immediate) {
        if (damage <= 0) {
            return;
        }

        health.decrease(damage);
        if (frozen) {
            return;
        }

        if (health.getValue() > 0) {
            if (monsterData.tier != -1) {
                return;
            }

            if (!idleDone()) {
                applyState((byte) 6, getDirection());
            } else {
                setStateKeepDirection((byte) 6);
            }
        } else if (active && monsterData.downTime != -1) {
            startDelay();
        } else {
            GameManager.getInstance().player
                    .addMana(monsterData.manaReward);
            SpriteManager.getInstance().handleEvent(this);
            setStateKeepDirection((byte) 7);
        }

    }

    public boolean wantsHitEffect(int damage) {
        return true;
    }

    /**
     * Melee setup takes its body box from frame 0 and builds all three detection shapes. Flying
     * monsters are set straight at the spawn point through setPos, while others use placeAt.
     * shotKinds must have at least one entry because index 0 is read directly.
     */
    private void setupMelee() {
        health.reset();
        setBodyFromFrame(0);
        buildSightShape();
        buildMeleeShape();
        buildShotShape();
        setStates((byte) 2, spawnFacing);
        if (!monsterData.flying) {
            placeAt(spawnX, spawnY);
        } else {
            setPos(spawnX, spawnY);
        }

        setPatrolRange();
        aiState = 1;
        setMode((byte) 1);
        if (monsterData.shotKinds[0] != 0) {
            equipWeapon(monsterData.shotKinds[0]);
        }
    }

    /**
     * Ranged setup builds no melee shape, since the ranged state machine never tests melee range,
     * and it does not equip its weapon from index 0 directly.
     */
    private void setupRanged() {

        health.reset();
        setBodyFromFrame(monsterData.enemyType.boxFrame);
        buildSightShape();
        buildShotShape();
        setStates((byte) 2, spawnFacing);
        if (!monsterData.flying) {
            placeAt(spawnX, spawnY);
        } else {
            setPos(spawnX, spawnY);
        }

        setPatrolRange();
        aiState = 1;
        setMode((byte) 1);
        if (monsterData.shotKinds.length > 0) {
            // first non-zero action, or the last entry when all are zero
            int value = 0;
            for (int i = 0; i < monsterData.shotKinds.length; ++i) {
                value = monsterData.shotKinds[i];
                if (value != 0) {
                    break;
                }
            }

            equipWeapon(value);
        }

    }

    /**
     * The bounds are stored as shorts, so positions beyond the short range wrap when cast.
     */
    private void setPatrolRange() {
        minX = (short) (getPosX() - monsterData.radius);
        maxX = (short) (getPosX() + monsterData.radius);
        homeY = (short) getPosY();
    }

    /**
     * Sight box anchored at minus the sprite size, with its extent widened by sightAhead and
     * deepened by sightBelow; the shot and melee shapes below reuse the same vertical terms with
     * leapRange or attackRange horizontally.
     */
    private void buildSightShape() {
        sightShape.setBounds(-monsterData.spriteWidth, -monsterData.spriteHeight,
                monsterData.spriteWidth + monsterData.sightAhead,
                monsterData.spriteHeight + monsterData.sightBelow);
    }

    private void buildShotShape() {
        shotShape.setBounds(-monsterData.leapRange, -monsterData.spriteHeight,
                monsterData.leapRange, monsterData.spriteHeight + monsterData.sightBelow);
    }

    private void buildMeleeShape() {
        meleeShape.setBounds(-monsterData.attackRange, -monsterData.spriteHeight,
                monsterData.attackRange, monsterData.spriteHeight + monsterData.sightBelow);
    }

    /**
     * An inactive player is never seen. An elite monster that has been hit sees the player
     * anywhere, skipping the box test.
     */
    private boolean canSeePlayer() {
        Creature player = GameManager.getInstance().player;
        if (player.isActive()) {
            if (monsterData.elite && wasHit) {
                return true;
            } else {
                copyBounds(sightArea, sightShape);
                return Actor.rectHits(player, sightArea);
            }
        } else {
            return false;
        }
    }

    private boolean playerInMeleeArea() {
        Actor player = GameManager.getInstance().player;
        copyBounds(meleeArea, meleeShape);
        return Actor.rectHits(player, meleeArea);
    }

    private boolean playerInShotArea() {
        // An immune monster that has been hit counts the player as in shot range regardless of
        // distance.
        if (monsterData.immune && wasHit) {
            return true;
        } else {
            Actor player = GameManager.getInstance().player;
            copyBounds(shotArea, shotShape);
            return Actor.rectHits(player, shotArea);
        }
    }

    private boolean attackReady() {
        if (attackCooldown == 0) {
            return true;
        }
        return false;
    }

    private void tickAttackCooldown() {
        if (attackCooldown > 0) {
            --attackCooldown;
        }
    }

    private void startAttack() {
        attackCooldown = monsterData.attackCooldown;
        setStateKeepDirection((byte) 4);
    }

    /**
     * Damage is tested only on the type's attackHitFrame, using placement 0 of that frame as the
     * hit box. The stun requires both the stunnable flag and a pendingAttack from chooseAction.
     * tryStep(fallback) runs every tick whether or not the hit landed.
     */
    private void checkTouch(byte fallback) {
        if (view.getItemAt() == monsterData.enemyType.attackHitFrame) {
            Actor player = GameManager.getInstance().player;
            if (player.canBeHit()) {
                Rect box = new Rect();
                view.loadPlacementAt(box, 0);
                if (Actor.hitIfOverlapping(player, box, monsterData.attack)) {
                    if (monsterData.stunnable && pendingAttack) {
                        stunPlayerAndShake();
                    }

                    knockAway(player, monsterData.enemyType.knockBackSpeed, true);
                }
            }
        }
        tryStep(fallback);
    }

    private boolean shotReady() {
        if (shotCooldown == 0) {
            return true;
        }
        return false;
    }

    private void tickShotCooldown() {
        if (shotCooldown > 0) {
            --shotCooldown;
        }

    }

    private void startShot() {
        shotCooldown = monsterData.leapWait;
        setStateKeepDirection((byte) 5);
    }

    /**
     * On the type's stepFrame the monster shifts by the type's offsets through clampMoveY; the
     * fallback step is then tried every tick.
     */
    private void applyStep(byte fallback) {
        if (view.getItemAt() == monsterData.enemyType.stepFrame) {
            clampMoveY(monsterData.enemyType.offsetX, monsterData.enemyType.offsetY,
                    (byte) 4);
        }

        tryStep(fallback);
    }

    private void stunPlayerAndShake() {
        pendingAttack = false;
        clearTarget();
        GameStateManager.getInstance().shakeScreen(1, false);
    }

    /**
     * The player is stunned only when within 5 pixels vertically and in mode 1.
     */
    protected void clearTarget() {
        Combatant player = GameManager.getInstance().player;
        int dy = GeomMath.abs(getPosY() - player.getPosY());
        byte mode = player.getMode();
        if (dy <= 5 && mode == 1) {
            player.tryStun();
        }

    }

    /**
     * Unlike stepOrIdle, this checks for a ledge first, so melee monsters stop at edges while
     * chasing and ranged ones do not.
     */
    public void stepOrWait(byte fallback) {
        byte sub = getDirection();
        int dist = Actor.applyDirSign(monsterData.walkStep, sub);
        if (isLedgeAhead(dist)) {
            setStateKeepDirection((byte) 2);
        } else if (moveXUntilBlocked(dist, 1)) {
            setStateKeepDirection((byte) 2);
        } else {
            setStateKeepDirection(fallback);
        }

    }

    /**
     * Runs only on the last frame of the death animation: it spawns sprite 68 except on map 4,
     * stage 2, removes the monster, which notifies the listener and parent, and spawns the drop
     * package.
     */
    private void finishDying(int mode) {
        if (view.isLast()) {
            if (GameStateManager.getInstance().mapId != 4
                    || GameStateManager.getInstance().stageId != 2) {
                SpriteManager.getInstance().addSprite((byte) 68,
                        getDirection(), getPosX(), getPosY());
            }

            setRemoved(true);
            LevelData.getInstance().isFlagSet(monsterData.deathTriggerId);

            spawnDrop(monsterData.dropPackageId, 0, false, true);
        }

    }

    public boolean canBeHit() {
        boolean hittable = false;
        if (isActive()) {
            hittable = true;
        }
        return hittable;
    }

    /**
     * State 1 sends the monster straight into walking on its next tick, with the patrol range
     * recentred on where it now stands.
     */
    public void resetPosition() {
        setStateKeepDirection((byte) 1);
        setPatrolRange();
        recomputeVisible();
    }

    /**
     * Skipped while held. Gravity and motion are applied first, then updateAirborne gets a state
     * triple: frozen monsters use 8, 8 and 20, so they land still frozen; a downed monster keeps
     * 17; a knocked-down monster (state 8) uses 8, 8 and 10; all others use 15, 16 and 2.
     */
    private void updateInAir() {
        if (held) {
            return;
        }
        setGravity(Actor.gravity, Actor.maxFallSpeed);
        advance();
        byte state = getState();
        if (frozen) {
            updateAirborne((byte) 8, (byte) 8, (byte) 20);
        } else if (state == 17) {
            updateAirborne((byte) 17, (byte) 17, (byte) 17);
        } else if (state == 8) {
            updateAirborne((byte) 8, (byte) 8, (byte) 10);
        } else {
            updateAirborne((byte) 15, (byte) 16, (byte) 2);
        }

    }

    /**
     * Snapping to a slope counts as footing. With neither ground nor slope the monster starts
     * falling, and a hurt or dying monster is put into hurt state 6.
     */
    protected void checkFooting() {
        if (isOnGround()) {
            return;
        }

        if (isOnSlope()) {
            snapToSlope(false, true);
            return;
        }

        startFall();
        if (isHurtOrDying(getState())) {
            setStateKeepDirection((byte) 6);
        }

    }

    protected boolean isHurtOrDying(byte state) {
        if (state != 6 && state != 7) {
            return false;
        } else {
            return true;
        }
    }

    private void applyStateRanged(byte state, byte direction) {
        switch (state) {
        case 1:
            view.setIndex(monsterData.enemyType.stateAnims[0]);
            break;
        case 2:
        case 20:
            view.setIndex(monsterData.enemyType.stateAnims[1]);
            break;
        case 3:
            view.setIndex(monsterData.enemyType.stateAnims[2]);
            break;
        case 4:
            view.setIndex(monsterData.enemyType.stateAnims[3]);
            break;
        case 5:
            view.setIndex(monsterData.enemyType.stateAnims[4]);
            break;
        case 6:
            view.setIndex(monsterData.enemyType.stateAnims[5]);
            break;
        case 7:
            view.setIndex(monsterData.enemyType.stateAnims[6]);
        }

        mirrorIfLeft(direction);
    }

    private void updateRanged() {
        switch (getState()) {
        case 1:
            tryStep((byte) 3);
            break;
        case 2:
        case 3:
            switch (aiState) {
            case 1:
                patrolAction();
                tickAi();
                return;
            case 2:
                chaseRanged();
                tickAi();
                return;
            default:
                tickAi();
                return;
            }
        case 4:
            checkTouch((byte) 2);
            break;
        case 5:
            applyStep((byte) 2);
            break;
        case 6:
            selectStateAfterAction((byte) 2, (byte) 7);
            break;
        case 7:
            finishDying(0);
            return;
        case 20:
            checkFreezeEnd();
            break;
        default:
            break;
        }

        tickAi();
    }

    private void stepOrIdle(byte fallback) {
        byte sub = getDirection();
        if (moveXUntilBlocked(Actor.applyDirSign(monsterData.walkStep, sub), 1)) {
            setStateKeepDirection((byte) 2);
        } else {
            setStateKeepDirection(fallback);
        }

    }

    private void setupRooted() {
        health.reset();
        setBodyFromFrame(monsterData.enemyType.boxFrame);
        buildSightShape();
        buildShotShape();
        setStates((byte) 2, spawnFacing);
        if (!monsterData.flying) {
            placeAt(spawnX, spawnY);
        } else {
            setPos(spawnX, spawnY);
        }

        aiState = 1;
        setMode((byte) 1);
        if (monsterData.shotKinds.length > 0) {
            // first non-zero action, or the last entry when all are zero
            int value = 0;
            for (int i = 0; i < monsterData.shotKinds.length; ++i) {
                value = monsterData.shotKinds[i];
                if (value != 0) {
                    break;
                }
            }

            equipWeapon(value);
        }

    }

    private void applyStateRooted(byte state, byte direction) {
        switch (state) {
        case 2:
        case 20:
            view.setIndex(monsterData.enemyType.stateAnims[0]);
            break;
        case 4:
            view.setIndex(monsterData.enemyType.stateAnims[1]);
            break;
        case 5:
            view.setIndex(monsterData.enemyType.stateAnims[2]);
            break;
        case 6:
            view.setIndex(monsterData.enemyType.stateAnims[5]);
            break;
        case 7:
            view.setIndex(monsterData.enemyType.stateAnims[6]);
            break;
        case 13:
            view.setIndex(monsterData.enemyType.stateAnims[4]);
            break;
        case 14:
            view.setIndex(monsterData.enemyType.stateAnims[3]);
        }

        mirrorIfLeft(direction);
    }

    private void updateRooted() {
        if (monsterData.stunnable && !idleDone()) {
            tickIdleCount();
        }

        switch (getState()) {
        case 2:
            switch (aiState) {
            case 1:
                guardAction();
                break;
            case 2:
                chaseAction();
                break;
            default:
                break;
            }
            break;
        case 4:
            checkTouch((byte) 2);
            break;
        case 5:
            applyStep((byte) 2);
            break;
        case 6:
            tryStep((byte) 2);
            break;
        case 7:
            finishDying(0);
            return;
        case 13:
            tickIdleCount();
            break;
        case 14:
            chooseAction();
            break;
        case 20:
            checkFreezeEnd();
            break;
        default:
            break;
        }

        switch (getMode()) {
        case 1:
        case 14:
            checkFooting();
            break;
        case 2:
            updateInAir();
        }

        tickAi();
    }

    /**
     * Hazards and both cooldowns advance only while the monster is active, so a downed or dead
     * monster's cooldowns stay where they were.
     */
    private void tickAi() {
        if (!isActive()) {
            return;
        }

        checkHazards();
        tickAttackCooldown();
        tickShotCooldown();
    }

    /**
     * Drawn only while present and enabled; the effect goes underneath. A tiered monster's tier
     * indexes both label arrays, so it must be 0 to 3, and the label sits 5 pixels above the top
     * of bounds B.
     */
    public void paint(Graphics g) {
        if (removed) {
            return;
        }
        if (enabled == false) {
            return;
        }

        if (followEffect != null) {
            followEffect.paint(g);
        }
        if (view != null) {
            int x = getScreenX();
            int y = getScreenY();
            view.drawAt(g, x, y);
        }

        short nameIdx = monsterData.tier;
        if (nameIdx != -1) {
            Draw.drawOutlinedText(g, monsterNames[nameIdx], this.getScreenX(),
                    this.getScreenY() - this.getBoundsB().height - 5,
                    monsterColors[nameIdx], 0,
                    Graphics.HCENTER | Graphics.BOTTOM);
        }

    }

    private void resetIdle() {
        idleTicks = 0;
    }

    private boolean idleDone() {
        if (idleTicks <= 0) {
            return true;
        }
        return false;
    }

    /**
     * slideX runs on every call; reaching zero sends a living monster back to idle and leaves the
     * counter at zero.
     */
    private void tickIdleCount() {
        slideX();
        if (idleTicks > 0) {
            --idleTicks;
            if (idleDone() && isActive()) {
                resetIdle();
                setStateKeepDirection((byte) 2);
            }
        }

    }

    /**
     * This and the two checks below refuse the effect for tiered or frozen monsters.
     */
    public boolean acceptsKnockback(int damage) {
        if (monsterData.tier != -1) {
            return false;
        }
        if (frozen) {
            return false;
        }
        return true;
    }

    public boolean acceptsKnockDown() {
        if (monsterData.tier != -1) {
            return false;
        }
        if (frozen) {
            return false;
        }
        return true;
    }

    public boolean acceptsGuardBreak() {
        if (monsterData.tier != -1) {
            return false;
        }
        if (frozen) {
            return false;
        }
        return true;
    }

    /**
     * Ignored unless active; in the air the vertical push is fixed at 3 instead of knockBackY, and
     * the monster enters knocked-down state 8.
     */
    public void knockDown() {
        if (!isActive()) {
            return;
        }
        short speed = monsterData.knockBackY;
        if (getMode() == 2) {
            speed = 3;
        }

        leapBack(monsterData.knockBackX, speed);
        changeState((byte) 8, getDirection());
    }

    /**
     * Guard breaks use a fixed push of 2 and 30 rather than the monster's knockback values.
     */
    public void onGuardBreak() {
        if (!isActive()) {
            return;
        }
        leapBack(2, 30);
        changeState((byte) 8, getDirection());
    }

    /**
     * Puts the monster into hurt state 6 unless it is airborne (mode 2) or in the timed state 10.
     */
    public void reset() {
        if (getMode() != 2 && getState() != 10) {
            setStateKeepDirection((byte) 6);
        }
    }

}
