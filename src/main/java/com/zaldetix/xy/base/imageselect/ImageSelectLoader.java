/*
 * Loads image files into ImageViews off the UI thread, using an in-memory bitmap cache. A
 * dedicated looper thread gets one message per queued task, takes a task from the queue in FIFO or
 * LIFO order, and hands it to a fixed pool. poolSemaphore blocks that thread once threadCount
 * tasks are running, and each task releases a permit when done. Each task decodes a bitmap scaled
 * to its target view, caches it under its path, and posts it to uiHandler. uiHandler sets the
 * bitmap only if the view is still tagged with that path.
 */
package com.zaldetix.xy.base.imageselect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

class ImageSelectLoader {

    /**
     * Single shared instance; threadCount and queueType take effect only on the first getInstance
     * call.
     */
    private static ImageSelectLoader instance;
    // Released once the loop thread has created its handler
    private final Semaphore initSemaphore = new Semaphore(0);
    // Limits the number of decode tasks handed to the pool at once
    private volatile Semaphore poolSemaphore;
    private LruCache<String, Bitmap> cache;
    private ExecutorService executor;
    private Type queueType = Type.LIFO;
    private LinkedList<Runnable> taskQueue;
    private Handler threadHandler;
    private Handler uiHandler;
    private int threadCount = 1;

    private ImageSelectLoader(int threadCount, Type queueType) {
        init(threadCount, queueType);
    }

    /**
     * Returns the larger of the rounded width and height ratios, applied only when both sides
     * exceed the request. For example, 4000x3000 for 360x360 gives max(11, 8) = 11, while 400x300
     * for 360x360 stays 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        int inSampleSize = 1;

        if (imgWidth > reqWidth && imgHeight > reqHeight) {
            int widthRatio = Math.round((float) imgWidth / (float) reqWidth);
            int heightRatio = Math.round((float) imgHeight / (float) reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }

        return inSampleSize;
    }

    // Reads a private ImageView field such as mMaxWidth; 0 when unset
    private static int getMaxFieldValue(Object obj, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(obj);
            // Values of 0 or below, and Integer.MAX_VALUE, are not treated as a limit.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
                Log.e("TAG", value + "");
            }
        } catch (Exception e) {

        }

        return value;
    }

    private Bitmap getBitmapFromCache(String key) {
        return cache.get(key);
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
     * which then set inSampleSize for the real decode.
     */
    private Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Each side falls back in order: the measured size (skipped for WRAP_CONTENT), then the layout
     * parameter (a MATCH_PARENT value of -1 is rejected), then the ImageView maximum read by
     * reflection, then the full display size.
     */
    private ViewSize getImageViewSize(ImageView imageView) {
        ViewSize size = new ViewSize();
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        int width = layoutParams.width == -2 ? 0 : imageView.getWidth();
        if (width <= 0) {
            width = layoutParams.width;
        }

        if (width <= 0) {
            width = getMaxFieldValue(imageView, "mMaxWidth");
        }

        if (width <= 0) {
            width = metrics.widthPixels;
        }

        int height = layoutParams.height == -2 ? 0 : imageView.getHeight();
        if (height <= 0) {
            height = layoutParams.height;
        }

        if (height <= 0) {
            height = getMaxFieldValue(imageView, "mMaxHeight");
        }

        if (height <= 0) {
            height = metrics.heightPixels;
        }

        size.width = width;
        size.height = height;

        return size;
    }

    public static ImageSelectLoader getInstance(int threadCount, Type queueType) {
        if (instance == null) {
            // Double-checked creation under the class lock; the unlocked first check lets later
            // calls skip locking.
            synchronized (ImageSelectLoader.class) {
                if (instance == null) {
                    instance = new ImageSelectLoader(threadCount, queueType);
                }
            }
        }
        return instance;
    }

