package com.dradatro.android.common.voicefeedback;

import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;

/**
 * Rule: the app's server (named by the setting) serves a voice pack zip at the
 * given path; other paths are not found.
 */
public class VoicePackServer extends ExternalResource {
    private final String path;
    private final ByteArrayOutputStream zip = new ByteArrayOutputStream();
    private final ZipOutputStream out = new ZipOutputStream(zip);
    private HttpServer server;

    public VoicePackServer(String path) {
        this.path = path;
    }

    /** Adds an entry to the pack (a folder when the name ends with a slash and the content is null). */
    public VoicePackServer with(String name, byte[] content) {
        try {
            out.putNextEntry(new ZipEntry(name));
            if (content != null) {
                out.write(content);
            }
            out.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    @Override
    protected void before() throws Throwable {
        out.close();
        final byte[] pack = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().equals(path);
            exchange.sendResponseHeaders(known ? 200 : 404, known ? pack.length : -1);
            OutputStream body = exchange.getResponseBody();
            if (known) {
                body.write(pack);
            }
            body.close();
        });
        server.start();
        System.setProperty(FitnessAppConfiguration.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        System.clearProperty(FitnessAppConfiguration.SERVER_URL_PROPERTY);
        server.stop(0);
    }
}
