// Stand-in for the youth banner's image loader: shows one banner image (URL or other path) in the
// ImageView the Banner made for it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
