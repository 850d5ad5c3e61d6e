/*
 * Turns raw touch events into higher-level GestureCallback calls by feeding every event to both a
 * GestureDetector and a ScaleGestureDetector, whose listeners forward scroll, fling, tap and scale
 * events. handleTouchEvent must receive the whole event stream. It reports touchUp after the
 * detectors have handled each final ACTION_UP. Single-finger scrolls and flings pass e1
 * coordinates, where the gesture began, as the absolute position.
 */
package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class GestureHandler {
    private ViewConfiguration viewConfig;
    int minFlingVelocity;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureCallback listener;

    public GestureHandler(Context context, GestureCallback listener) {
        this.viewConfig = ViewConfiguration.get(context);
        this.viewConfig.getScaledTouchSlop();
        // Flings whose horizontal speed does not exceed this platform minimum, in pixels per
        // second, are dropped in onFling.
        this.minFlingVelocity = this.viewConfig.getScaledMinimumFlingVelocity();
        this.viewConfig.getScaledMaximumFlingVelocity();
        this.listener = listener;
        // With a null handler, GestureDetector uses the current thread's Looper, so this handler
        // must be built on a thread that has one, such as the main thread.
        gestureDetector = new GestureDetector(context, new GestureListener(), null, true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void handleTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // Masking removes the pointer index bits, so the test below is true only for ACTION_UP,
        // when the last finger lifts, and not for ACTION_POINTER_UP.
        int i = event.getAction() & MotionEvent.ACTION_MASK;
        if (i != MotionEvent.ACTION_DOWN && i == MotionEvent.ACTION_UP) {
            this.listener.touchUp();
        }
    }

    public interface GestureCallback {
        boolean scroll(float dX, float dY, float absX, float absY);

        boolean fling(float velocityX, float velocityY, float absX, float absY);

        boolean singleTap(float absX, float absY);

        boolean doubleTap(float absX, float absY);

        boolean scaleBegin(float x, float y);

        boolean scale(float focusX, float focusY, float scaleFactor);

        void scaleEnd();

        void touchUp();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls involving more than one pointer are consumed without a callback, so they do
            // not fight with pinch scaling.
            if (e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
                return true;
            }
            // distanceX and distanceY are the movement since the previous onScroll, the old
            // position minus the new one.
            return GestureHandler.this.listener.scroll(distanceX, distanceY, e1.getX(), e1.getY());
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
                return true;
            }
            // Only horizontal speed is tested; for example, with a minimum of 50, velocityX of -30
            // and velocityY of 2000 is dropped.
            if (Math.abs(velocityX) > (float) GestureHandler.this.minFlingVelocity) {
                return GestureHandler.this.listener.fling(velocityX, velocityY, e1.getX(), e1.getY());
            }
            return true;
        }

        /**
         * Fires only after the double-tap timeout passes with no second tap, so single and double
         * taps never both fire for one gesture.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return GestureHandler.this.listener.singleTap(e.getX(), e.getY());
        }

        public boolean onDoubleTap(MotionEvent e) {
            return GestureHandler.this.listener.doubleTap(e.getX(), e.getY());
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        ScaleListener() {
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The scale detector keeps tracking this pinch only if the callback returns true.
            return GestureHandler.this.listener.scaleBegin(detector.getFocusX(), detector.getFocusY());
        }

        public boolean onScale(ScaleGestureDetector detector) {
            return GestureHandler.this.listener.scale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            GestureHandler.this.listener.scaleEnd();
        }
    }

    /**
     * Base class with defaults: double taps are declined, and scaleBegin returns true so pinches
     * proceed; subclasses supply the remaining callbacks.
     */
    public static abstract class NoOpListener implements GestureCallback {
        @Override
        public boolean doubleTap(float absX, float absY) {
            return false;
        }

        @Override
        public boolean scaleBegin(float x, float y) {
            return true;
        }

        @Override
        public void scaleEnd() {

        }
    }
}
