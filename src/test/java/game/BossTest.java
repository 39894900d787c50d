/*
 * Drives a boss fight from the title screen. It jumps to stage 1-4 and walks right into stage 1-5,
 * then presses fire once per round while sampling GameManager's current boss. Each boss's class
 * name, without its package, is matched against the expected order, and the index seen only ever
 * moves forward. A boss counts as hurt once its health falls below its limit, and the player's
 * lowest health is kept. At the end the canvas must be in state 20, all four bosses must have been
 * met and hurt, and the player must have lost health.
 */
package game;

import game.actor2.Character;

import org.junit.Test;

public class BossTest {

    /**
     * Stage 1-5, reached by stage 1-4's right exit: the four bosses in turn (GameManager.advanceBoss); the last one's
     * death plays story 6, the ending.
     */
    @Test
    public void fourBossesFightDieAndTheLastOpensTheEnding() throws Exception {
        // Emulator.run loads Fight by name in the MIDlet's own class loader, so the steps see the
        // same game classes as the running game.
        Emulator.run("game.BossTest$Fight");
    }

    public static class Fight implements Runnable {
        public void run() {
            Phone.waitState(2);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
            // Loads stage 1-4 directly; walking to x 1000 then takes its right exit into stage
            // 1-5.
            GameStateManager.getInstance().loadStageAt(1, 4);
            StageObjectsTest.waitStage(1, 4);
            StageObjectsTest.walkTo(1000);
            StageObjectsTest.waitStage(1, 5);
            String[] kinds = {"FirstBoss", "SecondBoss", "ThirdBoss", "FinalBoss"};
            boolean[] hurt = new boolean[4];
            int seen = 0;
            int playerHealth = 100;
            // Capped at 400 presses so a stalled fight ends in the assertions below rather than
            // hanging. The loop also stops as soon as the canvas leaves state 8.
            for (int i = 0; i < 400 && Phone.canvas().getState() == 8; i++) {
                Character boss = GameManager.getInstance().currentBoss;
                // Samples only while the game state is 2.
                if (boss != null && GameStateManager.getInstance().getState() == 2) {
                    // For example, game.actor2.ThirdBoss becomes ThirdBoss.
                    String kind = boss.getClass().getName().substring("game.actor2.".length());
                    // seen advances by one only when the next kind in order appears, so
                    // kinds[seen] is the latest boss met. The bound of 3 keeps seen + 1 inside the
                    // array.
                    if (seen < 3 && kind.equals(kinds[seen + 1])) {
                        seen++;
                    }
                    if (kind.equals(kinds[seen])) {
                        // Or-assigned, so a boss that is later back at full health still counts as
                        // hurt.
                        hurt[seen] |= boss.health.getValue() < boss.health.getLimit();
                    }
                    playerHealth = Math.min(playerHealth, GameManager.getInstance().player.health.getValue());
                }
                Phone.press(Phone.FIRE);
            }
            if (seen != 3 || Phone.canvas().getState() != 20) {
                throw new AssertionError("bosses up to " + kinds[seen] + ", canvas state " + Phone.canvas().getState()
                        + " (the ending is 20)");
            }
            for (int k = 0; k < 4; k++) {
                if (!hurt[k]) {
                    throw new AssertionError(kinds[k] + " was never seen hurt");
                }
            }
            // playerHealth starts at 100, so this passes only if some sampled round showed the
            // player below 100.
            if (playerHealth >= 100) {
                throw new AssertionError("the bosses never hurt the player");
            }
        }
    }
}
