/*
 * Shows the loading image at once, then fetches and decodes the URL on a new thread for each call.
 * The bitmap, or the error image, is set on the main thread, because views may only be touched
 * there.
 */
package com.brivivia.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brivivia.framework.debug.LogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread, with images for loading and failure.
 */
public class ImageLoader {

    public void displayImage(final ImageView view, int loadingResId, final int errorResId, final String url) {
        view.setImageResource(loadingResId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for data it cannot decode, which ends in the error
                    // image just as a network exception does.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    LogUtil.d("ImageLoader", url + "->" + e);
                }
                final Bitmap result = bitmap;
                // Calls run independently: with two calls on one view, whichever finishes last
                // decides the final image.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            view.setImageResource(errorResId);
                        }
                    }
                });
            }
        }).start();
    }
}
