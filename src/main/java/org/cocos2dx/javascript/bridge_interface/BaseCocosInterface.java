package org.cocos2dx.javascript.bridge_interface;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2dx.javascript.bridge.CocosCompletionHandler;
import org.cocos2dx.javascript.bridge.ICocosBridgeView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Java side of the game's calls: each public method of a subclass that takes the call's
 * JSONObject, or the JSONObject and a CocosCompletionHandler, is one call.
 */
public abstract class BaseCocosInterface {
    private static final String TAG = "CocosBridge";
    private static BaseCocosInterface current;

    private ICocosBridgeView bridgePage;
    private final Application application;

    public BaseCocosInterface(ICocosBridgeView bridgePage) {
        this.bridgePage = bridgePage;
        this.application = bridgePage.getActivity().getApplication();
        current = this;
    }

    /**
     * The engine's JavaScript calls Java through static methods only: this is the game's entry. It
     * hands the call to the bridge of the screen that hosts the game and returns the answer as text
     * ("" for none, or when no bridge or method takes the call).
     */
    public static String callNative(String name, String json) {
        BaseCocosInterface bridge = current;
        return bridge == null ? "" : bridge.call(name, json);
    }

    public String call(String name, String json) {
        JSONObject data;
        try {
            data = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, name + ": not JSON: " + json);
            return "";
        }
        for (Method method : getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            try {
                Object result;
                if (types.length == 1 && types[0] == JSONObject.class) {
                    result = method.invoke(this, data);
                } else if (types.length == 2 && types[0] == JSONObject.class
                        && types[1] == CocosCompletionHandler.class) {
                    result = method.invoke(this, data, completionHandler(name, data));
                } else {
                    continue;
                }
                return result == null ? "" : String.valueOf(result);
            } catch (Exception e) {
                Log.e(TAG, name + " failed", e);
                return "";
            }
        }
        Log.w(TAG, "no call named " + name);
        return "";
    }

    /**
     * Answers through the JavaScript function the call names in "callback", by default the call's
     * name followed by "Callback".
     */
    private static CocosCompletionHandler completionHandler(String name, JSONObject data) {
        String callback = data.optString("callback", name + "Callback");
        return new CocosCompletionHandler() {
            @Override
            public void complete(String result) {
                Cocos2dxJavascriptJavaBridge.evalString(callback + "(" + JSONObject.quote(result) + ")");
            }

            @Override
            public void complete() {
                Cocos2dxJavascriptJavaBridge.evalString(callback + "()");
            }
        };
    }

    public Activity getActivity() {
        return bridgePage == null ? null : bridgePage.getActivity();
    }

    public Application getApplication() {
        return application;
    }

    public ICocosBridgeView getBridgePage() {
        return bridgePage;
    }

    public void destroy() {
        bridgePage = null;
        if (current == this) {
            current = null;
        }
    }
}
