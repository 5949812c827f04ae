/*
 * Loads and stores one room. Its own row in the ETGroup table holds the name, type and res, and
 * Load fills mDeviceList with the ETDevice rows that carry this room's id as gid and the saved
 * user token. Update, Delete and Inster write only the room row, keyed by mID, from the values
 * map; the light list is only read here. GetCount and both GetItem lookups read that list, so Load
 * must run first or they see an empty or stale list.
 */
package et.song.app.yu.op.etclass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.tag.IOp;
import et.song.app.yu.op.tools.SaveUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A room, stored as one row of the ETGroup table, with the lights of the logged-in user that the
 * ETDevice table files under its id.
 */
public class ETGroup implements IOp {
    /**
     * Public, and filled only by Load; each Load clears it first, so calling Load twice replaces
     * the lights rather than adding duplicates.
     */
    public List<ETDevice> mDeviceList = new ArrayList<>();
    private int mID;
    private String mName;
    private int mType;
    private int mRes;

    public void SetID(int id) {
        mID = id;
    }

    public int GetID() {
        return mID;
    }

    public void SetName(String name) {
        mName = name;
    }

    public String GetName() {
        return mName;
    }

    public void SetType(int type) {
        mType = type;
    }

    public int GetType() {
        return mType;
    }

    public void SetRes(int res) {
        mRes = res;
    }

    public int GetRes() {
        return mRes;
    }

    @Override
    public void Load(Context context, ETDB db) {
        mDeviceList.clear();
        try {
            // Both the room id and the logged-in user's token must match, so lights another user
            // stored under the same room id are left out.
            Cursor cursor = db.queryData2Cursor("select * from ETDevice where gid = ? and device_user_token = ?",
                    new String[]{String.valueOf(mID), SaveUtil.getInstance(context).getString("user_token")});
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // Builder picks the light class from device_type; a null result means a type it
                // does not build, and that row is skipped.
                ETDevice device = ETDevice.Builder(cursor.getInt(cursor.getColumnIndex("device_type")));
                if (device == null) {
                    continue;
                }
                int w = cursor.getInt(cursor.getColumnIndex("device_w"));
                int h = cursor.getInt(cursor.getColumnIndex("device_h"));
                int m = cursor.getInt(cursor.getColumnIndex("device_m"));
                int s = cursor.getInt(cursor.getColumnIndex("device_s"));
                // Lights that are not ETDeviceLight are handled as ETDevicePwmLight, which also
                // gets the device_ld column before the shared w, h, m and s values.
                if (device instanceof ETDeviceLight) {
                    ETDeviceLight light = (ETDeviceLight) device;
                    light.SetW(w);
                    light.SetH(h);
                    light.SetM(m);
                    light.SetS(s);
                } else {
                    ETDevicePwmLight light = (ETDevicePwmLight) device;
                    light.SetLd(cursor.getInt(cursor.getColumnIndex("device_ld")));
                    light.SetW(w);
                    light.SetH(h);
                    light.SetM(m);
                    light.SetS(s);
                }
                device.SetID(cursor.getInt(cursor.getColumnIndex("id")));
                device.SetGID(cursor.getInt(cursor.getColumnIndex("gid")));
                device.SetName(cursor.getString(cursor.getColumnIndex("device_name")));
                device.SetToken(cursor.getString(cursor.getColumnIndex("device_token")));
                device.SetType(cursor.getInt(cursor.getColumnIndex("device_type")));
                device.SetRes(cursor.getInt(cursor.getColumnIndex("device_res")));
                device.SetSt(cursor.getInt(cursor.getColumnIndex("device_st")));
                device.setImpower(cursor.getInt(cursor.getColumnIndex("device_impower")));
                device.setUserToken(cursor.getString(cursor.getColumnIndex("device_user_token")));
                device.setmPP(cursor.getString(cursor.getColumnIndex("device_pp")));
                device.setmXH(cursor.getString(cursor.getColumnIndex("device_xh")));
                device.setmGH(cursor.getInt(cursor.getColumnIndex("device_gh")));
                mDeviceList.add(device);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int GetCount() {
        return mDeviceList.size();
    }

    @Override
    public Object GetItem(int i) {
        return mDeviceList.get(i);
    }

    /**
     * The light of this room with the given device token, or null.
     */
    public Object GetItem(String token) {
        for (ETDevice device : mDeviceList) {
            // The first match wins; if two lights share a token, the earlier row in query order is
            // returned.
            if (device.GetToken().equals(token)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Leaves out id, so Inster lets the database assign it and Update never changes it.
     */
    private ContentValues values() {
        ContentValues value = new ContentValues();
        value.put("group_name", GetName());
        value.put("group_type", GetType());
        value.put("group_res", GetRes());
        return value;
    }

    @Override
    public void Update(Context context, ETDB db) {
        db.updataData("ETGroup", values(), "id = ?", new String[]{String.valueOf(GetID())});
    }

    @Override
    public void Delete(Context context, ETDB db) {
        // Only the room row goes; ETDevice rows whose gid equals this id are not touched here.
        db.deleteData("ETGroup", "id = ?", new String[]{String.valueOf(GetID())});
    }

    @Override
    public void Inster(Context context, ETDB db) {
        db.insertData("ETGroup", values());
    }
}
