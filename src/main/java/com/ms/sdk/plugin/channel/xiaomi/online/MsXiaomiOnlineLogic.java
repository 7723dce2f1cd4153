/*
 * Connects the host SDK's router calls to the Xiaomi game center SDK for login, payment, exit,
 * payment parameters, real-name certification, consumption reporting and copying of preloaded
 * resources. Login, pay, exit and onCreate post their Xiaomi calls to a lazily created main-thread
 * Handler, and the Xiaomi result codes are turned into router error codes or success payloads on
 * the given SDKRouterCallBack. The other calls run on the caller's thread and read whatever
 * account MiCommplatform currently holds. Resource preloading works through the game center's
 * preload content provider in a fixed order: check support, list the packages, check disk space,
 * copy them into a directory the caller names, then ask the provider to delete them.
 */
package com.ms.sdk.plugin.channel.xiaomi.online;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.channel.product.ProductResponse;
import com.ms.sdk.plugin.channel.uitls.CertificationUtils;
import com.ms.sdk.plugin.channel.uitls.ChannelFileUtils;
import com.ms.sdk.utils.StringUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is created lazily by getInstance. Its only instance state is the main-thread
 * Handler.
 */
public class MsXiaomiOnlineLogic {

    public static MsXiaomiOnlineLogic getInstance() {
        if (instance == null) {
            instance = new MsXiaomiOnlineLogic();
        }

        return instance;
    }
    private static MsXiaomiOnlineLogic instance;

    private static final String TAG = "MS-SDK:MsXiaomiOnlineLogic";

    /**
     * Stays null until the first call to mainHandler(). Login, pay, exit and onCreate all post
     * through this one Handler.
     */
    public Handler mainhandler;//UI线程handler
    private static final String SDK_VERSION = "3.4.6";//SDK版本号

    private MsXiaomiOnlineLogic() {
        MSLog.i(TAG, "channelSDK_Xiaomi_" + ".version ==> " + SDK_VERSION);
    }

    /**
     * 主线程handler
     * @return 主线程handler
     */
    private Handler mainHandler() {
        // The Handler is bound to the main Looper, so anything posted to it runs on the UI thread,
        // whichever thread made the call.
        if (mainhandler == null) {
            mainhandler = new Handler(Looper.getMainLooper());
        }
        return mainhandler;
    }

