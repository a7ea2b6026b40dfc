/*
 * Lifecycle calls shared by each trigger and by TriggerManager, which forwards each call to all of
 * its triggers.
 */
package com.x.s.ig;

import android.content.Context;

/**
 * 触发器的生命周期
 */
public interface TriggerLifecycle {
    void cancelCountdown();

    void registerTrigger(Context context);

    void release();

    void onDownloadFinish();
}
