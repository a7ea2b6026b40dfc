/*
 * A lazily created singleton. Its requestUserInfo answers at once, on the caller's thread, with
 * the user the ad SDK holds, or calls onFail when there is none.
 */
package unnamed;

import android.content.Context;

import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.common.account.UserInfoBean;
import com.xmiles.sceneadsdk.base.net.RequestCallback;

/**
 * The user's account, as the ad SDK holds it.
 */
public class UserInfoManager {
    private static UserInfoManager instance;

    private UserInfoManager() {
    }

    /**
     * synchronized keeps racing threads from each creating an instance on first use.
     */
    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void requestUserInfo(RequestCallback<UserInfoBean> callback) {
        UserInfoBean user = SceneAdSdk.getUserInfo();
        if (user == null) {
            callback.onFail("no signed-in user");
        } else {
            callback.onSuccess(user);
        }
    }
}
