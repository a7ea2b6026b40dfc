/*
 * Collects the settings for a Downloader: the Android context, the record store, network factories
 * and client, eight optional executors, listeners, thread and buffer counts, a timeout, and resume
 * and failure behaviour. Each setter stores one value and returns the builder so calls can be
 * chained, and each getter returns the stored value unchanged. build() passes the builder itself
 * to the Downloader constructor, and nothing is validated before that. Fields that are never set
 * stay null, 0 or false, except timeout and resumeSupport, which start with non-zero defaults.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.DownloadAbortHandler;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.network.HttpClientFactory;
import com.ss.android.socialbase.downloader.network.HttpResponseFactory;
import com.ss.android.socialbase.downloader.network.NetworkClient;

import unnamed.DownloadLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Builder for creating Downloader instances.
 * <p>
 * Example:
 * <pre>
 * Downloader downloader = new DownloaderBuilder(context)
 *     .setDownloadInfoStore(store)
 *     .build();
 * </pre>
 */
public class DownloaderBuilder {

    /**
     * Final and assigned only by the constructor; the builder keeps whatever context is passed,
     * including null.
     */
    private final Context context;

    private DownloadRecordCallback recordCallback;

    // Network
    private DownloadFallback fallback;
    private HttpResponseFactory responseFactory;
    private NetworkClient networkClient;
    private HttpClientFactory httpClientFactory;

    // Executors
    private ExecutorService downloadExecutor;
    private ExecutorService ioExecutor;
    private ExecutorService taskExecutor;
    private ExecutorService serialExecutor;
    private ExecutorService scheduleExecutor;
    private ExecutorService callbackExecutor;
    private ExecutorService uiExecutor;
    private ExecutorService networkExecutor;

    // Configuration
    private List<DownloadMonitor> listeners = new ArrayList<>();
    private int downloadThreads;
    private ChunkCountCalculator chunkCountCalculator;
    private ProgressListener progressListener;
    private RateLimitConfig rateLimitConfig;
    /**
     * downloadThreads and bufferSize stay 0 unless their setters are called.
     */
    private int bufferSize;
    private boolean deleteOnFailure;
    private DownloadInfoStore downloadInfoStore;
    private DownloadInterceptor interceptor;
    private DownloadEventListener eventListener;
    private DownloadAbortHandler abortHandler;
    /**
     * Default used when setTimeoutMillis is never called; setTimeoutMillis overwrites it with any
     * int, without a range check.
     */
    private int timeout = 1056964607;
    /**
     * Resume support is on unless setResumeEnabled(false) is called.
     */
    private boolean resumeSupport = true;
    private DownloadLibrary library;

    /**
     * Create a new builder with default values.
     *
     * @param context Application context
     */
    public DownloaderBuilder(Context context) {
        // Only the context is taken here; every other value comes from the setters or from the
        // field initializers.
        this.context = context;
    }

    // ========== Factory Configuration ==========

    public DownloaderBuilder setDownloadInfoStore(DownloadInfoStore downloadInfoStore) {
        // No null check: passing null clears a store set earlier, as with every other setter here.
        this.downloadInfoStore = downloadInfoStore;
        return this;
    }

    public DownloaderBuilder setRateLimitConfig(RateLimitConfig rateLimitConfig) {
        this.rateLimitConfig = rateLimitConfig;
        return this;
    }

    public DownloaderBuilder setResponseFactory(HttpResponseFactory responseFactory) {
        this.responseFactory = responseFactory;
        return this;
    }

    public DownloaderBuilder setNetworkClient(NetworkClient networkClient) {
        this.networkClient = networkClient;
        return this;
    }

    /**
     * The builder only keeps the reference to the callback; the callback receives record lists and
     * supplies URLs.
     */
    public DownloaderBuilder setRecordCallback(DownloadRecordCallback callback) {
        this.recordCallback = callback;
        return this;
    }

    /**
     * Executor setters only store the reference; the builder neither creates, checks nor shuts
     * down any ExecutorService.
     */
    public DownloaderBuilder setDownloadExecutor(ExecutorService executor) {
        this.downloadExecutor = executor;
        return this;
    }

    public DownloaderBuilder setIoExecutor(ExecutorService executor) {
        this.ioExecutor = executor;
        return this;
    }

    public DownloaderBuilder setTaskExecutor(ExecutorService executor) {
        this.taskExecutor = executor;
        return this;
    }

    public DownloaderBuilder setSerialExecutor(ExecutorService executor) {
        this.serialExecutor = executor;
        return this;
    }

    public DownloaderBuilder setScheduleExecutor(ExecutorService executor) {
        this.scheduleExecutor = executor;
        return this;
    }

    public DownloaderBuilder setCallbackExecutor(ExecutorService executor) {
        this.callbackExecutor = executor;
        return this;
    }

