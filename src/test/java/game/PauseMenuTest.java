/*
 * Plays stage 1-1 and walks the pause menu's six entries by position, reading MenuController's
 * state and confirmation flags. select opens the menu (game state 22) and moves to an entry.
 * showsScreen checks that a sub-screen opens, can be painted off screen during play, and backs out
 * in two steps. Restart must undo a potion pickup made since the save, and the world map, state
 * 50, must lead back into a stage.
 */
package game;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.data.PropType;
import game.ui.MenuController;

public class PauseMenuTest {

    @Test
    public void continueOptionsHelpRestartWorldMapAndMainMenu() throws Exception {
        Emulator.run("game.PauseMenuTest$Steps");
    }

    public static class Steps implements Runnable {
        static MenuController menu() {
            return MenuController.getInstance();
        }

        /** Opens the pause menu with the left soft key and selects the entry given. */
        static void select(int entry) {
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitPlay(22);
            Phone.frames(10);
            // Each RIGHT moves one entry: as run() uses them, 0 resumes, 1 restarts, 2 leads to
            // the world map, 3 is options, 4 help and 5 the main menu.
            for (int i = 0; i < entry; i++) {
                Phone.press(Phone.RIGHT);
                Phone.frames(8);
            }
            Phone.press(Phone.FIRE);
            Phone.frames(15);
        }

        static void showsScreen(int state, String name) {
            if (menu().state != state) {
                throw new AssertionError(name + " does not open: pause menu state " + menu().state);
            }
            try {
                // Painting into a 240×320 offscreen image checks that the screen draws with play
                // underneath; a RuntimeException fails the test with its message.
                menu().paint(Image.createImage(240, 320).getGraphics());
            } catch (RuntimeException e) {
                throw new AssertionError(name + " cannot be drawn during play: " + e);
            }
            // The first SOFT_RIGHT must return to the pause menu, state 22, and the second to
            // play, state 2.
            Phone.press(Phone.SOFT_RIGHT);
            Phone.frames(10);
            if (menu().state != 22) {
                throw new AssertionError("back from " + name + " leaves state " + menu().state);
            }
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitPlay(2);
        }

        public void run() {
            Phone.toStage();
            select(0);
            Phone.waitPlay(2);

            select(3);
            showsScreen(20, "options");
            select(4);
            showsScreen(21, "help");

            int startX = GameManager.getInstance().player.getCenterX();
            // Twenty frames of RIGHT walk the player onto a small health potion, which the bag
            // must then hold.
            Phone.hold(Phone.RIGHT, 20);
            if (Phone.carried(PropType.HP1) == 0) {
                throw new AssertionError("the player does not move to the potion: x " + GameManager.getInstance().player.getCenterX());
            }
            select(1);
            if (!menu().confirmRestart) {
                throw new AssertionError("restart asks no confirmation");
            }
            Phone.press(Phone.FIRE);
            Phone.waitPlay(2);
            Phone.frames(5);
            if (GameManager.getInstance().player.getCenterX() != startX || Phone.carried(PropType.HP1) != 0) {
                throw new AssertionError("restart leaves the player at x " + GameManager.getInstance().player.getCenterX()
                        + " with " + Phone.carried(PropType.HP1) + " potions picked up since the save");
            }

            select(2);
            // A further fire follows the entry; the game must reach state 50, then go through
            // state 1 into play at state 2 on two more fires.
            Phone.press(Phone.FIRE);
            Phone.waitPlay(50);
            Phone.press(Phone.FIRE);
            Phone.waitPlay(1);
            Phone.frames(40);
            Phone.press(Phone.FIRE);
            Phone.waitPlay(2);
            Phone.frames(5);

            select(5);
            if (!menu().confirmMainMenu) {
                throw new AssertionError("main menu asks no confirmation");
            }
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
        }
    }
}
