/*
 * Plays the game in the emulator through two JUnit tests, each handing a nested Runnable's name to
 * Emulator.run. Steps presses keys through Phone to page the help screen, visit two other menu
 * screens and load the selected stage, and checks private state by reflection. Text calls the
 * layout code with widths and heights smaller than a letter or a line, each call in a thread of
 * its own, so a call that loops or throws fails the test instead of hanging it.
 */
package game;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.geom.Rect;
import app.text.Positioner;
import app.text.TextBlock;
import app.text.TextLayout;
import game.ui.HelpScreen;
import game.ui.Painter;

/**
 * Tests run in name order, so helpPages… runs before textWraps…, and Text finds Painter.textFont's
 * fonts and tags already loaded by the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {

    @Test
    public void helpPagesAboutContinueWithoutASaveAndTheSelectedStage() throws Exception {
        Emulator.run("game.MenuScreensTest$Steps");
    }

    /** The text the screens lay out (after the first test, the menu's fonts and tags loaded). */
    @Test
    public void textWrapsNarrowAndTaggedLinesAndPlacesBlocksInTheirArea() throws Exception {
        Emulator.run("game.MenuScreensTest$Text");
    }

    public static class Steps implements Runnable {
        public void run() {
            // choose presses RIGHT from wherever the menu's cursor rests, so each count here is
            // relative to the steps before it, not an absolute entry.
            Phone.toMenu();
            Phone.choose(3);
            Phone.waitState(10);
            Phone.press(Phone.RIGHT);
            Phone.frames(3);
            expectPage(1);
            // A second RIGHT must leave page 1 shown: the pager stops at its last page instead of
            // wrapping to 0.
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
                // pageIndex is a private Byte field of the HelpScreen singleton, read by
                // reflection and unboxed for the compare.
                Field index = HelpScreen.class.getDeclaredField("pageIndex");
                index.setAccessible(true);
                if (((Byte) index.get(HelpScreen.getInstance())).intValue() != page) {
                    throw new AssertionError("help shows page " + index.get(HelpScreen.getInstance()) + ", expected "
                            + page);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class Text implements Runnable {
        /**
         * Shared with each call's thread: a call reports by storing here, and a null after the
         * join counts as failure.
         */
        static Object result;

        /** Runs a layout call in a thread of its own: it must end (within 3 s) with a result. */
        static Object ends(String what, Runnable call) {
            result = null;
            Thread thread = new Thread(call);
            // Daemon, so a call stuck in a loop does not keep the JVM alive after the test gives
            // up on it.
            thread.setDaemon(true);
            thread.start();
            try {
                thread.join(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A call that throws dies with result still null and reports "fails"; one still
            // running after 3000 ms reports "never ends".
            if (thread.isAlive() || result == null) {
                throw new AssertionError(what + (thread.isAlive() ? " never ends" : " fails"));
            }
            return result;
        }

        public void run() {
            final TextLayout layout = Painter.textFont;
            // With a width of 1 no letter fits, so each of the two letters must take a line of its
            // own: 2 lines, the tagged wrap's second being "b".
            String[] plain = (String[]) ends("plain wrap narrower than a letter", new Runnable() {
                public void run() {
                    result = TextLayout.wrapTextPlain("ab", 1, layout.getFont(), 0);
                }
            });
            String[] tagged = (String[]) ends("tagged wrap narrower than a letter", new Runnable() {
                public void run() {
                    result = TextLayout.wrapText("ab", 1, layout.getFont(), 0, layout.getTags());
                }
            });
            if (plain.length != 2 || tagged.length != 2 || !"b".equals(tagged[1])) {
                throw new AssertionError("a wrap narrower than a letter gives " + plain.length + " and "
                        + tagged.length + " lines, not a letter a line");
            }
            ends("a line ending in a backslash", new Runnable() {
                public void run() {
                    result = layout.layoutText("ab\\", 200);
                }
            });
            // Pages 1 high, lower than any line: the two lines of "a\nb" must give 2 pages.
            TextBlock[] pages = (TextBlock[]) ends("pages lower than a line", new Runnable() {
                public void run() {
                    result = layout.wrapBlock(layout.layoutText("a\nb", 200), 1);
                }
            });
            if (pages.length != 2) {
                throw new AssertionError("two lines on pages lower than a line give " + pages.length + " pages");
            }
            TextBlock block = layout.layoutText("ab", 200);
            Positioner positioner = new Positioner();
            positioner.setTarget(block);
            positioner.setArea(new Rect(10, 20, 100, 50));
            // Flags 4 and 16 are applied one after the other; the check expects the block's
            // vertical centre on the area's top, y 20, and its right edge on the area's left, x
            // 10. For example, a block 12 high and 30 wide gets top 14 and left -20.
            positioner.applyAlignment((byte) 4);
            positioner.applyAlignment((byte) 16);
            if (positioner.getTop() != 20 - block.getTotalHeight() / 2
                    || horizontal(positioner) != 10 - block.getMaxWidth()) {
                throw new AssertionError("on the top and left edges of an area at (10, 20) a block is placed at y "
                        + positioner.getTop() + ", x " + horizontal(positioner));
            }
        }

        private static int horizontal(Positioner positioner) {
            try {
                Field field = Positioner.class.getDeclaredField("left");
                field.setAccessible(true);
                return field.getInt(positioner);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
