package stubs.backend;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the app's backend (its server can't be had): serves the config sheet at /sheet in
 * the Google-Visualization shape that SplashActivity parses, and the form-POST endpoints under
 * /api/ (paths as in res/xml/firebase_defaults.xml). It keeps users, coins and sessions in memory,
 * starting from a data file (stubs/backend/data.json), and works out each answer from them.
 *
 * Run by itself: java stubs.backend.Backend [port] [data file]; the app expects port 8090.
 */
public class Backend {

    public static final int PORT = 8090;

    private final JsonObject sheet;
    /** Users by user_id, in the order they joined. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> endpoints = new HashMap<>();
    private HttpServer server;

    public Backend(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        sheet = data.getAsJsonObject("sheet");
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("user_id").getAsString(), user.getAsJsonObject().deepCopy());
        }
        endpoints.put("login", this::signIn);
        endpoints.put("user_data", this::userData);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Backend backend = new Backend(Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.json"));
        backend.start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sheet", exchange -> send(exchange, sheetResponse()));
        server.createContext("/api/", this::api);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A user as the backend holds it now, or null. */
    public synchronized JsonObject user(String userId) {
        JsonObject user = users.get(userId);
        return user == null ? null : user.deepCopy();
    }

    private String sheetResponse() {
        JsonArray cells = new JsonArray();
        cells.add(cell(sheet.get("ads").getAsString(), null));
        cells.add(cell(sheet.get("bannerAdUnit").getAsString(), null));
        cells.add(cell(sheet.get("interstitialAdUnit").getAsString(), null));
        cells.add(cell(sheet.get("versionCode").getAsNumber(), sheet.get("versionCode").getAsString()));
        cells.add(cell(sheet.get("versionName").getAsString(), sheet.get("versionName").getAsString()));
        cells.add(cell(sheet.get("sdkAppKey").getAsString(), null));
        JsonObject row = new JsonObject();
        row.add("c", cells);
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject table = new JsonObject();
        table.add("rows", rows);
        JsonObject response = new JsonObject();
        response.addProperty("version", "0.6");
        response.addProperty("status", "ok");
        response.add("table", table);
        return "/*O_o*/\ngoogle.visualization.Query.setResponse(" + response + ");";
    }

    private static JsonObject cell(Object value, String formatted) {
        JsonObject cell = new JsonObject();
        if (value instanceof Number) {
            cell.addProperty("v", (Number) value);
        } else {
            cell.addProperty("v", (String) value);
        }
        if (formatted != null) {
            cell.addProperty("f", formatted);
        }
        return cell;
    }

    private void api(HttpExchange exchange) throws IOException {
        Function<Map<String, String>, JsonObject> endpoint = endpoints.get(exchange.getRequestURI().getPath().substring("/api/".length()));
        if (endpoint == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject answer;
        synchronized (this) {
            answer = endpoint.apply(form(exchange));
        }
        send(exchange, answer.toString());
    }

    static JsonObject message(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    /** What the app stores about a user: never the password. */
    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"user_id", "username", "email", "referral_code", "session_id"}) {
            info.addProperty(key, user.has(key) ? user.get(key).getAsString() : "");
        }
        info.addProperty("coins", String.valueOf(user.get("coins").getAsInt()));
        return info;
    }

    private JsonObject findByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject signIn(Map<String, String> form) {
        JsonObject user = findByEmail(String.valueOf(form.get("email")));
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            return message("0", "Invalid Email Or Password");
        }
        user.addProperty("session_id", UUID.randomUUID().toString());
        JsonObject answer = message("1", "Login Successfully");
        answer.add("user_info", userInfo(user));
        return answer;
    }

    private JsonObject userData(Map<String, String> form) {
        JsonObject user = users.get(form.get("user_id"));
        if (user == null) {
            return message("0", "Some Error Occured");
        }
        if (!user.has("session_id")) {
            user.addProperty("session_id", UUID.randomUUID().toString());
        }
        JsonObject answer = message("1", "Get Data Successfully");
        answer.add("user_info", userInfo(user));
        return answer;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
