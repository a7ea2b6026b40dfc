/*
 * Builds and sends POST requests for ad statistics through the base network controller's request
 * builder. uploadAdTimes forwards a JSON body that the caller built, unchanged. uploadAdError
 * assembles its own body from the ad identifiers and the message. Both hand the caller's listeners
 * straight to the request, so results arrive only through those listeners.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xmiles.sceneadsdk.base.net.BaseNetController;
import com.xmiles.sceneadsdk.base.net.BaseNetRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatisticNetController extends BaseNetController  {
    private final String tag = "AdStatisticNetController";
    protected AdStatisticNetController(Context context) {
        super(context);
    }

    protected void uploadAdTimes(JSONObject postData, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // The service name is passed explicitly, so this URL does not depend on the name returned
        // by getFunName.
        String url = getUrl("scenead_config_service", "/api/uploadAdTimes");
        BaseNetRequest.Builder builder = requestBuilder().setUrl(url)
                .setRequestData(postData)
                .setSuccessListener(responseListener).setErrorListener(errorListener)
                .setMethod(Request.Method.POST);
        builder.build().request();
    }

    protected void uploadAdError(int spaceId, String customActivityId, String adonId, String apgId, String message, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        String url = getUrl("commerce_common_service", "/api/error/adError");
        try {
            // If any put throws JSONException, the error is logged and no request is sent.
            JSONObject postData = new JSONObject();
            postData.put("type", spaceId);
            postData.put("adPosition", customActivityId);
            postData.put("adPlatform", adonId);
            postData.put("adId", apgId);
            postData.put("message", message);
            BaseNetRequest.Builder builder = requestBuilder().setUrl(url)
                    .setRequestData(postData)
                    .setSuccessListener(responseListener).setErrorListener(errorListener)
                    .setMethod(Request.Method.POST);
            builder.build().request();
        }catch (JSONException e) {
            LogUtils.loge(tag, e);
            e.printStackTrace();
        }
    }

    @Override
    protected String getFunName() {
        // Service name reported to the base controller; neither upload method here uses it for its
        // URL.
        return "scenead_core_service";
    }
}
