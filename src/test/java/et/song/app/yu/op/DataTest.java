/*
 * Checks the local SQLite layer directly, without any screens. It tests schema upgrades from
 * hand-built old database files, light lookup by user and token through isFound, and how ETPage
 * puts together rooms and their lights. Rows are written through ETDB and the entity classes and
 * read back with raw SQL or through the page. assertAllColumns ties the schema to DBProfile's
 * field-name constants.
 */
package et.song.app.yu.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.DBProfile;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETDeviceLight;
import et.song.app.yu.op.etclass.ETDevicePwmLight;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.etclass.ETPage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The local database, the rooms page and the light lookup that the home jobs rest on. */
public class DataTest extends AppTestBase {
    private ETDB db() {
        return ETDB.getInstance(context());
    }

    /**
     * Reads column 0 of the first row; the query must return a row, or getInt fails on the empty
     * cursor.
     */
    private int queryInt(String sql) throws Exception {
        Cursor c = db().queryData2Cursor(sql, null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    private void assertAllColumns() throws Exception {
        for (String table : new String[]{"ETDevice", "ETGroup"}) {
            Set<String> cols = new HashSet<>();
            Cursor c = db().queryData2Cursor("pragma table_info(" + table + ")", null);
            while (c.moveToNext()) {
                cols.add(c.getString(1));
            }
            c.close();
            // The expected names are the values of DBProfile's public TABLE_DEVICE_FIELD* and
            // TABLE_GROUP_FIELD* constants, so adding a constant without a matching column fails
            // here.
            for (Field f : DBProfile.class.getFields()) {
                if (f.getName().startsWith(table.equals("ETDevice") ? "TABLE_DEVICE_FIELD" : "TABLE_GROUP_FIELD")) {
                    assertTrue(table + " lacks " + f.get(null), cols.contains(f.get(null)));
                }
            }
        }
    }

    /** ETDB: a fresh database and ones of versions 1, 2 and 3 end with every column, keeping their rows. */
    @Test
    public void everyVersionEndsWithEveryColumn() throws Exception {
        assertAllColumns();
        // For version v, the first v-1 of these are applied: none for 1, device_impower for 2,
        // both for 3.
        String[] alters = {"device_impower INTEGER NOT NULL DEFAULT 0", "device_user_token TEXT"};
        for (int version = 1; version <= 3; version++) {
            // The current database is closed and its file deleted, so that plain SQLiteDatabase
            // can write an old-format file in its place.
            db().close();
            File file = context().getDatabasePath(DBProfile.DBNAME);
            context().deleteDatabase(DBProfile.DBNAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("create table ETGroup (id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT,"
                    + " group_type INTEGER, group_res INTEGER)");
            old.execSQL("create table ETDevice (id INTEGER PRIMARY KEY AUTOINCREMENT, gid INTEGER,"
                    + " device_name TEXT, device_token TEXT, device_type INTEGER, device_ld INTEGER,"
                    + " device_st INTEGER, device_w INTEGER, device_h INTEGER, device_m INTEGER,"
                    + " device_s INTEGER, device_res INTEGER)");
            for (int i = 0; i < version - 1; i++) {
                old.execSQL("alter table ETDevice add column " + alters[i]);
            }
            // One room and one light in it (gid 1); both must survive the upgrade.
            old.execSQL("insert into ETGroup (group_name, group_type) values ('Den', 16777217)");
            old.execSQL("insert into ETDevice (gid, device_token, device_type) values (1, 'L1', 1)");
            // Marks the file with the old version number.
            old.setVersion(version);
            old.close();
            // This read through ETDB must find the old file brought up to every current column.
            assertAllColumns();
            assertEquals(1, queryInt("select count(*) from ETGroup where group_name = 'Den'"));
            assertEquals(1, queryInt("select gid from ETDevice where device_token = 'L1'"));
        }
    }

    /** isFound of both light kinds: a stored light gives its id and room, an unknown one goes to the other room. */
    @Test
    public void isFoundTakesStoredRoomOrOtherRoom() throws Exception {
        save().put("user_token", "u");
        ETPage.getInstance(context()).Load(context(), db());
        // After Load, the first item is the other room, as the page test checks.
        int other = ETPage.getInstance(context()).GetList().get(0).GetID();
        for (int type = 1; type <= 2; type++) {
            // Builder picks the class by type, and each light class has its own isFound, chosen
            // below by instanceof.
            ETDevice stored = ETDevice.Builder(type);
            stored.SetType(type);
            stored.SetToken("T" + type);
            stored.setUserToken("u");
            // The light is stored in room 42, so a found light shows that it took the stored room
            // instead of the 7 set on the query object.
            stored.SetGID(42);
            stored.Inster(context(), db());
            int id = queryInt("select id from ETDevice where device_token = 'T" + type + "'");
            // Three lookups: the same user and token, the same user with the unknown token X, and
            // the stored token under another user v; only the first is known.
            for (String[] tokens : new String[][]{{"u", "T" + type}, {"u", "X"}, {"v", "T" + type}}) {
                ETDevice d = ETDevice.Builder(type);
                d.setUserToken(tokens[0]);
                d.SetToken(tokens[1]);
                d.SetGID(7);
                boolean known = tokens[0].equals("u") && tokens[1].startsWith("T");
                boolean found = d instanceof ETDeviceLight ? ((ETDeviceLight) d).isFound(context(), db())
                        : ((ETDevicePwmLight) d).isFound(context(), db());
                assertEquals(known, found);
                // A miss moves the query object into the other room instead of leaving its gid at
                // 7.
                assertEquals(known ? 42 : other, d.GetGID());
                if (known) {
                    assertEquals(id, d.GetID());
                }
            }
        }
    }

    /** ETPage: the other room is made once, "+" is last, a new room sits before it, each room loads only its own lights of this user. */
    @Test
    public void pageLoadsRoomsAndTheirLights() throws Exception {
        save().put("user_token", "u");
        ETPage page = ETPage.getInstance(context());
        page.Load(context(), db());
        // Loading twice still gives two items, so the other room is created only when it is
        // missing.
        page.Load(context(), db());
        assertEquals(2, page.GetCount());
        ETGroup other = (ETGroup) page.GetItem(0);
        assertEquals(ETGlobal.ETGROUP_TYPE_OTHERROOM, other.GetType());
        assertEquals(ETGlobal.ETGROUP_TYPE_ADD, ((ETGroup) page.GetItem(1)).GetType());
        ETGroup kitchen = new ETGroup();
        kitchen.SetType(ETGlobal.ETGROUP_TYPE_CHUFANG);
        kitchen.SetName("Kitchen");
        kitchen.Inster(context(), db());
        page.Load(context(), db());
        // The new room is second to last, because "+" stays at the end.
        kitchen = (ETGroup) page.GetItem(page.GetCount() - 2);
        assertEquals("Kitchen", kitchen.GetName());
        assertSame(kitchen, page.GetItemByID(kitchen.GetID()));
        // No room has id 0.
        assertNull(page.GetItemByID(0));
        // Each row is {type, user, room}: a PWM light of u in the kitchen, a plain light of v in
        // the kitchen and a plain light of u in the other room; tokens are built from user and
        // room, so all three differ.
        Object[][] lights = {{2, "u", kitchen.GetID()}, {1, "v", kitchen.GetID()}, {1, "u", other.GetID()}};
        for (Object[] l : lights) {
            ETDevice d = ETDevice.Builder((Integer) l[0]);
            d.SetType((Integer) l[0]);
            d.SetToken("T" + l[1] + l[2]);
            d.setUserToken((String) l[1]);
            d.SetGID((Integer) l[2]);
            // Only PWM lights carry brightness; 70 must come back after the reload.
            if (d instanceof ETDevicePwmLight) {
                ((ETDevicePwmLight) d).SetLd(70);
            }
            d.Inster(context(), db());
        }
        page.Load(context(), db());
        kitchen = (ETGroup) page.GetItemByID(kitchen.GetID());
        // v's light is left out, so the kitchen holds one light.
        assertEquals(1, kitchen.GetCount());
        assertEquals(70, ((ETDevicePwmLight) kitchen.GetItem(0)).GetLd());
        assertEquals(1, ((ETGroup) page.GetItemByID(other.GetID())).GetCount());
    }
}
