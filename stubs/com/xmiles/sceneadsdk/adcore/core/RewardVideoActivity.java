// Stand-in for the xmiles ad SDK's own screen for a rewarded video (not served; an ad service is not
// rebuilt): it shows the placeholder video of the AdWorker that opened it.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.os.Bundle;

public class RewardVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdWorker worker = AdWorker.playing;
        AdWorker.playing = null;
        if (worker == null) {
            finish();
        } else {
            worker.play(this);
        }
    }
}
