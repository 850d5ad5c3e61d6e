/*
 * Throttles per-node reachability reports with a countdown held in a concurrent map keyed by node
 * id. Each intervalReport call seeds an unseen node at 37, decrements its count, waits 5 seconds
 * and then reports the node reachable. Once the count reaches 1, the call deletes the node
 * instead. shouldStopIntervalReport removes the entry, which cancels a report still waiting in its
 * delay.
 */
package com.galrenex.matterhub.utils

import android.util.Log

import com.galrenex.matterhub.MatterHubManager
import com.galrenex.matterhub.MatterHubService
import com.galrenex.matterhub.handler.SubscribingStatusHandler

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.delay

object IntervalReportUtility {

	private const val TAG = "IntervalReportUtility"

	// nodeId -> remaining report attempts
	private val intervalMap = ConcurrentHashMap<Long, Int>()

	private const val START_INTERVAL_COUNT = 37
	private const val END_INTERVAL_COUNT = 1
	private const val INTERVAL = 5000L
	private const val REACHABLE = 1




	suspend fun intervalReport(nodeId: Long) {
		if (intervalMap[nodeId] == null) {
			intervalMap[nodeId] = START_INTERVAL_COUNT
		}
		val intervalCount = intervalMap[nodeId] ?: START_INTERVAL_COUNT
		// Starting at 37, the first 36 calls each report and leave the count at 1, so the 37th
		// call deletes. The entry stays at 1 afterwards.
		if (intervalCount == END_INTERVAL_COUNT) {
			Log.d(TAG, "$nodeId 重试 intervalReport 次数用尽")
			MatterHubManager.deleteMatter(nodeId)
			return
		}
		intervalMap[nodeId] = intervalCount - 1
		delay(INTERVAL)
		// The entry is checked again after the wait, because shouldStopIntervalReport may have
		// removed it while this call was suspended.
		if (intervalMap[nodeId] == null) {
			return
		}
		SubscribingStatusHandler.reportReachable(MatterHubService.applicationContext, listOf(nodeId), REACHABLE)
	}



	fun shouldStopIntervalReport(nodeId:Long) {
		intervalMap.remove(nodeId)
	}
}
