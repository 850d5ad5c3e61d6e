/*
 * Wraps a window's existing Window.Callback so that each touch event first passes through a shared
 * check before reaching the wrapped callback, while every other callback is forwarded unchanged.
 * installWindowTouchInterceptor swaps the wrapper in for the window's current callback. The check
 * logs when a touch gesture starts and ends and returns false for every action, so touches always
 * continue on to the delegate.
 */
package com.galrenex.nspanelpro.utils

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

import com.galrenex.common.log.Logger

/**
 * delegate is the callback that was on the window before installation; every override except
 * dispatchTouchEvent returns the delegate's result directly.
 */
class TouchInterceptor(private val delegate: Window.Callback) : Window.Callback {
    override fun dispatchKeyEvent(event: KeyEvent?) = delegate.dispatchKeyEvent(event)

    override fun dispatchKeyShortcutEvent(event: KeyEvent?) = delegate.dispatchKeyShortcutEvent(event)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // interceptor runs first; a true result would short-circuit the || and hide the event from
        // the delegate and its views. Because it returns false, the delegate's own result decides
        // whether the touch counts as handled.
        val consumed = interceptor(event)
        return consumed || delegate.dispatchTouchEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?) = delegate.dispatchTrackballEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent?) = delegate.dispatchGenericMotionEvent(event)

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?) = delegate.dispatchPopulateAccessibilityEvent(event)

    override fun onCreatePanelView(featureId: Int) = delegate.onCreatePanelView(featureId)

    override fun onCreatePanelMenu(featureId: Int, menu: Menu) = delegate.onCreatePanelMenu(featureId, menu)

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu) = delegate.onPreparePanel(featureId, view, menu)

    override fun onMenuOpened(featureId: Int, menu: Menu) = delegate.onMenuOpened(featureId, menu)

    override fun onMenuItemSelected(featureId: Int, item: MenuItem) = delegate.onMenuItemSelected(featureId, item)

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) = delegate.onWindowAttributesChanged(attrs)

    override fun onContentChanged() = delegate.onContentChanged()

    override fun onWindowFocusChanged(hasFocus: Boolean) = delegate.onWindowFocusChanged(hasFocus)

    override fun onAttachedToWindow() = delegate.onAttachedToWindow()

    override fun onDetachedFromWindow() = delegate.onDetachedFromWindow()

    override fun onPanelClosed(featureId: Int, menu: Menu) = delegate.onPanelClosed(featureId, menu)

    override fun onSearchRequested() = delegate.onSearchRequested()

    override fun onSearchRequested(searchEvent: SearchEvent?) = delegate.onSearchRequested(searchEvent)

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?) = delegate.onWindowStartingActionMode(callback)

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int) = delegate.onWindowStartingActionMode(callback, type)

    override fun onActionModeStarted(mode: ActionMode?) = delegate.onActionModeStarted(mode)

    override fun onActionModeFinished(mode: ActionMode?) = delegate.onActionModeFinished(mode)

    companion object {
        private const val TAG = "TouchCallbackWrapper"

        // Multi-touch ACTION_POINTER_DOWN and ACTION_POINTER_UP values never equal ACTION_DOWN or
        // ACTION_UP, so they fall to else. Only the first finger down and the last finger up of a
        // gesture are logged.
        fun interceptor(ev: MotionEvent) = when(ev.action) {
            MotionEvent.ACTION_CANCEL -> {
                false // 触摸序列被取消，通常不消费
            }

            MotionEvent.ACTION_DOWN -> {
                Logger.i(TAG, "用户开始操作屏幕")
                false
            }

            MotionEvent.ACTION_MOVE -> {
                false
            }

            MotionEvent.ACTION_UP -> {
                Logger.i(TAG, "用户结束操作屏幕")
                false
            }

            else -> {
                 false   // 其他事件默认不消费，正常传递
            }
        }

        // Does nothing when the window has no callback yet, and nothing here retries later. The
        // is-check stops a repeat call from wrapping the wrapper, which would run interceptor
        // twice per touch.
        fun installWindowTouchInterceptor(window: Window) {
            window.callback?.let { base ->
                if(base !is TouchInterceptor) {
                    window.callback = TouchInterceptor(base)
                }
            }
        }
    }
}
