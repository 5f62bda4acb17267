// Stand-in for an obfuscated Picasso build as the app calls it, handing on to Picasso 2.5.2:
// o = Picasso.with, j = load, f = error, b = fit, d = into.
package c.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {
    private final Picasso picasso;
    private final RequestCreator request;

    private t(Picasso picasso, RequestCreator request) {
        this.picasso = picasso;
        this.request = request;
    }

    public static t o(Context context) {
        return new t(Picasso.with(context), null);
    }

    public t j(String path) {
        return new t(picasso, picasso.load(path));
    }

    public t f(int errorResId) {
        request.error(errorResId);
        return this;
    }

    public t b() {
        request.fit();
        return this;
    }

    public void d(ImageView target) {
        request.into(target);
    }
}
