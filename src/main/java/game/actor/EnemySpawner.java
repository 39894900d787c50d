/*
 * Runs an enemy spawner that stays idle until the player enters its zone, then plays a spawn track
 * and counts down to an attack. After base object data it reads six shorts. On enter it resets
 * health, places itself, and binds a new SpawnTrack to the enemy factory found by factoryId. It
 * gives the zone registered under zoneId the rectangle spanned by its first two anchors, and
 * builds a one-use trigger aimed at objects of its own type and slot with action 1. State 1
 * watches the zone; the trigger's action 1 reaches handleAction and starts spawning (state 2).
 * Hits lead to state 3 or state 4, and state 4 removes the object when its last view frame is
 * reached.
 */
package game.actor;

import game.GameManager;
import game.LevelData;
import game.actor2.Creature;
import game.actor2.SpawnTrack;
import game.data.EnemyFactory;

import java.io.DataInputStream;

import app.core.GameUtils;
import app.gfx.Ring;
import app.gfx.TiledImage;
import app.geom.Point;
import app.geom.Rect;
import app.tilemap.Layout;

import javax.microedition.lcdui.Graphics;

/**
 * Map object that spawns enemies from its factory table.
 */
public class EnemySpawner extends MapObject {

    private static Ring hpBarSprite;
    private static TiledImage digitsSprite;
    /**
     * Optional weapon ring; each use checks it for null first, so a spawner without one skips all
     * weapon stages and the counter.
     */
    private Ring weapon;
    public short factoryId; // Enemy factory id
    /**
     * Tile coordinates unless absolute is set, in which case placeAtTile uses them as stage
     * coordinates unchanged.
     */
    private short startX;   // Spawn position X
    private short startY;   // Spawn position Y
    private short zoneId;   // Collision area id
    /**
     * Health bar width is scaled by this value, so it must be nonzero whenever a live, aggressive
     * spawner is painted.
     */
    private short maxHp;   // Maximum health
    private short triggerId;
    private short hp;      // Current health
    private SpawnTrack spawnTrack;
    private ZoneBounds zone;
    private Trigger attackTrigger;
    /**
     * Gates both the weapon stage machine in tick and the health bar and counter drawn in paint.
     */
    public boolean aggressive;
    /**
     * Weapon stage: 1 preparing, 2 ready with countdown shown, 3 attacking; changed only through
     * setStage.
     */
    private byte stage;

    public EnemySpawner() {
        this.typeId = 50;
        this.updateMode = 0;
    }

    public void load(DataInputStream stream) throws Exception {
        super.load(stream);

        // Field order must match the level data: factory, start tile X and Y, zone, maximum
        // health, then trigger id.
        factoryId = stream.readShort();
        startX = stream.readShort();
        startY = stream.readShort();
        zoneId = stream.readShort();
        maxHp = stream.readShort();
        triggerId = stream.readShort();
    }

    public void enter() {
        hp = maxHp;

        // Must run before the zone rectangle is built, because for non-absolute spawners it also
        // converts anchors 0 and 1 from tiles to stage coordinates.
        placeAtTile(startX, startY);
        setStateKeepDirection((byte) 1);

        int spawnX, spawnY;
        // Without a view the body is one cell sitting above the position, and the spawn point is
        // the cell's bottom center; with 16x16 cells at (100, 200) the collider is (0, -16, 16,
        // 16) and the spawn is (108, 200).
        if (view == null) {
            int worldWidth = world.getCellWidth();
            int worldHeight = world.getCellHeight();

            collider.setRect(0, -worldHeight, worldWidth, worldHeight);
            spawnX = getPosX() + worldWidth / 2;
            spawnY = getPosY();
        } else {
            // With a view, the body comes from the current frame and the spawn point from that
            // view's cursor 0.
            setBodyFromCurrentFrame();
            Point cursor = new Point();
            view.loadCursorAt(cursor, 0);
            spawnX = cursor.x;
            spawnY = cursor.y;
        }

        spawnTrack = new SpawnTrack(this);

        EnemyFactory factory = GameManager.getInstance().findEnemyFactory(this.factoryId);
        spawnTrack.bind(factory);
        spawnTrack.setSpawnPoint(spawnX, spawnY);

        Rect bounds = Rect.fromCorners(points[0][0], points[0][1], points[1][0], points[1][1]);

        // Every object using the same zoneId shares this zone, so the last one to enter sets its
        // rectangle.
        zone = LevelData.getInstance().getOrCreateZone(zoneId);
        zone.setRect(bounds);

        // Limit 1 means the trigger fires successfully once: consumeUse drops remaining from 1 to
        // 0 and isActive then refuses.
        attackTrigger = Trigger.create((short) 0, this.typeId, this.slot, (byte) 1, (short) 1);
    }

