/*
 * Defines the hooks a download can consult when a request fails: turning an error into a
 * DownloadException, deciding whether to retry or to treat the error as fatal, and supplying other
 * network client and response factories.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.network.HttpResponseFactory;
import com.ss.android.socialbase.downloader.network.NetworkClient;

public interface DownloadFallback {
    DownloadException createException(Throwable error, String context);
    boolean isRetryable();
    boolean isFatal(Throwable error);
    public NetworkClient getClientFactory();
    public HttpResponseFactory getResponseFactory();

    /**
     * No-op implementation: every method returns null or false, so it never produces an exception,
     * never allows a retry, never marks an error fatal and offers no factories.
     */
    public static class DefaultDownloadFallback implements DownloadFallback {

        @Override
        public DownloadException createException(Throwable error, String context) {
            return null;
        }

        @Override
        public boolean isRetryable() {
            return false;
        }

        @Override
        public boolean isFatal(Throwable error) {
            return false;
        }

        @Override
        public NetworkClient getClientFactory() {
            return null;
        }

        @Override
        public HttpResponseFactory getResponseFactory() {
            return null;
        }
    }
}
