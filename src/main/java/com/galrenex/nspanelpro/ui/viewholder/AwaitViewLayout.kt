/*
 * Delegates to ViewExtensions.awaitLayout, calling it with this view as receiver through with.
 */
package com.galrenex.nspanelpro.ui.viewholder

import android.view.View
import com.galrenex.nspanelpro.extensions.ViewExtensions

/** 这是一个简单的挂起函数，用于等待 View 完成布局。 */
private suspend fun View.awaitViewLayout() {
    with(ViewExtensions) { awaitLayout() }
}
