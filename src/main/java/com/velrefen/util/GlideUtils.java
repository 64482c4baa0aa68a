/*
 * Loads an image from a URL, a resource id or a bitmap into an ImageView through Glide, cropping
 * it with rounded corners of the given radius. Each request is tied to the context's lifecycle,
 * runs asynchronously and replaces any earlier request for the same view.
 */
package com.velrefen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velrefen.R;

/**
 * Glide loads with rounded corners; the radius is in pixels, as in PersonalFragment.
 */
public class GlideUtils {

    /** An empty or failing URL shows the default head image. */
    public static void loadFilletImage(Context context, String url, int radius, ImageView imageView) {
        // Only URL loads get the default head image as both placeholder and error image; the other
        // two methods show nothing while loading or on failure.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .placeholder(R.mipmap.ic_default_shore_head)
                .error(R.mipmap.ic_default_shore_head);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadFilletForId(Context context, int resId, int radius, ImageView imageView) {
        Glide.with(context).load(resId).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(imageView);
    }

    public static void loadImageForBitmap(Context context, Bitmap bitmap, int radius, ImageView imageView) {
        Glide.with(context).load(bitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(imageView);
    }
}
