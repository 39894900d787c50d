/*
 * An item lying in the level, either read from a stream and placed by activate, or created by id
 * and placed by initAt. Each tick, update runs tickPhase, which drops or bounces a loose item and
 * counts its lifetime phases. When the player touches a pickable item, gold ids are collected at
 * once and other items go into the bag. In phase 1 a timer, once armed at 30, counts down into
 * phase 2. Phase 2 counts 30 more ticks while paint blinks the item, then removes it.
 */
package game.actor2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.EntityRegistry;
import game.GameManager;
import game.GameStateManager;
import game.LevelData;
import game.data.PropType;
import game.script.Step;
import game.ui.FloatingTextPool;
import game.ui.SpriteManager;
import game.bag.BagScreen;

/**
 * 显示物
 */
public class Pickup extends Actor {
    /**
     * Placement read by readFrom; activate places the item here.
     */
    private short itemX;
    private short itemY;
    private byte facing;
    private short goldAmount;
    private short triggerId;
    // 触地
    private boolean landed;
    // 可拾取
    private boolean inHand;
    // 地面状态
    private byte phase;
    private byte phaseTimer;
    public PropType itemInfo;
    // 可拾取
    public boolean ready;

    public Pickup() {
        actorKind = 7;
    }

    // 初始化
    public void readFrom(DataInputStream stream) throws IOException {
        // Stream order: short slot, int item id, short x, short y, short facing (kept as a byte),
        // short gold, short trigger id.
        slot = stream.readShort();
        int itemId = stream.readInt();
        itemInfo = EntityRegistry.getInstance().findPropType(itemId);
        itemX = stream.readShort();
        itemY = stream.readShort();
        facing = (byte) stream.readShort();
        goldAmount = stream.readShort();
        triggerId = stream.readShort();
    }

    // 加载落地信息
    public void activate() {
        // Builds the item from its stream data. Kinds 1 and 2 are marked inHand; they get mode 2
        // and are not moved by tickPhase.
        setStates((byte) 1, facing);
        setBodyFromFrame(itemInfo.boxFrame);

        placeAt(itemX, itemY);
        landed = false;
        inHand = checkLandedKind();

        setPhase((byte) 1);
        setMode(inHand ? (byte) 2 : (byte) 1);
        ready = true;
        recomputeVisible();
    }

    // 触地状态
    private boolean checkLandedKind() {
        // True only for item kinds 1 and 2.
        boolean result = false;
        switch (itemInfo.kind) {
            default:
                break;
            case 1:
            case 2:
                result = true;
                break;
        }
        return result;
    }

    public Pickup(int itemId) {
        actorKind = 7;
        itemInfo = EntityRegistry.getInstance().findPropType(itemId);
    }

    // 初始化
    public void initAt(int x, int y, byte state, boolean carried, boolean landedNow) {
        // Unlike activate, it uses body frame 0, always starts in mode 1 and leaves ready false.
        setStates((byte) 1, state);
        setBodyFromFrame(0);
        setPos(x, y);
        landed = landedNow;
        inHand = carried;
        setPhase((byte) 1);
        setMode((byte) 1);
        ready = false;
        recomputeVisible();
    }

    public void setTriggerId(int id) {
        triggerId = (short) id;
    }

    public void setGold(int gold) {
        goldAmount = (short) gold;
    }

    protected int applyOffset(int value) {
        // Shifts an animation index by the item's animIndex, so applyState shows this item's own
        // graphic.
        return value + itemInfo.animIndex;
    }

    // 可拾取
    public boolean canPickUp() {
        if (isRemoved()) {
            return false;
        }

        byte mode = getMode();
        boolean canPick = true;
        // Only an inHand item, or one in mode 1 or 14, can be taken; kind 2 is refused while the
        // game phase is 2.
        if (!(inHand || mode == 1 || mode == 14)) {
            canPick = false;
        } else if (itemInfo.kind == 2 && GameStateManager.getInstance().getPhase() == 2
        ) {
            canPick = false;
        }
        return canPick;
    }

