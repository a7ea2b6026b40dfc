/*
 * Fetches the guide configuration from the server with a GET through the network client base class
 * and parses the JSON reply into a GuideConfig. The result goes to the listener saved by the
 * latest fetchConfig call. Fields missing from the reply fall back to the defaults in parseConfig.
 * On a request error or a null response the listener is never called; errors are only logged.
 */
package com.x.s.ig;

import android.content.Context;

import c.x.s.InsideGuideService;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xmiles.sceneadsdk.base.net.BaseNetClient;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取配置
 */
final class ConfigFetcher extends BaseNetClient {

    private static final String CONFIG_TAG = InsideGuideService.TAG + "_Config";

    /**
     * Overwritten on each fetchConfig call, so a reply to an earlier request is delivered to the
     * most recent listener.
     */
    private Response.Listener<GuideConfig> callback;

    ConfigFetcher(Context context) {
        super(context);
    }

    void fetchConfig(Response.Listener<GuideConfig> callback) {
        String urlPath = "/api/ad/guideDownload/getConfig";
        String url = getUrl(urlPath);
        JSONObject request = new JSONObject();
        this.callback = callback;
        LogUtils.logd(CONFIG_TAG, url);
        // The request body is an empty JSON object.
        requestBuilder().url(url)
                .json(request)
                .success(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null == response) {
                            return;
                        }
                        // Parsing happens before the listener check, so the reply is logged even
                        // when no listener is set.
                        GuideConfig config = parseConfig(response);
                        if (null == ConfigFetcher.this.callback) {
                            return;
                        }
                        ConfigFetcher.this.callback.onResponse(config);
                    }
                })
                .fail(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure only logs, and the caller receives no config at all.
                        LogUtils.loge(CONFIG_TAG, error.getMessage());
                    }
                })
                .method(Request.Method.GET)
                .build()
                .request();

    }

    @Override
    protected String getFunName() {
        return "scenead_config_service";
    }

    GuideConfig parseConfig(JSONObject json) {
        LogUtils.logd(CONFIG_TAG, json.toString());
        GuideConfig config = new GuideConfig();
        config.open = json.optBoolean("open", false);
        // The JSON keys differ from the field names. When a key is absent the defaults are 30
        // seconds of delay, 3600 seconds between popups, 5 popups, and every switch off.
        config.downloadSecond = json.optInt("guidDownloadSecond", 30);
        config.popIntervalSecond = json.optInt("popIntervalSecond", 60 * 60);
        config.popLimitedCount = json.optInt("popLimitedCount", 5);
        config.popConfirm = json.optBoolean("popConfirm", false);
        config.exitEnabled = json.optBoolean("guidExit", false);
        config.chargeEnabled = json.optBoolean("guidCharge", false);
        config.wifiEnabled = json.optBoolean("guidWifi", false);
        config.lockEnabled = json.optBoolean("guidLock", false);
        // A JSON null, a missing key and an empty array all leave downloadLinks null rather than
        // an empty list.
        if (json.isNull("downloadLinkList")) {
            return config;
        }
        JSONArray linkArray = json.optJSONArray("downloadLinkList");
        if (linkArray == null || linkArray.length() == 0) {
            return config;
        }
        List<DownloadLink> links = new ArrayList<>(linkArray.length());
        for (int i = 0; i < linkArray.length(); i++) {
            DownloadLink downloadLink = new DownloadLink();
            JSONObject linkObj = linkArray.optJSONObject(i);
            // optString turns a missing key into an empty string, so link fields are never null.
            downloadLink.setPackageName(linkObj.optString("packageName"));
            downloadLink.setAppName(linkObj.optString("appName"));
            downloadLink.setLink(linkObj.optString("link"));
            downloadLink.setBannerImageLink(linkObj.optString("bannerImageLink"));
            links.add(downloadLink);
        }
        // The list has one entry per array element, kept in array order.
        config.downloadLinks = links;
        return config;
    }
}
