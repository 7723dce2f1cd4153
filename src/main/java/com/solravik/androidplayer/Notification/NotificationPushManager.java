/*
 * Posts and removes one app notification under a fixed id, and shows the same text as a toast.
 * showNotification builds the notification and posts it; on Android 8.0 and later, a
 * default-importance channel is registered first. Because notifyId is shared, each new call
 * replaces the previous notification, and hideNotification cancels whichever one is current. The
 * class is a process-wide singleton created eagerly.
 */
package com.solravik.androidplayer.Notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationPushManager {

    private static final NotificationPushManager ourInstance = new NotificationPushManager();

    /**
     * Used by both notify and cancel. Changing it between calls would leave an earlier
     * notification out of reach of hideNotification.
     */
    protected int notifyId = 1000;

    private NotificationPushManager() {

    }

    public static NotificationPushManager getInstance() {
        return ourInstance;
    }

    public void showNotification(Activity context, String text) {
        NotificationManagerCompat.from(context).notify(notifyId, createNotification(context, text));
        ToastUtil.showToast(context, text, 2);
    }

    public void hideNotification(Activity context) {
        NotificationManagerCompat.from(context).cancel(notifyId);
    }

    protected Notification createNotification(Activity context, String text) {
        //适配Android8.0，这里需要为notification设置通道id
        String NOTIFICATION_CHANNEL_ID = "sjh_notification_channel_id";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "三剑豪通知";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription("三剑豪通知描述");
            //注册通道
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Runs on every notification. Registering a channel id that already exists updates its
            // name and description rather than adding a second channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The channel registered above; on API 26+ a notification on an unregistered channel is
        // not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        //设置小图标
        int appIconId = context.getResources().getIdentifier("app_icon", "mipmap", context.getPackageName());
        builder.setSmallIcon(appIconId);
        String title = "提示";
        //设置标题
        builder.setContentTitle(title);
        builder.setContentText(text);
        // With BigTextStyle, the full text shows when the notification is expanded, while the
        // collapsed view shows the content text on one line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setAutoCancel(true);//点击后自动取消
        builder.setOngoing(false);//不常驻状态栏
        builder.setWhen(System.currentTimeMillis());//设置通知时间，默认为系统发出通知的时间，通常不用设置
        return builder.build();
    }
}
