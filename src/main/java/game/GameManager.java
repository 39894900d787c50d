package game;

import game.actor.Enemy;
import game.actor2.Actor;
import game.actor2.BattleScene;
import game.actor2.Character;
import game.actor2.CombatStage;
import game.actor2.Combatant;
import game.actor2.EnemyStage;
import game.actor2.MonsterSprite;
import game.actor2.ShopStage;
import game.data.AnimRecord;
import game.data.BoneRecord;
import game.data.FrameData;
import game.data.FrameTable;
import game.data.ItemRecord;
import game.data.MapRecord;
import game.data.MonsterRecord;
import game.data.PlayerRecord;
import game.data.ShopRecord;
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

public class GameManager {

    private static GameManager instance;

    // --- player ---
    public ImageSet[] playerFrames = new ImageSet[1];
    public SpriteData[] playerSprites = new SpriteData[1];
    public boolean hasPlayerData;
    public Combatant player;
    public MapRecord[] spawnEntries;

    // --- loaded definitions ---
    private FrameData[] itemDefs;
    private MonsterRecord[] tileDefs;
    private AnimRecord[] skillDefs;
    private FrameTable[] stageDefs;

    private static int loadedCount;
    private ImageSet[] stageFrames = new ImageSet[11];
    private SpriteData[] stageSprites = new SpriteData[11];

    // enemy image and sprite indices
    private short[] bulletTypes;
    private short[] enemyTypes;

    public Vector actors;

    // unit definitions
    private ShopRecord[] heroDefs;
    private ShopRecord[] enemyDefs;
    private ShopRecord[] effectDefs;
    private PlayerRecord[] bulletDefs;

    public ImageSet[] bossFrames = new ImageSet[4];
    public SpriteData[] bossSprites = new SpriteData[4];
    private short[] bossIds;
    public boolean hasBoss1;
    public boolean hasBoss2;
    public boolean hasBoss3;
    public boolean hasBoss4;
    public Character currentBoss;
    public ShopStage boss1;
    public EnemyStage boss2;
    public CombatStage boss3;
    public BattleScene boss4;
    public Vector effects;
    public BoneRecord[] npcs;
    public ItemRecord[] animDefs;

    private GameManager() {
        effects = new Vector();
    }

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public Actor createActor(int n, int n2, int n3) {
        Actor actor = null;
        if (n == 1) {
            actor = getInstance().player;
        } else if (n == 2) {
            actor = getInstance().findActorById(n3);
        } else if (n == 6) {
            actor = LevelData.getInstance().findObjectByType(n2, n3);
        } else if (n == 7) {
            actor = EntityRegistry.getInstance().findEntityById(n3);
        } else if (n == 3) {
            actor = currentBoss;
        }
        return actor;
    }

    public void readConfig(DataInputStream dis) throws IOException {
        dis.readShort();
        Actor.gravity = dis.readByte();
        Actor.gravityReduction = dis.readByte();
        Actor.maxFallSpeed = dis.readByte();
        Actor.knockbackFriction = dis.readByte();
    }

    public void readUnitDefs(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.heroDefs = new ShopRecord[n];
        for (int i = 0; i < n; ++i) {
            (this.heroDefs[i] = new ShopRecord()).readData(dis);
        }
        n = dis.readShort();
        this.enemyDefs = new ShopRecord[n];
        for (int j = 0; j < n; ++j) {
            (this.enemyDefs[j] = new ShopRecord()).readData(dis);
        }
        n = dis.readShort();
        this.effectDefs = new ShopRecord[n];
        for (int k = 0; k < n; ++k) {
            (this.effectDefs[k] = new ShopRecord()).readData(dis);
        }
        n = dis.readShort();
        this.bulletDefs = new PlayerRecord[n];
        for (int l = 0; l < n; ++l) {
            (this.bulletDefs[l] = new PlayerRecord()).readData(dis);
        }
    }

    public void readSpawnEntries(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.spawnEntries = new MapRecord[n];
        for (int i = 0; i < n; ++i) {
            (this.spawnEntries[i] = new MapRecord()).readData(dis);
        }
    }

    public void createPlayer() {
        this.player = new Combatant();
    }

    public void readPlayerState(DataInputStream dis) throws IOException {
        this.hasPlayerData = dis.readBoolean();
        this.player.stageData = this.spawnEntries[0].copy();
        if (this.hasPlayerData) {
            this.player.readState(dis);
        }
    }

