// Stand-in for the SDK server's agreement and app-update endpoints (see BackendServer): agreement
// links and versions, the union agreement, the agreement HTML pages, the update check, the APK to
// download (with Range resume) and the download report. Answers are made from the request and the
// in-memory tables below.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ProtocolBackend {
    private static final String AGREEMENT = "/ms-pcsys/sdk_/agreement/";
    private static final String UPDATE = "/ms-pcsys/sdk_/update/";
    /** Link path → {server type, page name, title, current version}. */
    private static final String[][] AGREEMENTS = {
            {"userAgreement", "USER_AGREEMENT", "userAgreement.html", "用户协议", "3"},
            {"privacyPolicy", "PRIVACY_POLICY", "privateAgreement.html", "隐私政策", "3"},
            {"childPrivacyAgreement", "CHILD_PRIVACY_AGREEMENT", "childPrivateAgreement.html", "儿童隐私政策", "2"},
            {"upgradePolicy", "UPDATE_POLICY", "upgradeAgreement.html", "协议更新说明", "2"},
            {"AgeTip", "AGE_TIP", "ageTipAgreement.html", "适龄提示", "1"},
    };
    /** The release each app id offers to update to. */
    private static final Map<String, String> RELEASES = new LinkedHashMap<>(Map.of("100001", "1.1.0"));
    private static final Map<String, byte[]> APKS = new LinkedHashMap<>();
    /** A server that ignores Range and answers the whole APK with 200, as a test may make it. */
    public static volatile boolean ignoreRange;
    /** Finished downloads reported by the app. */
    static final List<String> downloadReports = new ArrayList<>();

    static void register(BackendServer s) {
        for (String[] a : AGREEMENTS) {
            s.on(AGREEMENT + "v2/" + a[0], r -> {
                // upgradePolicy names the version the app has seen: no link while it is the current one
                boolean seen = "upgradePolicy".equals(a[0]) && a[4].equals(r.param("version"));
                return BackendServer.ok(link(r, a, seen));
            });
            s.on(AGREEMENT + "html/" + a[2], r -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a[3]
                    + "</title></head><body><h1>" + a[3] + "</h1><p>版本 " + a[4] + "</p></body></html>");
        }
        s.on(AGREEMENT + "v2/unionAgreement", r -> {
            JsonArray links = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("agreementList")) {
                String type = e.getAsJsonObject().get("type").getAsString();
                for (String[] a : AGREEMENTS) if (a[1].equals(type)) links.add(link(r, a, false));
            }
            return BackendServer.ok(links);
        });
        s.on(UPDATE + "check", r -> {
            String release = RELEASES.get(r.param("appId"));
            if (release == null) return BackendServer.fail(-22005, "unknown app " + r.param("appId"));
            JsonObject info = new JsonObject();
            boolean newer = compare(release, r.param("appVersion")) > 0;
            info.addProperty("url", newer ? "http://" + host(r) + UPDATE + "apk/" + release + ".apk" : "");
            info.addProperty("updateVersion", newer ? release : "");
            info.addProperty("updateTips", newer ? "新版本 " + release + " 已发布，更新后即可进入游戏" : "");
            info.addProperty("crcValue", newer ? crc(apk(release)) : "");
            info.addProperty("trafficTips", 0);
            info.addProperty("force", 0);
            return BackendServer.ok(info);
        });
        s.onPrefix(UPDATE + "apk/", r -> {
            String name = r.path.substring((UPDATE + "apk/").length());
            if (!name.endsWith(".apk") || !RELEASES.containsValue(name.substring(0, name.length() - 4))) return null;
            byte[] apk = apk(name.substring(0, name.length() - 4));
            List<String> range = ignoreRange ? null : r.headers.get("Range");
            int from = range == null ? 0 : Integer.parseInt(range.get(0).replaceAll("bytes=(\\d+)-.*", "$1"));
            if (range != null) r.status = 206;
            return Arrays.copyOfRange(apk, from, apk.length);
        });
        s.on(UPDATE + "report", r -> {
            downloadReports.add(r.body);
            return BackendServer.ok(null);
        });
    }

    private static JsonObject link(BackendServer.Request r, String[] a, boolean seen) {
        JsonObject o = new JsonObject();
        o.addProperty("type", a[1]);
        o.addProperty("url", seen ? "" : "http://" + host(r) + AGREEMENT + "html/" + a[2]);
        o.addProperty("version", a[4]);
        return o;
    }

    private static String host(BackendServer.Request r) {
        return r.headers.get("Host").get(0);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    /** A small APK-shaped zip for a release: a manifest entry and 200 KB of stored code bytes. */
    static synchronized byte[] apk(String version) throws Exception {
        if (!APKS.containsKey(version)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("package=com.solravik.sjh.mi versionName=" + version).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] code = new byte[200 * 1024];
                new Random(version.hashCode()).nextBytes(code);
                zip.write(code);
            }
            APKS.put(version, out.toByteArray());
        }
        return APKS.get(version);
    }

    static String crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return Long.toHexString(crc.getValue());
    }
}
