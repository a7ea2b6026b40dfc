package org.cocos2dx.javascript.bridge;

/**
 * Hands the answer of an asynchronous call back to the game.
 */
public interface CocosCompletionHandler {
    void complete(String result);

    void complete();
}
