/*
 * Pops the current fragment when more than one back-stack entry exists; with one or none, it
 * finishes the hosting activity instead.
 */
package com.galrenex.nspanelpro.utils

import android.util.Log
import androidx.fragment.app.Fragment

fun Fragment.popBackOrFinish() {
    if (parentFragmentManager.backStackEntryCount > 1) {
        Log.d(
            "FragmentPopBackOrFinish",
            "backStackEntryCount: ${parentFragmentManager.backStackEntryCount}"
        )
        parentFragmentManager.popBackStack()
    } else {
        Log.d("FragmentPopBackOrFinish", "no backStackEntryCount, try finish")
        requireActivity().finish()
    }
}
