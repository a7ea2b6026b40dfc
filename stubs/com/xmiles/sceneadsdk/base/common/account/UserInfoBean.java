// Stand-in for the xmiles ad SDK (not served): the signed-in user's account.
package com.xmiles.sceneadsdk.base.common.account;

public class UserInfoBean {
    private String userId;
    private String nickName;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
