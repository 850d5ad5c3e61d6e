/*
 * Exposes the key-value entries of RKStorageHelper as a process-wide singleton, with each method
 * forwarding unchanged to the helper. Entries come as key/value string pairs, either as a Flow for
 * observing changes or through suspend calls for one-off reads, which must run inside a coroutine.
 */
package com.galrenex.common.repository

import android.content.Context

import com.galrenex.common.db.RKStorageHelper

import kotlinx.coroutines.flow.Flow

class RKStorageHelperRepository(context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: RKStorageHelperRepository? = null

        fun getInstance(context: Context): RKStorageHelperRepository {
            return INSTANCE ?: synchronized(this) {
                RKStorageHelperRepository(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    private val helper = RKStorageHelper.getInstance(context)

    /**
     * 以 Flow<List<Pair>> 形式提供所有条目
     */
    fun getAllItems(): Flow<List<Pair<String, String>>> {
        return helper.getAllItems()
    }

    /**
     * 同步获取所有条目
     */
    suspend fun getAllItemsSync(): List<Pair<String, String>> {
        return helper.getAllItemsSync()
    }

    /**
     * 根据 key 查询单个内容
     */
    suspend fun getItemByKey(key: String): Pair<String, String>? {
        return helper.getItemByKey(key)
    }

    /**
     * 根据 key 模糊匹配
     */
    suspend fun getItemsByKeyPattern(keyPattern: String): List<Pair<String, String>> {
        return helper.getItemsByKeyPattern(keyPattern)
    }

    /**
     * 自定义原始查询
     */
    suspend fun rawQuery(sql: String, args: Array<String>? = null): List<Pair<String, String>> {
        // The SQL text and arguments reach the helper exactly as given; args defaults to null for
        // queries without placeholders.
        return helper.rawQuery(sql, args)
    }
}
