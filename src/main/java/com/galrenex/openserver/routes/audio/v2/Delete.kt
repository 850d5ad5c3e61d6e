/*
 * Deletes a custom ringtone by its id parameter: it finds the record, deletes the matching file in
 * the custom ringtone directory, removes the record and replies with a Success code.
 */
package com.galrenex.openserver.routes.audio.v2

import android.content.Context
import com.galrenex.common.repository.ringtone.RingtoneRepository
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import java.io.File

suspend fun handleDeleteAudio(context: Context, call: RoutingCall) {
    try {
        val id = call.parameters["id"]
        val audioDir = RingtoneRepository.getCustomRingtoneDir(context)
        // A missing or blank id gets a 400 reply before any repository lookup.
        if (id.isNullOrBlank()) {
            call.respond(Success(400, "id 不能为空"))
            return
        }
        val ringtone = RingtoneV2Repository.getCustomRingtone(id)
        if (ringtone != null) {
            val file = File(audioDir, ringtone.fileName)
            // A file that does not exist counts as not deleted, so the reply is 500 while the
            // record is still removed.
            val deleted = if (file.exists()) file.delete() else false
            // The record is removed even if the file itself could not be deleted
            RingtoneV2Repository.removeCustomRingtone(id)
            call.respond(Success(if (deleted) 0 else 500, if (deleted) "删除成功" else "文件删除失败"))
        } else {
            call.respond(Success(404, "文件不存在于系统记录中"))
        }
    } catch (e: Exception) {
        e.printStackTrace()
        call.respond(Success(500, "删除失败: ${e.message}"))
    }
}
