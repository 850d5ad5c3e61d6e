/*
 * Represents one server-sent-events client, writing each event as event and data lines ended by a
 * blank line.
 */
package com.galrenex.openserver

import java.io.Writer
import java.util.concurrent.atomic.AtomicLong

data class SSEClient(
    val id: String,
    val writer: Appendable,
    val lastActive: AtomicLong = AtomicLong(System.currentTimeMillis())
) {
    fun send(event: String, message: String) {
        writer.append("event: $event\n")
        writer.append("data: $message\n\n")
        (writer as? Writer)?.flush()
        // Set after each send, so lastActive marks the last write.
        lastActive.set(System.currentTimeMillis())
    }
}
