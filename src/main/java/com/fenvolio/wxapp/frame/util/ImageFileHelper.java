package com.fenvolio.wxapp.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能作用：图片文件的压缩与缩放（上传前、显示前）
 */
public class ImageFileHelper {

    /** Longest edges of an image prepared for upload or sending. */
    private static final float UPLOAD_MAX_WIDTH = 720.0F;
    private static final float UPLOAD_MAX_HEIGHT = 1280.0F;
    /** Size limit of an image prepared for upload, in KB. */
    private static final int UPLOAD_MAX_KB = 300;

    /**
     * An image file and its size in pixels.
     */
    public static class ImageFileSize {
        public String path;
        public int width;
        public int height;
    }

    /**
     * One cell of a picture grid: an image file, or (addButton) the "+" cell that adds one.
     */
    public static class ImageItem extends ImageFileSize {
        public Drawable drawable;
        public boolean addButton;
    }

    /**
     * Decodes the image at path no larger than maxWidth x maxHeight, turned upright as its EXIF
     * says, and re-compressed as JPEG until it fits in maxKb.
     */
    public static Bitmap decodeScaledBitmap(Context context, String path, float maxWidth, float maxHeight, int maxKb) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1.0F) {
            matrix.postScale(scale, scale);
        }
        int degree = readRotation(path);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
                bitmap = turned;
            }
        }
        byte[] jpeg = compressToJpeg(bitmap, maxKb);
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (result != null) {
            bitmap.recycle();
            return result;
        }
        return bitmap;
    }

    public static Bitmap loadCompressedBitmap(Context context, String path, float maxWidth, float maxHeight, int maxKb) {
        return decodeScaledBitmap(context, path, maxWidth, maxHeight, maxKb);
    }

    /**
     * Writes a scaled, upright JPEG copy of the image into the cache directory for upload and
     * returns it with its size. If the image can't be read or written, the item keeps the
     * original path.
     */
    public static ImageItem loadImageItem(Context context, String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        Bitmap bitmap = decodeScaledBitmap(context, path, UPLOAD_MAX_WIDTH, UPLOAD_MAX_HEIGHT, UPLOAD_MAX_KB);
        if (bitmap == null) {
            return item;
        }
        String outPath = FileUtil.getDirPath(context, "cache") + System.currentTimeMillis() + "_"
                + StringUtil.generateRandom() + ".jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            out.write(compressToJpeg(bitmap, UPLOAD_MAX_KB));
            item.path = outPath;
            item.width = bitmap.getWidth();
            item.height = bitmap.getHeight();
        } catch (IOException e) {
            Logger.logError(e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.logError(e.toString());
                }
            }
            bitmap.recycle();
        }
        return item;
    }

    public static ImageItem createImageItem(Context context, String path) {
        return loadImageItem(context, path);
    }

    public static ImageItem getImageItem(Context context, String path) {
        return loadImageItem(context, path);
    }

    public static ImageItem resolveImage(Context context, String path) {
        return loadImageItem(context, path);
    }

    public static ImageItem prepareImage(Context context, String path) {
        return loadImageItem(context, path);
    }

    public static ImageFileSize compressImage(Context context, String path) {
        return loadImageItem(context, path);
    }

    /**
     * JPEG bytes of the bitmap, lowering the quality step by step until they fit in maxKb (or the
     * quality reaches 10).
     */
    private static byte[] compressToJpeg(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        return bos.toByteArray();
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
