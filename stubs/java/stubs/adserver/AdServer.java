package stubs.adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the ad SDK's ad server (an ad service): serves the config request that ConfigFetch
 * POSTs to /adserver/ssp/getconfig with an auction built from a data file (stubs/adserver/auction.json:
 * per app key, the settings and the partners with the ad types they serve), and accepts the
 * tracking calls the SDK makes (/trk, /imp, the upload /batch, the reward /reward), keeping them in order. An unknown app key
 * gets an auction without partners.
 *
 * The house VAST partner's documents are served over HTTPS on a second, free port: /vast/NAME
 * answers the file vast/NAME.xml beside the data file, with {base} replaced by the HTTPS address
 * ("wrapper" with hops=N points N more wrappers down, then to "inline"); /vast/media.mp4 is a
 * placeholder video; any other /vast path is a tracking pixel and is kept like the calls above.
 * In the config, "{https}" in a partner's adURLSecure stands for that address. The certificate is
 * made once with the JDK's keytool, for 127.0.0.1, in target/adserver/tls.p12 (password
 * "changeit"); trustInThisProcess() makes this JVM's HTTPS trust it, and a separate run trusts it
 * with -Djavax.net.ssl.trustStore.
 *
 * Run by itself: java stubs.adserver.AdServer [port] [data file]; port 0 picks a free one.
 */
public class AdServer {

    public static final String CONFIG_PATH = "/adserver/ssp/getconfig";

    public static final Path KEY_STORE = Paths.get("target", "adserver", "tls.p12");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final JsonObject data;
    private final Path vastDir;
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private HttpsServer httpsServer;
    /** The status the tracking upload (/batch) is answered with; a test may set a failure. */
    public volatile int uploadStatus = 200;

    public AdServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        vastDir = dataFile.toAbsolutePath().getParent().resolve("vast");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/adserver/auction.json");
        AdServer adServer = new AdServer(file);
        adServer.start(port);
        System.out.println("Ad server stand-in: " + adServer.configUrl() + ", VAST at " + adServer.httpsBase()
                + " (trust store " + KEY_STORE.toAbsolutePath() + ")");
    }

    /** Starts serving on 127.0.0.1 and the given port. */
    public AdServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONFIG_PATH, this::config);
        server.createContext("/trk", this::track);
        server.createContext("/imp", this::track);
        server.createContext("/batch", this::track);
        server.createContext("/reward", this::track);
        server.start();
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
        httpsServer.createContext("/vast", this::vast);
        httpsServer.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
    }

    public String httpsBase() {
        return "https://127.0.0.1:" + httpsServer.getAddress().getPort();
    }

    /** HTTPS connections of this JVM trust the stand-in's certificate (and only it). */
    public static void trustInThisProcess() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(tls(false).getSocketFactory());
    }

    /** A TLS context holding the stand-in's key (server) or trusting its certificate (client). */
    public static synchronized SSLContext tls(boolean server) throws IOException {
        try {
            if (!Files.exists(KEY_STORE)) {
                Files.createDirectories(KEY_STORE.getParent());
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "adserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                        "-keystore", KEY_STORE.toString(), "-storepass", "changeit", "-keypass", "changeit")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEY_STORE)) {
                keyStore.load(in, PASSWORD);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, PASSWORD);
                context.init(keys.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keyStore);
                context.init(null, trust.getTrustManagers(), null);
            }
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public String configUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONFIG_PATH;
    }

    /** The tracking calls received so far, as path and query. */
    public List<String> tracked() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }

    private void config(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String adType = request.get("adType").getAsString();
        JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(
                request.has("adUnitId") ? request.get("adUnitId").getAsString() : "");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String auctionId = UUID.randomUUID().toString().replace("-", "");

        JsonObject auction = new JsonObject();
        auction.addProperty("auctionId", auctionId);
        auction.addProperty("secret", UUID.randomUUID().toString());
        auction.addProperty("trkUrl", base + "/trk?a=" + auctionId + "&t=" + adType
                + "&p=PARTNER_ID&s=STATUS&m=MEASURE&rt=RESPONSE_TIME&y=YIELD");
        auction.addProperty("tracker", base + "/imp?a=" + auctionId + "&p=PARTNER_ID&m=MEASURE");
        auction.addProperty("trackerEndPoint", base + "/batch");
        auction.addProperty("rewardAdCompleteUrl", base + "/reward?a=" + auctionId
                + "&p=PARTNER_ID&u=USER_ID&n=NAME&amt=AMOUNT&ts=TIMESTAMP&d=DIGEST");
        JsonArray partners = new JsonArray();
        if (app != null) {
            for (String key : new String[]{"s2sEnabled", "coppa", "adEnabled", "capLimit", "capInterval", "pace"}) {
                if (app.has(key)) {
                    auction.add(key, app.get(key));
                }
            }
            for (JsonElement element : app.getAsJsonArray("partners")) {
                JsonObject partner = JsonParser.parseString(element.toString().replace("{https}", httpsBase())).getAsJsonObject();
                JsonArray adTypes = partner.remove("adTypes").getAsJsonArray();
                if (adTypes.contains(new Gson().toJsonTree(adType))) {
                    partners.add(partner);
                }
            }
        }
        auction.add("partners", partners);
        send(exchange, 200, auction.toString());
    }

    private void track(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = body(exchange);
        tracked.add(exchange.getRequestURI().getPath() + (query != null ? "?" + query : "")
                + (body.isEmpty() ? "" : " " + body));
        send(exchange, exchange.getRequestURI().getPath().equals("/batch") ? uploadStatus : 200, "{}");
    }

    private void vast(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String name = uri.getPath().substring("/vast/".length());
        String query = uri.getRawQuery() != null ? uri.getRawQuery() : "";
        int hops = query.matches("hops=\\d+") ? Integer.parseInt(query.substring("hops=".length())) : 0;
        if (name.equals("wrapper") && hops == 0) {
            name = "inline";
        }
        Path doc = vastDir.resolve(name + ".xml");
        if (name.equals("media.mp4")) {
            tracked.add(uri.getPath());
            send(exchange, 200, "video/mp4", "placeholder video".getBytes(StandardCharsets.UTF_8));
        } else if (!name.contains("/") && Files.exists(doc)) {
            String xml = Files.readString(doc).replace("{base}", httpsBase() + "/vast")
                    .replace("{next}", httpsBase() + "/vast/wrapper?hops=" + (hops - 1));
            send(exchange, 200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } else {
            track(exchange);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
