/*
 * On each broadcast it reads a decimal index from the "type" extra and looks up that entry in
 * windplaynotification.pushnoti. It keeps only the text before the first '@' and posts it as a
 * notification. Tapping the notification opens the activity whose class name comes in
 * "classString", and the "packageName" extra picks the icon resource.
 */
package com.solravik.windplaysdktoolnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/*
 * show通知消息
 */
public class MyReceiver extends BroadcastReceiver {

	private NotificationManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		String strType=intent.getStringExtra("type");
		String strActivity=intent.getStringExtra("classString");
		String strPackage=intent.getStringExtra("packageName");
		Log.e("", "设置闹钟了显示"+strType);
		// parseInt throws if "type" is null or not a decimal number. The size check then returns
		// early for an index past the end of the list.
		int p=Integer.parseInt(strType);
		//数组越界判断
		if(p>= windplaynotification.pushnoti.size()){
			return;
		}
		// split on '@' keeps the first part, so an entry "Lunch is ready@x" shows as "Lunch is
		// ready".
		showNotification(context ,
				intent,
				"",
				windplaynotification.pushnoti.get(p).toString().split("\\@")[0] ,strActivity,strPackage);
	}

	/**
	 * 消息显示在通知栏
	 * 
	 * @param mcontext
	 * @param strTitle
	 *            显示消息的标题
	 * @param message
	 *            显示的消息内容
	 */
	public void showNotification(Context mcontext, Intent receivedIntent,String strTitle,
			String message,String strActivity,String strPackage) {
		manager = (NotificationManager) mcontext
				.getSystemService(Context.NOTIFICATION_SERVICE);
				String strType=receivedIntent.getStringExtra("type");
		Log.e("", "" + strActivity + "--" + strPackage);
		
		 Intent intent = null;
		try {
				 // The activity class is loaded by its fully qualified name taken from the
				 // broadcast.
				 intent = new Intent(mcontext, Class.forName(strActivity));
				 } catch (ClassNotFoundException e) { 
		
				e.printStackTrace(); 
		  } 
		//点击Notification打开对应的activity. Intent.
		intent.putExtra("", strType);
		// The fixed request code 1 with FLAG_UPDATE_CURRENT means each new notification overwrites
		// the extras of the one shared PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mcontext, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mcontext);
		int icon = mcontext.getResources().getIdentifier(  
                "app_icon", "drawable", strPackage);
		builder.setContentTitle(strTitle).setContentText(message)
				.setSmallIcon(icon)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent).setAutoCancel(true);

		// The fixed id 1 makes each notification replace the previous one.
		manager.notify(1, builder.build());
	}

}
