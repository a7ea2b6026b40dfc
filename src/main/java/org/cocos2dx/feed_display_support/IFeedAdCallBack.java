package org.cocos2dx.feed_display_support;

/**
 * Receives each status JSON of an ad for the game.
 */
public interface IFeedAdCallBack {
    void call(String result);
}
