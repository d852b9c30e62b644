/*
 * Application subclass built on MultiDexApplication; its onCreate only runs the superclass setup.
 */
package com.obnonix.totalwars;

import androidx.multidex.MultiDexApplication;

public class GameUnityApp extends MultiDexApplication {
    final String TAG = "TWAR";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void initSDK() {

    }

    void initADSDK() {

    }
}
