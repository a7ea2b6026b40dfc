// Stand-in for the xmiles ad SDK (not served): the provider of the request header JSON that the SDK
// sends with its requests. The name is the SDK's own obfuscated one.
package com.xmiles.sceneadsdk.adcore.core;

import org.json.JSONObject;

public interface int_ {
    JSONObject do__4();
}
