/*
 * Runs the Criteo SDK's background tasks under Robolectric with recording listeners and compares
 * the recorded event lists against fixed expected ones. Each test builds its task objects and
 * hands them to run, which executes the task and drives the main looper until the task has
 * finished. The events list needs no clearing, because JUnit creates a new test instance for each
 * test method.
 */
package com.criteo.publisher.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitialAdDisplayListener;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.e_2;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.j;
import com.criteo.publisher.model.k;
import com.criteo.publisher.model.m;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The Criteo SDK's own banner and interstitial tasks (f.a to f.d), run as the SDK runs them. */
@RunWith(RobolectricTestRunner.class)
public class CriteoTasksTest {

    /**
     * A set-up activity gives the banner views and their WebView a real Android context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listeners append to this list in the order their callbacks fire, and each test compares the
     * whole list.
     */
    private final List<String> events = new ArrayList<>();

    /** Runs the task with the arguments, and waits until its UI-thread step has run. */
    private void run(AsyncTask<Object, Void, Object> task, Object... arguments) throws InterruptedException {
        // execute starts the background step, and the step that follows on the main thread is
        // posted to the main looper, which the loop below idles so that it runs.
        task.execute(arguments);
        // The wait is capped at ten seconds. Past that the loop ends without failing, and the
        // test's own assertions then catch a task that never finished.
        long end = System.currentTimeMillis() + 10000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep between idles lets the background thread make progress without
            // spinning.
            Thread.sleep(5);
        }
    }

    @Test
    public void theBannerTaskReportsReceivedClickedAndNoFillToTheListener() throws Exception {
        CriteoBannerView banner = new CriteoBannerView(activity, new BannerAdUnit("criteo-banner", null));
        CriteoBannerAdListener listener = new CriteoBannerAdListener() {
            public void onAdReceived(View view) {
                events.add(view == banner ? "received" : "received another view");
            }

            public void onAdFailedToReceive(CriteoErrorCode code) {
                events.add("failed " + code);
            }

            public void onAdLeftApplication() {
                events.add("left");
            }

            public void onAdClicked() {
                events.add("clicked");
            }

            public void onAdOpened() {
                events.add("opened");
            }

            public void onAdClosed() {
                events.add("closed");
            }
        };
        // An AsyncTask can be executed only once, so each input, null among them, gets a fresh
        // task.
        for (Object event : new Object[]{e_2.VALID, e_2.CLICK, e_2.INVALID, null}) {
            run(new a(listener, banner), event);
        }
        // The list has six entries for four runs, so in the expected order one run records
        // clicked, left and opened, and the last two runs each end with ERROR_CODE_NO_FILL.
        assertEquals(List.of("received", "clicked", "left", "opened", "failed ERROR_CODE_NO_FILL", "failed ERROR_CODE_NO_FILL"), events);
    }

    @Test
    public void theBannerLoadTaskShowsTheDisplayUrlInTheTemplatePage() throws Exception {
        CriteoBannerView banner = new CriteoBannerView(activity, new BannerAdUnit("criteo-banner", null));
        run(new b(banner, new WebViewClient()), new k("https://ads.example/criteo/ad.js"));
        assertTrue(banner.getSettings().getJavaScriptEnabled());
        // The expected data is the string from d.c() with every occurrence of d.b() replaced by
        // the display URL; the shadow keeps the data of the banner's last loadDataWithBaseURL
        // call.
        assertEquals(com.criteo.publisher.model.d.c().replace(com.criteo.publisher.model.d.b(), "https://ads.example/criteo/ad.js"),
                shadowOf(banner).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theInterstitialTaskReceivesOnlyAValidSlotWithAValidUrl() throws Exception {
        CriteoInterstitialAdListener listener = new CriteoInterstitialAdListener() {
            public void onAdReceived() {
                events.add("received");
            }

            public void onAdFailedToReceive(CriteoErrorCode code) {
                events.add("failed " + code);
            }

            public void onAdLeftApplication() {
            }

            public void onAdClicked() {
            }

            public void onAdOpened() {
            }

            public void onAdClosed() {
            }
        };
        // Six inputs: two j objects that differ only in their boolean, two k objects with an
        // unparsable and a valid URL, a plain String and null.
        for (Object slot : new Object[]{new j("https://ads.example/i.html", true), new j("https://ads.example/i.html", false),
                new k("not a url"), new k("https://ads.example/i.html"), "other", null}) {
            run(new c(listener), slot);
        }
        // Six runs give five entries, so one input reaches neither of the two recording callbacks;
        // the listener's other four methods record nothing.
        assertEquals(List.of("received", "failed ERROR_CODE_NO_FILL", "failed ERROR_CODE_NO_FILL", "received",
                "failed ERROR_CODE_NO_FILL"), events);
    }

    @Test
    public void theInterstitialDownloadKeepsTheServersHtmlAndReportsNoAnswerAsANetworkError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/interstitial", exchange -> {
            byte[] body = ("<html>ad for " + exchange.getRequestHeaders().getFirst("User-Agent") + "</html>").getBytes(StandardCharsets.UTF_8);
            // The body length is given up front, so the response goes out with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/interstitial";
        CriteoInterstitialAdDisplayListener listener = new CriteoInterstitialAdDisplayListener() {
            public void onAdReadyToDisplay() {
                events.add("ready");
            }

            public void onAdFailedToDisplay(CriteoErrorCode code) {
                events.add("failed " + code);
            }
        };

        // The task writes into the object passed in, and the assertions then read its content,
        // loaded and failed fields.
        m state = new m();
        // The cast passes the two strings as the argument array itself, not as a single element:
        // the URL first, then the agent.
        run(new d(state, listener), (Object[]) new String[]{url, "test-agent"});
        assertEquals("<html>ad for test-agent</html>", state.content);
        assertTrue(state.loaded);
        // With the server stopped, the second download finds nothing listening on that port, which
        // is the no-answer case.
        server.stop(0);
        m failed = new m();
        run(new d(failed, listener), (Object[]) new String[]{url, ""});
        assertTrue(failed.failed);
        // One entry per run: ready from the first download, then the network error from the
        // stopped server.
        assertEquals(List.of("ready", "failed ERROR_CODE_NETWORK_ERROR"), events);
    }
}
