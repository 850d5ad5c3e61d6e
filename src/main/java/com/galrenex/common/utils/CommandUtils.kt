/*
 * Runs shell commands as root through su, and over SSH in a Termux session. It returns their
 * output as text, exit codes or success flags. The file, ownership and secure-setting helpers
 * quote every caller value with shellQuote, send the command to execRootCommand and compare the
 * trimmed output with an expected marker. The SSH path opens one session, runs each command
 * through execCommand in order, then disconnects.
 */
package com.galrenex.common.utils

import android.content.Context
import com.galrenex.common.lan.net.NetworkManager
import com.galrenex.common.log.Logger
import com.jcraft.jsch.JSch
import kotlinx.coroutines.delay
import java.io.ByteArrayOutputStream
import com.jcraft.jsch.Session
import com.jcraft.jsch.ChannelExec
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CommandUtils {

    /**
     * Used by the SSH and settings helpers; the file helpers log under "EnvManager" instead.
     */
    const val TAG = "CommandUtils"

    suspend fun isFileOrDirExists(path: String): Boolean {
        // A failed su call makes execRootCommand return "", so that case also gives false.
        val result = execRootCommand("[ -e ${shellQuote(path)} ] && echo exists || echo not-exists").trim()
        Logger.d("EnvManager", " isFileOrDirExists result> $result   - ==:${result == "exists"} ")
        return result == "exists"
    }


    /**
     * 改变文件所属人
     */
    suspend fun changeTermuxFileOwner(userID:String,path: String): Boolean {
        // Owner and group are both set to userID, recursively; chown's output is only logged, and
        // success is judged by the stat check below.
        val command = "chown -R ${shellQuote("$userID:$userID")} ${shellQuote(path)}"
        Logger.d("EnvManager", " changeTermuxFileOwner command > $command")
        val res=execRootCommand(command)
        Logger.d("EnvManager", "res command res > $res")
        //校验是否更换成功
        val changedId =  execRootCommand("stat -c '%U' ${shellQuote(path)}")
        Logger.d("EnvManager", "res command changedId > $changedId  userId:$userID  userID == changedId:${userID == changedId}")
        // stat %U prints the owner as text, so this is true only when userID matches that exact
        // text.
        return userID == changedId
    }




    /**
     * The command and exit are written to su's stdin, and stdout is read to EOF before waitFor.
     * stderr is never read. Any exception returns "", so an empty result can mean failure or no
     * output.
     */
    suspend fun execRootCommand(command: String): String = withContext(Dispatchers.IO) {
        try {
            val process = Runtime.getRuntime().exec("su")
            val output = StringBuilder()

            val dos = DataOutputStream(process.outputStream)
            dos.writeBytes("$command\n")
            dos.writeBytes("exit\n")
            dos.flush()

            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    output.append(line).append("\n")
                }
            }
            process.waitFor()
            return@withContext output.toString().trim()
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext ""
        }
    }

    /**
     * 返回进程退出码，出错时返回 Unit
     */
    suspend fun execRootCommandWithLineCallback(command: String, onLine: suspend (String, Int) -> Unit): Any =
        withContext(Dispatchers.IO) {
            try {
                val process = Runtime.getRuntime().exec("su")
                val dos = DataOutputStream(process.outputStream)
                dos.writeBytes("$command\n")
                dos.writeBytes("exit\n")
                dos.flush()

                var lineCount = 0
                // stdout and stderr are drained in parallel child coroutines, so a full stderr
                // pipe cannot stall the process while stdout is read. lineCount is changed only by
                // this job, and the first line gets 1.
                val stdoutJob = launch {
                    BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            lineCount++
                            onLine(line!!, lineCount)
                        }
                    }
                }
                val stderrJob = launch {
                    BufferedReader(InputStreamReader(process.errorStream)).use { reader ->
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            Logger.w("tar-warning", line!!)
                        }
                    }
                }
                // 等待两个流都读完
                stdoutJob.join()
                stderrJob.join()
                // The Int exit code is returned only after both readers finish; the catch yields
                // Unit, so callers must type-check the Any result.
                process.waitFor()
            } catch (e: Exception) {
                e.printStackTrace()
                Unit
            }
        }

    suspend fun execTermuxCommand(context: Context,username: String, commands: List<String>): List<String> {
        return withContext(Dispatchers.IO) {

            try {
                Logger.d(TAG, "准备 ssh termux 环境")
                val jsch = JSch()
                val host = NetworkManager.getInstance(context).currentNetworkInfo.ipAddress

                // The host is the device's own current IP, on port 8022.
                val session = jsch.getSession(username, host, 8022)
                session.setConfig("StrictHostKeyChecking", "no")
                session.setPassword("YOUR_SSH_PASSWORD")
                Logger.d(TAG, "host > $host")
                session.connect(3000)
                Logger.d(TAG, "ssh termux 环境已连接")

                val results = mutableListOf<String>()
                // Commands run one at a time on the same session, and outputs are kept in command
                // order; an empty list still connects and returns an empty list.
                commands.forEach { command ->
                    val output = execCommand(session, command)
                    Logger.d(TAG, "[$command] 输出:\n$output")
                    results.add(output)
                }
                session.disconnect()
                Logger.d(TAG, "ssh termux 环境已断开")
                results
            } catch (e: Exception) {
                Logger.e(TAG, "ssh termux 环境执行失败 + $e")
                // Errors are logged and rethrown, whereas the root helpers return a fallback
                // value.
                throw e
            }
        }
    }

    suspend fun execSecureSetting(key: String, value: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                Logger.d(TAG, "执行开始")
                // The "ok" marker is printed only if settings put exits with status 0.
                val result = execRootCommand("settings put secure ${shellQuote(key)} ${shellQuote(value)} && echo ok")
                Logger.d(TAG, "执行result > $result")
                // execRootCommand already trims its output, so the last line is "ok" only on
                // success; an error message with no marker gives false.
                result.lines().lastOrNull()?.trim() == "ok"
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Each quote is closed, escaped and reopened, e.g. it's becomes 'it'\''s', so the shell
     * receives the text literally.
     */
    private fun shellQuote(arg: String): String = "'" + arg.replace("'", "'\\''") + "'"

    /**
     * The exit status is never read, so a failing command returns whatever it printed to stdout,
     * possibly "".
     */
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
}
