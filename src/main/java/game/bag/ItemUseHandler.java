package game.bag;

import game.EntityRegistry;
import game.GameManager;
import game.MainCanvas;
import game.actor2.Creature;
import game.data.ConfigRecord;

class ItemUseHandler extends InputState {
    private ItemGrid grid;
    private byte state;

    boolean handleSelect(ItemGrid grid) {
        this.grid = grid;
        ItemCell cell = grid.currentCell();
        ConfigRecord itemDef = EntityRegistry.getInstance().findItemDefById(cell.getKindId());
        if(cell.isEmpty()) {
            return false;
        }
        String s = checkFull(itemDef);
        if(s == null) {
            BagScreen.getInstance().setTipText("是否使用这个物品？");
            BagScreen.getInstance().setValues((byte)1, (byte)4);
            setState((byte)1);
        } else {
            BagScreen.getInstance().setTipText(s);
            BagScreen.getInstance().setValues((byte)1, (byte)0);
            setState((byte)2);
        }
        if(!cell.isCoolingDown()) {
            BagScreen.getInstance().setTipText("物品冷却中");
            BagScreen.getInstance().setValues((byte)1, (byte)0);
            setState((byte)2);
            return false;
        }
        return false;
    }

    private void setState(byte s) {
        this.state = s;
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

    static String checkFull(ConfigRecord itemDef) {
        Creature player = GameManager.getInstance().player;
        String s = null;
        switch(itemDef.kind) {
        case 3:
            if(player.health.isAtLimit())
                s = "您的血量是满的！";
            break;
        case 5:
            if(player.mana.isAtLimit())
                s = "您的法力是满的！";
            break;
        }
        return s;
    }
}
