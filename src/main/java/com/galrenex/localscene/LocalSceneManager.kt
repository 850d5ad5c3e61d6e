/*
 * Keeps one LocalSceneExecutor per local scene in step with the scene table, and passes timer
 * broadcasts to those executors. observeAllLocalSceneEntity starts two child coroutines. One
 * collects the repository's scene flow and compares each emission with preLocalSceneEntityMap,
 * destroying executors for removed or changed scenes and building new ones through CoverUtils. The
 * other reacts to time-zone changes by converting stored timers again and writing them back as
 * scenes. Both maps are keyed by relatedId and are filled only by the observer, so
 * receiveTimerBroadcast finds nothing until observeAllLocalSceneEntity has run and received data.
 */
package com.galrenex.localscene

import android.content.Context
import android.content.Intent
import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.util.Log
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.localscene.models.LocalSceneExecutor
import com.galrenex.localscene.utils.CoverUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flowOn

object LocalSceneManager {
    private val TAG: String = "LocalSceneManager"

    //保存当前场景数据，relatedId->LocalSceneEntity
    private val preLocalSceneEntityMap = mutableMapOf<String, LocalSceneEntity>()

    //保存执行器，relatedId->LocalSceneExecutor
    private val localSceneExecutorMap = mutableMapOf<String, LocalSceneExecutor>()

    // 用于控制观察协程的标志
    private var isObserving = false

    /**
     * 观察本地场景数据库变化
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun observeAllLocalSceneEntity(context: Context) {
        // 如果已经在观察，则避免重复启动
        if (isObserving) {
            // A second call returns here. The flag goes back to false only on the two error paths,
            // so observation can be started again only after a failure.
            Log.d(TAG, "已经在观察数据库变化")
            return
        }

        isObserving = true

        // The scope is created here and not kept, so nothing in this object cancels it; each child
        // runs until its flow ends or fails.
        CoroutineScope(Dispatchers.Default).launch {
            // 监听时区变化
            launch {
                // drop(1) skips the first value the flow emits, so only later values trigger
                // reprocessing. collectLatest cancels a running handleTimeZoneChanged when a newer
                // value arrives.
                DateTimeRepository.timeZoneIdFlow.drop(1).collectLatest{
                    handleTimeZoneChanged(context)
                }
            }

            // 观察本地场景变化
            launch {
                // The catch operator only handles exceptions from upstream of it. Exceptions
                // thrown inside the collectLatest block reach this try/catch instead.
                try {
                    LocalSceneRepository.getInstance(context)
                        .getAllScenes()
                        .flowOn(Dispatchers.IO)
                        .catch { e ->
                            Log.e(TAG, "观察数据库变化时发生错误", e)
                            // After an upstream error the flow completes, and resetting the flag
                            // lets a later call start observing again.
                            isObserving = false
                        }
                        .collectLatest { it ->
                            Log.d(TAG, "检测到数据库变化，场景数量: ${it.size}")

                            //删除已经不存在的场景信息
                            var localSceneLocalIdList = it.map { it.relatedId }
                            // Set difference of the current executor keys minus the incoming ids.
                            // With executors A, B, C and an emission of B, C, D, only A is removed
                            // here; D is created in the loop below.
                            var removedItemsIds = localSceneExecutorMap.keys - localSceneLocalIdList.toSet()
                            removedItemsIds.forEach {
                                removeScene(it)
                            }

                            // 为每个场景创建或更新执行器
                            it.forEach {
                                Logger.i(TAG,"创建本地场景执行监听器 $it")
                                createOrUpdateExecutor(context, it)
                            }
                        }
                } catch (e: Exception) {
                    Log.e(TAG, "观察数据库变化时发生异常", e)
                    isObserving = false
                }
            }
        }
    }

    /**
     * 创建或更新场景的Executor实例。
     *
     * @param context 上下文，用于转换.
     * @param newLocalScene 新的场景实体。
     */
    private fun createOrUpdateExecutor(
        context: Context,
        newLocalScene: LocalSceneEntity,
    ) {
        // 获取当前已存在的原始实体
        val currentExecutor = preLocalSceneEntityMap[newLocalScene.relatedId]

        // The lookup is in preLocalSceneEntityMap, so an entry there decides whether this is an
        // update or a first creation.
        if (currentExecutor != null){
            // 如果场景数据没有变化，则直接返回
            if (newLocalScene.isEqual(preLocalSceneEntityMap[newLocalScene.relatedId])) {
                Logger.i(TAG,"场景数据未变化，跳过更新: relatedId=" + newLocalScene.relatedId)
                return
            }

            // 场景数据发生变化，销毁旧的 Executor
            Logger.i(TAG,"场景数据发生变化，更新executor: relatedId=" + newLocalScene.relatedId)
            // The old executor is destroyed and both map entries are cleared before the
            // replacement is built and stored.
            removeScene(newLocalScene.relatedId)
            Log.d(TAG,"移除 executor: relatedId=" + newLocalScene.relatedId)
        } else {
            // 场景之前不存在，这是创建新的执行器
            Log.d(TAG,"创建新的 executor: relatedId=" + newLocalScene.relatedId + " " + newLocalScene)
        }

        // 更新 preLocalSceneEntityMap 中的原始场景数据
        preLocalSceneEntityMap[newLocalScene.relatedId] = newLocalScene

        // 将场景实体转换为新的 LocalSceneExecutor 实例
        val localSceneExecutor =
            CoverUtils.localSceneEntity2LocalSceneExecutor(context, newLocalScene)

        // 将新的执行器添加到 localSceneExecutorMap 中
        localSceneExecutorMap[localSceneExecutor.mRelatedId] = localSceneExecutor
    }

