/*
 * Replacement for afinal's FinalBitmap, written for this app from its calls: create(Context) and
 * the config calls in MyApplication, and display(View, String[, int | Bitmap, Bitmap |
 * BitmapDisplayConfig]) in the chat, patient, auction, statistics and image-viewer screens.
 * Loads images by URL on a few background threads, with a memory cache and a disk cache.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

/**
 * display() shows the loading image at once, then loads the URL (memory cache, else disk cache,
 * else HTTP) on a worker thread and hands the bitmap to the Displayer on the main thread, or the
 * fail image when loading fails. A view reused for another URL in the meantime (list rows) only
 * gets the image of its latest URL. Call display() on the main thread.
 */
public class FinalBitmap {

    /** Subfolder of the configured disk cache path that holds the cached image files. */
    private static final String CACHE_DIR_NAME = "finalbitmap_cache";
    private static final int TIMEOUT = 15 * 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    /** The URL each view should show last (main thread only). */
    private final Map<View, String> viewUrls = new WeakHashMap<View, String>();
    /** Decoded placeholder resources by id (main thread only). */
    private final Map<Integer, Bitmap> resourceBitmaps = new HashMap<Integer, Bitmap>();

    private int threadSize = 3;
    private String diskCachePath;
    private long diskCacheSize = 10 * 1024 * 1024;
    private int loadingImageId;
    private int loadfailImageId;
    private Displayer displayer = new SimpleDisplayer();
    private ExecutorService executor;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        diskCachePath = this.context.getCacheDir().getAbsolutePath();
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Each call builds a new loader with its own memory cache and thread pool, unlike afinal,
     * whose create returns one shared instance.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    /** Number of threads that load images (used from the first display on). */
    public void configBitmapLoadThreadSize(int size) {
        if (size > 0) {
            threadSize = size;
        }
    }

    /** Folder under which downloaded images are kept (in a subfolder of their own). */
    public void configDiskCachePath(String path) {
        diskCachePath = path;
    }

    /** Most bytes the disk cache keeps; older files are removed beyond it. */
    public void configDiskCacheSize(int size) {
        diskCacheSize = size;
    }

    /** Drawable shown while an image loads. */
    public void configLoadingImage(int resId) {
        loadingImageId = resId;
    }

    /** Drawable shown when an image cannot be loaded. */
    public void configLoadfailImage(int resId) {
        loadfailImageId = resId;
    }

    public void configDisplayer(Displayer displayer) {
        this.displayer = displayer;
    }

    /** Shows the image at url with the configured loading and fail images. */
    public void display(View view, String url) {
        display(view, url, loadingImageId);
    }

    /** Shows the image at url, with the given drawable while it loads. */
    public void display(View view, String url, int loadingResId) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(getResourceBitmap(loadingResId));
        config.setLoadfailBitmap(getResourceBitmap(loadfailImageId));
        display(view, url, config);
    }

    /** Shows the image at url, with the given bitmaps while loading and on failure. */
    public void display(View view, String url, Bitmap loadingBitmap, Bitmap failBitmap) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(loadingBitmap);
        config.setLoadfailBitmap(failBitmap);
        display(view, url, config);
    }

    /** Shows the image at url as the config says. */
    public void display(View view, String url, BitmapDisplayConfig config) {
        if (view == null) {
            return;
        }
        if (config == null) {
            config = new BitmapDisplayConfig();
        }
        viewUrls.put(view, url);
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            displayer.showLoaded(view, cached, config);
            return;
        }
        displayer.showPlaceholder(view, config.getLoadingBitmap());
        if (url == null || url.length() == 0) {
            showFail(view, config);
            return;
        }
        getExecutor().execute(new LoadTask(view, url, config));
    }

    private void showFail(View view, BitmapDisplayConfig config) {
        if (config.getLoadfailBitmap() != null) {
            displayer.showPlaceholder(view, config.getLoadfailBitmap());
        }
    }

    private Bitmap getResourceBitmap(int resId) {
        if (resId == 0) {
            return null;
        }
        Bitmap bitmap = resourceBitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            resourceBitmaps.put(resId, bitmap);
        }
        return bitmap;
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
                private int count;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "FinalBitmap-" + (++count));
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /** Loads one URL on a worker thread and shows the result on the main thread. */
    private class LoadTask implements Runnable {
        private final View view;
        private final String url;
        private final BitmapDisplayConfig config;

        LoadTask(View view, String url, BitmapDisplayConfig config) {
            this.view = view;
            this.url = url;
            this.config = config;
        }

        @Override
        public void run() {
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap == null) {
                try {
                    bitmap = loadBitmap(url);
                } catch (IOException e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
            }
            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been given another URL since (a recycled list row).
                    if (!url.equals(viewUrls.get(view))) {
                        return;
                    }
                    if (result != null) {
                        displayer.showLoaded(view, result, config);
                    } else {
                        showFail(view, config);
                    }
                }
            });
        }
    }

    /** The image from the disk cache, downloading it there first when missing. */
    private Bitmap loadBitmap(String url) throws IOException {
        File dir = new File(diskCachePath, CACHE_DIR_NAME);
        dir.mkdirs();
        File file = new File(dir, md5(url));
        if (!file.isFile()) {
            download(url, dir, file);
            trimDiskCache(dir);
        } else {
            file.setLastModified(System.currentTimeMillis());
        }
        return decode(file);
    }

    private void download(String url, File dir, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        File temp = File.createTempFile("load", ".tmp", dir);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot move image into " + file);
            }
        } finally {
            temp.delete();
            connection.disconnect();
        }
    }

    /** Decodes the file, scaled down by powers of two to about the screen size. */
    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxWidth = Math.max(metrics.widthPixels, 1);
        int maxHeight = Math.max(metrics.heightPixels, 1);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            // Not an image: drop it so a later display tries again.
            file.delete();
        }
        return bitmap;
    }

    /** Removes the least recently used files while the folder holds more than the limit. */
    private void trimDiskCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Files still being downloaded (".tmp") count but are not removed.
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            if (!files[i].getName().endsWith(".tmp")) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
