package game;

import game.actor2.Combatant;

import org.junit.Test;

public class DeathTest {

    @Test
    public void gameOverFireContinuesAtTheCheckpointRightSoftKeyToTheMenu() throws Exception {
        Emulator.run("game.DeathTest$Steps");
    }

    static void die() {
        Combatant player = GameManager.getInstance().player;
        player.actionQueue.setValue(1);
        for (int i = 0; i < 200 && GameStateManager.getInstance().getState() == 2; i++) {
            Phone.hold(Phone.RIGHT, 1);
        }
        Phone.waitPlay(6);
        Phone.frames(5);
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toStage();
            int spawn = GameManager.getInstance().player.getPosA();
            die();
            Phone.press(Phone.FIRE);
            Phone.waitPlay(2);
            Combatant player = GameManager.getInstance().player;
            if (player.getPosA() != spawn || player.actionQueue.getValue() != player.actionQueue.getLimit()) {
                throw new AssertionError("continue: x " + player.getPosA() + " (checkpoint " + spawn + "), health "
                        + player.actionQueue.getValue() + "/" + player.actionQueue.getLimit());
            }
            Phone.frames(5);
            die();
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
        }
    }
}
