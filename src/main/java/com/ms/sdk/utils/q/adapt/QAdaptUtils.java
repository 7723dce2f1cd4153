/*
 * Offers three separate MAC readers with different failure values: null from the WifiManager and
 * file readers, an empty string from the interface scan. getMacDefault lets exceptions through,
 * while the other two catch them. No method chooses among them, and the caller decides which to
 * use. hasSdcard is an unrelated external-storage check.
 */
package com.ms.sdk.utils.q.adapt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * QAdaptManager的MAC地址与存储卡辅助方法
 */
public class QAdaptUtils {

    /** Below M: the address WifiManager reports. */
    public static String getMacDefault(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /** On M: the wlan0 address file. */
    public static String getMacFromFile() {
        try {
            // Only the first line of the file is read, and trim removes its trailing newline.
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String line = reader.readLine();
            reader.close();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** Above M: the hardware address of the wlan0 interface, as aa:bb:cc:dd:ee:ff. */
    public static String getMacFromHardware() {
        try {
            // Scans every interface and stops at the first one named wlan0, ignoring case; if
            // there is none, the loop ends and "" is returned below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    // A wlan0 interface with no hardware address also gives "".
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two lowercase hex digits, with a colon before every byte
                    // but the first; %02x treats a negative Byte as unsigned, so {0x0A, -1}
                    // formats as "0a:ff".
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so read-only or absent storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
