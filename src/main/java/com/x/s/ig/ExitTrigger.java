/*
 * Trigger that fires when the triggers are released: release calls onTrigger. The countdown starts
 * only if the config's master open switch and its exit switch are both on.
 */
package com.x.s.ig;

import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

/**
 * 退出 触发
 */
final class ExitTrigger extends BaseTrigger {

    ExitTrigger(GuideEnvironment host) {
        super(host);
    }

    @Override
    protected boolean checkConditions(GuideConfig config) {
        if (!config.isOpen()) {
            LogUtils.logd(LOG_TAG, "退出触发 open没开");
            return false;
        }
        if (!config.isExitEnabled()) {
            LogUtils.logd(LOG_TAG, "退出触发 关闭了触发");
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        onTrigger();
    }

    @Override
    protected String triggerName() {
        return StatBuilder.ENTER_APP_EXIT;
    }
}
