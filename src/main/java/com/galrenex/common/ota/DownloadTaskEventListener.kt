/*
 * Logs how long each phase of an OkHttp call takes, keeping the start times in this instance's
 * fields. Each start callback stores the current wall-clock time in its own field. The matching
 * end callback subtracts that field from the current time and logs the difference under one tag.
 * The call, DNS, TCP connect, TLS and request and response header phases each have a start/end
 * pair, while the response body is timed only against the call start. The callbacks only record
 * times and write logs; they never change the call.
 */
package com.galrenex.common.ota

import com.galrenex.common.log.Logger
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp 事件监听器
 * 详细记录网络请求各个阶段的耗时
 *
 * 监控链路：
 * callStart → dnsStart → dnsEnd → connectStart → connectEnd
 * → secureConnectStart → secureConnectEnd → requestHeadersStart
 * → requestHeadersEnd → responseHeadersStart → responseHeadersEnd
 * → responseBodyStart → responseBodyEnd → callEnd
 */
class DownloadTaskEventListener : EventListener() {
    /**
     * Set in callStart and read by callEnd, callFailed, responseHeadersEnd and responseBodyEnd, so
     * each of those reports the time since the call began.
     */
    private var callStartTime = 0L
    /**
     * Each start time is overwritten whenever its start callback fires again, so an end event
     * measures from the latest start.
     */
    private var dnsStartTime = 0L
    private var connectStartTime = 0L
    private var secureConnectStartTime = 0L
    private var requestHeadersStartTime = 0L
    private var responseHeadersStartTime = 0L

    companion object {
        private const val TAG = "DownloadTask"
    }

    // ==================== 1. Call 生命周期 ====================

    override fun callStart(call: Call) {
        callStartTime = System.currentTimeMillis()
        Logger.d(TAG, "【网络请求开始】")
    }

    override fun callEnd(call: Call) {
        // For example, callStart at 1000 ms and callEnd at 1850 ms log 850ms.
        val totalTime = System.currentTimeMillis() - callStartTime
        Logger.d(TAG, "【网络请求结束】总耗时=${totalTime}ms")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        val totalTime = System.currentTimeMillis() - callStartTime
        // The failure is logged at error level with the exception's simple class name and message,
        // measured from the same call start as callEnd.
        Logger.e(TAG, "【网络请求失败】耗时=${totalTime}ms, 异常=${ioe.javaClass.simpleName}: ${ioe.message}")
    }

    // ==================== 2. DNS 解析 ====================

    override fun dnsStart(call: Call, domainName: String) {
        dnsStartTime = System.currentTimeMillis()
        Logger.d(TAG, "【DNS解析开始】domain=$domainName")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        val elapsed = System.currentTimeMillis() - dnsStartTime
        // Addresses are joined with commas, and a null host address becomes an empty entry.
        val ips = inetAddressList.joinToString { it.hostAddress ?: "" }
        Logger.d(TAG, "【DNS解析完成】耗时=${elapsed}ms, 解析到${inetAddressList.size}个IP: $ips")
    }

    // ==================== 3. TCP 连接 ====================

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        connectStartTime = System.currentTimeMillis()
        // When the address is unresolved it is null, and "null" is printed in place of the host.
        Logger.d(TAG, "【TCP连接开始】目标=${inetSocketAddress.address?.hostAddress}:${inetSocketAddress.port}")
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        val elapsed = System.currentTimeMillis() - connectStartTime
        Logger.d(TAG, "【TCP连接完成】耗时=${elapsed}ms, 协议=$protocol")
    }

    // ==================== 4. TLS 握手（仅 HTTPS） ====================

    override fun secureConnectStart(call: Call) {
        secureConnectStartTime = System.currentTimeMillis()
        Logger.d(TAG, "【TLS握手开始】")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        val elapsed = System.currentTimeMillis() - secureConnectStartTime
        // When the handshake is null, the TLS version prints as null.
        Logger.d(TAG, "【TLS握手完成】耗时=${elapsed}ms, 协议=${handshake?.tlsVersion}")
    }

    // ==================== 5. 请求发送 ====================

    override fun requestHeadersStart(call: Call) {
        requestHeadersStartTime = System.currentTimeMillis()
        Logger.d(TAG, "【发送请求头开始】")
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        val elapsed = System.currentTimeMillis() - requestHeadersStartTime
        Logger.d(TAG, "【发送请求头完成】耗时=${elapsed}ms")
    }

    // ==================== 6. 响应接收 ====================

    override fun responseHeadersStart(call: Call) {
        responseHeadersStartTime = System.currentTimeMillis()
        Logger.d(TAG, "【等待响应头开始】")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        val elapsed = System.currentTimeMillis() - responseHeadersStartTime
        // Two figures are logged: with the call starting at 1000, headers starting at 1200 and
        // ending at 1500, this gives 300ms and a 500ms total.
        val totalElapsed = System.currentTimeMillis() - callStartTime
        Logger.d(TAG, "【收到响应头】耗时=${elapsed}ms, 状态码=${response.code}, 总耗时=${totalElapsed}ms")
    }

    override fun responseBodyStart(call: Call) {
        // No timestamp is kept here, so the body's own duration is never measured.
        Logger.d(TAG, "【开始读取响应体】")
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        // The elapsed time counts from callStartTime, so it covers the whole call up to the end of
        // the body.
        val elapsed = System.currentTimeMillis() - callStartTime
        Logger.d(TAG, "【响应体读取完成】读取字节数=$byteCount, 总耗时=${elapsed}ms")
    }

}
