/*
 * Holds a fixed-capacity array of steps, with a cursor index and a state byte read by Timeline.
 * markWaiting sets the state to 1, and markFinished sets it to 2.
 */
package game.script;

public class StepQueue
{
    private Step[] steps;
    private int index;
    private byte state;

    public StepQueue(int capacity)
    {
        steps = new Step[capacity];
    }

    public void setStep(int at, Step step)
    {
        steps[at] = step;
    }

    public Step getStep(int index)
    {
        return steps[index];
    }

    public Step getCurrent()
    {
        return steps[index];
    }

    /**
     * Moving the cursor resets the state to 0, so the new step is started on the next execute.
     */
    public void setIndex(int value)
    {
        index = value;
        state = 0;
    }

    public void markWaiting()
    {
        state = 1;
    }

    public void markFinished()
    {
        state = 2;
    }

    public byte getState()
    {
        return state;
    }

    public int size()
    {
        return steps.length;
    }
}
