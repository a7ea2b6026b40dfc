package com.tornetra.animal_elimination.push;

import android.content.Context;

import com.tornetra.animal_elimination.AppContext;

/**
 * A push platform the app registers with.
 */
public interface IPushPlatform {
    void initPush(AppContext appContext);

    boolean bindAlias(Context context, String userUid);

    boolean unbindAlias(Context context, String uid);

    int getPushType();
}
