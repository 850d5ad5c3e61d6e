/*
 * Turns call outcomes into call-record rows, stores them on a background IO coroutine and reads
 * them back by device. Callers build a RecordType subtype and pass it to addRecord. addRecord maps
 * the subtype to a CallRecordEntity tagged with the subtype's name and hands it to addRecordToDB.
 * A row whose ts is already stored is not inserted again, so the timestamp works as the
 * de-duplication key. The two suspend readers query the same DAO on the IO dispatcher.
 */
package com.galrenex.common.webrtc

import android.content.Context
import android.util.Log

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.entity.CallRecordEntity
import com.galrenex.common.ui_delegate.CommonUIDelegateManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 历史记录
object CallingRecorder {
    const val TAG = "CallingRecorder"


    // 通话记录
    sealed class RecordType(val seq: Long) {
        data class CallingSuccess(val during: Long, val deviceid: String?, val ts: Long) : RecordType(
            ts
        )

        data class CallingFail(val failReason: FailReason? = null, val deviceid: String?, val ts: Long) : RecordType(
            ts
        )

        data class ConnectFail(val failReason: FailReason? = null, val deviceid: String?, val ts: Long) : RecordType(
            ts
        )

        data class NotAccept(val from: String, val deviceid: String?, val ts: Long) : RecordType(
            ts
        )
    }

    enum class FailReason {
        ConnectingTimeoutOrNotAccept,
        CallingRefuse,
        CallingBusy,
        ConnectingFail,
        CallingRefuseSelf,
    }

    /**
     * Each branch fills only the fields its subtype carries. A null deviceid is stored as an empty
     * string, and a reason is stored by its enum name, e.g. FailReason.CallingBusy becomes
     * "CallingBusy".
     */
    fun addRecord(type: RecordType, context: Context) {
        when(type) {
            is RecordType.CallingSuccess -> {
                addRecordToDB(CallRecordEntity(0, "CallingSuccess", during = type.during, deviceid = type.deviceid ?: "", ts = type.ts), context)
            }
            is RecordType.CallingFail -> {
                addRecordToDB(CallRecordEntity(0, "CallingFail", failReason = type.failReason?.name, deviceid = type.deviceid ?: "", ts = type.ts), context)
            }
            is RecordType.ConnectFail -> {
                addRecordToDB(CallRecordEntity(0, "ConnectFail", failReason = type.failReason?.name , deviceid = type.deviceid ?: "", ts = type.ts), context)
            }
            is RecordType.NotAccept -> {
                // Missed calls are also shown through the UI delegate before being stored. With no
                // delegate set, only the record is written.
                CommonUIDelegateManager.getDelegate()?.showCallingMissedMessage(type)
                addRecordToDB(CallRecordEntity(0, "NotAccept", from = type.from, deviceid = type.deviceid ?: "" , ts = type.ts), context)
            }
        }


    }

    /**
     * Returns at once: the lookup and insert run later in a new scope that is never awaited, so
     * callers cannot tell when the write finishes.
     */
    fun addRecordToDB(entity: CallRecordEntity, context: Context) {
        Log.d(TAG, "储存一个通话记录 entity=$entity")
        CoroutineScope(Dispatchers.IO).launch {
            val db = AppDatabase.getInstance(context)
            val callRecordDao = db.callRecordDao()
            // Any stored record with the same ts, even one of another type, makes this one be
            // skipped.
            callRecordDao.getRecordByTs(entity.ts)?.let {
                Log.d(TAG, "已储存过这个记录，不再重复储存")
                return@launch
            }
            callRecordDao.insert(entity)
        }
    }

    /**
     * limit and offset go to the DAO unchanged, so paging and ordering follow its query.
     */
    suspend fun getRecordList(context: Context, deviceID : String, limit: Int, offset: Int): List<CallRecordEntity> =
        withContext(Dispatchers.IO) {
            AppDatabase.getInstance(context).callRecordDao().getRecordsByDeviceId(deviceID, limit, offset)
        }
    suspend fun getRecentRecordsByDeviceId(context: Context, deviceID: String, ts: Long): List<CallRecordEntity> =
        withContext(Dispatchers.IO) {
            AppDatabase.getInstance(context).callRecordDao().getRecentRecordsByDeviceId(deviceID, ts)
        }
}
