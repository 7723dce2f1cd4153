/*
 * Builds and posts a status-bar notification when an alarm broadcast arrives. It reads the
 * package, title, text and launch mode from the intent extras that setAlarm in
 * windplaynotification puts there. Tapping the notification brings back the game activity that
 * ifOverload selects.
 */
package com.solravik.windplaynotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AlarmBroadCastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// This is read under the same key that setAlarm writes, and it is only used for logging.
		int alarmid = bundle.getInt("");
		String pkg = bundle.getString("pkg");
		String title= bundle.getString("title");
		String content= bundle.getString("info");	
		int ifOverload = bundle.getInt("ifOverload");
		Log.i("SolravikAndroidPlayer", "Alarm BroadCast Receiver to ShowNotification alarm id = " + alarmid);

		@SuppressWarnings("deprecation")
		Notification notify = new Notification(context.getResources().getIdentifier("app_icon", "drawable", pkg), content, System.currentTimeMillis());
		NotificationManager  nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With ifOverload 1 the intent targets the named player activity, and with 0 it targets
		// UnityPlayerNativeActivity. Any other value leaves the intent with no target class.
		Intent iResume = new Intent();

		//请确认这里主Activity的字符串
		if (ifOverload==1) {
			iResume.setClassName( context,"com.solravik.androidplayer.SolravikAndroidPlayer");
		} else if (ifOverload==0) {
			iResume.setClass(context, UnityPlayerNativeActivity.class);
		}

		// CLEAR_TOP with SINGLE_TOP reuses a running instance and drops the activities above it
		// instead of stacking a new copy.
		iResume.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		PendingIntent pResume = PendingIntent.getActivity(context,0, iResume, 0);
		notify.setLatestEventInfo(context, title, content, pResume);
		
		notify.flags |= Notification.FLAG_AUTO_CANCEL;//点击通知栏后通知消失
		notify.defaults |= Notification.DEFAULT_SOUND;//声音提示
		int msgId = 0;//可传参,更新通知栏
		// The id is fixed at 0, so each alarm replaces the notification left by the previous one
		// instead of adding another.
		nm.notify(msgId, notify);
	}

}
