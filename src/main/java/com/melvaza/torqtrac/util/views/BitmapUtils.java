package com.melvaza.torqtrac.util.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    public static File saveToFileInScreenshotsDirectory(Context context, Bitmap bitmap, String filename) {
        File pictureFile = null;

        OutputStream out = null;
        try {
            // Make screenshots directory if not exists
            File screenshotsDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + context.getPackageName());
            // The .nomedia marker is created only when the directory is new. It keeps the
            // screenshots out of media scans.
            if (!screenshotsDirectory.exists()) {
                screenshotsDirectory.mkdirs();
                File noMedia = new File(screenshotsDirectory, ".nomedia");
                if (!noMedia.exists())
                    noMedia.createNewFile();
            }

            // Save screenshot
            pictureFile = new File(screenshotsDirectory, filename);
            pictureFile.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(pictureFile));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is removed, so callers checking exists() see that nothing was saved.
            if (pictureFile != null)
                pictureFile.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) { /* ignore */ }
            }
        }
        // Null only if an IOException occurs before the file object is made. After that the file
        // is returned, and it does not exist when writing failed.
        return pictureFile;
    }
}
