/*
 * Names the SQLite database file, its two tables and their columns; ETDB's schema statements and
 * queries build their SQL from these strings.
 */
package et.song.app.yu.op.db;

public class DBProfile
{
    /**
     * File name that DBHelper opens and creates.
     */
    public static final String DBNAME = "com.adf.db";

    public static final String GROUP_TABLE_NAME = "ETGroup";
    // 表的一个字段
    public static final String TABLE_GROUP_FIELD_ID = "id";
    public static final String TABLE_GROUP_FIELD_NAME = "group_name";
    public static final String TABLE_GROUP_FIELD_TYPE = "group_type";
    public static final String TABLE_GROUP_FIELD_RES = "group_res";


    public static final String DEVICE_TABLE_NAME = "ETDevice";
    // 表的一个字段
    public static final String TABLE_DEVICE_FIELD_ID = "id";
    public static final String TABLE_DEVICE_FIELD_NAME = "device_name";
    public static final String TABLE_DEVICE_FIELD_GROUP_ID = "gid";
    public static final String TABLE_DEVICE_FIELD_TOKEN = "device_token";
    public static final String TABLE_DEVICE_FIELD_TYPE = "device_type";
    public static final String TABLE_DEVICE_FIELD_LD = "device_ld";//是否开机
    public static final String TABLE_DEVICE_FIELD_ST = "device_st";//色温
    public static final String TABLE_DEVICE_FIELD_W = "device_w"; //白
    public static final String TABLE_DEVICE_FIELD_H = "device_h"; //色调
    public static final String TABLE_DEVICE_FIELD_M = "device_m"; //亮度
    public static final String TABLE_DEVICE_FIELD_S = "device_s"; //饱和度
    public static final String TABLE_DEVICE_FIELD_RES = "device_res"; //资源图片

    /**
     * This and the next four columns are not in the device CREATE statement; ETDB adds them with
     * ALTER TABLE both on creation and on upgrade.
     */
    public static final String TABLE_DEVICE_FIELD_IMPOWER = "device_impower"; //是否有控制设置权限
    public static final String TABLE_DEVICE_FIELD_USERTOKEN = "device_user_token"; //绑定和解绑需要用户token
    public static final String TABLE_DEVICE_FIELD_PP = "device_pp";
    public static final String TABLE_DEVICE_FIELD_XH = "device_xh";
    public static final String TABLE_DEVICE_FIELD_GH = "device_gh";
}
