// Stand-in for the SDK server's order and product endpoints: a product catalogue, orders kept in
// memory (pre-created, committed = paid, closed, game noticed), the order state answered
// RSA-encrypted with the backend's private key, and the player's bought products and paid total.
// A commit stands in for the channel's own confirmation that the order was paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PayBackend {
    static final class Order {
        String orderNo, playerId, productId, price, state = "created";
        boolean noticed;
    }

    private static final Map<String, JsonObject> products = new LinkedHashMap<>();
    static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger next = new AtomicInteger();

    static {
        product("gem_60", "6", "60 gems", "Gems x60");
        product("gem_300", "30", "300 gems", "Gems x300");
        product("month_card", "30", "30 days of daily gems", "Month card");
    }

    private static void product(String id, String price, String description, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", id);
        p.addProperty("price", price);
        p.addProperty("description", description);
        p.addProperty("productName", name);
        products.put(id, p);
    }

    static void register(BackendServer s) {
        s.on("/ms-order/sdk_/products/list", PayBackend::products);
        s.on("/ms-order/sdk_/order/pre/create/common", r -> create(r, false));
        s.on("/ms-order/sdk_/order/pre/create/product", r -> create(r, true));
        s.on("/ms-order/sdk_/order/commit", r -> setState(r, "paid"));
        s.on("/ms-order/sdk_/order/close", r -> setState(r, "closed"));
        s.on("/ms-order/sdk_/order/query/state", PayBackend::queryState);
        s.on("/ms-order/sdk_/order/notice/product", PayBackend::noticeProduct);
        s.on("/ms-order/sdk_/order/pay/limit", PayBackend::payLimit);
        s.on("/ms-order/sdk_/products/has/bought/product", r -> BackendServer.ok(bought(r.param("playerId")).contains(r.param("productId"))));
        s.on("/ms-feed/sdk_/feed/thirdParty/productHadPaid", r -> BackendServer.ok(bought(r.param("playerId")).contains(r.param("productId"))));
        s.on("/ms-order/sdk_/products/bought/unique/product/list", r -> BackendServer.ok(bought(r.param("playerId"))));
        s.on("/ms-pcsys/sdk_/payment/config/switch/matching", PayBackend::switchMatching);
    }

    private static String products(BackendServer.Request r) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject p : products.values()) list.add(p);
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(list.toString().getBytes(StandardCharsets.UTF_8))).toString(16);
        if (md5.equals(r.param("productsJsonMd5"))) return BackendServer.ok(null);
        JsonObject all = new JsonObject();
        all.addProperty("productsJsonMd5", md5);
        all.add("productList", list);
        return BackendServer.ok(all);
    }

    private static String create(BackendServer.Request r, boolean byProduct) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        Order o = new Order();
        o.playerId = str(body, "playerId");
        o.price = str(body, "pay_price");
        if (byProduct) {
            o.productId = JsonParser.parseString(str(body, "productList")).getAsJsonArray().get(0)
                    .getAsJsonObject().get("productId").getAsString();
            JsonObject p = products.get(o.productId);
            if (p == null) return BackendServer.fail(-15007, "unknown product " + o.productId);
            o.price = p.get("price").getAsString();
        }
        if (o.playerId == null || o.price == null || new BigDecimal(o.price).signum() <= 0) {
            return BackendServer.fail(-15008, "playerId and a positive pay_price are needed");
        }
        o.orderNo = "MS" + System.currentTimeMillis() + next.incrementAndGet();
        orders.put(o.orderNo, o);
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", o.orderNo);
        String payIdentify = str(body, "payIdentify");
        if (byProduct && payIdentify != null) {
            JsonObject channelProduct = new JsonObject();
            channelProduct.addProperty("channelProductId", payIdentify + "." + o.productId);
            JsonArray list = new JsonArray();
            list.add(channelProduct);
            data.addProperty("productResponseList", list.toString());
        }
        return BackendServer.ok(data);
    }

    private static String setState(BackendServer.Request r, String state) {
        Order o = orders.get(str(JsonParser.parseString(r.body).getAsJsonObject(), "orderNo"));
        if (o == null || !"created".equals(o.state)) return BackendServer.fail(-15010, "no open order");
        o.state = state;
        return BackendServer.ok(null);
    }

    /** Lists the queried orders that are paid; an unpaid or unknown order is left out. */
    private static String queryState(BackendServer.Request r) {
        JsonArray response = new JsonArray();
        for (JsonElement no : JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("orderNoList")) {
            Order o = orders.get(no.getAsString());
            if (o == null || !"paid".equals(o.state)) continue;
            JsonObject q = new JsonObject();
            q.addProperty("orderNo", o.orderNo);
            q.addProperty("success", 1);
            q.addProperty("noticeState", o.noticed ? 1 : 0);
            q.addProperty("playerId", o.playerId);
            response.add(q);
        }
        JsonObject result = new JsonObject();
        result.add("response", response);
        return BackendServer.ok(BackendServer.encryptWithPrivateKey(result.toString()));
    }

    private static String noticeProduct(BackendServer.Request r) {
        Order o = orders.get(str(JsonParser.parseString(r.body).getAsJsonObject(), "orderNo"));
        if (o == null || !"paid".equals(o.state)) return BackendServer.fail(-15010, "no paid order");
        o.noticed = true;
        return BackendServer.ok(null);
    }

    private static String payLimit(BackendServer.Request r) {
        String playerId = str(JsonParser.parseString(r.body).getAsJsonObject(), "playerId");
        BigDecimal paid = BigDecimal.ZERO;
        for (Order o : orders.values()) {
            if ("paid".equals(o.state) && o.playerId.equals(playerId)) paid = paid.add(new BigDecimal(o.price));
        }
        JsonObject data = new JsonObject();
        data.addProperty("playerId", playerId);
        data.addProperty("paidAmount", paid.toPlainString());
        return BackendServer.ok(data);
    }

    private static Set<String> bought(String playerId) {
        Set<String> ids = new LinkedHashSet<>();
        for (Order o : orders.values()) {
            if ("paid".equals(o.state) && o.productId != null && o.playerId.equals(playerId)) ids.add(o.productId);
        }
        return ids;
    }

    /** A product can be paid through the channel named by payIdentify when the catalogue holds it. */
    private static String switchMatching(BackendServer.Request r) {
        if (!products.containsKey(r.param("productId"))) return BackendServer.fail(-11007, "no payment for this product");
        JsonObject data = new JsonObject();
        data.addProperty("serviceIdentify", r.param("payIdentify"));
        data.addProperty("productId", r.param("productId"));
        return BackendServer.ok(data);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
