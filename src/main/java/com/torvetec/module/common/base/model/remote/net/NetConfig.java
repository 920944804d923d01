/*
 * Holds the server hosts and service ids as static, non-final fields that other network code
 * reads.
 */
package com.torvetec.module.common.base.model.remote.net;

public class NetConfig {
    public static String primaryHost = "https://primary.example";
    public static String backupHost = "https://backup.example";
    public static String lztHost = "https://service.example";

    public static int firstServiceId = 115023;
    public static int secondServiceId = 114943;
    public static int thirdServiceId = 114953;
    public static int fourthServiceId = 114965;
    public static int fifthServiceId = 115001;

    // The Category and VIP tabs' modules
    public static int MODULE_CATEGORY = secondServiceId;
    public static int MODULE_VIP = thirdServiceId;

    /**
     * Copied once at class load, so reassigning primaryHost later leaves defaultHost at the old
     * value; MODULE_CATEGORY and MODULE_VIP behave the same way.
     */
    public static String defaultHost = primaryHost;
}
