/*
 * Writes byte pieces for each request id on a dedicated HandlerThread, so callers never block on
 * disk or MediaStore work. The file flow (openFile, writePiece, writeLastPiece) streams pieces
 * straight into a file whose path is the given name. The stream flow (openStream,
 * writeStreamPiece, writeLastStreamPiece) collects pieces in memory and, on the last piece, writes
 * them either to an explicit path or as a JPEG entry under DCIM through MediaStore. The messagers
 * map links each request id to its FileHandler from open until the last piece. Calls for one id
 * must run in the order open, pieces, last piece, because the looper handles messages in FIFO
 * order.
 */
package com.gardalor.WebRTCModule;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件保存工具
 */
public class MediaSaver {

    private static final String TAG = "MediaSaver";

    /**
     * Used only by the stream flow's final step, to get the ContentResolver for the MediaStore
     * insert.
     */
    private final Context context;

    public MediaSaver(Context context) {
        this.context = context;
    }

    /**
     * Maps request id to its handler; an entry is added by an open call and removed by the
     * matching last-piece call. Opening an id that is already present replaces the entry in the
     * map.
     */
    Map<String, FileHandler> messagers = new HashMap<>();

    /**
     * Starts one HandlerThread per request, named after the request id, and queues message 0,
     * which creates the file on that thread. Later pieces for the same id run after it in order on
     * that looper. The thread's looper is quit when the final piece is handled.
     */
    public void openFile(String requestid, String fileName) {
        //开启子线程处理写文件的操作
        HandlerThread handlerThread = new HandlerThread(requestid);
        handlerThread.start();
        FileHandler fileHandler = new FileHandler(requestid, fileName, handlerThread.getLooper());
        messagers.put(requestid, fileHandler);
        if (requestid == null || messagers.get(requestid) == null) {
            return;
        }
        // Message 0 is the first one queued on this looper, so file creation always runs before
        // any piece sent afterwards for this id.
        messagers.get(requestid).sendEmptyMessage(0);
        Log.i(TAG, "init openFile end");
    }

    /**
     * Queues message 1 carrying the caller's array itself, without a copy. The caller must not
     * change the array until the handler thread has written it. Ids with no open handler are
     * logged and dropped.
     */
    public void writePiece(String requestid, byte[] data) {
        if (requestid != null) {
            FileHandler fileHandler = messagers.get(requestid);
            if (fileHandler == null) {
                Log.w(TAG, "写内容帧时 fileHandler 为空, id = " + requestid);
                return;
            }
            messagers.get(requestid).obtainMessage(1, data).sendToTarget();
            Log.i(TAG, "init writePiece end ");
        }
    }

    public void writeLastPiece(String requestid, byte[] data) {
        if (requestid != null) {
            FileHandler fileHandler = messagers.get(requestid);
            if (fileHandler == null) {
                Log.w(TAG, "写尾帧时 fileHandler 为空, id = " + requestid);
                return;
            }
            // The message is queued before the entry is removed, so this last piece is still
            // handled. Any later call with the same id finds no handler and is only logged.
            messagers.get(requestid).obtainMessage(2, data).sendToTarget();
            messagers.remove(requestid);
            Log.i(TAG, "init writeLastPiece end ");
        }
    }

    //开启存储图片信息
    public void openStream(String mrequestid, String name, String relativePath, String path) {
        //开启子线程处理写文件的操作
        HandlerThread handlerThread = new HandlerThread(mrequestid);
        handlerThread.start();
        // Here mPath selects the target: non-null writes a standalone file at that path, and null
        // inserts into MediaStore under DCIM plus relativePath.
        FileHandler fileHandler = new FileHandler(mrequestid, name, relativePath, path, handlerThread.getLooper());
        messagers.put(mrequestid, fileHandler);
        if (mrequestid != null && messagers.get(mrequestid) != null) {
            // Message 10 creates the in-memory buffer that messages 11 and 12 append to.
            messagers.get(mrequestid).sendEmptyMessage(10);
            Log.i(TAG, "init openStream end");
        }
    }

