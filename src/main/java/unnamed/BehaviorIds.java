/*
 * Numeric behavior ids, used as getId results and sent along with each reported value.
 */
package unnamed;

/**
 * 各种行为的id定义
 */
public interface BehaviorIds {

    /** 开屏广告的ecpm值 */
    int SPLASH_ECPM_ID = 6;
    int VIDEO_ECPM_ID = 5;

    int VIDEO_COUNT_ID = 7;
    int HEARTBEAT_ID = 10;


    int SPLASH_ID = 10029;

    int SPLASH_COUNT_ID = 10030;

}
