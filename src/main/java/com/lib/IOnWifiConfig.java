/*
 * Receives the result code and address of a DevSDK Wi-Fi configuration run.
 */
package com.lib;

public interface IOnWifiConfig {
    public abstract void onFunOnWifiConfigResult(int result, String addr);
}
