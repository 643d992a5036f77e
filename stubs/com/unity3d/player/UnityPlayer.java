// Stand-in for the Unity player (the real one comes with the Unity export): lets the code run
// without a game. UnitySendMessage prints each message to System.out as one line
// "UnitySendMessage <gameObject>.<method> <message>" and keeps it in SENT_MESSAGES
// (each entry {gameObject, method, message}) so a test can read what the game received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** What the game received, oldest first; each entry is {gameObject, method, message}. */
    public static final List<String[]> SENT_MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        SENT_MESSAGES.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
