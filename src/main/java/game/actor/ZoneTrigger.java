/*
 * Watches the player against a zone covering its first two anchors and checks its level flag when
 * the player enters. Enter converts the anchors with no offset, fits the collider to them and
 * copies that rectangle into the shared zone. Actions enable, disable or toggle its logic, and
 * because update skips tick while logic is disabled, a disabled trigger stops watching the zone.
 */
package game.actor;

import game.GameManager;
import game.LevelData;
import game.actor2.Creature;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a trigger when the player enters its zone.
 */
public class ZoneTrigger extends MapObject {

    private short triggerId;
    private short zoneId;  // Trigger zone id
    private ZoneBounds zone;            // Trigger area

    public ZoneTrigger() {
        this.typeId = 12;
        this.updateMode = 0;
    }

    public void load(DataInputStream stream) throws Exception {
        super.load(stream);

        triggerId = stream.readShort();
        zoneId = stream.readShort();
    }

    public void enter() {
        alignPoints(20);
        // Anchors at (32, 48) and (64, 48) with 16 pixel cells give a 48 by 16 area starting at
        // (32, 48).
        fitAreaToPoints(0, 0);

        zone = LevelData.getInstance().getOrCreateZone(zoneId);
        zone.setRect(collider.getRect());
    }

    protected void tick() {
        Creature player = GameManager.getInstance().player;
        if (!player.isActive()) {
            return;
        }

        // Fires only on entry; the zone is marked outside again only after the player leaves, so
        // standing inside does not repeat it.
        if (zone.isEntering(player)) {
            zone.markInside();
            LevelData.getInstance().isFlagSet(triggerId);
        } else if (zone.hasLeft(player)) {
            zone.markOutside();
        }
    }

    /**
     * 1 enables, 2 disables and 3 toggles; other values return false.
     */
    public boolean handleAction(int action) {
        return applyMode(action);
    }

    public void paint(Graphics graphics) {
        // Hidden object
    }
}
