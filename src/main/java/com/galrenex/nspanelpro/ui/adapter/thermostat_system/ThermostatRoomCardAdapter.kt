/*
 * Binds a list of thermostat room entities to room card holders, passing each one the
 * LifecycleOwner supplied with the latest submitList call. submitList diffs the incoming list
 * against the current one by room id, then by equality, and dispatches only the changes. Every
 * holder created is recorded, so cleanup can call cleanup on all of them at once.
 */
package com.galrenex.nspanelpro.ui.adapter.thermostat_system

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.nspanelpro.ui.viewholder.thermostat_system.ThermostatSystemRoomCardViewHolder
import com.veltaFen.R

/**
 * 房间卡片适配器
 */
class ThermostatRoomCardAdapter(
    private val context: Context
) : RecyclerView.Adapter<ThermostatSystemRoomCardViewHolder>() {

    private var rooms: List<ThermostatRoomEntity> = emptyList()
    /**
     * Null until the first submitList. While it is null, onBindViewHolder skips binding entirely.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Holders are recorded when they are created, not when they are bound, so cleanup also reaches
     * holders that are not on screen.
     */
    private val viewHolders = mutableListOf<ThermostatSystemRoomCardViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThermostatSystemRoomCardViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_thermostat_system_panel_room_card, parent, false)
        val holder = ThermostatSystemRoomCardViewHolder(view, context)
        viewHolders.add(holder)
        return holder
    }

    override fun onBindViewHolder(holder: ThermostatSystemRoomCardViewHolder, position: Int) {
        val room = rooms[position]
        lifecycleOwner?.let {
            holder.bind(room, it)
        }
    }

    override fun getItemCount(): Int = rooms.size

    fun submitList(newRooms: List<ThermostatRoomEntity>, owner: LifecycleOwner) {
        // The diff is taken before rooms is replaced, because the callback needs the old list. It
        // is dispatched after the assignment, so getItemCount and onBindViewHolder already see the
        // new list. Example: going from [A,B] to [B,C] by id removes A, inserts C, and rebinds B
        // only if it is no longer equal.
        val diffResult = DiffUtil.calculateDiff(RoomDiffCallback(rooms, newRooms))
        rooms = newRooms
        lifecycleOwner = owner
        diffResult.dispatchUpdatesTo(this)
    }

    fun cleanup() {
        viewHolders.forEach { 
            it.cleanup()
        }
        // Clearing the list means holders created after this call are tracked again from an empty
        // list.
        viewHolders.clear()
    }

    /**
     * RecyclerView DiffUtil 比较器
     * 用于 submitList 时计算列表差异
     */
    private class RoomDiffCallback(
        private val oldRooms: List<ThermostatRoomEntity>,
        private val newRooms: List<ThermostatRoomEntity>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldRooms.size
        override fun getNewListSize(): Int = newRooms.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldRooms[oldItemPosition].id == newRooms[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldRooms[oldItemPosition] == newRooms[newItemPosition]
        }
    }
}
