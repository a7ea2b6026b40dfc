package org.cocos2dx.javascript.bridge;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The screen that hosts the game, as the bridge sees it.
 */
public interface ICocosBridgeView {
    void runOnUiThread(Runnable action);

    void enableOnResumeOnPause(boolean enable);

    void enableOnBackPressed(boolean enable);

    void callLoadAdView(String json);

    void callLoadSdkAd(String json);

    ViewGroup getFeedAdContainer();

    Activity getActivity();
}
