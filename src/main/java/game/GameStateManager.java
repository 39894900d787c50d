/*
 * Runs the in-game screen as a byte-coded state machine: setState does the one-off entry work for
 * a state, update advances the current state once per tick, and render draws it. Loading (state 1)
 * spreads level setup over frames in steps of 5 up to 100. A key press then calls enterGame, which
 * builds the camera, places the player, starts music and opens a wipe (13) that ends in play (2).
 * During play, phase 1 updates the player and scene, and phase 2 hands control to ScriptRunner,
 * whose steps call back through dispatchCommand once and checkCommand until done. Stage changes,
 * exits, checkpoints and respawns build a SaveRecord and re-enter loading through changeStage.
 */
package game;

import app.graphics.Draw;
import app.graphics.BaseCanvas;
import app.graphics.ScreenMetrics;
import app.geom.Rect;
import app.gfx.ColorRamp;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.gfx.SpriteData;
import app.gfx.TiledImage;
import app.input.KeyMap;
import app.text.TextPainter;
import app.core.MediaResource;
import app.core.GameUtils;
import app.core.XdfArchive;
import app.sound.SoundPlayer;
import app.tilemap.Layout;
import app.tilemap.ScrollBuffer;
import app.tilemap.Shaker;
import app.tilemap.TileLayer;

import game.actor.StageExit;
import game.actor.Checkpoint;
import game.actor2.Actor;
import game.actor2.SpriteIds;
import game.actor2.Combatant;
import game.actor2.Creature;
import game.actor2.Effect;
import game.actor2.MonsterSprite;
import game.actor2.Pickup;
import game.actor2.SaveRecord;
import game.actor2.Shot;
import app.map.MapState;
import game.effects.grid.WipeTransition;
import game.script.AnimatedSprite;
import game.script.MoveController;
import game.script.PageLayout;
import game.script.ScrollWindow;
import game.script.Step;
import game.ui.DialogBox;
import game.ui.SpriteEffect;
import game.ui.BattleHud;
import game.ui.EventQueue;
import game.ui.CutScene;
import game.ui.ItemListScreen;
import game.ui.MenuController;
import game.ui.MenuScene;
import game.ui.Painter;
import game.ui.FloatingTextPool;
import game.ui.ControlsScreen;
import game.ui.SpriteManager;
import game.bag.BagScreen;
import game.bag.ItemCell;
import game.bag.ItemSlotView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// GameStateManager implements the game flow state machine for the playing screen.
public class GameStateManager {

    /**
     * The single shared instance, created lazily by getInstance; its constructor runs initMap, so
     * layout and panel exist from the first access onward.
     */
    private static GameStateManager sInstance;

    private byte state;//当前游戏流程状态
    private static SoundPlayer musicPlayer;//用于播放音乐
    private static SoundPlayer soundPlayer;//用于播放音效

    /**
     * Gates playSound, and makes playMusic stop a track right after starting it. It is written
     * only by setAudioEnabled, which returns before writing when sound is unsupported, so in that
     * case it stays false.
     */
    private static boolean audioEnabled;

    /**
     * Cursor and page layout for the two-option story menu; both are rebuilt by initStoryMenu each
     * time state 15 is entered.
     */
    private ScrollWindow scrollWindow;
    private PageLayout pageLayout;
    private static byte[] bytes;
    private String[] continueLabels = new String[]{
            "继续剧情", "跳过剧情"
    };
    /**
     * Maps a skill value from Combatant.slotSkills to the frame drawn by drawKeyHints, so those
     * values must lie in 0..4; for example a value of 1 draws frame 2.
     */
    private static final int[] keyHintOrder;
    /**
     * The anchor for the boss timer: drawTimerText draws the frame image here and the digits 3 px
     * to its right on the same row.
     */
    int timerX = 140;
    int timerY = 68;
    /**
     * Sub-state of play. In phase 1 the player and scene update and isLevelRunning can be true; in
     * phase 2 ScriptRunner drives the level until process returns true. setPhase copies the old
     * value into prevPhase.
     */
    private byte phase;
    private byte prevPhase;
    /**
     * Loading progress, counted from 0 to 100 in steps of 5 by updateLoadStep. The value 100 means
     * everything is loaded and the screen waits for a key. drawProgressBar uses the same value for
     * the reveal height and the fill width.
     */
    private byte loadStep;
    /**
     * Tip shown while loading. pickTip sets tipX to half the screen width, and drawScrollingTip
     * moves it 5 px per drawn frame and wraps it to 0 once it passes tipWidth plus the screen
     * width.
     */
    public String tipText;
    public int tipX;
    public int tipWidth;
    /**
     * Press-any-key prompt for the loading screen. prepareLoadingScreen loads it only when this
     * field is null, and clearLoadingScreen and releaseUi drop it.
     */
    private ImageSet anyKeyImage;
    private ImageSet gameOverImage;
    private AnimatedSprite softLeft;
    private AnimatedSprite softRight;
    private TiledImage digitImage;
    private ImageSet timerImage;
    private Ring slotRing;
    public static Ring iconRing;
    public static ImageSet shieldBarImage;
    /**
     * Optional start focus read by readStartFocus. When it is set and there is no resumed player
     * data, enterGame looks up the actor by focusKind, focusType and focusId, sends it focusPoint
     * and points the camera at it.
     */
    private boolean hasStartFocus;
    private short focusKind;
    private short focusType;
    private short focusId;
    private short focusPoint;
    /**
     * Names of the script, object and panel files named inside the map data file; each is null
     * when its leading short in the stream is not positive.
     */
    private String scriptFile;
    private String objectFile;
    private String panelFile;
    /**
     * Replaced by a new DialogBox every time readPanelFile runs, filled by loadDialogBox only when
     * panelFile is set, and nulled by releaseDialogBox. drawHud and canOpenPauseMenu call it
     * without a null check, so it must exist whenever those run.
     */
    public DialogBox dialogBox;
    public String mapImageName; //地图所加载的图片
    public String mapSpriteName;
    /**
     * Row range for the scroll buffer. Both negative means no buffer, and 0 with 0 means every row
     * of the map; readHeader currently leaves both at -1.
     */
    private short firstRow;
    private short lastRow;
    /**
     * Tile image and first tile layer from loadTiles; buildMapBuffer hands both to the panel, so
     * loadTiles must run first.
     */
    private TiledImage mapImage;
    private short[][] mapTiles;
    /**
     * A 16 by 16 cell grid created once in initMap and published as Actor.world, so actors and the
     * camera share the same map object across every level.
     */
    public Panel panel; //地图
    private ScrollBuffer scrollBuffer;
    public Layout layout;
    /**
     * A single shaker shared by shakeScreen and by each CameraController that enterGame creates,
     * so a shake started by script keeps acting on the current camera's layout.
     */
    private Shaker shaker = new Shaker();
    /**
     * Created in enterGame and set to null by resetGame and resetToStage. The camera script steps
     * dereference it, so they may only run after enterGame.
     */
    private CameraController camera;
    public byte mapId; //地图的ID
    public byte stageId;
    /**
     * A non-zero value marks an exit in progress: isExiting then makes updateWorld skip actor, HUD
     * and camera updates. It also keys findStageExit until loadExitTarget reads the exit, and
     * enterGame clears it to 0.
     */
    private short exitEventId;
    /**
     * The record the next enterGame applies to the player. captureCheckpointState also copies its
     * entryId, flags and nextLevelExp into checkpoint snapshots.
     */
    public SaveRecord playerState;
    /**
     * Thickness in pixels of each black band drawn by drawLetterbox. Only the letterbox script
     * steps (kinds 1 and 2) change it, and enterGame resets it to 0.
     */
    private byte letterboxHeight;
    /**
     * Row passed to Painter.fillScreen by drawBarOverlay while the bar effect started by a kind 3
     * step is active.
     */
    private int barY;
    private byte barValue; //条纹效果当前完成百分比（0-100）。
    private boolean barActive; //条纹效果是否处于活动状态。
    private boolean barInverted;
    /**
     * Countdown for script step kind 6: startCountdown loads it, and tickCountdown takes one off
     * per poll.
     */
    public int delay;
    /**
     * Written by storeActorPosCmd and addIntVarCmd and read by resolveIntVar, so a script can
     * store an actor's position and later spawn an entity there.
     */
    public static int[] intVars; //5个int变量数组，用于脚本条件计算
    /**
     * Built by createRamp with 6 entries. drawRamp reads its size, so createRamp must have run
     * before enableRamp lets drawRamp draw.
     */
    private ColorRamp ramp;
    private short rampPhase; //活动渐变的动画进度（0表示无）。
    /**
     * Boss health ring. Index 1 plays until its last frame, then updateBossRing switches to index
     * 0, the only index at which drawBossRing adds the health-clipped bar.
     */
    private Ring bossRing;
    /**
     * Drives the horizontal slide of the level-recorded banner. It is created on first use and
     * reused after that, with its anchor at the screen centre.
     */
    private MoveController moveController;
    /**
     * A fixed pool of 15 Shot objects, replaced as a whole by initShots. Shots are reused through
     * findIdleShot instead of being added or removed.
     */
    private Vector shots = new Vector();
    public ImageSet[] shotImages;
    public SpriteData[] shotSprites;
    /**
     * checkpointId picks the level object of type 16 that currentCheckpoint returns.
     * checkpointState is one record updated in place by copyFrom, and respawnAtCheckpoint copies
     * it, so the snapshot survives several respawns.
     */
    private short checkpointId;
    private SaveRecord checkpointState = new SaveRecord();
    /**
     * Selects the wipe direction in initWipe and the follow-up in checkWipeDone: 2 enters play, 3
     * loads the exit target, 4 goes to game over and 5 resets the stage.
     */
    private byte wipeMode;
    private WipeTransition wipe;
    /**
     * While this is positive, updateByPhase skips GameManager.updateScene, which freezes enemies
     * while the player still moves. onTick counts it down once per play tick.
     */
    public int freezeTicks;
    /**
     * Background ring, loaded only for maps 3 and 4 by loadBgImage. drawBackground draws nothing
     * when it is null.
     */
    private Ring bgRing;
    /**
     * Static HUD pieces shared with other classes. initSlots replaces slotA and slotB on each HUD
     * load, and the shield ring is nulled by releaseUi.
     */
    public static Ring shieldRing;
    public static ItemSlotView slotA;
    public static ItemSlotView slotB;

    static {
        // Audio setup runs when the class is first loaded, before any instance exists, so
        // MainCanvas must already be usable then. intVars starts as five zeros that persist across
        // stages, because resetGame does not clear them.
        initStatic();
        keyHintOrder = new int[]{0, 2, 1, 3, 4};
        intVars = new int[5];
    }

