package com.bralera.edu.sleepstory.loader;

import android.content.Context;
import android.widget.ImageView;

import c.c.a.t;

import com.bralera.edu.sleepstory.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads a carousel image from its URL through the app's image loader.
 */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        t.o(context).j(String.valueOf(path)).f(R.mipmap.error_img).b().d(imageView);
    }
}