    //写入图片片段
    public void writeStreamPiece(String requestid, byte[] data) {
        if (requestid != null) {
            // Message 11 appends to the buffer. It relies on message 10 having run first, which
            // the looper's FIFO order provides when openStream was called first.
            messagers.get(requestid).obtainMessage(11, data).sendToTarget();
        }
    }

    public void writeLastStreamPiece(String requestid, byte[] data) {
        if (requestid != null) {
            messagers.get(requestid).obtainMessage(12, data).sendToTarget();
            // Removing the entry right after queuing message 12 means the id can be opened again
            // with a fresh thread and buffer.
            messagers.remove(requestid);
            Log.i(TAG, "init writeLastStreamPiece end ");
        }
    }

    /**
     * @description 文件写入handler
     */
    class FileHandler extends Handler {

        /**
         * The file flow passes null for relativePath and path, since cases 0 to 2 read only name.
         */
        FileHandler(String requestid, String name, String relativePath, String path,
                    Looper looper) {
            super(looper);
            this.mrequestid = requestid;
            this.name = name;
            this.mRelativePath = relativePath;
            this.mPath = path;
        }

        public FileHandler(String requestid, String name, Looper looper) {
            this(requestid, name, null, null, looper);
        }

        /**
         * These fields are set on the caller's thread and read on the looper thread; volatile
         * makes the constructor's writes visible there.
         */
        volatile String mrequestid;
        volatile String name;
        volatile String mRelativePath; //DCIM下的相对目录
        volatile String mPath; //不为空时直接按此路径单独创建文件
        /**
         * Holds a FileOutputStream after message 0 or a ByteArrayOutputStream after message 10. It
         * stays null until one of those has run. Only this handler's looper thread creates and
         * writes it.
         */
        OutputStream outputStream;

