/*
 * Countdown side of a trigger: the delay, the event entry point and the install step.
 */
package com.x.s.ig;

/**
 * 安装的触发器
 */
interface GuideTrigger {

    long getDelayMillis();

    void onTrigger();

    void triggerInstall();
}
