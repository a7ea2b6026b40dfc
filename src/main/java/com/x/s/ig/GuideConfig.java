/*
 * Holds the guide settings. ConfigFetcher.parseConfig fills it field by field within the package,
 * and other code reads it through getters. packageName and launchPackage are set later by other
 * code, not by the parser.
 */
package com.x.s.ig;

import java.util.List;

/**
 * 引导配置类
 */
public final class GuideConfig {

    /**
     * Master switch; ExitTrigger and WifiTrigger both require it in addition to their own switch.
     */
    boolean open;

    /**
     * In seconds; BaseTrigger.getDelayMillis multiplies it by 1000.
     */
    int downloadSecond;

    String launchPackage;

    String packageName;

    /**
     * Null when the server reply had no links; parseConfig never stores an empty list.
     */
    List<DownloadLink> downloadLinks;

    /**
     * 退出触发开关
     */
    boolean exitEnabled;

    /**
     * 充电触发开关
     */
    boolean chargeEnabled;

    /**
     * wifi触发开关
     */
    boolean wifiEnabled;

    /**
     * 锁屏触发开关
     */
    boolean lockEnabled;

    /**
     * 弹框间隔时间
     */
    int popIntervalSecond;
    /**
     * 弹框限制次数
     */
    int popLimitedCount;

    /**
     * 弹窗时是否显示二次确认
     */
    boolean popConfirm;

    /**
     * Package-private, so only code in this package can create a config.
     */
    GuideConfig() {
    }

    public boolean isExitEnabled() {
        return exitEnabled;
    }

    public boolean isChargeEnabled() {
        return chargeEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public int getPopLimitedCount() {
        return popLimitedCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getDownloadSecond() {
        return downloadSecond;
    }

    public int getPopIntervalSecond() {
        return popIntervalSecond;
    }

    public boolean isPopConfirm() {
        return popConfirm;
    }


    public List<DownloadLink> getDownloadLinks() {
        return downloadLinks;
    }

    public void setLaunchPackage(String launchPackage) {
        this.launchPackage = launchPackage;
    }

    public String getLaunchPackage() {
        return launchPackage;
    }
}
