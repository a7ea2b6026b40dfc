// Stand-in for ImmersionBar 2.x (not served under this package): it hands each call on to the
// served ImmersionBar 3 (com.gyf.immersionbar), which does the status bar work and releases its own
// state when the activity is destroyed.
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {
    private final Activity activity;
    private com.gyf.immersionbar.ImmersionBar bar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    private com.gyf.immersionbar.ImmersionBar bar() {
        if (bar == null) {
            bar = com.gyf.immersionbar.ImmersionBar.with(activity);
        }
        return bar;
    }

    public ImmersionBar reset() {
        bar().reset();
        return this;
    }

    public ImmersionBar flymeOSStatusBarFontColor(int color) {
        bar().flymeOSStatusBarFontColor(color);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        bar().statusBarDarkFont(darkFont, alpha);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        bar().transparentStatusBar();
        return this;
    }

    public void init() {
        bar().init();
    }

    public void destroy() {
    }
}
