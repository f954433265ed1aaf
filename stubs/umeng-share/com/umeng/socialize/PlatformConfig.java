// Stand-in for Umeng share SDK 7.x (not served): platform keys; no service here uses them.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }

    public static void setWXFileProvider(String fileProvider) {
    }

    public static void setQQZone(String id, String key) {
    }

    public static void setQQFileProvider(String fileProvider) {
    }
}
