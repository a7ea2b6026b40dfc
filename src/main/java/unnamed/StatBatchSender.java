/*
 * Turns a list of cached stats into one POST body via StatHelper and passes it to the uploader;
 * empty input or a null body sends nothing.
 */
package unnamed;

import android.os.SystemClock;

import com.xmiles.sceneadsdk.statistics.cache.repository.Stat;

import java.util.List;

import org.json.JSONObject;

final class StatBatchSender {
    private final StatUploader uploader;
    private final long startTime;

    StatBatchSender(StatUploader uploader) {
        this.uploader = uploader;
        // Fixed at construction and reused for every batch.
        startTime = SystemClock.elapsedRealtime();
    }


    void sendBatch(List<Stat> list) {
        if (list == null || list.isEmpty()) return;

        JSONObject postData = StatHelper.buildPostData(list, startTime);
        if (postData == null) return;

        uploader.uploadStats(postData);
    }
}
