package et.song.app.yu.op.tag;

import android.content.Context;

import et.song.app.yu.op.db.ETDB;

/**
 * Database operations of a stored record, and the items it holds.
 */
public interface IOp {
    void Load(Context context, ETDB db);

    int GetCount();

    Object GetItem(int i);

    void Update(Context context, ETDB db);

    void Delete(Context context, ETDB db);

    void Inster(Context context, ETDB db);
}
