/*
 * Base for GDT loaders that can take part in server-to-server bidding. When the loader's property
 * is TYPE_S2S and the configured bidding mode is 1, loadAfterInit asks a bidding server for a
 * price using the GDT buyer id. It then stores the price, markup and notice URLs on the main
 * thread, repeats any pending group comparison, and calls the subclass's loadAd unless that
 * comparison already lost. All other cases clear the bid state and load directly. Win and loss
 * outcomes reach biddingECPMWin and biddingECPMLoss, which convert prices with configured offsets,
 * call notifyLoss and fill the stored notice URLs before requesting them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.xmiles.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.xmiles.sceneadsdk.adcore.ad.data.result.AdStyleRenderWrapper;
import com.xmiles.sceneadsdk.adcore.ad.data.result.AdViewRenderWrapper;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.ad.loader.AdSourceTypeHelper;
import com.xmiles.sceneadsdk.adcore.ad.loader.config.S2sBiddingConfig;
import com.xmiles.sceneadsdk.adcore.ad.source.AdSource;
import com.xmiles.sceneadsdk.adcore.ad.view.style.IAdStyleRender;
import com.xmiles.sceneadsdk.adcore.ad.view.style.IAdViewRender;
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.adcore.global.AdSourceType;
import com.xmiles.sceneadsdk.base.net.RequestListener;
import com.xmiles.sceneadsdk.base.net.SimpleRequest;
import com.xmiles.sceneadsdk.base.utils.device.SourceChannelUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.gdtcore.GDTSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

/**
 * S2S竞价模式广告加载：
 * 1、发起请求获取竞价价格，2、加载广告，3、与同分组内的ecpm对比
 */
public abstract class GdtS2sBaseLoader extends AdLoader {



    /**
     * 替换价格占位符
     */
    private static final String PRICE_PLACEHOLDER = "${AUCTION_PRICE}";
    /**
     * 替换竞胜方标识占位符
     */
    private static final String SEAT_ID_PLACEHOLDER = "${AUCTION_SEAT_ID}";
    /**
     * 竞价结果占位符
     */
    private static final String LOSS_PLACEHOLDER = "${AUCTION_LOSS}";
    //S2S竞价返回的广告素材
    protected String adMarkup;
    /**
     * Server bid price divided by 100, e.g. a price string of "1250" gives 12.5; null until a bid
     * is applied, after fallbackLoad, or when the price string failed to parse.
     */
    protected Double ecpmPrice;
    /**
     * Read once when the instance is created; only mode 1 requests a server price and sends win or
     * loss notices.
     */
    protected final int biddingMode = S2sBiddingConfig.getInstance()
            .getBiddingMode();
    protected Activity activity;
    /**
     * Remembered by compareGroupAdLoaderEcpm even before a price exists, so applyBidResult can
     * repeat the comparison when the bid arrives.
     */
    private AdLoader competingLoader;
    protected boolean biddingWon;
    /**
     * Second price after adjustWinEcpm, in hundredths of the ecpm unit, sent by subclasses on
     * exposure.
     */
    protected int adjustedEcpm;
    /**
     * Holds placeholders until reported; the filled string is written back, so a later report
     * reuses the already filled URL.
     */
    protected String winNoticeUrl;
    protected String lossNoticeUrl;

