/*
 * Sets the player's gold to 70 and goes through the pause menu's third entry to the world map. It
 * checks the map's highlight by reading pixels, then shops with buy, which presses fire three
 * times and checks the gold and the bag. It ends by entering a stage and checking that the
 * purchases carried over.
 */
package game;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.map.MapState;

import game.actor2.Combatant;
import game.data.PropType;

public class ShopTest {

    @Test
    public void worldMapShopSellsForGoldAndRefusesWithoutEnough() throws Exception {
        Emulator.run("game.ShopTest$Steps");
    }

    public static class Steps implements Runnable {
        static Combatant player() {
            return GameManager.getInstance().player;
        }

        static void buy(int itemId, int goldAfter, int carriedAfter, String what) {
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
            if (player().gold.getValue() != goldAfter || Phone.carried(itemId) != carriedAfter) {
                throw new AssertionError(what + ": gold " + player().gold.getValue() + ", carried "
                        + Phone.carried(itemId));
            }
        }

        public void run() {
            Phone.toStage();
            // Adding the difference makes the gold exactly 70 whatever it was, e.g. 10 + 60.
            player().addGold(70 - player().gold.getValue());
            GameStateManager.getInstance().saveProgress();
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitPlay(22);
            Phone.frames(10);
            Phone.press(Phone.RIGHT);
            Phone.frames(8);
            Phone.press(Phone.RIGHT);
            Phone.frames(8);
            Phone.press(Phone.FIRE);
            Phone.frames(15);
            Phone.press(Phone.FIRE);
            Phone.waitPlay(50);
            Phone.press(Phone.DOWN);
            final int[] bars = new int[1];
            for (int i = 0; i < 4; i++) {
                Phone.serially(new Runnable() {
                    public void run() {
                        Image map = Image.createImage(240, 320);
                        MapState.getInstance().render(map.getGraphics());
                        int[] column = new int[320];
                        // Reads a one-pixel-wide column at x 75 of the rendered map; each place
                        // where a white run starts after a non-white pixel counts as one
                        // highlighted row.
                        map.getRGB(column, 0, 1, 75, 0, 1, 320);
                        int shown = 0;
                        for (int y = 1; y < 320; y++) {
                            shown += (column[y] & 0xffffff) == 0xffffff && (column[y - 1] & 0xffffff) != 0xffffff ? 1 : 0;
                        }
                        // The most over four frames is kept, so a frame drawn without the
                        // highlight does not lower the count.
                        bars[0] = Math.max(bars[0], shown);
                    }
                });
            }
            if (bars[0] != 1) {
                throw new AssertionError("the world map highlights " + bars[0] + " rows, its cursor on the shop");
            }
            Phone.press(Phone.FIRE);
            Phone.frames(3);

            // Small potion for 20 takes 70 to 50, large for 50 takes 50 to 0, and a small one with
            // 0 gold must be refused, leaving 0 gold and one HP1.
            buy(PropType.HP1, 50, 1, "buying a small health potion for 20 of 70 gold");
            Phone.press(Phone.DOWN);
            buy(PropType.HP2, 0, 1, "buying a large health potion for 50 of 50 gold");
            Phone.press(Phone.UP);
            buy(PropType.HP1, 0, 1, "a small health potion without gold");

            // Leaves the shop and the map for a stage; the 0 gold and the HP2 bought must still be
            // there once it plays.
            Phone.press(Phone.SOFT_RIGHT);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.press(Phone.UP);
            Phone.press(Phone.FIRE);
            Phone.waitPlay(1);
            Phone.frames(40);
            Phone.press(Phone.FIRE);
            Phone.waitPlay(2);
            if (player().gold.getValue() != 0 || Phone.carried(PropType.HP2) != 1) {
                throw new AssertionError("the stage after the shop: gold " + player().gold.getValue());
            }
        }
    }
}
