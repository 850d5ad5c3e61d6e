package com.galrenex.nspanelpro.ui.details.sensor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.databinding.ActivityDeviceSensorBinding
import com.veltaFen.databinding.SensorRecordItemBinding
import kotlinx.coroutines.launch

/**
 * A device's history records from the cloud, a page at a time: pull to refresh from now, scroll to
 * the end for older records.
 */
class DeviceSensorActivity : BaseActivity() {

    private lateinit var binding: ActivityDeviceSensorBinding
    private lateinit var paging: DeviceHistoryPagingUtil
    private val adapter = RecordAdapter()
    /**
     * Scroll events keep firing while the end is visible. This flag keeps them to one request at a
     * time, and also stops a refresh while another load runs.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceSensorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val deviceId = intent.getStringExtra("deviceId").orEmpty()
        // A missing uiId is read as 0 and a missing deviceId as an empty string.
        paging = DeviceHistoryPagingUtil(deviceId, this, intent.getIntExtra("uiId", 0))
        binding.detailHeaderView.setName(intent.getStringExtra("deviceName").orEmpty())
        binding.detailHeaderView.setFamilyName(intent.getStringExtra("familyName"))
        binding.settingDetailHeader.setOnLeftButtonClickListener { finish() }
        val layoutManager = LinearLayoutManager(this)
        binding.sensorRecordList.layoutManager = layoutManager
        binding.sensorRecordList.adapter = adapter
        binding.sensorRecordList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads the next page only on a downward scroll that reaches the last row.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) load(false)
            }
        })
        binding.swipeRefreshLayout.setOnRefreshListener {
            // Pull to refresh starts the history again from the current moment.
            paging.fromTimeStamp = System.currentTimeMillis()
            load(true)
        }
        load(true)
    }

    private fun load(refresh: Boolean) {
        if (loading) return
        loading = true
        lifecycleScope.launch {
            paging.getData(refresh)
            // A copy, so the adapter is not affected by later changes to paging.listData.
            val rows = paging.listData.toList()
            adapter.submit(rows)
            binding.noDataText.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            // The header shows the first row's time, or stays empty when there are no rows.
            binding.topRecordText.text = rows.firstOrNull()?.time.orEmpty()
            // Stops the refresh spinner after every load, including loads started by scrolling.
            binding.swipeRefreshLayout.isRefreshing = false
            loading = false
        }
    }

    private class RecordAdapter : RecyclerView.Adapter<RecordAdapter.Holder>() {
        class Holder(val binding: SensorRecordItemBinding) : RecyclerView.ViewHolder(binding.root)

        private var rows: List<SensorInfoData> = emptyList()

        @android.annotation.SuppressLint("NotifyDataSetChanged")
        fun submit(newRows: List<SensorInfoData>) {
            rows = newRows
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(SensorRecordItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.sensorNormalItemName.text = rows[position].time
        }

        override fun getItemCount(): Int = rows.size
    }
}
