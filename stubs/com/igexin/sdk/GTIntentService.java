// Stand-in for the Getui push SDK (not served): the base of the app's intent service, which the SDK
// starts to hand the app what the push service gives it. Here that is the client id alone.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {
    static final String EXTRA_CLIENT_ID = "clientid";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String clientId = intent == null ? null : intent.getStringExtra(EXTRA_CLIENT_ID);
        if (clientId != null) {
            onReceiveClientId(this, clientId);
        }
    }

    /** The push service has given this device its client id. */
    public abstract void onReceiveClientId(Context context, String clientid);
}
