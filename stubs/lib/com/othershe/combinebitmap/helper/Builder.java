// Stand-in for CombineBitmap's Builder (com.othershe:combinebitmap). build() loads each URL with
// Glide on a worker thread (the placeholder stands in for any that fails), combines them with
// the layout manager, then on the main thread sets the result on the ImageView and reports it.
package com.othershe.combinebitmap.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.othershe.combinebitmap.layout.ILayoutManager;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

public class Builder {

    private final Context context;
    private ILayoutManager layoutManager = new WechatLayoutManager();
    private int size;
    private int gap;
    private int placeholder;
    private String[] urls = new String[0];
    private ImageView imageView;
    private OnProgressListener progressListener;

    public Builder(Context context) {
        this.context = context.getApplicationContext();
    }

    public Builder setLayoutManager(ILayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** Side of the result, in dp. */
    public Builder setSize(int size) {
        this.size = dp2px(size);
        return this;
    }

    /** Space between images, in dp. */
    public Builder setGap(int gap) {
        this.gap = dp2px(gap);
        return this;
    }

    public Builder setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public Builder setUrls(String... urls) {
        this.urls = urls;
        return this;
    }

    public Builder setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public Builder setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public void build() {
        if (progressListener != null) {
            progressListener.onStart();
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = Math.min(urls.length, WechatLayoutManager.MAX_COUNT);
                int sub = Math.max(1, WechatLayoutManager.subSize(size, gap, count));
                Bitmap[] bitmaps = new Bitmap[count];
                for (int i = 0; i < count; i++) {
                    bitmaps[i] = load(urls[i], sub);
                }
                final Bitmap result = layoutManager.combineBitmap(size, gap, bitmaps);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null) {
                            imageView.setImageBitmap(result);
                        }
                        if (progressListener != null) {
                            progressListener.onComplete(result);
                        }
                    }
                });
            }
        }, "CombineBitmap").start();
    }

    private Bitmap load(String url, int sub) {
        try {
            return Glide.with(context).asBitmap().load(url).submit(sub, sub).get();
        } catch (Exception e) {
            return placeholder(sub);
        }
    }

    private Bitmap placeholder(int sub) {
        Drawable drawable = placeholder == 0 ? null : ContextCompat.getDrawable(context, placeholder);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(sub, sub, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, sub, sub);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int dp2px(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
