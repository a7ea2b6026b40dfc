/*
 * Delivers one download event to each listener in a SparseArray by mapping the numeric event code
 * to a callback. Nothing is delivered unless async is true and the array is non-empty. Listeners
 * are copied under the array's own lock, and callbacks run on the copy without the lock. A
 * Throwable from any callback is printed and ends delivery to the listeners after it.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.DownloadInfoListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadRetryListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class EventDispatcher {
    public static void dispatch(int eventType, final SparseArray<DownloadProgressListener> listeners,
                                boolean async, final DownloadInfo info, final BaseException exception) {
        try {
            if (async && listeners != null && listeners.size() > 0) {
                SparseArray<DownloadProgressListener> snapshot;
                // Locks the array object itself, so code that changes the array must lock the same
                // object for the copy to be consistent.
                synchronized (listeners) {
                    snapshot = listeners.clone();
                }

                for (int i = 0; i < snapshot.size(); i++) {
                    // Entries are read by key from the copy; null listeners are skipped, not
                    // removed.
                    DownloadProgressListener listener = snapshot.get(snapshot.keyAt(i));
                    if (listener == null) continue;

                    // Codes -5 and -2 share onStatusChanged; -7 and 11 reach only listeners
                    // implementing the retry or info sub-interfaces; the exception is passed only
                    // for 5, 7 and -1; any other code calls nothing.
                    switch (eventType) {
                        case 6: {
                            listener.onWaiting(info);
                        }
                        break;
                        case -5:
                        case -2: {
                            listener.onStatusChanged(info);
                        }
                        break;
                        case 1: {
                            listener.onStart(info);
                        }
                        break;
                        case 2: {
                            listener.onProgress(info);
                        }
                        break;
                        case 4: {
                            listener.onPause(info);
                        }
                        break;
                        case 5: {
                            listener.onError(info, exception);
                        }
                        break;
                        case -7: {
                            if (listener instanceof DownloadRetryListener) {
                                ((DownloadRetryListener) listener).onRetryScheduled(info);
                            }
                        }
                        break;
                        case -4: {
                            listener.onDownloadComplete(info);
                        }
                        break;
                        case -6: {
                            listener.onCanceled(info);
                        }
                        break;
                        case -3: {
                            listener.onSuccess(info);
                        }
                        break;
                        case 7: {
                            listener.onFailed(info, exception);
                        }
                        break;
                        case 11: {
                            if (listener instanceof DownloadInfoListener) {
                                ((DownloadInfoListener) listener).onInfoChanged(info);
                            }
                        }
                        break;
                        case -1: {
                            listener.onException(info, exception);
                        }
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Because the try encloses the loop, a failing listener stops later listeners from
            // receiving this event.
            throwable.printStackTrace();
        }
    }
}
