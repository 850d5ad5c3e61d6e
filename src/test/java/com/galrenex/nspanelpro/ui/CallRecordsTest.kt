package com.galrenex.nspanelpro.ui

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.entity.CallRecordEntity
import com.galrenex.nspanelpro.ui.details.camera.CallingRecordActivity
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A doorbell's call records screen lists its stored calls a page at a time. */
@RunWith(RobolectricTestRunner::class)
class CallRecordsTest : BehindGate() {
    @Test
    fun nextPageReachesTheListOnTheMainThread() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            AppDatabase.getInstance(app).callRecordDao().insertAll((1..31).map {
                CallRecordEntity(type = "CallingSuccess", deviceid = "bell9", during = 30L + it, ts = 1_700_000_000_000L + it)
            })
        }
        val intent = Intent(app, CallingRecordActivity::class.java).putExtra(CallingRecordActivity.EXTRA_DEVICE_ID, "bell9")
        val screen = Robolectric.buildActivity(CallingRecordActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCallingRecords)
        waitUntil("first page listed") { list.adapter!!.itemCount == 30 && list.childCount > 0 }

        // scrolled to the end, the next page is read on a worker while the main thread is busy:
        // once the worker is done, and until the main thread takes the page, the adapter holds only the rows the list was told of
        list.scrollBy(0, 100_000)
        val loading = CallingRecordActivity::class.java.getDeclaredField("isLoading").apply { isAccessible = true }
        val end = System.currentTimeMillis() + 60_000
        while (loading.getBoolean(screen)) {
            assertTrue("timed out waiting for the worker to read the page", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
        assertEquals(30, list.adapter!!.itemCount)

        waitUntil("second page listed") { list.adapter!!.itemCount == 31 }
    }
}
