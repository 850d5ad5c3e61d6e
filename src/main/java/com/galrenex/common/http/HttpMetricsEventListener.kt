/*
 * Times each phase of one OkHttp call by storing System.nanoTime when a phase starts and turning
 * it into whole milliseconds when that phase ends, keeping start stamps and durations in separate
 * nullable fields. It also collects failures, redirects, connect attempts and whether a new
 * connection was opened. When callEnd or callFailed fires, all fields are packed into an
 * HttpMetricsSnapshot and passed to the recorder. Nothing is reset after recording, and any phase
 * that never ran leaves its duration null in the snapshot.
 */
package com.galrenex.common.http

import com.galrenex.common.manager.network.quality.core.NetworkMetricsRecorder
import com.galrenex.common.manager.network.quality.http.HttpFailure
import com.galrenex.common.manager.network.quality.http.HttpMetricsSnapshot
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * Used as the failure type whenever the call was canceled, replacing the exception class name.
 */
private const val CANCELED_TYPE = "Canceled"

/**
 * 从 OkHttp EventListener 采集网络指标，并在一次调用结束时报告给 [NetworkMetricsRecorder]。
 */
class HttpMetricsEventListener(
    private val recorder: NetworkMetricsRecorder
) : EventListener() {

    /**
     * Start stamps from System.nanoTime only mean something as differences; null means the phase
     * has not started.
     */
    private var callStartNs: Long? = null
    private var dnsStartNs: Long? = null
    private var connectStartNs: Long? = null
    private var requestHeadersStartNs: Long? = null
    private var requestBodyStartNs: Long? = null
    private var responseHeadersStartNs: Long? = null
    private var responseBodyStartNs: Long? = null
    private var requestEndNs: Long? = null

    /**
     * Durations are truncated milliseconds, for example a start 2_500_000 ns before the end gives
     * 2; null if the start was never stamped or the end never came.
     */
    private var dnsDuration: Long? = null
    private var connectDuration: Long? = null
    private var requestHeadersDuration: Long? = null
    private var requestBodyDuration: Long? = null
    private var ttfbDuration: Long? = null
    private var responseHeadersDuration: Long? = null
    private var responseBodyDuration: Long? = null
    private var callDuration: Long? = null

    private var path: String? = null
    /**
     * Starts true and is cleared by the first connectStart, so a call that sees no connect attempt
     * reports true.
     */
    private var connectionReused = true
    /**
     * Incremented on every connectStart, including later attempts after a connectFailed, so two
     * route attempts give 2.
     */
    private var connectAttempts = 0
    private var redirectCount = 0
    private var hasSatisfactionFailure = false
    private var callFailure: HttpFailure? = null
    private var connectFailure: HttpFailure? = null
    private var requestFailure: HttpFailure? = null
    private var responseFailure: HttpFailure? = null

    override fun dnsStart(call: Call, domainName: String) {
        dnsStartNs = now()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        dnsDuration = elapsed(dnsStartNs)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        connectionReused = false
        connectAttempts += 1
        connectStartNs = now()
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        connectDuration = elapsed(connectStartNs)
    }

    override fun requestHeadersStart(call: Call) {
        requestHeadersStartNs = now()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        // A request without a body marks its request end here; with a body, requestBodyEnd sets
        // it, and TTFB is measured from that point.
        if (request.body == null) {
            requestEndNs = now()
        }
        requestHeadersDuration = elapsed(requestHeadersStartNs)
    }

    override fun requestBodyStart(call: Call) {
        requestBodyStartNs = now()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        requestEndNs = now()
        requestBodyDuration = elapsed(requestBodyStartNs)
    }

    override fun responseHeadersStart(call: Call) {
        responseHeadersStartNs = now()
        // TTFB runs from requestEndNs to the start of the response headers and stays null if
        // requestEndNs was never set.
        ttfbDuration = elapsed(requestEndNs)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        responseHeadersDuration = elapsed(responseHeadersStartNs)
        // Each redirect response reported to this listener adds one.
        if (response.isRedirect) {
            redirectCount += 1
        }
    }

    override fun responseBodyStart(call: Call) {
        responseBodyStartNs = now()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        responseBodyDuration = elapsed(responseBodyStartNs)
    }

    override fun callStart(call: Call) {
        // Only the encoded path is kept, without host or query.
        path = call.request().url.encodedPath
        callStartNs = now()
    }

    override fun callEnd(call: Call) {
        callDuration = elapsed(callStartNs)
        // callEnd and callFailed each build and record a snapshot from whatever fields are set at
        // that moment.
        recorder.record(buildSnapshot())
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        connectFailure = ioe.toHttpFailure(call.isCanceled())
    }

    override fun requestFailed(call: Call, ioe: IOException) {
        requestFailure = ioe.toHttpFailure(call.isCanceled())
    }

    override fun responseFailed(call: Call, ioe: IOException) {
        responseFailure = ioe.toHttpFailure(call.isCanceled())
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // Mirrors callEnd, but the snapshot also carries callFailure alongside any earlier
        // connect, request or response failure.
        callDuration = elapsed(callStartNs)
        callFailure = ioe.toHttpFailure(call.isCanceled())
        recorder.record(buildSnapshot())
    }

    override fun satisfactionFailure(call: Call, response: Response) {
        hasSatisfactionFailure = true
    }

    private fun now(): Long = System.nanoTime()

    private fun elapsed(startNs: Long?): Long? {
        if (startNs == null) return null
        // Integer division truncates, so 1_999_999 ns becomes 1 ms.
        return (now() - startNs) / 1_000_000L
    }

    /**
     * For a canceled call the type is replaced and the exception message dropped, but the cause
     * type and cause message are still kept.
     */
    private fun IOException.toHttpFailure(canceled: Boolean = false): HttpFailure = HttpFailure(
        type = if (canceled) CANCELED_TYPE else javaClass.simpleName,
        causeType = cause?.javaClass?.simpleName,
        message = if (canceled) null else toFailureDetail(message),
        causeMessage = toFailureDetail(cause?.message)
    )

    /**
     * Cuts to 80 characters before collapsing each whitespace run to one space, so the result can
     * be shorter than 80. For example, "a\n\nb" becomes "a b", and blank text becomes null.
     */
    private fun toFailureDetail(text: String?): String? {
        return text
            ?.take(80)
            ?.replace("\\s+".toRegex(), " ")
            ?.takeIf { it.isNotBlank() }
    }

    private fun buildSnapshot() = HttpMetricsSnapshot(
        path = path,
        durationTotalMs = callDuration,
        durationDnsMs = dnsDuration,
        durationConnMs = connectDuration,
        durationReqHeadersMs = requestHeadersDuration,
        durationReqBodyMs = requestBodyDuration,
        durationTtfbMs = ttfbDuration,
        durationResHeadersMs = responseHeadersDuration,
        durationResBodyMs = responseBodyDuration,
        callFailure = callFailure,
        connectFailure = connectFailure,
        requestFailure = requestFailure,
        responseFailure = responseFailure,
        hasSatisfactionFailure = hasSatisfactionFailure,
        connectionReused = connectionReused,
        connectAttempts = connectAttempts,
        redirectCount = redirectCount
    )
}
