/*
 * Appends one line per call, made of the time, the tag and the content, to log_record.txt in the
 * app's files directory, opening and closing the file each time.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the game's log lines in the file log_record.txt of the app's files.
 */
public class LogRecordUtils {
    public static void record(Context context, String tag, String content) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The true flag appends instead of overwriting; a failed open or write is only logged, so
        // callers never see the exception.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "log_record.txt"), true)) {
            writer.write(time + " " + tag + ": " + content + "\n");
        } catch (IOException e) {
            Log.e("LogRecordUtils", "cannot record " + tag, e);
        }
    }
}
