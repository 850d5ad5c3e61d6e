/*
 * Optional show/hide callbacks for split-screen pages; both default to no-ops.
 */
package com.galrenex.nspanelpro.ui.adapter

interface SplitScreenPageLifecycle {
    // 页面可见时回调
    fun onPageShow() {}
    // 页面隐藏时回调
    fun onPageHide() {}
}
