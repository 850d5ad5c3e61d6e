/*
 * Shows the texture on a sphere through a perspective camera placed on the z axis at radius +
 * zOffset, aimed at a point set by pitch and yaw. Progress runs from 0 to -1 and pulls the camera
 * in through zOffset = progress * radius. updateCamera snaps progress to either end when it is
 * close and derives projAngle, the pitch limit. The flags atRest, atFarLimit, snapBack and
 * fullyOpened decide what vertical drags and pinches do. scroller animates progress for
 * startSnapAnimation, and every gesture is ignored while it runs. flingScroller animates yaw.
 */
package app.render.mode;

import app.gesture.SceneState;
import app.fisheye.render.SphereRenderer;

import android.content.Context;
import android.opengl.GLES30;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class HemisphereRenderer extends ModeRenderer {

    protected float zOffset = 0.0f;
    protected float projAngle = 0.0f;
    /**
     * About π/2, which puts the look-at target at (0, 0, -2), straight down the -z axis.
     */
    protected float pitch = 1.5708f;
    protected float yaw = 0.0f;
    /**
     * Becomes the z component of the up vector: +1 while pitch is above 1.5707, else -1.
     */
    protected float flipSign = 1.0f;
    protected float radius = 4.0f;
    boolean atRest = true;
    boolean atFarLimit = false;
    boolean snapBack = false;
    boolean fullyOpened = false;
    Scroller scroller;

    SphereRenderer quad;

    public HemisphereRenderer(Context context) {
        super(context);
        quad = new SphereRenderer(context);
        scroller = new Scroller(context, new LinearInterpolator());

    }

    @Override
    public void draw(int texture, int w, int h, SceneState sceneState) {
        this.width = w;
        this.height = h;
        GLES30.glViewport(0, 0, w, h);
        animate();
        updateCamera();

        float sizeF = w > h ? w : h;
        float sizeS = w > h ? h : w;

        float ratio = sizeF / sizeS;
        if (w > h) {
            // The near plane is 1 and the half-height is 0.5/zoom, so zoom 2 halves both extents
            // and narrows the view. At 1920x1080 with zoom 1, x spans ±0.89 and y spans ±0.5.
            matrix.frustum(-ratio / 2 / zoom, ratio / 2 / zoom, -0.5f / zoom, 0.5f / zoom, 1f, 10f);
        } else {
            matrix.frustum(-0.5f / zoom, 0.5f / zoom, -ratio / 2 / zoom, ratio / 2 / zoom, 1f, 10f);
        }

        matrix.lookAt(0, 0, radius + zOffset, 2 * (float) (Math.cos(pitch) * Math.cos((double) yaw)), 2 * (float) (Math.cos((double) pitch) * Math.sin((double) yaw)), 2 * (float) (-Math.sin((double) pitch)), 0, 0, flipSign);
        quad.draw(texture, matrix.getMatrix(), sceneState, false);
    }

    @Override
    public void reset() {
        super.reset();

        // Both scrollers are stopped so no pending animation moves the view after it is reset.
        if (!flingScroller.isFinished()) {
            flingScroller.forceFinished(true);
        }

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        this.zOffset = 0.0f;
        this.projAngle = 0.0f;
        this.pitch = 1.5708f;
        this.yaw = 0.0f;
        this.flipSign = 1.0f;
        this.radius = 4.0f;
        this.atRest = true;
        this.atFarLimit = false;
        this.snapBack = false;
        this.fullyOpened = false;
    }

    public void animate() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            // The scroller's Y is progress in thousandths, so -500 gives -0.5.
            this.progress = scroller.getCurrY() / 1000.0F;
            this.progress = Math.max(-1.0F, Math.min(0.0F, this.progress));
        } else if (!flingScroller.isFinished() && flingScroller.computeScrollOffset()) {
            float dx = flingScroller.getCurrX() - lastScrollX;
            // One full view width of fling turns yaw by about π.
            yaw = (float) (yaw - dx / (float) width * 3.14);
            lastScrollX = flingScroller.getCurrX();
        } else {
            lastScrollX = 0.0F;
            if (this.animating) {
                // Width cancels, leaving yaw += 3.14/800, about 0.0039 per frame.
                yaw = (float) ((double) yaw - -width / 4.0 / 50.0 / 4.0 / (double) width * 3.14);
                lastScrollX = flingScroller.getCurrX();
            }

        }
    }

    public void updateCamera() {
        // Values within 0.01 of either end snap to that end and set that end's state flags.
        if (progress > -0.01F) {
            progress = 0.0F;
            atRest = true;
            atFarLimit = false;
            fullyOpened = false;
        }

        if (progress < -0.99F) {
            progress = -1.0F;
            atRest = false;
            atFarLimit = true;
            snapBack = false;
            fullyOpened = false;
        }

        zOffset = progress * radius;
        float distance = radius + zOffset;
        // At progress -0.5 with radius 4, zOffset is -2 and distance is 2, so this gives atan(1) -
        // atan(0.5) ≈ 0.32.
        projAngle = (float) (Math.atan(2.0F / distance) - Math.atan(2.0F / radius));
        // Derives the pitch limit from the current camera distance
        float tan = (float) Math.tan(projAngle);
        float tanSq = tan * tan;
        float quadA = tanSq + 1.0F;
        float quadB = tanSq * 2.0F * distance;
        // Solves root² + root·B/A-style quadratic so that root and sqrt(4 - root²) lie on a circle
        // of radius 2. At progress 0 the quadratic gives root = 2 and projAngle = 0, so pitch
        // cannot move. At progress -0.5 it gives root ≈ 1.60 and projAngle ≈ 0.64.
        float root = (-quadB + (float) Math.sqrt(quadB * quadB - quadA * 4.0F * (tanSq * distance * distance - 4.0F))) / (quadA * 2.0F);
        projAngle = (float) Math.atan((float) Math.sqrt(4.0F - root * root) / root);

        // In these two states pitch is not drag-controlled; it is held at the upper limit instead.
        if (this.fullyOpened || this.snapBack) {
            this.pitch = projAngle + 1.5708F;
        }

        if ((double) pitch > 1.5707D) {
            this.flipSign = 1.0F;
        } else {
            this.flipSign = -1.0F;
        }

    }

    @Override
    public boolean onScroll(float dx, float dy, float x, float y) {
        // While a snap animation runs, the drag is consumed without changing anything.
        if (!this.scroller.isFinished()) {
            return true;
        } else {
            if (!this.flingScroller.isFinished()) {
                this.flingScroller.forceFinished(true);
            }

            if (Math.abs(dx) >= Math.abs(dy)) {
                this.yaw = (float) (this.yaw - dx / this.width * 3.14);
            } else if (!this.atRest && !this.snapBack) {
                if (this.fullyOpened) {
                    return true;
                }
                this.pitch += dy / (height / 2);
                this.pitch = Math.max(1.5708F - this.projAngle, Math.min(this.projAngle + 1.5708F, this.pitch));
            } else {
                // Only a drag with positive dy starts pulling the camera in; any other drag is
                // swallowed.
                if (dy <= 0.0F) {
                    return true;
                }

                // Dragging half the height moves progress by -1, for example 50 px on a 1000 px
                // view gives -0.1. Reaching -0.99 switches straight to the far-limit state.
                this.progress += -dy / (height / 2);
                this.progress = Math.max(-1.0F, Math.min(0.0F, this.progress));
                this.snapBack = true;
                this.atRest = false;
                if (this.progress < -0.99F) {
                    this.progress = -1.0F;
                    this.atRest = false;
                    this.atFarLimit = true;
                    this.snapBack = false;
                }
            }

            return true;
        }
    }

    @Override
    public boolean onScale(float focusX, float focusY, float scale) {
        if (!this.scroller.isFinished()) {
            return true;
        }

        if (!this.flingScroller.isFinished()) {
            this.flingScroller.forceFinished(true);
        }

        // Pinching works only at the far limit; everywhere else zoom stays at 1.
        if (!this.atFarLimit) {
            this.zoom = 1.0F;
            return true;
        }

        // Pinching in at minimum zoom sets fullyOpened. Progress becomes -0.98, just inside the
        // -0.99 snap, so updateCamera does not return the camera to the far-limit state.
        if (this.zoom <= 1.01F && scale <= 0.999F) {
            this.zoom = 1.0F;
            this.progress = -0.98F;
            this.fullyOpened = true;
            this.atFarLimit = false;
            return true;
        }

        this.zoom *= scale;
        this.zoom = Math.max(1.0F, Math.min(2.0F, this.zoom));
        // This raw angle is replaced by the quadratic result at the next updateCamera.
        this.projAngle = (float) (Math.atan(2.0F / (radius + zOffset)) - Math.atan(2.0F / radius));
        return true;
    }

    @Override
    public void onFling(float vX, float vY, float x, float y) {
        if (!this.scroller.isFinished()) {
            return;
        }

        if (!this.flingScroller.isFinished()) {
            this.flingScroller.forceFinished(true);
        }

        this.flingScroller.fling(0, 0, (int) -vX, 0, vX < 0.0F ? 0 : -this.width, vX < 0.0F ? this.width : 0, 0, 0);
    }

    @Override
    public void startSnapAnimation() {
        if (this.scroller.isFinished()) {
            int distance;
            int duration;
            if (this.snapBack) {
                // Animates progress to -1 at 2 ms per thousandth. From -0.4 it starts at Y -400,
                // travels -600, and lasts 1200 ms.
                distance = (int) ((-1.0F - this.progress) * 1000.0F);
                duration = (int) (Math.abs(distance) * 2000.0F / 1000.0F);
                this.scroller.startScroll(0, (int) (this.progress * 1000.0F), 0, distance, duration);
            } else if (this.fullyOpened) {
                duration = (int) (Math.abs(980) * 2000.0F / 1000.0F);
                // Runs from -0.98 back to 0 over 1960 ms; once progress passes -0.01, updateCamera
                // returns to the resting state.
                this.scroller.startScroll(0, -980, 0, 980, duration);
            }
        }

    }

}
