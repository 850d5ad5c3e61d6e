package com.galrenex.localweb.web.util

import java.util.concurrent.ConcurrentHashMap

/**
 * A [ConcurrentHashMap] that reports its size to [onSizeChanged] after every change.
 */
class ObservableConcurrentHashMap<K : Any, V : Any>(
    private val onSizeChanged: (Int) -> Unit
) : ConcurrentHashMap<K, V>() {

    /**
     * The size is read after the write, on the writer's thread, so concurrent writers may report
     * sizes out of order.
     */
    override fun put(key: K, value: V): V? = super.put(key, value).also { onSizeChanged(size) }

    /**
     * Fires even when nothing was added, reporting the unchanged size.
     */
    override fun putIfAbsent(key: K, value: V): V? = super.putIfAbsent(key, value).also { onSizeChanged(size) }

    override fun putAll(from: Map<out K, V>) {
        super.putAll(from)
        onSizeChanged(size)
    }

    override fun remove(key: K): V? = super.remove(key).also { onSizeChanged(size) }

    override fun remove(key: K, value: V): Boolean = super.remove(key, value).also { onSizeChanged(size) }

    override fun clear() {
        super.clear()
        onSizeChanged(size)
    }
}
