/*
 * Derives an int id by joining url and path as "url_path", taking DownloadOptions.md5 of that
 * string, and returning the String hashCode of the digest. An empty url, path or digest gives 0.
 * The 32-bit hash means different pairs can share an id.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.RateLimitConfig;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;

public class TaskIdGenerator implements RateLimitConfig {
    @Override
    public int computeTaskId(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return 0;
        }
        String input = String.format("%s_%s", url, path);
        String hash = DownloadOptions.md5(input);
        return TextUtils.isEmpty(hash) ? 0 : hash.hashCode();
    }
}
