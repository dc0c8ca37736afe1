// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage keeps and logs each message that would go to
// a C# GameObject. Not shipped in the SDK's jar; a Unity game brings the real one.
package com.unity3d.player;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

	/** Each message sent, as {gameObject, method, message}. */
	public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] { gameObject, method, message });
	}
}
