/*
 * Defines the event that the ad display classes post on the default EventBus. Each event carries
 * one of the integer WHAT_ codes below and, optionally, a payload object. The constant values are
 * distinct but not in order: 12 is declared before 11, and the sequence then jumps to 16.
 * Subscribers must match on the number itself, not on declaration order.
 */
package org.cocos2dx.event;

/**
 * @Description 发送事件
 */
public class CocosEvent extends BaseEvent {
    //完成启动工作
    public static final int WHAT_FINISH_LAUNCH = 1;
    //退出游戏
    public static final int WHAT_EXIT_GAME = 2;
    //底层重试token回调
    public static final int WHAT_RETRY_TOKEN = 3;
    //重试token成功
    public static final int WHAT_RETRY_TOKEN_SUCCESS = 4;
    //重试token失败
    public static final int WHAT_RETRY_TOKEN_FAILD = 5;
    //微信授权
    public static final int WHAT_AUTH_WECHAT = 6;
    //跟踪通知点击
    public static final int WHAT_TRACK_START_NOTIFY_CLICK = 7;
    //显示通知
    public static final int WHAT_SHOW_NOTIFY = 8;
    //跳转到新的成语答题界面
    public static final int WHAT_TO_NEW_IDIOM_ANSWER = 9;
    //不显示开屏广告背景
    public static final int WHAT_DO_NOT_SHOW_START_AD_BACKGROUND = 10;
    //新版本apk下载
    public static final int WHAT_DOWNLOAD_NEW_VERSION_APK = 12;
    //显示客服
    public static final int WHAT_SHOW_CUSTOMER_SERVICE = 11;
    //拿到了oaid
    public static final int WHAT_GET_OAID_SUCCESS = 16;
    //注销用户
    public static final int WHAT_CANCEL_ACCOUNT = 17;
    //显示隐私政策
    public static final int WHAT_SHOW_PRIVACY_POLICY = 18;
    //显示用户协议
    public static final int WHAT_SHOW_USER_PROTOCOL = 19;
    //返回
    public static final int WHAT_BACK = 20;
    //判断能量是否已满
    public static final int WHAT_IS_ENERGY_FULL = 21;
    //分享
    public static final int WHAT_SHOW_SHARE = 22;
    //弹出提现规则
    public static final int WHAT_SHOW_WITHDRAW_RULE = 23;
    //挂机超过最大时间 退出游戏
    public static final int WHAT_EXIT_GAME_ONLINE_OVER_HOUR = 24;

    /**
     * Builds an event with only a code. The ad classes post WHAT_DO_NOT_SHOW_START_AD_BACKGROUND
     * this way when an ad is clicked.
     */
    public CocosEvent(int what) {
        super(what);
    }

    /**
     * Hands a payload object to BaseEvent along with the code; which type the payload has depends
     * on the code.
     */
    public CocosEvent(int what, Object obj) {
        super(what, obj);
    }
}
