/*
 * Static helpers for files and directories. They cover size queries and human-readable formatting,
 * creating directories, saving a bitmap to the media store, and deleting files or whole trees.
 * deleteDirAsync hands the slow recursive delete to a BackgroundTask on the application's executor
 * handler, after swapping in a fresh empty directory so the path stays usable right away.
 */
package com.zaldetix.xy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.PDApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Stack;

public class FileHelper {

    public FileHelper(){}

    /**
     * 获取文件大小
     * 
     * @param f
     */
    public static long getFileSize(File f) throws IOException {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            // available() on a file stream reports the bytes left to read, which at the start is
            // the file size. A missing file gives 0.
            size = fis.available();
            fis.close();
        }
        return size;
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static String formatFileSize(long fileS) {
        // "#.00" always prints two decimals. Example: 1536 gives "1.50KB" and 500 gives "500.00B".
        // Zero is handled separately so that it prints as "0B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 创建文件夹
     * 
     * @param path
     */
    public static void makeDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. A failure is only logged, so callers must check
            // that the directory exists themselves.
            if (!dir.mkdirs()) {
                Log.e("PathManager", path + " mkdirs error");
            }
        }
    }
    
    /**
     * 保存图片
     * @param context
     * @param fileName
     * @param bmp
     * @return
     */
    public static boolean saveImage(Context context, String fileName, Bitmap bmp) {
        if (bmp == null || bmp.isRecycled() || TextUtils.isEmpty(fileName))
            return false;

        // The insert result is a content URI string. An empty result is treated as failure.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, fileName, " ");
        if (TextUtils.isEmpty(uri))
            return false;

        return true;
    }

    /**
     * 计算文件或者文件夹大小
     * 
     * @param mFile
     */
    public static long getDirSize(File mFile) throws IOException{
        long size = 0;
        /**
         * Stack堆栈
         */
        Stack<File> fStack = new Stack<File>();
        fStack.push(mFile);
        /**
         * 基于堆栈（先进后出）的一种遍历方法
         */
        while (!fStack.isEmpty()) {
            File mf = fStack.pop();
            if (mf.isDirectory()) {
                // Files are summed right away and subdirectories are pushed, so the walk goes
                // depth-first without recursion. A plain file passed in as the root falls through
                // to the else branch.
                for (File f : mf.listFiles()) {
                    if (f.isFile()) {
                        size += getFileSize(f);
                    } else {
                        fStack.push(f);
                    }
                }
            } else {
                size += getFileSize(mf);
            }
        }
        return size;
    }

    public static void deleteDirAsync(final String dir) {
        File fdir = new File(dir);
        if (fdir.exists()) {
            // The old tree is renamed to the path plus a millisecond suffix, and the original path
            // is recreated empty at once. Callers can therefore write to the directory immediately
            // while the renamed copy is removed in the background.
            final File f = new File(dir + System.currentTimeMillis());
            fdir.renameTo(f);
            fdir.mkdir();

            // The task runs on the application's executor handler. Its integer result is not used.
            new BackgroundTask(PDApplication.getInstance().getExecutorHolder().getHandler()) {
                @Override
                protected Object doInBackground() {
                    return deleteOldDir();
                }

                protected Integer deleteOldDir() {
                    FileHelper.deleteFile(f.getAbsolutePath());
                    return 0;
                }
            }.execute();
        }
    }

    /**
     * A path that does not exist returns false. Otherwise the call dispatches on whether the path
     * is a file or a directory.
     */
    public static boolean deleteFile(String strFolder) {
        File file = new File(strFolder);
        if (file.exists()) {
            if (file.isFile()) {
                return deleteSingleFile(strFolder);
            } else {
                return deleteDirectory(strFolder);
            }
        }
        return false;
    }

    /**
     * 删除单个文件
     * 
     */
    private static boolean deleteSingleFile(String filePath) {
        boolean isSuccess = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 删除目录(文件夹)以及目录下的文件
     * 
     */
    private static boolean deleteDirectory(String dirPath) {
        boolean isSuccess = false;
        if (!dirPath.endsWith(File.separator)) {
            // A trailing separator is added so that the later absolute-path handling sees a
            // directory-style path.
            dirPath += File.separator;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        isSuccess = true;
        File[] files = dirFile.listFiles();
        // Stops at the first child that cannot be removed. The directory itself is deleted only if
        // every child was removed, so a partial failure leaves it in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                isSuccess = deleteSingleFile(files[i].getAbsolutePath());
                if (!isSuccess) {
                    break;
                }
            } else {
                isSuccess = deleteDirectory(files[i].getAbsolutePath());
                if (!isSuccess) {
                    break;
                }
            }
        }
        if (isSuccess) {
            if (dirFile.delete()) {
                return true;
            }
        }
        return false;
    }
}
