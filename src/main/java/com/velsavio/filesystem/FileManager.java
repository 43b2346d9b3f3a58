/*
 * Opens a read-only descriptor for a game file, either from the APK's assets or from the app's
 * private files folder. The storage type picks the source, and any other value throws
 * IllegalArgumentException.
 */
package com.velsavio.filesystem;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.velsavio.framework.Velsavio;

import java.io.File;
import java.io.IOException;

public class FileManager {
    public static final int STORAGE_ASSETS = 0;
    public static final int STORAGE_FILES = 1;

    /**
     * Opens a file from the APK's assets (0) or the app's files folder (1).
     */
    public static AssetFileDescriptor getAssetFileDescriptor(int storageType, String relativePath) throws IOException {
        // Velsavio's activity is set by cocojava.onCreate and cleared in onDestroy, so this must
        // run while the game activity exists.
        Activity activity = Velsavio.getActivity();
        switch (storageType) {
            case STORAGE_ASSETS:
                // AssetManager.openFd only works for assets stored uncompressed in the APK.
                return activity.getAssets().openFd(relativePath);
            case STORAGE_FILES:
                File file = new File(activity.getFilesDir(), relativePath);
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                // The descriptor spans the whole file from offset 0 to its current length, so a
                // 4-byte file gives the range 0 to 4.
                return new AssetFileDescriptor(descriptor, 0, file.length());
            default:
                throw new IllegalArgumentException("Unknown storage type " + storageType);
        }
    }
}
