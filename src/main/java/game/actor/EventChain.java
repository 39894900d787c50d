package game.actor;

import game.EventQueue;
import game.GameStateManager;
import game.LevelData;
import game.script.Step;
import game.script.StepQueue;

import java.io.DataInputStream;
import java.io.IOException;

public class EventChain {

    private int startId;
    private int length;
    private int[] steps;
    private boolean[] repeats;
    private StepQueue chainState;

    public int getStartId() {
        return startId;
    }

    public void load(DataInputStream stream) throws IOException {
        startId = stream.readShort();
        length = stream.readShort();

        steps = new int[length];
        repeats = new boolean[length];
        for (int i = 0; i < length; i++) {
            steps[i] = stream.readShort();
            repeats[i] = stream.readBoolean();
        }
    }

    public boolean execute(int args) {
        boolean success = false;
        boolean allReady = true;

        chainState = new StepQueue(length);
        ActionReader step = null;

        for (int i = 0; i < length; i++) {
            step = LevelData.getInstance().findStepById(steps[i]);
            Step scene = step.getCommand();
            scene.immediate = repeats[i];

            if (i == length - 1) {
                scene.next = -1;
            } else {
                scene.next = (short) (i + 1);
            }

            chainState.setStep(i, scene);

            if (!step.isReady()) {
                allReady = false;
            }
        }

        EventQueue.getInstance().setQueue(chainState);

        GameStateManager.getInstance().setPhase((byte) 2);

        if (allReady) {
            EventQueue.getInstance().process();
        }

        return success;
    }
}
