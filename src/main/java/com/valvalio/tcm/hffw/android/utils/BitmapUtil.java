package com.valvalio.tcm.hffw.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valvalio.tcm.hffw.android.common.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers: decoding a picture scaled down to a size, JPEG compression, and saving a bitmap
 * as a file.
 */
public class BitmapUtil {

    private static final String FILE_SCHEME = "file://";
    private static final String CONTENT_SCHEME = "content://";

    /**
     * Decodes the image at path so that it fits within width x height, keeping its aspect ratio.
     * A smaller image is returned at its own size. The path may be a plain file path, a file://
     * URI or a content:// URI. Returns null when the image cannot be read.
     */
    public static Bitmap compressImageByResize(String path, int width, int height) {
        // A zero target would keep the sampling loop's condition true, so sample would keep
        // doubling without end.
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        // First pass: read the size only.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        // A bounds-only decode returns no bitmap; an unreadable image shows as a size that is not
        // positive.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // Second pass: decode with the largest power-of-two subsampling that keeps the image at
        // least as large as the target, then scale exactly.
        int sample = 1;
        // Both sides must stay at least the target size. Example: 4000x3000 into 800x600 gives
        // sample 4 (1000x750), since 8 would give 500 wide; it is then scaled by 0.8 to 800x600.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // New options are needed: the first set still has inJustDecodeBounds on and would decode
        // no bitmap.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = decode(path, opts);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight());
        // Never upscales: an image already inside the box, e.g. 500x400 for 800x600, is returned
        // as decoded.
        if (scale >= 1f) {
            return bitmap;
        }
        // At least 1 pixel, so a very thin image doesn't round to a width or height of 0, which
        // createScaledBitmap rejects.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap may return the same bitmap; recycling it then would return a recycled
        // bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Compresses a bitmap as JPEG at the given quality (0-100) and returns the bytes; null for a
     * null bitmap.
     */
    public static byte[] compressImageByQuality(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Writes the bitmap as a JPEG file into dir (created when missing) and returns the file, or
     * null when it cannot be written.
     */
    public static File storeInSD(String dir, Bitmap bitmap) {
        if (dir == null || bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        // The mkdirs result is not checked: a folder that can't be made shows up as an exception
        // when the file is opened, and null is returned.
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Always quality 100 here, unlike compressImageByQuality, whose caller picks the
            // value.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /** Decodes from a file path, a file:// URI or a content:// URI. */
    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            if (path.startsWith(CONTENT_SCHEME)) {
                in = MyApplication.getInstance().getContentResolver()
                        .openInputStream(Uri.parse(path));
            } else if (path.startsWith(FILE_SCHEME)) {
                in = new FileInputStream(Uri.parse(path).getPath());
            } else {
                in = new FileInputStream(path);
            }
            // The content resolver can give no stream; that counts as an unreadable image.
            return in == null ? null : BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed on every path, also after a failed decode.
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
