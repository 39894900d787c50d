/*
 * Demonstrates the player's moves on a menu screen: a five-position cursor picks a demo, the
 * character replays that demo's chain of steps, and a scrolling panel below shows matching text.
 * The screen is a singleton Character. onShow builds its steps and states through onCreate,
 * loadActions and buildStates, and this must happen before update drives the current state's
 * steps. executeDefault starts effect steps of kind 517, which spawn SpriteManager sprites, and
 * defaultCheck polls them until it removes those sprites. paint clips the character and the
 * sprites to the ring's content rectangle.
 */
package game.ui;

import app.geom.Rect;
import app.graphics.Draw;
import app.graphics.ScreenMetrics;
import game.GameData;
import game.GameManager;
import game.GameStateManager;
import game.MainCanvas;
import game.actor2.ActionRule;
import game.actor2.Character;
import game.actor2.Effect;
import game.script.ScrollWindow;
import game.script.Step;
import game.script.StepQueue;
import game.script.TextScroller;

import javax.microedition.lcdui.Graphics;

public class ControlsScreen extends Character {
    /**
     * Title frame for each cursor position, stored one-based; paint subtracts 1, so position 1
     * draws frame 2 and position 2 draws frame 1.
     */
    public static final int[] titleFrames = {1,3,2,4,5};
    private static ControlsScreen instance;
    /**
     * Five entries, all visible; its position (0 to 4) indexes titleFrames, the label arrays and
     * the state table in applySelection.
     */
    private ScrollWindow cursor = new ScrollWindow(5, 5);
    private Step idleStep;
    private Step attackFirst;
    private Step attackSecond;
    private Step attackThird;
    private Step jumpStep;
    private Step skillOneFirst;
    private Step skillOneSecond;
    private Step skillOneThird;
    private Step skillTwoStep;
    private Step skillTwoCast;
    private Step ultimateCast;
    private Step ultimateFlash;
    private String currentLabel;
    private TextScroller labelPanel;
    /**
     * Default label rectangle: 20 px side margins, starting 90 px above the bottom and 62 px tall;
     * refreshLabel replaces it for size indexes 13 and 10.
     */
    Rect labelBounds = new Rect(20, ScreenMetrics.screenHeight-90,
            ScreenMetrics.screenWidth-40,62);
    /**
     * Filled by iconRing.loadPlacement on every paint and then used as the clip for the character
     * and effect sprites.
     */
    private Rect contentBounds = new Rect();

    private ControlsScreen() {}

    public static ControlsScreen getInstance() {
        if (instance == null) {
            instance = new ControlsScreen();
        }
        return instance;
    }

    public void enter() {
        attachView(GameManager.getInstance().playerFrames[0],
                GameManager.getInstance().playerSprites[0]);
        refreshLabel();
    }

    public void onShow() {
        onCreate();
    }

    public void detachView() {
        view = null;
    }

    public void update() {
        boolean updated = false;
        if (MainCanvas.isLeftPressed()) {
            // Left and right only change the button states here; the demo is not switched in this
            // method.
            MainCanvas.okButton.setState(23);
        } else if (MainCanvas.isRightPressed()) {
            MainCanvas.cancelButton.setState(24);
        } else if (MainCanvas.isBackPressed()) {
            // Back clears the sprite manager and returns to the menu, skipping the step processing
            // and sprite update below.
            SpriteManager.getInstance().clearAll(false);
            MenuScene.getInstance().enterMenu();
            return;
        }

        // Steps advance only while the state has a step chain and canAct2 allows it; when
        // processSteps returns true, onUpdate picks the next state.
        if (currentState.steps != null && canAct2()) {
            updated = processSteps(currentState.steps);
        }

        if(updated) {
            onUpdate();
        }

        SpriteManager.getInstance().updateAll();
    }

    public void selectNext() {
        cursor.advance(1);
        applySelection();
    }

    public void selectPrevious() {
        cursor.retreat(1);
        applySelection();
    }

