/*
 * Checks GzipRequestInterceptor through real OkHttp calls to a local JDK HttpServer. Before each
 * test the server starts on a free loopback port, and its one handler records the Content-Encoding
 * header and raw body of the latest request into fields, answering 200 with no body; after each
 * test it is stopped. The test sends the same JSON twice, with and without the marker header, and
 * checks the fields after each synchronous execute.
 */
package com.dradatro.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GzipRequestInterceptorTest {
    private HttpServer server;
    private String receivedEncoding;
    private byte[] receivedBody;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getFirst yields null when the header is absent, which the second request relies
                // on.
                receivedEncoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
                receivedBody = readAll(exchange.getRequestBody());
                // A length of -1 means no response body; closing ends the exchange so that execute
                // returns.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A body marked with Content-Encoding goes out gzipped; one without goes out as it is. */
    @Test
    public void compressesOnlyBodiesMarkedForEncoding() throws IOException {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new GzipRequestInterceptor());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        String json = "{\"repetitions\":[20,20,20,20,20,20,20,20]}";

        // The header's value is "yes", yet the server must see "gzip": any Content-Encoding marks
        // the body, and the interceptor replaces the value.
        client.newCall(new Request.Builder().url(url).header("Content-Encoding", "yes")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        assertEquals("gzip", receivedEncoding);
        // Decompressing and comparing with the original JSON shows the body is the gzip of exactly
        // the bytes sent.
        assertEquals(json, new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(receivedBody))), "UTF-8"));

        client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        // The field is overwritten on every request, so null here proves the second request
        // carried no encoding header.
        assertNull(receivedEncoding);
        assertEquals(json, new String(receivedBody, "UTF-8"));
    }

    /**
     * Reads in 4096-byte chunks until read returns -1; the stream is not closed here.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
