/*
 * Acts as the downloader's process-wide static registry: it holds the configuration, the pluggable
 * components, the thread pools, the HTTP services and the listener lists that the rest of the
 * downloader reads through static getters. initialize copies non-null values from a
 * DownloaderBuilder, fills in default components, registers a connectivity receiver, and then
 * either starts every task or sets up DownloadOptions. Most getters create a default on first use
 * with double-checked locking on the class monitor over volatile fields. HTTP GET and HEAD calls
 * try a primary service and a default fallback service in an order set by an ipSorting code. The
 * last error is rethrown if no service answers.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.constants.DownloadSyncEvent;
import com.ss.android.socialbase.downloader.depend.DownloadAbortHandler;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadFailureListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadStateListener;
import com.ss.android.socialbase.downloader.depend.DownloadSubListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;
import com.ss.android.socialbase.downloader.impls.DefaultDownloadDatabase;
import com.ss.android.socialbase.downloader.impls.DefaultDownloadInfoStore;
import com.ss.android.socialbase.downloader.impls.DefaultHttpResponseFactory;
import com.ss.android.socialbase.downloader.impls.DefaultNetworkClient;
import com.ss.android.socialbase.downloader.impls.DefaultPathResolver;
import com.ss.android.socialbase.downloader.impls.DefaultSegmentOffsetProvider;
import com.ss.android.socialbase.downloader.impls.DefaultTempFileManager;
import com.ss.android.socialbase.downloader.impls.DownloadDatabase;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloadHandlerFactory;
import com.ss.android.socialbase.downloader.impls.DownloadServiceStarter;
import com.ss.android.socialbase.downloader.impls.TaskIdGenerator;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.DownloadResponse;
import com.ss.android.socialbase.downloader.network.HeadResponse;
import com.ss.android.socialbase.downloader.network.HttpClientFactory;
import com.ss.android.socialbase.downloader.network.HttpResponseFactory;
import com.ss.android.socialbase.downloader.network.NetworkClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONObject;

import unnamed.DownloadContextHolder;
import unnamed.DownloadErrorReporter;
import unnamed.DownloadEventLogger;
import unnamed.DownloadLogger;
import unnamed.DownloadSettings;
import unnamed.DownloadThreadFactory;
import unnamed.DownloadTrafficMonitor;

/**
 * <p/>
 * 下载组件相关
 */
public class DownloadComponentManager {

    /**
     * Fixed size of the default CPU pool: the available processor count plus one, for example 9 on
     * an 8-core device.
     */
    private static final int cpuPoolSize;
    /**
     * 默认预制线程池中的线程数量，=cpuCount+1
     */
    private static final int mixPoolSize;
    /**
     * Fixed size of the pool made by getDbExecutor; it is set equal to mixPoolSize, so it is also
     * the processor count plus one.
     */
    private static final int dbPoolSize;
    /**
     * Fixed size of the chunk pool: twice the processor count plus one, for example 17 on an
     * 8-core device.
     */
    private static final int chunkPoolSize;
    /**
     * Download info store; set from the builder or created as DefaultDownloadInfoStore by
     * initialize or getDownloadInfoStore.
     */
    private static volatile DownloadInfoStore downloadInfoStore;
    /**
     * Service client created as DownloadServiceStarter when no other value is present.
     */
    private static volatile ServiceClient serviceStarter;
    /**
     * Storage client that only componentFactory.createStorage can supply; it stays null during
     * initialize if no factory has been set.
     */
    private static volatile ServiceClient storageHelper;

    /**
     * Pool returned by getCpuExecutor; the builder's download executor replaces it, otherwise a
     * fixed pool is created lazily.
     */
    private static volatile ExecutorService cpuExecutor;
    /**
     * The builder's IO executor; when set, getDefaultExecutor returns it in place of the CPU pool.
     */
    private static volatile ExecutorService executorOverride;
    /**
     * The builder's serial executor; when set, getDbExecutorOrDefault returns it in place of the
     * mix pool.
     */
    private static volatile ExecutorService dbExecutorOverride;
    /**
     * Pool shared by getDbExecutorOrDefault and getIoExecutorOrDefault whenever their overrides
     * are unset; the builder's task executor replaces it.
     */
    private static volatile ExecutorService mixExecutor;
    /**
     * The builder's schedule executor; when set, getIoExecutorOrDefault returns it in place of the
     * mix pool.
     */
    private static volatile ExecutorService ioExecutorOverride;
    /**
     * Pool used by executeOnDbPool in multi-process mode; the builder's callback executor replaces
     * it, otherwise a fixed pool is created lazily.
     */
    private static volatile ExecutorService dbExecutor;
    /**
     * Pool returned by getChunkExecutor; the builder's UI executor or setChunkExecutor replaces
     * the lazily created fixed pool.
     */
    private static volatile ExecutorService chunkExecutor;
    /**
     * The builder's network executor; createOkHttpBuilder wraps it in an OkHttp Dispatcher when it
     * is set.
     */
    private static volatile ExecutorService dispatcherExecutor;
    /**
     * Computes download ids from a URL and save path through computeTaskId; the default is
     * TaskIdGenerator.
     */
    private static volatile RateLimitConfig taskIdGenerator;
    private static volatile DownloadDatabase downloadDatabase;
    /**
     * Created as DefaultTempFileManager when the builder supplies no value.
     */
    private static volatile ChunkCountCalculator chunkCountCalculator;
    /**
     * Created as DefaultPathResolver when the builder's progress listener is absent.
     */
    private static volatile ProgressListener pathResolver;
    private static volatile SegmentOffsetProvider segmentOffsetProvider;
    /**
     * Lazily created HttpClientFactory that forwards host lookups to OkHttp's system DNS.
     */
    private static volatile HttpClientFactory systemDns;
    /**
     * HttpClientFactory taken from the builder; it stays null if none is given.
     */
    private static volatile HttpClientFactory customDns;

