package com.brivivia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the BTGo channel backend: one HTTP server on loopback, its state in memory, seeded
 * from stubs/backend-seed.json. It signs in a guest account per device ("switch" makes another),
 * issues and checks tokens, serves the SDK config and the pay data (amount = money less the chosen
 * coupon and the subsidy; the coupons whose threshold the money reaches) and keeps the role and
 * statistics reports. Requests are JSON; answers are {"code": 0 or 1, "msg", "data"}.
 */
public class BackendServer {

    public static final List<JSONObject> roleReports = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<Integer> statEvents = Collections.synchronizedList(new ArrayList<Integer>());

    private static final Map<String, JSONObject> accountsByToken = new HashMap<>();
    private static HttpServer server;
    private static JSONObject seed;
    private static int nextUserId = 10001;

    /**
     * Starts once per process on the port of url (the SDK's "btgo_server_url").
     */
    public static synchronized void start(String url) throws Exception {
        if (server != null) {
            return;
        }
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), StandardCharsets.UTF_8));
        URL address = new URL(url);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    private static void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/logo.png")) {
            body = Files.readAllBytes(Paths.get("stubs/logo.png"));
            type = "image/png";
        } else if (path.equals("/recharge")) {
            body = "<html><body><h3>充值</h3></body></html>".getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            JSONObject resp = new JSONObject();
            try {
                resp.put("data", answer(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), base));
                resp.put("code", 0);
            } catch (IllegalArgumentException refused) {
                resp.put("code", 1);
                resp.put("msg", refused.getMessage());
            }
            body = resp.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject answer(String path, JSONObject req, String base) throws Exception {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/sdk/config":
                JSONObject app = seed.getJSONObject("app");
                if (req.optInt("appId") != app.getInt("appId") || !app.getString("appKey").equals(req.optString("appKey"))) {
                    throw new IllegalArgumentException("appId或appKey错误");
                }
                JSONObject channel = new JSONObject(seed.getJSONObject("channel").toString());
                channel.put("logoUrl", base + "/logo.png");
                channel.put("rechargeUrl", base + "/recharge");
                return data.put("channel", channel).put("other", seed.getJSONObject("other"));
            case "/user/login":
                return signIn(req.getString("deviceId"), req.optBoolean("switchAccount"));
            case "/user/verify":
                JSONObject account = accountsByToken.get(req.optString("token"));
                if (account == null || !account.getString("userId").equals(req.optString("uid"))) {
                    throw new IllegalArgumentException("token校验失败");
                }
                return data.put("userId", account.getString("userId")).put("token", req.getString("token"));
            case "/pay/init":
                int money = req.getInt("money");
                JSONObject offer = new JSONObject(seed.getJSONObject("subsidy").toString());
                offer.put("minPayAmount", money);
                return data.put("subsidyConfig", offer)
                        .put("couponCount", coupons(money).length())
                        .put("couponSupported", seed.getBoolean("couponSupported"))
                        .put("couponUnsupportedText", seed.getString("couponUnsupportedText"))
                        .put("balance", user(req).getJSONObject("balance"));
            case "/pay/amount":
                user(req);
                return data.put("subsidyConfig", amount(req.getInt("money"), req.optString("coupon"), req.optInt("isUseSubsidy")));
            case "/pay/coupons":
                user(req);
                return data.put("coupons", coupons(req.getInt("money")));
            case "/role/report":
                roleReports.add(req);
                return data;
            case "/stat/report":
                statEvents.add(req.getInt("event"));
                return data;
            default:
                throw new IllegalArgumentException("未知接口：" + path);
        }
    }

    /**
     * The device's newest account, a new one when it has none or a switch is asked for.
     */
    private static JSONObject signIn(String deviceId, boolean switchAccount) throws Exception {
        JSONObject account = null;
        for (JSONObject known : accountsByToken.values()) {
            if (known.getString("deviceId").equals(deviceId)
                    && (account == null || known.getInt("userId") > account.getInt("userId"))) {
                account = known;
            }
        }
        if (account == null || switchAccount) {
            String userId = String.valueOf(nextUserId++);
            account = new JSONObject().put("deviceId", deviceId).put("userId", userId).put("userName", "游客" + userId)
                    .put("balance", new JSONObject(seed.getJSONObject("balance").toString()));
        }
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        return new JSONObject(account.toString()).put("token", token);
    }

    private static JSONObject user(JSONObject req) {
        JSONObject account = accountsByToken.get(req.optString("token"));
        if (account == null) {
            throw new IllegalArgumentException("请先登录");
        }
        return account;
    }

    private static JSONArray coupons(int money) throws Exception {
        JSONArray fit = new JSONArray();
        JSONArray all = seed.getJSONArray("coupons");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("threshold") * 100 <= money) {
                fit.put(all.getJSONObject(i));
            }
        }
        return fit;
    }

    private static JSONObject amount(int money, String couponId, int useSubsidy) throws Exception {
        int amount = money;
        JSONArray fit = coupons(money);
        for (int i = 0; i < fit.length(); i++) {
            if (fit.getJSONObject(i).getString("id").equals(couponId)) {
                amount -= fit.getJSONObject(i).getInt("discount") * 100;
            }
        }
        String note = "";
        if (useSubsidy == 1) {
            JSONObject subsidy = seed.getJSONObject("subsidy");
            amount -= subsidy.getInt("amount");
            note = subsidy.getString("title") + "已减" + subsidy.getInt("amount") / 100.0 + "元";
        }
        return new JSONObject().put("minPayAmount", Math.max(amount, 0)).put("note", note);
    }
}
