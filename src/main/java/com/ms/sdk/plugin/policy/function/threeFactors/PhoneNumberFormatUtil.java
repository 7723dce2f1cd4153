package com.ms.sdk.plugin.policy.function.threeFactors;

import java.util.regex.Pattern;

public class PhoneNumberFormatUtil {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits, starting 13 to 19.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * The number as shown to the player, its middle four digits hidden: 138****5678.
     */
    public static String format(String phone) {
        if (!isPhone(phone)) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
