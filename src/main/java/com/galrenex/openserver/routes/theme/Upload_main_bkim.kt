/*
 * Handles HTTP requests that upload or delete custom background images. Each handler reads a
 * BkimRequest whose data field holds a second JSON string, decodes that string into a typed
 * payload, then writes or removes files and records settings before replying with a Success code
 * of 0 or 500. The main image is stored as base64 data-URL text in the app's ckimages directory
 * after older image_ files there are cleared, and its id, original name, size and blur flag go
 * into SecureConfigManager. Slot images are decoded to bytes and written both under ckimages_multi
 * and to a public Pictures folder indexed in MediaStore, while ScreenSaverRepository keeps the
 * record for each slot. Any exception in a handler is logged and answered with code 500.
 */
package com.galrenex.openserver.routes.theme

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.screen_saver.ScreenSaverRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.openserver.TAG as OPENSERVER_TAG
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets payloads carry extra fields without failing decoding, but missing or
 * mistyped fields still throw into the handler's catch.
 */
private val json = Json {
    ignoreUnknownKeys = true
}

private const val TAG = "UploadMainBkim"
suspend fun handleUploadMainBkim(
    context: Context,
    call: RoutingCall
) {
    try {
        // A body that deserializes to null is turned into an exception, so it gets the same 500
        // reply as a malformed body.
        val raw = call.receiveNullable<BkimRequest>()
            ?: throw CannotTransformContentToTypeException(typeOf<BkimRequest>())

        // raw.data is JSON nested as a string inside the request body, so it is decoded a second
        // time here.
        val payload = json.decodeFromString(
            BKIMData.serializer(),
            raw.data
        )
        val image = payload.data
        val isDiy = payload.isBlur
        val day = System.currentTimeMillis();
        val fileName = payload.fileName
        // The id comes from the current time in milliseconds: a time T gives img_T and the file
        // name image_img_T.png.
        val imgId = "img_$day"
        val newName = "image_$imgId.png"
        // The stored content is text, the base64 image behind a PNG data-URL header, not decoded
        // bytes.
        val content = "data:image/png;base64,$image"
        Log.d(OPENSERVER_TAG, "handleUploadMainBkim: $imgId")
        // This runs before the write, so the new file survives even though its name also starts
        // with image_, while every earlier image_ file in ckimages is removed.
        cleanOldBkimFiles(context)
        val file = writeBkimFile(context, newName, content)
        // The length is the byte size of the written text. It is null when writeBkimFile failed,
        // and then the stored size setting is left unchanged.
        val fileLength = file?.length()
        // The original name falls back to an empty string when the payload omits it.
        SecureConfigManager.putString(ConfigConstants.MAIN_SCREEN_DIY_BKIMAGE_ORIGINAL_FILE_NAME, fileName ?: "")
        // The blur flag is written only when present, to both the secure config and the device
        // info parameter isBlur.
        isDiy?.let {
            SecureConfigManager.putBoolean(ConfigConstants.DIY_IMAGE_BLUR_LOCAL_STROAGE_KEY, it)
            DeviceInfoRepository.setDeviceInfoParam("isBlur", it.toString())
        }
        fileLength?.let {
            SecureConfigManager.putLong(ConfigConstants.DIY_IMAGE_LOCAL_STROAGE_SIZE, it)
        }
        SecureConfigManager.putString(ConfigConstants.MAIN_SCREEN_DIY_BKIMAGE_ID, imgId)
        call.respond(Success(0, "上传成功"))
    } catch (e: Exception) {
        Logger.e(OPENSERVER_TAG, "handleUploadMainBkim error: ${e.message}")
        call.respond(Success(500, "上传失败"))
    }
}

