/*
 * Keeps one process-wide list of activities in the order they were added, with no duplicates.
 * BaseActivity adds each activity in onCreate and removes it in onDestroy. The list lets callers
 * find an activity by class, take the most recently added one, or finish many at once. It is a
 * plain ArrayList with no locking.
 */
package com.galrenex.nspanelpro.ui.base

import android.app.Activity
import com.galrenex.nspanelpro.ui.activity.MainActivity

object ActivityCollector {
    
    private val activities = ArrayList<Activity>()
    
    /**
     * 添加 Activity 到集合中
     */
    fun addActivity(activity: Activity) {
        // The contains check keeps a second add of the same activity from creating a duplicate
        // entry.
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }
    
    /**
     * 从集合中移除 Activity
     */
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
    
    /**
     * finish 所有的 Activity
     */
    fun finishAll() {
        // finish() does not run onDestroy at once, so removeActivity is not called during this
        // loop.
        for (activity in activities) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        // The list is emptied right away; later removeActivity calls from onDestroy find nothing
        // to remove.
        activities.clear()
    }
    
    /**
     * 除了 MainActivity，finish 其他所有的 Activity
     */
    fun finishAllWithoutMainActivity() {
        // 遍历副本，finish 除 MainActivity 外尚未结束的 Activity
        activities.toList().forEach { activity ->
            if (activity !is MainActivity && !activity.isFinishing) {
                activity.finish()
            }
        }
        
        // 只保留仍存活的 MainActivity
        activities.removeAll { activity ->
            if (activity is MainActivity && !activity.isFinishing && !activity.isDestroyed) {
                // A MainActivity that is already finishing or destroyed is dropped as well.
                false // 保留 MainActivity
            } else {
                true // 移除其他 Activity
            }
        }
    }
    
    /**
     * 根据类型查找 Activity
     */
    fun findActivityByClass(targetClass: Class<out Activity>): Activity? {
        // Matches the exact class only, not subclasses; if several match, the first added wins.
        return activities.find { it.javaClass == targetClass }
    }
    
    /**
     * 获取当前顶部的 Activity
     */
    fun getTopActivity(): Activity? {
        return if (activities.isNotEmpty()) {
            // "Top" means the last added entry that is still in the list, not necessarily the
            // activity in the foreground.
            activities[activities.size - 1]
        } else {
            null
        }
    }
}
