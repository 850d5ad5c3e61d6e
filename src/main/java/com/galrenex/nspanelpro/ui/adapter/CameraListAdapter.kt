/*
 * Lists cameras by name and creation time and reports taps through onCameraClick. The adapter
 * edits the MutableList it was given in place, so the caller's list changes too, and each mutating
 * method sends the matching RecyclerView notification.
 */
package com.galrenex.nspanelpro.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.model.CameraData
import com.veltaFen.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraListAdapter(
    private val cameraList: MutableList<CameraData>,
    private val onCameraClick: (CameraData) -> Unit
) : RecyclerView.Adapter<CameraListAdapter.CameraViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_camera, parent, false)
        return CameraViewHolder(view).apply {
            // The listener is set once per holder and reads the position at click time. The size
            // check also skips a position at or beyond the list's end.
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION && position < cameraList.size) {
                    onCameraClick(cameraList[position])
                }
            }
        }
    }

    override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
        val cameraData = cameraList[position]
        holder.cameraName.text = cameraData.name
        
        // Format create time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        holder.cameraTime.text = dateFormat.format(Date(cameraData.createTime))
    }

    override fun getItemCount(): Int = cameraList.size

    fun updateCameraList(newCameraList: List<CameraData>) {
        cameraList.clear()
        cameraList.addAll(newCameraList)
        notifyDataSetChanged()
    }

    fun addCamera(camera: CameraData) {
        cameraList.add(camera)
        // The camera is appended, so its index is the last one, size - 1.
        notifyItemInserted(cameraList.size - 1)
    }

    fun removeCamera(camera: CameraData) {
        // indexOf compares with equals and finds only the first match. A camera that is not in the
        // list changes nothing.
        val index = cameraList.indexOf(camera)
        if (index != -1) {
            cameraList.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    inner class CameraViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cameraName: TextView = view.findViewById(R.id.cameraName)
        val cameraTime: TextView = view.findViewById(R.id.cameraTime)
        val cameraRightIcon: ImageView = view.findViewById(R.id.cameraRightIcon)
    }
}