    public void loadPlayerImages(int n) {
        XdfArchive xdfArchive = new XdfArchive("/r6");
        Object o = null;
        Object o2 = null;
        int n2 = 1;
        String[] array = new String[n2];
        for (int i = 0; i < n2; ++i) {
            array[i] = new StringBuffer().append("player").append(n).append(".png").toString();
        }
        MediaResource[] se = xdfArchive.loadEntries(array);
        for (int j = 0; j < n2; ++j) {
            this.playerFrames[0] = se[j].decodeImages();
        }
        n2 = 1;
        String[] array2 = new String[n2];
        for (int k = 0; k < n2; ++k) {
            array2[k] = new StringBuffer().append("player").append(n).append(".sprite").toString();
        }
        MediaResource[] se2 = xdfArchive.loadEntries(array2);
        for (int l = 0; l < n2; ++l) {
            this.playerSprites[0] = new SpriteData(se2[l]);
        }
    }

    public void attachPlayerHandler() {
        this.player.view = new Ring(this.playerFrames[0], this.playerSprites[0]);
    }

    public void release(boolean b, boolean b2) {
        if (b) {
            GameUtils.fillObjects(this.playerFrames, null);
            GameUtils.fillObjects(this.playerSprites, null);
        }
        if (this.player != null) {
            this.player.detachView();
        }
    }

    public void readItemDefs(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.itemDefs = new FrameData[n];
        for (int i = 0; i < n; ++i) {
            (this.itemDefs[i] = new FrameData()).load(dis);
        }
    }

    public void readTileDefs(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.tileDefs = new MonsterRecord[n];
        for (int i = 0; i < n; ++i) {
            (this.tileDefs[i] = new MonsterRecord()).readData(dis);
        }
    }

    public void readSkillDefs(DataInputStream dis) throws IOException {
        short loadedCount = dis.readShort();
        GameManager.loadedCount = loadedCount;
        this.skillDefs = new AnimRecord[loadedCount];
        for (int i = 0; i < loadedCount; ++i) {
            (this.skillDefs[i] = new AnimRecord()).readData(dis);
        }
    }

    public void readStageDefs(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.stageDefs = new FrameTable[n];
        for (int i = 0; i < n; ++i) {
            (this.stageDefs[i] = new FrameTable()).readData(dis);
        }
    }

    public FrameData findItemDef(int n) {
        FrameData frameData = null;
        for (int i = 0; i < this.itemDefs.length; ++i) {
            if (this.itemDefs[i].id == n) {
                frameData = this.itemDefs[i];
                break;
            }
        }
        return frameData;
    }

    public MonsterRecord findTileDef(int n) {
        MonsterRecord monsterRecord = null;
        for (int i = 0; i < this.tileDefs.length; ++i) {
            if (this.tileDefs[i].id == n) {
                monsterRecord = this.tileDefs[i];
                break;
            }
        }
        return monsterRecord;
    }

    public AnimRecord findSkillDef(int n) {
        AnimRecord animRecord = null;
        for (int i = 0; i < this.skillDefs.length; ++i) {
            if (this.skillDefs[i].id == n) {
                animRecord = this.skillDefs[i];
                break;
            }
        }
        return animRecord;
    }

    public FrameTable findStageDef(int n) {
        FrameTable frameTable = null;
        for (int i = 0; i < this.stageDefs.length; ++i) {
            if (this.stageDefs[i].id == n) {
                frameTable = this.stageDefs[i];
                break;
            }
        }
        return frameTable;
    }

    public void initActors() {
        this.actors = new Vector(8);
        int n = 8;
        while (--n >= 0) {
            MonsterSprite monsterSprite = new MonsterSprite();
            this.actors.addElement(monsterSprite);
        }
    }

