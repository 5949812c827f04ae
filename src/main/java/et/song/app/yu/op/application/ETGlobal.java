/*
 * Integer codes for device types and room-group types, plus arrays of drawable resources that pair
 * each code with an icon by index. Group codes set bit 24 and keep a room number in the low bits,
 * so they never equal the small device codes.
 */
package et.song.app.yu.op.application;

import et.song.app.yu.op.R;

public final class ETGlobal {
    public static final int ETDEVICE_TYPE_LIGHT = 1;
    public static final int ETDEVICE_TYPE_PWM_LIGHT = 2;
    public static final int ETDEVICE_TYPE = 0;

    /**
     * 16777216 is 1 << 24; OR-ing keeps the room number in the low bits, so the living-room code
     * is 16777217.
     */
    public static final int ETGROUP_TYPE = 16777216;
    // 客厅
    public static final int ETGROUP_TYPE_KETING = ETGROUP_TYPE | 1;
    // 主卧
    public static final int ETGROUP_TYPE_ZHUWO = ETGROUP_TYPE | 2;
    // 书房
    public static final int ETGROUP_TYPE_SHUFANG = ETGROUP_TYPE | 3;
    // 客卧
    public static final int ETGROUP_TYPE_KEWO = ETGROUP_TYPE | 4;
    // 厨房
    public static final int ETGROUP_TYPE_CHUFANG = ETGROUP_TYPE | 5;
    // 卫生间
    public static final int ETGROUP_TYPE_WEISHENGJIAN = ETGROUP_TYPE | 6;
    // 阳台
    public static final int ETGROUP_TYPE_YANGTAI = ETGROUP_TYPE | 7;
    // 车库
    public static final int ETGROUP_TYPE_CHEKU = ETGROUP_TYPE | 8;

    /**
     * Rooms 9 and 10 follow the same pattern: 16777225 and 16777226.
     */
    public static final int ETGROUP_TYPE_ZAWUJIAN = ETGROUP_TYPE | 9;

    public static final int ETGROUP_TYPE_OTHERROOM = ETGROUP_TYPE | 10;

    /**
     * Low byte 0xFF marks the add entry: 16777471. It is the last entry in mGroupTypes.
     */
    public static final int ETGROUP_TYPE_ADD = ETGROUP_TYPE | 0xFF;

    /**
     * Entry i matches entry i of mGroupImages; both hold 11 entries, so a new group needs an entry
     * at the same position in each array.
     */
    public static int[] mGroupTypes = new int[] { ETGROUP_TYPE_KETING,
                                                  ETGROUP_TYPE_ZHUWO,
                                                  ETGROUP_TYPE_SHUFANG,
                                                  ETGROUP_TYPE_KEWO,
                                                  ETGROUP_TYPE_CHUFANG,
                                                  ETGROUP_TYPE_WEISHENGJIAN,
                                                  ETGROUP_TYPE_YANGTAI,
                                                  ETGROUP_TYPE_CHEKU,
                                                  ETGROUP_TYPE_ZAWUJIAN,
                                                  ETGROUP_TYPE_OTHERROOM,
                                                  ETGROUP_TYPE_ADD };

    public static int[] mGroupImages = new int[] {
            R.drawable.ic_group_keting,
            R.drawable.ic_group_zhuwo,
            R.drawable.ic_group_shufang,
            R.drawable.ic_group_kewo,
            R.drawable.ic_group_chufang,
            R.drawable.ic_group_weishengjian,
            R.drawable.ic_group_yangtai,
            R.drawable.ic_group_cheku,
            R.drawable.ic_group_zawujian,
            R.drawable.ic_group_qita,
            R.drawable.ic_group_add
    };

    /**
     * Holds only ETDEVICE_TYPE_LIGHT, matched by index with the single icon in mDeviceImages.
     */
    public static int[] mDeviceTypes = new int[] { ETDEVICE_TYPE_LIGHT };

    public static int[] mDeviceImages = new int[] { R.drawable.ic_light };

    /**
     * Index 0 holds the off icon and index 1 the on icon.
     */
    public static int[] mLightStateImages = new int[] {R.drawable.ic_light_off, R.drawable.ic_light_on};
}
