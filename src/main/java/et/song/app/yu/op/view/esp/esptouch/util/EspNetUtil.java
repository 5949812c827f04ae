/*
 * Turns the Wi-Fi connection's integer IP address into an InetAddress, builds a dotted address
 * from a run of raw bytes, and turns colon-separated BSSID text into bytes. The IP path runs
 * getLocalInetAddress, then formatIp, then intToByteArray.
 */
package et.song.app.yu.op.view.esp.esptouch.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EspNetUtil {
    public static InetAddress getLocalInetAddress(Context context) {
        InetAddress result = null;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();
        String ipString = formatIp(ipAddress);

        try {
            // The string is always a numeric dotted address; if getByName throws, the trace is
            // printed and null is returned.
            result = InetAddress.getByName(ipString);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * convert ip integer to ip string<br>
     * e.g. 0x12c0a8c0 will be converted to 192.168.192.18
     */
    private static String formatIp(int i) {
        byte[] ip = intToByteArray(i);
        String ipStr = "";

        // Walking from index 3 down to 0 writes the lowest-order byte of the int first.
        for (int index = ip.length - 1; index >= 0; --index) {
            // Masking with 0xFF turns a signed byte into 0..255, so byte -64 prints as 192.
            ipStr += String.valueOf(((int) ip[index]) & 0xFF);

            if (index > 0) {
                ipStr += ".";
            }
        }

        return ipStr;
    }

    private static byte[] intToByteArray(int i) {
        byte[] targets = new byte[4];
        for (int index = 0; index < 4; ++index) {
            // Index 0 gets the highest-order byte: for 0x12c0a8c0 the array is {0x12, 0xc0, 0xa8,
            // 0xc0}.
            targets[index] = (byte) ((i >>> (8 * (3 - index))) & 0xFF);
        }
        return targets;
    }

    public static InetAddress parseInetAddr(byte[] raw, int offset, int maxCount) {
        StringBuilder sb = new StringBuilder();
        // Reads raw[offset] through raw[offset + maxCount - 1] in order, so raw must hold that
        // many bytes past offset; maxCount 4 gives an IPv4 address.
        for (int i = 0; i < maxCount; i++) {
            int part = ((int) raw[offset + i]) & 0xff;
            sb.append(Integer.toString(part));
            // No dot is added after the last part.
            if (i == maxCount -1) {
                continue;
            }
            sb.append('.');
        }
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(sb.toString());

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return inetAddress;
    }

    /**
     * change bssid to bytes.
     * like aa:bb:cc:dd:ee:ff to bytes[0xaa, 0xbb, ...]
     */
    public static byte[] parseBssid2bytes(String bssidText) {
        String[] bssidSplits = bssidText.split(":");
        byte[] bssidBytes = new byte[bssidSplits.length];
        for (int i = 0; i < bssidSplits.length; i++) {
            // Each part is read as hex and the cast keeps the low 8 bits, so "ff" becomes -1; a
            // part that is not hex throws NumberFormatException, and the array is as long as the
            // number of parts.
            bssidBytes[i] = (byte) Integer.parseInt(bssidSplits[i], 16);
        }

        return bssidBytes;
    }
}
