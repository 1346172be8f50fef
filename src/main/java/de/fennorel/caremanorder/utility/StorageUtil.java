package de.fennorel.caremanorder.utility;

import android.os.Environment;

import java.io.File;

/**
 * The one folder where MainActivity stores the photos taken for an order, and its clean-up after a
 * successful upload.
 */
public class StorageUtil {

    public static File getMediaFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "CareManOrder");
        // The folder is created on every call if it is missing; the result of mkdirs is not
        // checked.
        folder.mkdirs();
        return folder;
    }

    public static void DeleteMediaFiles() {
        // listFiles gives null when the folder cannot be listed. Every file in the folder is
        // deleted, not only those of one order.
        File[] files = getMediaFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
