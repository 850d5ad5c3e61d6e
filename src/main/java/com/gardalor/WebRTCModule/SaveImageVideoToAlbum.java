/*
 * Saves images and video files into the device's DCIM gallery and checks free external storage.
 * Each public save method branches on the Android version. From Android Q up, it inserts a pending
 * MediaStore row, streams the data into the row's uri, then clears the pending flag. On older
 * versions, it writes a file under DCIM directly and asks the media scanner to index it. The two
 * ContentValues builders supply the MediaStore columns for the Q-and-later paths.
 */
package com.gardalor.WebRTCModule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class SaveImageVideoToAlbum {

    private static String TAG = "SaveImageVideoToAlbum ";

    /**
     * Returns true when free space on the external storage volume is below minRequiredSpace bytes.
     * The result is true for "full", not for "enough space".
     */
    public static boolean isStorageFull(long minRequiredSpace) {
        // 获取外部存储信息
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 获取可用块数和每个块的大小（以字节为单位）
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
        // give 4,096,000 bytes; with minRequiredSpace 5,000,000 the method returns true.
        long blockSize = stat.getBlockSizeLong();

        // 计算可用空间
        long availableSpace = availableBlocks * blockSize;
        Log.d(TAG, "availableSpace: "+availableSpace+"blockSize："+blockSize+"minRequiredSpace :"+minRequiredSpace);
        // 检查是否有足够的可用空间
        return availableSpace < minRequiredSpace;
    }


    /**
     * A null bitmap returns false before any storage is touched. picName becomes the folder under
     * DCIM on both paths.
     */
    public static boolean saveBitmapToAlbum(final Context context, final Bitmap bmp, final String picName) {

        if (bmp == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveBitmapToAlbumBeforeQ(context, bmp, picName);
        }
        else {
            return saveBitmapToAlbumAfterQ(context, bmp, picName);
        }
    }


    private static boolean saveBitmapToAlbumAfterQ(final Context context, final Bitmap bmp, final String picName) {

        // Falls back to internal media storage when external storage is not mounted.
        Uri contentUri;
        // 根据当前外部存储的状态对Uri进行赋值
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 外部存储设备状态正常，使用EXTERNAL_CONTENT_URI
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            // 外部存储设备状态异常，使用INTERNAL_CONTENT_URI
            contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        // The row is inserted with IS_PENDING set to 1, so it stays hidden from other apps until
        // the data is written and the flag is cleared below.
        ContentValues values =  getImageContentValues(context, picName);

        ContentResolver resolver = context.getContentResolver();
        Uri insertedUri = resolver.insert(contentUri, values);

        if (insertedUri == null) {
            return false;
        }

        OutputStream os = null;
        try {
            os = resolver.openOutputStream(insertedUri);
            // Quality 50 JPEG. This path reports true whenever no exception is thrown; the boolean
            // from compress is not checked.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, os);
            // Clearing first makes the update change only IS_PENDING instead of rewriting every
            // column set at insert time.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(insertedUri, values, null, null);
        } catch (Exception e) {
            // Removes the half-written row so a failed save leaves no pending entry behind.
            resolver.delete(insertedUri, null, null);
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private static boolean saveBitmapToAlbumBeforeQ(final Context context, final Bitmap bmp, final String picName) {

        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Builds a path such as DCIM/Shots/<millis>.jpg for picName "Shots", so each save gets a
        // fresh timestamped name.
        File file = new File(appDir, picName + File.separator + System.currentTimeMillis() + ".jpg");
        boolean suc = false;
        OutputStream fos = null;
        try {
            if (!file.exists()) {
                // Creates the picName folder under DCIM when it is missing; createNewFile then
                // makes the empty target.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            fos = new BufferedOutputStream(new FileOutputStream(file));
            suc = bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            // On this path the bitmap is recycled after saving, so the caller must not draw or
            // reuse it afterwards. The Q-and-later path leaves it intact.
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (IOException e) {
            suc = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 通知媒体数据库更新相册
        // 技术细节：当调用ScanFile时，扫描过程运行在另一个线程，然后方法会在扫描完成之前回来。
        // 如果当扫描一个文件时你需要这去访问这个文件，你可以通过提供一个MediaScannerConnection.OnScanCompletedListener。
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { "image/*" }, (s, uri) -> {
            Log.d(TAG, "saveImgToAlbum: " + s + " " + uri);
        });
        // The scan above runs even when writing failed, and it finishes asynchronously. The return
        // value reflects only the compress and write result.
        return suc;
    }


    /**
     * Only the Q-and-later image path uses these values; RELATIVE_PATH places the file in
     * DCIM/fileName. The display name is the current time in milliseconds plus .jpg, so callers
     * cannot choose the file name.
     */
    public static ContentValues getImageContentValues(Context context, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        String relativePath = Environment.DIRECTORY_DCIM + File.separator + fileName;
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        return values;
    }


    /**
     * Before Q, ".mp4" is appended to fileName to form the file name. From Q on, fileName is used
     * as-is for TITLE and DISPLAY_NAME, with MIME type video/mp4. picName is the folder under DCIM
     * in both cases.
     */
    public static boolean saveVideoToAlbum(final Context context, final File videoFile, final String picName, final String fileName) {
        Log.d(TAG, "saveVideoToAlbum() videoFile = [" + videoFile + "]");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveVideoToAlbumBeforeQ(context, videoFile, picName, fileName + ".mp4");
        } else {
            return saveVideoToAlbumAfterQ(context, videoFile, picName, fileName);
        }
    }

    private static boolean saveVideoToAlbumAfterQ(final Context context, final File videoFile, final String picName, final String fileName) {
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            // The values are built before the copy because SIZE is read from videoFile, which
            // copyFileAfterQ deletes afterwards.
            ContentValues localContentValues = getVideoContentValues(context, videoFile, System.currentTimeMillis(), picName, fileName);
            Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
            Log.i(TAG,"saveVideoToAlbumAfterQ uri"+ localUri);
            // If insert returned null, the stream or update calls below throw, and the catch
            // returns false.
            copyFileAfterQ(context,localContentResolver,videoFile,localUri);

            localContentValues.clear();
            localContentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(localUri, localContentValues, null, null);

            // Broadcasts a scan request for the new uri once the row is no longer pending.
            Intent migrationSuccess = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
            //保存完毕发送广播
            context.sendBroadcast(migrationSuccess);
            Log.i(TAG,"saveVideoToAlbumAfterQ");

            return true;
        } catch (Exception e) {
            Log.i(TAG,"error0"+ e);
            e.printStackTrace();
            return false;
        }
    }
    private static void copyFileAfterQ(Context context,ContentResolver contentResolver, File file, Uri uri) throws IOException {
        // Copies only when the app also targets Q or later. Otherwise the row is inserted but no
        // bytes are written, and the source file is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            OutputStream outputStream = contentResolver.openOutputStream(uri);
            Files.copy(file.toPath(),outputStream);
            outputStream.close();
            // After a successful copy the source file is removed, so the save acts as a move and
            // the caller's File no longer exists.
            file.delete();

        }
    }

    private static boolean saveVideoToAlbumBeforeQ(final Context context, final File videoFile, final String picName, final String fileName) {
        // Writes directly to DCIM/picName, creating the folder first if it does not exist yet.
        File FilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + picName);
        // Creates DCIM/picName if needed. The source file is kept on this path.
        FilePath.mkdirs();
        File targetFile = new File(FilePath, fileName);

        BufferedOutputStream out = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(videoFile);
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            byte[] bytes = new byte[1024];
            int i;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((i = in.read(bytes)) > 0) {
                out.write(bytes, 0, i);
            }
            // Scanning makes the copied file visible in the gallery; the callback only logs the
            // path and the resulting uri.
            MediaScannerConnection.scanFile(context, new String[] { targetFile.getAbsolutePath() }, new String[] { "video/*" }, (s, uri) -> {
                Log.d(TAG, "saveVideoToAlbum: " + s + " " + uri);
            });
            Log.i(TAG,"saveVideoToAlbumBeforeQ");

            return true;
        } catch (Exception e) {
            Log.i(TAG,"error1"+ e);
            e.printStackTrace();
            return false;
        } finally {
            // Closing out flushes any bytes still held in the buffered stream to targetFile.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * RELATIVE_PATH is set only on API 29 and later, where the column exists. The single time
     * value fills all three date columns, and SIZE is the source file's length.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time, String relativePath,String fileName) {
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH,Environment.DIRECTORY_DCIM+ File.separator + relativePath);
        }

        values.put(MediaStore.Video.Media.TITLE,fileName);
        values.put(MediaStore.Video.Media.DISPLAY_NAME,fileName);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE,"video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, Long.valueOf(time));
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, Long.valueOf(time));
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, Long.valueOf(time));
        values.put(MediaStore.Video.VideoColumns.SIZE, Long.valueOf(file.length()));
        return values;
    }


}
