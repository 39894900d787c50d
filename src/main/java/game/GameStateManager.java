package game;

import app.graphics.Draw;
import app.core.Input;
import app.core.Screen;
import app.geom.Rect;
import app.gfx.ColorRamp;
import app.gfx.ImageSet;
import app.gfx.Ring;
import app.gfx.SpriteData;
import app.gfx.TiledImage;
import app.input.Keys;
import app.layout.Area;
import app.core.MediaResource;
import app.res.Utils;
import app.core.XdfArchive;
import app.sound.SoundPlayer;
import app.tilemap.Layout;
import app.tilemap.ScrollBuffer;
import app.tilemap.Shaker;
import app.tilemap.TileLayer;

import game.actor.EventActor;
import game.actor.PatrolActor;
import game.actor2.Actor;
import game.actor2.ActorAssets;
import game.actor2.Combatant;
import game.actor2.Creature;
import game.actor2.Effect;
import game.actor2.Enemy;
import game.actor2.SaveRecord;
import game.actor2.Spawner;
import game.actor2.Walker;
import game.scene.WorldMap;
import game.effects.grid.WipeTransition;
import game.script.AnimatedSprite;
import game.script.MoveController;
import game.script.PageLayout;
import game.script.ScrollWindow;
import game.script.Step;
import game.ui.ActionPanel;
import game.ui.AmbientLayer;
import game.ui.BattleHud;
import game.ui.EventQueue;
import game.ui.GalleryScreen;
import game.ui.ItemListScreen;
import game.ui.MenuController;
import game.ui.MenuScene;
import game.ui.Painter;
import game.ui.ParticleLayer;
import game.ui.ShopMenuScreen;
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

    private static GameStateManager sInstance;

    private byte state;//当前游戏流程状态
    private static SoundPlayer sound;//用于播放音乐
    private static SoundPlayer music;//用于播放音效

    private static boolean musicEnabled;

    private ScrollWindow scrollWindow;
    private PageLayout pageLayout;
    private static byte[] bytes;
    private String[] continueLabels = new String[]{
            "继续剧情", "跳过剧情"
    };
    private static final int[] caseOrder;
    int timerX = 140;
    int timerY = 68;
    private byte phase;
    private byte prevPhase;
    private byte subState;
    public String tipText;
    public int tipX;
    public int tipWidth;
    private ImageSet anyKeyImage;
    private ImageSet backgroundImage;
    private AnimatedSprite softLeft;
    private AnimatedSprite softRight;
    private TiledImage digitImage;
    private ImageSet timerImage;
    private Ring softRing;
    public static Ring ringCenter;
    public static ImageSet menuImage;
    private boolean hasOffset;
    private short rangeX1;
    private short rangeY1;
    private short rangeX2;
    private short rangeY2;
    private String extraFile;
    private String subtitleFile;
    private String panelFile;
    public ActionPanel actionPanel;
    public String mapImageName; //地图所加载的图片
    public String mapSpriteName;
    private short firstRow;
    private short lastRow;
    private TiledImage mapImage;
    private short[][] mapTiles;
    public Panel panel; //地图
    private ScrollBuffer scrollBuffer;
    public Layout layout;
    private Shaker shaker = new Shaker();
    private CameraController camera;
    public byte mapId; //地图的ID
    public byte stageId;
    private short waitCounter;
    public SaveRecord playerState;
    private byte progress;
    private int barY;
    private byte barValue; //条纹效果当前完成百分比（0-100）。
    private boolean barActive; //条纹效果是否处于活动状态。
    private boolean barInverted;
    public int delay;
    public static int[] intVars; //5个int变量数组，用于脚本条件计算
    private ColorRamp ramp;
    private short rampPhase; //活动渐变的动画进度（0表示无）。
    private Ring bossRing;
    private MoveController moveController;
    private Vector walkers = new Vector();
    public ImageSet[] shotImages;
    public SpriteData[] shotSprites;
    private short actorId;
    private SaveRecord defaultState = new SaveRecord();
    private byte menuMode;
    private WipeTransition wipe;
    public int waitTimer;
    private Ring bgRing;
    public static Ring ringSpare;
    public static ItemSlotView slotA;
    public static ItemSlotView slotB;

    static {
        initStatic();
        caseOrder = new int[]{0, 2, 1, 3, 4};
        intVars = new int[5];
    }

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

    public void setState(byte newState) {
        switch (newState) {
            case 1:
                resetTimer();
                break;

            case 3: {
                byte savedMap = mapId;
                byte savedStage = stageId;
                resetGame();
                mapId = savedMap;
                stageId = savedStage;
                break;
            }

            case 5:
                initCommandState();
                break;

            case 6:
                idleStep();
                break;

            case 13:
                initWipe();
                break;

            case 15:
                initLevelMenu();
                break;

            case 16:
                GalleryScreen.getInstance().setMode((byte) 1);
                break;

            default:
                break;
        }
        state = newState;
    }

    public void update() {
        switch (state) {
            case 1:
                updateSequence();
                break;
            case 2:
                onTick();
                break;
            case 5:
                updateMoveController();
                break;
            case 6:
                handleTitleChoice();
                break;
            case 9:
                checkSkipKey();
                break;
            case 13:
                checkWipeDone();
                break;
            case 14:
                ActorManager.getInstance().player.updateMenu();
                break;
            case 15:
                handleSkip();
                break;
            case 16:
                GalleryScreen.getInstance().update();
                break;
            case 17:
                MenuScene.getInstance().update();
                break;
            case 22:
                MenuController.getInstance().update();
                break;
            case 50:
                WorldMap.getInstance().update();
                break;
            default:
                break;
        }
    }

    private void checkSkipKey() {
        if (Input.current.isKeyDown(Keys.OK)) {
            startGame();
        }
    }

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
                drawLoading(g);
                break;
            case 13:
                renderMode(g);
                break;
            case 14:
                ActorManager.getInstance().player.drawMenu(g);
                break;
            case 16:
                GalleryScreen.getInstance().draw(g);
                break;
            case 17:
                MenuScene.getInstance().draw(g);
                break;
            case 22:
                MenuController.getInstance().draw(g);
                break;
            case 50:
                WorldMap.getInstance().draw(g);
                break;
            default:
                break;
        }
    }

    private static void initStatic() {
        if (!Config.soundSupported) return;
        sound = new SoundPlayer(true);
        setMusicEnabled(true);
    }

    public static void setMusicEnabled(boolean enabled) {
        if (!Config.soundSupported) {
            return;
        }

        if (enabled) {
            MainCanvas.getInstance().resumeSound();
        } else {
            stopAllAudio();
        }
        musicEnabled = enabled;
    }

    private void reloadAudio() {
        if (sound != null) {
            String[] names = getMusicNames(mapId, stageId);
            int[] loops = new int[names.length];
            Utils.fill(loops, 1);
            sound.load("/r4", names, loops);
        }
        if (music != null) {
            String[] names = getSoundNames(mapId, stageId);
            int[] loops = new int[names.length];
            Utils.fill(loops, 1);
            music.load("/r4", names, loops);
        }

        setVolume(GameStorage.volume);
    }

    public static void setVolume(int level) {
        int musicLevel = level;
        int soundLevel = level > 0 ? level + 20 : level;

        if (sound != null) {
            sound.setVolume(musicLevel);
        }

        if (music != null) {
            music.setVolume(soundLevel);
        }

        setMusicEnabled(level > 0);
    }

    public static void stopAllAudio() {
        stopMusic();
        stopSounds();
    }

    public static void stopMusic() {
        if (sound != null) {
            sound.stop();
        }
    }

    public static void stopSounds() {
        if (music != null) {
            music.stop();
        }
    }

    public static void pauseAudio() {
        if (sound != null) {
            sound.pause();
        }

        if (music != null) {
            music.pause();
        }
    }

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

    private static String[] getSoundNames(int map, int stage) {
        return new String[]{"xiaohou.wav", "dahou.wav", "quanda.wav",
                "huandaoju.wav", "jinbi.wav", "shuaguai.wav",
                "kaimen.wav", "guanmen.wav", "dizi.mid"};
    }

    public static void playSound(String name, int loops) {
        if (!musicEnabled) {
            return;
        }

        if (music != null) {
            music.play(name, loops);
        }
    }

    public static void playMusic(String name, int loops) {
        if (sound != null) {
            sound.play(name, loops);
        }

        if (!musicEnabled && sound != null) {
            sound.stop();
        }
    }

    public static boolean isMusicPlaying() {
        return sound != null ? sound.isPlaying() : true;
    }

    public static void setMusicVolume(int level) {
        if (sound != null) {
            sound.setGain(level);
        }
    }

    public static String currentMusicName() {
        return sound != null ? sound.getCurrentName() : null;
    }

    public static void playSoundPair(String path, String name, int loops) {
        if (sound != null) {
            sound.playFrom(path, name, loops);
        }
    }

    private void changeStage(int newMap, int newStage) {
        // 受限版本只能进入第一张地图以及 4-2、6-1
        if (Config.versionType == 5 && newMap >= 2 && (newMap != 4 || newStage != 2) && (newMap != 6 || newStage != 1)) {
            MainCanvas.getInstance().setScreen((byte) 23);
            return;
        }

        if (mapId == newMap && stageId == newStage) {
            resetToStage();
        } else {
            resetGame();
            mapId = (byte) newMap;
            stageId = (byte) newStage;
            loadStageAssets();
            setState((byte) 1);
        }
    }

    private void loadStageAssets() {
        XdfArchive archive = new XdfArchive("/r12");
        MediaResource[] entries = archive.loadEntries(new String[]{"anyKeyContinue.png"});
        if (anyKeyImage == null) {
            anyKeyImage = entries[0].decodeImage();
        }

        pickTip();
    }

    private void clearTip() {
        anyKeyImage = null;
        tipText = null;
    }

    private void resetToStage() {
        resetMap(false);
        ActorManager.getInstance().clear(false, true);
        ActorManager.getInstance().clearBosses(false);
        ActorManager.getInstance().reset(false);
        EventManager.getInstance().clear(false);
        EffectManager.getInstance().clear(false);
        SpriteManager.getInstance().clear(false);
        cleanup(false);
        stopAllAudio();
        resetWalkers();
        camera = null;
        System.gc();
        loadCurrentMap();
        buildMapBuffer();
        ActorManager.getInstance().initEnemies();
        ActorManager.getInstance().initPlayer();
        ActorManager.getInstance().placePlayer();
        ParticleLayer.reset();
        initWalkers();
        EventManager.getInstance().start();
        EffectManager.getInstance().load();
        EffectManager.getInstance().init();
        loadBackground();
        enterGame();
    }

    private void onTick() {
        if (waitTimer > 0) {
            --waitTimer;
        }

        updateWorld();
        if (isLevelRunning()) {
            updateButtons();
            handleEnter();
        }
    }

    private void updateButtons() {
        if (!ActorManager.getInstance().player.isActive()) {
            return;
        }

        if (!Input.current.isKeyPressed(Keys.SOFT_LEFT) && !MainCanvas.getInstance().isTouched(Keys.OK)) {
            if (Input.current.isKeyPressed(Keys.SOFT_RIGHT) || MainCanvas.getInstance().isTouched(Keys.BACK)) {
                if (!Screen.swapSoftKeys && !Screen.altLayout) {
                    softRight.setKey(28);
                } else {
                    softLeft.setKey(27);
                }
            }
        } else if (!Screen.swapSoftKeys && !Screen.altLayout) {
            softLeft.setKey(27);
        } else {
            softRight.setKey(28);
        }
    }

    private void drawButtons(Graphics g) {
        int leftX = -10;
        int rightX = Screen.width + 10;
        int y = Screen.height - 2;
        if (Screen.swapSoftKeys) {
            softRight.draw(g, leftX, y, 36);
            softLeft.draw(g, rightX, y, 40);
        } else {
            softLeft.draw(g, leftX, y, 36);
            softRight.draw(g, rightX, y, 40);
        }
    }

    private void handleEnter() {
        if (ActorManager.getInstance().player.isFinished()) {
            enterMode4();
        }
    }

    private void updateWorld() {
        updateHud();
        EventManager.getInstance().update();
        ParticleLayer.update();
        AmbientLayer.update();
        if (isBusy()) {
            return;
        }

        boolean updateActors = true;
        if (actionPanel != null && actionPanel.isActive()) {
            actionPanel.update();
            if (actionPanel.isBlocking()) {
                updateActors = false;
            }
        }

        if (updateActors) {
            Actor.updateAll(ActorManager.getInstance().enemies);
            Actor.updateAll(EffectManager.getInstance().effects);
            Actor.updateWalkers(walkers);
            SpriteManager.getInstance().update();
        }

        updateLevelState();
        BattleHud.getInstance().update();
        if (camera != null) {
            camera.update();
        }

        Actor.setView(layout.getView());
    }

    public void drawWorld(Graphics g) {
        Draw.clearClip(g);
        Draw.pushClip(g);
        drawBackground(g);
        EventManager.getInstance().drawBackLayer(g);
        EventManager.getInstance().drawLowerLayer(g);
        panel.draw(g);
        EventManager.getInstance().drawMiddleLayer(g);
        ActorManager.getInstance().draw(g);
        Actor.drawAll(g, EffectManager.getInstance().effects);
        SpriteManager.getInstance().drawBack(g);
        ActorManager.getInstance().player.draw(g);
        Actor.drawAll(g, ActorManager.getInstance().enemies);
        SpriteManager.getInstance().draw(g);
        EventManager.getInstance().drawUpperLayer(g);
        ParticleLayer.draw(g, MainCanvas.getInstance().frameCount);
        AmbientLayer.draw(g);
        Actor.drawAll(g, walkers);
        Draw.popClip(g);
        renderLevel(g);
        BattleHud.getInstance().draw(g);
        StageOverlay.draw(g);
        drawBarOverlay(g);
        if (isLevelRunning()) {
            drawButtons(g);
        }
    }

    private void updateHud() {
        if (actionPanel != null
                && actionPanel.isActive()
                && actionPanel.isBlocking()) {
            return;
        }
        byte currentPhase = getPhase();

        if (currentPhase == 1) {
            ActorManager.getInstance().player.tick();
            if (waitTimer <= 0) {
                ActorManager.getInstance().respawnPlayer();
            }
        } else if (currentPhase == 2 && Achievements.getInstance().isDone()) {
            setPhase((byte) 1);
        }
    }

    public void restartLevel() {
        setState((byte) 15);
    }

    private void initLevelMenu() {
        bytes = new byte[]{9, 10};
        Rect area = Painter.layoutBox(0, 40);
        pageLayout = new PageLayout(area, 2, Draw.lineHeight + 8, 10);
        scrollWindow = pageLayout.createWindow();
    }

    private void handleSkip() {
        if (Input.current.isKeyPressed(Keys.UP)) {
            scrollWindow.scrollUp(1);
        } else if (Input.current.isKeyPressed(Keys.DOWN)) {
            scrollWindow.scrollDown(1);
        } else if (Input.current.isKeyPressed(Keys.OK) || MainCanvas.getInstance().isTouched(Keys.OK)) {
            selectOption();
            System.out.println("logicTiaoGuoJuQing" + state);
        }
    }

    public void selectOption() {
        switch (scrollWindow.getSelected()) {
            case 0:
                MainCanvas.getInstance().confirmDialog.show(29);
                break;
            case 1:
                MainCanvas.getInstance().confirmDialog.show(43);
                break;
            default:
                break;
        }
    }

    public void onOptionsConfirmed() {
        unlockAchievement();
        startGame();
    }

    private void unlockAchievement() {
        if (mapId == 1 && stageId == 1) {
            Achievements.getInstance().unlock(44);
        } else if (mapId == 1 && stageId == 3) {
            Achievements.getInstance().unlock(22);
        } else if (mapId == 2 && stageId == 4) {
            Achievements.getInstance().unlock(28);
        } else if (mapId == 2 && stageId == 5) {
            Achievements.getInstance().unlock(10);
        } else if (mapId == 3 && stageId == 5) {
            Achievements.getInstance().unlock(16);
        } else if (mapId == 3 && stageId == 6) {
            Achievements.getInstance().unlock(6);
        } else if (mapId == 4 && stageId == 5) {
            Achievements.getInstance().unlock(23);
        } else if (mapId == 4 && stageId == 6) {
            Achievements.getInstance().unlock(9);
        } else if (mapId == 4 && stageId == 7) {
            Achievements.getInstance().unlock(29);
        }
    }

    public boolean isLevelRunning() {
        if ((actionPanel != null) && actionPanel.isActive() && actionPanel.isBlocking()) {
            return false;
        }

        if ((state != 14) && !ActorManager.getInstance().player.isDying()) {
            if ((state == 2) && (phase == 1)) {
                return true;
            }
            return false;
        }

        return false;
    }

    private void idleStep() {
    }

    private void handleTitleChoice() {
        if (!Input.current.isKeyPressed(Keys.OK) && !MainCanvas.getInstance().isTouched(Keys.OK)) {
            if (Input.current.isKeyPressed(Keys.BACK) || MainCanvas.getInstance().isTouched(Keys.BACK)) {
                MainCanvas.getInstance().backDialog.show(35);
            }
        } else {
            MainCanvas.getInstance().confirmDialog.show(40);
        }
    }

    private void drawLoading(Graphics g) {
        Draw.clearClip(g);
        Draw.drawImage(g, backgroundImage, Screen.centerX, Screen.centerY, 3);

        MainCanvas.getInstance().drawSoftKey(g, (byte) 1, (byte) 1);
        MainCanvas.getInstance().drawSoftKey(g, (byte) 2, (byte) 2);
    }

    private void updateLevelState() {
        if (ActorManager.getInstance().isBossFight() && phase == 1) {
            updateBossRing();
        }

        if (isLevelRunning()) {
            slotA.update();
            slotB.update();
        }
    }

    private void renderLevel(Graphics g) {
        if (ActorManager.getInstance().isBossFight() && phase == 1 && ActorManager.getInstance().boss.isActive()) {
            drawBossRing(g);
            int bossTimerValue = -1;
            if (ActorManager.getInstance().boss == ActorManager.getInstance().thirdBoss) {
                bossTimerValue = ActorManager.getInstance().thirdBoss.countdown;
            } else if (ActorManager.getInstance().boss == ActorManager.getInstance().fourthBoss) {
                bossTimerValue = ActorManager.getInstance().fourthBoss.remainingTime;
            }
            if (bossTimerValue != -1) {
                drawTimerText(g, bossTimerValue);
            }
        }
        ActorManager.getInstance().player.drawHud(g);
        drawProgressWipe(g);
        actionPanel.draw(g);
        drawRamp(g);
        slotA.draw(g);
        slotB.draw(g);
        drawPanel(g);
    }

    private void drawPanel(Graphics g) {
        // 绘制按键提示图标
        if (Screen.showKeyHints && !Config.hideKeyHints) {
            byte[] icons = ActorManager.getInstance().player.keyIcons;
            if (icons[0] != -1) {
                MainCanvas.keyHintSprite.drawFrame(g, caseOrder[icons[0]], 0, 13, 135);
            } else {
                MainCanvas.keyHintSprite.drawFrame(g, caseOrder[icons[1]], 0, 13, 135);
                MainCanvas.keyHintSprite.drawFrame(g, caseOrder[icons[2]], 0, 53, 135);
            }
        }
    }

    private void drawTimerText(Graphics g, int ticks) {
        int x = timerX;
        int seconds = ticks / Input.fps;
        int[] digits = new int[5];
        int[] secondDigits = Utils.toDigits(seconds % 60, 2);
        // 分:秒
        System.arraycopy(Utils.toDigits(seconds / 60, 2), 0, digits, 0, 2);
        digits[2] = 10;
        System.arraycopy(secondDigits, 0, digits, 3, 2);
        Draw.drawImage(g, timerImage, x, timerY, 24);
        digitImage.drawDigits(g, digits, x + 3, timerY, 2, 20);
    }

    public void setPhase(byte newPhase) {
        prevPhase = phase;
        phase = newPhase;
    }

    public byte getPhase() {
        return phase;
    }

    private void resetTimer() {
        subState = 0;
    }

    private void updateSequence() {
        if (subState != 100) {
            // 分步加载关卡资源，每帧前进 5
            switch (subState) {
                case 5:
                    pauseAudio();
                    loadCurrentMap();
                    if (Config.soundSupported) {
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
                    ActorAssets.load();
                    break;
                case 30:
                    loadShotImages();
                    initWalkers();
                    break;
                case 35:
                    if (!ActorManager.getInstance().loaded) {
                        ActorManager.getInstance().load();
                    }

                    ActorManager.getInstance().initEnemies();
                    break;
                case 40:
                    ActorManager.getInstance().loadSprites();
                    ActorManager.getInstance().loadBossSprites();
                    break;
                case 50:
                    ActorManager.getInstance().initPlayer();
                    break;
                case 55:
                    EventManager.getInstance().init();
                    break;
                case 60:
                    EventManager.getInstance().start();
                    break;
                case 65:
                    ParticleLayer.reset();
                    EffectManager.getInstance().load();
                    break;
                case 70:
                    AmbientLayer.load();
                    break;
                case 80:
                    loadBgFrame();
                    loadBgImage();
                    break;
                case 85:
                    ActorManager.getInstance().spawnPlayer(1);
                    ActorManager.getInstance().placePlayer();
                    break;
                case 95:
                    loadBackground();
                    ShopMenuScreen.getInstance().prepare();
                    ItemListScreen.getInstance().init();
                    BattleHud.getInstance().init();
                    break;
                default:
                    break;
            }

            subState += 5;
        } else if (Input.current.isAnyKeyPressed() || MainCanvas.getInstance().hasElapsed(100L)) {
            enterGame();
            clearTip();
        }
    }

    private void drawProgressBar(Graphics g) {
        Draw.fill(g, 987462);
        int barColor = 987462;
        Rect bounds = new Rect();
        MainCanvas.logo.getFrameBounds(bounds, 0);
        int top = bounds.y;
        MainCanvas.logo.draw(g);
        int barWidth = bounds.width + 2;
        int barHeight = (bounds.height + 2) * (100 - subState) / 100;
        int barX = Screen.centerX - (barWidth >> 1);
        int promptY = Screen.height - 50;

        g.setColor(barColor);
        g.fillRect(barX, top, barWidth, barHeight);
        if (subState >= 100) {
            Painter painter = Painter.getInstance();
            painter.update();
            if (painter.isBlinkOn()) {
                Draw.drawImage(g, anyKeyImage, Screen.centerX, promptY, 33);
            }
        } else {
            drawProgressFill(g, subState);
        }
        drawScrollingTip(g);
    }

    public void pickTip() {
        int index = Utils.random(Config.tips.length);
        tipText = Config.tips[index];
        tipX = Screen.centerX;
        tipWidth = tipText.length() * Draw.charWidth;
    }

    private void drawScrollingTip(Graphics g) {
        g.setColor(0, 255, 0);
        g.drawString(tipText, Screen.width - tipX, 10, 20);
        if (tipX > tipWidth + Screen.width) {
            tipX = 0;
        } else {
            tipX += 5;
        }
    }

    private void drawProgressFill(Graphics g, int percent) {
        int barWidth = 120;
        int barHeight = 2;
        int fillWidth = barWidth * percent / 100;
        int fillHeight = 2;
        int backColor = 11305563;
        int fillColor = 14996656;
        int x = (Screen.width - barWidth) / 2;
        int y = Screen.height - 60;
        g.setColor(backColor);
        g.fillRect(x, y, barWidth, barHeight);
        g.setColor(fillColor);
        g.fillRect(x, y, fillWidth, fillHeight);
    }

    private void loadBgFrame() {
        loadBossUi();
        Hashtable sprites = loadImageTable("/r12", "gui", new int[]{14, 17, 22, 23, 24, 25});
        EventQueue queue = EventQueue.getInstance();

        softLeft = new AnimatedSprite(takeFromTable(sprites, 14), 1, 1, false);
        softRight = new AnimatedSprite(takeFromTable(sprites, 14), 0, 0, false);
        softLeft.setQueue(queue);
        softRight.setQueue(queue);
        ringCenter = takeFromTable(sprites, 17);
        if (mapId == 4 && stageId == 2) {
            StageOverlay.setSprites(takeFromTable(sprites, 22), takeFromTable(sprites, 23));
        }

        softRing = takeFromTable(sprites, 24);
        ringSpare = takeFromTable(sprites, 25);
        sprites.clear();
        Hashtable images = loadImageOnlyTable("/r12", "gui", new int[]{16, 18, 10, 9});
        backgroundImage = takeImage(images, 16);
        menuImage = takeImage(images, 18);
        digitImage = TiledImage.fromStrip(takeImage(images, 10), 1, 11);
        timerImage = takeImage(images, 9);
        images.clear();
        initSlots();
    }

    public void releaseUi() {
        softLeft = null;
        softRight = null;
        anyKeyImage = null;
        backgroundImage = null;
        digitImage = null;
        timerImage = null;
        ringSpare = null;
        StageOverlay.release();
    }

    private void loadMapData() {
        String fileName = getMapFileName(mapId, stageId);
        if (fileName != null) {
            loadDataFile(fileName);
        }

        if (subtitleFile != null) {
            EventManager.getInstance().loadSubtitles(subtitleFile);
        }

        loadSecondaryData();
    }

    private void loadDataFile(String gdf) {
        try {
            MediaResource entry = new XdfArchive("/r5").loadEntry(gdf);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getBytes()));
            readHeader(stream);
            CameraController.readConfig(stream);
            readOptionalFlag(stream);
            readMusicName(stream);
            readSubtitle(stream);
            readTitle(stream);
            readFlags(stream);
            ActorManager.getInstance().readActors(stream);
            ActorManager.getInstance().readItems(stream);
            ActorManager.getInstance().readLinks(stream);
            ActorManager.getInstance().readTriggers(stream);
            EffectManager.getInstance().read(stream);
            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSecondaryData() {
        if (extraFile == null) {
            return;
        }
        try {
            MediaResource entry = new XdfArchive("/r5").loadEntry(extraFile);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getBytes()));
            EventManager.getInstance().readScripts(stream);
            EventManager.getInstance().readEvents(stream);
            stream.close();
            stream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readFlags(DataInputStream stream) throws IOException {
        hasOffset = stream.readBoolean();
        if (hasOffset) {
            rangeX1 = stream.readShort();
            rangeY1 = stream.readShort();
            rangeX2 = stream.readShort();
            rangeY2 = stream.readShort();
        }
    }

    private void readTitle(DataInputStream stream) throws IOException {
        extraFile = stream.readShort() > 0 ? stream.readUTF() : null;
    }

    private void readSubtitle(DataInputStream stream) throws IOException {
        subtitleFile = stream.readShort() > 0 ? stream.readUTF() : null;
    }

    private void readMusicName(DataInputStream stream) throws IOException {
        panelFile = stream.readShort() > 0 ? stream.readUTF() : null;
        actionPanel = new ActionPanel();
    }

    private void loadBackground() {
        if (panelFile == null) {
            return;
        }

        actionPanel.load("/r13", panelFile);
        actionPanel.start();
        actionPanel.setArea(Painter.getInstance().defaultArea);
        actionPanel.setFrame(Painter.getInstance().frame);
    }

    private void cleanup(boolean release) {
        if (release) {
            ActionPanel.releaseAll();
        }

        actionPanel = null;
        panelFile = null;
    }

    public boolean handlePanelInput(int command, byte mode) {
        Area area;
        if (mode == 1) {
            area = Painter.getInstance().defaultArea;
        } else {
            area = Painter.getInstance().defaultArea;
        }

        actionPanel.setArea(area);
        return actionPanel.handleInput(command, mode);
    }

    public void pauseEffects() {
        if (actionPanel != null) {
            actionPanel.pause();
        }
    }

    public void resetGame() {
        resetMap(true);
        ActorManager.getInstance().clear(true, true);
        ActorManager.getInstance().clearBosses(true);
        ActorManager.getInstance().reset(true);
        resetWalkers();
        EventManager.getInstance().clear(true);
        EffectManager.getInstance().clear(true);
        SpriteManager.getInstance().clear(true);
        ActorAssets.release();
        releaseUi();
        clearBossUi();
        cleanup(true);
        stopAllAudio();
        releaseShots();
        AmbientLayer.clear();
        clearBgRing();
        ItemListScreen.getInstance().release();
        ShopMenuScreen.getInstance().release();
        camera = null;
        mapId = 0;
        stageId = 0;
        System.gc();
    }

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

    private void initMap() {
        layout = new Layout(0, 0, Screen.width, Screen.height);
        panel = new Panel(16, 16);
        panel.setView(layout);
        Actor.map = panel;
    }

    private void readHeader(DataInputStream stream) throws IOException {
        mapImageName = stream.readUTF();
        mapSpriteName = stream.readUTF();
        firstRow = stream.readShort();
        lastRow = stream.readShort();
        firstRow = -1;
        lastRow = -1;
    }

    private void loadTiles() {
        XdfArchive archive = new XdfArchive("/r5");
        String[] names = new String[2];
        names[0] = mapImageName;
        names[1] = mapSpriteName;
        MediaResource[] entries = archive.loadEntries(names);
        mapImage = TiledImage.fromGrid(entries[0].decodeImage(), 16, 16);
        mapTiles = TileLayer.parse(entries[1])[0];
    }

    private void buildMapBuffer() {
        panel.setTiles(mapImage, mapTiles);
        if ((firstRow < 0) && (lastRow < 0)) {
            panel.setBuffer((ScrollBuffer) null);
        } else {
            int width = Screen.width;
            if (firstRow == 0 && lastRow == 0) {
                firstRow = 0;
                lastRow = (short) (panel.getRowCount() - 1);
            }

            int height = Math.min((lastRow - firstRow + 1) * panel.getTileHeight(), Screen.height);
            scrollBuffer = new ScrollBuffer(width, height);
            panel.setBuffer(scrollBuffer);
            panel.setRowRange(firstRow, lastRow);
            System.out.println("地图Buf高 = " + height);
        }
    }

    private void resetMap(boolean release) {
        if (release) {
            mapImage = null;
            mapTiles = (short[][]) null;
            panel.release();
            scrollBuffer = null;
        }

        layout.reset();
    }

    public void fitMapView() {
        if ((Screen.platform != 13) && (Screen.platform != 12)) {
            return;
        }

        int offsetX = 0;
        int offsetY = 0;
        int width = Screen.width;
        int height = Screen.height;
        if (panel.getPixelWidth() < width) {
            width = panel.getRight() - panel.getLeft();
            offsetX = (Screen.width - width) / 2;
        }

        if (panel.getPixelHeight() < height) {
            height = panel.getBottom() - panel.getTop();
            offsetY = (Screen.height - height) / 2;
        }

        layout.setOffset(offsetX, offsetY);
        layout.setSize(width, height);
    }

    private void readOptionalFlag(DataInputStream stream) throws IOException {//读取可选标志
        if (stream.readBoolean()) {
            stream.readBoolean();
        }
    }

    private void enterGame() {
        Input.current.clear();
        resetCommandState();
        resetBarState();
        disableRamp();
        flushBuffer();
        Achievements.getInstance().reset();
        actorId = playerState.actorId;
        PatrolActor actor = currentActor();
        if (actor != null) {
            actor.onEnter();
        }

        waitCounter = 0;
        StageOverlay.active = false;
        if (ActorManager.getInstance().isBossFight()) {
            ActorManager.getInstance().startBossFight();
        }

        phase = 1;
        prevPhase = 1;
        camera = new CameraController(layout, panel, shaker);
        Combatant player = ActorManager.getInstance().player;
        boolean resumed = ActorManager.getInstance().resumed;
        player.restore(playerState, resumed);
        if (resumed) {
            camera.follow(player, true);
        } else {
            player.setPosition(-100, -100);
            if (hasOffset) {
                Actor target = ActorManager.getInstance().findActor(rangeX1, rangeY1, rangeX2);
                target.moveToPoint(rangeY2);
                camera.follow(target, true);
            }
        }

        player.onSpawn();
        fitMapView();
        camera.update();
        Actor.setView(layout.getView());
        Actor.viewReady = true;
        onTick();
        panel.redraw();
        playMusic(getMusicNames(mapId, stageId)[0], -1);
        enterMode2();
    }

    public boolean isCurrentStage(int map, int stage) {
        if (mapId == map
                && stageId == stage) {
            return true;
        } else
            return false;
    }

    public boolean isState1() {
        if (getState() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isState2() {
        if (getState() == 2 && !isBossStage(mapId, stageId) && !actionPanel.isActive()) {
            return true;
        } else {
            return false;
        }
    }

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
                images[slot] = entries[i * 2].decodeImage();
                sprites[slot] = new SpriteData(entries[i * 2 + 1]);
            }
        }
    }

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

    public void enterLayer(int amount, boolean vibrate) {
        startShake(shaker, layout, amount, vibrate);
    }

    public static void startShake(Shaker shaker, Layout view, int amount, boolean vibrate) {
        shaker.attach(view);
        shaker.setAmount(amount);
        shaker.start();
        if (vibrate) {
            playEffect(Shaker.getDuration() * Input.vibrateUnit);
        }
    }

    public void flushBuffer() {
        shaker.stop();
    }

    public static void playEffect(int duration) {
        if (GameStorage.vibrationOn) {
            VibrationManager.getInstance().vibrate(duration);
        }
    }

    public boolean isBusy() {
        if (waitCounter > 0) {
            return true;
        } else {
            return false;
        }
    }

    public EventActor findEventActor() {
        return (EventActor) EventManager.getInstance().getObject(14, waitCounter);
    }

    public void handleEvent(short eventId) {
        waitCounter = eventId;
        EventActor event = findEventActor();
        int targetMap = event.getTargetMap();
        int targetStage = event.getTargetStage();
        ActorManager manager = ActorManager.getInstance();
        if (isCurrentStage(targetMap, targetStage)) {
            int targetPoint = event.getTargetPoint();
            manager.player.moveToPoint(targetPoint);
            waitCounter = 0;
        } else {
            saveAndReset();
            if (targetMap == 100) {
                restartToMenu();
            } else if (isBossStage(mapId, stageId)) {
                enterMode3();
            } else {
                startCommandState();
            }
        }
    }

    public void startGame() {
        MainCanvas.getInstance().setScreen((byte) 8);
        setState((byte) 2);
    }

    public void restartFromMenu() {
        resetGame();
        MainCanvas.getInstance().setScreen((byte) 4);
    }

    public void setPlayerState(SaveRecord record) {
        playerState = record;
    }

    public void loadStageAt(int map, int stage) {
        MainCanvas.getInstance().prepareStage();
        SaveRecord record = GameStorage.getInstance().loadRecord();
        GameStorage.getInstance().clearRecord();
        record.coins = 0;
        record.score = 0;
        record.lives = 0;
        record.spawnPoint = -1;
        record.actorId = 0;
        setPlayerState(record);
        changeStage(map, stage);
    }

    public void resetPlayer() {
        SaveRecord record = GameStorage.getInstance().loadRecord();
        record.coins = 0;
        record.score = 0;
        record.lives = 0;
        record.spawnPoint = -1;
        record.actorId = 0;
        ActorManager.getInstance().newPlayer();
        ActorManager.getInstance().player.load(record);
        GameStorage.getInstance().clearRecord();
    }

    public void respawnAtEvent() {
        EventActor event = findEventActor();
        int targetMap = event.getTargetMap();
        int targetStage = event.getTargetStage();
        int targetPoint = event.getTargetPoint();
        SaveRecord record = GameStorage.getInstance().loadRecord();
        GameStorage.getInstance().clearRecord();
        record.coins = 0;
        record.score = 0;
        record.lives = 0;
        record.spawnPoint = (short) targetPoint;
        record.actorId = 0;
        setPlayerState(record);
        changeStage(targetMap, targetStage);
    }

    public void respawnAtHome() {
        MainCanvas.getInstance().setScreen((byte) 8);
        SaveRecord record = GameStorage.getInstance().loadRecord();
        GameStorage.getInstance().clearRecord();
        record.coins = 0;
        record.score = 0;
        record.lives = 0;
        record.spawnPoint = -1;
        record.actorId = 0;
        setPlayerState(record);
        changeStage(mapId, stageId);
    }

    public void resumeSpawn() {
        ActorManager.getInstance().player.lives.setValue(1);
        if (currentActor() == null) {
            enterSpawn();
        } else {
            enterSpawnCopy();
        }
    }

    public void enterSpawn() {
        Creature player = ActorManager.getInstance().player;
        SaveRecord record = GameStorage.getInstance().loadRecord();
        GameStorage.getInstance().clearRecord();
        record.savedEnergy = record.energy;
        record.coins = 0;
        record.score = 0;
        record.lives = Combatant.lives.getValue();
        record.spawnPoint = playerState.spawnPoint;
        record.equipment = player.equipment.getType();
        record.actorId = 0;
        setPlayerState(record);
        changeStage(mapId, stageId);
    }

    private void enterSpawnCopy() {
        SaveRecord record = new SaveRecord(defaultState);
        record.lives = Combatant.lives.getValue();
        record.savedEnergy = record.energy;
        record.savedPower = record.power;
        record.gems = ActorManager.getInstance().player.gemCounter.getValue();
        setPlayerState(record);
        changeStage(mapId, stageId);
    }

    public void saveAndReset() {
        GameStorage.setDirty(true);
        GameStorage.flush();
        captureState();
    }

    public void captureState() {
        SaveRecord record = ActorManager.getInstance().player.toSaveRecord();
        GameStorage.getInstance().setRecord(record);
        GameStorage.getInstance().save();
    }

    public void loadCurrentMap() {
        loadMapData();
    }

    public static int packKey(int high, int low) {
        return (high << 4) + low;
    }

    public void dispatchCommand(Step step) {
        switch (step.type) {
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
                resolveQtieCmd(step);
                break;
            case 11:
                noopCmd(step);
                break;
            case 12:
                spawnEnemiesCmd(step);
                break;
            case 13:
                spawnCollectiblesCmd(step);
                break;
            case 14:
                resolveScriptCommand(step);
                break;
            case 15:
                resolveSpriteFrame(step);
                break;
            case 16:
                handleMovementPlan(step);
                break;
            case 18:
                handleEventBinding(step);
                break;
            case 19:
                panCameraTo(step);
                break;
            case 20:
                handlePlayerScroll(step);
                break;
            case 21:
                itemBoned(step);
                break;
            case 22:
                addIntVarCmd(step);
                break;
            case 23:
                setActorFlagCmd(step);
                break;
            case 24:
                setLevelFlags(step);
                break;
            case 25:
                onEmpty(step);
                break;
            case 81:
                StageOverlay.beginCommand(step);
                break;
            case 82:
                StageOverlay.beginAltCommand(step);
                break;
            default:
                break;
        }
    }

    public boolean checkCommand(Step step) {
        boolean done = false;
        switch (step.type) {
            case 1:
                done = advanceProgress(step);
                break;
            case 2:
                done = retreatProgress(step);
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
                done = checkStateTrue(step);
                break;
            case 10:
                done = checkLoadDone(step);
                break;
            case 11:
                done = checkTrue(step);
                break;
            case 12:
                done = checkEmptySlot(step);
                break;
            case 13:
                done = checkEmptySlotAlt(step);
                break;
            case 14:
                done = checkTrue3Empty(step);
                break;
            case 15:
                done = checkBossDone(step);
                break;
            case 16:
                done = checkAndAdd(step);
                break;
            case 18:
                done = checkTrue3(step);
                break;
            case 19:
                done = checkTrue4(step);
                break;
            case 20:
                done = checkTrue5(step);
                break;
            case 21:
                done = checkTrue6(step);
                break;
            case 22:
                done = checkTrue7(step);
                break;
            case 23:
                done = checkTrue8(step);
                break;
            case 24:
                done = checkTrue9(step);
                break;
            case 25:
                done = checkTrue10(step);
                break;
            case 81:
                done = StageOverlay.isCommandDone(step);
                break;
            case 82:
                done = StageOverlay.isAltCommandDone(step);
                break;
            default:
                break;
        }

        return done;
    }

    public Step makeAddCommand(int target, int delta) {
        Step step = new Step();
        step.type = 1;
        step.args = new int[2];
        step.args[0] = target;
        step.args[1] = delta;
        return step;
    }

    private boolean advanceProgress(Step step) {
        int target = step.args[0];
        int delta = step.args[1];
        progress += delta;
        if (progress >= target) {
            progress = (byte) target;
            return true;
        }
        return false;
    }

    public Step makeSubCommand(int target, int delta) {
        Step step = new Step();
        step.type = 2;
        step.args = new int[2];
        step.args[0] = target;
        step.args[1] = delta;
        return step;
    }

    private boolean retreatProgress(Step step) {
        int target = step.args[0];
        int delta = step.args[1];
        progress -= delta;
        if (progress <= target) {
            progress = (byte) target;
            return true;
        } else {
            return false;
        }
    }

    private void resetCommandState() {
        progress = 0;
    }

    private void drawProgressWipe(Graphics g) {
        // 上下黑边，高度为 progress
        if (progress > 0) {
            int top = layout.getY();
            int bottom = top + layout.getHeight();
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, progress + top);
            g.fillRect(0, bottom - progress, Screen.width, progress + Screen.height - bottom);
        }
    }

    private void startBar(Step step) {
        barY = step.args[0];
        barInverted = Step.toBool(step.args[2]);
        barValue = 0;
        barActive = true;
    }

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
            Painter.drawCurtain(g, barInverted ? (int) barValue : 100 - barValue, barY);
        }
    }

    public Step makeWaitCommand(int command) {
        Step step = new Step();
        step.type = 5;
        step.args = new int[1];
        step.args[0] = command;
        return step;
    }

    private void runPanelScript(Step step) {
        handlePanelInput(step.args[0], (byte) 2);
    }

    private boolean waitPanel(Step step) {
        actionPanel.update();
        return !actionPanel.isActive();
    }

    private void noopCmd(Step step) {
    }

    private boolean checkTrue(Step step) {
        int first = step.args[0];
        int second = step.args[1];
        return true;
    }

    public Step makeCountdown(int ticks) {
        Step step = new Step();
        step.type = 6;
        step.args = new int[1];
        step.args[0] = ticks;
        return step;
    }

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

    public Step makeSetState(short action, short value) {
        Step step = new Step();
        step.type = 7;
        step.args = new int[2];
        step.args[0] = action;
        step.args[1] = value;
        return step;
    }

    private void handleSpecial(Step step) {
        short action = (short) step.args[0];
        if (action == 1) {
            MainCanvas.getInstance().setScreen((byte) 20);
        } else if (action == 2) {
            saveAndReset();
            if (mapId == 1 && stageId == 3) {
                startCommandState();
            } else {
                enterMode5();
            }
        } else if (action == 3) {
            setState((byte) 9);
        } else if (action == 4) {
            startStageLoad(step.args[1]);
        }
    }

    private boolean checkStateTrue(Step step) {
        return true;
    }

    public void onEmpty(Step step) {
    }

    private boolean checkTrue10(Step step) {
        return true;
    }

    public Step makeLoadLevel(int target) {
        Step step = new Step();
        step.type = 10;
        step.args = new int[1];
        step.args[0] = target;
        return step;
    }

    private void resolveQtieCmd(Step step) {
        int target = step.args[0];
        EventManager.getInstance().jump(target);
    }

    private boolean checkLoadDone(Step step) {
        return true;
    }

    public Step makeSpawnEnemy(int type, int id, int x, int y, int kind, int count) {
        Step step = new Step();
        step.type = 12;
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
        if (count == 0) {
            count = 1;
        }

        System.out.println(type);
        Spawner spawner = SpriteManager.getInstance().spawn((byte) type, (byte) kind, x, y);
        spawner.setId(id);
        spawner.setCount(count);
    }

    private boolean checkEmptySlot(Step step) {
        return checkEmptySlotImpl(step);
    }

    private boolean checkEmptySlotImpl(Step step) {
        int count = step.args[5];
        if (count != -1 && count != 0) {
            int type = step.args[0];
            int id = step.args[1];
            if (SpriteManager.getInstance().find(type, id) == null) {
                return true;
            }

            return false;
        }
        return true;
    }

    public Step makeSpawnUnit(int type, int id, int first, int second, int third, int kind, int count) {
        Step step = new Step();
        step.type = 13;
        step.args = new int[7];
        step.args[0] = type;
        step.args[1] = id;
        step.args[2] = first;
        step.args[3] = second;
        step.args[4] = third;
        step.args[5] = kind;
        step.args[6] = count;
        return step;
    }

    private void spawnCollectiblesCmd(Step step) {
        int type = step.args[0];
        int id = step.args[1];
        int first = step.args[2];
        int second = step.args[3];
        int third = step.args[4];
        int kind = step.args[5];
        int count = step.args[6];
        if (count == 0) {
            count = 1;
        }

        Actor anchor = ActorManager.getInstance().findActor(first, second, third);
        Spawner spawner = SpriteManager.getInstance().spawnAt((byte) type, (byte) kind, anchor);
        spawner.setId(id);
        spawner.setCount(count);
    }

    private boolean checkEmptySlotAlt(Step step) {
        return checkEmptySlotImpl(step);
    }

    private void setLevelFlags(Step step) {
        int type = step.args[0];
        int id = step.args[1];
        SpriteManager.getInstance().release(type, id);
    }

    private boolean checkTrue9(Step step) {
        return true;
    }

    public Step makeSetActor(int first, int second, int third) {
        Step step = new Step();
        step.type = 14;
        step.args = new int[3];
        step.args[0] = first;
        step.args[1] = second;
        step.args[2] = third;
        return step;
    }

    private void resolveScriptCommand(Step step) {
        Actor target = actorAt(step.args, 0);
        camera.follow(target, true);
    }

    private boolean checkTrue3Empty(Step step) {
        return true;
    }

    public Step makeResolve(int x, int y, int speed) {
        Step step = new Step();
        step.type = 15;
        step.args = new int[3];
        step.args[0] = x;
        step.args[1] = y;
        step.args[2] = speed;
        return step;
    }

    private void resolveSpriteFrame(Step step) {
        int x = step.args[0];
        int y = step.args[1];
        int speed = step.args[2];
        camera.moveTo(x, y, speed, false);
    }

    private boolean checkBossDone(Step step) {
        return camera.isIdle();
    }

    public Step makeActorSlot(int first, int second, int third, int speed) {
        Step step = new Step();
        step.type = 16;
        step.args = new int[4];
        step.args[0] = first;
        step.args[1] = second;
        step.args[2] = third;
        step.args[3] = speed;
        return step;
    }

    private void handleMovementPlan(Step step) {
        int speed = step.args[3];
        Actor target = actorAt(step.args, 0);
        int x = camera.targetX(target);
        int y = camera.targetY(target);
        camera.moveTo(x, y, speed, false);
    }

    private boolean checkAndAdd(Step step) {
        boolean idle = camera.isIdle();
        if (idle) {
            Actor target = actorAt(step.args, 0);
            camera.follow(target, true);
        }

        return idle;
    }

    public Actor actorAt(int[] args, int offset) {
        int index = offset;
        int first = args[index];
        index++;
        int second = args[index];
        index++;
        int third = args[index];
        return ActorManager.getInstance().findActor(first, second, third);
    }

    private void handleEventBinding(Step step) {
        int id = step.args[0];
        int type = step.args[1];
        int x = resolveIntVar(step.args[2]);
        int y = resolveIntVar(step.args[3]);
        byte direction = (byte) step.args[4];
        boolean pixelCoords = Step.toBool(step.args[5]);
        boolean flagA = Step.toBool(step.args[6]);
        boolean flagB = Step.toBool(step.args[7]);
        int paramA = step.args[8];
        int paramB = step.args[9];
        if (!pixelCoords) {
            x = Actor.tileToX(x);
            y = Actor.tileToY(y);
        }

        Effect effect = EffectManager.getInstance().spawnEffect(type, x, y, direction, flagA, flagB);
        effect.setId(id);
        effect.setParamA(paramA);
        effect.setParamB(paramB);
    }

    private boolean checkTrue3(Step step) {
        return true;
    }

    private void panCameraTo(Step step) {
        int first = step.args[0];
        int second = step.args[1];
        int third = step.args[2];
        int newState = step.args[3];
        Actor player = ActorManager.getInstance().player;
        Actor actor = ActorManager.getInstance().findActor(first, second, third);
        player.setActive(false);
        byte direction = player.getDirection();
        int x = player.getX();
        int y = player.getY();
        actor.setState((byte) newState, direction);
        actor.setPosition(x, y);
        actor.setVisible(true);
        camera.follow(actor, false);
    }

    private boolean checkTrue4(Step step) {
        return true;
    }

    private void handlePlayerScroll(Step step) {
        int first = step.args[0];
        int second = step.args[1];
        int third = step.args[2];
        boolean visible = Step.toBool(step.args[3]);
        Actor actor = ActorManager.getInstance().findActor(first, second, third);
        if (actor != null) {
            actor.setVisible(visible);
        }
    }

    private boolean checkTrue5(Step step) {
        return true;
    }

    private void itemBoned(Step step) {
        int first = step.args[0];
        int second = step.args[1];
        int third = step.args[2];
        boolean pixelCoords = Step.toBool(step.args[3]);
        int xKey = step.args[4];
        int yKey = step.args[5];
        Actor actor = ActorManager.getInstance().findActor(first, second, third);
        int xVar = caseIntVar(xKey);
        int yVar = caseIntVar(yKey);
        if (pixelCoords) {
            intVars[xVar] = actor.getX();
            intVars[yVar] = actor.getY();
        } else {
            intVars[xVar] = actor.getTileX();
            intVars[yVar] = actor.getTileY();
        }
    }

    private boolean checkTrue6(Step step) {
        return true;
    }

    private void addIntVarCmd(Step step) {
        int index = caseIntVar(step.args[0]);
        int delta = step.args[1];
        intVars[index] += delta;
    }

    private boolean checkTrue7(Step step) {
        return true;
    }

    private void setActorFlagCmd(Step step) {
        int first = step.args[0];
        int second = step.args[1];
        int third = step.args[2];
        boolean enabled = Step.toBool(step.args[3]);
        Actor actor = ActorManager.getInstance().findActor(first, second, third);
        if (actor != null) {
            actor.controller.setEnabled(enabled);
        }
    }

    private boolean checkTrue8(Step step) {
        return true;
    }

    // 变量名 "intVarN" 的哈希值映射到 intVars 下标
    public static int caseIntVar(int key) {
        for (int i = 0; i < intVars.length; ++i) {
            if ((new StringBuffer()).append("intVar").append(i + 1).toString().hashCode() == key) {
                return i;
            }
        }

        return -1;
    }

    public static int resolveIntVar(int value) {
        int index = caseIntVar(value);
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

    public void createRamp() {
        int startColor = 14845474;
        int endColor = 16760140;
        ramp = new ColorRamp(6, true);
        ramp.setColors(startColor, endColor);
    }

    private void drawRamp(Graphics g) {
        if (rampPhase > 0) {
            int size = ramp.getSize();
            int top = -rampPhase;
            int bottom = Screen.height - size + rampPhase;
            int left = -rampPhase;
            int right = Screen.width - size + rampPhase;
            ramp.drawHorizontal(g, 0, top, Screen.width, false);
            ramp.drawHorizontal(g, 0, bottom, Screen.width, true);
            ramp.drawVertical(g, left, 0, Screen.height, false);
            ramp.drawVertical(g, right, 0, Screen.height, true);
            ++rampPhase;
            if (rampPhase >= size) {
                rampPhase = 0;
            }
        }
    }

    private void loadBossUi() {
        ActorManager manager = ActorManager.getInstance();
        if (manager.isBossFight()) {
            XdfArchive archive = new XdfArchive("/r12");
            String[] names = null;
            if (manager.hasFirstBoss) {
                names = new String[]{"boss1UI.png", "boss1UI.sprite"};
            } else if (manager.hasSecondBoss) {
                names = new String[]{"boss2UI.png", "boss2UI.sprite"};
            } else if (manager.hasThirdBoss) {
                names = new String[]{"boss3UI.png", "boss3UI.sprite"};
            }
            MediaResource[] entries = archive.loadEntries(names);
            ImageSet image = entries[0].decodeImage();
            SpriteData sprite = new SpriteData(entries[1]);
            bossRing = new Ring(image, sprite);
            resetRing();
        }
    }

    public void loadBossUiByIndex() {
        XdfArchive archive = new XdfArchive("/r12");
        String[] names = null;
        ActorManager manager = ActorManager.getInstance();
        if (manager.boss == manager.firstBoss) {
            names = new String[]{"boss1UI.png", "boss1UI.sprite"};
        } else if (manager.boss == manager.secondBoss) {
            names = new String[]{"boss2UI.png", "boss2UI.sprite"};
        } else if (manager.boss == manager.thirdBoss) {
            names = new String[]{"boss3UI.png", "boss3UI.sprite"};
        } else if (manager.boss == manager.fourthBoss) {
            names = new String[]{"boss4UI.png", "boss4UI.sprite"};
        }

        MediaResource[] entries = archive.loadEntries(names);
        ImageSet image = entries[0].decodeImage();
        SpriteData sprite = new SpriteData(entries[1]);
        bossRing = new Ring(image, sprite);
        resetRing();
    }

    public void clearBossUi() {
        bossRing = null;
    }

    private void resetRing() {
        bossRing.setAction(1);
    }

    private void updateBossRing() {
        switch (bossRing.getAction()) {
            case 1:
                if (bossRing.isFinished()) {
                    bossRing.setAction(0);
                }
                break;
            default:
                break;
        }

        bossRing.update();
    }

    private void drawBossRing(Graphics g) {
        int x = Screen.centerX;
        int y = Screen.height;
        bossRing.setPosition(x, y);
        int action = bossRing.getAction();
        Rect bounds = new Rect();
        bossRing.getFrameBounds(bounds, 0);
        g.setColor(0, 255, 0);
        Draw.drawRect(g, bounds);
        if (action == 0) {
            // 按 Boss 剩余血量裁剪血条
            Draw.pushClip(g);
            Creature boss = ActorManager.getInstance().boss;
            int health = boss.health.getValue();
            int maxHealth = boss.health.getMax();
            g.setClip(bounds.x, bounds.y, health * bounds.width / maxHealth, bounds.height);
            bossRing.drawFrame(g, 7, 0, x, y);
            Draw.popClip(g);
        }

        bossRing.draw(g);
    }

    public void startCommandState() {
        setState((byte) 5);
    }

    private void initCommandState() {
        if (moveController == null) {
            moveController = new MoveController();
            moveController.setCenter(Screen.centerX);
        }

        moveController.start();
    }

    private void updateMoveController() {
        switch (moveController.getState()) {
            case 1:
                moveController.advance(true, (byte) 5);
                if (moveController.getState() == 5) {
                    moveController.finish();
                }
                break;
            case 4:
                moveController.advance(true, (byte) 1);
                if (moveController.getState() == 1) {
                    moveController.setDelay(10);
                }
                break;
            case 5:
                moveController.advance(true, (byte) 0);
                if (moveController.getState() == 0) {
                    enterMode3();
                }
                break;
            default:
                break;
        }
    }

    private void drawLevelRecorded(Graphics g) {
        drawWorld(g);
        String text = "关卡已记录";
        Font font = g.getFont();
        int centerX = moveController.getX();
        int boxWidth = font.stringWidth(text) + 32;
        int boxX = centerX - boxWidth / 2;
        int fontHeight = font.getHeight();
        int boxHeight = fontHeight + 20;
        int boxY = Painter.getInstance().getBoxY(boxHeight);
        int textY = boxY + (boxHeight - fontHeight) / 2;
        Painter.getInstance();
        Painter.drawBox(g, boxX, boxY, boxWidth, boxHeight);
        Draw.drawOutlinedString(g, text, centerX, textY, 16766038, 5913891, 17);
    }

    private void initWalkers() {
        walkers = new Vector(15);

        for (int i = 0; i < 15; ++i) {
            Walker walker = new Walker();
            walkers.addElement(walker);
        }
    }

    public Walker findIdleWalker() {
        Walker walker = null;
        int index = walkers.size();

        while (--index >= 0) {
            walker = (Walker) walkers.elementAt(index);
            if (walker.isIdle()) {
                return walker;
            }
        }

        return walker;
    }

    public void stopWalkersExcept(byte type) {
        int size = walkers.size();

        for (int i = 0; i < size; ++i) {
            Walker walker = (Walker) walkers.elementAt(i);
            if (!walker.isIdle() && walker.getType() != type) {
                walker.stop(true);
            }
        }
    }

    public void resetWalkers() {
        initWalkers();
    }

    private void loadShotImages() {
        shotImages = new ImageSet[11];
        shotSprites = new SpriteData[11];
        loadSpriteSet("/r14", "shot", new short[]{1, 2, 3}, shotImages, shotSprites);
    }

    private void releaseShots() {
        shotImages = null;
        shotSprites = null;
    }

    public void selectActor(short id) {
        actorId = id;
        currentActor().onSelect();
        syncPlayerState();
    }

    public PatrolActor currentActor() {
        return (PatrolActor) EventManager.getInstance().getObject(16, actorId);
    }

    public void setPendingState(SaveRecord record) {
        defaultState.copyFrom(record);
    }

    private void syncPlayerState() {
        Combatant player = ActorManager.getInstance().player;
        SaveRecord record = player.toSaveRecord();
        record.coins = player.coinCounter.getValue();
        record.gems = player.gemCounter.getValue();
        record.lives = Combatant.lives.getValue();
        record.actorId = actorId;
        record.spawnPoint = playerState.spawnPoint;
        record.flags = playerState.flags;
        record.unlocks = playerState.unlocks;
        record.spawnPoint = playerState.spawnPoint;
        setPendingState(record);
    }

    public boolean isBossStage(int map, int stage) {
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

    public void enterMode2() {
        menuMode = 2;
        setState((byte) 13);
    }

    public void enterMode3() {
        menuMode = 3;
        setState((byte) 13);
    }

    public void enterMode4() {
        menuMode = 4;
        setState((byte) 13);
    }

    public void enterMode5() {
        menuMode = 5;
        setState((byte) 13);
    }

    private void createWipe() {
        wipe = new WipeTransition(0, 0, Screen.width, Screen.height);
        wipe.setMode((byte) 1);
        wipe.setTileSize(16, 16);
    }

    private void initWipe() {
        createWipe();
        int steps = 10;
        switch (menuMode) {
            case 2:
                wipe.open(steps);
                break;
            case 3:
            case 4:
            case 5:
                wipe.close(steps);
                break;
            default:
                break;
        }
    }

    private void checkWipeDone() {
        if (wipe.isDone()) {
            switch (menuMode) {
                case 2:
                    setState((byte) 2);
                    break;
                case 3:
                    respawnAtEvent();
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

    private void renderMode(Graphics g) {
        switch (menuMode) {
            case 2:
                drawWorld(g);
                break;
            default:
                break;
        }

        drawWipeOverlay(g);
    }

    private void drawWipeOverlay(Graphics g) {
        g.setColor(0);
        Draw.setOverlayColor(Integer.MIN_VALUE);
        wipe.update();
        wipe.draw(g);
    }

    public void requestRestart() {
        setState((byte) 14);
    }

    public void startStageLoad(int index) {
        setState((byte) 16);
        pauseAudio();
        MainCanvas.getInstance().setScreen((byte) 8);
        resetGame();
        loadStageFile(index);
        GalleryScreen.getInstance().open(index);
        EventManager.getInstance().findScript(2000).run(0);
    }

    private void loadStageFile(int index) {
        try {
            MediaResource entry = new XdfArchive("/r17").loadEntry("g" + index + ".gst");
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getBytes()));
            EventManager.getInstance().readScripts(stream);
            EventManager.getInstance().readEvents(stream);
            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWaitTimer(int ticks) {
        waitTimer = ticks;

        for (int i = 0; i < ActorManager.getInstance().enemies.size(); ++i) {
            ((Enemy) ActorManager.getInstance().enemies.elementAt(i)).setStun((byte) 20);
        }
    }

    public void restartToMenu() {
        byte savedMap = mapId;
        byte savedStage = stageId;
        resetGame();
        if (Config.soundSupported) {
            playSoundPair("/r4", "menu.mid", 1);
            setVolume(GameStorage.volume);
        }

        WorldMap.getInstance().init();
        WorldMap.getInstance().setStage(savedMap, savedStage);
        WorldMap.getInstance().setAnimated(false);
        setState((byte) 50);
    }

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
        bgRing.setAction(0);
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
            table.put(new Integer(ids[i]), new Ring(entries[2 * i].decodeImage(), new SpriteData(entries[2 * i + 1])));
        }

        return table;
    }

    public static Ring takeFromTable(Hashtable table, int id) {
        Ring ring = (Ring) table.get(new Integer(id));
        table.remove(ring);
        return ring;
    }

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
            table.put(new Integer(ids[i]), entries[i].decodeImage());
        }

        return table;
    }

    public static ImageSet takeImage(Hashtable table, int id) {
        ImageSet image = (ImageSet) table.get(new Integer(id));
        table.remove(image);
        return image;
    }

    public void initSlots() {
        slotA = new ItemSlotView((byte) 0, Keys.SLOT_A, 30, 30);
        slotB = new ItemSlotView((byte) 1, Keys.SLOT_B, 30, 30);
        slotA.icon = new Ring(softRing);
        slotB.icon = new Ring(softRing);
        slotA.setPosition(30, 100);
        slotB.setPosition(70, 100);
        ItemCell firstItem = BagScreen.getInstance().getItem(0);
        if (firstItem != null) {
            slotA.setItem(firstItem);
        }

        ItemCell secondItem = BagScreen.getInstance().getItem(1);
        if (secondItem != null) {
            slotB.setItem(secondItem);
        }
    }
}
