/*
 * Builds the home page list of rooms as one shared instance. Load reads every ETGroup row ordered
 * by id, makes sure an other-room row exists, loads each room's lights, then appends an unsaved
 * "+" tile. GetCount, GetItem, GetItemByID and GetList all read the list that Load last stored,
 * which is swapped in only when Load finishes.
 */
package et.song.app.yu.op.etclass;

import android.content.Context;
import android.database.Cursor;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.ETDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: every stored room in the order of its id, each with its lights loaded, then the
 * "+" tile (type ETGROUP_TYPE_ADD) last. The other room (ETGROUP_TYPE_OTHERROOM), where lights of
 * no known room go, is always there.
 */
public class ETPage {
    private static ETPage mInstance;
    private List<ETGroup> mGroupList = new ArrayList<>();

    public static ETPage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ETPage();
        }
        return mInstance;
    }

    public void Load(Context context, ETDB db) {
        // Both the other room and the + tile take their names from this array: index 9 for the
        // other room, the last index for the tile.
        String[] names = context.getResources().getStringArray(R.array.strs_group);
        List<ETGroup> groups = read(db);
        boolean hasOther = false;
        for (ETGroup group : groups) {
            hasOther |= group.GetType() == ETGlobal.ETGROUP_TYPE_OTHERROOM;
        }
        if (!hasOther) {
            ETGroup other = new ETGroup();
            other.SetType(ETGlobal.ETGROUP_TYPE_OTHERROOM);
            other.SetRes(9);
            other.SetName(names[9]);
            // After the insert the rows are read again, so the new other room comes back with its
            // database id. For example, with rooms 1 and 2 stored and neither of the other type,
            // this gives three rooms, and four entries once + is added.
            other.Inster(context, db);
            groups = read(db);
        }
        for (ETGroup group : groups) {
            group.Load(context, db);
        }
        // The + tile is never saved, so its id stays 0.
        ETGroup add = new ETGroup();
        add.SetType(ETGlobal.ETGROUP_TYPE_ADD);
        add.SetRes(names.length - 1);
        add.SetName(names[names.length - 1]);
        groups.add(add);
        mGroupList = groups;
    }

    private List<ETGroup> read(ETDB db) {
        List<ETGroup> groups = new ArrayList<>();
        try {
            Cursor cursor = db.queryData2Cursor("select * from ETGroup order by id", null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ETGroup group = new ETGroup();
                group.SetID(cursor.getInt(cursor.getColumnIndex("id")));
                group.SetName(cursor.getString(cursor.getColumnIndex("group_name")));
                group.SetType(cursor.getInt(cursor.getColumnIndex("group_type")));
                group.SetRes(cursor.getInt(cursor.getColumnIndex("group_res")));
                groups.add(group);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    public int GetCount() {
        return mGroupList.size();
    }

    public Object GetItem(int i) {
        return mGroupList.get(i);
    }

    /**
     * The room with the given id, or null.
     */
    public Object GetItemByID(int id) {
        for (ETGroup group : mGroupList) {
            // Skipping the + tile keeps an id of 0 from matching it.
            if (group.GetID() == id && group.GetType() != ETGlobal.ETGROUP_TYPE_ADD) {
                return group;
            }
        }
        return null;
    }

    public List<ETGroup> GetList() {
        return mGroupList;
    }
}
