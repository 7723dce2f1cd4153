// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer): no engine here;
// it keeps the current activity and records the messages the Android side sends to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message sent to the game, as "obj.method(arg)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String arg) {
        String call = obj + "." + method + "(" + arg + ")";
        messages.add(call);
        Log.i("Unity", "UnitySendMessage " + call);
        System.out.println("UnitySendMessage " + call);
    }
}
