// Stand-in for the SDK servers behind account deletion, the dlog event log and its filter config,
// the mdata report service and the online config: in-memory state, answers made from the request.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class ReportBackend {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** 3x5 pixel digits, one row of three bits each, top row first. */
    private static final int[] DIGITS = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};

    /** Captcha id → its code, until used. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Phone → the SMS code last sent to it. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Deleted accounts: the phone of an SDK account, or "channel:<captcha id>". */
    public static final Set<String> deletedAccounts = ConcurrentHashMap.newKeySet();
    /** dlog events received, each with its seq_id. */
    public static final List<JsonObject> dlogEvents = new CopyOnWriteArrayList<>();
    /** dlog filters by game app key: {"logtype_filter":[...],"customevent_filter":[...]}. */
    public static final Map<String, JsonObject> dlogFilters = new ConcurrentHashMap<>();
    /** mdata reports received. */
    public static final List<JsonObject> mdataEvents = new CopyOnWriteArrayList<>();
    /** Open play sessions by id; heartbeats of other sessions are told to stop. */
    public static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** The published online config; null when none is published. */
    public static volatile JsonObject onlineConfig = defaultOnlineConfig();

    static void register(BackendServer s) {
        s.on("/ms-player/sdk_/player/logout/photoCode", r -> {
            String id = Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36);
            captchas.put(id, String.format("%04d", RANDOM.nextInt(10000)));
            return BackendServer.ok("http://" + host(r) + "/ms-player/sdk_/player/logout/photo/" + id + ".png");
        });
        s.onPrefix("/ms-player/sdk_/player/logout/photo/", r -> {
            String code = captchas.get(r.path.replaceAll(".*/|\\.png$", ""));
            return code == null ? null : png(code);
        });
        s.on("/ms-player/sdk_/sms/sendCodeNeedToken", r -> {
            String phone = r.param("phone");
            if (r.headers.get("Authorization") == null) return BackendServer.fail(10001, "please log in");
            if (phone == null || phone.isEmpty()) return BackendServer.fail(10002, "phone is empty");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes.put(phone, code);
            return BackendServer.ok(code);
        });
        s.on("/ms-player/sdk_/player/logout/channel", r -> {
            ChannelBackend.Player player = ChannelBackend.signedIn(r);
            if (player == null) return BackendServer.fail(10001, "please log in");
            String code = r.param("code");
            for (Map.Entry<String, String> e : captchas.entrySet()) {
                if (e.getValue().equals(code) && captchas.remove(e.getKey(), code)) {
                    deletedAccounts.add("channel:" + e.getKey());
                    player.deletionPending = true;
                    return BackendServer.ok(null);
                }
            }
            return BackendServer.fail(10003, "captcha is wrong");
        });
        s.on("/ms-player/sdk_/player/logout/ledou", r -> {
            ChannelBackend.Player player = ChannelBackend.signedIn(r);
            if (player == null) return BackendServer.fail(10001, "please log in");
            JsonObject b = JsonParser.parseString(r.body).getAsJsonObject();
            for (String k : new String[]{"idCard", "realName", "cardType", "phone", "verifyCode"}) {
                if (!b.has(k) || b.get(k).getAsString().isEmpty()) return BackendServer.fail(10002, k + " is empty");
            }
            String phone = b.get("phone").getAsString();
            if (!smsCodes.remove(phone, b.get("verifyCode").getAsString())) return BackendServer.fail(10004, "SMS code is wrong");
            deletedAccounts.add(phone);
            player.deletionPending = true;
            return BackendServer.ok(null);
        });

        // dlog: the report host is a bare domain, so uploads come to "/".
        s.on("/", r -> {
            if (!"POST".equals(r.method)) return null;
            JsonArray batch = JsonParser.parseString(r.body).getAsJsonArray();
            for (JsonElement e : batch) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("log_type") || !o.has("seq_id")) throw new IllegalArgumentException("event without log_type/seq_id");
                dlogEvents.add(o);
            }
            return BackendServer.ok(batch.size());
        });
        s.onPrefix("/prod/dlogsdk.config", r -> dlogConfig());
        s.onPrefix("/dev/dlogsdk.config", r -> dlogConfig());

        for (String env : new String[]{"/test-report", "/dev-report", "/sanbox-report"}) {
            s.on(env + "/sdk_/event/eventDataUpload", r -> report(JsonParser.parseString(r.body).getAsJsonObject()));
            s.on(env + "/sdk_/event/eventDataUploadBatch", r -> {
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) report(e.getAsJsonObject());
                return BackendServer.ok(null);
            });
        }

        s.on("/ms-pcsys/sdk_/config/online", r -> {
            JsonObject config = onlineConfig;
            if (config == null) return BackendServer.fail(20001, "no online config for app " + r.param("appId"));
            JsonObject data = new JsonObject();
            data.add("config", config);
            return BackendServer.ok(data);
        });
    }

    /** Keeps a report; a heartbeat or end of a session the server does not know gets 80010022. */
    private static String report(JsonObject o) {
        String event = o.has("eventId") ? o.get("eventId").getAsString() : "";
        String session = o.has("param") ? o.get("param").getAsString() : "";
        if (event.equals("session_start")) {
            sessions.add(session);
        } else if ((event.equals("heartbeat") && !sessions.contains(session)) || (event.equals("session_end") && !sessions.remove(session))) {
            return BackendServer.fail(80010022, "session closed, stop reporting");
        }
        mdataEvents.add(o);
        return BackendServer.ok(null);
    }

    private static String dlogConfig() {
        JsonArray config = new JsonArray();
        dlogFilters.forEach((key, filters) -> {
            JsonObject c = filters.deepCopy();
            c.addProperty("gameappkey", key);
            config.add(c);
        });
        JsonObject o = new JsonObject();
        o.add("config", config);
        return o.toString();
    }

    private static JsonObject defaultOnlineConfig() {
        JsonObject login = new JsonObject();
        for (String k : new String[]{"isUserCenterShowRealName", "isUserCenterShowPhoneBind", "isUserCenterShowSetPassword",
                "isUserCenterShowChangeAccount", "isQuickAccount", "isCancelAccount", "realNameAuth", "isDeviceLogin", "isAccountLogin"}) {
            login.addProperty(k, "1");
        }
        for (String k : new String[]{"isQuickLoginShowSafeTip", "isOneClickLogin", "isUserCenterShowUploadWechatInfo",
                "usageStatsEnable", "isTaptapUpdate"}) {
            login.addProperty(k, "0");
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("isAliPayH", "1");
        pay.addProperty("isAliPayAPP", "0");
        pay.addProperty("isWechatPayH", "1");
        pay.addProperty("isWechatPayAPP", "0");
        pay.addProperty("unPayApplet", "0");
        JsonObject compliance = new JsonObject();
        compliance.addProperty("notRealNameLimit", "1");
        compliance.addProperty("underAgeLimit", "1");
        compliance.addProperty("realNameContentConfiguration", "根据国家规定，游戏用户需要进行实名认证。");
        JsonObject service = new JsonObject();
        service.add("idsLogin", login);
        service.add("idsPayment", pay);
        service.add("idsCompliance", compliance);
        JsonObject config = new JsonObject();
        config.addProperty("trial", "0");
        config.add("serviceConfig", service);
        return config;
    }

    private static String host(BackendServer.Request r) {
        List<String> h = r.headers.get("Host");
        return h == null ? "localhost" : h.get(0);
    }

    /** The code drawn in black 3x5 digits, eight pixels a dot, on white. */
    private static byte[] png(String code) throws java.io.IOException {
        int dot = 8;
        BufferedImage img = new BufferedImage((code.length() * 4 + 1) * dot, 7 * dot, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < code.length(); i++) {
            int glyph = DIGITS[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) for (int col = 0; col < 3; col++) {
                if ((glyph >> ((4 - row) * 3 + (2 - col)) & 1) == 0) continue;
                for (int dx = 0; dx < dot; dx++) for (int dy = 0; dy < dot; dy++) {
                    img.setRGB(((i * 4 + 1) + col) * dot + dx, (row + 1) * dot + dy, 0x000000);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
