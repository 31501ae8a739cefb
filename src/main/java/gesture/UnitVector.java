/*
 * An immutable 2D direction that keeps the vector's length and its normalized components, using
 * screen axes where UP has negative y. Vectors with a length of 0.1 or less get zero components
 * instead of being divided.
 */
package gesture;

public final class UnitVector {

    public static final UnitVector LEFT;
    public static final UnitVector RIGHT;
    public static final UnitVector UP;
    public static final UnitVector DOWN;
    public static final UnitVector UP_RIGHT;
    public static final UnitVector DOWN_RIGHT;
    public static final UnitVector UP_LEFT;
    public static final UnitVector DOWN_LEFT;
    public static final UnitVector ZERO;

    static {
        LEFT = new UnitVector(-1, 0);
        RIGHT = new UnitVector(1, 0);
        UP = new UnitVector(0, -1);
        DOWN = new UnitVector(0, 1);
        UP_RIGHT = new UnitVector(1, -1);
        DOWN_RIGHT = new UnitVector(1, 1);
        UP_LEFT = new UnitVector(-1, -1);
        DOWN_LEFT = new UnitVector(-1, 1);
        ZERO = new UnitVector(0, 0);
    }

    public final double length;
    public final double unitX;
    public final double unitY;

    public UnitVector(double x, double y) {

        length = Math.hypot(x, y);
        // For example, (3, 4) has length 5 and unit (0.6, 0.8). (0.05, 0.05) has a length of about
        // 0.071, so both components become 0 while length keeps 0.071. The diagonal constants
        // normalize to about 0.707 per axis.
        int s = length > 0.1 ? 1 : 0;
        unitX = s != 0 ? x / length : 0.0;
        unitY = s != 0 ? y / length : 0.0;
    }
}
