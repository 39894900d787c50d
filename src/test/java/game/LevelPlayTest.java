package game;

import game.actor2.Combatant;

import org.junit.Test;

public class LevelPlayTest {

    @Test
    public void walkWallJumpOntoPlatformAttackSkillCamera() throws Exception {
        Emulator.run("game.LevelPlayTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toStage();
            Combatant player = GameManager.getInstance().player;
            int ground = player.getPosB();
            Phone.hold(Phone.LEFT, 8);
            if (player.getPosA() < 16) {
                throw new AssertionError("the wall at the left edge lets the player through: x " + player.getPosA());
            }
            while (player.getPosA() < 64) {
                Phone.hold(Phone.RIGHT, 1);
            }
            Phone.frames(3);
            Phone.press(Phone.UP);
            Phone.hold(Phone.RIGHT, 3);
            Phone.frames(6);
            if (player.getPosB() >= ground || player.getState() != 6 && player.getState() != 9) {
                throw new AssertionError("a jump to the right does not land on the platform: x " + player.getPosA()
                        + ", y " + player.getPosB()
                        + " (floor " + ground + "), state " + player.getState());
            }
            Phone.key("keyPressed", Phone.FIRE);
            Phone.frames(2);
            Phone.key("keyReleased", Phone.FIRE);
            if (player.getState() != 10) {
                throw new AssertionError("fire does not attack: state " + player.getState());
            }
            Phone.frames(5);
            int energy = player.skillQueue.getValue();
            Phone.key("keyPressed", '9');
            Phone.frames(2);
            Phone.key("keyReleased", '9');
            if (player.getState() != 71 || player.skillQueue.getValue() >= energy) {
                throw new AssertionError("key 9 does not cast the skill: state " + player.getState() + ", energy "
                        + energy + " -> " + player.skillQueue.getValue());
            }
            while (player.getPosA() < 220) {
                Phone.hold(Phone.RIGHT, 1);
            }
            Phone.frames(5);
            if (GameStateManager.getInstance().layout.getXPos() <= 0) {
                throw new AssertionError("the camera does not follow the player: view x "
                        + GameStateManager.getInstance().layout.getXPos() + ", player x " + player.getPosA());
            }
        }
    }
}
