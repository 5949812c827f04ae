/*
 * Persists a plain light device as one row of the ETDevice table through ETDB, and adds four
 * integer fields, W, H, M and S, stored as device_w, device_h, device_m and device_s. Inster adds
 * a row built from the current field values, Update rewrites the row whose id equals GetID, and
 * Delete removes that row. isFound ties the object to storage by matching the user token and the
 * device token; it fills ID and GID from an existing row, or picks a default group for a new
 * device. Update and Delete key on GetID, so the ID must first be set, by SetID or by an isFound
 * that returns true, before they reach the intended row.
 */
package et.song.app.yu.op.etclass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.tag.IOp;
import et.song.app.yu.op.tag.ITimer;

public class ETDeviceLight extends ETDevice implements ITimer, IOp {
    public int GetW() {
        return mW;
    }
    public void SetW(int mW) {
        this.mW = mW;
    }
    private int mW;

    public int GetH()
    {
        return mH;
    }

    public void SetH(int mH) {
        this.mH = mH;
    }

    private int mH;
    public int GetM()
    {
        return mM;
    }

    public void SetM(int mM) {
        this.mM = mM;
    }

    private int mM;
    public int GetS()
    {
        return mS;
    }

    public void SetS(int mS) {
        this.mS = mS;
    }

    private int mS;
    @Override
    public void Update(Context context, ETDB db)
    {
        // Writes the same sixteen columns as Inster, gid among them, so changing GID before
        // calling Update moves the stored row to another group.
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
        // A plain light always stores 0 here, while ETDevicePwmLight writes its own GetLd value.
        value.put("device_ld", 0);
        value.put("device_xh",getmXH());
        value.put("device_pp", getmPP());
        value.put("device_gh", getmGH());
        // Failures are printed and swallowed, so the caller gets no sign that the row was not
        // updated.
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
        // Deletes by id alone; the tokens play no part. Errors are printed rather than thrown.
        try {
            db.deleteData("ETDevice",
                    "id = ?",
                    new String[]{String.valueOf(GetID())});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Load(Context context, ETDB db)
    {

    }

    @Override
    public void Inster(Context context, ETDB db)
    {
        // No id column is put, and the result of insertData is not kept, so GetID is unchanged
        // after the insert. A later isFound is what reads the stored id back.
        try {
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
            value.put("device_ld", 0);
            value.put("device_xh", getmXH());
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

    /**
     * Looks for rows that match both the user token and the device token. If one exists, it copies
     * that row's id and gid and returns true. If none exists, it points GID at the first ETGroup row
     * whose group_type is ETGROUP_TYPE_OTHERROOM and returns false. Any database error also returns false.
     */
    public boolean isFound(Context context, ETDB db)
    {
        try {

            // String.valueOf turns a null token into the text null, so a device with no user token
            // matches rows whose column holds that literal text, not rows holding SQL NULL.
            Cursor cursor = db.queryData2Cursor("select count(*) from ETDevice where "
                            + "device_user_token = ? and device_token = ?",
                    new String[]{String.valueOf(getUserToken()), String.valueOf(GetToken())});


            cursor.moveToFirst();
            // count(*) yields exactly one row, so column 0 is the number of matches. For example,
            // two rows sharing both tokens give 2 and take the else branch.
            long  total = cursor.getLong(0);
            cursor.close();

            if (total == 0)
            {
                 Cursor cursorGroup= db.queryData2Cursor("select * from ETGroup",
                        null);

                // Groups are scanned in cursor order, and the first OTHERROOM group wins. If no
                // group has that type, GID keeps its earlier value.
                for (cursorGroup.moveToFirst(); !cursorGroup.isAfterLast(); cursorGroup.moveToNext()) {
                    int gid = cursorGroup.getInt(cursorGroup.getColumnIndex("id"));
                    int type = cursorGroup.getInt(cursorGroup.getColumnIndex("group_type"));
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
                // If several rows match, only the first row's id is taken. As in the ETDevicePwmLight
                // version, GID is replaced by the group the stored row already belongs to.
                Cursor cursorDevices = db.queryData2Cursor("select * from ETDevice where "
                                + "device_user_token = ? and device_token = ?",
                        new String[]{String.valueOf(getUserToken()), String.valueOf(GetToken())});

                cursorDevices.moveToFirst();
                int id = cursorDevices.getInt(cursorDevices.getColumnIndex("id"));
                int gid = cursorDevices.getInt(cursorDevices.getColumnIndex("gid"));
                cursorDevices.getString(cursorDevices.getColumnIndex("device_name"));
                cursorDevices.close();
                SetGID(gid);
                // Setting the ID here makes later Update and Delete calls target the stored row.
                SetID(id);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;
    }
}