    public GdtS2sBaseLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                            IAdListener adListener, AdWorkerParams adWorkerParams, String requestId) {
        super(context, source, positionConfigItem, adListener, adWorkerParams, requestId);
        // Unwraps the context to an Activity where possible; otherwise the current top Activity is
        // used, which may still be null.
        activity = ActivityUtils.getActivityByContext(context);
        if (activity == null) {
            activity = ActivityUtils.getTopActivity();
        }
    }

    @Override
    protected void loadAfterInit() {
        // Any property other than TYPE_S2S skips the server request and loads with no markup and
        // no price.
        if (property != BidConstants.TYPE_S2S){
            fallbackLoad();
            return;
        }
        //竞价模式不为1时，不请求服务端获取价格
        if (biddingMode != 1) {
            fallbackLoad();
            return;
        }
        // The buyer id from the initialised GDT SDK goes with the app id and position id to the
        // bidding server.
        String buyerId = GDTAdSdk.getGDTAdManger().getBuyerId();
        S2sBiddingRequester.getInstance()
                .requestBidding(getAppId2(), positionId, buyerId, new RequestListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((S2sBiddingInfo) o);
                    }

                    public void handleResponse(S2sBiddingInfo s2SBiddingInfo) {
                        // Response handling, including loadAd, is moved to the main thread.
                        MainThreadRunner.runOnMainThread(() -> parseResponse(s2SBiddingInfo));
                    }

                    private void parseResponse(S2sBiddingInfo s2SBiddingInfo) {
                        // Once this loader has timed out, a late response is dropped so it neither
                        // loads an ad nor reports anything.
                        if (isTimeOut) {
                            return;
                        }
                        String auctionId = s2SBiddingInfo.token;
                        List<S2sBiddingInfo.SeatBid> list = s2SBiddingInfo.seatBids;
                        if (list != null && !list.isEmpty()) {
                            // Only the first bid of the first seat is used; no seats, no bids or a
                            // null price fall through to handleFailure.
                            List<S2sBiddingInfo.SeatBid.Bid> childList = list.get(0).bids;
                            if (childList != null && !childList.isEmpty()) {
                                S2sBiddingInfo.SeatBid.Bid result = childList.get(0);
                                if (result.price != null) {
                                    Double price = null;
                                    try {
                                        // A non-numeric price is swallowed, leaving price null,
                                        // and the bid is still applied and loaded, only without a
                                        // price.
                                        price = Double.parseDouble(result.price) / 100;
                                    } catch (Exception e) {
                                    }
                                    applyBidResult(auctionId, price, result.winNoticeUrl, result.lossNoticeUrl);
                                    return;
                                }
                            }
                        }
                        handleFailure(s2SBiddingInfo.errorCode, "s2s获取价格失败");
                    }

                    @Override
                    public void onFail(String status) {
                        // Network failures are recorded under code 504 together with the status
                        // text.
                        handleFailure(String.valueOf(504), status);
                    }

                    private void handleFailure(String code, String errorMsg) {
                        MainThreadRunner.runOnMainThread(() -> processFailure(code, errorMsg));
                    }

                    private void processFailure(String errCode, String errMsg) {
                        if (isTimeOut) {
                            return;
                        }
                        loadNext();
                        loadFailStat(errCode + "-s2s请求失败，" + errMsg);
                        // Reason code 4 is sent, but reportBiddingLoss returns without a request
                        // while no loss URL has been received.
                        reportBiddingLoss("", 0, 4);
                    }
                });
    }

    protected abstract void loadAd();

    /**
     * S2S mode 1 uses the server price when present; other S2S modes take the SDK ecpm in
     * hundredths unless it is -1, e.g. 850 gives 8.5; non-S2S properties parse the level string
     * and ignore unparseable values.
     */
    protected void reportEcpm(int rawEcpm, String rawEcpmLevel) {
        switch (property) {
            case BidConstants.TYPE_S2S:
                if (biddingMode == 1) {
                    if (ecpmPrice != null) {
                        setCurADSourceEcpmPrice(ecpmPrice);
                    }
                } else if (rawEcpm != -1) {
                    setCurADSourceEcpmPrice((double) rawEcpm / 100);
                }
                break;
            default:
                try {
                    setCurADSourceEcpmPrice(Double.valueOf(rawEcpmLevel));
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void compareGroupAdLoaderEcpm(AdLoader loader) {
        if (this == loader) {
            return;
        }
        //1、仅在S2S竞价模式且已获取到价格时对比
        if (property != BidConstants.TYPE_S2S
                || biddingMode != 1) {
            return;
        }
        // Kept before the price arrives, so that applyBidResult runs the comparison again.
        competingLoader = loader;
        // Without a price there is nothing to compare yet; applyBidResult calls back here once the
        // price is set.
        if (ecpmPrice == null) {
            return;
        }
        //2、如果同组内的ecpm不低于本次价格，直接返回竞价失败
        if (competingLoader.getEcpmByProperty() >= ecpmPrice) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "-S2S加载模式，代码位：" + positionId + " 还未真正加载，但ecpm比不过："
                    + loader.getEcpmByProperty() + "，比不过代码位平台：" + loader.getSource().getSourceType() + "，二价的代码位：" +
                    loader.getPositionId() + "，直接返回竞价失败");
            biddingECPMLoss(loader);
            loadNext();
            loadFailStat("505-S2S未填充前竞价失败");
            biddingS2SFailed = true;
        }
    }

    /**
     * The call in parseResponse passes the response token in the markup position, so subclasses
     * hand that token to the SDK constructors.
     */
    private void applyBidResult(String adMarkup, Double price, String winNoticeUrl, String lossNoticeUrl) {
        this.adMarkup = adMarkup;
        this.ecpmPrice = price;
        this.winNoticeUrl = winNoticeUrl;
        this.lossNoticeUrl = lossNoticeUrl;

        // The price is stored before the comparison below, which reads ecpmPrice to decide win or
        // loss.
        setCurADSourceEcpmPrice(ecpmPrice);

        if (competingLoader != null) {
            compareGroupAdLoaderEcpm(competingLoader);
        }

        if (biddingS2SFailed) {
            return;
        }
        loadAd();
    }

    /**
     * Clearing markup and price makes subclasses build the ad without markup and keeps reportEcpm
     * from using a price from an earlier bid.
     */
    private void fallbackLoad() {
        adMarkup = null;
        ecpmPrice = null;
        loadAd();
    }


    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceTypeHelper.getAdSourceType(this);
    }

    public String getAppId2() {
        // The cast throws ClassCastException if the source is not a GDTSource.
        return ((GDTSource) getSource()).getAppId();
    }

    @Override
    public boolean isSupportCache() {
        // Caching is offered only when an Activity was resolved at construction.
        return activity != null;
    }

    @Override
    protected IAdStyleRender wrapperRender(IAdStyleRender adWorker) {
        return new AdStyleRenderWrapper(adWorker);
    }

    @Override
    protected IAdViewRender wrapperRender(IAdViewRender adWorker) {
        return new AdViewRenderWrapper(adWorker);
    }

    protected RewardVideoAD createRewardVideoAd(Context context, String posId, RewardVideoADListener listener, String adMarkup) {
        RewardVideoAD rewardVideoAD;
        // Same split as the banner: no markup builds a normal request, otherwise the bid markup is
        // passed in.
        if (TextUtils.isEmpty(adMarkup)) {
            rewardVideoAD = new RewardVideoAD(context, posId, listener);
        } else {
            rewardVideoAD = new RewardVideoAD(context, posId, listener, true, adMarkup);
        }
        // User id and custom data are attached so the reward callback sent from the server side
        // can be matched to this user.
        rewardVideoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid())
                .setCustomData(makeRewardCallbackExtraData())
                .build());
        return rewardVideoAD;
    }

    protected ExpressRewardVideoAD createExpressRewardVideoAd(Context context, String posId, ExpressRewardVideoAdListener listener) {
        ExpressRewardVideoAD expressRewardVideoAD = new ExpressRewardVideoAD(context, posId, listener);
        expressRewardVideoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid())
                .setCustomData(makeRewardCallbackExtraData())
                .build());
        return expressRewardVideoAD;
    }

    @Override
    protected void setAdvertisersEvent() {
        JSONObject eventJson = null;
        try {
            JSONObject objData = (JSONObject) getAdvertisersInformation();
            if (objData != null) {

                eventJson = new JSONObject();
                // Maps corporation_name, desc and txt from the advertiser info onto the event keys
                // developer_name, desc and title; missing keys give null.
                eventJson.put("developer_name", objData.optString("corporation_name", null));
                eventJson.put("desc", objData.optString("desc", null));
                eventJson.put("title", objData.optString("txt", null));


                // ext holds JSON text; when it is absent "{}" is parsed, leaving package_name and
                // app_name null.
                JSONObject extJson = new JSONObject(
                        objData.optString("ext", "{}"));

                eventJson.put("package_name", extJson.optString("pkg_name", null));
                eventJson.put("app_name", extJson.optString("appname", null));
            }
            if (eventJson == null) {
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtils.loge(null, "反射广点通，出现异常");
        } finally {
            // Runs even when an exception came after eventJson was created, e.g. ext holding
            // invalid JSON, so the fields already collected are still written to the statistics
            // bean.
            if (eventJson != null) {
                mStatisticsAdBean.setAdAppName(eventJson.optString("app_name",
                        null));
                mStatisticsAdBean.setAdAppDeveloperName(eventJson.optString(
                        "developer_name", null));
                mStatisticsAdBean.setAdAppPackageName(eventJson.optString(
                        "package_name", null));
                mStatisticsAdBean.setAdDesc(eventJson.optString("desc", null));
                mStatisticsAdBean.setAdTitle(eventJson.optString("title", null));
            }
        }
    }

    @Override
    protected void biddingECPMWin(AdLoader secondPricingLoader) {
        super.biddingECPMWin(secondPricingLoader);
        //S2S 竞价成功，记录调整后的二价ecpm
        if (property == BidConstants.TYPE_S2S) {
            biddingWon = true;
            // With no runner-up the second price is 0, so the result is the win offset floored and
            // multiplied by 100, e.g. an offset of 0.3 gives 0.
            if (secondPricingLoader == null) {
                //没有第二名时按0计算
                adjustedEcpm = adjustWinEcpm(0);
            } else {
                adjustedEcpm = adjustWinEcpm(secondPricingLoader.getEcpmByProperty());
            }
            LogUtils.logd(AD_LOG_TAG,
                    "平台：" + getSource().getSourceType() + "调整过的ecpm：" + adjustedEcpm);
        }
    }

    @Override
    protected void biddingECPMLoss(AdLoader winnerLoader) {
        super.biddingECPMLoss(winnerLoader);
        //S2S 竞败回传媒体
        if (property == BidConstants.TYPE_S2S) {
            // E.g. a winner ecpm of 12.34 and a loss offset of 0.8 give 13.14, floored to 13 and
            // sent as 1300.
            int lossEcpm = adjustLossEcpm(winnerLoader.getEcpmByProperty());
            LogUtils.logd(AD_LOG_TAG,
                    "平台：" + getSource().getSourceType() + "调整过的ecpm：" + lossEcpm);
            String sourceChannel = SourceChannelUtils.getSourceChannel(winnerLoader.getSource().getSourceType());
            // The platform is told through the subclass, and the same channel and price fill the
            // loss URL with reason code 1.
            notifyLoss(sourceChannel, lossEcpm);
            reportBiddingLoss(SourceChannelUtils.getSourceChannel(winnerLoader.getSource().getSourceType()), lossEcpm, 1);
        }
    }

    /**
     * 向广告平台回传竞价失败
     */
    protected abstract void notifyLoss(String sourceChannel, int price);

    /**
     * 在获胜方ecpm上加上配置的偏移，向下取整后乘以100
     */
    private int adjustLossEcpm(double winnerEcpm) {
        BigDecimal randomFloat = S2sBiddingConfig.getInstance().getLossPriceOffset();
        // RoundingMode.DOWN truncates toward zero, so a negative sum such as -0.5 becomes 0 rather
        // than -1.
        return BigDecimal.valueOf(winnerEcpm)
                .add(randomFloat)
                .setScale(0, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(100))
                .intValue();
    }

    /**
     * Same arithmetic with the win offset, e.g. a second price of 8.75 and offset 0.5 give 9.25,
     * floored to 9 and returned as 900.
     */
    private int adjustWinEcpm(double secondPrice) {
        BigDecimal randomFloat = S2sBiddingConfig.getInstance().getWinPriceOffset();
        return BigDecimal.valueOf(secondPrice)
                .add(randomFloat)
                .setScale(0, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(100))
                .intValue();
    }

    /**
     * 竞价成功回传
     *
     * @param ecpm 二价ecpm
     */
    protected void reportBiddingWin(int ecpm) {
        // Only S2S loaders in bidding mode 1 that received a win URL send a notice.
        if (winNoticeUrl == null || property != BidConstants.TYPE_S2S || biddingMode != 1) {
            return;
        }
        // A zero price fills the placeholder with an empty string; the filled URL replaces the
        // stored one.
        winNoticeUrl = winNoticeUrl.replace(PRICE_PLACEHOLDER, ecpm == 0 ? "" : String.valueOf(ecpm));
        LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传：" + winNoticeUrl);
        SimpleRequest.newBuilder(SceneAdSdk.getApplication())
                .url(winNoticeUrl)
                .success(this::onWinReportSuccess)
                .fail(this::onWinReportError)
                .build()
                .request();
    }

    private void onWinReportSuccess(String response) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传成功");
    }

    private void onWinReportError(VolleyError volleyError) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传失败");
    }

    /**
     * 竞价失败回传
     *
     * @param winnerSeatId 竞胜方seat_id标识
     * @param price        回传的价格
     * @param auctionLoss  竞败回传原因
     */
    protected void reportBiddingLoss(String winnerSeatId, int price, int auctionLoss) {
        if (lossNoticeUrl == null || property != BidConstants.TYPE_S2S || biddingMode != 1) {
            return;
        }
        // The price follows the same zero rule, while the winner's seat id and the loss reason
        // code fill their own placeholders.
        lossNoticeUrl = lossNoticeUrl.replace(PRICE_PLACEHOLDER, price == 0 ? "" : String.valueOf(price))
                .replace(SEAT_ID_PLACEHOLDER, winnerSeatId)
                .replace(LOSS_PLACEHOLDER, String.valueOf(auctionLoss));
        LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传：" + lossNoticeUrl);
        SimpleRequest.newBuilder(SceneAdSdk.getApplication())
                .url(lossNoticeUrl)
                .success(this::onLossReportSuccess)
                .fail(this::onLossReportError)
                .build()
                .request();
    }

    private void onLossReportSuccess(String response) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传成功");
    }

    private void onLossReportError(VolleyError volleyError) {
        LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传失败");
    }

    /**
     * 竞价类型
     */
    public interface BidConstants {
        /**
         * 无竞价类型
         */
        int TYPE_NONE = -1;
        /**
         * 直投
         */
        int TYPE_DIRECT = 1;
        /**
         * 客户端bidding竞价模式
         */
        int TYPE_BIDDING = 2;
        /**
         * 瀑布流
         */
        int TYPE_WATERFALL = 3;
        /**
         * 缓存模式
         */
        int TYPE_CACHE = 4;
        /**
         * 服务端bidding竞价模式
         */
        int TYPE_S2S = 5;
    }
}
