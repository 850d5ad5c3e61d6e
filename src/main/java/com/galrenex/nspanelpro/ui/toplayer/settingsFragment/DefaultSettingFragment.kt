/*
 * Shows a fixed settings page: onCreateView inflates setting_default_fragment without attaching it
 * to the container and returns it, with no further setup.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.veltaFen.R

class DefaultSettingFragment : BaseFragment() {
    private lateinit var rootView: View

    companion object {
        private const val TAG = "DefaultSettingFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.setting_default_fragment, container, false)
        return rootView
    }

}
