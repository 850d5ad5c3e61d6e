/*
 * Converts hex MAC strings between byte orders by reversing their two-character pairs. It also
 * builds and parses the app-facing form, which is the little-endian hex followed by the decimal
 * uiid.
 */
package com.galrenex.zigbee

object MacAddressConverter {

    // 大端转小端
    fun bigEndianToLittleEndian(macAddress: String): String {
        return macAddress.chunked(2).reversed().joinToString("")
    }

    // 小端转大端
    fun littleEndianToBigEndian(macAddress: String): String {
        // Reversing the byte order is its own inverse, so one routine serves both directions.
        return bigEndianToLittleEndian(macAddress)
    }


    /**
     * 根据 macAddress 和 uiid 构造上报给 APP 的地址（小端 + uiid）
     */
    fun getLittleEndianReportMacAddress(macAddress: String, uiid: Int): String {
        return if (macAddress.startsWith("0x", true)) {
            bigEndianToLittleEndian(macAddress.substring(2)) + uiid
        } else {
            bigEndianToLittleEndian(macAddress) + uiid
        }
    }

    /**
     * 将地址处理为 0x+大端地址；带 uiid 的小端地址会先去掉 uiid 再转换成大端
     */
    fun handleBigEndianJointUiidAddress(macAddress: String): String {
        val clean = if (macAddress.startsWith("0x", true)) macAddress.substring(2) else macAddress

        // Only 16 hex digits followed by at least one digit count as this form. For example,
        // 0807060504030201 plus 12 becomes 0x0102030405060708, while any other input is returned
        // unchanged with 0x in front.
        val processed = if (isValidLittleEndianMacAddress(clean)) {
            // 是带 uiid 的小端地址，转换成大端
            littleEndianToBigEndian(clean.substring(0, 16))
        } else {
            clean
        }

        return "0x$processed"
    }


    /**
     * 判断是否为小端格式 macAddress（含uiid）
     */
    private fun isValidLittleEndianMacAddress(macAddress: String): Boolean {
        val regex = Regex("""^[0-9a-f]{16}\d+$""")
        return macAddress.lowercase().matches(regex)
    }
}
