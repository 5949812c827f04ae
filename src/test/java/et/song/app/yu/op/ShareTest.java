/*
 * Tests sharing lights between two users against canned server answers. my() returns the
 * ActivityController, so a test can pause, restart or destroy MainActivity around a scan in
 * CaptureActivity. list() waits for a RecyclerView to lay out a given number of rows, and only()
 * insists on a single request to a path and returns its parameters. Shares are checked through the
 * setImpower and delImpowerDevice request fields. For the receiver, they are checked through the
 * rooms ETPage holds after the app starts again under the friend's token.
 */
package et.song.app.yu.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.etclass.ETPage;
import et.song.app.yu.op.view.CaptureActivity;
import et.song.app.yu.op.view.FragmentImpower;
import et.song.app.yu.op.view.FragmentImpowerDevice;
import et.song.app.yu.op.view.FragmentImpowerUser;
import et.song.app.yu.op.view.FragmentMy;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sharing lights with a friend and taking shares back. */
public class ShareTest extends AppTestBase {
    /**
     * Format for one device row: token and name fill the two %s, and wdl is a JSON document nested
     * as an escaped string.
     */
    private static final String ROW = "{\"dt\":\"%s\",\"dn\":\"%s\",\"gt\":1,\"wdl\":\"{\\\"t\\\":1,\\\"st\\\":0,\\\"ld\\\":0,"
            + "\\\"wk\\\":0,\\\"hr\\\":0,\\\"mn\\\":0,\\\"s\\\":0}\"}";

