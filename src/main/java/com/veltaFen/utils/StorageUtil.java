package com.veltaFen.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    /**
     * Free space of the external storage volume, in MB.
     */
    public static long getSDCardFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The product stays in long, so large volumes cannot overflow. For example, 10,000 blocks
        // of 4096 bytes are 40,960,000 bytes, which truncates to 39 MB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }
}
