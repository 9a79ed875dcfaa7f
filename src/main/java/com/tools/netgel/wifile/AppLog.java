/*
 * Logs each tagged message twice: at info level to the Android log, then as a timestamped line
 * appended to WiFile.log on external storage, and a failed file write is dropped.
 */
package com.tools.netgel.wifile;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to Android's log and appends the same line to the log file in the folder that
 * MainActivity creates under the external storage.
 */
class AppLog {

    static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so Log.i always gets a string.
        Log.i(tag, String.valueOf(message));
        // SettingsDatabase.logPath is appended to the storage path with no separator added.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + SettingsDatabase.logPath, "WiFile.log");
        // Each call opens the file in append mode and closes it through try-with-resources, so the
        // line is flushed before log returns. For example, tag "Server" and message "started" give
        // the timestamp, a space, "Server started" and a newline.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + tag + " " + message + "\n");
        } catch (IOException e) {
            // The folder does not exist yet, or the storage is not writable: Android's log has it.
        }
    }
}
