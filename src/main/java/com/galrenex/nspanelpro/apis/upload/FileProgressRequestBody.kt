package com.galrenex.nspanelpro.apis.upload

import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.Source
import okio.source

/**
 * - file progress request body
 *
 * request body for uploading file, with a listener to track the progress of
 * writing data to the server.
 *
 * based on file size and SEGMENT_SIZE, it will calculate the progress and
 * notify the listener.
 */
class FileProgressRequestBody(val file: File, val contentType: String, val listener: ProgressListener) : RequestBody() {
    companion object {
        const val SEGMENT_SIZE = 2048
    }

    override fun contentLength() = file.length()

    override fun contentType() = contentType.toMediaType()

    override fun writeTo(sink: BufferedSink) {
        var source: Source? = null
        try {
            source = file.source()
            var total: Long = 0
            var read: Long
            // Reads at most 2048 bytes per pass straight into the sink buffer; -1 marks end of
            // file.
            while (source.read(sink.buffer, SEGMENT_SIZE.toLong()).also { read = it } != -1L) {
                total += read
                // Flushing after every segment makes each progress callback follow a real write
                // rather than buffered data.
                sink.flush()
                // total climbs to contentLength(); e.g. a 5000 byte file reports 2048, 4096, 5000.
                this.listener.transferred(total, contentLength())
            }
        } finally {
            // If file.source() throws, source is still null and there is nothing to close.
            source?.closeQuietly()
        }
    }

    interface ProgressListener {
        fun transferred(size: Long, total: Long)
    }
}
