/*
 * Wraps one app-wide SQLiteDatabase, opened once through a lazily created singleton. Callers run
 * inserts, updates, deletes and raw queries through it; every method except exe first checks
 * isOpen, and on a closed database does nothing and returns 0 or null. The nested DBHelper creates
 * both tables and then adds five device columns with ALTER TABLE. onUpgrade applies the same
 * ALTERs step by step by version, so new and upgraded databases end with the same columns. close
 * shuts everything and clears the singleton so the next getInstance reopens.
 */
package et.song.app.yu.op.db;

import static et.song.app.yu.op.db.DBProfile.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Method;

public class ETDB {
    private SQLiteDatabase sqliteDatabase = null;

    private DBHelper dbHelper = null;

    /**
     * Created on the first getInstance call; close sets it back to null so a later call builds a
     * fresh helper and database.
     */
    public static ETDB instance = null;

    public static final ETDB getInstance(Context context) {
        if (null == instance) {
            instance = new ETDB(context);
        }
        return instance;
    }

    private ETDB(Context context) {
        dbHelper = new DBHelper(context);
        // Opening here triggers DBHelper.onCreate or onUpgrade; getReadableDatabase normally
        // returns a writable database and falls back to read-only only when the disk can't be
        // written.
        sqliteDatabase = dbHelper.getReadableDatabase();
    }

    public class DBHelper extends SQLiteOpenHelper {
        // 版本号
        private static final int DATABASE_VERSION = 4;
        // 表的建立
        private static final String TABLE_DEVICE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + DEVICE_TABLE_NAME + " ("
                + TABLE_GROUP_FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TABLE_DEVICE_FIELD_GROUP_ID + " INTEGER,"
                + TABLE_DEVICE_FIELD_NAME + " TEXT,"
                + TABLE_DEVICE_FIELD_TOKEN + " TEXT,"
                + TABLE_DEVICE_FIELD_TYPE + " INTEGER,"
                + TABLE_DEVICE_FIELD_LD + " INTEGER,"
                + TABLE_DEVICE_FIELD_ST + " INTEGER," //色温
                + TABLE_DEVICE_FIELD_W + " INTEGER,"
                + TABLE_DEVICE_FIELD_H + " INTEGER,"
                + TABLE_DEVICE_FIELD_M + " INTEGER,"
                + TABLE_DEVICE_FIELD_S + " INTEGER,"
                + TABLE_DEVICE_FIELD_RES + " INTEGER);";


        private static final String TABLE_GROUP_CREATE =
                "CREATE TABLE IF NOT EXISTS " + GROUP_TABLE_NAME + " ("
                + TABLE_GROUP_FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TABLE_GROUP_FIELD_NAME + " TEXT,"
                + TABLE_GROUP_FIELD_TYPE + " INTEGER,"
                + TABLE_GROUP_FIELD_RES + " INTEGER);";

        private static final String TABLE_DEVICE_ADD_IMPOWER = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TABLE_DEVICE_FIELD_IMPOWER+" INTEGER NOT NULL DEFAULT 0";
        private static final String TABLE_DEVICE_ADD_USERTOKEN = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TABLE_DEVICE_FIELD_USERTOKEN+" TEXT";
        private static final String TABLE_DEVICE_ADD_PP = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TABLE_DEVICE_FIELD_PP+" TEXT";
        private static final String TABLE_DEVICE_ADD_XH = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TABLE_DEVICE_FIELD_XH+" TEXT";
        private static final String TABLE_DEVICE_ADD_GH = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TABLE_DEVICE_FIELD_GH+" INTEGER NOT NULL DEFAULT 0";



        DBHelper(Context context) {
            super(context, DBNAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建数据库
            db.execSQL(TABLE_GROUP_CREATE);
            db.execSQL(TABLE_DEVICE_CREATE);
            // Added after the CREATE so a new database ends with exactly the columns an upgraded
            // one gets.
            db.execSQL(TABLE_DEVICE_ADD_IMPOWER);
            db.execSQL(TABLE_DEVICE_ADD_USERTOKEN);

            db.execSQL(TABLE_DEVICE_ADD_PP);
            db.execSQL(TABLE_DEVICE_ADD_XH);
            db.execSQL(TABLE_DEVICE_ADD_GH);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // v records the version already reached, so each step runs once and in order; with
            // oldVersion 2, the first two blocks are skipped and the user-token column and the
            // three version-4 columns are added.
            int v = oldVersion;
            // 进行数据库的升级
            if (v < 1) {
                // Version 1 had no extra columns, so nothing runs for it.
                v = 1;
            }

            if(v < 2) {
                db.execSQL(TABLE_DEVICE_ADD_IMPOWER);
                v = 2;
            }

            if(v < 3) {
                db.execSQL(TABLE_DEVICE_ADD_USERTOKEN);
                v = 3;
            }

            if (v < 4) {
                db.execSQL(TABLE_DEVICE_ADD_PP);
                db.execSQL(TABLE_DEVICE_ADD_XH);
                db.execSQL(TABLE_DEVICE_ADD_GH);
            }
        }
    }

