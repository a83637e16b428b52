/*
 * Synchronous HTTP layer built on one lazily created OkHttpClient. get, delete, put and post check
 * their arguments in send and then run executeRequest, which builds the request, blocks until the
 * response arrives and reports it through the ResponseCallback. postAsyncMultipart does the same
 * for a file upload. readResponseBody reads each response body fully into a UTF-8 string. Both
 * paths use the client from getClient, so its timeouts, gzip interceptor and hook settings apply
 * to every call.
 */
package com.dradatro.android.webservice;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.webservice.callbacks.ResponseCallback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public final class HttpHelper {

    private static boolean initialized = false;

    /**
     * Shared client, created on the first getClient call and reused afterwards.
     */
    private static OkHttpClient client;

    public static void get(String url, Hashtable<String, String> requestHeaders, ResponseCallback responseCallback) {
        send(url, "GET", requestHeaders, null, responseCallback);
    }

    public static void delete(String url, Hashtable<String, String> requestHeaders, ResponseCallback responseCallback) {
        send(url, "DELETE", requestHeaders, null, responseCallback);
    }

    public static void put(String url, Hashtable<String, String> requestHeaders, String body, ResponseCallback responseCallback) {
        send(url, "PUT", requestHeaders, body, responseCallback);
    }

    public static void post(String url, Hashtable<String, String> requestHeaders, String body, ResponseCallback responseCallback) {
        send(url, "POST", requestHeaders, body, responseCallback);
    }

    /**
     * Rejects a null url, method or header table before any network work; body and callback may be
     * null.
     */
    private static void send(String url, String method, Hashtable<String, String> requestHeaders, String body, ResponseCallback responseCallback) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        if (method == null) {
            throw new IllegalArgumentException("method is null");
        }
        if (requestHeaders == null) {
            throw new IllegalArgumentException("requestHeaders is null");
        }

        executeRequest(url, method, requestHeaders, body, responseCallback);
    }

    /**
     * Builds the client once. The 30 s connect timeout, the 60 s read timeout and the gzip
     * interceptor are set first, and the hooks then run and may change the client and add
     * interceptors, so hook settings override these defaults.
     */
    static private OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient suggestedClient = new OkHttpClient();

            suggestedClient.setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
            suggestedClient.setReadTimeout(60000L, TimeUnit.MILLISECONDS);
            suggestedClient.interceptors().add(new GzipRequestInterceptor());

            // settings callbacks
            Webservice.hooks.configureClient(suggestedClient);
            Webservice.hooks.configureInterceptors(suggestedClient);

            // The field is set only after the hooks have run, so later calls reuse the fully
            // configured client.
            client = suggestedClient;
        }

        return client;
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. On a read error it throws an unchecked
     * exception wrapping the IOException.
     */
    static private String convertStreamToString(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        String returnString = "";

        try {
            // written is used only for the log line below. The string is decoded from the whole
            // buffer at once, so multi-byte UTF-8 characters split across 4096-byte reads stay
            // intact.
            long written = copyStream(is, baos);
            returnString = baos.toString("UTF-8");

            Webservice.Logger.info("WebService_lib", "Received respone with " + written + " bytes");

        } catch (IOException ex) {
            Webservice.Logger.error("WebService_lib", "HTTP::convertStreamToString IOEX", ex);
            // A failed read escapes as an unchecked exception; in executeRequest and
            // postAsyncMultipart the general catch turns it into an onError call.
            throw new RuntimeException(ex);
        } finally {
            try {
                // If is.close throws, baos.close is skipped, which loses nothing because a byte
                // array stream holds no resource.
                is.close();
                baos.close();
            } catch (IOException ex) {
                Webservice.Logger.error("WebService_lib", "HTTP::convertStreamToString, finally catch IOEX", ex);
            }
        }

        return returnString;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the byte total; e.g. if each
     * read fills the buffer, a 10000-byte stream takes reads of 4096, 4096 and 1808 and returns
     * 10000.
     */
    static private long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096]; // Adjust if you want
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    static private String readResponseBody(Response response) throws IOException {
        ResponseBody body = response.body();
        // A missing body gives null rather than an empty string, so callbacks must handle a null
        // response text.
        return body != null ? convertStreamToString(body.byteStream()) : null;
    }

    /**
     * Uploads the content at filePath as one multipart part alongside formParams. If context or
     * filePath is null, it returns without calling the callback. If the stream cannot be opened,
     * the callback's onError is called.
     */
    public static void postAsyncMultipart(Context context,
                                          String url,
                                          Uri filePath,
                                          String fieldName,
                                          String contentType,
                                          Hashtable<String, String> requestHeaders,
                                          Hashtable<String, String> formParams,
                                          ResponseCallback responseCallback) {

        if (context == null || filePath == null) {
            return;
        }

        InputStream file = null;
        try {
            file = context.getContentResolver().openInputStream(filePath);
        } catch (Exception e) {
            Webservice.Logger.error("WebService_lib", "Http.postAsyncMultipart could not open input stream", e);
            // After this error file stays null, so the upload below is skipped and the callback is
            // not called a second time.
            responseCallback.onError(0, e, "", null);
        }

        if (file != null) {
            final OkHttpClient localClient = getClient();
            final MediaType mediaType = MediaType.parse(contentType);
            // The anonymous body below needs a final reference, and file itself is reassigned
            // inside the try.
            final InputStream fileStream = file;
            MultipartBuilder builder = new MultipartBuilder();
            Headers.Builder headerBuilder = new Headers.Builder();

            // Hashtable enumeration order is unspecified, so headers and form fields are sent in
            // no fixed order.
            for (Enumeration<String> e = requestHeaders.keys(); e.hasMoreElements(); ) {
                String key = e.nextElement();
                String value = requestHeaders.get(key);
                headerBuilder.add(key, value);
            }

            for (Enumeration<String> e = formParams.keys(); e.hasMoreElements(); ) {
                String key = e.nextElement();
                String value = formParams.get(key);
                // Form fields are added before the file part, so they come before it in the
                // multipart body.
                builder.addFormDataPart(key, value);
            }

            RequestBody fileBody = null;
            try {
                fileBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return mediaType;
                    }

                    // Copies the whole stream into the request while it is sent, without holding
                    // the file in memory, and closes the source afterwards.
                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        Source source = null;
                        try {
                            source = Okio.source(fileStream);
                            sink.writeAll(source);
                        } finally {
                            Util.closeQuietly(source);
                        }
                    }
                };


                // The part's filename is the uri path; e.g. a uri whose path is /images/a.jpg is
                // sent with filename /images/a.jpg.
                builder.addFormDataPart(fieldName, filePath.getPath(), fileBody);
                RequestBody data = builder.type(MultipartBuilder.FORM).build();
                Headers headers = headerBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                Request request = requestBuilder.url(url).post(data).headers(headers).build();

                // execute blocks the calling thread until the upload and the response are
                // complete.
                Response response = localClient.newCall(request).execute();

                String responseBody = readResponseBody(response);
                int responseCode = response.code();
                // Only exactly 200 counts as success here, while executeRequest accepts any 2xx;
                // e.g. 201 goes to onError.
                if (responseCode == 200) {
                    responseCallback.onSuccess(responseCode, responseBody, null);
                } else {
                    Webservice.Logger.error("WebService_lib", "Http.postAsyncMultipart: " + responseCode + " upload unsuccessful: " + responseBody);
                    responseCallback.onError(responseCode, null, responseBody, null);
                }
            } catch (Exception e) {
                Webservice.Logger.error("WebService_lib", "Http.postAsyncMultipart exception: " + e.toString() + " " + e.getMessage(), e);
                responseCallback.onError(0, e, "", null);
            }

            // Closes the stream in every case, including when an exception came before the body
            // was written.
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                Webservice.Logger.error("WebService_lib", "Http.postAsyncMultipart could not close input stream", e);
            }
        }
    }

    /**
     * Builds and runs one request on the calling thread and, when a callback is given, ends in one
     * callback call from the finally block: onSuccess for codes 200 to 299, otherwise onError with
     * the caught exception, if any.
     */
    private static void executeRequest(String url,
                                       String method,
                                       Hashtable<String, String> requestHeaders,
                                       String body,
                                       ResponseCallback responseCallback) {

        // Any exception replaces this with -500, a code no server sends, so callers can tell a
        // failed connection from an HTTP error status.
        int responseCode = 0;
        String responseBody = null;
        Hashtable<String, String> responseHeaders = new Hashtable<String, String>();
        Exception e = null;

        try {
            OkHttpClient localClient = getClient();
            Request.Builder requestBuilder = new Request.Builder();
            Request request = null;
            Headers.Builder headerBuilder = new Headers.Builder();

            for (Enumeration<String> en = requestHeaders.keys(); en.hasMoreElements(); ) {
                String key = en.nextElement();
                String value = requestHeaders.get(key);
                headerBuilder.add(key, value);
            }

            // Only POST and PUT with a body get a payload, sent as application/json; a DELETE
            // always goes out without one.
            if (("POST".equals(method) || "PUT".equals(method)) && body != null) {
                RequestBody data = RequestBody.create(MediaType.parse("application/json"), body);
                if ("POST".equals(method)) {
                    request = new Request.Builder().post(data).headers(headerBuilder.build()).url(url).build();
                } else if ("PUT".equals(method)) {
                    request = new Request.Builder().put(data).headers(headerBuilder.build()).url(url).build();
                } else {
                    request = requestBuilder.headers(headerBuilder.build()).url(url).build();
                }
            } else if ("DELETE".equals(method)) {
                request = new Request.Builder().delete().headers(headerBuilder.build()).url(url).build();
            } else {
                request = new Request.Builder().get().headers(headerBuilder.build()).url(url).build();
            }

            Response response = localClient.newCall(request).execute();

            responseCode = response.code();
            responseBody = readResponseBody(response);
        } catch (SocketTimeoutException ex) {
            responseCode = -500;
            e = ex;
            Webservice.Logger.error("WebService_lib", "socketTimeOutEx, response set to no connection, Http.request ", ex);
        } catch (UnknownHostException ex) {
            responseCode = -500;
            e = ex;
            Webservice.Logger.error("WebService_lib", "unknownHostEx, response set to no connection, Http.request ", ex);
        } catch (Exception ex) {
            responseCode = -500;
            e = ex;
            Webservice.Logger.error("WebService_lib", "Http.request EX", ex);
        } finally {
            // Integer division picks the status class: 204 / 100 is 2, so it succeeds, while 404 /
            // 100 is 4 and -500 / 100 is -5, so both go to onError.
            if (responseCode / 100 == 2) {
                if (responseCallback != null) {
                    responseCallback.onSuccess(responseCode, responseBody, responseHeaders);
                }
            } else {
                if (responseCallback != null) {
                    responseCallback.onError(responseCode, e, responseBody, responseHeaders);
                }
            }
        }
    }
}
