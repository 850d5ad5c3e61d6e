/*
 * Static helpers for chunked debug logging, diffing two integer lists, formatting a timestamp as
 * time of day, and comparing wireless event maps. The helpers share no state. Each one takes its
 * inputs and returns a result without side effects beyond logging.
 */
package com.galrenex.matterhub.utils

import android.util.Log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NormalUtility {

	companion object {
		const val TAG = "NormalUtility"

		fun logLongMessage(tag: String, message: String, ex: Exception? = null) {
			// Each chunk covers the range start until the smaller of start + 4000 and the message
			// length. A 9000-character message logs as 4000, 4000 and 1000. An empty message logs
			// nothing.
			val maxLogSize = 4000 // log in chunks so long messages are not truncated
			var start = 0
			while (start < message.length) {
				val end = minOf(start + maxLogSize, message.length)
				val chunk = message.substring(start, end)
				Log.d(tag, chunk, ex)
				start = end
			}
		}

		/**
		 * Compares two lists of Integers and returns deleted and new items.
		 *
		 * @param oldList The original list of IDs.
		 * @param newList The updated list of IDs.
		 * @return Pair of (itemsToDelete, itemsToInsert)
		 */
		fun diffLists(oldList: List<Int>, newList: List<Int>): Pair<List<Int>, List<Int>> {
			val itemsToDelete = mutableListOf<Int>()
			val itemsToInsert = mutableListOf<Int>()

			// Check for deleted items
			for (oldItem in oldList) {
				if (oldItem !in newList.toSet()) {
					itemsToDelete.add(oldItem)
				}
			}

			// Check for inserted (new) items
			for (newItem in newList) {
				if (newItem !in oldList.toSet()) {
					itemsToInsert.add(newItem)
				}
			}

			// Duplicates are dropped while first-seen order is kept. With old [1,2,2,3] and new
			// [3,4], the result is ([1,2], [4]).
			return Pair(itemsToDelete.distinct(), itemsToInsert.distinct())
		}

		fun getTimestampFormat(timeStamp: Long?): String? {
			if (timeStamp == null) return null

			val date = Date(timeStamp)
			// Only the time of day is kept, in the default time zone. The date part of the
			// timestamp is lost.
			val formatter = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

			return formatter.format(date)
		}


		fun compareWirelessEventMaps(
			currentMapValue: Map<*, *>,
			lastStatusValue: Map<*, *>?
		): Boolean {
			Log.i(TAG, "currentMapValue: $currentMapValue, lastStatusValue: $lastStatusValue")
			if (lastStatusValue == null) {
				return false
			}
			if (currentMapValue.keys != lastStatusValue.keys) {
				Log.i(TAG, "currentMapValue keys: ${currentMapValue.keys}, lastStatusValue keys: ${lastStatusValue.keys}")
				return false
			}
			// Two empty maps with equal key sets count as matching.
			if (currentMapValue.isEmpty()) {
				return true
			}
			for ((key, value) in currentMapValue) {
				Log.i(TAG, "key: $key, value: $value")

				// Only event, pressesCounted and trigTime are compared. Any other shared key is
				// treated as equal.
				val isEqual = when (key) {
					"event", "pressesCounted" -> {
						// Both values must be Numbers, or the cast throws. Comparing through toInt
						// makes 2L and 2.0 equal.
						val currentValue = (value as Number).toInt()
						val lastValue = (lastStatusValue[key] as Number).toInt()
						Log.i(TAG, "current: ${currentValue}, last: $lastValue")
						currentValue == lastValue
					}

					"trigTime" -> {
						val lastValue = lastStatusValue[key]
						Log.i(TAG, "value == last : ${value == lastValue}")
						// trigTime uses plain equals, so a boxed Long 5 and an Int 5 do not match.
						value == lastValue
					}

					else -> {
						true
					}
				}

				if (!isEqual) return false
			}

			return true
		}
	}
}
