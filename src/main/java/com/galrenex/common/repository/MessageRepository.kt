/*
 * Mirrors the database's messages into a StateFlow and serves fixed-size pages of it, grouped by
 * day. Paging reads only the current StateFlow value, so pages stay empty until getAllMessage is
 * collecting. Saves go straight to the DAO.
 */
package com.galrenex.common.repository

import android.content.Context
import android.util.Log
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.MessageDao
import com.galrenex.common.db.entity.MessageEntity
import com.galrenex.common.repository.message_center.MessageData
import com.galrenex.common.repository.message_center.MessageInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MessageRepository(context: Context) {
    private val messageDao: MessageDao = AppDatabase.getInstance(context).messageDao()
    private val TAG = "MessageRepository"
    private val pageSize = 10
    /**
     * Written only by getAllMessage, and exposed read-only through messages.
     */
    private val _messages = MutableStateFlow<List<MessageInfo>>(emptyList())
    val messages: StateFlow<List<MessageInfo>> = _messages.asStateFlow()

    // 获取所有消息并同步到状态流
    suspend fun getAllMessage() {
        // collect suspends this call for as long as the DAO flow keeps emitting, and each emission
        // replaces the whole list.
        messageDao.getAllMessagesFlow()
            .collect { entities ->
                _messages.value = entities.map { it.toMessageInfo() }
                Log.d(TAG, "Database update: ${entities.size} messages")
            }
    }

    // 基于状态流的分页查询
    fun getRecords(page: Int): List<MessageData> {
        val list = _messages.value
        // page must be zero or more. With pageSize 10 and 15 messages, page 1 gives end 15 and
        // start 10, so items 10 to 14. Page 2 gives start = end = 15, which is an empty page.
        val end = minOf((page + 1) * pageSize, list.size)
        val start = minOf(page * pageSize, end)
        return groupMessagesByDate(
            list.subList(start, end)
        )
    }

    fun getTotalCount(): Flow<Int> = messageDao.getTotalCount()

    suspend fun saveMessage(notifyInfo: MessageInfo) {
        val entity = MessageEntity.fromMessageInfo(notifyInfo)
        messageDao.insert(entity)
    }

    suspend fun saveMessageList(messageInfoList: List<MessageInfo>) {
        val entities = MessageEntity.fromMessageInfoList(messageInfoList)
        messageDao.insertAll(entities)
    }

    private fun groupMessagesByDate(messages: List<MessageInfo>): List<MessageData> {
        return messages.groupBy { message ->
            // 使用SimpleDateFormat格式化日期为"dd/MM"
            val sdf = SimpleDateFormat("dd/MM", Locale.getDefault())
            sdf.format(Date(message.trigTime ?: 0L))
        }.map { (date, items) ->
            MessageData(date, items)
        }
    }
}
