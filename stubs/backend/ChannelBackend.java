// Endpoints of the backend stand-in for sign-in: channel and guest login, session info, the
// real-name state of channel users and the players of a device. Players and tokens live in memory,
// keyed by the channel (or guest) uid.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ChannelBackend {
    /** The game this server serves (appId in msldConfig.json). */
    private static final long GAME_ID = 100001;

    /** A player as the server keeps it; realNameFlag 1 = verified, playerFlag 2 = this sign-in cancelled a deletion. */
    public static final class Player {
        final String playerId, uid, loginType;
        String deviceId;
        public String pi = "";
        public int realNameFlag, minors, age, playerFlag;
        boolean isNew = true, deletionPending;
        long loginTime;

        Player(String playerId, String uid, String loginType) {
            this.playerId = playerId; this.uid = uid; this.loginType = loginType;
        }
    }

    public static final Map<String, Player> byUid = new ConcurrentHashMap<>();
    static final Map<String, Player> byToken = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(10000);

    public static void register(BackendServer s) {
        s.on("/ms-player/sdk_/player/channel/login", ChannelBackend::login);
        s.on("/ms-player/sdk_/player/channel/gs/login", ChannelBackend::login);
        s.on("/ms-player/sdk_/player/session/info", ChannelBackend::session);
        s.on("/ms-player/sdk_/player/channel/certification", ChannelBackend::certification);
        s.on("/ms-player/sdk_/player/pre/getPhonePlayers", ChannelBackend::devicePlayers);
        s.on("/ms-player/sdk_/player/flag/modify", r -> {
            Player p = signedIn(r);
            if (p == null) return BackendServer.fail(10010003, "token expired");
            p.playerFlag = 0;
            return BackendServer.ok(null);
        });
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** {"loginType", "custom":{"uid", ["deviceId"]}} → tokens; the player is made on first login. */
    private static Object login(BackendServer.Request r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonObject custom = body.getAsJsonObject("custom");
        String uid = text(custom, "uid");
        if (uid == null || uid.isEmpty()) return BackendServer.fail(10010001, "missing channel account");
        Player p = byUid.get(uid);
        if (p == null) {
            p = new Player(String.valueOf(ids.incrementAndGet()), uid, text(body, "loginType"));
            p.deviceId = text(custom, "deviceId");
            byUid.put(uid, p);
        } else {
            p.isNew = false;
        }
        p.loginTime = System.currentTimeMillis();
        // a sign-in cancels a pending deletion, and its session tells the player so
        p.playerFlag = p.deletionPending ? 2 : 0;
        p.deletionPending = false;
        String token = UUID.randomUUID().toString();
        byToken.put(token, p);
        return BackendServer.ok(map("accessToken", token, "refreshToken", UUID.randomUUID().toString(), "tokenType", "Bearer"));
    }

    /** The player whose token the request's Authorization header carries, or null. */
    static Player signedIn(BackendServer.Request r) {
        List<String> auth = r.headers.get("Authorization");
        return auth == null ? null : byToken.get(auth.get(0).replaceFirst(".* ", ""));
    }

    private static Object session(BackendServer.Request r) {
        String token = r.param("token");
        Player p = token == null ? null : byToken.get(token);
        if (p == null) return BackendServer.fail(10010003, "token expired");
        boolean verified = p.realNameFlag == 1;
        return BackendServer.ok(map("phone", "", "nickName", "玩家" + p.playerId, "realName", verified ? "实名用户" : "",
                "idCard", verified ? "on file" : "", "currentLoginType", p.loginType,
                "account", map("userId", "u" + p.playerId, "phone", "", "hasPassword", 0, "isVisitor", "GUEST".equals(p.loginType) ? 1 : 0),
                "player", map("playerId", p.playerId, "phone", "", "playerFlag", p.playerFlag, "oldDeviceId", p.deviceId,
                        "pi", p.pi, "realNameFlag", p.realNameFlag, "isNewComer", p.isNew ? 1 : 0, "minors", p.minors,
                        "image", "", "loginTime", p.loginTime, "age", p.age, "openId", p.uid, "unionid", ""),
                "session", map("openId", "open" + p.playerId, "sessionId", token),
                "game", map("id", GAME_ID)));
    }

    /** {"params":{"uid"}} → the channel user's real-name state. */
    private static Object certification(BackendServer.Request r) {
        Player p = byUid.get(String.valueOf(text(JsonParser.parseString(r.body).getAsJsonObject().getAsJsonObject("params"), "uid")));
        if (p == null) return BackendServer.fail(10010004, "player not found");
        return BackendServer.ok(map("realNameFlag", String.valueOf(p.realNameFlag), "minors", String.valueOf(p.minors),
                "age", String.valueOf(p.age), "pi", p.pi));
    }

    private static Object devicePlayers(BackendServer.Request r) {
        List<Object> list = new ArrayList<>();
        for (Player p : byUid.values()) {
            if (p.deviceId != null && p.deviceId.equals(r.param("deviceId"))) list.add(map("playerId", p.playerId, "nickName", "玩家" + p.playerId));
        }
        return BackendServer.ok(list);
    }
}
