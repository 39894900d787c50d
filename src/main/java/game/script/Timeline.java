package game.script;

import app.anim.StepAnimation;

public class Timeline
{
    private StepAnimation engine = new StepAnimation();
    private StepQueue queue;
    private short count;
    private boolean running;
    private int repeats;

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
        step.next = -1;

        if (count > 0)
            queue.getStep(count - 1).next = count;

        count++;
    }

    public void addCommand(int a, int b, int c, int d)
    {
        addStep(makeCommand(a, b, c, d));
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

        if (before.next < 0 || before.next >= sq.size())
        {
            sq.markFinished();
            return true;
        }

        sq.setIndex(before.next);
        return false;
    }

    private void runStep(Step s)
    {
        switch (s.kind)
        {
            case 1 -> runCommand(s);
            case 2 -> setRepeats(s);
        }
    }

    private boolean checkStep(Step s)
    {
        var done = false;

        switch (s.kind)
        {
            case 1 -> done = finishCommand(s);
            case 2 -> done = countRepeat(s);
        }

        return done;
    }

    public Step makeCommand(int a, int b, int c, int d)
    {
        var s = new Step();

        s.kind = 1;
        s.args = new int[4];

        s.args[0] = a;
        s.args[1] = b;
        s.args[2] = c;
        s.args[3] = d;

        return s;
    }

    private void runCommand(Step s)
    {
        int x = s.args[0];
        int y = s.args[1];
        int duration = s.args[2];
        int shift = s.args[3];

        engine.setParams(x, y, duration, shift);
        engine.start();
    }

    private boolean finishCommand(Step s)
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
        var s = new Step();

        s.kind = 2;
        s.args = new int[1];

        s.args[0] = frames;

        return s;
    }

    private void setRepeats(Step s)
    {
        repeats = s.args[0];
    }

    private boolean countRepeat(Step s)
    {
        var done = false;
        repeats--;

        if (repeats <= 0)
            done = true;

        return done;
    }
}
