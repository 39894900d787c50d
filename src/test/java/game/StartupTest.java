/*
 * Drives the emulator through a scripted session: it waits for game states, presses fire once,
 * then fails if the stored volume is zero.
 */
package game;

import org.junit.Test;

public class StartupTest {

    @Test
    public void splashSoundQuestionLoadingMainMenu() throws Exception {
        // The nested class is given by its binary name, with a dollar sign before the inner class
        // name.
        Emulator.run("game.StartupTest$SoundOn");
    }

    public static class SoundOn implements Runnable {
        public void run() {
            Phone.waitState(16);
            Phone.waitState(2);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
            if (GameStorage.volume == 0) {
                throw new AssertionError("fire on the sound question leaves the sound off");
            }
        }
    }
}