    public MonsterSprite obtainActor() {
        int i = this.actors.size();
        while (--i >= 0) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            if (monsterSprite.isRemoved()) {
                return monsterSprite;
            }
        }
        MonsterSprite monsterSprite2 = new MonsterSprite();
        this.actors.addElement(monsterSprite2);
        return monsterSprite2;
    }

    public void buildSpawnTables() {
        Vector[] spawnTypes = this.collectSpawnTypes();
        int size = spawnTypes[0].size();
        this.bulletTypes = new short[size];
        for (int i = 0; i < size; ++i) {
            this.bulletTypes[i] = (short) ((Integer) spawnTypes[0].elementAt(i)).intValue();
        }
        int size2 = spawnTypes[1].size();
        this.enemyTypes = new short[size2];
        for (int j = 0; j < size2; ++j) {
            this.enemyTypes[j] = (short) ((Integer) spawnTypes[1].elementAt(j)).intValue();
        }
    }

    private Vector[] collectSpawnTypes() {
        Vector vector = new Vector();
        Vector vector2 = new Vector();
        Vector doors = LevelData.getInstance().doors;
        int size = doors.size();
        for (int n = 0; n < size; ++n) {
            FrameTable stageDef = this.findStageDef(((Enemy) doors.elementAt(n)).mapId);
            short[] array = stageDef.indices;
            for (int i = 0; i < array.length; ++i) {
                short[] frameIndices = this.findSkillDef(array[i]).frames;
                for (int j = 0; j < frameIndices.length; ++j) {
                    MonsterRecord tileDef = this.findTileDef(frameIndices[j]);
                    short imageIndex = tileDef.item.height;
                    short spriteIndex = tileDef.item.originX;
                    if (imageIndex > 0 && spriteIndex > 0) {
                        GameUtils.addUniqueInt(vector, imageIndex);
                        GameUtils.addUniqueInt(vector2, spriteIndex);
                    }
                }
            }
        }
        int size2 = this.actors.size();
        for (int k = 0; k < size2; ++k) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(k);
            if (!monsterSprite.isRemoved()) {
                short imageIndex2 = monsterSprite.monsterData.item.height;
                short spriteIndex2 = monsterSprite.monsterData.item.originX;
                if (imageIndex2 > 0 && spriteIndex2 > 0) {
                    GameUtils.addUniqueInt(vector, imageIndex2);
                    GameUtils.addUniqueInt(vector2, spriteIndex2);
                }
            }
        }
        Vector[] array2 = new Vector[2];
        array2[0] = vector;
        array2[1] = vector2;
        return array2;
    }

    public void readActors(DataInputStream dis) throws IOException {
        this.initActors();
        short n = dis.readShort();
        for (int i = 0; i < n; ++i) {
            MonsterSprite obtainActor = this.obtainActor();
            obtainActor.setRemoved(false);
            obtainActor.readFrom(dis);
        }
    }

    public void relinkActors() {
        int size = this.actors.size();
        for (int i = 0; i < size; ++i) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            monsterSprite.monsterData = this.findTileDef(monsterSprite.dataId);
        }
    }

    public MonsterSprite spawnEnemy(final int n, final int n2, final int n3, final byte b) {
        MonsterSprite obtainActor = this.obtainActor();
        if (obtainActor.dataId != n) {
            obtainActor.dataId = (short) n;
            obtainActor.monsterData = this.findTileDef(obtainActor.dataId);
            short imageIndex = obtainActor.monsterData.item.height;
            short spriteIndex = obtainActor.monsterData.item.originX;
            int n4 = imageIndex - 1;
            int n5 = spriteIndex - 1;
            if (n4 >= 0 && n5 >= 0) {
                obtainActor.attachView(this.stageFrames[n4], this.stageSprites[n5]);
            }
        }
        obtainActor.enter();
        obtainActor.setPos(n2, n3);
        obtainActor.setSubState(b);
        obtainActor.resetPosition();
        GameStateManager.playSound("shuaguai.wav", 1);
        return obtainActor;
    }

    public void loadEnemyImages() {
        this.buildSpawnTables();
        loadSprites("/r7", "emy", this.bulletTypes, this.enemyTypes, this.stageFrames, this.stageSprites);
    }

    private static void loadSprites(String resourcePath, String prefix,
                                    short[] imageIndices, short[] spriteIndices,
                                    ImageSet[] frameSets, SpriteData[] spriteDatas) {
        XdfArchive archive = new XdfArchive(resourcePath);
        MediaResource[] entries = null;

        int imgCount = imageIndices.length;
        int sprCount = spriteIndices.length;

        // Load image sets (.png)
        if (imgCount > 0) {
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

    public void updateActors() {
        int size = this.actors.size();
        for (int i = 0; i < size; ++i) {
            MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            if (!monsterSprite.isRemoved()) {
                monsterSprite.monsterData = this.findTileDef(monsterSprite.dataId);
                short imageIndex = monsterSprite.monsterData.item.height;
                short spriteIndex = monsterSprite.monsterData.item.originX;
                int n = imageIndex - 1;
                int n2 = spriteIndex - 1;
                if (n >= 0 && n2 >= 0) {
                    monsterSprite.attachView(this.stageFrames[n], this.stageSprites[n2]);
                }
                monsterSprite.enter();
            }
        }
    }

    public void reset(final boolean b) {
        if (b) {
            GameUtils.fillObjects(this.stageFrames, null);
            GameUtils.fillObjects(this.stageSprites, null);
            this.bulletTypes = null;
            this.enemyTypes = null;
        }
        this.initActors();
    }

    public MonsterSprite findActorById(int n) {
        int size = this.actors.size();
        for (int i = 0; i < size; ++i) {
            final MonsterSprite monsterSprite = (MonsterSprite) this.actors.elementAt(i);
            if (monsterSprite.getSlot() == n) {
                return monsterSprite;
            }
        }
        return null;
    }

    public ShopRecord findHeroDef(int n) {
        ShopRecord unitDef = null;
        for (int i = 0; i < this.heroDefs.length; ++i) {
            if (this.heroDefs[i].shopId == n) {
                unitDef = this.heroDefs[i];
                break;
            }
        }
        return unitDef;
    }

    public ShopRecord findEnemyDef(int n) {
        ShopRecord unitDef = null;
        for (int i = 0; i < this.enemyDefs.length; ++i) {
            if (this.enemyDefs[i].shopId == n) {
                unitDef = this.enemyDefs[i];
                break;
            }
        }
        return unitDef;
    }

    public ShopRecord findEffectDef(int n) {
        ShopRecord unitDef = null;
        for (int i = 0; i < this.effectDefs.length; ++i) {
            if (this.effectDefs[i].shopId == n) {
                unitDef = this.effectDefs[i];
                break;
            }
        }
        return unitDef;
    }

    public PlayerRecord findBulletDef(int n) {
        PlayerRecord bulletDef = null;
        for (int i = 0; i < this.bulletDefs.length; ++i) {
            if (this.bulletDefs[i].shopId == n) {
                bulletDef = this.bulletDefs[i];
                break;
            }
        }
        return bulletDef;
    }

    public void readBossIds(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.bossIds = new short[n];
        for (int i = 0; i < n; ++i) {
            this.bossIds[i] = dis.readShort();
        }
    }

    public void readBosses(DataInputStream dis) throws Exception {
        this.hasBoss1 = dis.readBoolean();
        if (this.hasBoss1) {
            (this.boss1 = new ShopStage()).readState(dis);
        }
        this.hasBoss2 = dis.readBoolean();
        if (this.hasBoss2) {
            (this.boss2 = new EnemyStage()).readState(dis);
        }
        this.hasBoss3 = dis.readBoolean();
        if (this.hasBoss3) {
            (this.boss3 = new CombatStage()).readState(dis);
        }
        this.hasBoss4 = dis.readBoolean();
        if (this.hasBoss4) {
            (this.boss4 = new BattleScene()).readState(dis);
            this.boss3.processEvent(this.boss4);
            this.boss2.processEvent(this.boss3);
            this.boss1.processEvent(this.boss2);
        }
    }

    public void loadBossImages() {
        GameStateManager.loadSpriteSet("/r8", "boss", this.bossIds, this.bossFrames, this.bossSprites);
    }

    public void updateBosses() {
        if (this.hasBoss4) {
            this.advanceBoss();
            return;
        }
        if (this.hasBoss1) {
            final int n = boss1.bossData.type - 1;
            boss1.attachView(bossFrames[n], bossSprites[n]);
            boss1.onCreate();
        }
        if (this.hasBoss2) {
            final int n2 = boss2.bossData.type - 1;
            boss2.attachView(bossFrames[n2], bossSprites[n2]);
            boss2.onCreate();
        }
        if (this.hasBoss3) {
            final int n3 = boss3.bossData.type - 1;
            boss3.attachView(bossFrames[n3], bossSprites[n3]);
            boss3.onCreate();
        }
    }

    public void advanceBoss() {
        GameUtils.fillObjects(this.bossFrames, null);
        GameUtils.fillObjects(this.bossSprites, null);
        this.effects.removeAllElements();
        GameStateManager.getInstance().clearBossUi();
        if (this.currentBoss == null) {
            this.currentBoss = null;
            final int n = boss1.bossData.type - 1;
            GameStateManager.loadSpriteSet("/r8", "boss", new short[]{this.boss1.bossData.type}, this.bossFrames, this.bossSprites);
            boss1.attachView(bossFrames[n], bossSprites[n]);
            boss1.onCreate();
            this.setCurrentBoss(this.boss1);
        } else if (this.currentBoss == this.boss1) {
            this.boss1 = null;
            this.currentBoss = null;
            final int n2 = boss2.bossData.type - 1;
            GameStateManager.loadSpriteSet("/r8", "boss", new short[]{boss2.bossData.type}, bossFrames, bossSprites);
            boss2.attachView(bossFrames[n2], bossSprites[n2]);
            boss2.onCreate();
            this.setCurrentBoss(this.boss2);
        } else if (this.currentBoss == this.boss2) {
            this.boss2 = null;
            this.currentBoss = null;
            final int n3 = boss3.bossData.type - 1;
            GameStateManager.loadSpriteSet("/r8", "boss", new short[]{boss3.bossData.type}, bossFrames, bossSprites);
            boss3.attachView(bossFrames[n3], bossSprites[n3]);
            boss3.onCreate();
            this.setCurrentBoss(this.boss3);
        } else if (this.currentBoss == this.boss3) {
            this.boss3 = null;
            this.currentBoss = null;
            final int n4 = boss4.bossData.type - 1;
            GameStateManager.loadSpriteList("/r8", "boss", new short[]{boss4.bossData.type}, bossSprites);
            // the last boss is drawn with the player's image set
            boss4.attachView(playerFrames[0], bossSprites[n4]);
            boss4.onCreate();
            this.setCurrentBoss(this.boss4);
        }
    }

    private void setCurrentBoss(final Character currentBoss) {
        this.currentBoss = null;
        this.currentBoss = currentBoss;
        GameStateManager.getInstance().loadBossUiByIndex();
    }

    public void clearBosses(final boolean b) {
        this.effects.removeAllElements();
        if (b) {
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

    public Character copyFrom(final Character character) {
        CombatStage combatStage = new CombatStage();
        combatStage.processEvent(character);
        combatStage.setCopy(true);
        combatStage.copyFrom(character);
        combatStage.bossData = getInstance().findEffectDef(combatStage.defId);
        final int n = combatStage.bossData.type - 1;
        combatStage.attachView(getInstance().bossFrames[n], getInstance().bossSprites[n]);
        combatStage.onCreate();
        return combatStage;
    }

    public void addEffect(final Character character) {
        this.effects.addElement(character);
    }

    public void updateScene() {
        if (this.currentBoss != null) {
            this.currentBoss.refreshBounds();
            this.currentBoss.update();
        }
        Actor.tickAll(this.effects);
    }

    public void drawScene(final Graphics graphics) {
        if (this.currentBoss != null) {
            this.currentBoss.paint(graphics);
        }
        Actor.paintVisible(graphics, this.effects);
    }

    public boolean hasBoss() {
        return this.hasBoss1 || this.hasBoss2 || this.hasBoss3 || this.hasBoss4;
    }

    public void readNpcs(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.npcs = new BoneRecord[n];
        for (int i = 0; i < n; ++i) {
            (this.npcs[i] = new BoneRecord()).readData(dis);
        }
    }

    public BoneRecord findNpc(int n) {
        BoneRecord boneRecord = null;
        for (int i = 0; i < this.npcs.length; ++i) {
            if (this.npcs[i].id == n) {
                boneRecord = this.npcs[i];
                break;
            }
        }
        return boneRecord;
    }

    public void readAnimDefs(DataInputStream dis) throws IOException {
        short n = dis.readShort();
        this.animDefs = new ItemRecord[n];
        for (int i = 0; i < n; ++i) {
            (this.animDefs[i] = new ItemRecord()).readData(dis);
        }
    }

    public ItemRecord findAnimDef(int n) {
        ItemRecord itemRecord = null;
        for (int i = 0; i < this.animDefs.length; ++i) {
            if (this.animDefs[i].id == n) {
                itemRecord = this.animDefs[i];
                break;
            }
        }
        return itemRecord;
    }

    public boolean tryPlayerAction(final Rect rect, final int n, final int n2) {
        final Combatant player = getInstance().player;
        if (!player.canAct() || !player.getBoundsA().intersects(rect)) {
            return false;
        }
        final byte oppositeDir = Actor.oppositeDir(player.getSubState());
        player.act(n);
        player.pushBy(oppositeDir, n2, Actor.knockbackFriction);
        return true;
    }

    public Vector collectActorsIn(final Rect rect) {
        final Vector vector = new Vector();
        int size0 = getInstance().actors.size();
        for (int i = 0; i < size0; ++i) {
            final MonsterSprite monsterSprite = (MonsterSprite) getInstance().actors.elementAt(i);
            if (monsterSprite.getBoundsA().intersects(rect) && monsterSprite.isActive()) {
                vector.addElement(monsterSprite);
            }
        }
        if (this.currentBoss != null && this.currentBoss.isActive() && this.currentBoss.getBoundsA().intersects(rect)) {
            vector.addElement(this.currentBoss);
        }
        int size = getInstance().effects.size();
        for (int j = 0; j < size; ++j) {
            final Character character = (Character) getInstance().effects.elementAt(j);
            if (character.getBoundsA().intersects(rect)) {
                if (character.isActive()) {
                    vector.addElement(character);
                }
            }
        }
        return vector;
    }
}