    /**
     * 删除指定 relatedId 的场景执行器。
     *
     * @param relatedId 要删除的场景的唯一标识符。
     */
    private fun removeScene(relatedId: String) {
        Logger.d(TAG, "delete scene: $relatedId")
        // destroy is called before the entry is dropped; for an unknown id the safe call skips it
        // and both removes do nothing.
        localSceneExecutorMap[relatedId]?.destroy()
        localSceneExecutorMap.remove(relatedId)
        preLocalSceneEntityMap.remove(relatedId)
    }

    /**
     * 处理接收到的定时器广播
     */
    fun receiveTimerBroadcast(context: Context, intent: Intent) {
        // A missing relatedID extra yields null, which finds no executor and ends in the warning
        // branch.
        val relatedID = intent.getStringExtra("relatedID")
        val timerID = intent.getStringExtra("timerID")

        Logger.d(TAG, "收到定时器广播: relatedID=$relatedID")

        // 根据 relatedID 找到对应的 LocalSceneExecutor
        val executor = localSceneExecutorMap[relatedID]

        if (executor != null) {
            Log.d(TAG, "找到对应的定时器场景")

            // 根据 timerID 找到对应的触发器
            val triggerSource =
                executor.mTriggerSources.find { it.timerInfo?.timerID == timerID }

            // No trigger carries this timerID, so nothing runs.
            if (triggerSource == null) {
                Logger.w(TAG, "未找到对应的定时器场景对应的定时信息: timerID=$timerID")
                return
            }

            // 非重复定时器直接执行动作
            if (triggerSource.timerInfo!!.type != "repeat") {
                executor.acceptActions(triggerSource)
                return
            }

            // 重复定时，判断今天是否需要执行。
            // 当前星期几，周日为0
            var currentWeekDay =
                Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK)
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). This maps it to 0–6:
            // Sunday 1→0, Monday 2→1, Saturday 7→6. The day is taken in UTC, not the device zone.
            currentWeekDay = if (currentWeekDay == 1) 0 else currentWeekDay - 1
            if (!triggerSource.timerInfo!!.days.contains(currentWeekDay)) {
                // Even when today is skipped, the timer is rescheduled before returning so that
                // the next run is still set.
                Logger.w(
                    TAG,
                    ("该重复定时器" + relatedID + " 今天不执行: triggerSource.timerInfo.days=" + triggerSource.timerInfo!!.days + " currentWeekDay=" + currentWeekDay)
                )

                // 今天不执行的话，也要准备下次执行
                executor.rescheduleRepeatTimer(triggerSource)
                return
            }

            // 执行动作
            executor.acceptActions(triggerSource)
        } else {
            Logger.w(TAG, "未找到对应的定时器场景: relatedID=$relatedID")
        }
    }

    /**
     * 处理时区变化
     */
    private suspend fun handleTimeZoneChanged(context: Context) {
        Logger.d(TAG, "开始处理时区变化，重新计算定时器时间")
        // getAllTimer returns timers grouped under a key, logged as a device id, each with a list
        // of timers.
        val localSceneRepository: LocalSceneRepository = LocalSceneRepository.getInstance(context)


        // 处理定时器数据
        val timerMap = localSceneRepository.getAllTimer()

        if (timerMap.isEmpty()) {
            Logger.d(TAG, "没有原始定时器数据，跳过时区变化处理")
            return
        }

        Logger.d(TAG, "发现 ${timerMap.size} 个设备的定时器需要重新计算")

        val timerList = mutableListOf<LocalSceneEntity>()

        timerMap.forEach { (key, value) ->
            Log.d(TAG, "处理设备 $key 的 ${value.size} 个定时器")
            value.forEach { timer ->
                Log.d(TAG, "重新转换定时器: deviceId=$key, timerId=${timer.mId}, type=${timer.mType}")
                // Fully qualified because the imported CoverUtils is a different class, from the
                // localscene utils package.
                val  convertedTimer = com.galrenex.common.utils.CoverUtils.timer2LocalSceneEntity(timer)
                // Timers that fail to convert are logged and left out; the others are still
                // written.
                if(convertedTimer != null){
                    timerList.add(convertedTimer)
                    Log.d(TAG, "定时器重新转换成功: relatedId=${convertedTimer.relatedId}")
                }else{
                    Log.w(TAG, "定时器重新转换失败: deviceId=$key, timerId=${timer.mId}")
                }
            }
        }

        if (timerList.isEmpty()) {
            Logger.w(TAG, "没有成功转换的定时器数据")
            return
        }

        // Any later emission of getAllScenes that carries these entities passes through
        // createOrUpdateExecutor, which rebuilds only scenes that fail the isEqual check.
        localSceneRepository.insertOrReplaceScenes(timerList)

        Logger.d(TAG, "时区变化处理完成，共更新 ${timerList.size} 个定时器")
    }
}
