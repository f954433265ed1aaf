package com.valtavia.library.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image loading through Glide.
 */
public class ImageUtil {
    private static final ImageUtil INSTANCE = new ImageUtil();

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    /** Loads url into the view; a null context falls back to the view's own. */
    public void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context != null ? context : imageView.getContext()).load(url).into(imageView);
    }

    /** Loads url cropped to a circle; placeholderResId (0 for none) shows while loading and on failure. */
    public void loadCircleImage(Context context, ImageView imageView, String url, int placeholderResId) {
        RequestBuilder<Drawable> request = Glide.with(context != null ? context : imageView.getContext())
                .load(url).circleCrop();
        if (placeholderResId != 0) {
            request = request.placeholder(placeholderResId).error(placeholderResId);
        }
        request.into(imageView);
    }

    /** Loads url as a w x h bitmap; getBitmap gets it when ready, getDrawable gets the error drawable on failure. */
    public void loadByBitmap(Context context, String url, int width, int height, final OnGetBitmap callback) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) callback.getBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) callback.getDrawable(errorDrawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public interface OnGetBitmap {
        void getBitmap(Bitmap bitmap);

        void getDrawable(Drawable drawable);
    }
}