    /**
     * 联运登录
     * @param context
     * @param uri
     * @param callBack
     */
    public void login(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        // The Xiaomi login UI is started from the main thread. The context is cast to Activity, so
        // the caller must pass an Activity. Otherwise the cast throws inside the posted Runnable.
        this.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                        // Xiaomi codes -18008, -102, -18006 and any code not listed map to -13003.
                        // Codes -12 and -18004 map to -13001. Only code 0 yields success.
                        switch (code) {
                            case -18008:
                            case -102:
                                callBack.onFail(-13003, "Xiaomi Account Login Failed", new Object());
                                break;
                            case -18006:
                                callBack.onFail(-13003, "Xiaomi Account Login executed", new Object());
                                break;
                            case -12:
                            case -18004:
                                callBack.onFail(-13001, "Xiaomi Account Login cancel", new Object());
                                break;
                            case 0:
                                String uid = miAccountInfo.getUid();
                                String session = miAccountInfo.getSessionId();
                                // The success payload has the shape
                                // {"loginType":"XIAOMI_CASUAL","custom":{"uid":…,"session":…}}.
                                // Its keys differ from the "params"/"XIAOMI_ONLINE" object that
                                // getCertification builds.
                                JSONObject resultLogin = new JSONObject();
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("uid", uid);
                                    params.put("session", session);
                                    resultLogin.put("loginType", "XIAOMI_CASUAL");
                                    resultLogin.put("custom", params);

                                    callBack.onSuccess("OK", resultLogin);//登录成功
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A JSON build failure is reported as -13001, not as the
                                    // -13003 used for other login failures.
                                    callBack.onFail(-13001, "Xiaomi Account Login Failed", new Object());
                                }
                                break;
                            default:
                                callBack.onFail(-13003, "Xiaomi Account Login Failed", new Object());
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * 联运支付
     * @param context
     * @param uri
     * @param callBack
     */
    public void pay(final Context context, final Uri uri, final SDKRouterCallBack callBack) {
        this.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final MiBuyInfo miBuyInfo = new MiBuyInfo();
                    // The same orderNo value is used as both the CP order id and the CP user info.
                    // It is also the success payload of the pay callback.
                    String orderId = StringUtils.getValidString(uri.getQueryParameter("orderNo"));
                    miBuyInfo.setCpOrderId(orderId);
                    miBuyInfo.setCpUserInfo(orderId);

                    String productResponseListStr = uri.getQueryParameter("productResponseList");
                    // The presence of productResponseList picks the mode. Without it the payment
                    // is amount-based, from pay_price. With it the payment is product-based, using
                    // the channel product id.
                    if (productResponseListStr == null) {
                        String amount = StringUtils.getValidString(uri.getQueryParameter("pay_price"));
                        // The price is cut to a whole number by intValue and clamped at zero. For
                        // example, "12.99" becomes 12 and "-5" becomes 0. A non-numeric pay_price
                        // throws here and is reported by the outer catch as -15008.
                        miBuyInfo.setAmount(Math.max(new BigDecimal(amount).intValue(), 0));
                    } else {
                        ProductResponse response;
                        try {
                            response = ProductResponse.createFromString(productResponseListStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The method returns before miUniPay, so an unparsable product list
                            // never reaches the Xiaomi payment screen.
                            callBack.onFail(-15008, "pay failed", null);
                            MSLog.e(TAG, "response转换失败");
                            return;
                        }
                        miBuyInfo.setProductCode(response.getChannelProductId());
                        // Product-based purchases always buy a quantity of 1.
                        miBuyInfo.setCount(1);
                    }

                    MiCommplatform.getInstance().miUniPay((Activity) context, miBuyInfo, new OnPayProcessListener() {

                        @Override
                        public void finishPayProcess(int code) {
                            MSLog.d(TAG, "xiaomi pay code: " + code);
                            // Success passes the orderId string back. -18004 maps to -15006. Every
                            // other non-zero code maps to -15008.
                            switch (code) {
                                case 0:
                                    callBack.onSuccess("OK", orderId);
                                    break;
                                case -18004:
                                    callBack.onFail(-15006, "Payment cancelled", "Payment cancelled");
                                    break;
                                case -18006:
                                    callBack.onFail(-15008, "Payment executed", "Payment failed");
                                    break;
                                default:
                                    callBack.onFail(-15008, "Payment failed", "Payment failed");
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    // This catch covers only building the order and starting miUniPay, not the
                    // listener, which runs later.
                    MSLog.e(TAG, e.getMessage());
                    callBack.onFail(-15008, "Payment failed", "Payment failed");
                }
            }
        });
    }

    /**
     * 联运退出
     * @param context
     * @param cb
     */
    public void exit(final Context context, final SDKRouterCallBack cb) {
        this.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miAppExit((Activity) context, new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // Only exit code 10001 calls cb.onSuccess. Any other code leaves cb
                        // uncalled.
                        if (code == 10001) {
                            cb.onSuccess("OK", new Object());
                        }
                    }
                });
            }
        });
    }

    public void getPaymentParam(final Context context, final Uri uri, final SDKRouterCallBack back) {
        JSONObject result = new JSONObject(); // 返回一个新创建的对象
        try {
            // This runs synchronously on the caller's thread. If no account is held, the exception
            // is swallowed and result stays an empty JSON object.
            String userId = MiCommplatform.getInstance().getMiAccountInfo().getUid();
            result.put("uid", userId);
        } catch (Exception e) {
        }

        // The callback always succeeds with the tag "XIAOMI_CASUAL", with or without a uid.
        back.onSuccess("XIAOMI_CASUAL", result);
    }

    public void onCreate(final Activity activity) {
        try {
            // Only the act of posting is inside the try. An exception thrown by onUserAgreed later
            // on the main thread is not caught here.
            this.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    MiCommplatform.getInstance().onUserAgreed(activity);
                }
            });
        } catch (Exception e) {
            MSLog.i(TAG, "Xiaomi.onCreate");
        }
    }

    /**
     * 获取实名认证信息，成功后返回
     *
     * @param context
     * @param uri
     * @param back
     */
    public void getCertification(final Context context, final Uri uri, final SDKRouterCallBack back) {
        // If no account is held, the call fails fast with -11001 before any JSON is built.
        if (MiCommplatform.getInstance().getMiAccountInfo() == null) {
            back.onFail(-11001, "未登录", "");
            return;
        }

        try {
            String uid = MiCommplatform.getInstance().getMiAccountInfo().getUid();
            String session = MiCommplatform.getInstance().getMiAccountInfo().getSessionId();
            //{"params":{"uid":"XXXXXX", "session":"XXXXXX"},"loginType":"XIAOMI_ONLINE"} 小米联运获取实名认证信息的Json 结构
            JSONObject params = new JSONObject();

            params.put("uid", uid);
            params.put("session", session);
            JSONObject loginInfo = new JSONObject();

            loginInfo.put("loginType", "XIAOMI_ONLINE");
            loginInfo.put("params", params);
            // The app id is fetched synchronously from the router's "coreData/getAppID" action and
            // cast to String. CertificationUtils then delivers the result through back.
            String gameId = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getAppID", null);
            loginInfo.put("appId", gameId);
            CertificationUtils.getCertification(context, loginInfo, back);  //调用公共认证接口
        } catch (Exception e) {
            back.onFail(-11001, "", "");
            MSLog.i(TAG, "Xiaomi.getCertification 异常" + e.getMessage());
        }
    }

    /**
     * 联运上报
     *
     * @param context
     * @param uri
     * @param callBack
     */
    public void reportComsumed(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        // orderNo is passed through as is and may be null if absent. The order is always reported
        // with delivery set to true. Completion is not signalled through callBack.
        String orderId = uri.getQueryParameter("orderNo");
        MSLog.i(TAG, "comsumeOrderId" + orderId);
        SdkLogUtils.info(new SdkLogInfo("channel_reportComsumed", "report","xiaomi",orderId));

        MiReportOrder miOrder = new MiReportOrder();
        miOrder.setCpOrderId(orderId);//厂商的订单编号
        miOrder.setDelivery(true);//发货结果
        miOrder.setErrMsg("发货成功");//发货信息

        MiCommplatform.getInstance().miReportOrder(miOrder);
    }

    /**
     * 预加载相关接口
     *
     * @param context
     * @param uri
     * @param back
     */
    public void resourcePreDownload(final Context context, final Uri uri, final SDKRouterCallBack back) {
        final String dir = uri.getQueryParameter("directory");
        // The directory must be a non-empty path to an existing directory. Otherwise the call
        // fails with -24001 before the provider is touched.
        if (TextUtils.isEmpty(dir) || !new File(dir).exists() || !new File(dir).isDirectory()) {
            MSLog.d(TAG, "directory: " + dir);
            back.onFail(-24001, "资源拷贝目录参数错误", null);
            return;
        }

        // All of the provider work below runs synchronously on the caller's thread.
        if (checkSupport(context)) {
            Uri query = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=list");
            query = query.buildUpon().build();

            // The cursor is closed automatically. If a listed column is missing,
            // getColumnIndexOrThrow throws, and that is reported as -11001 through the outer
            // catch.
            try (Cursor cursor = context.getContentResolver().query(query, null, null, null, null)) {
                if (cursor == null) {
                    MSLog.i(TAG, "没有资源包");
                    back.onFail(-11001, "没有资源包", null);
                    return;
                }

                // 返回的资源包列表中，包含的字段有："fileName"、"md5"、"fileLength"、"state"、"currentLength"、"fileUri"。
                int fileNameIndex = cursor.getColumnIndexOrThrow("fileName");
                int md5Index = cursor.getColumnIndexOrThrow("md5");
                int fileLengthIndex = cursor.getColumnIndexOrThrow("fileLength");
                int stateIndex = cursor.getColumnIndexOrThrow("state");
                int currentLengthIndex = cursor.getColumnIndexOrThrow("currentLength");
                int fileUriIndex = cursor.getColumnIndexOrThrow("fileUri");
                long totalLength = 0;
                List<Pair<String, String>> uris = new ArrayList<>();
                List<String> pathList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(fileNameIndex);
                    String fileUri = cursor.getString(fileUriIndex);
                    String md5 = cursor.getString(md5Index);
                    long fileLength = cursor.getLong(fileLengthIndex);
                    long currentLength = cursor.getLong(currentLengthIndex);
                    int state = cursor.getInt(stateIndex);
                    MSLog.i(TAG, "fileName:" + fileName + ", fileUri:" + fileUri
                            + ", md5: " + md5 + ", length:" + fileLength + ", currentLength:" + currentLength + ", state:" + state);
                    // Only rows with state 2 are collected and counted toward totalLength. Rows in
                    // any other state are logged and skipped.
                    if (state == 2) {
                        // 如果资源包处于下载完成状态，且需要从存在状态拷贝到APP某一目录下
                        uris.add(new Pair<>(fileName, fileUri));
                        totalLength += fileLength;
                    }
                }
                long availableSize = ChannelFileUtils.getAvailableSize(dir);
                // The required free space is 1.5 times the total size of the packages. For
                // example, packages totalling 200 MB need at least 300 MB available in dir.
                if (availableSize < totalLength * 1.5D) {
                    MSLog.d(TAG, "availableSize: " + availableSize + ", totalLength: " + totalLength);
                    back.onFail(-24002, "可用磁盘空间不足1.5倍", null);
                    return;
                }

                // A file that fails to copy returns null and is dropped. The remaining files are
                // still copied, and only successful paths are reported.
                for (Pair<String, String> file : uris) {
                    String path = copyFile(context, dir, file.first, file.second);
                    if (!StringUtils.isEmpty(path)) {
                        pathList.add(path);
                    }
                }
                // The provider is asked to delete its copies only when at least one file was
                // copied. The success payload is the List<String> of absolute paths.
                if (!pathList.isEmpty()) {
                    // 通知商店删除已拷贝的预下载资源
                    MsXiaomiOnlineLogic.getInstance().notify(context);

                    back.onSuccess("资源拷贝完成", pathList);
                } else {
                    MSLog.i(TAG, "拷贝资源包列表为空");
                    back.onFail(-11001, "拷贝资源包列表为空", null);
                }

            } catch (Exception e) {
                MSLog.e(TAG, "拷贝资源错误：" + e.getMessage());
                back.onFail(-11001, "拷贝资源时出错", null);
            }
        } else {
            back.onFail(-11001, "应用商店不支持资源预下载", null);
        }
    }


    /**
     * 判断小米手机是否支持资源预下载功能
     * @param context
     */
    private boolean checkSupport(Context context) {
        Uri query = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?query=support");
        // Any Throwable, a null cursor or an empty cursor makes this return false. Only the first
        // column of the first row is read.
        try (Cursor cursor = context.getContentResolver().query(query, null, null, null, null)) {
            // 状态 2 表示不支持
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) != 2;
            }
        } catch (Throwable e) {
            MSLog.e(TAG, "查询资源更新错误：" + e.getMessage());
        }

        return false;
    }


    /**
     * Returns the absolute path of the copied file, or null if the name escapes dir or any stream
     * error occurs. An existing file with the same name is overwritten.
     */
    private String copyFile(Context context, String dir, String fileName, String fileUri) {
        final int buffer_size = 1024;

        File outFile = new File(dir, fileName);
        String path = outFile.getAbsolutePath();
        // The check blocks names such as "../x", which would resolve outside the target directory.
        if (!isInsideDir(dir, outFile)) {
            MSLog.e(TAG, "invalid fileName: " + fileName);
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(fileUri));
             FileOutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[buffer_size];
            int count;
            // Copies in 1 KB chunks until read returns no more bytes.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            path = null;
            MSLog.e(TAG, e.getMessage());
        }

        return path;
    }

    private boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            // The trailing separator stops a sibling directory from matching by prefix. With dir
            // "/data/res", base becomes "/data/res/", so "/data/res2/a" is rejected while
            // "/data/res/a" is accepted.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            MSLog.e(TAG, e.getMessage());
            return false;
        }
    }

    private void notify(Context context) {
        try {
            MSLog.d(TAG, "通知商店删除预下载资源");
            Uri notify = Uri.parse("content://com.xiaomi.gamecenter.preload/game_source?finished=true");
            // The delete request with finished=true is how the provider is told that copying is
            // done. A failure is only logged and does not change the result already being
            // reported.
            context.getContentResolver().delete(notify, null, null);
        } catch (Exception e) {
            MSLog.e(TAG, "notify fail:" + e.getMessage());
        }
    }

}
