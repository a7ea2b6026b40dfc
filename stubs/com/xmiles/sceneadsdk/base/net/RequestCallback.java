// Stand-in for the xmiles ad SDK (not served): the answer to a request.
package com.xmiles.sceneadsdk.base.net;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFail(String failReason);
}
