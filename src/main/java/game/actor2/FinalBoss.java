/*
 * Runs the last boss as a state machine. readState must run first, because onCreate and every
 * buildAttack method read bossData, which only readState sets. onCreate builds the step actions
 * and attack states, sets health to bossData.health and enters state 1. Each update advances two
 * counters and a delay countdown. onUpdate then forces state 32 or 33 when a counter reaches its
 * limit, and otherwise rotates 1→6→7→8→30→31→1. Steps of kind 517 come from createCommand and run
 * through executeDefault and defaultCheck: each plays an action, holds for a frame count with a
 * sprite out, then applies an effect to the player.
 */
package game.actor2;

import app.geom.Rect;
import app.graphics.ScreenMetrics;
import game.GameManager;
import game.GameStateManager;
import game.data.LastBossType;
import game.script.Step;
import game.ui.SpriteManager;

import java.io.DataInputStream;

/**
 * FinalBoss - 第四个首领, 最后一个
 */
public class FinalBoss extends Character {
    private Step stepHit;
    private Step stepWait;
    private Step stepFall;
    private Step stepJump;
    private Step stepSpawn;
    protected Step fourthAttackAction;
    protected Step fifthAttackAction;
    public LastBossType bossData;
    /**
     * cycleLimit and waveLimit come from the stream; cycleCounter and waveCounter rise by one per
     * update, and onUpdate zeroes each one when it reaches its limit.
     */
    public int cycleLimit;
    public int waveLimit;
    public int cycleCounter;
    public int waveCounter;
    /**
     * delayCounter is a one-shot countdown from the stream that triggers state 34 when it reaches
     * 1.
     */
    public int delayCounter;

    public void onCreate() {
        loadActions();
        buildStates();
        
        // 初始化
        health.reset();
        setMode((byte) 1);
        setStates((byte) 1, facing);
        
        // Health is reset a second time after the limit changes, so the boss starts at
        // bossData.health rather than at the earlier limit.
        health.setLimit(bossData.health);
        health.reset();
        setHitSize(hitWidth, hitHeight);
        setPos(spawnX, spawnY);
        resetFlags();
        
        setState(1);
    }

    public void loadActions() {
        super.loadActions();
        
        fourthAttackAction = makePlayAction((byte) 30);
        fifthAttackAction = makePlayAction((byte) 31);
        stepHit = makeAttackAction((byte) 33);
        // stepWait plays action 34 for 20 frames with sprite 58 out; when it ends, the player
        // takes attack1Damage.
        stepWait = createCommand((byte) 34, 20, (byte) 58);
        stepFall = makeAttackAction((byte) 35);
        stepJump = makeJumpAction((byte)36, 5, true);
        // stepSpawn plays action 39 for 50 frames with sprite 66 at screen centre; when it ends,
        // the player is put into state 34.
        stepSpawn = createCommand((byte) 39, 50, (byte) 66);
    }

    protected void buildStates() {
        super.buildStates();
        
        buildAttackOne();
        buildAttackTwo();
        buildAttackThree();
        buildAttackFour();
        buildAttackFive();
        buildAttackSix();
        buildAttackSeven();
        buildAttackEight();
    }

