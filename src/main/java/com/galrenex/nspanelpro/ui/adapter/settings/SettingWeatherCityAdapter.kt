/*
 * Shows WeatherLocationInfo entries as setting_normal_item rows. Each row reads as name, adm2 and
 * adm1, and the current weather location gets an enlarged tick icon. Every view in a row sends
 * taps to one handler, which looks up the item at the holder's present position and calls the
 * ItemClickListener with it. updateData replaces the whole list through a DiffUtil diff keyed on
 * id, and removeSpecifyWeatherCity deletes one entry and notifies the affected range.
 */
package com.galrenex.nspanelpro.ui.adapter.settings

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.http.apis.WeatherLocationInfo
import com.galrenex.nspanelpro.utils.DensityUtils
import com.veltaFen.R

/**
 * context is used only to convert the tick size from dp to pixels. updateData reassigns
 * settingWeatherCityList and removeItem edits it in place, and both send notifications. A direct
 * change to the list needs its own notify call.
 */
class SettingWeatherCityAdapter(val context: Context, var settingWeatherCityList: MutableList<WeatherLocationInfo>, val clickListener: ItemClickListener): RecyclerView.Adapter<SettingWeatherCityAdapter.ViewHolder>() {
    companion object {
        private const val TAG = "SettingWeatherCityAdapter"
    }

    /**
     * The description view is looked up here and given a click listener, but onBindViewHolder sets
     * no text on it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val settingWeatherCityName: TextView = itemView.findViewById(R.id.settingNormalItemName)
        val settingWeatherCityDesc: TextView = itemView.findViewById(R.id.settingNormalItemBottomDesc)
        val settingWeatherCityTickImage: ImageView = itemView.findViewById(R.id.settingNormalEndIcon)
    }

    interface ItemClickListener {
        fun onItemClick(weatherCityInfo: WeatherLocationInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the layout for each item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.setting_normal_item, parent, false)
        val viewHolder = ViewHolder(view)
        // Listeners are attached once per created holder. Because the handler reads the position
        // at tap time, a holder reused for another city reports that city.
        viewHolder.itemView.setOnClickListener {
            handleOnclickViewHolder(viewHolder )
        }
        viewHolder.settingWeatherCityTickImage.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        viewHolder.settingWeatherCityName.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        viewHolder.settingWeatherCityDesc.setOnClickListener {
            handleOnclickViewHolder(viewHolder)
        }

        return viewHolder
    }

    private fun handleOnclickViewHolder(viewHolder: ViewHolder) {
        // NO_POSITION appears when a tap lands on a row whose item was just removed. The bounds
        // check drops that tap and any index past the end of the list.
        val position = viewHolder.bindingAdapterPosition
        Log.i(TAG, "handleOnclickViewHolder(): position: $position")
        if (position == RecyclerView.NO_POSITION || position < 0 || position >= settingWeatherCityList.size) {
            return
        } else {
            val weatherCityInfo = settingWeatherCityList[position]
            clickListener.onItemClick(weatherCityInfo)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bind data to the views
        val weatherCityInfo = settingWeatherCityList[position]
        // The label is the name, a hyphen, adm2, a comma and a space, then adm1. For name "A",
        // adm2 "B" and adm1 "C" the label is "A-B, C".
        holder.settingWeatherCityName.text = "${weatherCityInfo.name}-${weatherCityInfo.adm2}, ${weatherCityInfo.adm1}"
        Log.d(TAG, "[onBindViewHolder] weatherCityInfo: $weatherCityInfo")
        // Visibility is set in both branches because recycled holders keep the state of their last
        // bind. Without GONE, a stale tick could appear on another city.
        if (weatherCityInfo.isCurrentWeatherLocation) {
            holder.settingWeatherCityTickImage.visibility = View.VISIBLE
            holder.settingWeatherCityTickImage.setImageResource(R.drawable.common_tick)
            val layoutParams = holder.settingWeatherCityTickImage.layoutParams
            // The tick's layout params are set to 42 dp on each side, converted by DensityUtils,
            // on each bind of the current location.
            layoutParams.width = DensityUtils.dpToPx(context, 42f)
            layoutParams.height = DensityUtils.dpToPx(context, 42f)
            holder.settingWeatherCityTickImage.layoutParams = layoutParams
        } else {
            holder.settingWeatherCityTickImage.visibility = View.GONE
        }
    }


    override fun getItemCount(): Int {
        return settingWeatherCityList.size
    }

    fun updateData(newList: MutableList<WeatherLocationInfo>) {
        // Old and new rows are paired by id. A paired row is rebound only when the item type's
        // equals reports a difference.
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = settingWeatherCityList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingWeatherCityList[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return settingWeatherCityList[oldItemPosition] == newList[newItemPosition]
            }
        }

        // The diff needs the old list, so the field changes only after calculateDiff. The swap
        // happens before dispatch so that getItemCount matches the new list while updates apply.
        // The adapter holds the passed list object itself.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        settingWeatherCityList = newList
        diffResult.dispatchUpdatesTo(this)
    }

    fun removeSpecifyWeatherCity(weatherCityId: String?) {
        // With no match, indexOfFirst returns -1 and nothing changes. Only the first city with the
        // id is removed. A null id matches only a city whose id is null.
        val position = settingWeatherCityList.indexOfFirst { it.id == weatherCityId }
        if (position != -1) {
            removeItem(position)
        }
    }

    private fun removeItem(position: Int) {
        if (position == RecyclerView.NO_POSITION ||position < 0 || position >= settingWeatherCityList.size) {
            return
        }

        // Example: with 4 cities and position 0, the list shrinks to 3. notifyItemRemoved(0)
        // animates the gap, then notifyItemRangeChanged(0, 3) rebinds the three cities that moved
        // up.
        settingWeatherCityList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, settingWeatherCityList.size - position)
    }
}
