/*
 * Converts download objects in both directions between their in-process form and their AIDL binder
 * form, so a download task and everything attached to it can be handed across a process boundary.
 * Each to-method wraps a local object in an Impl stub whose methods forward straight to it, and
 * each from-method wraps a remote interface in a local implementation that forwards every call
 * through the binder. toTaskBinder and fromTaskBinder are the entry points: they pair each
 * component of a DownloadTask with the matching to/from helper, and both sides must read and write
 * a component through the same binder method. Every public converter maps null to null, so a
 * missing component stays missing after the trip. Listener stubs can move callbacks onto the main
 * thread through one shared static Handler.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.ChunkJsonConfig;
import com.ss.android.socialbase.downloader.depend.DownloadCheck;
import com.ss.android.socialbase.downloader.depend.DownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.DownloadError;
import com.ss.android.socialbase.downloader.depend.DownloadEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadPredicate;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadSpeedListener;
import com.ss.android.socialbase.downloader.depend.DownloadSubListener;
import com.ss.android.socialbase.downloader.depend.DownloadTaskInfo;
import com.ss.android.socialbase.downloader.depend.IDownloadCheck;
import com.ss.android.socialbase.downloader.depend.IDownloadEnvironment;
import com.ss.android.socialbase.downloader.depend.IDownloadEventListener;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadMonitor;
import com.ss.android.socialbase.downloader.depend.IDownloadPredicate;
import com.ss.android.socialbase.downloader.depend.IDownloadSubListener;
import com.ss.android.socialbase.downloader.depend.IIndexResolver;
import com.ss.android.socialbase.downloader.depend.IJsonConfig;
import com.ss.android.socialbase.downloader.depend.IOffsetProvider;
import com.ss.android.socialbase.downloader.depend.IRangeChecker;
import com.ss.android.socialbase.downloader.depend.IResultCallback;
import com.ss.android.socialbase.downloader.depend.IStringListHandler;
import com.ss.android.socialbase.downloader.depend.IUriResolver;
import com.ss.android.socialbase.downloader.depend.IVoidCallback;
import com.ss.android.socialbase.downloader.depend.JsonConfig;
import com.ss.android.socialbase.downloader.depend.RangeChecker;
import com.ss.android.socialbase.downloader.depend.StringListHandler;
import com.ss.android.socialbase.downloader.depend.VoidCallback;
import com.ss.android.socialbase.downloader.downloader.ChunkCountCalculator;
import com.ss.android.socialbase.downloader.downloader.SegmentOffsetProvider;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.IDownloadTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地对象 &lt;-&gt; AIDL Binder 双向转换。
 * <p>把同进程对象包成 {@link android.os.IInterface} 的 {@code Impl}（供远端调用），
 * 或把 Binder 代理重新解包成本地对象（供本进程使用）。</p>
 */
public class AidlConverter {

