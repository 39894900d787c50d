/*
 * Checks the character menu from a running stage. It puts two health potions, an energy potion and
 * a tiger-bone wine into the bag, and lowers the player's health and energy by 30. It then opens
 * the menu with the right soft key and enters the first entry, the bag. There it checks the first
 * quick-slot cell by its pixels and uses each item, checking both the carried count and the
 * player's stats. Finally it backs out, opens the second entry, the skills page, and leaves the
 * menu. Every key goes through press, which redraws the whole menu, so a drawing fault fails at
 * the key that caused it.
 */
package game;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.geom.Rect;
import game.actor2.Combatant;
import game.bag.BagScreen;
import game.bag.GridFrame;
import game.data.PropType;
import game.ui.MenuScene;

public class CharacterMenuTest {

    @Test
    public void bagItemsAreUsedAndTheSkillsPageOpens() throws Exception {
        Emulator.run("game.CharacterMenuTest$Steps");
    }

    public static class Steps implements Runnable {
        /**
         * Presses the key and lets three frames run, then draws the menu onto a new 240x320 image.
         * Any RuntimeException from drawing becomes an AssertionError naming the key.
         */
        static void press(int key) {
            Phone.press(key);
            Phone.frames(3);
            try {
                MenuScene.getInstance().draw(Image.createImage(240, 320).getGraphics());
            } catch (RuntimeException e) {
                throw new AssertionError("the character menu cannot be drawn after key " + key + ": " + e);
            }
        }

        /**
         * Two fire presses must use the item under the cursor exactly once, so the carried count
         * must drop by one. For example, 2 potions must leave 1.
         */
        static void use(int itemId, String name) {
            int count = Phone.carried(itemId);
            press(Phone.FIRE);
            press(Phone.FIRE);
            if (Phone.carried(itemId) != count - 1) {
                throw new AssertionError("using " + name + " leaves " + Phone.carried(itemId) + " of " + count);
            }
        }

        /** How many pixels of a colour the bag screen shows in a box. */
        static int count(int[] screen, int colour, int x, int y, int size) {
            int found = 0;
            // The box is clipped to the 240x320 screen, so a box whose corner is negative or that
            // runs past an edge counts only visible pixels. Pixels are stored row by row, at index
            // y * 240 + x.
            for (int i = Math.max(0, x); i < Math.min(240, x + size); i++) {
                for (int j = Math.max(0, y); j < Math.min(320, y + size); j++) {
                    // Alpha is masked off, so only the RGB value is compared.
                    found += (screen[j * 240 + i] & 0xFFFFFF) == colour ? 1 : 0;
                }
            }
            return found;
        }

        /**
         * The quick-slot grid's first cell, where the bag opens: it lies in the grid's frame on the screen, and the
         * cursor, the potion's icon and its count are drawn whole inside it.
         */
        static void seeFirstCell() throws Exception {
            // The views field is not accessible from here, so it is read through reflection.
            // Element 0 is the grid that gets checked.
            java.lang.reflect.Field views = BagScreen.class.getDeclaredField("views");
            views.setAccessible(true);
            GridFrame view = ((GridFrame[]) views.get(BagScreen.getInstance()))[0];
            Rect frame = new Rect();
            Rect cells = new Rect();
            view.fillBounds(frame);
            view.fillCellArea(cells);
            int size = view.getCellWidth();
            // The cell area must not begin left of or above the frame's corner.
            if (cells.x < frame.x || cells.y < frame.y) {
                throw new AssertionError("the quick slots' cells are drawn at " + cells.x + ", " + cells.y
                        + ", out of their frame at " + frame.x + ", " + frame.y);
            }
            Image image = Image.createImage(240, 320);
            MenuScene.getInstance().draw(image.getGraphics());
            int[] screen = new int[240 * 320];
            image.getRGB(screen, 0, 240, 0, 0, 240, 320);
            int[] colours = { 0xE8C040, 0xD03030, 0xFFFFFF };
            String[] names = { "cursor", "potion's icon", "count" };
            for (int i = 0; i < colours.length; i++) {
                int inside = count(screen, colours[i], cells.x, cells.y, size);
                // Each colour must appear in the cell-sized box at the cell area's corner. A box
                // grown by 12 pixels on every side must hold exactly the same count, so no pixel
                // of that colour lies in the surrounding ring. For example, 40 cursor pixels
                // inside and 46 in the larger box fails.
                if (inside == 0 || count(screen, colours[i], cells.x - 12, cells.y - 12, size + 24) != inside) {
                    throw new AssertionError("the " + names[i] + " is not drawn whole in its cell: " + inside);
                }
            }
        }

