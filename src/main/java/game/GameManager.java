/*
 * Central singleton that holds the game's loaded definition tables and its live combatants: the
 * player, a reusable pool of enemy sprites, a chain of up to four bosses and any spawned boss
 * copies. Definition arrays are filled by DataInputStream readers and then searched by id with
 * linear scans. Image and sprite data are loaded by id from archives into fixed arrays indexed by
 * id minus one. Enemy setup runs in order: read the actors, collect the ids needed by level
 * spawners and live actors, load those resources, then reattach views. Bosses are read as a set,
 * and advanceBoss steps currentBoss through them one at a time, loading only the active boss's
 * graphics; updateScene and drawScene then drive the current boss and the copies.
 */
package game;

import game.actor.EnemySpawner;
import game.actor2.Actor;
import game.actor2.FinalBoss;
import game.actor2.Character;
import game.actor2.ThirdBoss;
import game.actor2.Combatant;
import game.actor2.SecondBoss;
import game.actor2.MonsterSprite;
import game.actor2.FirstBoss;
import game.data.EnemyGroup;
import game.data.ShotType;
import game.data.EnemyType;
import game.data.EnemyFactory;
import game.data.WeaponType;
import game.data.PlayerType;
import game.data.MonsterRecord;
import game.data.LastBossType;
import game.data.BossType;
import app.core.GameUtils;
import app.core.MediaResource;
import app.core.XdfArchive;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.gfx.SpriteData;
import app.geom.Rect;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Reached only through getInstance, since the constructor is private; every field except instance
 * and enemyGroupCount lives on that one object.
 */
public class GameManager {

    private static GameManager instance;

    // --- player ---
    public ImageSet[] playerFrames = new ImageSet[1];
    /**
     * Only slot 0 of this array and of playerFrames is used, filled by loadPlayerImages;
     * playerFrames[0] is also the image set the final boss is drawn with, so it must stay loaded
     * while that boss is active.
     */
    public SpriteData[] playerSprites = new SpriteData[1];
    /**
     * Set by readPlayerState; when false the player only receives the first player type and keeps
     * the state it was created with.
     */
    public boolean hasPlayerData;
    public Combatant player;
    public PlayerType[] playerTypes;

    // --- loaded definitions ---
    private EnemyType[] enemyTypes;
    private MonsterRecord[] enemyData;
    private EnemyGroup[] enemyGroups;
    private EnemyFactory[] enemyFactories;

    /**
     * Copy of the count read in readEnemyGroups, held on the class rather than the instance.
     */
    private static int enemyGroupCount;
    /**
     * Indexed by image id minus one, so usable enemy image ids run from 1 to 11: id 3 lands in
     * slot 2. enemySprites follows the same scheme for sprite ids.
     */
    private ImageSet[] enemyFrames = new ImageSet[11];
    private SpriteData[] enemySprites = new SpriteData[11];

    // enemy image and sprite indices
    private short[] enemyImageIds;
    /**
     * Together with enemyImageIds, holds the distinct ids gathered by buildSpawnTables for
     * loadEnemyImages; reset(true) drops both.
     */
    private short[] enemySpriteIds;

    /**
     * Pool of MonsterSprite objects. Removed entries are handed out again by obtainActor instead
     * of being deleted, so the vector only grows until initActors replaces it.
     */
    public Vector actors;

    // unit definitions
    private BossType[] boss1Types;
    private BossType[] boss2Types;
    private BossType[] boss3Types;
    private LastBossType[] boss4Types;

    /**
     * Four slots indexed by a boss's imageId minus one, so boss image ids must fall in 1 to 4.
     */
    public ImageSet[] bossFrames = new ImageSet[4];
    public SpriteData[] bossSprites = new SpriteData[4];
    /**
     * Ids read by readBossIds and passed to loadBossImages to fill bossFrames and bossSprites in
     * one pass.
     */
    private short[] bossIds;
    /**
     * These flags record which bosses were present in the data that was read; advanceBoss and
     * clearBosses null the boss references but leave the flags unchanged.
     */
    public boolean hasBoss1;
    public boolean hasBoss2;
    public boolean hasBoss3;
    public boolean hasBoss4;
    /**
     * The single boss that updateScene, drawScene and collectActorsIn act on; the numbered boss
     * fields hold the bosses still waiting their turn.
     */
    public Character currentBoss;
    public FirstBoss boss1;
    public SecondBoss boss2;
    public ThirdBoss boss3;
    public FinalBoss boss4;
    /**
     * Copies made by createBossCopy and added through addBossCopy; they are ticked and drawn next
     * to the current boss and emptied whenever advanceBoss or clearBosses runs.
     */
    public Vector bossCopies;
    public ShotType[] shotTypes;
    public WeaponType[] weaponTypes;

