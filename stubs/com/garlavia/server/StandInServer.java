/*
 * A plain stand-in for the SDK's backend, for tests and the example; not the real service.
 * It speaks the protocol in the project's brief (signed JSON envelope, {"result","resultCode","data"}
 * answers), reads its apps, config, offers, products, codes, ranking and pending notification from
 * stubs/data/standin-server.json, and keeps per-uid and per-device state in memory.
 * Written from this project's callers, never from the real service.
 */
package com.garlavia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    private static final String DATA_FILE = "standin-server.json";
    private static final String LOGO_FILE = "offer_logo.png";
    /** Device user fields DeviceUser sends and reads back. */
    private static final String[] DEVICE_USER_FIELDS = {"facebook_id", "facebook_name", "facebook_email",
            "facebook_gender", "google_id", "google_name", "google_email"};

    /** What the server keeps for one uid. */
    private static class User {
        int coins = 0;
        int purchases = 0;
        final Map<Integer, String> status = new HashMap<Integer, String>();
        /** Prizes waiting to be collected (rewarded video, Facebook invite). */
        final Map<Integer, Integer> waiting = new HashMap<Integer, Integer>();
        /** Unix second at which an offer's cooldown ends (retention, Facebook invite). */
        final Map<Integer, Long> cooldownEnd = new HashMap<Integer, Long>();
        final Set<String> usedCodes = new HashSet<String>();
        /** Subscription product id -> unix second it expires. */
        final Map<String, Long> subscriptions = new HashMap<String, Long>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject data;
    private final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, JSONObject> deviceUsers = new HashMap<String, JSONObject>();
    /** "device|uid" -> current heartbeat session id. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Set<String> orderIds = new HashSet<String>();
    /** Offer id -> completions by every uid since start/reset (added to complete_count). */
    private final Map<Integer, Integer> completions = new HashMap<Integer, Integer>();
    /** Devices that have already fetched the pending notification. */
    private final Set<String> notifiedDevices = new HashSet<String>();
    private int sessionSeq = 0;
    private volatile boolean failing = false;

    private StandInServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(readAll(resource(DATA_FILE)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/api", this::serveApi);
        http.createContext("/logo.png", this::serveLogo);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException | JSONException e) {
            throw new UncheckedIOException(new IOException("Stand-in server cannot start", e));
        }
    }

    /**
     * Runs the server on args[0] or 8765 until the process ends. Run it on the test class path
     * (target/classes and target/test-classes, which hold stubs/data, plus the android-all jar for
     * org.json); it adds no dependency of its own.
     */
    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in backend listening at " + server.getUrl());
    }

    public String getUrl() {
        return base() + "/api";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Per-uid and per-device state back to the data file; the request log is cleared too. */
    public synchronized void reset() {
        received.clear();
        users.clear();
        deviceUsers.clear();
        sessions.clear();
        orderIds.clear();
        completions.clear();
        notifiedDevices.clear();
        failing = false;
    }

    /** Payloads received for an action (signature checked), oldest first. */
    public synchronized List<JSONObject> requests(String action) {
        List<JSONObject> list = received.get(action);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /** While true every /api answer is HTTP 500 with a plain-text body (requests are still logged). */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    //----------------------------------------
    // HTTP
    //----------------------------------------

    private void serveApi(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            answer = answer(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("StandInServer bad request: " + e);
            answer = fail("bad_request");
        }
        if (failing) {
            send(ex, 500, "text/plain; charset=utf-8", "stand-in server failing".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveLogo(HttpExchange ex) throws IOException {
        send(ex, 200, "image/png", readAll(resource(LOGO_FILE)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Checks the envelope and signature, logs the payload, then answers it (unless failing). */
    private synchronized JSONObject answer(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String payloadText = request.getString("payload");
        JSONObject payload = new JSONObject(payloadText);
        JSONObject app = findApp(payload.optString("app_key"));
        if (app == null) {
            return fail("unknown_app");
        }
        if (!MessageDigest.isEqual(sign(payloadText, app.getString("secret")).getBytes(StandardCharsets.UTF_8),
                request.optString("sign").getBytes(StandardCharsets.UTF_8))) {
            return fail("bad_sign");
        }
        String action = payload.optString("action");
        List<JSONObject> list = received.get(action);
        if (list == null) {
            received.put(action, list = new ArrayList<JSONObject>());
        }
        list.add(payload);
        if (failing) {
            return fail("failing");
        }
        JSONObject params = payload.optJSONObject("params");
        return dispatch(action, params == null ? new JSONObject() : params,
                payload.optString("uid"), payload.optString("device_id"));
    }

    static String sign(String payload, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    //----------------------------------------
    // Actions
    //----------------------------------------

    private JSONObject dispatch(String action, JSONObject p, String uid, String device) throws JSONException {
        User u = user(uid);
        switch (action) {
            case "device_report":
            case "exception_log":
            case "referrer_log":
            case "ad_show":
            case "share_log":
            case "notification_log":
            case "cm_register":
                System.out.println("StandInServer " + action + " uid=" + uid + " device=" + device + " " + p);
                return ok(new JSONObject());
            case "config_get":
                return ok(new JSONObject(data.getJSONObject("config").toString()));
            case "config_user_get":
                // A paying user is not shown ads.
                return ok(new JSONObject().put("purchase_count", u.purchases)
                        .put("should_show_ad", u.purchases == 0 ? "true" : "false"));
            case "offerwall_list":
                return offerList(u);
            case "offerwall_download_get":
                return info("download", p.opt("wall_id"), u);
            case "offerwall_download_accept":
                return accept(findOffer("download", p.opt("wall_id")), u);
            case "offerwall_download_redeem":
                return redeemAccepted(findOffer("download", p.opt("wall_id")), u);
            case "offerwall_rate_get":
                return info("rate", null, u);
            case "offerwall_rate_accept":
                return accept(findOffer("rate", null), u);
            case "offerwall_rate_redeem":
                return redeemAccepted(findOffer("rate", null), u);
            case "offerwall_rewarded_video_ad_get":
                return info("rewarded_video_ad", null, u);
            case "offerwall_rewarded_video_ad_complete":
                return addWaiting(findOffer("rewarded_video_ad", null), "video_prize", u);
            case "offerwall_rewarded_video_ad_redeem":
                return collectWaiting(findOffer("rewarded_video_ad", null), u);
            case "offerwall_code_redeem_get":
                return info("code_redeem", null, u);
            case "offerwall_code_redeem":
                return redeemCode(p.optString("code").trim(), u);
            case "offerwall_facebook_invite_friend_get":
                return info("facebook_invite_friend", null, u);
            case "offerwall_facebook_invite_friend_complete":
                return addWaiting(findOffer("facebook_invite_friend", null), "invite_prize", u);
            case "offerwall_facebook_invite_friend_redeem":
                return collectWaiting(findOffer("facebook_invite_friend", null), u);
            case "offerwall_retention_get":
                return info("retention", p.opt("retention_id"), u);
            case "offerwall_retention_redeem":
                return redeemRetention(findOffer("retention", p.opt("retention_id")), u);
            case "offerwall_like_page_get":
                return info("like_page", p.opt("like_page_id"), u);
            case "offerwall_like_page_redeem":
                return redeemLikePage(findOffer("like_page", p.opt("like_page_id")), u);
            case "offerwall_contribution_get":
                return contribution(u);
            case "heartbeat_beat":
                return heartbeat(device + "|" + uid, p.optString("session_id"));
            case "device_user_info_get":
                return ok(new JSONObject(deviceUser(device).toString()));
            case "device_user_info_update":
                for (String field : DEVICE_USER_FIELDS) {
                    if (p.has(field)) {
                        deviceUser(device).put(field, p.getString(field));
                    }
                }
                return ok(new JSONObject(deviceUser(device).toString()));
            case "purchase_complete":
                return purchase(p, u);
            case "purchase_subscription_status":
                return subscriptionStatus(p.optString("product_ids"), u);
            case "notification_get":
                return notification(device);
            default:
                return fail("unknown_action");
        }
    }

    private JSONObject offerList(User u) throws JSONException {
        JSONArray wall = new JSONArray();
        JSONArray offers = data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            wall.put(view(offers.getJSONObject(i), u));
        }
        return ok(new JSONObject().put("wall", wall));
    }

    /** X_get: {X_info: the offer as this uid sees it}. */
    private JSONObject info(String type, Object id, User u) throws JSONException {
        JSONObject offer = findOffer(type, id);
        String key = type + "_info";
        if (offer == null) {
            return fail("offer_not_exists", new JSONObject().put(key, new JSONObject()));
        }
        return ok(new JSONObject().put(key, view(offer, u)));
    }

    private JSONObject accept(JSONObject offer, User u) throws JSONException {
        if (offer == null) {
            return fail("offer_not_exists");
        }
        if ("complete".equals(status(offer, u))) {
            return fail("already_complete");
        }
        u.status.put(offer.getInt("id"), "accept");
        return ok(new JSONObject());
    }

    /** Download and rate: the prize only after accept; then the offer is complete. */
    private JSONObject redeemAccepted(JSONObject offer, User u) throws JSONException {
        if (offer == null) {
            return fail("offer_not_exists");
        }
        if (!"accept".equals(status(offer, u))) {
            return fail("not_accepted");
        }
        u.status.put(offer.getInt("id"), "complete");
        return grant(u, offer.getInt("id"), offer.getInt("prize"));
    }

    /**
     * Rewarded video watched / Facebook invite sent: the data file's per-action prize is added to
     * the prize waiting. An invite also starts the share cooldown and is refused while it runs.
     */
    private JSONObject addWaiting(JSONObject offer, String prizeKey, User u) throws JSONException {
        if (offer == null) {
            return fail("offer_not_exists");
        }
        int id = offer.getInt("id");
        boolean invite = offer.has("rewarded_share_cd");
        if (invite && !"redeem".equals(status(offer, u)) && cooldownLeft(u, id) > 0) {
            return fail("cooldown");
        }
        int prize = waiting(u, id) + offer.getInt(prizeKey);
        u.waiting.put(id, prize);
        if (invite) {
            u.status.put(id, "redeem");
            u.cooldownEnd.put(id, now() + offer.getInt("rewarded_share_cd"));
        }
        return ok(new JSONObject().put("prize", prize));
    }

    private JSONObject collectWaiting(JSONObject offer, User u) throws JSONException {
        if (offer == null) {
            return fail("offer_not_exists");
        }
        int id = offer.getInt("id");
        int prize = waiting(u, id);
        if (prize <= 0) {
            return fail("no_prize");
        }
        u.waiting.put(id, 0);
        if (offer.has("rewarded_share_cd")) {
            u.status.put(id, "available");
        }
        return grant(u, id, prize);
    }

    private JSONObject redeemCode(String code, User u) throws JSONException {
        JSONArray codes = data.getJSONArray("redeem_codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject entry = codes.getJSONObject(i);
            if (entry.getString("code").equalsIgnoreCase(code)) {
                if (!u.usedCodes.add(entry.getString("code"))) {
                    return fail("code_used");
                }
                JSONObject offer = findOffer("code_redeem", null);
                return grant(u, offer == null ? 0 : offer.getInt("id"), entry.getInt("prize"));
            }
        }
        return fail("invalid_code");
    }

    /** Retention: the prize again each time its cooldown ("cd" seconds) has passed. */
    private JSONObject redeemRetention(JSONObject offer, User u) throws JSONException {
        if (offer == null) {
            return fail("offer_not_exists");
        }
        int id = offer.getInt("id");
        if (cooldownLeft(u, id) > 0) {
            return fail("cooldown");
        }
        u.cooldownEnd.put(id, now() + offer.getInt("cd"));
        return grant(u, id, offer.getInt("prize"));
    }

    private JSONObject redeemLikePage(JSONObject offer, User u) throws JSONException {
        if (offer == null) {
            return fail("offer_not_exists");
        }
        if ("complete".equals(status(offer, u))) {
            return fail("already_redeemed");
        }
        u.status.put(offer.getInt("id"), "complete");
        return grant(u, offer.getInt("id"), offer.getInt("prize"));
    }

    /** The data file's ranking, best first; this uid's contribution is the coins it was granted. */
    private JSONObject contribution(User u) throws JSONException {
        JSONArray source = data.getJSONArray("ranking");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < source.length(); i++) {
            rows.add(source.getJSONObject(i));
        }
        rows.sort((a, b) -> b.optInt("contribution") - a.optInt("contribution"));
        JSONArray ranking = new JSONArray();
        int myRank = 1;
        for (int i = 0; i < rows.size(); i++) {
            int value = rows.get(i).getInt("contribution");
            ranking.put(new JSONObject().put("rank", i + 1).put("name", rows.get(i).getString("name"))
                    .put("contribution", value));
            if (value > u.coins) {
                myRank++;
            }
        }
        return ok(new JSONObject().put("ranking", ranking).put("my_rank", myRank).put("my_contribution", u.coins));
    }

    /** The session id sent is kept while it is this device and uid's current one; else a new one. */
    private JSONObject heartbeat(String key, String sessionId) throws JSONException {
        String current = sessions.get(key);
        if (current == null || !current.equals(sessionId)) {
            current = "session-" + (++sessionSeq) + "-" + Long.toHexString(System.nanoTime());
            sessions.put(key, current);
        }
        return ok(new JSONObject().put("session_id", current));
    }

    /** billing_payload is the store's purchase JSON (productId, orderId or purchaseToken). */
    private JSONObject purchase(JSONObject p, User u) throws JSONException {
        JSONObject payload;
        try {
            payload = new JSONObject(p.optString("billing_payload"));
        } catch (JSONException e) {
            return fail("bad_payload");
        }
        String productId = payload.optString("productId");
        String orderId = payload.optString("orderId", payload.optString("purchaseToken"));
        JSONObject product = findProduct(productId);
        if (product == null) {
            return fail("unknown_product");
        }
        if (orderId.isEmpty()) {
            return fail("bad_payload");
        }
        if (!orderIds.add(orderId)) {
            return fail("order_used");
        }
        u.purchases++;
        if ("subs".equals(product.optString("type"))) {
            u.subscriptions.put(productId, now() + data.optLong("subscription_seconds", 30 * 86400));
        }
        double price = Double.parseDouble(product.optString("price_amount_micros", "0")) / 1000000.0;
        return ok(new JSONObject().put("price", price).put("name", product.getString("title"))
                .put("order_id", orderId).put("product_id", productId).put("purchase_count", u.purchases));
    }

    private JSONObject subscriptionStatus(String productIds, User u) throws JSONException {
        JSONObject infos = new JSONObject();
        for (String id : productIds.split(",")) {
            if (!id.trim().isEmpty()) {
                Long expires = u.subscriptions.get(id.trim());
                long left = expires == null ? 0 : Math.max(0, expires - now());
                infos.put(id.trim(), new JSONObject().put("is_active", left > 0).put("seconds_to_expiration", left));
            }
        }
        return ok(new JSONObject().put("infos", infos));
    }

    /** The data file's notification, once per device; its "data" goes out as a JSON string. */
    private JSONObject notification(String device) throws JSONException {
        if (!notifiedDevices.add(device)) {
            return fail("no_notification");
        }
        JSONObject n = data.getJSONObject("notification");
        return ok(new JSONObject().put("action", n.getString("action"))
                .put("data", n.getJSONObject("data").toString()));
    }

    //----------------------------------------
    // State helpers
    //----------------------------------------

    /** The offer with this uid's status, waiting prize, cooldowns left, counts and absolute URLs. */
    private JSONObject view(JSONObject offer, User u) throws JSONException {
        JSONObject v = new JSONObject(offer.toString());
        int id = offer.getInt("id");
        v.put("status", status(offer, u));
        Integer done = completions.get(id);
        v.put("complete_count", offer.getInt("complete_count") + (done == null ? 0 : done));
        if (v.has("video_prize") || v.has("invite_prize")) {
            v.put("prize", waiting(u, id));
            v.remove("video_prize");
            v.remove("invite_prize");
        }
        if (v.has("cd")) {
            v.put("cd", cooldownLeft(u, id));
        }
        if (v.has("rewarded_share_cd")) {
            v.put("rewarded_share_cd", cooldownLeft(u, id));
        }
        for (String key : new String[]{"logo_url", "preview_image_url"}) {
            if (v.optString(key).startsWith("/")) {
                v.put(key, base() + v.getString(key));
            }
        }
        return v;
    }

    private JSONObject grant(User u, int offerId, int prize) throws JSONException {
        u.coins += prize;
        Integer done = completions.get(offerId);
        completions.put(offerId, done == null ? 1 : done + 1);
        return ok(new JSONObject().put("prize", prize));
    }

    private String status(JSONObject offer, User u) throws JSONException {
        String s = u.status.get(offer.getInt("id"));
        return s == null ? offer.getString("status") : s;
    }

    private int waiting(User u, int id) {
        Integer w = u.waiting.get(id);
        return w == null ? 0 : w;
    }

    private int cooldownLeft(User u, int id) {
        Long end = u.cooldownEnd.get(id);
        return end == null ? 0 : (int) Math.max(0, end - now());
    }

    private User user(String uid) {
        User u = users.get(uid);
        if (u == null) {
            users.put(uid, u = new User());
        }
        return u;
    }

    private JSONObject deviceUser(String device) {
        JSONObject d = deviceUsers.get(device);
        if (d == null) {
            deviceUsers.put(device, d = new JSONObject());
        }
        return d;
    }

    /** The first offer of this type, with this id when one is given (ids compare as text). */
    private JSONObject findOffer(String type, Object id) throws JSONException {
        JSONArray offers = data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            if (o.getString("type").equals(type) && (id == null || o.getString("id").equals(String.valueOf(id)))) {
                return o;
            }
        }
        return null;
    }

    private JSONObject findProduct(String productId) throws JSONException {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject findApp(String appKey) throws JSONException {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("app_key").equals(appKey)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    //----------------------------------------
    // Small utilities
    //----------------------------------------

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", true).put("resultCode", "ok").put("data", data);
    }

    private static JSONObject fail(String code) {
        return fail(code, new JSONObject());
    }

    private static JSONObject fail(String code, JSONObject data) {
        try {
            return new JSONObject().put("result", false).put("resultCode", code).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " is not on the class path");
        }
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