    // 拾取
    public void collect() {
        // The pickup effect uses sprite type 0 for every item.
        Combatant player = GameManager.getInstance().player;
        byte spriteType = 0;
        if (itemInfo.id == PropType.JIN_BI) {

        }

        // 特效
        SpriteManager.getInstance().addSpriteFromSource(spriteType, player.getDirection(), player);

        // Dispatch by item kind: 1 gold, 2 buff, 3 health, 4 revive item, 5 and 7 mana, 6 weapon;
        // other kinds grant nothing here.
        switch (itemInfo.kind) {
            case 1:
                grantGold();
                GameStateManager.playSound("jinbi.wav", 1);
                break;
            case 2:
                applyBuff();
                break;
            case 3:
                restoreHealth();
                break;
            case 4:
                grantRevive();
                break;
            case 5:
            case 7:
                restoreMana();
                break;
            case 6:
                player.obtainWeapon(itemInfo.id);
                break;
            default:
                break;
        }

        // The item's own gold amount is added to global variable 2 whatever its kind.
        GameStateManager.intVars[2] += goldAmount;

        LevelData.getInstance().isFlagSet(triggerId);

        setRemoved(true);
    }

    // 加金币
    private void grantGold() {
        GameManager.getInstance().player.addGold(itemInfo.getLevel());
    }

    // 加生命
    private void restoreHealth() {
        Creature player = GameManager.getInstance().player;
        // Health is raised only when it is below its limit.
        if (!player.health.isAtLimit()) {
            // 增加生命
            player.health.increase(itemInfo.getValue());
        }
    }

    // 使用血瓶
    private void grantRevive() {
        GameManager.getInstance().player.holdReviveItem(itemInfo.id);
    }

    // 加法力
    private void restoreMana() {
        Combatant player = GameManager.getInstance().player;
        if (!player.mana.isAtLimit()) {
            // Mana is raised by the item's max value, and only when mana is below its limit.
            player.addMana(itemInfo.getMaxValue());
        }
    }

    // 加点数
    private byte applyBuff() {
        // Buff chosen by item id, each lasting itemInfo.amount; the return value is always 0.
        if (itemInfo.id == PropType.HU_GU_JIU) {
            GameManager.getInstance().player.beginBoost(itemInfo.amount);
        } else if (itemInfo.id == PropType.DING_SHEN_FU) {
            GameStateManager.getInstance().freezeEnemies(itemInfo.amount);
        } else if (itemInfo.id == PropType.LING_LONG_PEI) {
            GameManager.getInstance().player.beginShield(itemInfo.amount);
        }
        return 0;
    }

    // 滞留
    private void setPhase(byte phase) {
        // Acts only when the phase changes. Phase 1 starts with the timer at 0 (not running), and
        // phase 2 starts it at 30.
        if (this.phase != phase) {
            switch (phase) {
                case 1:
                    phaseTimer = 0;
                    break;
                case 2:
                    phaseTimer = 30;
                    break;
            }
            this.phase = phase;
        }
    }

    public void setMode(byte mode) {
        // Arms the phase-1 timer at 30 when a landed item enters its resting mode: mode 1 for
        // loose items, mode 2 for inHand ones.
        super.setMode(mode);
        switch (mode) {
            case 1:
                if (!inHand && landed && phase == 1) {
                    phaseTimer = 30;
                }
                break;
            case 2:
                if (inHand && landed && phase == 1) {
                    phaseTimer = 30;
                }
                break;
        }
    }

    // 改变状态
    protected void applyState(byte state, byte dir) {
        view.setIndex(applyOffset(0));
        mirrorIfLeft(dir);
    }

