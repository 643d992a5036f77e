/*
 * Reads the user's cached honor data from private SharedPreferences and looks up page entrances in
 * it. getHonorDataInfo parses the stored JSON with Gson. findType searches the entrance list, and
 * getSdkMenu and getSdkUser are fixed lookups through it.
 */
package com.elnezo.honor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnezo.account.model.Account;
import com.elnezo.honor.bean.Entrance;
import com.elnezo.honor.bean.HonorDetailLevelData;
import com.elnezo.util.AppUtil;
import com.google.gson.Gson;

import java.util.List;

public class HonorUtils {

    public static Entrance getSdkMenu(){
        return findType("sdk_menu");
    }

    public static Entrance getSdkUser(){
        return findType("sdk_user_home");
    }

    public static HonorDetailLevelData getHonorDataInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("honor", Context.MODE_PRIVATE);
        String id = Account.getExistedInstance().getUserInfo(Account.INFOKEY_USERID,context);
        // Each user has a separate entry in the preferences file named "honor", keyed by "honor"
        // followed by the user id.
        String jsonString = sharedPreferences.getString("honor"+id, "");
        Gson gson = new Gson();
        HonorDetailLevelData levelData = gson.fromJson(jsonString, HonorDetailLevelData.class);
        // When the season is marked inactive, the entrances are dropped, so every findType lookup
        // returns null for that season.
        if (levelData != null && levelData.getSeasonInfo() != null && !levelData.getSeasonInfo().getActive()) {
            levelData.setEntrance(null);
        }
        return levelData;
    }

    /**
     * Returns the first entrance whose page type equals pageType, or null when nothing is cached
     * or nothing matches; any exception, such as a Gson parse error, is printed and also yields
     * null.
     */
    public static Entrance findType(String pageType){
        try {
            Context context = AppUtil.getContext();
            HonorDetailLevelData honorDataInfo = getHonorDataInfo(context);
            if (honorDataInfo != null) {
                List<Entrance> entrance = honorDataInfo.getEntrance();
                if (entrance != null) {
                    for (Entrance e : entrance) {
                        if (pageType.equals(e.getPageType())) {
                            return e;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
