// Stand-in for the Getui push SDK (not served; a push service is not rebuilt): it keeps the services
// the app registers. Alias requests can only be sent once the SDK is initialized.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushService;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        pushService = userPushService;
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
        intentService = userIntentService;
    }

    public Class<?> getPushService() {
        return pushService;
    }

    public Class<?> getIntentService() {
        return intentService;
    }

    public boolean bindAlias(Context context, String alias) {
        return pushService != null && alias != null && !alias.isEmpty();
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return pushService != null && alias != null && !alias.isEmpty();
    }
}
