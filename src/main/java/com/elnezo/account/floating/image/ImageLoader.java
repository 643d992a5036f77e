package com.elnezo.account.floating.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a bitmap from a URL on a small thread pool and sets it on an ImageView on
 * the main thread. The fallback bitmap is shown while loading and kept when loading fails. With
 * Type.LIFO the most recent request is served first.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader sInstance;

    private final ExecutorService mPool;
    private final Type mType;
    private final LinkedList<Runnable> mTasks = new LinkedList<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        mPool = Executors.newFixedThreadPool(threadCount);
        mType = type;
    }

    /**
     * The first call fixes thread count and type; context is not kept.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type, Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader(threadCount, type);
        }
        return sInstance;
    }

    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet,
                          final Bitmap fallback) {
        imageView.setTag(path);
        if (fallback != null) {
            imageView.setImageBitmap(fallback);
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = DownloadImgUtils.downloadImgByUrl(path, imageView);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another path in the meantime.
                        if (bitmap != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void addTask(Runnable task) {
        synchronized (mTasks) {
            mTasks.add(task);
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                synchronized (mTasks) {
                    next = mType == Type.LIFO ? mTasks.pollLast() : mTasks.pollFirst();
                }
                if (next != null) {
                    next.run();
                }
            }
        });
    }
}