suspend fun handleUploadMultiBkim(
    context: Context,
    call: RoutingCall
) {
    try {
        val raw = call.receiveNullable<BkimRequest>()
            ?: throw CannotTransformContentToTypeException(typeOf<BkimRequest>())
        val payload = json.decodeFromString(
            BKIMMultiData.serializer(),
            raw.data
        )
        val slot = payload.slot
        val isBlur = payload.isBlur
        val fileName = payload.fileName
        // Valid slots are 0 through MAX_SLOT - 1, that is 0..9. For example, slot 10 is rejected
        // before any file is touched.
        if (slot < 0 || slot >= MAX_SLOT) {
            call.respond(Success(500, "slot 非法"))
            return
        }
        val newName = "image_slot_$slot.png"
        val ckimagesDir = File(context.filesDir, MULTI_BKIM_DIR)
        val oldFile = File(ckimagesDir, newName)
        val base64Str = payload.data
        // A null or empty data field means delete this slot's files, index row and record instead
        // of uploading; the success reply is sent whether or not a file existed.
        if (base64Str.isNullOrEmpty()) {
            if (oldFile.exists()) {
                oldFile.delete()
                notifyMediaScan(context, oldFile)
            }
            val publicFile = File(
                File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "CustomScreenSaverImage"
                ),
                newName
            )
            if (publicFile.exists()) {
                publicFile.delete()
            }
            context.contentResolver.delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "${MediaStore.Images.Media.DATA}=?",
                arrayOf(publicFile.absolutePath)
            )
            ScreenSaverRepository.removeScreenSavers(listOf(slot))
            call.respond(Success(0, "删除成功"))
            return
        }
        if (!ckimagesDir.exists()) ckimagesDir.mkdirs()
        // Invalid base64 throws here, before this slot's file is written, and ends in the 500
        // reply.
        val bytes = Base64.decode(base64Str, Base64.DEFAULT)
        // writeBytes overwrites any existing file, so uploading to the same slot again replaces
        // its image.
        oldFile.writeBytes(bytes)
        val picturesDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        val customDir = File(picturesDir, "CustomScreenSaverImage")

        if (!customDir.exists()) {
            customDir.mkdirs()
        }
        val targetFile = File(customDir, newName)
        // The public copy under Pictures/CustomScreenSaverImage uses the same name as the private
        // file, so deletion can find both from the slot number.
        FileOutputStream(targetFile).use { fos ->
            fos.write(bytes)
            fos.flush()
        }
        // The DATA column holds the public file's absolute path. Both delete paths match
        // MediaStore rows on this same path.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DATA, targetFile.absolutePath)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.DISPLAY_NAME, newName)
        }
        context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )

        // Unlike the main upload, only the secure config flag is set here, not the device info
        // parameter.
        isBlur?.let {
            SecureConfigManager.putBoolean(ConfigConstants.DIY_IMAGE_BLUR_LOCAL_STROAGE_KEY, it)
        }
        // The recorded size is the decoded byte count. For example, the base64 text AAAA decodes
        // to 3 bytes.
        val byteSize = bytes.size.toLong()
        ScreenSaverRepository.saveScreenSaver(slot, newName, byteSize, fileName)
        call.respond(Success(0, "上传成功"))
    } catch (e: Exception) {
        Logger.e(OPENSERVER_TAG, "handleUploadMultiBkim error: ${e.message}")
        call.respond(Success(500, "操作失败"))
    }
}
private fun notifyMediaScan(context: Context, file: File) {
    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    intent.data = Uri.fromFile(file)
    context.sendBroadcast(intent)
}
suspend fun handleDeleteBkimSlots(
    context: Context,
    call: RoutingCall
) {
    try {
        val raw = call.receiveNullable<BkimRequest>()
            ?: throw CannotTransformContentToTypeException(typeOf<BkimRequest>())
        val payload = json.decodeFromString(
            DeleteBKIMMultiRequest.serializer(),
            raw.data
        )
        val slots = payload.slots
        // An empty list is rejected with code 500 and nothing is deleted.
        if (slots.isEmpty()) {
            call.respond(Success(500, "slots 为空"))
            return
        }
        val ckimagesDir = File(context.filesDir, MULTI_BKIM_DIR)
        // Slots outside 0 until MAX_SLOT skip file and index deletion but are still passed to
        // removeScreenSavers below.
        slots.forEach { slot ->
            if (slot in 0 until MAX_SLOT) {
                val fileName = "image_slot_$slot.png"
                val file = File(ckimagesDir, fileName)
                // ✅ 删除 ckimages 文件
                if (file.exists()) {
                    file.delete()
                }
                val picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )
                val customDir = File(picturesDir, "CustomScreenSaverImage")
                val targetFile = File(customDir, fileName)
                // ✅ 删除用户目录文件
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                //  删除 MediaStore 索引
                val resolver = context.contentResolver
                val uriExternal: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                resolver.delete(
                    uriExternal,
                    "${MediaStore.Images.Media.DATA}=?",
                    arrayOf(targetFile.absolutePath)
                )
            }
        }
        // ✅ 删除屏保记录
        ScreenSaverRepository.removeScreenSavers(slots)
        call.respond(Success(0, "删除成功"))
    } catch (e: Exception) {
        Logger.e(OPENSERVER_TAG, "handleDeleteBkimSlots error: ${e.message}")
        call.respond(Success(500, "删除失败"))
    }
}

/**
 * Removes each file whose name starts with image_ in ckimages only. A missing directory or a null
 * listing deletes nothing.
 */
private fun cleanOldBkimFiles(context: Context) {
    val dir = File(context.filesDir, "ckimages")

    if (!dir.exists()) return

    dir.listFiles()?.forEach { file ->
        if (file.name.startsWith("image_")) {
            file.delete()
            Log.d(OPENSERVER_TAG, "Deleted old file: ${file.name}")
        }
    }
}

/**
 * Creates ckimages if needed and writes the content as text, replacing any existing file. It
 * returns the file, or null after printing the stack trace if any step throws.
 */
fun writeBkimFile(context: Context, fileName: String, content: String): File? {
    return try {
        val dir = File(context.filesDir, "ckimages")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, fileName)
        file.writeText(content)
        file
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Returns the stored text, or null when the file is absent or reading throws.
 */
fun readBkimFile(context: Context, fileName: String): String? {
    return try {
        val dir = File(context.filesDir, "ckimages")
        val file = File(dir, fileName)
        if (file.exists()) file.readText() else null
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * This folder under filesDir keeps slot images apart from ckimages, which cleanOldBkimFiles
 * empties.
 */
const val MULTI_BKIM_DIR = "ckimages_multi"
/**
 * Exclusive upper bound on slot numbers in both the upload and delete handlers.
 */
private const val MAX_SLOT = 10
