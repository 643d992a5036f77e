/*
 * Loads an image from path into an ImageView with Glide, showing normalResId while loading and
 * errorResId if loading fails.
 */
package com.elnezo.account.floating.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader {
    public static void loadImage(Context context, final String path, final ImageView imageView, final int normalResId, final int errorResId) {
        Glide.with(context)
                .load(path)
                .placeholder(normalResId)
                .error(errorResId)
                .into(imageView);
    }
}
