package game.effects.grid;

/**
 * Steps a one dimensional position through a list of frames.
 *
 * Each frame is an integer pair: the type (1 counts up,
 * 2 counts down) and the number of steps it lasts.
 */

public class FrameSequence
{
    private int[][] frames;
    private int frameIndex, repeatCount;
    private boolean frameDone;
    /**
     * Starts done so update() does nothing until restart().
     */
    private boolean done = true;
    private int position, spanEnd;

    public void setFrames(int[][] value)
    {
        frames = value;
    }

    /**
     * Rewinds the animations and lets update() do the animation.
     * Call this method once before the update() loop.
     */

    public void restart()
    {
        // setFrames() or a play method must have run before the first update(), which reads
        // frames.
        beginFrame(0);
        setDone(false);
    }

    /**
     * Counts the position up to the given value, which getSpanEnd() returns.
     * @param value Upper end of the animation as a number.
     */

    public void playForward(int value)
    {
        int[][] sequence = new int[1][2];
        sequence[0][0] = 1;
        sequence[0][1] = value;
        setFrames(sequence);
        restart();
    }

    /**
     * Same as playForward(), except that the position counts
     * down from the given value to 0.
     */

    public void playReverse(int value)
    {
        int[][] sequence = new int[1][2];
        sequence[0][0] = 2;
        sequence[0][1] = value;
        setFrames(sequence);
        restart();
    }

    public void update()
    {
        if (isDone())
            return;

        stepFrame();

        if (isFrameDone())
            advanceFrame();
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * Stays 0 until the first frame has stepped.
     */
    public int getSpanEnd()
    {
        return spanEnd;
    }

    private void beginFrame(int index)
    {
        frameIndex = index;
        repeatCount = 0;
        setFrameDone(false);
    }
    
    private int frameType()
    {
    	return frames[frameIndex][0];
    }
    
    private int frameValue()
    {
    	return frames[frameIndex][1];    	
    }
    
    private int currentIndex()
    {
    	return frameIndex;
    }
    
    private int frameCount()
    {
    	return frames.length;    	
    }

    private void advanceFrame()
    {
        int current = currentIndex();
        current++;

        // Past the last frame the sequence is marked done, and position keeps its last value.
        if (current >= frameCount())
        {
            current = frameCount() - 1;
            setDone(true);
        }
        else
        {
            beginFrame(current);
        }
    }

    private void stepFrame()
    {
        // repeatCount runs from 1 to frameValue. The next call clamps it, ends the frame and
        // leaves position unchanged, so playForward(3) yields 1, 2, 3 and needs a fourth update()
        // to finish.
        repeatCount++;

        if (repeatCount > frameValue())
        {
            repeatCount = frameValue();
            setFrameDone(true);
            return;
        }

        // Other frame types count steps without changing position or spanEnd.
        switch (frameType())
        {
            case 1 ->
            {
                spanEnd = frameValue();
                position = repeatCount;
            }

            case 2 ->
            {
                spanEnd = frameValue();
                // Counts down from value - 1 to 0: playReverse(3) gives 2, 1, 0.
                position = spanEnd - repeatCount;
            }
        }
    }

    private void setFrameDone(boolean value)
    {
        frameDone = value;
    }

    private boolean isFrameDone()
    {
        return frameDone;
    }

    private void setDone(boolean value)
    {
        done = value;
    }

    public boolean isDone()
    {
        return done;
    }
}
