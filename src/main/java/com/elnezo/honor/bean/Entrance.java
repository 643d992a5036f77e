package com.elnezo.honor.bean;

import java.io.Serializable;

/**
 * A place in the SDK that shows the honor icon: pageType "sdk_user_home" or "sdk_menu".
 */
public class Entrance implements Serializable {
    String pageType;
    String icon;

    public String getPageType() {
        return pageType;
    }

    public String getIcon() {
        return icon;
    }
}
