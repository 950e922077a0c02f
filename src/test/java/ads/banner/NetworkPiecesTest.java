/*
 * Checks the banner package's networking helpers one at a time: cookies through CookieSerializer's
 * hex form, request headers from GrpcRequestHeaders, call forwarding in
 * DelegatingConnectionTransport, context switching in ThreadLocalContextStorage, and a TLS upgrade
 * through TlsSockets against a loopback server. The tests share no state. Each builds its own
 * inputs, and only the TLS test starts a second thread, which it stops in a finally block.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.grpc.Attributes;
import io.grpc.Context;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.internal.ConnectionClientTransport;
import io.grpc.okhttp.internal.ConnectionSpec;
import io.grpc.okhttp.internal.framed.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import stubs.adserver.AdServer;

/**
 * The gRPC transport helpers, cookie serialization and TLS upgrade, as their callers use them; in
 * Robolectric, since gRPC's OkHttp platform takes the JVM for Android once Robolectric's Conscrypt
 * provider is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPiecesTest {

    @Test
    public void aCookieSurvivesTheHexRoundTripWithItsFieldsAndHttpOnly() {
        // Every field the round trip must keep is set to a non-default value, so a field that
        // serialize or deserialize drops shows up as a mismatch instead of passing on its default.
        HttpCookie cookie = new HttpCookie("session", "abc123");
        cookie.setDomain("ads.example");
        cookie.setPath("/ssp");
        cookie.setMaxAge(3600);
        cookie.setSecure(true);
        cookie.setHttpOnly(true);

        String hex = new CookieSerializer().serialize(cookie);
        // The serialized form must be non-empty and hold only lowercase hex digits; an uppercase
        // digit or any other character fails the match.
        assertTrue(hex.matches("[0-9a-f]+"));
        // A second serializer instance reads the string back, so the round trip does not go
        // through the instance that wrote it.
        HttpCookie back = new CookieSerializer().deserialize(hex);

        assertEquals("session", back.getName());
        assertEquals("abc123", back.getValue());
        assertEquals("ads.example", back.getDomain());
        assertEquals("/ssp", back.getPath());
        assertEquals(3600, back.getMaxAge());
        assertTrue(back.getSecure());
        assertTrue(back.isHttpOnly());
    }

    @Test
    public void aRequestsHeadersPutThePseudoHeadersFirstAndReplaceTheReservedOnes() {
        // user-agent and content-type collide with headers the builder writes itself, while
        // x-auction is a name of the caller's own.
        Metadata metadata = new Metadata();
        metadata.put(Metadata.Key.of("user-agent", Metadata.ASCII_STRING_MARSHALLER), "app-supplied");
        metadata.put(Metadata.Key.of("content-type", Metadata.ASCII_STRING_MARSHALLER), "text/plain");
        metadata.put(Metadata.Key.of("x-auction", Metadata.ASCII_STRING_MARSHALLER), "a1");

        // Each header is flattened to name=value so the whole ordered list can be compared in one
        // assertion; the trailing false is the flag that the second call sets to true.
        List<String> headers = GrpcRequestHeaders.createRequestHeaders(metadata, "/ssp.Auction/Get", "ads.example", "sdk/2.8.11", false)
                .stream().map(h -> h.name.utf8() + "=" + h.value.utf8()).collect(Collectors.toList());

        // Expected order: the four pseudo-headers, then user-agent taken from the argument and not
        // from the metadata, then the fixed content-type and te, and only then the caller's
        // remaining entry; app-supplied and text/plain do not appear at all.
        assertEquals(List.of(":scheme=https", ":method=POST", ":authority=ads.example", ":path=/ssp.Auction/Get",
                "user-agent=sdk/2.8.11", "content-type=application/grpc", "te=trailers", "x-auction=a1"), headers);
        // With the flag set to true, index 1, the slot right after :scheme, holds
        // GET_METHOD_HEADER instead of :method=POST.
        assertEquals(GrpcRequestHeaders.GET_METHOD_HEADER,
                GrpcRequestHeaders.createRequestHeaders(new Metadata(), "/p", "a", "ua", true).get(1));
        // Both a pseudo-header and the mixed-case Content-Type are refused, so the check catches
        // the reserved name regardless of its case, while an ordinary name passes.
        assertFalse(GrpcRequestHeaders.isAllowedHeader(":path"));
        assertFalse(GrpcRequestHeaders.isAllowedHeader("Content-Type"));
        assertTrue(GrpcRequestHeaders.isAllowedHeader("x-auction"));
    }

    @Test
    public void eachTransportCallGoesToTheDelegate() {
        // The dynamic proxy records each method name it receives and answers null. The exception
        // is getAttributes, which returns one known instance so that assertSame can tell the value
        // came through the delegate.
        List<String> calls = new ArrayList<>();
        Attributes attributes = Attributes.newBuilder().build();
        ConnectionClientTransport target = (ConnectionClientTransport) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectionClientTransport.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("getAttributes") ? attributes : null;
                });
        // Only delegate() is overridden, so each call below can reach the proxy only through
        // DelegatingConnectionTransport's own forwarding.
        DelegatingConnectionTransport transport = new DelegatingConnectionTransport() {
            @Override
            public ConnectionClientTransport delegate() {
                return target;
            }
        };

        assertSame(attributes, transport.getAttributes());
        transport.shutdown(Status.UNAVAILABLE);
        transport.shutdownNow(Status.CANCELLED);
        // Null arguments are enough because the proxy never reads args; the test only checks that
        // each call arrives.
        transport.start(null);
        transport.newStream(null, new Metadata(), null);
        transport.ping(null, null);
        transport.getLogId();
        transport.getStats();

        // Exactly these names in this order: a call that went nowhere, went twice or went to
        // another method changes the list.
        assertEquals(List.of("getAttributes", "shutdown", "shutdownNow", "start", "newStream", "ping", "getLogId", "getStats"), calls);
    }

    @Test
    public void aContextIsAttachedReadAndDetachedOnTheCurrentThread() {
        // A fresh storage with nothing attached reports Context.ROOT as current.
        ThreadLocalContextStorage storage = new ThreadLocalContextStorage();
        assertSame(Context.ROOT, storage.current());
        Context.Key<String> key = Context.key("auction");
        Context context = Context.ROOT.withValue(key, "a1");

        // doAttach returns the context it replaced, which the caller keeps and hands back to
        // detach.
        Context previous = storage.doAttach(context);
        assertSame(Context.ROOT, previous);
        assertEquals("a1", key.get(storage.current()));
        // Detaching with the saved previous context brings back ROOT.
        storage.detach(context, previous);
        assertSame(Context.ROOT, storage.current());
        // The thread-local itself is null after the detach, so current() gives ROOT for an empty
        // slot instead of storing ROOT.
        assertNull(ThreadLocalContextStorage.CURRENT_CONTEXT.get());
    }

    @Test
    public void aPlainSocketIsUpgradedToTlsAndNegotiatesHttp2WithATlsServerHere() throws Exception {
        SSLContext tls = AdServer.tls(true);
        // Port 0 takes a free loopback port, and a backlog of 1 is enough for the single client.
        try (SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ExecutorService serverSide = Executors.newSingleThreadExecutor();
            // accept blocks, so the server's handshake runs on its own thread while the test
            // thread connects; the Future carries back the protocol the server agreed on.
            Future<String> accepted = serverSide.submit(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    // the server here speaks HTTP/2 (its TLS is Robolectric's Conscrypt)
                    org.conscrypt.Conscrypt.setApplicationProtocols(socket, new String[]{"h2"});
                    socket.startHandshake();
                    return socket.getApplicationProtocol();
                }
            });
            // A plain TCP socket is connected first and handed to upgradeToTls, which must return
            // an SSLSocket with a valid session over that connection.
            try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                SSLSocket upgraded = TlsSockets.upgradeToTls(AdServer.tls(false).getSocketFactory(), null, plain,
                        "127.0.0.1", server.getLocalPort(), ConnectionSpec.MODERN_TLS);
                // get() waits for the server's handshake; h2 as the negotiated application
                // protocol means the client offered HTTP/2 through ALPN and the server chose it.
                assertEquals("h2", accepted.get());
                assertTrue(upgraded.getSession().isValid());
                upgraded.close();
            } finally {
                // shutdownNow in the finally block stops the server thread even when the client
                // side throws before the handshake completes.
                serverSide.shutdownNow();
            }
        }
        // The brackets around an IPv6 literal, as written in a URL authority, are removed and the
        // address is left as it is.
        assertEquals("::1", TlsSockets.stripIpv6Brackets("[::1]"));
    }
}
