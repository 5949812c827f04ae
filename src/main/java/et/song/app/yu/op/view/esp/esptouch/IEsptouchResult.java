package et.song.app.yu.op.view.esp.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

    boolean isSuc();

    boolean isCancelled();

    /**
     * The light's BSSID, lower-case hex with colons, e.g. "aa:bb:cc:dd:ee:ff".
     */
    String getBssid();

    InetAddress getInetAddress();
}
