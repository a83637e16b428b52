/*
 * Application interceptor that gzips a request body while OkHttp writes it, but only when the
 * request has a body and already carries some Content-Encoding header, whose value is then
 * replaced with gzip. All other requests pass through unchanged. intercept makes the decision and
 * rebuilds the request, and gzipBody wraps the original body.
 */
package com.dradatro.android.webservice;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * This class provides compression of the outgoing request if the request header tells us to do so.
 */
class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") == null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzipBody(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // -1 marks the length as unknown, because the compressed size is known only after
                // writing; OkHttp then sends the body chunked.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink flushes the remaining compressed bytes and writes the gzip
                // trailer; without it the server would receive a truncated stream.
                gzipSink.close();
            }
        };
    }
}
