/*
 * Gives a named folder under the app's files folder, creating it when needed.
 */
package com.belravel.common.android.util;

import android.content.Context;

import java.io.File;

/** Folders under the app's private files folder. */
public class FileSystemUtils
{
    /** The folder, made if it is missing. */
    public static File getApplicationFileDirectory(Context context, String directory)
    {
        File dir = new File(context.getFilesDir(), directory);
        // When mkdirs fails, the error is logged and the File is still returned, so the folder may
        // not exist.
        if (!dir.isDirectory() && !dir.mkdirs())
            DLog.e("Could not make " + dir);
        return dir;
    }
}
