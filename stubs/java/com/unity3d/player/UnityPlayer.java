package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity player, the host that loads these plug-ins on a phone: it keeps and
 * prints each message that a plug-in sends to a game object.
 */
public class UnityPlayer {
    /** Each message as "object.method(message)", in the order sent. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Reaches no game object, unlike Unity, which invokes the named method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("UnityPlayer: " + line);
    }
}
