package game;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.actor2.Combatant;
import game.bag.BagScreen;
import game.data.ConfigRecord;
import game.ui.MenuScene;

public class CharacterMenuTest {

    @Test
    public void bagItemsAreUsedAndTheSkillsPageOpens() throws Exception {
        Emulator.run("game.CharacterMenuTest$Steps");
    }

    public static class Steps implements Runnable {
        static void press(int key) {
            Phone.press(key);
            Phone.frames(3);
            try {
                MenuScene.getInstance().draw(Image.createImage(240, 320).getGraphics());
            } catch (RuntimeException e) {
                throw new AssertionError("the character menu cannot be drawn after key " + key + ": " + e);
            }
        }

        static void use(int itemId, String name) {
            int count = Phone.carried(itemId);
            press(Phone.FIRE);
            press(Phone.FIRE);
            if (Phone.carried(itemId) != count - 1) {
                throw new AssertionError("using " + name + " leaves " + Phone.carried(itemId) + " of " + count);
            }
        }

        public void run() {
            Phone.toStage();
            Combatant player = GameManager.getInstance().player;
            EntityRegistry items = EntityRegistry.getInstance();
            BagScreen.getInstance().tryPlace(items.createEntity(ConfigRecord.HP1), 1);
            BagScreen.getInstance().tryPlace(items.createEntity(ConfigRecord.SP1), 1);
            BagScreen.getInstance().tryPlace(items.createEntity(ConfigRecord.HU_GU_JIU), 1);
            player.actionQueue.decrease(30);
            player.skillQueue.decrease(30);
            int health = player.actionQueue.getValue();
            int energy = player.skillQueue.getValue();

            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitPlay(17);
            Phone.frames(10);
            press(Phone.FIRE);
            if (MenuScene.getInstance().state != MenuScene.STATE_BAG) {
                throw new AssertionError("the first entry does not open the bag: " + MenuScene.getInstance().state);
            }
            use(ConfigRecord.HP1, "a health potion");
            if (player.actionQueue.getValue() <= health) {
                throw new AssertionError("a health potion does not heal: " + player.actionQueue.getValue());
            }
            press(Phone.RIGHT);
            use(ConfigRecord.SP1, "an energy potion");
            if (player.skillQueue.getValue() <= energy) {
                throw new AssertionError("an energy potion gives no energy: " + player.skillQueue.getValue());
            }
            press(Phone.DOWN);
            use(ConfigRecord.HU_GU_JIU, "tiger-bone wine");
            if (player.tauntTicks == 0) {
                throw new AssertionError("tiger-bone wine has no effect");
            }
            press(Phone.UP);
            press(Phone.RIGHT);
            press(Phone.UP);

            press(Phone.SOFT_RIGHT);
            Phone.frames(10);
            press(Phone.RIGHT);
            Phone.frames(8);
            press(Phone.FIRE);
            Phone.frames(10);
            if (MenuScene.getInstance().state != MenuScene.STATE_INFO) {
                throw new AssertionError("the second entry does not open the skills: " + MenuScene.getInstance().state);
            }
            press(Phone.DOWN);
            press(Phone.RIGHT);
            press(Phone.SOFT_RIGHT);
            Phone.frames(10);
            press(Phone.SOFT_RIGHT);
            Phone.waitPlay(2);
        }
    }
}
