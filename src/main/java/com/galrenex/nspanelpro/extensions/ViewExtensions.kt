package com.galrenex.nspanelpro.extensions

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import com.galrenex.nspanelpro.utils.UICoverUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object ViewExtensions {

    fun Int.dpToPx(): Int = UICoverUtils.dpToPxExt(this)

    /** Widens the view's hit area by [extraDp] on every side through a touch delegate on its parent. */
    fun View.expandTouchArea(extraDp: Int) {
        val parentView = parent as? ViewGroup ?: return
        parentView.expandChildTouchArea(this, extraDp)
    }

    fun ViewGroup.expandChildTouchArea(child: View, extraDp: Int) {
        val extra = extraDp.dpToPx()
        // Posted so the rectangle is measured after the next layout pass, when the child has real
        // bounds. It is taken once, so a later resize leaves the old area. A parent holds one
        // delegate, so a second call for another child replaces the first.
        post {
            val rect = Rect()
            child.getDrawingRect(rect)
            offsetDescendantRectToMyCoords(child, rect)
            rect.inset(-extra, -extra)
            touchDelegate = TouchDelegate(rect, child)
        }
    }

    suspend fun View.awaitLayout() {
        // Returns at once only when layout is done and no new pass is pending; otherwise waits for
        // the next pass.
        if (isLaidOut && !isLayoutRequested) return
        // The isActive check keeps a cancelled caller from being resumed when the layout comes
        // later.
        suspendCancellableCoroutine { cont -> doOnLayout { if (cont.isActive) cont.resume(Unit) } }
    }
}
