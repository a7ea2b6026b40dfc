/*
 * Fluent builder that collects statistic fields into one JSONObject and uploads it under the event
 * name exit_down. Each create gives a fresh builder, and each setter returns the same instance for
 * chaining. A failed put is logged and that field is left out instead of throwing.
 */
package com.x.s.ig;

import c.x.s.InsideGuideService;

import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建一个统计的数据并发送
 */
public final class StatBuilder {

    private static final String TAG = InsideGuideService.TAG + "_stat";

    /**
     * One object per builder, so setting the same field twice keeps only the last value.
     */
    private final JSONObject params;

    private static final String KEY_DOWN_TIME = "down_time";
    private static final String KEY_DOWN_NAME = "down_name";
    /**
     * Values for the exit_state field.
     */
    public static final String STATE_DOWNLOAD_SUCCESS = "下载成功";
    public static final String STATE_INSTALL_POPUP = "触发安装弹窗";
    public static final String STATE_INSTALL_WITHOUT_POPUP = "触发无弹窗安装";
    public static final String STATE_POPUP_CLICK = "安装弹框点击";
    public static final String STATE_INSTALL_SUCCESS = "安装成功";

    /**
     * 触发弹窗的来源 如：退出 充电 锁屏 等
     */
    private static final String KEY_GUIDE_ENTER = "guide_enter";
    /**
     * Values for the guide_enter field; triggers pass these as their triggerName.
     */
    public static final String ENTER_APP_EXIT = "应用退出";
    public static final String ENTER_WIFI_CONNECTED = "WiFi连接";
    public static final String ENTER_CHARGE = "充电触发";
    public static final String ENTER_LOCK_SCREEN = "锁屏关闭";

    private static final String KEY_EXIT_STATE = "exit_state";
    public static final String ENTER_APP_OPEN = "应用打开";
    public static final String STATE_SCENE_TRIGGER = "场景触发";
    public static final String STATE_APP_EXIT = "应用退出";

    private StatBuilder() {
        this.params = new JSONObject();
    }

    public static StatBuilder create() {
        return new StatBuilder();
    }

    public StatBuilder setGuideEnter(String enter) {
        try {
            // With org.json, putting a null value removes the key instead of storing a null.
            params.put(KEY_GUIDE_ENTER, enter);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
        return this;
    }

    public StatBuilder setExitState(String exitState) {
        try {
            params.put(KEY_EXIT_STATE, exitState);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
        return this;
    }

    public StatBuilder setDownName(String name) {
        try {
            params.put(KEY_DOWN_NAME, name);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
        return this;
    }

    public void send() {
        // Uses the application context from AppContext, so send needs no caller context.
        StatisticsManager.getInstance(AppContext.getContext()).upload("exit_down", params);
    }

    public StatBuilder setDownTime(long timestamp) {
        try {
            // Stored as a long exactly as the caller passes it; no unit is applied here.
            params.put(KEY_DOWN_TIME, timestamp);
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
        }
        return this;
    }
}
