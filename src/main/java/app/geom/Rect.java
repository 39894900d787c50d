/*
 * Keeps an integer rectangle as public left, top, width and height, and works on it in place: hit
 * tests, overlap, mirroring, and thin rectangles along or just outside its edges. Containment
 * counts all four edges as inside, so a width-10 rectangle spans 11 columns, and the one-off edge
 * copies are placed to match that. Results such as the intersection and the edge copies are
 * written into a Rect the caller supplies rather than returned as new objects.
 */
package app.geom;

import app.core.GameUtils;
import app.math.GeomMath;

public class Rect
{

    public Rect() {
        this(0, 0, 0, 0);
    }

    public Rect(int left, int top, int width, int height)
    {
        setBounds(left, top, width, height);
    }
    
    /**
     * Orders each pair of corners so width and height come out non-negative; for example, (10,2)
     * and (4,8) give left 4, top 2, width 6 and height 6.
     */
    public static Rect fromCorners(int x1, int y1, int x2, int y2)
    {
        int l, t, w, h;
        if(x2 >= x1)
        {
            l = x1;
            w = x2 - x1;
        } else
        {
            l = x2;
            w = x1 - x2;
        }
        if(y2 >= y1)
        {
            t = y1;
            h = y2 - y1;
        } else
        {
            t = y2;
            h = y1 - y2;
        }
        return new Rect(l, t, w, h);
    }

    public Rect(Rect r)
    {
        this(r.x, r.y, r.width, r.height);
    }

    public void setPosition(int newLeft, int newTop)
    {
        x = newLeft;
        y = newTop;
    }

    public void setDimensions(int newWidth, int newHeight)
    {
        width = newWidth;
        height = newHeight;
    }

    public void setBounds(int newLeft, int newTop, int newWidth, int newHeight)
    {
        x = newLeft;
        y = newTop;
        width = newWidth;
        height = newHeight;
    }

    public void copyBoundsFrom(Rect r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public int getX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void translate(int ox, int oy)
    {
        x += ox;
        y += oy;
    }

    public boolean contains(int px, int py)
    {
        return rectContains(px, py, x, y, width, height);
    }

    /**
     * The far edges left+width and top+height both count as inside, so (0,0,10,10) contains
     * (10,10).
     */
    public static boolean rectContains(int px, int py, int left, int top, int width, int height)
    {
        if(px >= left && px <= left + width && py >= top && py <= top + height)
            return true;
        return false;
    }

    public boolean intersects(Rect r)
    {
        return GameUtils.rectsIntersect(x, y, width, height, r.x, r.y, r.width, r.height);
    }

    /**
     * All four values are computed before the output is written, so the output may be this
     * rectangle or r. When there is no overlap the size comes out negative: (0,0,4,4) with
     * (6,0,4,4) yields width -2, which isNegative reports. (0,0,10,10) with (5,5,10,10) yields
     * (5,5,5,5).
     */
    public void intersection(Rect r, Rect intersection)
    {
        int l = GeomMath.max(x, r.x);
        int t = GeomMath.max(y, r.y);
        int right = GeomMath.min(x + width, r.x + r.width);
        int bottom = GeomMath.min(y + height, r.y + r.height);
        intersection.setBounds(l, t, right - l, bottom - t);
    }

    /**
     * Applies the same codes as Point.transform to the whole area and negates the far edge, so
     * left and top stay the minimum corner. For example, (2,3,4,5) with code 2 becomes (-6,3,4,5),
     * which covers -6 to -2. Codes 4-7 also swap width and height; 0 and unknown codes return with
     * the rectangle unchanged.
     */
    public void transform(int transform)
    {
        int newLeft, newTop, newWidth, newHeight;
        switch(transform)
        {
        case 1:
            newLeft = x;
            newTop = -(y + height);
            newWidth = width;
            newHeight = height;
            break;

        case 2:
            newLeft = -(x + width);
            newTop = y;
            newWidth = width;
            newHeight = height;
            break;

        case 3:
            newLeft = -(x + width);
            newTop = -(y + height);
            newWidth = width;
            newHeight = height;
            break;

        case 4:
            newLeft = y;
            newTop = x;
            newWidth = height;
            newHeight = width;
            break;

        case 5:
            newLeft = -(y + height);
            newTop = x;
            newWidth = height;
            newHeight = width;
            break;

        case 6:
            newLeft = y;
            newTop = -(x + width);
            newWidth = height;
            newHeight = width;
            break;

        case 7:
            newLeft = -(y + height);
            newTop = -(x + width);
            newWidth = height;
            newHeight = width;
            break;

        case 0:
        default:
            return;
        }
        setBounds(newLeft, newTop, newWidth, newHeight);
    }

    public boolean isNegative()
    {
        if(width >= 0 && height >= 0)
            return false;
        return true;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        Rect other = (Rect)obj;
        if(x != other.x)
            return false;
        if(y != other.y)
            return false;
        if(width != other.width)
            return false;
        return height == other.height;
    }

    public int getCenterX()
    {
        // The shift halves the width and rounds down, so width 7 gives x+3.
        return x + (width >> 1);
    }

    public int getCenterY()
    {
        return y + (height >> 1);
    }

    public String toString()
    {
        return (new StringBuffer("(")).append(x).append(",").append(y).append(",").append(width).append(",").append(height).append(")").toString();
    }

    public void copyTopEdge(Rect output) {
        output.setBounds(x, y, width, 0);
    }

    public void copyBottomEdge(Rect output) {
        output.setBounds(x, y + height, width, 0);
    }

    public void copyLeftEdge(Rect output) {
        output.setBounds(x, y, 0, height);
    }

    public void copyRightEdge(Rect output) {
        output.setBounds(x + width, y, 0, height);
    }

    /**
     * Gives a zero-height strip one row above the top edge. Because contains includes the edge
     * rows, y-1 here and y+height+1 in copyBelow are the first rows outside.
     */
    public void copyAbove(Rect output) {
        output.setBounds(x, y - 1, width, 0);
    }

    public void copyBelow(Rect output) {
        output.setBounds(x, y + height + 1, width, 0);
    }

    public void copyLeft(Rect output) {
        output.setBounds(x - 1, y, 0, height);
    }

    public void copyRight(Rect output) {
        output.setBounds(x + width + 1, y, 0, height);
    }

    public int x;
    public int y;
    public int width;
    public int height;
}
