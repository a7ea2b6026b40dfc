/*
 * Push platform adapter that initializes HMSAgent and records failure in PushUtils.hmsInitFailed;
 * it reports type 3 and does not support aliases.
 */
package unnamed;

import android.content.Context;

import com.huawei.android.hms.agent.HMSAgent;
import com.tornetra.animal_elimination.AppContext;
import com.tornetra.animal_elimination.push.IPushPlatform;
import com.tornetra.animal_elimination.utils.PushUtils;

/**
 * 推送服务。终端SDK初始化在这里添加
 */

public class HuaweiPushService implements IPushPlatform {

    @Override
    public void initPush(AppContext appContext) {
        boolean ret = HMSAgent.init(appContext);
        // Stores the inverse of the init result, so a successful init sets the flag to false.
        PushUtils.hmsInitFailed = !ret;
    }

    @Override
    public int getPushType() {
        return 3;
    }

    @Override
    public boolean bindAlias(Context context, String uid) {
        return false;
    }

    @Override
    public boolean unbindAlias(Context context, String uid) {
        return false;
    }
}
