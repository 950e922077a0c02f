/*
 * Performs a single HTTP request against a fixed URL: a GET whose body comes back as text, or a
 * JSON POST whose status and body are captured in a TrackingResponse. Both paths open the
 * connection through open(), so they share its timeouts and no-cache setting. Both read the body
 * with read() and disconnect in a finally block, whether the exchange succeeds or throws.
 */
package ads.banner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP exchange with a URL: a GET through loadResponse(), or a JSON POST through post().
 */
public class HttpMessage {

    /**
     * Used as both the connect and the read timeout, so a stalled server can block the caller for
     * up to 10 seconds at each stage.
     */
    public static final int TIMEOUT_MS = 10000;

    public final URL url;

    public HttpMessage(String url) throws MalformedURLException {
        // A malformed string fails here in the constructor, before any connection is opened.
        this.url = new URL(url);
    }

    /** GETs the URL and returns the body; a status of 400 or more throws IOException. */
    public String loadResponse() throws IOException {
        HttpURLConnection connection = open();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    public TrackingResponse post(String body) throws IOException {
        HttpURLConnection connection = open();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream finishes the request body before the status is read below.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            TrackingResponse response = new TrackingResponse();
            response.statusCode = connection.getResponseCode();
            // For a 4xx or 5xx status, getInputStream throws, so the body is read from
            // getErrorStream. That stream can be null when the server sent no body, and that case
            // yields an empty string instead of an exception.
            InputStream in = response.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.body = in == null ? "" : read(in);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    /** Reads a stream to its end as UTF-8 text, and closes it. */
    public static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only once all have been read, so a multi-byte character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    public static class TrackingResponse {
        public int statusCode;
        public String body;

        @Override
        public String toString() {
            return "TrackingResponse(" + statusCode + ")";
        }
    }
}
