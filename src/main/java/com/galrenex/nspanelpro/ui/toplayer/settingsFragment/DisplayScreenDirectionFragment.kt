/*
 * Shows a settings page with a landscape row and a portrait row, where a tick icon marks the
 * current screen direction. onCreateView inflates the layout, and initBaseView wires up the header
 * and both rows. A click on either row calls updateDisplayInfoAndBaseView, which returns early if
 * the stored direction already matches. Otherwise it moves the tick, passes the direction to
 * SystemSettingManager, and then resets the system nav layout in a coroutine. The header's back
 * button pops the fragment back stack, or finishes the activity when the stack is empty.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.SettingUtil
import com.veltaFen.R
import kotlinx.coroutines.launch

class DisplayScreenDirectionFragment() : Fragment() {
    // Made again by the fragment manager through the no-arg constructor, the page reads the stored
    // display settings and takes its title from the arguments.
    private var localDisplayInfo: LocalDisplayInfo = SystemSettingManager.getLocalDisplayInfo()

    /**
     * The title goes into the arguments so that it survives recreation. The given localDisplayInfo
     * lives only in the field, so a recreated page falls back to the stored settings read at
     * construction.
     */
    constructor(headerTitle: String, localDisplayInfo: LocalDisplayInfo) : this() {
        arguments = Bundle().apply { putString("headerTitle", headerTitle) }
        this.localDisplayInfo = localDisplayInfo
    }

    /**
     * Read from the arguments on every access; requireArguments throws if the fragment was never
     * given an arguments bundle.
     */
    private val headerTitle: String get() = requireArguments().getString("headerTitle", "")

    /**
     * These views are assigned in onCreateView and initBaseView. updateDisplayInfoAndBaseView
     * reads the two row views and runs only from their click listeners, so both are set by the
     * time it runs.
     */
    private lateinit var rootView: View
    private lateinit var displayScreenDirectionHorizontalView: View
    private lateinit var displayScreenDirectionVerticalView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.setting_display_screen_direction_fragment, container, false)
        initBaseView()
        return rootView
    }

    private fun initBaseView() {
        rootView.findViewById<CustomNavBar>(R.id.displayScreenDirectionDetailHeader).apply {
            visibility = View.VISIBLE
            setTitle(headerTitle)
            setOnLeftButtonClickListener(onBackClick)
        }

        displayScreenDirectionHorizontalView = rootView.findViewById<View>(R.id.displayScreenDirectionHorizontalView).apply {
            this.findViewById<TextView>(R.id.settingNormalItemName).text = getString(R.string.LANDSCAPE)

            // Both rows use the same child ids, so each lookup is scoped to its own row view
            // rather than to rootView.
            this.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
                // The initial tick comes from the localDisplayInfo given to the constructor (the
                // stored one on a page made again), matched on its raw value rather than the enum.
                if (localDisplayInfo.screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value) {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.common_tick)
                    (layoutParams as ViewGroup.LayoutParams).apply {
                        // Turns 42 dp into a pixel size for the current screen density, used for
                        // both width and height.
                        width = DensityUtils.dpToPx(requireContext(), 42f)
                        height = DensityUtils.dpToPx(requireContext(), 42f)
                    }.also {
                        // Assigning the params back makes the view lay itself out again, which
                        // changing the fields of the params object alone does not do.
                        layoutParams = it
                    }
                } else {
                    visibility = View.GONE
                }
            }

            setOnClickListener {
                updateDisplayInfoAndBaseView(DisplayScreenDirection.HORIZONTAL_SCREEN)
            }
        }

        displayScreenDirectionVerticalView = rootView.findViewById<View>(R.id.displayScreenDirectionVerticalView).apply {
            this.findViewById<TextView>(R.id.settingNormalItemName).text = getString(R.string.PORTRAIT)

            this.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
                // Uses the same raw-value match as the landscape row; if the stored value matches
                // neither direction, both ticks stay hidden.
                if (localDisplayInfo.screenDirection == DisplayScreenDirection.VERTICAL_SCREEN.value) {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.common_tick)
                    (layoutParams as ViewGroup.LayoutParams).apply {
                        width = DensityUtils.dpToPx(requireContext(), 42f)
                        height = DensityUtils.dpToPx(requireContext(), 42f)
                    }.also {
                        layoutParams = it
                    }
                } else {
                    visibility = View.GONE
                }
            }

            setOnClickListener {
                updateDisplayInfoAndBaseView(DisplayScreenDirection.VERTICAL_SCREEN)
            }
        }
    }

    private fun updateDisplayInfoAndBaseView(type: DisplayScreenDirection) {
        // Compares against freshly read stored settings, not the field. Tapping the direction
        // already applied changes no view, sends no orientation and skips the nav reset.
        if (SystemSettingManager.getLocalDisplayInfo().screenDirection == type.value) {
            return
        }

        // Both rows are updated, so afterwards exactly one tick shows, on the tapped direction.
        displayScreenDirectionHorizontalView.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            if (type == DisplayScreenDirection.HORIZONTAL_SCREEN) {
                visibility = View.VISIBLE
                setImageResource(R.drawable.common_tick)
                (layoutParams as ViewGroup.LayoutParams).apply {
                    width = DensityUtils.dpToPx(requireContext(), 42f)
                    height = DensityUtils.dpToPx(requireContext(), 42f)
                }.also {
                    layoutParams = it
                }
            } else {
                visibility = View.GONE
            }
        }

        displayScreenDirectionVerticalView.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            if (type == DisplayScreenDirection.VERTICAL_SCREEN) {
                visibility = View.VISIBLE
                setImageResource(R.drawable.common_tick)
                (layoutParams as ViewGroup.LayoutParams).apply {
                    width = DensityUtils.dpToPx(requireContext(), 42f)
                    height = DensityUtils.dpToPx(requireContext(), 42f)
                }.also {
                    layoutParams = it
                }
            } else {
                visibility = View.GONE
            }
        }

        SystemSettingManager.applySystemScreenOrientation(type)

        // Runs in the view's lifecycle scope, so the nav reset is cancelled if the view is
        // destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            SettingUtil.resetSystemNavLayout(requireContext())
        }
    }

    /**
     * Evaluated on each click. When the back stack is empty this page has nothing to return to, so
     * the whole activity is closed instead.
     */
    private val onBackClick: () -> Unit = {
        val fragmentManager = requireActivity().supportFragmentManager

        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    companion object {
        private const val TAG = "DisplayScreenDirectionFragment"
    }
}
