/*
 * Keeps timestamped records in memory, grouped by key, for later reading, clearing or dumping as
 * text.
 */
package com.galrenex.nspanelpro.utils

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 各种异常记录
 */
object AnomalyRecorder {

    private val records = ConcurrentHashMap<String, MutableList<Record>>()

    fun record(key: String, params: Map<String, Any>? = null) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        val formatter = SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault())
        // The per-key list is a synchronized list, so adds and dumps may run concurrently.
        val list = records.getOrPut(key) { Collections.synchronizedList(mutableListOf()) }
        list.add(Record(formatter.format(System.currentTimeMillis()), params))
    }

    /**
     * Returns the stored list itself, or null for an unrecorded key.
     */
    fun get(key: String): List<Record>? {
        return records[key]
    }

    fun clear(key: String) {
        records.remove(key)
    }

    fun dump(): String {
        val sb = StringBuilder()
        // Each line shows the key, the record count and the records; nothing is recorded means an
        // empty string.
        records.forEach { (key, list) ->
            sb.append("[$key] count=${list.size} list=${list}").append('\n')
        }
        return sb.toString()
    }
}
