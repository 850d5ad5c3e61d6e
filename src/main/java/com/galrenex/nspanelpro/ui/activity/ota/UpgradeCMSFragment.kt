/*
 * Shows release notes for an upgrade, with a nav bar whose left button navigates back. Notes
 * passed in the fragment arguments under RELEASE_NOTES are shown directly. When they are missing
 * or blank, they are requested through OtaStrongReminderManager on the IO dispatcher while a
 * global loading indicator is shown.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.manager.OtaStrongReminderManager
import com.veltaFen.databinding.FragmentUpgradeCmsBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpgradeCMSFragment : BaseFragment() {
    companion object {
        /**
         * Argument key read in setupUpgradeContent for the release notes text.
         */
        const val RELEASE_NOTES = "release_notes"
    }

    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    private lateinit var binding: FragmentUpgradeCmsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentUpgradeCmsBinding.inflate(inflater).apply { binding = this }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        setupNavBar()
        setupUpgradeContent()
    }

    private fun setupNavBar() {
        // The back button pops the activity's fragment back stack instead of finishing the
        // activity.
        binding.navBar.setOnLeftButtonClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun setupUpgradeContent() {
        val releaseNotes = arguments?.getString(RELEASE_NOTES)
        // Missing notes, or notes that are only whitespace, fall through to the request.
        if (!releaseNotes.isNullOrBlank()) {
            binding.upgradeContent.text = releaseNotes
        } else {
            // Runs in the fragment's lifecycle scope and is cancelled when the fragment is
            // destroyed.
            lifecycleScope.launch {
                GlobalLoading.show(requireActivity())

                try {
                    binding.upgradeContent.text = withContext(Dispatchers.IO) {
                        OtaStrongReminderManager.requestUpgradeCMS(requireContext())
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that the generic Exception catch below does not
                    // swallow it.
                    throw e
                } catch (e: Exception) {
                    // The content stays empty when the notes cannot be loaded.
                } finally {
                    // Runs even if the request throws or the scope is cancelled.
                    GlobalLoading.dismiss()
                }
            }
        }
    }
}