    public DownloaderBuilder setUiExecutor(ExecutorService executor) {
        this.uiExecutor = executor;
        return this;
    }

    public DownloaderBuilder setNetworkExecutor(ExecutorService executor) {
        this.networkExecutor = executor;
        return this;
    }

    // ========== Configuration ==========

    public DownloaderBuilder setDownloadThreads(int downloadThreads) {
        this.downloadThreads = downloadThreads;
        return this;
    }

    public DownloaderBuilder setChunkCountCalculator(ChunkCountCalculator chunkCountCalculator) {
        this.chunkCountCalculator = chunkCountCalculator;
        return this;
    }

    public DownloaderBuilder setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * Any int is accepted, including zero or a negative value; it is only stored.
     */
    public DownloaderBuilder setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public DownloaderBuilder setDeleteOnFailure(boolean deleteOnFailure) {
        this.deleteOnFailure = deleteOnFailure;
        return this;
    }

    public DownloaderBuilder setInterceptor(DownloadInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * The value replaces the non-zero field default as given, so passing 0 leaves the timeout at
     * 0.
     */
    public DownloaderBuilder setTimeoutMillis(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Left unset, the fallback stays null; DownloadFallback.DefaultDownloadFallback is a no-op
     * implementation that can be passed instead.
     */
    public DownloaderBuilder setFallback(DownloadFallback fallback) {
        this.fallback = fallback;
        return this;
    }

    public DownloaderBuilder addListener(DownloadMonitor listener) {
        // Locking on the list makes the contains-then-add check atomic with respect to other
        // addListener calls on this builder.
        synchronized (this.listeners) {
            // Null listeners are ignored and a listener already present by equals is not added
            // again, so this path never puts duplicates in the list.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            // Returning inside the synchronized block releases the lock before the caller
            // continues chaining.
            return this;
        }
    }

    /**
     * Repeated calls just overwrite the flag; the last call before build decides.
     */
    public DownloaderBuilder setResumeEnabled(boolean enabled) {
        this.resumeSupport = enabled;
        return this;
    }

    public DownloaderBuilder setEventListener(DownloadEventListener listener) {
        this.eventListener = listener;
        return this;
    }

    public DownloaderBuilder setAbortHandler(DownloadAbortHandler abortHandler) {
        this.abortHandler = abortHandler;
        return this;
    }

    public DownloaderBuilder setLibrary(DownloadLibrary library) {
        this.library = library;
        return this;
    }

    /**
     * The HttpClientFactory is stored apart from the NetworkClient and the HttpResponseFactory;
     * the builder derives none of them from another.
     */
    public DownloaderBuilder setHttpClientFactory(HttpClientFactory factory) {
        this.httpClientFactory = factory;
        return this;
    }

    // ========== Getters ==========

    public Context getContext() {
        return context;
    }

    public DownloadInfoStore getDownloadInfoStore() {
        return downloadInfoStore;
    }

    public RateLimitConfig getRateLimitConfig() {
        return rateLimitConfig;
    }

    public HttpResponseFactory getResponseFactory() {
        return responseFactory;
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    public DownloadRecordCallback getRecordCallback() {
        return recordCallback;
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    public ExecutorService getTaskExecutor() {
        return taskExecutor;
    }

    public ExecutorService getSerialExecutor() {
        return serialExecutor;
    }

    public ExecutorService getScheduleExecutor() {
        return scheduleExecutor;
    }

    public ExecutorService getCallbackExecutor() {
        return callbackExecutor;
    }

    public ExecutorService getUiExecutor() {
        return uiExecutor;
    }

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    public List<DownloadMonitor> getListeners() {
        // Returns the builder's own list, not a copy, and without taking the lock, so callers that
        // change it bypass the null and duplicate checks of addListener.
        return listeners;
    }

    public int getDownloadThreads() {
        return downloadThreads;
    }

    public ChunkCountCalculator getChunkCountCalculator() {
        return chunkCountCalculator;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public boolean isDeleteOnFailure() {
        return deleteOnFailure;
    }

    public DownloadInterceptor getInterceptor() {
        return interceptor;
    }

    public DownloadFallback getFallback() {
        return fallback;
    }

    public boolean isResumeEnabled() {
        return resumeSupport;
    }

    public DownloadEventListener getEventListener() {
        return eventListener;
    }

    public DownloadAbortHandler getAbortHandler() {
        return abortHandler;
    }

    public DownloadLibrary getLibrary() {
        return library;
    }

    public HttpClientFactory getHttpClientFactory() {
        return httpClientFactory;
    }

    public int getTimeoutMillis() {
        return timeout;
    }

    public Downloader build() {
        // Creates a new Downloader on each call, handing over this builder; calling build twice
        // gives two instances that share this builder.
        return new Downloader(this);
    }
}