    /**
     * LIFO takes the most recently added request first, so the views asked for last load before
     * older ones.
     */
    private synchronized Runnable pollTask() {
        return queueType == Type.FIFO ? taskQueue.removeFirst() :
                queueType == Type.LIFO ? taskQueue.removeLast() : null;
    }

    private synchronized void addTask(Runnable task) {
        try {
            // Blocks the caller until the loop thread has created threadHandler, since the message
            // sent below needs it.
            if (threadHandler == null) {
                initSemaphore.acquire();
            }
        } catch (InterruptedException e) {
        }

        taskQueue.add(task);
        // Wakes the loop thread to dispatch the next queued task
        threadHandler.sendEmptyMessage(272);
    }

    private void addBitmapToCache(String path, Bitmap bitmap) {
        // An existing cache entry is kept, and a failed decode (null) is not stored.
        if (getBitmapFromCache(path) == null) {
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
    }

    private void init(int threadCount, Type queueType) {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                threadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each message dispatches exactly one queued task. Acquiring after execute
                        // makes the loop thread wait here once all threadCount permits are out, so
                        // no more tasks leave the queue until one finishes.
                        executor.execute(pollTask());
                        try {
                            poolSemaphore.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                // Lets a waiting addTask proceed now that threadHandler exists.
                initSemaphore.release();
                Looper.loop();
            }
        }.start();

        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache takes an eighth of the maximum heap, so 256 MB gives 32 MB. sizeOf counts each
        // bitmap by its pixel bytes, so the limit is measured in bytes.
        int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };

        executor = Executors.newFixedThreadPool(threadCount);
        poolSemaphore = new Semaphore(threadCount);
        taskQueue = new LinkedList<>();
        // A null type falls back to LIFO.
        this.queueType = queueType == null ? Type.LIFO : queueType;
    }

    public void loadImage(final String path, final ImageView imageView) {
        if (!TextUtils.isEmpty(path)) {
            // The tag records which path this view currently wants, for the check in uiHandler.
            imageView.setTag(path);

            if (uiHandler == null) {
                // Handler() binds to the looper of the calling thread, so the first loadImage call
                // must come from the UI thread for results to be applied there.
                uiHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ImageSelectLoader.LoadResult result = (ImageSelectLoader.LoadResult) msg.obj;
                        ImageView imageView = result.imageView;
                        Bitmap loaded = result.bitmap;
                        String path = result.path;

                        // Skip views that were recycled for another path meanwhile
                        if (imageView.getTag().toString().equals(path)) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                };
            }

            // A cache hit still goes through uiHandler, so the view is updated the same way as
            // after a decode.
            final Bitmap bitmap = getBitmapFromCache(path);
            if (bitmap != null) {
                LoadResult result = new LoadResult();
                result.bitmap = bitmap;
                result.imageView = imageView;
                result.path = path;

                Message msg = Message.obtain();
                msg.obj = result;
                uiHandler.sendMessage(msg);
            } else {
                addTask(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread; the view size decides how much the decode is
                        // scaled down.
                        ImageSelectLoader.ViewSize size = getImageViewSize(imageView);
                        int reqWidth = size.width;
                        int reqHeight = size.height;
                        Bitmap bitmap = decodeSampledBitmap(path, reqWidth, reqHeight);
                        addBitmapToCache(path, bitmap);

                        LoadResult result = new LoadResult();
                        // Reads the bitmap back from the cache, so an entry already stored for
                        // this path wins over the fresh decode.
                        result.bitmap = getBitmapFromCache(path);
                        result.imageView = imageView;
                        result.path = path;

                        Message msg = Message.obtain();
                        msg.obj = result;
                        uiHandler.sendMessage(msg);
                        // Frees the pool slot that the loop thread took when it dispatched this
                        // task.
                        poolSemaphore.release();
                    }
                });
            }
        }
    }

    public enum Type {
        FIFO,
        LIFO
    }

    private class LoadResult {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }

    private class ViewSize {
        int width;
        int height;
    }
}
