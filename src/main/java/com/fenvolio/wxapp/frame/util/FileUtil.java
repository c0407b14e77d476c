package com.fenvolio.wxapp.frame.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 功能作用：文件与目录的统一管理
 * <p>
 * Two roots: the app's own storage (external files dir when the card is mounted, else the
 * internal files dir), split into named sub-directories such as "cache" and "skin"; and the
 * public folder APP_DIR_NAME on the card, for what the user keeps (saved pictures, downloads).
 * Paths returned as String end with a separator unless noted.
 */
public class FileUtil {

    private static final String APP_DIR_NAME = "wxapp";
    private static final String IMAGE_DIR_NAME = "image";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final int BUFFER_SIZE = 8192;

    // ---------------------------------------------------------------- app storage, by name

    /**
     * The named sub-directory of the app's storage, created if missing.
     */
    public static File getStorageDir(Context context, String name) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDiskCacheDir(Context context, String name) {
        return getStorageDir(context, name);
    }

    /**
     * Like getStorageDir, as a path with no trailing separator.
     */
    public static String getDirectory(Context context, String name) {
        return getStorageDir(context, name).getAbsolutePath();
    }

    public static String getDir(Context context, String name) {
        return getDirectory(context, name);
    }

    public static String getDirPath(Context context, String name) {
        return getDirectory(context, name) + File.separator;
    }

    public static String getSubDir(Context context, String name) {
        return getDirPath(context, name);
    }

    /**
     * The named directory beside the app's private files (e.g. "files" is the files dir itself),
     * created if missing.
     */
    public static String getAppDir(Context context, String name) {
        File dir = new File(context.getFilesDir().getParentFile(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The cached copy of a downloaded URL (DownloadTask's default place).
     */
    public static String getCachePath(String url, Context context) {
        return getDirPath(context, "cache") + cacheName(url);
    }

    public static String getFilePath(String url, Context context) {
        return getCachePath(url, context);
    }

    public static String getVoiceFilePath(String url, Context context) {
        return getCachePath(url, context);
    }

    public static String getLocalPath(String url, Context context) {
        return getCachePath(url, context);
    }

    /**
     * The file of an unzipped skin, e.g. getSkinFile(ctx, "title_back.png").
     */
    public static File getSkinFile(Context context, String name) {
        return new File(getDirectory(context, "skin") + "/skin/" + name);
    }

    // ---------------------------------------------------------------- public folder on the card

    public static File getAppDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getPublicDirPath(String name) {
        File dir = new File(getAppDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Where pictures that the user saves go.
     */
    public static String getImageDir() {
        return getPublicDirPath(IMAGE_DIR_NAME);
    }

    public static String getSaveDirPath() {
        return getImageDir();
    }

    public static String getDownloadDir() {
        return getPublicDirPath(DOWNLOAD_DIR_NAME);
    }

    /**
     * A file in the download folder by name.
     */
    public static File getFile(String name) {
        return new File(getDownloadDir(), name);
    }

    /**
     * A download kept under the last segment of its URL in the download folder.
     */
    public static String getLocalPath(String url) {
        return getDownloadDir() + urlFileName(url);
    }

    public static String getImagePath(String url) {
        return getLocalPath(url);
    }

    public static String getDownloadPath(String url, Context context) {
        return getLocalPath(url);
    }

    public static String getVoicePath(String url, Context context) {
        return getLocalPath(url);
    }

    /**
     * Free space on the card, in MB.
     */
    public static long getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * Whether the card is mounted; says so to the user when it is not.
     */
    public static boolean checkSdCard(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        ToastUtil.showShortToast(context, "未检测到SD卡");
        return false;
    }

    // ---------------------------------------------------------------- names

    /**
     * What follows the last '/' of a URL, as DownloadTask and the download callers name files.
     */
    private static String urlFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Distinct URLs ending in the same name get distinct cache files; the query is left out.
     */
    private static String cacheName(String url) {
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        return Integer.toHexString(url.hashCode()) + "_" + urlFileName(name);
    }

    // ---------------------------------------------------------------- files

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * Total size of the files under a directory, in bytes.
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    /**
     * Empties a directory and keeps it; with recursive, sub-directories go too, else only the
     * files directly in it.
     */
    public static void deleteFiles(String dirPath, boolean recursive) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (recursive) {
                    deleteRecursively(f);
                }
            } else {
                f.delete();
            }
        }
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.logError(e.toString());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    public static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger.logError(e.toString());
            }
        }
    }

    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Unpacks a zip into destDir, keeping its folders.
     */
    public static void unzip(File zipFile, String destDir) throws IOException {
        File dest = new File(destDir);
        String destCanonical = dest.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(out);
                    try {
                        copy(zis, fos);
                    } finally {
                        fos.close();
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    // ---------------------------------------------------------------- uris and intents

    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    public static Uri getUriForFile(Context context, File file) {
        return getFileUri(file);
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getFileUri(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void installApk(Context context, String path) {
        installApk(context, new File(path));
    }

    /**
     * Opens a file in an app that shows its type (from the extension).
     */
    public static void openFile(Activity activity, File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(getFileUri(file), type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast(activity, "没有可以打开此文件的应用");
        }
    }

    /**
     * Saves a shown picture (a local path, or a URL already in the image loader's disk cache) to
     * the picture folder and adds it to the gallery.
     */
    public static void saveImage(String url, Activity activity) {
        if (url == null) {
            return;
        }
        File src = new File(url);
        if (!src.exists()) {
            src = ImageLoader.getInstance().getDiskCache().get(url);
        }
        if (src == null || !src.exists()) {
            ToastUtil.showShortToast(activity, "图片正在加载，请稍后");
            return;
        }
        String path = getImageDir() + System.currentTimeMillis() + ".jpg";
        if (copyFile(src.getAbsolutePath(), path)) {
            ToastUtil.showShortToast(activity, "图片已保存至" + path);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getFileUri(new File(path))));
        } else {
            ToastUtil.showShortToast(activity, "图片保存失败");
        }
    }
}
