package com.elnezo.account.floating.image;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Target size of an ImageView and the matching BitmapFactory sample size.
 */
public class ImageSizeUtil {

    public static class ImageSize {
        public int width;
        public int height;
    }

    /**
     * The view's measured size, else its layout size, else its max size, else the screen size.
     */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize size = new ImageSize();
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        int width = imageView.getWidth();
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = metrics.widthPixels;
        }

        int height = imageView.getHeight();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = metrics.heightPixels;
        }

        size.width = width;
        size.height = height;
        return size;
    }

    /**
     * Power-of-two sample size that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