    private GameManager() {
        bossCopies = new Vector();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    /**
     * Resolves an actor reference by kind: 1 is the player, 2 a pooled enemy matched by slot, 3
     * the current boss, 6 a level object matched by type and id, and 7 a registry entity matched
     * by id. Any other kind, or a lookup that finds nothing, gives null.
     */
    public Actor findActor(int kind, int type, int id) {
        Actor actor = null;
        if (kind == 1) {
            actor = getInstance().player;
        } else if (kind == 2) {
            actor = getInstance().findActorById(id);
        } else if (kind == 6) {
            actor = LevelData.getInstance().findObjectByType(type, id);
        } else if (kind == 7) {
            actor = EntityRegistry.getInstance().findEntityById(id);
        } else if (kind == 3) {
            actor = currentBoss;
        }
        return actor;
    }

    /**
     * Skips a leading short, then reads four single bytes into the shared Actor physics statics;
     * the order of the reads must match the stream layout.
     */
    public void readConfig(DataInputStream dis) throws IOException {
        dis.readShort();
        Actor.gravity = dis.readByte();
        Actor.gravityReduction = dis.readByte();
        Actor.maxFallSpeed = dis.readByte();
        Actor.knockbackFriction = dis.readByte();
    }

    /**
     * Reads four counted tables back to back: three of BossType, then one of LastBossType. Each
     * table is a short count followed by that many records, so the tables must appear in the
     * stream in this order.
     */
    public void readBossTypes(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.boss1Types = new BossType[n];
        for (int i = 0; i < n; ++i) {
            (this.boss1Types[i] = new BossType()).readData(dis);
        }
        n = dis.readShort();
        this.boss2Types = new BossType[n];
        for (int j = 0; j < n; ++j) {
            (this.boss2Types[j] = new BossType()).readData(dis);
        }
        n = dis.readShort();
        this.boss3Types = new BossType[n];
        for (int k = 0; k < n; ++k) {
            (this.boss3Types[k] = new BossType()).readData(dis);
        }
        n = dis.readShort();
        this.boss4Types = new LastBossType[n];
        for (int l = 0; l < n; ++l) {
            (this.boss4Types[l] = new LastBossType()).readData(dis);
        }
    }

    public void readPlayerTypes(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.playerTypes = new PlayerType[n];
        for (int i = 0; i < n; ++i) {
            (this.playerTypes[i] = new PlayerType()).readData(dis);
        }
    }

    public void createPlayer() {
        this.player = new Combatant();
    }

    /**
     * readPlayerTypes and createPlayer must both run first, because this assigns a copy of
     * playerTypes[0] to the player, so at least one player type must exist. The saved player state
     * follows in the stream only when the flag is true.
     */
    public void readPlayerState(DataInputStream dis) throws IOException {
        this.hasPlayerData = dis.readBoolean();
        this.player.playerType = this.playerTypes[0].copy();
        if (this.hasPlayerData) {
            this.player.readState(dis);
        }
    }

    /**
     * Builds one archive name per extension from the id, so playerId 2 gives "player2.png" and
     * "player2.sprite". Both results always go into slot 0, replacing whatever player graphics
     * were there.
     */
    public void loadPlayerImages(int playerId) {
        XdfArchive xdfArchive = new XdfArchive("/r6");
        int count = 1;
        String[] imageNames = new String[count];
        for (int i = 0; i < count; ++i) {
            imageNames[i] = new StringBuffer().append("player").append(playerId).append(".png").toString();
        }
        MediaResource[] imageEntries = xdfArchive.loadEntries(imageNames);
        for (int j = 0; j < count; ++j) {
            this.playerFrames[0] = imageEntries[j].decodeImages();
        }
        count = 1;
        String[] spriteNames = new String[count];
        for (int k = 0; k < count; ++k) {
            spriteNames[k] = new StringBuffer().append("player").append(playerId).append(".sprite").toString();
        }
        MediaResource[] spriteEntries = xdfArchive.loadEntries(spriteNames);
        for (int l = 0; l < count; ++l) {
            this.playerSprites[0] = new SpriteData(spriteEntries[l]);
        }
    }

    /**
     * Wraps the slot-0 graphics in a new Ring; loadPlayerImages and createPlayer must have run
     * first.
     */
    public void attachPlayerView() {
        this.player.view = new Ring(this.playerFrames[0], this.playerSprites[0]);
    }

    /**
     * Image arrays are cleared only when releaseImages is true, but the player's view is detached
     * in either case as long as a player exists.
     */
    public void release(boolean releaseImages, boolean unused) {
        if (releaseImages) {
            GameUtils.fillObjects(this.playerFrames, null);
            GameUtils.fillObjects(this.playerSprites, null);
        }
        if (this.player != null) {
            this.player.detachView();
        }
    }

    public void readEnemyTypes(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.enemyTypes = new EnemyType[n];
        for (int i = 0; i < n; ++i) {
            (this.enemyTypes[i] = new EnemyType()).load(dis);
        }
    }

    public void readEnemyData(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.enemyData = new MonsterRecord[n];
        for (int i = 0; i < n; ++i) {
            (this.enemyData[i] = new MonsterRecord()).readData(dis);
        }
    }

    /**
     * The count is also stored in the static enemyGroupCount, which the local variable of the same
     * name shadows.
     */
    public void readEnemyGroups(DataInputStream dis) throws IOException {
        short enemyGroupCount = dis.readShort();
        GameManager.enemyGroupCount = enemyGroupCount;
        this.enemyGroups = new EnemyGroup[enemyGroupCount];
        for (int i = 0; i < enemyGroupCount; ++i) {
            (this.enemyGroups[i] = new EnemyGroup()).readData(dis);
        }
    }

    public void readEnemyFactories(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.enemyFactories = new EnemyFactory[n];
        for (int i = 0; i < n; ++i) {
            (this.enemyFactories[i] = new EnemyFactory()).readData(dis);
        }
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null. The table is null
     * until readEnemyTypes runs, so it must be read first; the other find methods in this class
     * follow the same pattern over their own tables.
     */
    public EnemyType findEnemyType(int id) {
        EnemyType enemyType = null;
        for (int i = 0; i < this.enemyTypes.length; ++i) {
            if (this.enemyTypes[i].id == id) {
                enemyType = this.enemyTypes[i];
                break;
            }
        }
        return enemyType;
    }

    public MonsterRecord findEnemyData(int id) {
        MonsterRecord monsterRecord = null;
        for (int i = 0; i < this.enemyData.length; ++i) {
            if (this.enemyData[i].id == id) {
                monsterRecord = this.enemyData[i];
                break;
            }
        }
        return monsterRecord;
    }

    public EnemyGroup findEnemyGroup(int id) {
        EnemyGroup enemyGroup = null;
        for (int i = 0; i < this.enemyGroups.length; ++i) {
            if (this.enemyGroups[i].id == id) {
                enemyGroup = this.enemyGroups[i];
                break;
            }
        }
        return enemyGroup;
    }

    public EnemyFactory findEnemyFactory(int id) {
        EnemyFactory enemyFactory = null;
        for (int i = 0; i < this.enemyFactories.length; ++i) {
            if (this.enemyFactories[i].id == id) {
                enemyFactory = this.enemyFactories[i];
                break;
            }
        }
        return enemyFactory;
    }

    /**
     * Replaces the pool with eight new sprites, discarding any sprites held before.
     */
    public void initActors() {
        this.actors = new Vector(8);
        int n = 8;
        while (--n >= 0) {
            MonsterSprite monsterSprite = new MonsterSprite();
            this.actors.addElement(monsterSprite);
        }
    }

    /**
     * Scans from the end and reuses the last sprite that reports itself removed. When none is
     * free, it grows the pool with a new sprite, so the pool never refuses a request. The returned
     * sprite is not marked live here; callers do that.
     */
    public MonsterSprite obtainActor() {
        int i = this.actors.size();
        while (--i >= 0) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            if (monsterSprite.isRemoved()) {
                return monsterSprite;
            }
        }
        MonsterSprite created = new MonsterSprite();
        this.actors.addElement(created);
        return created;
    }

    /**
     * Turns the two id vectors from collectSpawnTypes into short arrays: index 0 holds the image
     * ids and index 1 the sprite ids.
     */
    public void buildSpawnTables() {
        Vector[] spawnTypes = this.collectSpawnTypes();
        int imageCount = spawnTypes[0].size();
        this.enemyImageIds = new short[imageCount];
        for (int i = 0; i < imageCount; ++i) {
            this.enemyImageIds[i] = (short) ((Integer) spawnTypes[0].elementAt(i)).intValue();
        }
        int spriteCount = spawnTypes[1].size();
        this.enemySpriteIds = new short[spriteCount];
        for (int j = 0; j < spriteCount; ++j) {
            this.enemySpriteIds[j] = (short) ((Integer) spawnTypes[1].elementAt(j)).intValue();
        }
    }

    /**
     * Walks every level spawner to its factory, each group the factory names, and each member
     * record of that group, collecting the member type's image and sprite ids without duplicates.
     * Every factory, group and member id must resolve, because the lookups here are dereferenced
     * without a null check.
     */
    private Vector[] collectSpawnTypes() {
        Vector imageIds = new Vector();
        Vector spriteIds = new Vector();
        Vector spawners = LevelData.getInstance().spawners;
        int size = spawners.size();
        for (int n = 0; n < size; ++n) {
            EnemyFactory factory = this.findEnemyFactory(((EnemySpawner) spawners.elementAt(n)).factoryId);
            short[] array = factory.groupIds;
            for (int i = 0; i < array.length; ++i) {
                short[] memberIds = this.findEnemyGroup(array[i]).memberIds;
                for (int j = 0; j < memberIds.length; ++j) {
                    MonsterRecord member = this.findEnemyData(memberIds[j]);
                    short imageIndex = member.enemyType.imageId;
                    short spriteIndex = member.enemyType.spriteId;
                    // An id of zero or below means the type has no graphics, and both ids must be
                    // positive for either to be collected, which keeps the two vectors in step.
                    if (imageIndex > 0 && spriteIndex > 0) {
                        GameUtils.addUniqueInt(imageIds, imageIndex);
                        GameUtils.addUniqueInt(spriteIds, spriteIndex);
                    }
                }
            }
        }
        // Enemies already live in the pool, for example ones restored by readActors, also need
        // their graphics, so their ids are added as well.
        int actorCount = this.actors.size();
        for (int k = 0; k < actorCount; ++k) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(k);
            if (!monsterSprite.isRemoved()) {
                short imageIndex = monsterSprite.monsterData.enemyType.imageId;
                short spriteIndex = monsterSprite.monsterData.enemyType.spriteId;
                if (imageIndex > 0 && spriteIndex > 0) {
                    GameUtils.addUniqueInt(imageIds, imageIndex);
                    GameUtils.addUniqueInt(spriteIds, spriteIndex);
                }
            }
        }
        Vector[] result = new Vector[2];
        result[0] = imageIds;
        result[1] = spriteIds;
        return result;
    }

