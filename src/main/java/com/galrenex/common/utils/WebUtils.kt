/*
 * Finds a website's favicon URL over the network. getFaviconUrl first sends a HEAD request to
 * /favicon.ico at the site root through isUrlValid. If that check fails, it downloads the page
 * with fetchHtmlContent, picks an icon link with parseFaviconFromHtml and checks that link the
 * same way. Network work runs on the IO dispatcher, and a failure at any step becomes null, false
 * or an empty string rather than a thrown exception.
 */
package com.galrenex.common.utils

import android.util.Log

import com.galrenex.common.log.Logger

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.jsoup.Jsoup

object WebUtils {
    internal val TAG: String = "WebUtils"

    // 连接超时和读取超时（毫秒）
    private const val TIMEOUT_CONNECT = 10000
    private const val TIMEOUT_READ = 10000

    suspend fun getFaviconUrl(websiteUrl: String): String? = withContext(Dispatchers.IO) {
        try {
            // 格式化网址，添加协议头
            val formattedUrl = formatUrlWithProtocol(websiteUrl)

            val url = URL(formattedUrl)
            // 获取网站根路径（例如：https://example.com）
            val baseUrl = "${url.protocol}://${url.host}"

            // 检查根路径下的favicon是否存在
            val faviconUrl = "$baseUrl/favicon.ico"
            if (isUrlValid(faviconUrl)) {
                return@withContext faviconUrl
            }

            // 如果根路径不存在，尝试解析HTML页面中的<link>标签
            val html = fetchHtmlContent(formattedUrl)

            // Returns null when the page has no icon link or when the linked icon fails its own
            // HEAD check.
            parseFaviconFromHtml(html,baseUrl )?.takeIf { isUrlValid(it) }

        } catch (e: Exception) {
            Logger.e(TAG,"获取favicon异常: ${e.stackTraceToString()}")
            null
        }
    }

    // 确保URL包含协议头（http或https）
    fun formatUrlWithProtocol(rawUrl: String): String {
        return if (rawUrl.startsWith("http")) {
            rawUrl
        } else {
            "http://$rawUrl"
        }
    }

     suspend fun isUrlValid( url: String): Boolean  = withContext(Dispatchers.IO){
        return@withContext try {
            val client = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder()
                .url(url)
                .head() // 仅获取请求头
                .build()

            val response = client.newCall(request).execute()
            // A 204 reply throws here and lands in the catch, so it counts as invalid even though
            // it is a success code; any other 2xx reply counts as valid.
            if(response.code == 204){
                throw Exception("内容为空")
            }
            val isValid =  response.isSuccessful
            response.close()
            Logger.d(TAG,"验证url有效性， $url: $isValid")
            isValid

        } catch (e: Exception) {
            Logger.e(TAG,"URL：$url 有效性检查异常: ${e.message}")
            false
        }
    }

    // 解析HTML内容，查找favicon的链接
    private fun parseFaviconFromHtml(html: String, baseUrl: String): String? {
        return try {
            val doc = Jsoup.parse(html)
            // In Jsoup, [rel~=icon] is a regex match on rel, so "icon", "shortcut icon" and
            // "apple-touch-icon" all match; the first match in document order wins.
            doc.select("link[rel~=icon], link[rel~=apple-touch-icon]").firstOrNull()
                ?.let { link ->
                    // 获取相对路径并转换为绝对路径
                    val relativePath = link.attr("href")
                    // The href is resolved against the site root, so "/img/a.png" and "img/a.png"
                    // both become baseUrl + "/img/a.png", while an absolute href is kept as it is.
                    URL(URL(baseUrl), relativePath).toString()
                }
        } catch (e: Exception) {
            null
        }
    }

    // 获取网页的HTML内容，失败时返回空字符串
    @Throws(IOException::class)
    private fun fetchHtmlContent(urlString: String): String {
        var connection: HttpURLConnection? = null
        var reader: BufferedReader? = null

        try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_CONNECT
            connection.readTimeout = TIMEOUT_READ
            connection.instanceFollowRedirects = true // 自动跟随重定向

            // 设置请求头，模拟浏览器行为
            connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.114 Safari/537.36")

            Log.d(TAG, "fetchHtmlContent: ${connection.contentType}")
            // A null content type also throws here, so both cases reach the catch and return an
            // empty string.
            if(!connection.contentType.contains("text")){
                throw  Exception("ContentType error")
            }

            // 获取响应
            val inputStream = if (connection.responseCode < 400) {
                // Statuses of 400 and above are read from the error stream, so an error page's
                // HTML is still returned and parsed.
                connection.inputStream
            } else {
                connection.errorStream
            }

            reader = BufferedReader(InputStreamReader(inputStream))
            val content = StringBuilder()
            var line: String?

            while (true) {
                line = reader.readLine() ?: break
                // readLine strips line endings and none are added back, so the whole page comes
                // back as a single line.
                content.append(line)
            }

            return content.toString()

        } catch (e: Exception) {
            Logger.e(TAG,"${urlString} 获取HTML内容异常: ${e.message}")
            return ""
        } finally {
            // 确保资源被正确关闭
            reader?.close()
            connection?.disconnect()
        }
    }


}
