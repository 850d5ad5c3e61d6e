/*
 * Shows thermostat room drafts in a RecyclerView list and reports taps by room id. The owner
 * pushes whole lists through submitList, which diffs them against the current list so only changed
 * rows rebind. onBindViewHolder then hands each draft and the adapter's coroutine scope to
 * RoomVH.bind. Binding sets the name at once, then fills device names and type-specific labels
 * inside a coroutine on that scope, looking devices up by id in DeviceRepository.
 */
package com.galrenex.nspanelpro.ui.adapter.thermostat_system

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.nspanelpro.models.ThermostatRoomDraft
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ThermostatSystemRoomAdapter(
    private val context: Context,
    private val scope: CoroutineScope,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<ThermostatSystemRoomAdapter.RoomVH>() {
    private val TAG = "ThermostatSystemRoomAdapter"
    private var roomList: List<ThermostatRoomDraft> = emptyList()

    /**
     * Runs the diff on the calling thread, then swaps roomList before dispatching, because the
     * dispatched notify calls make RecyclerView read getItemCount and bind from the new list.
     * Example: old ids [a, b] and new ids [b, c] give a removal of a and an insertion of c, and b
     * rebinds only if its two drafts are not equal.
     */
    fun submitList(mewList: List<ThermostatRoomDraft>) {
        val diffCallback = RoomDiffCallback(roomList, mewList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        roomList = mewList
        diffResult.dispatchUpdatesTo(this)
    }

    inner class RoomVH(view: View) : RecyclerView.ViewHolder(view) {
        private val nameTv: TextView = view.findViewById(R.id.tvRoomName)
        val ivTempSourceTitle: TextView = view.findViewById(R.id.ivTempSourceTitle)
        /**
         * Captured from the inflated layout so sensor-type rows can restore it after a recycled
         * holder last showed the TRV title.
         */
        private val defaultTempSourceTitle: CharSequence? = ivTempSourceTitle.text
        val ivTempSource: TextView = view.findViewById(R.id.ivTempSource)
        val ivExecDeviceTitle: TextView = view.findViewById(R.id.ivExecDeviceTitle)
        val ivExecDevice: TextView = view.findViewById(R.id.ivExecDevice)

        private var bindingJob: Job? = null

        fun bind(room: ThermostatRoomDraft, scope: CoroutineScope) {
            Log.d(TAG,"bind room: $room")

            nameTv.text = room.name
            // A holder is reused across rooms, so the job launched for its previous room is
            // cancelled first; otherwise that job could write another room's device names into
            // this row.
            bindingJob?.cancel()
            // A null temperatureSourceDeviceId, or an id the repository does not resolve, leaves
            // the source text null, so the field shows empty.
            bindingJob = scope.launch {
                //获取感应设备
                ivTempSource.text =
                    room.temperatureSourceDeviceId?.let {
                        DeviceRepository.getInstance(context)
                            .getDeviceById(it)
                            ?.name
                    }


                // TRV and SensorVirtualSwitch rooms hide the execution-device pair. Only
                // SensorSwitch shows it and fills it from executionDevice.deviceId, which is empty
                // when either is null.
                when (room.type) {
                    ThermostatRoomType.TRV -> {
                        ivTempSourceTitle.text = context.getString(R.string.THERMOSTAT_TRV)
                        ivExecDeviceTitle.visibility = View.GONE
                        ivExecDevice.visibility = View.GONE
                    }

                    ThermostatRoomType.SensorSwitch -> {
                        ivTempSourceTitle.text = defaultTempSourceTitle
                        ivExecDeviceTitle.visibility = View.VISIBLE
                        ivExecDevice.visibility = View.VISIBLE
                        val execusionDevice = room.executionDevice
                        ivExecDevice.text = execusionDevice?.deviceId?.let {
                            DeviceRepository.getInstance(context)
                                .getDeviceById(it)?.name
                        }
                    }

                    ThermostatRoomType.SensorVirtualSwitch -> {
                        ivTempSourceTitle.text = defaultTempSourceTitle
                        ivExecDeviceTitle.visibility = View.GONE
                        ivExecDevice.visibility = View.GONE
                    }

                    else -> {

                    }
                }
            }

            // Rooms with a null id still get a listener, but tapping them calls nothing.
            itemView.setOnClickListener {
                room.id?.let { it1 -> onClick(it1) }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RoomVH {
        val inflater =
            LayoutInflater.from(parent.context).inflate(R.layout.item_thermostat_system_room, parent, false)
        return RoomVH(inflater)
    }

    override fun onBindViewHolder(
        holder: RoomVH,
        position: Int
    ) {
        holder.bind(roomList[position], scope)
    }

    override fun getItemCount() = roomList.size


    /**
     * Items match by id alone, so two drafts with null ids count as the same item; contents match
     * by equals.
     */
    private class RoomDiffCallback(
        private val oldList: List<ThermostatRoomDraft>,
        private val newList: List<ThermostatRoomDraft>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].id == newList[newItemPosition].id

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
