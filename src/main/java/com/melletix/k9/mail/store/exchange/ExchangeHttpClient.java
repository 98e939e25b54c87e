/*
 * Wraps an OkHttp client built from a caller's builder and runs blocking calls through it, with
 * two static gzip helpers: one adds an Accept-Encoding header to a request builder, the other
 * wraps a response body stream in a gzip decoder when the server reports gzip encoding.
 */
package com.melletix.k9.mail.store.exchange;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ExchangeHttpClient {
    private OkHttpClient mClient;

    /**
     * The builder is built once here, so later changes to it do not reach this client.
     */
    public ExchangeHttpClient(OkHttpClient.Builder builder) {
        mClient = builder.build();
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /* set the Accept-Encoding header to accept gzip. */
    public static void modifyRequestToAcceptGzipResponse(Request.Builder request) {
        Log.i("k9", "Requesting gzipped data");
        request.addHeader("Accept-Encoding", "gzip");
    }

    public static class ExchangeHttpClientFactory {
        public ExchangeHttpClient create(OkHttpClient.Builder builder) {
            return new ExchangeHttpClient(builder);
        }
    }

    public static InputStream getUngzippedContent(Response response) throws IOException {
        // Non-2xx responses yield null rather than a stream, so callers must check for null before
        // reading.
        if (!response.isSuccessful()) return null;
        InputStream responseStream = response.body().byteStream();
        if (responseStream == null) return responseStream;
        final Headers headers = response.headers();
        if (headers == null) return responseStream;
        final String contentEncoding = headers.get("Content-Encoding");
        if (contentEncoding == null) return responseStream;
        // A substring match also catches multi-valued encodings such as "deflate, gzip".
        if (contentEncoding.contains("gzip")) {
            Log.i("k9", "Response is gzipped");
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }

    public Response executeOverride(Request.Builder requestBuilder) throws IOException {
        Response response;
        Request request = requestBuilder.build();
        Call call = mClient.newCall(request);
        // Blocks the calling thread; the caller owns the returned response and must close it.
        response = call.execute();
        return response;
    }
}
