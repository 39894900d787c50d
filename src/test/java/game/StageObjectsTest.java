/*
 * The four nested Runnables share one MIDlet and its static game state, so each starts where the
 * one before left the player. walkTo and waitStage step the player and the clock until a position
 * or stage is reached, and check turns each expectation into an AssertionError. Objects are found
 * by index in LevelData's per-kind lists, and cutSceneShown judges the cut-scene by the pixels of
 * a frame drawn off screen.
 */
package game;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Image;

import app.core.GameUtils;
import app.text.TextPainter;
import game.actor.MapObject;
import game.actor.Gate;
import game.ui.CutScene;

/**
 * Stage objects, scripts, the stage exits with their save, and Continue, played in order in one MIDlet: stage 1-2
 * (every object kind, then a script with a cut-scene leading to 1-3), 1-3 (gold, exit with the save to 1-4), 1-4
 * (its left exit to the world map), then Continue from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageObjectsTest {

    /**
     * Names sort a_ to d_ under NAME_ASCENDING, the order the stages are played in.
     */
    @Test
    public void a_objectsActWhenReachedOrStruck() throws Exception {
        Emulator.run("game.StageObjectsTest$Objects");
    }

    @Test
    public void b_stepGivesWayThenScriptRunsMessageMoveAndCutscene() throws Exception {
        Emulator.run("game.StageObjectsTest$Script");
    }

    @Test
    public void c_exitSavesThenNextStageThenWorldMap() throws Exception {
        Emulator.run("game.StageObjectsTest$Exits");
    }

    @Test
    public void d_continueOpensWorldMapAndLoadsTheSavedPlayer() throws Exception {
        Emulator.run("game.StageObjectsTest$Continue");
    }

    static GameStateManager gsm() {
        return GameStateManager.getInstance();
    }

    static int playerX() {
        return GameManager.getInstance().player.getCenterX();
    }

    static void check(boolean ok, String message) {
        if (!ok) {
            throw new AssertionError(message);
        }
    }

    /**
     * The lists are raw Vectors; elements are cast to MapObject, and an index past the end throws.
     */
    static MapObject object(java.util.Vector list, int index) {
        return (MapObject) list.elementAt(index);
    }

    /** Walks right until the player's centre passes x or the level stops running. */
    static void walkTo(int x) {
        // Each step holds RIGHT for 3 frames, at most 80 steps. The walk also stops once
        // GameStateManager leaves state 2 or phase 1, so walking into an exit or a script zone
        // ends it there.
        for (int i = 0; i < 80 && playerX() < x && gsm().getState() == 2 && gsm().getPhase() == 1; i++) {
            Phone.hold(Phone.RIGHT, 3);
        }
    }

    /** Waits (at most 40 s) for the in-game state; on its loading screen presses a key. */
    static void waitStage(int map, int stage) {
        for (int i = 0; i < 400 && !(gsm().getState() == 2 && gsm().mapId == map && gsm().stageId == stage); i++) {
            Phone.frames(1);
            // While loading (game state 1) with the canvas in state 8, fire is pressed on every
            // 20th frame, i = 19, 39 and so on.
            if (gsm().getState() == 1 && Phone.canvas().getState() == 8 && i % 20 == 19) {
                Phone.press(Phone.FIRE);
            }
        }
        check(gsm().getState() == 2 && gsm().mapId == map && gsm().stageId == stage,
                "stage " + map + "-" + stage + " is not being played: " + gsm().mapId + "-" + gsm().stageId
                        + ", state " + gsm().getState());
    }

    public static class Objects implements Runnable {
        public void run() {
            // At start the canvas passes state 16 before state 2; fire then reaches the main menu,
            // state 5.
            Phone.waitState(16);
            Phone.waitState(2);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
            Phone.frames(10);
            gsm().loadStageAt(1, 2);
            waitStage(1, 2);
            LevelData level = LevelData.getInstance();
            walkTo(130);
            check(object(level.proximityActors, 0).getState() != 0, "the pop-up hint does not show when reached");
            check(object(level.checkpoints, 0).getState() >= 2, "the checkpoint does not react when reached");
            game.actor2.MonsterSprite enemy = EnemyTest.find(1);
            // Fire is pressed up to 100 times, until the first enemy is removed.
            for (int i = 0; i < 100 && !enemy.isRemoved(); i++) {
                Phone.press(Phone.FIRE);
            }
            check(enemy.isRemoved(), "the enemy after the checkpoint is not beaten where it meets the player");
            walkTo(200);
            check(gsm().dialogBox.isActive(), "the NPC's zone does not open the dialogue panel");
            for (int i = 0; i < 5 && gsm().dialogBox.isActive(); i++) {
                Phone.press(Phone.FIRE);
                Phone.frames(2);
            }
            check(!gsm().dialogBox.isActive(), "fire does not page through and close the dialogue");
            walkTo(236);
            Phone.press(Phone.FIRE);
            Phone.frames(8);
            check(((Gate) object(level.gates, 0)).isOpen(), "the struck object does not open");
            walkTo(330);
            Phone.frames(20);
            // 14 × 16 = 224 for the camera; the lane object's x must be 26 × 16 = 416 and the
            // sliding door's y 13 × 16 = 208.
            check(game.actor2.Actor.world.getViewport().getXPos() == 14 * 16,
                    "the scroll-lock area does not hold the camera at its left edge: "
                            + game.actor2.Actor.world.getViewport().getXPos());
            check(object(level.lanes, 0).getPosX() == 26 * 16, "the lane object does not move to its point 1");
            check(object(level.lanes, 1).getPosY() == 13 * 16, "the sliding door does not open");
            walkTo(505);
            check(object(level.proximityActors, 1).getState() != 0, "the path object does not start when its zone is entered");
        }
    }

    public static class Script implements Runnable {
        public void run() {
            LevelData level = LevelData.getInstance();
            // Taken before the script runs, so its x can be checked after the script moves it to
            // 38 × 16 = 608.
            MapObject lever = object(level.levers, 0);
            walkTo(585);
            // UP stays pressed while RIGHT is held for 4 frames, and is released afterwards.
            Phone.key("keyPressed", Phone.UP);
            Phone.frames(2);
            Phone.hold(Phone.RIGHT, 4);
            Phone.key("keyReleased", Phone.UP);
            Phone.frames(8);
            check(((game.actor.CrumblingStep) object(level.crumblingSteps, 0)).isBroken(), "the step does not give way when stood on");
            walkTo(700);
            check(gsm().getPhase() == 2, "the script zone does not start the script");
            check(gsm().dialogBox.isActive(), "the script's message does not show");
            int wait = 0;
            // Up to 100 frames for state 16, pressing fire whenever the script's message shows;
            // dialogBox is null-checked each frame.
            for (; wait < 100 && gsm().getState() != 16; wait++) {
                Phone.frames(1);
                if (gsm().dialogBox != null && gsm().dialogBox.isActive()) {
                    Phone.press(Phone.FIRE);
                }
            }
            check(lever.getPosX() == 38 * 16, "the script does not move the lever: " + lever.getPosX());
            check(gsm().getState() == 16, "the script's cut-scene does not start");
            final boolean[] seen = new boolean[1];
            // Samples on the display's thread, up to 100 times, while the cut-scene runs; seen
            // stays true once any sample passes.
            for (int i = 0; i < 100 && gsm().getState() == 16; i++) {
                Phone.serially(new Runnable() {
                    public void run() {
                        seen[0] |= gsm().getState() == 16 && cutSceneShown();
                    }
                });
            }
            check(seen[0], "the cut-scene's picture and its whole line are not seen before it ends");
            waitStage(1, 3);
        }
    }

    /** Once the cut-scene's text is typed out: its frame shows the sprite and the line in a colour of its own. */
    static boolean cutSceneShown() {
        CutScene scene = CutScene.getInstance();
        TextPainter[] lines;
        try {
            java.lang.reflect.Field field = CutScene.class.getDeclaredField("textLines");
            field.setAccessible(true);
            lines = (TextPainter[]) field.get(scene);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // No frame is judged before the last text line has finished.
        if (lines == null || !lines[lines.length - 1].isFinished()) {
            return false;
        }
        Image frame = Image.createImage(240, 320);
        scene.draw(frame.getGraphics());
        int[] pixels = new int[240 * 320];
        frame.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int background = pixels[0];
        boolean picture = false, text = false;
        for (int i = 0; i < pixels.length; i++) {
            // i / 240 is the row: rows 0–199 must show the picture and rows 210–319 the text. For
            // example, i = 48000 is row 200, which neither test counts.
            picture |= i / 240 < 200 && pixels[i] != background;
            text |= i / 240 >= 210 && pixels[i] != background;
        }
        return picture && text;
    }

    public static class Exits implements Runnable {
        public void run() {
            // A zone with id 7 is added to stage 1-3, so stage 1-4 can be checked not to find it
            // after loading.
            game.actor.ZoneBounds zone = new game.actor.ZoneBounds();
            zone.id = 7;
            LevelData.getInstance().zones.addElement(zone);
            walkTo(120);
            int gold = GameManager.getInstance().player.gold.getValue();
            check(gold > 0, "the gold on the way is not picked up");
            boolean banner = false;
            // Up to 20 more steps right while playing, then up to 60 frames until loading (state
            // 1), noting whether state 5 was seen on the way.
            for (int i = 0; i < 20 && gsm().getState() == 2; i++) {
                Phone.hold(Phone.RIGHT, 3);
            }
            for (int i = 0; i < 60 && gsm().getState() != 1; i++) {
                banner |= gsm().getState() == 5;
                Phone.frames(1);
            }
            check(banner, "the exit does not show \"关卡已记录\"");
            check(GameStorage.hasSave(), "the exit does not mark that a save exists");
            // The saved money must equal the gold read before the exit, and the records "bag" and
            // "link" must exist.
            check(GameStorage.getInstance().loadPlayerData().money == gold, "the saved player has not the gold");
            check(GameUtils.loadRecord("bag") != null && GameUtils.loadRecord("link") != null,
                    "the bag or the world-map progress is not saved");
            waitStage(1, 4);
            check(LevelData.getInstance().findZoneById(7) == null, "stage 1-4 finds stage 1-3's zone");
            // Up to 30 steps left reach the stage's left exit; the game must then be in state 50.
            for (int i = 0; i < 30 && gsm().getState() == 2; i++) {
                Phone.hold(Phone.LEFT, 3);
            }
            Phone.frames(10);
            check(gsm().getState() == 50, "the world-map exit does not open the world map: " + gsm().getState());
        }
    }

    public static class Continue implements Runnable {
        public void run() {
            int gold = GameStorage.getInstance().loadPlayerData().money;
            // From the world map, SOFT_RIGHT reaches the main menu, state 5. One RIGHT and fire
            // give canvas state 6, and fire there loads stage 1-1 with the saved player.
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            Phone.frames(10);
            Phone.press(Phone.RIGHT);
            Phone.frames(8);
            Phone.press(Phone.FIRE);
            Phone.waitState(6);
            Phone.press(Phone.FIRE);
            waitStage(1, 1);
            check(GameManager.getInstance().player.gold.getValue() == gold,
                    "the stage chosen on the world map does not load the saved gold");
        }
    }
}
