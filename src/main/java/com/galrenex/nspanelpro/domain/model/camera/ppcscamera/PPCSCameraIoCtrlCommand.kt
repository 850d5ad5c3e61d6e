/*
 * Builds the byte payloads of camera IO-control commands and parses one of their replies. Each
 * object pairs a command code with a createBuffer that allocates a fixed-size little-endian
 * ByteBuffer, writes 32-bit ints or raw bytes, rewinds to position 0 and copies out the full
 * capacity, so any bytes not written stay zero. StartLiveResponse implements the response
 * interface and turns the reply bytes into a Resolution.
 */
package com.galrenex.nspanelpro.domain.model.camera.ppcscamera

import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

sealed interface PPCSCameraIoCtrlCommand {
    val command: Int

    /**
     * 登录
     */
    object Login : PPCSCameraIoCtrlCommand {
        override val command = 0x10
        /**
         * The password's UTF-8 bytes go at the start of a 72-byte block and the rest stays zero. A
         * password longer than 72 bytes makes put throw BufferOverflowException.
         */
        fun createBuffer(pwd: String): ByteArray {
            val passwordBytes = pwd.toByteArray()
            val buffer = ByteBuffer.allocate(72)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.put(passwordBytes)
            // Without flip the limit stays at the capacity, so the copy below is always the full
            // 72 bytes, not just the password bytes.
            buffer.position(0)
            val dataBuffer = ByteArray(buffer.remaining())
            buffer.get(dataBuffer)
            return dataBuffer
        }
    }

    /**
     * 开启音视频请求
     */
    object StartLiveRequest : PPCSCameraIoCtrlCommand {
        override val command = 0x01
        /**
         * Three ints fill bytes 0–11 and bytes 12–19 stay zero; for example, stream 1 is written
         * as 01 00 00 00.
         */
        fun createBuffer(stream: Int, type: Int, channel: Int): ByteArray {
            val buffer = ByteBuffer.allocate(20)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(stream)
            buffer.putInt(type)
            buffer.putInt(channel)
            buffer.position(0)
            val dataBuffer = ByteArray(buffer.remaining())
            buffer.get(dataBuffer)
            return dataBuffer
        }
    }

    /**
     * 可解析响应数据的命令
     */
    interface PPCSCameraIoCtrlResponse<R> : PPCSCameraIoCtrlCommand {
        /**
         * Turns the data bytes of a reply to this command into the typed result R.
         */
        fun parse(data: ByteArray): R
    }

    /**
     * 分辨率
     * @property width Int 分辨率宽
     * @property height Int 分辨率高
     */
    data class Resolution(val width: Int, val height: Int)

    /**
     * 开启音视频响应
     */
    object StartLiveResponse : PPCSCameraIoCtrlResponse<Resolution> {
        override val command = 0x02

        /**
         * 解析
         * @param data ByteArray
         * @return Resolution
         */
        override fun parse(data: ByteArray): Resolution {
            // A short reply is logged and gives Resolution(0, 0) instead of throwing.
            if (data.size < 12) {
                Log.e("StartLiveResponse", "data size < 12")
                return Resolution(0, 0)
            }
            val byteBuffer = ByteBuffer.wrap(data)
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
            // Bytes 0–3 are skipped; width is read from bytes 4–7 and height from bytes 8–11. For
            // example, 80 07 00 00 reads as 1920.
            val position = 4
            byteBuffer.position(position)
            // Reading height needs 12 bytes, which the check above guarantees.
            val width = byteBuffer.int
            val height = byteBuffer.int
            return Resolution(width, height)
        }
    }

    /**
     * 停止音视频请求
     */
    object StopLiveRequest : PPCSCameraIoCtrlCommand {
        override val command = 0x03
        /**
         * The payload is only the channel, as one 4-byte little-endian int.
         */
        fun createBuffer(channel: Int): ByteArray {
            val buffer = ByteBuffer.allocate(4)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(channel)
            buffer.position(0)
            val dataBuffer = ByteArray(buffer.remaining())
            buffer.get(dataBuffer)
            return dataBuffer
        }
    }

    /**
     * 静音
     */
    object Mute : PPCSCameraIoCtrlCommand {
        override val command = 0x05
        /**
         * Same 4-byte channel layout as StopLiveRequest; only the command code differs.
         */
        fun createBuffer(channel: Int): ByteArray {
            val buffer = ByteBuffer.allocate(4)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(channel)
            buffer.position(0)
            val dataBuffer = ByteArray(buffer.remaining())
            buffer.get(dataBuffer)
            return dataBuffer
        }
    }
    /**
     * 取消静音
     */
    object Unmute : PPCSCameraIoCtrlCommand {
        override val command = 0x04
        /**
         * Same 4-byte channel layout as Mute, sent with its own command code.
         */
        fun createBuffer(channel: Int): ByteArray {
            val buffer = ByteBuffer.allocate(4)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(channel)
            buffer.position(0)
            val dataBuffer = ByteArray(buffer.remaining())
            buffer.get(dataBuffer)
            return dataBuffer
        }
    }
    /**
     * 开启对讲
     */
    object StartTalk : PPCSCameraIoCtrlCommand {
        override val command = 0x06
        /**
         * Three ints fill bytes 0–11 of a 16-byte block, and bytes 12–15 stay zero.
         */
        fun createBuffer(channel: Int, audioCodec: Int, audioLength: Int): ByteArray {
            val buffer = ByteBuffer.allocate(16)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(channel)
            buffer.putInt(audioCodec)
            buffer.putInt(audioLength)
            buffer.position(0)
            val dataBuffer = ByteArray(buffer.remaining())
            buffer.get(dataBuffer)
            return dataBuffer
        }
    }
    /**
     * 停止对讲
     */
    object StopTalk : PPCSCameraIoCtrlCommand {
        override val command = 0x07
        /**
         * Ends a talk session with the same 4-byte channel payload as the other single-channel
         * commands.
         */
        fun createBuffer(channel: Int): ByteArray {
            val buffer = ByteBuffer.allocate(4)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(channel)
            buffer.position(0)
            val dataBuffer = ByteArray(buffer.remaining())
            buffer.get(dataBuffer)
            return dataBuffer
        }
    }

}
