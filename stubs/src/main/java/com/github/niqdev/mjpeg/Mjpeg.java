// Stands in for the JitPack-only mjpeg-view library's stream opener (RxJava 1 Observable).
package com.github.niqdev.mjpeg;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;

public class Mjpeg {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    public static Mjpeg newInstance() {
        return new Mjpeg();
    }

    public Observable<MjpegInputStreamDefault> open(final String url) {
        return Observable.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " from " + url);
            }
            return new MjpegInputStreamDefault(connection.getInputStream());
        });
    }
}
