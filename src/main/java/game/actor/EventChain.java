/*
 * Loads a chain of script steps and runs them as one queue: load reads an id, a count, then a step
 * id and an immediate flag for each entry. Execute looks up each step's reader, builds a new
 * StepQueue whose steps link to the next index with -1 on the last, and hands it to the
 * ScriptRunner. The game phase is set to 2, and the queue is processed at once only when every
 * reader reports ready.
 */
package game.actor;

import game.ScriptRunner;
import game.GameStateManager;
import game.LevelData;
import game.script.Step;
import game.script.StepQueue;

import java.io.DataInputStream;
import java.io.IOException;

public class EventChain {

    private int id;
    private int length;
    private int[] stepIds;
    private boolean[] repeats;
    private StepQueue queue;

    public int getId() {
        return id;
    }

    public void load(DataInputStream stream) throws IOException {
        id = stream.readShort();
        length = stream.readShort();

        stepIds = new int[length];
        repeats = new boolean[length];
        for (int i = 0; i < length; i++) {
            stepIds[i] = stream.readShort();
            repeats[i] = stream.readBoolean();
        }
    }

    public boolean execute(int args) {
        boolean success = false;
        boolean allReady = true;

        // A new queue is built on every call, so repeated executions never share step links.
        queue = new StepQueue(length);
        ActionReader reader = null;

        for (int i = 0; i < length; i++) {
            reader = LevelData.getInstance().findStepById(stepIds[i]);
            Step step = reader.getCommand();
            step.immediate = repeats[i];

            // Links form a straight chain: with three steps, next values are 1, 2 and -1.
            if (i == length - 1) {
                step.next = -1;
            } else {
                step.next = (short) (i + 1);
            }

            queue.setStep(i, step);

            if (!reader.isReady()) {
                allReady = false;
            }
        }

        ScriptRunner.getInstance().setQueue(queue);

        GameStateManager.getInstance().setPhase((byte) 2);

        // If any reader was not ready the queue is left set but unprocessed.
        if (allReady) {
            ScriptRunner.getInstance().process();
        }

        return success;
    }
}