    public void close() {
        // Closes the database, then the helper; after this, every method here except exe returns 0
        // or null on this object.
        if (sqliteDatabase.isOpen()) {
            sqliteDatabase.close();
        }
        if (null != dbHelper) {
            dbHelper.close();
        }
        if (null != instance) {
            instance = null;
        }
    }

    /**
     * 使用SQL
     *
     * */
    public Long insertDataBySql(String sql, String[] args) throws Exception {
        // Stays 0 when the database is closed or args is null; otherwise it is the new row id, or
        // -1 if the insert fails.
        Long res = 0L;
        boolean status = sqliteDatabase.isOpen();
        if (status) {
            // 析构sql并加入数据
            SQLiteStatement statement = sqliteDatabase.compileStatement(sql);
            try {
                // The statement runs only inside this branch; with null args it is compiled and
                // closed without executing.
                if (args != null) {
                    int index = 0;
                    // 加入数据
                    for (String s : args) {
                        index++;
                        // Bind indices start at 1, hence the increment before binding; every value
                        // is bound as text, and a null element makes bindString throw.
                        statement.bindString(index, s);
                    }
                    // 执行插入操作
                    res = statement.executeInsert();
                }
            } finally {
                // Releases the statement even when binding or executing throws; the exception
                // still reaches the caller.
                statement.close();
            }
        } else {
            // A closed database is only logged; the caller gets 0, not an exception.
            Log.i("info", "\ufffd\ufffd\ufffd\u077f\ufffd\ufffd\u0479\u0631\ufffd");
        }
        return res;
    }

    public Long insertData(String tableName, ContentValues cv) {
        Long res = 0L;
        boolean status = sqliteDatabase.isOpen();
        if (status) {
            // insert returns the new row id, or -1 on error.
            res = sqliteDatabase.insert(tableName, null, cv);
        }
        return res;
    }

    /**
     * 使用SQL
     */
    public void updateDataBySql(String sql, String[] args) throws Exception {
        boolean status = sqliteDatabase.isOpen();
        if (status) {
            // 析构sql并加入数据
            SQLiteStatement statement = sqliteDatabase.compileStatement(sql);
            try {
                // As in insertDataBySql, null args means nothing is executed.
                if (args != null) {
                    int index = 0;
                    // 加入数据
                    for (String s : args) {
                        index++;
                        statement.bindString(index, s);
                    }
                    // 执行更新操作
                    statement.execute();
                }
            } finally {
                statement.close();
            }
        } else {
            Log.i("info", "\ufffd\ufffd\ufffd\u077f\ufffd\ufffd\u0479\u0631\ufffd");
        }
    }

    /**
     * 修改记录
     */
    public int updataData(String tableName, ContentValues cv, String where,
                          String[] whereArgs) {
        int row = 0;
        boolean status = sqliteDatabase.isOpen();
        if (status) {
            // Returns the number of rows changed; a null where clause updates every row.
            row = sqliteDatabase.update(tableName, cv, where, whereArgs);
        }
        return row;
    }

    /**
     * 使用SQL
     *
     * */
    public void deleteDataBySql(String sql, String[] args) throws Exception {
        boolean status = sqliteDatabase.isOpen();
        if (status) {
            // 析构sql并加入数据
            SQLiteStatement statement = sqliteDatabase.compileStatement(sql);
            try {
                if (args != null) {
                    int index = 0;
                    // 加入数据
                    for (String s : args) {
                        index++;
                        statement.bindString(index, s);
                    }
                    // 执行删除操作

                    Method[] methods = statement.getClass().getDeclaredMethods();
                    for (Method m : methods) {
                        Log.i("info", m.getName());
                    }

                    // Runs only when args is non-null; the statement is closed in the finally
                    // block either way.
                    statement.execute();
                }
            } finally {
                statement.close();
            }
        } else {
            Log.i("info", "\ufffd\ufffd\ufffd\u077f\ufffd\ufffd\u0479\u0631\ufffd");
        }
    }

    public int deleteData(String tableName, String whereClause,
                          String[] whereArgs) {
        int res = 0;
        boolean status = sqliteDatabase.isOpen();
        if (status) {
            // Returns the number of rows deleted; a null whereClause deletes every row.
            res = sqliteDatabase.delete(tableName, whereClause, whereArgs);
        }
        return res;
    }

    public Cursor queryData2Cursor(String sql, String[] selArgs)
            throws Exception {
        boolean status = sqliteDatabase.isOpen();
        // The caller owns the returned cursor and must close it; the result is null when the
        // database is closed.
        if (status) {
            Cursor cs = sqliteDatabase.rawQuery(sql, selArgs);
            if (null != cs) {
                return cs;
            } else {
                return null;
            }
        }
        return null;

    }

    /**
     * 直接执行sql
     * */
    public void exe(String sql) {
        // Has no isOpen check, so on a closed database execSQL throws IllegalStateException; it
        // runs a single statement with no bound arguments.
        sqliteDatabase.execSQL(sql);
    }
}
