/*
 * StoreServer: a stand-in for the app's store servers (the store, shop, api, sync, deals and push
 * hosts), which can't be had. It is a small working replacement, not the real thing: plain JDK
 * HttpServer/HttpsServer and org.json, http on port 80 and https on port 443 of 127.0.0.1 (the app's
 * host names resolve there through -Djdk.net.hosts.file=stubs/hosts).
 *
 * It keeps users, orders, favourites and push registrations in memory and reads its catalogue
 * (products with a modified time and post_status, categories' order ids, coupons, deal slides and the
 * discount a customer gets) from a data file, stubs/catalogue.json or the file named by
 * -Dstore.catalogue. Every reply is computed from that data and the requests before it. Request and
 * reply shapes follow the app's callers (com.prirenia.task.*, newuser, orderhistory, Neworder,
 * DealsActivity, SyncService, ServerUtilities). The payment gateway is a billing service and is not
 * rebuilt: every order's payment status stays "pending" unless a test calls markOnHold.
 *
 * Requests are routed by path (the host is only logged); each request is printed to stdout as one line.
 */
package com.prirenia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer {

    /** The date-time format SyncService sends as sync_date_time and stores from current_time. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int ALL_PRODUCT_PAGE_SIZE = 5;
    static final String PASSWORD = "changeit";

    // ---- state a test may look into -------------------------------------------------------------

    /** One line of a placed order, as the app sent it. */
    public static final class Line {
        public final String itemId;
        public final int qty;
        public final double lineSubtotal, lineTotal;

        Line(String itemId, int qty, double lineSubtotal, double lineTotal) {
            this.itemId = itemId;
            this.qty = qty;
            this.lineSubtotal = lineSubtotal;
            this.lineTotal = lineTotal;
        }
    }

    /** A placed order. userType is "guest" or "customer"; couponCode is null without a coupon. */
    public static final class Order {
        public final String id, userId, userType, date, couponCode;
        public final List<Line> lines;
        public final double subTotal, total, discount;
        /** The delivery details sent with the order (first_name, phone, address_1, ...). */
        public final Map<String, String> details;
        volatile String paymentStatus = "pending";

        Order(String id, String userId, String userType, String date, String couponCode, List<Line> lines,
              double subTotal, double total, double discount, Map<String, String> details) {
            this.id = id;
            this.userId = userId;
            this.userType = userType;
            this.date = date;
            this.couponCode = couponCode;
            this.lines = Collections.unmodifiableList(lines);
            this.subTotal = subTotal;
            this.total = total;
            this.discount = discount;
            this.details = Collections.unmodifiableMap(details);
        }

        /** "pending", or "on-hold" after markOnHold. */
        public String paymentStatus() {
            return paymentStatus;
        }
    }

    private static final class User {
        final String id;
        String secret, code, userName, phone, firstName = "", lastName = "", email = "", address1 = "",
                address2 = "", city = "", postcode = "", state = "", goldCard = "";
        boolean active;
        final List<String> favourites = new ArrayList<>(); // product ids, oldest first

        User(String id) {
            this.id = id;
        }
    }

    // ---- fields ------------------------------------------------------------------------------------

    private final JSONObject catalogue;
    private final List<JSONObject> products = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> pushRegistrations = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 101, nextOrderId = 5001;

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private StoreServer(File catalogueFile) throws IOException {
        String text = new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8);
        try {
            catalogue = new JSONObject(text);
            JSONArray arr = catalogue.getJSONArray("products");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject p = arr.getJSONObject(i);
                for (String key : new String[] {"sku", "post_title", "post_name", "post_status", "modified",
                        "regular_price", "product_cat", "cat_orderid", "sku_item_id", "product_image"}) {
                    p.get(key); // throws when missing
                }
                LocalDateTime.parse(p.getString("modified"), TIME);
                p.getJSONObject("product_attribute");
                products.add(p);
            }
            catalogue.getJSONArray("coupons");
            catalogue.getJSONArray("deal_slides");
            catalogue.getJSONObject("customer_discount");
        } catch (JSONException | DateTimeParseException e) {
            throw new IOException("Bad catalogue " + catalogueFile + ": " + e.getMessage(), e);
        }
    }

    // ---- start / stop ------------------------------------------------------------------------------

    /**
     * Starts on 127.0.0.1:80 (http) and :443 (https). Key store: System property "store.keystore"
     * (default target/store-keystore.p12, PKCS12, password changeit); catalogue: "store.catalogue"
     * (default stubs/catalogue.json).
     */
    public static StoreServer start() {
        return start(80, 443);
    }

    /** As start(), on other ports (for trying it by hand). */
    public static StoreServer start(int httpPort, int httpsPort) {
        try {
            StoreServer s = new StoreServer(new File(System.getProperty("store.catalogue", "stubs/catalogue.json")));
            s.listen(httpPort, httpsPort, System.getProperty("store.keystore", "target/store-keystore.p12"));
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("StoreServer could not start: " + e, e);
        }
    }

    private void listen(int httpPort, int httpsPort, String keystore) throws Exception {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        });
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(new File(keystore).toPath())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE"); // Conscrypt is off inside Robolectric
        ctx.init(kmf.getKeyManagers(), null, null);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            http.createContext("/", this::handle);
            http.setExecutor(executor);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", this::handle);
            https.setExecutor(executor);
            http.start();
            https.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Stops both servers at once and frees the ports. */
    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
        https = null;
    }

    /** Starts by hand: optional argument = catalogue path; -Dstore.httpPort / -Dstore.httpsPort change the ports. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("store.catalogue", args[0]);
        int hp = Integer.getInteger("store.httpPort", 80), sp = Integer.getInteger("store.httpsPort", 443);
        StoreServer s = start(hp, sp);
        System.out.println("StoreServer (stand-in for the app's store servers) on 127.0.0.1 http " + hp + " https " + sp
                + ", catalogue " + System.getProperty("store.catalogue", "stubs/catalogue.json") + " ("
                + s.products.size() + " products)");
        Thread.currentThread().join();
    }

    // ---- what a test may look into -----------------------------------------------------------------

    /** The SMS code last issued to the customer with this phone (registration or login), or null. */
    public synchronized String smsCode(String phone) {
        User u = userByPhone(phone);
        return u == null ? null : u.code;
    }

    /** The user id of the customer with this phone, or null. */
    public synchronized String userId(String phone) {
        User u = userByPhone(phone);
        return u == null ? null : u.id;
    }

    /** "active" or "inactive" for the customer with this phone, or null if none. */
    public synchronized String userStatus(String phone) {
        User u = userByPhone(phone);
        return u == null ? null : status(u);
    }

    /** The product ids a user has as favourites, oldest first. */
    public synchronized List<String> favourites(String userId) {
        User u = users.get(userId);
        return u == null ? Collections.emptyList() : new ArrayList<>(u.favourites);
    }

    /** Placed orders, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** Push registrations in arrival order, each with "regId" and "deviceId". */
    public synchronized List<Map<String, String>> pushRegistrations() {
        return new ArrayList<>(pushRegistrations);
    }

    /** Every request so far as "METHOD scheme://host/path?query" (query as sent). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The only way an order's payment status becomes "on-hold" (the gateway is not rebuilt). */
    public synchronized void markOnHold(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("No order " + orderId);
        o.paymentStatus = "on-hold";
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------------

    /** A reply that ends a request early (bad input, wrong method, unknown path). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String rawQuery = ex.getRequestURI().getRawQuery();
            String line = ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https" : "http") + "://"
                    + host + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery);
            synchronized (this) {
                requests.add(line);
            }
            System.out.println("StoreServer: " + line);

            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, String> params = parseForm(rawQuery);
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            }
            JSONObject reply;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, params);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            sendError(ex, f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        JSONObject o = new JSONObject();
        try {
            o.put("status", "failed").put("message", message);
        } catch (JSONException ignored) {
        }
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Form or query text to a map. Values are percent-decoded to bytes and read as UTF-8, or as
     * ISO-8859-1 when they are not valid UTF-8 (HttpClient 4.0's UrlEncodedFormEntity encodes so).
     */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        String latin = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(latin.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return latin;
        }
    }

    /** A small PNG whose colour comes from its name, for product images and deal slides. */
    private static byte[] png(String path) throws IOException {
        int h = path.hashCode();
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    // ---- routing -----------------------------------------------------------------------------------

    private JSONObject route(String method, String path, Map<String, String> p) throws JSONException {
        String ep = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        switch (ep) {
            case "/add-user": post(method); return addUser(json(p, "reg_data"));
            case "/login": post(method); return login(json(p, "login_data"));
            case "/active-user": post(method); return activateUser(p.get("user_id"));
            case "/profile-details": post(method); return profileDetails(json(p, "user_data"));
            case "/update-profile": post(method); return updateProfile(json(p, "user_data"));
            case "/get-coupon": get(method); return coupon(p.get("coupon_code"));
            case "/placed-order": post(method); return placeOrder(json(p, "orderdata"));
            case "/order-status": get(method); return orderStatus(p.get("order_id"));
            case "/order-history": post(method); return orderHistory(p.get("user_id"));
            case "/order-details": post(method); return orderDetails(p.get("order_id"));
            case "/add-favorites": post(method); return addFavourite(json(p, "favorite_data"));
            case "/remove-favorites": post(method); return removeFavourite(json(p, "favorite_data"));
            case "/favorites-list": post(method); return favouritesList(p.get("user_id"));
            case "/product-details": post(method); return productDetails(p.get("product_id"));
            case "/all-product": get(method); return allProducts(p.get("page"));
            case "/app-slider": get(method); return slides();
            case "/sync": get(method); return sync(p.get("sync_date_time"));
            case "/event/dataPush.php": post(method); return pushRegister(p);
            case "/":
                if (p.containsKey("s")) {
                    get(method);
                    return search(p.get("s"), p.get("page_value"), p.get("post_count"));
                }
                break;
            default:
        }
        throw new Fail(404, "No such endpoint: " + path);
    }

    private static void post(String method) {
        if (!"POST".equals(method)) throw new Fail(405, "Use POST");
    }

    private static void get(String method) {
        if (!"GET".equals(method)) throw new Fail(405, "Use GET");
    }

    /** A form field holding a JSON object. */
    private static JSONObject json(Map<String, String> p, String field) {
        String v = p.get(field);
        if (v == null) throw new Fail(400, "Missing form field " + field);
        try {
            return new JSONObject(v);
        } catch (JSONException e) {
            throw new Fail(400, "Form field " + field + " is not a JSON object");
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    private static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("status", "failed").put("message", message);
    }

    // ---- users -------------------------------------------------------------------------------------

    private User userByPhone(String phone) {
        if (phone == null) return null;
        for (User u : users.values()) {
            if (u.phone.equals(phone.trim())) return u;
        }
        return null;
    }

    private static String status(User u) {
        return u.active ? "active" : "inactive";
    }

    private String smsCode() {
        return String.format(Locale.ROOT, "%04d", random.nextInt(10000));
    }

    private String secret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x));
        return sb.toString();
    }

    /** newuser.AddUser: reg_data {user_name, phone, cust_email, cust_address, cust_pincode, cust_city, cust_state, gold_card_no}. */
    private JSONObject addUser(JSONObject d) throws JSONException {
        String name = d.optString("user_name").trim(), phone = d.optString("phone").trim();
        if (name.isEmpty() || phone.isEmpty()) return failed("Name and phone number are required");
        if (userByPhone(phone) != null) return failed("This phone number is already registered");
        User u = new User(String.valueOf(nextUserId++));
        u.userName = name;
        u.firstName = name;
        u.phone = phone;
        u.email = d.optString("cust_email").trim();
        u.address1 = d.optString("cust_address").trim();
        u.postcode = d.optString("cust_pincode").trim();
        u.city = d.optString("cust_city").trim();
        u.state = d.optString("cust_state").trim();
        u.goldCard = d.optString("gold_card_no").trim();
        u.secret = secret();
        u.code = smsCode();
        users.put(u.id, u);
        JSONObject discount = catalogue.getJSONObject("customer_discount");
        JSONObject data = new JSONObject().put("user_id", u.id).put("code", u.code).put("auth_secreac", u.secret)
                .put("user_status", status(u))
                .put("coupon_amount", discount.getString("coupon_amount"))
                .put("discount_type", discount.getString("discount_type"));
        return ok().put("message", "Registered; an SMS code was sent").put("data", data);
    }

    /** LoginUserTask: login_data {user_name, phone}; issues a fresh SMS code. */
    private JSONObject login(JSONObject d) throws JSONException {
        String name = d.optString("user_name").trim();
        User u = userByPhone(d.optString("phone"));
        if (u == null) return failed("No customer is registered with this phone number");
        if (!name.isEmpty() && !name.equalsIgnoreCase(u.userName)) return failed("Name and phone number do not match");
        u.code = smsCode();
        JSONObject data = new JSONObject().put("user_id", u.id).put("auth_secreac", u.secret)
                .put("user_status", status(u)).put("code", u.code);
        return ok().put("data", data);
    }

    /** ActivateUserTask: form user_id (the app has already compared the SMS code). */
    private JSONObject activateUser(String userId) throws JSONException {
        User u = userId == null ? null : users.get(userId);
        if (u == null) return failed("Unknown user");
        u.active = true;
        JSONObject data = new JSONObject().put("user_id", u.id).put("auth_secreac", u.secret).put("user_status", status(u));
        return ok().put("message", "User activated").put("data", data);
    }

    /** The user named by user_id whose auth_secreac matches, or null. */
    private User authorised(JSONObject d) {
        User u = users.get(d.optString("user_id"));
        return u != null && u.secret.equals(d.optString("auth_secreac")) ? u : null;
    }

    /** GetProfileTask: user_data {user_id, auth_secreac}. */
    private JSONObject profileDetails(JSONObject d) throws JSONException {
        User u = authorised(d);
        if (u == null) return failed("Authentication failed");
        JSONObject profile = new JSONObject().put("first_name", u.firstName).put("last_name", u.lastName)
                .put("address_1", u.address1).put("address_2", u.address2).put("postcode", u.postcode)
                .put("phone", u.phone).put("city", u.city).put("email", u.email).put("state", u.state)
                .put("gold_card_no", u.goldCard);
        JSONObject data = new JSONObject().put("user_id", u.id).put("auth_secreac", u.secret)
                .put("user_status", status(u)).put("profile_details", profile);
        return ok().put("data", data);
    }

    /** UpdateProfileTask: user_data {user_id, auth_secreac, first_name, address_1, address_2, city, postcode, state, email, phone, gold_card_no, ...}. */
    private JSONObject updateProfile(JSONObject d) throws JSONException {
        User u = authorised(d);
        if (u == null) return failed("Authentication failed");
        String phone = d.optString("phone", u.phone).trim();
        User other = userByPhone(phone);
        if (phone.isEmpty()) return failed("Phone number is required");
        if (other != null && other != u) return failed("This phone number is already registered");
        u.phone = phone;
        u.firstName = d.optString("first_name", u.firstName).trim();
        u.address1 = d.optString("address_1", u.address1).trim();
        u.address2 = d.optString("address_2", u.address2).trim();
        u.city = d.optString("city", u.city).trim();
        u.postcode = d.optString("postcode", u.postcode).trim();
        u.state = d.optString("state", u.state).trim();
        u.email = d.optString("email", u.email).trim();
        u.goldCard = d.optString("gold_card_no", u.goldCard).trim();
        JSONObject discount = catalogue.getJSONObject("customer_discount");
        JSONObject data = new JSONObject().put("coupon_amount", discount.getString("coupon_amount"))
                .put("discount_type", discount.getString("discount_type"));
        return ok().put("message", "Profile updated").put("data", data);
    }

    // ---- coupons and orders ------------------------------------------------------------------------

    private JSONObject findCoupon(String code) throws JSONException {
        JSONArray arr = catalogue.getJSONArray("coupons");
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString("code").equalsIgnoreCase(code.trim())) return arr.getJSONObject(i);
        }
        return null;
    }

    private static boolean expired(JSONObject c) {
        String exp = c.optString("expiry_date");
        return !exp.isEmpty() && LocalDate.parse(exp).isBefore(LocalDate.now());
    }

    /** CouponTask: GET coupon_code; status 1 and the coupon's fields, or status 0 and a message. */
    private JSONObject coupon(String code) throws JSONException {
        JSONObject c = code == null || code.trim().isEmpty() ? null : findCoupon(code);
        if (c == null) return new JSONObject().put("status", 0).put("message", "Invalid coupon code");
        if (expired(c)) return new JSONObject().put("status", 0).put("message", "This coupon has expired");
        return new JSONObject().put("status", 1).put("coupon_id", c.getInt("id"))
                .put("coupon_code", c.getString("code")).put("discount_type", c.getString("discount_type"))
                .put("coupon_amount", c.getString("amount")).put("expiry_date", c.optString("expiry_date"))
                .put("minimum_amount", c.optString("minimum_amount", "0"));
    }

    private static double number(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + v);
        }
    }

    /** OrderTask: orderdata {orderdetails[{item_id, qty, line_subtotal, line_total}], user, user_id, auth_secreac, order_sub_total, order_total, discount_amount, coupondata?, userdetails{...}}. */
    private JSONObject placeOrder(JSONObject d) throws JSONException {
        boolean guest = "guest".equalsIgnoreCase(d.optString("user"));
        User u = null;
        JSONObject addr = d.optJSONObject("userdetails");
        Map<String, String> details = new LinkedHashMap<>();
        if (addr != null) {
            for (java.util.Iterator<String> it = addr.keys(); it.hasNext(); ) {
                String k = it.next();
                details.put(k, addr.optString(k));
            }
        }
        if (guest) {
            if (details.getOrDefault("first_name", "").trim().isEmpty() || details.getOrDefault("phone", "").trim().isEmpty())
                return failed("A guest order needs a name and a phone number");
        } else {
            u = authorised(d);
            if (u == null) return failed("Authentication failed");
        }
        JSONArray items = d.optJSONArray("orderdetails");
        if (items == null || items.length() == 0) return failed("The order has no items");
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            String id = it.optString("item_id");
            if (product(id) == null) return failed("Unknown product " + id);
            int qty = (int) number(it.opt("qty"));
            if (qty <= 0) return failed("Quantity must be at least 1");
            lines.add(new Line(id, qty, number(it.opt("line_subtotal")), number(it.opt("line_total"))));
        }
        double subTotal = number(d.opt("order_sub_total"));
        String couponCode = null;
        JSONObject cd = d.optJSONObject("coupondata");
        if (cd != null) {
            JSONObject c = findCoupon(cd.optString("coupon_code"));
            if (c == null) return failed("Invalid coupon code");
            if (expired(c)) return failed("This coupon has expired");
            double min = number(c.optString("minimum_amount", "0"));
            if (subTotal < min) return failed("This coupon needs an order of at least " + c.optString("minimum_amount"));
            couponCode = c.getString("code");
        }
        Order o = new Order(String.valueOf(nextOrderId++), u == null ? "" : u.id, guest ? "guest" : "customer",
                LocalDateTime.now().format(TIME), couponCode, lines, subTotal, number(d.opt("order_total")),
                d.has("discount_amount") ? number(d.opt("discount_amount")) : 0, details);
        orders.put(o.id, o);
        return ok().put("message", "Order placed").put("order_id", o.id)
                .put("order_total", money(o.total)).put("payment_status", o.paymentStatus);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** PaymentStatusChecking: GET order_id; payment_status "pending" (or "on-hold" after markOnHold). */
    private JSONObject orderStatus(String orderId) throws JSONException {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) return failed("No order " + orderId);
        return ok().put("order_id", o.id).put("payment_status", o.paymentStatus);
    }

    /** orderhistory.Async1: form user_id; the user's orders, newest first. */
    private JSONObject orderHistory(String userId) throws JSONException {
        if (userId == null || !users.containsKey(userId)) return failed("Unknown user");
        JSONArray arr = new JSONArray();
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId.equals(userId)) mine.add(0, o);
        for (Order o : mine) {
            arr.put(new JSONObject().put("order_id", o.id).put("order_date", o.date).put("order_total", money(o.total))
                    .put("payment_status", o.paymentStatus));
        }
        return ok().put("order", arr);
    }

    /** OrderhistoryDetailsTask (Jackson): form order_id; {product_found, product[...]} with the order's lines. */
    private JSONObject orderDetails(String orderId) throws JSONException {
        Order o = orderId == null ? null : orders.get(orderId);
        JSONArray arr = new JSONArray();
        if (o != null) {
            for (Line l : o.lines) {
                JSONObject p = product(l.itemId);
                JSONObject item = p == null ? new JSONObject().put("product_id", l.itemId) : flat(p);
                arr.put(item.put("qty", String.valueOf(l.qty)).put("line_total", money(l.lineTotal)));
            }
        }
        JSONObject r = new JSONObject().put("product_found", arr.length());
        if (o == null) r.put("message", "No order " + orderId);
        else r.put("order_id", o.id).put("payment_status", o.paymentStatus);
        return r.put("product", arr);
    }

    // ---- favourites --------------------------------------------------------------------------------

    /** FavAdd: favorite_data {customer_id, produt_id}; a second add answers "Already added". */
    private JSONObject addFavourite(JSONObject d) throws JSONException {
        User u = users.get(d.optString("customer_id"));
        String pid = d.optString("produt_id");
        if (u == null) return failed("Unknown user");
        if (product(pid) == null) return failed("Unknown product " + pid);
        if (u.favourites.contains(pid)) return failed("Already added");
        u.favourites.add(pid);
        return ok().put("message", "Added to favourites");
    }

    /** FavRemove: favorite_data {customer_id, produt_id}. */
    private JSONObject removeFavourite(JSONObject d) throws JSONException {
        User u = users.get(d.optString("customer_id"));
        if (u == null) return failed("Unknown user");
        if (!u.favourites.remove(d.optString("produt_id"))) return failed("Not in favourites");
        return ok().put("message", "Removed from favourites");
    }

    /** FavouritesDetailsTask (Jackson): form user_id; {product_found, product[...]} newest first. */
    private JSONObject favouritesList(String userId) throws JSONException {
        User u = userId == null ? null : users.get(userId);
        JSONArray arr = new JSONArray();
        if (u != null) {
            for (int i = u.favourites.size() - 1; i >= 0; i--) {
                JSONObject p = product(u.favourites.get(i));
                if (p != null) arr.put(flat(p));
            }
        }
        JSONObject r = new JSONObject().put("product_found", arr.length());
        if (u == null) r.put("message", "Unknown user");
        return r.put("product", arr);
    }

    // ---- catalogue ---------------------------------------------------------------------------------

    private JSONObject product(String sku) {
        for (JSONObject p : products) if (p.optString("sku").equals(sku)) return p;
        return null;
    }

    private static boolean published(JSONObject p) {
        return "publish".equalsIgnoreCase(p.optString("post_status"));
    }

    private List<JSONObject> publishedProducts() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : products) if (published(p)) list.add(p);
        return list;
    }

    private static JSONArray one(String v) {
        return new JSONArray().put(v == null ? "" : v);
    }

    /**
     * The shape the Jackson parsers read (Product_DeatilsTask, FavouritesDetailsTask,
     * OrderhistoryDetailsTask): flat strings and arrays of strings only, since they walk tokens.
     */
    private static JSONObject flat(JSONObject p) throws JSONException {
        JSONObject a = p.getJSONObject("product_attribute");
        String cat = p.getString("product_cat");
        return new JSONObject().put("product_id", p.getString("sku")).put("product_name", p.getString("post_title"))
                .put("produt_price", p.getString("regular_price"))
                .put("stock_status", p.optString("stock_status", "instock"))
                .put("product_stock", p.optString("product_stock", "0"))
                .put("product_image", p.getString("product_image"))
                .put("product_categry_name", one(cat))
                .put("product_categry_slug", one(cat.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-")))
                .put("packagingquantity", one(a.optString("pa_packagingquantity")))
                .put("packagingtypes", one(a.optString("pa_packagingtype")))
                .put("product_contents", one(a.optString("pa_contents")))
                .put("medicine_types", one(p.optString("medicine_type")))
                .put("product_types", one(a.optString("pa_producttype")))
                .put("manufacturer", one(a.optString("pa_manufacturer")))
                .put("overthecounter", one(p.optString("overthecounter")))
                .put("generic_name", one(a.optString("pa_generic")));
    }

    /** The shape DataHelper.updateSkuDetails / insertSkuDetails read (SyncService), also used by all-product. */
    private static JSONObject skuShape(JSONObject p) throws JSONException {
        JSONObject a = p.getJSONObject("product_attribute");
        JSONObject attr = new JSONObject();
        for (String k : new String[] {"pa_generic", "pa_strength", "pa_producttype", "pa_packagingquantity",
                "pa_packagingtype", "pa_manufacturer", "pa_contents"}) {
            attr.put(k, a.optString(k));
        }
        JSONObject r = new JSONObject().put("sku", p.getString("sku")).put("post_status", p.getString("post_status"))
                .put("modified", p.getString("modified"));
        for (String k : new String[] {"post_title", "post_name", "regular_price", "product_cat", "cat_orderid",
                "sku_item_id", "product_image"}) {
            r.put(k, p.getString(k));
        }
        return r.put("product_attribute", attr);
    }

    /** Product_DeatilsTask (Jackson): form product_id; the product's flat fields. */
    private JSONObject productDetails(String id) throws JSONException {
        JSONObject p = id == null ? null : product(id);
        if (p == null || !published(p)) return failed("No product found");
        return flat(p).put("status", "success");
    }

    /** ProductSyncTask: GET page (from 1); pages of published products, then a reply without "product". */
    private JSONObject allProducts(String pageText) throws JSONException {
        int page;
        try {
            page = Integer.parseInt(String.valueOf(pageText).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "page must be a number");
        }
        List<JSONObject> list = publishedProducts();
        list.sort(Comparator.comparing(p -> p.optString("sku")));
        int pages = (list.size() + ALL_PRODUCT_PAGE_SIZE - 1) / ALL_PRODUCT_PAGE_SIZE;
        JSONObject r = new JSONObject().put("page", page).put("total_pages", pages).put("product_found", list.size());
        if (page < 1 || page > pages) return r.put("message", "No more products");
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * ALL_PRODUCT_PAGE_SIZE; i < Math.min(list.size(), page * ALL_PRODUCT_PAGE_SIZE); i++) {
            arr.put(skuShape(list.get(i)));
        }
        return r.put("product", arr);
    }

    /** Neworder.Async1: GET s, page_value (from 1), post_count; published products whose title contains s. */
    private JSONObject search(String s, String pageText, String countText) throws JSONException {
        int page = Math.max(1, parseInt(pageText, 1)), count = Math.max(1, Math.min(100, parseInt(countText, 10)));
        String needle = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : publishedProducts()) {
            if (p.optString("post_title").toLowerCase(Locale.ROOT).contains(needle)) found.add(p);
        }
        found.sort(Comparator.comparing(p -> p.optString("post_title")));
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
            JSONObject p = found.get(i);
            arr.put(new JSONObject().put("product_id", p.getString("sku")).put("product_name", p.getString("post_title"))
                    .put("produt_price", p.getString("regular_price")).put("product_image", p.getString("product_image")));
        }
        JSONObject r = new JSONObject().put("product_found", found.size()).put("page_value", page).put("post_count", count);
        if (found.isEmpty()) r.put("message", "No product found");
        return r.put("product", arr);
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** DealsActivity: status "yes" and slide_data [{product_id, img_link}], or "no" without slides. */
    private JSONObject slides() throws JSONException {
        JSONArray src = catalogue.getJSONArray("deal_slides"), arr = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject s = src.getJSONObject(i);
            arr.put(new JSONObject().put("product_id", s.getString("product_id"))
                    .put("img_link", "http://deals.example/images/" + s.getString("image")));
        }
        if (arr.length() == 0) return new JSONObject().put("status", "no").put("message", "No deals today");
        return new JSONObject().put("status", "yes").put("slide_data", arr);
    }

    /**
     * SyncService: GET sync_date_time (yyyy-MM-dd HH:mm:ss); current_time, change_happend and in
     * product_info every product modified after that time (not-"publish" ones make the app delete them).
     */
    private JSONObject sync(String since) throws JSONException {
        LocalDateTime t;
        try {
            t = LocalDateTime.parse(String.valueOf(since).trim(), TIME);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "sync_date_time must look like yyyy-MM-dd HH:mm:ss");
        }
        JSONArray arr = new JSONArray();
        for (JSONObject p : products) {
            if (LocalDateTime.parse(p.getString("modified"), TIME).isAfter(t)) arr.put(skuShape(p));
        }
        return new JSONObject().put("current_time", LocalDateTime.now().format(TIME))
                .put("change_happend", arr.length() > 0 ? "yes" : "no").put("product_info", arr);
    }

    /** ServerUtilities.register: form regId, deviceId; recorded, answered 200. */
    private JSONObject pushRegister(Map<String, String> p) throws JSONException {
        String regId = p.get("regId");
        if (regId == null || regId.isEmpty()) throw new Fail(400, "Missing regId");
        Map<String, String> r = new LinkedHashMap<>();
        r.put("regId", regId);
        r.put("deviceId", p.getOrDefault("deviceId", ""));
        pushRegistrations.add(Collections.unmodifiableMap(r));
        return ok().put("message", "Registered");
    }
}
