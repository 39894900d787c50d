/*
 * Loads map 2, stage 1 on the display's thread and expects the canvas to stop at state 23, with
 * fire returning it to the main menu, state 5.
 */
package game;

import org.junit.Test;

public class NoticeTest {

    @Test
    public void restrictedEditionStopsMap2WithTheNoticeAndFireReturnsToTheMenu() throws Exception {
        Emulator.run("game.NoticeTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toMenu();
            Phone.serially(new Runnable() {
                public void run() {
                    GameStateManager.getInstance().loadStageAt(2, 1);
                }
            });
            Phone.waitState(23);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
        }
    }
}
