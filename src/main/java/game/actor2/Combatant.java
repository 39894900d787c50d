/*
 * Drives the player's fighter: each tick it reads input, runs a byte-coded state machine for
 * standing, walking, jumping, climbing, guarding, combo attacks, stuns, knockdown and death, and
 * hits enemies only on chosen animation frames. A SaveRecord feeds initFromRecord and applyRecord,
 * and captureRecord builds one back. Owned weapons sit in a Vector, and setWeapon decides which
 * skill each of the three skill keys triggers. Gameplay runs through update, while scripted Steps
 * go through onEnter and canLeave instead. Skills 2 to 4 are stepped by updateActiveSkill and
 * drawn by paintActiveSkill. The static key masks stay zero until initKeyBindings runs, and
 * slotSkills, turnIndex and globalCounter are static, shared by every instance.
 */
package game.actor2;

import app.core.BoundedCounter;
import app.geom.Point;
import app.geom.Rect;
import app.graphics.BaseCanvas;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import app.input.KeyMap;
import game.GameManager;
import game.GameStateManager;
import game.LevelData;
import game.MainCanvas;
import game.actor.AbstractStepScene;
import game.actor.MapObject;
import game.actor.Checkpoint;
import game.actor.SpawnPoint;
import game.data.PropType;
import game.data.WeaponType;
import game.data.PlayerType;
import game.script.Step;
import game.ui.BattleHud;
import game.ui.FloatingTextPool;
import game.ui.ItemListScreen;
import game.ui.SpriteManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Combatant extends Creature {

    public static int maxWaitTicks = 10;
    /**
     * The lane, gate or crumbling step the player stands on, found by checkFooting. footingDx and
     * footingDy keep the player's offset from it so followFooting can carry the player along. It
     * is dropped when the mode becomes 2 or the view is detached.
     */
    private MapObject footing;
    private int footingDx;
    private int footingDy;
    /**
     * Both flags must be true at a combo stage's last frame to chain to the next stage: comboReady
     * means attack was held during the stage, and hitLanded means strikeAtHitFrame connected.
     * applyState clears both on entering states 10 to 15.
     */
    private boolean comboReady;
    private boolean hitLanded;
    /**
     * These masks are copied from KeyMap by initKeyBindings and stay 0 until it runs.
     */
    public static long leftMask;
    public static long rightMask;
    public static long upMask;
    public static long downMask;
    public static long attackMask;
    public static long jumpMask;
    public static long jumpLeftKey;
    public static long jumpRightKey;
    public static long digit0Key;
    public static long digit7Key;
    public static long digit9Key;
    /**
     * hitBox and searchRange are offsets relative to the feet point, built from playerType sizes.
     * bodyRect and searchRect are reused output rectangles.
     */
    private Rect hitBox;
    private Rect bodyRect;
    private Rect searchRange;
    private Rect searchRect;
    public PlayerType playerType;
    /**
     * Both are read by readState. minMana is the lowest max mana applyRecord will accept.
     */
    public int startStat;
    public int minMana;
    private boolean active;
    /**
     * Set to 10 when state 51 is entered, then counted down by update before state 51 may step on
     * to 52.
     */
    public int knockdownTicks;
    public short stunTicks;
    /**
     * Raised by every leap and by startFall, and reset to 0 when setMode lands in mode 1 or 14.
     * updateInAir treats a count of 2 as the second jump and allows no further air jump.
     */
    private byte jumpCount;
    /**
     * Cleared by every jump input. While it is true, updateInAir lifts by guardJumpLift instead of
     * jumpLift.
     */
    private boolean guarding;
    /**
     * addGold raises both gold and goldCollected, but spendGold lowers only gold, so goldCollected
     * keeps the total ever earned.
     */
    public BoundedCounter gold;
    public int goldCollected;
    /**
     * Raised by hitAll for each target that is no longer active after being hit.
     */
    public BoundedCounter killCounter;
    /**
     * Static, so it is shared by all instances. applyRecord rebuilds it from the record's lives.
     */
    public static BoundedCounter globalCounter;
    public BoundedCounter deathCounter;
    /**
     * The number of combo stages allowed. applyRecord sets it to 4 and a boost adds 1.
     * tryComboStep needs more than 3 to go from 12 to 13, and more than 4 to go from 13 to 14.
     */
    public int comboLength;
    public static int turnIndex = -1;
    /**
     * Gets one Integer per hit from incrementCombo. setComboCount empties it, and takeHit calls
     * that with 0.
     */
    private Vector comboHistory;
    private int comboCount;
    private int maxComboCount;
    /**
     * Loaded from a step kind 113 argument and counted down by tickCountdown.
     */
    private short countdownTicks;
    /**
     * The item buff. In itemMode 1, combo damage and weapon damage are multiplied by the item
     * count. In itemMode 2, run speed gets the item stat and the weapon gets extra shots.
     * itemTicks counts the buff down, and the buff ends when it reaches 0.
     */
    private PropType activeItem;
    private byte itemMode;
    private int itemTicks;
    public Vector weapons;
    /**
     * Copied from the equipped weapon's data in setWeapon and added to each combo strike's base
     * damage.
     */
    public int weaponAttack;
    private boolean comboOpen;
    /**
     * Nonzero means a revive item is held. takeDamage spends it instead of letting the player die.
     */
    private int reviveItemId;
    /**
     * Read by readState. handleEvent uses it when it is given route -1.
     */
    private int defaultEntryId;
    /**
     * Absorbs damage before health does. setShieldPoints also rescales the HUD bar.
     */
    public int shieldPoints;
    /**
     * Shared by findGrabLedge and findClimbLedge and overwritten on every call, so callers read x
     * and y right away, as decideAction and updateInAir do.
     */
    private Point ledgePoint;
    /**
     * The index is the skill key slot: 0 for digit0 or code 102, 1 for digit7 or code 105, 2 for
     * digit9 or code 106. The value is a skill id into skillCosts, and -1 means the slot is empty.
     * setWeapon replaces the whole array.
     */
    public static byte[] slotSkills;
    public static byte[] defaultCooldownKeys;
    /**
     * Mana cost of each skill id from 0 to 4. trySpendAndUse checks the cost and deducts it only
     * after the skill starts.
     */
    public static final int[] skillCosts;
    /**
     * Set by useSkill only for skill ids 2 to 4, because ids 0 and 1 return before reaching the
     * assignment. updateActiveSkill and paintActiveSkill dispatch on it.
     */
    private byte activeSkill;
    public Creature lockedTarget;
    /**
     * targets holds the on-screen actors collected for skills 2 and 4, and skill 3's final hit
     * also uses it. nearbyUnits holds skill 3's on-screen actors for drawing.
     */
    public Vector targets;
    public Vector nearbyUnits;
    /**
     * True from the start of a skill until it finishes. While set, canBeHit and canBeStunned are
     * false and tickItemBuff pauses.
     */
    boolean casting;
    private int castFrames;
    /**
     * While above 0, paint draws nothing. updateSkill2 counts it down in state 84.
     */
    private int fadeTicks;
    private Effect effectMain;
    private Effect effectSub;
    private int targetIndex;
    /**
     * Pixel width of the shield bar. It is shieldPoints scaled so that 60 points fill
     * shieldBarFullWidth.
     */
    private int shieldBarWidth;
    /**
     * 0 is set by beginShield and turns into 1 when the ring animation ends. 2 is set when the
     * shield points run out and turns into 3 when the animation ends. 3 draws nothing.
     */
    private byte shieldAnimState;
    private int shieldBarFullWidth;
    /**
     * boostActive marks a running boost and boostTicks counts it down in update. boostShown makes
     * attackNow spawn the boost sprite only once per boost.
     */
    public boolean boostActive;
    public boolean boostShown;
    public int boostTicks;

    static {
        // Every skill slot starts empty until setWeapon assigns skills for a known weapon.
        slotSkills = new byte[] {-1, -1, -1};
        defaultCooldownKeys = new byte[] {-1, -1, -1, -1, -1};
        skillCosts = new int[] {15, 15, 30, 30, 120};
    }

    /**
     * Attack accepts either digit5 or the fire key. jumpMask is the same mask as upMask, so in
     * state 17 handleMoveInput reads up as a return to standing before it checks for jumps.
     */
    public static void initKeyBindings()
    {
        leftMask = KeyMap.leftMask;
        rightMask = KeyMap.rightMask;
        upMask = KeyMap.upMask;
        downMask = KeyMap.downMask;
        attackMask = KeyMap.digit5 | KeyMap.fireKey;
        jumpMask = KeyMap.upMask;
        jumpLeftKey = KeyMap.digit1;
        jumpRightKey = KeyMap.digit3;
        digit0Key = KeyMap.digit0;
        digit7Key = KeyMap.digit7;
        digit9Key = KeyMap.digit9;
    }

    /**
     * Reads a byte and then two shorts, in this order. The stream must be laid out the same way.
     */
    public void readState(DataInputStream stream)
        throws IOException
    {
        defaultEntryId = stream.readByte();
        startStat = stream.readShort();
        minMana = stream.readShort();
    }

    /**
     * shieldAnimState starts at 3, so paintShield draws nothing until beginShield runs. actorKind
     * 1 is what hitAll passes to removeShotsExcept.
     */
    public Combatant()
    {
        comboHistory = new Vector();
        weapons = new Vector();
        comboOpen = false;
        ledgePoint = new Point();
        targets = new Vector();
        nearbyUnits = new Vector();
        shieldAnimState = 3;
        shieldBarFullWidth = 19;
        actorKind = 1;
    }

    /**
     * applyRecord needs minMana from readState, and syncTurnIndex, initSearchRects and
     * initHitBoxes read playerType, so both must be set first. Only an active combatant is placed
     * in the level.
     */
    public void initFromRecord(SaveRecord playerData, boolean active)
    {
        this.active = active;
        applyRecord(playerData);
        syncTurnIndex();
        initSubsystems();
        if(active)
            placeAtStart(playerData.entryId);
    }

    private void initSubsystems()
    {
        resetComboFlags();
        stopSliding();
        setRemoved(false);
        stopBlinking();
        initSearchRects();
        initHitBoxes();
    }

    private void syncTurnIndex()
    {
        turnIndex = playerType.delay;
    }

    /**
     * Rebuilds every counter as a fresh BoundedCounter and rebuilds the weapon list from the
     * record's two parallel arrays, then equips the saved weapon and shows it on the HUD.
     * deathCounter starts at zero, and comboLength goes back to 4 whatever boost was running.
     */
    public void applyRecord(SaveRecord playerData)
    {
        health = new BoundedCounter();
        health.setLimit(playerData.maxHp);
        health.setValue(playerData.hp);
        mana = new BoundedCounter();
        // This writes the raised limit back into the caller's record. For example, maxMana 20 with
        // minMana 50 leaves both the record and the mana limit at 50.
        if(playerData.maxMana < minMana)
            playerData.maxMana = minMana;
        mana.setLimit(playerData.maxMana);
        setMana(playerData.mana);
        gold = new BoundedCounter();
        gold.setValue(playerData.money);
        clearWeapons();
        // weaponKinds must be at least as long as weaponIds, because both are indexed by i.
        int length = playerData.weaponIds.length;
        for(int i = 0; i < length; i++)
        {
            Weapon box = createWeapon(playerData.weaponIds[i]);
            box.setKind(playerData.weaponKinds[i]);
            addWeapon(box);
        }

        // This must run after the list is filled, since equipWeapon finds the weapon by id in
        // weapons. The saved weaponId has to be one of weaponIds.
        equipWeapon(playerData.weaponId, true);
        BattleHud.getInstance().showWeapon(playerData.weaponId);
        reviveItemId = playerData.reviveItemId;
        killCounter = new BoundedCounter();
        killCounter.setValue(playerData.killCount);
        goldCollected = playerData.goldCollected;
        globalCounter = new BoundedCounter();
        globalCounter.setValue(playerData.lives);
        deathCounter = new BoundedCounter();
        comboLength = 4;
    }

    /**
     * A current checkpoint wins and places the player at its target with its facing. Without one,
     * the spawn point named by entryId is used through handleEvent.
     */
    private void placeAtStart(short entryId)
    {
        Checkpoint checkpoint = GameStateManager.getInstance().currentCheckpoint();
        if(checkpoint != null)
        {
            short tx = checkpoint.getTargetX();
            short ty = checkpoint.getTargetY();
            byte facing = checkpoint.getFacing();
            placeAt(tx, ty);
            setPosXY(getPosX(), getPosY());
            setStates((byte)7, facing);
            setMode((byte)1);
        } else
        {
            handleEvent(entryId);
        }
    }

    /**
     * A zero amount skips the move. Otherwise the world's cell size is passed along with the
     * amount.
     */
    public void moveX(int amount)
    {
        if(amount != 0)
        {
            int cw = Actor.world.getCellWidth();
            int ch = Actor.world.getCellHeight();
            moveWithin(amount, cw, ch);
        }
    }

    /**
     * update and applyState return early while view is null, so a detached combatant stops
     * updating.
     */
    public void detachView()
    {
        view = null;
        footing = null;
    }

    /**
     * Maps each state to an animation index in view. Several states also reset things: 3 arms a
     * 10-tick timer that update counts down toward state 4, states 10 to 15 clear the combo flags
     * so each stage needs its own hit and press, 34 stops blinking, and 51 loads knockdownTicks.
     * States not listed keep the current index but still get the body box and mirroring below.
     */
    protected void applyState(byte state, byte facing)
    {
        if(view == null)
        {
            return;
        }
        switch(state)
        {
        case 2: 
            view.setIndex(23);
            break;

        case 3: 
            view.setIndex(24);
            setTimer(10);
            break;

        case 4: 
            view.setIndex(13);
            break;

        case 5: 
            view.setIndex(14);
            break;

        case 6: 
            view.setIndex(0);
            break;

        case 7: 
            view.setIndex(0);
            break;

        case 8: 
            view.setIndex(0);
            break;

        case 9: 
            view.setIndex(1);
            break;

        case 10: 
            resetComboFlags();
            view.setIndex(11);
            break;

        case 11: 
            resetComboFlags();
            view.setIndex(12);
            break;

        case 12: 
            resetComboFlags();
            view.setIndex(13);
            break;

        case 13: 
            resetComboFlags();
            view.setIndex(14);
            break;

        case 14: 
            resetComboFlags();
            view.setIndex(15);
            break;

        case 15: 
            resetComboFlags();
            view.setIndex(15);
            break;

        case 16: 
            view.setIndex(21);
            break;

        case 17: 
            view.setIndex(29);
            break;

        case 18: 
            view.setIndex(31);
            break;

        case 19: 
            view.setIndex(26);
            break;

        case 20: 
            view.setIndex(3);
            break;

        case 21: 
            view.setIndex(4);
            break;

        default:
            break;

        case 33: 
            view.setIndex(4);
            break;

        case 34: 
            view.setIndex(8);
            stopBlinking();
            break;

        case 35: 
            view.setIndex(9);
            break;

        case 37: 
            view.setIndex(0);
            break;

        case 44: 
            view.setIndex(22);
            break;

        case 45: 
            view.setIndex(10);
            break;

        case 46: 
            view.setIndex(4);
            break;

        case 47: 
            view.setIndex(24);
            break;

        case 48: 
            view.setIndex(25);
            break;

        case 49: 
            view.setIndex(10);
            break;

        case 50: 
            view.setIndex(5);
            break;

        case 51: 
            // In mode 14 both facings pick index 25. In other modes index 6 is used.
            knockdownTicks = 10;
            if(getMode() == 14)
                view.setIndex(pickByFacing(25, 25));
            else
                view.setIndex(6);
            break;

        case 52: 
            view.setIndex(7);
            break;

        case 53: 
            view.setIndex(16);
            break;

        case 54: 
            view.setIndex(27);
            break;

        case 71: 
            view.setIndex(23);
            break;

        case 77: 
            view.setIndex(28);
            break;

        case 78: 
            view.setIndex(0);
            break;

        case 81: 
            view.setIndex(20);
            break;

        case 82: 
            view.setIndex(21);
            break;

        case 84: 
            view.setIndex(22);
            break;

        case 91: 
            view.setIndex(23);
            break;

        case 92: 
            view.setIndex(24);
            break;

        case 93: 
        case 94: 
            view.setIndex(24);
            break;

        case 101: 
            view.setIndex(17);
            break;

        case 102: 
            view.setIndex(18);
            break;

        case 103: 
            view.setIndex(19);
            break;
        }
        // The body box is chosen for the new state before mirroring, so the box also follows the
        // facing.
        updateBodyBox(state);
        mirrorIfRight(facing);
    }

    /**
     * Per-tick gameplay. It runs the boost countdown, then the handler for the state read at the
     * start of the tick, then the ground or air handler for the mode, then blink, item buff and
     * hazard damage. States 34 and 35 return before physics.
     */
    public void update()
    {
        if(!active)
            return;
        if(view == null)
            return;
        if(isRemoved())
            return;
        if(boostTicks > 0)
        {
            boostTicks--;
            if(boostTicks <= 0)
                endBoost();
        }
        byte state = getState();
        tickFrame();
        // Clears the change flag so that isStateChanged at the end reports only changes made
        // during this tick. A new state then keeps its first frame instead of being advanced past
        // it.
        setStateChanged(false);
        onPostUpdate();
        switch(state)
        {
        // States 47, 44, 45 and 7 form a chain, as do 48, 49 and 7, and 51, 52 and 6. Each state
        // hands its successor to tryStep.
        case 2: 
            selectStateAfterStep((byte)3, (byte)34);
            break;

        case 3: 
            tickTimer((byte)4);
            break;

        case 4: 
            tryStep((byte)6);
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 19: // '\023'
        case 78: // 'N'
            decideAction();
            break;

        case 9: // '\t'
            decideMove();
            break;

        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
            tryComboStep();
            break;

        case 17: 
            handleMoveInput();
            break;

        case 18: 
            updateSlam();
            break;

        case 33: 
            selectStateAfterAction((byte)6, (byte)34);
            break;

        // Dying: checkDeath moves to 35 after the last frame, and the view is advanced here
        // because the early return skips the advance at the end.
        case 34: 
            checkDeath();
            view.advance();
            return;

        case 35: 
            setRemoved(true);
            return;

        case 37: 
            tickStun();
            break;

        case 47: 
            tryStep((byte)44);
            break;

        case 44: 
            tryStep((byte)45);
            break;

        case 45: 
            tryStep((byte)7);
            break;

        case 48: 
            tryStep((byte)49);
            break;

        case 49: 
            tryStep((byte)7);
            break;

        // tryStep is first tried on the tick that sees knockdownTicks at 0. Starting from 10, that
        // is the eleventh update spent in state 51, because the counter keeps decrementing below.
        case 51: 
            if(knockdownTicks <= 0)
                tryStep((byte)52);
            knockdownTicks--;
            break;

        case 52: 
            tryStep((byte)6);
            break;

        // Guarding lasts only while down is held. tryGuard re-enters 53 each tick, releasing down
        // drops to 6, and slideX runs either way.
        case 53: 
            if(!tryGuard())
                setStateKeepDirection((byte)6);
            slideX();
            break;

        case 54: 
            tryStep((byte)53);
            break;

        case 71: 
            updateSkill1();
            break;

        case 101: 
        case 102: 
        case 103: 
            updateSkill0();
            break;

        default:
            break;
        }
        // Modes 1 and 14 are the ground modes and keep footing up to date. Mode 2 runs the
        // airborne physics.
        switch(getMode())
        {
        case 1: 
        case 14: 
            checkFooting();
            break;

        case 2: 
            updateInAir();
            break;

        default:
            break;
        }
        tickBlink(true);
        tickItemBuff();
        takeHazardDamage();
        // Skipped when a handler changed state this tick, so the new animation starts on its first
        // frame.
        if(!isStateChanged())
            view.advance();
    }

    private boolean canUseOnFoe()
    {
        return false;
    }

    private boolean hasProjectile()
    {
        return false;
    }

    /**
     * Hits are ignored while canBeHit is false or damage is not positive. In guard states 53 and
     * 54, damage up to guardAmount is fully blocked and shown with sprite 9. Above that it is
     * reduced, so with guardAmount 5 a hit of 12 becomes takeDamage(7). A hit that gets through
     * resets the combo and vibrates for 500.
     */
    public void takeHit(int damage)
    {
        if(!canBeHit())
            return;
        if(damage <= 0)
            return;
        if(getState() == 53 || getState() == 54)
        {
            if(damage <= playerType.guardAmount)
            {
                changeState((byte)54, getDirection());
                SpriteManager.getInstance().addSprite((byte)9, getDirection(), getPosX(), getPosY());
                return;
            }
            damage -= playerType.guardAmount;
        }
        takeDamage(damage);
        setComboCount(0);
        GameStateManager.vibrate(500);
    }

    /**
     * Puts the player into hit reaction state 33, except while airborne in mode 2 or lying in
     * state 51. updateSkill0 calls this on its target every tick.
     */
    public void reset()
    {
        if(getMode() != 2 && getState() != 51)
            setStateKeepDirection((byte)33);
    }

    /**
     * The shield absorbs first. With 10 shield points and a hit of 25, health loses 15 and the
     * shield breaks. With 10 points and a hit of 4, six points are left and the method returns
     * before any reaction. With no shield, health takes the whole hit. A survivor blinks and
     * enters state 33 unless a stun is still running. At zero health a held revive item restores
     * full health, and without one the player enters death state 34.
     */
    public void takeDamage(int amount)
    {
        if(shieldPoints > 0 && shieldPoints < amount)
        {
            health.decrease(amount - shieldPoints);
            setShieldPoints(0);
            setShieldAnimState((byte)2);
        } else
        {
            if(shieldPoints != 0)
            {
                setShieldPoints(shieldPoints - amount);
                if(shieldPoints == 0)
                    setShieldAnimState((byte)2);
                return;
            }
            health.decrease(amount);
        }
        if(health.getValue() > 0)
        {
            // A running stun is not replaced by the hit reaction, so the player stays in state 37
            // until tickStun ends it.
            if(isStunOver())
                setStateKeepDirection((byte)33);
            startBlinking(BaseCanvas.tickInterval);
            GameStateManager.getInstance().enableRamp();
        } else
        if(hasReviveItem())
            reviveWithItem();
        else
            setStateKeepDirection((byte)34);
    }

    /**
     * Stuns for 40 ticks in state 37, but only when active, not already stunned and not casting.
     */
    public void tryStun()
    {
        if(canBeStunned())
        {
            setStunTicks((short)40);
            setStateKeepDirection((byte)37);
        }
    }

    private boolean canBeStunned()
    {
        return isActive() && !isStunned() && !isCasting();
    }

    private boolean isStunned()
    {
        return getState() == 37;
    }

    private void setStunTicks(short ticks)
    {
        stunTicks = ticks;
    }

    private void clearStunTicks()
    {
        stunTicks = 0;
    }

    private boolean isStunOver()
    {
        return stunTicks <= 0;
    }

    /**
     * Counts down only a positive stun. On the tick it reaches 0, the stun is cleared and the
     * player stands in state 6.
     */
    private void tickStun()
    {
        if(stunTicks > 0)
        {
            stunTicks--;
            if(isStunOver())
            {
                clearStunTicks();
                setStateKeepDirection((byte)6);
            }
        }
    }

    /**
     * Checks held rather than pressed, so guarding lasts as long as down is held.
     */
    public boolean tryGuard()
    {
        if(BaseCanvas.keyState.wasHeld(downMask))
        {
            setStateKeepDirection((byte)53);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Idle and stand input. The order is climb, jump, skill, attack, guard, then walk at a fixed
     * 10, and a state set earlier wins the tick. Then idle state 6 turns into 7 after more than 30
     * ticks, and states 7, 8 and 19 return to 6 at their last frame.
     */
    private void decideAction()
    {
        // Held jump is checked before handleJumpInput reads the press, so holding up in front of a
        // climbable ledge climbs into state 48 instead of jumping.
        if(BaseCanvas.keyState.wasHeld(jumpMask)) {
            Point ledge = findClimbLedge();
            if(ledge != null)
            {
                setSpeedX(0);
                setSpeedY(0);
                setMode((byte)1);
                setPosX(ledge.x);
                setPosY(ledge.y);
                changeState((byte)48, getDirection());
                return;
            }
        }
        if(handleJumpInput())
            return;
        if(trySkill())
            return;
        // All three branches call attackNow. canUseOnFoe and hasProjectile both return false, so
        // the last branch is taken whenever nothing is touched.
        if(BaseCanvas.keyState.wasHeld(attackMask)) {
            if (touchesAny(GameManager.getInstance().actors)) {
                attackNow();

            } else if (touchesAny(LevelData.getInstance().gates)) {
                attackNow();

            } else if (!canUseOnFoe() && !hasProjectile()) {
                attackNow();
            }
        }
        else
        {
            if(tryGuard())
                return;
            if(BaseCanvas.keyState.wasHeld(leftMask))
            {
                setStates((byte)9, (byte)3);
                moveXUntilBlocked(-10, 1);
            } else
            if(BaseCanvas.keyState.wasHeld(rightMask))
            {
                setStates((byte)9, (byte)4);
                moveXUntilBlocked(10, 1);
            }
        }
        byte state = getState();
        if(state == 6)
        {
            if(getStateTicks() > 30)
                setStateKeepDirection((byte)7);
        } else
        if((state == 7 || state == 8 || state == 19) && view.isLast())
            setStateKeepDirection((byte)6);
    }

    /**
     * The boost sprite 69 is shown on the first attack after beginBoost. boostShown then stops it
     * from repeating until the next boost.
     */
    public void attackNow()
    {
        if(boostActive && !boostShown)
        {
            boostShown = true;
            SpriteManager.getInstance().addSprite((byte)69, getDirection(), getPosX(), getPosY());
        }
        setStateKeepDirection((byte)10);
    }

    /**
     * Every entry must be an Actor. Each one's bounds are tested against the shared search
     * rectangle around the player.
     */
    protected boolean touchesAny(Vector entries)
    {
        Rect area = getSearchRect();
        for(int i = 0; i < entries.size(); i++)
            if(area.intersects(((Actor)entries.elementAt(i)).getBoundsA()))
                return true;

        return false;
    }

    /**
     * Running state 9 has the same priority as decideAction but moves at runSpeed, plus the item
     * stat in itemMode 2. Releasing left and right returns to 6. It turns only when the facing
     * differs, so the animation is not restarted while running straight.
     */
    private void decideMove()
    {
        if(handleJumpInput())
            return;
        if(trySkill())
            return;
        if(BaseCanvas.keyState.wasHeld(attackMask))
        {
            attackNow();
        } else
        {
            if(tryGuard())
                return;
            if(BaseCanvas.keyState.wasHeld(leftMask))
            {
                if(getDirection() != 3)
                    setStates((byte)9, (byte)3);
                moveXUntilBlocked(-runSpeedWithItem(playerType.runSpeed), 1);
            } else
            if(BaseCanvas.keyState.wasHeld(rightMask))
            {
                if(getDirection() != 4)
                    setStates((byte)9, (byte)4);
                moveXUntilBlocked(runSpeedWithItem(playerType.runSpeed), 1);
            } else
            {
                setStateKeepDirection((byte)6);
            }
        }
    }

    /**
     * Tests one skill key per tick in this order: slot 1, slot 0, slot 2. Slot 1 checks and sets
     * the HUD's right cooldown to 90. Slot 0 is blocked by either cooldown and sets both to 100.
     * Slot 2 checks and sets the left cooldown to 90. An empty slot returns false, so the caller
     * goes on with other input. A key pressed during a cooldown shows floating text and uses
     * nothing. A successful use hides the HUD.
     */
    private boolean trySkill()
    {
        boolean used = false;
        // Code 105 counts only when slot 1 holds a skill. With slot 1 empty, that key does not
        // stop the later slots from being tested.
        if(BaseCanvas.keyState.wasPressed(digit7Key) || slotSkills[1] != -1 && MainCanvas.instance().isKeyPressed(105L))
        {
            if(slotSkills[1] == -1)
                return false;
            if(BattleHud.getInstance().getRightTicks() > 0)
                FloatingTextPool.spawn("\u6280\u80FD\u51B7\u5374\u4E2D", getPosX(), getPosY() - getBoundsB().height);
            else
            {
                used = trySpendAndUse(1);
                if(used)
                    BattleHud.getInstance().setRightTicks(90);
            }
        } else
        if(BaseCanvas.keyState.wasPressed(digit0Key) || MainCanvas.instance().isKeyPressed(102L))
        {
            if(slotSkills[0] == -1)
                return false;
            if(BattleHud.getInstance().getLeftTicks() > 0 || BattleHud.getInstance().getRightTicks() > 0)
            {
                FloatingTextPool.spawn("\u6280\u80FD\u51B7\u5374\u4E2D", getPosX(), getPosY() - getBoundsB().height);
            } else
            {
                used = trySpendAndUse(0);
                if(used)
                {
                    BattleHud.getInstance().setRightTicks(100);
                    BattleHud.getInstance().setLeftTicks(100);
                }
            }
        } else
        if(BaseCanvas.keyState.wasPressed(digit9Key) || MainCanvas.instance().isKeyPressed(106L))
        {
            if(slotSkills[2] == -1)
                return false;
            if(BattleHud.getInstance().getLeftTicks() > 0)
                FloatingTextPool.spawn("\u6280\u80FD\u51B7\u5374\u4E2D", getPosX(), getPosY() - getBoundsB().height);
            else
            {
                used = trySpendAndUse(2);
                if(used)
                    BattleHud.getInstance().setLeftTicks(90);
            }
        }
        if(used)
            BattleHud.getInstance().hide();
        return used;
    }

    public boolean isCasting()
    {
        return casting;
    }

    /**
     * Diagonal jump keys set facing 3 or 4 before the leap. The plain jump keeps the current
     * facing. Every jump clears guarding. It returns false only when no jump key was pressed.
     */
    private boolean handleJumpInput()
    {
        boolean handled = true;
        if(BaseCanvas.keyState.wasPressed(jumpLeftKey))
        {
            setStates((byte)20, (byte)3);
            leap(playerType.jumpSpeedX, playerType.jumpSpeedY);
            guarding = false;
        } else
        if(BaseCanvas.keyState.wasPressed(jumpRightKey))
        {
            setStates((byte)20, (byte)4);
            leap(playerType.jumpSpeedX, playerType.jumpSpeedY);
            guarding = false;
        } else
        if(BaseCanvas.keyState.wasPressed(jumpMask))
        {
            jumpUp();
            guarding = false;
        } else
        {
            handled = false;
        }
        return handled;
    }

    public void jumpUp()
    {
        setStateKeepDirection((byte)20);
        leap(playerType.jumpSpeedX, playerType.jumpSpeedY);
    }

    /**
     * Used only by updateInAir in states 20 and 21 before the second jump. Any jump press then
     * leaps again and spawns sprite 14 at the player.
     */
    private boolean tryAirJump()
    {
        boolean handled = false;
        if(handleJumpInput())
        {
            spawnJumpEffect();
            handled = true;
        }
        return handled;
    }

    public void spawnJumpEffect()
    {
        byte side = getDirection();
        int ex = getPosX();
        int ey = getPosY();
        SpriteManager.getInstance().addSprite((byte)14, side, ex, ey);
    }

    /**
     * State 17 input. Pressing up returns to 6, and attack starts slam state 18. A direction key
     * only turns the player when facing the other way, so walking at stepSpeed starts on a later
     * tick.
     */
    private void handleMoveInput()
    {
        if(BaseCanvas.keyState.wasPressed(upMask))
        {
            setStateKeepDirection((byte)6);
        } else
        {
            if(handleJumpInput())
                return;
            if(trySkill())
                return;
            if(BaseCanvas.keyState.wasHeld(attackMask))
                setStateKeepDirection((byte)18);
            else
            if(BaseCanvas.keyState.wasHeld(leftMask))
            {
                if(getDirection() == 3)
                {
                    setStateKeepDirection((byte)9);
                    moveXUntilBlocked(-playerType.stepSpeed, 1);
                } else
                {
                    setDirection((byte)3);
                }
            } else
            if(BaseCanvas.keyState.wasHeld(rightMask))
            {
                if(getDirection() == 4)
                {
                    setStateKeepDirection((byte)9);
                    moveXUntilBlocked(playerType.stepSpeed, 1);
                } else
                {
                    setDirection((byte)4);
                }
            }
        }
    }

    /**
     * Slam state 18 strikes on its hit frame, and its last frame sends the player back to state
     * 17.
     */
    private void updateSlam()
    {
        if(BaseCanvas.keyState.wasHeld(upMask) && view.isLast())
            setStateKeepDirection((byte)6);
        strikeAtHitFrame();
        if(view.isLast())
            setStateKeepDirection((byte)17);
    }

    private void resetComboFlags()
    {
        comboReady = false;
        hitLanded = false;
    }

    /**
     * Runs each tick of combo states 10 to 14. At the last frame, a landed hit plus a held attack
     * chains to the next stage, and otherwise the combo ends in state 8. With comboLength 4 the
     * chain runs 10, 11, 12, 13 and stops at 13. With a boost making it 5, it reaches 14. It
     * returns true only when it changed state.
     */
    public boolean tryComboStep()
    {
        if(strikeAtHitFrame())
            hitLanded = true;
        byte state = getState();
        if(state == 10 || state == 11 || state == 13 || state == 14)
        {
            if(BaseCanvas.keyState.wasHeld(attackMask))
                comboReady = true;
        } else
        if(state == 12)
        {
            if(BaseCanvas.keyState.wasHeld(attackMask))
                comboReady = true;
        }
        if(view.isLast())
        {
            if(hitLanded && comboReady)
            {
                if(state == 10)
                {
                    setStateKeepDirection((byte)11);
                    return true;
                }
                if(state == 11)
                {
                    setStateKeepDirection((byte)12);
                    return true;
                }
                if(state == 12)
                {
                    if(comboLength > 3)
                    {
                        setStateKeepDirection((byte)13);
                        return true;
                    }
                } else
                if(state == 13 && comboLength > 4)
                {
                    setStateKeepDirection((byte)14);
                    return true;
                }
            }
            setStateKeepDirection((byte)8);
            return true;
        }
        return false;
    }

    /**
     * For each target that can be hit, it shows a hit spark, applies damage and its effect, turns
     * the target to the player, pushes it away if it accepts knockback, and optionally knocks it
     * down. A target that ends inactive counts as a kill, and each hit adds to the combo. Clearing
     * shots and the screen shake happen even when nothing was hit.
     */
    public boolean hitAll(int damage, int force, Vector targets, boolean knocksDown)
    {
        boolean hitAny = false;
        int count = targets.size();
        for(int i = 0; i < count; i++)
        {
            Creature target = (Creature)targets.elementAt(i);
            if(target.canBeHit())
            {
                SpriteManager.getInstance().addSpriteFromSource((byte)0, (byte)3, target);
                target.onSelect(false);
                target.takeHit(damage);
                target.spawnHitEffect(damage);
                target.faceToward(this);
                if(target.acceptsKnockback(damage))
                    target.clampMoveY(Actor.oppositeDir(target.getDirection()), force, Actor.knockbackFriction);
                if(knocksDown && target.acceptsKnockDown())
                    target.knockDown();
                if(!target.isActive())
                    killCounter.increase(1);
                incrementCombo();
                hitAny = true;
            }
        }

        GameStateManager.getInstance().removeShotsExcept(actorKind);
        GameStateManager.getInstance().shakeScreen(1, false);
        return hitAny;
    }

    private void onPostUpdate()
    {
    }

    /**
     * Chooses frame, damage and force for the current combo stage or the slam, and strikes only on
     * the trigger frame. Total damage is base plus weaponAttack. In itemMode 1 it is multiplied by
     * one more than the item count, then scaled by damagePercent. For example, 20 plus 10 with
     * count 2 gives 90, and at 80 percent that is 72. Enemies, boss copies and the boss are tried
     * before gates and spawners, which count as a hit only when none of the first three were hit.
     */
    private boolean strikeAtHitFrame()
    {
        int shake = 0;
        byte state = getState();
        boolean pierce = false;
        boolean breakGuard = false;
        int effectType = 0;
        short triggerFrame;
        short baseDamage;
        short force;
        short copyForce;
        switch(state)
        {
        case 10: // '\n'
            triggerFrame = playerType.comboHitFrames[0];
            baseDamage = playerType.comboDamage[0];
            force = playerType.comboForce[0];
            copyForce = force;
            effectType = 54;
            break;

        case 11: // '\013'
            triggerFrame = playerType.comboHitFrames[1];
            baseDamage = playerType.comboDamage[1];
            force = playerType.comboForce[1];
            copyForce = force;
            effectType = 55;
            break;

        case 12: // '\f'
            triggerFrame = playerType.comboHitFrames[2];
            baseDamage = playerType.comboDamage[2];
            force = playerType.comboForce[2];
            copyForce = force;
            effectType = 56;
            breakGuard = true;
            break;

        case 13: // '\r'
            triggerFrame = playerType.comboHitFrames[3];
            baseDamage = playerType.comboDamage[3];
            force = playerType.comboForce[3];
            effectType = 72;
            copyForce = force;
            shake = 1;
            pierce = true;
            break;

        case 14: // '\016'
            triggerFrame = playerType.comboHitFrames[4];
            baseDamage = playerType.comboDamage[4];
            force = playerType.comboForce[4];
            effectType = 73;
            copyForce = force;
            break;

        case 18: // '\022'
            triggerFrame = playerType.slamHitFrame;
            baseDamage = playerType.slamDamage;
            force = playerType.slamForce;
            copyForce = force;
            break;

        default:
            return false;
        }
        int total = baseDamage + weaponAttack;
        // damage is dealt only on the animation's trigger frame
        if(view.getItemAt() == triggerFrame)
        {
            SpriteManager.getInstance().addSprite((byte)effectType, getDirection(), getPosX(), getPosY());
            if(getItemMode() == 1)
                total += total * activeItem.getCount();
            int scaled = (total * playerType.damagePercent) / 100;
            Rect rect = new Rect();
            view.loadPlacementAt(rect, 0);
            // copyForce equals force in every case above. Boss copies get pierce in a different
            // argument position than the actors do.
            boolean hitActors = tryHitAll(GameManager.getInstance().actors, rect, scaled, force, false, pierce, true, breakGuard);
            boolean hitCopies = tryHitAll(GameManager.getInstance().bossCopies, rect, scaled, copyForce, pierce, false, false, false);
            boolean hitBoss = tryHit(GameManager.getInstance().currentBoss, rect, scaled, force, false, pierce);
            if(hitActors || hitCopies || hitBoss)
            {
                // Only stage 13 sets shake, so only that stage shakes the screen on a hit.
                if(shake != 0)
                    GameStateManager.getInstance().shakeScreen(1, false);
                incrementCombo();
                playBattleSound();
                return true;
            }
            boolean hitScenes = tryHitAll(LevelData.getInstance().gates, rect, scaled, force, false, false, false, false);
            boolean hitSpawners = tryHitAll(LevelData.getInstance().spawners, rect, scaled, force, false, false, false, false);
            if(hitScenes || hitSpawners)
            {
                playBattleSound();
                return true;
            }
        }
        return false;
    }

    /**
     * A removed, inactive or casting combatant takes no hits.
     */
    public boolean canBeHit()
    {
        return isActive() && !removed && !casting;
    }

    public boolean wantsHitEffect(int side)
    {
        return false;
    }

    /**
     * At the last frame of death state 34, the death is counted, state 35 is entered and die.mid
     * plays. The next update in state 35 marks the combatant removed.
     */
    private void checkDeath()
    {
        if(view.isLast())
        {
            deathCounter.increase(1);
            setStateKeepDirection((byte)35);
            GameStateManager.playMusic("die.mid", 1);
        }
    }

    /**
     * Looks for footing in this order: crumbling steps, which are set off to give way, then lanes,
     * then gates, and records the offset to follow. Without any of them, the ground keeps the
     * player, a slope snaps the player onto it, and otherwise the player starts falling. State 16
     * skips the whole check.
     */
    protected void checkFooting()
    {
        if(getState() == 16)
            return;
        footing = findOverlapping(LevelData.getInstance().crumblingSteps);
        if(footing != null)
        {
            AbstractStepScene step = (AbstractStepScene)footing;
            step.enable();
            step.startGivingWay();
            updateFootingOffset();
            return;
        }
        footing = findOverlapping(LevelData.getInstance().lanes);
        if(footing != null)
        {
            updateFootingOffset();
            return;
        }
        footing = findOverlapping(LevelData.getInstance().gates);
        if(footing != null)
        {
            updateFootingOffset();
            return;
        }
        if(isOnGround())
        {
            footing = null;
            return;
        }
        if(isOnSlope())
        {
            snapToSlope(false, true);
            footing = null;
            return;
        }
        startFall();
        // While in 33, 34 or 35, falling keeps the current animation instead of switching to fall
        // state 21.
        if(!isBlocked())
            setStateKeepDirection((byte)21);
    }

    /**
     * Landing in mode 1 or 14 restores both jumps. Going airborne in mode 2 drops the footing so
     * followFooting stops pulling the player.
     */
    public void setMode(byte mode)
    {
        super.setMode(mode);
        switch(mode)
        {
        case 1: // '\001'
        case 14: // '\016'
            jumpCount = 0;
            break;

        case 2: // '\002'
            footing = null;
            break;

        default:
            return;
        }
    }

    /**
     * States 17 and 18 use airBoxFrame and every other state uses groundBoxFrame.
     */
    private void updateBodyBox(byte state)
    {
        short boxFrame = playerType.groundBoxFrame;
        if(isAirState(state))
            boxFrame = playerType.airBoxFrame;
        setBodyFromFrame(boxFrame);
    }

    public boolean isLocked()
    {
        return isAirState(getState());
    }

    private boolean isAirState(byte state)
    {
        return state == 17 || state == 18;
    }

    /**
     * The box is centred horizontally on the feet point and extends upward. A body 20 wide and 40
     * tall gives (-10, -40, 20, 40). playerType must be set first.
     */
    private void initHitBoxes()
    {
        bodyRect = new Rect();
        hitBox = new Rect(-(playerType.bodyWidth >> 1), -playerType.bodyHeight, playerType.bodyWidth, playerType.bodyHeight);
    }

    public void initSearchRects()
    {
        searchRect = new Rect();
        searchRange = new Rect(-(playerType.searchWidth >> 1), -playerType.searchHeight, playerType.searchWidth, playerType.searchHeight);
    }

    /**
     * Returns the same Rect each time, refilled from searchRange at the current position, so the
     * next call overwrites it.
     */
    public Rect getSearchRect()
    {
        copyBounds(searchRect, searchRange);
        return searchRect;
    }

    protected void updateFootingOffset()
    {
        footingDx = getPosX() - footing.getPosX();
        footingDy = getPosY() - footing.getPosY();
    }

    /**
     * Moves the player by as much as the footing moved, keeping the stored offset. Against a wall
     * on side 3 or 4, it pushes 10 away instead. Both moves are capped by the collision checks, so
     * if the footing moved 3 right, dx is 3 unless a solid tile is closer.
     */
    public void followFooting()
    {
        if(footing != null)
        {
            int targetKind = getWallSide();
            int dx;
            if(targetKind == 3)
                dx = 10;
            else
            if(targetKind == 4)
                dx = -10;
            else
                dx = (footing.getPosX() + footingDx) - getPosX();
            dx = Math.min(dx, clampXToSolid(dx));
            int dy = (footing.getPosY() + footingDy) - getPosY();
            dy = Math.min(dy, scoreB(dy));
            shiftBy(dx, dy);
        }
    }

    /**
     * Every leap, scripted ones included, adds a jump and clears the three jump keys from the
     * shared key state.
     */
    public void leap(int amount, int side)
    {
        super.leap(amount, side);
        jumpCount++;
        BaseCanvas.keyState.clearKeysMask(jumpLeftKey | jumpRightKey | jumpMask);
    }

    public boolean acceptsKnockDown()
    {
        return true;
    }

    /**
     * Inactive combatants are not knocked down. Otherwise the player is thrown back and enters
     * state 50. updateInAir lands that into 51, which counts down knockdownTicks before 52.
     */
    public void knockDown()
    {
        if(!isActive())
            return;
        leapBack(playerType.knockBackX, playerType.knockBackY);
        changeState((byte)50, getDirection());
    }

    /**
     * Walking off an edge counts as the first jump, so only one air jump remains after it.
     */
    protected void startFall()
    {
        super.startFall();
        jumpCount++;
    }

    /**
     * Holding jump weakens gravity by jumpLift, or by guardJumpLift while guarding, except in
     * states 33 to 35. With gravity 4 and a lift of 2, the fall accelerates by 2. Next it tries a
     * ledge grab unless in state 46. Then it picks the airborne state set from the state and
     * jumpCount.
     */
    public void updateInAir()
    {
        byte state = getState();
        int airGravity = Actor.gravity;
        if(!isBlocked() && isJumpHeld())
            if(guarding)
                airGravity += -playerType.guardJumpLift;
            else
                airGravity += -playerType.jumpLift;
        setGravity(airGravity, Actor.maxFallSpeed);
        advance();
        if(isNotRetreat())
        {
            Point ledge = findGrabLedge();
            if(ledge != null)
            {
                setSpeedX(0);
                setSpeedY(0);
                setMode((byte)1);
                setPosX(ledge.x);
                setPosY(ledge.y);
                changeState((byte)45, getDirection());
                return;
            }
        }
        if(state == 50)
        {
            updateAirborne((byte)50, (byte)50, (byte)51);
        } else
        if(state == 37)
            updateAirborne((byte)37, (byte)37, (byte)37);
        else
        if(jumpCount == 2)
        {
            // On the second jump, states 77, 21 and 19 are used and no further air jump is tried.
            updateAirborne((byte)77, (byte)21, (byte)19);
        } else
        {
            updateAirborne((byte)20, (byte)21, (byte)6);
            // Only the first jump, while rising or falling in states 20 and 21, can turn into an
            // air jump into state 77.
            if(state == 20 || state == 21)
                if(tryAirJump())
                    setStateKeepDirection((byte)77);
        }
    }

    /**
     * Besides the plain jump key, only the diagonal jump key for the current facing counts as
     * held.
     */
    private boolean isJumpHeld()
    {
        boolean result = false;
        byte side = getDirection();
        if(side == 3)
        {
            if(BaseCanvas.keyState.wasHeld(jumpMask | jumpLeftKey))
                result = true;
        } else
        if(side == 4)
            if(BaseCanvas.keyState.wasHeld(jumpMask | jumpRightKey))
                result = true;
        return result;
    }

    protected boolean isBlocked()
    {
        byte state = getState();
        return state == 33 || state == 34 || state == 35;
    }

    public void refillMana()
    {
        mana.reset();
    }

    public void setMana(int value)
    {
        mana.setValue(value);
    }

    /**
     * Gaining mana can unlock weapons of kind 1 whose manaCost is now met.
     */
    public void addMana(int amount)
    {
        mana.increase(amount);
        unlockReadyWeapons();
    }

    public void addGold(int amount)
    {
        goldCollected += amount;
        gold.increase(amount);
    }

    public void spendGold(int amount)
    {
        gold.decrease(amount);
    }

    /**
     * Raises the running combo and its peak, and logs the new count.
     */
    public void incrementCombo()
    {
        comboCount++;
        if(comboCount > maxComboCount)
            maxComboCount = comboCount;
        comboHistory.addElement(new Integer(comboCount));
    }

    public void setComboCount(int count)
    {
        comboCount = count;
        comboHistory.removeAllElements();
    }

    /**
     * Starts a script step according to its kind. Kinds 100 and 109 both start a walk. Kinds
     * without a case do nothing.
     */
    public void onEnter(Step step)
    {
        switch(step.kind)
        {
        case 100: // 'd'
        case 109: // 'm'
            startWalkStep(step);
            break;

        case 101: // 'e'
            enterJumpStep(step);
            break;

        case 102: // 'f'
            enterPassStep(step);
            break;

        case 104: // 'h'
            enterStandStep(step);
            break;

        case 108: // 'l'
            enterReadyStep(step);
            break;

        case 110: // 'n'
            enterStateStep(step);
            break;

        case 111: // 'o'
            enterSkipStep(step);
            break;

        case 112: // 'p'
            enterHoldStep(step);
            break;

        case 113: // 'q'
            setCountdown(step);
            break;

        case 115: // 's'
            enterPoseStep(step);
            break;

        default:
            break;
        }
    }

    /**
     * Called each tick of a step. It ticks the frame and clears the change flag as update does,
     * then runs the kind's check. advanceAnimation receives whether the step finished. Kinds
     * without a case never finish here.
     */
    public boolean canLeave(Step step)
    {
        tickFrame();
        setStateChanged(false);
        boolean done = false;
        switch(step.kind)
        {
        case 101: // 'e'
            done = handleJumpStep(step);
            break;

        case 102: // 'f'
            done = isPassStepDone(step);
            break;

        case 104: // 'h'
            done = isViewDone(step);
            break;

        case 108: // 'l'
            done = checkViewReady(step);
            break;

        case 109: // 'm'
            done = handleWalkStep(step);
            break;

        case 110: // 'n'
            done = handleStateStep(step);
            break;

        case 111: // 'o'
            done = isSkipStepDone(step);
            break;

        case 112: // 'p'
            done = handleWaitStep(step);
            break;

        case 113: // 'q'
            done = tickCountdown(step);
            break;

        case 115: // 's'
            done = checkViewDone(step);
            break;

        default:
            break;
        }
        advanceAnimation(done);
        return done;
    }

    /**
     * Builds a kind 109 walk step whose args are target x, target y and speed.
     */
    public Step createWalkStep(int targetX, int targetY, int speed)
    {
        Step step = new Step();
        step.kind = 109;
        step.args = new int[3];
        step.args[0] = targetX;
        step.args[1] = targetY;
        step.args[2] = speed;
        return step;
    }

    /**
     * Acts only on the ground in mode 1. It faces the target x, with an equal x counting as facing
     * right (4), and enters walk state 9.
     */
    protected void startWalkStep(Step step)
    {
        if(getMode() == 1)
        {
            int x = getPosX();
            int y = getPosY();
            int side = x <= step.args[0] ? 4 : 3;
            setPos(x, y);
            setStates((byte)9, (byte)side);
        }
    }

    /**
     * Walks until stepToward reaches the target, then stands and snaps exactly onto the target. In
     * the air it falls, and on landing it restarts the walk so the facing is worked out again.
     */
    protected boolean handleWalkStep(Step step)
    {
        boolean done = false;
        switch(getMode())
        {
        case 1: // '\001'
        case 14: // '\016'
            int targetX = step.args[0];
            int targetY = step.args[1];
            done = stepToward(targetX, targetY, step.args[2]);
            if(done)
            {
                setStateKeepDirection((byte)6);
                setPos(targetX, targetY);
            }
            checkFooting();
            break;

        case 2: // '\002'
            updateFall();
            if(getMode() == 1)
                startWalkStep(step);
            break;

        default:
            break;
        }
        refreshIfAlive();
        return done;
    }

    private void refreshIfAlive()
    {
        if(isActive())
        {
            tickBlink(true);
            takeHazardDamage();
        }
    }

    private void updateFall()
    {
        setGravity(Actor.gravity, Actor.maxFallSpeed);
        advance();
        updateAirborne((byte)20, (byte)21, (byte)6);
    }

    /**
     * Only x is tested. Facing 4 from x 100 at speed 6 toward 110 reaches 106 and then 112, which
     * counts as done. handleWalkStep then snaps to 110. A wall that stops the move keeps it
     * unfinished.
     */
    private boolean stepToward(int targetX, int targetY, int speed)
    {
        boolean done = false;
        byte facing = getDirection();
        moveXUntilBlocked(Actor.applyDirSign(speed, facing), 1);
        int x = getPosX();
        if(facing == 4)
        {
            if(x >= targetX)
                done = true;
        } else
        if(facing == 3 && x <= targetX)
            done = true;
        return done;
    }

    /**
     * args[0] is the facing and args[2] and args[3] go to leap. handleJumpStep reads args[1] and
     * args[4].
     */
    private void enterJumpStep(Step step)
    {
        byte side = (byte)step.args[0];
        int stepX = step.args[2];
        int stepY = step.args[3];
        setStates((byte)20, side);
        leap(stepX, stepY);
    }

    /**
     * A positive args[4] is a landing y: reaching it forces the landing there. The step also ends
     * once vertical speed reaches args[1], or on landing. When it is already on the ground it ends
     * at once and checks footing only if no landing y was given.
     */
    private boolean handleJumpStep(Step step)
    {
        boolean done = false;
        int duration = step.args[4];
        switch(getMode())
        {
        case 1: // '\001'
            done = true;
            if(duration <= 0)
                checkFooting();
            break;

        case 2: // '\002'
            updateFall();
            if(duration > 0 && getPosY() >= duration)
            {
                setPosY(duration);
                setMode((byte)1);
            }
            if(getSpeedY() >= step.args[1])
                done = true;
            if(getMode() == 1)
                done = true;
            break;

        default:
            break;
        }
        refreshIfAlive();
        return done;
    }

    private void enterPassStep(Step step)
    {
    }

    private boolean isPassStepDone(Step step)
    {
        return false;
    }

    private void enterSkipStep(Step step)
    {
    }

    private boolean isSkipStepDone(Step step)
    {
        return false;
    }

    /**
     * Plays the state in args[0]. handleStateStep runs strikeAtHitFrame, so a scripted attack
     * state still deals damage.
     */
    private void enterStateStep(Step step)
    {
        setStateKeepDirection((byte)step.args[0]);
    }

    /**
     * Ends at the animation's last frame with the player back in state 6. args[1] equal to 1 also
     * keeps footing checked.
     */
    private boolean handleStateStep(Step step)
    {
        boolean done = false;
        switch(getMode())
        {
        case 1: // '\001'
            strikeAtHitFrame();
            if(view.isLast())
            {
                setStateKeepDirection((byte)6);
                done = true;
            }
            if(step.args[1] == 1)
                checkFooting();
            break;

        case 2: // '\002'
            updateFall();
            break;

        default:
            break;
        }
        refreshIfAlive();
        return done;
    }

    private void enterHoldStep(Step step)
    {
    }

    /**
     * Ends at the last frame of whatever animation is playing and returns to state 6.
     */
    private boolean handleWaitStep(Step step)
    {
        boolean done = false;
        if(view.isLast())
        {
            setStateKeepDirection((byte)6);
            done = true;
        }
        return done;
    }

    /**
     * A count of 3 makes tickCountdown finish on its third call. A count of 0 or less never
     * finishes.
     */
    private void setCountdown(Step step)
    {
        countdownTicks = (short)step.args[0];
    }

    private boolean tickCountdown(Step step)
    {
        boolean done = false;
        if(countdownTicks > 0)
        {
            countdownTicks--;
            if(countdownTicks == 0)
                done = true;
        }
        return done;
    }

    private void enterStandStep(Step step)
    {
        setStateKeepDirection((byte)7);
    }

    private boolean isViewDone(Step step)
    {
        boolean done = false;
        if(view.isLast())
            done = true;
        return done;
    }

    private void enterPoseStep(Step step)
    {
        setStateKeepDirection((byte)8);
    }

    private boolean checkViewDone(Step step)
    {
        boolean done = false;
        if(view.isLast())
            done = true;
        return done;
    }

    private void enterReadyStep(Step step)
    {
        setStateKeepDirection((byte)6);
    }

    private boolean checkViewReady(Step step)
    {
        boolean done = false;
        if(view.isLast())
            done = true;
        return done;
    }

    /**
     * Paused while casting. An item buff ends on the tick itemTicks reaches 0.
     */
    private void tickItemBuff()
    {
        if(isCasting())
            return;
        if(itemMode != 0 && itemTicks > 0)
        {
            itemTicks--;
            if(itemTicks == 0)
                endItemBuff();
        }
    }

    /**
     * Weapon damage 8 with count 3 becomes 24, because the difference of 16 is added.
     */
    private void applyItemDamageBonus(PropType item)
    {
        int boosted = weapon.getDamage() * item.getCount();
        weapon.addDamage(boosted - weapon.getDamage());
    }

    private void applyItemShotBonus(PropType item)
    {
        weapon.addShots(item.getCost(weapon.data.id));
    }

    /**
     * Undoes the weapon side of the current buff and clears all buff fields.
     */
    public void endItemBuff()
    {
        switch(itemMode)
        {
        case 1: // '\001'
            if(hasWeapon())
                weapon.releaseShot();
            break;

        case 2: // '\002'
            if(hasWeapon())
                weapon.resetShots();
            break;

        default:
            break;
        }
        itemMode = 0;
        activeItem = null;
        itemTicks = 0;
    }

    public byte getItemMode()
    {
        return itemMode;
    }

    public void addWeapon(Weapon box)
    {
        weapons.addElement(box);
    }

    /**
     * A newly equipped weapon gets the running item buff applied again. The three skill slots are
     * set from the weapon id, and an id not listed leaves slotSkills as it was.
     */
    public void setWeapon(Weapon box)
    {
        super.setWeapon(box);
        weaponAttack = box.data.attack;
        switch(itemMode)
        {
        case 1: // '\001'
            applyItemDamageBonus(activeItem);
            break;

        case 2: // '\002'
            applyItemShotBonus(activeItem);
            break;

        default:
            break;
        }
        if(box.data.id == WeaponType.CUI_XIAO)
            slotSkills = new byte[] {-1, 0, 1};
        else
        if(box.data.id == WeaponType.JING_XIE)
        {
            slotSkills = new byte[] {-1, 2, 3};
        } else
        {
            if(box.data.id == WeaponType.HUO_CHAN)
                slotSkills = new byte[] {4, -1, -1};
        }
    }

    public void clearWeapons()
    {
        weapons.removeAllElements();
    }

    /**
     * weaponId must be in weapons: findWeapon returns null otherwise, and setWeapon reads
     * box.data.
     */
    public void equipWeapon(int weaponId, boolean updateHud)
    {
        Weapon box = findWeapon(weaponId);
        setWeapon(box);
        ItemListScreen.getInstance().refreshIcons();
        if(updateHud) {
            BattleHud hud = BattleHud.getInstance();
            hud.setWeapon(box.data.id);
        }
    }

    public Weapon findWeapon(int weaponId)
    {
        int count = weapons.size();
        for(int i = 0; i < count; i++)
        {
            Weapon box = (Weapon)weapons.elementAt(i);
            if(box.data.id == weaponId)
                return box;
        }
        return null;
    }

    /**
     * The index must be inside weapons. Only a weapon of kind 0 that is not already equipped can
     * be switched to.
     */
    public boolean tryEquipWeapon(int index)
    {
        Weapon box = (Weapon)weapons.elementAt(index);
        if(box != null)
        {
            if(box == weapon)
                return false;
            if(box.getKind() != 0)
                return false;
            equipWeapon(box.data.id, true);
            return true;
        }
        return false;
    }

    /**
     * Kind 2 goes to kind 1 when obtained, and addMana later turns kind 1 into usable kind 0. The
     * weapon must already be in the list.
     */
    public void obtainWeapon(int weaponId)
    {
        Weapon box = findWeapon(weaponId);
        if(box.getKind() == 2)
        {
            box.setKind((byte)1);
            ItemListScreen.getInstance().refreshIcons();
        }
    }

    public void unlockReadyWeapons()
    {
        int count = weapons.size();
        for(int i = 0; i < count; i++)
        {
            Weapon box = (Weapon)weapons.elementAt(i);
            if(box.getKind() == 1 && mana.getValue() >= box.data.manaCost)
                unlockWeapon(box);
        }
    }

    public void unlockWeapon(Weapon box)
    {
        box.setKind((byte)0);
        ItemListScreen.getInstance().refreshIcons();
    }

    /**
     * In itemMode 2 the item stat is added, so run speed 6 with stat 2 moves 8 per tick.
     */
    private int runSpeedWithItem(int speed)
    {
        if(itemMode == 2)
            speed += activeItem.getStat();
        return speed;
    }

    /**
     * Nothing is drawn while inactive or while fadeTicks is above 0.
     */
    public void paint(Graphics g)
    {
        if(!active)
            return;
        if(fadeTicks > 0)
            return;
        super.paint(g);
    }

    public boolean hasReviveItem()
    {
        return reviveItemId != 0;
    }

    public void holdReviveItem(int itemId)
    {
        setReviveItem(itemId);
    }

    public void setReviveItem(int itemId)
    {
        reviveItemId = itemId;
    }

    /**
     * Restores health to full and consumes the item, so only one death is prevented per item.
     */
    public void reviveWithItem()
    {
        health.reset();
        reviveItemId = 0;
    }

    private void resetHitBoxes()
    {
    }

    /**
     * Stage 12 plays dahou.wav, and every other striking state plays xiaohou.wav.
     */
    private void playBattleSound()
    {
        String sound;
        if(getState() == 12)
            sound = "dahou.wav";
        else
            sound = "xiaohou.wav";
        GameStateManager.playSound(sound, 1);
    }

    public void takeDamage(int amount, boolean useAlt)
    {
        takeDamage(amount);
    }

    public void notifyCounters()
    {
        health.notifyListeners();
        mana.notifyListeners();
        gold.notifyListeners();
        resetHitBoxes();
    }

    /**
     * Route -1 means the default entry from readState. Every layer places the player the same way:
     * standing in state 7 with the entry's facing, in mode 1.
     */
    public void handleEvent(int routeId)
    {
        int entryId = routeId == -1 ? defaultEntryId : routeId;
        SpawnPoint entry = LevelData.getInstance().findSpawnPoint(entryId);
        switch(entry.layer)
        {
        case 1: // '\001'
            placeAt(entry.cellX, entry.cellY);
            setStates((byte)7, entry.facing);
            setMode((byte)1);
            break;

        default:
            placeAt(entry.cellX, entry.cellY);
            setStates((byte)7, entry.facing);
            setMode((byte)1);
            break;
        }
        setPosXY(getPosX(), getPosY());
        LevelData.getInstance().isFlagSet(entry.triggerId);
    }

    /**
     * Builds a new-game record from the first player type with full health and mana, no money, and
     * three weapons. The first weapon is usable and equipped, and the other two are kind 2, which
     * needs obtainWeapon and enough mana before they can be equipped.
     */
    public static SaveRecord createDefaultRecord()
    {
        PlayerType defaultEntry = GameManager.getInstance().playerTypes[0];
        SaveRecord record = new SaveRecord();
        record.mapId = 1;
        record.stageId = 1;
        record.maxHp = defaultEntry.baseHealth;
        record.hp = defaultEntry.baseHealth;
        record.maxMana = defaultEntry.baseMana;
        record.mana = defaultEntry.baseMana;
        record.money = 0;
        record.weaponIds = new int[3];
        record.weaponIds[0] = WeaponType.CUI_XIAO;
        record.weaponIds[1] = WeaponType.JING_XIE;
        record.weaponIds[2] = WeaponType.HUO_CHAN;
        record.weaponKinds = new byte[3];
        record.weaponKinds[0] = 0;
        record.weaponKinds[1] = 2;
        record.weaponKinds[2] = 2;
        record.weaponId = WeaponType.CUI_XIAO;
        record.reviveItemId = 0;
        return record;
    }

    /**
     * Writes back what applyRecord reads for counters, weapons and the revive item, together with
     * the current map and stage. A weapon must be equipped.
     */
    public SaveRecord captureRecord()
    {
        GameStateManager stateManager = GameStateManager.getInstance();
        SaveRecord record = new SaveRecord();
        record.mapId = stateManager.mapId;
        record.stageId = stateManager.stageId;
        record.maxHp = health.getLimit();
        record.hp = health.getValue();
        record.maxMana = mana.getLimit();
        record.mana = mana.getValue();
        record.money = gold.getValue();
        int count = weapons.size();
        record.weaponIds = new int[count];
        record.weaponKinds = new byte[count];
        for(int i = 0; i < count; i++)
        {
            record.weaponIds[i] = ((Weapon)weapons.elementAt(i)).data.id;
            record.weaponKinds[i] = ((Weapon)weapons.elementAt(i)).getKind();
        }

        record.weaponId = weapon.data.id;
        record.reviveItemId = reviveItemId;
        return record;
    }

    /**
     * No ledge can be grabbed or climbed in mode 14.
     */
    public boolean canGrabLedge()
    {
        return getMode() != 14;
    }

    /**
     * Works only while the player's cell and the cell below are empty. It scans the next column up
     * from ledgeScanStart to before ledgeScanEnd for a solid tile of type 1 with an empty tile
     * above it. Cells are 16 pixels, so facing right from cell (5, 10) with a hit at i = 2 returns
     * x 104 and y 128, centred on the cell and on its top edge.
     */
    public Point findGrabLedge()
    {
        if(!canGrabLedge())
            return null;
        int cellX = getCellX();
        int cellY = getCellY();
        int offsetX = 1;
        if(direction == 3)
            offsetX = -1;
        int above = Actor.world.getTileType(cellX, cellY);
        int below = Actor.world.getTileType(cellX, cellY + 1);
        if(above != 0 || below != 0)
            return null;
        // scan upward in the next column for a ledge with free space above it
        for(int i = playerType.ledgeScanStart; i < playerType.ledgeScanEnd; i++)
        {
            if(Actor.world.getTileType(cellX + offsetX, cellY - i) == 1 && Actor.world.getTileType(cellX + offsetX, cellY - i - 1) == 0)
            {
                ledgePoint.y = cellY - i << 4;
                ledgePoint.x = (cellX + offsetX << 4) + 8;
                return ledgePoint;
            }
        }
        return null;
    }

    /**
     * The tile two rows up in the facing column must be type 1 or 5 with an empty tile above it.
     * From cell (5, 10) facing right, that returns x 104 and y 128.
     */
    public Point findClimbLedge()
    {
        if(!canGrabLedge())
            return null;
        int cellX = getCellX();
        int cellY = getCellY();
        int offsetX = 1;
        if(direction == 3)
            offsetX = -1;
        int front = Actor.world.getTileType(cellX + offsetX, cellY - 2);
        if(front != 1 && front != 5)
            return null;
        if(Actor.world.getTileType(cellX + offsetX, (cellY - 2) - 1) == 0)
        {
            ledgePoint.y = cellY - 2 << 4;
            ledgePoint.x = (cellX + offsetX << 4) + 8;
            return ledgePoint;
        } else
        {
            return null;
        }
    }

    private boolean isNotRetreat()
    {
        return getState() != 46;
    }

    /**
     * The slot must hold a skill, as trySkill checks. Too little mana shows floating text and
     * fails. Mana is deducted only when useSkill succeeds, and skills 2 to 4 also open the skill
     * screen.
     */
    public boolean trySpendAndUse(int slot)
    {
        boolean used = false;
        byte skillId = slotSkills[slot];
        int cost = skillCosts[skillId];
        if(mana.getValue() < cost)
        {
            FloatingTextPool.spawn("\u6CD5\u529B\u4E0D\u8DB3", getPosX(), getPosY() - getBoundsB().height);
            return false;
        }
        used = useSkill(skillId);
        if(used)
        {
            switch(skillId)
            {
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                GameStateManager.getInstance().startSkillScreen();
                break;

            default:
                break;
            }
            mana.decrease(skillCosts[skillId]);
        }
        return used;
    }

    /**
     * Skill 0 locks onto an on-screen target and fails with floating text when there is none.
     * Skill 1 starts state 71. Skill 2 needs at least one on-screen actor. Skills 3 and 4 always
     * start. Skills 0 and 1 are then stepped by update through updateSkill0 and updateSkill1, and
     * skills 2 to 4 by updateActiveSkill.
     */
    public boolean useSkill(byte skillId)
    {
        switch(skillId)
        {
        case 0: // '\0'
            findLockTarget();
            if(lockedTarget != null)
            {
                faceToward(lockedTarget);
                lockedTarget.onLoad(true);
                changeState((byte)101, getDirection());
                casting = true;
                return true;
            }
            FloatingTextPool.spawn("\u6CA1\u6709\u76EE\u6807", getPosX(), getPosY() - getBoundsB().height);
            return false;

        case 1: // '\001'
            changeState((byte)71, getDirection());
            casting = true;
            return true;

        case 2: // '\002'
            targets = GameManager.getInstance().collectActorsIn(GameStateManager.getInstance().layout.toScreenRect());
            if(targets.size() != 0)
            {
                casting = true;
                stopBlinking();
                SpriteManager.getInstance().addSprite((byte)67, getDirection(), getPosX(), getPosY() - getBoundsB().height / 2);
                changeState((byte)80, getDirection());
                break;
            }
            FloatingTextPool.spawn("\u6CA1\u6709\u76EE\u6807", getPosX(), getPosY() - getBoundsB().height);
            return false;

        case 3: // '\003'
            casting = true;
            stopBlinking();
            nearbyUnits = GameManager.getInstance().collectActorsIn(GameStateManager.getInstance().layout.toScreenRect());
            changeState((byte)91, getDirection());
            break;

        case 4: // '\004'
            casting = true;
            stopBlinking();
            targets = GameManager.getInstance().collectActorsIn(GameStateManager.getInstance().layout.toScreenRect());
            changeState((byte)93, getDirection());
            break;

        default:
            return false;
        }
        activeSkill = skillId;
        return true;
    }

    /**
     * Walks the list from its end and keeps the last active actor. When none is found,
     * lockedTarget is left as it was.
     */
    private void findLockTarget()
    {
        Vector list = GameManager.getInstance().collectActorsIn(GameStateManager.getInstance().layout.toScreenRect());
        for(int i = list.size() - 1; i >= 0; i--)
        {
            Creature target = (Creature)list.elementAt(i);
            if(target.isActive())
            {
                lockedTarget = target;
                break;
            }
        }

    }

    /**
     * Updates all sprites and then the active skill. The view is advanced only when the state did
     * not change, and gameplay resumes on the tick the skill finishes.
     */
    public void updateActiveSkill()
    {
        setStateChanged(false);
        boolean done = false;
        SpriteManager.getInstance().updateAll();
        switch(activeSkill)
        {
        case 2: // '\002'
            done = updateSkill2();
            break;

        case 3: // '\003'
            done = updateSkill3();
            break;

        case 4: // '\004'
            done = updateSkill4();
            break;

        default:
            break;
        }
        if(!isStateChanged())
            view.advance();
        if(done)
            GameStateManager.getInstance().resumePlay();
    }

    /**
     * In 101, the last frame moves to 102 and puts sprite 59 on the target. In 102, the target is
     * held in its hit state for 15 ticks and then takes skillDamage[0]. In 103, the last frame
     * ends the cast, returns the player to state 6 and resets the HUD. It returns true only on
     * that final tick.
     */
    public boolean updateSkill0()
    {
        switch(getState())
        {
        case 101: 
            if(view.isLast())
            {
                changeState((byte)102, getDirection());
                SpriteManager.getInstance().addSpriteFromSource((byte)59, lockedTarget.getDirection(), lockedTarget);
                castFrames = 0;
            }
            break;

        case 102: 
            castFrames++;
            lockedTarget.reset();
            if(castFrames >= 15)
            {
                SpriteManager.getInstance().removeSprites(59);
                changeState((byte)103, getDirection());
                lockedTarget.onSelect(false);
                lockedTarget.onLoad(false);
                lockedTarget.takeHit(playerType.skillDamage[0]);
                lockedTarget.spawnHitEffect(playerType.skillDamage[0]);
                lockedTarget = null;
            }
            break;

        case 103: 
            if(view.isLast())
            {
                setStateKeepDirection((byte)6);
                BattleHud.getInstance().reset();
                casting = false;
                return true;
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * A projectile, sprite 49, is fired with the skill's damage and knockback on the frame whose
     * item is 83. The cast ends at the last frame.
     */
    public boolean updateSkill1()
    {
        if(view.getItemAt() == 83)
        {
            Effect shot = SpriteManager.getInstance().addSprite((byte)49, getDirection(), getPosX(), getPosY());
            shot.setDamage(playerType.skillDamage[1]);
            shot.setKnockBack(playerType.skillForce[1]);
        }
        if(view.isLast())
        {
            changeState((byte)6, getDirection());
            BattleHud.getInstance().reset();
            casting = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * States run 80, 85, 81, 82, 83, 84. Each waits for its screen-centred sprite to vanish or its
     * animation to end. State 82 visits one target per animation, and state 83 freezes every
     * target until sprite 63 is gone. State 84 counts fadeTicks from 5 down to 0, restarts its
     * animation, then on the last frame hits all targets and ends.
     */
    public boolean updateSkill2()
    {
        switch(getState())
        {
        case 80: // 'P'
            if(SpriteManager.getInstance().getSprites(67).size() == 0)
            {
                int destX = GameStateManager.getInstance().layout.fromScreenX(ScreenMetrics.halfWidth);
                int destY = GameStateManager.getInstance().layout.fromScreenY(ScreenMetrics.halfHeight);
                SpriteManager.getInstance().addSprite((byte)74, getDirection(), destX, destY);
                changeState((byte)85, getDirection());
            }
            break;

        case 85: // 'U'
            if(SpriteManager.getInstance().getSprites(74).size() == 0)
                changeState((byte)81, getDirection());
            break;

        case 81: // 'Q'
            if(view.isLast())
            {
                changeState((byte)82, getDirection());
                targetIndex = 0;
                selectNextTarget();
            }
            break;

        case 82: // 'R'
            if(view.isLast())
            {
                // Cleared first so that an unchanged null after selectNextTarget shows the targets
                // have run out.
                lockedTarget = null;
                selectNextTarget();
                if(lockedTarget == null)
                {
                    changeState((byte)83, getDirection());
                    int destX = GameStateManager.getInstance().layout.fromScreenX(ScreenMetrics.halfWidth);
                    int destY = GameStateManager.getInstance().layout.fromScreenY(ScreenMetrics.halfHeight);
                    SpriteManager.getInstance().addSprite((byte)63, getDirection(), destX, destY);
                    targetIndex = 0;
                }
            }
            break;

        case 83: // 'S'
            int count = targets.size();
            for(int i = 0; i < count; i++)
            {
                Actor target = (Creature)targets.elementAt(i);
                target.reset();
                target.view.advance();
            }

            if(SpriteManager.getInstance().getSprites(63).size() == 0)
            {
                SpriteManager.getInstance().removeSprites(63);
                changeState((byte)84, getDirection());
                fadeTicks = 5;
                SpriteManager.getInstance().addSprite((byte)61, getDirection(), 0, 0);
            }
            break;

        case 84: // 'T'
            if(fadeTicks == 0)
            {
                changeState((byte)84, getDirection());
                fadeTicks--;
            }
            if(fadeTicks < 0)
            {
                if(view.isLast())
                {
                    setStateKeepDirection((byte)6);
                    hitAll(playerType.skillDamage[3], playerType.skillForce[3], targets, false);
                    targets.removeAllElements();
                    casting = false;
                    BattleHud.getInstance().reset();
                    return true;
                }
            } else
            {
                fadeTicks--;
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * In 91, sprite 50 spawns on item frame 83. At the last frame, sprite 51 is placed 40 pixels
     * in front, looping, and state 92 starts. State 92 waits until that effect is removed, then
     * hits targets with knockdown and ends.
     */
    public boolean updateSkill3()
    {
        switch(getState())
        {
        case 91: // '['
            if(view.getItemAt() == 83)
                effectMain = SpriteManager.getInstance().addSprite((byte)50, getDirection(), getPosX(), getPosY());
            if(view.isLast())
            {
                SpriteManager.getInstance().removeSprites(50);
                effectMain = null;
                changeState((byte)92, getDirection());
                int offset = getDirection() == 4 ? 40 : -40;
                effectMain = SpriteManager.getInstance().addSprite((byte)51, getDirection(), getPosX() + offset, getPosY());
                effectMain.setLoops(-1);
                effectMain.begin(48, ScreenMetrics.screenWidth);
            }
            break;

        case 92: // '\\'
            if(effectMain.isRemoved())
            {
                effectMain = null;
                changeState((byte)6, getDirection());
                casting = false;
                hitAll(playerType.skillDamage[3], playerType.skillForce[3], targets, true);
                lockedTarget = null;
                targets.removeAllElements();
                nearbyUnits.removeAllElements();
                BattleHud.getInstance().reset();
                return true;
            }
            break;

        default:
            break;
        }
        if(lockedTarget != null)
            lockedTarget.view.advance();
        return false;
    }

    /**
     * States run 93, 96, 97, 94, 95. State 93 spawns screen-space sprite 66 on item frame 91. Each
     * later state waits until the effect in effectSub is removed and then spawns the next one.
     * State 95 finally hits all targets with knockdown and ends the cast.
     */
    public boolean updateSkill4()
    {
        switch(getState())
        {
        case 93: // ']'
            if(view.getItemAt() == 91)
            {
                changeState((byte)96, getDirection());
                int destX = ScreenMetrics.halfWidth;
                int destY = ScreenMetrics.halfHeight;
                effectSub = SpriteManager.getInstance().addSprite((byte)66, getDirection(), destX, destY);
                effectSub.setScreenSpace(true);
            }
            break;

        case 94: // '^'
            if(effectSub.isRemoved())
            {
                changeState((byte)95, getDirection());
                effectSub = SpriteManager.getInstance().addSprite((byte)61, getDirection(), 0, 0);
            }
            break;

        case 95: // '_'
            if(effectSub.isRemoved())
            {
                changeState((byte)6, getDirection());
                effectSub = null;
                casting = false;
                hitAll(playerType.skillDamage[4], playerType.skillForce[4], targets, true);
                targets.removeAllElements();
                BattleHud.getInstance().reset();
                return true;
            }
            break;

        case 96: // '`'
            if(effectSub.isRemoved())
            {
                changeState((byte)97, getDirection());
                int destX = ScreenMetrics.halfWidth;
                int destY = ScreenMetrics.halfHeight;
                Effect overlay = SpriteManager.getInstance().addSprite((byte)75, getDirection(), destX, destY);
                overlay.setScreenSpace(true);
                overlay.setLoops(-1);
                effectSub = SpriteManager.getInstance().addSprite((byte)76, getDirection(), 0, 0);
                effectSub.setCounter(10);
            }
            break;

        case 97: // 'a'
            if(effectSub.isRemoved())
            {
                SpriteManager.getInstance().removeSprites(75);
                changeState((byte)94, getDirection());
                effectSub = SpriteManager.getInstance().addSprite((byte)70, getDirection(), 0, 0);
                effectSub.setCounter(5);
                effectSub.setBounds(new Rect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight));
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * Hands out targets in list order. After the last one it leaves lockedTarget unchanged.
     */
    private void selectNextTarget()
    {
        if(targetIndex < targets.size())
        {
            lockedTarget = (Creature)targets.elementAt(targetIndex);
            targetIndex++;
        }
    }

    public void paintActiveSkill(Graphics g)
    {
        switch(activeSkill)
        {
        case 2: // '\002'
            paintSkill2(g);
            break;

        case 3: // '\003'
            paintSkill3(g);
            break;

        case 4: // '\004'
            paintSkill4(g);
            break;

        default:
            break;
        }
    }

    /**
     * In the focus states only the targets, the player and the front sprites are drawn over a
     * cleared screen. State 95 draws the whole world.
     */
    private void paintSkill4(Graphics g)
    {
        switch(getState())
        {
        case 93: 
        case 94: 
        case 96: 
        case 97: 
            Draw.clearScreen(g);
            Actor.paintVisible(g, targets);
            paint(g);
            SpriteManager.getInstance().drawFront(g);
            break;

        case 95: 
            GameStateManager.getInstance().drawWorld(g);
            break;

        default:
            break;
        }
    }

    /**
     * Both states draw the collected nearby units, the scene, the player and the skill's main
     * effect over a cleared screen.
     */
    private void paintSkill3(Graphics g)
    {
        switch(getState())
        {
        case 91: 
        case 92: 
            Draw.clearScreen(g);
            Actor.paintVisible(g, nearbyUnits);
            GameManager.getInstance().drawScene(g);
            paint(g);
            if(effectMain != null)
                effectMain.paint(g);
            break;

        default:
            break;
        }
    }

    /**
     * In state 82 the player's animation is drawn at the locked target, centred on it horizontally
     * and at its top edge, instead of at the player's own position.
     */
    private void paintSkill2(Graphics g)
    {
        switch(getState())
        {
        case 80: // 'P'
        case 81: // 'Q'
            GameStateManager.getInstance().drawWorld(g);
            break;

        case 82: // 'R'
            Draw.clearScreen(g);
            Actor.paintVisible(g, targets);
            GameManager.getInstance().drawScene(g);
            int lockX = lockedTarget.getScreenX() + lockedTarget.getBoundsA().width / 2;
            int lockY = lockedTarget.getScreenY() - lockedTarget.getBoundsA().height;
            view.drawAt(g, lockX, lockY);
            break;

        case 83: // 'S'
            Draw.clearScreen(g);
            Actor.paintVisible(g, targets);
            GameManager.getInstance().drawScene(g);
            SpriteManager.getInstance().drawBack(g);
            SpriteManager.getInstance().drawFront(g);
            break;

        case 84: // 'T'
            GameStateManager.getInstance().drawWorld(g);
            break;

        case 85: // 'U'
            Draw.clearScreen(g);
            paint(g);
            SpriteManager.getInstance().drawBack(g);
            SpriteManager.getInstance().drawFront(g);
            break;

        default:
            break;
        }
    }

    /**
     * Sets the points and starts ring state 0, which paintShield turns into the steady state 1
     * when the animation ends.
     */
    public void beginShield(int points)
    {
        setShieldPoints(points);
        setShieldAnimState((byte)0);
    }

    /**
     * 60 points fill the 19-pixel bar. Integer division rounds down, so 30 points give 9 pixels.
     */
    public void setShieldPoints(int shieldPoints)
    {
        this.shieldPoints = shieldPoints;
        shieldBarWidth = (shieldPoints * shieldBarFullWidth) / 60;
    }

    /**
     * State 3 is kept only locally, so the ring's animation index is left as it is.
     */
    private void setShieldAnimState(byte state)
    {
        if(GameStateManager.shieldRing != null && state != 3)
            GameStateManager.shieldRing.setIndex(state);
        shieldAnimState = state;
    }

    /**
     * Advances the ring states as described for shieldAnimState and draws nothing in state 3.
     * Otherwise it draws the ring, shifted 2 pixels when facing 3, and advances it. The bar is
     * drawn above the head only while points remain.
     */
    public void paintShield(Graphics g)
    {
        switch(shieldAnimState)
        {
        case 0: // '\0'
            if(GameStateManager.shieldRing.isLast())
                setShieldAnimState((byte)1);
            break;

        case 2: // '\002'
            if(GameStateManager.shieldRing.isLast())
                shieldAnimState = 3;
            break;

        case 3: // '\003'
            return;

        default:
            break;
        }
        if(GameStateManager.shieldRing != null)
        {
            int animId = GameStateManager.shieldRing.getItemAt();
            int dx = 0;
            if(getDirection() == 3)
                dx = 2;
            GameStateManager.shieldRing.drawItems(g, animId, dx, getScreenX(), getScreenY());
            GameStateManager.shieldRing.advance();
            if(shieldPoints > 0)
            {
                Draw.drawSprite(g, GameStateManager.shieldBarImage, getScreenX(), (getScreenY() - getBoundsB().height) - 8, 17);
                g.setColor(11820543);
                g.fillRect(getScreenX() - 9, (getScreenY() - getBoundsB().height) - 5, shieldBarWidth, 3);
            }
        }
    }

    /**
     * comboLength rises only when no boost is running, so a repeated boost restarts the timer
     * without stacking. With the default 4 it becomes 5, which lets the combo reach stage 14.
     */
    public void beginBoost(int duration)
    {
        if(!boostActive)
            comboLength++;
        boostActive = true;
        boostShown = false;
        boostTicks = duration;
    }

    private void endBoost()
    {
        boostActive = false;
        comboLength--;
        boostTicks = 0;
    }
}
