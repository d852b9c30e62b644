/*
 * Checks that SharedPreferencesUtils round-trips strings by key on the Robolectric application
 * context, and that its two clearing calls differ in scope.
 */
package com.obnonix.totalwars;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void storesReadsAndClearsSavedPurchaseData() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setParam(context, "play_json", "{\"productId\":\"gems_100\"}");
        SharedPreferencesUtils.setParam(context, "other", "kept");
        assertEquals("{\"productId\":\"gems_100\"}", SharedPreferencesUtils.getParam(context, "play_json", ""));

        // clearAll with a key is expected to drop only that key, so play_json falls back to its
        // default while "other" survives; clear(context) then empties everything.
        SharedPreferencesUtils.clearAll(context, "play_json");
        assertEquals("none", SharedPreferencesUtils.getParam(context, "play_json", "none"));
        assertEquals("kept", SharedPreferencesUtils.getParam(context, "other", "none"));

        SharedPreferencesUtils.clear(context);
        assertEquals("none", SharedPreferencesUtils.getParam(context, "other", "none"));
    }
}
