package game.actor2;

import app.geom.Rect;
import app.graphics.ScreenMetrics;
import game.GameManager;
import game.GameStateManager;
import game.data.PlayerRecord;
import game.script.Step;
import game.ui.SpriteManager;

import java.io.DataInputStream;

/**
 * BattleScene - 战斗场景实体
 */
public class BattleScene extends Character {
    private Step stepHit;
    private Step stepWait;
    private Step stepFall;
    private Step stepJump;
    private Step stepSpawn;
    protected Step stepCast;
    protected Step stepGuard;
    public PlayerRecord frameData;
    public int cycleLimit;
    public int waveLimit;
    public int cycleCounter;
    public int waveCounter;
    public int delayCounter;

    public void onCreate() {
        loadActions();
        buildStates();
        
        // 初始化
        actionQueue.clear();
        setSide((byte) 1);
        playAction((byte) 1, level);
        
        setLife(frameData.life);
        setHitSize(hitWidth, hitHeight);
        resetFlags();
        
        setState(1);
    }

    public void loadActions() {
        super.loadActions();
        
        stepCast = makeMoveAction((byte) 30);
        stepGuard = makeMoveAction((byte) 31);
        stepHit = makeAttackAction((byte) 33);
        stepWait = createCommand((byte) 34, 20, (byte) 58);
        stepFall = makeAttackAction((byte) 35);
        stepJump = makeJumpAction((byte)36, 5, true);
        stepSpawn = createCommand((byte) 39, 50, (byte) 66);
    }

    protected void buildStates() {
        super.buildStates();
        
        buildPanelOne();
        buildPanelTwo();
        buildPanelThree();
        buildPanelFour();
        buildPanelFive();
        buildPanelSix();
        buildPanelSeven();
        buildPanelEight();
    }

