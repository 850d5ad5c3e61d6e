/*
 * Rewrites stored device IDs in thermostat system and room records using an old-to-new ID map.
 * Before any database write, the pending map is saved to SharedPreferences, so an interrupted run
 * can be finished by a later call. replaceDeviceIds filters the incoming map and merges it over
 * any saved map. It saves the result, then runs migrateOnce under the shared writeMutex for up to
 * four attempts, with growing delays between them. migrateOnce reads all systems and rooms,
 * resolves each ID through resolveDeviceId, and writes only the records that change. The saved map
 * is cleared only after a pass in which every read and write succeeded.
 */
package com.galrenex.thermostatsystem.migration

import android.content.Context
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.log.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 中央温控器设备 ID 迁移。
 * 迁移保持幂等：即使应用在迁移后崩溃，再次启动也可以安全重试。
 *
 * 旧到新映射会先持久化，再改写中央温控器数据。这样发生应用退出或数据库写入失败时，
 * 后续调用仍可继续完成 ID 替换。
 */
class ThermostatDeviceIdMigration(
    context: Context,
    private val db: AppDatabase,
    private val writeMutex: Mutex,
    private val retryDelay: suspend (Long) -> Unit = { delay(it) }
) {

    private val systemDao = db.thermostatSystemDao()
    private val roomDao = db.thermostatRoomDao()
    private val migrationPrefs = context.applicationContext.getSharedPreferences(
        MIGRATION_PREFS,
        Context.MODE_PRIVATE
    )
    private val migrationGson = Gson()
    // Serializes whole replaceDeviceIds calls on this instance, so two callers cannot interleave
    // their read-merge-save of the pending map; writeMutex is separate and taken once per attempt.
    private val migrationMutex = Mutex()

    /**
     * 记录并执行一批设备 ID 替换，返回是否全部完成；未完成时映射会保留以待重试。
     */
    suspend fun replaceDeviceIds(replacements: Map<String, String>): Boolean = withContext(Dispatchers.IO) {
        // Drops entries with a blank ID or identical old and new IDs; for example {"a" to "a", ""
        // to "b", "c" to "d"} leaves only "c" to "d".
        val normalizedReplacements = replacements
            .filterNot { (oldId, newId) -> oldId.isBlank() || newId.isBlank() || oldId == newId }

        migrationMutex.withLock {
            // Set before the try so the catch block can log a value even if reading the saved map
            // throws.
            var mergedReplacements = normalizedReplacements
            try {
                // With map plus, new entries override saved ones with the same old ID: saved {"a"
                // to "b"} plus {"a" to "c"} gives {"a" to "c"}.
                mergedReplacements = readPendingReplacements() + normalizedReplacements
                if (mergedReplacements.isEmpty()) {
                    return@withLock true
                }
                // If the merged map cannot be committed, the method returns before touching the
                // database.
                if (!persistPendingReplacements(mergedReplacements)) {
                    Logger.e(TAG, "无法保存中央温控器待迁移 deviceId 映射，保留当前本地数据")
                    return@withLock false
                }

                var completed = false
                // The range 0..MAX_RETRY_COUNT gives one first attempt plus three retries.
                for (attempt in 0..MAX_RETRY_COUNT) {
                    // writeMutex is held for one pass only and released during the delay, so other
                    // holders of that mutex can run between attempts.
                    completed = writeMutex.withLock { migrateOnce(mergedReplacements) }
                    if (completed || attempt >= MAX_RETRY_COUNT) break

                    Logger.w(
                        TAG,
                        "中央温控器 deviceId 迁移未完成，准备第 ${attempt + 1}/$MAX_RETRY_COUNT 次重试"
                    )
                    // The wait grows linearly, 200, 400 and 600 ms; the break above skips the wait
                    // after the last attempt.
                    retryDelay(RETRY_DELAY_MS * (attempt + 1))
                }

                if (completed) {
                    // If clearing fails, a rerun with the same map is harmless, because records
                    // already holding a new ID that is not itself a key resolve to themselves and
                    // are skipped.
                    clearPendingReplacements()
                } else {
                    Logger.w(TAG, "中央温控器 deviceId 首次迁移及 $MAX_RETRY_COUNT 次重试后仍未完成，保留完整映射等待下次触发")
                }
                completed
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e(TAG, "中央温控器 deviceId 迁移失败，保留待重试映射: $mergedReplacements", e)
                false
            }
        }
    }

    private suspend fun migrateOnce(replacements: Map<String, String>): Boolean {
        // One timestamp is shared by every record updated in this pass.
        val now = System.currentTimeMillis()
        var completed = true

        val systems = try {
            systemDao.getAllSystems()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed system read still lets rooms be migrated, but it marks the pass incomplete
            // so the map is kept.
            completed = false
            Logger.e(TAG, "读取中央温控器系统失败，继续迁移房间", e)
            emptyList()
        }
        systems.forEach { system ->
            val newExecutionDeviceId = resolveDeviceId(system.executionDevice.deviceId, replacements)
            // Unchanged systems are not written, so repeated passes do not bump updatedAt.
            if (newExecutionDeviceId == system.executionDevice.deviceId) return@forEach

            try {
                systemDao.updateSystem(
                    system.copy(
                        executionDevice = system.executionDevice.copy(deviceId = newExecutionDeviceId),
                        updatedAt = now
                    )
                )
                Logger.i(
                    TAG,
                    "更新系统执行器: systemId=${system.id} " +
                        "oldDeviceId=${system.executionDevice.deviceId} newDeviceId=$newExecutionDeviceId"
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                completed = false
                Logger.e(TAG, "更新中央温控器系统失败: systemId=${system.id}", e)
            }
        }

        val rooms = try {
            roomDao.getAllRooms()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            completed = false
            Logger.e(TAG, "读取中央温控器房间失败", e)
            emptyList()
        }
        rooms.forEach { room ->
            val newTemperatureSourceId = resolveDeviceId(room.temperatureSourceDeviceId, replacements)
            // A null executionDevice stays null, and an unchanged one keeps the same object, so
            // the equality check below can detect that nothing changed.
            val newExecutionDevice = room.executionDevice?.let { executionDevice ->
                val resolvedDeviceId = resolveDeviceId(executionDevice.deviceId, replacements)
                if (resolvedDeviceId == executionDevice.deviceId) {
                    executionDevice
                } else {
                    executionDevice.copy(deviceId = resolvedDeviceId)
                }
            }
            if (newTemperatureSourceId == room.temperatureSourceDeviceId && newExecutionDevice == room.executionDevice) {
                return@forEach
            }

            try {
                roomDao.updateRoom(
                    room.copy(
                        temperatureSourceDeviceId = newTemperatureSourceId,
                        executionDevice = newExecutionDevice,
                        updatedAt = now
                    )
                )
                Logger.i(
                    TAG,
                    "更新房间温控器: systemId=${room.systemId} roomId=${room.id} " +
                        "oldExecutionDevice=${room.executionDevice?.deviceId} " +
                        "newExecutionDevice=${newExecutionDevice?.deviceId} " +
                        "oldTemperatureSourceDeviceId=${room.temperatureSourceDeviceId} " +
                        "newTemperatureSourceDeviceId=$newTemperatureSourceId"
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                completed = false
                Logger.e(
                    TAG,
                    "更新中央温控器房间失败: systemId=${room.systemId}, roomId=${room.id}",
                    e
                )
            }
        }
        return completed
    }

    // Follows chains of replacements: with {"a" to "b", "b" to "c"}, "a" resolves to "c". The
    // visited set stops cycles. With {"a" to "b", "b" to "a"}, starting at "a" steps to "b" and
    // back to "a", then add("a") fails and "a" is returned.
    private fun resolveDeviceId(deviceId: String, replacements: Map<String, String>): String {
        var resolvedDeviceId = deviceId
        val visitedDeviceIds = mutableSetOf<String>()
        while (visitedDeviceIds.add(resolvedDeviceId)) {
            val nextDeviceId = replacements[resolvedDeviceId] ?: break
            if (nextDeviceId == resolvedDeviceId) break
            resolvedDeviceId = nextDeviceId
        }
        return resolvedDeviceId
    }

    private fun readPendingReplacements(): Map<String, String> {
        // A missing key yields an empty map.
        val serialized = migrationPrefs.getString(PENDING_REPLACEMENTS_KEY, null) ?: return emptyMap()
        return try {
            migrationGson.fromJson(serialized, object : TypeToken<Map<String, String>>() {}.type)
                ?: emptyMap()
        } catch (e: Exception) {
            Logger.e(TAG, "解析中央温控器待迁移 deviceId 映射失败", e)
            emptyMap()
        }
    }

    private fun persistPendingReplacements(replacements: Map<String, String>): Boolean {
        // commit writes synchronously and returns whether it succeeded, and the caller relies on
        // that result.
        return migrationPrefs.edit()
            .putString(PENDING_REPLACEMENTS_KEY, migrationGson.toJson(replacements))
            .commit()
    }

    private fun clearPendingReplacements() {
        if (!migrationPrefs.edit().remove(PENDING_REPLACEMENTS_KEY).commit()) {
            Logger.w(TAG, "清理中央温控器待迁移 deviceId 映射失败，将在下次执行时幂等重试")
        }
    }

    companion object {
        private const val TAG = "ThermostatDeviceIdMigration"
        private const val MIGRATION_PREFS = "thermostat_device_id_migration"
        private const val PENDING_REPLACEMENTS_KEY = "pending_replacements"
        /**
         * Base step for the linear backoff in replaceDeviceIds.
         */
        private const val RETRY_DELAY_MS = 200L
        private const val MAX_RETRY_COUNT = 3
    }
}
