/*
 * Stub connection monitor with no state: both queries return true unconditionally, whatever the
 * device's real connectivity.
 */
package com.github.obreren.droid_utils.lib.network;

import com.google.common.annotations.Beta;

import javax.annotation.concurrent.ThreadSafe;

@Beta
@ThreadSafe
public class MockConnectionMonitor implements ConnectionMonitorInterface {

    @Override
    public boolean isRegistered() {
        return true;
    }

    @Override
    public boolean isNetworkActive() {
        // Reports an active network even when the device is offline.
        return true;
    }

}
