/*
 * Publishes the activity whose onCreate ran last through a static field, so getInstance returns
 * null until one has been created.
 */
package com.obnonix.totalwars;

import android.app.Activity;
import android.os.Bundle;

public class SplashPermissionActivity extends Activity {

    private static SplashPermissionActivity instance;

    public static SplashPermissionActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
