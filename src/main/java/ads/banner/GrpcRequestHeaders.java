/*
 * Builds the ordered header list for an outgoing gRPC request on the OkHttp framed transport. The
 * scheme, method, authority, path, user-agent, content-type and te headers go first. The caller's
 * metadata is then serialized into key/value byte pairs and appended, minus keys that
 * isAllowedHeader rejects. The constant Header objects are shared by every call.
 */
package ads.banner;

import com.google.common.base.Preconditions;

import io.grpc.InternalMetadata;
import io.grpc.Metadata;
import io.grpc.internal.GrpcUtil;
import io.grpc.internal.TransportFrameUtil;
import io.grpc.okhttp.internal.framed.Header;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class GrpcRequestHeaders {
    // Pre-constructed headers
    public static final Header SCHEME_HEADER = new Header(Header.TARGET_SCHEME, "https");
    public static final Header POST_METHOD_HEADER = new Header(Header.TARGET_METHOD,
            "POST");
    public static final Header GET_METHOD_HEADER = new Header(Header.TARGET_METHOD,
            "GET");
    public static final Header CONTENT_TYPE_HEADER =
            new Header(GrpcUtil.CONTENT_TYPE_KEY.name(), "application/grpc");
    public static final Header TE_HEADER = new Header("te",
            "trailers");

    /**
     * useGet picks GET instead of POST. headers is changed in place by the discards.
     */
    public static List<Header> createRequestHeaders(
            Metadata headers, String defaultPath, String authority, String userAgent, boolean useGet) {
        Preconditions.checkNotNull(headers, "headers");
        Preconditions.checkNotNull(defaultPath, "defaultPath");
        Preconditions.checkNotNull(authority, "authority");
        // Discard any application supplied duplicates of the reserved headers
        headers.discardAll(GrpcUtil.CONTENT_TYPE_KEY);
        // te is removed here but isAllowedHeader does not filter it, so this discard is what keeps
        // TE_HEADER the only te entry.
        headers.discardAll(GrpcUtil.TE_HEADER);
        headers.discardAll(GrpcUtil.USER_AGENT_KEY);
        // Providing upper bound size can avoid ArrayList resizing.
        List<Header> okhttpHeaders = new ArrayList<>(InternalMetadata.headerCount(headers) + 7);
        // The +7 above counts the seven fixed entries added here; for example, three metadata
        // entries give a capacity of 10.
        okhttpHeaders.add(SCHEME_HEADER);
        if (useGet) {
            okhttpHeaders.add(GET_METHOD_HEADER);
        } else {
            okhttpHeaders.add(POST_METHOD_HEADER);
        }
        okhttpHeaders.add(new Header(Header.TARGET_AUTHORITY, authority));
        okhttpHeaders.add(new Header(Header.TARGET_PATH, defaultPath));
        okhttpHeaders.add(new Header(GrpcUtil.USER_AGENT_KEY.name(), userAgent));
        okhttpHeaders.add(CONTENT_TYPE_HEADER);
        okhttpHeaders.add(TE_HEADER);
        // All non-pseudo headers must go after the special headers.
        byte[][] serializedMetadata = TransportFrameUtil.toHttp2Headers(headers);
        // toHttp2Headers returns keys and values interleaved, so the step is 2 with the key at i
        // and its value at i+1; two entries give length 4, with keys at 0 and 2.
        for (int i = 0; i < serializedMetadata.length; i += 2) {
            ByteString key = ByteString.of(serializedMetadata[i]);
            String keyString = key.utf8();
            // This second filter still drops any key beginning with ':', which the discards above
            // do not cover.
            if (isAllowedHeader(keyString)) {
                ByteString value = ByteString.of(serializedMetadata[i + 1]);
                okhttpHeaders.add(new Header(key, value));
            }
        }
        return okhttpHeaders;
    }

    /**
     * The match is case-insensitive, so "User-Agent" is rejected while "te" and ordinary metadata
     * keys pass.
     */
    public static boolean isAllowedHeader(String headerName) {
        // Ignore headers that are pseudo, to be populated separately, or unsupported for
        // user-provided headers.
        return !(headerName.startsWith(":")
                || GrpcUtil.CONTENT_TYPE_KEY.name().equalsIgnoreCase(headerName)
                || GrpcUtil.USER_AGENT_KEY.name().equalsIgnoreCase(headerName));
    }
}
