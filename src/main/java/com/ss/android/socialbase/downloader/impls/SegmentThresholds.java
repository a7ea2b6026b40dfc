/*
 * Parses a comma-separated list of longs once at construction and returns the entry for a 1-based
 * chunk index, clamped into the list. Example with "10,20,30": chunk 0 or 1 gives 10, chunk 2
 * gives 20, chunk 5 gives 30. An empty or unparsable list makes every lookup return 0.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.SegmentOffsetProvider;

public class SegmentThresholds implements SegmentOffsetProvider {
    private final long[] offsets;

    public SegmentThresholds(String csv) {
        this.offsets = parseOffsets(csv);
    }

    @Override
    public long getSegmentOffset(int chunkIndex, int req) {
        if (this.offsets != null && this.offsets.length > 0) {
            int index = chunkIndex - 1;
            if (index < 0) {
                index = 0;
            }

            if (index > this.offsets.length - 1) {
                index = this.offsets.length - 1;
            }

            return this.offsets[index];
        }
        return 0L;
    }

    /**
     * Any part Long.parseLong rejects, such as " 20" with a space, discards the whole list as
     * null. String.split drops trailing empty parts, so "10,20," yields two offsets and "," yields
     * none.
     */
    private long[] parseOffsets(String csv) {
        if (TextUtils.isEmpty(csv)) {
            return null;
        }

        try {
            String[] parts = csv.split(",");
            if (parts.length == 0) {
                return null;
            }

            long[] result = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = Long.parseLong(parts[i]);
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
