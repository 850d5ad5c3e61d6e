package com.galrenex.nspanelpro.ui.toplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.SettingCastAndCubeAboutFragment
import com.veltaFen.R
import com.veltaFen.databinding.ActivitySettingCommonBinding

/** The account pages about casting and the cube (ACCOUNT_CAST, ACCOUNT_CUBE). */
class SettingCommonActivity : BaseActivity() {
    companion object {
        const val EXTRA_TYPE = "settingType"

        /**
         * options goes straight to startActivity, e.g. a transition bundle.
         */
        fun actionStart(context: Context, type: Int, options: Bundle? = null) {
            context.startActivity(Intent(context, SettingCommonActivity::class.java).putExtra(EXTRA_TYPE, type), options)
        }
    }

    private lateinit var binding: ActivitySettingCommonBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingCommonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.settingCommonDetailHeader.setTitle(getString(R.string.EWELINK_ACCOUNT))
        binding.settingCommonDetailHeader.setOnLeftButtonClickListener { finish() }

        // After recreation the fragment manager restores the fragment; replacing it again would
        // rebuild the page.
        if (savedInstanceState != null) return
        // Without the extra, the cast page is shown.
        val type = intent.getIntExtra(EXTRA_TYPE, SettingType.ACCOUNT_CAST.value)
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, SettingCastAndCubeAboutFragment(type))
            .commit()
    }
}
