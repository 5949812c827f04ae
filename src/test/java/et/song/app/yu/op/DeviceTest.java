/*
 * Exercises a room's light pages inside MainActivity against the stub server. open seeds two rooms
 * and three lights, builds the activity and taps a room tile; after that, the grid lists that
 * room's lights. item, menu and page reach a light's buttons, its long-press menu or a page placed
 * straight into the fragment container. column reads the stored row back, and sent waits for the
 * n-th request to a path. The tests act on the UI, then check the stored columns and the form
 * fields of the calls sent; the 3 s getSync poll is pushed on by advancing the main looper's
 * clock.
 */
package et.song.app.yu.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.tag.IBack;
import et.song.app.yu.op.tools.MqttUtil;
import et.song.app.yu.op.view.FragmentDaojishi;
import et.song.app.yu.op.view.FragmentDaojishiNew;
import et.song.app.yu.op.view.FragmentDevice;
import et.song.app.yu.op.view.FragmentDeviceNew;
import et.song.app.yu.op.view.FragmentMessage;
import et.song.app.yu.op.view.FragmentTimer;
import et.song.app.yu.op.widget.view.TimerView;

import java.net.Socket;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A room's lights, their timers, countdown and log. */
public class DeviceTest extends AppTestBase {
    /**
     * Saved as the user token and given to every seeded light; requests must carry it as "token".
     */
    private static final String USER = "ZGV2aWNlOnVzZXI";
    /**
     * Index i is bit i of a timer's wk: the seven weekday buttons are bits 0 to 6 and the enable
     * button is bit 7.
     */
    private static final int[] DAYS = {R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton,
        R.id.fiveButton, R.id.sixButton, R.id.sevenButton, R.id.onoffButton};
    private MainActivity activity;

