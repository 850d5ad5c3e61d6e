package com.galrenex.nspanelpro.ui.details.sensor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.databinding.ActivityRelayLogBinding
import com.veltaFen.databinding.ItemRelayLogBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** The panel relay's operation log (newest first), as RelayLogManager stores it with the device's messages. */
class RelayLogActivity : BaseActivity() {

    private lateinit var binding: ActivityRelayLogBinding
    private val adapter = LogAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRelayLogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing uiId is read as 0 and a missing deviceId as an empty string.
        val uiId = intent.getIntExtra("uiId", 0)
        val deviceId = intent.getStringExtra("deviceId").orEmpty()
        binding.settingDetailHeader.setOnLeftButtonClickListener { finish() }
        binding.sensorRecordList.layoutManager = LinearLayoutManager(this)
        binding.sensorRecordList.adapter = adapter

        // When the protocol for uiId is not a LocalFunction, the screen stays empty with no
        // refresh handler and no updates.
        val protocol = UIIDCommonConfig.createProtocol(uiId) as? LocalFunction ?: return
        binding.swipeRefreshLayout.setOnRefreshListener {
            // Refresh reads the stored messages directly, so the spinner can stop at once.
            show(protocol.getLocalMessage(deviceId))
            binding.swipeRefreshLayout.isRefreshing = false
        }
        lifecycleScope.launch {
            // Stays subscribed while the activity's lifecycle scope lives. A newer list cancels
            // the handling of the previous one.
            protocol.getLocalMessageFlow(deviceId).collectLatest { show(it) }
        }
    }

    private fun show(messages: List<NotifyInfo>) {
        // Newest first. Entries with no trigTime count as 0 and end up last.
        val rows = messages.sortedByDescending { it.trigTime ?: 0L }
        adapter.submit(rows)
        binding.noDataText.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        // The header shows the newest message, or stays empty when there are none.
        binding.topRecordText.text = rows.firstOrNull()?.message.orEmpty()
    }

    private class LogAdapter : RecyclerView.Adapter<LogAdapter.Holder>() {
        class Holder(val binding: ItemRelayLogBinding) : RecyclerView.ViewHolder(binding.root)

        private var rows: List<NotifyInfo> = emptyList()

        @android.annotation.SuppressLint("NotifyDataSetChanged")
        fun submit(newRows: List<NotifyInfo>) {
            rows = newRows
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemRelayLogBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            holder.binding.relayLogTitle.text = DateTimeUtil.getHourAndMinuteFormat(row.trigTime)
            holder.binding.relayLogContent.text = row.message
        }

        override fun getItemCount(): Int = rows.size
    }
}
