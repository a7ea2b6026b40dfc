/*
 * Builds the exit, charge, WiFi and screen-lock triggers around one host. It forwards every
 * lifecycle call to all four, in that fixed order.
 */
package com.x.s.ig;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了触发器的生命周期代理类
 */
public class TriggerManager implements TriggerLifecycle {

    private final List<TriggerLifecycle> triggers;

    public TriggerManager(GuideEnvironment host) {
        // Capacity 4 matches the four triggers added below.
        this.triggers = new ArrayList<>(4);
        this.triggers.add(new ExitTrigger(host));
        this.triggers.add(new ChargeTrigger(host));
        this.triggers.add(new WifiTrigger(host));
        this.triggers.add(new ScreenLockTrigger(host));
    }

    @Override
    public void cancelCountdown() {
        for (TriggerLifecycle trigger : triggers) {
            trigger.cancelCountdown();
        }
    }

    @Override
    public void registerTrigger(Context context) {
        for (TriggerLifecycle trigger : triggers) {
            trigger.registerTrigger(context);
        }
    }

    @Override
    public void release() {
        // Release is more than cleanup here: ExitTrigger's release calls onTrigger, while the base
        // release does nothing.
        for (TriggerLifecycle trigger : triggers) {
            trigger.release();
        }
    }

    @Override
    public void onDownloadFinish() {
        for (TriggerLifecycle trigger : triggers) {
            trigger.onDownloadFinish();
        }
    }
}