        //打印当前对象
        @Override
        public String toString() {
            return "FileHandler{" +
                    "mrequestid='" + mrequestid + '\'' +
                    ", name='" + name + '\'' +
                    ", mRelativePath='" + mRelativePath + '\'' +
                    ", mPath='" + mPath + '\'' +
                    ", outputStream=" + outputStream +
                    '}';
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 to 2 serve the file flow and 10 to 12 the stream flow; any other code falls
            // through and does nothing.
            switch (msg.what) {
                case 0: //创建文件
                    // In the file flow, name is the full file path. An existing file is deleted
                    // and recreated so the pieces start from an empty file.
                    File file = new File(name);
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        file.createNewFile();
                        Log.i(TAG, "openFile " + name);
                        // If creation failed, outputStream stays null, and cases 1 and 2 skip
                        // their pieces.
                        outputStream = new FileOutputStream(file);
                        Log.i(TAG, "fileStream hash " + name + " " + outputStream.hashCode());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1: //写入内容帧
                    if (outputStream == null)
                        return;
                    byte[] data = (byte[]) msg.obj;
                    try {
                        outputStream.write(data);
                    } catch (IOException e) {
                        Log.i(TAG, "writePiece fail");
                        e.printStackTrace();
                    } finally {
                        try {
                            // The flush runs in finally even after a failed write, so each piece
                            // that did get through reaches the file before the next message.
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 2: //写入尾帧
                    // Quitting first means the thread ends once this message returns, even on the
                    // early return below. Looper.quit discards any messages still queued behind
                    // this last piece.
                    getLooper().quit();
                    if (outputStream == null)
                        return;
                    byte[] data2 = (byte[]) msg.obj;
                    try {
                        outputStream.write(data2);
                    } catch (IOException e) {
                        Log.i(TAG, "writePiece fail");
                        e.printStackTrace();
                    } finally {
                        try {
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 10: //开启图片写入
                    // The whole image is kept in memory until the last piece, so its size is
                    // limited by the heap.
                    outputStream = new ByteArrayOutputStream();
                    Log.i(TAG, "fileStream hash " + name + " " + outputStream.hashCode());
                    break;

                case 11: //写入图片内容帧
                    byte[] data3 = (byte[]) msg.obj;
                    try {
                        outputStream.write(data3);
                    } catch (IOException e) {
                        Log.i(TAG, "writePiece fail");
                        e.printStackTrace();
                    } finally {
                        try {
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 12: //写入图片尾帧
                    // As in case 2, the looper is told to quit before the final write, so the
                    // thread stops after this message.
                    getLooper().quit();

                    if (outputStream == null)
                        return;

                    byte[] data4 = (byte[]) msg.obj;
                    try {
                        outputStream.write(data4);
                    } catch (IOException e) {
                        Log.i(TAG, "writePiece fail");
                        e.printStackTrace();
                    } finally {
                        try {
                            //刷新缓冲区数据
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Closing a ByteArrayOutputStream has no effect on its contents, so
                        // toByteArray and writeTo below still see every piece.
                        try {
                            //关闭流释放资源
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    //按指定路径创建文件
                    if (mPath != null) {
                        if (outputStream instanceof ByteArrayOutputStream) {
                            saveByPath((ByteArrayOutputStream) outputStream);
                        } else {
                            Log.e(TAG, "outputStream is not ByteArrayOutputStream");
                        }
                        return;
                    }
                    // The display name is the name without an added extension, and the MIME type
                    // is fixed to JPEG whatever the bytes are.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    String realDir;
                    //判断相对目录对应的文件夹为DCIM有无下级目录
                    if (mRelativePath != null) {
                        // For example, with mRelativePath "Camera" this gives "DCIM/Camera", and
                        // with null it gives just "DCIM".
                        realDir = Environment.DIRECTORY_DCIM + File.separator + mRelativePath;
                    } else {
                        realDir = Environment.DIRECTORY_DCIM;
                    }
                    // From Android Q the MediaStore entry uses RELATIVE_PATH. Older versions take
                    // an absolute DATA path instead, such as external storage + "/DCIM/Camera/" +
                    // name + ".jpeg".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, realDir);
                    } else {
                        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + realDir
                                + File.separator + name + ".jpeg";
                        Log.i(TAG, "addVideoToAlbum targetPath: " + path);
                        values.put(MediaStore.Images.Media.DATA, path);
                    }
                    //添加媒体
                    ContentResolver localContentResolver = context.getContentResolver();
                    // The insert may return null. In that case nothing is copied, but the input
                    // stream is still closed below.
                    Uri insertUri = localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    //保存图片
                    try {
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(((ByteArrayOutputStream) outputStream).toByteArray());
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        if (insertUri != null) {
                            OutputStream os = localContentResolver.openOutputStream(insertUri);
                            if (os != null) {
                                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os);
                                // Copies in 1024-byte chunks until read returns -1. For example,
                                // 2500 buffered bytes are written as 1024, 1024 and 452, and then
                                // the loop ends.
                                byte[] buffer = new byte[1024];
                                int n = bufferedInputStream.read(buffer);
                                while (n >= 0) {
                                    bufferedOutputStream.write(buffer, 0, n);
                                    bufferedOutputStream.flush();
                                    n = bufferedInputStream.read(buffer);
                                }
                                // Closing the buffered wrapper also closes the resolver's stream,
                                // which completes the write to the MediaStore entry.
                                bufferedOutputStream.close();
                            }
                        }
                        bufferedInputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * Replaces the file at mPath with the buffered bytes. It returns early if an existing file
         * cannot be deleted or if creating the file throws. A false result from createNewFile is
         * only logged, and the write is still attempted.
         */
        private void saveByPath(ByteArrayOutputStream outputStream) {
            if (outputStream == null) {
                Log.e(TAG, "outputStream is null");
                return;
            }
            if (mPath == null) {
                Log.e(TAG, "mPath is null");
                return;
            }

            File file = new File(mPath);
            if (file.exists()) {
                boolean delete = file.delete();
                if (!delete) {
                    Log.e(TAG, mPath + " 删除失败");
                    return;
                }
                Log.i(TAG, mPath + " 已删除");
            }
            try {
                boolean createNewFile = file.createNewFile();
                if (createNewFile) {
                    Log.i(TAG, mPath + " 已创建");
                } else {
                    Log.e(TAG, mPath + " 创建失败");
                }
            } catch (IOException e) {
                Log.e(TAG, mPath + " 创建异常");
                e.printStackTrace();
                return;
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // The whole buffer is written to the file in one call, with no extra copy.
                outputStream.writeTo(fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The file stream is closed in every case where it was opened, including when
                // writeTo throws.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
