/*
 * Registers with the SDK notification listener when loaded. It reacts to messages with code 4107
 * by reading an integer player flag; a flag of 2 shows a toast and routes a
 * "directAccount/modifyPlayerFlag" action. deleteAccount opens the deletion dialog on the main
 * thread and hands it the caller's callback. If building or showing the dialog throws, that
 * callback gets a failure instead.
 */
package com.ms.sdk.plugin.deleteaccount;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ms.sdk.base.event.notify.IMsldNotify;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.deleteaccount.ui.DeleteAccountDialog;
import com.ms.sdk.utils.ToastUtils;

public class MsDeleteAccountProvider implements IProvider, IMsldNotify {

    private static final String TAG = "MsDeleteAccountProvider";

    /**
     * Bound to the main looper, so the posted dialog work runs on the UI thread whichever thread
     * calls deleteAccount.
     */
    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    public void load(Context context) {
        MSLog.d(TAG,"load");
        // Only after this registration does notify receive messages.
        MsldNotifyListener.get().register(this);
    }

    @Override
    public void notify(MsldMessage message) {
        switch (message.code){
            case 4107:
                // The cast assumes data is an Integer, so a null or any other type throws here.
                int playerFlag = (Integer) message.data;
                showDeleteAccountTip(playerFlag);
                break;
        }
    }

    public void showDeleteAccountTip(int playerFlag) {
        MSLog.i(TAG, "----> playerFlag: " + playerFlag);
        // Any other flag value is only logged.
        if (2 == playerFlag) {
            // The toast is posted to the main thread, but the router action after it runs on the
            // calling thread.
            MsThreadUtil.postMainThread(new Runnable() {
                @Override
                public void run() {
                    //弹出提示Toast
                    ToastUtils.showShort(ResourceToolsUtils.getString(ResourceToolsUtils.getStringId("ms_sdk_deleteaccount_text_hint6")));
                }
            });
            //修改玩家注销标记
            SDKRouter.getInstance().action(ApplicationCache.get(), "directAccount/modifyPlayerFlag", null, null);
        }
    }

    public void deleteAccount(final Context context, Uri uri, final SDKRouterCallBack callBack) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                DeleteAccountDialog deleteAccountDialog = null;
                try {
                    // Both the constructor and beginTask sit inside the try, so an exception while
                    // building views or showing reaches the callback as -11001 with the
                    // unknown-error text.
                    deleteAccountDialog = new DeleteAccountDialog(context, callBack);
                    deleteAccountDialog.beginTask();
                } catch (Exception e) {
                    MSLog.e(TAG, "deleteAccount: e:" + e.getMessage());
                    callBack.onFail(-11001, ResourceToolsUtils.getString("ms_sdk_ledou_error_unknow"), null);
                }
            }
        });
    }

}
