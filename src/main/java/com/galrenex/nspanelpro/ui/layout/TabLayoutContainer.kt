package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Container layout that holds multiple TabItemView instances.
 * Automatically handles:
 * - Adding tabs
 * - Selecting tabs
 * - Notifying listeners
 */
class TabLayoutContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    var currentSelectedPosition: Int = 0
        private set

    // External listener for selection changes
    private var externalSelectionListener: TabSelectionListener? = null

    init {
        orientation = HORIZONTAL  // Tabs laid out horizontally
    }

    /**
     * Set the listener for tab selection changes.
     * Called externally for business logic.
     */
    fun setOnTabSelectedListener(listener: TabSelectionListener) {
        externalSelectionListener = listener
    }

    /**
     * Adds a TabItemView to the container.
     *
     * @param tabItem      The TabItemView to add.
     * @param position     Index position of the tab.
     */
    fun addTab(tabItem: TabItemView, position: Int) {
        // Position must equal the child index this tab gets, since setSelectedTab looks tabs up
        // with getChildAt.
        tabItem.position = position

        // Listen for tab's selection
        tabItem.setSelectionListener(object : TabSelectionListener {
            override fun onTabSelected(position: Int, tab: TabItemView) {
                // Ask external listener whether to allow selection
                externalSelectionListener?.let {
                    // A false answer returns early, leaving the current selection and skipping
                    // onTabSelected.
                    if (!it.shouldSelectTab(position)) return  // selection blocked
                }

                // Selection is updated before the listener runs, so currentSelectedPosition is
                // already the new tab inside the callback.
                setSelectedTab(position)
                externalSelectionListener?.onTabSelected(position, tab)
            }
        })

        // Set initial selection
        tabItem.selectedState = (position == currentSelectedPosition)

        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            // Equal weight shares the row width among tabs.
            weight = 1f
        }
        addView(tabItem, params)
    }

    /**
     * Programmatically select a tab by position.
     *
     * @param position index of the tab to select.
     */
    fun setSelectedTab(position: Int) {
        // getChildAt returns null for an out-of-range index, so a bad position selects nothing but
        // is still stored.
        getChildAt(currentSelectedPosition)?.let { (it as? TabItemView)?.selectedState = false }
        getChildAt(position)?.let { (it as? TabItemView)?.selectedState = true }
        currentSelectedPosition = position
    }

    fun getUnSelectedTabs(): MutableList<TabItemView> {
        val list = mutableListOf<TabItemView>()
        for (i in 0 until childCount) {
            val child = getChildAt(i) as? TabItemView
            if (child != null && !child.selectedState) {
                list.add(child)
            }
        }
        return list
    }
}
