/*
 * Keeps download records in memory in three SparseArrays keyed by download id: the DownloadInfo
 * itself, a flat list of its chunks, and a map of its segments keyed by Long. Every lookup of an
 * info goes through getInfoForTask. Many methods fetch the info, change it in place (offset,
 * status, first-download flags) and return that same object, or return null when no info is stored
 * for the id. The arrays are read and written under the instance lock, but in the unsynchronized
 * methods the setters on a fetched info run after that lock is released. Removal is split: isIdle
 * drops the info, removeInfo drops the chunk list, removeTask drops the segment map, and
 * isDownloading calls all three.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.segment.Segment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-memory store of download infos, their chunks and their segments, keyed by download id.
 */
public class DownloadInfoCache implements DownloadInfoStore {

    /**
     * Info records by id; putDownloadInfo adds or replaces, isIdle removes and clearAll empties
     * them.
     */
    private final SparseArray<DownloadInfo> downloadInfos;

    /**
     * Chunk lists by id; restoreChunks puts child chunks into the same flat list as their parents.
     */
    private final SparseArray<List<DownloadChunk>> chunkLists;

    /**
     * Segment maps by id, stored exactly as handed to putSegmentMap; clearAll leaves this array
     * untouched.
     */
    private final SparseArray<Map<Long, Segment>> segmentMaps;

    public DownloadInfoCache() {
        this.downloadInfos = new SparseArray<>();
        this.chunkLists = new SparseArray<>();
        this.segmentMaps = new SparseArray<>();
    }

    /**
     * Returns the live array, not a copy, so callers that use it work outside the instance lock.
     */
    public SparseArray<DownloadInfo> getDownloadInfos() {
        return downloadInfos;
    }

    public SparseArray<List<DownloadChunk>> getChunkLists() {
        return chunkLists;
    }

    @Override
    public DownloadInfo getInfoById(int downloadId) {
        // Not synchronized itself; the status write below changes the shared cached object, so
        // other holders of that info see status 2.
        DownloadInfo downloadInfo = getInfoForTask(downloadId);

        if (downloadInfo != null) {
            downloadInfo.setStatus(2);
        }

        return downloadInfo;
    }

