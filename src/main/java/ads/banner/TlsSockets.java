package ads.banner;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import io.grpc.okhttp.internal.ConnectionSpec;
import io.grpc.okhttp.internal.OkHostnameVerifier;
import io.grpc.okhttp.internal.Protocol;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** A series of helpers to upgrade a socket to TLS. */
public final class TlsSockets {
  /**
   * The negotiated protocol must be one of these, otherwise upgradeToTls fails.
   */
  @VisibleForTesting
  public static final List<Protocol> HTTP2_PROTOCOLS = Collections.unmodifiableList(
      Arrays.asList(Protocol.GRPC_EXP, Protocol.HTTP_2));

  /**
   * Turns the socket into a SSLSocket, performs hostname verification, and selects
   * the next protocol. The protocol must be HTTP/2-compatible. If the protocol was not HTTP/2
   * compatible, an exception is thrown.
   *
   * @param sslSocketFactory The factory for creating new {@link SSLSocket}s.
   * @param hostnameVerifier The verifier used to confirm the hostname of the certificates.
   * @param socket Existing socket to upgrade.
   * @param host Name of the remote host (or proxy).
   * @param port Port of the remote host (or proxy).
   * @param spec ConnectionSpec to use if upgrading to TLS. Provides the cipher suites and TLS versions
   *     to enable.
   * @return The upgraded socket that is now TLS.
   */
  public static SSLSocket upgradeToTls(SSLSocketFactory sslSocketFactory,
      HostnameVerifier hostnameVerifier, Socket socket, String host, int port, ConnectionSpec spec)
      throws IOException {
    Preconditions.checkNotNull(sslSocketFactory, "sslSocketFactory");
    Preconditions.checkNotNull(socket, "socket");
    Preconditions.checkNotNull(spec, "spec");
    // With auto close true, closing the returned SSLSocket also closes the wrapped socket.
    SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(
        socket, host, port, true /* auto close */);
    spec.apply(sslSocket, false);

    String negotiatedProtocol = Platform.get().negotiateProtocol(sslSocket, host,
        spec.supportsTlsExtensions() ? HTTP2_PROTOCOLS : null);

    // Throws IllegalStateException for any protocol outside HTTP2_PROTOCOLS, before hostname
    // verification runs.
    Preconditions.checkState(
        HTTP2_PROTOCOLS.contains(Protocol.get(negotiatedProtocol)),
        "Only " + HTTP2_PROTOCOLS + " are supported, but negotiated protocol is %s",
        negotiatedProtocol);

    // A null verifier is allowed and falls back to OkHostnameVerifier.
    if (hostnameVerifier == null) {
      hostnameVerifier = OkHostnameVerifier.INSTANCE;
    }

    // The verifier gets the bare address, e.g. "[::1]" is checked as "::1". On failure the socket
    // is returned to no one and the call throws.
    if (!hostnameVerifier.verify(stripIpv6Brackets(host), sslSocket.getSession())) {
      throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
    }
    return sslSocket;
  }

  /**
   * Converts an IPv6 bracketed string to an IP string. E.g. "[::1]" => "::1". If passed an IPv4
   * address or hostname, the input will be left unchanged.
   */
  @VisibleForTesting
  public static String stripIpv6Brackets(String host) {
    // Both brackets must be present. "[::1" and "::1]" are returned unchanged, and "[]" becomes
    // the empty string.
    if (host.startsWith("[") && host.endsWith("]")) {
      return host.substring(1, host.length() - 1);
    }
    return host;
  }

}
