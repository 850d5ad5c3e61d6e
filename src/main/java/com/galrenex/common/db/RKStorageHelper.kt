/*
 * Reads key-value rows from the catalystLocalStorage table of the SQLite file RKStorage and
 * returns them as String pairs. Each read function switches to Dispatchers.IO, opens the readable
 * database, walks the cursor inside use so it is closed even on an exception, and copies the key
 * and value columns into Pairs. getAllItems wraps the full-table read in a Flow. The helper
 * neither creates nor migrates any table, so every query depends on the table already existing in
 * the file.
 */
package com.galrenex.common.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RKStorageHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    
    companion object {
        private const val DATABASE_NAME = "RKStorage"
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "catalystLocalStorage"
        private const val COLUMN_KEY = "key"
        private const val COLUMN_VALUE = "value"
        
        /**
         * Volatile makes a value written to INSTANCE on one thread visible to readers on other
         * threads without taking the lock.
         */
        @Volatile
        private var INSTANCE: RKStorageHelper? = null
        
        fun getInstance(context: Context): RKStorageHelper {
            return INSTANCE ?: synchronized(this) {
                // The application context is kept instead of the passed one, so an Activity passed
                // in is not held by the helper.
                val instance = RKStorageHelper(context.applicationContext)
                INSTANCE = instance
                instance
            }
        }
    }
    
    /**
     * With an empty onCreate, a newly created file has no table, and the queries below then throw
     * SQLiteException for the missing table.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // No tables are created here
    }
    
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // No upgrade steps
    }
    
    /**
     * Get all items from catalystLocalStorage as a Flow
     */
    fun getAllItems(): Flow<List<Pair<String, String>>> = flow {
        // This is a cold flow: each collector triggers a new full-table read and receives exactly
        // one list.
        emit(getAllItemsSync())
    }
    
    /**
     * Get all items from catalystLocalStorage on the IO dispatcher
     */
    suspend fun getAllItemsSync(): List<Pair<String, String>> = withContext(Dispatchers.IO) {
        val items = mutableListOf<Pair<String, String>>()
        val db = readableDatabase
        
        // With null selection, grouping and ordering, the query returns every row in whatever
        // order SQLite yields.
        val cursor: Cursor = db.query(
            TABLE_NAME,
            arrayOf(COLUMN_KEY, COLUMN_VALUE),
            null, null, null, null, null
        )
        
        cursor.use {
            while (it.moveToNext()) {
                val key = it.getString(it.getColumnIndexOrThrow(COLUMN_KEY))
                val value = it.getString(it.getColumnIndexOrThrow(COLUMN_VALUE))
                items.add(Pair(key, value))
            }
        }
        
        items
    }
    
    /**
     * Get a specific key-value pair from catalystLocalStorage
     */
    suspend fun getItemByKey(key: String): Pair<String, String>? = withContext(Dispatchers.IO) {
        val db = readableDatabase
        
        val cursor: Cursor = db.query(
            TABLE_NAME,
            arrayOf(COLUMN_KEY, COLUMN_VALUE),
            "$COLUMN_KEY = ?",
            arrayOf(key),
            null, null, null
        )
        
        cursor.use {
            // Only the first matching row is read, so if several rows share the key, SQLite's row
            // order decides which one is returned.
            if (it.moveToFirst()) {
                val foundKey = it.getString(it.getColumnIndexOrThrow(COLUMN_KEY))
                val value = it.getString(it.getColumnIndexOrThrow(COLUMN_VALUE))
                return@withContext Pair(foundKey, value)
            }
        }
        
        return@withContext null
    }
    
    /**
     * Get all items whose key contains the given pattern
     */
    suspend fun getItemsByKeyPattern(keyPattern: String): List<Pair<String, String>> = withContext(Dispatchers.IO) {
        val items = mutableListOf<Pair<String, String>>()
        val db = readableDatabase
        
        // The pattern is wrapped in % on both sides so it can match anywhere in the key; for
        // example, "user" matches "app:user:1". A % or _ inside keyPattern still acts as a
        // wildcard, and SQLite's LIKE ignores ASCII case by default.
        val cursor: Cursor = db.query(
            TABLE_NAME,
            arrayOf(COLUMN_KEY, COLUMN_VALUE),
            "$COLUMN_KEY LIKE ?",
            arrayOf("%$keyPattern%"),
            null, null, null
        )
        
        cursor.use {
            while (it.moveToNext()) {
                val key = it.getString(it.getColumnIndexOrThrow(COLUMN_KEY))
                val value = it.getString(it.getColumnIndexOrThrow(COLUMN_VALUE))
                items.add(Pair(key, value))
            }
        }
        
        items
    }
    
    /**
     * Execute a raw SQL query and return results as a list of key-value pairs
     */
    suspend fun rawQuery(sql: String, args: Array<String>? = null): List<Pair<String, String>> = withContext(Dispatchers.IO) {
        val items = mutableListOf<Pair<String, String>>()
        val db = readableDatabase
        
        // The SQL must return columns named key and value, otherwise getColumnIndexOrThrow throws
        // IllegalArgumentException on the first row. The args values bind to the ? placeholders in
        // order.
        val cursor: Cursor = db.rawQuery(sql, args)
        
        cursor.use {
            while (it.moveToNext()) {
                val key = it.getString(it.getColumnIndexOrThrow(COLUMN_KEY))
                val value = it.getString(it.getColumnIndexOrThrow(COLUMN_VALUE))
                items.add(Pair(key, value))
            }
        }
        
        items
    }
}
