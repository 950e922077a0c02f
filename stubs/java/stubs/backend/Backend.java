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
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
    /** The messages of the app's notification list. */
    private final JsonArray notifications;
    /** Users by user_id, in the order they joined. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> endpoints = new HashMap<>();
    /** Coins a referrer gets when a new user gives its referral code. */
    private final int referralBonus;
    /** Mails sent, as "to: text"; each is also printed, as a mail server's log would show it. */
    private final List<String> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public Backend(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        sheet = data.getAsJsonObject("sheet");
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("user_id").getAsString(), user.getAsJsonObject().deepCopy());
        }
        referralBonus = data.get("referralBonus").getAsInt();
        notifications = data.getAsJsonArray("notifications");
        endpoints.put("login", this::signIn);
        endpoints.put("user_data", this::userData);
        endpoints.put("register", this::signUp);
        endpoints.put("referral_code", this::referralCode);
        endpoints.put("forgot_password", this::forgotPassword);
        endpoints.put("referral_history", form -> history(form, "referrals"));
        endpoints.put("coins_history", form -> history(form, "coin_history"));
        endpoints.put("edit_spin", form -> addCoins(form, "Spin Wheel Coins"));
        endpoints.put("edit_quiz", form -> addCoins(form, "Quiz Coins"));
        endpoints.put("withdraw", this::withdraw);
        endpoints.put("transaction_history", form -> history(form, "payouts"));
        endpoints.put("scoreboard", form -> scoreboard());
        endpoints.put("notifications", form -> notifications());
        endpoints.put("edit_profile", this::editProfile);
        endpoints.put("change_password", this::changePassword);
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

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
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
        // Unlike a Google Sheets visualization answer, this one has only rows: the table carries
        // no cols, and the response has no reqId or sig.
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

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    private static JsonArray list(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    /** The user named by user_id when session_id is its current session, else null. */
    private JsonObject sessionUser(Map<String, String> form) {
        JsonObject user = users.get(form.get("user_id"));
        return user != null && user.has("session_id") && user.get("session_id").getAsString().equals(form.get("session_id")) ? user : null;
    }

    private JsonObject signUp(Map<String, String> form) {
        for (String field : new String[]{"username", "email", "password", "phone"}) {
            if (form.getOrDefault(field, "").trim().isEmpty()) {
                return message("0", "Please Fill All Details");
            }
        }
        if (findByEmail(form.get("email")) != null) {
            return message("0", "Email Already Registered");
        }
        for (JsonObject other : users.values()) {
            if (other.get("phone").getAsString().equals(form.get("phone"))) {
                return message("0", "Mobile Number Already Registered");
            }
        }
        int id = 0;
        for (String existing : users.keySet()) {
            id = Math.max(id, Integer.parseInt(existing));
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(id + 1));
        user.addProperty("username", form.get("username").trim());
        user.addProperty("email", form.get("email").trim());
        user.addProperty("password", form.get("password"));
        user.addProperty("phone", form.get("phone"));
        user.addProperty("coins", 0);
        String letters = form.get("username").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
        user.addProperty("referral_code", (letters.length() > 4 ? letters.substring(0, 4) : letters) + (id + 1) + (100 + random.nextInt(900)));
        user.addProperty("session_id", UUID.randomUUID().toString());
        users.put(user.get("user_id").getAsString(), user);
        JsonObject answer = message("1", "Registration Successfully");
        answer.add("user_info", userInfo(user));
        return answer;
    }

    private JsonObject referralCode(Map<String, String> form) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return message("0", "Invalid Session Id");
        }
        if (user.has("referred_by")) {
            return message("0", "Referral Code Already Used");
        }
        JsonObject referrer = null;
        for (JsonObject other : users.values()) {
            if (other != user && other.get("referral_code").getAsString().equalsIgnoreCase(form.getOrDefault("referral_code", "").trim())) {
                referrer = other;
            }
        }
        if (referrer == null) {
            return message("0", "Invalid Referral Code");
        }
        user.addProperty("referred_by", referrer.get("user_id").getAsString());
        referrer.addProperty("coins", referrer.get("coins").getAsInt() + referralBonus);
        JsonObject referral = new JsonObject();
        referral.addProperty("promohistory_id", String.valueOf(list(referrer, "referrals").size() + 1));
        referral.addProperty("username", user.get("username").getAsString());
        referral.addProperty("coins", String.valueOf(referralBonus));
        referral.addProperty("dttime", now());
        list(referrer, "referrals").add(referral);
        JsonObject coins = new JsonObject();
        coins.addProperty("history_id", String.valueOf(list(referrer, "coin_history").size() + 1));
        coins.addProperty("message", "Referral Bonus From " + user.get("username").getAsString());
        coins.addProperty("coins", String.valueOf(referralBonus));
        coins.addProperty("dttime", now());
        list(referrer, "coin_history").add(coins);
        return message("1", "Referral Code Applied Successfully");
    }

    private JsonObject forgotPassword(Map<String, String> form) {
        JsonObject user = findByEmail(form.getOrDefault("email", "").trim());
        if (user == null) {
            return message("0", "Email Not Registered");
        }
        String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        user.addProperty("password", password);
        String mail = user.get("email").getAsString() + ": your new password is " + password;
        mails.add(mail);
        System.out.println("[mail] to " + mail);
        return message("1", "New Password Sent To Your Email");
    }

    /** A list the app shows (referrals, coin history or payouts); "Some Error Occured" when it is empty. */
    private JsonObject history(Map<String, String> form, String name) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return message("0", "Invalid Session Id");
        }
        if (list(user, name).size() == 0) {
            return message("0", "Some Error Occured");
        }
        return withData(list(user, name).deepCopy());
    }

    /** Adds a spin or quiz win to the balance and the coin history. */
    private JsonObject addCoins(Map<String, String> form, String what) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return message("0", "Invalid Session Id");
        }
        int coins = amount(form.get("coins"));
        if (coins < 0) {
            return message("0", "Some Error Occured");
        }
        user.addProperty("coins", user.get("coins").getAsInt() + coins);
        JsonObject entry = new JsonObject();
        entry.addProperty("history_id", String.valueOf(list(user, "coin_history").size() + 1));
        entry.addProperty("message", what);
        entry.addProperty("coins", String.valueOf(coins));
        entry.addProperty("dttime", form.getOrDefault("dtttimedate", now()));
        list(user, "coin_history").add(entry);
        JsonObject answer = message("1", "Coins Update Successfully");
        answer.add("user_info", userInfo(user));
        return answer;
    }

    /** A whole number of coins, or -1. */
    private static int amount(String coins) {
        try {
            return Integer.parseInt(String.valueOf(coins).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Takes the coins off the balance and records a pending payout to the payment detail given. */
    private JsonObject withdraw(Map<String, String> form) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return message("0", "Invalid Session Id");
        }
        int coins = amount(form.get("coins"));
        if (coins <= 0 || form.getOrDefault("number", "").trim().isEmpty()) {
            return message("0", "Please Enter Valid Details");
        }
        if (coins > user.get("coins").getAsInt()) {
            return message("0", "Insufficient Coins In Your Wallet");
        }
        user.addProperty("coins", user.get("coins").getAsInt() - coins);
        JsonObject payout = new JsonObject();
        payout.addProperty("payout_id", String.valueOf(list(user, "payouts").size() + 1));
        payout.addProperty("payment", coins + " Coins To " + form.get("number").trim());
        payout.addProperty("approve", "Pending");
        payout.addProperty("dttime", now());
        list(user, "payouts").add(payout);
        JsonObject answer = message("1", "Withdrawal Request Sent Successfully");
        answer.add("user_info", userInfo(user));
        return answer;
    }

    /** All users, most coins first. */
    private JsonObject scoreboard() {
        List<JsonObject> ranked = new ArrayList<>(users.values());
        ranked.sort((a, b) -> b.get("coins").getAsInt() - a.get("coins").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonObject user : ranked) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", user.get("user_id").getAsString());
            row.addProperty("username", user.get("username").getAsString());
            row.addProperty("coins", String.valueOf(user.get("coins").getAsInt()));
            data.add(row);
        }
        return data.size() == 0 ? message("0", "Some Error Occured") : withData(data);
    }

    private JsonObject notifications() {
        return notifications.size() == 0 ? message("0", "Some Error Occured") : withData(notifications.deepCopy());
    }

    private static JsonObject withData(JsonArray data) {
        JsonObject answer = message("1", "Get Data Successfully");
        answer.add("Data", data);
        return answer;
    }

    private JsonObject editProfile(Map<String, String> form) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return message("0", "Invalid Session Id");
        }
        if (form.getOrDefault("username", "").trim().isEmpty()) {
            return message("0", "Please Enter User Name");
        }
        user.addProperty("username", form.get("username").trim());
        return message("1", "Profile Update Sucessfully");
    }

    private JsonObject changePassword(Map<String, String> form) {
        JsonObject user = sessionUser(form);
        if (user == null) {
            return message("0", "Invalid Session Id");
        }
        if (!user.get("password").getAsString().equals(form.get("old_password"))) {
            return message("0", "Current Password Is Wrong");
        }
        if (form.getOrDefault("new_password", "").isEmpty()) {
            return message("0", "Enter New Password");
        }
        user.addProperty("password", form.get("new_password"));
        return message("1", "Password Changed Successfully");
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
