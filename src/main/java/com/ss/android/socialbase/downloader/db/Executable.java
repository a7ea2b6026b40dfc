/*
 * Defines a single no-argument action that implementers run through execute.
 */
package com.ss.android.socialbase.downloader.db;

public interface Executable {
    void execute();
}
