/*
 * Turns whatever the carousel passes as path into its string form and loads it as a URL, scaled to
 * fit the view, with error_img shown when loading fails.
 */
package com.bralera.edu.sleepstory.loader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.bralera.edu.sleepstory.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads a carousel image from its URL through the app's image loader.
 */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Picasso.with(context).load(String.valueOf(path)).error(R.mipmap.error_img).fit().into(imageView);
    }
}
