package com.galrenex.matterhub.utils

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A simple loop timer that executes a [block] at fixed [interval] using coroutines.
 *
 * Example:
 * ```kotlin
 * val timer = LoopTimer()
 * timer.start(1.seconds) {
 *     Log.d("Timer", "Running...")
 * }
 * // later:
 * timer.stop()
 * ```
 */
class LoopTimer {

	private var job: Job? = null

	/**
	 * Starts the loop, cancelling any loop already running.
	 *
	 * @param interval How often to run the block. Default: 1 second.
	 * @param initialDelay Delay before the first run. Default: zero.
	 * @param block Suspend lambda to execute repeatedly.
	 */
	fun start(
		interval: Duration = 1.toDuration(DurationUnit.SECONDS),
		initialDelay: Duration = Duration.ZERO,
		block: suspend () -> Unit
	) {
		// At most one loop runs per timer, so calling start twice never gives parallel loops.
		stop() // cancel any previous job
		// A new scope is made for every start, so only stop ends the loop and no lifecycle owner
		// cancels it.
		job = CoroutineScope(Dispatchers.Default).launch {
			// run the first one after initialDelay
			delay(initialDelay)
			while (isActive) {
				block()
				// The interval is counted from the end of block, so a slow block makes the period
				// longer. An exception in block ends the loop.
				delay(interval)
			}
		}
	}

	/**
	 * Cancels the loop if running.
	 */
	fun stop() {
		job?.cancel()
		job = null
	}
}
