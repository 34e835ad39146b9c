/*
 * Drives RsHttpUtils posts and downloads against a real JDK HttpServer on a free loopback port,
 * with Robolectric simulating the network state and the app context. serve starts one server per
 * test, and stop shuts it down and clears any proxy properties a test set. serveFile answers Range
 * requests from the given offset and logs every Range header, so tests can see whether a download
 * resumed. Progress records the last reported byte count and whether a cancel was reported.
 */
package com.ads.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ads.main.AdsDownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RsHttpUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Range header of each request serveFile handled, null when a request has none, in arrival
     * order.
     */
    private final List<String> ranges = new ArrayList<>();
    /**
     * Set by serve; stop shuts it down only when a test started one.
     */
    private HttpServer server;

    private String serve(HttpHandler handler) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below to build the URL;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        // Content-Length is set to the body size; the JDK server treats 0 as chunked, which none
        // of these replies hit.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the bytes, from N on for a "Range: bytes=N-" request. */
    private String serveFile(byte[] data) throws Exception {
        return serve(exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Only the start offset is used: for "bytes=14760-30000" from is 14760, the end is
            // ignored and the rest is sent with 206. With no header, or an offset of 0, everything
            // is sent with 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            reply(exchange, from == 0 ? 200 : 206, Arrays.copyOfRange(data, from, data.length));
        });
    }

    private static byte[] data(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes the same on every run for a given size.
        new Random(size).nextBytes(data);
        return data;
    }

    private void setActiveNetwork(NetworkInfo info) {
        // Sets the active network that the shadow ConnectivityManager reports, the same service
        // NetStateHelpers queries; null means no network.
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static class Progress implements AdsDownloadManager.ManagerCallBack {
        /**
         * Last current value reported; it stays 0 if onLoading is never called with more.
         */
        long current;
        boolean cancelled;

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            this.current = current;
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        // Clearing the proxy properties keeps one test's proxy out of the next test.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void postSendsTheBodyAndGivesBackTheReply() throws Exception {
        String url = serve(exchange -> reply(exchange, 200,
                ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8)));
        // The handler echoes the body after "got ", so this one reply shows both that the body was
        // sent and that the reply came back.
        assertEquals("got ad=1", RsHttpUtils.httpPost(context, url, "ad=1"));
        // An empty URL or an empty body gives null.
        assertNull(RsHttpUtils.httpPost(context, "", "ad=1"));
        assertNull(RsHttpUtils.httpPost(context, url, ""));
    }

    @Test
    public void postRetriesAfterANon200Status() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        String url = serve(exchange -> {
            exchange.getRequestBody().readAllBytes();
            // The first call gets 503 and the second gets 200, so a count of exactly two means one
            // retry after a non-200 status.
            reply(exchange, calls.incrementAndGet() == 1 ? 503 : 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        assertEquals("ok", RsHttpUtils.httpPost(context, url, "ad=1"));
        assertEquals(2, calls.get());
    }

    @Test
    public void exitDuringAPostDropsTheReply() throws Exception {
        String url = serve(exchange -> {
            exchange.getRequestBody().readAllBytes();
            // exitHttpPost runs on the server thread after the request has arrived but before the
            // reply, so the caller gets null even though a 200 follows.
            RsHttpUtils.exitHttpPost();
            reply(exchange, 200, "late".getBytes(StandardCharsets.UTF_8));
        });
        assertNull(RsHttpUtils.httpPost(context, url, "ad=1"));
    }

    @Test
    public void clientTakesTheSystemProxyOnlyOffWifi() {
        // The default Robolectric network is not Wi-Fi, so the proxy from these properties becomes
        // the client's default route.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        assertEquals(new HttpHost("127.0.0.1", 3128),
                RsHttpUtils.getHttpClient(context).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
        // Once Wi-Fi is the active network, a newly built client has no default proxy.
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertNull(RsHttpUtils.getHttpClient(context).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        byte[] data = data(30000);
        String url = serveFile(data);
        File file = new File(context.getCacheDir(), "whole.apk");
        Progress progress = new Progress();
        // Success is 0; with 30000 bytes served, the last progress report is 30000.
        assertEquals(0, RsHttpUtils.httpDownload(context, url, file.getPath(), data.length, progress));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(data.length, progress.current);
    }

    @Test
    public void downloadResumesAPartialFileWithARangeRequest() throws Exception {
        byte[] data = data(30000);
        String url = serveFile(data);
        File file = new File(context.getCacheDir(), "partial.apk");
        // A 25000-byte partial copy is already at the target path.
        Files.write(file.toPath(), Arrays.copyOf(data, 25000));
        assertEquals(0, RsHttpUtils.httpDownload(context, url, file.getPath(), data.length, new Progress()));
        // Exactly one request was made, with this Range. Since the final file matches the data,
        // its first 14760 bytes come from the partial copy and the rest from the 206 reply.
        assertEquals(Arrays.asList("bytes=14760-30000"), ranges);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadRestartsAtZeroWhenTheServerIgnoresTheRange() throws Exception {
        byte[] data = data(30000);
        // This server ignores Range and always sends all 30000 bytes with 200.
        String url = serve(exchange -> reply(exchange, 200, data));
        File file = new File(context.getCacheDir(), "ranged.apk");
        Files.write(file.toPath(), Arrays.copyOf(data, 25000));
        // The result is still 0 and the file equals the data rather than being 55000 bytes, so a
        // 200 reply is written from offset 0, not appended.
        assertEquals(0, RsHttpUtils.httpDownload(context, url, file.getPath(), data.length, new Progress()));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadFailsOnAShortStreamOrAFailedWrite() throws Exception {
        String url = serveFile(data(20000));
        File file = new File(context.getCacheDir(), "short.apk");
        // The server holds 20000 bytes but 30000 are expected, so the short stream gives 903.
        assertEquals(903, RsHttpUtils.httpDownload(context, url, file.getPath(), 30000, new Progress()));
        // writes to /dev/full fail as on a full disk
        Progress progress = new Progress();
        assertEquals(903, RsHttpUtils.httpDownload(context, url, "/dev/full", 20000, progress));
        // When the first write fails, no progress above 0 is reported.
        assertEquals(0, progress.current);
    }

    @Test
    public void exitDuringADownloadCancelsIt() throws Exception {
        byte[] data = data(100000);
        String url = serveFile(data);
        File file = new File(context.getCacheDir(), "cancelled.apk");
        Progress progress = new Progress() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Stopping from inside the first progress report makes the download return 19 and
                // call onCancelled; this override no longer records current.
                RsHttpUtils.exitHttpDownload();
            }
        };
        assertEquals(19, RsHttpUtils.httpDownload(context, url, file.getPath(), data.length, progress));
        assertTrue(progress.cancelled);
    }

    @Test
    public void downloadWithoutANetworkGives905() {
        setActiveNetwork(null);
        // With no active network the call returns 905, and this test starts no server.
        assertEquals(905, RsHttpUtils.httpDownload(context, "http://127.0.0.1:9/a.apk",
                new File(context.getCacheDir(), "none.apk").getPath(), 10, new Progress()));
    }
}
