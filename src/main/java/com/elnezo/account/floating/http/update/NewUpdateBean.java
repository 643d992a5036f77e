/*
 * Holds the deeplink and download address returned by the game link lookup, filled from a JSON
 * object by parseObject and printed by toString.
 */
package com.elnezo.account.floating.http.update;

import org.json.JSONObject;

public class NewUpdateBean {
    String gameDeeplink;
    String zsDownloadUrl;

    public String getGameDeeplink() {
        return gameDeeplink;
    }

    public void setGameDeeplink(String gameDeeplink) {
        this.gameDeeplink = gameDeeplink;
    }

    public String getZsDownloadUrl() {
        return zsDownloadUrl;
    }

    public void setZsDownloadUrl(String zsDownloadUrl) {
        this.zsDownloadUrl = zsDownloadUrl;
    }

    /**
     * optString gives an empty string rather than null when a key is missing, so a reply without
     * either key still fills both fields.
     */
    public void parseObject(JSONObject json) {
        String gameDeeplink = json.optString("gameDeeplink");
        String zsDownloadUrl = json.optString("zsDownloadUrl");
        this.setGameDeeplink(gameDeeplink);
        this.setZsDownloadUrl(zsDownloadUrl);
    }

    @Override
    public String toString() {
        return "NewUpdateBean{" +
                "gameDeeplink='" + gameDeeplink + '\'' +
                ", zsDownloadUrl='" + zsDownloadUrl + '\'' +
                '}';
    }
}
