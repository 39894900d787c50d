/*
 * FirstBoss variant that splits: as the original leaves state 8 with no live copies, it adds a
 * copy at its own position with the same health limit and full health. Copies do not advance the
 * boss progress when their actions end.
 */
package game.actor2;

import game.GameManager;
import game.data.BossType;

/**
 * ThirdBoss - 第三个首领, 会分身
 */
public class ThirdBoss extends FirstBoss {
    public int countdown = -1;

    protected BossType findDef(int id) {
        return GameManager.getInstance().findBoss3Type(id);
    }

    public void onActionEnd() {
        if (!isCopy) {
            super.onActionEnd();
        }
    }

    private void splitSelf() {
        Character copy = GameManager.getInstance().createBossCopy(this);
        copy.setPos(getPosX(), getPosY());
        // The copy takes the limit first, so reset fills it to that limit.
        copy.health.setLimit(health.getLimit());
        copy.health.reset();
        GameManager.getInstance().addBossCopy(copy);
    }

    public void onUpdate() {
        // The split happens before super.onUpdate changes state 8 to 1. The size check allows no
        // new copy while any copy is still alive.
        if (currentState.type == 8 && !isCopy && GameManager.getInstance().bossCopies.size() == 0) {
            splitSelf();
        }
        super.onUpdate();
    }
}
