package stubs.adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the ad SDK's ad server (an ad service): serves the config request that ConfigFetch
 * POSTs to /adserver/ssp/getconfig with an auction built from a data file (stubs/adserver/auction.json:
 * per app key, the settings and the partners with the ad types they serve), and accepts the
 * tracking calls the SDK makes (/trk, /imp, /batch), keeping them in order. An unknown app key
 * gets an auction without partners.
 *
 * Run by itself: java stubs.adserver.AdServer [port] [data file]; port 0 picks a free one.
 */
public class AdServer {

    public static final String CONFIG_PATH = "/adserver/ssp/getconfig";

    private final JsonObject data;
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public AdServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/adserver/auction.json");
        AdServer adServer = new AdServer(file);
        adServer.start(port);
        System.out.println("Ad server stand-in: " + adServer.configUrl());
    }

    /** Starts serving on 127.0.0.1 and the given port. */
    public AdServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONFIG_PATH, this::config);
        server.createContext("/trk", this::track);
        server.createContext("/imp", this::track);
        server.createContext("/batch", this::track);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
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
        JsonArray partners = new JsonArray();
        if (app != null) {
            for (String key : new String[]{"s2sEnabled", "coppa", "adEnabled", "capLimit", "capInterval", "pace"}) {
                if (app.has(key)) {
                    auction.add(key, app.get(key));
                }
            }
            for (JsonElement element : app.getAsJsonArray("partners")) {
                JsonObject partner = element.getAsJsonObject().deepCopy();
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
        send(exchange, 200, "{}");
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
