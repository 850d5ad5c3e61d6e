/*
 * Uploads a feedback archive through a presigned POST form. upLoadFile asks the backend, via
 * HttpClient, for a storage URL and form fields, and rewrites the host for one user region. It
 * then passes the URL, the fields and the file path to uploadS3Log, which posts a multipart form
 * on the IO dispatcher and turns every outcome, exceptions included, into an UploadResponseInfo. A
 * successful upload triggers Logger cleanup. retry is a general helper that re-runs a suspend
 * block until its result passes a check.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.apis.upload.FileProgressRequestBody
import com.galrenex.nspanelpro.apis.upload.UploadS3Request
import java.io.File
import java.net.URI
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request

class FileHandleUtil {

    companion object{
        private const val TAG = "FileHandleUtil"

        private fun isIranRegion(userRegion: String): Boolean { //是否是伊朗地区
            return userRegion == "ir"
        }
        /**
         * Rebuilds the URL with only the host replaced, keeping the scheme, user info, port, path,
         * query and fragment. Any other region, including the empty string, returns the input
         * unchanged.
         */
        private fun getCompatibleS3Url(uploadS3Url: String, userRegion: String): String {
            val uri = URI(uploadS3Url)
            //伊朗单独一个
            return if (isIranRegion(userRegion)) {
                URI(uri.scheme, uri.userInfo, "ir-ck-user-feedback.galrenex.cc", uri.port, uri.path, uri.query, uri.fragment).toString()
            } else {
                uploadS3Url
            }
        }


        /**
         * Returns true only when the backend supplied a URL and a non-empty field map and the POST
         * status passes the range check below. The object name is the device's unique id plus
         * .tar.gz, so every upload from one device uses the same name.
         */
        suspend fun upLoadFile(feedbackPath: String, context: Context): Boolean{
            val imei = StaticDataManager.getUniqueId()
            Logger.d("FileHandleUtil"," upLoadFile imei: $imei")
            val uploadS3Request = UploadS3Request(
                context,
                "user-feedback",
                imei + ".tar.gz"
            )
            val uploadS3Response = HttpClient.getInstance().execute(uploadS3Request)
            Logger.d("FileHandleUtil","uploadS3Response: $uploadS3Response")
            if (uploadS3Response.isSuccess) {
                val uploadS3Url = uploadS3Response.getOrNull()?.url ?: ""
                val fields = uploadS3Response.getOrNull()?.fields ?: emptyMap()
                if (uploadS3Url.isEmpty() || fields.isEmpty()) {
                    return false
                }
                Logger.d("FileHandleUtil","uploadS3Url: $uploadS3Url, fields:$fields" + ", feedbackPath: " + feedbackPath)
                val userInfo = UserRepository.getInstance(context).getUserInfo()
                // A missing user or region becomes an empty string, which leaves the URL as the
                // backend sent it.
                val userRegion = userInfo?.userRegion ?: ""
                val uploadUrl = getCompatibleS3Url(uploadS3Url, userRegion)

                Logger.d("FileHandleUtil","uploadUrl: $uploadUrl")
                val uploadS3LogResult = uploadS3Log(uploadUrl, fields, feedbackPath)
                Logger.d("FileHandleUtil","uploadS3LogResult: $uploadS3LogResult")
                // Any status below 300 counts as success. For example, 204 gives 4 < 100, which is
                // true, while 403 gives 203, which is false. 403 is also the code uploadS3Log
                // returns when an exception is caught.
                val isSuccess = uploadS3LogResult.code - 200 < 100
                if (isSuccess) {
                    // Cleanup runs only after success, so a failed upload leaves whatever it
                    // removes untouched.
                    Logger.cleanLinkAndTar()
                }
                return isSuccess
            }
            return false
        }


        /**
         * Does the blocking OkHttp work on Dispatchers.IO. Any Exception is returned, not thrown,
         * as code 403 with the exception message and an empty body.
         */
        suspend fun uploadS3Log(uploadS3Url: String, fields: Map<String, String>, feedbackPath: String): UploadResponseInfo =
            withContext(Dispatchers.IO) {
                try {
                    val feedbackFile =  File(feedbackPath);
                    Logger.d("FileHandleUtil"," feedbackFile > $feedbackFile")
                    // 创建FileProgressRequestBody，提供进度监听器
                    val fileProgressRequestBody = FileProgressRequestBody(
                        feedbackFile,
                        "application/octet-stream",
                        object : FileProgressRequestBody.ProgressListener {
                            override fun transferred(size: Long, total: Long) {
                                Log.i("FileHandleUtil","上传日志 file progress :${size / 1024} kb - ${total / 1024} kb")
                            }
                        }
                    )
                    // The policy fields come before the file part, because S3 POST uploads ignore
                    // form fields placed after the file.
                    val requestBody = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("key", fields["key"].toString())
                        .addFormDataPart("bucket", fields["bucket"].toString())
                        .addFormDataPart("X-Amz-Algorithm", fields["X-Amz-Algorithm"].toString())
                        .addFormDataPart("X-Amz-Credential", fields["X-Amz-Credential"].toString())
                        .addFormDataPart("X-Amz-Date", fields["X-Amz-Date"].toString())
                        .addFormDataPart("X-Amz-Security-Token", fields["X-Amz-Security-Token"].toString())
                        .addFormDataPart("Policy", fields["Policy"].toString())
                        .addFormDataPart("X-Amz-Signature", fields["X-Amz-Signature"].toString())
                        .addFormDataPart("file", feedbackFile.name, fileProgressRequestBody)
                        .build()
                    val request = Request.Builder()
                        .url(uploadS3Url)
                        .method("POST", requestBody)
                        .build()
                    // A new client is built for each call. Its write timeout is longer than its
                    // connect and read timeouts to leave room for the file body.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(20, java.util.concurrent.TimeUnit.SECONDS) // 设置连接超时时间
                        .writeTimeout(60, java.util.concurrent.TimeUnit.SECONDS) // 设置写入超时时间
                        .readTimeout(20, java.util.concurrent.TimeUnit.SECONDS) // 设置读取超时时间
                        .retryOnConnectionFailure(true)
                        .build()
                    // use closes the response before the info is returned. The status is passed
                    // through unchanged, and the caller decides whether it means success.
                    client.newCall(request).execute().use { response ->
                        val responseInfo = UploadResponseInfo(
                            code = response.code,
                            message = response.message,
                            body = response.body.toString()
                        )
                        Logger.d("FileHandleUtil","上传 S3 responseInfo: $responseInfo")
                        return@withContext responseInfo
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.d("FileHandleUtil","上传 S3 日志异常: $e")
                    return@withContext UploadResponseInfo(
                        code = 403,
                        message = e.message.toString(),
                        body = "")
                }
            }

        /**
         * Calls block up to retryTimes + 1 times and returns the first result that isValidResult
         * accepts, waiting interval only between calls: retryTimes = 2 gives three calls and at
         * most two delays. If none passes, it throws the last exception caught in any attempt,
         * which takes precedence over invalid results, or else an IllegalStateException naming the
         * last result.
         */
        suspend fun <Result> retry(
            retryTimes: Int,
            interval: Duration = Duration.ZERO,
            isValidResult: (Result) -> Boolean = { true },
            block: suspend () -> Result,
        ): Result {
            require(retryTimes >= 0) { "重试次数不能为负数" }
            var lastResult: Result? = null
            var lastException: Throwable? = null

            repeat(retryTimes + 1) { attempt ->
                try {
                    val result = block()
                    if (isValidResult(result)) return result
                    lastResult = result
                } catch (e: Throwable) {
                    lastException = e
                }

                if (attempt < retryTimes) {
                    delay(interval)
                }
            }

            throw lastException ?: IllegalStateException("所有尝试失败，最后一次结果：$lastResult")
        }


    }

    /**
     * Holds the status, message and body text of an upload attempt.
     */
    data class UploadResponseInfo(
        val code: Int,
        val message: String,
        val body: String
    )
}
