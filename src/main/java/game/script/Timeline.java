/*
 * Runs a chain of steps, one check per update. Command steps drive the StepAnimation engine from a
 * start to an end value, and delay steps wait a number of updates. The calls go in this order:
 * init, then addCommand or addDelay to append and link steps, then start, then update each frame
 * until isRunning is false. execute reads the queue state: 0 starts the step and sets waiting, and
 * 1 checks it on each update until it completes.
 */
package game.script;

import app.anim.StepAnimation;

public class Timeline
{
    private StepAnimation engine = new StepAnimation();
    private StepQueue queue;
    private short count;
    private boolean running;
    private int delayLeft;

    public void init(int capacity)
    {
        queue = new StepQueue(capacity);
        count = 0;
    }

    public void start()
    {
        queue.setIndex(0);
        running = true;
    }

    private void addStep(Step step)
    {
        queue.setStep(count, step);
        // Each new step is last, and the step before it is linked forward to it.
        step.next = -1;

        if (count > 0)
            queue.getStep(count - 1).next = count;

        count++;
    }

    public void addCommand(int start, int end, int speed, int acceleration)
    {
        addStep(makeCommand(start, end, speed, acceleration));
    }

    public void addDelay(int frames)
    {
        addStep(makeDelay(frames));
    }

    public void update()
    {
        if (running == false)
            return;

        if (execute(queue))
            running = false;
    }

    public boolean isRunning()
    {
        return running;
    }

    public StepAnimation getEngine()
    {
        return engine;
    }

    /**
     * Runs the current step and moves on to the linked one once it is done.
     * Returns true when there is no further step.
     */

    private boolean execute(StepQueue sq)
    {
        if (sq == null)
            return true;

        byte state = sq.getState();

        Step before = sq.getCurrent();

        // state was read before markWaiting, so a newly started step is first checked on the
        // following update.
        if (state == 0)
        {
            runStep(before);
            sq.markWaiting();
        }

        var advance = false;

        if (state == 1)
            advance = checkStep(before);

        Step current = sq.getCurrent();

        if (before.kind != current.kind)
            return false;

        if (advance == false)
            return false;

        // The last step's next stays -1, which ends the run.
        if (before.next < 0 || before.next >= sq.size())
        {
            sq.markFinished();
            return true;
        }

        sq.setIndex(before.next);
        return false;
    }

    private void runStep(Step step)
    {
        switch (step.kind)
        {
            case 1 -> runCommand(step);
            case 2 -> startDelay(step);
        }
    }

    private boolean checkStep(Step step)
    {
        var done = false;

        switch (step.kind)
        {
            case 1 -> done = finishCommand(step);
            case 2 -> done = countDelay(step);
        }

        return done;
    }

    public Step makeCommand(int start, int end, int speed, int acceleration)
    {
        var step = new Step();

        step.kind = 1;
        step.args = new int[4];

        step.args[0] = start;
        step.args[1] = end;
        step.args[2] = speed;
        step.args[3] = acceleration;

        return step;
    }

    /**
     * args hold start, end, speed and acceleration, in the order makeCommand stores them.
     */
    private void runCommand(Step step)
    {
        int start = step.args[0];
        int end = step.args[1];
        int speed = step.args[2];
        int acceleration = step.args[3];

        engine.setParams(start, end, speed, acceleration);
        engine.start();
    }

    /**
     * Reports done only on the update in which engine.update() stops the engine.
     */
    private boolean finishCommand(Step step)
    {
        var done = false;

        if (engine.isRunning())
        {
            engine.update();

            if (engine.isRunning() == false)
                done = true;
        }

        return done;
    }

    public Step makeDelay(int frames)
    {
        var step = new Step();

        step.kind = 2;
        step.args = new int[1];

        step.args[0] = frames;

        return step;
    }

    private void startDelay(Step step)
    {
        delayLeft = step.args[0];
    }

    /**
     * A delay of 3 counts 2, 1, 0 on its checks, so it ends on the third check, four updates after
     * it started. Values of 0 or 1 end on the first check.
     */
    private boolean countDelay(Step step)
    {
        var done = false;
        delayLeft--;

        if (delayLeft <= 0)
            done = true;

        return done;
    }
}
