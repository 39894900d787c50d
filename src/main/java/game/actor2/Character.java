package game.actor2;

import app.geom.Rect;
import game.GameManager;
import game.GameStateManager;
import game.script.Step;
import game.script.StepQueue;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public abstract class Character extends Creature {

    protected Step standAction;
    protected Step moveAction;
    protected Step hurtAction;
    protected Step turnAction;
    protected Step chaseAction;
    protected Step pendingAction;
    protected Step deathAction;
    protected Step attackAction;
    protected Step stunAction;
    protected ActionRule currentState;
    private Hashtable statesById = new Hashtable();
    public short hitWidth;
    public short hitHeight;
    public byte level;
    public short velX;
    public short velY;
    public int score;
    public short cooldown;
    public short startX;
    public boolean recovering;
    public boolean ready;
    public int counter;
    public int hitPoints;
    public int range;
    private Rect tmpPoint = new Rect();
    public boolean paused;
    public Creature target2;
    public boolean enabled3;

    protected void registerState(ActionRule state) {
        Integer key = new Integer(state.type);
        statesById.put(key, state);
    }

    public void setState(int id) {
        Integer key = new Integer(id);
        currentState = (ActionRule) statesById.get(key);
        currentState.target.setIndex(0);
    }

    protected void setStateHandle(ActionRule state, StepQueue queue) {
        state.target = queue;
    }

    protected void setStateFlag(ActionRule state, boolean enabled) {
        state.enabled = enabled;
    }

    protected void configureState(ActionRule state, boolean hitsOnFrame, boolean hitsOnContact, int hitFrame, int damage, int knockBack, boolean knocksDown) {
        state.hitsOnFrame = hitsOnFrame;
        state.hitsOnContact = hitsOnContact;
        state.hitFrame = hitFrame;
        state.damage = damage;
        state.knockBack = knockBack;
        state.knocksDown = knocksDown;
    }

    protected void buildStates() {
        buildStandState();
        buildMoveState();
        buildHurtState();
    }

    private void buildStandState() {
        ActionRule state = new ActionRule(1);
        setStateHandle(state, chainActions(new Step[]{standAction}));
        setStateFlag(state, true);
        registerState(state);
    }

    private void buildMoveState() {
        ActionRule state = new ActionRule(3);
        setStateHandle(state, chainActions(new Step[]{moveAction}));
        setStateFlag(state, true);
        registerState(state);
    }

    private void buildHurtState() {
        ActionRule state = new ActionRule(4);
        setStateHandle(state, chainActions(new Step[]{hurtAction}));
        setStateFlag(state, false);
        registerState(state);
    }

    public StepQueue chainActions(Step[] steps) {
        int length = steps.length;
        StepQueue queue = new StepQueue(length);
        for (int i = 0; i < length; i++) {
            linkAction(queue, steps[i], i, length);
        }
        return queue;
    }

    // Copies the step and links it to the following one; the last step ends the chain with -1.
    private static void linkAction(StepQueue queue, Step step, int index, int count) {
        Step copy = copyAction(step);
        if (index == count - 1) {
            copy.next = -1;
        } else {
            copy.next = (short) (index + 1);
        }
        queue.setStep(index, copy);
    }

    private static Step copyAction(Step step) {
        Step copy = new Step();
        copy.args = step.args;
        copy.kind = step.kind;
        return copy;
    }

    public Character() {
        moveKind = 3;
    }

    public void onCreate() {
    }

    public abstract void onUpdate();

    public void readState(DataInputStream stream) throws Exception {
        slot = stream.readShort();
        startX = stream.readShort();
        hitWidth = stream.readShort();
        hitHeight = stream.readShort();
        level = (byte) stream.readShort();
        short healthValue = stream.readShort();
        health.setLimit(healthValue);
        health.setValue(healthValue);
        hitPoints = stream.readShort();
        velX = stream.readShort();
        velY = stream.readShort();
        score = stream.readInt();
        cooldown = stream.readShort();
        velX = (short) GameStateManager.packKey(velX, 8);
        velY = (short) GameStateManager.packKey(velY, 8);
        range = stream.readShort();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setHitSize(int width, int height) {
        stats.setRect(-(width >> 1), -height, width, height - 1);
    }

    public void update() {
        if (isRemoved()) {
            return;
        }
        tickFrame();
        boolean z = false;
        if (currentState.target != null && canAct2()) {
            z = processSteps(currentState.target);
        }
        if (z && canAct2() && health.getValue() > 0) {
            onUpdate();
            recovering = false;
            ready = false;
        }
    }

    protected boolean canAct2() {
        if (getState() == 5) {
            return false;
        }
        return true;
    }

    public void loadActions() {
        standAction = makeMoveAction((byte) 1);
        deathAction = makeMoveAction((byte) 6);
        attackAction = makeMoveAction((byte) 7);
        stunAction = makeMoveAction((byte) 8);
        chaseAction = makeHurtAction(2, range, hitPoints);
        turnAction = makeTurnAction();
        hurtAction = makeWaitAction((byte) 4);
        moveAction = makeMoveAction((byte) 3);
    }

    public void onEnter(Step h1) {
        switch (h1.kind) {
        case 305:
            executeJump(h1);
            break;
        case 307:
            executeTurn(h1);
            break;
        case 309:
            executeHurt(h1);
            break;
        case 310:
            executeChase(h1);
            break;
        case 501:
            executeMove(h1);
            break;
        case 502:
            applyFace(h1);
            break;
        case 504:
            executeWait(h1);
            break;
        case 506:
            executeAnim(h1);
            break;
        case 512:
            executeAttack(h1);
            break;
        default:
            executeDefault(h1);
            break;
        }
    }

    public boolean canLeave(Step h1) {
        setDirty(false);
        boolean z = false;
        switch (h1.kind) {
        case 305:
            z = checkJump(h1);
            break;
        case 309:
            if (!enabled3) {
                z = checkHurt(h1);
            }
            break;
        case 310:
            if (!enabled3) {
                z = checkChase(h1);
            }
            break;
        case 501:
            z = checkMove(h1);
            break;
        case 502:
            if (!enabled3) {
                z = checkFacing(h1);
            }
            break;
        case 504:
            z = checkEnd(h1);
            break;
        case 506:
            z = checkAnimEnd(h1);
            break;
        case 512:
            z = checkAttack(h1);
            break;
        default:
            z = defaultCheck(h1);
            break;
        }
        int damage = currentState.damage;
        int knockBack = currentState.knockBack;
        if (currentState.hitsOnFrame) {
            strikeAtHitFrame(damage, knockBack);
        } else if (currentState.hitsOnContact) {
            Combatant d = GameManager.getInstance().player;
            view.loadPlacementAt(tmpPoint, 0);
            if (Actor.hitIfOverlapping(d, tmpPoint, damage)) {
                knockAway(d, knockBack, true);
            }
        }
        if (isActive()) {
            autoAct();
        }
        requestDraw(z);
        return z;
    }

    public void executeDefault(Step h1) {
    }

    public boolean defaultCheck(Step h1) {
        return true;
    }

    public void strikeAtHitFrame(int damage, int knockBack) {
        if (view.getItemAt() == currentState.hitFrame) {
            view.loadPlacementAt(tmpPoint, 0);
            tryHit(GameManager.getInstance().player, tmpPoint, currentState.damage, currentState.knockBack, currentState.knocksDown, false);
        }
    }

    private void executeWait(Step h1) {
        setSubStateKeep((byte) h1.args[0]);
    }

    private boolean checkEnd(Step h1) {
        boolean z = false;
        if (view.isLast()) {
            return true;
        }
        return z;
    }

    public Step makeWaitAction(byte b1) {
        Step h1 = new Step(506);
        h1.args = new int[1];
        h1.args[0] = b1;
        return h1;
    }

    private void executeAnim(Step h1) {
        setStates((byte) h1.args[0], getSubState());
    }

    private boolean checkAnimEnd(Step h1) {
        if (view.isLast()) {
            setRemoved(true);
            onActionEnd();
            return true;
        }
        return false;
    }

    public abstract void onActionEnd();

    public Step makeMoveAction(byte b1) {
        Step h1 = new Step(501);
        h1.args = new int[2];
        h1.args[0] = b1;
        return h1;
    }

    public void executeMove(Step h1) {
        setStates((byte) h1.args[0], getSubState());
    }

    public boolean checkMove(Step h1) {
        boolean z = false;
        if (view.isLast()) {
            z = true;
        }
        return z;
    }

    public Step makeJumpAction(byte state, int count, boolean reverse) {
        Step h1 = new Step(305);
        h1.args = new int[3];
        h1.args[0] = state;
        h1.args[1] = count;
        h1.args[2] = reverse ? 0 : 1;
        return h1;
    }

    private void executeJump(Step h1) {
        setStates((byte) h1.args[0], getSubState());
        counter = 0;
    }

    private boolean checkJump(Step h1) {
        boolean z = false;
        short s = (short) h1.args[1];
        counter++;
        if (counter >= s) {
            z = true;
        } else if (view.isLast()) {
            if (h1.args[2] == 0) {
                setStates((byte) h1.args[0], getSubState());
            } else {
                view.advance();
            }
        }
        return z;
    }

    public Step makeAttackAction(byte b1) {
        Step h1 = new Step(512);
        h1.args = new int[1];
        h1.args[0] = b1;
        return h1;
    }

    public void executeAttack(Step h1) {
        byte b1 = (byte) h1.args[0];
        int e1 = GameManager.getInstance().player.getPosA();
        byte next;
        if (getPosA() >= e1) {
            next = 3;
        } else {
            next = 4;
        }
        setStates(b1, next);
    }

    public boolean checkAttack(Step h1) {
        boolean z = false;
        if (view.isLast()) {
            z = true;
        }
        return z;
    }

    public Step makeTurnAction() {
        Step h1 = new Step(307);
        h1.args = new int[0];
        return h1;
    }

    public void executeTurn(Step h1) {
        faceToward(GameManager.getInstance().player);
    }

    public Step makeChaseAction(int i, int i1, int i2) {
        Step h1 = new Step(310);
        h1.args = new int[4];
        h1.args[0] = i2;
        h1.args[1] = 0;
        h1.args[2] = i;
        h1.args[3] = i1;
        return h1;
    }

    public void executeChase(Step h1) {
        h1.args[1] = computeChase(GameManager.getInstance().player, h1.args[3], h1.args[0]);
        setStates((byte) h1.args[2], getSubState());
    }

    // Faces the target, sets the move speed and returns the position to stop at, at most `distance` from the target.
    private int computeChase(Actor target, int distance, int dir) {
        faceToward(target);
        int targetPos = target.getPosA();
        int dist = Math.abs(targetPos - getPosA());
        if (dist < distance) {
            distance = dist;
        }
        int step;
        int result;
        if (getSubState() == 3) {
            step = -dir;
            result = targetPos + distance;
        } else {
            result = targetPos - distance;
            step = dir;
        }
        setSpeedX(step);
        return result;
    }

    public boolean checkChase(Step h1) {
        return moveToward(h1.args[1], true, getSubState() == 4);
    }

    public Step makeHurtAction(int i, int i1, int i2) {
        Step h1 = new Step(309);
        h1.args = new int[4];
        h1.args[0] = i2;
        h1.args[1] = i;
        h1.args[2] = i1;
        h1.args[3] = 0;
        return h1;
    }

    public void executeHurt(Step h1) {
        computeChase(GameManager.getInstance().player, h1.args[2], h1.args[0]);
        setStates((byte) h1.args[1], getSubState());
    }

    public boolean checkHurt(Step h1) {
        Combatant d = GameManager.getInstance().player;
        if (distanceTo(d) <= h1.args[2]) {
            return true;
        }
        moveToward(computeChase(d, h1.args[2], h1.args[0]), true, getSubState() == 4);
        return false;
    }

    private int distanceTo(Actor o1) {
        return Math.abs(o1.getPosA() - getPosA());
    }

    public boolean canBeHit() {
        if (!isRemoved() && isActive()) {
            return currentState.enabled;
        }
        return false;
    }

    public void applyState(byte b1, byte b2) {
    }

    public void takeHit(int amount) {
        health.decrease(amount);
        if (health.getValue() < 0) {
            health.setValue(0);
        }
        recovering = true;
        if (health.getValue() <= 0) {
            GameManager.getInstance().player.turnCounter.increase(1);
            setState(4);
        }
    }

    public void onTick() {
        if (getMode() == 1 || getMode() == 14) {
            setSubStateKeep((byte) 1);
        }
    }

    public void reset() {
        if (getMode() != 2) {
            setSubStateKeep((byte) 3);
        }
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void copyFrom(Character other) {
        slot = other.slot;
        startX = other.startX;
        hitWidth = other.hitWidth;
        hitHeight = other.hitHeight;
        level = other.level;
        hitPoints = other.hitPoints;
        velX = other.velX;
        velY = other.velY;
        score = 0;
        cooldown = 0;
        velX = other.velX;
        velY = other.velY;
        range = other.range;
    }

    public void processEvent(Creature target) {
        this.target2 = target;
    }

    public void detachView() {
        view = null;
    }

    public void onLoad(boolean enabled3) {
        this.enabled3 = enabled3;
        if (!this.enabled3) {
            setState(1);
        }
    }

    public boolean acceptsKnockback(int i) {
        return false;
    }
}
