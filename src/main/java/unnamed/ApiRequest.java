/*
 * Wraps the base network request so that one success can notify two listeners. A package-internal
 * request listener first receives the exact JSON body that was sent, then the caller's response
 * listener receives the server reply. createRequestBody captures the body as the base class builds
 * it. createRequest builds the Volley request and routes its callbacks through deliverResponse and
 * deliverError, which log verbose details before calling the success or error listener.
 * ApiRequestBuilder collects settings into a base builder, and build passes it to the constructor.
 */
package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xmiles.sceneadsdk.base.net.BaseNetRequest;
import com.xmiles.sceneadsdk.base.net.NetJsonRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiRequest extends BaseNetRequest {

    private final Response.Listener<JSONObject> requestListener;
    private final Response.Listener<JSONObject> responseListener;
    /**
     * Filled by createRequestBody and handed to the request listener on success; stays null if
     * createRequestBody is never called.
     */
    private JSONObject requestBody;

    protected ApiRequest(ApiRequest.ApiRequestBuilder builder) {
        super(builder.netBuilder);
        this.responseListener = builder.responseListener;
        this.requestListener = builder.requestListener;
        // Assigned after super, so it overrides whatever the base constructor set for
        // successListener. The request listener runs before the response listener, and each is
        // skipped when null.
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(requestListener != null) requestListener.onResponse(requestBody);
                if(responseListener != null) responseListener.onResponse(response);
            }
        };
    }

    //保存请求体，供请求监听回调使用
    @Override
    protected JSONObject createRequestBody() {
        requestBody = super.createRequestBody();
        return requestBody;
    }

    @Override
    protected Request<?> createRequest(final String hearerStr, final JSONObject data) {

        // hearerStr goes both into the request and into the delivery methods, which log it
        // alongside the result.
        NetJsonRequest request = new NetJsonRequest(method, url, data,
                hearerStr, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deliverResponse(hearerStr,response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(hearerStr,error);
            }
        }, requestOptions) ;
        // Without a configured policy, the request gets a 30000 ms timeout, zero retries and a
        // backoff multiplier of 1.0, so a single timeout fails the request.
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }else{
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        }
        LogUtils.logv("NetRequest", "============================");
        LogUtils.logv("NetRequest", "发起请求");
        LogUtils.logv("NetRequest", "Method:" + method);
        LogUtils.logv("NetRequest", "RequestUrl:" + url);
        // When an array body is set, it is logged in place of the object body.
        if(requestArray != null){
            LogUtils.logv("NetRequest", "RequestArray:" + requestArray.toString());
        }else{
            LogUtils.logv("NetRequest", "RequestData:" + (requestData != null ? requestData.toString() : ""));
        }
        LogUtils.logv("NetRequest", "hearerStr:" + hearerStr);
        LogUtils.logv("NetRequest", "============================");
        return request;
    }

    private void deliverResponse(String hearerStr,JSONObject response) {
        LogUtils.logv("NetRequest", "============================");
        LogUtils.logv("NetRequest", "拿到结果");
        LogUtils.logv("NetRequest", "Method:" + method);
        LogUtils.logv("NetRequest", "RequestUrl:" + url);
        LogUtils.logv("NetRequest", "RequestData:" + (requestData != null ? requestData.toString() : ""));
        LogUtils.logv("NetRequest", "hearerStr:" + hearerStr);
        LogUtils.logv("NetRequest", "Response:" + (response != null ? response.toString() : ""));
        LogUtils.logv("NetRequest", "============================");
        // Calls the wrapper installed in the constructor, which in turn notifies the request and
        // response listeners.
        if(successListener != null)successListener.onResponse(response);
    }

    private void deliverError(String hearerStr,VolleyError error) {
        LogUtils.logv("NetRequest", "============================");
        LogUtils.logv("NetRequest", "拿到结果");
        LogUtils.logv("NetRequest", "Method:" + method);
        LogUtils.logv("NetRequest", "RequestUrl:" + url);
        LogUtils.logv("NetRequest", "RequestData:" + (requestData != null ? requestData.toString() : ""));
        LogUtils.logv("NetRequest", "hearerStr:" + hearerStr);
        LogUtils.logv("NetRequest", "Response:" + (error != null ? error.getMessage() : ""));
        LogUtils.logv("NetRequest", "============================");
        // Errors reach only the error listener; the request listener is not told about failures.
        if(errorListener != null)errorListener.onErrorResponse(error);
    }

    public static class ApiRequestBuilder {

        /**
         * All settings except the two JSON listeners are forwarded into this base builder, which
         * the ApiRequest constructor passes to super.
         */
        private final BaseNetRequest.Builder netBuilder;

        private Response.Listener<JSONObject> responseListener;
        private Response.Listener<JSONObject> requestListener;

        public ApiRequestBuilder(Context context) {
            netBuilder = BaseNetRequest.builder(context);
        }

        public ApiRequest.ApiRequestBuilder setUrl(String url) {
            netBuilder.setUrl(url);
            return this;
        }

        public ApiRequest.ApiRequestBuilder setBody(JSONObject jsonObject) {
            netBuilder.setRequestData(jsonObject);
            return this;
        }

        public ApiRequest.ApiRequestBuilder setArray(JSONArray jsonObject) {
            netBuilder.setRequestArray(jsonObject);
            return this;
        }

        /**
         * Stored here rather than on the base builder, so the wrapper delivers it only after the
         * request listener.
         */
        public ApiRequest.ApiRequestBuilder setResponseListener(Response.Listener<JSONObject> l) {
            this.responseListener = l;
            return this;
        }

        public ApiRequest.ApiRequestBuilder setErrorListener(final Response.ErrorListener l) {
            netBuilder.setErrorListener(l);
            return this;
        }

        public ApiRequest.ApiRequestBuilder setRetryPolicy(DefaultRetryPolicy policy) {
            netBuilder.setRetryPolicy(policy);
            return this;
        }

        public ApiRequest.ApiRequestBuilder setMethod(int method) {
            netBuilder.setMethod(method);
            return this;
        }

        public ApiRequest.ApiRequestBuilder setTimeout(int timeout) {
            netBuilder.setTimeout(timeout);
            return this;
        }

        /**
         * Package-private, so only code in this package can attach the listener that receives the
         * sent body.
         */
        ApiRequest.ApiRequestBuilder setRequestListener(Response.Listener<JSONObject> l) {
            this.requestListener = l;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
