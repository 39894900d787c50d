/*
 * Base behavior for a scripted non-player character: each registered ActionRule holds a StepQueue
 * of Step records, and update passes the current rule's queue to processSteps each tick. onEnter
 * starts a step according to its numeric kind and canLeave reports whether it has finished, with
 * each kind paired to an execute and a check method. canLeave also applies the current rule's hit
 * to the player and hazard damage to this character. Setup has a required order: readState, then
 * loadActions, then buildStates, then setState or onLoad. The step templates use the range and
 * speed read from the stream, and the states copy those templates.
 */
package game.actor2;

import app.geom.Rect;
import game.GameManager;
import game.GameStateManager;
import game.script.Step;
import game.script.StepQueue;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply onUpdate, which runs after the current queue reports done, and onActionEnd,
 * which runs once the dying animation reaches its last frame.
 */
public abstract class Character extends Creature {

    /**
     * Step templates are built by loadActions. States copy them through chainActions, so a
     * template must be set before the state that uses it is built.
     */
    protected Step standAction;
    protected Step moveAction;
    protected Step dyingAction;
    protected Step turnAction;
    protected Step approachAction;
    protected Step pendingAction;
    protected Step firstAttackAction;
    protected Step secondAttackAction;
    protected Step thirdAttackAction;
    /**
     * The rule whose steps update runs and whose flags canLeave and canBeHit read, so one must be
     * selected before the first update.
     */
    protected ActionRule currentState;
    /**
     * Maps an Integer of ActionRule.type to its rule; registering a second rule of the same type
     * replaces the first.
     */
    private Hashtable statesById = new Hashtable();
    public short hitWidth;
    public short hitHeight;
    public byte facing;
    public short spawnX;
    public short spawnY;
    public int score;
    public short cooldown;
    public short defId;
    /**
     * Set by takeHit and cleared, together with ready, after onUpdate runs.
     */
    public boolean recovering;
    public boolean ready;
    /**
     * Counts the calls made to checkJump since executeJump reset it to zero.
     */
    public int counter;
    public int approachSpeed;
    public int range;
    /**
     * Scratch rectangle that view.loadPlacementAt fills before each hit test, reused across calls.
     */
    private Rect hitRect = new Rect();
    public boolean isCopy;
    public Creature target2;
    /**
     * While true, steps of kinds 309, 310 and 502 never finish, and onLoad selects no state.
     */
    public boolean held;

    protected void registerState(ActionRule state) {
        Integer key = new Integer(state.type);
        statesById.put(key, state);
    }

    /**
     * The id must match a registered rule type. The chosen rule's queue restarts at step 0 even if
     * that rule was already current.
     */
    public void setState(int id) {
        Integer key = new Integer(id);
        currentState = (ActionRule) statesById.get(key);
        currentState.steps.setIndex(0);
    }

    protected void setStateSteps(ActionRule state, StepQueue queue) {
        state.steps = queue;
    }

    protected void setStateHittable(ActionRule state, boolean hittable) {
        state.hittable = hittable;
    }

    /**
     * In canLeave, hitsOnFrame takes precedence over hitsOnContact; hitFrame is the view frame
     * index that strikeAtHitFrame compares against.
     */
    protected void configureState(ActionRule state, boolean hitsOnFrame, boolean hitsOnContact, int hitFrame, int damage, int knockBack, boolean knocksDown) {
        state.hitsOnFrame = hitsOnFrame;
        state.hitsOnContact = hitsOnContact;
        state.hitFrame = hitFrame;
        state.damage = damage;
        state.knockBack = knockBack;
        state.knocksDown = knocksDown;
    }

    /**
     * Registers the stand (1), move (3) and dying (4) rules. Only dying is not hittable, so
     * canBeHit is false while it runs.
     */
    protected void buildStates() {
        buildStandState();
        buildMoveState();
        buildDyingState();
    }

    private void buildStandState() {
        ActionRule state = new ActionRule(1);
        setStateSteps(state, chainActions(new Step[]{standAction}));
        setStateHittable(state, true);
        registerState(state);
    }

    private void buildMoveState() {
        ActionRule state = new ActionRule(3);
        setStateSteps(state, chainActions(new Step[]{moveAction}));
        setStateHittable(state, true);
        registerState(state);
    }

    private void buildDyingState() {
        ActionRule state = new ActionRule(4);
        setStateSteps(state, chainActions(new Step[]{dyingAction}));
        setStateHittable(state, false);
        registerState(state);
    }

