/*
 * Base for fragments shown in the host activity's R.id.fragmentContainer. replaceFragment pushes a
 * new fragment onto the back stack, and onBackClick and goBack pop it. Each of them calls
 * requireActivity, which throws if the fragment is not attached, so they must run while it is
 * attached.
 */
package com.galrenex.nspanelpro.ui.base

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.log.Logger
import com.veltaFen.R
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class BaseFragment: Fragment() {
    companion object {
        const val TAG = "BaseFragment"
    }

    /**
     * Held as a lambda property so that it can be passed straight in as a click handler; it pops
     * one entry, or finishes the activity when the back stack is empty.
     */
    val onBackClick: () -> Unit = {
        Logger.d(TAG, "onBackClick click back 返回 fragment 上一页")
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    fun replaceFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.addToBackStack(null) // 添加Fragment到回退栈，这样可以响应返回按键返回上一个Fragment
        // commit() schedules the transaction; it does not run it at once.
        transaction.commit()
    }

    fun goBack() {
        // 使用 CoroutineScope 来启动一个协程
        lifecycleScope.launch {
            // 等待生命周期达到 RESUMED 状态
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                Log.d("BaseFragment", "此时状态是 RESUMED， 返回")
                requireActivity().supportFragmentManager.popBackStack()
                // 停止协程
                this@launch.cancel() // 取消外层协程，收集不再重复
            }
        }

    }
}