    private void buildAttackOne() {
        // The ActionRule id is the state id later passed to setState, and onUpdate and applyState
        // switch on that same number.
        ActionRule rule = new ActionRule(6);
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, firstAttackAction }));
        configureState(rule, true, false, bossData.attack1HitFrame, bossData.attack1Damage, bossData.attack1KnockBack, false);
        registerState(rule);
    }

    private void buildAttackTwo() {
        ActionRule rule = new ActionRule(7);
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, secondAttackAction }));
        configureState(rule, true, false, bossData.attack2HitFrame, bossData.attack2Damage, bossData.attack2KnockBack, false);
        registerState(rule);
    }

    private void buildAttackThree() {
        ActionRule rule = new ActionRule(8);
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, thirdAttackAction }));
        configureState(rule, true, false, bossData.attack3HitFrame, bossData.attack3Damage, bossData.attack3KnockBack, false);
        registerState(rule);
    }

    private void buildAttackFour() {
        ActionRule rule = new ActionRule(30);
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, fourthAttackAction }));
        configureState(rule, true, false, bossData.castHitFrame, bossData.castDamage, bossData.castKnockBack, false);
        registerState(rule);
    }

    private void buildAttackFive() {
        ActionRule rule = new ActionRule(31);
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, fifthAttackAction }));
        // The guard and jump states pass true as the last configureState argument, while attacks
        // one to four pass false.
        configureState(rule, true, false, bossData.guardHitFrame, bossData.guardDamage, bossData.guardKnockBack, true);
        registerState(rule);
    }

    private void buildAttackSix() {
        ActionRule rule = new ActionRule(32);
        // State 32 gets no configureState because its damage comes from tickCommand when stepWait
        // completes, not from a hit frame.
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, stepHit, stepWait, stepFall }));
        registerState(rule);
    }

    private void buildAttackSeven() {
        ActionRule rule = new ActionRule(33);
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, stepJump }));
        // State 33 deals its damage through the sprite that strikeAtHitFrame spawns, not through a
        // direct hit box.
        configureState(rule, true, false, bossData.jumpHitFrame, bossData.jumpDamage, bossData.jumpKnockBack, true);
        registerState(rule);
    }

    private void buildAttackEight() {
        ActionRule rule = new ActionRule(34);
        // State 34 has no hit data; its effect on the player comes from stepSpawn's completion in
        // tickCommand.
        setStateSteps(rule, chainActions(new Step[] { turnAction, approachAction, stepSpawn }));
        registerState(rule);
    }

    public void readState(DataInputStream in) throws Exception {
        super.readState(in);
        
        // The lookup uses defId, so it must follow super.readState; the three shorts after it must
        // be read in this exact order to match the stream.
        bossData = GameManager.getInstance().findBoss4Type(defId);
        cycleLimit = in.readShort();
        waveLimit = in.readShort();
        delayCounter = in.readShort();
    }

    public void update() {
        cycleCounter++;
        waveCounter++;
        
        if (delayCounter > 0) {
            delayCounter--;
        }
        
        // This fires only in the update where the countdown lands on 1: a stored 3 gives 2, then 1
        // and fires, and is then pushed to 0 so it never repeats. A stored 1 drops straight to 0
        // and never fires. If the boss is inactive on that frame, the next update drops it to 0
        // and the trigger is lost. super.update is skipped on the frame it fires.
        if (delayCounter == 1 && isActive()) {
            Step slideStep = GameStateManager.getInstance().makeRunScript(2000);
            GameStateManager.getInstance().dispatchCommand(slideStep);
            setState(34);
            delayCounter--;
        } else {
            super.update();
        }
    }

    public void strikeAtHitFrame(int damage, int knockBack) {
        if (view.getItemAt() == currentState.hitFrame) {
            // State 33 spawns sprite 60 carrying the state's damage and knockback. Every other
            // state tests placement 0 of the current frame against the player.
            if (currentState.type != 33) {
                Rect collisionRect = new Rect();
                view.loadPlacementAt(collisionRect, 0);
                tryHit(GameManager.getInstance().player, collisionRect, currentState.damage,
                        currentState.knockBack, currentState.knocksDown, false);
            } else {
                Effect sprite = SpriteManager.getInstance().addSprite(
                        (byte) 60, getDirection(), getPosX(), getPosY());
                sprite.setDamage((short) currentState.damage);
                sprite.setKnockBack((short) currentState.knockBack);
            }
        }
    }

    public void onActionEnd() {
        GameStateManager.getInstance().startCutScene(6);
    }

    public void onReset() {
        GameManager.getInstance().reset(false);
    }

    public void applyState(byte stateId, byte dir) {
        // Maps each state id to an animation index in the view. Ids not listed, such as 5 or 32,
        // leave the index unchanged, and 36 and 39 share index 24.
        switch (stateId) {
            case 1:
                view.setIndex(0);
                break;
            case 2:
                view.setIndex(1);
                break;
            case 3:
                view.setIndex(2);
                break;
            case 4:
                view.setIndex(8);
                break;
            case 6:
                view.setIndex(11);
                break;
            case 7:
                view.setIndex(12);
                break;
            case 8:
                view.setIndex(13);
                break;
            case 9:
                view.setIndex(4);
                break;
            case 30:
                view.setIndex(14);
                break;
            case 31:
                view.setIndex(15);
                break;
            case 33:
                view.setIndex(17);
                break;
            case 34:
                view.setIndex(18);
                break;
            case 35:
                view.setIndex(19);
                break;
            case 36:
            case 39:
                view.setIndex(24);
                break;
        }
        
        mirrorIfRight(dir);
    }

    public void onUpdate() {
        // The cycle check comes first, so if both counters reach their limits on the same call,
        // state 32 wins and state 33 follows on the next call. A limit of 0 or less forces that
        // state on every call.
        if (cycleCounter >= cycleLimit) {
            cycleCounter = 0;
            setState(32);
            return;
        }
        
        if (waveCounter >= waveLimit) {
            waveCounter = 0;
            setState(33);
            return;
        }
        
        // State 4 returns without any change, and any state id not listed here is kept as it is.
        switch (currentState.type) {
            case 1:
                setState(6);
                break;
            case 4:
                return;
            case 6:
                setState(7);
                break;
            case 7:
                setState(8);
                break;
            case 8:
                setState(30);
                break;
            case 30:
                setState(31);
                break;
            case 31:
                setState(1);
                break;
            case 32:
                setState(1);
                break;
            case 33:
                setState(1);
                break;
        }
    }

    public void executeDefault(Step action) {
        // Only kind 517 is handled here; steps of any other kind are ignored.
        switch (action.kind) {
            case 517:
                runCommand(action);
        }
    }

    public boolean defaultCheck(Step action) {
        boolean result = true;
        // Any other kind reports true, the same value tickCommand returns once its hold is over.
        switch (action.kind) {
            case 517:
                result = tickCommand(action);
                break;
        }
        return result;
    }

    // args: action to play, frames to hold, sprite type to spawn
    private Step createCommand(byte targetMode, int frameCount, byte spriteTarget) {
        // The args are stored as ints and cast back to byte or short when read, so values must fit
        // those types.
        Step step = new Step(517);
        step.args = new int[3];
        step.args[0] = targetMode;
        step.args[1] = frameCount;
        step.args[2] = spriteTarget;
        return step;
    }

    private void runCommand(Step action) {
        setStates((byte) action.args[0], getDirection());
        // counter is shared with tickCommand, which counts frames from this zero toward args[1].
        counter = 0;
        
        // Sprite 58 follows the player with loops set to -1, so it stays until tickCommand removes
        // it.
        if ((byte) action.args[2] == 58) {
            SpriteManager.getInstance().addSpriteFromSource(
                (byte) action.args[2], getDirection(), GameManager.getInstance().player).setLoops(-1);
        } else if ((byte) action.args[2] == 66) {
            // Sprite 66 is placed at the world position under the centre of the screen, not near
            // the boss.
            int px = GameStateManager.getInstance().layout
                    .fromScreenX(ScreenMetrics.halfWidth);
            int py = GameStateManager.getInstance().layout
                    .fromScreenY(ScreenMetrics.halfHeight);
            SpriteManager.getInstance().addSprite(
                (byte) 66, getDirection(), px, py);
        }
    }

    private boolean tickCommand(Step action) {
        boolean complete = false;
        short targetCounter = (short) action.args[1];
        counter++;
        
        // The player is reset on every tick of the hold, not only at the end.
        GameManager.getInstance().player.reset();
        
        // With a frame count of 20, complete turns true on the 20th tick after runCommand, since
        // counter starts at 0 and is incremented before this test.
        if (counter >= targetCounter) {
            complete = true;
            // This removes every sprite of the command's type, not only the one that runCommand
            // spawned.
            SpriteManager.getInstance().removeSprites((byte) action.args[2]);
            
            if ((byte) action.args[2] == 58) {
                GameManager.getInstance().player.takeHit(bossData.attack1Damage);
            } else if ((byte) action.args[2] == 66) {
                GameManager.getInstance().player.changeState((byte) 34, getDirection());
            }
        } else if (view.isLast()) {
            setStates((byte) action.args[0], getDirection());
        }
        
        return complete;
    }
}
