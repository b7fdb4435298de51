// Stand-in for the app's REST server, which can't be had here: a small working server on loopback
// for the endpoints that server/Services calls. It keeps its own state, starting from seed.json
// beside this class, and answers from it.
package stubserver;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Start with {@link #start(int)} (0 picks a free port) or from the command line with the port as
 * the only argument. Tests read and change the state through the public fields (inside
 * synchronized (server) while the app may be calling); after changing an item they call
 * {@link #touch(JsonObject)} so that an incremental list request returns it.
 */
public class StubServer {
    public static final String FIRST_LOGIN = "C.User.FirstLogin";
    private static final String[] ADDRESS_TEXTS = {"city", "address", "companyName", "fullName", "label",
            "mobile", "postalCode", "state", "notes", "countryCode"};
    private static final String[] ORDER_TOTALS = {"totalDeliveryCost", "totalGrossWeight", "totalNetWeight",
            "totalPayment", "totalQuantity", "totalUnits"};
    private static final String[] DELIVERY_TEXTS = {"deliveryAddress", "deliveryCompanyName", "deliveryCity",
            "deliveryFullName", "deliveryMobile", "deliveryPostalCode", "deliveryState", "deliveryAddressName"};

    /** One account with its password and the data that only it sees. */
    public static class User {
        public String username, password, loginLang, deviceToken;
        public boolean firstLogin;
        public JsonObject account;
        public final List<JsonObject> addresses = new ArrayList<>(), orders = new ArrayList<>(),
                favourites = new ArrayList<>(), notifications = new ArrayList<>();
    }

    /** Users by lower-case username (their e-mail). */
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<JsonObject> brands = new ArrayList<>(), colorSystems = new ArrayList<>(),
            products = new ArrayList<>(), multitints = new ArrayList<>(), terms = new ArrayList<>(),
            contacts = new ArrayList<>(), units = new ArrayList<>();
    /** Bodies of the register, reset-password and create-order requests, as received. */
    public final List<JsonObject> registrations = new ArrayList<>(), resets = new ArrayList<>(),
            orderRequests = new ArrayList<>();
    public JsonObject handlingFee;
    public double vat;
    /** Issued tokens; an access token missing here gets 401, so clearing this forces a refresh. */
    public final Map<String, User> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    public long accessTokenSeconds = 3600;

    private final Set<String> images = new HashSet<>();
    private final Algorithm algorithm = Algorithm.HMAC256(UUID.randomUUID().toString());
    private final HttpServer http;
    private long clock;
    private int nextId;

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private StubServer(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public User user(String username) {
        return users.get(username.toLowerCase());
    }

    public static JsonObject find(List<JsonObject> items, int id) {
        for (JsonObject item : items)
            if (item.get("id").getAsInt() == id) return item;
        return null;
    }

    /**
     * Marks the item as changed now. The stamps follow the clock in milliseconds, because the app
     * takes an order's timestamp from its orderDate and sends it back as the one for orders.
     */
    public synchronized JsonObject touch(JsonObject item) {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        item.addProperty("timeStamp", clock);
        return item;
    }

    private void load() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        vat = seed.get("vat").getAsDouble();
        handlingFee = seed.getAsJsonObject("handlingFee");
        add(brands, seed, "brands");
        add(colorSystems, seed, "colorSystems");
        add(products, seed, "products");
        add(multitints, seed, "multitints");
        add(terms, seed, "terms");
        add(contacts, seed, "contacts");
        add(units, seed, "units");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User();
            u.username = j.get("username").getAsString();
            u.password = j.get("password").getAsString();
            u.firstLogin = j.get("firstLogin").getAsBoolean();
            u.account = j.getAsJsonObject("account");
            add(u.notifications, j, "notifications");
            for (JsonElement o : j.getAsJsonArray("orders"))
                nextId = Math.max(nextId, o.getAsJsonObject().get("id").getAsInt() + 1);
            users.put(u.username.toLowerCase(), u);
            images.add(u.account.get("avatar").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = user(j.get("username").getAsString());
            for (JsonElement a : j.getAsJsonArray("addresses"))
                saveAddress(u, null, a.getAsJsonObject());
            for (JsonElement o : j.getAsJsonArray("orders")) {
                JsonObject body = o.getAsJsonObject();
                createOrder(u, body, body.get("id").getAsInt()).add("status", body.get("status"));
            }
            for (JsonElement f : j.getAsJsonArray("favourites"))
                addFavourite(u, f.getAsJsonObject());
        }
        for (JsonObject brand : brands) images.add(brand.get("image").getAsString());
        for (JsonObject contact : contacts) images.add(contact.get("photoUrl").getAsString());
    }

    private void add(List<JsonObject> items, JsonObject seed, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject item = e.getAsJsonObject();
            nextId = Math.max(nextId, item.get("id").getAsInt() + 1);
            items.add(touch(item));
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().toLowerCase();
            if (method.equals("GET") && images.contains(ex.getRequestURI().getPath())) {
                image(ex, path);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = body(ex);
            switch (method + " " + path) {
                case "POST /api/account/login": {
                    User u = users.get(String.valueOf(s(body, "username")).toLowerCase());
                    if (u == null || !u.password.equals(s(body, "password"))) {
                        send(ex, 401, status(false));
                    } else {
                        u.loginLang = s(body, "lang");
                        u.deviceToken = s(body, "deviceToken");
                        send(ex, 200, tokens(u));
                    }
                    return;
                }
                case "POST /api/account/refreshtoken": {
                    User u = refreshTokens.remove(String.valueOf(s(body, "refreshToken")));
                    send(ex, u == null ? 401 : 200, u == null ? status(false) : tokens(u));
                    return;
                }
                case "POST /api/account/register": {
                    registrations.add(body);
                    String email = s(body, "email", "");
                    send(ex, 200, status(!email.isEmpty() && !users.containsKey(email.toLowerCase())));
                    return;
                }
                case "POST /api/account/resetpassword":
                    resets.add(body);
                    send(ex, 200, status(users.containsKey(s(body, "email", "").toLowerCase())));
                    return;
            }
            User u = authorised(ex);
            if (u == null) {
                send(ex, 401, status(false));
                return;
            }
            if (path.startsWith("/api/deliveryaddresses/") && !path.equals("/api/deliveryaddresses/all")) {
                JsonObject address = find(u.addresses, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
                if (address == null || b(address, "deleted")) {
                    send(ex, 404, status(false));
                } else if (method.equals("PUT")) {
                    send(ex, 200, saveAddress(u, address, body));
                } else if (method.equals("DELETE")) {
                    address.addProperty("deleted", true);
                    touch(address);
                    send(ex, 200, status(true));
                } else {
                    send(ex, 405, status(false));
                }
                return;
            }
            switch (method + " " + path) {
                case "GET /api/account/accountinfo": {
                    JsonObject account = u.account.deepCopy();
                    String avatar = s(account, "avatar", "");
                    if (avatar.startsWith("/")) account.addProperty("avatar", url() + avatar.substring(1));
                    send(ex, 200, account);
                    return;
                }
                case "POST /api/account/accountinfo":
                    for (Map.Entry<String, JsonElement> e : body.entrySet())
                        for (String key : new ArrayList<>(u.account.keySet()))
                            if (key.equalsIgnoreCase(e.getKey()) && !e.getValue().isJsonNull())
                                u.account.add(key, e.getValue());
                    send(ex, 200, status(true));
                    return;
                case "POST /api/account/interfacelang":
                    u.account.addProperty("lang", s(body, "code"));
                    send(ex, 200, new JsonObject());
                    return;
                case "POST /api/account/changepassword": {
                    String newPassword = s(body, "newPassword", "");
                    boolean ok = u.password.equals(s(body, "currentPassword")) && !newPassword.isEmpty();
                    if (ok) {
                        u.password = newPassword;
                        u.firstLogin = false;
                    }
                    send(ex, 200, status(ok));
                    return;
                }
                case "GET /api/account/notificationlist":
                    send(ex, 200, page(q, u.notifications, "notifications"));
                    return;
                case "GET /api/assortment/brands":
                    send(ex, 200, page(q, brands, "brands"));
                    return;
                case "GET /api/assortment/colorsystemlist":
                    send(ex, 200, page(q, colorSystems, "colorSystems"));
                    return;
                case "GET /api/assortment/assortmentlist":
                    send(ex, 200, page(q, products, "products"));
                    return;
                case "GET /api/assortment/multitintlist": {
                    List<JsonObject> hits = new ArrayList<>();
                    for (JsonObject m : multitints)
                        if (m.get("productId").getAsString().equals(q.get("productid"))
                                && m.get("colorSystemId").getAsString().equals(q.get("colorsystemid")))
                            hits.add(m);
                    send(ex, 200, page(q, hits, "multitints"));
                    return;
                }
                case "GET /api/terms":
                    send(ex, 200, page(q, terms, "items"));
                    return;
                case "GET /api/businesscontacts":
                    send(ex, 200, page(q, contacts, "items"));
                    return;
                case "GET /api/businessunits":
                    send(ex, 200, page(q, units, "items"));
                    return;
                case "GET /api/order/orderlist":
                    send(ex, 200, page(q, u.orders, "orders"));
                    return;
                case "POST /api/order/createorder": {
                    orderRequests.add(body);
                    JsonObject reply = new JsonObject();
                    reply.add("order", createOrder(u, body, nextId++));
                    send(ex, 200, reply);
                    return;
                }
                case "GET /api/order/handlingfee":
                    send(ex, 200, handlingFee);
                    return;
                case "GET /api/deliveryaddresses/all":
                    send(ex, 200, page(q, u.addresses, "addresses"));
                    return;
                case "POST /api/deliveryaddresses":
                    send(ex, 200, saveAddress(u, null, body));
                    return;
                case "GET /api/favourites":
                    send(ex, 200, page(q, u.favourites, "items"));
                    return;
                case "POST /api/favourites":
                case "DELETE /api/favourites": {
                    JsonObject reply = status(true);
                    JsonArray items = new JsonArray();
                    for (JsonElement e : list(body, "Favourites")) {
                        if (method.equals("POST")) {
                            items.add(addFavourite(u, e.getAsJsonObject()));
                            continue;
                        }
                        JsonObject favourite = find(u.favourites, i(e.getAsJsonObject(), "Id"));
                        if (favourite != null && !b(favourite, "deleted")) {
                            favourite.addProperty("deleted", true);
                            items.add(touch(favourite));
                        }
                    }
                    reply.add("items", items);
                    send(ex, 200, reply);
                    return;
                }
                default:
                    send(ex, 404, status(false));
            }
        } catch (RuntimeException e) {
            JsonObject reply = status(false);
            reply.addProperty("message", String.valueOf(e));
            send(ex, e instanceof IllegalArgumentException || e instanceof IllegalStateException ? 400 : 500, reply);
        }
    }

    private JsonObject tokens(User u) {
        String access = JWT.create().withSubject(u.username).withClaim(FIRST_LOGIN, u.firstLogin)
                .withExpiresAt(new Date(System.currentTimeMillis() + accessTokenSeconds * 1000)).sign(algorithm);
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, u);
        refreshTokens.put(refresh, u);
        JsonObject reply = status(true);
        reply.addProperty("accessToken", access);
        reply.addProperty("refreshToken", refresh);
        return reply;
    }

    /** The user of a known, unexpired bearer token, else null. */
    private User authorised(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        String token = header.substring("Bearer ".length());
        try {
            JWT.require(algorithm).build().verify(token);
            return accessTokens.get(token);
        } catch (JWTVerificationException e) {
            return null;
        }
    }

    /**
     * One page of the items. With a timestamp only those changed after it, deleted ones included;
     * without one every item that isn't deleted.
     */
    private JsonObject page(Map<String, String> q, List<JsonObject> items, String name) {
        String since = q.get("timestamp");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject item : items)
            if (since == null ? !b(item, "deleted") : item.get("timeStamp").getAsLong() > Long.parseLong(since))
                hits.add(item);
        int perPage = q.containsKey("itemperpage") ? Integer.parseInt(q.get("itemperpage")) : Math.max(1, hits.size());
        int current = q.containsKey("currentpage") ? Integer.parseInt(q.get("currentpage")) : 1;
        JsonArray array = new JsonArray();
        for (int n = (current - 1) * perPage; n >= 0 && n < hits.size() && n < current * perPage; n++)
            array.add(hits.get(n));
        JsonObject reply = new JsonObject();
        reply.addProperty("totalPage", Math.max(1, (hits.size() + perPage - 1) / perPage));
        reply.add(name, array);
        return reply;
    }

    private JsonObject saveAddress(User u, JsonObject address, JsonObject body) {
        if (address == null) {
            address = new JsonObject();
            address.addProperty("id", nextId++);
            u.addresses.add(address);
        }
        for (String key : ADDRESS_TEXTS) address.addProperty(key, s(body, key, ""));
        address.addProperty("deliveryType", i(body, "deliveryType"));
        address.addProperty("isActive", b(body, "isActive"));
        address.addProperty("isDefault", b(body, "isDefault"));
        if (b(address, "isDefault")) {
            for (JsonObject other : u.addresses) {
                if (other != address && b(other, "isDefault")) {
                    other.addProperty("isDefault", false);
                    touch(other);
                }
            }
        }
        return touch(address);
    }

    /** The favourite for the sent SKU and multitint, made if the user hasn't got it yet. */
    private JsonObject addFavourite(User u, JsonObject body) {
        int skuId = i(body, "ProductSkuId"), multitintId = i(body, "MultitintId");
        for (JsonObject f : u.favourites) {
            JsonObject m = f.getAsJsonObject("multitint");
            if (!b(f, "deleted") && i(f, "productSkuId") == skuId && (m == null ? 0 : i(m, "id")) == multitintId)
                return f;
        }
        JsonObject favourite = new JsonObject();
        favourite.addProperty("id", nextId++);
        favourite.addProperty("productSkuId", skuId);
        JsonObject multitint = find(multitints, multitintId);
        if (multitint != null) favourite.add("multitint", multitint.deepCopy());
        u.favourites.add(favourite);
        return touch(favourite);
    }

    private JsonObject createOrder(User u, JsonObject body, int id) {
        String number = s(body, "orderNumber", "");
        if (b(u.account, "autoIncrementOrderNumber")) {
            number = String.format("%05d", u.orders.size() + 1);
        } else if (number.isEmpty()) {
            throw new IllegalArgumentException("orderNumber is required");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("orderId", id);
        order.addProperty("orderNumber", number);
        order.addProperty("qualevioId", s(body, "qualevioId", ""));
        order.addProperty("status", 1);
        order.addProperty("orderDate", now);
        order.addProperty("placedDate", now);
        order.addProperty("statusDate", now);
        order.addProperty("orderInfo", s(body, "orderInfo", ""));
        order.addProperty("currency", s(body, "currency", s(u.account, "currency")));
        order.addProperty("paymentType", i(body, "paymentType"));
        for (String key : ORDER_TOTALS) order.addProperty(key, d(body, key));
        double feeBase = d(body, "volume".equalsIgnoreCase(s(handlingFee, "type")) ? "totalQuantity" : "totalPayment");
        double fee = !b(u.account, "includeHanlingFee") || feeBase >= d(handlingFee, "treshold") ? 0 : d(handlingFee, "charge");
        order.addProperty("handlingFee", fee);
        // The app sends the lines' sum; the payment it reads back holds the fee too.
        order.addProperty("totalPayment", d(body, "totalPayment") + fee);
        for (String key : DELIVERY_TEXTS) order.addProperty(key, s(body, key, ""));
        order.addProperty("deliveryCountry", s(body, "deliveryCountryCode", s(body, "deliveryCountry", "")));
        order.addProperty("notes", s(body, "deliveryNotes", ""));
        order.addProperty("isDefault", b(body, "deliveryIsDefault"));
        order.addProperty("billingCompanyName", s(body, "billingCompanyName", s(u.account, "companyName")));
        order.addProperty("billingVatNumber", s(body, "billingVatNumber", s(u.account, "vatNumber")));
        order.addProperty("billingEmail", s(u.account, "email"));
        order.addProperty("billingPhoneNumber", s(u.account, "phoneNumber"));
        JsonArray lines = new JsonArray();
        for (JsonElement e : list(body, "orderLines")) {
            JsonObject sent = e.getAsJsonObject(), product = null, sku = null;
            for (JsonObject p : products)
                for (JsonElement s : p.getAsJsonArray("productSkus"))
                    if (i(s.getAsJsonObject(), "id") == i(sent, "productSkuId")) {
                        product = p;
                        sku = s.getAsJsonObject();
                    }
            if (sku == null) throw new IllegalArgumentException("unknown productSkuId " + s(sent, "productSkuId"));
            JsonObject colour = sku;
            for (JsonObject m : multitints)
                if (i(m, "productId") == i(product, "id") && m.get("color").getAsString().equals(s(sent, "tint")))
                    colour = m;
            JsonObject line = new JsonObject();
            line.addProperty("id", nextId++);
            line.addProperty("productSkuId", i(sku, "id"));
            line.addProperty("totalPrice", d(sent, "totalPrice"));
            line.addProperty("items", i(sent, "items"));
            line.addProperty("size", (int) d(sent, "size"));
            line.addProperty("totalQuantity", d(sent, "totalQuantity"));
            line.addProperty("unit", s(sku, "unit"));
            line.addProperty("productName", s(product, "name"));
            line.addProperty("productCode", s(product, "productCode"));
            line.addProperty("colorRal", s(sku, "colorRal"));
            line.addProperty("isThinner", b(product, "isThinner"));
            line.addProperty("canCapacity", d(sku, "canCapacity"));
            line.addProperty("canMetricUnit", s(sku, "canMetricUnit"));
            line.addProperty("vat", vat);
            line.addProperty("colorSystem", s(sent, "colorSystem", ""));
            line.addProperty("tint", s(sent, "tint", ""));
            line.addProperty("colorQualevio", s(sku, "color"));
            for (String c : new String[]{"r", "g", "b"}) line.addProperty(c, i(colour, c));
            lines.add(line);
        }
        order.add("orderLines", lines);
        u.orders.add(order);
        return touch(order);
    }

    private void image(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 48; x++)
                img.setRGB(x, y, path.hashCode() & 0xffffff); // one colour per path
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static JsonObject status(boolean success) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        return reply;
    }

    private static void send(HttpExchange ex, int code, JsonElement reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange ex) {
        Scanner scanner = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        JsonElement json = text.trim().isEmpty() ? null : JsonParser.parseString(text);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** Query parameters by lower-case name. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").toLowerCase(),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    /** The member whose name matches the key without regard to case; JSON null counts as absent. */
    private static JsonElement get(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) return e.getValue();
        return null;
    }

    private static String s(JsonObject o, String key) {
        return s(o, key, null);
    }

    private static String s(JsonObject o, String key, String fallback) {
        JsonElement e = get(o, key);
        return e == null ? fallback : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? 0 : e.getAsInt();
    }

    private static double d(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? 0 : e.getAsDouble();
    }

    private static boolean b(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.getAsBoolean();
    }

    private static JsonArray list(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }
}
