/*
 * Keeps the user's custom ringtones as one JSON list under the CUSTOM_RINGTONE_LIST key in
 * SecureConfigManager, alongside the built-in ringtones from RingtoneRepository. Every read parses
 * the whole list and drops repeated ids. Every write reads the list, changes it and writes the
 * whole JSON back. Custom ids are tied to the fixed indices 999 to 1003, so one integer can name
 * either kind of ringtone.
 */
package com.galrenex.common.repository.ringtone.v2

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.RingtoneRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object RingtoneV2Repository {
    private const val TAG = "RingtoneV2Repository"
    private val gson = Gson()

    /**
     * 将旧的自定义铃声转换为新的格式
     */
    fun convertOldCustomRingtone() {
        // Migrates the single old-style custom file into slot custom1; the old record is deleted
        // only after the new entry is written.
        val customRingtoneName = RingtoneRepository.getCustomRingtoneFileName()
        if (customRingtoneName.isNullOrBlank().not()) {
            saveCustomRingtone("custom1", customRingtoneName)
            RingtoneRepository.deleteCustomRingtone()
        }
    }

    /**
     * 获取自定义铃声列表
     */
    fun getCustomRingtoneList(): List<CustomRingtone> {
        // A missing or unparsable value makes parsing or the dedupe throw, which ends in the catch
        // and yields an empty list.
        return try {
            val value = SecureConfigManager.getString("CUSTOM_RINGTONE_LIST")
            val list = gson.fromJson<List<CustomRingtone>>(value, object : TypeToken<List<CustomRingtone>>() {})
            Logger.i(TAG, "获取自定义铃声列表 $list")
            list.distinctBy { it.id } // 去重
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Each access builds a new Flow that re-parses the stored string whenever it changes, with the
     * same empty-list fallback.
     */
    val customRingtoneListFlow: Flow<List<CustomRingtone>>
        get() = SecureConfigManager.getStringFlow("CUSTOM_RINGTONE_LIST").map {
            try {
                val list = gson.fromJson<List<CustomRingtone>>(it, object : TypeToken<List<CustomRingtone>>() {})
                list.distinctBy { it.id } // 去重
            } catch (e: Exception) {
                emptyList()
            }
        }


    /**
     * 获取所有内置铃声的index
     */
    fun getBuiltInRingtoneIndexList(): List<Int> {
        // Yields positions only, so three built-in names give [0, 1, 2].
        return RingtoneRepository.getBuiltInRingtoneFileNameList()
            .mapIndexed { index, _ -> index }
    }

    /**
     * 获取自定义铃声
     * @param id 自定义铃声id
     * @return 自定义铃声
     */
    fun getCustomRingtone(id: String): CustomRingtone? {
        return getCustomRingtoneList().find { it.id == id }
    }

    /**
     * 根据index获取自定义铃声
     * @param index 自定义铃声index
     * @return 自定义铃声
     */
    fun getCustomRingtoneByIndex(index: Int): CustomRingtone? {
        // An index outside 999 to 1003 gives null before the list is read; 1000 resolves to
        // custom2.
        val id = CustomRingtoneIndexMap.indexToId(index) ?: return null
        return getCustomRingtoneList().find { it.id == id }
    }

    /**
     * 移除自定义铃声
     * @param id 自定义铃声id
     */
    fun removeCustomRingtone(id: String) {
        val list = getCustomRingtoneList()
        val newList = list.filter { it.id != id }
        SecureConfigManager.putString("CUSTOM_RINGTONE_LIST", gson.toJson(newList))
    }

    /**
     * 移除所有自定义铃声
     */
    fun removeAllCustomRingtone() {
        SecureConfigManager.remove("CUSTOM_RINGTONE_LIST")
    }

    /**
     * 保存自定义铃声
     * @param id 自定义铃声id
     * @param fileName 自定义铃声文件名
     */
    fun saveCustomRingtone(id: String, fileName: String) {
        val list = getCustomRingtoneList()
        // 去重
        val distinctList = list.distinctBy { it.id }
        // Drops any entry with the same id, so saving replaces rather than duplicates. Saving
        // custom1 over [custom2, custom1] gives [custom1 (new name), custom2].
        val newList = distinctList.filter { it.id != id }.toMutableList()
        newList.add(0, CustomRingtone(id, fileName))
        SecureConfigManager.putString("CUSTOM_RINGTONE_LIST", gson.toJson(newList))
    }

    fun renameCustomRingtone(id: String, newFileName: String) {
        val list = getCustomRingtoneList()
        // An unknown id leaves every entry as it was, but the list is still written back.
        val newList = list.map {
            if (it.id == id) {
                it.copy(fileName = newFileName)
            } else {
                it
            }
        }
        SecureConfigManager.putString("CUSTOM_RINGTONE_LIST", gson.toJson(newList))
    }

    /**
     * 删除自定义铃声相关的其他信息
     * @param id 自定义铃声id
     */
    fun handleRingtoneDeletedEffect(id: String) {
        // 暂时没有其他需要后处理的数据
    }

    enum class CustomRingtoneIndexMap(val id: String, val index: Int) {
        Custom1("custom1", 999),
        Custom2("custom2", 1000),
        Custom3("custom3", 1001),
        Custom4("custom4", 1002),
        Custom5("custom5", 1003);

        companion object {
            fun idToIndex(id: String): Int? {
                return entries.find { it.id == id }?.index
            }

            fun indexToId(index: Int): String? {
                return entries.find { it.index == index }?.id
            }
        }
    }

    /**
     * 通过Ringtone获取对应的音乐名称
     * Ringtone: 内置铃声：0~998，自定义铃声：999~1003
     */
    fun getMusicNameByRingtone(ringtone: Int): String? {
        // Below 999 this is a position in the built-in name list. From 999 up it returns the slot
        // id rather than a file name, so 1001 gives custom3 and 1004 gives null.
        return if (ringtone >= 999) {
            CustomRingtoneIndexMap.indexToId(ringtone)
        } else {
            RingtoneRepository.getBuiltInRingtoneFileNameList()[ringtone]
        }
    }

    /**
     * 获取自定义铃声信息
     */
    fun getCustomRingtoneInfo(context: Context, id: String): CustomRingtoneInfo? {
        val customRingtone = getCustomRingtone(id) ?: return null
        val (id, fileName) = customRingtone
        val dir = RingtoneRepository.getCustomRingtoneDir(context)
        val file = File(
            dir, fileName
        )
        // File.length reports 0 when the file is absent, so a missing file still yields an info
        // object.
        val fileSize = file.length()
        // Lowercased, so Song.MP3 gives mp3.
        val extension = file.extension.lowercase()
        return CustomRingtoneInfo(id, fileName, fileSize, extension)
    }

    fun getAllCustomRingtoneInfo(context: Context): List<CustomRingtoneInfo> {
        // Looks up each id again, which re-reads the stored list for every entry; entries that
        // return null are dropped.
        return getCustomRingtoneList().mapNotNull {
            getCustomRingtoneInfo(context, it.id)
        }
    }
}
