/*
 * Holds a mutable width and height pair; the no-argument constructor leaves both at zero, and
 * toString prints, for example, "320 x 240".
 */
package app.geom;

public class Size {

    public int width;
    public int height;

    public Size() {
    }

    public Size(int w, int h) {
        setSize(w, h);
    }

    public void setSize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
    }

    public String toString() {
        return (new StringBuffer(String.valueOf(width))).append(" x ").append(height).toString();
    }

}
