/*
 * Shows one device's call history as a list that loads more pages as the user scrolls to the end.
 * onCreate builds the header and the RecyclerView, then asks for the first page. Each page is read
 * from CallingRecorder on a background coroutine and turned into RecordItem text and colour by
 * callRecordEntity2RecordItem. The rows are then appended to dataList, which the adapter reads.
 * The fields page, isLoading and hasMore carry paging state between requests: page picks the
 * offset, isLoading keeps the scroll listener from starting a second request, and hasMore stops
 * requests after a short page.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.CallRecordEntity
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CallingRecordActivity : BaseActivity() {
    private lateinit var no_data_txt: TextView
    private lateinit var empty_view: ImageView
    private lateinit var adapter: CallingRecordAdapter
    private lateinit var rvCallingRecords: RecyclerView
    /**
     * Handed to CallingRecordAdapter; it grows only on the main thread, and each change is
     * followed by notifyDataSetChanged.
     */
    private val dataList = mutableListOf<RecordItem>()
    private var isLoading = false
    /**
     * Index of the next page to request; with pageSize 30, page 2 reads from offset 60.
     */
    private var page = 0
    private var hasMore = true
    private var requestJob: Job? = null
    private val pageSize = 30  // 每页加载的条目数

    /**
     * Per-screen-size style overrides keyed by view name; orEmpty turns a null result into an
     * empty map, so applyVersionStyle then skips every key.
     */
    private val versionStyles = VersionUtils.inchHandler {
        mapOf(
            "no_data_txt" to listOf(VersionViewStyle.TextStyle(24f)),
            "cardContainer" to listOf(VersionViewStyle.MarginStyle(21,21,21,21)),
        )
    }.orEmpty()

    private fun applyVersionStyle(){
        versionStyles["no_data_txt"]?.let {
            ViewStyleApplier.applyStyles(no_data_txt, it)
        }
        versionStyles["cardContainer"]?.let {
            ViewStyleApplier.applyStyles(findViewById(R.id.cardContainer), it)
        }
    }

    /**
     * setupUI and setupRecyclerView must run before loadMoreData, because the coroutine's
     * main-thread step touches the list, the placeholder views and the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        setContentView(R.layout.activity_calling_record)
        super.onCreate(savedInstanceState)
        setupUI()
        setupRecyclerView()
        loadMoreData()
        applyVersionStyle()
    }
    private fun setupUI() {
        empty_view = findViewById(R.id.emptyView)
        no_data_txt = findViewById(R.id.no_data_txt)
        val header: CustomNavBar = findViewById(R.id.settingDetailHeader)
        header.visibility = View.VISIBLE
        header.setOnRightButtonClickListener{
            finish()
        }
    }

    private fun setupRecyclerView() {
        rvCallingRecords = findViewById(R.id.rvCallingRecords)
        rvCallingRecords.layoutManager = LinearLayoutManager(this)

        adapter = CallingRecordAdapter(dataList)
        rvCallingRecords.adapter = adapter

        // 设置滚动加载监听器
        rvCallingRecords.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) returning false means the last row is reached; the other
                // two checks keep requests from overlapping and stop them after the final page.
                if (!recyclerView.canScrollVertically(1) && !isLoading && hasMore) {
                    loadMoreData()  // 当滑动到底部时触发加载更多
                }
            }
        })
    }

    private fun loadMoreData() {
        isLoading = true
        // The launching intent must carry EXTRA_DEVICE_ID, or the !! throws here.
        val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)!!

        // Runs off the main thread; the paging fields are changed here, and dataList, the adapter
        // notify and visibility changes are moved back to Main.
        requestJob = CoroutineScope(Dispatchers.Default).launch {
            // Example: page 0 reads records 0 to 29, and page 1 starts at offset 30.
            val offset = page * pageSize
            val newData = CallingRecorder.getRecordList(this@CallingRecordActivity, deviceId, pageSize, offset)
            Log.d("CallRecordList","loadMoreData: $newData")
            val items = newData.map { callRecordEntity2RecordItem(this@CallingRecordActivity, it) }

            // The paging fields are updated and isLoading is cleared before the new rows reach the
            // list on the main thread.
            page++
            isLoading = false

            // A short page, for example 12 records when 30 were asked for, is taken as the last
            // one. If the last page is exactly full, hasMore stays true, so one more request
            // returns zero rows and clears it.
            if (newData.size < pageSize) {
                hasMore = false
            }
            withContext(Dispatchers.Main) {
                dataList.addAll(items)
                // The list is revealed only from GONE, and the placeholders are hidden at the same
                // time; with no rows, nothing here changes visibility.
                if (dataList.isNotEmpty()){
                    if (rvCallingRecords.visibility == View.GONE){
                        rvCallingRecords.visibility = View.VISIBLE
                        empty_view.visibility = View.GONE
                        no_data_txt.visibility = View.GONE
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun showList() = CoroutineScope(Dispatchers.Main).launch {
    }
    companion object {
        const val EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID"
    }
}

/**
 * Builds one display line: the formatted time followed by a status label. Every type but
 * CallingSuccess is coloured errorColor, and CallingSuccess is white and adds the call length.
 * Unknown types get the not-connected label.
 */
internal fun callRecordEntity2RecordItem(context: Context, callRecordEntity: CallRecordEntity): RecordItem {
    val timeStr = formatTimestamp(callRecordEntity.ts)

    return when (callRecordEntity.type) {
        "CallingFail" -> {
            RecordItem(
                text = "$timeStr ${context.getString(R.string.CALL_NOT_CONNECTED)}",
                color = context.getColor(R.color.errorColor)
            )
        }
        "NotAccept", "CallingRefuse" -> {
            RecordItem(
                text = "$timeStr ${context.getString(R.string.MISSED_CALL)}",
                color = context.getColor(R.color.errorColor)
            )
        }
        "CallingSuccess" -> {
            // during is required for successful calls and is split as seconds; for example, 125
            // gives 2 and 5, printed as 02:05.
            val duration = callRecordEntity.during!!
            val minutes = duration / 60
            val seconds = duration % 60
            val formattedDuration = String.format("%02d:%02d", minutes, seconds)
            RecordItem(
                text = "$timeStr ${context.getString(R.string.CALL_DURATION)} $formattedDuration",
                color = context.getColor(R.color.white) // 设置成功记录颜色为白色
            )
        }
        "ConnectFail" -> {
            RecordItem(
                text = "$timeStr ${context.getString(R.string.CALL_FAILED)}",
                color = context.getColor(R.color.errorColor)
            )
        }
        else -> {
            RecordItem(
                text = "$timeStr ${context.getString(R.string.CALL_NOT_CONNECTED)}",
                color = context.getColor(R.color.errorColor)
            )
        }
    }
}

/**
 * ts is taken as milliseconds since the epoch, as Date expects, and shown as month-day and 24-hour
 * time without a year.
 */
private fun formatTimestamp(timestamp: Long): String {
    return DateFormat.format("MM-dd HH:mm", Date(timestamp)).toString()
}
