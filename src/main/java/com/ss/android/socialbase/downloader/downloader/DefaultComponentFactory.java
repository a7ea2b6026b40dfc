/*
 * Supplies the default download components: a DownloadStorageImpl for storage, a
 * ProcessDownloaderProxy as the handler and a SparseDownloadTask as the info store.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.db.SparseDownloadTask;
import com.ss.android.socialbase.downloader.impls.DownloadStorageImpl;
import com.ss.android.socialbase.downloader.impls.ProcessDownloaderProxy;

class DefaultComponentFactory implements DownloadComponentManager.ComponentFactory {

    @Override
    public DownloadStorage createStorage() {
        return new DownloadStorageImpl();
    }

    @Override
    public DownloadHandler createDownloadHandler() {
        return new ProcessDownloaderProxy();
    }

    @Override
    public SparseDownloadInfoStore createDownloadInfoStore(Callback callback) {
        SparseDownloadTask store = new SparseDownloadTask();
        // The callback is attached before the store is returned, so the caller receives a store
        // that is already wired.
        store.setCallback(callback);
        return store;
    }
}
