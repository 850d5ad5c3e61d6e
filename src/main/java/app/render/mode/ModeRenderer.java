package app.render.mode;

import android.content.Context;
import android.opengl.Matrix;
import android.widget.Scroller;

import app.gesture.SceneState;

/**
 * One view mode of the camera picture: the gesture state the modes share, the transform they draw
 * with, and the calls the camera view makes on the mode in use.
 */
public abstract class ModeRenderer {

    /**
     * Subclasses implement the on* handlers. The camera view calls scroll, scale, fling and
     * scaleEnd, which forward to them.
     */
    protected final Context context;
    protected final MatrixState matrix = new MatrixState();
    protected final Scroller flingScroller;
    protected int width;
    protected int height;
    protected float offset;
    protected float progress;
    protected float zoom = 1;
    protected float lastScrollX;
    protected boolean animating;

    public ModeRenderer(Context context) {
        this.context = context;
        this.flingScroller = new Scroller(context);
    }

    public abstract void draw(int texture, int width, int height, SceneState state);

    public abstract boolean onScroll(float dx, float dy, float x, float y);

    public abstract boolean onScale(float focusX, float focusY, float scale);

    public abstract void onFling(float vX, float vY, float x, float y);

    /**
     * Returns offset, progress and zoom to their starting values and all three matrices to
     * identity. animating, lastScrollX and the fling scroller are left as they are.
     */
    public void reset() {
        offset = 0;
        progress = 0;
        zoom = 1;
        matrix.reset();
    }

    /**
     * Does nothing here. scaleEnd calls it, so a mode that snaps back after a pinch overrides
     * this.
     */
    public void startSnapAnimation() {
    }

    public void setAutoMotion(boolean autoMotion) {
        animating = autoMotion;
    }

    public boolean scroll(float dx, float dy, float x, float y) {
        return onScroll(dx, dy, x, y);
    }

    public void fling(float vX, float vY, float x, float y) {
        onFling(vX, vY, x, y);
    }

    public boolean scale(float focusX, float focusY, float scale) {
        return onScale(focusX, focusY, scale);
    }

    public void scaleEnd() {
        startSnapAnimation();
    }

    /**
     * Projection (ortho or frustum), camera (lookAt) and model transform; getMatrix gives their
     * product for the shader.
     */
    public static class MatrixState {
        /**
         * The arrays are reused so getMatrix allocates nothing per frame. Callers get the same mvp
         * array each time and must not keep or write into it.
         */
        private final float[] projection = new float[16];
        private final float[] view = new float[16];
        private final float[] model = new float[16];
        private final float[] temp = new float[16];
        private final float[] mvp = new float[16];

        public MatrixState() {
            reset();
        }

        public void reset() {
            Matrix.setIdentityM(projection, 0);
            Matrix.setIdentityM(view, 0);
            Matrix.setIdentityM(model, 0);
        }

        /**
         * Resets only the model. Projection and camera stay.
         */
        public void loadIdentity() {
            Matrix.setIdentityM(model, 0);
        }

        public void ortho(float left, float right, float bottom, float top, float near, float far) {
            Matrix.orthoM(projection, 0, left, right, bottom, top, near, far);
        }

        public void frustum(float left, float right, float bottom, float top, float near, float far) {
            Matrix.frustumM(projection, 0, left, right, bottom, top, near, far);
        }

        public void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                           float upX, float upY, float upZ) {
            Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        }

        /**
         * rotate and scale post-multiply the model, so the last call made is the first applied to
         * a vertex.
         */
        public void rotate(float angle, float x, float y, float z) {
            Matrix.rotateM(model, 0, angle, x, y, z);
        }

        public void scale(float x, float y, float z) {
            Matrix.scaleM(model, 0, x, y, z);
        }

        public float[] getMatrix() {
            // Computes P * (V * M): model first, then camera, then projection. temp exists because
            // multiplyMM's result must not share an array with its inputs.
            Matrix.multiplyMM(temp, 0, view, 0, model, 0);
            Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
            return mvp;
        }
    }
}
