/*
 * Switches the screen orientation between a normal value and a reversed value, and remembers which
 * one is active so that the same call undoes itself. Which value counts as normal depends on
 * whether the screen was landscape when the orientation was last read.
 */
package com.galrenex.nspanelpro.manager.camera

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.utils.SettingUtil
import kotlinx.coroutines.launch

object CameraReverseUtils {
    var isCameraReverse  = false

    /**
     * This is read once, when the object is first used. Call init to read it again after the
     * screen mode changes.
     */
    private var isHorizontal : Boolean = SystemSettingManager.isLandscapeScreen()

    fun init() {
        isHorizontal = SystemSettingManager.isLandscapeScreen()
    }

    fun clearReverse() {
        if (isCameraReverse) {
            SystemSettingManager.setCurrentOrientation(if (isHorizontal) "90" else "0")
        }
    }

    fun toggleCameraReverse(context: Context? = null, lifecycleScope: LifecycleCoroutineScope? = null) {
        Log.d("CameraReverseUtils","toggleCameraReverse: $isHorizontal")
        if (isCameraReverse) {
            // Returns to normal: landscape gives 90 and portrait gives 0.
            SystemSettingManager.setCurrentOrientation(if (!isHorizontal) "0" else "90")
        } else {
            // Switches to reversed: landscape gives 180 and portrait gives 90.
            SystemSettingManager.setCurrentOrientation(if (isHorizontal) "180" else "90")
        }
        if (context is Activity && lifecycleScope != null) {
            lifecycleScope.launch {
                SettingUtil.resetSystemNavLayout(context, false)
            }
        }
        // The flag flips last, so both branches above see the state from before this toggle.
        isCameraReverse = !isCameraReverse
    }
}
