package com.x.s.ig;

/**
 * 倒计时接口
 */
interface CountdownTimer {

    /**
     * 是否在倒计时
     */
    boolean isCountingDown();

    /**
     * 启动倒计时
     */
    void start();

    /**
     * 取消倒计时
     */
    void cancel();
}
