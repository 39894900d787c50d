/*
 * Turns the sound off, then leaves through the exit prompt. The right soft key answers the sound
 * question, and LEFT then FIRE in state 5 opens state 13. That state is left once with the right
 * soft key and then reached again. A bare fire press there must stop the MIDlet and leave the
 * "option" record saved with a first byte of 0.
 */
package game;

import org.junit.Test;

import app.core.GameUtils;

public class ExitTest {

    @Test
    public void fireOnTheExitPromptSavesTheOptionsAndEndsTheMidlet() throws Exception {
        Emulator.run("game.ExitTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.waitState(2);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            Phone.frames(3);
            Phone.press(Phone.LEFT);
            Phone.press(Phone.FIRE);
            Phone.waitState(13);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            Phone.press(Phone.FIRE);
            Phone.waitState(13);
            // Only keyPressed is sent, and the MIDlet is checked five frames later.
            Phone.key("keyPressed", Phone.FIRE);
            Phone.frames(5);
            if (Phone.midletRunning()) {
                throw new AssertionError("fire on the exit prompt leaves the MIDlet running");
            }
            byte[] option = GameUtils.loadRecord("option");
            if (option == null || option[0] != 0) {
                throw new AssertionError("the options (sound off) were not saved on exit");
            }
        }
    }
}
