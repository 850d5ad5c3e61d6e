package app.gesture;

/**
 * The fisheye lens of the current stream: camera matrix K (3x3, column-major for GL), the image
 * circle's center and radius in pixels, the frame size and the distortion coefficients.
 */
public class SceneState {
    /**
     * Nine floats hold K's three columns one after another, the order GL matrix uniforms take.
     */
    public float[] paramK = new float[9];
    public float centerX;
    public float centerY;
    public float radius;
    public float width = 1;
    public float height = 1;
    public float[] coefficients = new float[5];
}
