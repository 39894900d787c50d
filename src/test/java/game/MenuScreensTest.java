package game;

import java.lang.reflect.Field;

import org.junit.Test;

import game.ui.ItemPager;

public class MenuScreensTest {

    @Test
    public void helpPagesAboutContinueWithoutASaveAndTheSelectedStage() throws Exception {
        Emulator.run("game.MenuScreensTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toMenu();
            Phone.choose(3);
            Phone.waitState(10);
            Phone.press(Phone.RIGHT);
            Phone.frames(3);
            expectPage(1);
            Phone.press(Phone.RIGHT);
            Phone.frames(3);
            expectPage(1);
            Phone.press(Phone.LEFT);
            Phone.frames(3);
            expectPage(0);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            Phone.choose(1);
            Phone.waitState(11);
            Phone.frames(5);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            Phone.choose(3);
            Phone.waitState(27);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
            Phone.serially(new Runnable() {
                public void run() {
                    Phone.canvas().startSelectedStage();
                }
            });
            Phone.waitPlay(1);
            GameStateManager gsm = GameStateManager.getInstance();
            if (gsm.mapId != 1 || gsm.stageId != 1) {
                throw new AssertionError("the selected stage loads " + gsm.mapId + "-" + gsm.stageId);
            }
        }

        private static void expectPage(int page) {
            try {
                Field index = ItemPager.class.getDeclaredField("pageIndex");
                index.setAccessible(true);
                if (((Byte) index.get(ItemPager.getInstance())).intValue() != page) {
                    throw new AssertionError("help shows page " + index.get(ItemPager.getInstance()) + ", expected "
                            + page);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
