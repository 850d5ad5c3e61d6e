package com.galrenex.nspanelpro.ui.activity

import android.os.Bundle
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.databinding.ActivityCommonFragmentLoaderBinding

/**
 * Hosts the Fragment whose class name comes in [EXTRA_FRAGMENT_CLASS], with the arguments in
 * [EXTRA_ARGS].
 */
class CommonFragmentLoaderActivity : BaseActivity() {
    companion object {
        const val EXTRA_FRAGMENT_CLASS = "FRAGMENT_CLASS"
        const val EXTRA_ARGS = "ARGS"
    }

    private lateinit var binding: ActivityCommonFragmentLoaderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCommonFragmentLoaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState != null) return
        // Without a class name there is nothing to host, so the activity closes.
        val className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS) ?: run {
            finish()
            return
        }
        // className must name a Fragment with a public no-argument constructor, or instantiation
        // throws.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, className)
        // Null when EXTRA_ARGS is absent, leaving the fragment without arguments.
        fragment.arguments = intent.getBundleExtra(EXTRA_ARGS)
        supportFragmentManager.beginTransaction()
            .replace(binding.container.id, fragment)
            .commit()
    }
}
