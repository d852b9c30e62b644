/*
 * Lets a caller learn whether consuming a purchase succeeded or why it failed.
 */
package com.obnonix.totalwars;

public interface ConsumptionCallback {
    void onSucceed();
    void onError(String msg);
}
