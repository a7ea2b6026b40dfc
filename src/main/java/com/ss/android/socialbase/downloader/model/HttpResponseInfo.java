/*
 * Wraps an HTTP connection and its response code and reads download-related headers from it. The
 * response code is read once, in the constructor, so an IOException there fails construction.
 * Content length and range size are computed lazily and cached only once positive. isLengthKnown
 * and getRangeSize share those helpers.
 */
package com.ss.android.socialbase.downloader.model;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.ipc.DownloadBitFlags;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;
import com.ss.android.socialbase.downloader.network.HttpConnection;

import java.io.IOException;

public class HttpResponseInfo {
    public final String url;
    public final int responseCode;
    public final HttpConnection connection;
    private long contentLength;
    private long rangeSize;

    public HttpResponseInfo(String sourceUrl, HttpConnection httpConn) throws IOException {
        url = sourceUrl;
        responseCode = httpConn.getResponseCode();
        connection = httpConn;
    }

    public boolean isResponseSuccessful() {
        return DownloadOptions.isSuccessfulCode(responseCode);
    }

    public boolean supportsRanges() {
        String acceptRanges = connection.getHeader("Accept-Ranges");
        return DownloadOptions.supportsRangeHeader(responseCode, acceptRanges);
    }

    public String getEtag() {
        return connection.getHeader("Etag");
    }

    public String getContentType() {
        return connection.getHeader("Content-Type");
    }

    public String getContentRange() {
        return DownloadOptions.getHeader(connection, "Content-Range");
    }

    /**
     * Looks up the lowercase header name first and falls back to the capitalized form when the
     * result is null or empty.
     */
    public String getLastModified() {
        String lastMod = DownloadOptions.getHeader(connection, "last-modified");
        if (TextUtils.isEmpty(lastMod)) {
            lastMod = DownloadOptions.getHeader(connection, "Last-Modified");
        }
        return lastMod;
    }

    public String getCacheControl() {
        return DownloadOptions.getHeader(connection, "Cache-Control");
    }

    public long getContentLength() {
        // A zero or negative cached value is fetched again on every call, so a response without a
        // usable length re-reads the header each time.
        if (contentLength <= 0) {
            contentLength = DownloadOptions.getContentLength(connection);
        }
        return contentLength;
    }

    /**
     * When DownloadBitFlags flag 8 is set, the length counts as known when isChunked returns
     * false, and the content length is not consulted.
     */
    public boolean isLengthKnown() {
        if (DownloadBitFlags.hasFlag(8)) {
            return !DownloadOptions.isChunked(connection);
        }
        return DownloadOptions.isValidLength(getContentLength());
    }

    /**
     * Cached only when positive. The -1 result and a failed parse are recomputed on each call.
     * Content-Range is parsed only when isLengthKnown returns true and the header is non-empty.
     */
    public long getRangeSize() {
        if (rangeSize <= 0) {
            if (isLengthKnown()) {
                String contentRange = getContentRange();
                if (!TextUtils.isEmpty(contentRange)) {
                    rangeSize = DownloadOptions.parseContentRange(contentRange);
                }
            } else {
                rangeSize = -1;
            }
        }
        return rangeSize;
    }

    /**
     * The Cache-Control value, possibly null when the header is absent, is passed unchanged to
     * parseMaxAge, which decides the result.
     */
    public long getMaxAge() {
        String cacheControl = getCacheControl();
        return DownloadOptions.parseMaxAge(cacheControl);
    }
}
