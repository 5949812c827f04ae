/*
 * Drives MainActivity's home page under Robolectric against canned server answers. start() saves a
 * user token and launches the activity. grid() advances the main looper before reading the shown
 * fragment's grid. tile() and menu() then read a grid cell or pick a long-press menu entry. Device
 * rows for /deviceList and /impowerList come from row(), and switched() gathers the /setDevice
 * requests the page sends. Tests that seed rooms or devices write them through ETDB and reload
 * ETPage before calling start().
 */
package et.song.app.yu.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.etclass.ETPage;
import et.song.app.yu.op.view.FragmentGroup;
import et.song.app.yu.op.view.FragmentGroupAdd;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home page's room grid, sync, switches and room menu, and adding a room. */
public class HomeTest extends AppTestBase {
    /**
     * The token is saved before setup so the launch already finds it; the synced rows checked
     * later carry device_user_token 'tokA'.
     */
    private MainActivity start() {
        save().put("user_token", "tokA");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private GridView grid(MainActivity activity) {
        // Advancing the main looper clock by 100 ms runs posted and delayed work before the grid
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shown(activity).getView().findViewById(R.id.grid);
    }

    /**
     * Reads one view inside grid cell pos; calling grid() each time means the looper is advanced
     * again before every read.
     */
    private String tile(MainActivity activity, int pos, int id) {
        return ((TextView) grid(activity).getChildAt(pos).findViewById(id)).getText().toString();
    }

    /**
     * wdl holds a JSON document nested as a string, so its quotes reach the outer JSON escaped:
     * the Java text \\\" becomes \" in the body and a plain quote once the outer JSON is parsed.
     * type and st fill the nested t and st keys; in the sync test, the rows with st 0 are the ones
     * that all-on switches.
     */
    private static String row(String token, int type, int st) {
        return "{\"dt\":\"" + token + "\",\"dn\":\"" + token + "\",\"gt\":5,\"wdl\":\"{\\\"t\\\":" + type
                + ",\\\"st\\\":" + st + ",\\\"ld\\\":40,\\\"wk\\\":0,\\\"hr\\\":0,\\\"mn\\\":0,\\\"s\\\":0,"
                + "\\\"pp\\\":\\\"p\\\",\\\"xh\\\":\\\"x\\\",\\\"gh\\\":1}\"}";
    }

    /**
     * Waits until exactly count /setDevice requests have been seen, then returns the devicesn of
     * those whose st matches. Requests add up over a test: after an on tap (2 requests) and an off
     * tap, the call uses count 4 and st "0" to pick out only the second tap's two devices.
     */
    private Set<String> switched(String st, int count) throws Exception {
        waitFor(() -> requestsTo("/setDevice").size() == count);
        Set<String> sns = new HashSet<>();
        for (Map<String, String> r : requestsTo("/setDevice")) {
            if (st.equals(r.get("st"))) {
                sns.add(r.get("devicesn"));
            }
        }
        return sns;
    }

    /** Own and shared lights are synced into the other room and counted; all on switches the off ones. */
    @Test
    public void syncCountsLightsAndAllOnSwitchesOffOnes() throws Exception {
        // L1 and P1 are own lights, with P1 already at st 1; S1 comes from the share list.
        answers.put("/deviceList", "{\"ret\":[" + row("L1", 1, 0) + "," + row("P1", 2, 1) + "]}");
        answers.put("/impowerList", "{\"ret\":[" + row("S1", 2, 0) + "]}");
        MainActivity activity = start();
        // Both conditions are needed: the share list must have been requested, and the first room
        // must count all three lights, own and shared.
        waitFor(() -> requestsTo("/impowerList").size() == 1 && ETPage.getInstance(context()).GetList().get(0).GetCount() == 3);
        ETGroup other = ETPage.getInstance(context()).GetList().get(0);
        assertEquals(ETGlobal.ETGROUP_TYPE_OTHERROOM, other.GetType());
        // Rows come back in token order L1, P1, S1, so the expected pairs line up by position.
        Cursor c = ETDB.getInstance(context()).queryData2Cursor(
                "select device_token, device_impower, gid from ETDevice where device_user_token = 'tokA' order by device_token", null);
        assertEquals(3, c.getCount());
        for (String[] want : new String[][]{{"L1", "0"}, {"P1", "0"}, {"S1", "1"}}) {
            c.moveToNext();
            assertEquals(want[0], c.getString(0));
            assertEquals(want[1], c.getString(1));
            assertEquals(other.GetID(), c.getInt(2));
        }
        c.close();
        // The first tile shows the room's light count followed by the group title string, e.g. "3"
        // plus the title for three lights.
        assertEquals("3" + context().getString(R.string.str_group_title), tile(activity, 0, R.id.text_grid_item_context));
        activity.findViewById(R.id.button_all_on).performClick();
        // Only L1 and S1 were at st 0, so two requests with st "1" are expected; P1, already on,
        // is not sent.
        assertEquals(new HashSet<>(Arrays.asList("L1", "S1")), switched("1", 2));
    }

    /**
     * Long-presses grid cell pos, which must open a context menu shown as an alert dialog. It then
     * clicks entry item (the tests use 0 to rename and 1 to delete) and idles the looper so the
     * choice takes effect.
     */
    private void menu(MainActivity activity, int pos, int item) {
        GridView grid = grid(activity);
        assertTrue(grid.isLongClickable());
        assertTrue(grid.showContextMenuForChild(grid.getChildAt(pos)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A room's toggle switches all its lights; the long-press menu renames and deletes empty rooms only. */
    @Test
    public void roomToggleAndRoomMenu() throws Exception {
        ETDB db = ETDB.getInstance(context());
        // The first Load prepares ETPage for this database; the second picks up the two rooms
        // inserted between the two calls.
        ETPage.getInstance(context()).Load(context(), db);
        // Room kinds 4 and 5 of ETGlobal.mGroupTypes are inserted with matching res; after the
        // reload they sit at positions 1 and 2, behind the other room at position 0.
        for (int i : new int[]{4, 5}) {
            ETGroup g = new ETGroup();
            g.SetType(ETGlobal.mGroupTypes[i]);
            g.SetName("room" + i);
            g.SetRes(i);
            g.Inster(context(), db);
        }
        ETPage.getInstance(context()).Load(context(), db);
        int other = ETPage.getInstance(context()).GetList().get(0).GetID();
        int kitchen = ETPage.getInstance(context()).GetList().get(1).GetID();
        // Devices of types 1 and 2 go into the kitchen room for tokA, giving the room lights to
        // toggle and making it non-empty for the delete check.
        for (int t : new int[]{1, 2}) {
            ETDevice d = ETDevice.Builder(t);
            d.SetType(t);
            d.SetToken("D" + t);
            d.setUserToken("tokA");
            d.SetGID(kitchen);
            d.Inster(context(), db);
        }
        MainActivity activity = start();
        Set<String> both = new HashSet<>(Arrays.asList("D1", "D2"));
        // Tapping the room's image toggles the whole room: the first tap switches D1 and D2 on,
        // the second switches them off, for four /setDevice requests in all.
        grid(activity).getChildAt(1).findViewById(R.id.image_res).performClick();
        assertEquals(both, switched("1", 2));
        grid(activity).getChildAt(1).findViewById(R.id.image_res).performClick();
        assertEquals(both, switched("0", 4));

        // Entry 0 on tile 2 opens a name dialog; its positive button renames room5 to Den.
        menu(activity, 2, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("Den");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Den", tile(activity, 2, R.id.text_grid_item_name));
        // Delete is tried on Den (empty), on the kitchen (holding D1 and D2) and on the other
        // room, which holds nothing here. Only Den goes, so three items remain: the other room,
        // the kitchen and the trailing add item.
        menu(activity, 2, 1);
        menu(activity, 1, 1);
        menu(activity, 0, 1);
        ETPage page = ETPage.getInstance(context());
        assertEquals(3, page.GetCount());
        assertEquals(other, page.GetList().get(0).GetID());
        assertEquals(kitchen, page.GetList().get(1).GetID());
    }

    /** The "+" tile opens the room kinds; tapping the kitchen stores it and shows it before "+". */
    @Test
    public void plusTileAddsRoom() throws Exception {
        // With no rooms seeded, the grid holds the other room at 0 and the "+" tile at 1.
        MainActivity activity = start();
        GridView grid = grid(activity);
        // Clicking "+" swaps in FragmentGroupAdd, whose grid lists the room kinds; grid() then
        // reads that new grid.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        GridView kinds = grid(activity);
        assertTrue(shown(activity) instanceof FragmentGroupAdd);
        // Kind 4 is picked; its name comes from entry 4 of strs_group, and the page returns to
        // FragmentGroup with the new room at tile 1.
        kinds.performItemClick(kinds.getChildAt(4), 4, 4);
        String kitchen = context().getResources().getStringArray(R.array.strs_group)[4];
        assertEquals(kitchen, tile(activity, 1, R.id.text_grid_item_name));
        assertTrue(shown(activity) instanceof FragmentGroup);
        ETPage page = ETPage.getInstance(context());
        // The new room is stored second to last, just before the add item, which stays last.
        ETGroup room = (ETGroup) page.GetItem(page.GetCount() - 2);
        assertEquals(ETGlobal.mGroupTypes[4], room.GetType());
        assertEquals(4, room.GetRes());
        assertEquals(kitchen, room.GetName());
        assertEquals(ETGlobal.ETGROUP_TYPE_ADD, ((ETGroup) page.GetItem(page.GetCount() - 1)).GetType());
    }
}
