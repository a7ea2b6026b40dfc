/*
 * Turns ad lifecycle events into flat JSON records and hands them to the third-party statistics
 * uploader, while ad errors go to a separate HTTP endpoint. Every public report method funnels
 * into buildAndUpload with an operation code: show 0, click 1, silent 2, video 3, download 4,
 * pre-download 5. buildAndUpload assembles the fields and nests extra parameters and the city
 * under extraParam. uploadEvent then maps the code to an event name, lifts extraParam's keys to
 * the top level and sends the record. reportAdError bypasses that path and posts through the net
 * controller with listeners that only log.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;
import com.xmiles.sceneadsdk.base.services.ISdkConfigService;
import com.xmiles.sceneadsdk.base.services.ServiceManager;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.statistics.third_party.ThirdPartyStatistics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理广告统计相关上报
 * <br>operation：0-->展示，1-->点击，3-->播放视频，4-->下载，5-->预下载
 */
public class AdStatisticsReporter {



    private Context appContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AdStatisticsReporter INSTANCE;
    private AdStatisticNetController netController;


    private AdStatisticsReporter(Context context) {
        appContext = context.getApplicationContext();
        netController = new AdStatisticNetController(context.getApplicationContext());
    }


    /**
     * Lazily creates the single instance; the context of the first call is used and later context
     * arguments are ignored.
     */
    public static AdStatisticsReporter getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AdStatisticsReporter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdStatisticsReporter(context);
                }
            }
        }
        return INSTANCE;
    }

    public void reportAdShow(SceneAdRequest adRequest, String adMode, String adSource, int adStyle, Map<String, Object> params) {
        dispatchEvent(adRequest.getAdPlacement(), adMode, adSource, adStyle, 0, adRequest, params);
    }

    public void reportAdShowWithParams(SceneAdRequest adRequest, String adMode, String adSource, int adStyle, Map<String, Object> params, Map<String, Object> extraParams) {
        buildAndUpload(adRequest.getAdPlacement(), adMode, adSource, adStyle, 0, adRequest, params, extraParams);
    }

    public void reportAdClick(SceneAdRequest adRequest, String adMode, String adSource, int adStyle, Map<String, Object> params) {
        dispatchEvent(adRequest.getAdPlacement(), adMode, adSource, adStyle, 1, adRequest, params);
    }

    public void reportAdClickWithParams(SceneAdRequest adRequest, String adMode, String adSource, int adStyle, Map<String, Object> params, Map<String, Object> extraParams) {
        buildAndUpload(adRequest.getAdPlacement(), adMode, adSource, adStyle, 1, adRequest, params, extraParams);
    }

    /**
     * Operation 2 has no event name in uploadEvent, so this record is built but uploadEvent
     * returns before sending it.
     */
    public void reportSilentEvent(int spaceId, String adMode, String adSource, int adStyle, Map<String, Object> params) {
        dispatchEvent(spaceId, adMode, adSource, adStyle, 2, null, params);
    }

    public void reportVideoShow(int spaceId, String adMode, String adSource, int adStyle, Map<String, Object> params) {
        dispatchEvent(spaceId, adMode, adSource, adStyle, 3, null, params);
    }

    public void reportAppDownload(int spaceId, String adMode, String adSource, int adStyle, Map<String, Object> params) {
        dispatchEvent(spaceId, adMode, adSource, adStyle, 4, null, params);
    }

    /**
     * Pre-downloads always report the fixed ad mode "Mustang", which buildAndUpload labels as an
     * SDK ad.
     */
    public void reportPreDownload(int spaceId, String adSource, int adStyle, Map<String, Object> params) {
        dispatchEvent(spaceId, "Mustang", adSource, adStyle, 5, null, params);
    }

    private void dispatchEvent(int spaceId, String adMode, String adSource, int adStyle, int adState, SceneAdRequest adRequest, Map<String, Object> params) {
        buildAndUpload(spaceId, adMode, adSource, adStyle, adState, adRequest, params, null);
    }

    private void buildAndUpload(int spaceId, String adMode, String adSource, int adStyle, int adState, SceneAdRequest adRequest, Map<String, Object> params, Map<String, Object> extraParams) {
        JSONObject analyticsData = new JSONObject();
        try {
            analyticsData.put("adPlacement", spaceId);
            // The key adSource carries the adMode argument, and the adSource argument goes under
            // ad_source_id.
            analyticsData.put("adSource", adMode);
            analyticsData.put("operation", adState);
            analyticsData.put("ad_source_id", adSource);
            // Non-positive styles are sent as an empty string, so 0 becomes "" while 7 becomes
            // "7".
            analyticsData.put("ad_style", (adStyle > 0 ? String.valueOf(adStyle) : ""));
            // Only the exact mode "commonad" gets the general-ad label; any other value, including
            // null, gets the SDK-ad label.
            analyticsData.put("adMode", TextUtils.equals(adMode, "commonad") ? "通用广告" : "SDK广告");
            if (adRequest != null) {
                analyticsData.put("activityEntrance", adRequest.getActivityEntrance());
                analyticsData.put("sourceActivity", adRequest.getSourceActivity());
            }
            // Caller params are copied after the fixed fields, so a param named, for example,
            // operation replaces the value set above.
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    analyticsData.put(entry.getKey(), entry.getValue());
                }
            }

            // A map supplied by the caller is modified in place: ad_location is added to it,
            // overwriting any existing entry.
            if (extraParams == null) {
                extraParams = new HashMap<>();
            }
            extraParams.put("ad_location", ServiceManager.getService(ISdkConfigService.class).getCity());
            analyticsData.put("extraParam", new JSONObject(extraParams));

            ISdkConfigService css = ServiceManager.getService(ISdkConfigService.class);
            int adShowTimes = css.getAdShowTimes(appContext);
            // Counters are included only when positive, so a zero count leaves the key out rather
            // than sending 0.
            if (adShowTimes > 0) {
                analyticsData.put("adShowTimes", adShowTimes);
            }
            int clickTimes = css.getAdClickTimes(appContext);
            if (clickTimes > 0) {
                analyticsData.put("adClickTimes", clickTimes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadEvent(analyticsData,adState);
    }

    private void uploadEvent(JSONObject analyticsData,int adState) {
        String event = "";
        // Codes without a case, such as 2 or any unknown value, leave event empty, and the record
        // is dropped.
        switch (adState){
            case 0: event = "ad_show"; break;
            case 1: event = "ad_click"; break;
            case 3: event = "ad_video_show"; break;
            case 4: event = "self_custom_app_download"; break;
            case 5: event = "self_custom_ad_pre_donwload"; break;
        }
        if(TextUtils.isEmpty(event)) return;
        // Flattens extraParam: with extraParam {k: v, ad_location: city}, the record loses
        // extraParam and gains top-level k and ad_location, overwriting any keys of the same name
        // already present.
        JSONObject extraParam = analyticsData.optJSONObject("extraParam");
        if(extraParam != null){
            analyticsData.remove("extraParam");
            try {
                Iterator<String> it = extraParam.keys();
                while (it.hasNext()){
                    String key = it.next();
                    analyticsData.put(key, extraParam.opt(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ThirdPartyStatistics.getInstance().execUpload(appContext, event,analyticsData);
    }

    private static void logError(VolleyError error) {
        LogUtils.loge(null, "错误统计请求返回异常 " + error.getMessage());
    }

    private static void logSuccess(JSONObject response) {
        LogUtils.logd(null, "错误统计请求返回正常");
    }

    /**
     * Sends ad errors straight to the error endpoint instead of the third-party statistics path,
     * with listeners that only log success or failure.
     */
    public void reportAdError(int spaceId, String customActivityId, String adonId, String apgId,String message){

        netController.uploadAdError(spaceId,customActivityId,adonId,apgId,message,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logSuccess(response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
            }
        });

    }

}