    /**
     * Ignored while canBeHit is false or for zero or negative damage; otherwise damage 8 on 5
     * health clamps to 0 and switches to state 4, while damage 3 leaves 2 and switches to state 3.
     */
    public void takeHit(int damage) {
        if (!this.canBeHit()) {
            return;
        }

        if (damage <= 0) {
            return;
        }

        this.hp -= damage;

        if (this.hp > 0) {
            this.setStateKeepDirection((byte) 3);
            LevelData.getInstance().playHitEffect(this);
        } else {
            if (this.hp < 0) {
                this.hp = 0;
            }

            this.setStateKeepDirection((byte) 4);
            LevelData.getInstance().playHitEffect(this);
        }
    }

    public boolean canBeHit() {
        if (this.isRemoved()) {
            return false;
        }

        if (!this.isEnabled()) {
            return false;
        }

        // A spawner with no view can never be damaged.
        if (this.view == null) {
            return false;
        }

        if (this.hp <= 0) {
            return false;
        }

        return true;
    }

    /**
     * State 1 runs the zone check, state 3 tries to step back to the state before the hit, and
     * state 4 waits for the death animation.
     */
    protected void tick() {
        byte state = getState();

        switch (state) {
            case 1:
                updateApproach();
                break;

            case 3:
                tryStep(getPrevState());
                break;

            case 4:
                // After death, remove the enemy from the field
                if (this.view.isLast()) {
                    this.setRemoved(true);
                    // Only runs on the tick the view shows its last frame, so removal follows the
                    // full death animation.
                    LevelData.getInstance().isFlagSet(triggerId);
                }
                break;
        }

        // States 1 and 4 return here, so the spawn track advances only in the other states, such
        // as 2 (spawning) and 3 (hit).
        if (state == 1 || state == 4) {
            return;
        }

        // Normal movement update
        spawnTrack.tryAdvance();

        // Image slot 0 disables the weapon stages, matching paint, which draws no bar or counter
        // for it.
        if (this.getImageSlot() == 0) {
            return;
        }

        if (this.spawnTrack.isPlaying() && this.aggressive) {
            this.updateStage();
        }
    }

    /**
     * The trigger fires only on the tick the zone reports the player entering; markInside and
     * markOutside record the crossing so leaving and re-entering can fire it again while uses
     * remain.
     */
    private void updateApproach() {
        Creature player = GameManager.getInstance().player;
        if (!player.isActive()) {
            return;
        }

        if (this.zone.isEntering(player)) {
            this.zone.markInside();
            this.attackTrigger.evaluate();
        } else if (this.zone.hasLeft(player)) {
            this.zone.markOutside();
        }
    }

    /**
     * Modes 1 to 4 select logical frames 0 to 3; with baseIndex 5, mode 3 shows frame 2 + 5 - 1 =
     * 6.
     */
    protected void applyState(byte mode, byte phase) {
        if (view == null) {
            return;
        }

        switch (mode) {
            case 1:
                view.setIndex(toFrame(0));
                break;

            case 2:
                view.setIndex(toFrame(1));
                break;

            case 3:
                view.setIndex(toFrame(2));
                break;

            case 4:
                // Death hides the weapon so no countdown is drawn over the dying enemy.
                if (weapon != null) {
                    weapon.setVisible(false);
                }
                view.setIndex(toFrame(3));
                break;
        }
    }

    /**
     * Action 1 starts only when idle and action 2 stops only when spawning, so repeats return
     * false; action 3 toggles and always succeeds, and other values return false. A trigger counts
     * a use only on true.
     */
    public boolean handleAction(int action) {
        boolean success = false;
        switch (action) {
            case 1:
                if (!isSpawning()) {
                    startSpawning();
                    success = true;
                }
                break;
            case 2:
                if (isSpawning()) {
                    stopSpawning();
                    success = true;
                }
                break;
            case 3:
                if (isSpawning()) {
                    stopSpawning();
                } else {
                    startSpawning();
                }
                success = true;
                break;
        }

        return success;
    }

    public boolean isSpawning() {
        return this.spawnTrack.isPlaying();
    }

    public void startSpawning() {
        this.spawnTrack.start();
        this.setStateKeepDirection((byte) 2);
    }

