/*
 * Starts the install countdown when the device reports a WiFi network as connected.
 * registerTrigger registers a receiver for network state changes, and each matching broadcast
 * calls onTrigger. onTrigger then applies the foreground check and this class's conditions: the
 * master open switch and the WiFi switch.
 */
package com.x.s.ig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

/**
 * 自动安装的
 * 触发wifi连接
 */
final class WifiTrigger extends BaseTrigger {

    WifiTrigger(GuideEnvironment host) {
        super(host);
    }

    @Override
    public void registerTrigger(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Each call registers a new receiver instance, and no reference to it is stored here.
        context.registerReceiver(new WifiStateReceiver(this), filter);
    }

    @Override
    protected boolean checkConditions(GuideConfig config) {
        if (!config.isOpen()) {
            LogUtils.logd(LOG_TAG, "wifi触发 open没开");
            return false;
        }
        if (!config.isWifiEnabled()) {
            LogUtils.logd(LOG_TAG, "wifi触发 关闭了触发");
            return false;
        }
        return true;
    }

    @Override
    protected String triggerName() {
        return StatBuilder.ENTER_WIFI_CONNECTED;
    }

    static class WifiStateReceiver extends BroadcastReceiver {

        private final BaseTrigger trigger;

        WifiStateReceiver(BaseTrigger trigger) {
            this.trigger = trigger;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == intent.getAction()) {
                return;
            }
            String action = intent.getAction();
            if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                return;
            }
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The instanceof test also rejects a missing extra, because null is not an instance.
            if (!(parcelableExtra instanceof NetworkInfo)) {
                return;
            }
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            // Connecting, disconnecting and every other state are ignored; only CONNECTED reaches
            // onTrigger.
            if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                return;
            }
            trigger.onTrigger();

        }
    }
}
