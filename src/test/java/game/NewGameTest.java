/*
 * Starts a new game over an existing save: the clear-records prompt must keep the records on the
 * right soft key and clear them on fire, loading stage 1-1, where the player must then stand still
 * on the floor.
 */
package game;

import game.actor2.Combatant;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void clearRecordsPromptThenStageOneOneLoadsAndPlays() throws Exception {
        Emulator.run("game.NewGameTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toMenu();
            // Marks a save as existing and stores the mark, so fire on the menu opens the prompt,
            // canvas state 25, instead of starting.
            GameStorage.setSaveExists(true);
            GameStorage.saveBooleanRecord();
            Phone.frames(12);
            Phone.press(Phone.FIRE);
            Phone.waitState(25);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            if (!GameStorage.hasSave()) {
                throw new AssertionError("the right soft key on the clear-records prompt cleared the records");
            }
            Phone.frames(12);
            Phone.press(Phone.FIRE);
            Phone.waitState(25);
            Phone.press(Phone.FIRE);
            Phone.waitPlay(1);
            GameStateManager gsm = GameStateManager.getInstance();
            if (GameStorage.hasSave() || gsm.mapId != 1 || gsm.stageId != 1) {
                throw new AssertionError("fire on the prompt: records kept " + GameStorage.hasSave() + ", stage "
                        + gsm.mapId + "-" + gsm.stageId);
            }
            Phone.frames(40);
            Phone.press(Phone.FIRE);
            Phone.waitPlay(2);
            Phone.frames(10);
            Combatant player = GameManager.getInstance().player;
            int y = player.getPosY();
            Phone.frames(10);
            // The y is read twice, 10 frames apart; the player must not move and must be in state
            // 6 or 7. The && binds first, so either part failing throws.
            if (player.getPosY() != y || player.getState() != 6 && player.getState() != 7) {
                throw new AssertionError("the player does not stand on the floor: y " + y + " -> " + player.getPosY()
                        + ", state " + player.getState());
            }
        }
    }
}
