/*
 * Persists a light device of the PWM type as one ETDevice table row through ETDB. It matches
 * ETDeviceLight in its W, H, M and S fields, and in how Inster, Update, Delete and isFound use the
 * two tokens and the row id. It also carries an Ld value, which both write paths store in
 * device_ld. It extends ETDevice directly, so its fields are its own and not shared with
 * ETDeviceLight. As with the plain light, the row id must be set through SetID or an isFound that
 * returns true before Update or Delete reach the intended row.
 */
package et.song.app.yu.op.etclass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.tag.IOp;
import et.song.app.yu.op.tag.ITimer;

public class ETDevicePwmLight extends ETDevice implements ITimer, IOp {
    /**
     * Stays 0 until SetLd is called, and that default is what device_ld receives in Inster and
     * Update.
     */
    private int mLd;
    public int GetLd() {
        return mLd;
    }
    public void SetLd(int ld) {
        this.mLd = ld;
    }
    private int mW;
    public int GetW() {
        return mW;
    }
    public void SetW(int w) {
        this.mW = w;
    }
    private int mH;
    public int GetH()
    {
        return mH;
    }
    public void SetH(int h) {
        this.mH = h;
    }
    private int mM;
    public int GetM()
    {
        return mM;
    }
    public void SetM(int m) {
        this.mM = m;
    }
    private int mS;
    public int GetS()
    {
        return mS;
    }
    public void SetS(int s) {
        this.mS = s;
    }

    @Override
    public void Update(Context context, ETDB db)
    {
        // The values are built before the try, so only the database call is guarded. The row to
        // rewrite is chosen by GetID alone.
        ContentValues value = new ContentValues();
        value.put("gid", GetGID());
        value.put("device_name", GetName());
        value.put("device_res", GetRes());
        value.put("device_type", GetType());
        value.put("device_token", GetToken());
        value.put("device_w", GetW());
        value.put("device_m", GetM());
        value.put("device_h", GetH());
        value.put("device_s", GetS());
        value.put("device_st", GetSt());
        value.put("device_impower", getImpower());
        value.put("device_user_token", getUserToken());
        value.put("device_ld", GetLd());
        value.put("device_xh",getmXH());
        value.put("device_pp", getmPP());
        value.put("device_gh", getmGH());
        try {
            db.updataData("ETDevice", value,
                    "id = ?",
                    new String[]{String.valueOf(GetID())});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Delete(Context context, ETDB db)
    {
        try {
            // Removes the row keyed by GetID. On failure the error is printed and the object keeps
            // its field values.
            db.deleteData("ETDevice",
                    "id = ?",
                    new String[]{String.valueOf(GetID())});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Inster(Context context, ETDB db)
    {
        try {
            // No token check happens here; isFound is where an existing row for the same token
            // pair is detected.
            ContentValues value = new ContentValues();
            value.put("gid", GetGID());
            value.put("device_name", GetName());
            value.put("device_res", GetRes());
            value.put("device_type", GetType());
            value.put("device_token", GetToken());
            value.put("device_w", GetW());
            value.put("device_m", GetM());
            value.put("device_h", GetH());
            value.put("device_s", GetS());
            value.put("device_st", GetSt());
            value.put("device_impower", getImpower());
            value.put("device_user_token", getUserToken());
            value.put("device_ld", GetLd());
            value.put("device_xh",getmXH());
            value.put("device_pp", getmPP());
            value.put("device_gh", getmGH());
            db.insertData("ETDevice", value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int GetCount() {
        return 0;
    }

    @Override
    public Object GetItem(int i) {
        return null;
    }

    @Override
    public void Load(Context context, ETDB db) {

    }

    /**
     * Looks up a row by the pair of user token and device token. If a row exists, its id and gid
     * are copied and the method returns true. If none exists, GID is set to the first ETGroup row
     * with group_type ETGROUP_TYPE_OTHERROOM and the method returns false. Any exception also returns false.
     */
    public boolean isFound(Context context, ETDB db)
    {
        try {

            Cursor cursor = db.queryData2Cursor("select count(*) from ETDevice where "
                            + "device_user_token = ? and device_token = ?",
                    new String[]{String.valueOf(getUserToken()), String.valueOf(GetToken())});

            // The count row is always present, so column 0, read right after moveToFirst, is the
            // number of rows with this token pair.
            cursor.moveToFirst();
            long total = cursor.getLong(0);
            cursor.close();

            if (total == 0)
            {
                // The selection arguments are null because this query has no placeholders.
                Cursor cursorGroup= db.queryData2Cursor("select * from ETGroup",
                        null);

                for (cursorGroup.moveToFirst(); !cursorGroup.isAfterLast(); cursorGroup.moveToNext()) {
                    int gid = cursorGroup.getInt(cursorGroup.getColumnIndex("id"));
                    int type = cursorGroup.getInt(cursorGroup.getColumnIndex("group_type"));
                    // For example, if the rows are id 3 with another type and then id 5 with
                    // OTHERROOM, GID becomes 5. With no OTHERROOM row at all, GID is left as it
                    // was.
                    if(type == ETGlobal.ETGROUP_TYPE_OTHERROOM)
                    {
                        SetGID(gid);
                        break;
                    }
                }
                cursorGroup.close();

                return false;
            }
            else
            {
                // When several rows share the token pair, only the first row returned supplies the
                // id and gid.
                Cursor cursorDevices = db.queryData2Cursor("select * from ETDevice where "
                                + "device_user_token = ? and device_token = ?",
                        new String[]{String.valueOf(getUserToken()), String.valueOf(GetToken())});

                cursorDevices.moveToFirst();
                int id = cursorDevices.getInt(cursorDevices.getColumnIndex("id"));
                int gid = cursorDevices.getInt(cursorDevices.getColumnIndex("gid"));
                cursorDevices.getString(cursorDevices.getColumnIndex("device_name"));
                cursorDevices.close();
                SetGID(gid);
                SetID(id);
            }
        }catch(Exception ex){
            // Any exception ends here and reports false, the same result as a device that was not
            // found, so callers cannot tell the two cases apart.
            ex.printStackTrace();
            return false;
        }

        return true;
    }
}
