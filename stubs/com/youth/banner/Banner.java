// Stand-in for the youth banner carousel, with the members the app calls: one child
// ImageView per image, only the current one VISIBLE, with a title and a "1/4" indicator; auto play
// turns pages every delay. Style 0 hides title and indicator. Gravity 5 = left, 7 = right, else
// centre.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> pages = new ArrayList<>();
    private List<?> images;
    private List<String> titles;
    private ImageLoader loader;
    private int style = 1;
    private int indicatorGravity = 6;
    private boolean autoPlay = true;
    private int delay = 3000;
    private int current;
    private TextView titleView;
    private TextView indicatorView;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % pages.size());
            handler.postDelayed(this, delay);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only 0 means anything here, hiding the title and the "n/total" label; every other style
     * shows both, whereas the real library picks dots, numbers or titles by style.
     */
    public Banner setBannerStyle(int style) {
        this.style = style;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delay) {
        this.delay = delay;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }

    /**
     * Pages change only on the timer, with no swiping, unlike the real ViewPager-based banner.
     */
    public Banner start() {
        stopAutoPlay();
        removeAllViews();
        pages.clear();
        for (Object path : images != null ? images : new ArrayList<>()) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (loader != null) loader.displayImage(getContext(), path, page);
            pages.add(page);
        }
        titleView = label(Gravity.LEFT);
        indicatorView = label(indicatorGravity == 5 ? Gravity.LEFT
                : indicatorGravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        show(0);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        stopAutoPlay();
        if (autoPlay && pages.size() > 1) handler.postDelayed(turn, delay);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(turn);
    }

    public void releaseBanner() {
        stopAutoPlay();
    }

    private TextView label(int gravity) {
        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        label.setPadding(16, 8, 16, 8);
        label.setVisibility(style == 0 ? GONE : VISIBLE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | gravity));
        return label;
    }

    private void show(int index) {
        current = index;
        for (int i = 0; i < pages.size(); i++) pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
        titleView.setText(titles != null && index < titles.size() ? titles.get(index) : "");
        indicatorView.setText(pages.isEmpty() ? "" : (index + 1) + "/" + pages.size());
    }
}
