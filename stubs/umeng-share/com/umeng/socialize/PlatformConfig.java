// Stand-in for Umeng share SDK 7.x (not served): platform keys; only kept, no service uses them.
package com.umeng.socialize;

public class PlatformConfig {
    private static String sWeixinId;
    private static String sWeixinSecret;
    private static String sWXFileProvider;
    private static String sQQId;
    private static String sQQKey;
    private static String sQQFileProvider;

    public static void setWeixin(String id, String secret) {
        sWeixinId = id;
        sWeixinSecret = secret;
    }

    public static void setWXFileProvider(String fileProvider) {
        sWXFileProvider = fileProvider;
    }

    public static void setQQZone(String id, String key) {
        sQQId = id;
        sQQKey = key;
    }

    public static void setQQFileProvider(String fileProvider) {
        sQQFileProvider = fileProvider;
    }
}
