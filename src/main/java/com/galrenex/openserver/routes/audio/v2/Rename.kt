/*
 * Renames a custom ringtone both on disk and in its stored record. The request body supplies a
 * record id and a new file name. The record comes from the V2 repository, and file paths are
 * resolved against the custom ringtone directory. The file is renamed before the record, so a
 * failed rename leaves the record untouched.
 */
package com.galrenex.openserver.routes.audio.v2

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.RingtoneRepository
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import java.io.File

/**
 * 自定义铃声重命名
 * **/

private const val TAG = "rename_audio"
/**
 * Checks run in order: record exists, file on disk exists, new name has an extension, new name
 * stays inside the ringtone directory, new name is not taken by another file. Only then is the
 * file renamed, and the record is updated
 * after that. Every outcome is reported through the error field of Success.
 */
suspend fun handleRenameAudio(context: Context, call: RoutingCall) {
    try {
        // A body that cannot be read as RenameAudioReq throws, and the catch block answers it with
        // error 500.
        val params = call.receive<RenameAudioReq>()
        // 自定义铃声根目录
        val baseDir = RingtoneRepository.getCustomRingtoneDir(context)

        val id = params.id
        val newFileName = params.fileName

        val ringtone = RingtoneV2Repository.getCustomRingtone(id)
        if (ringtone == null) {
            call.respond(
                Success(
                    error = 404,
                    msg = "文件不存在于系统记录中"
                )
            )
            return
        }
        val oldFile = File(baseDir, ringtone.fileName)
        // 物理文件不存在直接拒绝
        if (!oldFile.exists()) {
            call.respond(
                Success(
                    error = 404,
                    msg = "原文件不存在"
                )
            )
            return
        }

        // The empty default means a name without a dot yields an empty string, so "song" and
        // "song." are both rejected, while "song.mp3" yields "mp3".
        val extension = params.fileName.substringAfterLast(".", "")
        if (extension.isEmpty()) {
            call.respond(
                Success(
                    error = 400,
                    msg = "新文件名必须包含后缀"
                )
            )
            return
        }
        // Canonical paths resolve ".." segments, so "../x.mp3" lands outside the directory and
        // fails the prefix test. The appended separator stops a sibling directory whose name
        // merely starts with the base name from matching.
        val newFile = File(baseDir, newFileName).canonicalFile
        val baseCanonical = File(baseDir, ".").canonicalFile
        if (!newFile.path.startsWith(baseCanonical.path + File.separator)) {
            call.respond(
                Success(
                    error = 400,
                    msg = "新文件名不合法"
                )
            )
            return
        }
        // A new name equal to the current one passes this check, because the existing file is the
        // old file itself.
        if (newFile.exists() && newFile != oldFile.canonicalFile) {
            call.respond(
                Success(
                    error = 400,
                    msg = "新文件名已存在"
                )
            )
            return
        }
        // 重命名
        if (!oldFile.renameTo(newFile)) {
            // renameTo reports failure by returning false rather than throwing, so this branch
            // catches it before the record is changed.
            call.respond(
                Success(
                    error = 500,
                    msg = "文件重命名失败"
                )
            )
            return
        }
        // 更新铃声记录
        RingtoneV2Repository.renameCustomRingtone(id, newFileName)
        call.respond(
            Success(
                error = 0,
                msg = "重命名成功"
            )
        )
        Logger.i(TAG, "自定义铃声重命名成功 $newFileName")
    } catch (e: Exception) {
        e.printStackTrace()
        call.respond(
            Success(
                error = 500,
                msg = "重命名失败: ${e.message}"
            )
        )
        Logger.e(TAG,"自定义铃声重命名失败 $e")
    }
}
