/*
 * Exposes the fragment's launchAboutRestoreFragment as a zero-argument function reference, usable
 * wherever a () -> Any? is expected.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LaunchRestoreFragmentRef(val cls: AboutSettingFragment) : FunctionReferenceImpl(
    0,
    cls,
    AboutSettingFragment::class.java,
    "launchAboutRestoreFragment",
    "launchAboutRestoreFragment()V",
    0
), () -> Any? {
    override fun invoke() {
        cls.launchAboutRestoreFragment()
    }
}
