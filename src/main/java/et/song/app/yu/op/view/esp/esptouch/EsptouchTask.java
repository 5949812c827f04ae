/*
 * Pairs a light with the phone's Wi-Fi. It builds one request holding the network name, BSSID,
 * password, the phone's IPv4 address and a hidden flag, and resends it every 200 ms over UDP.
 * Meanwhile it listens on its own socket for an 11-byte reply whose first byte matches the
 * combined name and password length. executeForResult blocks for up to 15 s. interrupt, called
 * from another thread, sets a flag and closes both sockets, which ends the loop and produces a
 * cancelled result.
 */
package et.song.app.yu.op.view.esp.esptouch;

import android.content.Context;
import android.util.Log;

import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.view.esp.esptouch.util.EspNetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * Sends the Wi-Fi settings to a light over UDP and waits for its reply.
 * Request (phone -> light, port 7001): [n][ssid][6 bssid][m][password][4 phone ip][hidden].
 * Reply (light -> phone, port 18266): [n + m][6 light bssid][4 light ip].
 */
public class EsptouchTask implements IEsptouchTask {

    private static final String TAG = "EsptouchTask";

    private static final int TARGET_PORT = 7001;
    private static final int LISTEN_PORT = 18266;
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    /**
     * Resends happen every 200 ms within a 15 s window, so about 75 requests go out when no reply
     * arrives.
     */
    private static final long RESEND_INTERVAL = 200;
    private static final long TIMEOUT = 15000;
    /**
     * The short receive timeout wakes the loop every 100 ms to resend and to check the deadline
     * and the interrupt flag.
     */
    private static final int SO_TIMEOUT = 100;
    /**
     * 11 bytes: 1 length byte, 6 BSSID bytes and 4 IP bytes.
     */
    private static final int REPLY_LENGTH = 11;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String mApSsid;
    private final String mApBssid;
    private final String mApPassword;
    private final boolean mIsSsidHidden;
    private final Context mContext;

    /**
     * These are volatile because interrupt runs on another thread and must see the flag and both
     * sockets.
     */
    private volatile boolean mIsInterrupted = false;
    private volatile DatagramSocket mSendSocket;
    private volatile DatagramSocket mReceiveSocket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
                        Context context) {
        mApSsid = apSsid;
        mApBssid = apBssid;
        mApPassword = apPassword;
        mIsSsidHidden = isSsidHidden;
        mContext = context;
    }

    @Override
    public IEsptouchResult executeForResult() {
        byte[] ssid = mApSsid.getBytes(UTF_8);
        byte[] password = mApPassword.getBytes(UTF_8);
        // The cast keeps the low eight bits, matching what buildRequest writes. For example,
        // lengths 200 + 100 = 300 give 44.
        byte expectedLength = (byte) (ssid.length + password.length);
        try {
            byte[] request = buildRequest(ssid, password);
            // The broadcast address is passed to getServerHost, and whatever host it returns is
            // resolved as the target.
            InetAddress target = InetAddress.getByName(StartApplication.getServerHost(mContext, BROADCAST_ADDRESS));

            // The socket is created unbound so that address reuse can be set before bind. Setting
            // it after bind has no effect.
            DatagramSocket receiveSocket = new DatagramSocket(null);
            mReceiveSocket = receiveSocket;
            receiveSocket.setReuseAddress(true);
            receiveSocket.bind(new InetSocketAddress(LISTEN_PORT));
            receiveSocket.setSoTimeout(SO_TIMEOUT);

            DatagramSocket sendSocket = new DatagramSocket();
            mSendSocket = sendSocket;
            sendSocket.setBroadcast(true);

            DatagramPacket requestPacket =
                    new DatagramPacket(request, request.length, target, TARGET_PORT);
            byte[] buffer = new byte[64];
            long deadline = System.currentTimeMillis() + TIMEOUT;
            long lastSend = 0;
            while (!mIsInterrupted && System.currentTimeMillis() < deadline) {
                long now = System.currentTimeMillis();
                if (now - lastSend >= RESEND_INTERVAL) {
                    sendSocket.send(requestPacket);
                    lastSend = now;
                }
                DatagramPacket replyPacket = new DatagramPacket(buffer, buffer.length);
                try {
                    receiveSocket.receive(replyPacket);
                } catch (SocketTimeoutException e) {
                    // A timeout is the normal idle case and leads back to the resend check.
                    continue;
                }
                // Short replies, and replies for a different name and password length, are
                // ignored, and the loop keeps waiting.
                if (replyPacket.getLength() < REPLY_LENGTH || buffer[0] != expectedLength) {
                    continue;
                }
                // Bytes 7 to 10 hold the light's address and bytes 1 to 6 its BSSID.
                InetAddress address = EspNetUtil.parseInetAddr(buffer, 7, 4);
                if (address == null) {
                    continue;
                }
                return new EsptouchResult(true, false, formatBssid(buffer, 1), address);
            }
        } catch (IOException e) {
            // interrupt closing a socket makes receive throw, so that error is expected and not
            // logged.
            if (!mIsInterrupted) {
                Log.w(TAG, "esptouch failed: " + e.getMessage());
            }
        } finally {
            closeSockets();
        }
        // When the loop ends without a reply, an interrupt means cancelled. Otherwise it is a
        // plain failure, after either a timeout or an I/O error.
        if (mIsInterrupted) {
            return new EsptouchResult(false, true, null, null);
        }
        return new EsptouchResult(false, false, null, null);
    }

    @Override
    public void interrupt() {
        mIsInterrupted = true;
        closeSockets();
    }

    private byte[] buildRequest(byte[] ssid, byte[] password) throws IOException {
        InetAddress local = EspNetUtil.getLocalInetAddress(mContext);
        byte[] bssid = EspNetUtil.parseBssid2bytes(mApBssid);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so a length over 255
        // wraps in the same way as expectedLength.
        out.write(ssid.length);
        out.write(ssid);
        out.write(bssid);
        out.write(password.length);
        out.write(password);
        // Only the first four address bytes are written.
        out.write(local.getAddress(), 0, 4);
        out.write(mIsSsidHidden ? 1 : 0);
        return out.toByteArray();
    }

    private static String formatBssid(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Masking with 0xff stops sign extension. For example, byte -86 becomes 0xaa and
            // prints as "aa".
            sb.append(String.format("%02x", data[offset + i] & 0xff));
        }
        return sb.toString();
    }

    private void closeSockets() {
        // Each volatile field is read once into a local variable. Closing an already closed
        // DatagramSocket does nothing, so interrupt and finally can both call this.
        DatagramSocket sendSocket = mSendSocket;
        if (sendSocket != null) {
            sendSocket.close();
        }
        DatagramSocket receiveSocket = mReceiveSocket;
        if (receiveSocket != null) {
            receiveSocket.close();
        }
    }

    /**
     * An immutable result. A success carries the BSSID and address; a failure or cancellation
     * carries nulls for both.
     */
    private static class EsptouchResult implements IEsptouchResult {

        private final boolean mIsSuc;
        private final boolean mIsCancelled;
        private final String mBssid;
        private final InetAddress mInetAddress;

        EsptouchResult(boolean isSuc, boolean isCancelled, String bssid, InetAddress inetAddress) {
            mIsSuc = isSuc;
            mIsCancelled = isCancelled;
            mBssid = bssid;
            mInetAddress = inetAddress;
        }

        @Override
        public boolean isSuc() {
            return mIsSuc;
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public String getBssid() {
            return mBssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return mInetAddress;
        }
    }
}
