package et.song.app.yu.op;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.etclass.ETPage;
import et.song.app.yu.op.view.AddDeviceActivity;
import et.song.app.yu.op.view.CaptureActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class AddDeviceTest extends AppTestBase {
    /**
     * The MAC the fake light puts in its reply; regDevice must then carry it as
     * "12:34:56:78:9a:bc", lower-case and colon-separated.
     */
    private static final byte[] LIGHT_MAC = {0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc};

    private void wifi(boolean connected) throws Exception {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected ? State.CONNECTED : State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(context().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private Thread respond(AtomicReference<byte[]> got) throws Exception {
        // Bound on the calling thread before the thread starts, so the port is open as soon as
        // respond returns; binding 7001 again while a socket holds it throws, so each responder is
        // joined before the next respond.
        DatagramSocket socket = new DatagramSocket(7001);
        Thread thread = new Thread(() -> {
            try {
                // With this limit the thread ends with a logged exception if no packet comes, so
                // join cannot hang.
                socket.setSoTimeout(20000);
                DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                socket.receive(packet);
                byte[] d = Arrays.copyOf(packet.getData(), packet.getLength());
                got.set(d);
                // The packet is read as: d[0] = SSID length n, n SSID bytes, 6 BSSID bytes, d[n+7]
                // = password length m, m password bytes, then 4 address bytes at n+m+8; for "home"
                // and "secret", n = 4 and m = 6, so the address sits at bytes 18 to 21.
                int n = d[0];
                int m = d[n + 7];
                // The 11-byte reply is one byte n+m (10 in that example), the six MAC bytes and
                // the light's address 127.0.0.1.
                byte[] reply = ByteBuffer.allocate(11).put((byte) (n + m)).put(LIGHT_MAC).put(new byte[]{127, 0, 0, 1}).array();
                // Sent to port 18266 at the address the app wrote into its own packet, where the
                // app takes the reply.
                socket.send(new DatagramPacket(reply, 11, InetAddress.getByAddress(Arrays.copyOfRange(d, n + m + 8, n + m + 12)), 18266));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socket.close();
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Spinner position 4 is the room; the first test looks for the stored light under
     * ETGlobal.mGroupTypes[4] and expects grouptype "5" in regDevice.
     */
    private AddDeviceActivity form(Intent intent, String name) {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.deviceNameEdit)).setText(name);
        ((EditText) activity.findViewById(R.id.wifiPwdEdit)).setText("secret");
        ((Spinner) activity.findViewById(R.id.spinnerGroup)).setSelection(4);
        return activity;
    }

    /**
     * Runs only the tasks already due on the main looper; unlike waitFor it does not give other
     * threads time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the latest toast counts, so an earlier toast with this text no longer matches once
     * another toast has replaced it.
     */
    private boolean toasted(int id) {
        return context().getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Home "+" scan of a light's QR, name, Wi-Fi password and room, provisioning, regDevice, bind call, stored in a new room. */
    @Test
    public void scanProvisionRegisterBindAndStore() throws Exception {
        // The saved token is the Base64 of "user:alice:1": regDevice must carry it as saved, while
        // the bind body must carry the decoded text.
        String token = Base64.encodeToString("user:alice:1".getBytes(), Base64.NO_WRAP);
        save().put("user_token", token);
        save().put("user_name", "alice");
        // The ret value is the token the server gives the new light; it becomes the bind call's
        // user_key and the key the stored light is found under.
        answers.put("/regDevice", "{\"t\":1,\"ret\":\"LT1\"}");
        wifi(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "+" button starts the scanner; its intent is replayed here into a Robolectric
        // CaptureActivity.
        main.findViewById(R.id.addToggleButton).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's camera is read by reflection so that a frame of its preview size can be
        // fed to it.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("SN0001", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21-sized frame: width*height luminance bytes followed by half as many chroma bytes,
        // which stay zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Luminance is row-major, so pixel i is at x = i % width and y = i / width; dark
            // modules become 0 and light ones 255.
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // A decoded frame must finish the scanner and start AddDeviceActivity with the code, which
        // then shows in the device id field.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        AddDeviceActivity activity = form(shadowOf(capture).getNextStartedActivity(), "Desk");
        assertEquals("SN0001", ((EditText) activity.findViewById(R.id.deviceidEdit)).getText().toString());

        // The bind call goes to the fixed port 8894 rather than to the base server, so a second
        // stub with one canned answer is started there.
        MockWebServer bindServer = new MockWebServer();
        bindServer.enqueue(new MockResponse().setBody("{\"code\":200}"));
        bindServer.start(8894);
        AtomicReference<byte[]> got = new AtomicReference<>();
        try {
            Thread light = respond(got);
            activity.findViewById(R.id.nextButton).performClick();
            // regDevice carries the light's MAC and address, so one recorded call means the
            // responder has replied; join then makes got readable.
            waitFor(() -> requestsTo("/regDevice").size() == 1);
            light.join();
            RecordedRequest bind = bindServer.takeRequest(10, TimeUnit.SECONDS);
            // The bind body is JSON, unlike the form-encoded calls that the base server records.
            JSONObject json = new JSONObject(bind.getBody().readUtf8());
            assertEquals(138, json.getInt("MsgID"));
            assertEquals("LT1", json.getString("user_key"));
            assertEquals("user:alice:1", json.getString("user_token"));
        } finally {
            bindServer.shutdown();
        }
        byte[] request = ByteBuffer.allocate(23).put((byte) 4).put("home".getBytes())
                .put(new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff})
                .put((byte) 6).put("secret".getBytes()).put(new byte[]{127, 0, 0, 1, 0}).array();
        assertArrayEquals(request, got.get());
        Map<String, String> reg = requestsTo("/regDevice").get(0);
        assertEquals(Arrays.asList(token, "SN0001", "Desk", "127.0.0.1", "12:34:56:78:9a:bc", "5"), Arrays.asList(reg.get("token"),
                reg.get("devicesn"), reg.get("devicename"), reg.get("deviceip"), reg.get("devicemac"), reg.get("grouptype")));
        // Steps the main clock 200 ms per poll so that delayed posts run, until the activity
        // finishes after the success toast.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });
        assertTrue(toasted(R.string.str_txt_success_set_wifi));
        // Reloads the page from the database, so the check sees what was written rather than what
        // is only held in memory.
        ETPage.getInstance(context()).Load(context(), ETDB.getInstance(context()));
        ETDevice light = null;
        for (ETGroup group : ETPage.getInstance(context()).GetList()) {
            // Only the room whose type matches spinner position 4 is searched; a light stored in
            // any other room leaves light null.
            if (group.GetType() == ETGlobal.mGroupTypes[4]) {
                light = (ETDevice) group.GetItem("LT1");
            }
        }
        assertNotNull(light);
        assertEquals("Desk", light.GetName());
    }

    /** Checks: no Wi-Fi, empty name, registered light, provisioning time-out; Back returns to the scanner. */
    @Test
    public void refusesWithoutWifiOrNameAndReportsExistingAndTimeout() throws Exception {
        save().put("user_token", "dXNlcjphbGljZTox");
        // A ret of "-2" is this test's answer for a light that is already registered; the app must
        // report it with the exist toast.
        answers.put("/regDevice", "{\"t\":1,\"ret\":\"-2\"}");
        // With Wi-Fi down, Next must stop at the disconnect toast.
        wifi(false);
        AddDeviceActivity activity = form(new Intent(context(), AddDeviceActivity.class).putExtra("deviceid", "SN0002"), "");
        EditText name = activity.findViewById(R.id.deviceNameEdit);
        name.setText("Desk");
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        assertTrue(toasted(R.string.str_msg_wifi_disconnect));
        wifi(true);
        // An empty name also stops Next: focus moves to the name field and no dialog opens.
        name.setText("");
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        assertTrue(name.isFocused());
        assertNull(ShadowDialog.getLatestDialog());

        name.setText("Desk");
        // This responder serves only the next press and is joined before the press after it, so
        // that later attempt gets no reply.
        Thread light = respond(new AtomicReference<>());
        activity.findViewById(R.id.nextButton).performClick();
        waitFor(() -> toasted(R.string.str_txt_err_exist_device));
        light.join();

        activity.findViewById(R.id.nextButton).performClick();
        // Nothing listens on 7001 now, so the provisioning must give up; the sleep outlasts that,
        // and regDevice staying at one call shows the failed attempt never registered.
        Thread.sleep(13000);
        waitFor(() -> toasted(R.string.str_txt_err_set_wifi));
        assertEquals(1, requestsTo("/regDevice").size());

        // Back returns to the scanner rather than home, and closes this screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A registration reply without the light's type is reported as a failed setup. */
    @Test
    public void malformedRegistrationReplyIsReported() throws Exception {
        save().put("user_token", "dXNlcjphbGljZTox");
        // The answer has no "t" field.
        answers.put("/regDevice", "{\"ret\":\"LT2\"}");
        wifi(true);
        AddDeviceActivity activity = form(new Intent(context(), AddDeviceActivity.class).putExtra("deviceid", "SN0003"), "Desk");
        Thread light = respond(new AtomicReference<>());
        activity.findViewById(R.id.nextButton).performClick();
        waitFor(() -> requestsTo("/regDevice").size() == 1);
        light.join();
        // Waits for the regDevice call to end and its answer to be handled on the main looper
        // before the toast is read.
        settle();
        assertTrue(toasted(R.string.str_txt_err_set_wifi));
    }
}
