/*
 * The host's media scanner, for the start command and the tests: Robolectric's own only records
 * the paths it is given and never answers. This one answers each scan on the caller's thread, as
 * the device's scanner does once it has indexed the file: with a content uri of the media store
 * for a file that exists, and null for one that doesn't.
 */
package com.velvelin.fbvideofetch.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerHost {

    private static int lastId;

    /**
     * Context and mimeTypes are ignored here, while Android's scanner uses given MIME types in
     * place of the type it reads from the file's extension.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                callback.onScanCompleted(path, new File(path).exists()
                        ? Uri.parse("content://media/external/file/" + ++lastId) : null);
            }
        }
    }
}
