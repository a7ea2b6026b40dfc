/*
 * Keeps statistics in a database and drives their upload through messages that the handler
 * processes one at a time. cacheStat queues a record to be stored. requestUpload checks the
 * pending count; if it is high enough, call loads the pending records and marks them as uploading
 * inside a database transaction, and StatBatchSender then posts them. onUploadSuccess turns the
 * reply into ids that are marked uploaded. requestReset resets the uploading status and deletes
 * uploaded rows.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import androidx.room.InvalidationTracker;

import com.xmiles.sceneadsdk.base.net.NetDataUtils;
import com.xmiles.sceneadsdk.base.utils.IdUtils;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;
import com.xmiles.sceneadsdk.statistics.cache.repository.Stat;
import com.xmiles.sceneadsdk.statistics.cache.repository.StatRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 统计缓存处理：在独立线程中读写统计数据库并触发上传
 */
final class StatCacheHandler implements Handler.Callback, Callable {

    private static final int MSG_RESET_STATUS = 101; //重置数据库上传状态
    private static final int MSG_UPLOAD_SUCCESS = 102; //上传成功
    private static final int MSG_UPLOAD_CHECK = 103; //查找待上传
    private static final int MSG_SAVE_STAT = 104; //存入数据库
    private final Handler handler;
    private final StatBatchSender batchSender;
    private final StatStateListener callback;

    StatCacheHandler(StatUploader uploader, StatStateListener callback) {
        batchSender = new StatBatchSender(uploader);
        this.callback = callback;
        // All database work happens in handleMessage on this handler's thread, so callers of the
        // package methods never touch the database themselves.
        handler = StatHelper.createThreadHandler("com.xmiles.sceneAdSdk.thread.statCache", this);


    }

    /**
     * 请求重置上传状态
     */
    void requestReset() {
        Message msg = handler.obtainMessage(MSG_RESET_STATUS);
        handler.sendMessage(msg);
    }

    void onUploadSuccess(JSONObject result) {
        // The reply is parsed on the calling thread before it is queued.
        result = NetDataUtils.parseResponse(result);
        Message msg = handler.obtainMessage(MSG_UPLOAD_SUCCESS, result);
        handler.sendMessage(msg);
    }

    void requestUpload() {
        // A threshold of 0 uploads whenever at least one record is pending.
        requestUploadWhenCount(0);
    }

    /**
     * 待上传数量不为0且达到阈值时上传
     */
    void requestUploadWhenCount(int uploadCountThreshold) {

        // The int is boxed into message.obj and unboxed again in handleMessage.
        Message msg = handler.obtainMessage(MSG_UPLOAD_CHECK, uploadCountThreshold);
        handler.sendMessage(msg);
    }


    void cacheStat(String eventName, JSONObject jsonObject) {
        Stat stat = StatHelper.createStat(eventName, jsonObject);
        Message msg = handler.obtainMessage(MSG_SAVE_STAT, stat);
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message message) {

        if (message == null) return false;
        // Runs before every message, so the Room refresh wrapper is in place before any database
        // access.
        hookInvalidationTracker();
        switch (message.what) {
            case MSG_RESET_STATUS: {
                StatRepository.getInstance().resetUploadingStatus(); //重置上传状态
                StatRepository.getInstance().deleteUploaded();
                StatHelper.log("更新数据库(重置状态) ----- 上传中更新为未上传,删除上传成功");
                break;
            }

            case MSG_UPLOAD_CHECK: {
                StatHelper.log("查找上传 ----- ");
                int requestUploadCountThreshold = (int) message.obj;
                int uploadCount = 0;
                try {
                    uploadCount = StatRepository.getInstance().getPendingCount();
                } catch (Exception e) {
                    LogUtils.loge("xmscenesdk_STAT_LOG", e);
                }
                // State 2 is reported for any nonzero count, even when the threshold check below
                // then stops the upload.
                if (callback != null && uploadCount != 0) {
                    callback.onStateChanged(2);
                }
                // With threshold 10 and 7 pending, this returns without uploading; with threshold
                // 0 and 7 pending, it proceeds.
                if (uploadCount == 0 || uploadCount < requestUploadCountThreshold) {
                    return false;
                }
                // runInTransaction invokes call, so deleting uploaded rows, querying pending ones
                // and marking them uploading happen as one transaction.
                List<Stat> stats = (List<Stat>) StatRepository.getDatabase().runInTransaction(StatCacheHandler.this);
                batchSender.sendBatch(stats); //上传
                StatHelper.log("请求服务器(正在上传) ----- " + stats);
                break;
            }

            case MSG_UPLOAD_SUCCESS:
                JSONObject uploadResult = (JSONObject) message.obj;
                List<String> uploadSuccessIds = StatHelper.parseSuccessIds(uploadResult);
                // A null or empty id list leaves the database unchanged.
                if (uploadSuccessIds != null && !uploadSuccessIds.isEmpty()) {
                    StatRepository.getInstance().markUploaded(uploadSuccessIds);
                    StatHelper.log("更新数据库(上传成功) ----- " + uploadSuccessIds);
                }
                break;

            case MSG_SAVE_STAT: {
                Stat stat = (Stat) message.obj;
                // The session id is assigned here on the handler thread and is the id that
                // loadPendingStats later passes to markUploading.
                stat.sessionId = IdUtils.createSessionId();
                StatRepository.getInstance().insert(stat);
                StatHelper.log("存到数据库(等待上传) ----- " + stat);
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public Object call() throws Exception {
        return loadPendingStats();
    }

    public List<Stat> loadPendingStats() throws Exception {
        StatRepository.getInstance().deleteUploaded();

        List<Stat> results;
        try {
            results = StatRepository.getInstance().queryPending();
        } catch (Exception e) {
            // A failing query yields an empty list, which is returned without marking anything.
            results = new ArrayList<>();
            LogUtils.loge("xmscenesdk_STAT_LOG", e);
        }

        List<String> changeIds = new ArrayList<>();
        if (results.isEmpty()) return results;
        for (Stat stat : results) {
            changeIds.add(stat.sessionId);
        }

        StatRepository.getInstance().markUploading(changeIds);
        return results;
    }

    private volatile boolean hookInstalled = false;

    /**
     * 包装 InvalidationTracker 的 mRefreshRunnable，捕获其执行时抛出的异常
     */
    private void hookInvalidationTracker() {
        // The flag is set only after a successful wrap, so a null runnable or a reflection failure
        // means another attempt on the next message.
        if (hookInstalled) return;
        try {
            InvalidationTracker tracker = StatRepository.getDatabase().getInvalidationTracker();

            // Reads Room's private mRefreshRunnable field by reflection; if the field is absent,
            // the exception is logged and nothing is wrapped.
            Field field = tracker.getClass().getDeclaredField("mRefreshRunnable");
            field.setAccessible(true);
            final Runnable original = (Runnable) field.get(tracker);
            if (original == null) return;
            field.set(tracker, new Runnable() {
                @Override
                public void run() {
                    try {
                        original.run();
                    } catch (Exception e) {
                        LogUtils.loge("xmscenesdk_STAT_LOG", e);
                    }
                }
            });
            hookInstalled = true;
        } catch (Exception e) {
            LogUtils.loge("xmscenesdk_STAT_LOG", e);
        }
    }

}
