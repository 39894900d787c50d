/*
 * Walks stage 1-1 right past x 190 over a coin and a small health potion. It then expects 10 gold
 * and one more HP1 in the bag, and expects the * key to spend that potion after the player loses
 * 30 health.
 */
package game;

import game.data.PropType;

import org.junit.Test;

public class PickupTest {

    @Test
    public void goldToTheGoldCountItemToTheBagAndItsQuickSlot() throws Exception {
        Emulator.run("game.PickupTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toStage();
            int bagged = Phone.carried(PropType.HP1);
            while (GameManager.getInstance().player.getPosX() < 190) {
                // One-frame holds step the player, so x is checked after each small move.
                Phone.hold(Phone.RIGHT, 1);
            }
            Phone.frames(3);
            int gold = GameManager.getInstance().player.gold.getValue();
            // Exactly 10 gold expects the player to start the stage with none.
            if (gold != 10 || Phone.carried(PropType.HP1) != bagged + 1) {
                throw new AssertionError("walking over a coin and a 小还魂丹: gold " + gold + ", 小还魂丹 in the bag "
                        + bagged + " -> " + Phone.carried(PropType.HP1));
            }
            GameManager.getInstance().player.health.decrease(30);
            Phone.press(javax.microedition.lcdui.Canvas.KEY_STAR);
            if (Phone.carried(PropType.HP1) != bagged) {
                throw new AssertionError("the * key does not use the 小还魂丹 just picked up: "
                        + Phone.carried(PropType.HP1) + " left");
            }
        }
    }
}
