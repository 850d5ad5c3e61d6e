/*
 * Splits the view into a lower and an upper strip, each drawing the same texture through its own
 * FisheyeRenderer. The strips' texture-coordinate offsets always differ by 0.5, so each shows the
 * other half of the image. Horizontal drags, flings and the idle animation all advance the shared
 * offset, then reapply it to both strips.
 */
package app.render.mode;

import app.gesture.SceneState;
import app.fisheye.render.FisheyeRenderer;

import android.content.Context;
import android.opengl.GLES30;

public class BinaryScreenRenderer extends ModeRenderer {

    FisheyeRenderer[] quads;

    public BinaryScreenRenderer(Context context) {
        super(context);

        quads = new FisheyeRenderer[2];
        quads[0] = new FisheyeRenderer(context);
        quads[1] = new FisheyeRenderer(context);
        // Starts the first strip half a texture ahead of the second.
        quads[0].setTexCoordOffset(0.5f);
    }

    public void resize(int width, int height) {
        GLES30.glViewport(0, 0, width, height);

        float sizeF = width > height ? width : height;
        float sizeS = width > height ? height : width;

        // The wide projection is used only when the long side is more than twice the short one. At
        // 2400x1080 the ratio is 2.22, giving x in ±2.22; at 1920x1080 the ratio is 1.78, giving
        // ±1.
        float ratio = sizeF / sizeS;
        if (ratio > 2) {
            matrix.ortho(-ratio, ratio, -1, 1, 4, 100);
        } else {
            matrix.ortho(-1, 1, -1, 1, 4, 100);
        }
        matrix.lookAt(0, 0, 8, 0, 0, 0, 0, 1, 0);
    }

    @Override
    public boolean onScroll(float dx, float dy, float x, float y) {
        flingScroller.forceFinished(true);
        // Skipped until draw has recorded a width, which also avoids dividing by zero.
        if (width == 0) {
            return true;
        }

        // Dragging across the full width moves the offset by 0.5, for example 200 px on a 1000 px
        // view adds 0.1.
        offset += dx / width / 2;

        quads[0].setTexCoordOffset(offset + 0.5f);
        quads[1].setTexCoordOffset(offset);

        return true;
    }

    @Override
    public boolean onScale(float focusX, float focusY, float scale) {
        return true;
    }

    @Override
    public void onFling(float vX, float vY, float x, float y) {
        // The fling is horizontal only and stops after one view width; animate applies its
        // position deltas.
        flingScroller.fling(0, 0, (int) -vX, 0, vX < 0 ? 0 : -width, vX < 0 ? width : 0, 0, 0);
    }

    public void animate() {
        if (!flingScroller.isFinished() && flingScroller.computeScrollOffset()) {
            float dx = flingScroller.getCurrX() - lastScrollX;
            offset += dx / width / 2;

            quads[0].setTexCoordOffset(offset + 0.5f);
            quads[1].setTexCoordOffset(offset);

            lastScrollX = flingScroller.getCurrX();
        } else {
            lastScrollX = 0;
            if (animating) {
                // Width cancels out, so the idle drift is a fixed 1/800 = 0.00125 of the texture
                // per frame at any size.
                offset += width / 2.0 / 50.0 / 4.0 / width / 2.0;
                quads[0].setTexCoordOffset(offset + 0.5f);
                quads[1].setTexCoordOffset(offset);
            }
        }
    }

    @Override
    public void draw(int texture, int width, int height, SceneState state) {
        resize(width, height);
        this.width = width;
        this.height = height;

        matrix.loadIdentity();
        animate();

        // GL y starts at the bottom, so quads[0] fills the lower half and quads[1] the upper. With
        // odd heights, integer division drops one row.
        GLES30.glViewport(0, 0, width, height / 2);
        quads[0].draw(texture, matrix.getMatrix(), state, true);

        GLES30.glViewport(0, height / 2, width, height / 2);
        quads[1].draw(texture, matrix.getMatrix(), state, true);
    }

    @Override
    public void reset() {
        super.reset();
        quads[0].setTexCoordOffset(0.5f);
        quads[1].setTexCoordOffset(0);
    }

}
