/*
 * Runs the use-item dialog for the focused cell of an ItemGrid. handleSelect() sets a prompt and a
 * state: state 1 asks for confirmation, and state 2 only acknowledges. handleAction() then reads
 * confirm and back presses in that state, and uses the item on confirm in state 1. checkFull() is
 * shared with ItemSlotView.
 */
package game.bag;

import game.EntityRegistry;
import game.GameManager;
import game.MainCanvas;
import game.actor2.Creature;
import game.data.PropType;

class ItemUseHandler extends InputState {
    private ItemGrid grid;
    private byte state;

    boolean handleSelect(ItemGrid grid) {
        this.grid = grid;
        ItemCell cell = grid.currentCell();
        PropType itemDef = EntityRegistry.getInstance().findPropType(cell.getKindId());
        if(cell.isEmpty()) {
            return false;
        }
        String tip = checkFull(itemDef);
        if(tip == null) {
            BagScreen.getInstance().setTipText("是否使用这个物品？");
            BagScreen.getInstance().setSoftKeys((byte)1, (byte)4);
            setState((byte)1);
        } else {
            BagScreen.getInstance().setTipText(tip);
            BagScreen.getInstance().setSoftKeys((byte)1, (byte)0);
            setState((byte)2);
        }
        // Runs after the full check, so a cooling item replaces whichever prompt was set with the
        // cooldown message and state 2. Every path returns false.
        if(!cell.isCooldownOver()) {
            BagScreen.getInstance().setTipText("物品冷却中");
            BagScreen.getInstance().setSoftKeys((byte)1, (byte)0);
            setState((byte)2);
            return false;
        }
        return false;
    }

    private void setState(byte state) {
        this.state = state;
    }

    void handleAction(ItemGrid grid) {
        switch(state) {
        case 1:
            if(MainCanvas.isConfirmPressed()) {
                useCurrent();
                BagScreen.getInstance().resetSelection();
                break;
            }
            if(MainCanvas.isBackPressed()) {
                BagScreen.getInstance().resetSelection();
            }
            break;
        case 2:
            if(MainCanvas.isConfirmPressed()) {
                BagScreen.getInstance().resetSelection();
            }
            break;
        }
    }

    private void useCurrent() {
        grid.currentCell().use();
    }

    /**
     * Returns a message for kind 3 at full health or kind 5 at full mana, else null; other kinds
     * get null.
     */
    static String checkFull(PropType itemDef) {
        Creature player = GameManager.getInstance().player;
        String tip = null;
        switch(itemDef.kind) {
        case 3:
            if(player.health.isAtLimit())
                tip = "您的血量是满的！";
            break;
        case 5:
            if(player.mana.isAtLimit())
                tip = "您的法力是满的！";
            break;
        }
        return tip;
    }
}
