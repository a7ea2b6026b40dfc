/*
 * Writes downloaded bytes to a local file through a buffered stream layered over a
 * RandomAccessFile, with both sharing one file descriptor. Callers position writes with seekTo and
 * size the file with truncate. Bytes still in the buffer reach the file only when flushed, at the
 * file position current at that moment. sync then forces flushed data to the device.
 */
package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.ipc.DownloadOptions;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadFileWriter implements Closeable {
    private RandomAccessFile randomAccessFile;
    private BufferedOutputStream bufferedOutput;
    private FileDescriptor fileDescriptor;

    public DownloadFileWriter(File file, int bufferSize) throws BaseException {
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            fileDescriptor = randomAccessFile.getFD();
            // Worked numbers: 4096 becomes 8192, 65536 stays 65536, 200000 becomes 131072; zero or
            // a negative size skips this branch and uses BufferedOutputStream's default size.
            if (bufferSize > 0) {
                // Clamp the buffer size to the range 8 KB .. 128 KB
                int actualBufferSize = 1024 * 128;
                if (bufferSize < 1024 * 8) {
                    actualBufferSize = 1024 * 8;
                } else if (bufferSize <= 1024 * 128) {
                    actualBufferSize = bufferSize;
                }
                // The FileOutputStream wraps the same descriptor as randomAccessFile, so they
                // share one file offset: flush before seekTo, or the buffered bytes are written at
                // the new position.
                bufferedOutput = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()), actualBufferSize);
            } else {
                bufferedOutput = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()));
            }
        } catch (IOException e) {
            throw new BaseException(1039, e);
        }
    }

    public void writeBytes(byte[] data, int offset, int count) throws IOException {
        bufferedOutput.write(data, offset, count);
    }

    /**
     * Flush must come before sync; in the reverse order the bytes still held in the buffer would
     * not be forced to the device.
     */
    public void flushAndSync() throws IOException {
        if (bufferedOutput != null) {
            bufferedOutput.flush();
        }
        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    public void flush() throws IOException {
        if (bufferedOutput != null) {
            bufferedOutput.flush();
        }
    }

    public void sync() throws IOException {
        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    @Override
    public void close() throws IOException {
        // Both objects are handed to closeAll together; the buffered stream and the
        // RandomAccessFile share the descriptor, so the file is unusable afterwards through
        // either.
        DownloadOptions.closeAll(randomAccessFile, bufferedOutput);
    }

    public void seekTo(long position) throws IOException {
        randomAccessFile.seek(position);
    }

    public void truncate(long length) throws IOException {
        randomAccessFile.setLength(length);
    }
}
