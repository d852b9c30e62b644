package com.obnonix.totalwars;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the application from the manifest, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startsTheGameUnityAppAndItsLauncherActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameUnityApp);
        SplashPermissionActivity activity = Robolectric.buildActivity(SplashPermissionActivity.class).setup().get();
        assertSame(activity, SplashPermissionActivity.getInstance());
    }
}
