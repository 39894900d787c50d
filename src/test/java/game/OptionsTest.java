/*
 * Changes two options, restarts the MIDlet with a new class loader and the same record store, and
 * checks the values restored into GameStorage's static fields.
 */
package game;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void volumeAndVibrationSavedAndRestoredAtTheNextStart() throws Exception {
        Emulator.run("game.OptionsTest$Change");
        Phone.restartMidlet();
        Emulator.run("game.OptionsTest$AfterRestart");
    }

    public static class Change implements Runnable {
        public void run() {
            Phone.toMenu();
            Phone.choose(2);
            Phone.waitState(9);
            // One LEFT on the first row, then DOWN and LEFT on the second; after the restart,
            // vibration must be off and volume 32.
            Phone.press(Phone.LEFT);
            Phone.frames(3);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.LEFT);
            Phone.frames(6);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
        }
    }

    public static class AfterRestart implements Runnable {
        public void run() {
            Phone.waitState(2);
            if (GameStorage.vibrationOn || GameStorage.volume != 32) {
                throw new AssertionError("after a new start vibration " + GameStorage.vibrationOn + ", volume "
                        + GameStorage.volume + "; saved were off and 32 (volume step 3 -> 2)");
            }
        }
    }
}
