/*
 * Shows a dialog with a title, a message and an OK button on the activity's UI thread. Pressing OK
 * sends a message with an empty string to the named Unity object and method through
 * UnityPlayer.UnitySendMessage. The activity is captured at construction and used both to switch
 * threads and to build the dialog.
 */
package com.solravik.androidplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class alert {
    public alert(Activity activity){
        Log.i("Alert", "Constructor called with currentActivity = " + activity);
        mActivity = activity;
    }
    private Activity mActivity;
    public void showAlert(final String title, final String msg, final String objectName, final String methodName) {
        // Running on the UI thread lets showAlert be called from any thread, such as Unity's,
        // since the dialog must be built and shown on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AlertDialog 的构造
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // 设置标题
                builder.setTitle(title);
                // 设置内容
                builder.setMessage(msg);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK sends the callback; closing the dialog another way, such as with
                        // the back key, sends nothing to Unity.
                        UnityPlayer.UnitySendMessage(objectName, methodName, "");
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }


}