    /**
     * Builds a queue with one copied step per element, each pointing to the next index; three
     * templates give next values 1, 2 and -1.
     */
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

    /**
     * Only kind and the args reference are copied. The copy shares the template's args array, so
     * writes such as executeChase's into args[1] are seen by every queue built from that template.
     */
    private static Step copyAction(Step step) {
        Step copy = new Step();
        copy.args = step.args;
        copy.kind = step.kind;
        return copy;
    }

    public Character() {
        actorKind = 3;
    }

    public void onCreate() {
    }

    public abstract void onUpdate();

    /**
     * Fields must be read in the stream's fixed order. The health value becomes both the limit and
     * the current value, facing is narrowed to a byte, and spawnX and spawnY are stored as their
     * GameStateManager.packKey results with 8 rather than as read.
     */
    public void readState(DataInputStream stream) throws Exception {
        slot = stream.readShort();
        defId = stream.readShort();
        hitWidth = stream.readShort();
        hitHeight = stream.readShort();
        facing = (byte) stream.readShort();
        short healthValue = stream.readShort();
        health.setLimit(healthValue);
        health.setValue(healthValue);
        approachSpeed = stream.readShort();
        spawnX = stream.readShort();
        spawnY = stream.readShort();
        score = stream.readInt();
        cooldown = stream.readShort();
        spawnX = (short) GameStateManager.packKey(spawnX, 8);
        spawnY = (short) GameStateManager.packKey(spawnY, 8);
        range = stream.readShort();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Anchors the collider at the bottom center: width 20 and height 30 give setRect(-10, -30, 20,
     * 29).
     */
    public void setHitSize(int width, int height) {
        collider.setRect(-(width >> 1), -height, width, height - 1);
    }

    /**
     * Removed characters do nothing. The frame ticks first, and the queue runs only if it exists
     * and the character is not in state 5. onUpdate runs only when the queue reports done, the
     * character can still act and health is above zero; the recovering and ready flags are cleared
     * after it.
     */
    public void update() {
        if (isRemoved()) {
            return;
        }
        tickFrame();
        boolean done = false;
        if (currentState.steps != null && canAct2()) {
            done = processSteps(currentState.steps);
        }
        if (done && canAct2() && health.getValue() > 0) {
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

    /**
     * Must run after readState, since the approach template takes range and approachSpeed from it,
     * and before buildStates, which copies these templates.
     */
    public void loadActions() {
        standAction = makePlayAction((byte) 1);
        firstAttackAction = makePlayAction((byte) 6);
        secondAttackAction = makePlayAction((byte) 7);
        thirdAttackAction = makePlayAction((byte) 8);
        approachAction = makeApproachAction(2, range, approachSpeed);
        turnAction = makeTurnAction();
        dyingAction = makeDyingAction((byte) 4);
        moveAction = makePlayAction((byte) 3);
    }

    /**
     * Kinds not listed here go to executeDefault, which does nothing unless overridden.
     */
    public void onEnter(Step step) {
        switch (step.kind) {
        case 305:
            executeJump(step);
            break;
        case 307:
            executeTurn(step);
            break;
        case 309:
            executeApproach(step);
            break;
        case 310:
            executeChase(step);
            break;
        case 501:
            executePlay(step);
            break;
        case 502:
            applyFace(step);
            break;
        case 504:
            executeWait(step);
            break;
        case 506:
            executeAnim(step);
            break;
        case 512:
            executeAttack(step);
            break;
        default:
            executeDefault(step);
            break;
        }
    }

    /**
     * While held, approach, chase and facing steps stay unfinished. Every call, whether finished
     * or not, also applies the current rule's hit to the player, applies hazard damage when
     * active, and advances the animation with the result.
     */
    public boolean canLeave(Step step) {
        setStateChanged(false);
        boolean done = false;
        switch (step.kind) {
        case 305:
            done = checkJump(step);
            break;
        case 309:
            if (!held) {
                done = checkApproach(step);
            }
            break;
        case 310:
            if (!held) {
                done = checkChase(step);
            }
            break;
        case 501:
            done = checkPlayEnd(step);
            break;
        case 502:
            if (!held) {
                done = runFacingStepX(step);
            }
            break;
        case 504:
            done = checkEnd(step);
            break;
        case 506:
            done = checkAnimEnd(step);
            break;
        case 512:
            done = checkAttack(step);
            break;
        default:
            done = defaultCheck(step);
            break;
        }
        // A frame-timed hit is tried only while the view shows hitFrame. A contact hit is tried on
        // every call, and it knocks the player away only when hitIfOverlapping reports that the
        // placed hitRect overlaps the player.
        int damage = currentState.damage;
        int knockBack = currentState.knockBack;
        if (currentState.hitsOnFrame) {
            strikeAtHitFrame(damage, knockBack);
        } else if (currentState.hitsOnContact) {
            Combatant player = GameManager.getInstance().player;
            view.loadPlacementAt(hitRect, 0);
            if (Actor.hitIfOverlapping(player, hitRect, damage)) {
                knockAway(player, knockBack, true);
            }
        }
        if (isActive()) {
            takeHazardDamage();
        }
        advanceAnimation(done);
        return done;
    }

    public void executeDefault(Step step) {
    }

    public boolean defaultCheck(Step step) {
        return true;
    }

    /**
     * The hit uses currentState's damage, knockBack and knocksDown, and is tried on every canLeave
     * call while the view shows hitFrame.
     */
    public void strikeAtHitFrame(int damage, int knockBack) {
        if (view.getItemAt() == currentState.hitFrame) {
            view.loadPlacementAt(hitRect, 0);
            tryHit(GameManager.getInstance().player, hitRect, currentState.damage, currentState.knockBack, currentState.knocksDown, false);
        }
    }

    private void executeWait(Step step) {
        setStateKeepDirection((byte) step.args[0]);
    }

    private boolean checkEnd(Step step) {
        boolean done = false;
        if (view.isLast()) {
            return true;
        }
        return done;
    }

    public Step makeDyingAction(byte state) {
        Step step = new Step(506);
        step.args = new int[1];
        step.args[0] = state;
        return step;
    }

    private void executeAnim(Step step) {
        setStates((byte) step.args[0], getDirection());
    }

    /**
     * Reaching the last frame of the dying animation removes the character and then calls
     * onActionEnd; update does nothing further once the character is removed.
     */
    private boolean checkAnimEnd(Step step) {
        if (view.isLast()) {
            setRemoved(true);
            onActionEnd();
            return true;
        }
        return false;
    }

    public abstract void onActionEnd();

    public Step makePlayAction(byte state) {
        Step step = new Step(501);
        step.args = new int[2];
        step.args[0] = state;
        return step;
    }

    public void executePlay(Step step) {
        setStates((byte) step.args[0], getDirection());
    }

    public boolean checkPlayEnd(Step step) {
        boolean done = false;
        if (view.isLast()) {
            done = true;
        }
        return done;
    }

    /**
     * args hold the state, a call count, and 0 when reverse is true or 1 otherwise. checkJump
     * replays the state on 0 and advances the view on 1.
     */
    public Step makeJumpAction(byte state, int count, boolean reverse) {
        Step step = new Step(305);
        step.args = new int[3];
        step.args[0] = state;
        step.args[1] = count;
        step.args[2] = reverse ? 0 : 1;
        return step;
    }

    private void executeJump(Step step) {
        setStates((byte) step.args[0], getDirection());
        counter = 0;
    }

    /**
     * With a count of 3, the step finishes on the third call. On earlier calls, reaching the last
     * frame either restarts the state or advances the view, depending on args[2].
     */
    private boolean checkJump(Step step) {
        boolean done = false;
        short ticks = (short) step.args[1];
        counter++;
        if (counter >= ticks) {
            done = true;
        } else if (view.isLast()) {
            if (step.args[2] == 0) {
                setStates((byte) step.args[0], getDirection());
            } else {
                view.advance();
            }
        }
        return done;
    }

    public Step makeAttackAction(byte state) {
        Step step = new Step(512);
        step.args = new int[1];
        step.args[0] = state;
        return step;
    }

    /**
     * Direction 3 is chosen when this character's x is at or beyond the player's x, otherwise 4.
     * computeChase gives direction 3 a negative x speed, so either choice faces the player.
     */
    public void executeAttack(Step step) {
        byte state = (byte) step.args[0];
        int playerX = GameManager.getInstance().player.getPosX();
        byte next;
        if (getPosX() >= playerX) {
            next = 3;
        } else {
            next = 4;
        }
        setStates(state, next);
    }

    public boolean checkAttack(Step step) {
        boolean done = false;
        if (view.isLast()) {
            done = true;
        }
        return done;
    }

    public Step makeTurnAction() {
        Step step = new Step(307);
        step.args = new int[0];
        return step;
    }

    public void executeTurn(Step step) {
        faceToward(GameManager.getInstance().player);
    }

    /**
     * args layout is speed, stop position (written by executeChase), state and distance.
     */
    public Step makeChaseAction(int state, int distance, int speed) {
        Step step = new Step(310);
        step.args = new int[4];
        step.args[0] = speed;
        step.args[1] = 0;
        step.args[2] = state;
        step.args[3] = distance;
        return step;
    }

    public void executeChase(Step step) {
        step.args[1] = computeChase(GameManager.getInstance().player, step.args[3], step.args[0]);
        setStates((byte) step.args[2], getDirection());
    }

    // Faces the target, sets the move speed and returns the position to stop at, at most `distance` from the target.
    private int computeChase(Actor target, int distance, int speed) {
        faceToward(target);
        int targetPos = target.getPosX();
        int dist = Math.abs(targetPos - getPosX());
        if (dist < distance) {
            distance = dist;
        }
        int step;
        int result;
        if (getDirection() == 3) {
            step = -speed;
            result = targetPos + distance;
        } else {
            result = targetPos - distance;
            step = speed;
        }
        setSpeedX(step);
        return result;
    }

    /**
     * Moves toward the stop point that executeChase stored in args[1]; moveXToward decides when
     * the step finishes.
     */
    public boolean checkChase(Step step) {
        return moveXToward(step.args[1], true, getDirection() == 4);
    }

    public Step makeApproachAction(int state, int distance, int speed) {
        Step step = new Step(309);
        step.args = new int[4];
        step.args[0] = speed;
        step.args[1] = state;
        step.args[2] = distance;
        step.args[3] = 0;
        return step;
    }

    public void executeApproach(Step step) {
        computeChase(GameManager.getInstance().player, step.args[2], step.args[0]);
        setStates((byte) step.args[1], getDirection());
    }

    /**
     * Finishes as soon as the player is within args[2] horizontally. Otherwise it recomputes the
     * stop point from the player's current x on each call, so the character follows a moving
     * player.
     */
    public boolean checkApproach(Step step) {
        Combatant player = GameManager.getInstance().player;
        if (distanceTo(player) <= step.args[2]) {
            return true;
        }
        moveXToward(computeChase(player, step.args[2], step.args[0]), true, getDirection() == 4);
        return false;
    }

    private int distanceTo(Actor other) {
        return Math.abs(other.getPosX() - getPosX());
    }

    /**
     * Removed or inactive characters are never hittable; otherwise the current rule decides.
     */
    public boolean canBeHit() {
        if (!isRemoved() && isActive()) {
            return currentState.hittable;
        }
        return false;
    }

    public void applyState(byte state, byte dir) {
    }

    /**
     * Health is clamped at zero. Reaching zero adds one to the player's kill counter and switches
     * to the dying rule, type 4.
     */
    public void takeHit(int amount) {
        health.decrease(amount);
        if (health.getValue() < 0) {
            health.setValue(0);
        }
        recovering = true;
        if (health.getValue() <= 0) {
            GameManager.getInstance().player.killCounter.increase(1);
            setState(4);
        }
    }

    /**
     * Only modes 1 and 14 switch the character to state 1, and the direction is kept.
     */
    public void onTick() {
        if (getMode() == 1 || getMode() == 14) {
            setStateKeepDirection((byte) 1);
        }
    }

    public void reset() {
        if (getMode() != 2) {
            setStateKeepDirection((byte) 3);
        }
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public void setCopy(boolean isCopy) {
        this.isCopy = isCopy;
    }

    /**
     * Copies layout and tuning fields but not health, the collider or the step templates. score
     * and cooldown start at zero on the copy.
     */
    public void copyFrom(Character other) {
        slot = other.slot;
        defId = other.defId;
        hitWidth = other.hitWidth;
        hitHeight = other.hitHeight;
        facing = other.facing;
        approachSpeed = other.approachSpeed;
        spawnX = other.spawnX;
        spawnY = other.spawnY;
        score = 0;
        cooldown = 0;
        spawnX = other.spawnX;
        spawnY = other.spawnY;
        range = other.range;
    }

    public void processEvent(Creature target) {
        this.target2 = target;
    }

    public void detachView() {
        view = null;
    }

    /**
     * When not held, the stand rule (type 1) is selected at once; a held character keeps whatever
     * rule it had.
     */
    public void onLoad(boolean held) {
        this.held = held;
        if (!this.held) {
            setState(1);
        }
    }

    public boolean acceptsKnockback(int kind) {
        return false;
    }
}
