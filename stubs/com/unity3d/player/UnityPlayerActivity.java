// Stand-in for the Unity player activity (the real one comes with the Unity export): a plain
// Activity so the game activity can run without a game; no Unity view is made.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
