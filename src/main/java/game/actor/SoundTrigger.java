package game.actor;

import game.GameStateManager;
import game.ui.ActionPanel;

import java.io.DataInputStream;

/**
 * Map sound emitter.
 */
public class SoundTrigger extends MapObject {

    private short soundId;      // Audio id
    private boolean loop2;
    private byte volume;
    private short fadeIn;
    private boolean fadeOut;
    private byte pan;
    private short duration;

    public SoundTrigger() {
        this.typeId = 23;
        this.updateMode = 0;
    }

    public void load(DataInputStream stream) throws Exception {
        super.load(stream);

        soundId = stream.readShort();
        loop2 = stream.readBoolean();
        volume = stream.readByte();
        fadeIn = stream.readShort();
        fadeOut = stream.readBoolean();
        pan = stream.readByte();
        duration = stream.readShort();
    }

    public void enter() {
        if (view == null) {
            return;
        }

        alignPoints(33);
        moveToCurrentPoint();
        setSubStateKeep((byte) 1);
        setBodyFromFrame(targetIndex);
    }

    protected void applyState(byte mode, byte phase) {
        if (view == null) {
            return;
        }

        view.setIndex(toFrame(0));
    }

    public void playSound() {
        ActionPanel actionPanel = GameStateManager.getInstance().actionPanel;
        byte type = (byte) (!loop2 && !fadeOut ? 2 : 1);

        actionPanel.setConfirmKey(loop2, volume, fadeIn);
        actionPanel.setCancelKey(fadeOut, pan, duration);

        actionPanel.enterScreen(soundId, type);
    }

    public boolean handleAction(int args) {
        boolean success = false;

        switch (args) {
            case 1:
                playSound();
                success = true;
                break;
        }

        return success;
    }
}
