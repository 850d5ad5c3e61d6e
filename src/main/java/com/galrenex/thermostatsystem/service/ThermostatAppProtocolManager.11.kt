package com.galrenex.thermostatsystem.service

import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

class ThermostatAppProtocolManager(scope: CoroutineScope) {
	// Coroutine scope, generation counter and the current listen lease.
	private val scope = scope + SupervisorJob()
	private var generation = 0L
	private var lease: ListenLease? = null

	/**
	 * Status maps are mutable per lease and start empty, so each new lease begins with no
	 * remembered status.
	 */
	private data class ListenLease(val request: ListenRequest, val requestSequence: String, val generation: Long, var expiresAtElapsedMs: Long, var configSnapshot: List<ThermostatSystemSnapshot>, val lastSystemStatus: MutableMap<String, Any?> = mutableMapOf(), val lastRoomStatuses: MutableMap<String, MutableMap<String, Any?>> = mutableMapOf(), val collectorJobs: MutableList<Job> = mutableListOf(), var configJob: Job? = null, var expiryJob: Job? = null)

	private data class ListenTarget(val scope: ListenScope, val systemId: String? = null, val roomId: String? = null)

	private data class ListenRequest(val target: ListenTarget, val resources: Set<ListenResource>, val refreshSnapshot: Boolean = false)

	/**
	 * wireValue is the string form used on the wire, kept apart from the enum name.
	 */
	private enum class ListenResource(val wireValue: String) {
		STATUS("status"),
		CONFIG("config"),
		PREFERENCES("preferences"),
		SCHEDULES("schedules"),
	}

	private enum class ListenScope(val wireValue: String) {
		SYSTEMS("systems"),
		SYSTEM("system"),
		ROOM("room"),
	}

	/**
	 * Collector restart is flagged only for object types "system" and "room", unless a caller
	 * passes the flag explicitly.
	 */
	private data class ConfigChange(val objectType: String, val change: String, val systemId: String, val roomId: String? = null, val objectId: String? = null, val runtimeCollectorsAffected: Boolean = objectType == "system" || objectType == "room")
}
