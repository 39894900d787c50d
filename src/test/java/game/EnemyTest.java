/*
 * Plays the first stage against the enemy with data id 1, then against the first enemy spawner.
 * find returns the first live actor with a given data id, and alive counts live actors; both cast
 * every actor to MonsterSprite. The player's health is raised to 10000 so it survives, and a drop
 * from 10000 shows the enemy hurt it. Flags gathered frame by frame record that the enemy came
 * left of its starting x, lost health, moved right after taking damage and after its first hit,
 * and was removed. The player's states 11 and 12 must appear, and loot must remain.
 */
package game;

import game.actor.EnemySpawner;
import game.actor2.Combatant;
import game.actor2.MonsterSprite;

import java.util.Vector;

import org.junit.Test;

public class EnemyTest {

    @Test
    public void enemiesChaseHurtTakeHitsAreKnockedBackDieDropLootAndSpawnAndTheSpawnerDies() throws Exception {
        Emulator.run("game.EnemyTest$Steps");
    }

    static MonsterSprite find(int dataId) {
        Vector actors = GameManager.getInstance().actors;
        for (int i = 0; i < actors.size(); i++) {
            MonsterSprite actor = (MonsterSprite) actors.elementAt(i);
            if (!actor.isRemoved() && actor.dataId == dataId) {
                return actor;
            }
        }
        return null;
    }

    static int alive() {
        int count = 0;
        Vector actors = GameManager.getInstance().actors;
        for (int i = 0; i < actors.size(); i++) {
            count += ((MonsterSprite) actors.elementAt(i)).isRemoved() ? 0 : 1;
        }
        return count;
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.toStage();
            Combatant player = GameManager.getInstance().player;
            player.health.setLimit(10000);
            player.health.setValue(10000);
            MonsterSprite enemy = find(1);
            int home = enemy.getPosX();
            boolean chased = false, knocked = false, hit = false, pushed = false;
            boolean[] combo = new boolean[20];
            int lastX = home, firstX = 0, hits = 0, health = enemy.health.getLimit();
            // Stops 120 pixels short of the enemy's starting x, leaving the enemy room to move
            // toward the player.
            while (player.getPosX() < home - 120) {
                Phone.hold(Phone.RIGHT, 1);
            }
            // Stands still for up to 60 frames or until the player loses health. Any frame with
            // the enemy left of home counts as chasing.
            for (int i = 0; i < 60 && player.health.getValue() == 10000; i++) {
                Phone.frames(1);
                chased |= enemy.getPosX() < home;
            }
            for (int i = 0; i < 150 && !enemy.isRemoved(); i++) {
                Phone.frames(1);
                hit |= enemy.health.getValue() < enemy.health.getLimit();
                // Knocked back is set by any rightward step on a frame at or after the first
                // damage.
                knocked |= hit && enemy.getPosX() > lastX;
                // hits counts frames in which health dropped, and firstX is the x from the frame
                // before the first drop. pushed is set only while exactly one hit has landed and
                // the enemy stands right of that spot.
                if (enemy.health.getValue() < health && ++hits == 1) {
                    firstX = lastX;
                }
                health = enemy.health.getValue();
                pushed |= hits == 1 && enemy.getPosX() > firstX;
                lastX = enemy.getPosX();
                // States 0 to 19 are marked as seen; any larger state marks slot 0, so the index
                // stays inside the array.
                combo[player.getState() < 20 ? player.getState() : 0] = true;
                // Within 40 pixels, RIGHT is released and fire is pressed on two frames of every
                // three and released on the third, so fire is pressed anew instead of only held.
                // Farther away, RIGHT is held.
                if (enemy.getPosX() - player.getPosX() < 40) {
                    Phone.key("keyReleased", Phone.RIGHT);
                    Phone.key(i % 3 == 2 ? "keyReleased" : "keyPressed", Phone.FIRE);
                } else {
                    Phone.key("keyPressed", Phone.RIGHT);
                }
            }
            Phone.key("keyReleased", Phone.FIRE);
            Phone.key("keyReleased", Phone.RIGHT);
            Phone.frames(3);
            // Counts registry entities plus gold, so either a dropped item or gold satisfies the
            // loot check.
            int loot = EntityRegistry.getInstance().entities.size() + player.gold.getValue();
            if (!chased || player.health.getValue() == 10000 || !hit || !combo[11] || !combo[12] || !knocked
                    || !pushed || !enemy.isRemoved() || loot == 0) {
                throw new AssertionError("enemy 1: chased " + chased + ", hurt the player "
                        + (player.health.getValue() < 10000) + ", took hits " + hit + ", combo "
                        + (combo[11] && combo[12]) + ", knocked back " + knocked + ", pushed by a plain hit " + pushed
                        + ", died " + enemy.isRemoved()
                        + ", loot " + loot);
            }
            int before = alive();
            boolean spawned = false;
            // Walks and attacks until a new live actor appears or the player passes 40 cells of 16
            // pixels, that is x 640. If nothing has appeared by then, thirty more idle frames are
            // allowed.
            while (player.getPosX() < 40 * 16 && !spawned) {
                Phone.hold(Phone.RIGHT, 1);
                Phone.press(Phone.FIRE);
                spawned = alive() > before;
            }
            for (int i = 0; i < 30 && !spawned; i++) {
                Phone.frames(1);
                spawned = alive() > before;
            }
            if (!spawned) {
                throw new AssertionError("the spawner at cells 38..44 sent no enemies");
            }
            // the spawner is struck until it dies, and leaves the field
            EnemySpawner spawner = (EnemySpawner) LevelData.getInstance().spawners.elementAt(0);
            // Up to 60 rounds: the player steps right while more than 30 pixels from the spawner,
            // and fires each round.
            for (int i = 0; i < 60 && !spawner.isRemoved(); i++) {
                if (spawner.getPosX() - player.getPosX() > 30) {
                    Phone.hold(Phone.RIGHT, 1);
                }
                Phone.press(Phone.FIRE);
            }
            if (!spawner.isRemoved()) {
                throw new AssertionError("the spawner struck down stays: player x " + player.getPosX()
                        + ", spawner x " + spawner.getPosX());
            }
        }
    }
}
