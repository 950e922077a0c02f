/*
 * Robolectric tests that call library classes directly: auction storage, a cached HTTP message, a
 * retrying network job, a link movement method, the video-cache log gate, and an ad group and
 * logger factory. Network cases use a local HttpServer whose counter makes each reply distinct, so
 * a test can tell a network answer from a saved one. Loops with deadlines wait for work done on
 * other threads.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amazon.device.ads.MobileAdsLogger;
import com.danikula.videocache.LOG;
import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.LVDOConstants;
import com.flurry.sdk.be;
import com.flurry.sdk.bv;
import com.flurry.sdk.x;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** The SDK's library pieces that no ad flow runs yet, called as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private Activity activity;
    private HttpServer server;
    /**
     * JUnit makes a new instance per test, so the counter restarts and each test's first reply is
     * version 1.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Chocolate.captureContext(activity);
        // Resets the static instance so a test does not start with the database left by an earlier
        // one.
        AuctionDb.instance = null;
        // each GET answers the next version of its text
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the system choose a free port, read back in url(). The "/" context
        // matches every path, including /config.
        server.createContext("/", exchange -> {
            byte[] body = ("version " + requests.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    @Test
    public void auctionsAreStoredWithTheirItemsListedAndDeleted() {
        AuctionDb db = AuctionDb.getInstance(activity);
        // Two items share auction a1 and one belongs to a2. The assertions expect auctions in
        // first-stored order, a1's items in insertion order, extra1 read back as trackingUrl,
        // getAuction giving a2 with no items, and deleteAll counting all three stored items.
        for (String[] row : new String[][]{{"a1", "google-1"}, {"a1", "amazon-1"}, {"a2", "google-1"}}) {
            AuctionDb.AuctionItem item = new AuctionDb.AuctionItem();
            item.auctionId = row[0];
            item.partnerId = row[1];
            item.extra1 = "https://ads.example/batch";
            db.storeAuctionItem(item);
        }

        List<AuctionDb.Auction> auctions = db.getAllAuctions();
        assertEquals(List.of("a1", "a2"), auctions.stream().map(a -> a.auctionId).collect(Collectors.toList()));
        assertEquals(List.of("google-1", "amazon-1"), auctions.get(0).items.stream().map(i -> i.partnerId).collect(Collectors.toList()));
        assertEquals("https://ads.example/batch", auctions.get(1).items.get(0).trackingUrl);
        assertTrue(db.getAuction("a2").items.isEmpty());
        assertEquals(3, db.deleteAll());
        assertTrue(db.getAllAuctions().isEmpty());
    }

    @Test
    public void aCachedMessageAnswersFromItsSavedResponseAndRefreshesItFromTheNetwork() throws Exception {
        // No file exists yet, so this first load must reach the server.
        assertEquals("version 1", new CachedHttpMessage(activity, "config.json", url()).loadResponse());
        assertEquals("version 1", new CachedHttpMessage(activity, "config.json", url()).loadResponse());
        // the answer came from the file; the network's newer answer is saved for the next call
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s. If the refresh never lands, the last assertion fails rather than
        // the loop hanging.
        while (!Files.readString(activity.getFilesDir().toPath().resolve("config.json")).equals("version 2")
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("version 2", new CachedHttpMessage(activity, "config.json", url()).loadResponse());
    }

    /** Runs a job that GETs its URL and keeps the body, and waits for what it hands on. */
    private JobResult runJob(String url) throws InterruptedException {
        List<JobResult> results = new ArrayList<>();
        // The consumer collects whatever the job hands on. The overrides make the request a plain
        // GET and mark any body as status 0.
        new NetworkJobThread(results::add, url, 7) {
            @Override
            public String sendRequest(String requestUrl) throws Exception {
                return new HttpMessage(requestUrl).loadResponse();
            }

            @Override
            public void handleResponse(String response, JobResult result) {
                result.setStatus(0);
                result.setResult(response);
            }
        }.startJob();
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The extra 100 ms gives a second delivery time to arrive, so the size check can catch it.
        Thread.sleep(100);
        assertEquals("one result", 1, results.size());
        return results.get(0);
    }

    @Test
    public void aNetworkJobHandsItsResultOnceAndRetriesOnceBeforeANetworkError() throws Exception {
        JobResult done = runJob(url());
        assertEquals(0, done.getStatus());
        assertEquals("version 1", done.getResult());

        // nothing answers: the first try and one retry after 5 s each time out
        server.stop(0);
        JobResult failed = runJob(url());
        assertEquals(1, failed.getStatus());
        assertEquals(LVDOConstants.LVDOErrorCode.NETWORK_ERROR, failed.getErrorCode());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the expected status is 3, distinct from the status 1 of the
        // timeout case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(3, runJob(url()).getStatus());
    }

    @Test
    public void aTapOnALinkReportsItsUrlAllowingForTheScroll() {
        TextView text = new TextView(activity);
        SpannableString content = new SpannableString("Terms apply\nRead them here");
        // Offset 12 is the first character after the newline, so only the second line is a link.
        content.setSpan(new URLSpan("https://ads.example/terms"), 12, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(content);
        activity.setContentView(text);
        // Running pending main-looper work lays out the TextView, so getLayout has a layout for
        // tap and scrollTo to use.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> clicked = new ArrayList<>();
        UrlLinkMovementMethod method = new UrlLinkMovementMethod(clicked::add);

        // Unscrolled, the touch point lies on the first line, which has no span, so nothing is
        // reported.
        method.onTouchEvent(text, content, tap(text, 2));
        assertEquals(List.of(), clicked);
        // Scrolling by the second line's top brings that line under the same point. The second tap
        // reports the URL only if the method adds the scroll offset to the touch position.
        text.scrollTo(0, text.getLayout().getLineTop(1));
        method.onTouchEvent(text, content, tap(text, 2));
        assertEquals(List.of("https://ads.example/terms"), clicked);
    }

    /** A finger lifted at the top of the view, over the character at the offset of the first line. */
    private static MotionEvent tap(TextView text, int offset) {
        // Both lines start at the left edge, so this x also falls inside the second line's text.
        // Adding 1 px to x and y keeps the point past the glyph's edge and below the top padding.
        float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(offset) + 1;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, text.getTotalPaddingTop() + 1, 0);
    }

    @Test
    public void theVideoCacheLogWritesOnlyTheLevelsItsGateLetsThrough() {
        // Level 3 passes the warning but not the error, and level 0 hides the debug line, so only
        // the warning is expected in the log.
        LOG.setEnableLevel(3);
        LOG.warn("videocache", "warned");
        LOG.error("videocache", "failed", new IOException());
        LOG.setEnableLevel(0);
        LOG.debug("videocache", "hidden");
        assertEquals(List.of("warned"), ShadowLog.getLogsForTag("videocache").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void aFlurryGroupTagsEachUnitWithItsNameAndAmazonLoggersEachGetTheirOwnSink() {
        x adapter = new x();
        be unit = new be();
        // The group is given two units but loads only one. Exactly one wrapped entry is expected
        // back, holding that same object and the group's name.
        AdGroup group = new AdGroup("rewarded", List.of(unit, new be()), adapter);
        group.loadAdUnits(List.of(unit), adapter);
        assertEquals("rewarded", group.a());
        assertEquals(1, group.b().size());
        bv wrapped = group.b().get(0);
        assertSame(unit, wrapped.unit);
        assertEquals("rewarded", wrapped.groupName);

        MobileAdsLogger logger = LoggerFactory.createLogger("AmazonMediator");
        assertEquals("AmazonMediator", logger.tag);
        // Two loggers for the same tag are expected to have different sink objects.
        assertNotSame(logger.sink, new LoggerFactory().newLogger("AmazonMediator").sink);
    }
}
