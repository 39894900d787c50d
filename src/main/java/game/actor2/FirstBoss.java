/*
 * Runs a boss that loops through state 1 and three attack states: 6, 7 and 8. Each attack is a
 * chain of turn, approach and attack steps, and takes its hit frame, damage and knock-back from
 * bossData. onUpdate picks the next state in the order 1, 6, 7, 8, then back to 1. readState sets
 * bossData through findDef, which subclasses override to use other tables. onActionEnd advances
 * the boss progress in GameManager.
 */
package game.actor2;

import game.GameManager;
import game.data.BossType;
import game.script.Step;

import java.io.DataInputStream;

/**
 * FirstBoss - 第一个首领
 */
public class FirstBoss extends Character {
    public BossType bossData;

    public void onCreate() {
        loadActions();
        // The attack states read bossData, so readState must have set it before onCreate runs.
        buildStates();

        health.reset();
        setMode((byte) 1);
        setStates((byte) 1, facing);
        setHitSize(hitWidth, hitHeight);
        setPos(spawnX, spawnY);
        resetFlags();

        // State 1 is entered only after health, mode, hit size, position and flags are set.
        setState(1);
    }

    protected void buildStates() {
        super.buildStates();

        buildAttackOne();
        buildAttackTwo();
        buildAttackThree();
    }

    private void buildAttackOne() {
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

    public void readState(DataInputStream in) throws Exception {
        super.readState(in);

        // defId is the value just restored by super.readState.
        bossData = findDef(defId);
    }

    protected BossType findDef(int id) {
        return GameManager.getInstance().findBoss1Type(id);
    }

    public void onActionEnd() {
        GameManager.getInstance().advanceBoss();
    }

    public void applyState(byte stateId, byte dir) {
        // States 1..4 map to frames 0..3, and states 6..8 to frames 4..6. Any other state, such as
        // 5, keeps the current frame.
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
                view.setIndex(3);
                break;
            case 6:
                view.setIndex(4);
                break;
            case 7:
                view.setIndex(5);
                break;
            case 8:
                view.setIndex(6);
                break;
        }

        // Mirroring is applied after the frame is chosen, for every state.
        mirrorIfLeft(dir);
    }

    public void onUpdate() {
        // Each call moves to the next state in the cycle, for example 7 becomes 8. Other states
        // are left unchanged.
        switch (currentState.type) {
            case 1:
                setState(6);
                break;
            case 6:
                setState(7);
                break;
            case 7:
                setState(8);
                break;
            case 8:
                setState(1);
                break;
        }
    }
}
