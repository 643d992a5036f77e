/*
 * Holds two strings, a header icon value and an app size, with plain getters and setters; both
 * start null. Being Serializable lets it go into Bundles and Intent extras.
 */
package com.elnezo.honor.bean;

import java.io.Serializable;

public class ListPrivilegeHeadIconBean implements Serializable {
    String headerIco;
    String appSize;

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getHeaderIco() {
        return headerIco;
    }

    public void setHeaderIco(String headerIco) {
        this.headerIco = headerIco;
    }
}
