/*
 * Maps honor levels (0 to 3 from Constants) and rank data to view values: tab indexes, level
 * labels, drawable resource ids and Drawables. Drawables are loaded by resolving a resource name
 * with Utils.getDrawable and passing the resulting id to ContextCompat. Each method is a
 * standalone switch with its own fallback for unknown values. A null Integer level or null String
 * type makes the switch throw NullPointerException.
 */
package com.elnezo.honor.utils;

import static com.elnezo.honor.utils.Constants.HONOR_LEVEL_ONE;
import static com.elnezo.honor.utils.Constants.HONOR_LEVEL_THREE;
import static com.elnezo.honor.utils.Constants.HONOR_LEVEL_TWO;
import static com.elnezo.honor.utils.Constants.HONOR_LEVEL_ZERO;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.elnezo.honor.bean.PrivilegeLevelConfig;
import com.elnezo.util.Utils;

import java.util.List;

public class PrivilegeUtil {


    /**
     * Levels 0 and 1 share index 0, level 2 maps to 1 and level 3 to 2; any other level also falls
     * back to 0, so level 5 selects the first index.
     */
    public static int getSelectIndex(Integer level) {
        switch (level) {
            case HONOR_LEVEL_ZERO:
                return 0;
            case HONOR_LEVEL_ONE:
                return 0;
            case HONOR_LEVEL_TWO:
                return 1;
            case HONOR_LEVEL_THREE:
                return 2;
            default:
                return 0;
        }
    }


    /**
     * Short label with a "Lv" prefix, so 2 gives "Lv2"; levels outside 0 to 3 give an empty
     * string.
     */
    public static String getSmallLevelInfo(Integer level) {
        String levelInfo = "";
        switch (level) {
            case HONOR_LEVEL_ZERO: {
                levelInfo = "Lv0";
                break;
            }
            case HONOR_LEVEL_ONE: {
                levelInfo = "Lv1";
                break;
            }
            case HONOR_LEVEL_TWO: {
                levelInfo = "Lv2";
                break;
            }
            case HONOR_LEVEL_THREE: {
                levelInfo = "Lv3";
                break;
            }
            default:
                break;
        }
        return levelInfo;
    }

    /**
     * Same mapping as getSmallLevelInfo but with an upper-case "LV" prefix, so 3 gives "LV3";
     * unknown levels also give an empty string.
     */
    public static String getLevelInfo(Integer level) {
        String levelInfo = "";
        switch (level) {
            case HONOR_LEVEL_ZERO: {
                levelInfo = "LV0";
                break;
            }
            case HONOR_LEVEL_ONE: {
                levelInfo = "LV1";
                break;
            }
            case HONOR_LEVEL_TWO: {
                levelInfo = "LV2";
                break;
            }
            case HONOR_LEVEL_THREE: {
                levelInfo = "LV3";
                break;
            }
            default:
                break;
        }
        return levelInfo;
    }

    /**
     * Returns a drawable resource id, not a Drawable. Up, down and flat each map to a named arrow
     * resource, while "none" and any unrecognised type return 0 instead of an id.
     */
    public static int getRankIcon(Context context, String rankRiseType) {
        switch (rankRiseType) {
            case Constants.HONOR_LEVEL_RANK_RISE_TYPE_DOWN:
                return Utils.getDrawable(context, "vip_arrow_down");
            case Constants.HONOR_LEVEL_RANK_RISE_TYPE_UP:
                return Utils.getDrawable(context, "vip_arrow_up");
            case Constants.HONOR_LEVEL_RANK_RISE_TYPE_FLAT:
                return Utils.getDrawable(context, "vip_arrow_none");
            case Constants.HONOR_LEVEL_RANK_RISE_TYPE_NONE:
                // no break;
            default:
                return 0;
        }
    }

    /**
     * Gives the progress bar drawable for each level; level 0 has its own resource, and unknown
     * levels reuse the level-one drawable.
     */
    public static Drawable getProgressStyle(Context context, Integer level) {
        switch (level) {
            case HONOR_LEVEL_ZERO:
                return ContextCompat.getDrawable(context, Utils.getDrawable(context, "progress_bar_honor_zero"));
            case HONOR_LEVEL_ONE:
                return ContextCompat.getDrawable(context, Utils.getDrawable(context, "progress_bar_honor_one"));
            case HONOR_LEVEL_TWO:
                return ContextCompat.getDrawable(context, Utils.getDrawable(context, "progress_bar_honor_two"));
            case HONOR_LEVEL_THREE:
                return ContextCompat.getDrawable(context, Utils.getDrawable(context, "progress_bar_honor_three"));
            default:
                return ContextCompat.getDrawable(context, Utils.getDrawable(context, "progress_bar_honor_one"));
        }
    }

    /**
     * Counts the privileges whose isActive() is true, so two active entries out of five give 2; a
     * null list gives 0.
     */
    public static int getLockCount(Integer level, List<PrivilegeLevelConfig.Privilege> data){
        int count = 0;
        if(data != null){
            for (PrivilegeLevelConfig.Privilege privilege : data) {
                if (privilege.isActive()) {
                    count ++;
                }
            }
        }
        return count;
    }


    /**
     * A type of 1 is checked before the level and returns the same title image whatever the level.
     * Otherwise, levels 0, 1 and any unknown level share the v1 image, while 2 and 3 get their
     * own.
     */
    public static Drawable getSeasonLevelIcon(Context context,int level,int type) {

        if (type==1)return ContextCompat.getDrawable(context,
                Utils.getDrawable(context, "title_im_jixujiayou"));

        switch (level) {
            case HONOR_LEVEL_ZERO:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "title_im_v1"));
            case HONOR_LEVEL_ONE:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "title_im_v1"));
            case HONOR_LEVEL_TWO:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "title_im_v2"));
            case HONOR_LEVEL_THREE:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "title_im_v3"));
            default:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "title_im_v1"));
        }
    }

    /**
     * Differs from getProgressStyle only for level one and unknown levels, which load the
     * pop-level-one resource; levels 0, 2 and 3 load the same drawables as getProgressStyle.
     */
    public static Drawable getSeasonLevelProgressStyle (Context context, Integer level) {
        switch (level) {
            case HONOR_LEVEL_ZERO:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "progress_bar_honor_zero"));
            case HONOR_LEVEL_ONE:
                return ContextCompat.getDrawable(context,
                Utils.getDrawable(context, "progress_bar_pop_level_one"));
            case HONOR_LEVEL_TWO:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "progress_bar_honor_two"));
            case HONOR_LEVEL_THREE:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "progress_bar_honor_three"));
            default:
                return ContextCompat.getDrawable(context,
                        Utils.getDrawable(context, "progress_bar_pop_level_one"));
        }
    }

    /**
     * nowRank 1 is tested first and wins regardless of rankUp, so rankUp 3 with nowRank 1 gives
     * the first image. Otherwise rankUp above 1 picks the second image, and rankUp of 1, 0 or a
     * negative number picks the third, as with rankUp 1 and nowRank 5.
     */
    public static Drawable getPopRankIcon(Context context, int rankUp, int nowRank) {
        if (nowRank == 1){
            return ContextCompat.getDrawable(context, Utils.getDrawable(context, "vip_pop_im_duzhan"));
        }
        if (rankUp > 1){
            return ContextCompat.getDrawable(context, Utils.getDrawable(context, "vip_pop_im_tufei"));
        }else {
            return ContextCompat.getDrawable(context, Utils.getDrawable(context, "vip_pop_im_zaijiezaili"));
        }
    }



}
