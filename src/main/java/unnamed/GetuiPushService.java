/*
 * Push platform adapter that starts PushManager with the app's service classes and delegates alias
 * binding to it.
 */
package unnamed;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.push.GAcceptService;
import com.tornetra.animal_elimination.push.GPushService;
import com.tornetra.animal_elimination.push.IPushPlatform;

/**
 * 推送服务。终端SDK初始化在这里添加
 */

public class GetuiPushService implements IPushPlatform {

    @Override
    public void initPush(AppContext appContext) {

        // Initialization uses the application context; GAcceptService is registered afterward to
        // receive push intents.
        PushManager.getInstance().initialize(appContext.getApplicationContext(), GPushService.class);
        PushManager.getInstance().registerPushIntentService(appContext.getApplicationContext(), GAcceptService.class);
    }



    @Override
    public boolean bindAlias(Context context, String userUid) {
        // Logs the user id, then returns PushManager's result unchanged.
        DebugLog.log("绑定别名： " + userUid);
        return PushManager.getInstance().bindAlias(context,userUid);
    }

    @Override
    public boolean unbindAlias(Context context, String uid) {
        DebugLog.log("解绑别名： " + uid);
        return PushManager.getInstance().unBindAlias(context, uid, false);
    }

    @Override
    public int getPushType() {
        // Type code 1 identifies this platform; HuaweiPushService returns 3.
        return 1;
    }
}
