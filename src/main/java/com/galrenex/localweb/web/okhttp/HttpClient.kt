package com.galrenex.localweb.web.okhttp

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The OkHttp client used by the local web server's HTTP proxy routes. */
object HttpClient {
    /**
     * Built on first use. One shared client lets OkHttp reuse its connection pool across routes.
     */
    val default: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
