package et.song.app.yu.op;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import et.song.app.yu.op.tools.SaveUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app as its user would, under Robolectric (its host), with the server setting taken
 * from -Dserver: runs the splash through, prints what the screen shows, then reads commands from
 * standard input (see README). Not a test: run by main().
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> mStopped = new HashSet<>();
    private String mToast;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SaveUtil.getInstance(app).put("server", System.getProperty("server", ""));
        // the phone is on the Wi-Fi network "home", at this machine's address
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mStack.add(Robolectric.buildActivity(SplashActivity.class, launch).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while (!mStack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                command(line.trim().split(" ", 3));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private void command(String[] c) throws Exception {
        Activity top = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        switch (c[0]) {
            case "tap":
                View view = find(c[1]);
                if (view instanceof AdapterView && c.length > 2) {
                    AdapterView<?> grid = (AdapterView<?>) view;
                    int n = Integer.parseInt(c[2]);
                    grid.performItemClick(grid.getChildAt(n), n, n);
                } else if (c.length > 2) {
                    ((ViewGroup) view).getChildAt(Integer.parseInt(c[2])).performClick();
                } else {
                    view.performClick();
                }
                break;
            case "type":
                ((EditText) find(c[1])).setText(c.length > 2 ? c[2] : "");
                break;
            case "longtap":
                AdapterView<?> list = (AdapterView<?>) find(c[1]);
                list.showContextMenuForChild(list.getChildAt(Integer.parseInt(c[2])));
                break;
            case "dialog":
                AdapterView<?> items;
                View ok;
                if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                    items = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
                    ok = ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                } else {
                    items = ((AlertDialog) dialog).getListView();
                    ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                }
                if ("ok".equals(c[1])) {
                    ok.performClick();
                } else {
                    int n = Integer.parseInt(c[1]);
                    items.performItemClick(items.getChildAt(n), n, 0);
                }
                break;
            case "scan":
                Field field = top.getClass().getDeclaredField("mCamera");
                field.setAccessible(true);
                Camera camera = (Camera) field.get(top);
                Camera.Size size = camera.getParameters().getPreviewSize();
                BitMatrix qr = new QRCodeWriter().encode(c[1], BarcodeFormat.QR_CODE, size.width, size.height);
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                for (int i = 0; i < size.width * size.height; i++) {
                    frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
                }
                shadowOf(camera).invokePreviewCallback(frame);
                break;
            case "back":
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else if (!top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
                    top.finish();
                }
                break;
            case "wait":
                break;
            default:
                System.out.println("? tap ID | type ID TEXT | longtap ID N | dialog N|ok | scan TEXT | back | wait | quit");
        }
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    /** The view with id name, or with "name.N" the Nth of them (e.g. a button of the Nth light). */
    private View find(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity top = top();
        String[] parts = name.split("\\.");
        int id = top.getResources().getIdentifier(parts[0], "id", top.getPackageName());
        List<View> found = new ArrayList<>();
        collect(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), id, found);
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (found.size() <= n) {
            throw new IllegalArgumentException("no view " + name);
        }
        return found.get(n);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Runs the app until it is idle, follows the activities it starts and ends, prints the screen. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (ActivityController<? extends Activity> a : mStack) {
                Intent started = shadowOf(a.get()).getNextStartedActivity();
                next = started != null ? started : next;
            }
            if (next != null && next.getComponent() != null) {
                // the screen below stops while the new one shows, as on a phone
                ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
                if (!below.get().isFinishing()) {
                    below.pause().stop();
                    mStopped.add(below);
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    mStack.clear();
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                mStack.add(Robolectric.buildActivity(cls, next).setup());
            }
            for (ActivityController<? extends Activity> a : new ArrayList<>(mStack)) {
                if (a.get().isFinishing()) {
                    if (!mStopped.remove(a)) {
                        a.pause().stop();
                    }
                    a.destroy();
                    mStack.remove(a);
                }
            }
            if (!mStack.isEmpty() && mStopped.remove(mStack.get(mStack.size() - 1))) {
                mStack.get(mStack.size() - 1).restart().resume();
            }
        }
        if (mStack.isEmpty()) {
            System.out.println("(the app has closed)");
            return;
        }
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), "  ");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mToast)) {
            System.out.println("toast: " + toast);
        }
        mToast = toast;
        System.out.flush();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            String text = ((TextView) view).getText().toString();
            if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            System.out.println(indent + (name.isEmpty() ? "" : "[" + name + "] ") + text + state);
        } else if (!name.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + "[" + name + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            String inner = name.isEmpty() ? indent : indent + "  ";
            if (!name.isEmpty()) {
                System.out.println(indent + "[" + name + "]");
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), inner);
            }
        }
    }
}
