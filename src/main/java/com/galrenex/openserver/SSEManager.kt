/*
 * Keeps a registry of server-sent-event clients keyed by id and delivers named events to one
 * client or to all of them. The send, add, delete and sweep paths read or change the map only
 * under clientMutex, so a broadcast never sees a client added or removed midway. Adding the first
 * client starts a background sweep on the IO dispatcher, and removing the last client stops it.
 */
package com.galrenex.openserver

import com.galrenex.common.log.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SSEManager {
    const val HEARTBEAT_INTERVAL = 20000L
    const val RETRY_TIME = 30000L

    internal val clients = ConcurrentHashMap<String, SSEClient>()

    internal val clientMutex = Mutex()

    private var cleanupJob: Job? = null

    /**
     * A send failure from one client is caught and logged so the remaining clients still get the
     * event, and the failing client stays registered until a delete or the sweep removes it.
     */
    suspend fun broadcast(eventName: String, data: String) {
        clientMutex.withLock {
            Logger.d(TAG, "broadcast: $eventName, $data")
            Logger.d(TAG, "broadcast 的客户端数量: ${clients.size}")
            clients.forEach {
                it.value.let { client ->
                    try {
                        client.send(eventName, data)
                    } catch (e: Exception) {
                        Logger.d(TAG, "broadcast 发送到客户端 ${it.key} 失败: ${e.message}")
                    }
                }
            }
        }
    }

    suspend fun sendToClient(clientId: String, eventName: String, data: String) {
        clientMutex.withLock {
            val client = clients[clientId]
            if (client == null) {
                Logger.d(TAG, "客户端 $clientId 不存在")
                return@withLock
            }
            // Unlike broadcast, a send failure here reaches the caller, and withLock still
            // releases the mutex on the way out.
            client.send(eventName, data)
        }
    }

    suspend fun addSSEClient(id: String, client: SSEClient) {
        clientMutex.withLock {
            if (clients.isEmpty()) {
                startLoopDisposer()
            }
            clients[id] = client
        }
    }

    suspend fun delSSEClient(id: String) {
        clientMutex.withLock {
            clients.remove(id)
            if (clients.isEmpty()) {
                stopLoopDisposer()
            }
        }
    }

    fun startLoopDisposer() {
        cleanupJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                delay(60_000)

                val now = System.currentTimeMillis()
                clientMutex.withLock {
                    // A client is dropped once its last activity is more than 2 × 20000 = 40000 ms
                    // old, so a client last active 45 s before a sweep is removed.
                    clients.entries.removeIf{ (now - it.value.lastActive.get()) > 2 * HEARTBEAT_INTERVAL}
                    if (clients.isEmpty()) {
                        // Cancelling from inside the job takes effect at the next delay, which
                        // ends this loop.
                        stopLoopDisposer()
                    }
                }
            }
        }
    }

    fun stopLoopDisposer() {
        cleanupJob?.cancel()
        cleanupJob = null
    }

    fun clear() {
        stopLoopDisposer()
        clients.clear()
    }
}
