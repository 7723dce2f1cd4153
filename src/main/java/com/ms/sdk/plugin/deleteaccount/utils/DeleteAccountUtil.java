package com.ms.sdk.plugin.deleteaccount.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.utils.ToastUtils;

/**
 * The account deletion endpoints on the SDK host, and the dialog's helpers.
 */
public class DeleteAccountUtil {

    private static final String HOST = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getMsHost", null);

    /** Answers the captcha image's URL. */
    public static final String URL_VERIFY_PHOTO_CODE = HOST + "/ms-player/sdk_/player/logout/photoCode";
    /** Sends an SMS code to the logged-in player's phone (tag "logout"). */
    public static final String URL_GET_CODE_NEED_TOKEN = HOST + "/ms-player/sdk_/sms/sendCodeNeedToken";
    /** Deletes a channel account, checked by the captcha. */
    public static final String URL_DELETE_ACCOUT_CHANNEL = HOST + "/ms-player/sdk_/player/logout/channel";
    /** Deletes an SDK account, checked by real name, ID, phone and SMS code. */
    public static final String URL_DELETE_ACCOUT_LEDOU = HOST + "/ms-player/sdk_/player/logout/ledou";

    /** Keeps the dialog's text at its designed size whatever the system font scale. */
    public static void setResourcesConfig(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1f) {
            config.fontScale = 1f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /** A player logged in through the channel rather than the SDK's own account. */
    public static boolean isChannel(Context context) {
        return Boolean.TRUE.equals(SDKRouter.getInstance().syncAction(context, "channelProxy/isChannel", null))
                && !Boolean.TRUE.equals(SDKRouter.getInstance().syncAction(context, "login/isLedouLogin", null));
    }

    public static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }

    public static boolean isOfficialEnvironment() {
        return Integer.valueOf(0).equals(SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getEnvMode", null));
    }

    public static void showLoadingBar(Context context) {
        LoadingDialogUtil.getInstance().showLoadingBar(context);
    }

    public static void closeLoadingBar() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }
}
