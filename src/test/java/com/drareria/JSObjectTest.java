/*
 * Checks JSObject's back-key hold on a Robolectric activity. holdBack starts a hold that isHolden
 * reports for less than five seconds, releaseBack ends it early, and closePage finishes the
 * activity and clears the hold.
 */
package com.drareria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSObjectTest {

    @Test
    public void backIsHeldForFiveSecondsAtMostAndClosePageFinishes() {
        System.out.println("Robolectric SDK " + Build.VERSION.SDK_INT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSObject js = new JSObject(activity);

        js.holdBack();
        assertTrue(js.isHolden());
        // Moving holdTime into the past acts as elapsed time. 4000 ms ago still counts as held and
        // 5000 ms ago does not, so the limit lies between the two.
        js.holdTime = System.currentTimeMillis() - 4000;
        assertTrue(js.isHolden());
        js.holdTime = System.currentTimeMillis() - 5000;
        assertFalse(js.isHolden());

        js.holdBack();
        js.releaseBack();
        assertFalse(js.isHolden());

        js.holdBack();
        js.closePage();
        assertTrue(activity.isFinishing());
        assertFalse(js.isHolden);
    }
}
