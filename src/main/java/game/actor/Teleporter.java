package game.actor;

import game.GameManager;
import game.LevelData;
import game.actor2.Creature;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Map teleport link.
 */
public class Teleporter extends MapObject {

    private short targetMap;
    private short targetPoint;  // Trigger zone id
    private ZoneBounds zone;            // Teleport trigger area

    public Teleporter() {
        this.typeId = 12;
        this.state2 = 0;
    }

    public void load(DataInputStream stream) throws Exception {
        super.load(stream);

        targetMap = stream.readShort();
        targetPoint = stream.readShort();
    }

    public void enter() {
        playAnim(20);
        focusCamera(0, 0);

        zone = LevelData.getInstance().getOrCreateZone(targetPoint);
        zone.setRect(collider.getRect());
    }

    protected void tick() {
        Creature player = GameManager.getInstance().player;
        if (!player.isActive()) {
            return;
        }

        if (zone.collides(player)) {
            zone.pause();
            LevelData.getInstance().isFlagSet(targetMap);
        } else if (zone.isBlocked(player)) {
            zone.resume();
        }
    }

    public boolean handleAction(int args) {
        return applyMode(args);
    }

    public void paint(Graphics graphics) {
        // Hidden object
    }
}