    /** 主线程 Handler，用于把需要回主线程的回调封送。 */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 把本地 {@link DownloadTask} 包成远端可调用的 {@link IDownloadTask.Impl}。
     * <p>每个方法都下转成对 {@code task} 的对应调用；监听/拦截器逐项包装。</p>
     */
    public static IDownloadTask toTaskBinder(final DownloadTask task) {
        // A null task produces a null binder, which fromTaskBinder in turn maps back to a null
        // task.
        if (task == null) {
            return null;
        }
        // The stub holds the task itself, not a snapshot. Every getter reads the task's current
        // component at call time and builds a new wrapper on each remote call, so a component
        // replaced on the task is what the remote side sees next.
        return new IDownloadTask.Impl() {

            @Override
            public DownloadInfo getDownloadInfo() throws RemoteException {
                return task.getDownloadInfo();
            }

            @Override
            public IIndexResolver getChunkCountCalculator() throws RemoteException {
                // Read back on the other side by fromChunkCountBinder through this same
                // getChunkCountCalculator call.
                return toChunkCountBinder(task.getChunkCountCalculator());
            }

            // 除 SUB 类型外，监听回调都投递到主线程
            @Override
            public IDownloadListener getTaskListener(int what) throws RemoteException {
                // DownloadOptions.toKey translates the event-type ordinal sent over the binder
                // into the key the task stores its listeners under. When the listener is not
                // posted, it runs synchronously on the binder thread that delivered the call,
                // before the binder method returns.
                return toListenerBinder(task.getTaskListener(DownloadOptions.toKey(what)),
                        what != DownloadEventType.SUB.ordinal());
            }

            @Override
            public int getListenerCount(int what) throws RemoteException {
                // Paired with getListenerAt. Indexes from 0 up to this count minus one are valid,
                // and copyListenersByType walks each list in exactly that range.
                return task.getListenerCount(DownloadOptions.toKey(what));
            }

            @Override
            public IDownloadListener getListenerAt(int what, int index) throws RemoteException {
                // Uses the same thread choice as getTaskListener. For example, a what equal to the
                // MAIN ordinal posts callbacks to the main thread, while the SUB ordinal calls the
                // listener directly.
                return toListenerBinder(task.getListenerAt(DownloadOptions.toKey(what), index),
                        what != DownloadEventType.SUB.ordinal());
            }

            @Override
            public IDownloadEnvironment getRetryCallback() throws RemoteException {
                // Despite its name, this slot carries the task's DownloadEnvironment.
                // fromTaskBinder reads the environment back through getRetryCallback, so this
                // pairing must stay the same on both ends.
                return toCallbackBinder(task.getDownloadEnvironment());
            }

            @Override
            public IDownloadEventListener getProgressReporter() throws RemoteException {
                // The progress-reporter slot carries the DownloadEventListener, and fromTaskBinder
                // reads it back with fromFilterBinder.
                return toFilterBinder(task.getDownloadEventListener());
            }

            @Override
            public IDownloadCheck getThrottleStrategy() throws RemoteException {
                // The throttle-strategy slot carries a DownloadCheck, whose only call is isValid.
                return toCheckBinder(task.getThrottleStrategy());
            }

            @Override
            public IResultCallback getDownloadFileChecker() throws RemoteException {
                // The file checker travels as an IResultCallback built by toErrorBinder and is
                // rebuilt on the far side with fromErrorBinder.
                return toErrorBinder(task.getDownloadFileChecker());
            }

            @Override
            public IJsonConfig getRetryPolicy() throws RemoteException {
                // The retry-policy slot carries a JsonConfig, whose JSON crosses the binder as
                // text.
                return toJsonBinder(task.getRetryPolicy());
            }

            @Override
            public IDownloadPredicate getNetworkMonitor() throws RemoteException {
                // The network-monitor slot carries the DownloadPredicate built by
                // toPredicateBinder.
                return toPredicateBinder(task.getNetworkMonitor());
            }

            @Override
            public IOffsetProvider getSpeedListener() throws RemoteException {
                // The speed-listener slot carries the segment offset provider, not a listener.
                // fromTaskBinder passes what it reads here to setSegmentOffsetProvider.
                return toOffsetBinder(task.getSegmentOffsetProvider());
            }

            @Override
            public IRangeChecker getDownloadSizeChecker() throws RemoteException {
                // The size-checker slot carries a RangeChecker, and its completion callback is
                // wrapped separately on each check.
                return toRangeCheckBinder(task.getDownloadSizeChecker());
            }

            @Override
            public IUriResolver getDiskSpaceChecker() throws RemoteException {
                // The disk-space slot carries a DownloadError, whose only call resolves a Uri.
                return toUriBinder(task.getDiskSpaceChecker());
            }

            @Override
            public int getInterceptorCount() throws RemoteException {
                // Expects getInterceptors() to return a non-null list. The size read here bounds
                // the indexes the remote side passes to getInterceptorAt.
                return task.getInterceptors().size();
            }

            @Override
            public IDownloadMonitor getInterceptorAt(int index) throws RemoteException {
                // Each call wraps one interceptor. copyInterceptors asks for indexes 0 through
                // count minus one, in order.
                return toInterceptorBinder(task.getInterceptorAt(index));
            }
        };
    }

