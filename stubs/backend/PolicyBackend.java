// Endpoints of the backend stand-in for the anti-addiction and privacy rules: play time left and
// payment limits by the player's real-name state and age, real-name certification, the risk check,
// SMS codes, phone (three-factor) verification, guardian authorisation, the privacy texts and the
// privacy pop flag. The player is the one whose token the request carries (ChannelBackend).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PolicyBackend {
    /** The server's time; every rule reads it. */
    public static Clock clock = Clock.systemDefaultZone();
    /** Play time of a visitor (not verified), in all; of a minor, per day. */
    static final long VISITOR_SECONDS = 3600, MINOR_SECONDS_PER_DAY = 5400;
    /** Curfew of minors: from 22:00 to 08:00. */
    static final int CURFEW_FROM = 22, CURFEW_TO = 8;

    /** What this server keeps of a player beyond its account. */
    static final class State {
        long played, lastSeen;
        LocalDate day;
        String phone;
        boolean guardian, popShown;
    }

    private static final Map<String, State> states = new ConcurrentHashMap<>();
    /** Sent SMS codes by phone, with the time they expire. */
    private static final Map<String, long[]> codes = new ConcurrentHashMap<>();
    /** Verified phones and the identity (pi) each belongs to. */
    private static final Map<String, String> phoneOwners = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void register(BackendServer s) {
        String p = "/ms-policy/sdk_";
        s.on(p + "/antiAddiction/remainTime", r -> withPlayer(r, PolicyBackend::remainTime));
        s.on(p + "/antiAddiction/remainAmount", r -> withPlayer(r, PolicyBackend::remainAmount));
        s.on(p + "/realName/certification", r -> withPlayer(r, PolicyBackend::certification));
        s.on(p + "/risk/status", r -> withPlayer(r, PolicyBackend::risk));
        s.on(p + "/sms/send", PolicyBackend::sendCode);
        s.on(p + "/sms/check", r -> codeMatches(r.param("phone"), r.param("code"), false) ? BackendServer.ok(null) : wrongCode());
        s.on(p + "/threeFactors/verification", r -> withPlayer(r, PolicyBackend::threeFactors));
        s.on(p + "/guardian/authorization", r -> withPlayer(r, PolicyBackend::guardian));
        s.on(p + "/privacy/right", r -> BackendServer.ok(map("value", Arrays.asList(
                map("show", 1, "title", "查阅与复制", "context", "您可以在用户中心查阅并复制您的账号信息与实名信息。"),
                map("show", 1, "title", "更正与删除", "context", "您可以联系客服更正或删除不准确的个人信息。"),
                map("show", 1, "title", "注销账号", "context", "您可以在用户中心申请注销账号，注销后个人信息将被删除。"),
                map("show", 0, "title", "个性化推荐", "context", "本游戏未使用个性化推荐。")))));
        s.on(p + "/privacy/thirdInfoShare", r -> BackendServer.ok(map("type", "thirdInfoShareDesc", "value", List.of(map("context",
                "<p><b>支付服务</b>：订单号、金额，用于完成充值。</p><p><b>渠道登录服务</b>：设备标识、账号标识，用于登录。</p>")))));
        s.on(p + "/privacy/personalInfo", r -> BackendServer.ok(map("value", List.of(map("context",
                "<p><b>设备信息</b>：设备型号、系统版本、设备标识，用于登录与安全风控。</p><p><b>实名信息</b>：姓名、身份证号，用于防沉迷。</p>")))));
        s.on(p + "/privacy/personalAccess", r -> BackendServer.ok(map("value", List.of(map("context",
                "<p><b>网络</b>：连接游戏服务器。</p><p><b>存储</b>：保存游戏资源与进度。</p>")))));
        s.on(p + "/privacy/popFlag", r -> withPlayer(r, (q, player, st) -> {
            String flag = st.popShown ? "0" : "1";
            st.popShown = true;
            return BackendServer.ok(flag);
        }));
    }

    interface PlayerHandler {
        Object handle(BackendServer.Request r, ChannelBackend.Player p, State s) throws Exception;
    }

    /** The player of the request's token ("Authorization: <type> <token>"), else a token error. */
    private static Object withPlayer(BackendServer.Request r, PlayerHandler h) throws Exception {
        List<String> auth = r.headers.get("Authorization");
        String header = auth == null || auth.isEmpty() ? "" : auth.get(0).trim();
        ChannelBackend.Player p = ChannelBackend.byToken.get(header.substring(header.lastIndexOf(' ') + 1));
        if (p == null) return BackendServer.fail(10010003, "token expired");
        return h.handle(r, p, states.computeIfAbsent(p.playerId, k -> new State()));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JsonObject body(BackendServer.Request r) {
        return JsonParser.parseString(r.body).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long now() {
        return clock.millis();
    }

    /**
     * Source 4 starts a session (login or resume), other sources continue it and count the time
     * since the last answer as played. Adults have no limit (-1); minors are stopped in the curfew
     * and after their daily time; visitors after their time in all.
     */
    private static Object remainTime(BackendServer.Request r, ChannelBackend.Player p, State s) {
        LocalDateTime time = LocalDateTime.now(clock);
        if (!"4".equals(r.param("source")) && s.lastSeen > 0) s.played += Math.max(0, now() - s.lastSeen) / 1000;
        s.lastSeen = now();
        if (p.realNameFlag == 1 && p.minors == 0) {
            return BackendServer.ok(map("remainderTime", -1, "forceTimeLimit", "0", "describe", "", "tips", "", "hours", 0));
        }
        if (p.realNameFlag != 1) {
            long left = Math.max(0, VISITOR_SECONDS - s.played);
            return BackendServer.ok(map("remainderTime", left, "forceTimeLimit", "1", "describe", "visitorlimit",
                    "tips", "游客体验时间已用完，请完成实名认证后继续游戏", "hours", 0));
        }
        if (!time.toLocalDate().equals(s.day)) {
            s.day = time.toLocalDate();
            s.played = 0;
        }
        int hour = time.getHour();
        if (hour >= CURFEW_FROM || hour < CURFEW_TO) {
            return BackendServer.ok(map("remainderTime", 0, "forceTimeLimit", "1", "describe", "curfew",
                    "tips", "每日22时至次日8时不向未成年人提供游戏服务", "hours", 0));
        }
        long toCurfew = java.time.Duration.between(time, time.toLocalDate().atTime(CURFEW_FROM, 0)).getSeconds();
        long left = Math.min(Math.max(0, MINOR_SECONDS_PER_DAY - s.played), toCurfew);
        return BackendServer.ok(map("remainderTime", left, "forceTimeLimit", "1", "describe", "reallimit",
                "tips", "您今日的游戏时间已用完", "hours", 0));
    }

    /**
     * Visitors cannot pay. Under 8 nobody pays; from 8 a single payment is capped at 50 (at 100
     * from 16) and the paid total at 200 (400): above a cap the payment is stopped every time,
     * within it the first attempt of a day only reminds (a notice every 24 hours).
     */
    private static Object remainAmount(BackendServer.Request r, ChannelBackend.Player p, State s) {
        if (p.realNameFlag != 1) {
            return BackendServer.ok(map("enabled", 0, "paymentLimit", "1", "describe", "nonRealName",
                    "tips", "根据国家规定，游客账号无法充值，请完成实名认证", "hours", 0));
        }
        if (p.minors == 0) return BackendServer.ok(map("enabled", 1));
        BigDecimal price = new BigDecimal(r.param("price") == null ? "0" : r.param("price"));
        BigDecimal paid = BigDecimal.ZERO;
        for (PayBackend.Order o : PayBackend.orders.values()) {
            if ("paid".equals(o.state) && p.playerId.equals(o.playerId)) paid = paid.add(new BigDecimal(o.price));
        }
        int single = p.age < 8 ? 0 : p.age < 16 ? 50 : 100;
        boolean over = price.compareTo(BigDecimal.valueOf(single)) > 0
                || paid.add(price).compareTo(BigDecimal.valueOf(single * 4L)) > 0;
        return BackendServer.ok(map("enabled", 0, "paymentLimit", over ? "1" : "0", "describe", "minors",
                "tips", over ? "根据国家规定，本次充值超出未成年人充值限额" : "未成年人充值提醒：请在监护人同意下充值",
                "hours", over ? 0 : 24));
    }

    /**
     * A name of 2 to 20 Chinese characters (a "·" between parts makes a manual review, answered
     * 111129 until done) and an 18-character ID card with a real birth date and its check digit.
     */
    private static Object certification(BackendServer.Request r, ChannelBackend.Player p, State s) throws Exception {
        JsonObject b = body(r);
        String name = text(b, "realName"), idCard = text(b, "idCard").toUpperCase();
        if (p.realNameFlag == 1) return BackendServer.fail(111003, "账号已实名认证");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) return BackendServer.fail(111001, "姓名格式错误");
        LocalDate birth = birthDate(idCard);
        if (birth == null) return BackendServer.fail(111002, "身份证号码有误");
        if (name.contains("·")) {
            p.pi = "1";
            return BackendServer.fail(111129, "实名信息已提交，正在人工审核，请耐心等待");
        }
        p.age = Period.between(birth, LocalDate.now(clock)).getYears();
        p.minors = p.age < 18 ? 1 : 0;
        p.realNameFlag = 1;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((name + idCard).getBytes(StandardCharsets.UTF_8));
        StringBuilder pi = new StringBuilder("1");
        for (int i = 0; pi.length() < 38; i++) pi.append(String.format("%02x", digest[i]));
        p.pi = pi.substring(0, 38);
        return BackendServer.ok(null);
    }

    /** The birth date of a valid 18-character ID card (GB 11643 check digit), else null. */
    static LocalDate birthDate(String id) {
        if (id == null || !id.matches("[1-9]\\d{16}[\\dX]")) return null;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd")
                    .withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now(clock)) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A verified minor without a guardian's authorisation must get one (3); a verified adult of 60
     * or more whose phone is not verified must verify it (1), as the identity may be borrowed.
     */
    private static Object risk(BackendServer.Request r, ChannelBackend.Player p, State s) {
        if (p.realNameFlag == 1 && p.minors == 1 && !s.guardian) {
            return BackendServer.ok(map("openDialog", 1, "config", map("status", 1, "pluginType", 3,
                    "tips", "未成年人需经监护人授权后才能继续游戏")));
        }
        if (p.realNameFlag == 1 && p.minors == 0 && p.age >= 60 && s.phone == null) {
            return BackendServer.ok(map("openDialog", 1, "config", map("status", 1, "pluginType", 1,
                    "tips", "为保障账号安全，请验证本人手机号")));
        }
        return BackendServer.ok(map("openDialog", 0));
    }

    /** A 4-digit code for a mainland mobile number, valid 5 minutes; answered in the data. */
    private static Object sendCode(BackendServer.Request r) {
        String phone = r.param("phone");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) return BackendServer.fail(10020001, "手机号格式错误");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, new long[]{Long.parseLong(code), now() + 5 * 60 * 1000});
        return BackendServer.ok(code);
    }

    /** Whether the code is the one last sent to the phone and not expired; a used code is gone. */
    private static boolean codeMatches(String phone, String code, boolean use) {
        long[] sent = phone == null ? null : codes.get(phone);
        if (sent == null || sent[1] < now() || code == null || !code.matches("\\d{4}") || Long.parseLong(code) != sent[0]) {
            return false;
        }
        if (use) codes.remove(phone);
        return true;
    }

    private static String wrongCode() {
        return BackendServer.fail(10020002, "验证码错误或已过期");
    }

    /** The code, a verified player, and a phone not verified for another identity. */
    private static Object threeFactors(BackendServer.Request r, ChannelBackend.Player p, State s) {
        JsonObject b = body(r);
        String phone = text(b, "phone");
        String owner = phoneOwners.get(phone);
        if (p.realNameFlag != 1) return BackendServer.fail(10020003, "请先完成实名认证");
        if (owner != null && !owner.equals(p.pi)) return BackendServer.fail(10020004, "手机号与实名信息不一致");
        if (!codeMatches(phone, text(b, "code"), true)) return wrongCode();
        phoneOwners.put(phone, p.pi);
        s.phone = phone;
        return BackendServer.ok(null);
    }

    /** The code, and a guardian with a valid ID card who is an adult. */
    private static Object guardian(BackendServer.Request r, ChannelBackend.Player p, State s) {
        JsonObject b = body(r);
        LocalDate birth = birthDate(text(b, "idCard").toUpperCase());
        if (birth == null) return BackendServer.fail(10030001, "监护人身份证号码有误");
        if (Period.between(birth, LocalDate.now(clock)).getYears() < 18) return BackendServer.fail(10030002, "监护人须为成年人");
        if (!codeMatches(text(b, "phone"), text(b, "code"), true)) return wrongCode();
        s.guardian = true;
        return BackendServer.ok(null);
    }
}
