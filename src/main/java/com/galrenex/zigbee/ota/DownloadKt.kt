/*
 * Fetches a URL with OkHttp on the IO dispatcher, either as a text body or as bytes buffered in
 * memory with progress reports. Both functions make up to three attempts and retry only after a
 * socket timeout, waiting 1 s and then 2 s. Any other failure ends the call at once. The text
 * variant throws on failure, while the stream variant reports it through onError.
 */
package com.galrenex.zigbee.ota

import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun downloadJSONFromGithub(
  url: String
): String {
  return withContext(Dispatchers.IO) {
    val client = createOptimizedHttpClient()
    val request = Request.Builder().url(url).build()

    val maxRetries = 3
    var retryCount = 0
    var lastError: Exception? = null

    while (retryCount < maxRetries) {
      try {
        val response = client.newCall(request).execute()

        response.use {
          if (!response.isSuccessful) {
            throw Exception("Download failed: ${response.code} - ${response.message}")
          }

          val body = response.body ?: throw Exception("Empty response body")
          return@withContext try {
            body.string()
          } catch (e: Exception) {
            throw Exception("Failed to read response: ${e.message}")
          }
        }
      } catch (e: Exception) {
        lastError = e

        // Rethrows any non-timeout error, or a timeout on the third attempt; timeouts on attempts
        // 1 and 2 wait 1 s and then 2 s first.
        if (e !is java.net.SocketTimeoutException || retryCount >= maxRetries - 1) {
          throw e
        }

        delay((retryCount + 1) * 1000L)
        retryCount++
      }
    }

    throw lastError ?: Exception("Unknown error occurred")
  }
}


suspend fun downloadStreamFromGithub(
  url: String,
  onProgress: (Int?, Long, Long) -> Unit,
  onSuccess: (ByteArray) -> Unit,
  onError: (Exception) -> Unit
) {
  withContext(Dispatchers.IO) {
    val client = createOptimizedHttpClient()
    val request = Request.Builder().url(url).build()

    // 设置重试机制
    val maxRetries = 3
    var retryCount = 0
    var lastError: Exception? = null

    while (retryCount < maxRetries) {
      try {
        val response = client.newCall(request).execute()
        response.use {
          if (!response.isSuccessful) {
            throw Exception("下载失败: ${response.code} - ${response.message}")
          }

          val body = response.body ?: throw Exception("Empty response body")
          val totalBytes = body.contentLength()

          val input = body.byteStream()
          val baos = ByteArrayOutputStream()
          val buffer = ByteArray(8192)
          var bytesRead: Int
          var totalBytesRead = 0L

          try {
            while (input.read(buffer).also { bytesRead = it } != -1) {
              baos.write(buffer, 0, bytesRead)
              totalBytesRead += bytesRead
              // Percent is null when the server gives no length (contentLength -1); 4096 of 8192
              // bytes gives 50, capped at 100 if more bytes arrive than announced.
              val progress = if (totalBytes > 0) {
                (100L * totalBytesRead / totalBytes).toInt().coerceAtMost(100)
              } else null
              onProgress(progress, totalBytesRead, totalBytes)
            }

            // An exception thrown by onSuccess also reaches the outer catch, so a non-timeout one
            // is passed to onError.
            onSuccess(baos.toByteArray())
          } catch (e: Exception) {
            input.close()
            throw e
          }
        }
        return@withContext
      } catch (e: Exception) {
        lastError = e

        // A timeout while reading also retries, which restarts the whole download and its progress
        // from byte zero.
        if (e is java.net.SocketTimeoutException && retryCount < maxRetries - 1) {
          // 线性退避重试
          val delayTime = (retryCount + 1) * 1000L
          delay(delayTime)
          retryCount++
        } else {
          onError(e)
          return@withContext
        }
      }
    }

    onError(lastError ?: Exception("Unknown error occurred"))
  }
}

/**
 * Each call builds its own client; a read that waits 20 seconds without data fails with the
 * SocketTimeoutException that triggers retries.
 */
private fun createOptimizedHttpClient(): OkHttpClient {
  return OkHttpClient.Builder()
    .readTimeout(20, TimeUnit.SECONDS)
    .retryOnConnectionFailure(true)
    .build()
}
