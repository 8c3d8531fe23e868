/*
 * Tests the HTTP report made at launch and analytics over the activity's lifecycle. Each test gets
 * a loopback HTTP server that records the method and URI of each request and answers 200 with a
 * two-byte body. The JVM's http.proxyHost and http.proxyPort point at that server, so plain HTTP
 * requests reach it whatever host their URL names, and it records them with the full URL.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Jobs 11 and 12: the advertising id report, and analytics through the activity's life. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Filled on the server's thread and read by the test with a timeout.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer stats;

    /** The stats host is this machine: a loopback server, reached through the JVM's proxy setting. */
    @Before
    public void startStatsServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back for the proxy
        // setting.
        stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stats.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        stats.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stats.getAddress().getPort()));
    }

    @After
    public void stopStatsServer() {
        stats.stop(0);
        // Cleared so later tests in the same JVM don't send through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void launchReportsTheAdvertisingId() throws Exception {
        Host.launch();
        String request = null;
        // Up to 100 rounds of running the main looper and waiting 100 ms, so about ten seconds for
        // the background request to arrive.
        for (int i = 0; i < 100 && request == null; i++) {
            Host.idle();
            request = requests.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("GET http://stats.example/dev/index.php?idfa_counter=false&idfa_platform=google", request);
    }

    @Test
    public void failedRequestIsOnlyLogged() throws Exception {
        // The server is stopped but the proxy still names its port, so the connection fails and
        // the task returns null within 10 seconds.
        stats.stop(0);
        assertNull(new RequestToServer().execute("http://stats.example/dev/index.php").get(10, TimeUnit.SECONDS));
    }

    @Test
    public void analyticsFollowLaunchesWithAndWithoutDeepLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://vendor.example/level/3"));
        ActivityController<GameActivity> launch = Robolectric.buildActivity(GameActivity.class, link).setup();
        // A launch with a deep link leaves a Flurry session open.
        assertTrue(FlurryAgent.isSessionActive());
        launch.pause().stop().destroy();
        // A launch without a link also goes through the full cycle; the test passes only if no
        // call along the way throws.
        Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
    }
}