    /**
     * Maps positions 0 to 4 to states 6, 7, 8, 30 and 32, all registered by buildStates, then
     * clears the sprite manager and rebuilds the label for the new position.
     */
    private void applySelection() {
        switch (cursor.getPosition()) {
            case 0:
                this.setState(6);
                break;
            case 1:
                this.setState(7);
                break;
            case 2:
                this.setState(8);
                break;
            case 3:
                this.setState(30);
                break;
            case 4:
                this.setState(32);
                break;
        }
        SpriteManager.getInstance().clearAll(false);
        refreshLabel();
    }

    /**
     * Other size indexes keep the current labelBounds. The text comes from skillUsage when
     * newEnabled is set outside trial mode, otherwise from skillDescriptions, both indexed by
     * cursor position; a new TextScroller is built each time, so scrolling restarts.
     */
    private void refreshLabel() {
        if (ScreenMetrics.sizeIndex == 13) {
            this.labelBounds = new Rect(20,
                    ScreenMetrics.screenHeight-100,
                    ScreenMetrics.screenWidth-40,75);
        } else if (ScreenMetrics.sizeIndex == 10) {
            this.labelBounds = new Rect(20,
                    ScreenMetrics.screenHeight-80,
                    ScreenMetrics.screenWidth-40,60);
        }

        int index = cursor.getPosition();
        if (ScreenMetrics.newEnabled
                && !GameData.trialMode) {
            currentLabel = GameData.skillUsage[index];
        } else {
            currentLabel = GameData.skillDescriptions[index];
        }
        labelPanel = new TextScroller(this.labelBounds.width,
                this.labelBounds.height);
        labelPanel.setText(currentLabel);
    }

    public void paint(Graphics g) {
        Draw.fillScreen(g, 0xdacb8b);

        MainCanvas.panelFrame.drawItems(g,2,0,ScreenMetrics.halfWidth,ScreenMetrics.halfHeight);
        MainCanvas.instance().drawBadge(g,4,0,0);

        GameStateManager.iconRing.setOrigin(ScreenMetrics.halfWidth, 40);
        // loadPlacement writes the ring placement into contentBounds, which the fill, the title
        // position, the clip and the soft-key row all reuse in this frame.
        GameStateManager.iconRing.loadPlacement(contentBounds,6,0);
        g.setColor(0x1c004c);
        Draw.fillClipRect(g, contentBounds);
        GameStateManager.iconRing.drawItems(g, 6,0, ScreenMetrics.halfWidth, 40);

        int index = cursor.getPosition();
        MainCanvas.shopTitleFrame.drawItems(g,
                titleFrames[index]-1,0,
                ScreenMetrics.halfWidth, contentBounds.y);


        // Pushing and popping the clip keeps the character and effects inside contentBounds and
        // gives later drawing its previous clip back.
        Draw.pushClip(g);
        g.setClip(contentBounds.x,contentBounds.y,
                contentBounds.width,contentBounds.height);
        if (view != null) {
            view.drawAt(g, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
        }
        SpriteManager.getInstance().drawFront(g);
        Draw.popClip(g);

        MainCanvas.instance().drawSoftKeys(g,contentBounds.x,
                contentBounds.x+contentBounds.width,
                contentBounds.y+contentBounds.height/2);

        if (this.currentLabel != null) {
            // The label scroller is ticked from paint, so it advances once per painted frame.
            labelPanel.tick();
            labelPanel.draw(g,this.labelBounds.x,this.labelBounds.y,20);
        }

        MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 4);
    }

    public void onActionEnd() {
    }

    /**
     * When a chain reports completion, state 30 hands over to 31 and 31 back to 30, so position 3
     * alternates the skillTwoStep chain with the skillTwoCast chain. Any other state is set again
     * to replay its demo.
     */
    public void onUpdate() {
        int state = this.currentState.type;
        switch (state) {
            case 31:
                this.setState(30);
                break;
            case 30:
                this.setState(31);
                break;
            default:
                this.setState(state);
                break;
        }
    }

