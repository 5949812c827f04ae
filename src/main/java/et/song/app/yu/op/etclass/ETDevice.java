/*
 * Holds the identifying and state fields shared by light devices behind plain getters and setters,
 * and Builder turns a type code into the matching subclass. The subclasses read these values back
 * when they write rows of the ETDevice table, so a field that was never set is stored as its Java
 * default: 0 for ints and null for strings. The IOp methods here either have empty bodies or
 * return fixed values.
 */
package et.song.app.yu.op.etclass;

import android.content.Context;

import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.tag.IOp;

public class ETDevice implements IOp {
    /**
     * Starts at 0, so a device whose setImpower is never called stores 0 in device_impower.
     */
    private int mImpower = 0;
    private String mToken;
    private String mUserToken;
    private String mXH;

    public int getmGH() {
        return mGH;
    }

    public void setmGH(int mGH) {
        this.mGH = mGH;
    }

    private int mGH;

    public String getmPP() {
        return mPP;
    }

    public void setmPP(String mPP) {
        this.mPP = mPP;
    }

    private String mPP;

    public String getmXH() {
        return mXH;
    }

    public void setmXH(String mXH) {
        this.mXH = mXH;
    }

    public String getUserToken() {
        return mUserToken;
    }

    public void setUserToken(String mUserToken) {
        this.mUserToken = mUserToken;
    }

    public int GetSt() {
        return mSt;
    }

    public void SetSt(int st) {
        this.mSt = st;
    }

    private int mSt;

    public int getImpower() {
        return mImpower;
    }

    public void setImpower(int impower) {
        mImpower = impower;
    }


    public String GetToken() {
        return mToken;
    }

    public void SetToken(String token) {
        this.mToken = token;
    }


    /**
     * Maps a numeric kind to a concrete device: ETDEVICE_TYPE_LIGHT gives ETDeviceLight and
     * ETDEVICE_TYPE_PWM_LIGHT gives ETDevicePwmLight. Any other value returns null, so callers
     * must check the result before using it.
     */
    public static ETDevice Builder(int type) {
        ETDevice device;
        switch (type) {
            case ETGlobal.ETDEVICE_TYPE_LIGHT:
                device = new ETDeviceLight();
                break;
            case ETGlobal.ETDEVICE_TYPE_PWM_LIGHT:
                device = new ETDevicePwmLight();
                break;
            default:
                device = null;
        }

        return device;
    }

    /**
     * Empty here and in both subclasses, so fields never come back from the database through Load;
     * they arrive through the setters or through isFound.
     */
    @Override
    public void Load(Context context, ETDB db) {

    }

    public void SetID(int id) {
        mID = id;
    }

    public int GetID() {
        return mID;
    }

    public void SetGID(int gid) {
        mGID = gid;
    }

    public int GetGID() {
        return mGID;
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
        mResId = res;
    }

    public int GetRes() {
        return mResId;
    }

    private String mName;
    /**
     * mID is the row key that the subclasses' Update and Delete match in their id = ? clause. It
     * stays 0 until SetID is called, for example by isFound.
     */
    private int mID;
    /**
     * mGID holds the ETGroup row id that is written to the gid column.
     */
    private int mGID;
    private int mType;
    private int mResId;

    /**
     * Reports no child items: the count is 0, and GetItem returns null for any index.
     */
    @Override
    public int GetCount() {
        return 0;
    }

    @Override
    public Object GetItem(int i) {
        return null;
    }

    @Override
    public void Update(Context context, ETDB db) {

    }

    @Override
    public void Delete(Context context, ETDB db) {

    }

    @Override
    public void Inster(Context context, ETDB db) {

    }
}
