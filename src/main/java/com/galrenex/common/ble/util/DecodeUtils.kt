/*
 * XOR-decodes byte arrays with a repeating key or a single byte, and formats bytes as hex text.
 */
package com.galrenex.common.ble.util

object DecodeUtils {

    fun decode(source: ByteArray , keys: ByteArray): ByteArray {
        var bs = ByteArray(source.size)
        for (i in source.indices) {
            // The key repeats: with a 16-byte key, index 16 uses keys[0] again, and an empty key
            // throws on the modulo.
            val key = keys[i % keys.size]
            bs[i] = (source[i].toInt() xor key.toInt()).toByte()
        }
        return bs
    }

    fun decode(source: ByteArray , key: Byte): ByteArray {
        var bs = ByteArray(source.size)
        for (i in source.indices) {
            bs[i] = (source[i].toInt() xor key.toInt()).toByte()
        }
        return bs
    }

    fun toShowHex(arr: List<Byte>): List<String> {
        // Masking with 0xFF shows -1 as "ff", and there is no zero padding, so 0x05 shows as "5".
        return arr.map { it.toInt().and(0xFF).toString(16) }
    }

    // 16-byte XOR key for the Type..Rand section (placeholder value)
    val ENCODE_TABLE_KEY = byteArrayOf(
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00
    )
}