        public void run() {
            Phone.toStage();
            Combatant player = GameManager.getInstance().player;
            EntityRegistry items = EntityRegistry.getInstance();
            // With two HP1 potions placed, using one must leave one.
            BagScreen.getInstance().tryPlace(items.createEntity(PropType.HP1), 1);
            BagScreen.getInstance().tryPlace(items.createEntity(PropType.HP1), 1);
            BagScreen.getInstance().tryPlace(items.createEntity(PropType.SP1), 1);
            BagScreen.getInstance().tryPlace(items.createEntity(PropType.HU_GU_JIU), 1);
            // Health and energy are lowered first so the potions have room to raise them. The
            // values read next are the baselines for the checks after each use.
            player.health.decrease(30);
            player.mana.decrease(30);
            int health = player.health.getValue();
            int energy = player.mana.getValue();

            Phone.press(Phone.SOFT_RIGHT);
            // Waits for waitPlay(17), then lets ten frames pass before fire picks the first entry.
            Phone.waitPlay(17);
            Phone.frames(10);
            press(Phone.FIRE);
            if (MenuScene.getInstance().state != MenuScene.STATE_BAG) {
                throw new AssertionError("the first entry does not open the bag: " + MenuScene.getInstance().state);
            }
            try {
                seeFirstCell();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            use(PropType.HP1, "a health potion");
            if (player.health.getValue() <= health) {
                throw new AssertionError("a health potion does not heal: " + player.health.getValue());
            }
            // From the first cell, RIGHT must reach the energy potion and then DOWN the wine,
            // because use checks the carried count of that exact item.
            press(Phone.RIGHT);
            use(PropType.SP1, "an energy potion");
            if (player.mana.getValue() <= energy) {
                throw new AssertionError("an energy potion gives no energy: " + player.mana.getValue());
            }
            press(Phone.DOWN);
            use(PropType.HU_GU_JIU, "tiger-bone wine");
            // A non-zero boostTicks is the only effect checked for the wine.
            if (player.boostTicks == 0) {
                throw new AssertionError("tiger-bone wine has no effect");
            }
            // These moves only exercise the cursor and the redraw inside press; nothing is
            // asserted about where the cursor ends up.
            press(Phone.UP);
            press(Phone.RIGHT);
            press(Phone.UP);

            // The right soft key leaves the bag; RIGHT then FIRE must select the second entry,
            // which the state check below confirms.
            press(Phone.SOFT_RIGHT);
            Phone.frames(10);
            press(Phone.RIGHT);
            Phone.frames(8);
            press(Phone.FIRE);
            Phone.frames(10);
            if (MenuScene.getInstance().state != MenuScene.STATE_SKILLS) {
                throw new AssertionError("the second entry does not open the skills: " + MenuScene.getInstance().state);
            }
            // After a move in the skills page, two right soft key presses leave it and the menu,
            // and the test then waits on waitPlay(2).
            press(Phone.DOWN);
            press(Phone.RIGHT);
            press(Phone.SOFT_RIGHT);
            Phone.frames(10);
            press(Phone.SOFT_RIGHT);
            Phone.waitPlay(2);
        }
    }
}
