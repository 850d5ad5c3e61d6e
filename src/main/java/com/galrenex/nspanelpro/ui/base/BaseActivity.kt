/*
 * Base for the app's activities. It wraps the base context through DisplayFixUtil and the
 * AppCompat delegate through BaseContextWrappingDelegate, and applies the stored local language
 * before super.onCreate. Each activity then registers with ActivityCollector and with
 * MainApplication for translation updates, and onDestroy undoes both registrations. A translation
 * change recreates the activity so its text reloads. While useCustomDispatchTouchEvent returns
 * true, the start and end of each touch are logged.
 */
package com.galrenex.nspanelpro.ui.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.BaseContextWrappingDelegate
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.nspanelpro.utils.DisplayFixUtil
import com.lorrorex.platform.Crowdin

open class BaseActivity : AppCompatActivity(), FeatureSupport {

    /**
     * Default switches; a subclass can override this to turn features such as notify push off.
     */
    override val featureConfig = FeatureConfig()

    private val crowdinStateListener = object : MainApplication.CrowdinLoadingStateListener {
        override fun onFailure(msg: String) {
            // Only this exact message recreates the screen; any other failure message is ignored.
            if (msg == "Data is up to date") {
                recreate()
            }
        }

        override fun onDataChanged() {
            recreate()
        }
    }

    override fun getDelegate(): BaseContextWrappingDelegate {
        // Each call wraps whatever delegate super returns.
        val delegate = super.getDelegate()
        return BaseContextWrappingDelegate(delegate)
    }

    override fun attachBaseContext(newBase: Context) {
        val fixedContext = DisplayFixUtil.createFixedContext(newBase)
        super.attachBaseContext(fixedContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate 之前应用本地语言
        LocalLanguageManager.applyLocalLanguage(this)
        super.onCreate(savedInstanceState)

        Log.d(BASE_TAG, "current activity simpleName is ${this.javaClass.simpleName}")

        // 将当前 Activity 添加到管理器
        ActivityCollector.addActivity(this)

        // 给当前页面添加多语言更新监听
        MainApplication.addListener(crowdinStateListener)
    }

    override fun onDestroy() {
        // The activity stays registered until its own destroy has run.
        super.onDestroy()
        // 从管理器中移除当前 Activity
        ActivityCollector.removeActivity(this)

        // 移除多语言更新监听
        MainApplication.removeListener(crowdinStateListener)
    }

    /**
     * A subclass returns false to stop the touch logging; the event is dispatched the same way in
     * both cases.
     */
    open fun useCustomDispatchTouchEvent(): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (useCustomDispatchTouchEvent()){
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    Logger.i(BASE_TAG, "用户开始操作屏幕")
                }
                MotionEvent.ACTION_UP -> {
                    Logger.i(BASE_TAG, "用户结束操作屏幕")
                }
            }
            return super.dispatchTouchEvent(ev)
        }else{
            return super.dispatchTouchEvent(ev)
        }
    }

    private fun initializeSavedLocale(savedInstanceState: Bundle?) {
        val application = application as MainApplication
        Crowdin.forceUpdate(this){
            Log.d("BaseActivity", "更新完成")
        }
    }

    companion object {
        const val BASE_TAG = "BaseActivity"
    }
}
