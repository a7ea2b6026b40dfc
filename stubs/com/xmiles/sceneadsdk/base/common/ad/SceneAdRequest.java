// Stand-in for the xmiles ad SDK (not served): a request for the ad of one ad position.
package com.xmiles.sceneadsdk.base.common.ad;

public class SceneAdRequest {
    private final String adPosition;

    public SceneAdRequest(String adPosition) {
        this.adPosition = adPosition;
    }

    public String getAdPosition() {
        return adPosition;
    }
}