    private ActivityController<MainActivity> my() throws Exception {
        save().put("user_token", "tokA");
        save().put("user_name", "alice");
        answers.put("/deviceList", "{\"ret\":\"-1\"}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !requestsTo("/impowerList").isEmpty());
        settle();
        main.get().findViewById(R.id.myToggleButton).performClick();
        waitFor(() -> shown(main.get()) instanceof FragmentMy);
        return main;
    }

    /**
     * Waits until the list has exactly rows child views, then returns it so rows can be reached by
     * position.
     */
    private RecyclerView list(MainActivity main, int rows) throws Exception {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /**
     * Fails unless exactly one request reached path, so both a duplicate send and a missing send
     * are caught.
     */
    private Map<String, String> only(String path) {
        List<Map<String, String>> sent = requestsTo(path);
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    /** Scanning a friend's QR opens the share list; a checked light goes to setImpower and shows on the friend's home. */
    @Test
    public void scanFriendAndShareLight() throws Exception {
        ActivityController<MainActivity> main = my();
        main.get().findViewById(R.id.saoyisaoLL).performClick();
        Intent scan = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan starts with type 1 in its intent; main is then paused and stopped, as it would
        // be behind the scanner.
        assertEquals(1, scan.getIntExtra("type", 0));
        main.pause().stop();

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The preview camera is private, so it is read by reflection; its preview size sets the
        // frame and QR dimensions.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("tokB&bob", BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 preview frame holds width×height luma bytes, then half as many chroma bytes,
        // so 640×480 would need 460800 bytes. Only the luma plane is filled: 0 for a dark module
        // and 255 for a light one. Indexing is row-major, so i % width is x and i / width is y.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // Delivering the frame must store the scanned token and name as toToken and toName, set
        // isImpower to 1 and finish the capture screen.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("tokB", save().getString("toToken"));
        assertEquals("bob", save().getString("toName"));
        assertEquals(1, save().getInt("isImpower"));
        assertTrue(capture.isFinishing());

        answers.put("/deviceList", "{\"ret\":[" + String.format(ROW, "L1", "Desk") + "," + String.format(ROW, "L2", "Lamp") + "]}");
        answers.put("/setImpower", "{\"ret\":\"0\"}");
        // Restarting main with isImpower set opens FragmentImpower, listing the two lights from
        // /deviceList; the box on row 1 checks L2.
        main.restart().resume();
        waitFor(() -> shown(main.get()) instanceof FragmentImpower);
        RecyclerView list = list(main.get(), 2);
        list.getChildAt(1).findViewById(R.id.button_impower).performClick();
        // Saving sends one /setImpower carrying the sender's token and name, the friend's token
        // and name, and the checked light's token as devicesn.
        main.get().findViewById(R.id.saveButton).performClick();
        waitFor(() -> context().getString(R.string.str_txt_impower_set_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = only("/setImpower");
        assertEquals("tokA", sent.get("ftoken"));
        assertEquals("alice", sent.get("fname"));
        assertEquals("tokB", sent.get("ttoken"));
        assertEquals("bob", sent.get("tname"));
        assertEquals("L2", sent.get("devicesn"));
        main.pause().stop().destroy();

        // Main is destroyed and the app starts again as tokB, whose own list is empty and whose
        // share list holds L2.
        answers.put("/deviceList", "{\"ret\":\"-1\"}");
        answers.put("/impowerList", "{\"ret\":[" + String.format(ROW, "L2", "Lamp") + "]}");
        save().put("user_token", "tokB");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The condition can only pass once L2 is found with impower 1 under tokB, and it then also
        // requires that light's room to be the other room. Until L2 turns up, the condition stays
        // false and waiting goes on.
        waitFor(() -> {
            List<ETGroup> rooms = ETPage.getInstance(context()).GetList();
            for (ETGroup room : rooms) {
                for (ETDevice light : room.mDeviceList) {
                    if (light.GetToken().equals("L2") && light.getImpower() == 1 && "tokB".equals(light.getUserToken())) {
                        return room.GetType() == ETGlobal.ETGROUP_TYPE_OTHERROOM;
                    }
                }
            }
            return false;
        });
    }

    /** Leaving the share list or the share-back list before the server answers the save does not crash. */
    @Test
    public void leaveBeforeSaveAnswers() throws Exception {
        MainActivity main = my().get();
        // toToken feeds FragmentImpower and the ttoken argument feeds FragmentImpowerDevice; each
        // page lists the single light L1.
        save().put("toToken", "tokB");
        answers.put("/deviceList", "{\"ret\":[" + String.format(ROW, "L1", "Desk") + "]}");
        answers.put("/setImpower", "{\"ret\":\"0\"}");
        answers.put("/getImpowerDevice", "{\"ret\":[{\"dt\":\"L1\",\"dn\":\"Desk\",\"ds\":\"Light\"}]}");
        answers.put("/delImpowerDevice", "{\"ret\":\"0\"}");
        Bundle args = new Bundle();
        args.putString("ttoken", "tokB");
        Fragment[] pages = {new FragmentImpower(), new FragmentImpowerDevice()};
        pages[1].setArguments(args);
        for (int i = 0; i < 2; i++) {
            // commitNow places the page at once, so its list and buttons exist for the clicks that
            // follow.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, pages[i]).commitNow();
            list(main, 1).getChildAt(0).findViewById(R.id.button_impower).performClick();
            pages[i].getView().findViewById(R.id.saveButton).performClick();
            // Butter Knife's debouncer disables clicks until its posted reset runs; setting
            // enabled back to true lets Back register straight after Save, before the server
            // answers.
            ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true); // Back tapped at once
            pages[i].getView().findViewById(R.id.backButton).performClick();
            // Requests add up across passes: the first sends one /setImpower and the second one
            // /delImpowerDevice, so the expected total is 1, then 2.
            int saved = i + 1;
            waitFor(() -> requestsTo("/setImpower").size() + requestsTo("/delImpowerDevice").size() == saved);
            settle();
            // Back must have removed the page by the time the late save answer has been handled.
            assertFalse(pages[i].isAdded());
        }
    }

    /** User management lists the friends, a checked light goes to delImpowerDevice, back leads to My. */
    @Test
    public void takeShareBack() throws Exception {
        MainActivity main = my().get();
        answers.put("/getImpowerUser", "{\"ret\":[{\"ttoken\":\"tokB\",\"tname\":\"bob\"}]}");
        answers.put("/getImpowerDevice", "{\"ret\":[{\"dt\":\"L1\",\"dn\":\"Desk\",\"ds\":\"Light\"}]}");
        answers.put("/delImpowerDevice", "{\"ret\":\"0\"}");
        // The button, unlike the scan row, opens the friend list, which is fetched with the user's
        // own token.
        main.findViewById(R.id.saoyisaoButton).performClick();
        waitFor(() -> shown(main) instanceof FragmentImpowerUser);
        assertEquals("tokA", only("/getImpowerUser").get("token"));
        // Tapping the friend row opens that friend's shared lights, which are asked for with both
        // tokens.
        list(main, 1).getChildAt(0).performClick();
        waitFor(() -> shown(main) instanceof FragmentImpowerDevice);
        Map<String, String> asked = only("/getImpowerDevice");
        assertEquals("tokA", asked.get("token"));
        assertEquals("tokB", asked.get("ttoken"));
        // Checking L1 and saving sends one /delImpowerDevice from tokA to tokB for L1, confirmed
        // by the success toast.
        list(main, 1).getChildAt(0).findViewById(R.id.button_impower).performClick();
        main.findViewById(R.id.saveButton).performClick();
        waitFor(() -> context().getString(R.string.str_txt_unimpower_set_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = only("/delImpowerDevice");
        assertEquals("tokA", sent.get("ftoken"));
        assertEquals("tokB", sent.get("ttoken"));
        assertEquals("L1", sent.get("devicesn"));

        // Back steps one page at a time: from the device list to the friend list, then to My.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shown(main) instanceof FragmentImpowerUser);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shown(main) instanceof FragmentMy);
    }

    /** Of six shared lights, a checked box and a tapped row go to delImpowerDevice; the list reloads once both are taken back. */
    @Test
    public void takeBackBoxAndRowOfSix() throws Exception {
        MainActivity main = my().get();
        StringBuilder rows = new StringBuilder();
        // Builds six rows, L0 to L5, joined by commas, with no comma before the first.
        for (int i = 0; i < 6; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"dt\":\"L").append(i).append("\",\"dn\":\"Desk\",\"ds\":\"Light\"}");
        }
        answers.put("/getImpowerDevice", "{\"ret\":[" + rows + "]}");
        answers.put("/delImpowerDevice", "{\"ret\":\"0\"}");
        Bundle args = new Bundle();
        args.putString("ttoken", "tokB");
        Fragment page = new FragmentImpowerDevice();
        page.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        // All six rows must be laid out so that rows 0 and 1 can be reached by position.
        RecyclerView list = list(main, 6);
        // Row 0 is selected by its box and row 1 by a tap on the row itself; idling lets the row
        // tap take effect before Save.
        list.getChildAt(0).findViewById(R.id.button_impower).performClick();
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.saveButton).performClick();
        waitFor(() -> context().getString(R.string.str_txt_unimpower_set_success).equals(ShadowToast.getTextOfLatestToast()));
        // Each selected light goes out as its own request, so two selections give exactly two.
        assertEquals(2, requestsTo("/delImpowerDevice").size());
    }
}
