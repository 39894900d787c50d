/*
 * One script step: a kind code, its arguments, the queue index of the following step (-1 for
 * none), target fields and int/boolean helpers.
 */
package game.script;

public final class Step
{
    public short kind, next;
    public int[] args;
    public int targetCategory, targetType, targetId;
    public boolean immediate;

    public Step()
    {
    }

    public Step(int kind)
    {
        this.kind = (short)kind;
    }

    public static int boolToInt(boolean value)
    {
        return value == true ? 1 : 0;
    }

    public static boolean intToBool(int value)
    {
        return value != 0;
    }
}
