// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity, so that the SDK's Unity activity
// compiles and runs under Robolectric. Not shipped in the SDK's jar; a Unity game brings the real one.
package com.unity3d.player;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike Unity's real class, which creates and shows a UnityPlayer view.
 */
public class UnityPlayerActivity extends Activity {
}
