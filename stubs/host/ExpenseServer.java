/*
 * Stand-in for the company's server (its STS login and the Expense API), which cannot be had here.
 * It serves HTTPS on 127.0.0.1:443 with the self-signed certificate server.p12; the app keeps its
 * host names and the JVM's hosts file (-Djdk.net.hosts.file=stubs/host/hosts) points them here.
 * Accounts, card transactions and projects come from the data file named by the setting
 * expense.server.data (default stubs/host/server-data.json); received photos are also written
 * under expense.server.store (default target/server-store). Tokens are checked on each call.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ExpenseServer {
    public static final int ERROR_TOKEN = 212355;
    public static final int ERROR_DETAILS = 40000;

    private static HttpsServer server;
    private static File dataFile;
    private static JsonObject data;
    private static final Map<String, String> tokenUser = new HashMap<>();
    private static final Map<String, Long> tokenExpiry = new HashMap<>();
    /** Transactions received by SendAll, by TID. */
    public static final Map<Integer, JsonObject> sent = new HashMap<>();
    /** Photos received for each sent transaction, by TID and ImageID. */
    public static final Map<Integer, Map<String, byte[]>> photos = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Expense server replacement on https://127.0.0.1:443");
    }

    /**
     * Loads the data file afresh, forgetting tokens, sent expenses and photos, and serves it on
     * 127.0.0.1:443 if this JVM does not already.
     */
    public static synchronized void start() throws Exception {
        dataFile = new File(System.getProperty("expense.server.data", "stubs/host/server-data.json"));
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        tokenUser.clear();
        tokenExpiry.clear();
        sent.clear();
        photos.clear();
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (FileInputStream in = new FileInputStream(new File(dataFile.getParentFile(), "server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        // The first TLS provider: Conscrypt where Robolectric installs it, else the JDK's own.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ExpenseServer::handle);
        server.start();
    }

    /** Stops serving, as a server that does not answer. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Makes the tokens handed out so far expire, as after a long pause. */
    public static synchronized void expireTokens() {
        tokenExpiry.replaceAll((token, time) -> 0L);
    }

    private static synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            String userId = query != null && query.startsWith("userid=") ? query.substring(7) : null;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = ex.getRequestHeaders().getFirst("Authorization");
            if (path.equals("/STS/STSVendor/Login")) {
                reply(ex, 200, login(JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.startsWith("/Expense/API/Manifest/") || path.startsWith("/Expense/API/Store/")) {
                String user = path.substring(path.lastIndexOf('/') + 1);
                if (!isValid(token, user)) {
                    reply(ex, 401, null);
                } else {
                    reply(ex, 200, path.startsWith("/Expense/API/Manifest/") ? manifest(user) : projects());
                }
            } else if (path.equals("/Expense/API/SendAll")) {
                reply(ex, 200, sendAll(userId, token, JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.equals("/Expense/API/Image/Send")) {
                reply(ex, 200, sendImage(userId, token, JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.equals(new java.net.URI(data.get("AppUrl").getAsString()).getPath())) {
                byte[] bytes = Files.readAllBytes(new File(dataFile.getParentFile(), "expense.apk").toPath());
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            } else {
                reply(ex, 404, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, null);
            } catch (Exception ignored) {
            }
        }
    }

    private static void reply(HttpExchange ex, int status, JsonElement json) throws Exception {
        byte[] bytes = json == null ? new byte[0] : new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static JsonObject account(String user) {
        for (JsonElement e : data.getAsJsonArray("Accounts")) {
            if (e.getAsJsonObject().get("UserName").getAsString().equalsIgnoreCase(user)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The TIDs of the account's card transactions; none for an unknown user. */
    private static Set<Integer> ownTransactions(String user) {
        Set<Integer> own = new HashSet<>();
        JsonObject account = account(user);
        if (account != null) {
            for (JsonElement t : account.getAsJsonArray("Transactions")) {
                own.add(t.getAsJsonObject().get("TID").getAsInt());
            }
        }
        return own;
    }

    private static boolean isValid(String token, String user) {
        return token != null && tokenUser.containsKey(token) && tokenUser.get(token).equalsIgnoreCase(user)
                && tokenExpiry.get(token) > System.currentTimeMillis();
    }

    private static JsonObject login(JsonObject body) {
        JsonObject reply = new JsonObject();
        String user = body.has("Username") ? body.get("Username").getAsString() : "";
        JsonObject account = account(user);
        if (account != null && body.has("Password")
                && account.get("Password").getAsString().equals(body.get("Password").getAsString())) {
            String token = UUID.randomUUID().toString();
            tokenUser.put(token, account.get("UserName").getAsString());
            tokenExpiry.put(token, System.currentTimeMillis() + data.get("TokenMinutes").getAsLong() * 60000);
            reply.addProperty("Token", token);
        } else {
            JsonObject errors = new JsonObject();
            errors.addProperty("ErrorCode", 401);
            errors.addProperty("Message", "Invalid User Name or Password.");
            reply.add("Errors", errors);
        }
        return reply;
    }

    private static JsonObject manifest(String user) {
        JsonObject account = account(user);
        JsonObject manifest = new JsonObject();
        manifest.addProperty("UserName", account.get("UserName").getAsString());
        for (String key : new String[]{"Version", "HelpDeskNumber", "HelpDeskEmail", "AppUrl", "ReportInterval"}) {
            manifest.add(key, data.get(key));
        }
        manifest.addProperty("IsUpdateRequired", account.has("IsUpdateRequired") && account.get("IsUpdateRequired").getAsBoolean());
        JsonArray unsent = new JsonArray();
        for (JsonElement t : account.getAsJsonArray("Transactions")) {
            if (!sent.containsKey(t.getAsJsonObject().get("TID").getAsInt())) {
                unsent.add(t);
            }
        }
        JsonObject expense = new JsonObject();
        expense.add("EmployeeID", account.get("EmployeeID"));
        expense.add("TransactionList", unsent);
        manifest.add("Expense", expense);
        return manifest;
    }

    private static JsonObject projects() {
        JsonObject reply = new JsonObject();
        reply.add("ProjectList", data.get("ProjectList"));
        reply.add("expCategory", data.get("expCategory"));
        return reply;
    }

    private static JsonObject response(int code, int transId) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        r.addProperty("TransID", transId);
        return r;
    }

    private static boolean hasDetails(JsonObject transaction) {
        if (transaction.has("PersonalExp") && transaction.get("PersonalExp").getAsBoolean()) {
            return true;
        }
        JsonArray projects = transaction.has("ProjectDTO") ? transaction.getAsJsonArray("ProjectDTO") : null;
        if (projects == null || projects.size() == 0) {
            return false;
        }
        for (JsonElement p : projects) {
            for (String field : new String[]{"ProjNo", "ExpCat", "ExpType", "ExpDesc"}) {
                JsonElement value = p.getAsJsonObject().get(field);
                if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonObject sendAll(String user, String token, JsonObject body) {
        JsonArray list = new JsonArray();
        Set<Integer> own = ownTransactions(user);
        JsonArray transactions = body.has("TransactionList") ? body.getAsJsonArray("TransactionList") : new JsonArray();
        for (JsonElement e : transactions) {
            JsonObject t = e.getAsJsonObject();
            int tid = t.get("TID").getAsInt();
            if (!isValid(token, user)) {
                list.add(response(ERROR_TOKEN, tid));
            } else if (!own.contains(tid) || sent.containsKey(tid)) {
                list.add(response(-1, tid));
            } else if (!hasDetails(t)) {
                list.add(response(ERROR_DETAILS, tid));
            } else {
                sent.put(tid, t);
                list.add(response(1, tid));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("ResponseList", list);
        return reply;
    }

    private static JsonObject sendImage(String user, String token, JsonObject body) throws Exception {
        int tid = body.has("TransID") ? body.get("TransID").getAsInt() : 0;
        if (!isValid(token, user)) {
            return response(ERROR_TOKEN, tid);
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(body.get("Image").getAsString());
        } catch (Exception e) {
            image = new byte[0];
        }
        if (!ownTransactions(user).contains(tid) || !sent.containsKey(tid) || image.length == 0) {
            return response(ERROR_DETAILS, tid);
        }
        String id = body.has("ImageID") ? body.get("ImageID").getAsString() : UUID.randomUUID().toString();
        String name = body.has("Name") && !body.get("Name").isJsonNull() ? body.get("Name").getAsString() : ".jpg";
        photos.computeIfAbsent(tid, k -> new HashMap<>()).put(id, image);
        File folder = new File(System.getProperty("expense.server.store", "target/server-store"), user + "/" + tid);
        folder.mkdirs();
        Files.write(new File(folder, id + "_" + name).toPath(), image);
        return response(1, tid);
    }
}
