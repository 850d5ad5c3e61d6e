/*
 * Shows the texture either as a DomeRenderer tilted 30 degrees or, once progress reaches 0.9, as a
 * flat FisheyeRenderer. A horizontal drag shifts the offset, which the dome gets negated and the
 * flat view at half size. A vertical drag moves progress within 0 to 1, which also shrinks the
 * dome's fovScale from 1 to 0. Flings and the idle animation change only the offset.
 */
package app.render.mode;

import app.gesture.SceneState;
import app.fisheye.render.DomeRenderer;
import app.fisheye.render.FisheyeRenderer;

import android.content.Context;
import android.opengl.GLES30;

public class CylinderRenderer extends ModeRenderer {

    DomeRenderer offsetQuad;
    FisheyeRenderer scaleQuad;

    public CylinderRenderer(Context context) {
        super(context);
        offsetQuad = new DomeRenderer(context);
        scaleQuad = new FisheyeRenderer(context);
        // The flat view samples a quarter-scaled range of texture coordinates.
        scaleQuad.setTexCoordScale(0.25f);
    }

    public void resize(int width, int height) {
        GLES30.glViewport(0, 0, width, height);

        float sizeF = width > height ? width : height;
        float sizeS = width > height ? height : width;

        float ratio = sizeF / sizeS;
        // The longer axis spans ±ratio, so 1920x1080 gives x in ±1.78 and y in ±1, keeping the
        // image unstretched.
        if (width > height) {
            matrix.ortho(-ratio, ratio, -1, 1, 4, 100);
        } else {
            matrix.ortho(-1, 1, -ratio, ratio, 4, 100);
        }
        matrix.lookAt(0, 0, 8, 0, 0, 0, 0, 1, 0);
    }

    @Override
    public boolean onScroll(float dx, float dy, float x, float y) {
        if (!flingScroller.isFinished()) {
            flingScroller.forceFinished(true);
        }
        if (width == 0 || height == 0) {
            return true;
        }

        // The dominant axis of the drag decides whether it pans or changes progress, never both.
        if (Math.abs(dx) >= Math.abs(dy)) {
            offset += dx / width / 2;

            offsetQuad.setTexCoordOffset(-offset);
            scaleQuad.setTexCoordOffset(offset / 2);
        } else {
            // height / 2 is integer division. Dragging half the height changes progress by 1, for
            // example 100 px on a 1000 px view adds 0.2 before clamping.
            progress += dy / (height / 2);
            progress = Math.max(0, Math.min(1, progress));
            offsetQuad.fovScale = 1 - progress;
        }

        return true;
    }

    @Override
    public boolean onScale(float focusX, float focusY, float scale) {
        return true;
    }

    @Override
    public void onFling(float vX, float vY, float x, float y) {
        // The fling travels at most one view width, in the swipe's direction.
        flingScroller.fling(0, 0, (int) -vX, 0, vX < 0 ? 0 : -width, vX < 0 ? width : 0, 0, 0);
    }

    public void animate() {
        if (!flingScroller.isFinished() && flingScroller.computeScrollOffset()) {
            float dx = flingScroller.getCurrX() - lastScrollX;
            offset += dx / width / 2;

            offsetQuad.setTexCoordOffset(-offset);
            scaleQuad.setTexCoordOffset(offset / 2);

            lastScrollX = flingScroller.getCurrX();
        } else {
            lastScrollX = 0;
            if (animating) {
                // Width cancels, so the idle drift is a fixed 1/800 of the texture per frame.
                offset += width / 2.0 / 50.0 / 4.0 / width / 2.0;
                offsetQuad.setTexCoordOffset(-offset);
                scaleQuad.setTexCoordOffset(offset / 2);
            }
        }
    }

    @Override
    public void draw(int texture, int width, int height, SceneState state) {
        this.width = width;
        this.height = height;

        resize(width, height);
        animate();

        matrix.loadIdentity();

        // Progress of 0.9 or more switches to the flat view, which gets no tilt.
        if (progress >= 0.9f) {
            scaleQuad.draw(texture, matrix.getMatrix(), state, true);
        } else {
            matrix.rotate(30, 1, 0, 0);
            offsetQuad.draw(texture, matrix.getMatrix(), state, true);
        }
    }

    @Override
    public void reset() {
        // Zeroing offset and progress puts the dome back at full fovScale with no shift in either
        // view.
        offset = 0;
        progress = 0;
        zoom = 1;
        offsetQuad.fovScale = 1 - progress;
        offsetQuad.setTexCoordOffset(-offset);
        scaleQuad.setTexCoordOffset(offset / 2);
        matrix.reset();
    }

}
