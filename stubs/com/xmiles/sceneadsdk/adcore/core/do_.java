// Stand-in for the xmiles ad SDK (not served): AdWorker under the SDK's obfuscated names.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;

import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;

public class do_ extends AdWorker {
    public do_(Activity activity, SceneAdRequest request, AdWorkerParams params, IAdListener listener) {
        super(activity, request, params, listener);
    }

    /** load */
    public void const__2() {
        load();
    }

    /** show */
    public void do__16(Activity activity) {
        show(activity);
    }

    /** getAdInfo */
    public EcpmInfo boolean__2() {
        return getAdInfo();
    }

    /** destroy */
    public void native__2() {
        destroy();
    }
}
