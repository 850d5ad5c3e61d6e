/*
 * Handles a multipart audio upload. It saves file parts with an mp3, flac, ogg or wav extension
 * into the custom ringtone directory and reads the "id" form field, then records which file name
 * belongs to that id. handleUploadAudio drives this flow and replies with a Success code.
 * saveAudioInfo deletes the file previously recorded for the id through deleteAudio, then stores
 * the new record. Exceptions in the handler become a 500 reply, while deleteAudio only logs its
 * failures.
 */
package com.galrenex.openserver.routes.audio.v2

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.RingtoneRepository
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.openserver.routes.audio.Success

import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "upload_audio"

/**
 * 处理音频文件上传请求
 */
suspend fun handleUploadAudio(context: Context, call: RoutingCall) {
    try {
        val supportedFormats = setOf("mp3", "flac", "ogg", "wav")
        val multipart = call.receive<MultiPartData>()
        // If several file parts are accepted, each later one overwrites these, so only the last
        // file name is recorded.
        var fileOutputted: File? = null
        // A single unsupported file part makes the whole request fail with 400, even when another
        // part was already written to disk.
        var unsupportedFormatError = false
        var audioId: String? = null
        var newFileName: String? = null

        val outputDir = RingtoneRepository.getCustomRingtoneDir(context)
        Logger.i(TAG, "服务器根目录: ${outputDir.absolutePath}")

        // 处理所有上传的部分
        multipart.forEachPart { part ->
            when (part) {
                is PartData.FileItem -> {
                    // 只取文件名部分，防止写到目录之外
                    val fileName = part.originalFileName?.let { File(it).name } ?: return@forEachPart
                    // The extension is the text after the last dot, lowercased. For example,
                    // "song.MP3" gives "mp3", while a name with no dot gives "" and is rejected.
                    val fileExtension = fileName.substringAfterLast('.', "").lowercase()
                    Logger.d(TAG, "上传音频文件后缀: $fileExtension")
                    if (supportedFormats.contains(fileExtension)) {
                        // 直接保存文件
                        val outputFile = File(outputDir, fileName)
                        Logger.d(TAG, "保存新音频文件: ${outputFile.absolutePath}")
                        // The blocking disk copy runs on the IO dispatcher, and an existing file
                        // with the same name is overwritten.
                        withContext(Dispatchers.IO) {
                            part.streamProvider().use { input ->
                                outputFile.outputStream().buffered(8 * 1024).use { output ->
                                    input.copyTo(output)
                                }
                            }
                        }
                        fileOutputted = outputFile
                        newFileName = fileName
                    } else {
                        unsupportedFormatError = true
                    }
                    part.dispose()
                }

                is PartData.FormItem -> {
                    if (part.name == "id") {
                        audioId = part.value
                    }
                    part.dispose()
                }

                else -> {
                    part.dispose()
                }
            }
        }
        Logger.d(TAG, "文件处理完成")

        // 存在不支持的音频格式
        if (unsupportedFormatError) {
            call.respond(Success(400, "不支持的音频文件格式，仅支持 mp3, flac, ogg, wav"))
            return
        }
        // 判定是否成功
        if (fileOutputted != null && audioId != null && newFileName != null) {
            // 保存新音频信息
            saveAudioInfo(context, audioId!!, newFileName!!)
            call.respond(Success(0, "音频文件上传成功"))
            return
        }
        call.respond(Success(400, "未找到上传的音频文件"))
    } catch (e: Exception) {
        e.printStackTrace()
        call.respond(Success(500, "音频文件上传失败: ${e.message}"))
    }
}

/**
 * A missing record or an empty file name does nothing. A missing file on disk is raised and then
 * only logged, so callers never see an exception.
 */
fun deleteAudio(context: Context, id: String) {
    try {
        val fileName = RingtoneV2Repository.getCustomRingtone(id)?.fileName
        if (fileName != null && fileName.isNotEmpty()) {
            val outputDir = RingtoneRepository.getCustomRingtoneDir(context)
            val oldFile = File(outputDir, fileName)
            if (oldFile.exists()) {
                oldFile.delete()
                Logger.i(TAG, "删除旧音频文件成功：$fileName")
            } else {
                error("找不到旧音频文件 $fileName")
            }
        }
    } catch (e: Exception) {
        Logger.e(TAG, "删除旧音频文件失败：${e}")
    }
}

fun saveAudioInfo(context: Context, id: String, newFileName: String) {
    // 旧文件与新文件同名时，新文件已覆盖旧文件，不能删除
    if (RingtoneV2Repository.getCustomRingtone(id)?.fileName != newFileName) {
        deleteAudio(context, id)
    }
    // 保存新记录
    RingtoneV2Repository.saveCustomRingtone(
        id = id,
        fileName = newFileName
    )
    val ringtoneListAll = RingtoneV2Repository.getCustomRingtoneList()
    Logger.d(TAG, "当前音频列表: $ringtoneListAll")
}
