// Stand-in for the Unity engine's native activity (com.unity3d.player.UnityPlayerNativeActivity): no engine
// view; it behaves as the UnityPlayerActivity stand-in does.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