    // 更新
    public void update() {
        if (isRemoved()) {
            return;
        }
        tickPhase();
        if (canPickUp()) {
            Combatant player = GameManager.getInstance().player;
            if (isTouching(player) && !player.isBlocked()) {
                // Gold coins are collected on the spot; other items go to the bag. Either way a
                // floating text appears one box height above the player's position.
                if (itemInfo.id == PropType.JIN_BI || itemInfo.id == PropType.JIN_BI2) {
                    collect();
                    String text = "金币 +" + itemInfo.amount;
                    FloatingTextPool.spawn(text, player.getPosX(), player.getPosY()
                            - player.getBoundsA().height);
                } else {
                    pickUp(1);
                    String text = itemInfo.title + " +1";
                    FloatingTextPool.spawn(text, player.getPosX(), player.getPosY()
                            - player.getBoundsA().height);
                }
            }
        }
        // The animation keeps running whether or not anything was picked.
        view.advance();
    }

    // 持续时间
    private void tickPhase() {
        // Only loose items move: mode 1 checks footing and mode 2 falls under world gravity.
        if (!inHand) {
            switch (getMode()) {
                default:
                    break;
                case 1:
                    checkFooting();
                    break;
                case 2:
                    bounce();
                    break;
            }
        }
        switch (phase) {
            default:
                break;
            case 1:
                // A timer of 0 is idle. Example: a timer armed at 30 ends phase 1 after 30 ticks,
                // and phase 2 removes the item 30 ticks later, 60 ticks in all.
                if (phaseTimer > 0) {
                    phaseTimer--;
                    if (phaseTimer <= 0) {
                        setPhase((byte) 2);
                    }
                }
                break;
            case 2:
                if (phaseTimer > 0) {
                    phaseTimer--;
                    if (phaseTimer <= 0) {
                        setRemoved(true);
                    }
                }
                break;
        }
    }

    // 弹跳
    private void bounce() {
        setGravity(Actor.gravity, Actor.maxFallSpeed);
        advance();
        updateAirborne((byte) 1, (byte) 1, (byte) 1);
    }

    /**
     * Ground or slope only; unlike Creature, there is no slope snapping and no riding of steps.
     */
    protected boolean hasFooting() {
        if (isOnGround()) {
            return true;
        }
        if (isOnSlope()) {
            return true;
        }
        return false;
    }

    protected void onNoFooting() {
        startFall();
    }

    // 绘制
    public void paint(Graphics graphics) {
        if (isRemoved()) {
            return;
        }
        int localX = getScreenX();
        int localY = getScreenY();
        boolean visible = true;
        // 即将消失时闪烁
        if (phase == 2) {
            visible = phaseTimer % 2 == 0;
        }

        if (visible) {
            view.drawAt(graphics, localX, localY);
        }
    }

    // 拾取绘制
    public void drawAt(Graphics graphics, boolean forceAdvance, int x, int y) {
        // Draws at the given point and advances the view unless it is already on its last frame;
        // forceAdvance advances regardless.
        view.drawAt(graphics, x, y);
        if (!view.isLast() || forceAdvance) {
            view.advance();
        }
    }

    public void onEnter(Step step) {
        // Step kind 200 starts a scripted X move and kind 201 a Y move; other kinds are ignored.
        switch (step.kind) {
            default:
                break;
            case 200:
                beginStepX(step);
                break;
            case 201:
                beginStepY(step);
                break;
        }
    }

    public boolean canLeave(Step step) {
        // Reports whether the scripted move has finished; unknown step kinds return false.
        boolean result = false;
        switch (step.kind) {
            default:
                break;
            case 200:
                result = runStepX(step);
                break;
            case 201:
                result = runStepY(step);
                break;
        }
        return result;
    }

    // 拾取
    public void pickUp(int count) {
        // The item is removed after the bag's tryPlace call, whatever that call did with it.
        Actor player = GameManager.getInstance().player;
        SpriteManager.getInstance().addSpriteFromSource((byte) 1, player.getDirection(), player);
        BagScreen.getInstance().tryPlace(this, count);
        setRemoved(true);
    }
}
