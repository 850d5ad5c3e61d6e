package com.galrenex.nspanelpro.ui.activity

import android.os.Bundle
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.fragment.init.WelcomeFragment
import com.veltaFen.databinding.ActivitySetupBinding

/** First-run setup: starts at the welcome page, whose steps replace each other in fragmentContainer. */
class SetupActivity : BaseActivity() {

    private lateinit var binding: ActivitySetupBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySetupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // On recreation the fragment manager restores the current step; replacing it here would
        // send the user back to the welcome page.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, WelcomeFragment())
            .commit()
    }
}
