package app.math;

/**
 * Two-dimensional vector of fixed values (see FixedMath); angles are fixed degrees, +y points down.
 */
public class FixedVector {

    public long x;

    public long y;

    /**
     * The unit vector for the angle is scaled by length, for example length 2.0 at 0 degrees gives
     * (2.0, 0).
     */
    public static FixedVector create(long length, long angle) {
        FixedVector vector = new FixedVector();
        vector.setDirection(angle);
        vector.x = FixedMath.multiply(vector.x, length);
        vector.y = FixedMath.multiply(vector.y, length);
        return vector;
    }

    public void set(long x, long y) {
        this.x = x;
        this.y = y;
    }

    /** Sets this vector to the unit vector pointing along the angle. */
    public void setDirection(long angle) {
        // Only the whole degrees of the angle are used for the table lookup.
        long index = Trig.angleIndex((int) FixedMath.toInt(angle));
        x = Trig.cosFixed(index);
        y = Trig.sinFixed(index);
    }

    public void normalize() {
        long length = FixedMath.sqrt(FixedMath.multiply(x, x) + FixedMath.multiply(y, y));
        // A zero vector has no direction and is left unchanged rather than dividing by zero.
        if (length == 0L) {
            return;
        }
        x = FixedMath.divide(x, length);
        y = FixedMath.divide(y, length);
    }
}
