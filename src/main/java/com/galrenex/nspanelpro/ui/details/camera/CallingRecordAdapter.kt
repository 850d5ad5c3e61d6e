package com.galrenex.nspanelpro.ui.details.camera

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veltaFen.R

/**
 * One item_calling_record row per record. The list is fixed at construction; new records need a
 * new adapter.
 */
class CallingRecordAdapter(private val items: List<RecordItem>) : RecyclerView.Adapter<CallingRecordViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallingRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_calling_record, parent, false)
        return CallingRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: CallingRecordViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
