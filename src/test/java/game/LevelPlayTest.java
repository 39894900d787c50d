package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.gfx.ImageSet;
import app.gfx.TiledImage;
import app.graphics.BaseCanvas;
import app.input.KeyMap;
import app.input.KeyState;
import app.math.GeomMath;
import app.tilemap.Layout;
import app.tilemap.TileLayer;
import game.actor2.Combatant;
import game.ui.BattleHud;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest {

    @Test
    public void walkWallJumpOntoPlatformAttackSkillCamera() throws Exception {
        Emulator.run("game.LevelPlayTest$Steps");
    }

    @Test
    public void tileIndexAbove127Draws() throws Exception {
        Emulator.run("game.LevelPlayTest$HighTile");
    }

    /** After the first test, still in stage 1-1: the touch joystick and on-screen keypad, turned on. */
    @Test
    public void walkWithTheTouchJoystickAndKeypad() throws Exception {
        Emulator.run("game.LevelPlayTest$Touch");
    }

    /** A 256-tile set whose tile 200 is red, and a one-cell map that shows tile 200 (its stored short is negative). */
    public static class HighTile implements Runnable {
        public void run() {
            Image set = Image.createImage(256, 256);
            Graphics g = set.getGraphics();
            g.setColor(0xFF0000);
            // With 16-pixel tiles in a 256-pixel-wide set, tile 200 is at column 200 % 16 = 8 and
            // row 200 / 16 = 12, so that square is painted red.
            g.fillRect(8 * 16, 12 * 16, 16, 16);
            TileLayer layer = new TileLayer(16, 16);
            layer.setMap(TiledImage.createByTileSize(new ImageSet(new Image[] {set}, false), 16, 16),
                    new short[][] {{(short) ((200 + 1) << 8)}});
            layer.setViewport(new Layout(0, 0, 16, 16));
            Image screen = Image.createImage(16, 16);
            layer.draw(screen.getGraphics());
            int[] pixel = new int[1];
            // The screen is exactly the one 16x16 tile, so reading its top-left pixel is enough.
            screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            if ((pixel[0] & 0xFFFFFF) != 0xFF0000) {
                throw new AssertionError("tile 200 is not drawn: pixel " + Integer.toHexString(pixel[0]));
            }
        }
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toStage();
            Panel map = GameStateManager.getInstance().panel;
            // Checked in pixels: 60 * 16 = 960 wide and 20 * 16 = 320 high.
            if (map.getPixelWidth() != 60 * 16 || map.getPixelHeight() != 20 * 16) {
                throw new AssertionError("stage 1-1's map of 60 columns and 20 rows loads as "
                        + map.getPixelWidth() / 16 + " columns and " + map.getPixelHeight() / 16 + " rows");
            }
            Combatant player = GameManager.getInstance().player;
            int ground = player.getPosY();
            // Eight frames of LEFT from the spawn must leave x at 16 or more.
            Phone.hold(Phone.LEFT, 8);
            if (player.getPosX() < 16) {
                throw new AssertionError("the wall at the left edge lets the player through: x " + player.getPosX());
            }
            while (player.getPosX() < 64) {
                Phone.hold(Phone.RIGHT, 1);
            }
            Phone.frames(3);
            // UP, then three frames of RIGHT, make a jump to the right. Six frames later the
            // player must be higher than the recorded floor y, in state 6 or 9.
            Phone.press(Phone.UP);
            Phone.hold(Phone.RIGHT, 3);
            Phone.frames(6);
            if (player.getPosY() >= ground || player.getState() != 6 && player.getState() != 9) {
                throw new AssertionError("a jump to the right does not land on the platform: x " + player.getPosX()
                        + ", y " + player.getPosY()
                        + " (floor " + ground + "), state " + player.getState());
            }
            Phone.key("keyPressed", Phone.FIRE);
            Phone.frames(2);
            Phone.key("keyReleased", Phone.FIRE);
            if (player.getState() != 10) {
                throw new AssertionError("fire does not attack: state " + player.getState());
            }
            Phone.frames(5);
            // Energy is read just before key 9 so the skill's cost shows as a drop, together with
            // state 71.
            int energy = player.mana.getValue();
            Phone.key("keyPressed", '9');
            Phone.frames(2);
            Phone.key("keyReleased", '9');
            if (player.getState() != 71 || player.mana.getValue() >= energy) {
                throw new AssertionError("key 9 does not cast the skill: state " + player.getState() + ", energy "
                        + energy + " -> " + player.mana.getValue());
            }
            while (player.getPosX() < 220) {
                Phone.hold(Phone.RIGHT, 1);
            }
            Phone.frames(5);
            // Once the player is past x 220, the layout's x must have moved above 0.
            if (GameStateManager.getInstance().layout.getXPos() <= 0) {
                throw new AssertionError("the camera does not follow the player: view x "
                        + GameStateManager.getInstance().layout.getXPos() + ", player x " + player.getPosX());
            }
            // the sweeping skill (command 3, key 9 with the second weapon's skills) ends on a stage without checkpoints
            Combatant.slotSkills = new byte[] {-1, 2, 3};
            player.mana.setValue(player.mana.getLimit());
            // The cast starts with full mana and only after getLeftTicks has counted down to zero.
            while (BattleHud.getInstance().getLeftTicks() > 0) {
                Phone.frames(1);
            }
            Phone.press('9');
            boolean cast = player.isCasting();
            // Allows up to 100 frames for the cast to end and for the game state to be 2 again,
            // since the state may leave 2 while the skill runs.
            for (int i = 0; i < 100 && (player.isCasting() || GameStateManager.getInstance().getState() != 2); i++) {
                Phone.frames(1);
            }
            if (!cast || player.isCasting() || GameStateManager.getInstance().getState() != 2) {
                throw new AssertionError("the sweeping skill: cast " + cast + ", ends with player state " + player.getState()
                        + ", game state " + GameStateManager.getInstance().getState());
            }
        }
    }

    public static class Touch implements Runnable {
        /** When the key state last recorded a new press of the key. */
        static long pressedAt(long mask) {
            try {
                Field times = KeyState.class.getDeclaredField("keyTimes");
                times.setAccessible(true);
                // Reads row 1 of keyTimes, at the column that GeomMath.bitIndex gives for the
                // mask.
                return ((long[][]) times.get(BaseCanvas.keyState))[1][GeomMath.bitIndex(mask)];
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        public void run() {
            Combatant player = GameManager.getInstance().player;
            int x = player.getPosX();
            BaseCanvas.joystick.setEnabled(true);
            // Presses at (18, 232), then drags to x 16 and 14. The recorded press time must not
            // change during the drags, so the drags must not count as new presses.
            Phone.pointer("pointerPressed", 18, 232);
            Phone.frames(3);
            long pressed = pressedAt(KeyMap.leftKey);
            Phone.pointer("pointerDragged", 16, 232);
            Phone.frames(2);
            Phone.pointer("pointerDragged", 14, 232);
            Phone.frames(2);
            // Held is read before the release. Afterwards left must no longer be held, and the
            // player must have moved left of the starting x.
            boolean held = BaseCanvas.keyState.wasHeld(KeyMap.leftKey);
            Phone.pointer("pointerReleased", 14, 232);
            Phone.frames(2);
            BaseCanvas.joystick.setEnabled(false);
            if (!held || player.getPosX() >= x || pressedAt(KeyMap.leftKey) != pressed
                    || BaseCanvas.keyState.wasHeld(KeyMap.leftKey)) {
                throw new AssertionError("the joystick pushed left: left held " + held + ", x " + x + " -> "
                        + player.getPosX() + ", pressed anew while dragged " + (pressedAt(KeyMap.leftKey) != pressed)
                        + ", held after the release " + BaseCanvas.keyState.wasHeld(KeyMap.leftKey));
            }
            BaseCanvas.keypad.setEnabled(true);
            BaseCanvas.keypad.setActive(true);
            // A press at (89, 33) must hold left, and after sliding to (89, 60) and lifting, left
            // must be released.
            Phone.pointer("pointerPressed", 89, 33);
            Phone.frames(2);
            held = BaseCanvas.keyState.wasHeld(KeyMap.leftKey);
            Phone.pointer("pointerDragged", 89, 60);
            Phone.pointer("pointerReleased", 89, 60);
            Phone.frames(2);
            // The keypad is switched off again, as the joystick was, once its check has run.
            BaseCanvas.keypad.setEnabled(false);
            if (!held || BaseCanvas.keyState.wasHeld(KeyMap.leftKey)) {
                throw new AssertionError("the keypad's left key, slid off: held " + held + ", held after the release "
                        + BaseCanvas.keyState.wasHeld(KeyMap.leftKey));
            }
        }
    }
}