    /**
     * Task sub-listeners appended by addTaskListener under the list's own lock; nulls are skipped
     * and duplicates are kept.
     */
    private static volatile List<DownloadSubListener> taskListeners = new ArrayList<DownloadSubListener>();
    /**
     * Application context, set once by setAppContext; registerConnectivityReceiver and
     * startDownloadService depend on it.
     */
    private static volatile Context appContext;
    private static volatile DownloadEventListener downloadNotifier;

    /**
     * Shared OkHttp client built once by getOkHttpClient.
     */
    private static volatile OkHttpClient okHttpClient = null;
    /**
     * Default GET service (DefaultHttpResponseFactory) that tryHttpRequest uses for network order
     * 0.
     */
    private static volatile HttpResponseFactory fallbackDownloadService;
    /**
     * Default HEAD service (DefaultNetworkClient) that tryHeadRequest uses for network order 0.
     */
    private static volatile NetworkClient fallbackHeadService;

    private static volatile DownloadRecordCallback recordCallback;

    /**
     * Traffic monitor taken from the builder's library value; it is null until one is supplied.
     */
    private static volatile DownloadTrafficMonitor monitor;
    /**
     * Factory for storage, info store and handler objects; supportMultiProc reports true only
     * while it is non-null.
     */
    private static volatile ComponentFactory componentFactory;
    /**
     * Fallback policy; applyConfigParams uses it to choose which services become primary, and
     * getFallback creates a default one lazily.
     */
    private static volatile DownloadFallback fallback;


    /**
     * Interceptor taken from the builder and read through the synchronized getDownloadObserver.
     */
    private static volatile DownloadInterceptor downloadObserver;
    /**
     * Global monitors; addDownloadInterceptors fills this only while it is still empty, so the
     * first non-empty list given wins.
     */
    private static final List<DownloadMonitor> downloadInterceptors = new ArrayList<>();


    /**
     * True once the download service has been started, or when the builder asks for it through
     * isDeleteOnFailure.
     */
    private static volatile boolean serviceStarted = false;
    /**
     * Handler whose getConfig supplies the JSON that getRemoteConfigJson returns; setting it also
     * refreshes DownloadSettings.
     */
    private static volatile DownloadAbortHandler remoteConfig;
    /**
     * Connectivity broadcast receiver, created once and registered at most once.
     */
    private static volatile DownloadReceiver downloadReceiver;
    /**
     * Set on every applyConfigParams call from the builder's isResumeEnabled, so a later builder
     * overwrites it.
     */
    private static boolean multiProcessEnabled = true;
    /**
     * Guards initialize so that it runs only once per process.
     */
    private static volatile boolean initialized = false;
    /**
     * Tracks whether downloadReceiver is currently registered, so registration and unregistration
     * each happen at most once.
     */
    private static boolean receiverRegistered = false;
    /**
     * Recomputed by each setHttpResponseFactory call as whether a primary GET service is present.
     */
    private static boolean httpServiceReady;
    /**
     * Event logger; getEventLogger fills it with a no-op logger if none has been set.
     */
    private static DownloadEventLogger logger;
    private static GlobalConfig globalConfig;
    static {
        // Pool sizes are fixed when the class loads; for example, 4 processors give 5 for the CPU,
        // mix and db pools and 9 for the chunk pool.
        cpuPoolSize = Runtime.getRuntime().availableProcessors() + 1;
        chunkPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        mixPoolSize = cpuPoolSize;
        dbPoolSize = mixPoolSize;
    }

    /**
     * Default for the "switch_not_auto_boot_service" setting when DownloadSettings has no value
     * for it.
     */
    private static boolean autoBootSwitch = false;
    /**
     * Holds the builder's timeout value whenever that value is non-zero; getRetryCount returns it
     * unchanged.
     */
    private static int retryCount;
    /**
     * Worker thread count; initialize clamps it into 1..cpuPoolSize, so 0 or 20 on an 8-core
     * device becomes 9.
     */
    private static int downloadThreads;

    private DownloadComponentManager() {
    }

