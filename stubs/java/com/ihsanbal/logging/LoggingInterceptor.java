// Stand-in for the ihsanbal LoggingInterceptor (com.ihsanbal.logging), written from the project's callers.
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Logs each request and its response to logcat when loggable, as much as the level asks. */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "LoggingI";
    private static final long MAX_BODY = 1024 * 1024;

    private final boolean loggable;
    private final Level level;

    private LoggingInterceptor(Builder builder) {
        this.loggable = builder.loggable;
        this.level = builder.level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!loggable || level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (level != Level.BASIC) {
            out.append('\n').append(request.headers());
        }
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            out.append('\n').append(buffer.readUtf8());
        }
        Log.i(TAG, out.toString());

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000L;
        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.request().url())
                .append(" (").append(tookMs).append("ms)");
        if (level != Level.BASIC) {
            out.append('\n').append(response.headers());
        }
        if (level == Level.BODY && response.body() != null) {
            out.append('\n').append(response.peekBody(MAX_BODY).string());
        }
        Log.i(TAG, out.toString());
        return response;
    }

    /**
     * This stub's Builder has only loggable and setLevel, logs under the fixed tag LoggingI at
     * info level and adds nothing to the request; the library's Builder also takes tags, a log
     * priority, extra headers and query parameters.
     */
    public static class Builder {
        private boolean loggable;
        private Level level = Level.BASIC;

        /** Logging happens only when this is true. */
        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
