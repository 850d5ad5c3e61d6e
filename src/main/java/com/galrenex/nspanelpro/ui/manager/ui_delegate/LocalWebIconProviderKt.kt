/*
 * Turns a drawable resource into PNG bytes, reusing a bitmap drawable's bitmap and rasterizing
 * other drawables first.
 */
@file:JvmName("LocalWebIconProviderKt")

package com.galrenex.nspanelpro.ui.manager.ui_delegate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream

fun getDrawableAsPngBytes(context: Context, resId: Int): ByteArray {
    // A null drawable becomes an IllegalArgumentException, so this function never returns null.
    val drawable = ContextCompat.getDrawable(context, resId)
        ?: throw IllegalArgumentException("Drawable not found")

    // 将 drawable 转为 Bitmap
    val bitmap: Bitmap = if (drawable is BitmapDrawable) {
        drawable.bitmap
    } else {
        drawable.toBitmap()
    }

    // 把 bitmap 压缩成 PNG 字节数组
    val outputStream = ByteArrayOutputStream()
    // PNG is lossless, so the quality value 100 is ignored.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    return outputStream.toByteArray()
}