    /**
     * Centers the character and puts the layout 50 px up and left of center. Steps must be loaded
     * before buildStates chains them. State 6 is the start, the same state applySelection uses for
     * position 0.
     */
    public void onCreate() {
        this.setDirection((byte) 4);
        this.setBodyFromFrame(0);
        GameStateManager.getInstance().layout.setXPos(ScreenMetrics.halfWidth
                -50);
        GameStateManager.getInstance().layout.setYPos(ScreenMetrics.halfHeight
                -50);
        this.setPos(ScreenMetrics.halfWidth, ScreenMetrics.halfHeight);
        this.loadActions();
        this.buildStates();
        this.setState(6);
        refreshLabel();
    }

    /**
     * getBoundsB is read after onCreate has set the body. It lifts attackSecond by the full bound
     * height and ultimateCast by about half of it. attackSecond and skillTwoCast sit 30 px right
     * of center.
     */
    public void loadActions() {
        int x = ScreenMetrics.halfWidth;
        int y = ScreenMetrics.halfHeight;
        this.idleStep = makeJumpAction((byte) 6, 20, true);
        this.attackFirst = makePlayAction((byte) 101);
        this.attackSecond = this.createEffectStep((byte) 102, 20, 59,
                x + 30, y - this.getBoundsB().height);
        this.attackThird = makePlayAction((byte) 103);
        this.skillOneFirst = makePlayAction((byte) 81);
        this.skillOneSecond = makePlayAction((byte) 82);
        this.skillOneThird = makePlayAction((byte) 83);
        this.jumpStep = this.createEffectStep((byte) 71, 5, 71, x, y);
        this.skillTwoStep = this.createEffectStep((byte) 91, 5, 71, x, y);
        this.skillTwoCast = this.createEffectStep((byte) 92, 20, 51, x + 30, y);
        // Size index 13 puts ultimateCast 10 px above half the bound height, other sizes 10 px
        // below: with a bound height of 60, y is halfHeight - 40 versus halfHeight - 20.
        if(ScreenMetrics.sizeIndex == 13) {
            this.ultimateCast = this.createEffectStep((byte) 93, 50, 66, x,
                    y - this.getBoundsB().height / 2-10);
        } else {
            this.ultimateCast = this.createEffectStep((byte) 93, 50, 66, x,
                    y - this.getBoundsB().height / 2+10);
        }

        // ultimateFlash spawns effect 70 at the origin. startEffectStep gives that effect
        // full-screen bounds and sets its counter to this step's delay of 10.
        this.ultimateFlash = this.createEffectStep((byte) 93, 10, 70, 0, 0);
    }

    public void executeDefault(Step action) {
        switch (action.kind) {
            case 517:
                this.startEffectStep(action);
                break;
        }
    }

    /**
     * Kinds other than 517 count as finished at once, returning true.
     */
    public boolean defaultCheck(Step action) {
        boolean done = true;
        switch (action.kind) {
            case 517:
                done = this.tickEffectStep(action);
                break;
        }

        return done;
    }

    // args: state, duration, effect id, x, y
    private Step createEffectStep(byte state, int delay, int effectId, int x, int y) {
        Step action = new Step(517);
        action.args = new int[5];
        action.args[0] = state;
        action.args[1] = delay;
        action.args[2] = effectId;
        action.args[3] = x;
        action.args[4] = y;
        return action;
    }

    /**
     * Plays animation state args[0] in the current direction and resets the counter that
     * tickEffectStep counts up. It spawns effect args[2] at (args[3], args[4]) in screen space
     * with setLoops(-1). Effect 51 is also begun with 48 and the screen width. Effect 70 gets the
     * step delay and a full-screen rectangle.
     */
    private void startEffectStep(Step action) {
        this.setStates((byte) action.args[0], this.getDirection());
        this.counter = 0;
        int x = action.args[3];
        int y = action.args[4];
        Effect effect = SpriteManager.getInstance().addSprite((byte) action.args[2],
                (byte) 4, x, y);
        effect.setScreenSpace(true);
        effect.setLoops(-1);
        if (action.args[2] == 51) {
            effect.begin(48, ScreenMetrics.screenWidth);
        } else if (action.args[2] == 70) {
            effect.setCounter(action.args[1]);
            effect.setBounds(new Rect(0, 0, ScreenMetrics.screenWidth,
                    ScreenMetrics.screenHeight));
        }
    }

