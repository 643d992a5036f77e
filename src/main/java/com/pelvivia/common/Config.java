package com.pelvivia.common;

/**
 * Global switches of the statistics module.
 */
public class Config {

    /**
     * While true, TJLogger prints and Statistics.init leaves the crash handler out.
     */
    public static boolean debug = false;

    /**
     * Set through Statistics.setSendInstallInfo.
     */
    public static boolean sendInstallInfo = false;
}