    /**
     * Going back to state 1 resumes the zone check, so the trigger can start the spawner again
     * while it has uses left.
     */
    public void stopSpawning() {
        this.spawnTrack.stop();
        this.setStateKeepDirection((byte) 1);
    }

    private byte getStage() {
        return stage;
    }

    /**
     * With no weapon the stage is not stored at all; values other than 1 to 3 are stored without
     * changing the weapon.
     */
    public void setStage(byte stage) {
        if (weapon == null) {
            return;
        }

        switch (stage) {
            case 1:
                // Preparing an attack
                weapon.setVisible(true);
                weapon.setIndex(0);
                break;

            case 2:
                // Ready to attack
                weapon.setIndex(1);
                break;

            case 3:
                // Attacking
                weapon.setIndex(2);
                break;
        }

        this.stage = stage;
    }

    /**
     * Stage 1 and stage 3 wait on the weapon's last frame, and the weapon only advances inside
     * drawCounter, so these steps move on paint calls rather than ticks.
     */
    private void updateStage() {
        if (weapon == null) {
            return;
        }

        switch (this.getStage()) {
            case 1:
                // Begin ready
                if (this.weapon.isLast()) {
                    setStage((byte) 2);
                }
                break;

            case 2:
                // Attack when the track reaches its last frame
                if (spawnTrack.getHoldTicks() >= spawnTrack.group.memberCount - 1) {
                    setStage((byte) 3);
                }
                break;

            case 3:
                // Attack finished
                if (this.weapon.isLast()) {
                    this.weapon.setVisible(false);
                }
                break;
        }
    }

// region Rendering

    /**
     * Draw the enemy with its health bar and counter.
     */
    public void paint(Graphics graphics) {
        super.paint(graphics);

        // Nothing extra is drawn for a dead spawner, for image slot 0, or when not aggressive.
        if (hp <= 0 || this.getImageSlot() == 0 || !aggressive) {
            return;
        }

        int x = this.getPosX();
        int y = this.getPosY();

        Layout map = world.getViewport();
        int sx = map.toScreenX(x) + 25;
        // Simplifies to screen Y minus body height plus 4; a body 30 pixels high at screen Y 200
        // puts the bar at 174.
        int sy = (map.toScreenY(y) - (this.getBoundsA().height + 6)) + 10;

        // Draw the health bar
        this.drawHealthBar(graphics, sx, sy);

        if (this.isSpawning()) {
            // The counter sits 10 pixels above the bar.
            this.drawCounter(graphics, sx, sy - 10);
        }
    }

    private void drawHealthBar(Graphics graphics, int x, int y) {
        // Bar outline
        if (hpBarSprite != null) {
            hpBarSprite.drawAt(graphics, x, y);
        }

        // Current HP width
        int width = hp * 19 / maxHp;
        if (width <= 0) {
            return;
        }

        // The fill starts 9 pixels left of the bar origin and 6 pixels above it, and spans three
        // rows.
        int px = x - 9;
        int pxEnd = px + width - 2;
        int py = y - 1 - 5;
        int py1 = py + 1;
        int py2 = py + 2;

        // Three shades, one per row, give the bar a shaded look.
        graphics.setColor(0x56B379);
        graphics.drawLine(px, py, pxEnd, py);

        graphics.setColor(0xABFFCB);
        graphics.drawLine(px, py1, pxEnd, py1);

        graphics.setColor(0x3B8055);
        graphics.drawLine(px, py2, pxEnd, py2);
    }

    private void drawCounter(Graphics graphics, int x, int y) {
        if (weapon == null) {
            return;
        }

        if (!weapon.isVisible() || !this.isSpawning()) {
            return;
        }

        // Weapon icon
        weapon.drawAt(graphics, x, y);
        // Weapon frames advance once per draw and stop on the last, which is what updateStage
        // waits for.
        if (!weapon.isLast()) {
            weapon.advance();
        }

        // Remaining distance digits
        if (this.getStage() == 2) {
            // The countdown shows remaining hold ticks divided by 3: with 10 members and 4 ticks
            // held it shows 2.
            int[] digits = GameUtils.toDigits((this.spawnTrack.group.memberCount - this.spawnTrack.getHoldTicks()) / 3);
            // Digits are placed relative to the weapon image height, 21 pixels lower than its top.
            digitsSprite.paintSequence(graphics, digits, x, y - weapon.images.getFirstHeight() + 21, 0, 17);
        }
    }

// endregion
}