    private void open(int pos) throws Exception {
        save().put("user_token", USER);
        // Living room first, then the other room, so that in a fresh table they get ids 1 and 2,
        // which the gid values below rely on.
        for (int type : new int[] {ETGlobal.ETGROUP_TYPE_KETING, ETGlobal.ETGROUP_TYPE_OTHERROOM}) {
            ETGroup g = new ETGroup();
            g.SetType(type);
            g.SetName("room" + type);
            g.Inster(context(), ETDB.getInstance(context()));
        }
        // i = 1 is the PWM light (type 2) and starts on (st 1); the other two are plain lights and
        // start off; LT1 and PWM2 go to room 1 and LT3 to room 2.
        String[] tokens = {"LT1-device", "PWM2-device", "LT3-device"};
        for (int i = 0; i < 3; i++) {
            ETDevice d = ETDevice.Builder(i == 1 ? 2 : 1);
            d.SetType(i == 1 ? 2 : 1);
            d.SetGID(i == 2 ? 2 : 1);
            d.SetToken(tokens[i]);
            d.setUserToken(USER);
            d.SetName(tokens[i]);
            d.SetSt(i == 1 ? 1 : 0);
            d.Inster(context(), ETDB.getInstance(context()));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tile(pos);
    }

    /**
     * The first idle lays out the grid before the click; waitFor(() -> true) then idles once more
     * so the page the click opens is shown.
     */
    private void tile(int pos) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) activity.findViewById(R.id.grid)).performItemClick(null, pos, pos);
        waitFor(() -> true);
    }

    private View item(int pos, int id) {
        // getChildAt indexes the grid's current children; after opening room 1, child 0 is LT1 and
        // child 1 is PWM2.
        return ((GridView) activity.findViewById(R.id.grid)).getChildAt(pos).findViewById(id);
    }

    private void menu(int pos, int index) throws Exception {
        GridView grid = activity.findViewById(R.id.grid);
        // The long-press menu is an alert dialog; the tests use index 0 to rename, 1 to move and 2
        // to delete.
        grid.showContextMenuForChild(grid.getChildAt(pos));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        waitFor(() -> true);
    }

    private String column(String token, String column) throws Exception {
        Cursor c = ETDB.getInstance(context()).queryData2Cursor("select * from ETDevice where device_token = ?", new String[] {token});
        // null when no row matches, which the delete checks rely on.
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        return value;
    }

    private Map<String, String> sent(String path, int count) throws Exception {
        // count is 1-based: the n-th request to path, once at least n have arrived.
        waitFor(() -> requestsTo(path).size() >= count);
        return requestsTo(path).get(count - 1);
    }

    private static void assertFields(Map<String, String> request, String... pairs) {
        // pairs alternate field name and expected value, and the name serves as the failure
        // message; an odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i], pairs[i + 1], request.get(pairs[i]));
        }
    }

    /** The state button switches a plain light on in the DB, sends setDevice and publishes to its MQTT topic. */
    @Test
    public void stateButtonSwitchesLightAndPublishes() throws Exception {
        // Needs a mosquitto binary on the path; the finally block stops the broker.
        Process broker = new ProcessBuilder("mosquitto", "-p", "1883").start();
        MqttClient client = null;
        try {
            // Waits until the broker accepts TCP connections before the app tries to connect.
            waitFor(() -> {
                try (Socket s = new Socket("127.0.0.1", 1883)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            open(0);
            waitFor(MqttUtil::isConnected);
            List<String> got = new CopyOnWriteArrayList<>();
            client = new MqttClient("tcp://127.0.0.1:1883", "device-test-listener", new MemoryPersistence());
            client.connect();
            // The light's token is its topic; the app's publish must deliver "hello123" there.
            client.subscribe("LT1-device", (topic, message) -> got.add(new String(message.getPayload())));
            item(0, R.id.button_state).performClick();
            assertEquals("1", column("LT1-device", "device_st"));
            assertFields(sent("/setDevice", 1), "token", USER, "devicesn", "LT1-device", "st", "1", "t", "1");
            waitFor(() -> got.contains("hello123"));
        } finally {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
            broker.destroy();
        }
    }

    /** Long-press rename and move (to a new room) send renameDevice / chargeGroup; delete asks only in the other room. */
    @Test
    public void longPressRenameMoveDelete() throws Exception {
        answers.put("/chargeGroup", "{\"ret\":\"0\"}");
        open(0);
        menu(0, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edit_name)).setText("Desk");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFields(sent("/renameDevice", 1), "token", USER, "devicesn", "LT1-device", "devicename", "Desk");
        assertEquals("Desk", column("LT1-device", "device_name"));

        // Item 2 of the room list is a room not yet in the database, so choosing it must create
        // room 3 of type SHUFANG and send grouptype "3".
        menu(0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertFields(sent("/chargeGroup", 1), "devicesn", "LT1-device", "grouptype", "3");
        assertEquals("3", column("LT1-device", "gid"));
        Cursor room = ETDB.getInstance(context()).queryData2Cursor("select group_type from ETGroup where id = 3", null);
        assertTrue(room.moveToFirst() && room.getInt(0) == ETGlobal.ETGROUP_TYPE_SHUFANG);

        // LT1 has left room 1, so only PWM2 remains in the grid.
        waitFor(() -> ((GridView) activity.findViewById(R.id.grid)).getChildCount() == 1);
        // In an ordinary room the row goes at once with no question; the single delDevice counted
        // at the end shows this delete sent none.
        menu(0, 2);
        assertNull(column("PWM2-device", "id"));
        // Back to the home page, then the second tile, room 2, which holds LT3.
        activity.findViewById(R.id.homepageToggleButton).performClick();
        tile(1);
        menu(0, 2);
        // Here a confirmation opens first, and the row must still exist until OK.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("LT3-device", column("LT3-device", "device_token"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFields(sent("/delDevice", 1), "token", USER, "devicesn", "LT3-device");
        assertNull(column("LT3-device", "id"));
        assertEquals(1, requestsTo("/delDevice").size());
    }

    /** Closing the rename dialog without OK lets the getSync poll go on. */
    @Test
    public void renameCancelledKeepsSync() throws Exception {
        open(0);
        menu(0, 0);
        // cancel closes the dialog without pressing any of its buttons.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        int polled = requestsTo("/getSync").size();
        // Moves the main clock past the 3 s poll interval so that another getSync goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> requestsTo("/getSync").size() > polled);
    }

    /** PWM brightness and the mode cycle send setDevice; the 3 s getSync poll updates a light's state. */
    @Test
    public void brightnessModeCycleAndSync() throws Exception {
        answers.put("/getSync", "{\"token\":\"LT1-device\",\"st\":1,\"ld\":0,\"wk\":0,\"hr\":0,\"mn\":0,\"s\":0}");
        open(0);
        SeekBar seek = (SeekBar) item(1, R.id.seekLd);
        seek.setProgress(70);
        // The listener is called directly, because setProgress alone does not end a touch.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertFields(sent("/setDevice", 1), "devicesn", "PWM2-device", "ld", "70", "t", "2");
        assertEquals("70", column("PWM2-device", "device_ld"));

        // Each press moves the mode on: st 3, then st 4.
        item(1, R.id.button_qiehuan).performClick();
        assertFields(sent("/setDevice", 2), "devicesn", "PWM2-device", "st", "3");
        item(1, R.id.button_qiehuan).performClick();
        assertFields(sent("/setDevice", 3), "devicesn", "PWM2-device", "st", "4");
        // PWM2 was seeded on, so the state button turns it off (st 0) and keeps ld 70.
        item(1, R.id.button_state).performClick();
        assertFields(sent("/setDevice", 4), "devicesn", "PWM2-device", "st", "0", "ld", "70", "t", "2");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> "1".equals(column("LT1-device", "device_st")));
        assertTrue(requestsTo("/getSync").stream().anyMatch(r -> "LT1-device".equals(r.get("token"))));
    }

    /** The room's list page: tapping a PWM row switches it in the DB and sends setDevice; a light the poll finds on gets its Mode button back. */
    @Test
    public void listPageSwitchesPwmRowAndSyncEnablesMode() throws Exception {
        open(0);
        page(new FragmentDevice());
        ListView list = activity.findViewById(R.id.device_list);
        waitFor(() -> list.getChildCount() == 2);
        // LT1 is off, and an off light's Mode button is disabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.button_qiehuan).isEnabled());
        // PWM2 starts on, so the tap turns it off.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("0", column("PWM2-device", "device_st"));
        assertFields(sent("/setDevice", 1), "devicesn", "PWM2-device", "st", "0", "t", "2");

        answers.put("/getSync", "{\"token\":\"LT1-device\",\"st\":1,\"ld\":0,\"wk\":0,\"hr\":0,\"mn\":0,\"s\":0}");
        // The next poll reports LT1 on, which must enable its Mode button after the list redraws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> "1".equals(column("LT1-device", "device_st")));
        settle();
        assertTrue(list.getChildAt(0).findViewById(R.id.button_qiehuan).isEnabled());
    }

    /** The timer page loads both timers, saves them with setTimer; each weekday/enable toggle owns one bit of wk. */
    @Test
    public void timersLoadAndSave() throws Exception {
        // 149 has bits 0, 2, 4 and 7 set, so the first, third and fifth weekday buttons and the
        // enable button must show checked.
        answers.put("/getTimerOn", "{\"ret\":\"0\",\"wk\":149,\"hr\":7,\"mn\":30}");
        answers.put("/getTimerOff", "{\"ret\":\"0\",\"wk\":0,\"hr\":22,\"mn\":15}");
        answers.put("/setTimer", "{\"ret\":\"0\"}");
        open(0);
        item(0, R.id.button_timer_shangwu).performClick();
        waitFor(() -> shown(activity) instanceof FragmentTimer);
        assertFields(sent("/getTimerOn", 1), "token", USER, "devicesn", "LT1-device", "type", "0");
        assertFields(sent("/getTimerOff", 1), "devicesn", "LT1-device", "type", "0");
        TimerView on = activity.findViewById(R.id.onTimer);
        TimerView off = activity.findViewById(R.id.offTimer);
        TimePicker picker = on.findViewById(R.id.timePicker);
        waitFor(() -> picker.getHour() == 7);
        assertEquals(30, picker.getMinute());
        for (int i = 0; i < 8; i++) {
            assertEquals(((149 >> i) & 1) == 1, ((ToggleButton) on.findViewById(DAYS[i])).isChecked());
        }
        // The off timer starts at wk 0; fiveButton (bit 4, 16) and sevenButton (bit 6, 64) make
        // 80, with enable still off (st 0).
        off.findViewById(R.id.fiveButton).performClick();
        off.findViewById(R.id.sevenButton).performClick();
        activity.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> requestsTo("/setTimer").size() == 2);
        List<Map<String, String>> timers = requestsTo("/setTimer");
        // Sorted on st, descending, so the on timer (st 1) comes first whatever order the two were
        // sent in.
        timers.sort((a, b) -> b.get("st").compareTo(a.get("st")));
        assertFields(timers.get(0), "devicesn", "LT1-device", "st", "1", "wk", "149", "hr", "7", "mn", "30", "type", "0");
        assertFields(timers.get(1), "devicesn", "LT1-device", "st", "0", "wk", "80", "hr", "22", "mn", "15", "type", "0");
        waitFor(() -> context().getString(R.string.str_txt_timer_set_success).equals(ShadowToast.getTextOfLatestToast()));

        int[] week = new int[1];
        // Replaces the timer's listener to capture the wk it reports.
        off.Set((st, wk, hr, mn) -> week[0] = wk);
        // Each toggle flips only its own bit: from 80, index 0 gives 81, index 4 gives 64 and
        // index 7 gives 208; the second click sets it back.
        for (int i = 0; i < 8; i++) {
            off.findViewById(DAYS[i]).performClick();
            off.OnClick();
            assertEquals(80 ^ (1 << i), week[0]);
            off.findViewById(DAYS[i]).performClick();
        }
    }

    /** A 15 minute countdown sends its end time with setTimer and is remembered for the next visit. */
    @Test
    public void countdownSendsEndTimeAndIsRemembered() throws Exception {
        answers.put("/setTimer", "{\"ret\":\"0\"}");
        open(0);
        item(1, R.id.button_daojishi).performClick();
        waitFor(() -> shown(activity) instanceof FragmentDaojishiNew);
        activity.findViewById(R.id.threeButton).performClick();
        waitFor(() -> true);
        // before and after bracket the save, so a minute that ticks over during it still matches
        // one of them.
        Calendar before = Calendar.getInstance();
        activity.findViewById(R.id.buttonSave).performClick();
        Calendar after = Calendar.getInstance();
        Map<String, String> timer = sent("/setTimer", 1);
        // wk 128 is bit 7 alone.
        assertFields(timer, "token", USER, "devicesn", "PWM2-device", "st", "0", "wk", "128", "type", "2");
        before.add(Calendar.MINUTE, 15);
        after.add(Calendar.MINUTE, 15);
        String end = timer.get("hr") + ":" + timer.get("mn");
        // Calendar.get returns plain ints, so hr and mn must be sent unpadded, for example "9:5".
        assertTrue(end, end.equals(before.get(Calendar.HOUR_OF_DAY) + ":" + before.get(Calendar.MINUTE))
                || end.equals(after.get(Calendar.HOUR_OF_DAY) + ":" + after.get(Calendar.MINUTE)));
        assertEquals(15, save().getInt("daojishi"));
        waitFor(() -> context().getString(R.string.str_txt_timer_set_success).equals(ShadowToast.getTextOfLatestToast()));

        // Leave, then open the same light's countdown again to see the remembered choice.
        activity.findViewById(R.id.backButton).performClick();
        waitFor(() -> true);
        item(1, R.id.button_daojishi).performClick();
        waitFor(() -> shown(activity) instanceof FragmentDaojishiNew);
        assertTrue(((ToggleButton) activity.findViewById(R.id.threeButton)).isChecked());
    }

    /** Opens page for room 1 (and, on a light's page, its PWM light 1) the way the room page does. */
    private Fragment page(Fragment page) {
        Bundle args = new Bundle();
        args.putInt("group", 1);
        args.putInt("device", 1);
        args.putInt("type", 2);
        page.setArguments(args);
        // commitNow, so the page is in the container when this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        return page;
    }

    /** A countdown saved at 23:50 ends just after midnight, on the countdown page and its older form. */
    @Test
    public void countdownEndWrapsPastMidnight() throws Exception {
        answers.put("/setTimer", "{\"ret\":\"0\"}");
        open(0);
        page(new FragmentDaojishiNew());
        activity.findViewById(R.id.fourButton).performClick();
        waitFor(() -> true);
        TimeZone zone = TimeZone.getDefault();
        // The current minute of the day in UTC, for example 600 at 10:00.
        long now = System.currentTimeMillis() / 60000 % 1440;
        // The minutes to add so local time reads 23:50 (1430); from 600 the shift is 830, which
        // gives the zone GMT+13:50.
        long shift = (1430 - now + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", shift / 60, shift % 60)));
        try {
            activity.findViewById(R.id.buttonSave).performClick();
            settle();
            page(new FragmentDaojishi());
            SeekBar seek = activity.findViewById(R.id.seekbarMinute);
            seek.setProgress(20);
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            activity.findViewById(R.id.buttonSave).performClick();
        } finally {
            // Restored so later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
        for (int i = 1; i <= 2; i++) {
            Map<String, String> timer = sent("/setTimer", i);
            // Both saves started at 23:50, so each end must be 0:10, or 0:11 if a minute passed in
            // between.
            assertTrue(timer.toString(), (timer.get("hr") + ":" + timer.get("mn")).matches("0:1[01]"));
        }
    }

    /** A setTimer answer that comes after the user left the page is dropped, not shown. */
    @Test
    public void timerAnswerAfterLeavingIsDropped() throws Exception {
        answers.put("/setTimer", "{\"ret\":\"0\"}");
        open(0);
        // Each page is saved and left before its answer can arrive.
        for (Fragment page : new Fragment[] {new FragmentTimer(), new FragmentDaojishiNew(), new FragmentDaojishi()}) {
            page(page);
            activity.findViewById(R.id.buttonSave).performClick();
            ((IBack) page).Back();
            activity.getSupportFragmentManager().executePendingTransactions();
            settle();
            assertTrue(shown(activity) != page);
        }
        // FragmentTimer sends two (on and off), and each countdown page sends one.
        assertEquals(4, requestsTo("/setTimer").size());
    }

    /** The log lists the light's getMsg rows with kind, on/off and brightness, and time; leaving it before they come is safe. */
    @Test
    public void logListsEvents() throws Exception {
        // Each row's ld is itself a JSON string with t, st and ld; st 1 must show as on and st 0
        // as off, with ld as the brightness.
        answers.put("/getMsg", "{\"ret\":[{\"lt\":\"2026-12-01 08:00:00\",\"ld\":\"{\\\"t\\\":1,\\\"st\\\":1,\\\"ld\\\":0}\"},"
                + "{\"lt\":\"2026-12-01 09:00:00\",\"ld\":\"{\\\"t\\\":1,\\\"st\\\":0,\\\"ld\\\":40}\"}]}");
        open(0);
        item(1, R.id.button_jilu).performClick();
        waitFor(() -> shown(activity) instanceof FragmentMessage);
        assertEquals("PWM2-device", sent("/getMsg", 1).get("token"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        Object[][] rows = {{R.string.str_txt_on, 0, "08"}, {R.string.str_txt_off, 40, "09"}};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(context().getString(R.string.str_type_light), ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
            assertEquals(context().getString(R.string.str_txt_msg_context, context().getString((Integer) rows[i][0]), rows[i][1]),
                    ((TextView) row.findViewById(R.id.contextTextView)).getText().toString());
            assertEquals("2026-12-01 " + rows[i][2] + ":00:00", ((TextView) row.findViewById(R.id.dateTextView)).getText().toString());
        }

        // The second visit leaves before the getMsg answer arrives.
        activity.findViewById(R.id.backButton).performClick();
        waitFor(() -> true);
        item(1, R.id.button_jilu).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ((FragmentMessage) shown(activity)).Back();
        activity.getSupportFragmentManager().executePendingTransactions();
        // settle makes sure the late answer has been handled; the room page must still be the one
        // shown.
        waitFor(() -> requestsTo("/getMsg").size() == 2);
        settle();
        assertTrue(shown(activity) instanceof FragmentDeviceNew);
    }
}
