/*
 * Dispatches a route JSON string to whatever can open it. launch first applies side effects from
 * the optional param object. It then tries two launch methods looked up by reflection at class
 * load, and falls back to RouteChain only when neither reports success. The remaining helpers copy
 * route fields into intents and build route JSON.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.statistics.StatisticsManager;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteLauncher {

    private static Method launchHandler2;
    private static Method launchContentHandler;

    static {
        // A failed lookup leaves the Method null, and launch then skips that step.
        try {
            Class<?> c = Class.forName("com.xmiles.sceneadsdk.adcore.core.launch.HandleDoLaunch2");
            launchHandler2 = c.getMethod("launch", Context.class, String.class);
        } catch (Exception e) {
            // no action
        }
        try {
            Class<?> c = Class.forName("com.xmiles.sceneadsdk.adcore.core.launch.HandleDoLaunchContent");
            launchContentHandler = c.getMethod("launch", Context.class, String.class);
        } catch (Exception e) {
            // no action
        }
    }

    public static void launch(Context context, String route) {

        // Failures here are swallowed, so malformed JSON still goes on to the handlers below.
        try {
            JSONObject jsonObject = new JSONObject(route);
            JSONObject paramObject = jsonObject.optJSONObject("param");
            if (paramObject != null) {
                String startFrom = paramObject.optString("start_from");
                if (!TextUtils.isEmpty(startFrom)) {
                    SceneAdSdk.setStartFrom(startFrom);
                }

                String pageEnter = paramObject.optString("sa_page_enter");
                StatisticsManager.setPageEnter(pageEnter);

                boolean launchMain = paramObject.optBoolean("launchMain", false);
                // NEW_TASK is added because the given context need not be an Activity.
                if (launchMain && SceneAdSdk.getParams() != null && SceneAdSdk.getParams().getMainActivityClass() != null) {
                    Intent mainIntent = new Intent(context, SceneAdSdk.getParams().getMainActivityClass());
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                }

            }
        } catch (Exception e) {
        }

        boolean handled = false;
        try {
            if (launchHandler2 != null) {
                // The method is static, hence the null receiver. Any exception, including unboxing
                // a null result, leaves handled false.
                handled = (Boolean) launchHandler2.invoke(null, context, route);
            }
        } catch (Exception e) {
            handled = false;
        }
        try {
            if (!handled && launchContentHandler != null) {
                handled = (Boolean) launchContentHandler.invoke(null, context, route);
            }
        } catch (Exception e) {
        }
        // Reached only when neither reflected launcher returned true; the chain's result is not
        // used.
        if (!handled) {
            RouteChain.tryHandle(context, route);
        }
    }


    /**
     * A missing back_route is stored as an empty string.
     */
    public static void putBackRoute(Intent intent, JSONObject jsonObject) {
        if (intent == null || jsonObject == null) {
            return;
        }
        intent.putExtra(RouteKeys.BACK_ROUTE, jsonObject.optString(RouteKeys.BACK_ROUTE));
    }


    /**
     * An empty type adds nothing at all; an empty url adds only type.
     */
    public static void putTypeAndUrl(Intent intent, String type, String url) {
        if (intent == null || TextUtils.isEmpty(type)) {
            return;
        }

        intent.putExtra("type", type);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
    }


    public static String buildRouteJson(String type, String param) {

        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            // Example: ("news", "{\"a\":1}") yields {"type":"news","param":{"a":1}}. Invalid param
            // JSON throws after type is put, leaving only type in the result.
            object.put("param", new JSONObject(param));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
