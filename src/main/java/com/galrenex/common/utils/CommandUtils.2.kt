package com.galrenex.common.utils

import com.jcraft.jsch.ChannelExec
import com.jcraft.jsch.Session
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.delay

suspend fun execCommand(session: Session, command: String): String {
    val channel = session.openChannel("exec") as ChannelExec
    channel.setCommand(command)

    val outputStream = ByteArrayOutputStream()
    // Only stdout is captured; the buffer is read after the channel closes, so output is returned
    // in one piece.
    channel.outputStream = outputStream

    channel.connect()

    // 等待命令执行完成
    while (!channel.isClosed) {
        // Polls every 50 ms without blocking a thread; cancelling the coroutine ends the wait
        // here.
        delay(50)
    }

    channel.disconnect()
    return outputStream.toString("UTF-8").trim()
}
