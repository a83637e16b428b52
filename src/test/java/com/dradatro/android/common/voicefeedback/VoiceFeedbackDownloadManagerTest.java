package com.dradatro.android.common.voicefeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackDownloadManagerTest {

    private static final byte[] REST = "rest sound".getBytes();
    private static HttpServer server;

    /** The app's server (named by the setting) serves the pack of voice "en1" in version 2. */
    @BeforeClass
    public static void startServer() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("rest.mp3"));
        out.write(REST);
        out.closeEntry();
        out.putNextEntry(new ZipEntry("numbers/"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("numbers/1.mp3"));
        out.write(new byte[]{1});
        out.closeEntry();
        out.close();
        final byte[] pack = zip.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                boolean known = exchange.getRequestURI().getPath().equals("/voicefeedback/android-pushup/en1_v2.zip");
                exchange.sendResponseHeaders(known ? 200 : 404, known ? pack.length : -1);
                OutputStream body = exchange.getResponseBody();
                if (known) {
                    body.write(pack);
                }
                body.close();
            }
        });
        server.start();
        System.setProperty(FitnessAppConfiguration.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(FitnessAppConfiguration.SERVER_URL_PROPERTY);
        server.stop(0);
    }

    /** A voice pack is downloaded and unzipped into the folder the voice feedback plays from. */
    @Test
    public void downloadsAndUnzipsPack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Result result = new Result();

        new VoiceFeedbackDownloadManager(app, result).downloadLanguage("en", 2, 2, "android-pushup", null, "en1");
        result.await();

        File voice = new File(app.getFilesDir(), "audio/en1");
        assertEquals(1, result.status);
        assertEquals(voice.getPath(), result.answer);
        assertArrayEquals(REST, Files.readAllBytes(new File(voice, "rest.mp3").toPath()));
        assertTrue(new File(voice, "numbers/1.mp3").isFile());
        assertFalse("the zip is removed", new File(app.getFilesDir(), "audio/en1.zip").exists());
    }

    /** A pack the server doesn't have is one error, -3 (the download task's general -1 after it is not told). */
    @Test
    public void missingPackIsOneError() throws Exception {
        Result result = new Result();

        new VoiceFeedbackDownloadManager(RuntimeEnvironment.getApplication(), result).downloadLanguage("xx", 2, 1, "android-pushup", null, "xx1");
        result.await();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(1, result.calls.size());
        assertEquals(Integer.valueOf(-3), result.calls.get(0));
    }

    private static class Result implements WebServiceCallback {
        final List<Integer> calls = new ArrayList<Integer>();
        volatile int status;
        volatile Object answer;

        @Override
        public synchronized void onSuccess(int status, Object answer) {
            this.status = status;
            this.answer = answer;
            calls.add(status);
        }

        @Override
        public synchronized void onError(int status, Exception e, String message) {
            this.status = status;
            calls.add(status);
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 1000 && isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }

        private synchronized boolean isEmpty() {
            return calls.isEmpty();
        }
    }
}
