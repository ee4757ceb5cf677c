// Stands in for the provisioning HTTP API the sign-in screen talks to (UserLoginManagerImpl:
// http://<server>/<base_path>/<api_path>/<api_get_profiles|api_change_route>). No such server is
// served; this is a small one on 127.0.0.1, written for tests to fill with users and to read.
package com.sb.stubs.provisioning;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * <h2>ProvisioningServer</h2>
 * <p>A small provisioning API over HTTP on 127.0.0.1. A POST to {@link #PROFILES_PATH} with the
 * form fields {@code email} and {@code password} of a user added with {@link #addUser} is answered
 * with that user's accounts and their dial plans, in the layout UserLoginManagerImpl parses:
 * {@code {"status":true,"count":n,"type":"production","data":[{"profile","display_name",
 * "extension","password","domain","inband","outofband","default","secured_calls",
 * "dialplan":[{"name","match_number","remove_prefix","add_prefix"}]}]}}. An unknown email or a
 * wrong password is answered 200 with {@code {"status":false,"message":...}}, which the app shows
 * as wrong credentials. A POST to {@link #ROUTE_PATH} with {@code did_number} stores the number
 * (digits, an optional leading +) and answers {@code {"status":true}}, or
 * {@code {"status":false}} for anything else. A request without its fields gets 400, another
 * method 405.</p>
 */
public class ProvisioningServer {
    private static final String TAG = "ProvisioningServer";

    /** The app's resources: base_path "api", api_path "v1", api_get_profiles "profiles". */
    public static final String PROFILES_PATH = "/api/v1/profiles";
    /** The app's resources: base_path "api", api_path "v1", api_change_route "route". */
    public static final String ROUTE_PATH = "/api/v1/route";

    /** One SIP account of a user, as the API hands it out. */
    public static class Account {
        final String profile;
        final String displayName;
        final String extension;
        final String password;
        final String domain;
        boolean isDefault;
        boolean inBand;
        boolean outOfBand = true;
        boolean securedCalls;
        final List<String[]> dialPlans = new ArrayList<String[]>();

        /**
         * @param profile     the cabin router name (the app keeps it in the profile's meta data);
         *                    empty for none
         * @param domain      the SIP server, host or host:port
         */
        public Account(String profile, String displayName, String extension, String password, String domain) {
            this.profile = profile == null ? "" : profile;
            this.displayName = displayName == null ? "" : displayName;
            this.extension = extension;
            this.password = password;
            this.domain = domain;
        }

        public Account setDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        /** DTMF in band and out of band (RFC 2833); out of band only unless set. */
        public Account setDtmf(boolean inBand, boolean outOfBand) {
            this.inBand = inBand;
            this.outOfBand = outOfBand;
            return this;
        }

        public Account setSecuredCalls(boolean securedCalls) {
            this.securedCalls = securedCalls;
            return this;
        }

        public Account addDialPlan(String name, String matchNumber, String removePrefix, String addPrefix) {
            dialPlans.add(new String[]{name, matchNumber, removePrefix, addPrefix});
            return this;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("profile", profile);
            o.addProperty("display_name", displayName);
            o.addProperty("extension", extension);
            o.addProperty("password", password);
            o.addProperty("domain", domain);
            o.addProperty("inband", inBand ? 1 : 0);
            o.addProperty("outofband", outOfBand ? 1 : 0);
            o.addProperty("default", isDefault ? 1 : 0);
            o.addProperty("secured_calls", securedCalls ? 1 : 0);
            JsonArray plans = new JsonArray();
            for (String[] d : dialPlans) {
                JsonObject p = new JsonObject();
                p.addProperty("name", d[0]);
                p.addProperty("match_number", d[1]);
                p.addProperty("remove_prefix", d[2]);
                p.addProperty("add_prefix", d[3]);
                plans.add(p);
            }
            o.add("dialplan", plans);
            return o;
        }
    }

    private static class User {
        final String password;
        final List<Account> accounts;

        User(String password, List<Account> accounts) {
            this.password = password;
            this.accounts = accounts;
        }
    }

    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, User> users = new HashMap<String, User>();
    private final List<String> logins = new ArrayList<String>();
    private final List<String> routes = new ArrayList<String>();

    /** @param port the port on 127.0.0.1; 0 takes any free one (see {@link #getPort()}) */
    public ProvisioningServer(int port) {
        this.port = port;
    }

    /** Adds (or replaces) a user; the email is matched without regard to case. */
    public synchronized void addUser(String email, String password, Account... accounts) {
        users.put(email.toLowerCase(), new User(password, new ArrayList<Account>(Arrays.asList(accounts))));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PROFILES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleLogin(exchange);
            }
        });
        server.createContext(ROUTE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleRoute(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** "127.0.0.1:port", the form the app's live_servers entries take. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** The emails of the sign-in requests received, in order, whether accepted or not. */
    public synchronized List<String> getLogins() {
        return new ArrayList<String>(logins);
    }

    /** The DID numbers taken by route changes, in order; the last is the route in force. */
    public synchronized List<String> getRoutes() {
        return new ArrayList<String>(routes);
    }

    /** The route in force, or null if none was set. */
    public synchronized String getRoute() {
        return routes.isEmpty() ? null : routes.get(routes.size() - 1);
    }

    private void handleLogin(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        if (form == null) {
            return;
        }
        String email = form.get("email");
        String password = form.get("password");
        if (email == null || password == null) {
            reply(exchange, 400, error("email and password are required"));
            return;
        }
        JsonObject answer;
        synchronized (this) {
            logins.add(email);
            User user = users.get(email.trim().toLowerCase());
            if (user == null || !user.password.equals(password)) {
                answer = error("Invalid email or password");
            } else {
                answer = new JsonObject();
                answer.addProperty("status", true);
                answer.addProperty("count", user.accounts.size());
                answer.addProperty("type", "production");
                JsonArray data = new JsonArray();
                for (Account a : user.accounts) {
                    data.add(a.toJson());
                }
                answer.add("data", data);
            }
        }
        System.out.println(TAG + ": login " + email + " -> " + answer.get("status"));
        reply(exchange, 200, answer);
    }

    private void handleRoute(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        if (form == null) {
            return;
        }
        String did = form.get("did_number");
        if (did == null) {
            reply(exchange, 400, error("did_number is required"));
            return;
        }
        JsonObject answer;
        if (did.trim().matches("\\+?\\d+")) {
            synchronized (this) {
                routes.add(did.trim());
            }
            answer = new JsonObject();
            answer.addProperty("status", true);
        } else {
            answer = error("Invalid DID number");
        }
        System.out.println(TAG + ": route " + did + " -> " + answer.get("status"));
        reply(exchange, 200, answer);
    }

    /** The url-encoded form of a POST, or null once a 405 was sent for another method. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            reply(exchange, 405, error("POST only"));
            return null;
        }
        Map<String, String> form = new HashMap<String, String>();
        String body = readBody(exchange.getRequestBody());
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs the server alone: {@code ProvisioningServer [port] email:password:extension:sipPassword:domain ...},
     * one default account per user.
     */
    public static void main(String[] args) throws Exception {
        int i = 0;
        int p = 8080;
        if (args.length > 0 && args[0].matches("\\d+")) {
            p = Integer.parseInt(args[i++]);
        }
        ProvisioningServer server = new ProvisioningServer(p);
        for (; i < args.length; i++) {
            String[] f = args[i].split(":", 5);
            server.addUser(f[0], f[1], new Account("", f[2], f[2], f[3], f[4]).setDefault(true));
        }
        server.start();
        System.out.println(TAG + " on " + server.getAddress());
        Thread.currentThread().join();
    }
}