    /**
     * 创建并初始化 DownloadComponentManager 中的变量初始化
     *
     * @param downloadBuilder
     */
    static synchronized void initialize(DownloaderBuilder downloadBuilder) {
        if (initialized) {
            DownloadLogger.logInfo("DownloadComponentManager", "component has init");
            return;
        }

        // Captured before the builder is applied so that a builder switching serviceStarted on can
        // be detected: only that case starts all tasks below.
        boolean startDownloadService = serviceStarted;
        applyConfigParams(downloadBuilder);
        if (downloadInfoStore == null) {
            downloadInfoStore = new DefaultDownloadInfoStore();
        }
        if (serviceStarter == null) {
            serviceStarter = new DownloadServiceStarter();
        }
        // Without a componentFactory this stays null here; getStorageHelper later calls the
        // factory directly.
        if (storageHelper == null) {
            if (componentFactory != null) {
                storageHelper = componentFactory.createStorage();
            }
        }
        if (taskIdGenerator == null) {
            taskIdGenerator = new TaskIdGenerator();
        }
        if (downloadDatabase == null) {
            downloadDatabase = new DefaultDownloadDatabase();
        }
        if (chunkCountCalculator == null) {
            chunkCountCalculator = new DefaultTempFileManager();
        }
        if (pathResolver == null) {
            pathResolver = new DefaultPathResolver();
        }
        if (segmentOffsetProvider == null) {
            segmentOffsetProvider = new DefaultSegmentOffsetProvider();
        }

        if (downloadThreads <= 0 || downloadThreads > cpuPoolSize) {
            downloadThreads = cpuPoolSize;
        }

        // Needs appContext, which normally comes from the builder just applied; with no context
        // the registration throws, is caught, and the receiver stays unregistered.
        registerConnectivityReceiver();
        // Three paths: the builder has just switched the service on, so every task is started;
        // multi-process mode, where DownloadOptions.initContext runs on the default pool off the
        // caller's thread; otherwise initContext runs inline.
        if (serviceStarted && !startDownloadService && !DownloadOptions.isServiceDisabled()) {
            //启动all task
            DownloadHandlerFactory.create(true).startAll();
        } else if (DownloadOptions.isMultiProcess()) {
            ExecutorService mainThreadExecutor = getDefaultExecutor();
            if (mainThreadExecutor != null) {
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getAppContext();
                        if (context != null) {
                            DownloadOptions.initContext(context);
                        }
                    }
                });
            }
        } else {
            Context context = getAppContext();
            if (context != null) {
                DownloadOptions.initContext(context);
            }
        }
        initManufacturerInfo();

        // Set last, so an exception thrown earlier leaves the manager uninitialized and a later
        // call runs initialization again.
        initialized = true;
    }

    /**
     * 全局参数配置
     *
     * @param downloadBuilder
     */
    static synchronized void applyConfig(DownloaderBuilder downloadBuilder) {
        applyConfigParams(downloadBuilder);
    }

    /**
     * 配置参数设置
     *
     * @param downloadBuilder
     */
    private static void applyConfigParams(DownloaderBuilder downloadBuilder) {
        if (downloadBuilder != null) {
            if (downloadBuilder.getContext() != null) {
                setAppContext(downloadBuilder.getContext());
            }
            if (downloadBuilder.getDownloadInfoStore() != null) {
                setDownloadInfoStore(downloadBuilder.getDownloadInfoStore());
            }

            if (downloadBuilder.getRateLimitConfig() != null) {
                setTaskIdGenerator(downloadBuilder.getRateLimitConfig());
            }
            if (downloadBuilder.getChunkCountCalculator() != null) {
                setChunkCountCalculator(downloadBuilder.getChunkCountCalculator());
            }

            if (downloadBuilder.getEventListener() != null) {
                setDownloadNotifier(downloadBuilder.getEventListener());
            }

            // A zero count keeps the current thread count. setDownloadThreads also ignores
            // negative values.
            if (downloadBuilder.getDownloadThreads() != 0) {
                setDownloadThreads(downloadBuilder.getDownloadThreads());
            }

            if (downloadBuilder.getResponseFactory() != null) {
                setHttpResponseFactory(downloadBuilder.getResponseFactory());
            }

            if (downloadBuilder.getNetworkClient() != null) {
                setNetworkClient(downloadBuilder.getNetworkClient());
            }

            if (downloadBuilder.getRecordCallback() != null) {
                setRecordCallback(downloadBuilder.getRecordCallback());
            }

            if (downloadBuilder.getDownloadExecutor() != null) {
                setCpuExecutor(downloadBuilder.getDownloadExecutor());
            }
            if (downloadBuilder.getIoExecutor() != null) {
                setExecutorOverride(downloadBuilder.getIoExecutor());
            }
            if (downloadBuilder.getTaskExecutor() != null) {
                setMixExecutor(downloadBuilder.getTaskExecutor());
            }
            if (downloadBuilder.getSerialExecutor() != null) {
                setDbExecutorOverride(downloadBuilder.getSerialExecutor());
            }
            if (downloadBuilder.getScheduleExecutor() != null) {
                setIoExecutorOverride(downloadBuilder.getScheduleExecutor());
            }
            if (downloadBuilder.getCallbackExecutor() != null) {
                setDbExecutor(downloadBuilder.getCallbackExecutor());
            }
            if (downloadBuilder.getUiExecutor() != null) {
                setChunkExecutor(downloadBuilder.getUiExecutor());
            }
            if (downloadBuilder.getNetworkExecutor() != null) {
                setDispatcherExecutor(downloadBuilder.getNetworkExecutor());
            }
            if (!downloadBuilder.getListeners().isEmpty()) {
                addDownloadInterceptors(downloadBuilder.getListeners());
            }
            if (downloadBuilder.getInterceptor() != null) {
                downloadObserver = downloadBuilder.getInterceptor();
            }
            if (downloadBuilder.getBufferSize() > 1024) {
                bufferSize = downloadBuilder.getBufferSize();
            }
            if (downloadBuilder.getProgressListener() != null) {
                setPathResolver(downloadBuilder.getProgressListener());
            }
            // This flag makes initialize start all tasks, because initialize compares it with the
            // value it read before applying the builder.
            if (downloadBuilder.isDeleteOnFailure()) {
                serviceStarted = true;
            }
            if (downloadBuilder.getTimeoutMillis() != 0) {
                retryCount = downloadBuilder.getTimeoutMillis();
            }
            if (downloadBuilder.getAbortHandler() != null) {
                setRemoteConfig(downloadBuilder.getAbortHandler());
            }
            if (downloadBuilder.getHttpClientFactory() != null) {
                customDns = downloadBuilder.getHttpClientFactory();
            }

            // A retryable fallback puts its own response factory and client in the primary slots;
            // otherwise the default services fill the primary slots, so both network orders reach
            // the default implementation.
            if (downloadBuilder.getFallback() != null) {
                fallback = downloadBuilder.getFallback();
                if (fallback.isRetryable()) {
                    setHttpResponseFactory(fallback.getResponseFactory());
                    setNetworkClient(fallback.getClientFactory());
                } else {
                    setHttpResponseFactory(getFallbackDownloadService());
                    setNetworkClient(getFallbackHeadService());
                }
            }

            // Applied without a null check, so every builder, even a default one, overwrites this
            // flag.
            setMultiProcessEnabled(downloadBuilder.isResumeEnabled());
            if (downloadBuilder.getLibrary() != null) {
                setMonitor(downloadBuilder.getLibrary());
            }
        }
    }

    /**
     * 注册广播接收者，监听网络变化
     */
    private static void registerConnectivityReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }

        // Returns early when the receiver is already registered, so a second registration of the
        // same receiver never happens.
        if (false != receiverRegistered) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(downloadReceiver, filter);
            receiverRegistered = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters only when the receiver was registered and a context exists; the flag is cleared
     * only after a successful unregister, so a failed call can be retried.
     */
    static synchronized void unregisterConnectivityReceiver() {
        try {
            if (receiverRegistered && downloadReceiver != null && appContext != null) {
                appContext.unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 手动启动下载服务
     */
    public synchronized static void startDownloadService() {
        if (serviceStarted) {
            return;
        }

        serviceStarted = true;
        try {
            Intent intent = new Intent(getAppContext(), DownloadHandleService.class);
            // The action string tells DownloadHandleService which request this is; the service and
            // its action handling are defined elsewhere.
            intent.setAction("com.ss.android.downloader.action.MULTI_PROCESS_NOTIFY");

            getAppContext().startService(intent);
            // Tasks are started only when DownloadOptions does not report the service as disabled;
            // the service intent is sent either way.
            if (!DownloadOptions.isServiceDisabled()) {
                DownloadHandlerFactory.create(true).startAll();
            }
        } catch (Throwable ignored) {
            serviceStarted = false;
            ignored.printStackTrace();
        }
    }

    /**
     * 获取启动下载服务的状态
     *
     * @return
     */
    public synchronized static boolean isServiceStarted() {
        return serviceStarted;
    }

    private static volatile HttpResponseFactory primaryDownloadService;
    private static volatile NetworkClient primaryHeadService;
    private static final List<DownloadFailureListener> notificationListeners = new ArrayList<>();
    private static final List<DownloadStateListener> stateListeners = new ArrayList<>();
    /**
     * Default buffer size in bytes; applyConfigParams replaces it only with values above 1024.
     */
    private static int bufferSize = 8192;


    /**
     * 获取自定义独立进程相关服务的 creator
     *
     * @return ComponentFactory
     */
    public static ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public static HttpResponseFactory getPrimaryDownloadService() {
        return primaryDownloadService;
    }

    /**
     * Ignores null; otherwise appends under the list's lock without checking for duplicates.
     */
    public static void addTaskListener(DownloadSubListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (taskListeners) {
            taskListeners.add(listener);
        }
    }

    /**
     * Takes the lock only while reading the field and returns the list itself, not a snapshot.
     */
    public static List<DownloadSubListener> getTaskListeners() {
        synchronized (taskListeners) {
            return taskListeners;
        }
    }

    /**
     * Adds under the list lock, and only if the listener is non-null and not already present, so
     * each listener appears at most once.
     */
    public static void addNotificationListener(DownloadFailureListener listener) {
        synchronized (notificationListeners) {
            if (listener != null) {
                if (!notificationListeners.contains(listener)) {
                    notificationListeners.add(listener);
                }
            }
        }
    }

    public static void removeNotificationListener(DownloadFailureListener listener) {
        synchronized (notificationListeners) {
            if (listener != null) {
                if (notificationListeners.contains(listener)) {
                    notificationListeners.remove(listener);
                }
            }
        }
    }

    /**
     * Calls onSyncStart or onSyncSuccess on every non-null listener while holding the list lock;
     * other event values reach no listener.
     */
    public static void dispatchSyncEvent(DownloadSyncEvent syncEvent) {
        synchronized (notificationListeners) {
            for (DownloadFailureListener notificationListener : notificationListeners) {
                if (notificationListener != null) {
                    if (syncEvent == DownloadSyncEvent.SYNC_START) {
                        notificationListener.onSyncStart();
                    } else if (syncEvent == DownloadSyncEvent.SYNC_SUCCESS) {
                        notificationListener.onSyncSuccess();
                    }
                }
            }

            // After a success event the list is emptied, so each registered listener gets at most
            // one success callback and must register again for the next sync.
            if (syncEvent == DownloadSyncEvent.SYNC_SUCCESS) {
                notificationListeners.clear();
            }
        }
    }

    public static void notifyDownloadChanged(DownloadTask downloadTask, int newTaskId) {
        // Callbacks run under the state listener lock on the caller's thread.
        synchronized (stateListeners) {
            for (DownloadStateListener stateListener : stateListeners) {
                if (stateListener != null) {
                    stateListener.onDownloadChanged(downloadTask, newTaskId);
                }
            }
        }
    }

    /**
     * Passes the finished task and its old id to every non-null state listener, synchronously
     * under the list lock, as notifyDownloadChanged does.
     */
    public static void notifyDownloadFinished(DownloadTask downloadTask, int oldTaskId) {
        synchronized (stateListeners) {
            for (DownloadStateListener stateListener : stateListeners) {
                if (stateListener != null) {
                    stateListener.onDownloadFinished(downloadTask, oldTaskId);
                }
            }
        }
    }

    public static NetworkClient getPrimaryHeadService() {
        return primaryHeadService;
    }

    public static DownloadTrafficMonitor getMonitor() {
        return monitor;
    }

    /**
     * GET with ipSorting 0, so the primary service is tried before the default one. With
     * allowFallback false, executeHttpRequestWithRetry narrows this to the primary service only.
     */
    public static DownloadResponse executeHttpRequest(boolean allowFallback, int netLibrary, String url, List<HttpHeader> headers) throws Exception {
        return executeHttpRequestWithRetry(allowFallback, netLibrary, url, null, headers, 0, false, null);
    }

    /**
     * Tries each network library in the order given by getNetworkOrder and returns the first
     * non-null response. A library that returns null or throws moves on to the next. When every
     * library fails, the last exception is rethrown; when all return null without throwing, the
     * result is null.
     */
    public static DownloadResponse executeHttpRequestWithRetry(boolean allowFallback, int netLibrary, String url, String hostIp,
                                                               List<HttpHeader> headers, int ipSorting, boolean enableReport, DownloadInfo info) throws Exception {
        // A given host IP adds a header to the caller's list, or to a new list when it is null,
        // and forces order 1, so only the default service is used. Without an IP and with
        // allowFallback false, order 2 keeps only the primary service.
        if (false == TextUtils.isEmpty(hostIp)) {
            if (headers == null) {
                headers = new ArrayList<>();
            }
            headers.add(new HttpHeader("ss_d_request_host_ip_114", hostIp));
            ipSorting = 1;
        } else if (!allowFallback) {
            ipSorting = 2;
        }
        Exception httpException = null;
        for (int doNet : DownloadComponentManager.getNetworkOrder(ipSorting)) {
            try {
                DownloadResponse response = tryHttpRequest(netLibrary, url, hostIp, headers, doNet, enableReport, info);
                if (response != null) {
                    //成功 跳出
                    return response;
                }
            } catch (Exception e) {
                httpException = e;
                // Stops retrying right away when the task has resume disabled, DownloadOptions
                // classifies the error as not-modified, and the headers count as empty; the next
                // library is then never tried.
                if (info != null && info.isResumeDisabled() && DownloadOptions.isNotModified(httpException) && DownloadOptions.isEmptyHeaders(headers)) {
                    DownloadLogger.logWarn("dcach::http exception 304, throw excepiton, not retry " + httpException);
                    throw httpException;
                }
            }
        }
        if (httpException != null) {
            throw httpException;
        }
        return null;
    }

    /**
     * Chooses the primary GET service for doNet 1 and the default service otherwise. A missing
     * primary service raises BaseException 1022, which the caller treats like any other failure.
     */
    private static DownloadResponse tryHttpRequest(int netLibrary, String url, String hostIp,
                                                   List<HttpHeader> headers, int doNet, boolean enableReport, DownloadInfo info)
            throws BaseException, IOException {
        HttpResponseFactory httpService;
        if (doNet == 1) {
            httpService = DownloadComponentManager.getPrimaryDownloadService();
        } else {
            httpService = getFallbackDownloadService();
        }

        if (null == httpService) {
            throw new BaseException(1022, new IOException("httpService not exist, netLib = " + doNet));
        }

        long startTime = 0;
        DownloadResponse response = null;
        IOException exception = null;

        // When reporting is on, the finally block reports each attempt with its elapsed time. The
        // exception is included only if it is an IOException; other exceptions are reported with a
        // null exception and a null response.
        try {
            if (enableReport) {
                startTime = System.currentTimeMillis();
            }

            response = httpService.downloadWithConnection(netLibrary, url, headers);
            return response;
        } catch (IOException e) {
            exception = e;
            throw exception;
        } finally {
            if (enableReport) {
                DownloadErrorReporter.reportRequest(response, url, hostIp, System.currentTimeMillis() - startTime, "get", doNet, exception, info);
            }
        }
    }

    /**
     * HEAD with ipSorting 0, so the primary service is tried first and the default service second.
     */
    public static HeadResponse headRequest(String url, List<HttpHeader> headers) throws Exception {
        return headRequestWithRetry(url, headers, 0, false, null);
    }

    /**
     * Tries each network library in order and returns the first non-null head response. There is
     * no host-IP header and no early stop. The last exception is rethrown if every attempt failed.
     */
    public static HeadResponse headRequestWithRetry(String url, List<HttpHeader> headers, int ipSorting, boolean enableReport, DownloadInfo info) throws Exception {
        Exception httpException = null;
        for (int doNet : DownloadComponentManager.getNetworkOrder(ipSorting)) {
            try {
                HeadResponse response = tryHeadRequest(url, headers, doNet, enableReport, info);
                if (response != null) {
                    //成功 跳出
                    return response;
                }
            } catch (Exception e) {
                httpException = e;
            }
        }

        if (httpException != null) {
            throw httpException;
        }
        return null;
    }

    /**
     * HEAD attempt matching tryHttpRequest: the primary client for doNet 1 and the default client
     * otherwise. It is reported with a null host IP and type "head".
     */
    private static HeadResponse tryHeadRequest(String url, List<HttpHeader> headers, int doNet, boolean enableReport, DownloadInfo info)
            throws BaseException, IOException {
        NetworkClient httpService;
        if (doNet == 1) {
            httpService = getPrimaryHeadService();
        } else {
            httpService = getFallbackHeadService();
        }

        if (null == httpService) {
            throw new BaseException(1022, new IOException("httpService not exist, netLib = " + doNet));
        }

        long startTime = 0;
        HeadResponse response = null;
        IOException exception = null;
        try {
            if (enableReport) {
                startTime = System.currentTimeMillis();
            }

            response = httpService.head(url, headers);
            return response;
        } catch (IOException e) {
            exception = e;
            throw exception;
        } finally {
            if (enableReport) {
                DownloadErrorReporter.reportRequest(response, url, null, System.currentTimeMillis() - startTime, "head", doNet, exception, info);
            }
        }
    }

    /**
     * 返回依次尝试的网络库：1 为外部设置的服务，0 为默认服务
     */
    private static int[] getNetworkOrder(int ipSorting) {
        switch (ipSorting) {
            case 1:
                return new int[]{0};
            case 2:
                return new int[]{1};
            case 3:
                return new int[]{0, 1};
        }

        return new int[]{1, 0};
    }

    /**
     * The default GET service is created once under the class lock; the volatile field makes the
     * first check safe without locking.
     */
    public static HttpResponseFactory getFallbackDownloadService() {
        if (fallbackDownloadService == null) {
            synchronized (DownloadComponentManager.class) {
                if (fallbackDownloadService == null) {
                    fallbackDownloadService = new DefaultHttpResponseFactory();
                }
            }
        }

        return fallbackDownloadService;
    }

    public static NetworkClient getFallbackHeadService() {
        if (fallbackHeadService == null) {
            synchronized (DownloadComponentManager.class) {
                if (fallbackHeadService == null) {
                    fallbackHeadService = new DefaultNetworkClient();
                }
            }
        }
        return fallbackHeadService;
    }

    /**
     * Null is ignored. When the store is the default implementation, it is told to apply the
     * callback at once, which is why the callback is stored first.
     */
    public synchronized static void setRecordCallback(DownloadRecordCallback recordCallback) {
        if (recordCallback != null) {
            DownloadComponentManager.recordCallback = recordCallback;
            if (downloadInfoStore instanceof DefaultDownloadInfoStore) {
                ((DefaultDownloadInfoStore) downloadInfoStore).applyRecordCallback();
            }
        }
    }

    private static void setCpuExecutor(ExecutorService cpuExecutor) {
        if (cpuExecutor != null) {
            DownloadComponentManager.cpuExecutor = cpuExecutor;
        }
    }

    private static void setExecutorOverride(ExecutorService executorOverride) {
        if (executorOverride != null) {
            DownloadComponentManager.executorOverride = executorOverride;
        }
    }

    private static void setMixExecutor(ExecutorService mixExecutor) {
        if (mixExecutor != null) {
            DownloadComponentManager.mixExecutor = mixExecutor;
        }
    }

    private static void setDbExecutorOverride(ExecutorService dbExecutorOverride) {
        if (dbExecutorOverride != null) {
            DownloadComponentManager.dbExecutorOverride = dbExecutorOverride;
        }
    }

    private static void setIoExecutorOverride(ExecutorService ioExecutorOverride) {
        if (ioExecutorOverride != null) {
            DownloadComponentManager.ioExecutorOverride = ioExecutorOverride;
        }
    }

    private static void setDbExecutor(ExecutorService dbExecutor) {
        if (dbExecutor != null) {
            DownloadComponentManager.dbExecutor = dbExecutor;
        }
    }

    /**
     * Null is ignored; a non-null pool replaces the current one, including a lazily created
     * default pool.
     */
    public static void setChunkExecutor(ExecutorService chunkExecutor) {
        if (chunkExecutor != null) {
            DownloadComponentManager.chunkExecutor = chunkExecutor;
        }
    }

    /**
     * Affects only OkHttp clients built afterwards, so it must be called before the first
     * getOkHttpClient call to reach the shared client.
     */
    public static void setDispatcherExecutor(ExecutorService dispatcherExecutor) {
        if (dispatcherExecutor != null) {
            DownloadComponentManager.dispatcherExecutor = dispatcherExecutor;
        }
    }

    /**
     * 添加全局下载监听
     */
    private static void addDownloadInterceptors(List<DownloadMonitor> downloadInterceptors) {
        if (DownloadComponentManager.downloadInterceptors.isEmpty()) {
            synchronized (DownloadComponentManager.downloadInterceptors) {
                DownloadComponentManager.downloadInterceptors.addAll(downloadInterceptors);
            }
        }
    }

    public static void setAutoBootSwitch(boolean autoBootSwitch) {
        DownloadComponentManager.autoBootSwitch = autoBootSwitch;
    }

    /**
     * 是否通过配置关闭自启动下载服务
     *
     * @return true：关闭
     */
    public static boolean isServiceBootSwitchedOff() {
        int notAutoBootService = DownloadSettings.getInstance().getInt("switch_not_auto_boot_service", autoBootSwitch ? 1 : 0);
        return notAutoBootService > 0;
    }

    public synchronized static DownloadInterceptor getDownloadObserver() {
        return downloadObserver;
    }

    /**
     * Always submits to the default pool, because runInPlace is false.
     */
    public static void executeAsync(final Runnable runnable) {
        executeOnDefaultPool(runnable, false);
    }

    /**
     * runInline 且非多进程时直接执行，否则提交到 CPU 线程池
     */
    public static void executeOnCpuPool(final Runnable runnable, boolean runInline) {
        if (runnable == null) {
            return;
        }
        // Runs inline only when asked and not in multi-process mode; otherwise the runnable is
        // queued on the CPU pool. Null runnables are ignored.
        if (runInline && !DownloadOptions.isMultiProcess()) {
            runnable.run();
        } else {
            getCpuExecutor().execute(runnable);
        }
    }

    /**
     * runInPlace 且非多进程时直接执行，否则提交到默认线程池
     */
    public static void executeOnDefaultPool(final Runnable runnable, boolean runInPlace) {
        if (runnable == null) {
            return;
        }
        // Same rule as executeOnCpuPool, but queues on getDefaultExecutor, so an IO override takes
        // precedence over the CPU pool.
        if (runInPlace && !DownloadOptions.isMultiProcess()) {
            runnable.run();
        } else {
            getDefaultExecutor().execute(runnable);
        }
    }

    /**
     * Runs inline whenever the process is not multi-process; only in multi-process mode is the
     * runnable queued on getDbExecutor.
     */
    public static void executeOnDbPool(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (!DownloadOptions.isMultiProcess()) {
            runnable.run();
        } else {
            getDbExecutor().execute(runnable);
        }
    }

    /**
     * Creates a fixed pool whose core and maximum size are both cpuPoolSize. Its queue is
     * unbounded, so tasks wait instead of adding threads. Idle core threads time out after 15
     * seconds.
     */
    public static ExecutorService getCpuExecutor() {
        if (cpuExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (cpuExecutor == null) {
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(cpuPoolSize,
                            cpuPoolSize,
                            15L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new DownloadThreadFactory("DownloadThreadPool-cpu-fixed", true));
                    try {
                        // Lets idle core threads die, so an unused pool holds no threads; a
                        // failure here is logged and the pool is still used.
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    cpuExecutor = threadPoolExecutor;
                }
            }
        }
        return cpuExecutor;
    }

    /**
     * Prefers the builder's IO executor; otherwise the CPU pool is returned, and created if
     * needed.
     */
    public static ExecutorService getDefaultExecutor() {
        return executorOverride != null ? executorOverride : getCpuExecutor();
    }

    /**
     * 返回db线程池，在没有设置有效值情况下，返回默认（预制）
     *
     * @return
     */
    public static ExecutorService getDbExecutorOrDefault() {
        return dbExecutorOverride != null ? dbExecutorOverride
                : getMixExecutor();
    }

    /**
     * Prefers the schedule executor from the builder; otherwise the same shared mix pool is
     * returned.
     */
    public static ExecutorService getIoExecutorOrDefault() {
        return ioExecutorOverride != null ? ioExecutorOverride
                : getMixExecutor();
    }

    /**
     * 预制线程池 和 预制db线程池 公共线程池
     *
     * @return
     */
    public static ExecutorService getMixExecutor() {
        if (mixExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (mixExecutor == null) {
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(mixPoolSize,
                            mixPoolSize, 15L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new DownloadThreadFactory("DownloadThreadPool-mix-fixed", true));

                    try {
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    mixExecutor = threadPoolExecutor;
                }
            }
        }

        return mixExecutor;
    }


    /**
     * Larger pool of chunkPoolSize threads, with the same unbounded queue and 15-second idle
     * timeout as the other pools.
     */
    public static ExecutorService getChunkExecutor() {
        if (chunkExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (chunkExecutor == null) {
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(chunkPoolSize, chunkPoolSize, 15L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new DownloadThreadFactory("DownloadThreadPool-chunk-fixed", true));
                    try {
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    chunkExecutor = threadPoolExecutor;
                }
            }
        }

        return chunkExecutor;
    }

    /**
     * Pool used by executeOnDbPool in multi-process mode, with dbPoolSize threads; it is separate
     * from the mix pool returned by getDbExecutorOrDefault.
     */
    public static ExecutorService getDbExecutor() {
        if (dbExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (dbExecutor == null) {
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(dbPoolSize, dbPoolSize, 15L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new DownloadThreadFactory("DownloadThreadPool-db-fixed", true));
                    try {
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    dbExecutor = threadPoolExecutor;
                }
            }
        }

        return dbExecutor;
    }

    /**
     * 全局下载引擎使用的client
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (DownloadComponentManager.class) {
                if (okHttpClient == null) {
                    okHttpClient = createOkHttpBuilder().build();
                }
            }
        }

        return okHttpClient;
    }

    /**
     * Returns a fresh builder each time: 30-second connect, read and write timeouts, retry on
     * connection failure, redirects followed, and HTTP/1.1 only.
     */
    public static OkHttpClient.Builder createOkHttpBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
        // Uses the configured network executor for OkHttp's async calls when one is set; otherwise
        // OkHttp keeps its own dispatcher.
        if (dispatcherExecutor != null) {
            builder.dispatcher(new Dispatcher(dispatcherExecutor));
        }
        return builder;
    }

    public static HttpClientFactory getCustomDns() {
        return customDns;
    }

    /**
     * Lazily wraps OkHttp's system resolver as an HttpClientFactory, so lookups use the platform
     * DNS.
     */
    public static HttpClientFactory getSystemDns() {
        if (DownloadComponentManager.systemDns == null) {
            synchronized (DownloadComponentManager.class) {
                if (DownloadComponentManager.systemDns == null) {
                    DownloadComponentManager.systemDns = new HttpClientFactory() {
                        @Override
                        public List<InetAddress> lookup(String host) throws UnknownHostException {
                            return Dns.SYSTEM.lookup(host);
                        }
                    };
                }
            }
        }
        return systemDns;
    }

    public synchronized static DownloadRecordCallback getRecordCallback() {
        return recordCallback;
    }

    /**
     * Null keeps the current primary service, but the ready flag is always recomputed from what is
     * stored.
     */
    public static void setHttpResponseFactory(HttpResponseFactory httpService) {
        if (null != httpService) {
            DownloadComponentManager.primaryDownloadService = httpService;
        }

        httpServiceReady = null != primaryDownloadService;
    }

    /**
     * Null keeps the current primary HEAD client.
     */
    public static void setNetworkClient(NetworkClient clientFactory) {
        if (clientFactory != null) {
            primaryHeadService = clientFactory;
        }
    }

    public static DownloadInfoStore getDownloadInfoStore() {
        if (downloadInfoStore == null) {
            synchronized (DownloadComponentManager.class) {
                if (downloadInfoStore == null) {
                    downloadInfoStore = new DefaultDownloadInfoStore();
                }
            }
        }
        return downloadInfoStore;
    }

    private static void setDownloadInfoStore(DownloadInfoStore downloadInfoStore) {
        if (downloadInfoStore != null) {
            DownloadComponentManager.downloadInfoStore = downloadInfoStore;
        }
    }

    public static ServiceClient getServiceStarter() {
        if (serviceStarter == null) {
            synchronized (DownloadComponentManager.class) {
                if (serviceStarter == null) {
                    serviceStarter = new DownloadServiceStarter();
                }
            }
        }

        return serviceStarter;
    }

    /**
     * Relies on componentFactory when storageHelper is still null; initialize sets it only if a
     * factory was present at that time.
     */
    public static ServiceClient getStorageHelper() {
        if (storageHelper == null) {
            synchronized (DownloadComponentManager.class) {
                if (storageHelper == null) {
                    storageHelper = componentFactory.createStorage();
                }
            }
        }
        return storageHelper;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<DownloadMonitor> getDownloadInterceptors() {
        return downloadInterceptors;
    }

    public static RateLimitConfig getTaskIdGenerator() {
        if (taskIdGenerator == null) {
            synchronized (DownloadComponentManager.class) {
                if (taskIdGenerator == null) {
                    taskIdGenerator = new TaskIdGenerator();
                }
            }
        }

        return taskIdGenerator;
    }

    public static DownloadDatabase getDownloadDatabase() {
        if (downloadDatabase == null) {
            synchronized (DownloadComponentManager.class) {
                if (downloadDatabase == null) {
                    downloadDatabase = new DefaultDownloadDatabase();
                }
            }
        }
        return downloadDatabase;
    }

    private static void setTaskIdGenerator(RateLimitConfig taskIdGenerator) {
        if (taskIdGenerator != null) {
            DownloadComponentManager.taskIdGenerator = taskIdGenerator;
        }
    }

    /**
     * Ignores zero and negative counts; initialize later clamps values above cpuPoolSize.
     */
    private static void setDownloadThreads(int downloadThreads) {
        if (downloadThreads > 0) {
            DownloadComponentManager.downloadThreads = downloadThreads;
        }
    }

    public static ChunkCountCalculator getChunkCountCalculator() {
        if (chunkCountCalculator == null) {
            synchronized (DownloadComponentManager.class) {
                if (chunkCountCalculator == null) {
                    chunkCountCalculator = new DefaultTempFileManager();
                }
            }
        }
        return chunkCountCalculator;
    }

    private static void setChunkCountCalculator(ChunkCountCalculator chunkCountCalculator) {
        if (chunkCountCalculator != null) {
            DownloadComponentManager.chunkCountCalculator = chunkCountCalculator;
        }
    }

    public static void setDownloadNotifier(DownloadEventListener downloadNotifier) {
        if (downloadNotifier != null) {
            DownloadComponentManager.downloadNotifier = downloadNotifier;
        }
    }

    public static DownloadEventListener getDownloadNotifier() {
        return downloadNotifier;
    }

    public static ProgressListener getPathResolver() {
        if (pathResolver == null) {
            synchronized (DownloadComponentManager.class) {
                if (pathResolver == null) {
                    pathResolver = new DefaultPathResolver();
                }
            }
        }
        return pathResolver;
    }

    private static void setPathResolver(ProgressListener pathResolver) {
        if (pathResolver != null) {
            DownloadComponentManager.pathResolver = pathResolver;
        }
    }

    public static SegmentOffsetProvider getSegmentOffsetProvider() {
        if (segmentOffsetProvider == null) {
            synchronized (DownloadComponentManager.class) {
                if (segmentOffsetProvider == null) {
                    segmentOffsetProvider = new DefaultSegmentOffsetProvider();
                }
            }
        }
        return segmentOffsetProvider;
    }

    /**
     * Returns the builder's fallback if one was applied; otherwise a DefaultDownloadFallback is
     * created once.
     */
    public static DownloadFallback getFallback() {
        if (fallback == null) {
            synchronized (DownloadComponentManager.class) {
                if (fallback == null) {
                    fallback = new DownloadFallback.DefaultDownloadFallback();
                }
            }
        }
        return fallback;
    }

    private static void setMonitor(DownloadTrafficMonitor monitor) {
        if (monitor != null) {
            DownloadComponentManager.monitor = monitor;
        }
    }

    public static int getRetryCount() {
        return retryCount;
    }

    /**
     * Returns the handler's JSON when both the handler and its config exist; otherwise the shared
     * default config from DownloadConstants is returned.
     */
    public static JSONObject getRemoteConfigJson() {
        if (remoteConfig == null) {
            return DownloadConstants.defaultConfig;
        }

        if (remoteConfig.getConfig() != null) {
            return remoteConfig.getConfig();
        }

        return DownloadConstants.defaultConfig;
    }

    /**
     * 初始化手机厂商信息
     */
    public static void initManufacturerInfo() {
        if (TextUtils.isEmpty(DownloadConstants.manufacturer)) {
            //默认值：oppo
            DownloadConstants.manufacturer = "oppo";
            DownloadConstants.manufacturerUpper = DownloadConstants.manufacturer.toUpperCase();
        }
    }

    /**
     * Accepts null, which makes getRemoteConfigJson return the default config. Settings are
     * refreshed so that they pick up the new source.
     */
    public static void setRemoteConfig(DownloadAbortHandler abortCallback) {
        remoteConfig = abortCallback;
        DownloadSettings.refresh();
    }

    private static void setMultiProcessEnabled(boolean multiProcessEnabled) {
        DownloadComponentManager.multiProcessEnabled = multiProcessEnabled;
    }

    public static boolean isMultiProcessEnabled() {
        return multiProcessEnabled;
    }

    /**
     * 缓冲区大小
     *
     * @return 返回字节大小：bufferSize
     */
    public synchronized static int getBufferSize() {
        return bufferSize;
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps only the first non-null context, stored as its application context, and initializes
     * the context holder with it; later calls do nothing.
     */
    public static synchronized void setAppContext(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
            DownloadContextHolder.getInstance().init(appContext);
        }
    }

    /**
     * Returns 0 for a null info; otherwise the id comes from the URL and save path through the id
     * generator.
     */
    public static int getDownloadId(DownloadInfo info) {
        if (info == null) {
            return 0;
        }
        return getDownloadId(info.getUrl(), info.getSavePath());
    }

    /**
     * The generator computes the id from the URL and save path together, so the same URL saved to
     * two paths can get different ids.
     */
    public static int getDownloadId(String url, String savePath) {
        RateLimitConfig idGenerator = getTaskIdGenerator();
        if (idGenerator == null) {
            return 0;
        }
        return idGenerator.computeTaskId(url, savePath);
    }

    public static synchronized boolean isHttpServiceReady() {
        return httpServiceReady;
    }

    /**
     * Creates a logger that ignores every event when none has been set; setEventLogger replaces
     * it.
     */
    public static DownloadEventLogger getEventLogger() {
        if (logger == null) {
            logger = new DownloadEventLogger() {
                @Override
                public void logEvent(int status, String eventName, JSONObject extra) {
                }

                @Override
                public void logMonitor(int status, String eventName, JSONObject extra) {
                }
            };
        }
        return logger;
    }

    public static GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public static void setEventLogger(DownloadEventLogger logger) {
        DownloadComponentManager.logger = logger;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 设置自定义独立进程相关服务的 creator
     *
     * @param creator ComponentFactory 接口对象
     */
    public static void setIndependentServiceCreator(ComponentFactory creator) {
        DownloadLogger.logDebug("wjd", "setIndependentServiceCreator::creator=" + creator);
        DownloadComponentManager.componentFactory = creator;
    }

    /**
     * 是否支持多进程
     *
     * @return true表示支持
     */
    public static boolean supportMultiProc() {
        DownloadLogger.logDebug("wjd", "supportMultiProc::=" + (componentFactory != null));
        return componentFactory != null;
    }

    public static void setGlobalConfig(GlobalConfig config) {

    }
    /**
     * Supplies the objects that getStorageHelper and the independent-process setup use; it is set
     * through setIndependentServiceCreator.
     */
    public interface ComponentFactory {

        ServiceClient createStorage();

        SparseDownloadInfoStore createDownloadInfoStore(Callback handlerCallback);

        DownloadHandler createDownloadHandler();

        interface Callback {
            void onSuccess();
        }

    }

}
