/*
 * Checks death and continue. die sets the player's health to 1, then walks right or idles until
 * the game state leaves 2, and waits for waitPlay(6). continueAt dies, presses fire, and requires
 * the player back at a given x with full health. The player continues first at the stage's spawn,
 * then at stage 1-2's first checkpoint, and finally dies once more and takes the right soft key to
 * canvas state 5.
 */
package game;

import game.actor.Checkpoint;
import game.actor2.Actor;
import game.actor2.Combatant;

import org.junit.Test;

public class DeathTest {

    @Test
    public void gameOverFireContinuesAtTheCheckpointRightSoftKeyToTheMenu() throws Exception {
        Emulator.run("game.DeathTest$Steps");
    }

    /** Health 1, then walks right into the enemies (or waits for one that stands by) until the game is over. */
    static void die(boolean walk) {
        Combatant player = GameManager.getInstance().player;
        player.health.setValue(1);
        // At most 200 rounds, so a stage where nothing hurts the player ends the loop and the
        // later checks fail instead of hanging.
        for (int i = 0; i < 200 && GameStateManager.getInstance().getState() == 2; i++) {
            if (walk) {
                Phone.hold(Phone.RIGHT, 1);
            } else {
                Phone.frames(2);
            }
        }
        Phone.waitPlay(6);
        Phone.frames(5);
    }

    /** Dies, continues with fire, and checks that the player stands at x with full health. */
    static void continueAt(int x, boolean walk, String where) {
        die(walk);
        Phone.press(Phone.FIRE);
        Phone.waitPlay(2);
        Combatant player = GameManager.getInstance().player;
        if (player.getPosX() != x || player.health.getValue() != player.health.getLimit()) {
            throw new AssertionError("continue: x " + player.getPosX() + " (" + where + " " + x + "), health "
                    + player.health.getValue() + "/" + player.health.getLimit());
        }
        Phone.frames(5);
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toStage();
            // The spawn x is read before dying, because it is where the continue must place the
            // player.
            int spawn = GameManager.getInstance().player.getPosX();
            continueAt(spawn, true, "the stage's start");

            GameStateManager.getInstance().loadStageAt(1, 2);
            StageObjectsTest.waitStage(1, 2);
            Checkpoint checkpoint = (Checkpoint) LevelData.getInstance().checkpoints.elementAt(0);
            StageObjectsTest.walkTo(checkpoint.getPosX());
            // The checkpoint's target is passed through Actor.toScreenX before the comparison with
            // getPosX. No walking here, so the player stays at the checkpoint while enemies come.
            continueAt(Actor.toScreenX(checkpoint.getTargetX()), false, "the checkpoint");

            die(false);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
        }
    }
}
