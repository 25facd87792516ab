/*
 * Runs a native Wi-Fi configuration. A caller starts it with a listener and network settings. The
 * result comes back through OnFunOnWifiConfigResult, which notifies that listener and then stops
 * the run. initSSID and getEncrypType turn scan data into the SSID and cipher code that the start
 * call takes.
 */
package com.lib;

import android.util.Log;

public class DevSDK {
    public class EncrypType {
        public static final int WPA2_CCMP   = 0;
        public static final int WPA2_TKIP   = 1;
        public static final int WPA_CCMP    = 0;
        public static final int WPA_TKIP    = 2;
        public static final int WEP         = 3;
        public static final int NONE        = 0;
    };
    static {
        Log.i("AAA","System.loadLibrary mxmnetsdk WifiConfig");
        // Both libraries load when the class is first initialized; if either is missing, none of
        // the native methods below can be used.
        System.loadLibrary("mxmnetsdk");
        System.loadLibrary("WifiConfig");
    }
    /**
     * Shared by all callers: each start replaces it, and it is not cleared after a result.
     */
    static IOnWifiConfig callback;

    private static native int StartWifiConfig(String ssid, String wifipwd, String ip_s, String mask_s, String gateway_s, String dns1_s, String dns2_s, int encrpt, String license,String mac);
    public static native int StopWifiConfig();
    public static int StartWifiConfig(IOnWifiConfig callBack, String ssid, String wifipwd, String ip_s, String mask_s, String gateway_s, String dns1_s, String dns2_s, int encrpt, String license,String mac){
        callback = callBack;
        return StartWifiConfig(ssid,wifipwd,ip_s,  mask_s,  gateway_s,  dns1_s,  dns2_s,  encrpt,  license, mac);
    }

    public static void OnFunOnWifiConfigResult(int code, String addr){

        if (callback != null)
        {
            callback.onFunOnWifiConfigResult(code, addr);
        }
        StopWifiConfig();	 //不管是成功还是失败都调用一次StopWifiConfig
    }
    public static String initSSID(String strSsid){
        if (strSsid == null)
        {

        }
        else if (strSsid.startsWith("\"") && strSsid.endsWith("\""))
        {
            // Strips one pair of surrounding quotes, so "Home" becomes Home; a null input falls
            // through and is returned as null.
            return strSsid.substring(1, strSsid.length() - 1);
        }
        return strSsid;
    }
    public static int getEncrypType(String capabilities){
        System.out.println("capabilities: "+capabilities);

        int nType = EncrypType.NONE;
        // The WPA2 tests come first because any string containing WPA2 also contains WPA; e.g.
        // [WPA2-PSK-CCMP][ESS] yields WPA2_CCMP, which is 0.
        if (capabilities.contains("WPA2") && capabilities.contains("CCMP"))
        {
            nType = EncrypType.WPA2_CCMP;
        }
        else if (capabilities.contains("WPA2") && capabilities.contains("TKIP"))
        {
            nType = EncrypType.WPA2_TKIP;
        }
        else if (capabilities.contains("WPA") && capabilities.contains("TKIP"))
        {
            nType = EncrypType.WPA_TKIP;
        }
        else if (capabilities.contains("WPA") && capabilities.contains("CCMP"))
        {
            nType = EncrypType.WPA_CCMP;
        }
        else if (capabilities.contains("WEP"))
        {
            nType = EncrypType.WEP;
        }
        return nType;
    }

}
