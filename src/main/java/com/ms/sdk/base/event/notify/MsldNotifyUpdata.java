/*
 * Delivers SDK notification messages: post() may log the message, then passes it to
 * MsldNotifyListener's dispatcher on the main thread, so observers get it there whatever thread
 * posted it. Only codes below 4096 are logged, and the log names the code by matching it against
 * the int fields declared in NotifyCode through reflection.
 */
package com.ms.sdk.base.event.notify;

import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.MsThreadUtil;

import java.lang.reflect.Field;

/**
 * @ClassName: MsldNotifyUpdata.java
 * @Description: 通知消息 具体执行发送
 */
public class MsldNotifyUpdata {

    public static final String TAG = "MsldNotifyUpdata";

    private MsldNotifyUpdata() {

    }

    public static MsldNotifyUpdata get() {
        return SingleTonFifthInner.SINGLETON;
    }

    /**
     * 发送通知
     *
     * @param message Sdk消息
     */
    public void post(final MsldMessage message) {
        // 上报日志
        if (message.code < 4096) {
            // A failure while building or sending the log entry is only logged, and the
            // notification below is still posted.
            try {
                SdkLogUtils.info(new SdkLogInfo("msld_notify",
                        transName(message.code), message.msg, String
                        .valueOf(message.data)));
            } catch (Exception e) {
                MSLog.e(TAG, "msld notify params translate error!");
            }
        }

        // 通知的功能需要在主线程中
        MsThreadUtil.postMainThread(new Runnable() {

            @Override
            public void run() {
                // The message is captured as final because this runs later on the main thread,
                // outside post().
                MsldNotifyListener.get().getDispatcher().notify(message);
            }
        });

    }

    // 通过反射把 NotifyCode 中的 code 对应成字段名
    private String transName(int code) {

        try {
            Class clz = Class.forName("com.ms.sdk.constant.code.NotifyCode");
            Field[] fields = clz.getDeclaredFields();
            for (Field f : fields) {
                // Each field is read from a new NotifyCode instance. The first field whose value
                // equals code gives the name; if none matches or reflection fails, null is
                // returned and is logged as the name.
                int value = f.getInt(clz.newInstance());
                if (value == code) {
                    return f.getName();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 单例的实现方式
     */
    private static class SingleTonFifthInner {
        private static final MsldNotifyUpdata SINGLETON = new MsldNotifyUpdata();
    }
}
