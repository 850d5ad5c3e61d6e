/*
 * Converts an address string, in which a "-" marks a byte written as a negative hex value, into a
 * list of two-digit unsigned lowercase hex bytes. A single scan walks the string. A "-" consumes
 * one or two following hex digits and emits the unsigned byte of their negation. Any other run, up
 * to the next "-", is left-padded to even length and split into pairs.
 */
package com.galrenex.common.repository.ble_remote

object BleRemoteDeviceAddrUtils {

    /**
     * signedHexStrToUnsignedHexList 用于将有符号hex字符串（可带"-"）
     * 转换为一个无符号 Hex 字符串的数组 例如
     * - 例子1 signedHexStrToUnsignedHexList("ae-c3f1d61" =
     *   [‘ae’, ‘f4’, ‘3f’, ‘1d’, ‘61’]
     * - 例子2 signedHexStrToUnsignedHexList("-cc-be")  =
     *   [‘34’, ‘42’]
     */
    fun signedHexStrToUnsignedHexList(signedHexStr: String): List<String> {
        // Lowercasing has to come first because isHexChar accepts only lowercase a–f.
        var strData = signedHexStr.lowercase()
        val dataList = mutableListOf<String>()

        var i = 0
        while (i < strData.length) {
            val minszDataLen = 2
            // 处理负数: 新格式（负数符号没有0补位）被当作旧格式处理（负数符号补位）
            when (strData[i]) {
                // 负数一定是-字符开始的
                '-' -> {
                    // 负数的长度适配 1位或者2位数字
                    var szData = 1

                    // True when at least two characters follow the "-", which keeps the reads at i
                    // + 1 and i + 2 below in range.
                    val moreThanTwoDigit = strData.length - (i + 1) >= 2
                    // 下一个"-"的位置，没有则取字符串末尾
                    var nextMinus = strData.indexOf('-', i + 1)
                    if (nextMinus == -1) {
                        nextMinus = strData.length
                    }
                    // 如果是两位数字，同时需要满足后面两位数字是字符0\-1\-2\-3\-4\-5\-6\-7\-8\-9\A-\F 典型例子：-ff \ -fa \ -1c
                    if (moreThanTwoDigit && isHexChar(strData[i + 1]) && isHexChar(strData[i + 2])) {
                        // 是旧格式（负数符号补位），长度同时可被2整除，可以拆分负数
                        if ((nextMinus-(i+3)) >= 0 && (nextMinus-(i+3)) % 2 == 0 ) {
                            // Two digits are taken only when an even number of digits remains
                            // before the next "-". In "-cc-be" that remainder is 0, so "cc" is one
                            // byte; in "ae-c3f1d61" five digits would remain, so only "c" is
                            // taken.
                            szData = minszDataLen
                        }

                    }
                    val stop = i + 1 + szData
                    val rd = strData.substring(i + 1, stop)

                    // 把有符号16进制转数字
                    val rn = rd.toInt(16)
                    // 转负数再取反码转数字
                    val num = (-rn).toUByte()
                    // Negation wraps modulo 256: "-c" gives 12 → 244 → "f4", and "-ff" gives 255 →
                    // 1, padded to "01".
                    dataList.add(num.toString(16).padStart(2, '0'))

                    // 处理后，i按上面计算出的位数步进
                    i += (szData + 1)
                }

                else -> {
                    // 处理正数: 新格式（正数符号没有0补位）被当作旧格式处理（正数符号补位）,奇数情况补位，传入的数据当成新格式
                    // 正数的长度可能是新格式可能是旧格式
                    // 1\ff 14\28 odd_16\even_16\even_2\odd_2
                    var stop = strData.indexOf('-', i)
                    if (stop == -1) {
                        stop = strData.length
                    }

                    var part = strData.substring(i, stop)
                    if (part.isEmpty()) {
                        i = stop
                        continue
                    }

                    // For example, "abc" becomes "0abc" and yields "0a" and "bc".
                    if (part.length % 2 == 1) {
                        part = "0$part" // odd_16\odd_2补位
                    }

                    var j = 0
                    while (j < part.length) {
                        dataList.add(part.substring(j, j + 2))
                        j += 2
                    }

                    i = stop
                }
            }
        }

        return dataList
    }

    fun isHexChar(ch: Char): Boolean {
        return ch in '0'..'9' || ch in 'a'..'f'
    }
}
