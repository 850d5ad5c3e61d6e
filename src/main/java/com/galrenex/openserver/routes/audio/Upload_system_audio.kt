/*
 * Receives a multipart upload of an audio file, stores it in the custom ringtone directory and
 * answers with a Success object whose error field carries the status. handleUploadSystemAudio
 * walks each part, writes file parts whose extension is mp3, flac, ogg or wav, and flags any other
 * file part. After the loop it answers 400 if a rejected file appeared or nothing was written,
 * otherwise 0. Only after a 0 reply does it record the stored name through saveAudioInfo under a
 * fixed id. Any exception becomes a 500 reply that carries its message.
 */
package com.galrenex.openserver.routes.audio

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.RingtoneRepository
import com.galrenex.openserver.routes.audio.v2.saveAudioInfo
import com.galrenex.openserver.routes.theme.Success
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import java.io.File
import java.util.Locale
import kotlin.reflect.typeOf

/**
 * @description: 音频文件—上传系统音频文件
 */
private const val TAG = "upload_system_audio"


suspend fun handleUploadSystemAudio(context: Context, call: RoutingCall) {
        try {
            // 支持的音频文件扩展名
            val allowedExtensions = setOf("mp3", "flac", "ogg", "wav")
            
            // 接收 multipart 数据
            val multipart = call.receiveNullable<MultiPartData>() 
                ?: throw CannotTransformContentToTypeException(typeOf<MultiPartData>())
            // Set by any rejected file part, but the loop keeps going, so valid parts before or
            // after it are still written to disk.
            var hasInvalidFile = false
            // Ends up holding the name of the last valid file written, since each valid part
            // overwrites it.
            var uploadedFormName = "customRingtone.unknown"
            var uploadedFile: File? = null
            
            val baseDir = RingtoneRepository.getCustomRingtoneDir(context)
            Logger.i(TAG, "服务器根目录: ${baseDir.absolutePath}")
            
            // 处理文件上传
            multipart.forEachPart { partData ->
                when (partData) {
                    is PartData.FileItem -> {
                        val fileName = partData.originalFileName
                        // For example, "Song.MP3" gives "mp3". A name with no dot gives "", and a
                        // missing name gives null, and both are rejected.
                        val fileExtension = fileName?.substringAfterLast('.', "")?.lowercase(Locale.ROOT)
                        Logger.d(TAG, "音频文件后缀 $fileExtension")
                        // 检查文件扩展名
                        if (fileExtension !in allowedExtensions) {
                            hasInvalidFile = true
                        } else {
                            // 只取文件名部分，防止写到目录之外
                            uploadedFormName = fileName?.let { File(it).name } ?: uploadedFormName
                            // 保存文件
                            val file = File(baseDir, uploadedFormName)
                            // Writing to an existing name replaces that file's contents.
                            partData.streamProvider().use { input ->
                                file.outputStream().buffered().use { output ->
                                    input.copyTo(output)
                                }
                            }
                            uploadedFile = file
                        }
                    }
                    else -> {
                    }
                }
                // Every part, including non-file parts, is disposed after handling so its
                // resources are released.
                partData.dispose()
            }
            
            if (hasInvalidFile) {
                call.respond(
                    Success(
                        error = 400,
                        msg = "不支持的音频文件格式，仅支持 mp3, flac, ogg, wav"
                    )
                )
                return
            }
            
            if (uploadedFile == null) {
                call.respond(
                    Success(
                        error = 400,
                        msg = "未找到上传的音频文件"
                    )
                )
                return
            }
            
            // The success reply goes out before saveAudioInfo runs.
            call.respond(
                Success(
                    error = 0,
                    msg = "音频文件上传成功"
                )
            )
            
            // Every successful upload is recorded under this same id.
            val customRingtoneId = "custom1"
            saveAudioInfo(context, customRingtoneId, uploadedFormName)
            
        } catch (e: Exception) {
            e.printStackTrace()
            call.respond(
                Success(
                    error = 500,
                    msg = "音频文件上传失败: ${e.message}"
                )
            )
        }
    }
