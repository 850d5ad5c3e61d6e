/*
 * Draws the texture four times in a 2x2 grid, each through its own SphereRenderer under its own
 * Rotation of yaw, pitch and scale. Drags and pinches act only on the quadrant under the touch
 * point. A fling stores its touch point so that animate keeps turning that same quadrant, and the
 * idle animation turns all four together.
 */
package app.render.mode;

import app.gesture.Rotation;
import app.gesture.SceneState;
import app.fisheye.render.SphereRenderer;

import android.content.Context;
import android.opengl.GLES30;

public class FourScreenRenderer extends ModeRenderer {

    /**
     * These two arrays run in parallel by index: 0 is top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right, as laid out both by quadIndexAt and by draw.
     */
    SphereRenderer quads[] = new SphereRenderer[4];
    Rotation[] rotations;
    float touchX, touchY;

    public FourScreenRenderer(Context context) {
        super(context);

        // A zoom of 2 gets past the zoom == 1 early return in onScale, so pinches here are
        // applied.
        zoom = 2.0f;
        rotations = new Rotation[4];
        for (int i = 0; i < 4; i++) {
            quads[i] = new SphereRenderer(context);
            rotations[i] = new Rotation();
        }
    }

    public void resize(int width, int height) {
        GLES30.glViewport(0, 0, width, height);

        float sizeF = width > height ? width : height;
        float sizeS = width > height ? height : width;

        float ratio = sizeF / sizeS;
        if (width > height) {
            matrix.frustum(-ratio, ratio, -1, 1, 4, 100);
        } else {
            matrix.frustum(-1, 1, -ratio, ratio, 4, 100);
        }
        matrix.lookAt(0, 0, 8, 0, 0, 0, 0, 1, 0);
    }

    /**
     * Uses touch coordinates with y growing downward. On a 1000x800 view, (600, 300) has y < 400
     * and x >= 500, so it maps to 1.
     */
    private int quadIndexAt(float x, float y) {
        if (y < height / 2) {
            if (x < width / 2) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (x < width / 2) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    @Override
    public boolean onScroll(float dx, float dy, float x, float y) {
        if (!flingScroller.isFinished()) {
            flingScroller.forceFinished(true);
        }
        int index = quadIndexAt(x, y);

        // Each pixel turns 0.2 units, in the same units as the 90-step yaws set by reset. Pitch is
        // then held between -65 and 0.
        rotations[index].yaw += dx * 0.2f;
        rotations[index].pitch += dy * 0.2f;
        rotations[index].pitch = Math.max(-65, Math.min(0, rotations[index].pitch));

        return true;
    }

    @Override
    public boolean onScale(float focusX, float focusY, float scale) {
        if (zoom == 1) {
            return true;
        }
        if (!flingScroller.isFinished()) {
            flingScroller.forceFinished(true);
        }
        int quad = quadIndexAt(focusX, focusY);

        // Scaling is multiplicative and held between 5.5 and 20, so repeated pinches cannot run
        // away.
        rotations[quad].scale *= scale;
        rotations[quad].scale = Math.max(5.5f, Math.min(20, rotations[quad].scale));

        return true;
    }

    @Override
    public void onFling(float vX, float vY, float x, float y) {
        touchX = x;
        touchY = y;
        // A fling here travels at most a quarter of the view width.
        flingScroller.fling(0, 0, (int) -vX, 0, vX < 0 ? 0 : -width / 4, vX < 0 ? width / 4 : 0, 0, 0);
    }

    public void animate() {
        if (!flingScroller.isFinished() && flingScroller.computeScrollOffset()) {
            float dx = flingScroller.getCurrX() - lastScrollX;

            int index = quadIndexAt(touchX, touchY);

            // The quadrant is taken from the fling's start point, not from where the finger ended.
            rotations[index].yaw += dx * 0.2f;

            lastScrollX = flingScroller.getCurrX();
        } else {
            lastScrollX = 0;
            if (animating) {
                // The step is -width/800, which is -1.25 on a 1000 px view; after the 0.2 factor,
                // every quadrant turns -0.25 per frame.
                double step = -width / 4.0 / 50.0 / 4.0;
                for (Rotation rotation : rotations) {
                    rotation.yaw += step * 0.2f;
                }
            }

        }
    }

    @Override
    public void reset() {
        for (Rotation rotation : rotations) {
            // All four views return to the steepest pitch and the smallest scale allowed by the
            // gesture clamps.
            rotation.pitch = -65;
            rotation.scale = 5.5f;
        }
        // The four yaws are 90 apart, so the quadrants start facing four different directions.
        rotations[0].yaw = 0;
        rotations[2].yaw = 90;
        rotations[3].yaw = 180;
        rotations[1].yaw = 270;
    }

    @Override
    public void draw(int texture, int width, int height, SceneState state) {
        this.width = width;
        this.height = height;
        resize(width, height);
        animate();

        // Integer halves of the size; with odd sizes the last row or column is not drawn.
        float halfW = width / 2;
        float halfH = height / 2;

        // GL y starts at the bottom, so the lower row holds indices 2 and 3, matching
        // quadIndexAt's bottom half.
        GLES30.glViewport(0, 0, (int) halfW, (int) halfH);
        drawQuad(2, texture, state);

        GLES30.glViewport((int) halfW, 0, (int) halfW, (int) halfH);
        drawQuad(3, texture, state);

        GLES30.glViewport(0, (int) halfH, (int) halfW, (int) halfH);
        drawQuad(0, texture, state);

        GLES30.glViewport((int) halfW, (int) halfH, (int) halfW, (int) halfH);
        drawQuad(1, texture, state);

    }

    private void drawQuad(int index, int texture, SceneState state) {
        // Each quadrant starts from identity so one quadrant's rotation does not carry into the
        // next. The order applied is scale, then pitch about x, then yaw about z.
        matrix.loadIdentity();
        Rotation rot = rotations[index];
        matrix.scale(rot.scale, rot.scale, rot.scale);
        matrix.rotate(rot.pitch, 1, 0, 0);
        matrix.rotate(rot.yaw, 0, 0, 1);
        quads[index].draw(texture, matrix.getMatrix(), state, false);
    }

}
