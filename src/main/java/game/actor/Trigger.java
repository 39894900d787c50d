/*
 * Holds a list of bindings, each a target type, target id and action value, plus a use limit.
 * Bindings come from the stream or, through create, as one binding. While uses remain, evaluate
 * sends each binding in turn: type 51 runs the EventChain with that id, any other type goes to the
 * map object found by type and id through handleAction, with a sound on success. A call in which
 * at least one binding succeeds uses up one use.
 */
package game.actor;

import game.LevelData;

import java.io.DataInputStream;
import java.io.IOException;

public class Trigger {

    public short id;
    /**
     * -1 means unlimited, 0 or less means spent, and a positive value counts the uses left.
     */
    public short remaining;
    public short count;
    public short[] types;
    public short[] targets;
    public byte[] values;

    /**
     * Create a trigger with one action binding.
     */
    public static Trigger create(short triggerId, short targetType, short targetId, byte actionArgument, short limit) {
        Trigger trigger = new Trigger();

        trigger.id = triggerId;
        trigger.remaining = limit;
        trigger.count = 1;

        trigger.types = new short[1];
        trigger.targets = new short[1];
        trigger.values = new byte[1];

        trigger.types[0] = targetType;
        trigger.targets[0] = targetId;
        trigger.values[0] = actionArgument;

        return trigger;
    }

    public void load(DataInputStream stream) throws IOException {
        id = stream.readShort();
        remaining = stream.readShort();
        count = stream.readShort();

        types = new short[count];
        targets = new short[count];
        values = new byte[count];

        for (int i = 0; i < count; i++) {
            types[i] = stream.readShort();
            targets[i] = stream.readShort();
            values[i] = stream.readByte();
        }
    }

    public boolean evaluate() {
        boolean success = false;

        if (isActive()) {
            for (int i = 0; i < count; i++) {
                // Type 51 selects event chains instead of map objects; the binding's value goes to
                // the chain as its argument.
                if (types[i] == 51) {
                    EventChain event = LevelData.getInstance().findChainById(targets[i]);
                    if (event != null) {
                        success |= event.execute(values[i]);
                    }
                } else {
                    MapObject targetObj = LevelData.getInstance().findObjectByType(types[i], targets[i]);

                    if (targetObj != null) {
                        // A missing target is skipped; the sound plays only for targets that
                        // report handling the action.
                        boolean handled = targetObj.handleAction(values[i]);

                        success |= handled;
                        if (handled) {
                            LevelData.getInstance().playSound(targetObj, values[i]);
                        }
                    }
                }
            }

            // One use per call no matter how many bindings succeeded; a call in which nothing
            // succeeds costs nothing.
            if (success) {
                consumeUse();
            }
        }

        return success;
    }

    public boolean isActive() {
        // remaining 2 stays active, 0 is inactive, and -1 is always active.
        if (remaining != -1 && remaining <= 0) {
            return false;
        }

        return true;
    }

    public void consumeUse() {
        // Only positive counts decrease, so an unlimited -1 is never changed.
        if (remaining > 0) {
            remaining--;
        }
    }
}
