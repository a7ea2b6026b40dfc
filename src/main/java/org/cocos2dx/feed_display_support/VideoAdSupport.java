/*
 * Loads and shows video ads keyed by a position string taken from JSON requests. loadAdSdk creates
 * or reuses one AdWorker per position and starts it loading. The worker's listener reports each ad
 * event back through the callback as a JSON string holding the position and a numeric status.
 * showAd only works after a successful load for the same position, and it shows the ad on the UI
 * thread. Two maps hold the per-position state: the cached workers and whether each has a loaded
 * ad.
 */
package org.cocos2dx.feed_display_support;

import android.app.Activity;

import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashMap;

import org.cocos2dx.event.CocosEvent;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainThreadRunner;

/**
 * 视频广告实现
 */
public class VideoAdSupport {
    private static final String TAG = "VideoAdSupport";
    private Activity mContext;
    /**
     * Set by destroy and checked inside queued UI-thread tasks, so a show posted before destroy
     * does nothing once it runs.
     */
    private boolean isDestory;

    public VideoAdSupport(Activity context) {
        mContext = context;
    }

    /**
     * One cached worker per position. Entries are removed after a failed load, a show or a failed
     * show, so the next load for that position builds a new worker.
     */
    HashMap<String, AdWorker> mAdWorkers = new HashMap<>();
    /**
     * True only from onAdLoaded until the next load, failure or show for that position; showAd
     * reads it to skip positions with no ready ad.
     */
    HashMap<String, Boolean> mAdLoaded = new HashMap<>();

    public void loadAdSdk(JSONObject jsonObject, IFeedAdCallBack resultHandler) throws JSONException {
        if (jsonObject == null || mAdWorkers == null) {
            return;
        }

        String position = jsonObject.optString("position");
        JSONObject resultObject = new JSONObject();
        resultObject.put("position", position);
        AdWorker adWorker = mAdWorkers.get(position);
        // Cleared before every load, so reloading a cached worker blocks showAd until its
        // onAdLoaded fires again.
        mAdLoaded.put(position, false);
        if (adWorker == null) {
            // The listener captures this call's resultObject and resultHandler. While the worker
            // stays cached, later loads for the position report through these same objects, not
            // the ones built in those later calls.
            adWorker = new AdWorker(mContext,
                    new SceneAdRequest(position),
                    null,
                    new IAdListener() {

                        @Override
                        public void onAdLoaded() {
                            mAdLoaded.put(position, true);
                            LogUtils.logi(TAG, "onAdLoaded");
                            try {
                                // Statuses sent back are 1 loaded, 2 load failed, 3 clicked, 4
                                // showed, 5 show failed, 6 closed, 7 video finished, 8
                                // onStimulateSuccess and 9 reward finished. Because one
                                // resultObject is reused, later reports such as a close also carry
                                // the ecpm and sourceType put here.
                                resultObject.put("status", 1);

                                // Reads the worker from the map again. ecpm is added only when ad
                                // info is present, and sourceType only when a loader is also
                                // present.
                                AdWorker adWorker = mAdWorkers.get(position);
                                if (adWorker != null && adWorker.getAdInfo() != null) {
                                    resultObject.put("ecpm", adWorker.getAdInfo().getEcpm());

                                    if (adWorker.getAdLoader() != null) {
                                        resultObject.put("sourceType", adWorker.getAdLoader().getSourceType());
                                    }
                                }
                                resultHandler.call(resultObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailed(String s) {
                            LogUtils.logi(TAG, "onAdFailed " + s);
                            try {
                                resultObject.put("status", 2);
                                resultHandler.call(resultObject.toString());
                                mAdLoaded.put(position, false);
                                // Dropping the worker means the next loadAdSdk for this position
                                // creates a fresh one with a new listener.
                                mAdWorkers.remove(position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtils.logi(TAG, "onAdClicked");
                            // Clicks and shows both post this event on the default EventBus before
                            // reporting their status.
                            EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_DO_NOT_SHOW_START_AD_BACKGROUND));
                            try {
                                resultObject.put("status", 3);
                                resultHandler.call(resultObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdShowed() {
                            LogUtils.logi(TAG, "onAdShowed");
                            EventBus.getDefault().post(new CocosEvent(CocosEvent.WHAT_DO_NOT_SHOW_START_AD_BACKGROUND));
                            try {
                                resultObject.put("status", 4);
                                resultHandler.call(resultObject.toString());
                                // A shown ad is consumed: the flag and the cached worker are
                                // cleared, so showing again needs a new load.
                                mAdLoaded.put(position, false);
                                mAdWorkers.remove(position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdShowFailed() {
                            LogUtils.logi(TAG, "onAdShowFailed");
                            try {
                                resultObject.put("status", 5);
                                resultHandler.call(resultObject.toString());
                                mAdLoaded.put(position, false);
                                // Same clean-up as after a show, so a failed show also requires a
                                // fresh load before the next showAd.
                                mAdWorkers.remove(position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            LogUtils.logi(TAG, "onAdClosed");
                            try {
                                resultObject.put("status", 6);
                                resultHandler.call(resultObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onVideoFinish() {
                            LogUtils.logi(TAG, "onVideoFinish");
                            try {
                                resultObject.put("status", 7);
                                resultHandler.call(resultObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                        }

                        @Override
                        public void onStimulateSuccess() {
                            LogUtils.logi(TAG, "onStimulateSuccess");
                            try {
                                resultObject.put("status", 8);
                                resultHandler.call(resultObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRewardFinish() {
                            LogUtils.logi(TAG, "onRewardFinish");
                            try {
                                resultObject.put("status", 9);
                                resultHandler.call(resultObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            mAdWorkers.put(position, adWorker);
        }
        // Runs for both new and reused workers. The outcome arrives later through the listener,
        // not as a return value.
        adWorker.load();
    }

    public void showAd(JSONObject jsonObject) throws JSONException {
        if (mAdWorkers == null) {
            return;
        }
        String position = jsonObject.optString("position");
        AdWorker adWorker = mAdWorkers.get(position);
        // Shows only when a load has succeeded and no show or failure has cleared the flag since.
        if (adWorker != null && mAdLoaded.get(position)) {
            MainThreadRunner.runInUiThread(() -> {
                if (isDestory) return;
                // Runs on the UI thread, after the destroy check, using the activity given to the
                // constructor.
                adWorker.show(mContext);
            }, false);
        }
    }

    public void destroy() {
        // Only sets the flag. Workers and maps are left as they are, and show tasks that are
        // already posted return early.
        isDestory = true;
    }
}
