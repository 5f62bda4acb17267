/*
 * Runs the app's home screen: a carousel of images, a grid of story and song tiles, and three
 * class-list buttons, each of which opens another screen with fixed extras. onCreate sets the
 * layout, binds every view, and schedules the carousel load 100 ms later. When TimeUtils allows
 * ads, it requests a banner ad and a native ad through the mediation SDK, either at once or from a
 * config callback if the SDK config has not loaded yet. It also queries the cloud backend for the
 * active version record and sets three store flags by comparing that record with the local version
 * code. The lifecycle methods start and stop carousel autoplay, onDestroy releases the ads,
 * dialogs, carousel and delayed task, and two back presses within two seconds finish the activity.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.loader.BannerImageLoader;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.bmobObject.MakeMoney;
import com.bralera.edu.sleepstory.util.DelayedTask;
import com.bralera.edu.sleepstory.util.LoadingDialogs;
import com.bralera.edu.sleepstory.util.TimeUtils;
import com.bralera.edu.sleepstory.network.TianXingStoryFetcher;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so bindViews can pass this to every tile image and class button, with
 * onClick routing by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /*添加banner布局的容器*/
    private FrameLayout bannerContainer;
    /**
     * Holds the rendered native express ad view; cleared when the user picks a dislike reason, and
     * refilled on each successful render.
     */
    private FrameLayout nativeAdContainer;
    /*gromore的banner广告*/
    private GMBannerAd bannerAd;
    /**
     * Native ad loader kept as a field so onDestroy can destroy it; it stays null unless
     * loadNativeAd ran, which happens only when ads are enabled.
     */
    private GMUnifiedNativeAd unifiedNativeAd;
    /**
     * First ad of the latest successful native load; the render listener reads its express view
     * through this field, so it must be assigned before render is called.
     */
    private GMNativeAd nativeAd;
    /*延迟执行任务的工具类*/
    private DelayedTask delayedTask = new DelayedTask();

    /*定义很多控件*/
    private Banner banner = null;
    /**
     * Each tile pairs a clickable image view, loaded by Picasso in bindViews, with a caption text
     * view whose text is set there; the click target is the image, not the caption.
     */
    private ImageView grimmImage = null;
    private TextView grimmTitle = null;
    private ImageView andersenImage = null;
    private TextView andersenTitle = null;
    private ImageView festivalImage = null;
    private TextView festivalTitle = null;
    private ImageView superWingsImage = null;
    private TextView superWingsTitle = null;
    private ImageView littleLiImage = null;
    private TextView littleLiTitle = null;
    private ImageView scienceImage = null;
    private TextView scienceTitle = null;
    /**
     * Opens the class list with type 1; songClassButton and lullabyClassButton pass types 2 and 3.
     */
    private Button scienceClassButton = null;
    private ImageView princeImage = null;
    private TextView princeTitle = null;
    private ImageView kindergartenImage = null;
    private TextView kindergartenTitle = null;
    private ImageView threeWordImage = null;
    private TextView threeWordTitle = null;
    private Button songClassButton = null;
    private ImageView prenatalImage = null;
    private TextView prenatalTitle = null;
    private ImageView pianoImage = null;
    private TextView pianoTitle = null;
    private ImageView lullabyImage = null;
    private TextView lullabyTitle = null;
    private Button lullabyClassButton = null;
    /*控制加载loading的消息处理handler*/
    private MessageHandler handler;
    /**
     * Created in showLoadingAndLoadImages after the 100 ms delay, so it is null before then;
     * MessageHandler and onDestroy both check for null before using it.
     */
    private Dialog loadingDialog = null;
    private Dialog pendingDialog = null;

    /**
     * Ad requests need the mediation SDK config: when it is already loaded both ads are requested
     * now, otherwise configCallback is registered and its configLoad requests the same two ads
     * later.
     */
    private void loadAdsWhenReady() {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            Log.d("MainActivity", "load ad 当前config配置不存在，正在请求config配置....");
            // sdk配置还没加载成功的时候，注册config监听回调，等待加载成功的时候回调
            GMMediationAdSdk.registerConfigCallback(configCallback);
        } else {
            Log.d("MainActivity", "load ad 当前config配置存在，直接加载广告");
            // 加载banner广告
            loadBannerAd();
            // 加载信息流广告
            loadNativeAd();
        }
    }

    private void loadBannerAd() {
        // Each call builds a new banner loader that replaces the field, and attaches the shared
        // bannerAdListener before loading; the slot asks for a 600 by 160 image, a 30 second
        // refresh, and allows a close button.
        bannerAd = new GMBannerAd(this, "YOUR_BANNER_AD_UNIT_ID");
        //设置banner广告的展示监听器
        bannerAd.setAdBannerListener(bannerAdListener);
        //构建banner请求参数
        GMAdSlotBanner adSlot = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(600, 160) //期望聚合返回的图片尺寸
                .setRefreshTime(30)
                .setAllowShowCloseBtn(true) //关闭按钮设置
                .setDownloadType(1)
                .build();
        // The load result arrives asynchronously; success puts the banner view into
        // bannerContainer, while failure leaves the container empty.
        bannerAd.loadAd(adSlot, new GMBannerAdLoadCallback() {

            @Override
            public void onAdLoaded() {
                // Clears any earlier banner first, so a reload or refresh does not stack two
                // banner views in the container.
                bannerContainer.removeAllViews();
                // Guards the field read inside the callback; if getBannerView returns null the
                // container stays empty, but the load info is still logged.
                if (bannerAd != null) {
                    View view = bannerAd.getBannerView();
                    if (view != null) {
                        bannerContainer.addView(view);
                    }

                    Log.d("MainActivity", "banner adLoadInfo:"
                            + bannerAd.getAdLoadInfoList().toString());
                    Log.d("MainActivity", "adNetworkPlatformId: " + bannerAd.getAdNetworkPlatformId()
                            + "   adNetworkRitId：" + bannerAd.getAdNetworkRitId()
                            + "   preEcpm: " + bannerAd.getPreEcpm());
                }

                Log.i("MainActivity", "banner load success ");
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                //广告加载失败回调
                Log.e("MainActivity", "load banner ad error : " + adError.code + ", " + adError.message);
                // Removing views on failure means a banner from an earlier successful load
                // disappears instead of staying on screen.
                bannerContainer.removeAllViews();
                if (bannerAd != null) {
                    Log.d("MainActivity", "banner adLoadInfo:" + bannerAd.getAdLoadInfoList().toString());
                }
            }
        });
    }

    /**
     * Display listener shared by every banner instance; apart from logging, its only reaction is
     * in onAdShowFail, which starts a whole new load through loadBannerAd.
     */
    GMBannerAdListener bannerAdListener = new GMBannerAdListener() {
        @Override
        public void onAdOpened() {
            Log.d("MainActivity", "onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            Log.d("MainActivity", "onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            Log.d("MainActivity", "onAdClosed");
        }

        @Override
        public void onAdShow() {
            Log.d("MainActivity", "onAdShow");
        }

        @Override
        public void onAdShowFail(AdError adError) {
            Log.d("MainActivity", "onAdShowFail");
            // Retries by building a fresh GMBannerAd and requesting again with the same slot
            // settings.
            loadBannerAd();
        }

        @Override
        public void onAdClicked() {
            Log.d("MainActivity", "onAdClicked");
        }
    };

    /**
     * 加载信息流广告
     */
    private void loadNativeAd() {
        // Requests two native ads with a width of 600 and a height of 0 in the image size; the
        // load callback keeps only the first ad, registers dislike and render listeners on it,
        // then renders it.
        unifiedNativeAd = new GMUnifiedNativeAd(this, "YOUR_NATIVE_AD_UNIT_ID");
        //创建信息流广告请求参数
        GMAdSlotNative gmAdSlotNative = new GMAdSlotNative.Builder()
                .setAdStyleType(2)
                .setImageAdSize(600, 0) //期望聚合返回的图片尺寸
                .setAdCount(2)
                .setDownloadType(1)
                .build();

        //请求广告，调用feed广告异步请求接口
        unifiedNativeAd.loadAd(gmAdSlotNative, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> ads) {
                // 信息流广告加载成功回调
                if (ads == null || ads.isEmpty()) {
                    Log.e("MainActivity", "on FeedAdLoaded: ad is null!");
                    return;
                }
                // Reached only with a non-empty list; every returned ad is logged with its network
                // and price info, but only index 0 is displayed.
                for (GMNativeAd ad : ads) {
                    Log.e("MainActivity", "adNetworkPlatformId: " + ad.getAdNetworkPlatformId()
                            + "   adNetworkRitId：" + ad.getAdNetworkRitId()
                            + "   preEcpm: " + ad.getPreEcpm());
                }
                // Replaces any previous nativeAd; the render listener below reads this field, so
                // it has to be set before render runs.
                nativeAd = ads.get(0);

                // The dislike callback is registered only when the ad supports it.
                if (nativeAd.hasDislike()) {
                    //注册dislike监听器
                    nativeAd.setDislikeCallback(MainActivity.this, new GMDislikeCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onSelected(int position, String value) {
                            // Any selected reason clears the whole native container; position and
                            // value are not used.
                            nativeAdContainer.removeAllViews();
                        }

                        @Override
                        public void onCancel() {
                            Log.d("MainActivity", "dislike 点击了取消");
                        }

                        @Override
                        public void onRefuse() {
                        }
                    });
                }

                // The listener must be attached before render is called at the end of onAdLoaded,
                // because a render success is the only place the express view gets added.
                nativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
                    @Override
                    public void onRenderSuccess(float width, float height) {
                        Log.d("MainActivity", "onRenderSuccess");
                        // bindViews runs in onCreate before any ad is requested, so the container
                        // is normally bound by the time a render succeeds.
                        if (nativeAdContainer != null) {
                            //获取信息流广告view
                            View expressView = nativeAd.getExpressView();
                            //根据render成功后返回的宽高计算布局参数
                            int ad_expect_width;
                            int ad_expect_height;
                            // -1 and -2 are the numeric values of MATCH_PARENT and WRAP_CONTENT,
                            // so a reported size of that pair is passed on as those layout
                            // constants.
                            if (width == -1.0F && height == -2.0F) {
                                ad_expect_width = FrameLayout.LayoutParams.MATCH_PARENT;
                                ad_expect_height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            } else {
                                // Otherwise the ad is stretched to the screen width and its height
                                // is scaled to keep the rendered aspect ratio; a 300 by 200 render
                                // on a 1080 pixel wide screen gives 1080 times 200 divided by 300,
                                // which is 720.
                                ad_expect_width = UIUtils.getScreenWidth(MainActivity.this);
                                ad_expect_height = (int) (ad_expect_width * height / width);
                            }
                            // With no express view nothing is added, and any earlier ad stays in
                            // the container.
                            if (expressView != null) {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ad_expect_width, ad_expect_height);
                                // Clears the previous ad so only one native view is shown at a
                                // time.
                                nativeAdContainer.removeAllViews();
                                nativeAdContainer.addView(expressView, layoutParams);
                            }
                        }
                    }

                    @Override
                    public void onAdShow() {
                        Log.d("MainActivity", "onAdShow");
                    }

                    @Override
                    public void onAdClick() {
                        Log.d("MainActivity", "onAdClick");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure is only logged; the container keeps whatever it showed
                        // before.
                        Log.d("MainActivity", "onRenderFail" + "   code=" + code + ",msg=" + msg);
                    }
                });
                //调用render开始渲染广告
                nativeAd.render();
            }

            // A load failure is only logged; native ads get no retry here, unlike banners after a
            // show failure.
            @Override
            public void onAdLoadedFail(AdError adError) {
                // 信息流广告加载失败回调
                Log.e("MainActivity", "load feed ad error : " + adError.code + ", " + adError.message);
            }
        });
    }

    //配置加载完成的监听
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        // Runs once the SDK config arrives and requests both ads, the same as the direct path in
        // loadAdsWhenReady; onDestroy unregisters this callback.
        @Override
        public void configLoad() {
            Log.e("MainActivity", "load ad 在config 回调中加载广告");
            // 此时sdk配置已经加载成功，可以直接调用loadAd申请广告
            loadBannerAd();
            loadNativeAd();
        }
    };


    /*显示loading时的延迟任务*/
    private void loadDataDelayed() {
        // Schedules showLoadingAndLoadImages 100 ms after onCreate through DelayedTask; onDestroy
        // cancels this task.
        delayedTask.delay(100L)
                .task(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingAndLoadImages();
                    }
                })
                .start();
    }

    /*加载Banner轮播图片和标题*/
    private void loadBannerImages() {
        // Images and titles are parallel lists of equal length, and each of the four images gets
        // an empty title.
        List<String> bannerImages = new ArrayList<String>();
        List<String> bannerTitles = new ArrayList<String>();
        bannerImages.add("https://media.example/app_20200525_img1.jpg");
        bannerTitles.add("");
        bannerImages.add("https://media.example/app_20200525_img2.jpg");
        bannerTitles.add("");
        bannerImages.add("https://media.example/app_20200525_img3.jpg");
        bannerTitles.add("");
        bannerImages.add("https://media.example/app_20200525_img4.jpg");
        bannerTitles.add("");
        //设置图片集合
        banner.setImages(bannerImages);
        //设置标题集合
        banner.setBannerTitles(bannerTitles);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        // start is called last, after the images, titles and image loader are all set.
        banner.start();
    }

    /*显示loading框和控制banner图片加载*/
    private void showLoadingAndLoadImages() {
        /*进来后开启消息Handler*/
        handler = new MessageHandler();

        /*创建加载框*/
        loadingDialog = LoadingDialogs.create(MainActivity.this, "处理中...");

        /*加载Banner图片*/
        loadBannerImages();
    }

    /*消息处理handler*/
    private class MessageHandler extends Handler {
        /**
         * Dispatches on msg.arg1, not msg.what: 1000 shows the loading dialog, 1001 dismisses it,
         * and any other value is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000: //显示loading
                    // Skips showing while the activity is finishing or before the dialog exists,
                    // since showing a dialog on a finishing activity can throw a bad-token error.
                    if (isFinishing() || loadingDialog == null) return;
                    loadingDialog.show();
                    break;
                case 1001: //取消loading
                    // Dismisses only while showing, so a repeated 1001 message or one sent before
                    // the dialog exists does nothing.
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    break;
            }
        }
    }

    /*绑定XML布局文件中的控件*/
    private void bindViews() {
        /*广告生成容器*/
        bannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);
        // The containers and the carousel must be bound before ads load or images start, because
        // loadBannerImages, the ad callbacks and onStart all use these fields.
        nativeAdContainer = (FrameLayout) findViewById(R.id.nativeAdContainer);
        /*轮播图控件*/
        banner = (Banner) findViewById(R.id.banner);
        // Carousel style and indicator position are set with numeric constants of the banner
        // library; autoplay is on, with 3000 ms between slides.
        banner.setBannerStyle(4);
        banner.setIndicatorGravity(6);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        /*格林童话按钮图片控件*/
        grimmImage = (ImageView) findViewById(R.id.grimmImage);
        // Each tile image gets this activity as its click listener and a Picasso load that fits
        // the image to the view, falling back to error_img on failure; onClick passes the same
        // image URL as an extra.
        grimmImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/gelintonghua_0913.jpeg").error(R.mipmap.error_img).fit().into(grimmImage);
        /*格林童话标题*/
        grimmTitle = (TextView) findViewById(R.id.grimmTitle);
        grimmTitle.setText("格林童话");
        /*安徒生童话按钮图片控件*/
        andersenImage = (ImageView) findViewById(R.id.andersenImage);
        andersenImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/antusheng_0913.jpeg").error(R.mipmap.error_img).fit().into(andersenImage);
        /*安徒生童话标题*/
        andersenTitle = (TextView) findViewById(R.id.andersenTitle);
        andersenTitle.setText("安徒生童话");
        /*中国传统节日按钮图片控件*/
        festivalImage = (ImageView) findViewById(R.id.festivalImage);
        festivalImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/chuantongjieri_0913.jpeg").error(R.mipmap.error_img).fit().into(festivalImage);
        /*中国传统节日标题*/
        festivalTitle = (TextView) findViewById(R.id.festivalTitle);
        festivalTitle.setText("中国传统节日故事");
        /*超级飞侠按钮图片控件*/
        superWingsImage = (ImageView) findViewById(R.id.superWingsImage);
        superWingsImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/chaojifeixia_0913.jpeg").error(R.mipmap.error_img).fit().into(superWingsImage);
        /*超级飞侠标题*/
        superWingsTitle = (TextView) findViewById(R.id.superWingsTitle);
        superWingsTitle.setText("超级飞侠");
        /*小莉讲故事按钮图片控件*/
        littleLiImage = (ImageView) findViewById(R.id.littleLiImage);
        littleLiImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/xiaolistory.jpeg").error(R.mipmap.error_img).fit().into(littleLiImage);
        /*小莉讲故事标题*/
        littleLiTitle = (TextView) findViewById(R.id.littleLiTitle);
        littleLiTitle.setText("小莉讲故事");
        /*科学猜想按钮图片控件*/
        scienceImage = (ImageView) findViewById(R.id.scienceImage);
        scienceImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/kexue_0913.jpeg").error(R.mipmap.error_img).fit().into(scienceImage);
        /*科学猜想标题*/
        scienceTitle = (TextView) findViewById(R.id.scienceTitle);
        scienceTitle.setText("科学猜想");
        /*故事分类列表按钮*/
        scienceClassButton = (Button) findViewById(R.id.scienceClassButton);
        // Class buttons have no image or caption; they only get the click listener.
        scienceClassButton.setOnClickListener(this);
        /*王子新儿歌按钮图片控件*/
        princeImage = (ImageView) findViewById(R.id.princeImage);
        princeImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/erge_0913.jpeg").error(R.mipmap.error_img).fit().into(princeImage);
        /*王子新儿歌标题*/
        princeTitle = (TextView) findViewById(R.id.princeTitle);
        princeTitle.setText("王子新儿歌");
        /*幼儿园新编儿歌按钮图片控件*/
        kindergartenImage = (ImageView) findViewById(R.id.kindergartenImage);
        kindergartenImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/erge2_0913.jpeg").error(R.mipmap.error_img).fit().into(kindergartenImage);
        /*幼儿园新编儿歌标题*/
        kindergartenTitle = (TextView) findViewById(R.id.kindergartenTitle);
        kindergartenTitle.setText("幼儿园新编儿歌");
        /*三字歌按钮图片控件*/
        threeWordImage = (ImageView) findViewById(R.id.threeWordImage);
        threeWordImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/erge3_0913.jpeg").error(R.mipmap.error_img).fit().into(threeWordImage);
        /*三字歌标题*/
        threeWordTitle = (TextView) findViewById(R.id.threeWordTitle);
        threeWordTitle.setText("三字歌");
        /*歌曲列表按钮*/
        songClassButton = (Button) findViewById(R.id.songClassButton);
        songClassButton.setOnClickListener(this);

        /*胎教音乐按钮图片控件*/
        prenatalImage = (ImageView) findViewById(R.id.prenatalImage);
        prenatalImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/taijiao_0913.jpeg").error(R.mipmap.error_img).fit().into(prenatalImage);
        /*胎教音乐标题*/
        prenatalTitle = (TextView) findViewById(R.id.prenatalTitle);
        prenatalTitle.setText("胎教音乐");
        /*David Lanz钢琴曲按钮图片控件*/
        pianoImage = (ImageView) findViewById(R.id.pianoImage);
        pianoImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/gangqinqu_0913.jpeg").error(R.mipmap.error_img).fit().into(pianoImage);
        /*David Lanz钢琴曲标题*/
        pianoTitle = (TextView) findViewById(R.id.pianoTitle);
        pianoTitle.setText("David Lanz钢琴曲");
        /*Rockabye Baby摇篮曲按钮图片控件*/
        lullabyImage = (ImageView) findViewById(R.id.lullabyImage);
        lullabyImage.setOnClickListener(this);
        Picasso.with(this).load("https://media.example/img-0913/yaolanqu_0913.jpeg").error(R.mipmap.error_img).fit().into(lullabyImage);
        /*Rockabye Baby摇篮曲标题*/
        lullabyTitle = (TextView) findViewById(R.id.lullabyTitle);
        lullabyTitle.setText("Rockabye Baby摇篮曲");
        /*摇篮曲列表按钮*/
        lullabyClassButton = (Button) findViewById(R.id.lullabyClassButton);
        lullabyClassButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        super.onCreate(savedInstanceState);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Order matters here: bindViews needs the inflated layout, and both the delayed carousel
        // load and the ad callbacks read fields that bindViews sets.
        setContentView(R.layout.activity_main);
        //绑定控件
        bindViews();
        //显示loading并初始化加载banner图片(延迟加载)
        loadDataDelayed();

        // Ads load only when TimeUtils allows it; otherwise no ad objects are created, and
        // onDestroy skips their destroy calls.
        if (TimeUtils.isAdEnabled()){
            //加载广告
            loadAdsWhenReady();
        }

        // 查询云端版本配置
        BmobQuery<MakeMoney> query = new BmobQuery<>();
        // Selects records whose UseNow is true; only the first record returned is used.
        query.addWhereEqualTo("UseNow",true);
        query.findObjects(new FindListener<MakeMoney>() {
            @Override
            public void done(List<MakeMoney> list, BmobException e) {
                // On an error or an empty result none of the three store flags is changed, so
                // UserHelper keeps whatever it held before.
                if(e==null && list.size()>0){
                    // Each store follows the same rule: the flag is false when the record's
                    // version equals the local version code and true otherwise; with a local code
                    // of 12, a record value of 12 gives false and 13 gives true.
                    if (list.get(0).getHuaWeiVersion() == TimeUtils.getVersionCode()){
                        //服务器和本地版本一致
                        UserHelper.setHuaweiFlag(MainActivity.this, false);
                    }else {
                        //服务器端是最新版本
                        UserHelper.setHuaweiFlag(MainActivity.this, true);
                    }
                    if (list.get(0).getViVoVersion() == TimeUtils.getVersionCode()){
                        //服务器和本地版本一致
                        UserHelper.setVivoFlag(MainActivity.this, false);
                    }else {
                        //服务器端是最新版本
                        UserHelper.setVivoFlag(MainActivity.this, true);
                    }
                    if (list.get(0).getOPPOVersion() == TimeUtils.getVersionCode()){
                        //服务器和本地版本一致
                        UserHelper.setOppoFlag(MainActivity.this, false);
                    }else {
                        //服务器端是最新版本
                        UserHelper.setOppoFlag(MainActivity.this, true);
                    }
                }
            }
        });
        // Called right after the query is issued, without waiting for its result, since
        // findObjects reports back through its callback.
        TianXingStoryFetcher.fetchAndSaveStories(this);
    }

    /**
     * Each story or song tile opens PlayListsActivity with four string extras: object id, class
     * title, description and cover image URL. Each class button opens PlayClassListsActivity with
     * an int EDU_CLASS_TYPE, and a view with no matching case does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            /*格林童话*/
            case R.id.grimmImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "px8rZUUZ");
                intent.putExtra("EDU_CLASS", "格林童话（上）");
                intent.putExtra("EDU_CLASS_DESCRIBED", "《格林童话》里面约有200多个故事，大部分源自民间的口头传说。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/gelintonghua_0913.jpeg");
                startActivity(intent);
                break;
            /*安徒生童话*/
            case R.id.andersenImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "Q81v333m");
                intent.putExtra("EDU_CLASS", "安徒生童话");
                intent.putExtra("EDU_CLASS_DESCRIBED", "《安徒生童话》是丹麦作家安徒生创作的童话集，共由166篇故事组成。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/antusheng_0913.jpeg");
                startActivity(intent);
                break;
            /*中国传统节日故事*/
            case R.id.festivalImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "4ZeTEEEO");
                intent.putExtra("EDU_CLASS", "中国传统节日故事");
                intent.putExtra("EDU_CLASS_DESCRIBED", "讲述中国传统节日的故事，让孩子了解节日传说。节日因故事而生动，节日因故事而流传。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/chuantongjieri_0913.jpeg");
                startActivity(intent);
                break;
            /*超级飞侠*/
            case R.id.superWingsImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "Vs8a777B");
                intent.putExtra("EDU_CLASS", "超级飞侠");
                intent.putExtra("EDU_CLASS_DESCRIBED", "通过这部动画，孩子们能够从中感受到快乐，拓展对世界各地文化的认识，并且学习到超级飞侠和小朋友们的团结友爱、热情善良、互帮互助、一起成长的美好品质。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/chaojifeixia_0913.jpeg");
                startActivity(intent);
                break;
            /*小莉讲故事*/
            case R.id.littleLiImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "eflJIIIf");
                intent.putExtra("EDU_CLASS", "小莉讲故事");
                intent.putExtra("EDU_CLASS_DESCRIBED", "温柔的睡前小故事。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/xiaolistory.jpeg");
                startActivity(intent);
                break;
            /*科学猜想*/
            case R.id.scienceImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "BIkd444T");
                intent.putExtra("EDU_CLASS", "科学猜想");
                intent.putExtra("EDU_CLASS_DESCRIBED", "青少年不可不知的科学猜想 天文 数学 物理");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/kexue_0913.jpeg");
                startActivity(intent);
                break;
            /*故事列表*/
            case R.id.scienceClassButton:
                intent = new Intent(this, PlayClassListsActivity.class);
                // Type 1 is the story list; the song and lullaby buttons pass 2 and 3.
                intent.putExtra("EDU_CLASS_TYPE", 1);
                startActivity(intent);
                break;
            /*王子新儿歌*/
            case R.id.princeImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "h33DG11G");
                intent.putExtra("EDU_CLASS", "王子新儿歌");
                intent.putExtra("EDU_CLASS_DESCRIBED", "王子仑作词，为孩子们写的歌，让孩子在歌声中成长。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/erge_0913.jpeg");
                startActivity(intent);
                break;
            /*幼儿园新编儿歌*/
            case R.id.kindergartenImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "yKHA1vv1");
                intent.putExtra("EDU_CLASS", "幼儿园新编儿歌");
                intent.putExtra("EDU_CLASS_DESCRIBED", "锄禾日当午 汗滴禾下土 谁知盘中餐 粒粒皆辛苦 从小养成好习惯 好习惯 ...");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/erge2_0913.jpeg");
                startActivity(intent);
                break;
            /*三字歌*/
            case R.id.threeWordImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "nea2OAAO");
                intent.putExtra("EDU_CLASS", " 三字歌");
                intent.putExtra("EDU_CLASS_DESCRIBED", "三个字的歌曲");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/erge3_0913.jpeg");
                startActivity(intent);
                break;
            /*歌曲列表*/
            case R.id.songClassButton:
                intent = new Intent(this, PlayClassListsActivity.class);
                intent.putExtra("EDU_CLASS_TYPE", 2);
                startActivity(intent);
                break;
            /*胎教音乐*/
            case R.id.prenatalImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "y8vjb77b");
                // The class title passed here differs from the caption that bindViews sets on this
                // tile.
                intent.putExtra("EDU_CLASS", "婴幼儿音乐语言");
                intent.putExtra("EDU_CLASS_DESCRIBED", "婴幼儿音乐语言教学起步");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/taijiao_0913.jpeg");
                startActivity(intent);
                break;
            /*David Lanz钢琴曲*/
            case R.id.pianoImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "jkqQ3003");
                intent.putExtra("EDU_CLASS", "David Lanz钢琴曲");
                intent.putExtra("EDU_CLASS_DESCRIBED", "David Lanz（大卫.蓝兹）当代新世纪大师。愿耽一生，在音乐的世界里沉醉！再浮躁的心也会静下来的。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/gangqinqu_0913.jpeg");
                startActivity(intent);
                break;
            /*Rockabye Baby摇篮曲*/
            case R.id.lullabyImage:
                intent = new Intent(this, PlayListsActivity.class);
                intent.putExtra("EDU_OBJECT_ID", "LF16cbbc");
                intent.putExtra("EDU_CLASS", "Rockabye Baby摇篮曲");
                intent.putExtra("EDU_CLASS_DESCRIBED", "节奏俏皮 可爱 诙谐，吸引宝宝注意力，让宝宝平静下来，随着音乐手舞足蹈。");
                intent.putExtra("EDU_OBJECT_IMAGE_URL", "https://media.example/img-0913/yaolanqu_0913.jpeg");
                startActivity(intent);
                break;
            /*摇篮曲列表*/
            case R.id.lullabyClassButton:
                intent = new Intent(this, PlayClassListsActivity.class);
                intent.putExtra("EDU_CLASS_TYPE", 3);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog only while it is showing, so an activity destroyed before
        // the delayed task ran skips the null dialog.
        super.onDestroy();
        /*关闭当前activity时候关闭dialog并释放广告资源*/
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        // Unregistering keeps configLoad from loading ads into this destroyed activity if the
        // config arrives late.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        // The ad objects exist only if loads were started, so the null checks cover the case where
        // ads are disabled.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
        if (pendingDialog != null) pendingDialog.dismiss();
        if (banner != null) banner.releaseBanner();
        // Cancels the 100 ms task from loadDataDelayed in case the activity is destroyed before it
        // runs.
        delayedTask.cancel();
        //GC
        System.gc();
    }

    // 设置按两次返回键退出程序代码
    private long lastBackPressTime = 0;

    /**
     * Two presses within two seconds finish the activity. lastBackPressTime starts at 0, so the
     * first press always shows the toast. A press at 10000 ms records that time; another at 11500
     * (a gap of 1500) finishes, while one at 12500 (a gap of 2500) shows the toast again and
     * resets the time.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both the back and the home key codes take this path; a gap of exactly 2000 ms counts as
        // the second press.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
                // Returning true consumes the key, so the default back handling does not also
                // finish the activity on the first press.
                return true;
            } else {
                finish();
                return true;
            }
        }
        // All other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // banner is bound in onCreate, which runs before onStart, so it is non-null here; autoplay
        // resumes each time the activity becomes visible.
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops slide changes while the activity is not visible; onStart restarts them.
        banner.stopAutoPlay();
    }
}
