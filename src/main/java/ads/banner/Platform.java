package ads.banner;

import io.grpc.okhttp.internal.Protocol;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * ALPN for TlsSockets, on gRPC's OkHttp platform: offers the protocols (when there are any), runs
 * the handshake and returns the protocol the server chose, or null.
 */
public class Platform {

    private static final Platform PLATFORM = new Platform();

    public static Platform get() {
        return PLATFORM;
    }

    public String negotiateProtocol(SSLSocket socket, String hostname, List<Protocol> protocols) throws IOException {
        io.grpc.okhttp.internal.Platform platform = io.grpc.okhttp.internal.Platform.get();
        if (protocols != null) {
            platform.configureTlsExtensions(socket, hostname, protocols);
        }
        try {
            socket.startHandshake();
            return platform.getSelectedProtocol(socket);
        } finally {
            platform.afterHandshake(socket);
        }
    }
}