    /**
     * Creates the instance on the first call and returns the same object after that.
     */
    public static GameStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new GameStateManager();
        }
        return sInstance;
    }

    private GameStateManager() {
        initMap();
    }

    public byte getState() {
        return state;
    }

    /**
     * Each entry action runs before state is stored, so code called from it still sees the
     * previous state. States without a case here, such as 2, 9 and 50, need no entry work.
     */
    public void setState(byte newState) {
        switch (newState) {
            case 1:
                resetLoadStep();
                break;

            case 3: {
                // resetGame zeroes mapId and stageId, so both are saved and put back, letting a
                // later restart or load still know which stage was being played.
                byte savedMap = mapId;
                byte savedStage = stageId;
                resetGame();
                mapId = savedMap;
                stageId = savedStage;
                break;
            }

            case 5:
                initLevelRecorded();
                break;

            case 6:
                idleStep();
                break;

            case 13:
                initWipe();
                break;

            case 15:
                initStoryMenu();
                break;

            case 16:
                CutScene.getInstance().setState((byte) 1);
                break;

            default:
                break;
        }
        state = newState;
    }

    /**
     * Advances only the current state each tick. States with no case, such as 3, do nothing until
     * another call changes the state.
     */
    public void update() {
        switch (state) {
            case 1:
                updateLoadStep();
                break;
            case 2:
                onTick();
                break;
            case 5:
                updateLevelRecorded();
                break;
            case 6:
                updateGameOver();
                break;
            case 9:
                checkSkipKey();
                break;
            case 13:
                checkWipeDone();
                break;
            case 14:
                // While the skill screen is shown, the whole tick goes to the player's active
                // skill, and the world does not update.
                GameManager.getInstance().player.updateActiveSkill();
                break;
            case 15:
                updateStoryMenu();
                break;
            case 16:
                CutScene.getInstance().update();
                break;
            case 17:
                MenuScene.getInstance().update();
                break;
            case 22:
                MenuController.getInstance().update();
                break;
            case 50:
                MapState.getInstance().update();
                break;
            default:
                break;
        }
    }

    /**
     * State 9 is entered by special script action 3. It waits for a fire press and then returns to
     * play through resumePlay.
     */
    private void checkSkipKey() {
        if (BaseCanvas.keyState.wasPressed(KeyMap.fireMask)) {
            resumePlay();
        }
    }

    /**
     * Mirrors update for drawing. States 9 and 15 have no case here, so this method draws nothing
     * while they are current.
     */
    public void render(Graphics g) {
        switch (state) {
            case 1:
                drawProgressBar(g);
                break;
            case 2:
                drawWorld(g);
                break;
            case 5:
                drawLevelRecorded(g);
                break;
            case 6:
                drawGameOver(g);
                break;
            case 13:
                drawWipe(g);
                break;
            case 14:
                GameManager.getInstance().player.paintActiveSkill(g);
                break;
            case 16:
                CutScene.getInstance().draw(g);
                break;
            case 17:
                MenuScene.getInstance().draw(g);
                break;
            case 22:
                MenuController.getInstance().paint(g);
                break;
            case 50:
                MapState.getInstance().render(g);
                break;
            default:
                break;
        }
    }

    /**
     * Without sound support this returns early, leaving musicPlayer null, so every audio helper
     * below falls through its null check.
     */
    private static void initStatic() {
        if (!GameData.soundSupported) return;
        musicPlayer = new SoundPlayer(true);
        setAudioEnabled(true);
    }

    /**
     * Enabling asks MainCanvas to play its queued music, and disabling stops both players. Without
     * sound support the flag is left unchanged.
     */
    public static void setAudioEnabled(boolean enabled) {
        if (!GameData.soundSupported) {
            return;
        }

        if (enabled) {
            MainCanvas.instance().playQueuedMusic();
        } else {
            stopAllAudio();
        }
        audioEnabled = enabled;
    }

    /**
     * Loads the stage's music and effect names from archive "/r4", each with a loop count of 1,
     * and then reapplies the stored volume. The music list holds the stage track followed by
     * "die.mid".
     */
    private void reloadAudio() {
        if (musicPlayer != null) {
            String[] names = getMusicNames(mapId, stageId);
            int[] loops = new int[names.length];
            GameUtils.fillInts(loops, 1);
            musicPlayer.load("/r4", names, loops);
        }
        if (soundPlayer != null) {
            String[] names = getSoundNames(mapId, stageId);
            int[] loops = new int[names.length];
            GameUtils.fillInts(loops, 1);
            soundPlayer.load("/r4", names, loops);
        }

        setVolume(GameStorage.volume);
    }

    /**
     * Effects play 20 louder than music whenever the level is above zero; for example 40 gives
     * music 40 and effects 60, while 0 gives 0 to both. Any positive level also re-enables audio,
     * which asks MainCanvas to play queued music.
     */
    public static void setVolume(int level) {
        int musicLevel = level;
        int soundLevel = level > 0 ? level + 20 : level;

        if (musicPlayer != null) {
            musicPlayer.setVolume(musicLevel);
        }

        if (soundPlayer != null) {
            soundPlayer.setVolume(soundLevel);
        }

        setAudioEnabled(level > 0);
    }

    public static void stopAllAudio() {
        stopMusic();
        stopSounds();
    }

    public static void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    public static void stopSounds() {
        if (soundPlayer != null) {
            soundPlayer.stop();
        }
    }

    /**
     * Pauses rather than stops, so the players keep their loaded tracks; the loading step calls
     * this before map and audio reload.
     */
    public static void pauseAudio() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }

        if (soundPlayer != null) {
            soundPlayer.pause();
        }
    }

    /**
     * Picks the stage track for slot 0, which enterGame plays on an endless loop. Maps 1 to 3 use
     * boss.mid on stage 4; map 4 uses boss.mid on stage 1 and menu.mid on its other stages; any
     * other map uses s3.mid. For example, map 2 stage 3 gives s2.mid.
     */
    private static String[] getMusicNames(int map, int stage) {
        String name;
        if (map == 1) {
            if (stage == 4) {
                name = "boss.mid";
            } else {
                name = "s1.mid";
            }
        } else if (map == 2) {
            if (stage == 4) {
                name = "boss.mid";
            } else {
                name = "s2.mid";
            }
        } else if (map == 3) {
            if (stage == 4) {
                name = "boss.mid";
            } else {
                name = "s3.mid";
            }
        } else if (map == 4) {
            if (stage == 1) {
                name = "boss.mid";
            } else {
                name = "menu.mid";
            }
        } else {
            name = "s3.mid";
        }
        return new String[]{name, "die.mid"};
    }

    /**
     * Returns the same nine effect names whatever map and stage are given.
     */
    private static String[] getSoundNames(int map, int stage) {
        return new String[]{"xiaohou.wav", "dahou.wav", "quanda.wav",
                "huandaoju.wav", "jinbi.wav", "shuaguai.wav",
                "kaimen.wav", "guanmen.wav", "dizi.mid"};
    }

    /**
     * A request made while audio is disabled is dropped silently rather than queued.
     */
    public static void playSound(String name, int loops) {
        if (!audioEnabled) {
            return;
        }

        if (soundPlayer != null) {
            soundPlayer.play(name, loops);
        }
    }

    /**
     * The track is started even while audio is disabled and then stopped at once.
     */
    public static void playMusic(String name, int loops) {
        if (musicPlayer != null) {
            musicPlayer.play(name, loops);
        }

        if (!audioEnabled && musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Reports true when there is no music player at all.
     */
    public static boolean isMusicPlaying() {
        return musicPlayer != null ? musicPlayer.isPlaying() : true;
    }

    public static void setMusicVolume(int level) {
        if (musicPlayer != null) {
            musicPlayer.setGain(level);
        }
    }

    public static String currentMusicName() {
        return musicPlayer != null ? musicPlayer.getCurrentName() : null;
    }

    /**
     * Goes through the music player with an explicit archive path; openWorldMap uses it to start
     * the menu track from "/r4".
     */
    public static void playSoundPair(String path, String name, int loops) {
        if (musicPlayer != null) {
            musicPlayer.playFrom(path, name, loops);
        }
    }

    /**
     * Without mode 5, any target is allowed. In mode 5 the canvas is sent to state 23 instead of
     * loading; for example map 3 stage 1 is refused while map 4 stage 2 passes. Replaying the
     * current stage takes the lighter resetToStage path, which keeps loaded images; any other
     * stage gets a full reset and the loading screen.
     */
    private void changeStage(int newMap, int newStage) {
        // 受限版本只能进入第一张地图以及 4-2、6-1
        if (GameData.mode == 5 && newMap >= 2 && (newMap != 4 || newStage != 2) && (newMap != 6 || newStage != 1)) {
            MainCanvas.instance().setState((byte) 23);
            return;
        }

        if (mapId == newMap && stageId == newStage) {
            resetToStage();
        } else {
            resetGame();
            // Assigned only after resetGame, because resetGame zeroes both ids.
            mapId = (byte) newMap;
            stageId = (byte) newStage;
            prepareLoadingScreen();
            setState((byte) 1);
        }
    }

    /**
     * Loads the press-any-key image from "/r12" and picks a random tip; drawProgressBar shows both
     * while state 1 is current.
     */
    private void prepareLoadingScreen() {
        XdfArchive archive = new XdfArchive("/r12");
        MediaResource[] entries = archive.loadEntries(new String[]{"anyKeyContinue.png"});
        if (anyKeyImage == null) {
            anyKeyImage = entries[0].decodeImages();
        }

        pickTip();
    }

    private void clearLoadingScreen() {
        anyKeyImage = null;
        tipText = null;
    }

    /**
     * Restarts the same stage without the loading screen. Each clear passes false, which keeps
     * images, and the level objects are then rebuilt in the loader's order: map data, map buffer,
     * actors, bosses, player view, text pool, shots, level objects and entities. The camera is
     * nulled because enterGame builds a new one.
     */
    private void resetToStage() {
        resetMap(false);
        GameManager.getInstance().release(false, true);
        GameManager.getInstance().clearBosses(false);
        GameManager.getInstance().reset(false);
        LevelData.getInstance().clearAll(false);
        EntityRegistry.getInstance().clear(false);
        SpriteManager.getInstance().clearAll(false);
        releaseDialogBox(false);
        stopAllAudio();
        resetShots();
        camera = null;
        System.gc();
        loadCurrentMap();
        buildMapBuffer();
        GameManager.getInstance().updateActors();
        GameManager.getInstance().updateBosses();
        GameManager.getInstance().attachPlayerView();
        FloatingTextPool.initPool();
        initShots();
        LevelData.getInstance().updateAll();
        EntityRegistry.getInstance().updateAll();
        EntityRegistry.getInstance().tick();
        loadDialogBox();
        enterGame();
    }

    /**
     * The freeze counter drops once per play tick, before the world update. The death check runs
     * only while isLevelRunning holds, which still counts a removed player.
     */
    private void onTick() {
        if (freezeTicks > 0) {
            --freezeTicks;
        }

        updateWorld();
        if (isLevelRunning()) {
            updateButtons();
            checkPlayerDeath();
        }
    }

    /**
     * A left soft key or fire press goes to the left button sprite, unless soft keys are swapped
     * or ScreenMetrics.intEnabled is set, in which case it goes to the right one. A right soft
     * press is routed the other way. Because of the else branch, a left press wins when both
     * arrive in the same tick.
     */
    private void updateButtons() {
        if (!GameManager.getInstance().player.isActive()) {
            return;
        }

        if (!BaseCanvas.keyState.wasPressed(KeyMap.leftSoftKey) && !MainCanvas.instance().isKeyPressed(KeyMap.fireMask)) {
            if (BaseCanvas.keyState.wasPressed(KeyMap.rightSoftKey) || MainCanvas.instance().isKeyPressed(KeyMap.softMask)) {
                if (!ScreenMetrics.swapSoftKeys && !ScreenMetrics.intEnabled) {
                    softRight.setState(28);
                } else {
                    softLeft.setState(27);
                }
            }
        } else if (!ScreenMetrics.swapSoftKeys && !ScreenMetrics.intEnabled) {
            softLeft.setState(27);
        } else {
            softRight.setState(28);
        }
    }

    /**
     * Draws the two soft-key sprites 10 px beyond each side edge and 2 px above the bottom. With
     * swapped soft keys, softRight is drawn at the left position and softLeft at the right.
     */
    private void drawButtons(Graphics g) {
        int leftX = -10;
        int rightX = ScreenMetrics.screenWidth + 10;
        int y = ScreenMetrics.screenHeight - 2;
        if (ScreenMetrics.swapSoftKeys) {
            softRight.paintFrame(g, leftX, y, 36);
            softLeft.paintFrame(g, rightX, y, 40);
        } else {
            softLeft.paintFrame(g, leftX, y, 36);
            softRight.paintFrame(g, rightX, y, 40);
        }
    }

    /**
     * A removed player starts wipe mode 4, which ends in the game-over state 6.
     */
    private void checkPlayerDeath() {
        if (GameManager.getInstance().player.isRemoved()) {
            wipeToGameOver();
        }
    }

    /**
     * Phase logic runs first, then level objects, floating text and sprite effects. While an exit
     * is in progress the method returns early, freezing actors, HUD and camera. A ready dialog
     * stops actor and sprite ticks but lets the HUD and camera carry on, and the visible area is
     * refreshed last so painting culls against the new camera position.
     */
    private void updateWorld() {
        updateByPhase();
        LevelData.getInstance().tickObjects();
        FloatingTextPool.updateAll();
        SpriteEffect.updateAll();
        if (isExiting()) {
            return;
        }

        boolean updateActors = true;
        if (dialogBox != null && dialogBox.isActive()) {
            dialogBox.onUpdate();
            if (dialogBox.isReady()) {
                updateActors = false;
            }
        }

        if (updateActors) {
            Actor.tickAll(GameManager.getInstance().actors);
            Actor.tickAll(EntityRegistry.getInstance().entities);
            // Shots are ticked without removal so that the pool keeps all 15 objects, and removed
            // ones stay available to findIdleShot.
            Actor.tickAllNoRemove(shots);
            SpriteManager.getInstance().updateAll();
        }

        updateHud();
        BattleHud.getInstance().tick();
        if (camera != null) {
            camera.update();
        }

        Actor.setVisibleArea(layout.toScreenRect());
    }

    /**
     * Draws back to front inside a pushed clip: background, level layers, tiles, mid layers,
     * scene, entities, back sprites, the player, actors, front sprites, overlay, text, effects and
     * shots. Since the player is drawn before the actor list, actors overlap the player. The HUD
     * and overlays come after popClip, so the world clip does not cut them.
     */
    public void drawWorld(Graphics g) {
        Draw.clearScreen(g);
        Draw.pushClip(g);
        drawBackground(g);
        LevelData.getInstance().renderLayers(g);
        LevelData.getInstance().render(g);
        panel.draw(g);
        LevelData.getInstance().renderMid(g);
        GameManager.getInstance().drawScene(g);
        Actor.paintVisible(g, EntityRegistry.getInstance().entities);
        SpriteManager.getInstance().drawBack(g);
        GameManager.getInstance().player.paint(g);
        Actor.paintVisible(g, GameManager.getInstance().actors);
        SpriteManager.getInstance().drawFront(g);
        LevelData.getInstance().renderOverlay(g);
        FloatingTextPool.drawAll(g, MainCanvas.instance().auxSprite);
        SpriteEffect.drawAll(g);
        Actor.paintVisible(g, shots);
        Draw.popClip(g);
        drawHud(g);
        BattleHud.getInstance().paint(g);
        BoardScreen.paint(g);
        drawBarOverlay(g);
        if (isLevelRunning()) {
            drawButtons(g);
        }
    }

    /**
     * Does nothing while an active dialog is ready. In phase 1 the player updates every tick but
     * the scene only when not frozen. In phase 2 the script runner is processed, and play returns
     * to phase 1 once process reports true.
     */
    private void updateByPhase() {
        if (dialogBox != null
                && dialogBox.isActive()
                && dialogBox.isReady()) {
            return;
        }
        byte currentPhase = getPhase();

        if (currentPhase == 1) {
            GameManager.getInstance().player.update();
            if (freezeTicks <= 0) {
                GameManager.getInstance().updateScene();
            }
        } else if (currentPhase == 2 && ScriptRunner.getInstance().process()) {
            setPhase((byte) 1);
        }
    }

    public void openStoryMenu() {
        setState((byte) 15);
    }

    /**
     * Builds a two-row page with rows the font height plus 8 px tall, inside the rectangle from
     * Painter.createRect(0, 40); scrollWindow is the cursor over those rows.
     */
    private void initStoryMenu() {
        bytes = new byte[]{9, 10};
        Rect area = Painter.createRect(0, 40);
        pageLayout = new PageLayout(area, 2, Draw.fontHeight + 8, 10);
        scrollWindow = pageLayout.getCursor();
    }

    /**
     * Up and down move the cursor by one row and fire selects. The else-if chain allows at most
     * one of these per tick.
     */
    private void updateStoryMenu() {
        if (BaseCanvas.keyState.wasPressed(KeyMap.upMask)) {
            scrollWindow.retreat(1);
        } else if (BaseCanvas.keyState.wasPressed(KeyMap.downMask)) {
            scrollWindow.advance(1);
        } else if (BaseCanvas.keyState.wasPressed(KeyMap.fireMask) || MainCanvas.instance().isKeyPressed(KeyMap.fireMask)) {
            selectOption();
            System.out.println("logicTiaoGuoJuQing" + state);
        }
    }

    /**
     * Position 0 gives MainCanvas.startButton state 29 and position 1 gives it state 43; any other
     * position does nothing.
     */
    public void selectOption() {
        switch (scrollWindow.getPosition()) {
            case 0:
                MainCanvas.startButton.setState(29);
                break;
            case 1:
                MainCanvas.startButton.setState(43);
                break;
            default:
                break;
        }
    }

    public void skipStoryAndStart() {
        skipStory();
        resumePlay();
    }

    /**
     * Advances the running script by a fixed step count chosen per stage; for example map 1 stage
     * 3 advances 22. Stages not listed are not advanced, and skipStoryAndStart then simply resumes
     * play.
     */
    private void skipStory() {
        if (mapId == 1 && stageId == 1) {
            ScriptRunner.getInstance().advance(44);
        } else if (mapId == 1 && stageId == 3) {
            ScriptRunner.getInstance().advance(22);
        } else if (mapId == 2 && stageId == 4) {
            ScriptRunner.getInstance().advance(28);
        } else if (mapId == 2 && stageId == 5) {
            ScriptRunner.getInstance().advance(10);
        } else if (mapId == 3 && stageId == 5) {
            ScriptRunner.getInstance().advance(16);
        } else if (mapId == 3 && stageId == 6) {
            ScriptRunner.getInstance().advance(6);
        } else if (mapId == 4 && stageId == 5) {
            ScriptRunner.getInstance().advance(23);
        } else if (mapId == 4 && stageId == 6) {
            ScriptRunner.getInstance().advance(9);
        } else if (mapId == 4 && stageId == 7) {
            ScriptRunner.getInstance().advance(29);
        }
    }

    /**
     * True only in play state 2 with phase 1, outside the skill screen, with no ready dialog, and
     * with the player either active or removed. A removed player still counts, which lets onTick's
     * death check see the removal.
     */
    public boolean isLevelRunning() {
        if (dialogBox != null && dialogBox.isActive() && dialogBox.isReady()) {
            return false;
        }

        if (state != 14 && (GameManager.getInstance().player.isActive() || GameManager.getInstance().player.isRemoved())) {
            if (state == 2 && phase == 1) {
                return true;
            }
            return false;
        }

        return false;
    }

    private void idleStep() {
    }

    /**
     * Fire is checked first and gives MainCanvas.startButton state 40; otherwise a soft key gives
     * MainCanvas.loadButton state 35.
     */
    private void updateGameOver() {
        if (!BaseCanvas.keyState.wasPressed(KeyMap.fireMask) && !MainCanvas.instance().isKeyPressed(KeyMap.fireMask)) {
            if (BaseCanvas.keyState.wasPressed(KeyMap.softMask) || MainCanvas.instance().isKeyPressed(KeyMap.softMask)) {
                MainCanvas.loadButton.setState(35);
            }
        } else {
            MainCanvas.startButton.setState(40);
        }
    }

    private void drawGameOver(Graphics g) {
        Draw.clearScreen(g);
        Draw.drawSprite(g, gameOverImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);

        MainCanvas.instance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainCanvas.instance().drawSoftKey(g, (byte) 2, (byte) 2);
    }

    /**
     * The boss ring animates only in phase 1, and the item slots update only while the level is
     * running.
     */
    private void updateHud() {
        if (GameManager.getInstance().hasBoss() && phase == 1) {
            updateBossRing();
        }

        if (isLevelRunning()) {
            slotA.update();
            slotB.update();
        }
    }

    /**
     * The boss ring and timer appear only while the current boss is active. boss3 shows its
     * countdown, boss4 its delayCounter, and any other boss leaves the value at -1, so no timer is
     * drawn. The letterbox is painted before the dialog so that the dialog stays visible over the
     * bands.
     */
    private void drawHud(Graphics g) {
        if (GameManager.getInstance().hasBoss() && phase == 1 && GameManager.getInstance().currentBoss.isActive()) {
            drawBossRing(g);
            int bossTimerValue = -1;
            if (GameManager.getInstance().currentBoss == GameManager.getInstance().boss3) {
                bossTimerValue = GameManager.getInstance().boss3.countdown;
            } else if (GameManager.getInstance().currentBoss == GameManager.getInstance().boss4) {
                bossTimerValue = GameManager.getInstance().boss4.delayCounter;
            }
            if (bossTimerValue != -1) {
                drawTimerText(g, bossTimerValue);
            }
        }
        GameManager.getInstance().player.paintShield(g);
        drawLetterbox(g);
        dialogBox.onPaint(g);
        drawRamp(g);
        slotA.paint(g);
        slotB.paint(g);
        drawKeyHints(g);
    }

    /**
     * When slot 0 holds a skill, a single icon is drawn at x 13. Otherwise the icons for slots 1
     * and 2 are drawn at x 13 and x 53, all at y 135.
     */
    private void drawKeyHints(Graphics g) {
        // 绘制按键提示图标
        if (ScreenMetrics.newEnabled && !GameData.trialMode) {
            byte[] icons = Combatant.slotSkills;
            if (icons[0] != -1) {
                MainCanvas.hintFrame.drawItems(g, keyHintOrder[icons[0]], 0, 13, 135);
            } else {
                MainCanvas.hintFrame.drawItems(g, keyHintOrder[icons[1]], 0, 13, 135);
                MainCanvas.hintFrame.drawItems(g, keyHintOrder[icons[2]], 0, 53, 135);
            }
        }
    }

    /**
     * Converts ticks to whole seconds and lays out five cells as minutes, separator, seconds,
     * where 10 is the separator cell of the 11-cell digit strip. For example, 125 seconds gives 0,
     * 2, 10, 0, 5.
     */
    private void drawTimerText(Graphics g, int ticks) {
        int x = timerX;
        int seconds = ticks / BaseCanvas.tickInterval;
        int[] digits = new int[5];
        int[] secondDigits = GameUtils.toDigitsPadded(seconds % 60, 2);
        // 分:秒
        System.arraycopy(GameUtils.toDigitsPadded(seconds / 60, 2), 0, digits, 0, 2);
        digits[2] = 10;
        System.arraycopy(secondDigits, 0, digits, 3, 2);
        Draw.drawSprite(g, timerImage, x, timerY, 24);
        digitImage.paintSequence(g, digits, x + 3, timerY, 2, 20);
    }

    /**
     * Stores the old phase in prevPhase before switching.
     */
    public void setPhase(byte newPhase) {
        prevPhase = phase;
        phase = newPhase;
    }

    public byte getPhase() {
        return phase;
    }

    private void resetLoadStep() {
        loadStep = 0;
    }

    /**
     * Each tick runs at most one case and then adds 5, so all work is done after 20 ticks. Steps
     * 0, 25, 45, 75 and 90 cost a frame without doing work. Order matters: map data at 5 supplies
     * the tile names used at 10 and the boss flags used at 80, tiles come before the buffer at 15,
     * and the actor list at 35 comes before images at 40 and updates at 50. Once loadStep is 100,
     * a key press enters the game.
     */
    private void updateLoadStep() {
        if (loadStep != 100) {
            // 分步加载关卡资源，每帧前进 5
            switch (loadStep) {
                case 5:
                    pauseAudio();
                    loadCurrentMap();
                    if (GameData.soundSupported) {
                        reloadAudio();
                        setVolume(GameStorage.volume);
                    }
                    break;
                case 10:
                    loadTiles();
                    break;
                case 15:
                    buildMapBuffer();
                    break;
                case 20:
                    SpriteIds.preloadAll();
                    break;
                case 30:
                    loadShotImages();
                    initShots();
                    break;
                case 35:
                    // The actor list is created only once, but it is relinked on every load.
                    if (GameManager.getInstance().actors == null) {
                        GameManager.getInstance().initActors();
                    }

                    GameManager.getInstance().relinkActors();
                    break;
                case 40:
                    GameManager.getInstance().loadEnemyImages();
                    GameManager.getInstance().loadBossImages();
                    break;
                case 50:
                    GameManager.getInstance().updateActors();
                    GameManager.getInstance().updateBosses();
                    break;
                case 55:
                    LevelData.getInstance().initImages();
                    break;
                case 60:
                    LevelData.getInstance().updateAll();
                    break;
                case 65:
                    FloatingTextPool.initPool();
                    EntityRegistry.getInstance().updateAll();
                    break;
                case 70:
                    SpriteEffect.load();
                    break;
                case 80:
                    loadHudImages();
                    loadBgImage();
                    break;
                case 85:
                    GameManager.getInstance().loadPlayerImages(1);
                    GameManager.getInstance().attachPlayerView();
                    break;
                case 95:
                    loadDialogBox();
                    ControlsScreen.getInstance().enter();
                    ItemListScreen.getInstance().load();
                    BattleHud.getInstance().init();
                    break;
                default:
                    break;
            }

            loadStep += 5;
        } else if (BaseCanvas.keyState.anyPressed() || MainCanvas.instance().isKeyPressed(100L)) {
            // enterGame runs before clearLoadingScreen, so nothing in enterGame can depend on the
            // tip or the prompt image.
            enterGame();
            clearLoadingScreen();
        }
    }

    /**
     * Covers the top of the title frame with a box in the background colour whose height shrinks
     * as loading grows, so the title is revealed from the bottom up. For example, a 48 px title at
     * loadStep 40 is covered by 50 * 60 / 100 = 30 px. At 100 the box is gone, and the prompt
     * blinks on Painter's tick counter.
     */
    private void drawProgressBar(Graphics g) {
        Draw.fillScreen(g, 987462);
        int barColor = 987462;
        Rect bounds = new Rect();
        MainCanvas.titleFrame.loadPlacementAt(bounds, 0);
        int top = bounds.y;
        MainCanvas.titleFrame.draw(g);
        int barWidth = bounds.width + 2;
        int barHeight = (bounds.height + 2) * (100 - loadStep) / 100;
        int barX = ScreenMetrics.halfWidth - (barWidth >> 1);
        int promptY = ScreenMetrics.screenHeight - 50;

        g.setColor(barColor);
        g.fillRect(barX, top, barWidth, barHeight);
        if (loadStep >= 100) {
            Painter painter = Painter.getInstance();
            painter.tickCounter();
            if (painter.isTickActive()) {
                Draw.drawSprite(g, anyKeyImage, ScreenMetrics.halfWidth, promptY, 33);
            }
        } else {
            drawProgressFill(g, loadStep);
        }
        drawScrollingTip(g);
    }

    /**
     * Estimates the tip's pixel width as its character count times Draw.charWidth. The starting
     * tipX of half the screen width places the text's left edge at the screen centre.
     */
    public void pickTip() {
        int index = GameUtils.randomBelow(GameData.tips.length);
        tipText = GameData.tips[index];
        tipX = ScreenMetrics.halfWidth;
        tipWidth = tipText.length() * Draw.charWidth;
    }

    /**
     * Draws at x = screen width - tipX with anchor TOP|LEFT (20), so the text moves left 5 px per
     * drawn frame. For example, with a 240 px screen and a 120 px tip, the text starts at x 120
     * and wraps once tipX passes 360, which is when it has left the screen.
     */
    private void drawScrollingTip(Graphics g) {
        g.setColor(0, 255, 0);
        g.drawString(tipText, ScreenMetrics.screenWidth - tipX, 10, 20);
        if (tipX > tipWidth + ScreenMetrics.screenWidth) {
            tipX = 0;
        } else {
            tipX += 5;
        }
    }

    /**
     * Draws a 120 by 2 px track, centred horizontally and 60 px above the bottom, then a fill of
     * width 120 * percent / 100 over it; for example 45 percent fills 54 px.
     */
    private void drawProgressFill(Graphics g, int percent) {
        int barWidth = 120;
        int barHeight = 2;
        int fillWidth = barWidth * percent / 100;
        int fillHeight = 2;
        int backColor = 11305563;
        int fillColor = 14996656;
        int x = (ScreenMetrics.screenWidth - barWidth) / 2;
        int y = ScreenMetrics.screenHeight - 60;
        g.setColor(backColor);
        g.fillRect(x, y, barWidth, barHeight);
        g.setColor(fillColor);
        g.fillRect(x, y, fillWidth, fillHeight);
    }

    /**
     * loadBossUi runs first. The GUI rings from "/r12" are then taken by id: 14 for both soft-key
     * sprites, 17 for icons, 22 and 23 for the board only on map 4 stage 2, 24 for slots and 25
     * for the shield. Plain images follow: 16 for game over, 18 for the shield bar, 10 cut into an
     * 11-cell digit strip, and 9 for the timer frame. initSlots comes last because it copies
     * slotRing.
     */
    private void loadHudImages() {
        loadBossUi();
        Hashtable sprites = loadImageTable("/r12", "gui", new int[]{14, 17, 22, 23, 24, 25});
        EventQueue queue = EventQueue.getInstance();

        softLeft = new AnimatedSprite(takeFromTable(sprites, 14), 1, 1, false);
        softRight = new AnimatedSprite(takeFromTable(sprites, 14), 0, 0, false);
        softLeft.setListener(queue);
        softRight.setListener(queue);
        iconRing = takeFromTable(sprites, 17);
        if (mapId == 4 && stageId == 2) {
            BoardScreen.init(takeFromTable(sprites, 22), takeFromTable(sprites, 23));
        }

        slotRing = takeFromTable(sprites, 24);
        shieldRing = takeFromTable(sprites, 25);
        sprites.clear();
        Hashtable images = loadImageOnlyTable("/r12", "gui", new int[]{16, 18, 10, 9});
        gameOverImage = takeImage(images, 16);
        shieldBarImage = takeImage(images, 18);
        digitImage = TiledImage.createByGrid(takeImage(images, 10), 1, 11);
        timerImage = takeImage(images, 9);
        images.clear();
        initSlots();
    }

    /**
     * Drops the references to the loading and HUD images and releases the board screen.
     */
    public void releaseUi() {
        softLeft = null;
        softRight = null;
        anyKeyImage = null;
        gameOverImage = null;
        digitImage = null;
        timerImage = null;
        shieldRing = null;
        BoardScreen.release();
    }

    /**
     * Reads "m<map>_<stage>.gdf" first, because the object and script file names come from that
     * data file; the object and script loads then use those names.
     */
    private void loadMapData() {
        String fileName = getMapFileName(mapId, stageId);
        if (fileName != null) {
            loadDataFile(fileName);
        }

        if (objectFile != null) {
            LevelData.getInstance().load(objectFile);
        }

        loadScripts();
    }

    /**
     * The sections are read in a fixed order from one stream, and each reader consumes exactly its
     * own bytes, so changing the order would misalign every later read. Any exception is printed
     * and swallowed, leaving whatever fields were already read.
     */
    private void loadDataFile(String gdf) {
        try {
            MediaResource entry = new XdfArchive("/r5").loadEntry(gdf);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getData()));
            readHeader(stream);
            CameraController.readCameraConfig(stream);
            readOptionalFlag(stream);
            readPanelFile(stream);
            readObjectFile(stream);
            readScriptFile(stream);
            readStartFocus(stream);
            GameManager.getInstance().readActors(stream);
            GameManager.getInstance().readPlayerState(stream);
            GameManager.getInstance().readBossIds(stream);
            GameManager.getInstance().readBosses(stream);
            EntityRegistry.getInstance().readEntities(stream);
            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads chains before steps from the same stream; nothing is loaded when the map data named no
     * script file.
     */
    private void loadScripts() {
        if (scriptFile == null) {
            return;
        }
        try {
            MediaResource entry = new XdfArchive("/r5").loadEntry(scriptFile);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getData()));
            LevelData.getInstance().readChains(stream);
            LevelData.getInstance().readSteps(stream);
            stream.close();
            stream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The four focus shorts are present in the stream only when the leading boolean is true.
     */
    private void readStartFocus(DataInputStream stream) throws IOException {
        hasStartFocus = stream.readBoolean();
        if (hasStartFocus) {
            focusKind = stream.readShort();
            focusType = stream.readShort();
            focusId = stream.readShort();
            focusPoint = stream.readShort();
        }
    }

    /**
     * A positive leading short means a UTF string follows; otherwise no string bytes are read and
     * the name is null. The same format is used by the two readers below.
     */
    private void readScriptFile(DataInputStream stream) throws IOException {
        scriptFile = stream.readShort() > 0 ? stream.readUTF() : null;
    }

    private void readObjectFile(DataInputStream stream) throws IOException {
        objectFile = stream.readShort() > 0 ? stream.readUTF() : null;
    }

    private void readPanelFile(DataInputStream stream) throws IOException {
        panelFile = stream.readShort() > 0 ? stream.readUTF() : null;
        // A new, empty DialogBox is created on every map data read, whether or not a panel file is
        // named.
        dialogBox = new DialogBox();
    }

    /**
     * Loads panel data from "/r13" and attaches Painter's view and font. It has to wait until the
     * panel file name has been read from the map data.
     */
    private void loadDialogBox() {
        if (panelFile == null) {
            return;
        }

        dialogBox.loadData("/r13", panelFile);
        dialogBox.loadLayout();
        dialogBox.setTextPainter(Painter.getInstance().view);
        dialogBox.setTextLayout(Painter.textFont);
    }

    /**
     * With release set, the static dialog icon is freed too; a full reset does this, while a stage
     * restart keeps the icon loaded.
     */
    private void releaseDialogBox(boolean release) {
        if (release) {
            DialogBox.releaseIcon();
        }

        dialogBox = null;
        panelFile = null;
    }

    /**
     * Both modes give the dialog Painter's view as its text area before entering the requested
     * screen.
     */
    public boolean enterPanelScreen(int command, byte mode) {
        TextPainter area;
        if (mode == 1) {
            area = Painter.getInstance().view;
        } else {
            area = Painter.getInstance().view;
        }

        dialogBox.setTextPainter(area);
        return dialogBox.enterScreen(command, mode);
    }

    public void tickDialogBox() {
        if (dialogBox != null) {
            dialogBox.onTick();
        }
    }

    /**
     * A full teardown in which every clear passes true, so images are released and must be loaded
     * again by state 1. mapId and stageId end at 0, so callers that still need them save them
     * first, as setState(3) and openWorldMap do.
     */
    public void resetGame() {
        resetMap(true);
        GameManager.getInstance().release(true, true);
        GameManager.getInstance().clearBosses(true);
        GameManager.getInstance().reset(true);
        resetShots();
        LevelData.getInstance().clearAll(true);
        EntityRegistry.getInstance().clear(true);
        SpriteManager.getInstance().clearAll(true);
        SpriteIds.clearCache();
        releaseUi();
        clearBossUi();
        releaseDialogBox(true);
        stopAllAudio();
        releaseShots();
        SpriteEffect.resetFrames();
        clearBgRing();
        ItemListScreen.getInstance().unload();
        ControlsScreen.getInstance().detachView();
        camera = null;
        mapId = 0;
        stageId = 0;
        System.gc();
    }

    /**
     * For example map 2 stage 5 gives "2_5", and getMapFileName turns it into "m2_5.gdf".
     */
    public static String mapKey(int map, int stage) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(map);
        buffer.append('_');
        buffer.append(stage);
        return buffer.toString();
    }

    public static String getMapFileName(int map, int stage) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("m");
        buffer.append(mapKey(map, stage));
        buffer.append(".gdf");
        return buffer.toString();
    }

    /**
     * The layout covers the whole screen at first, and the panel's 16 by 16 cells match the tile
     * size used in loadTiles.
     */
    private void initMap() {
        layout = new Layout(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        panel = new Panel(16, 16);
        panel.setViewport(layout);
        Actor.world = panel;
    }

    private void readHeader(DataInputStream stream) throws IOException {
        mapImageName = stream.readUTF();
        mapSpriteName = stream.readUTF();
        firstRow = stream.readShort();
        lastRow = stream.readShort();
        // The two stored row values are read to keep the stream aligned and are then both set to
        // -1, which buildMapBuffer takes as having no scroll buffer.
        firstRow = -1;
        lastRow = -1;
    }

    /**
     * Loads both entries from "/r5" in one call, cuts the image into 16 by 16 tiles, and keeps
     * only the first layer of the tile maps.
     */
    private void loadTiles() {
        XdfArchive archive = new XdfArchive("/r5");
        String[] names = new String[2];
        names[0] = mapImageName;
        names[1] = mapSpriteName;
        MediaResource[] entries = archive.loadEntries(names);
        mapImage = TiledImage.createByTileSize(entries[0].decodeImages(), 16, 16);
        mapTiles = TileLayer.loadMaps(entries[1])[0];
    }

    /**
     * With both row bounds negative, the panel draws with no owner buffer. Otherwise 0 and 0
     * expand to the whole map, and the buffer height is the row span times the cell height capped
     * at the screen height; for example rows 2 to 11 with 16 px cells give a 160 px buffer.
     */
    private void buildMapBuffer() {
        panel.setMap(mapImage, mapTiles);
        if (firstRow < 0 && lastRow < 0) {
            panel.setOwner(null);
        } else {
            int width = ScreenMetrics.screenWidth;
            if (firstRow == 0 && lastRow == 0) {
                firstRow = 0;
                lastRow = (short) (panel.getRows() - 1);
            }

            int height = Math.min((lastRow - firstRow + 1) * panel.getCellHeight(), ScreenMetrics.screenHeight);
            scrollBuffer = new ScrollBuffer(width, height);
            panel.setOwner(scrollBuffer);
            panel.setBounds(firstRow, lastRow);
            System.out.println("地图Buf高 = " + height);
        }
    }

    /**
     * With release set, tile data and the buffer are dropped; in every case the view returns to
     * the map origin.
     */
    private void resetMap(boolean release) {
        if (release) {
            mapImage = null;
            mapTiles = null;
            panel.release();
            scrollBuffer = null;
        }

        layout.setPositionAndHistory(0, 0);
    }

    public void fitMapView() {
        // Only screen size indices 12 and 13 adjust the view; on every other size the layout keeps
        // the full screen.
        if (ScreenMetrics.sizeIndex != 13 && ScreenMetrics.sizeIndex != 12) {
            return;
        }

        int offsetX = 0;
        int offsetY = 0;
        int width = ScreenMetrics.screenWidth;
        int height = ScreenMetrics.screenHeight;
        // A map narrower than the screen is centred. For example, on a 240 px screen a map whose
        // min-to-max width is 200 gets an x offset of 20.
        if (panel.getPixelWidth() < width) {
            width = panel.getMaxX() - panel.getMinX();
            offsetX = (ScreenMetrics.screenWidth - width) / 2;
        }

        if (panel.getPixelHeight() < height) {
            height = panel.getMaxY() - panel.getMinY();
            offsetY = (ScreenMetrics.screenHeight - height) / 2;
        }

        layout.setOrigin(offsetX, offsetY);
        layout.setSize(width, height);
    }

    private void readOptionalFlag(DataInputStream stream) throws IOException {//读取可选标志
        // Consumes a boolean and, when it is true, one more; both values are discarded, so this
        // only keeps the stream aligned.
        if (stream.readBoolean()) {
            stream.readBoolean();
        }
    }

    /**
     * Key state is cleared so the press that ended loading does not act in play, and effects,
     * scripts and the exit marker are reset. The player is then set up from playerState with a new
     * camera: a resumed player is followed, otherwise the player is parked at (-100, -100) and the
     * start actor, if any, gets the focus. One onTick runs before the wipe because wipe mode 2
     * draws the live world behind it.
     */
    private void enterGame() {
        BaseCanvas.keyState.clearKeys();
        resetLetterbox();
        resetBarState();
        disableRamp();
        stopShake();
        ScriptRunner.getInstance().reset();
        checkpointId = playerState.checkpointId;
        Checkpoint checkpoint = currentCheckpoint();
        if (checkpoint != null) {
            // The checkpoint named in the record is set idle again when play starts.
            checkpoint.setIdle();
        }

        exitEventId = 0;
        BoardScreen.visible = false;
        if (GameManager.getInstance().hasBoss()) {
            GameManager.getInstance().selectCurrentBoss();
        }

        phase = 1;
        prevPhase = 1;
        camera = new CameraController(layout, panel, shaker);
        Combatant player = GameManager.getInstance().player;
        boolean resumed = GameManager.getInstance().hasPlayerData;
        player.initFromRecord(playerState, resumed);
        if (resumed) {
            camera.setTarget(player, true);
        } else {
            player.setPos(-100, -100);
            if (hasStartFocus) {
                Actor target = GameManager.getInstance().findActor(focusKind, focusType, focusId);
                target.handleEvent(focusPoint);
                camera.setTarget(target, true);
            }
        }

        player.notifyCounters();
        fitMapView();
        camera.update();
        Actor.setVisibleArea(layout.toScreenRect());
        Actor.visibleAreaMoved = true;
        onTick();
        panel.clear();
        playMusic(getMusicNames(mapId, stageId)[0], -1);
        wipeIntoPlay();
    }

    public boolean isCurrentStage(int map, int stage) {
        if (mapId == map
                && stageId == stage) {
            return true;
        } else
            return false;
    }

    public boolean isLoading() {
        if (getState() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The pause menu is allowed only during play, outside boss stages, and while no dialog is
     * active; dialogBox must not be null here.
     */
    public boolean canOpenPauseMenu() {
        if (getState() == 2 && !isBossStage(mapId, stageId) && !dialogBox.isActive()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads a .png and a .sprite entry for each id in one archive call; the names are interleaved,
     * so entry 2i is the image and 2i+1 the sprite. Each result is stored at id - 1, so ids are
     * 1-based and both arrays must be longer than the largest id; for example ids 1, 2 and 3 fill
     * slots 0 to 2.
     */
    public static void loadSpriteSet(String path, String prefix, short[] ids, ImageSet[] images,
                                     SpriteData[] sprites) {
        int count = ids.length;
        if (count > 0) {
            XdfArchive archive = new XdfArchive(path);
            String[] names = new String[count * 2];
            for (int i = 0; i < count; i++) {
                names[i * 2] = prefix + ids[i] + ".png";
                names[i * 2 + 1] = prefix + ids[i] + ".sprite";
            }

            MediaResource[] entries = archive.loadEntries(names);
            for (int i = 0; i < count; i++) {
                int slot = ids[i] - 1;
                images[slot] = entries[i * 2].decodeImages();
                sprites[slot] = new SpriteData(entries[i * 2 + 1]);
            }
        }
    }

    /**
     * Same as loadSpriteSet but loads only .sprite entries, again storing each at id - 1.
     */
    public static void loadSpriteList(String path, String prefix, short[] ids, SpriteData[] sprites) {
        int count = ids.length;
        if (count > 0) {
            XdfArchive archive = new XdfArchive(path);
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = prefix + ids[i] + ".sprite";
            }

            MediaResource[] entries = archive.loadEntries(names);
            for (int i = 0; i < count; i++) {
                sprites[ids[i] - 1] = new SpriteData(entries[i]);
            }
        }
    }

    public void shakeScreen(int amount, boolean vibrate) {
        startShake(shaker, layout, amount, vibrate);
    }

    /**
     * Points the shaker at the view and starts it looping. The optional vibration lasts the
     * shake's offset count times the frame time.
     */
    public static void startShake(Shaker shaker, Layout view, int amount, boolean vibrate) {
        shaker.setTarget(view);
        shaker.begin(amount);
        shaker.startLoop();
        if (vibrate) {
            vibrate(Shaker.getOffsetCount() * BaseCanvas.frameTime);
        }
    }

    public void stopShake() {
        shaker.stop();
    }

    /**
     * Vibrates only when the stored vibration setting is on.
     */
    public static void vibrate(int duration) {
        if (GameStorage.vibrationOn) {
            GameMidlet.getInstance().vibrate(duration);
        }
    }

    public boolean isExiting() {
        if (exitEventId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the level object of type 14 whose id is the stored exit event, so exitEventId must
     * be set before this is called.
     */
    public StageExit findStageExit() {
        return (StageExit) LevelData.getInstance().findObjectByType(14, exitEventId);
    }

    /**
     * exitEventId is stored first so that findStageExit can find the exit and isExiting freezes
     * the world. An exit to the current stage moves the player to the target point and clears the
     * marker. Otherwise progress is saved: map 100 opens the world map, a boss stage wipes
     * straight on, and other stages show the level-recorded banner first. Wipe mode 3 ends in
     * loadExitTarget, which reads the same exit again.
     */
    public void useExit(short eventId) {
        exitEventId = eventId;
        StageExit event = findStageExit();
        int targetMap = event.getTargetMap();
        int targetStage = event.getTargetStage();
        GameManager manager = GameManager.getInstance();
        if (isCurrentStage(targetMap, targetStage)) {
            int targetPoint = event.getTargetPoint();
            manager.player.handleEvent(targetPoint);
            exitEventId = 0;
        } else {
            saveProgress();
            if (targetMap == 100) {
                openWorldMap();
            } else if (isBossStage(mapId, stageId)) {
                wipeToNextStage();
            } else {
                showLevelRecorded();
            }
        }
    }

    /**
     * Puts the canvas into state 8 and this manager into play state 2.
     */
    public void resumePlay() {
        MainCanvas.instance().setState((byte) 8);
        setState((byte) 2);
    }

    public void returnToMainMenu() {
        resetGame();
        MainCanvas.instance().setState((byte) 4);
    }

    public void setPlayerState(SaveRecord record) {
        playerState = record;
    }

    /**
     * Starts a run on the given stage from the stored player record, with gold, kills and lives
     * zeroed, entryId -1 and no checkpoint.
     */
    public void loadStageAt(int map, int stage) {
        MainCanvas.instance().gameStart();
        SaveRecord record = GameStorage.getInstance().loadPlayerData();
        GameStorage.getInstance().loadBag();
        record.goldCollected = 0;
        record.killCount = 0;
        record.lives = 0;
        record.entryId = -1;
        record.checkpointId = 0;
        setPlayerState(record);
        changeStage(map, stage);
    }

    public void resetPlayer() {
        SaveRecord record = GameStorage.getInstance().loadPlayerData();
        record.goldCollected = 0;
        record.killCount = 0;
        record.lives = 0;
        record.entryId = -1;
        record.checkpointId = 0;
        GameManager.getInstance().createPlayer();
        GameManager.getInstance().player.applyRecord(record);
        GameStorage.getInstance().loadBag();
    }

    /**
     * Same reset of per-run fields, but entryId becomes the exit's target point so that the next
     * stage starts there.
     */
    public void loadExitTarget() {
        StageExit event = findStageExit();
        int targetMap = event.getTargetMap();
        int targetStage = event.getTargetStage();
        int targetPoint = event.getTargetPoint();
        SaveRecord record = GameStorage.getInstance().loadPlayerData();
        GameStorage.getInstance().loadBag();
        record.goldCollected = 0;
        record.killCount = 0;
        record.lives = 0;
        record.entryId = (short) targetPoint;
        record.checkpointId = 0;
        setPlayerState(record);
        changeStage(targetMap, targetStage);
    }

    /**
     * Replaying the current stage goes through changeStage's same-stage branch, which runs
     * resetToStage instead of the loading screen.
     */
    public void restartStage() {
        MainCanvas.instance().setState((byte) 8);
        SaveRecord record = GameStorage.getInstance().loadPlayerData();
        GameStorage.getInstance().loadBag();
        record.goldCollected = 0;
        record.killCount = 0;
        record.lives = 0;
        record.entryId = -1;
        record.checkpointId = 0;
        setPlayerState(record);
        changeStage(mapId, stageId);
    }

    public void continueAfterGameOver() {
        // The global counter is set to 1 before either respawn path reads it into the record's
        // lives.
        GameManager.getInstance().player.globalCounter.setValue(1);
        if (currentCheckpoint() == null) {
            respawnFromSave();
        } else {
            respawnAtCheckpoint();
        }
    }

    /**
     * Rebuilds from storage with full hp. The current lives count, the entry point from the old
     * record and the weapon currently held are kept, so the player keeps the weapon held at the
     * moment of death.
     */
    public void respawnFromSave() {
        Creature player = GameManager.getInstance().player;
        SaveRecord record = GameStorage.getInstance().loadPlayerData();
        GameStorage.getInstance().loadBag();
        record.hp = record.maxHp;
        record.goldCollected = 0;
        record.killCount = 0;
        record.lives = Combatant.globalCounter.getValue();
        record.entryId = playerState.entryId;
        record.weaponId = player.weapon.data.id;
        record.checkpointId = 0;
        setPlayerState(record);
        changeStage(mapId, stageId);
    }

    /**
     * Works on a copy so that the stored snapshot survives later respawns. hp and mana are
     * refilled and the kill count is taken from the live player.
     */
    private void respawnAtCheckpoint() {
        SaveRecord record = new SaveRecord(checkpointState);
        record.lives = Combatant.globalCounter.getValue();
        record.hp = record.maxHp;
        record.mana = record.maxMana;
        record.killCount = GameManager.getInstance().player.killCounter.getValue();
        setPlayerState(record);
        changeStage(mapId, stageId);
    }

    /**
     * Marks that a save exists and writes the flag record, the player record, the bag and the link
     * data, in that order.
     */
    public void saveProgress() {
        GameStorage.setSaveExists(true);
        GameStorage.saveBooleanRecord();
        savePlayerRecord();
        GameStorage.getInstance().saveBag();
        GameStorage.getInstance().saveLink();
    }

    public void savePlayerRecord() {
        SaveRecord record = GameManager.getInstance().player.captureRecord();
        GameStorage.getInstance().savePlayerData(record);
    }

    public void loadCurrentMap() {
        loadMapData();
    }

    /**
     * Puts high in the upper bits and adds low; for example (3, 5) gives 53. low must stay within
     * 0..15 for every pair to give a distinct key.
     */
    public static int packKey(int high, int low) {
        return (high << 4) + low;
    }

    /**
     * Runs a step's one-time start action. ScriptRunner then polls checkCommand for the same step
     * until it returns true. Kinds 1 and 2 have no start action here, because their whole effect
     * happens while they are polled.
     */
    public void dispatchCommand(Step step) {
        switch (step.kind) {
            case 3:
                startBar(step);
                break;
            case 5:
                runPanelScript(step);
                break;
            case 6:
                startCountdown(step);
                break;
            case 7:
                handleSpecial(step);
                break;
            case 10:
                runScriptCmd(step);
                break;
            case 11:
                noopCmd(step);
                break;
            case 12:
                spawnEnemiesCmd(step);
                break;
            case 13:
                spawnEnemiesAtActorCmd(step);
                break;
            case 14:
                followActorCmd(step);
                break;
            case 15:
                moveCameraCmd(step);
                break;
            case 16:
                moveCameraToActorCmd(step);
                break;
            case 18:
                spawnEntityCmd(step);
                break;
            case 19:
                replacePlayerCmd(step);
                break;
            case 20:
                setActorVisibleCmd(step);
                break;
            case 21:
                storeActorPosCmd(step);
                break;
            case 22:
                addIntVarCmd(step);
                break;
            case 23:
                setActorEnabledCmd(step);
                break;
            case 24:
                removeSpritesCmd(step);
                break;
            case 25:
                onEmpty(step);
                break;
            case 81:
                BoardScreen.applyState(step);
                break;
            case 82:
                BoardScreen.runEvent(step);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the step has finished. Most kinds finish on the first poll; letterbox, bar,
     * panel, countdown, spawn-wait and camera moves can take several ticks.
     */
    public boolean checkCommand(Step step) {
        boolean done = false;
        switch (step.kind) {
            case 1:
                done = growLetterbox(step);
                break;
            case 2:
                done = shrinkLetterbox(step);
                break;
            case 3:
                done = waitBar(step);
                break;
            case 5:
                done = waitPanel(step);
                break;
            case 6:
                done = tickCountdown(step);
                break;
            case 7:
                done = checkSpecial(step);
                break;
            case 10:
                done = checkRunScript(step);
                break;
            case 11:
                done = checkNoop(step);
                break;
            case 12:
                done = checkEmptySlot(step);
                break;
            case 13:
                done = checkEmptySlotAlt(step);
                break;
            case 14:
                done = checkFollowActor(step);
                break;
            case 15:
                done = checkCameraSnapped(step);
                break;
            case 16:
                done = checkCameraAtActor(step);
                break;
            case 18:
                done = checkSpawnEntity(step);
                break;
            case 19:
                done = checkReplacePlayer(step);
                break;
            case 20:
                done = checkSetActorVisible(step);
                break;
            case 21:
                done = checkStoreActorPos(step);
                break;
            case 22:
                done = checkAddIntVar(step);
                break;
            case 23:
                done = checkSetActorEnabled(step);
                break;
            case 24:
                done = checkRemoveSprites(step);
                break;
            case 25:
                done = checkEmpty(step);
                break;
            case 81:
                done = BoardScreen.resolveAction(step);
                break;
            case 82:
                done = BoardScreen.checkEvent(step);
                break;
            default:
                break;
        }

        return done;
    }

    /**
     * Packs the letterbox target height into args[0] and the per-poll change into args[1].
     */
    public Step makeGrowLetterbox(int target, int delta) {
        Step step = new Step();
        step.kind = 1;
        step.args = new int[2];
        step.args[0] = target;
        step.args[1] = delta;
        return step;
    }

    /**
     * Adds delta on each poll and clamps at the target. For example, target 20 with delta 3 goes
     * 3, 6, up to 18, then 21 is clamped to 20 and the step finishes on the seventh poll.
     */
    private boolean growLetterbox(Step step) {
        int target = step.args[0];
        int delta = step.args[1];
        letterboxHeight += delta;
        if (letterboxHeight >= target) {
            letterboxHeight = (byte) target;
            return true;
        }
        return false;
    }

    public Step makeShrinkLetterbox(int target, int delta) {
        Step step = new Step();
        step.kind = 2;
        step.args = new int[2];
        step.args[0] = target;
        step.args[1] = delta;
        return step;
    }

    /**
     * Mirrors growLetterbox, subtracting delta until the height reaches or passes the target.
     */
    private boolean shrinkLetterbox(Step step) {
        int target = step.args[0];
        int delta = step.args[1];
        letterboxHeight -= delta;
        if (letterboxHeight <= target) {
            letterboxHeight = (byte) target;
            return true;
        } else {
            return false;
        }
    }

    private void resetLetterbox() {
        letterboxHeight = 0;
    }

    /**
     * Each band reaches past the layout to the screen edge, so the margins left by fitMapView are
     * blacked out together with the letterbox itself.
     */
    private void drawLetterbox(Graphics g) {
        // 上下黑边，高度为 letterboxHeight
        if (letterboxHeight > 0) {
            int top = layout.getOriginY();
            int bottom = top + layout.getHeight();
            g.setColor(0);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, letterboxHeight + top);
            g.fillRect(0, bottom - letterboxHeight, ScreenMetrics.screenWidth, letterboxHeight + ScreenMetrics.screenHeight - bottom);
        }
    }

    /**
     * args[0] is the bar row, args[1] the per-poll step read by waitBar, and args[2] the inverted
     * flag; the value starts at 0.
     */
    private void startBar(Step step) {
        barY = step.args[0];
        barInverted = Step.intToBool(step.args[2]);
        barValue = 0;
        barActive = true;
    }

    /**
     * For example, a delta of 25 gives 25, 50, 75 and then 100 on the fourth poll, which finishes
     * the step and hides the bar.
     */
    private boolean waitBar(Step step) {
        int delta = step.args[1];
        barValue += delta;
        if (barValue >= 100) {
            barValue = 100;
            barActive = false;
            return true;
        } else {
            return false;
        }
    }

    private void resetBarState() {
        barActive = false;
    }

    private void drawBarOverlay(Graphics g) {
        if (barActive) {
            // The normal bar is drawn with 100 - barValue, so it shrinks from 100 to 0; the
            // inverted bar grows instead.
            Painter.fillScreen(g, barY, barInverted ? barValue : 100 - barValue);
        }
    }

    public Step makePanelCommand(int command) {
        Step step = new Step();
        step.kind = 5;
        step.args = new int[1];
        step.args[0] = command;
        return step;
    }

    private void runPanelScript(Step step) {
        enterPanelScreen(step.args[0], (byte) 2);
    }

    /**
     * Drives the dialog itself on each poll and finishes once the dialog is no longer active.
     */
    private boolean waitPanel(Step step) {
        dialogBox.onUpdate();
        return !dialogBox.isActive();
    }

    private void noopCmd(Step step) {
    }

    private boolean checkNoop(Step step) {
        int first = step.args[0];
        int second = step.args[1];
        return true;
    }

    public Step makeCountdown(int ticks) {
        Step step = new Step();
        step.kind = 6;
        step.args = new int[1];
        step.args[0] = ticks;
        return step;
    }

    /**
     * For example, 3 finishes on the third poll; a value of 0 or less finishes on the first.
     */
    private void startCountdown(Step step) {
        delay = step.args[0];
    }

    private boolean tickCountdown(Step step) {
        boolean done = false;
        delay--;
        if (delay <= 0) {
            done = true;
        }
        return done;
    }

    public Step makeSpecialCommand(short action, short value) {
        Step step = new Step();
        step.kind = 7;
        step.args = new int[2];
        step.args[0] = action;
        step.args[1] = value;
        return step;
    }

    /**
     * Action 1 sends the canvas to state 20. Action 2 saves, then shows the level-recorded banner
     * on map 1 stage 3 and wipes to a reset anywhere else. Action 3 waits in state 9 for fire, and
     * action 4 starts the cut scene numbered in args[1].
     */
    private void handleSpecial(Step step) {
        short action = (short) step.args[0];
        if (action == 1) {
            MainCanvas.instance().setState((byte) 20);
        } else if (action == 2) {
            saveProgress();
            if (mapId == 1 && stageId == 3) {
                showLevelRecorded();
            } else {
                wipeToReset();
            }
        } else if (action == 3) {
            setState((byte) 9);
        } else if (action == 4) {
            startCutScene(step.args[1]);
        }
    }

    private boolean checkSpecial(Step step) {
        return true;
    }

    public void onEmpty(Step step) {
    }

    private boolean checkEmpty(Step step) {
        return true;
    }

    public Step makeRunScript(int target) {
        Step step = new Step();
        step.kind = 10;
        step.args = new int[1];
        step.args[0] = target;
        return step;
    }

    private void runScriptCmd(Step step) {
        int target = step.args[0];
        // Runs the chain with the given id from index 0; the matching check finishes at once.
        LevelData.getInstance().findChainById(target).execute(0);
    }

    private boolean checkRunScript(Step step) {
        return true;
    }

    /**
     * args holds type, id, x, y, kind and count in that order.
     */
    public Step makeSpawnEnemy(int type, int id, int x, int y, int kind, int count) {
        Step step = new Step();
        step.kind = 12;
        step.args = new int[6];
        step.args[0] = type;
        step.args[1] = id;
        step.args[2] = x;
        step.args[3] = y;
        step.args[4] = kind;
        step.args[5] = count;
        return step;
    }

    private void spawnEnemiesCmd(Step step) {
        int type = step.args[0];
        int id = step.args[1];
        int x = step.args[2];
        int y = step.args[3];
        int kind = step.args[4];
        int count = step.args[5];
        // A count of 0 is treated as 1, so the spawner always produces at least one.
        if (count == 0) {
            count = 1;
        }

        System.out.println(type);
        Effect spawner = SpriteManager.getInstance().addSprite((byte) type, (byte) kind, x, y);
        spawner.setSlot(id);
        spawner.setCounter(count);
    }

    private boolean checkEmptySlot(Step step) {
        return checkEmptySlotImpl(step);
    }

    /**
     * Reads args[5]: -1 or 0 finishes at once, and any other value waits until no sprite with type
     * args[0] and id args[1] is left.
     */
    private boolean checkEmptySlotImpl(Step step) {
        int count = step.args[5];
        if (count != -1 && count != 0) {
            int type = step.args[0];
            int id = step.args[1];
            if (SpriteManager.getInstance().findSprite(type, id) == null) {
                return true;
            }

            return false;
        }
        return true;
    }

    public Step makeSpawnEnemyAtActor(int type, int id, int actorKind, int actorType, int actorId, int kind, int count) {
        Step step = new Step();
        step.kind = 13;
        step.args = new int[7];
        step.args[0] = type;
        step.args[1] = id;
        step.args[2] = actorKind;
        step.args[3] = actorType;
        step.args[4] = actorId;
        step.args[5] = kind;
        step.args[6] = count;
        return step;
    }

    private void spawnEnemiesAtActorCmd(Step step) {
        int type = step.args[0];
        int id = step.args[1];
        int actorKind = step.args[2];
        int actorType = step.args[3];
        int actorId = step.args[4];
        int kind = step.args[5];
        int count = step.args[6];
        if (count == 0) {
            count = 1;
        }

        // Spawns from this actor's position, found by kind, type and id.
        Actor anchor = GameManager.getInstance().findActor(actorKind, actorType, actorId);
        Effect spawner = SpriteManager.getInstance().addSpriteFromSource((byte) type, (byte) kind, anchor);
        spawner.setSlot(id);
        spawner.setCounter(count);
    }

    private boolean checkEmptySlotAlt(Step step) {
        return checkEmptySlotImpl(step);
    }

    private void removeSpritesCmd(Step step) {
        int type = step.args[0];
        int id = step.args[1];
        SpriteManager.getInstance().removeMatching(type, id);
    }

    private boolean checkRemoveSprites(Step step) {
        return true;
    }

    public Step makeFollowActor(int actorKind, int actorType, int actorId) {
        Step step = new Step();
        step.kind = 14;
        step.args = new int[3];
        step.args[0] = actorKind;
        step.args[1] = actorType;
        step.args[2] = actorId;
        return step;
    }

    private void followActorCmd(Step step) {
        // Makes the camera follow the actor given by the first three args, snapping at once.
        Actor target = actorAt(step.args, 0);
        camera.setTarget(target, true);
    }

    private boolean checkFollowActor(Step step) {
        return true;
    }

    public Step makeMoveCamera(int x, int y, int speed) {
        Step step = new Step();
        step.kind = 15;
        step.args = new int[3];
        step.args[0] = x;
        step.args[1] = y;
        step.args[2] = speed;
        return step;
    }

    /**
     * Starts a camera move at the given speed; checkCameraSnapped finishes the step once the
     * camera reports it has arrived.
     */
    private void moveCameraCmd(Step step) {
        int x = step.args[0];
        int y = step.args[1];
        int speed = step.args[2];
        camera.moveTo(x, y, speed, false);
    }

    private boolean checkCameraSnapped(Step step) {
        return camera.isSnapped();
    }

    public Step makeMoveCameraToActor(int actorKind, int actorType, int actorId, int speed) {
        Step step = new Step();
        step.kind = 16;
        step.args = new int[4];
        step.args[0] = actorKind;
        step.args[1] = actorType;
        step.args[2] = actorId;
        step.args[3] = speed;
        return step;
    }

    /**
     * Moves the camera toward the point that centres the target actor.
     */
    private void moveCameraToActorCmd(Step step) {
        int speed = step.args[3];
        Actor target = actorAt(step.args, 0);
        int x = camera.getCenterX(target);
        int y = camera.getCenterY(target);
        camera.moveTo(x, y, speed, false);
    }

    private boolean checkCameraAtActor(Step step) {
        // Once the camera has arrived, it locks onto the actor so that later movement of the actor
        // keeps it in view.
        boolean idle = camera.isSnapped();
        if (idle) {
            Actor target = actorAt(step.args, 0);
            camera.setTarget(target, true);
        }

        return idle;
    }

    /**
     * Reads kind, type and id from three consecutive args starting at offset.
     */
    public Actor actorAt(int[] args, int offset) {
        int index = offset;
        int actorKind = args[index];
        index++;
        int actorType = args[index];
        index++;
        int actorId = args[index];
        return GameManager.getInstance().findActor(actorKind, actorType, actorId);
    }

    /**
     * args[2] and args[3] may be intVar keys and are resolved first. They are treated as cell
     * coordinates and converted to pixels unless the args[5] flag marks them as pixels. The other
     * args give direction, the carried and landed flags, trigger id and gold.
     */
    private void spawnEntityCmd(Step step) {
        int id = step.args[0];
        int type = step.args[1];
        int x = resolveIntVar(step.args[2]);
        int y = resolveIntVar(step.args[3]);
        byte direction = (byte) step.args[4];
        boolean pixelCoords = Step.intToBool(step.args[5]);
        boolean carried = Step.intToBool(step.args[6]);
        boolean landed = Step.intToBool(step.args[7]);
        int triggerId = step.args[8];
        int gold = step.args[9];
        if (!pixelCoords) {
            x = Actor.toScreenX(x);
            y = Actor.toScreenY(y);
        }

        Pickup pickup = EntityRegistry.getInstance().spawnEntity(type, x, y, direction, carried, landed);
        pickup.setSlot(id);
        pickup.setTriggerId(triggerId);
        pickup.setGold(gold);
    }

    private boolean checkSpawnEntity(Step step) {
        return true;
    }

    /**
     * The player is disabled and the chosen actor takes its direction and position, with the state
     * from args[3]. The camera then follows the actor without snapping.
     */
    private void replacePlayerCmd(Step step) {
        int actorKind = step.args[0];
        int actorType = step.args[1];
        int actorId = step.args[2];
        int newState = step.args[3];
        Actor player = GameManager.getInstance().player;
        Actor actor = GameManager.getInstance().findActor(actorKind, actorType, actorId);
        player.setEnabled(false);
        byte direction = player.getDirection();
        int x = player.getPosX();
        int y = player.getPosY();
        actor.setStates((byte) newState, direction);
        actor.setPos(x, y);
        actor.setVisible(true);
        camera.setTarget(actor, false);
    }

    private boolean checkReplacePlayer(Step step) {
        return true;
    }

    private void setActorVisibleCmd(Step step) {
        int actorKind = step.args[0];
        int actorType = step.args[1];
        int actorId = step.args[2];
        boolean visible = Step.intToBool(step.args[3]);
        Actor actor = GameManager.getInstance().findActor(actorKind, actorType, actorId);
        if (actor != null) {
            actor.setVisible(visible);
        }
    }

    private boolean checkSetActorVisible(Step step) {
        return true;
    }

    /**
     * Copies the actor's pixel or cell position into the two intVars named by the hashed keys in
     * args[4] and args[5].
     */
    private void storeActorPosCmd(Step step) {
        int actorKind = step.args[0];
        int actorType = step.args[1];
        int actorId = step.args[2];
        boolean pixelCoords = Step.intToBool(step.args[3]);
        int xKey = step.args[4];
        int yKey = step.args[5];
        Actor actor = GameManager.getInstance().findActor(actorKind, actorType, actorId);
        int xVar = intVarIndex(xKey);
        int yVar = intVarIndex(yKey);
        if (pixelCoords) {
            intVars[xVar] = actor.getPosX();
            intVars[yVar] = actor.getPosY();
        } else {
            intVars[xVar] = actor.getCellX();
            intVars[yVar] = actor.getCellY();
        }
    }

    private boolean checkStoreActorPos(Step step) {
        return true;
    }

    private void addIntVarCmd(Step step) {
        int index = intVarIndex(step.args[0]);
        int delta = step.args[1];
        intVars[index] += delta;
    }

    private boolean checkAddIntVar(Step step) {
        return true;
    }

    private void setActorEnabledCmd(Step step) {
        int actorKind = step.args[0];
        int actorType = step.args[1];
        int actorId = step.args[2];
        boolean enabled = Step.intToBool(step.args[3]);
        Actor actor = GameManager.getInstance().findActor(actorKind, actorType, actorId);
        if (actor != null) {
            actor.setEnabled(enabled);
        }
    }

    private boolean checkSetActorEnabled(Step step) {
        return true;
    }

    // 变量名 "intVarN" 的哈希值映射到 intVars 下标
    public static int intVarIndex(int key) {
        // For example, a key equal to "intVar3".hashCode() gives index 2, and any key that matches
        // none of the five names gives -1.
        for (int i = 0; i < intVars.length; ++i) {
            if (new StringBuffer().append("intVar").append(i + 1).toString().hashCode() == key) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A value equal to one of the five name hashes is replaced by that variable; any other value
     * passes through unchanged as a literal.
     */
    public static int resolveIntVar(int value) {
        int index = intVarIndex(value);
        int result;
        if (index == -1) {
            result = value;
        } else {
            result = intVars[index];
        }
        return result;
    }

    public void enableRamp() {
        rampPhase = 1;
    }

    public void disableRamp() {
        rampPhase = 0;
    }

    /**
     * Builds a 6-entry gradient between two fixed colours, used by drawRamp.
     */
    public void createRamp() {
        int startColor = 14845474;
        int endColor = 16760140;
        ramp = new ColorRamp(6, true);
        ramp.fillGradient(startColor, endColor);
    }

    /**
     * Draws the gradient along all four edges, moving each band 1 px outward per drawn frame.
     * Starting from 1 with a size of 6, it draws five frames and then returns rampPhase to 0.
     */
    private void drawRamp(Graphics g) {
        if (rampPhase > 0) {
            int size = ramp.getSize();
            int top = -rampPhase;
            int bottom = ScreenMetrics.screenHeight - size + rampPhase;
            int left = -rampPhase;
            int right = ScreenMetrics.screenWidth - size + rampPhase;
            ramp.drawRows(g, 0, top, ScreenMetrics.screenWidth, false);
            ramp.drawRows(g, 0, bottom, ScreenMetrics.screenWidth, true);
            ramp.drawColumns(g, left, 0, ScreenMetrics.screenHeight, false);
            ramp.drawColumns(g, right, 0, ScreenMetrics.screenHeight, true);
            ++rampPhase;
            if (rampPhase >= size) {
                rampPhase = 0;
            }
        }
    }

    /**
     * Picks the UI for the first of boss 1, 2 or 3 that the stage has, and starts the ring at
     * index 1.
     */
    private void loadBossUi() {
        GameManager manager = GameManager.getInstance();
        if (manager.hasBoss()) {
            XdfArchive archive = new XdfArchive("/r12");
            String[] names = null;
            if (manager.hasBoss1) {
                names = new String[]{"boss1UI.png", "boss1UI.sprite"};
            } else if (manager.hasBoss2) {
                names = new String[]{"boss2UI.png", "boss2UI.sprite"};
            } else if (manager.hasBoss3) {
                names = new String[]{"boss3UI.png", "boss3UI.sprite"};
            }
            MediaResource[] entries = archive.loadEntries(names);
            ImageSet image = entries[0].decodeImages();
            SpriteData sprite = new SpriteData(entries[1]);
            bossRing = new Ring(image, sprite);
            resetBossRing();
        }
    }

    /**
     * Chooses the UI by which boss object is current, which also covers boss4, and then restarts
     * the ring at index 1.
     */
    public void loadCurrentBossUi() {
        XdfArchive archive = new XdfArchive("/r12");
        String[] names = null;
        GameManager manager = GameManager.getInstance();
        if (manager.currentBoss == manager.boss1) {
            names = new String[]{"boss1UI.png", "boss1UI.sprite"};
        } else if (manager.currentBoss == manager.boss2) {
            names = new String[]{"boss2UI.png", "boss2UI.sprite"};
        } else if (manager.currentBoss == manager.boss3) {
            names = new String[]{"boss3UI.png", "boss3UI.sprite"};
        } else if (manager.currentBoss == manager.boss4) {
            names = new String[]{"boss4UI.png", "boss4UI.sprite"};
        }

        MediaResource[] entries = archive.loadEntries(names);
        ImageSet image = entries[0].decodeImages();
        SpriteData sprite = new SpriteData(entries[1]);
        bossRing = new Ring(image, sprite);
        resetBossRing();
    }

    public void clearBossUi() {
        bossRing = null;
    }

    private void resetBossRing() {
        bossRing.setIndex(1);
    }

    /**
     * Index 1 plays once and switches to index 0 on its last frame; the ring advances on every
     * call.
     */
    private void updateBossRing() {
        switch (bossRing.getIndex()) {
            case 1:
                if (bossRing.isLast()) {
                    bossRing.setIndex(0);
                }
                break;
            default:
                break;
        }

        bossRing.advance();
    }

    /**
     * Anchors the ring at the bottom centre and outlines its first placement. At index 0 the bar
     * is clipped to the boss's remaining health; for example 30 of 120 health on a 100 px bar
     * shows 25 px. The health limit must be non-zero.
     */
    private void drawBossRing(Graphics g) {
        int x = ScreenMetrics.halfWidth;
        int y = ScreenMetrics.screenHeight;
        bossRing.setOrigin(x, y);
        int action = bossRing.getIndex();
        Rect bounds = new Rect();
        bossRing.loadPlacementAt(bounds, 0);
        g.setColor(0, 255, 0);
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        if (action == 0) {
            // 按 Boss 剩余血量裁剪血条
            Draw.pushClip(g);
            Creature boss = GameManager.getInstance().currentBoss;
            int health = boss.health.getValue();
            int maxHealth = boss.health.getLimit();
            g.setClip(bounds.x, bounds.y, health * bounds.width / maxHealth, bounds.height);
            bossRing.drawItems(g, 7, 0, x, y);
            Draw.popClip(g);
        }

        bossRing.draw(g);
    }

    public void showLevelRecorded() {
        setState((byte) 5);
    }

    /**
     * The controller is built once with its anchor at the screen centre, and each entry restarts
     * the slide toward it.
     */
    private void initLevelRecorded() {
        if (moveController == null) {
            moveController = new MoveController();
            moveController.setAnchor(ScreenMetrics.halfWidth);
        }

        moveController.slideToAnchor();
    }

    /**
     * Steps through the banner's motion. In direction 4 it moves until the direction becomes 1,
     * then waits 10 frames; in 1 it moves until 5, then slides back; in 5 it moves until 0 and
     * then starts the wipe to the next stage.
     */
    private void updateLevelRecorded() {
        switch (moveController.getDirection()) {
            case 1:
                moveController.applyMove(true, (byte) 5);
                if (moveController.getDirection() == 5) {
                    moveController.slideBack();
                }
                break;
            case 4:
                moveController.applyMove(true, (byte) 1);
                if (moveController.getDirection() == 1) {
                    moveController.waitFrames(10);
                }
                break;
            case 5:
                moveController.applyMove(true, (byte) 0);
                if (moveController.getDirection() == 0) {
                    wipeToNextStage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The world stays visible underneath. The box is 32 px wider than the text and 20 px taller
     * than the font, is centred on the controller's current x, and has the text centred vertically
     * inside it.
     */
    private void drawLevelRecorded(Graphics g) {
        drawWorld(g);
        String text = "关卡已记录";
        Font font = g.getFont();
        int centerX = moveController.getCurrent();
        int boxWidth = font.stringWidth(text) + 32;
        int boxX = centerX - boxWidth / 2;
        int fontHeight = font.getHeight();
        int boxHeight = fontHeight + 20;
        int boxY = Painter.getInstance().computeRowY(boxHeight);
        int textY = boxY + (boxHeight - fontHeight) / 2;
        Painter.drawPanel(g, boxX, boxY, boxWidth, boxHeight);
        Draw.drawOutlinedText(g, text, centerX, textY, 16766038, 5913891, 17);
    }

    /**
     * Replaces the pool with 15 new Shot objects.
     */
    private void initShots() {
        shots = new Vector(15);

        for (int i = 0; i < 15; ++i) {
            Shot shot = new Shot();
            shots.addElement(shot);
        }
    }

    /**
     * Scans from the end for a removed shot. When none is removed, the loop ends on index 0 and
     * returns that shot; on an empty pool it returns null.
     */
    public Shot findIdleShot() {
        Shot shot = null;
        int index = shots.size();

        while (--index >= 0) {
            shot = (Shot) shots.elementAt(index);
            if (shot.isRemoved()) {
                return shot;
            }
        }

        return shot;
    }

    /**
     * Marks every live shot whose kind differs from the given one as removed, leaving it in the
     * pool for reuse.
     */
    public void removeShotsExcept(byte kind) {
        int size = shots.size();

        for (int i = 0; i < size; ++i) {
            Shot shot = (Shot) shots.elementAt(i);
            if (!shot.isRemoved() && shot.getKind() != kind) {
                shot.setRemoved(true);
            }
        }
    }

    public void resetShots() {
        initShots();
    }

    /**
     * Sizes both arrays for 11 kinds but fills only slots 0 to 2, from shot1 to shot3 in "/r14".
     */
    private void loadShotImages() {
        shotImages = new ImageSet[11];
        shotSprites = new SpriteData[11];
        loadSpriteSet("/r14", "shot", new short[]{1, 2, 3}, shotImages, shotSprites);
    }

    private void releaseShots() {
        shotImages = null;
        shotSprites = null;
    }

    /**
     * The id is stored first so that currentCheckpoint finds the checkpoint just reached, and the
     * snapshot is taken afterwards.
     */
    public void reachCheckpoint(short id) {
        checkpointId = id;
        currentCheckpoint().beginMove();
        captureCheckpointState();
    }

    public Checkpoint currentCheckpoint() {
        return (Checkpoint) LevelData.getInstance().findObjectByType(16, checkpointId);
    }

    public void setCheckpointState(SaveRecord record) {
        checkpointState.copyFrom(record);
    }

    /**
     * Takes the live player's record and overlays run counters, lives, this checkpoint's id, and
     * the entry point, flags and next-level experience from playerState, then copies all of it
     * into the stored snapshot.
     */
    private void captureCheckpointState() {
        Combatant player = GameManager.getInstance().player;
        SaveRecord record = player.captureRecord();
        record.goldCollected = player.goldCollected;
        record.killCount = player.killCounter.getValue();
        record.lives = Combatant.globalCounter.getValue();
        record.checkpointId = checkpointId;
        record.entryId = playerState.entryId;
        record.flags = playerState.flags;
        record.nextLevelExp = playerState.nextLevelExp;
        record.entryId = playerState.entryId;
        setCheckpointState(record);
    }

    public boolean isBossStage(int map, int stage) {
        // Boss stages skip the level-recorded banner on exit and cannot open the pause menu.
        if (map == 1 && stage == 5
                || map == 2 && stage == 5
                || map == 3 && stage == 5
                || map == 4 && stage == 2
                || map == 4 && stage == 7) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mode 2 plays the wipe in reverse over the live world and ends in play.
     */
    public void wipeIntoPlay() {
        wipeMode = 2;
        setState((byte) 13);
    }

    public void wipeToNextStage() {
        wipeMode = 3;
        setState((byte) 13);
    }

    public void wipeToGameOver() {
        wipeMode = 4;
        setState((byte) 13);
    }

    public void wipeToReset() {
        wipeMode = 5;
        setState((byte) 13);
    }

    private void createWipe() {
        wipe = new WipeTransition(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        wipe.setMode((byte) 1);
        wipe.setCellSize(16, 16);
    }

    /**
     * Each call builds a new 16 px grid wipe over the whole screen. Entering play runs it in
     * reverse and the leaving modes run it forward, each over 10 steps.
     */
    private void initWipe() {
        createWipe();
        int steps = 10;
        switch (wipeMode) {
            case 2:
                wipe.playReverse(steps);
                break;
            case 3:
            case 4:
            case 5:
                wipe.playForward(steps);
                break;
            default:
                break;
        }
    }

    /**
     * Waits for the wipe to finish and then takes the follow-up for the current mode; any other
     * mode stays in state 13.
     */
    private void checkWipeDone() {
        if (wipe.isDone()) {
            switch (wipeMode) {
                case 2:
                    setState((byte) 2);
                    break;
                case 3:
                    loadExitTarget();
                    break;
                case 4:
                    setState((byte) 6);
                    break;
                case 5:
                    setState((byte) 3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only mode 2 redraws the world beneath the wipe; the other modes draw just the overlay.
     */
    private void drawWipe(Graphics g) {
        switch (wipeMode) {
            case 2:
                drawWorld(g);
                break;
            default:
                break;
        }

        drawWipeOverlay(g);
    }

    /**
     * The wipe advances inside drawing, so its speed follows the render rate.
     */
    private void drawWipeOverlay(Graphics g) {
        g.setColor(0);
        Draw.setRectColor(Integer.MIN_VALUE);
        wipe.update();
        wipe.draw(g);
    }

    public void startSkillScreen() {
        setState((byte) 14);
    }

    /**
     * Enters state 16 first, which puts CutScene into state 1, and then tears down the level. The
     * cut scene's scripts are loaded next, and chain 2000 starts it.
     */
    public void startCutScene(int index) {
        setState((byte) 16);
        pauseAudio();
        MainCanvas.instance().setState((byte) 8);
        resetGame();
        loadCutSceneScripts(index);
        CutScene.getInstance().loadLevel(index);
        LevelData.getInstance().findChainById(2000).execute(0);
    }

    /**
     * Reads "g<index>.gst" from "/r17" in the same chains-then-steps format as level scripts;
     * errors are printed and swallowed.
     */
    private void loadCutSceneScripts(int index) {
        try {
            MediaResource entry = new XdfArchive("/r17").loadEntry("g" + index + ".gst");
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getData()));
            LevelData.getInstance().readChains(stream);
            LevelData.getInstance().readSteps(stream);
            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void freezeEnemies(int ticks) {
        freezeTicks = ticks;

        // Each actor is cast to MonsterSprite, so the actor list must hold only monsters when this
        // is called.
        for (int i = 0; i < GameManager.getInstance().actors.size(); ++i) {
            ((MonsterSprite) GameManager.getInstance().actors.elementAt(i)).setStateKeepDirection((byte) 20);
        }
    }

    /**
     * Keeps the finished stage's ids through resetGame so that the world map can mark that stage.
     * Menu music starts when sound is supported, and the state then becomes 50.
     */
    public void openWorldMap() {
        byte savedMap = mapId;
        byte savedStage = stageId;
        resetGame();
        if (GameData.soundSupported) {
            playSoundPair("/r4", "menu.mid", 1);
            setVolume(GameStorage.volume);
        }

        MapState.getInstance().init();
        MapState.getInstance().setStage(savedMap, savedStage);
        MapState.getInstance().setAnimated(false);
        setState((byte) 50);
    }

    /**
     * Map 3 uses background 3 and map 4 uses background 4 from "/r3"; every other map has none.
     */
    public void loadBgImage() {
        bgRing = null;
        if (mapId != 3 && mapId != 4) {
            return;
        }
        int[] ids = new int[]{3};
        if (mapId == 4) {
            ids = new int[]{4};
        }
        Hashtable sprites = loadImageTable("/r3", "bg", ids);
        bgRing = takeFromTable(sprites, ids[0]);
        bgRing.setIndex(0);
        sprites.clear();
    }

    public void drawBackground(Graphics g) {
        if (bgRing != null) {
            bgRing.drawAt(g, 0, 0);
        }
    }

    public void clearBgRing() {
        bgRing = null;
    }

    /**
     * Maps each id, as an Integer, to a Ring built from its .png and .sprite pair. A null or empty
     * id list returns an empty table without touching the archive.
     */
    public static Hashtable loadImageTable(String path, String prefix, int[] ids) {
        Hashtable table = new Hashtable();
        if (ids == null) {
            return table;
        }

        int count = ids.length;
        if (count == 0) {
            return table;
        }

        String[] names = new String[count * 2];

        for (int i = 0; i < count; ++i) {
            names[2 * i] = prefix + ids[i] + ".png";
            names[2 * i + 1] = prefix + ids[i] + ".sprite";
        }

        MediaResource[] entries = new XdfArchive(path).loadEntries(names);

        for (int i = 0; i < count; ++i) {
            table.put(new Integer(ids[i]), new Ring(entries[2 * i].decodeImages(), new SpriteData(entries[2 * i + 1])));
        }

        return table;
    }

    public static Ring takeFromTable(Hashtable table, int id) {
        // Looks up by an Integer key, matching the keys used by the two table loaders.
        Ring ring = (Ring) table.get(new Integer(id));
        table.remove(ring);
        return ring;
    }

    /**
     * Like loadImageTable, but each value is only the decoded image set for the id's .png.
     */
    public static Hashtable loadImageOnlyTable(String path, String prefix, int[] ids) {
        Hashtable table = new Hashtable();
        if (ids == null) {
            return table;
        }

        int count = ids.length;
        if (count == 0) {
            return table;
        }

        String[] names = new String[count];

        for (int i = 0; i < count; ++i) {
            names[i] = prefix + ids[i] + ".png";
        }

        MediaResource[] entries = new XdfArchive(path).loadEntries(names);

        for (int i = 0; i < count; ++i) {
            table.put(new Integer(ids[i]), entries[i].decodeImages());
        }

        return table;
    }

    public static ImageSet takeImage(Hashtable table, int id) {
        ImageSet image = (ImageSet) table.get(new Integer(id));
        table.remove(image);
        return image;
    }

    /**
     * The star and hash keys drive the two slots. Each slot gets its own Ring copied from slotRing
     * so their animations run separately, and bag items 0 and 1 are bound when present.
     */
    public void initSlots() {
        slotA = new ItemSlotView((byte) 0, KeyMap.starKey, 30, 30);
        slotB = new ItemSlotView((byte) 1, KeyMap.hashKey, 30, 30);
        slotA.view = new Ring(slotRing);
        slotB.view = new Ring(slotRing);
        slotA.place(30, 100);
        slotB.place(70, 100);
        ItemCell firstItem = BagScreen.getInstance().getItem(0);
        if (firstItem != null) {
            slotA.bind(firstItem);
        }

        ItemCell secondItem = BagScreen.getInstance().getItem(1);
        if (secondItem != null) {
            slotB.bind(secondItem);
        }
    }
}
