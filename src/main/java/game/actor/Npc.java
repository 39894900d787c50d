/*
 * Shows a dialogue when it receives action 1, using confirm and cancel key settings read after the
 * base object data. On enter, an Npc with no view stays unplaced. Otherwise it aligns its anchors
 * to the bottom center of their cells, moves to the current anchor and takes its body from the
 * frame named by targetIndex. Every state shows the same frame, and showDialogue configures both
 * keys before opening the dialogue screen.
 */
package game.actor;

import game.GameStateManager;
import game.ui.DialogBox;

import java.io.DataInputStream;

/**
 * Map object that opens a dialogue box with its confirm and cancel keys.
 */
public class Npc extends MapObject {

    private short dialogueId;   // Dialogue entry id
    private boolean showConfirm;
    private byte confirmIcon;
    private short confirmScript;
    private boolean showCancel;
    private byte cancelIcon;
    private short cancelScript;

    public Npc() {
        this.typeId = 23;
        this.updateMode = 0;
    }

    public void load(DataInputStream stream) throws Exception {
        super.load(stream);

        dialogueId = stream.readShort();
        showConfirm = stream.readBoolean();
        confirmIcon = stream.readByte();
        confirmScript = stream.readShort();
        showCancel = stream.readBoolean();
        cancelIcon = stream.readByte();
        cancelScript = stream.readShort();
    }

    public void enter() {
        if (view == null) {
            return;
        }

        // Value 33 picks horizontal center and bottom, so with 16x16 cells each anchor shifts by
        // (8, 16) after tile conversion.
        alignPoints(33);
        moveToCurrentPoint();
        setStateKeepDirection((byte) 1);
        // targetIndex holds the loaded value minus one.
        setBodyFromFrame(targetIndex);
    }

    protected void applyState(byte mode, byte phase) {
        if (view == null) {
            return;
        }

        // The mode is ignored; the view always shows frame baseIndex - 1.
        view.setIndex(toFrame(0));
    }

    public void showDialogue() {
        DialogBox dialogBox = GameStateManager.getInstance().dialogBox;
        // Mode 2 is used when neither key is shown, mode 1 when at least one is.
        byte mode = (byte) (!showConfirm && !showCancel ? 2 : 1);

        dialogBox.setConfirmKey(showConfirm, confirmIcon, confirmScript);
        dialogBox.setCancelKey(showCancel, cancelIcon, cancelScript);

        dialogBox.enterScreen(dialogueId, mode);
    }

    /**
     * Only action 1 is handled, and it always succeeds; other values return false so a trigger
     * does not count a use.
     */
    public boolean handleAction(int action) {
        boolean success = false;

        switch (action) {
            case 1:
                showDialogue();
                success = true;
                break;
        }

        return success;
    }
}
