/*
 * Inserts one trimmed line before the first media section of an SDP and returns a new
 * SessionDescription of the same type.
 */
package com.galrenex.common.webrtc.utils

import android.util.Log
import org.webrtc.SessionDescription

object WebRtcUtils {

    const val TAG = "WebRtcUtils"

    /**
     * 在SessionDescription中插入一行
     */
    fun appKeyPairToSessionDescription(
        sessionDescription: SessionDescription,
        appendString: String
    ): SessionDescription {
        // 1. 将SDP内容按行分割，使用MutableList
        val lines = sessionDescription.description
            .split("\r\n")
            .toMutableList() // 转为可变列表

        // 2. 先找到第一个m=行的索引
        val mLineIndex = lines.indexOfFirst { it.startsWith("m=") }

        // 3. 在m=行之前插入属性行
        if (mLineIndex > 0) {
            // Example: lines v=, o=, s=, t=, m= give index 4, which places the new line just
            // before m=.
            lines.add(mLineIndex, appendString.trim()) // 确保属性行无前后空格
            Log.d(TAG, "已在m=行前插入响应标签")
        } else {
            // 备选：如果找不到m=行，添加到SDP末尾
            lines.add(appendString.trim())
            // Also reached when m= is line zero; a trailing CRLF leaves an empty last element,
            // which ends up before the appended line.
            Log.d(TAG, "未找到t=行，已在末尾添加响应标签")
        }

        // 4. 拼接修改后的SDP内容
        val modifiedSdp = lines.joinToString("\r\n")

        // 5. 创建新的SessionDescription
        return SessionDescription(sessionDescription.type, modifiedSdp)
    }
}
