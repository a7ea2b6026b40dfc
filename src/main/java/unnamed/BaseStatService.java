/*
 * Base for statistics services that cache events and upload them as JSON POST requests. cacheStat
 * and flush hand their work to a StatCacheController created with this service. Every request
 * built by newRequestBuilder reports the sent body to that controller on success. Subclasses
 * supply only the upload URL.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xmiles.sceneadsdk.base.net.BaseNetController;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

abstract class BaseStatService extends BaseNetController implements StatRecorder, StatUploader {
    private final StatCacheController statCache;

    protected BaseStatService(Context context) {
        super(context);
        this.statCache = new StatCacheController(this);
    }


    @Override
    public void uploadStats(JSONObject postData) {
        // Success and failure are only logged here; the cache controller is told about a success
        // through the request listener added by newRequestBuilder.
        ApiRequest mRequest = newRequestBuilder()
                .setUrl(getUploadUrl())
                .setBody(postData)
                .setMethod(Request.Method.POST)
                .setResponseListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logd("xmscenesdk_STAT_LOG", "上传成功 ----- ");
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logd("xmscenesdk_STAT_LOG", "上传失败 ----- " + error.getMessage());

                    }
                })
                .build();
        mRequest.request();
    }

    @Override
    public void flush() {
        statCache.requestUpload();
    }

    @Override
    public final void cacheStat(String eventName, JSONObject jsonObject) {
        statCache.cacheStat(eventName, jsonObject);
    }

    protected final ApiRequest.ApiRequestBuilder newRequestBuilder() {
        // The listener receives the JSON body that was posted, not the server response, and
        // forwards it to the cache controller.
        return new ApiRequest.ApiRequestBuilder(mContext).setRequestListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject postData) {
                statCache.onUploadSuccess(postData);
            }
        });
    }

    protected abstract String getUploadUrl();

    /**
     * 返回功能名称
     */
    @Override
    protected final String getFunName() {
        return "scenead_shence_service";
    }
}
