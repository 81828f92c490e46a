/*
 * Resolves a relative path under the app's external files directory into an absolute path string.
 */
package com.meizu.advertise.landing;

import android.content.Context;

import java.io.File;

public class ExternalFileUtil {

    public static String getExternalFilePath(Context context, String path) {
        return buildExternalFilePath(context, path);
    }

    private static String buildExternalFilePath(Context context, String path) {
        // A null type argument selects the root of the app-specific external files directory.
        File file = new File(context.getExternalFilesDir(null), path);
        return file.getAbsolutePath();
    }
}
