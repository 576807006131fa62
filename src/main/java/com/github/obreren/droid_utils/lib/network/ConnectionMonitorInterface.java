package com.github.obreren.droid_utils.lib.network;

import com.google.common.annotations.Beta;

/**
 * Connectivity checks sit behind this interface, so a fixed-result monitor such as
 * MockConnectionMonitor can be swapped in.
 */
@Beta
public interface ConnectionMonitorInterface {

    /**
     * @return <code>true</code> if the broadcast receiver is registered,
     *         <code>false</code> otherwise
     */
    public boolean isRegistered();

    /**
     * @return <code>true</code> if network connectivity is available and active
     *         , <code>false</code> otherwise
     * @see #isRegistered()
     */
    public boolean isNetworkActive();
}
