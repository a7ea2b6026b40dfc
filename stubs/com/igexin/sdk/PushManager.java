// Stand-in for the Getui push SDK (not served; a push service is not rebuilt): it keeps the services
// the app registers, and once it is initialized and has the app's intent service, it hands that
// service this device's client id, which a push server would assign; the stand-in makes one per run.
// Alias requests can only be sent once the SDK is initialized.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Class<?> pushService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        pushService = userPushService;
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
        if (pushService != null) {
            context.startService(new Intent(context, userIntentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    public boolean bindAlias(Context context, String alias) {
        return pushService != null && alias != null && !alias.isEmpty();
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return pushService != null && alias != null && !alias.isEmpty();
    }
}
