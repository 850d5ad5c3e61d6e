/*
 * Turns a 24-byte Bluetooth advertisement into a BluetoothData of hex strings, and splits a
 * parameter string into numbers. The middle block is decoded with a table key. The last byte of
 * that result then serves as the key for a second decode of everything after its first seven
 * bytes.
 */
@file:JvmName("DecodeUtilsKt")

package com.galrenex.common.ble.util

public const val BLE_REMOTE_DATE_SIZE = 24

/**
 * Any length other than 24 returns null, so the default empty array always yields null.
 */
public fun parseBluetoothData(target: ByteArray = byteArrayOf()): BluetoothData? {
    if (target.size != BLE_REMOTE_DATE_SIZE) return null

    println("target: ${target.joinToString()}")

    // Masking with 0xFF maps a signed byte to 0..255 before hex, so -1 becomes "ff", then "FF".
    val fixed = target.slice(0..5).joinToString(separator = "") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }.uppercase()

//    需要解码的 Type 到 Rand
    val typeToRand = target.slice(6..target.size - 3)
    println("TypeToRand: ${typeToRand.joinToString()}")
    // Bytes 22 and 23 become four uppercase hex digits; the CRC is carried but not checked here.
    val crc = target.slice(target.size - 2..target.size - 1).joinToString(separator = "") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }.uppercase()

//    解码后的 Type 到 Rand
    val deTypeToRand = DecodeUtils.decode(typeToRand.toByteArray(), DecodeUtils.ENCODE_TABLE_KEY).toList()
    println("deTypeToRand: ${deTypeToRand.joinToString()}")
//     最后一位为 Rand
    val rand = deTypeToRand.lastOrNull() ?: 0
//    除去最后一位 Rand
    val otherTypeInfo = deTypeToRand.dropLast(1)
    // The first seven decoded bytes give type, version, count and a four-byte tid.
    val hexItem = DecodeUtils.toShowHex(otherTypeInfo.slice(0..6))
    val type = hexItem[0]
    val version = hexItem[1]
    val count = hexItem[2]
    val tid = hexItem.slice(3..6)

//    解码真实数据部分
    val otherDeTypeToRand = otherTypeInfo.slice(7 until otherTypeInfo.size).toByteArray()
    // Using rand as the key makes this payload depend on the first decode round.
    val otherDeTypeToRandDecode =  DecodeUtils.decode(otherDeTypeToRand, rand).toList()
    println("deRand: ${otherDeTypeToRandDecode.joinToString()}")

    // A missing byte falls back to "0", which the padding below turns into "00".
    val group = otherDeTypeToRandDecode.firstOrNull()?.let {  (it.toInt() and 0xFF).toString(16)  } ?: "0"
    val cmd = otherDeTypeToRandDecode.getOrNull(1)?.let {  (it.toInt() and 0xFF).toString(16)  } ?: "0"
    val hexItemAfterAddrAndGroup = DecodeUtils.toShowHex(otherDeTypeToRandDecode.slice(2..4))
    val hexItemAfterAddrAndGroup1 = DecodeUtils.toShowHex(otherDeTypeToRandDecode.slice(5..7))

    // Single-character hex values get a leading zero, so "a" becomes "0a"; para and rfu each join
    // three bytes into six characters.
    val decodeData = BluetoothData(
        fixed = fixed,
        type = type.let { if (it.length <= 1) "0$it" else it },
        version = version.let { if (it.length <= 1) "0$it" else it },
        count = count.let { if (it.length <= 1) "0$it" else it },
        addr = tid.joinToString(separator = "") { if (it.length > 1) it else "0$it" },
        group = group.let { if (it.length <= 1) "0$it" else it },
        cmd = cmd.let { if (it.length <= 1) "0$it" else it },
        para = hexItemAfterAddrAndGroup.joinToString(separator = "") { if (it.length > 1) it else "0$it" },
        rfu = hexItemAfterAddrAndGroup1.joinToString(separator = "") { if (it.length > 1) it else "0$it" },
        rand = (rand.toInt() and 0xFF).toString(16).padStart(2, '0'),
        crc = crc
    )

    return decodeData
}

public fun getRemoteOperationInfo(para: String) : RemoteOperationInfo {

    // Each pair of characters is read in base 16, so "0A0102" gives 10, 1 and 2; shorter or
    // non-hex input throws.
    val outlet = para.substring(0, 2).toInt(16)
    val pressedCmd = para.substring(2, 4).toInt(16)
    val pressedDevCount = para.substring(4, 6).toInt(16)


    return RemoteOperationInfo(outlet, pressedCmd, pressedDevCount)

}
