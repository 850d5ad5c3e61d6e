/*
 * Shows the thermostat preset modes as a list of CKTouchableItem rows, each with a localized mode
 * name and a formatted target temperature, and highlights at most one row by preset id. Tapping a
 * row first calls onPreferenceClick, then setSelectedPreference. That rebinds only the rows for
 * the old and new ids, so the tapped row switches to the select background, the selected icon and
 * a visible arrow. Submitted lists are diffed by id for identity and by full equality for content.
 */
package com.galrenex.nspanelpro.ui.adapter.thermostat_system

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.model.Preference
import com.galrenex.common.model.PreferenceName
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.veltaFen.R

/**
 * 预设模式列表Adapter
 *
 * @property context Context
 * @property onPreferenceClick 点击预设模式回调
 * @property onEditClick 点击编辑按钮回调
 * @property formatTemp 格式化温度函数
 */
class ThermostatPreferenceAdapter(
    private val context: Context,
    private val onPreferenceClick: (Preference) -> Unit,
    private val onEditClick: (Preference) -> Unit,
    private val formatTemp: (Float) -> String
) :
    ListAdapter<Preference, ThermostatPreferenceAdapter.PreferenceViewHolder>(
        PreferenceDiffCallback()
    ) {

    /**
     * Null means no row is highlighted. The id is kept apart from currentList, so an id that
     * matches no item in the list highlights nothing.
     */
    private var selectedPreferenceId: String? = null
    /**
     * Both backgrounds are loaded once, on first bind, and then shared by every row instead of
     * being fetched per bind.
     */
    private val selectDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_card_select)
    }
    private val unselectDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.ck_touchable_bg)
    }

    /**
     * Example: moving the selection from "a" at index 0 to "b" at index 2 notifies only positions
     * 0 and 2. Passing null notifies only the old row, which clears the highlight.
     */
    fun setSelectedPreference(preferenceId: String?) {
        val previousSelectedId = selectedPreferenceId
        selectedPreferenceId = preferenceId
        // 只刷新之前选中和新选中的 item
        currentList.forEachIndexed { index, preference ->
            if (preference.id == previousSelectedId || preference.id == selectedPreferenceId) {
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferenceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_thermostat_preference, parent, false)
        return PreferenceViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        val preference = getItem(position)
        // Selection is worked out at bind time rather than stored in the holder, so a recycled
        // view always gets the state of its current item.
        holder.bind(preference, preference.id == selectedPreferenceId)
    }

    inner class PreferenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val preferenceItem: CKTouchableItem = itemView.findViewById(R.id.preferenceItem)

        fun bind(preference: Preference, isSelected: Boolean) {
            // 使用 CKTouchableItem 的 setter 方法
            preferenceItem.setTitle(getPreferenceName(preference.name))
            preferenceItem.setRightDesc(formatTemp(preference.targetTempC))

            // 根据选中状态设置背景和左侧图标
            if (isSelected) {
                preferenceItem.setTouchableBackground(selectDrawable)
                preferenceItem.setLeftIcon(R.drawable.preference_selected)
                preferenceItem.setRightArrowVisible(true)
            } else {
                preferenceItem.setTouchableBackground(unselectDrawable)
                preferenceItem.setLeftIcon(R.drawable.preference_unselected)
                preferenceItem.setRightArrowVisible(false)
            }

            // 设置点击监听
            preferenceItem.setOnClickListener {
                // 选择模式
                onPreferenceClick(preference)
                // Updating the local selection here moves the highlight straight away, without
                // waiting for a new list to be submitted.
                setSelectedPreference(preference.id)
            }

            // 设置箭头点击监听(进入编辑页)
            if (isSelected) {
                // Only a row bound as selected gets an arrow listener, so editing is reached
                // through the highlighted preset.
                preferenceItem.setOnArrowClickListener {
                    onEditClick(preference)
                }
            }
        }
    }

    /**
     * The when is an expression over the enum, so the compiler requires every PreferenceName
     * constant to map to a string resource.
     */
    private fun getPreferenceName(preferenceName: PreferenceName): String {
        return when (preferenceName) {
            PreferenceName.COMFORTABLE -> context.getString(R.string.THERMOSTAT_COMFORT)
            PreferenceName.AWAY -> context.getString(R.string.THERMOSTAT_AWAY)
            PreferenceName.ENERGY_SAVING -> context.getString(R.string.THERMOSTAT_ECO)
            PreferenceName.HOME -> context.getString(R.string.THERMOSTAT_HOME)
            PreferenceName.SLEEP -> context.getString(R.string.THERMOSTAT_SLEEP)
        }
    }

    /**
     * Items match by id, and contents are compared with ==, so a preset whose target temperature
     * changes is rebound in place rather than removed and re-added.
     */
    private class PreferenceDiffCallback : DiffUtil.ItemCallback<Preference>() {
        override fun areItemsTheSame(oldItem: Preference, newItem: Preference): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Preference, newItem: Preference): Boolean {
            return oldItem == newItem
        }
    }
}
