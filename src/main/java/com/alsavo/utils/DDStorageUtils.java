package com.alsavo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DDStorageUtils {

    /** The image cache folder, ending with a separator. */
    public static String getImgCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        // The result is ignored, since mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        // The trailing separator lets a file name be appended directly, as the cache lookups do.
        return dir.getPath() + File.separator;
    }

    /** The cache folder, ending with a separator. */
    public static String getCacheDirectoryPath(Context context) {
        return context.getCacheDir().getPath() + File.separator;
    }

    /**
     * A file for a saved picture in the pictures folder of the storage card, made empty when
     * create is set and it does not exist yet; null when there is no storage card.
     */
    public static File getPicSaveFile(boolean create, String fileName) {
        // Null when no storage card is mounted, so callers must check before writing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "alsavo");
        dir.mkdirs();
        File file = new File(dir, fileName);
        // Without create, the file may not exist; the caller gets only its path.
        if (create && !file.exists()) {
            try {
                // A file that appears in the meantime is still returned.
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }
}
