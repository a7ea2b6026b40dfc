// Stand-in for the xmiles ad SDK (not served): AdListener under the SDK's obfuscated name.
package com.xmiles.sceneadsdk.adcore.ad.listener;

public abstract class if_ extends AdListener {
}
