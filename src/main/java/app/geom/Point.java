/*
 * Holds a mutable integer 2D point and changes it in place: offsets, an eight-case mirror and
 * axis-swap transform, and static distance helpers. x and y are public, so callers may also write
 * them directly; equals and hashCode both use the two coordinates.
 */
package app.geom;

import app.math.GeomMath;

public class Point
{

    public Point() {
        this(0, 0);
    }

    public Point(int x, int y)
    {
        setXY(x, y);
    }

    public void setXY(int newX, int newY)
    {
        x = newX;
        y = newY;
    }

    public void copyFrom(Point p)
    {
        x = p.x;
        y = p.y;
    }

    public void offset(int ox, int oy)
    {
        x += ox;
        y += oy;
    }

    /**
     * Codes 1-3 negate y, x or both; codes 4-7 swap the axes and then negate neither, the new x,
     * the new y or both. For example, (3,5) with code 5 becomes (-5,3), and 0 or any other code
     * leaves the point unchanged. The old x and y are read into locals first, so both new values
     * come from the unmoved point.
     */
    public void transform(int transform)
    {
        int newX = x;
        int newY = y;
        switch(transform)
        {
        case 1:
            newX = x;
            newY = -y;
            break;

        case 2:
            newX = -x;
            newY = y;
            break;

        case 3:
            newX = -x;
            newY = -y;
            break;

        case 4:
            newX = y;
            newY = x;
            break;

        case 5:
            newX = -y;
            newY = x;
            break;

        case 6:
            newX = y;
            newY = -x;
            break;

        case 7:
            newX = -y;
            newY = -x;
            break;

        case 0:
        default:
            newX = x;
            newY = y;
            break;
        }
        setXY(newX, newY);
    }

    /**
     * Uses int arithmetic, so a difference above 46340 on one axis overflows and wraps.
     */
    public static int squaredDistance(int x1, int y1, int x2, int y2)
    {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static int distance(int x1, int y1, int x2, int y2)
    {
        return (int)GeomMath.sqrt(squaredDistance(x1, y1, x2, y2));
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        Point other = (Point)obj;
        if(x != other.x)
            return false;
        return y == other.y;
    }

    public int hashCode()
    {
        return 31 * x + y;
    }

    public String toString()
    {
        return (new StringBuffer("(")).append(x).append(",").append(y).append(")").toString();
    }

    public int x;
    public int y;
}
