// Stand-in for the xmiles ad SDK (not served): the header the SDK sends with its ad requests.
package com.xmiles.sceneadsdk.base.net;

import android.content.Context;

import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHeadHelper {
    public static JSONObject getAdHead(Context context) {
        JSONObject head = new JSONObject();
        try {
            head.put("prdid", SceneAdSdk.getPrdid());
            head.put("deviceid", SceneAdSdk.getDeviceId(context));
            head.put("channel", SceneAdSdk.getActivityChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return head;
    }
}
