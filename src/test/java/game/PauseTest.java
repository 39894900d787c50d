/*
 * Hides the canvas behind a Form and shows it again, then checks that keys do nothing under the
 * pause overlay and that SOFT_RIGHT resumes with the menu cursor where it was.
 */
package game;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

    @Test
    public void hiddenCanvasPausesAndTheSoftKeyResumesWhereItWas() throws Exception {
        Emulator.run("game.PauseTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toMenu();
            for (int i = 0; i < 3; i++) {
                Phone.press(Phone.RIGHT);
                Phone.frames(3);
            }
            GameMidlet.getInstance().setScreen(new Form("call"));
            Phone.frames(3);
            GameMidlet.getInstance().setScreen(Phone.canvas());
            Phone.frames(3);
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
            Phone.frames(5);
            if (Phone.canvas().getState() != 5) {
                throw new AssertionError("keys act through the pause overlay: state " + Phone.canvas().getState());
            }
            Phone.press(Phone.SOFT_RIGHT);
            Phone.frames(3);
            // Three RIGHTs then fire reach state 10, as choose(3) does in MenuScreensTest, only if
            // the RIGHT pressed while paused did not move the cursor.
            Phone.press(Phone.FIRE);
            Phone.waitState(10);
        }
    }
}
