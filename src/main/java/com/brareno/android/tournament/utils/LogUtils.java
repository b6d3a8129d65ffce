package com.brareno.android.tournament.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtils {

    /**
     * Writes the text to a fixed "usacup/dump" folder in the app's private storage, replacing any
     * file of the same name. Every failure is logged and swallowed, so callers never learn whether
     * the write happened.
     */
    public static void writeDumpFile(Context context, String filename, String dumpText) {
        Log.i("LogUtils", "Logging into " + filename);
        try {
            File dir = new File (context.getFilesDir().getAbsolutePath() + "/usacup/dump");
            dir.mkdirs();
            File file = new File(dir, filename);
            try (FileOutputStream f = new FileOutputStream(file)) {
                // getBytes() uses the platform default charset.
                f.write(dumpText.getBytes());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
