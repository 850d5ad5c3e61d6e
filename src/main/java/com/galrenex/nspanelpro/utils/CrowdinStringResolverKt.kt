/*
 * Reads a string attribute. A resource reference is resolved through the given context; otherwise
 * the attribute's raw string is returned, which can be null.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.content.res.TypedArray

fun getCrowdinString(typedArray: TypedArray, context: Context, index: Int): String? = with(typedArray) {
    // 获取对应索引字符串资源Id
    val stringId = getResourceId(index, 0)
    if (stringId != 0) {
        context.getString(stringId)
    } else {
        getString(index)
    }
}
