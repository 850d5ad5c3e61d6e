/*
 * Reads and writes Android system properties through reflection, printing any failure instead of
 * throwing, and packs a fixed dotted version string into one integer.
 */
package com.galrenex.common.utils

import java.lang.reflect.Method

object PropUtils {

    fun set (key: String,value: String) {
        try {
            // Reflection reaches android.os.SystemProperties, which the public SDK does not
            // expose; any failure only prints a stack trace.
            val clazz = Class.forName("android.os.SystemProperties")
            val set: Method = clazz.getMethod("set", String::class.java, String::class.java)
            set.invoke(null, key, value)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun get(key: String,defValue: String): String {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val get: Method = clazz.getMethod("get", String::class.java, String::class.java)
            return get.invoke(null, key, defValue) as String
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception, so callers cannot tell a failed read from an unset
        // property.
        return defValue
    }

    fun getVersionNameInt() : Int {
        val version = "1.1.0"
        val strArray = version.split('.')
        // Major, minor and patch get separate thousands: 1.1.0 gives 1*1000000 + 1*1000 + 0 =
        // 1001000.
        val num =  strArray[0].toInt() * 1000000 + strArray[1].toInt() * 1000 + strArray[2].toInt()
        System.out.print("num is:$num")
        return num
    }


}
