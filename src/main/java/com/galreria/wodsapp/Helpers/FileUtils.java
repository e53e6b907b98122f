package com.galreria.wodsapp.Helpers;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * File helpers for picked and cropped images.
 */
public class FileUtils {

    /**
     * The File behind a file:// Uri, such as uCrop's output. Other schemes give null.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri != null && "file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }
}
