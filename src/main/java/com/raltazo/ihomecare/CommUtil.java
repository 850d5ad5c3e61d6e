package com.raltazo.ihomecare;

import android.graphics.Bitmap;
import android.os.Environment;

import com.veltaFen.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

public class CommUtil {
    private static final String TAG = "CommUtil";

    /**
     * The folder dirName under the shared DCIM folder, ending with a separator.
     */
    public static String getDirPath(String dirName) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The trailing separator lets callers append a file name directly: getDirPath("snap") +
        // "a.png".
        return new File(dcim, dirName).getAbsolutePath() + File.separator;
    }

    /**
     * Writes bitmap as PNG to filePath, creating dirPath first; false when nothing was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dirPath, String filePath) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(dirPath);
        // exists is checked first because mkdirs returns false when the folder is already there.
        // Only dirPath is created, not the parent of filePath.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // PNG is lossless, so the quality value is ignored.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.e(TAG, "saveBitmap " + filePath + ": " + e.getMessage());
            return false;
        }
    }
}
