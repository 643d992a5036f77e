/*
 * Holds the three lists shown in the activity popup: pay activities, coupons and gifts.
 * parseObject fills them from the response's data object. Each list is created only when its key
 * holds a JSON array, so a missing key leaves that list null and an empty array leaves it empty.
 * Entries that are not objects are skipped, and the rest of the array is still read.
 */
package com.elnezo.account.floating.http.pop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopDialogInfo {

    public List<PayActivityInfo> payActivity;
    public List<Couponnfo> coupon;
    public List<Giftinfo> gift;

    public PopDialogInfo(){

    }

    /**
     * Reads the three arrays independently in a fixed order, and a bad entry in one never stops
     * the others. Missing string fields become empty strings through optString. Example:
     * {"coupon":[{"title":"A"},5]} yields one coupon titled "A" with an empty desc, while
     * payActivity and gift stay null.
     */
    public void parseObject(JSONObject infoObj) throws JSONException {
        JSONArray payActivity = infoObj.optJSONArray("payActivity");
        if(payActivity!=null){
            this.payActivity = new ArrayList<>();
            for (int i = 0; i <payActivity.length(); i++) {
                try {
                    JSONObject jsonObject = payActivity.getJSONObject(i);
                    String title = jsonObject.optString("title");
                    String activeTime = jsonObject.optString("activeTime");
                    String desc = jsonObject.optString("desc");
                    PayActivityInfo activityInfo = new PayActivityInfo(title,activeTime,desc);
                    this.payActivity.add(activityInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        JSONArray coupon = infoObj.optJSONArray("coupon");
        if(coupon!=null){
            this.coupon = new ArrayList<>();
            for (int i = 0; i <coupon.length(); i++) {
                try {
                    JSONObject jsonObject = coupon.getJSONObject(i);
                    String title = jsonObject.optString("title");
                    String desc = jsonObject.optString("desc");
                    Couponnfo couponnfo = new Couponnfo(title,desc);
                    this.coupon.add(couponnfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        JSONArray gift = infoObj.optJSONArray("gift");
        if(gift!=null){
            this.gift = new ArrayList<>();
            for (int i = 0; i <gift.length(); i++) {
                try {
                    JSONObject jsonObject = gift.getJSONObject(i);
                    String title = jsonObject.optString("title");
                    String desc = jsonObject.optString("desc");
                    Giftinfo giftinfo = new Giftinfo(title,desc);
                    this.gift.add(giftinfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public String toString() {
        return "PopDialogInfo{" +
                "payActivity=" + payActivity +
                ", coupon=" + coupon +
                ", gift=" + gift +
                '}';
    }
}