    /**
     * Starts from a fresh pool of eight and reads a count, then one record per actor; counts above
     * eight grow the pool through obtainActor. Each sprite is marked live before it is read, which
     * keeps the next obtainActor call from returning the same sprite.
     */
    public void readActors(DataInputStream dis) throws IOException {
        this.initActors();
        short n = dis.readShort();
        for (int i = 0; i < n; ++i) {
            MonsterSprite obtainActor = this.obtainActor();
            obtainActor.setRemoved(false);
            obtainActor.readFrom(dis);
        }
    }

    /**
     * Resolves monsterData from each sprite's stored dataId, for removed sprites as well as live
     * ones; the enemy data table must already be loaded.
     */
    public void relinkActors() {
        int size = this.actors.size();
        for (int i = 0; i < size; ++i) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            monsterSprite.monsterData = this.findEnemyData(monsterSprite.dataId);
        }
    }

    /**
     * The data and view are reloaded only when the reused sprite held a different dataId, so
     * respawning the same kind keeps its existing view. findEnemyData must find the id, because
     * its result is dereferenced right away.
     */
    public MonsterSprite spawnEnemy(final int dataId, final int x, final int y, final byte dir) {
        MonsterSprite obtainActor = this.obtainActor();
        if (obtainActor.dataId != dataId) {
            obtainActor.dataId = (short) dataId;
            obtainActor.monsterData = this.findEnemyData(obtainActor.dataId);
            short imageIndex = obtainActor.monsterData.enemyType.imageId;
            short spriteIndex = obtainActor.monsterData.enemyType.spriteId;
            // Ids are 1-based: an image id of 1 maps to slot 0, while an id of 0 gives -1 and no
            // view is attached.
            int imageSlot = imageIndex - 1;
            int spriteSlot = spriteIndex - 1;
            if (imageSlot >= 0 && spriteSlot >= 0) {
                obtainActor.attachView(this.enemyFrames[imageSlot], this.enemySprites[spriteSlot]);
            }
        }
        obtainActor.enter();
        obtainActor.setPos(x, y);
        obtainActor.setDirection(dir);
        obtainActor.resetPosition();
        GameStateManager.playSound("shuaguai.wav", 1);
        return obtainActor;
    }

    /**
     * buildSpawnTables runs first so that only the graphics needed by spawners and live actors are
     * loaded from the archive.
     */
    public void loadEnemyImages() {
        this.buildSpawnTables();
        loadSprites("/r7", "emy", this.enemyImageIds, this.enemySpriteIds, this.enemyFrames, this.enemySprites);
    }

    /**
     * Loads each distinct image id as prefix plus id plus ".png" and each distinct sprite id with
     * ".sprite", storing every result at its id minus one. Empty id arrays skip their pass
     * entirely.
     */
    private static void loadSprites(String resourcePath, String prefix,
                                    short[] imageIndices, short[] spriteIndices,
                                    ImageSet[] frameSets, SpriteData[] spriteDatas) {
        XdfArchive archive = new XdfArchive(resourcePath);
        MediaResource[] entries = null;

        int imgCount = imageIndices.length;
        int sprCount = spriteIndices.length;

        // Load image sets (.png)
        if (imgCount > 0) {
            // Duplicates are removed again here so that an id passed twice is fetched from the
            // archive only once.
            Vector uniqueShorts = new Vector();
            for (int j = 0; j < imgCount; ++j) {
                GameUtils.addUniqueShort(uniqueShorts, imageIndices[j]);
            }
            short[] uniques = GameUtils.toShortArray(uniqueShorts);
            int n = uniques.length;
            String[] fileNames = new String[n];
            for (int k = 0; k < n; ++k) {
                fileNames[k] = prefix + uniques[k] + ".png";
            }
            entries = archive.loadEntries(fileNames);
            for (int k = 0; k < n; ++k) {
                // With prefix "emy" and id 3, the file "emy3.png" is decoded into frameSets[2].
                // Entry k always belongs to uniques[k], because the names were built in that
                // order.
                frameSets[uniques[k] - 1] = entries[k].decodeImages();
            }
        }

        // Load sprite data (.sprite)
        if (sprCount > 0) {
            Vector uniqueShorts = new Vector();
            for (int j = 0; j < sprCount; ++j) {
                GameUtils.addUniqueShort(uniqueShorts, spriteIndices[j]);
            }
            short[] uniques = GameUtils.toShortArray(uniqueShorts);
            int n = uniques.length;
            String[] fileNames = new String[n];
            for (int k = 0; k < n; ++k) {
                fileNames[k] = prefix + uniques[k] + ".sprite";
            }
            entries = archive.loadEntries(fileNames);
            for (int k = 0; k < n; ++k) {
                spriteDatas[uniques[k] - 1] = new SpriteData(entries[k]);
            }
        }
    }

    /**
     * Runs after enemy graphics are loaded: for every live sprite it re-resolves the data,
     * reattaches the view from the enemy slots, and calls enter.
     */
    public void updateActors() {
        int size = this.actors.size();
        for (int i = 0; i < size; ++i) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            if (!monsterSprite.isRemoved()) {
                monsterSprite.monsterData = this.findEnemyData(monsterSprite.dataId);
                short imageIndex = monsterSprite.monsterData.enemyType.imageId;
                short spriteIndex = monsterSprite.monsterData.enemyType.spriteId;
                int imageSlot = imageIndex - 1;
                int spriteSlot = spriteIndex - 1;
                if (imageSlot >= 0 && spriteSlot >= 0) {
                    monsterSprite.attachView(this.enemyFrames[imageSlot], this.enemySprites[spriteSlot]);
                }
                monsterSprite.enter();
            }
        }
    }

    /**
     * With releaseImages true, it also drops the loaded enemy graphics and id tables, so
     * loadEnemyImages must run again before enemies can be drawn. The pool is always rebuilt with
     * eight new sprites.
     */
    public void reset(final boolean releaseImages) {
        if (releaseImages) {
            GameUtils.fillObjects(this.enemyFrames, null);
            GameUtils.fillObjects(this.enemySprites, null);
            this.enemyImageIds = null;
            this.enemySpriteIds = null;
        }
        this.initActors();
    }

    /**
     * Matches on each sprite's slot rather than its dataId, and returns null when no pooled sprite
     * has that slot.
     */
    public MonsterSprite findActorById(int slot) {
        int size = this.actors.size();
        for (int i = 0; i < size; ++i) {
            final MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            if (monsterSprite.getSlot() == slot) {
                return monsterSprite;
            }
        }
        return null;
    }

    /**
     * The four boss lookups share the linear search pattern, each over its own table.
     */
    public BossType findBoss1Type(int id) {
        BossType unitDef = null;
        for (int i = 0; i < this.boss1Types.length; ++i) {
            if (this.boss1Types[i].id == id) {
                unitDef = this.boss1Types[i];
                break;
            }
        }
        return unitDef;
    }

    public BossType findBoss2Type(int id) {
        BossType unitDef = null;
        for (int i = 0; i < this.boss2Types.length; ++i) {
            if (this.boss2Types[i].id == id) {
                unitDef = this.boss2Types[i];
                break;
            }
        }
        return unitDef;
    }

    public BossType findBoss3Type(int id) {
        BossType unitDef = null;
        for (int i = 0; i < this.boss3Types.length; ++i) {
            if (this.boss3Types[i].id == id) {
                unitDef = this.boss3Types[i];
                break;
            }
        }
        return unitDef;
    }

    public LastBossType findBoss4Type(int id) {
        LastBossType bulletDef = null;
        for (int i = 0; i < this.boss4Types.length; ++i) {
            if (this.boss4Types[i].id == id) {
                bulletDef = this.boss4Types[i];
                break;
            }
        }
        return bulletDef;
    }

    /**
     * A short count followed by that many short ids, later used by loadBossImages.
     */
    public void readBossIds(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.bossIds = new short[n];
        for (int i = 0; i < n; ++i) {
            this.bossIds[i] = dis.readShort();
        }
    }

    /**
     * Each boss is stored as a boolean presence flag followed by its state when present, in boss
     * order 1 to 4.
     */
    public void readBosses(DataInputStream dis) throws Exception {
        this.hasBoss1 = dis.readBoolean();
        if (this.hasBoss1) {
            (this.boss1 = new FirstBoss()).readState(dis);
        }
        this.hasBoss2 = dis.readBoolean();
        if (this.hasBoss2) {
            (this.boss2 = new SecondBoss()).readState(dis);
        }
        this.hasBoss3 = dis.readBoolean();
        if (this.hasBoss3) {
            (this.boss3 = new ThirdBoss()).readState(dis);
        }
        this.hasBoss4 = dis.readBoolean();
        if (this.hasBoss4) {
            (this.boss4 = new FinalBoss()).readState(dis);
            // When the final boss is present, the first three must have been read too, because
            // each is called here. The links run from boss3 back to boss1, each receiving the boss
            // that follows it.
            this.boss3.processEvent(this.boss4);
            this.boss2.processEvent(this.boss3);
            this.boss1.processEvent(this.boss2);
        }
    }

    public void loadBossImages() {
        GameStateManager.loadSpriteSet("/r8", "boss", this.bossIds, this.bossFrames, this.bossSprites);
    }

    /**
     * When the final boss is present, setup is handed to advanceBoss, which loads one boss at a
     * time. Otherwise every present boss is given its view from the slot at its imageId minus one,
     * so loadBossImages must have filled those slots first.
     */
    public void updateBosses() {
        if (this.hasBoss4) {
            this.advanceBoss();
            return;
        }
        if (this.hasBoss1) {
            final int slot = boss1.bossData.imageId - 1;
            boss1.attachView(bossFrames[slot], bossSprites[slot]);
            boss1.onCreate();
        }
        if (this.hasBoss2) {
            final int slot = boss2.bossData.imageId - 1;
            boss2.attachView(bossFrames[slot], bossSprites[slot]);
            boss2.onCreate();
        }
        if (this.hasBoss3) {
            final int slot = boss3.bossData.imageId - 1;
            boss3.attachView(bossFrames[slot], bossSprites[slot]);
            boss3.onCreate();
        }
    }

    /**
     * Steps currentBoss along the chain: null goes to boss1, boss1 to boss2, boss2 to boss3, and
     * boss3 to boss4. Each step drops the field for the boss being left and loads only the next
     * boss's graphics. When currentBoss is already boss4, only the clearing steps run and the
     * current boss stays the same.
     */
    public void advanceBoss() {
        // All boss graphics, copies and boss UI are cleared on every step, before the next boss's
        // graphics are loaded.
        GameUtils.fillObjects(this.bossFrames, null);
        GameUtils.fillObjects(this.bossSprites, null);
        this.bossCopies.removeAllElements();
        GameStateManager.getInstance().clearBossUi();
        // This branch requires boss1 to be present, and each later branch requires the boss it
        // moves to.
        if (this.currentBoss == null) {
            this.currentBoss = null;
            final int slot = boss1.bossData.imageId - 1;
            GameStateManager.loadSpriteSet("/r8", "boss", new short[]{this.boss1.bossData.imageId}, this.bossFrames, this.bossSprites);
            boss1.attachView(bossFrames[slot], bossSprites[slot]);
            boss1.onCreate();
            this.setCurrentBoss(this.boss1);
        } else if (this.currentBoss == this.boss1) {
            this.boss1 = null;
            this.currentBoss = null;
            final int slot = boss2.bossData.imageId - 1;
            GameStateManager.loadSpriteSet("/r8", "boss", new short[]{boss2.bossData.imageId}, bossFrames, bossSprites);
            boss2.attachView(bossFrames[slot], bossSprites[slot]);
            boss2.onCreate();
            this.setCurrentBoss(this.boss2);
        } else if (this.currentBoss == this.boss2) {
            this.boss2 = null;
            this.currentBoss = null;
            final int slot = boss3.bossData.imageId - 1;
            GameStateManager.loadSpriteSet("/r8", "boss", new short[]{boss3.bossData.imageId}, bossFrames, bossSprites);
            boss3.attachView(bossFrames[slot], bossSprites[slot]);
            boss3.onCreate();
            this.setCurrentBoss(this.boss3);
        } else if (this.currentBoss == this.boss3) {
            this.boss3 = null;
            this.currentBoss = null;
            final int slot = boss4.bossData.imageId - 1;
            // Only the sprite data is loaded for the final boss, because its images come from
            // playerFrames[0]; the player graphics must therefore still be loaded at this point.
            GameStateManager.loadSpriteList("/r8", "boss", new short[]{boss4.bossData.imageId}, bossSprites);
            // the last boss is drawn with the player's image set
            boss4.attachView(playerFrames[0], bossSprites[slot]);
            boss4.onCreate();
            this.setCurrentBoss(this.boss4);
        }
    }

    /**
     * Every boss change goes through here, so the boss UI is reloaded for the new boss right after
     * it is set.
     */
    private void setCurrentBoss(final Character currentBoss) {
        this.currentBoss = null;
        this.currentBoss = currentBoss;
        GameStateManager.getInstance().loadCurrentBossUi();
    }

    /**
     * Always empties the copies and nulls every boss reference; graphics and bossIds are dropped
     * only when releaseImages is true. The hasBoss flags are left as they are.
     */
    public void clearBosses(final boolean releaseImages) {
        this.bossCopies.removeAllElements();
        if (releaseImages) {
            GameUtils.fillObjects(this.bossFrames, null);
            GameUtils.fillObjects(this.bossSprites, null);
            this.bossIds = null;
        }
        this.boss1 = null;
        this.boss2 = null;
        this.boss3 = null;
        this.boss4 = null;
        this.currentBoss = null;
    }

    /**
     * Picks the first present boss in the order 1 to 4 without loading any graphics, so the chosen
     * boss may still lack a view.
     */
    public void selectCurrentBoss() {
        if (this.hasBoss1) {
            this.currentBoss = this.boss1;
        } else if (this.hasBoss2) {
            this.currentBoss = this.boss2;
        } else if (this.hasBoss3) {
            this.currentBoss = this.boss3;
        } else if (this.hasBoss4) {
            this.currentBoss = this.boss4;
        }
    }

    /**
     * Builds a ThirdBoss copy of the given character, looks up its definition through the copied
     * defId, and gives it a view from the boss slots for that definition's imageId. Those boss
     * graphics must already be loaded. The copy is returned but not registered; addBossCopy does
     * that.
     */
    public Character createBossCopy(final Character character) {
        ThirdBoss copy = new ThirdBoss();
        copy.processEvent(character);
        copy.setCopy(true);
        copy.copyFrom(character);
        copy.bossData = getInstance().findBoss3Type(copy.defId);
        final int slot = copy.bossData.imageId - 1;
        copy.attachView(getInstance().bossFrames[slot], getInstance().bossSprites[slot]);
        copy.onCreate();
        return copy;
    }

    public void addBossCopy(final Character character) {
        this.bossCopies.addElement(character);
    }

    /**
     * The current boss is refreshed and updated first, then every copy is ticked.
     */
    public void updateScene() {
        if (this.currentBoss != null) {
            this.currentBoss.refreshVisible();
            this.currentBoss.update();
        }
        Actor.tickAll(this.bossCopies);
    }

    /**
     * The current boss is painted first, so copies are drawn over it.
     */
    public void drawScene(final Graphics graphics) {
        if (this.currentBoss != null) {
            this.currentBoss.paint(graphics);
        }
        Actor.paintVisible(graphics, this.bossCopies);
    }

    /**
     * Reports the bosses that were present when read, not whether any is still alive, since the
     * flags are only set in readBosses.
     */
    public boolean hasBoss() {
        return this.hasBoss1 || this.hasBoss2 || this.hasBoss3 || this.hasBoss4;
    }

    public void readShotTypes(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.shotTypes = new ShotType[n];
        for (int i = 0; i < n; ++i) {
            (this.shotTypes[i] = new ShotType()).readData(dis);
        }
    }

    public ShotType findShotType(int id) {
        ShotType shotType = null;
        for (int i = 0; i < this.shotTypes.length; ++i) {
            if (this.shotTypes[i].id == id) {
                shotType = this.shotTypes[i];
                break;
            }
        }
        return shotType;
    }

    public void readWeaponTypes(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.weaponTypes = new WeaponType[n];
        for (int i = 0; i < n; ++i) {
            (this.weaponTypes[i] = new WeaponType()).readData(dis);
        }
    }

    public WeaponType findWeaponType(int id) {
        WeaponType weaponType = null;
        for (int i = 0; i < this.weaponTypes.length; ++i) {
            if (this.weaponTypes[i].id == id) {
                weaponType = this.weaponTypes[i];
                break;
            }
        }
        return weaponType;
    }

    /**
     * Applies a hit only when the player can be hit and its bounds meet the rect. The player takes
     * the damage and is pushed opposite to the way it is facing, using the shared knockback
     * friction, and the method returns true. In every other case nothing changes and it returns
     * false.
     */
    public boolean tryPlayerAction(final Rect rect, final int damage, final int knockBack) {
        final Combatant player = getInstance().player;
        if (!player.canBeHit() || !player.getBoundsA().intersects(rect)) {
            return false;
        }
        final byte oppositeDir = Actor.oppositeDir(player.getDirection());
        player.takeHit(damage);
        player.pushBy(oppositeDir, knockBack, Actor.knockbackFriction);
        return true;
    }

    /**
     * Gathers every hittable target whose bounds meet the rect and that reports itself active:
     * pooled enemies first, then the current boss, then boss copies. A new vector is returned each
     * time, empty when nothing matches.
     */
    public Vector collectActorsIn(final Rect rect) {
        final Vector vector = new Vector();
        int count = getInstance().actors.size();
        for (int i = 0; i < count; ++i) {
            final MonsterSprite monsterSprite = (MonsterSprite) getInstance().actors.elementAt(i);
            if (monsterSprite.getBoundsA().intersects(rect) && monsterSprite.isActive()) {
                vector.addElement(monsterSprite);
            }
        }
        // The null check comes first because there may be no current boss, for example before
        // advanceBoss or after clearBosses.
        if (this.currentBoss != null && this.currentBoss.isActive() && this.currentBoss.getBoundsA().intersects(rect)) {
            vector.addElement(this.currentBoss);
        }
        int size = getInstance().bossCopies.size();
        for (int j = 0; j < size; ++j) {
            final Character character = (Character) getInstance().bossCopies.elementAt(j);
            if (character.getBoundsA().intersects(rect)) {
                if (character.isActive()) {
                    vector.addElement(character);
                }
            }
        }
        return vector;
    }
}
