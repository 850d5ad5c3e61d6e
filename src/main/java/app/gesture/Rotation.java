package app.gesture;

/**
 * The view of one quad in degrees (yaw about z, pitch about x) and its zoom.
 */
public class Rotation {
    public float yaw;
    public float pitch;
    /**
     * 1 means no zoom. Yaw and pitch start at 0 degrees.
     */
    public float scale = 1;
}