    @Override
    public synchronized DownloadInfo getInfoForTask(int downloadId) {
        DownloadInfo downloadInfo = null;

        try {
            // SparseArray.get returns null for an unknown id; an exception is logged and also
            // yields null.
            downloadInfo = downloadInfos.get(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadInfo;
    }

    @Override
    public synchronized List<DownloadInfo> getInfosByUrl(String url) {
        // Matching uses exact equals, so a null url gives an empty list, never null.
        List<DownloadInfo> downloadInfosList = new ArrayList<>();

        try {
            int size = this.downloadInfos.size();

            for (int i = 0; i < size; i++) {
                DownloadInfo downloadInfo = this.downloadInfos.valueAt(i);

                if (url != null && url.equals(downloadInfo.getUrl())) {
                    downloadInfosList.add(downloadInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadInfosList;
    }

    @Override
    public synchronized List<DownloadInfo> getSuccessfulInfosByName(String name) {
        // A null or empty name, and an empty cache, return null rather than an empty list, so
        // callers must handle both null and an empty list.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (this.downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfosList = new ArrayList<>();

        for (int i = 0; i < this.downloadInfos.size(); i++) {
            int key = this.downloadInfos.keyAt(i);
            // Looking up by keyAt(i) gives the same element as valueAt(i).
            DownloadInfo downloadInfo = this.downloadInfos.get(key);

            if (downloadInfo != null &&
                    !TextUtils.isEmpty(downloadInfo.getName()) &&
                    downloadInfo.getName().equals(name) &&
                    DownloadStatus.isSuccessful(downloadInfo.getStatus())) {
                downloadInfosList.add(downloadInfo);
            }
        }

        return downloadInfosList;
    }

    @Override
    public synchronized List<DownloadInfo> getCompletedInfosByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (this.downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfosList = new ArrayList<>();

        for (int i = 0; i < this.downloadInfos.size(); i++) {
            int key = this.downloadInfos.keyAt(i);
            DownloadInfo downloadInfo = this.downloadInfos.get(key);

            if (downloadInfo != null &&
                    !TextUtils.isEmpty(downloadInfo.getName()) &&
                    downloadInfo.getName().equals(name)) {

                int status = downloadInfo.getStatus();

                // Only the exact status -3 counts here, while the successful and failed variants
                // ask DownloadStatus instead.
                if (status == -3) {
                    downloadInfosList.add(downloadInfo);
                }
            }
        }

        return downloadInfosList;
    }

    @Override
    public synchronized List<DownloadInfo> getFailedInfosByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (this.downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfosList = new ArrayList<>();

        for (int i = 0; i < this.downloadInfos.size(); i++) {
            int key = this.downloadInfos.keyAt(i);
            DownloadInfo downloadInfo = this.downloadInfos.get(key);

            if (downloadInfo != null &&
                    !TextUtils.isEmpty(downloadInfo.getName()) &&
                    downloadInfo.getName().equals(name) &&
                    DownloadStatus.isFailed(downloadInfo.getStatus())) {
                downloadInfosList.add(downloadInfo);
            }
        }

        return downloadInfosList;
    }

    @Override
    public synchronized List<DownloadInfo> getAllInfos() {
        // Returns null, not an empty list, when nothing is cached; null values are skipped below.
        if (this.downloadInfos.size() == 0) {
            return null;
        }

        List<DownloadInfo> downloadInfos = new ArrayList<>(this.downloadInfos.size());

        for (int i = 0; i < this.downloadInfos.size(); i++) {
            DownloadInfo downloadInfo = this.downloadInfos.valueAt(i);

            if (downloadInfo != null) {
                downloadInfos.add(downloadInfo);
            }
        }

        return downloadInfos;
    }

    @Override
    public synchronized List<DownloadChunk> getChunkList(int downloadId) {
        // Returns the live list, so changes made by callers change the cache.
        return chunkLists.get(downloadId);
    }

    @Override
    public synchronized void removeInfo(final int id) {
        // Drops only the chunk list; the info and the segment map for this id remain.
        this.chunkLists.remove(id);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public synchronized void addChunk(DownloadChunk downloadChunk) {
        // Chunks are grouped by their own id. The list is created on first use, and there is no
        // duplicate check, so adding the same chunk twice stores it twice.
        int downloadId = downloadChunk.getId();

        List<DownloadChunk> chunkList = this.chunkLists.get(downloadId);

        if (chunkList == null) {
            chunkList = new ArrayList<>();
            this.chunkLists.put(downloadId, chunkList);
        }

        chunkList.add(downloadChunk);
    }

    @Override
    public synchronized void updateChunkOffset(final int downloadId, final int chunkIndex, final long offset) {
        // Only the first chunk with a matching index is updated; with no list or no match nothing
        // changes.
        List<DownloadChunk> chunkList = this.getChunkList(downloadId);
        if (chunkList != null) {
            for (DownloadChunk chunk : chunkList) {
                if (chunk == null || chunk.getChunkIndex() != chunkIndex) {
                    continue;
                }
                chunk.setCurrentOffset(offset);
                break;
            }
        }
    }

    @Override
    public synchronized void updateSubChunkOffset(final int downloadId, final int chunkIndex, final int parentChunkIndex, final long offset) {
        List<DownloadChunk> chunkList = this.getChunkList(downloadId);

        if (chunkList != null) {
            // Only the first matching parent is searched for the child chunk.
            for (DownloadChunk parentChunk : chunkList) {
                // A parent whose index matches but has no children is skipped, so the search goes
                // on to a later parent with the same index.
                if (parentChunk == null || parentChunk.getChunkIndex() != parentChunkIndex || !parentChunk.hasChildChunks()) {
                    continue;
                }

                final List<DownloadChunk> childChunks = parentChunk.getChildChunks();

                if (childChunks != null) {
                    for (DownloadChunk childChunk : childChunks) {
                        if (childChunk == null || childChunk.getChunkIndex() != chunkIndex) {
                            continue;
                        }
                        childChunk.setCurrentOffset(offset);
                        break;
                    }
                }
                // Stops after the first parent that has children, even if none of its children
                // matched; for example, with parents 0 (children 1, 2) and 0 (child 3), child 3 is
                // never reached.
                break;
            }
        }
    }

    @Override
    public synchronized DownloadInfo getDownloadInfoByIdAndChunk(final int downloadId, final int chunkCount) {
        DownloadInfo downloadInfo = this.getInfoForTask(downloadId);
        if (downloadInfo != null) {
            // Overwrites the chunk count on the cached info and returns it, or null when no info
            // is stored.
            downloadInfo.setChunkCount(chunkCount);
        }
        return downloadInfo;
    }

    /**
     * Chunk events and chunk updates are accepted and ignored; the cache keeps only what addChunk
     * and the update methods write.
     */
    @Override
    public void handleChunkEvent(final int event, final int arg1, final int n, final int chunkCount) {
    }

    @Override
    public void onChunksUpdated(final int id, final List<DownloadChunk> list) {
    }

    @Override
    public void onChunkUpdated(final DownloadChunk downloadChunk) {
    }

    @Override
    public synchronized boolean putDownloadInfo(DownloadInfo downloadInfo) {
        // A null info is not stored but still reports true.
        if (downloadInfo == null) {
            return true;
        }

        // True means an info with this id was already cached and is now replaced; false means a
        // new entry.
        boolean result = this.downloadInfos.get(downloadInfo.getId()) != null;

        this.downloadInfos.put(downloadInfo.getId(), downloadInfo);

        return result;
    }

    @Override
    public synchronized boolean isIdle(int downloadId) {
        // Returns true whether or not an info existed for the id.
        this.downloadInfos.remove(downloadId);
        return true;
    }

    @Override
    public boolean isDownloading(int downloadId) {
        // Each of the three removals takes the lock on its own, so another thread can see the id
        // half-removed between calls.
        this.isIdle(downloadId);

        this.removeInfo(downloadId);

        this.removeTask(downloadId);

        return true;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public synchronized void clearAll() {
        // Segment maps are not cleared here; removeTask removes them one id at a time.
        this.downloadInfos.clear();
        this.chunkLists.clear();
    }

    @Override
    public DownloadInfo updateInfoOnStart(int id, long size, String etag, String downloadTempPath) {
        DownloadInfo info = getInfoForTask(id);

        if (info != null) {
            info.setTotalBytes(size);
            info.setETag(etag);

            // An existing temp path is kept; the new one is written only when none is set and the
            // new one is non-empty.
            if (TextUtils.isEmpty(info.getTempPath()) && !TextUtils.isEmpty(downloadTempPath)) {
                info.setTempPath(downloadTempPath);
            }

            info.setStatus(3);
        }

        return info;
    }

    @Override
    public DownloadInfo getDownloadInfoByIdAndOffset(int downloadId, long offset) {
        // Example: an info with status 1 has its offset set and becomes status 4, while one with
        // status -3 keeps -3 and only has its offset updated.
        DownloadInfo info = getInfoForTask(downloadId);

        if (info != null) {
            info.setCurBytes(offset, false);

            // Statuses -3, -2, -4 and any that DownloadStatus counts as successful or failed
            // survive an offset update. Every other status becomes 4.
            if (info.getStatus() != -3 &&
                    info.getStatus() != -2 &&
                    !DownloadStatus.isSuccessful(info.getStatus()) &&
                    !DownloadStatus.isFailed(info.getStatus()) &&
                    info.getStatus() != -4) {
                info.setStatus(4);
            }
        }

        return info;
    }

    @Override
    public DownloadInfo markInfoRetry(int downloadId, long offset) {
        // Records the offset, sets status -1 and clears the first-download flag.
        DownloadInfo info = getInfoForTask(downloadId);

        if (info != null) {
            info.setCurBytes(offset, false);
            info.setStatus(-1);
            info.setFirstDownload(false);
        }

        return info;
    }

    @Override
    public DownloadInfo getInfoByStatus(int downloadId) {
        // Sets status 5 and clears the first-download flag without touching the offset.
        DownloadInfo info = getInfoForTask(downloadId);

        if (info != null) {
            info.setStatus(5);
            info.setFirstDownload(false);
        }

        return info;
    }

    @Override
    public DownloadInfo getInfoByOffset(int downloadId, long offset) {
        // Sets the offset and status -3 and clears both the first-download and first-success
        // flags.
        DownloadInfo info = getInfoForTask(downloadId);

        if (info != null) {
            info.setCurBytes(offset, false);
            info.setStatus(-3);
            info.setFirstDownload(false);
            info.setFirstSuccess(false);
        }

        return info;
    }

    @Override
    public DownloadInfo getInfoByRange(int downloadId, long offset) {
        // Sets the offset and status -2 and leaves the flags as they are.
        DownloadInfo info = getInfoForTask(downloadId);

        if (info != null) {
            info.setCurBytes(offset, false);
            info.setStatus(-2);
        }

        return info;
    }

    @Override
    public DownloadInfo getInfoByGroup(int downloadId) {
        DownloadInfo info = getInfoForTask(downloadId);

        if (info != null) {
            info.setStatus(1);
        }

        return info;
    }

    @Override
    public DownloadInfo getInfoByPriority(int downloadId) {
        DownloadInfo info = getInfoForTask(downloadId);

        if (info != null) {
            info.setStatus(-7);
        }

        return info;
    }

    @Override
    public void restoreDownloadInfo(DownloadInfo info) {
        // Same as putDownloadInfo, but its replace-or-new result is dropped.
        putDownloadInfo(info);
    }

    @Override
    public synchronized void restoreChunks(int downloadId, List<DownloadChunk> chunks) {
        // A null list leaves the existing chunks unchanged; any other list fully replaces them.
        if (chunks == null) {
            return;
        }

        removeInfo(downloadId);

        for (DownloadChunk chunk : chunks) {
            if (chunk == null) {
                continue;
            }

            // Example: one parent with two children becomes three entries in the flat list, parent
            // first and then its children in order.
            addChunk(chunk);

            if (chunk.hasChildChunks()) {
                List<DownloadChunk> subChunks = chunk.getChildChunks();

                for (DownloadChunk subChunk : subChunks) {
                    addChunk(subChunk);
                }
            }
        }
    }

    @Override
    public synchronized List<Segment> getChunks(int downloadId) {
        // Returns null for a missing or empty map; otherwise a new list of the map's values in the
        // map's own iteration order.
        Map<Long, Segment> segmentMap = segmentMaps.get(downloadId);

        if (segmentMap == null || segmentMap.isEmpty()) {
            return null;
        }

        return new ArrayList<>(segmentMap.values());
    }

    @Override
    public synchronized Map<Long, Segment> getChunkMap(int downloadId) {
        // Returns the stored map itself, not a copy.
        return segmentMaps.get(downloadId);
    }

    @Override
    public synchronized boolean putSegmentMap(int downloadId, Map<Long, Segment> map) {
        // Replaces any earlier map for the id and always returns false.
        segmentMaps.put(downloadId, map);

        return false;
    }

    @Override
    public synchronized void removeTask(int downloadId) {
        // Drops only the segment map; the info and the chunk list for this id remain.
        segmentMaps.remove(downloadId);
    }
}