    /**
     * 把本地 {@link DownloadProgressListener} 包成 {@link IDownloadListener.Impl}。
     * <p>{@code posterToMain} 为 true 时回调经 {@code mainHandler} 投递到主线程执行；
     * {@code onSpeedChanged} 仅在 listener 为 {@link DownloadSpeedListener} 时转发。</p>
     */
    public static IDownloadListener toListenerBinder(final DownloadProgressListener listener, final boolean posterToMain) {
        // A null listener yields null, and fromTaskBinder skips null listeners instead of
        // registering a wrapper.
        if (listener == null) {
            return null;
        }
        // Every callback except onSpeedChanged follows one pattern. When posterToMain is set, the
        // callback captures its arguments in a Runnable and posts it. Otherwise it calls the
        // listener directly on the binder thread.
        return new IDownloadListener.Impl() {

            // 以 listener 哈希作标识
            @Override
            public int getId() throws RemoteException {
                // copyListenersByType keys its SparseArray by this value. So two listeners in one
                // list with equal hash codes share a key, and the later one replaces the earlier.
                return listener.hashCode();
            }

            @Override
            public void onPrepare(final DownloadInfo downloadInfo) throws RemoteException {
                // Posting returns before the listener runs, so the binder method finishes without
                // waiting for the callback. The Handler runs posts in arrival order, so callbacks
                // posted one after another keep their order on the main thread.
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrepare(downloadInfo);
                        }
                    });
                    // Without this return, the listener would also run immediately on the binder
                    // thread, and the event would fire twice.
                    return;
                }
                listener.onPrepare(downloadInfo);
            }

            @Override
            public void onStart(final DownloadInfo downloadInfo) throws RemoteException {
                // Same posting rule as onPrepare; the captured downloadInfo is the object received
                // by this binder call.
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(downloadInfo);
                        }
                    });
                    return;
                }
                listener.onStart(downloadInfo);
            }

            @Override
            public void onProgress(final DownloadInfo downloadInfo) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(downloadInfo);
                        }
                    });
                    return;
                }
                listener.onProgress(downloadInfo);
            }

            @Override
            public void onPause(final DownloadInfo downloadInfo) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPause(downloadInfo);
                        }
                    });
                    return;
                }
                listener.onPause(downloadInfo);
            }

            @Override
            public void onCancel(final DownloadInfo downloadInfo) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel(downloadInfo);
                        }
                    });
                    return;
                }
                listener.onCancel(downloadInfo);
            }

            @Override
            public void onFailed(final DownloadInfo downloadInfo, final BaseException baseException) throws RemoteException {
                // Both the info and the exception are captured as finals, so the posted Runnable
                // hands both to the listener when the main thread runs it.
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(downloadInfo, baseException);
                        }
                    });
                    return;
                }
                listener.onFailed(downloadInfo, baseException);
            }

            @Override
            public void onRetry(final DownloadInfo downloadInfo) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRetry(downloadInfo);
                        }
                    });
                    return;
                }
                listener.onRetry(downloadInfo);
            }

            @Override
            public void onCompleted(final DownloadInfo downloadInfo) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(downloadInfo);
                        }
                    });
                    return;
                }
                listener.onCompleted(downloadInfo);
            }

            @Override
            public void onSuccessful(final DownloadInfo downloadInfo) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccessful(downloadInfo);
                        }
                    });
                    return;
                }
                listener.onSuccessful(downloadInfo);
            }

            @Override
            public void onWarn(final DownloadInfo downloadInfo, final BaseException baseException) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWarn(downloadInfo, baseException);
                        }
                    });
                    return;
                }
                listener.onWarn(downloadInfo, baseException);
            }

            @Override
            public void onFailedPermanently(final DownloadInfo downloadInfo, final BaseException baseException) throws RemoteException {
                if (posterToMain) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailedPermanently(downloadInfo, baseException);
                        }
                    });
                    return;
                }
                listener.onFailedPermanently(downloadInfo, baseException);
            }

            @Override
            public void onSpeedChanged(final DownloadInfo downloadInfo) throws RemoteException {
                // Listeners that do not implement DownloadSpeedListener have no speed callback, so
                // for them the event is dropped without an error.
                if (listener instanceof DownloadSpeedListener) {
                    // No early return is needed here, because the direct call sits in the else
                    // branch.
                    if (posterToMain) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((DownloadSpeedListener) listener).onSpeedChanged(downloadInfo);
                            }
                        });
                    } else {
                        ((DownloadSpeedListener) listener).onSpeedChanged(downloadInfo);
                    }
                }
            }
        };
    }

    /**
     * 把本地 {@link DownloadEnvironment} 包成 {@link IDownloadEnvironment.Impl} Binder。
     * <p>{@code logEvent} 在远端被调用时在本进程执行；{@code isEnabled}/{@code getKey} 的返回值被远端捕获使用。</p>
     */
    public static IDownloadEnvironment toCallbackBinder(final DownloadEnvironment environment) {
        // A null environment gives a null stub, which fromCallbackBinder maps back to null.
        if (environment == null) {
            return null;
        }
        return new IDownloadEnvironment.Impl() {

            @Override
            public void logEvent(int what, DownloadInfo downloadInfo, String subTag, String extra) throws RemoteException {
                // Runs on the binder thread in this process that received the call, and passes the
                // remote side's arguments unchanged.
                environment.logEvent(what, downloadInfo, subTag, extra);
            }

            @Override
            public boolean isEnabled(boolean enabledIfAbsent) throws RemoteException {
                // The flag is passed through as given, and this stub adds no default of its own.
                // fromCallbackBinder is the side that falls back to false when the call fails.
                return environment.isEnabled(enabledIfAbsent);
            }

            @Override
            public String getKey() throws RemoteException {
                return environment.getKey();
            }
        };
    }

    /**
     * 把本地 {@link DownloadEventListener} 包成 {@link IDownloadEventListener.Impl} Binder。
     */
    public static IDownloadEventListener toFilterBinder(final DownloadEventListener listener) {
        if (listener == null) {
            return null;
        }
        return new IDownloadEventListener.Impl() {

            @Override
            public boolean accept(DownloadInfo downloadInfo) throws RemoteException {
                // Each of the three checks forwards the remote call unchanged and returns the
                // listener's own answer.
                return listener.accept(downloadInfo);
            }

            @Override
            public boolean reject(DownloadInfo downloadInfo) throws RemoteException {
                return listener.reject(downloadInfo);
            }

            @Override
            public boolean check(DownloadInfo downloadInfo) throws RemoteException {
                return listener.check(downloadInfo);
            }
        };
    }

    /**
     * 把本地 {@link ChunkCountCalculator} 包成 {@link IIndexResolver.Impl} Binder。
     */
    public static IIndexResolver toChunkCountBinder(final ChunkCountCalculator calculator) {
        if (calculator == null) {
            return null;
        }
        return new IIndexResolver.Impl() {

            @Override
            public int resolveIndex(long downloadedBytes) throws RemoteException {
                // The method name differs across the binder: resolveIndex on the wire maps to
                // computeChunkCount here, with the byte count passed straight through.
                return calculator.computeChunkCount(downloadedBytes);
            }
        };
    }

    /**
     * 把本地 {@link DownloadCheck} 包成 {@link IDownloadCheck.Impl}。
     */
    public static IDownloadCheck toCheckBinder(final DownloadCheck check) {
        if (check == null) {
            return null;
        }
        return new IDownloadCheck.Impl() {

            @Override
            public boolean isValid() throws RemoteException {
                // The check is evaluated again each time the remote side asks, so the answer
                // reflects the current state.
                return check.isValid();
            }
        };
    }

    /**
     * 把远端 {@link IDownloadTask} Binder 重新解包成本地 {@link DownloadTask}。
     * <p>把 {@code binder} 的所有字段逐一搬到本地新建的 {@link DownloadTask}
     * （重新包装 listener/interceptor/callback）。</p>
     */
    public static DownloadTask fromTaskBinder(final IDownloadTask binder) {
        // A null binder gives a null task, with no binder calls made.
        if (binder == null) {
            return null;
        }
        // All binder reads share this one try. A RemoteException from any of them abandons the
        // task being built, and the method returns null instead of a partly filled task.
        try {
            // The task is built around the remote side's DownloadInfo first, because every later
            // setter configures this task.
            DownloadTask task = new DownloadTask(binder.getDownloadInfo());
            // Each setter returns the task, so the chain configures one object. Each getter is its
            // own binder call, and each result is unwrapped with the from-helper that matches the
            // to-helper toTaskBinder used for that slot.
            task.setChunkCountCalculator(fromChunkCountBinder(binder.getChunkCountCalculator()))
                    .setDownloadEnvironment(fromCallbackBinder(binder.getRetryCallback()))
                    .setThrottleStrategy(fromCheckBinder(binder.getThrottleStrategy()))
                    .setDownloadFileChecker(fromErrorBinder(binder.getDownloadFileChecker()))
                    .setRetryPolicy(fromJsonBinder(binder.getRetryPolicy()))
                    .setNetworkMonitor(fromPredicateBinder(binder.getNetworkMonitor()))
                    .setDownloadSizeChecker(fromRangeCheckBinder(binder.getDownloadSizeChecker()))
                    .setDiskSpaceChecker(fromUriBinder(binder.getDiskSpaceChecker()))
                    .setDownloadEventListener(fromFilterBinder(binder.getProgressReporter()))
                    .setSegmentOffsetProvider(fromOffsetBinder(binder.getSpeedListener()));

            // The single listener for each event type is copied first. Its key is the proxy
            // object's hashCode, not the getId value that copyListenersByType uses below.
            IDownloadListener listener = binder.getTaskListener(DownloadEventType.MAIN.ordinal());
            if (listener != null) {
                task.addMainListener(listener.hashCode(), fromListenerBinder(listener));
            }
            IDownloadListener subListener = binder.getTaskListener(DownloadEventType.SUB.ordinal());
            if (subListener != null) {
                task.addSubListener(subListener.hashCode(), fromListenerBinder(subListener));
            }
            IDownloadListener notificationListener = binder.getTaskListener(DownloadEventType.NOTIFICATION.ordinal());
            if (notificationListener != null) {
                task.addNotificationListener(notificationListener.hashCode(), fromListenerBinder(notificationListener));
            }

            // The full listener lists for the three event types are restored next. Each type makes
            // one binder call for the count on every loop check and one more call per listener.
            copyListenersByType(task, binder, DownloadEventType.MAIN);
            copyListenersByType(task, binder, DownloadEventType.SUB);
            copyListenersByType(task, binder, DownloadEventType.NOTIFICATION);

            // Interceptors are copied last, in index order.
            copyInterceptors(task, binder);
            return task;
        } catch (RemoteException e) {
            // The failure is only printed; the caller sees the null returned below.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按事件类型把远端列表中的所有监听器解包搬到本地 {@link DownloadTask}。
     */
    private static void copyListenersByType(DownloadTask task, IDownloadTask binder, DownloadEventType type)
            throws RemoteException {
        // A fresh array is built for each type, so restoreListeners receives only this type's
        // listeners. When the remote list is empty, it receives an empty array.
        SparseArray<DownloadProgressListener> listeners = new SparseArray<>();
        // The count is fetched again on every loop check, which costs one binder call per pass. A
        // RemoteException here propagates to fromTaskBinder, which gives up on the whole task.
        for (int i = 0; i < binder.getListenerCount(type.ordinal()); i++) {
            IDownloadListener listener = binder.getListenerAt(type.ordinal(), i);
            if (listener != null) {
                // The key is the remote getId, so entries with equal ids overwrite each other and
                // only the last one remains.
                listeners.put(listener.getId(), fromListenerBinder(listener));
            }
        }
        // The task receives the array for the matching event type even when it holds no entries.
        task.restoreListeners(listeners, type);
    }

    /**
     * 把远端任务中所有拦截器逐个解包，加入本地 {@link DownloadTask}。
     */
    private static void copyInterceptors(DownloadTask task, IDownloadTask binder) throws RemoteException {
        // As with listeners, the count is requested again on each pass. Null entries are skipped,
        // so the local list can be shorter than the remote count.
        for (int i = 0; i < binder.getInterceptorCount(); i++) {
            IDownloadMonitor interceptor = binder.getInterceptorAt(i);
            if (interceptor != null) {
                // Interceptors are added in index order, so the local order matches the remote
                // one.
                task.addInterceptor(fromInterceptorBinder(interceptor));
            }
        }
    }

    /**
     * 把远端 {@link IDownloadEnvironment} Binder 解包成本地 {@link DownloadEnvironment}。
     * <p>{@code logEvent}/{@code isEnabled}/{@code getKey} 各自转发到远端 Binder 对应调用，
     * 处理 {@link RemoteException}。</p>
     */
    public static DownloadEnvironment fromCallbackBinder(final IDownloadEnvironment binder) {
        if (binder == null) {
            return null;
        }
        return new DownloadEnvironment() {
            @Override
            public void logEvent(int what, DownloadInfo info, String message, String extra) {
                try {
                    // A failed log call is printed and dropped, so logging never throws to the
                    // caller.
                    binder.logEvent(what, info, message, extra);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isEnabled(boolean def) {
                // The fallback is false, not def. For example, isEnabled(true) against a dead
                // binder returns false.
                boolean enable = false;
                try {
                    enable = binder.isEnabled(def);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return enable;
            }

            @Override
            public String getKey() {
                // A failed call yields null.
                String key = null;
                try {
                    key = binder.getKey();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return key;
            }
        };
    }

    /**
     * 把远端 {@link IDownloadMonitor} Binder 解包成本地 {@link DownloadMonitor}。
     */
    public static DownloadMonitor fromInterceptorBinder(final IDownloadMonitor binder) {
        if (binder == null) {
            return null;
        }
        // The wrapper keeps no state, so each call goes to the remote interceptor.
        return new DownloadMonitor() {
            @Override
            public void process(DownloadInfo info) throws BaseException {
                try {
                    binder.process(info);
                } catch (RemoteException e) {
                    // Unlike the other wrappers here, a transport failure is not swallowed. It is
                    // rethrown as a BaseException with code 1008, so process() reports it through
                    // its declared exception type.
                    throw new BaseException(1008, e);
                }
            }

            @Override
            public boolean isApplicable(DownloadInfo info) {
                // If the remote check fails, the interceptor reports itself as not applicable.
                boolean isAvailable = false;
                try {
                    isAvailable = binder.isApplicable(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return isAvailable;
            }
        };
    }

    /**
     * 反向：把本地 {@link DownloadMonitor} 包成 {@link IDownloadMonitor.Impl}。
     */
    public static IDownloadMonitor toInterceptorBinder(final DownloadMonitor monitor) {
        if (monitor == null) {
            return null;
        }
        return new IDownloadMonitor.Impl() {
            @Override
            public void process(DownloadInfo info) throws RemoteException {
                try {
                    monitor.process(info);
                } catch (BaseException e) {
                    // The stub method can declare only RemoteException as a checked exception, so
                    // the BaseException is wrapped in the unchecked IllegalArgumentException to
                    // get it out of the method.
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public boolean isApplicable(DownloadInfo info) throws RemoteException {
                // Returns the local interceptor's answer for the info that came in through the
                // binder.
                return monitor.isApplicable(info);
            }

        };
    }

    /**
     * 把远端 {@link IDownloadEventListener} Binder 解包成本地 {@link DownloadEventListener}。
     */
    public static DownloadEventListener fromFilterBinder(final IDownloadEventListener binder) {
        if (binder == null) {
            return null;
        }
        return new DownloadEventListener() {

            @Override
            public boolean accept(DownloadInfo info) {
                // All three checks fall back to false when the binder call fails. So accept and
                // check read as not passed, and reject reads as not rejected.
                boolean enable = false;
                try {
                    enable = binder.accept(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return enable;
            }

            @Override
            public boolean reject(DownloadInfo info) {
                boolean disable = false;
                try {
                    disable = binder.reject(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return disable;
            }

            @Override
            public boolean check(DownloadInfo info) {
                boolean enable = false;
                try {
                    enable = binder.check(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return enable;
            }
        };
    }

    /**
     * 把本地 {@link DownloadTaskInfo} 包成 {@link IResultCallback.Impl}。
     */
    public static IResultCallback toErrorBinder(final DownloadTaskInfo callback) {
        if (callback == null) {
            return null;
        }
        return new IResultCallback.Impl() {
            @Override
            public void onResult(DownloadInfo info, BaseException exception, int attempt) throws RemoteException {
                // The info, exception and attempt count are passed through unchanged.
                callback.onResult(info, exception, attempt);
            }
        };
    }

    /**
     * 把远端 {@link IResultCallback} Binder 解包成本地 {@link DownloadTaskInfo}。
     * <p>info 为 null 时不转发。</p>
     */
    public static DownloadTaskInfo fromErrorBinder(final IResultCallback callback) {
        if (callback == null) {
            return null;
        }
        return new DownloadTaskInfo() {
            @Override
            public void onResult(DownloadInfo resumeInfo, BaseException exception, int attempt) {
                // The guard runs before any binder call, so a null info costs no IPC and the
                // remote callback never receives a null info.
                if (resumeInfo == null) {
                    return;
                }
                try {
                    // A failed delivery is printed; the caller is not told.
                    callback.onResult(resumeInfo, exception, attempt);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 把远端 {@link IJsonConfig} Binder 解包成本地 {@link ChunkJsonConfig}。
     * <p>JSONObject 以字符串形式跨进程传递；出错时 {@code getJsonString} 返回空串，
     * {@code getChunkIndexes} 返回 null。</p>
     */
    public static JsonConfig fromJsonBinder(final IJsonConfig binder) {
        if (binder == null) {
            return null;
        }
        // Returns a ChunkJsonConfig even though the declared type is JsonConfig. If this object is
        // later wrapped by toJsonBinder, its getChunkIndexes therefore still reaches the remote
        // side.
        return new ChunkJsonConfig() {
            @Override
            public void setJsonConfig(JSONObject config) {
                // A null config is ignored rather than sent.
                if (config == null) {
                    return;
                }
                try {
                    // The JSON travels in string form, and the receiving stub in toJsonBinder
                    // parses it back into a JSONObject.
                    binder.setJsonString(config.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getJsonString() {
                String jsonString = "";
                try {
                    // If the call fails, the initial value set above is what gets returned.
                    jsonString = binder.getJsonString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return jsonString;
            }

            @Override
            public int[] getChunkIndexes() {
                // Stays null on failure, which is the same answer the remote side gives when its
                // config is not a ChunkJsonConfig.
                int[] indexes = null;
                try {
                    indexes = binder.getChunkIndexes();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return indexes;
            }
        };
    }

    /**
     * 把本地 {@link JsonConfig} 包成 {@link IJsonConfig.Impl}。
     * <p>{@code setJsonString} 把收到的字符串解析成 JSONObject 交给本地配置；
     * {@code getChunkIndexes} 仅在配置为 {@link ChunkJsonConfig} 时有值。</p>
     */
    public static IJsonConfig toJsonBinder(final JsonConfig config) {
        if (config == null) {
            return null;
        }
        return new IJsonConfig.Impl() {

            @Override
            public void setJsonString(String jsonString) throws RemoteException {
                // TextUtils.isEmpty covers both null and zero-length input, so neither reaches the
                // JSON parser.
                if (TextUtils.isEmpty(jsonString)) {
                    return;
                }
                try {
                    // A string that does not parse is printed and dropped, leaving the local
                    // config unchanged.
                    config.setJsonConfig(new JSONObject(jsonString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getJsonString() throws RemoteException {
                return config.getJsonString();
            }

            @Override
            public int[] getChunkIndexes() throws RemoteException {
                // Only a ChunkJsonConfig has chunk indexes; any other JsonConfig answers null.
                if (config instanceof ChunkJsonConfig) {
                    return ((ChunkJsonConfig) config).getChunkIndexes();
                }
                return null;
            }
        };
    }

    /**
     * 把远端 {@link IIndexResolver} Binder 解包成本地 {@link ChunkCountCalculator}；出错时返回 0。
     */
    public static ChunkCountCalculator fromChunkCountBinder(final IIndexResolver calculator) {
        // Wraps a remote IIndexResolver as a local ChunkCountCalculator.
        if (calculator == null) {
            return null;
        }
        return new ChunkCountCalculator() {
            @Override
            public int computeChunkCount(long downloadBytes) {
                // A failed call reports 0 chunks.
                int length = 0;
                try {
                    // The local name computeChunkCount maps to resolveIndex on the wire, with the
                    // byte count passed unchanged.
                    length = calculator.resolveIndex(downloadBytes);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return length;
            }
        };
    }

    /**
     * 把远端 {@link IDownloadCheck} Binder 解包成本地 {@link DownloadCheck}。
     */
    public static DownloadCheck fromCheckBinder(final IDownloadCheck binder) {
        if (binder == null) {
            return null;
        }
        return new DownloadCheck() {
            @Override
            public boolean isValid() {
                // False on failure, so a dead binder reads as invalid.
                boolean valid = false;
                try {
                    valid = binder.isValid();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return valid;
            }
        };
    }

    /**
     * Wraps a remote IUriResolver as a local DownloadError. resolveUri forwards its two strings
     * and returns null if the binder call fails.
     */
    public static DownloadError fromUriBinder(final IUriResolver binder) {
        if (binder == null) {
            return null;
        }
        return new DownloadError() {
            @Override
            public Uri resolveUri(String tag, String name) {
                Uri uri = null;
                try {
                    uri = binder.resolveUri(tag, name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return uri;
            }
        };
    }

    /**
     * Wraps a local DownloadError as an IUriResolver stub, the reverse of fromUriBinder.
     */
    public static IUriResolver toUriBinder(final DownloadError checker) {
        if (checker == null) {
            return null;
        }
        return new IUriResolver.Impl() {
            @Override
            public Uri resolveUri(String path, String name) throws RemoteException {
                // The parameter names differ from the local side, but both strings are passed on
                // positionally, in the same order.
                return checker.resolveUri(path, name);
            }
        };
    }

    /**
     * Wraps a remote IStringListHandler as a local StringListHandler. handle prints and drops
     * failures, and isReady falls back to false.
     */
    public static StringListHandler fromStringListBinder(final IStringListHandler binder) {
        if (binder == null) {
            return null;
        }
        return new StringListHandler() {
            @Override
            public void handle(List<String> list) {
                try {
                    binder.handle(list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isReady() {
                boolean ready = false;
                try {
                    ready = binder.isReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return ready;
            }
        };
    }

    /**
     * Wraps a local DownloadPredicate as a stub. The handler it is tested with is itself a remote
     * binder, so it is unwrapped first, and any handle or isReady call the predicate makes goes
     * back to the caller's process.
     */
    public static IDownloadPredicate toPredicateBinder(final DownloadPredicate checker) {
        if (checker == null) {
            return null;
        }
        return new IDownloadPredicate.Impl() {
            @Override
            public boolean test(final IStringListHandler handler) throws RemoteException {
                // A null handler from the remote side reaches the predicate as null.
                return checker.test(fromStringListBinder(handler));
            }
        };
    }

    /**
     * The reverse of toPredicateBinder: the remote predicate is called with a locally backed
     * handler.
     */
    public static DownloadPredicate fromPredicateBinder(final IDownloadPredicate binder) {
        if (binder == null) {
            return null;
        }
        return new DownloadPredicate() {
            @Override
            public boolean test(StringListHandler handler) {
                boolean back = false;
                try {
                    // The local handler is wrapped as a stub before the call, so the remote
                    // predicate can call back into this process while test runs. A failed call
                    // returns false.
                    back = binder.test(toStringListBinder(handler));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return back;
            }
        };
    }

    /**
     * Wraps a local StringListHandler as a stub, so a remote predicate can pass it lists and ask
     * whether it is ready.
     */
    public static IStringListHandler toStringListBinder(final StringListHandler handler) {
        if (handler == null) {
            return null;
        }
        return new IStringListHandler.Impl() {
            @Override
            public void handle(List<String> taskList) throws RemoteException {
                handler.handle(taskList);
            }

            @Override
            public boolean isReady() throws RemoteException {
                return handler.isReady();
            }
        };
    }

    /**
     * 把远端 {@link IDownloadSubListener} Binder 解包成本地 {@link DownloadSubListener}。
     */
    public static DownloadSubListener fromIntPairBinder(final IDownloadSubListener binder) {
        // Each onPair call is forwarded once; a failed call is printed and not retried.
        if (binder == null) {
            return null;
        }
        return new DownloadSubListener() {
            @Override
            public void onPair(int key, int value) {
                try {
                    binder.onPair(key, value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 把本地 {@link DownloadSubListener} 包成 {@link IDownloadSubListener.Impl}。
     */
    public static IDownloadSubListener toIntPairBinder(final DownloadSubListener listener) {
        // The reverse of fromIntPairBinder: both ints reach the local listener unchanged on the
        // binder thread.
        if (listener == null) {
            return null;
        }
        return new IDownloadSubListener.Impl() {
            @Override
            public void onPair(int key, int value) throws RemoteException {
                listener.onPair(key, value);
            }
        };
    }

    /**
     * 把远端 {@link IRangeChecker} Binder 解包成本地 {@link RangeChecker}。
     */
    public static RangeChecker fromRangeCheckBinder(final IRangeChecker binder) {
        // Wraps a remote IRangeChecker as a local RangeChecker.
        if (binder == null) {
            return null;
        }
        return new RangeChecker() {
            @Override
            public boolean check(long start, long end, VoidCallback done) {
                boolean check = false;
                try {
                    check = binder.check(start, end, toDoneBinder(done));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return check;
            }
        };
    }

    /**
     * 把本地 {@link RangeChecker} 包成 {@link IRangeChecker.Impl}。
     */
    public static IRangeChecker toRangeCheckBinder(final RangeChecker checker) {
        if (checker == null) {
            return null;
        }
        return new IRangeChecker.Impl() {
            @Override
            public boolean check(long start, long end, IVoidCallback callback) throws RemoteException {
                // The incoming callback is unwrapped with fromDoneBinder, so running it locally
                // calls back across the binder to its owner.
                return checker.check(start, end, fromDoneBinder(callback));
            }
        };
    }

    /**
     * 把本地 {@link VoidCallback} 包成远端可调用的 {@link IVoidCallback}。
     */
    public static IVoidCallback toDoneBinder(final VoidCallback callback) {
        if (callback == null) {
            return null;
        }
        return new IVoidCallback.Impl() {
            @Override
            public void run() throws RemoteException {
                // Runs the local callback on the binder thread that delivered the call.
                callback.run();
            }
        };
    }

    /**
     * 把远端 {@link IVoidCallback} Binder 解包成本地 {@link VoidCallback}。
     */
    public static VoidCallback fromDoneBinder(final IVoidCallback binder) {
        if (binder == null) {
            return null;
        }
        return new VoidCallback() {
            @Override
            public void run() {
                try {
                    // A failed run is printed and dropped, so the caller cannot tell whether the
                    // callback ran.
                    binder.run();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 把远端 {@link IDownloadListener} Binder 重新解包成本地 {@link DownloadProgressListener}。
     * <p>远端的 onPrepare/onStart/... 都通过 binder 转为本地调用。</p>
     */
    public static DownloadProgressListener fromListenerBinder(final IDownloadListener binder) {
        if (binder == null) {
            return null;
        }
        // Always returns a DownloadSpeedListener. If this wrapper is handed to toListenerBinder
        // again, the instanceof check there passes and speed changes keep being forwarded.
        return new DownloadSpeedListener() {
            @Override
            public void onSpeedChanged(DownloadInfo info) {
                try {
                    // Each callback has its own try, so one failed delivery does not stop later
                    // events from being attempted.
                    binder.onSpeedChanged(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPrepare(DownloadInfo info) {
                try {
                    binder.onPrepare(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadInfo info) {
                try {
                    binder.onStart(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(DownloadInfo info) {
                try {
                    binder.onProgress(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause(DownloadInfo info) {
                try {
                    binder.onPause(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(DownloadInfo info) {
                try {
                    binder.onCancel(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(DownloadInfo info, BaseException e) {
                try {
                    // The catch variable is e1 because e already names the exception parameter
                    // being forwarded.
                    binder.onFailed(info, e);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onRetry(DownloadInfo info) {
                try {
                    binder.onRetry(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(DownloadInfo info) {
                try {
                    binder.onCompleted(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccessful(DownloadInfo info) {
                try {
                    binder.onSuccessful(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWarn(DownloadInfo info, BaseException e) {
                try {
                    binder.onWarn(info, e);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailedPermanently(DownloadInfo info, BaseException e) {
                try {
                    binder.onFailedPermanently(info, e);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    /**
     * 把本地 {@link SegmentOffsetProvider} 包成远端可调用的 {@link IOffsetProvider}。
     */
    public static IOffsetProvider toOffsetBinder(final SegmentOffsetProvider offsetProvider) {
        if (offsetProvider == null) {
            return null;
        }
        return new IOffsetProvider.Impl() {
            @Override
            public long getOffset(int threadIndex, int instanceIndex) throws RemoteException {
                // The wire name getOffset maps to the local getSegmentOffset, with both indexes
                // passed unchanged.
                return offsetProvider.getSegmentOffset(threadIndex, instanceIndex);
            }
        };
    }

    /**
     * 把远端 {@link IOffsetProvider} Binder 解包成本地 {@link SegmentOffsetProvider}。
     * <p>远端的 {@code getOffset} 调用转发到本地实现；RemoteException 转为 0L 默认值。</p>
     */
    public static SegmentOffsetProvider fromOffsetBinder(final IOffsetProvider binder) {
        if (binder == null) {
            return null;
        }
        return new SegmentOffsetProvider() {
            @Override
            public long getSegmentOffset(int threadIndex, int instanceIndex) {
                // A failed call returns an offset of 0.
                long offset = 0;
                try {
                    offset = binder.getOffset(threadIndex, instanceIndex);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return offset;
            }
        };
    }

}
