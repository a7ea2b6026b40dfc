/*
 * Shared base for the install triggers. An event calls onTrigger, which requires the host to be in
 * the foreground and the subclass's checkConditions to accept the host config, then starts the
 * countdown. A finished download calls onDownloadFinish, which skips the countdown and calls
 * triggerInstall directly when no countdown is running. triggerInstall sends a scene-trigger stat
 * and, in the foreground, stamps the config and marks the guide inactive.
 */
package com.x.s.ig;

import android.content.Context;

import c.x.s.InsideGuideService;

import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

/**
 * 基本的触发器
 * 基本实现下载成功，然后延迟xx秒进行安装
 * 子类的不同，继承来实现如：WiFi连接，充电，应用退出，锁屏后关闭等等
 */
abstract class BaseTrigger implements GuideTrigger, TriggerLifecycle {

    static final String LOG_TAG = InsideGuideService.TAG + "_trigger";

    private final GuideEnvironment host;

    private final CountdownTimer timer;

    protected BaseTrigger(GuideEnvironment host) {
        this.host = host;
        // Each trigger owns one countdown, which is built around this instance.
        this.timer = new TriggerCountdown(this);
    }

    @Override
    public void registerTrigger(Context context) {
    }

    @Override
    public void cancelCountdown() {
        timer.cancel();
    }

    @Override
    public void onDownloadFinish() {
        // While a countdown is running, a finished download is ignored instead of installing a
        // second time.
        if (timer.isCountingDown()) {
            LogUtils.logd(LOG_TAG, triggerName() + " downloadFinish 在倒计时");
            return;
        }
        GuideConfig config = host.getConfig();
        if (null == config) {
            return;
        }
        if (!checkConditions(config)) {
            return;
        }
        triggerInstall();
    }

    /**
     * Only called once a non-null config has been obtained, so subclasses need no null check.
     */
    protected abstract boolean checkConditions(GuideConfig config);

    @Override
    public long getDelayMillis() {
        GuideConfig config = host.getConfig();
        if (config == null) {
            return 0;
        }
        // Converts seconds to milliseconds, so the fetcher's default of 30 gives 30000. A missing
        // config gives no delay.
        return config.getDownloadSecond() * 1000;
    }

    @Override
    public void onTrigger() {
        if (!host.isForeground()) {
            LogUtils.logd(LOG_TAG, triggerName() + " trigger 但在前台");
            return;
        }
        GuideConfig config = host.getConfig();
        if (config == null) {
            return;
        }
        if (!checkConditions(config)) {
            return;
        }
        LogUtils.logd(LOG_TAG, triggerName() + " trigger 启动倒计时");
        timer.start();
    }

    @Override
    public void triggerInstall() {
        // 到时间安装
        StatBuilder.create()
                .setExitState(StatBuilder.STATE_SCENE_TRIGGER)
                .setGuideEnter(triggerName())
                .setDownName(DownloadRecorder.getInstance(AppContext.getContext()).getPackageName())
                .send();
        // The stat is sent before this check, so it is recorded even when the install step is
        // skipped.
        if (!host.isForeground()) {
            LogUtils.logd(LOG_TAG, triggerName() + " triggerInstall 但在前台");
            return;
        }
        LogUtils.logd(LOG_TAG, triggerName() + " triggerInstall 安装");
        GuideConfig config = host.getConfig();
        if (config != null) {
            config.setPackageName(triggerName());
        }
        // Only reached when the host is in the foreground.
        host.setGuideActive(false);
    }

    @Override
    public void release() {

    }

    protected abstract String triggerName();

}
