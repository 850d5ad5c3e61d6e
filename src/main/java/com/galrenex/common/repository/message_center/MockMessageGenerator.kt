/*
 * Produces random sample messages for the message center. generateMockMessage picks a device name,
 * a content line and a trigger time up to about a month in the past. The list builder repeats that
 * call, and groupMessagesByDate buckets the results under day/month labels. The grouped data (12
 * messages) and the Flow (50 messages) both go through the list builder.
 */
package com.galrenex.common.repository.message_center

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Mock数据生成器
 * 用于生成测试消息数据
 */
object MockMessageGenerator {

    private val messageTypes = listOf(
        NotificationType
    )

    private val deviceNames = listOf(
        "客厅门锁",
        "卧室窗帘",
        "厨房烟雾报警器",
        "走廊摄像头",
        "大门门铃",
        "智能插座"
    )

    private val messageContents = listOf(
        "设备已触发",
        "检测到移动",
        "电量不足10%",
        "有人按门铃",
        "报警触发",
        "固件升级可用",
        "留言板有新消息",
        "安防系统已布防",
        "设备离线"
    )

    /**
     * 生成随机消息
     * @param type 指定消息类型
     * @param isImportant 是否重要消息
     * @param withRightIcon 是否带右侧图标
     * @param onlyMessageRecord 是否仅作为信息记录
     */
    fun generateMockMessage(
        type: NotificationType = NotificationType.NORMAL,
        isImportant: Boolean = false,
        withRightIcon: Boolean = false,
        onlyMessageRecord: Boolean = false
    ): MessageInfo {
        // 随机生成最近 0-30 天内的时间戳
        val daysAgo = (0..30).random()
        // The ranges include both ends, so the largest offset is 30 days plus 24 hours plus 60
        // minutes, which is 31 days and 1 hour before now.
        val hoursAgo = (0..24).random()
        val minutesAgo = (0..60).random()
        val trigTime = System.currentTimeMillis() -
            TimeUnit.DAYS.toMillis(daysAgo.toLong()) -
            TimeUnit.HOURS.toMillis(hoursAgo.toLong()) -
            TimeUnit.MINUTES.toMillis(minutesAgo.toLong())

        return MessageInfo(
            deviceNames.random(),
            type,
            messageContents.random(),
            trigTime,
            null,
            null
        )
    }

    /**
     * 生成一组随机消息列表
     * @param count 消息数量
     */
    fun generateMockMessageList(count: Int): List<MessageInfo> {
        // The lambda runs once per index, so a count of 0 gives an empty list and a negative count
        // throws IllegalArgumentException.
        return List(count) {
            generateMockMessage(
                isImportant = (1..10).random() == 1,  // 10% 概率重要
                withRightIcon = (1..5).random() == 1,  // 20% 概率带右图标
                onlyMessageRecord = (1..4).random() == 1  // 25% 概率仅记录
            )
        }
    }

    /**
     * 生成分组后的消息数据（按日期分组）
     */
    fun generateGroupedMockData(): List<MessageData> {
        val allMessages = generateMockMessageList(12)
        return groupMessagesByDate(allMessages)
    }

    /**
     * 生成 Flow<List<MessageInfo>> 类型的 Mock 数据流
     */
    fun generateNotifyInfoMockDataFlow(): Flow<List<MessageInfo>> {
        return flow {
            Log.d("", "generateNotifyInfoMockDataFlow: ")
            // The flow is cold, so every collection generates a fresh batch of 50, sorted newest
            // first.
            val mockMessages = generateMockMessageList(50).sortedByDescending { it.trigTime }
            emit(mockMessages)
        }
    }

    /**
     * 将消息列表按日期分组
     */
    fun groupMessagesByDate(messages: List<MessageInfo>): List<MessageData> {
        val grouped = messages.groupBy { message ->
            val dateFormat = SimpleDateFormat("dd/MM", Locale.getDefault())
            dateFormat.format(Date(message.trigTime ?: 0))
        }

        return grouped.map { (dateKey, messageList) ->
            MessageData(
                dateKey,
                messageList.sortedByDescending { it.trigTime }
            )
        }.sortedByDescending {
            // Parsing "dd/MM" alone gives a date in 1970, so groups are ordered by month and then
            // day, ignoring the year. For example, 28/12 is placed before 05/01.
            SimpleDateFormat("dd/MM", Locale.getDefault()).parse(it.title)?.time ?: 0L
        }
    }
}
