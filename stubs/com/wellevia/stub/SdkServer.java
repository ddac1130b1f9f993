// Stand-in for the SDK's account server (the real one can't be had): a small HTTP server on
// 127.0.0.1 that keeps users, bound phone/email accounts, sent codes, tokens, age verification
// and the registration agreement in memory. Everything is POST with JSON, except the few HTML pages served to GET (the age
// verification pages and /page/<name> for the in-app browser; any other GET is a 404 page).
package com.wellevia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SdkServer {
    private static final int LOGIN_PHONE = 7;
    private static final int LOGIN_EMAIL = 8;
    private static final int ADULT_AGE = 18;
    /** Age scopes (id = index + 1) with their lowest ages. */
    private static final String[] AGE_SCOPES = {"Under 13", "13 to 17", "18 or older"};
    private static final int[] AGE_SCOPE_LOWEST = {0, 13, 18};
    /** Countries offered for the age agreement (code, name); the first is every user's country. */
    private static final String[][] COUNTRIES = {{"US", "United States"}, {"JP", "Japan"}, {"KR", "Korea"},
            {"GB", "United Kingdom"}};
    /**
     * The age the registration agreement asks for in each country above: 1 the birth date, 3 the
     * age range, 6 the slider, 0 none. Under 13 a guardian must agree; in the verifying country
     * the age is also verified on the server's page.
     */
    private static final int[] COUNTRY_AGE_TYPES = {1, 3, 6, 0};
    private static final String VERIFYING_COUNTRY = "KR";
    private static final int GUARDIAN_AGE = 13;
    /** The agreement's terms (id, text, 1 when it must be ticked); ids 1 and 2 must be. */
    private static final Object[][] TERMS = {{1, "I agree to the Terms of Service", 1},
            {2, "I agree to the Privacy Policy", 1}, {3, "Send me news about the game", 0}};
    /** The birth date the agreement sends where it asks no age. */
    private static final String NO_AGE_BIRTH_DATE = "10000101";
    private static final String CONFIRM_AGE_TITLE = "Confirm your age";
    private static final String CONFIRM_AGE_CONTENT = "You entered *. Is this correct?";

    /** One endpoint: takes the request's JSON object, returns the answer's data or throws a {@link Refusal}. */
    private interface Endpoint {
        JsonElement handle(JsonObject request);
    }

    /** A refused request, answered as {"code":code,"message":message,"data":null}. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A user record. */
    private static final class User {
        final long uid;
        final long createTime = System.currentTimeMillis();
        String token;
        /** Bound accounts (phone account or email) with their type, 7 or 8, in binding order. */
        final Map<String, Integer> accounts = new LinkedHashMap<>();
        /** Claimed age, null until one is given. */
        Integer age;
        boolean agePassed;
        int ageRetries = 3;
        /** The country the age was given under, null until one is. */
        String ageCountry;
        /** Whether the user went through the registration agreement; until then each login carries it. */
        boolean agreed;
        /** The last login's type, and whether it created the user. */
        int loginType;
        boolean created;

        User(long uid) {
            this.uid = uid;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    // In-memory state, guarded by "this".
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> owners = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private long nextUid = 100001;

    /** An order for a purchase (pay/order/create), keyed by its gateway order id. */
    private static final class Order {
        final String gatewayOrderId;
        final String sdkOrderId;
        final User user;
        final String channel;
        final String productId;
        /** In millionths of the currency unit, as the stores give it. */
        final String price;
        final String currency;
        final String gameOrderId;
        boolean confirmed;

        Order(long number, User user, String channel, String productId, String price, String currency, String gameOrderId) {
            this.gatewayOrderId = "GW" + number;
            this.sdkOrderId = "SO" + number;
            this.user = user;
            this.channel = channel;
            this.productId = productId;
            this.price = price;
            this.currency = currency;
            this.gameOrderId = gameOrderId;
        }
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextOrder = 1;

    /**
     * The state of the game order's last order, "created" or "confirmed" (with its channel), or
     * null: what the game's server would learn.
     */
    public synchronized String orderState(String gameOrderId) {
        String state = null;
        for (Order order : orders.values()) {
            if (order.gameOrderId.equals(gameOrderId)) {
                state = order.channel + " " + (order.confirmed ? "confirmed" : "created");
            }
        }
        return state;
    }

    /**
     * A store's receipt (JSON) matches the order when it names the order's product ("productId",
     * or "itemId") and the order ("orderId", or "gatewayOrderId" in its "passThroughParam").
     */
    private static boolean receiptMatches(String receipt, Order order) {
        JsonObject json;
        try {
            json = parse(receipt);
        } catch (Refusal e) {
            return false;
        }
        String product = json.has("productId") ? string(json, "productId") : string(json, "itemId");
        String orderId = string(json, "orderId");
        if (orderId.isEmpty() && json.has("passThroughParam")) {
            orderId = string(parse(string(json, "passThroughParam")), "gatewayOrderId");
        }
        return order.productId.equals(product) && order.gatewayOrderId.equals(orderId);
    }

    /** A price in millionths as an amount, e.g. "990000" gives "0.99". */
    private static String amount(String micros) {
        try {
            return java.math.BigDecimal.valueOf(Long.parseLong(micros), 6).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;

    private SdkServer(int port) throws IOException {
        on("account/phone/pwd/check", req -> {
            String account = phoneAccount(decoded(req, "phone"), decoded(req, "countryCode"));
            JsonObject data = new JsonObject();
            data.addProperty("exist", passwords.containsKey(account) ? 1 : 0);
            return data;
        });
        on("account/phone/code/send", req -> sendCode(req, phoneAccount(required(req, "phone"), required(req, "countryCode"))));
        on("account/email/code/send", req -> sendCode(req, required(req, "email")));
        on("account/phone/code/login", req -> codeLogin(req, phoneAccount(required(req, "phone"), required(req, "countryCode")), LOGIN_PHONE));
        on("account/email/code/login", req -> codeLogin(req, required(req, "email"), LOGIN_EMAIL));
        on("account/phone/bind", req -> bind(req, phoneAccount(required(req, "phone"), required(req, "countryCode")), LOGIN_PHONE));
        on("account/email/bind", req -> bind(req, decoded(req, "email"), LOGIN_EMAIL));
        on("account/phone/pwd/login", req -> {
            String account = phoneAccount(required(req, "phone"), required(req, "countryCode"));
            String password = passwords.get(account);
            User user = owners.get(account);
            if (password == null || user == null || !password.equals(string(req, "password"))) {
                throw new Refusal(10005, "wrong password");
            }
            return login(user, LOGIN_PHONE, false);
        });
        on("age/status", req -> {
            User user = authorized(req);
            JsonObject data = new JsonObject();
            data.addProperty("uid", Long.toString(user.uid));
            data.addProperty("countryCode", COUNTRIES[0][0]);
            data.addProperty("countryName", COUNTRIES[0][1]);
            data.addProperty("status", user.age == null ? "UNVERIFIED_WITH_NO_AGE" : user.agePassed ? "PASS" : "UNVERIFIED");
            data.addProperty("age", user.age == null ? 0 : user.age);
            // The age is asked first as a typed number (type 2); a failed check asks for the age
            // range (type 3).
            data.add("currentCountry", country(2, COUNTRIES[0][0], COUNTRIES[0][1]));
            data.add("ageScopeList", ageScopes());
            data.addProperty("confirmAgeTitle", CONFIRM_AGE_TITLE);
            data.addProperty("confirmAgeContent", CONFIRM_AGE_CONTENT);
            data.addProperty("activateAgeAuthenticityTitle", "Verify your age");
            data.addProperty("activateAgeAuthenticityContent", "Verify your age to keep using all features.");
            data.addProperty("remainingRetryCount", user.ageRetries);
            return data;
        });
        on("age/kid/update", req -> {
            User user = authorized(req);
            if (string(req, "optionalOperation").equals("1")) {
                return agreementAge(req, user);
            }
            user.age = claimedAge(req);
            user.agePassed = false;
            JsonObject data = new JsonObject();
            data.addProperty("status", "AUTHENTICITY");
            addAgeUrls(data, user);
            data.add("loginResult", null);
            return data;
        });
        on("age/url", req -> {
            User user = authorized(req);
            knownAge(user);
            return addAgeUrls(new JsonObject(), user);
        });
        on("age/result", req -> {
            User user = authorized(req);
            int age = knownAge(user);
            JsonObject data = new JsonObject();
            if (age >= ADULT_AGE) {
                user.agePassed = true;
                data.addProperty("status", "PASS");
                // A verification during the registration agreement ends it, with the login's data.
                if (string(req, "optionalOperation").equals("1")) {
                    user.agreed = true;
                    data.add("loginResult", login(user, user.loginType, user.created));
                }
            } else {
                user.ageRetries = Math.max(0, user.ageRetries - 1);
                data.addProperty("status", "FAIL");
                data.addProperty("ageAuthenticityFailTitle", "Verification failed");
                data.addProperty("ageAuthenticityFailContent",
                        "We could not confirm that you are " + age + ". Choose your age range and try again.");
                data.addProperty("confirmAgeTitle", CONFIRM_AGE_TITLE);
                data.addProperty("confirmAgeContent", CONFIRM_AGE_CONTENT);
                data.add("ageScopeList", ageScopes());
                JsonObject current = country(3, user.ageCountry == null ? COUNTRIES[0][0] : user.ageCountry,
                        user.ageCountry == null ? COUNTRIES[0][1] : countryName(user.ageCountry));
                current.addProperty("shouldDisplayAgeGate", 1);
                current.addProperty("showSelectCountry", 1);
                current.addProperty("countryType", 1);
                data.add("currentCountry", current);
            }
            data.addProperty("remainingRetryCount", user.ageRetries);
            return data;
        });
        on("age/agreement", req -> {
            String code = required(req, "countryCode");
            if (countryName(code) == null) {
                throw new Refusal(400, "unknown country " + code);
            }
            JsonObject data = new JsonObject();
            data.add("ageAgreement", ageAgreement(code));
            return data;
        });
        on("age/privacy/read", req -> {
            User user = authorized(req);
            // The ticked ids come as a set's text, "[1, 2]".
            Set<String> ticked = new HashSet<>(
                    Arrays.asList(string(req, "textCheckboxIds").replaceAll("[\\[\\] ]", "").split(",")));
            for (Object[] term : TERMS) {
                if (term[2].equals(1) && !ticked.contains(term[0].toString())) {
                    throw new Refusal(10007, "terms not accepted");
                }
            }
            user.agreed = true;
            JsonObject data = new JsonObject();
            data.addProperty("age", user.age == null ? 0 : user.age);
            data.addProperty("isAdult", user.age != null && user.age >= ADULT_AGE ? 1 : 0);
            data.addProperty("ageCountryCode", user.ageCountry == null ? string(req, "countryCode") : user.ageCountry);
            return data;
        });

        // --- Pay: orders for the stores' purchases, their verification and confirmation ---
        on("pay/order/create", req -> {
            User user = authorized(req);
            Order order = new Order(nextOrder++, user, string(req, "channel"), required(req, "productId"),
                    string(req, "price"), string(req, "currency"), string(req, "gameOrderId"));
            orders.put(order.gatewayOrderId, order);
            JsonObject data = new JsonObject();
            data.addProperty("sdkOrderId", order.sdkOrderId);
            data.addProperty("gatewayOrderId", order.gatewayOrderId);
            data.addProperty("sandbox", 0);
            // The age is asked for while the user has given none (1, on the age screen with the
            // slider), and verified while it has not passed (2).
            if (user.age == null || !user.agePassed) {
                JsonObject age = new JsonObject();
                age.addProperty("needAge", user.age == null ? 1 : 2);
                age.addProperty("ageType", 6);
                age.addProperty("countryCode", user.ageCountry == null ? COUNTRIES[0][0] : user.ageCountry);
                age.add("ageScopeList", ageScopes());
                age.addProperty("confirmAgeTitle", CONFIRM_AGE_TITLE);
                age.addProperty("confirmAgeContent", CONFIRM_AGE_CONTENT);
                age.addProperty("activateAgeAuthenticityTitle", "Verify your age");
                age.addProperty("activateAgeAuthenticityContent", "Verify your age before you pay.");
                age.addProperty("remainingRetryCount", user.ageRetries);
                data.add("needCollectPayAge", age);
            }
            return data;
        });
        on("pay/order/verify", req -> {
            Order order = orders.get(string(req, "gatewayOrderId"));
            if (order == null) {
                throw new Refusal(10010, "no such order");
            }
            required(req, "purchaseId");
            return new JsonObject();
        });
        on("pay/order/confirm", req -> {
            User user = authorized(req);
            Order order = orders.get(string(req, "sdkOrderId"));
            if (order == null || order.user != user || !order.gameOrderId.equals(string(req, "gameOrderId"))) {
                throw new Refusal(10010, "no such order");
            }
            if (!receiptMatches(string(req, "receipt"), order)) {
                throw new Refusal(10011, "the receipt does not match the order");
            }
            if (order.confirmed) {
                throw new Refusal(10012, "order already confirmed");
            }
            boolean first = orders.values().stream().noneMatch(o -> o.user == user && o.confirmed);
            order.confirmed = true;
            String amount = amount(order.price);
            JsonObject data = new JsonObject();
            data.addProperty("productId", order.productId);
            data.addProperty("firstConfirm", first ? 1 : 0);
            for (String tracker : new String[]{"af", "facebook", "adjust"}) {
                data.addProperty("add" + Character.toUpperCase(tracker.charAt(0)) + tracker.substring(1) + "Log", 1);
                data.addProperty(tracker + "LogAmount", amount);
                data.addProperty(tracker + "LogCurrency", order.currency);
            }
            data.addProperty("addTiktokLog", 1);
            return data;
        });
        on("account/location", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("countryAbbr", COUNTRIES[0][0]);
            data.addProperty("country", COUNTRIES[0][1]);
            data.addProperty("ip", "127.0.0.1");
            return data;
        });

        onUserCenterAndWeb();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "SdkServer");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Binds 127.0.0.1:port and starts serving on a background executor. */
    public static SdkServer start(int port) {
        try {
            SdkServer server = new SdkServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("SdkServer: cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** Stops serving and releases the port. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last code sent to a phone account ("+81 5550100") or an email address, or null: the user reading their SMS or mail. */
    public synchronized String codeFor(String account) {
        return codes.get(account);
    }

    /** Registers the handler for a path (without the leading slash). */
    private void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        if ("GET".equals(exchange.getRequestMethod())) {
            String page = page(path);
            send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                    page == null ? html("Not found", "") : page);
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, "method not allowed");
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                throw new Refusal(404, "not found: " + path);
            }
            JsonObject request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonElement data;
            synchronized (this) {
                data = endpoint.handle(request);
                recordDevice(exchange, data);
            }
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            answer.add("data", data);
        } catch (Refusal refusal) {
            answer.addProperty("code", refusal.code);
            answer.addProperty("message", refusal.getMessage());
            answer.add("data", null);
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The HTML page for a GET path, or null when there is none. */
    private String page(String path) {
        if (path.equals("age/page")) {
            String close = base() + "age/close";
            return html("Verifying your age...", "<meta http-equiv=\"refresh\" content=\"0;url=" + close + "\">"
                    + "<script>location.replace(\"" + close + "\");</script>");
        }
        if (path.equals("age/guardian")) {
            String close = base() + "age/close";
            return html("We asked your guardian to agree", "<meta http-equiv=\"refresh\" content=\"0;url=" + close + "\">");
        }
        if (path.equals("age/close")) {
            return html("Done", "");
        }
        if (path.startsWith("activity/")) {
            return activityPage(path);
        }
        if (path.startsWith("page/") && path.length() > "page/".length()) {
            return html(path.substring("page/".length()), "");
        }
        return null;
    }

    /** A tiny page titled and headed with the (escaped) title, with extra head markup. */
    private static String html(String title, String head) {
        String text = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text + "</title>" + head
                + "</head><body><h1>" + text + "</h1></body></html>";
    }

    /** This server's base URL, "http://127.0.0.1:<port>/". */
    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Refusal(400, "bad json");
    }

    // --- endpoint bodies ---

    private JsonObject sendCode(JsonObject req, String account) {
        if (string(req, "recaptchaToken").isEmpty()) {
            throw new Refusal(10002, "recaptcha failed");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account, code);
        System.out.println("SdkServer: code " + code + " sent to " + account);
        return new JsonObject();
    }

    private JsonObject codeLogin(JsonObject req, String account, int type) {
        checkCode(account, string(req, "code"));
        codes.remove(account);
        User user = owners.get(account);
        boolean created = user == null;
        if (created) {
            user = new User(nextUid++);
            users.put(user.uid, user);
            bindAccount(user, account, type);
        }
        return login(user, type, created);
    }

    private JsonObject bind(JsonObject req, String account, int type) {
        User user = authorized(req);
        checkCode(account, string(req, "code"));
        User owner = owners.get(account);
        if (owner != null && owner != user) {
            throw new Refusal(10004, "already bound");
        }
        codes.remove(account);
        bindAccount(user, account, type);
        return login(user, type, false);
    }

    /**
     * The registration agreement's age step (kid/update with optionalOperation 1): where the
     * country asks no age it passes as is; otherwise the age is kept, and under 13 a guardian
     * must agree on the guardian page, in the verifying country the age is verified on the
     * verification page, else it passes.
     */
    private JsonObject agreementAge(JsonObject req, User user) {
        String code = required(req, "countryCode");
        Integer type = countryAgeType(code);
        if (type == null) {
            throw new Refusal(400, "unknown country " + code);
        }
        JsonObject data = new JsonObject();
        if (type == 0 && string(req, "birthDate").equals(NO_AGE_BIRTH_DATE)) {
            data.addProperty("status", "PASS");
            return data;
        }
        user.age = claimedAge(req);
        user.agePassed = false;
        user.ageCountry = code;
        if (user.age < GUARDIAN_AGE) {
            data.addProperty("status", "CHALLENGE");
            data.addProperty("url", base() + "age/guardian?uid=" + user.uid);
            data.addProperty("closeUrl", base() + "age/close");
        } else if (code.equals(VERIFYING_COUNTRY)) {
            data.addProperty("status", "AUTHENTICITY");
            addAgeUrls(data, user);
        } else {
            data.addProperty("status", "PASS");
        }
        return data;
    }

    /**
     * The registration agreement for a country, or with no country chosen yet (code null): the
     * country's age step, the countries, the age ranges and the terms.
     */
    private static JsonObject ageAgreement(String code) {
        JsonObject current = new JsonObject();
        int type = code == null ? 0 : countryAgeType(code);
        current.addProperty("type", type);
        if (code != null) {
            current.addProperty("countryCode", code);
            current.addProperty("countryName", countryName(code));
        }
        current.addProperty("shouldDisplayAgeGate", type == 0 ? 0 : 1);
        current.addProperty("showSelectCountry", 1);
        current.addProperty("countryType", 1);
        JsonArray countries = new JsonArray();
        for (String[] country : COUNTRIES) {
            JsonObject item = new JsonObject();
            item.addProperty("countryCode", country[0]);
            item.addProperty("countryName", country[1]);
            countries.add(item);
        }
        JsonArray terms = new JsonArray();
        for (Object[] term : TERMS) {
            JsonObject item = new JsonObject();
            item.addProperty("id", (Integer) term[0]);
            item.addProperty("content", (String) term[1]);
            item.addProperty("needCheck", (Integer) term[2]);
            terms.add(item);
        }
        JsonObject agreement = new JsonObject();
        agreement.add("currentCountry", current);
        agreement.addProperty("defaultDateV2", "20000101");
        agreement.addProperty("minDateV2", LocalDate.now().minusYears(120).format(DateTimeFormatter.BASIC_ISO_DATE));
        agreement.add("ageScopeList", ageScopes());
        agreement.add("countryList", countries);
        agreement.add("textCheckboxList", terms);
        return agreement;
    }

    /** The age type of a country of COUNTRIES, or null for another code. */
    private static Integer countryAgeType(String code) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equals(code)) {
                return COUNTRY_AGE_TYPES[i];
            }
        }
        return null;
    }

    private static String countryName(String code) {
        for (String[] country : COUNTRIES) {
            if (country[0].equals(code)) {
                return country[1];
            }
        }
        return null;
    }

    // --- helpers ---

    /** The user named by the request's uid, refused unless the request's token is their current one. */
    private User authorized(JsonObject req) {
        User user = users.get(parseUid(string(req, "uid")));
        if (user == null || user.token == null || !user.token.equals(string(req, "token"))) {
            throw new Refusal(10001, "invalid token");
        }
        return user;
    }

    /**
     * The age a kid/update claims, from "age" (1..120), else "birthDate" (yyyyMMdd, not in the
     * future, whole years today, at most 120), else "ageScopeId" (the scope's lowest age).
     */
    private static int claimedAge(JsonObject req) {
        try {
            if (!string(req, "age").isEmpty()) {
                int age = Integer.parseInt(string(req, "age"));
                if (age >= 1 && age <= 120) {
                    return age;
                }
            } else if (!string(req, "birthDate").isEmpty()) {
                LocalDate birth = LocalDate.parse(string(req, "birthDate"), DateTimeFormatter.BASIC_ISO_DATE);
                int age = Period.between(birth, LocalDate.now()).getYears();
                if (!birth.isAfter(LocalDate.now()) && age <= 120) {
                    return age;
                }
            } else if (!string(req, "ageScopeId").isEmpty()) {
                int id = Integer.parseInt(string(req, "ageScopeId"));
                if (id >= 1 && id <= AGE_SCOPES.length) {
                    return AGE_SCOPE_LOWEST[id - 1];
                }
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            // answered below
        }
        throw new Refusal(400, "invalid age");
    }

    private static int knownAge(User user) {
        if (user.age == null) {
            throw new Refusal(10006, "no age");
        }
        return user.age;
    }

    /** Adds the user's verification page URL and its close URL to data. */
    private JsonObject addAgeUrls(JsonObject data, User user) {
        data.addProperty("url", base() + "age/page?uid=" + user.uid);
        data.addProperty("closeUrl", base() + "age/close");
        return data;
    }

    private static JsonObject country(int type, String code, String name) {
        JsonObject country = new JsonObject();
        country.addProperty("type", type);
        country.addProperty("countryCode", code);
        country.addProperty("countryName", name);
        return country;
    }

    private static JsonArray ageScopes() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < AGE_SCOPES.length; i++) {
            JsonObject scope = new JsonObject();
            scope.addProperty("id", i + 1);
            scope.addProperty("content", AGE_SCOPES[i]);
            list.add(scope);
        }
        return list;
    }

    private void checkCode(String account, String code) {
        String sent = codes.get(account);
        if (sent == null || !sent.equals(code)) {
            throw new Refusal(10003, "invalid verification code");
        }
    }

    private void bindAccount(User user, String account, int type) {
        owners.put(account, user);
        user.accounts.put(account, type);
    }

    /** Issues a new token for the user (older ones stop working) and describes the login. */
    private JsonObject login(User user, int type, boolean created) {
        user.token = randomHex(16);
        user.loginType = type;
        user.created = created;
        String uid = Long.toString(user.uid);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("token", user.token);
        data.addProperty("username", "user" + uid);
        data.addProperty("avatar", "");
        data.addProperty("loginType", type);
        data.addProperty("createTime", user.createTime);
        data.addProperty("isNewCreate", created ? 1 : 0);
        data.addProperty("ticket", randomHex(16));
        data.addProperty("age", user.age == null ? 0 : user.age);
        data.addProperty("isAdult", user.age != null && user.age >= ADULT_AGE ? 1 : 0);
        data.addProperty("ageCountryCode", user.ageCountry == null ? "" : user.ageCountry);
        data.addProperty("confirmAgeTitle", CONFIRM_AGE_TITLE);
        data.addProperty("confirmAgeContent", CONFIRM_AGE_CONTENT);
        if (!user.agreed) {
            JsonObject privacy = new JsonObject();
            privacy.add("ageAgreement", ageAgreement(null));
            data.add("userPrivacyMap", privacy);
        }
        JsonArray thirdUsers = new JsonArray();
        for (Map.Entry<String, Integer> bound : user.accounts.entrySet()) {
            JsonObject third = new JsonObject();
            third.addProperty("uid", uid);
            third.addProperty("username", bound.getKey());
            third.addProperty("thirdId", bound.getKey());
            third.addProperty("avatar", "");
            third.addProperty("thirdType", bound.getValue().toString());
            thirdUsers.add(third);
        }
        data.add("thirdUsers", thirdUsers);
        return data;
    }

    private static String phoneAccount(String phone, String countryCode) {
        return countryCode + " " + phone;
    }

    /** A string field of the request, "" when missing or null. */
    private static String string(JsonObject req, String name) {
        JsonElement value = req.get(name);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (!value.isJsonPrimitive()) {
            throw new Refusal(400, "bad value for " + name);
        }
        return value.getAsString();
    }

    /** A string field that must be present and non-empty. */
    private static String required(JsonObject req, String name) {
        String value = string(req, name);
        if (value.isEmpty()) {
            throw new Refusal(400, "missing " + name);
        }
        return value;
    }

    /** A required field that arrives Base64-encoded (UTF-8). */
    private static String decoded(JsonObject req, String name) {
        try {
            return new String(Base64.getDecoder().decode(required(req, name)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Refusal(400, "bad base64 in " + name);
        }
    }

    private static long parseUid(String uid) {
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String randomHex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
    // --- user center and web activities ---
    // The user center's data (passwords of phone accounts, devices, share codes, QR logins of
    // other devices, guests, deletion) and the web activities (the signed activity list and its
    // pages, whose JS talks to the SDK through the activitysdk:// bridge).

    /** The private half of the publicKey setting: passwords arrive encrypted with the public one. */
    private static final String PASSWORD_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANKgMqZiVQC0zULVlCjxpYX2bqs6eycqgjmt7Fgl89EXN0ctWRqLOg8Rc0UN7hNhzlUSDF1W62mpo+fpkbMxnHAmAxsYmAomMcXGtQayb3vTcNScibZw00XQVjMy5/lxrwzPz1iyVoi732Grrv+Bd0qMdtT+iGjDxu0fD58re2WDAgMBAAECgYBSn+9en+JylXqUBk7JxQnGxIZje1yGX8GYOOcnKTQ9SNsxe9Ohew56jMDoTO+hANQ9QQhCsW9GEvsuZcz3O7X+/alAH3ha4b/oLJ53qukqyZURgfpKSCB4NeEd7qTbxeGM2OqVLMFJ/bd6nH1ZooOb4LD5Lws+IxMpUfrw2V6jUQJBAP5feklbATR21Y4uaLZk88ABIxztA029r3SXl5PyvZIY3dLZoXbAyN52LyyxRFHNxA8P66z2sBSremMqG4ERp0sCQQDT+RYh/cVSNieMymfXXnKAEz7+3MEiHvQ+wTVtrgr22CpSxSldCbLFRN5f4kv4mCAh9ns6KiQA/t2tXaUAKb+pAkALUmqZ+z/5etSUiIJGpAWpZSOP9QixnCDEGr83aZWAfDTbXq5uH7SRGkeNQLKexX7VgMrnnu9FbEB9S3F/9C4zAkEAjDiU/I1b74NlbEwknyKaScDxhjTQCdtCJRU4W8Kq/BmI/dHxB9u3h6mEFReku+EeOHlNkO95e7MdP2bYFKCJaQJAeqFF+52xRDYwXAON4cMjj6jmz9b5mDXqHbuqm4Gun7o+x+jciBiUfCZksLj32lTjCFaJhz7N+u5eOnM1Cfztnw==";
    /** Each game's key (the game_key setting), which signs its requests for activity data. */
    private static final Map<String, String> GAME_KEYS = Map.of("1001", "wellevia-game-key");
    private static final int LOGIN_GUEST = 0;
    private final Map<Long, Map<String, JsonObject>> devices = new HashMap<>();
    private final Map<Long, Set<String>> shareCodes = new HashMap<>();
    /** QR codes shown by other devices, with the uid that confirmed each ("" while waiting). */
    private final Map<String, String> qrLogins = new HashMap<>();
    private int qrChecks;

    private void onUserCenterAndWeb() {
        on("account/center/info", req -> {
            User user = authorized(req);
            JsonObject data = new JsonObject();
            data.addProperty("shareCodeExist", shareCodes.getOrDefault(user.uid, Set.of()).isEmpty() ? 0 : 1);
            // A guest (a user with no bound account) may delete its login from the user center.
            data.addProperty("guestExist", user.accounts.isEmpty() ? 1 : 0);
            return data;
        });
        on("account/password/set", req -> setPassword(authorized(req), decrypted(req, "password")));
        on("account/password/reset", req -> {
            User user = authorized(req);
            String old = decrypted(req, "oldPassword");
            for (String account : phoneAccounts(user)) {
                if (!old.equals(passwords.get(account))) {
                    throw new Refusal(10005, "wrong password");
                }
            }
            return setPassword(user, decrypted(req, "password"));
        });
        on("account/qr/check", req -> {
            qrChecks++;
            JsonObject data = new JsonObject();
            data.addProperty("exist", "".equals(qrLogins.get(string(req, "qrCode"))) ? 1 : 0);
            return data;
        });
        on("account/qr/confirm", req -> {
            User user = authorized(req);
            String code = string(req, "qrCode");
            if (!"".equals(qrLogins.get(code))) {
                throw new Refusal(10008, "qr code expired");
            }
            qrLogins.put(code, Long.toString(user.uid));
            System.out.println("SdkServer: QR code " + code + " logged in as " + user.uid);
            return new JsonObject();
        });
        on("account/devices", req -> {
            JsonArray list = new JsonArray();
            devices.getOrDefault(authorized(req).uid, Map.of()).values().forEach(list::add);
            return list;
        });
        on("account/device/remove", req -> {
            if (devices.getOrDefault(authorized(req).uid, new HashMap<>()).remove(string(req, "deviceId")) == null) {
                throw new Refusal(10009, "no such device");
            }
            return new JsonObject();
        });
        on("account/sharecode/create", req -> {
            User user = authorized(req);
            String code = randomHex(4).toUpperCase();
            shareCodes.computeIfAbsent(user.uid, k -> new LinkedHashSet<>()).add(code);
            return shareCode(code);
        });
        on("account/sharecode/list", req -> {
            JsonArray list = new JsonArray();
            shareCodes.getOrDefault(authorized(req).uid, Set.of()).forEach(code -> list.add(shareCode(code)));
            return list;
        });
        on("account/sharecode/remove", req -> {
            if (!shareCodes.getOrDefault(authorized(req).uid, new HashSet<>()).remove(string(req, "shareCode"))) {
                throw new Refusal(10009, "no such share code");
            }
            return new JsonObject();
        });
        on("account/guest/create", req -> {
            authorized(req);
            if (string(req, "recaptchaToken").isEmpty()) {
                throw new Refusal(10002, "recaptcha failed");
            }
            User guest = new User(nextUid++);
            users.put(guest.uid, guest);
            return login(guest, LOGIN_GUEST, true);
        });
        on("account/delete", req -> {
            User user = authorized(req);
            users.remove(user.uid);
            for (String account : user.accounts.keySet()) {
                owners.remove(account);
                passwords.remove(account);
            }
            System.out.println("SdkServer: user " + user.uid + " deleted");
            return new JsonObject();
        });
        on("activity/list", req -> {
            String key = GAME_KEYS.get(string(req, "appId"));
            TreeMap<String, String> signed = new TreeMap<>();
            req.entrySet().forEach(e -> signed.put(e.getKey(), string(req, e.getKey())));
            String sign = signed.remove("sign");
            if (key == null || sign == null || !sign.equals(hmac(key, signed))) {
                throw new Refusal(10010, "bad sign");
            }
            JsonArray list = new JsonArray();
            list.add(activity("spring", "Spring festival"));
            list.add(activity("survey", "Player survey"));
            JsonObject data = new JsonObject();
            data.add("activities", list);
            return data;
        });
    }

    /** A QR code that another device (the game on a PC) shows to be logged in: a scan confirms it. */
    public synchronized String newQrLogin() {
        String code = "qr-" + randomHex(8);
        qrLogins.put(code, "");
        return code;
    }

    /** The uid that the QR code logged in as, "" while waiting, null for an unknown code. */
    public synchronized String qrLoginOf(String code) {
        return qrLogins.get(code);
    }

    /** How many account/qr/check requests (is a scanned code known?) it answered. */
    public synchronized int qrChecks() {
        return qrChecks;
    }

    /** A login answer records the device of the request (its X-Client-Data header) for the user. */
    private void recordDevice(HttpExchange exchange, JsonElement answer) {
        String header = exchange.getRequestHeaders().getFirst("X-Client-Data");
        JsonObject data = answer != null && answer.isJsonObject() ? answer.getAsJsonObject() : new JsonObject();
        if (header == null || !data.has("token") || !data.has("uid")) {
            return;
        }
        JsonObject client = parse(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8));
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", string(client, "ndid"));
        device.addProperty("model", string(client, "model"));
        devices.computeIfAbsent(parseUid(string(data, "uid")), k -> new LinkedHashMap<>())
                .put(string(client, "ndid"), device);
    }

    private static JsonObject shareCode(String code) {
        JsonObject item = new JsonObject();
        item.addProperty("shareCode", code);
        return item;
    }

    private JsonObject activity(String id, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", title);
        item.addProperty("url", base() + "activity/" + ("survey".equals(id) ? "survey" : "page?id=" + id + "&openType=banner"));
        return item;
    }

    private List<String> phoneAccounts(User user) {
        List<String> phones = new ArrayList<>();
        user.accounts.forEach((account, type) -> {
            if (type == LOGIN_PHONE) {
                phones.add(account);
            }
        });
        return phones;
    }

    /** Sets the password of the user's phone accounts: 8 letters or digits. */
    private JsonObject setPassword(User user, String password) {
        if (!password.matches("[A-Za-z0-9]{8}")) {
            throw new Refusal(10011, "the password must be 8 letters or digits");
        }
        List<String> phones = phoneAccounts(user);
        if (phones.isEmpty()) {
            throw new Refusal(10007, "no phone account");
        }
        phones.forEach(account -> passwords.put(account, password));
        return login(user, LOGIN_PHONE, false);
    }

    /** A field encrypted with the publicKey setting (RSA, Base64), decrypted. */
    private static String decrypted(JsonObject req, String name) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PASSWORD_KEY))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(required(req, name))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Refusal(400, "cannot decrypt " + name);
        }
    }

    /** HMAC-SHA256 in hex of "name=value&..." (sorted by name) with the key. */
    private static String hmac(String key, TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        params.forEach((name, value) -> text.append(text.length() > 0 ? "&" : "").append(name).append('=').append(value));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity page (its buttons send each action through the bridge) or the survey page. */
    private String activityPage(String path) {
        String script = "<script>window.ActivitySDK={onNativeMessage:function(t){var m=JSON.parse(t);"
                + "document.getElementById('log').textContent+=m.type+': '+JSON.stringify(m.data)+'\\n';}};"
                + "function send(f,d){location.href='activitysdk://action?callback='+f+'&data='"
                + "+encodeURIComponent(JSON.stringify({funcname:f,data:d}));}</script>";
        if (path.equals("activity/survey")) {
            return html("Player survey", script).replace("</body>", "<p>How do you like the game?</p>"
                    + "<button onclick=\"location.href='activitysdk://surveyFinish?status=submitted'\">Send</button>"
                    + "<a href=\"activitysdk://close\">Close</a></body>");
        }
        if (path.equals("activity/page")) {
            return html("Spring festival", script).replace("</body>",
                    "<button onclick=\"send('getUserMes',{})\">Who am I</button>"
                    + "<button onclick=\"send('shareMessage',{platformType:2,messageType:0,webPageURL:location.href})\">Share</button>"
                    + "<a href=\"activitysdk://close\">Close</a><pre id=\"log\"></pre></body>");
        }
        return null;
    }
}
