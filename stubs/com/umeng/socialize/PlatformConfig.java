// Stand-in for the Umeng share SDK (not served): the WeChat keys and file provider the app sets,
// which no share runs with here.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
