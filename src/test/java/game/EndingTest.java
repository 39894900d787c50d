/*
 * Opens the ending from the menu and checks its scroll. startCutScene(6) is posted to the display
 * with callSerially, and the test waits for canvas state 20. moved measures how far the private
 * scrollY field changes over six rounds of press, frame, release, frame, where key 0 means no key
 * at all. With no key scrollY must fall, with DOWN it must fall further, and with UP it must fall
 * less or rise. After 100 frames, fire must lead back to state 5.
 */
package game;

import java.lang.reflect.Field;

import org.junit.Test;

public class EndingTest {

    /** Story 6 (script command 7, action 1) opens the ending; up/down change the scroll's speed; a key ends it. */
    @Test
    public void endingScrollsAndReturnsToTheMenu() throws Exception {
        Emulator.run("game.EndingTest$End");
    }

    public static class End implements Runnable {
        static int scrollY() {
            try {
                Field field = MainCanvas.class.getDeclaredField("scrollY");
                field.setAccessible(true);
                // Read with getShort, so the field must be a short; the value is widened to int.
                return field.getShort(Phone.canvas());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        static int moved(int key) {
            int y = scrollY();
            for (int i = 0; i < 6; i++) {
                if (key != 0) {
                    Phone.key("keyPressed", key);
                }
                Phone.frames(1);
                if (key != 0) {
                    Phone.key("keyReleased", key);
                }
                Phone.frames(1);
            }
            return scrollY() - y;
        }

        public void run() {
            Phone.waitState(2);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
            // Posted with callSerially so the cut scene starts on the display's thread rather than
            // the test thread.
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.getInstance()).callSerially(new Runnable() {
                public void run() {
                    GameStateManager.getInstance().startCutScene(6);
                }
            });
            Phone.waitState(20);
            // Each measure spans twelve frames. For example, plain -12, down -24 and up -6 pass.
            int plain = moved(0), down = moved(Phone.DOWN), up = moved(Phone.UP);
            if (!(plain < 0 && down < plain && up > plain)) {
                throw new AssertionError("scroll per 12 frames: plain " + plain + ", down " + down + ", up " + up);
            }
            Phone.frames(100);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
        }
    }
}