    /**
     * Counts from the 0 set in startEffectStep. With a delay of 20, the step ends on the 20th
     * call, and every sprite with the step's effect id is removed. Until then, the animation state
     * is set again whenever view.isLast() is true, so it repeats for the whole delay.
     */
    private boolean tickEffectStep(Step action) {
        boolean ended = false;
        short counterReq = (short) action.args[1];
        ++this.counter;
        if (this.counter >= counterReq) {
            ended = true;
            SpriteManager.getInstance().removeSprites((byte) action.args[2]);
        } else if (this.view.isLast()) {
            this.setStates((byte) action.args[0], this.getDirection());
        }

        return ended;
    }

    /**
     * Registers states 6, 7, 8, 30, 31 and 32; state 31 has no cursor position and is reached in
     * this class only through onUpdate.
     */
    protected void buildStates() {
        buildAttackDemo();
        buildJumpDemo();
        buildSkillOneDemo();
        buildSkillTwoDemo();
        this.buildSkillTwoCastDemo();
        this.buildUltimateDemo();
    }

    private void buildAttackDemo() {
        ActionRule rule = new ActionRule(6);
        StepQueue steps = chainActions(new Step[]{this.attackFirst, this.attackSecond,
                this.attackThird, this.idleStep});
        this.setStateSteps(rule, steps);
        this.registerState(rule);
    }

    private void buildJumpDemo() {
        ActionRule rule = new ActionRule(7);
        StepQueue steps = chainActions(new Step[]{this.jumpStep, this.idleStep});
        this.setStateSteps(rule, steps);
        this.registerState(rule);
    }

    private void buildSkillOneDemo() {
        ActionRule rule = new ActionRule(8);
        StepQueue steps = chainActions(new Step[]{this.skillOneFirst, this.skillOneSecond,
                this.skillOneThird, this.idleStep});
        this.setStateSteps(rule, steps);
        this.registerState(rule);
    }

    private void buildSkillTwoDemo() {
        // State 30 has no idleStep. After skillTwoStep, onUpdate switches to state 31, whose chain
        // ends with idleStep.
        ActionRule rule = new ActionRule(30);
        StepQueue steps = chainActions(new Step[]{this.skillTwoStep});
        this.setStateSteps(rule, steps);
        this.registerState(rule);
    }

    private void buildSkillTwoCastDemo() {
        ActionRule rule = new ActionRule(31);
        StepQueue steps = chainActions(new Step[]{this.skillTwoCast, this.idleStep});
        this.setStateSteps(rule, steps);
        this.registerState(rule);
    }

    private void buildUltimateDemo() {
        ActionRule rule = new ActionRule(32);
        StepQueue steps = chainActions(new Step[]{this.ultimateCast, this.ultimateFlash,
                this.idleStep});
        this.setStateSteps(rule, steps);
        this.registerState(rule);
    }

    /**
     * Picks the view's frame index for each animation state: 71 and 91 share 23, and 92, 93 and 94
     * share 24. Unlisted states keep the current index, and setTransform(2) is applied in every
     * case.
     */
    public void applyState(byte state, byte value) {
        switch (state) {
            case 6:
                this.view.setIndex(0);
                break;
            case 71:
                this.view.setIndex(23);
                break;
            case 81:
                this.view.setIndex(20);
                break;
            case 82:
                this.view.setIndex(21);
                break;
            case 83:
                this.view.setIndex(22);
                break;
            case 91:
                this.view.setIndex(23);
                break;
            case 92:
                this.view.setIndex(24);
                break;
            case 93:
            case 94:
                this.view.setIndex(24);
                break;
            case 101:
                this.view.setIndex(17);
                break;
            case 102:
                this.view.setIndex(18);
                break;
            case 103:
                this.view.setIndex(19);
        }

        this.view.setTransform(2);
    }
}
