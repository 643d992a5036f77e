/*
 * Integer honor levels 0 to 3 and the string rank-movement types that PrivilegeUtil switches on to
 * pick labels, drawables and arrow icons.
 */
package com.elnezo.honor.utils;

public class Constants {
    public static final int HONOR_LEVEL_ZERO = 0;
    public static final int HONOR_LEVEL_ONE = 1;
    public static final int HONOR_LEVEL_TWO = 2;
    public static final int HONOR_LEVEL_THREE = 3;

    public static final String HONOR_LEVEL_RANK_RISE_TYPE_UP = "up";
    /**
     * 掉了
     */
    public static final String HONOR_LEVEL_RANK_RISE_TYPE_DOWN = "down";
    /**
     * 没变化
     */
    public static final String HONOR_LEVEL_RANK_RISE_TYPE_FLAT = "flat";
    /**
     * getRankIcon returns 0 for this type instead of an arrow resource.
     */
    public static final String HONOR_LEVEL_RANK_RISE_TYPE_NONE = "none";

}
