// Stand-in for the Unity engine's UnityPlayer (the host program, not served by any registry).
// It holds the game's Activity and prints each message that the plug-ins send to the game,
// keeping them so that a run can read them.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "gameObject method message", in the order sent. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + " " + methodName + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage: " + line);
    }
}
