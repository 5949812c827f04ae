/*
 * Keeps one shared handle on the app's private SharedPreferences file, named after the package.
 * Each put commits at once, and each getter returns "", 0 or false when the key is missing.
 */
package et.song.app.yu.op.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveUtil {
    private SharedPreferences mSave;

    private static SaveUtil instance;

    private SaveUtil(Context cxt){
        mSave = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Only the Context passed on the first call is used; later arguments are ignored.
     */
    public final static SaveUtil getInstance(Context context){
        if(instance==null){
            instance = new SaveUtil(context);
        }
        return instance;
    }

    public void put(String key, String str){
        // commit writes synchronously and its success flag is discarded.
        mSave.edit().putString(key, str).commit();
    }

    public void put(String key, int v){
        mSave.edit().putInt(key, v).commit();
    }

    public void put(String key, long v){
        mSave.edit().putLong(key, v).commit();
    }

    public void put(String key, boolean b){
        mSave.edit().putBoolean(key, b).commit();
    }

    public String getString(String key){
        return mSave.getString(key,"");
    }

    public int getInt(String key){
        return mSave.getInt(key, 0);
    }

    public long getLong(String key){
        return mSave.getLong(key, 0);
    }

    public boolean getBoolean(String key){
        return mSave.getBoolean(key,false);
    }
}
