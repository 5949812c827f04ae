/*
 * Answers whether the phone is on Wi-Fi and, if so, gives the network's SSID and BSSID. Both
 * getters return null whenever isWifiConnected is false.
 */
package et.song.app.yu.op.view.esp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the phone is connected to.
 */
public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        // Keeping only the application context avoids holding on to an Activity.
        mContext = context.getApplicationContext();
    }

    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device with no Wi-Fi network info gives null here, which counts as not connected.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * The SSID without the quotes the system puts around it, or null when not connected.
     */
    public String getWifiConnectedSsid() {
        WifiInfo info = getConnectedWifiInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        // For example, "\"Home\"" becomes "Home". The length check stops a lone quote character,
        // which both starts and ends with a quote, from reaching substring(1, 0), which would
        // throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getWifiConnectedBssid() {
        WifiInfo info = getConnectedWifiInfo();
        return info == null ? null : info.getBSSID();
    }

    private WifiInfo getConnectedWifiInfo() {
        if (!isWifiConnected()) {
            return null;
        }
        // This is read only after the connectivity check passes.
        return ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }
}