    private void buildPanelOne() {
        ActionRule rule = new ActionRule(6);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, deathAction }));
        configureState(rule, true, false, frameData.attack1PowerX, frameData.attack1PowerY, frameData.attack1Damage, false);
        registerState(rule);
    }

    private void buildPanelTwo() {
        ActionRule rule = new ActionRule(7);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, attackAction }));
        configureState(rule, true, false, frameData.attack2PowerX, frameData.attack2PowerY, frameData.attack2Damage, false);
        registerState(rule);
    }

    private void buildPanelThree() {
        ActionRule rule = new ActionRule(8);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, stunAction }));
        configureState(rule, true, false, frameData.attack3PowerX, frameData.attack3PowerY, frameData.attack3Damage, false);
        registerState(rule);
    }

    private void buildPanelFour() {
        ActionRule rule = new ActionRule(30);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, stepCast }));
        configureState(rule, true, false, frameData.attack4PowerX, frameData.attack4PowerY, frameData.attack4Damage, false);
        registerState(rule);
    }

    private void buildPanelFive() {
        ActionRule rule = new ActionRule(31);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, stepGuard }));
        configureState(rule, true, false, frameData.attack5PowerX, frameData.attack5PowerY, frameData.attack5Damage, true);
        registerState(rule);
    }

    private void buildPanelSix() {
        ActionRule rule = new ActionRule(32);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, stepHit, stepWait, stepFall }));
        registerState(rule);
    }

    private void buildPanelSeven() {
        ActionRule rule = new ActionRule(33);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, stepJump }));
        configureState(rule, true, false, frameData.attack6PowerX, frameData.attack6PowerY, frameData.attack6Damage, true);
        registerState(rule);
    }

    private void buildPanelEight() {
        ActionRule rule = new ActionRule(34);
        setStateHandle(rule, chainActions(new Step[] { turnAction, readyAction, stepSpawn }));
        registerState(rule);
    }

    public void readState(DataInputStream in) throws Exception {
        super.readState(in);
        
        frameData = GameManager.getInstance().findBulletDef(startX);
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
        
        if (delayCounter == 1 && isActive()) {
            Step slideStep = GameStateManager.getInstance().obtainCommand(2000);
            GameStateManager.getInstance().dispatchCommand(slideStep);
            setState(34);
            delayCounter--;
        } else {
            super.update();
        }
    }

    public void alignState(int param1, int param2) {
        if (animator.getFrame() == currentRule.triggerFrame) {
            if (currentRule.next != 33) {
                Rect collisionRect = new Rect();
                animator.getBounds(collisionRect, 0);
                hitTarget(GameManager.getInstance().player, collisionRect, currentRule.time,
                        currentRule.enabled, currentRule.value, false);
            } else {
                Effect sprite = SpriteManager.getInstance().addSprite(
                        (byte) 60, getSubState(), getPosA(), getPosB());
                sprite.setCellX((short) currentRule.time);
                sprite.setCellY((short) currentRule.enabled);
            }
        }
    }

    public void onActionEnd() {
        GameStateManager.getInstance().switchState(6);
    }

    public void onReset() {
        GameManager.getInstance().resetStage();
    }

    public void applyState(byte stateId, byte mode) {
        switch (stateId) {
            case 1:
                animator.setAnimation(0);
                break;
            case 2:
                animator.setAnimation(1);
                break;
            case 3:
                animator.setAnimation(2);
                break;
            case 4:
                animator.setAnimation(8);
                break;
            case 6:
                animator.setAnimation(11);
                break;
            case 7:
                animator.setAnimation(12);
                break;
            case 8:
                animator.setAnimation(13);
                break;
            case 9:
                animator.setAnimation(4);
                break;
            case 30:
                animator.setAnimation(14);
                break;
            case 31:
                animator.setAnimation(15);
                break;
            case 33:
                animator.setAnimation(17);
                break;
            case 34:
                animator.setAnimation(18);
                break;
            case 35:
                animator.setAnimation(19);
                break;
            case 36:
            case 39:
                animator.setAnimation(24);
                break;
        }
        
        setPlayMode(mode);
    }

    public void onUpdate() {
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
        
        switch (currentRule.next) {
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
        switch (action.kind) {
            case 517:
                runCommand(action);
        }
    }

    public boolean defaultCheck(Step action) {
        boolean result = true;
        switch (action.kind) {
            case 517:
                result = tickCommand(action);
                break;
        }
        return result;
    }

    // args: action to play, frames to hold, sprite type to spawn
    private Step createCommand(byte targetMode, int frameCount, byte spriteTarget) {
        Step step = new Step(517);
        step.args = new int[3];
        step.args[0] = targetMode;
        step.args[1] = frameCount;
        step.args[2] = spriteTarget;
        return step;
    }

    private void runCommand(Step action) {
        playAction((byte) action.args[0], getSubState());
        counter = 0;
        
        if ((byte) action.args[2] == 58) {
            SpriteManager.getInstance().addSpriteFromSource(
                (byte) action.args[2], getSubState(), GameManager.getInstance().player).setTimer2(-1);
        } else if ((byte) action.args[2] == 66) {
            int px = GameStateManager.getInstance().camera
                    .toWorldX(ScreenMetrics.halfWidth);
            int py = GameStateManager.getInstance().camera
                    .toWorldY(ScreenMetrics.halfHeight);
            SpriteManager.getInstance().addSprite(
                (byte) 66, getSubState(), px, py);
        }
    }

    private boolean tickCommand(Step action) {
        boolean complete = false;
        short targetCounter = (short) action.args[1];
        counter++;
        
        GameManager.getInstance().player.reset();
        
        if (counter >= targetCounter) {
            complete = true;
            SpriteManager.getInstance().removeByType((byte) action.args[2]);
            
            if ((byte) action.args[2] == 58) {
                GameManager.getInstance().player.act(frameData.attack1PowerY);
            } else if ((byte) action.args[2] == 66) {
                GameManager.getInstance().player.changeState((byte) 34, getSubState());
            }
        } else if (animator.isFinished()) {
            playAction((byte) action.args[0], getSubState());
        }
        
        return complete;
    }
}
