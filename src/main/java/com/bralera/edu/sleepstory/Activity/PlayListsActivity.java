/*
 * Shows one story album's play list, loaded from Bmob 20 rows at a time with pull-to-refresh and
 * load-more, and lets a logged-in user add or remove the album from their collection. onCreate
 * builds the views, then schedules initData about 100 ms later, which reads the album from the
 * intent extras, attaches the adapter, fetches the first page and checks whether the album is
 * already collected. Refresh, load-more and loading-dialog show or hide requests go to PlayHandler
 * as messages keyed by arg1 (1000 to 1003). An optional banner ad sits in the list header and is
 * loaded once the mediation SDK config is ready.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.View.SwipeRefreshView;
import com.bralera.edu.sleepstory.adapter.PlayListAdapter;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.bmobObject.MyEditionLists;
import com.bralera.edu.sleepstory.bmobObject.PlayLists;
import com.bralera.edu.sleepstory.util.DelayedTask;
import com.bralera.edu.sleepstory.util.LoadingDialogs;
import com.bralera.edu.sleepstory.util.TimeUtils;
import com.bralera.edu.sleepstory.model.StoryDetail;

import java.util.ArrayList;
import java.util.List;

public class PlayListsActivity extends Activity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.LoadMoreListener, View.OnClickListener {
    /**
     * Runs initData after a short delay; onDestroy cancels it so a pending init does not run after
     * the activity is gone.
     */
    private DelayedTask taskRunner = new DelayedTask();
    private ImageView backButton = null;

    /**
     * These four strings start empty and are filled from intent extras in initData; className is
     * both the header title and the query filter, and objectId is the album id stored in
     * collection records.
     */
    private String className = "";  //分类名
    private String classDescribe = "";  //描述
    private String imageUrl = "";   //图片
    private String objectId = "";   //专辑ID

    private View headerView = null;
    private TextView titleView = null;
    private TextView describeView = null;
    private ImageView coverView = null;
    private SwipeRefreshView refreshLayout = null;
    private ListView listView = null;
    private PlayListAdapter adapter = null;
    /**
     * Shared with the adapter, so queryPlayLists changes this list in place and then calls
     * notifyDataSetChanged instead of handing over a new list.
     */
    private ArrayList<StoryDetail> items = null;
    private int pageIndex = 1;  //分页数

    private ImageView collectButton = null;
    /**
     * collected and collectId change together: collectId is the objectId of the user's
     * MyEditionLists row, set by the check in initData or by a successful save, and toggleCollect
     * deletes that row by it.
     */
    private boolean collected = false; //是否收藏
    private String collectId = "";
    /**
     * Created in initData, so messages can only be posted once the delayed init has run.
     */
    private PlayHandler handler = null;
    private Dialog loadingDialog = null;

    private FrameLayout bannerContainer; //banner 广告位容器

    /**
     * If the SDK config is already loaded the banner is requested at once; otherwise
     * configCallback loads it when the config arrives, and onDestroy unregisters that callback.
     */
    private void requestAdConfig(){
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.d("PlayListsActivity", "load ad 当前config配置存在，直接加载广告");
            loadBannerAd();
        } else {
            Log.d("PlayListsActivity", "load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    //如果SDK还没有请求到config配置文件，则先要请求config配置文件
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("PlayListsActivity", "load ad 在config 回调中加载广告");
            loadBannerAd();
        }
    };

    private GMBannerAd bannerAd;

    //加载Banner广告
    private void loadBannerAd(){
        // Each call builds a new GMBannerAd and replaces the field, so the retry in onAdShowFail
        // also swaps the instance that onDestroy destroys.
        bannerAd = new GMBannerAd(PlayListsActivity.this, "YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setAdBannerListener(bannerListener);

        // The slot asks for a 600 by 160 image, allows a close button and passes a refresh time of
        // 30 to the SDK.
        GMAdSlotBanner adSlot = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(600,160)
                .setRefreshTime(30)
                .setAllowShowCloseBtn(true)
                .setDownloadType(1)
                .build();
        bannerAd.loadAd(adSlot, new GMBannerAdLoadCallback() {
            @Override
            public void onAdLoaded() {
                // The container is emptied before adding, so a reload never stacks a second banner
                // view on the first.
                bannerContainer.removeAllViews();
                if(bannerAd!=null){
                    View bannerView = bannerAd.getBannerView();
                    if (bannerView != null) {
                        bannerContainer.addView(bannerView);
                    }
                    Log.d("PlayListsActivity","banner adLoadInfo:"+bannerAd.getAdLoadInfoList().toString());
                    Log.d("PlayListsActivity",
                            "adNetworkPlatformId: " + bannerAd.getAdNetworkPlatformId()
                                    + "   adNetworkRitId：" + bannerAd.getAdNetworkRitId()
                                    + "   preEcpm: " + bannerAd.getPreEcpm()
                    );
                }
                Log.i("PlayListsActivity", "banner load success ");
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                Log.e("PlayListsActivity", "load banner ad error : "+adError.code +", "+ adError.message);
                // On failure the container is emptied so no old banner stays in the header.
                bannerContainer.removeAllViews();
                if(bannerAd!=null){
                    Log.d("PlayListsActivity","banner adLoadInfo:"+bannerAd.getAdLoadInfoList().toString());
                }
            }
        });
    }

    /**
     * Only onAdShowFail acts; it reloads the banner, and every other callback only logs.
     */
    GMBannerAdListener bannerListener = new GMBannerAdListener() {
        @Override
        public void onAdClicked() {
            Log.d("PlayListsActivity", "onAdClicked");
        }

        @Override
        public void onAdShow() {
            Log.d("PlayListsActivity", "onAdShow");
        }

        @Override
        public void onAdShowFail(AdError adError) {
            Log.d("PlayListsActivity", "onAdShowFail");
            //重新加载banner广告
            loadBannerAd();
        }

        @Override
        public void onAdClosed() {
            Log.d("PlayListsActivity", "onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {
            Log.d("PlayListsActivity", "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Log.d("PlayListsActivity", "onAdOpened");
        }
    };

    private void scheduleInit(){
        // Until this task runs, handler, items, adapter and loadingDialog are still null.
        taskRunner.delay(100L).task(new Runnable() {
            @Override
            public void run() {
                Log.i("PlayListsActivity", "执行第一个任务");
                initData();
            }
        }).start();
    }

    //查询Bmob 播放列表
    private void queryPlayLists(boolean is_load_more){
        // The dialog is shown directly here; the isFinishing check keeps it from opening on an
        // activity that is closing.
        if(!isFinishing() && loadingDialog!=null){ loadingDialog.show();}

        BmobQuery<PlayLists> bmobQuery = new BmobQuery<>();
        bmobQuery.order("createdAt");   //排序方式
        bmobQuery.addWhereEqualTo("object_class_name", className);    //筛选条件
        bmobQuery.setLimit(20);   //分页
        if(is_load_more){
            // Load-more skips pageIndex*20 rows, and pageIndex is 1 after the first page or a
            // successful refresh. The
            // first load-more skips 20 and fetches rows 21–40, then pageIndex becomes 2, so the
            // next skips 40.
            bmobQuery.setSkip(pageIndex*20);
        }
        // Both success and failure first hide the loading dialog through message 1003 and clear
        // the loading flag, so the UI never stays blocked after an error.
        bmobQuery.findObjects(new FindListener<PlayLists>() {
            @Override
            public void done(List<PlayLists> object, BmobException e) {
                //隐藏loading Dialog
                Message msg = new Message(); msg.arg1 = 1003;
                handler.sendMessage(msg);
                // Another load-more can start only once this answer is in.
                refreshLayout.setLoading(false);

                if(e==null){
                    if(is_load_more){
                        pageIndex++;
                    }else{
                        // The list is cleared and paging restarts only after a successful refresh,
                        // so a failed refresh keeps the old rows on screen and their page count.
                        pageIndex = 1;
                        items.clear();
                    }
                    // An empty page adds nothing but still notifies the adapter; after a refresh
                    // this leaves the list empty.
                    if(object.size()>0) {
                        for (int i = 0; i < object.size(); i++) {
                            // The row's objectId goes into the author field and the play URL into
                            // the image field; onItemClick reads them back from those same fields.
                            StoryDetail one = new StoryDetail();
                            one.setAuthor(object.get(i).getObjectId());
                            one.setName(object.get(i).getObject_class_name());
                            one.setDescription(object.get(i).getObject_title());
                            one.setImage(object.get(i).getObject_play_url());
                            items.add(one);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e("PlayListsActivity", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    //收藏或者取消收藏
    private void toggleCollect() {
        // Message 1002 makes the handler show the loading dialog; each branch hides it again with
        // 1003 when the server answers.
        Message msg = new Message(); msg.arg1 = 1002;
        handler.sendMessage(msg);

        // In the delete branch this empty object only carries the delete request for collectId.
        MyEditionLists one = new MyEditionLists();
        if (collected) {
            // collected and the icon switch to "not collected" only after the server confirms the
            // delete; on error they stay as they were.
            one.delete(collectId, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    //隐藏loading Dialog
                    Message msg = new Message(); msg.arg1 = 1003;
                    handler.sendMessage(msg);

                    if (e == null) {
                        collected = false;
                        collectButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collect_false_big));
                        Toast.makeText(PlayListsActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayListsActivity.this, "取消失败,"+ e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Saves a new record that links the current user name to this album, copying the
            // album's id, cover, description and class name.
            one.setUser_name(UserHelper.getUserName(PlayListsActivity.this));
            one.setCollect_object_id(objectId);
            one.setObject_image_url(imageUrl);
            one.setClass_describe(classDescribe);
            one.setObject_class_name(className);
            one.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    //隐藏loading Dialog
                    Message msg = new Message(); msg.arg1 = 1003;
                    handler.sendMessage(msg);

                    if (e == null) {
                        collectId = objectId;
                        collected = true;
                        collectButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collect_true_big));
                        Toast.makeText(PlayListsActivity.this, "已添加到我喜欢的专辑", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayListsActivity.this, "添加失败," + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //自主进行初始化工作
    private void initData() {
        // The dialog and the handler must exist before queryPlayLists, which shows the dialog and
        // posts 1003 to the handler.
        loadingDialog = LoadingDialogs.create(PlayListsActivity.this, "处理中...");
        handler = new PlayHandler();

        //读取传入的播放列表分类
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            // Every extra defaults to an empty string, so a missing extra leaves the header blank
            // and the query filters on an empty class name.
            objectId = getIntent().getExtras().getString("EDU_OBJECT_ID", "");
            className = getIntent().getExtras().getString("EDU_CLASS", "");
            titleView.setText(className);

            classDescribe = getIntent().getExtras().getString("EDU_CLASS_DESCRIBED", "");
            describeView.setText(classDescribe);

            imageUrl = getIntent().getExtras().getString("EDU_OBJECT_IMAGE_URL", "");
            // The cover is requested only for a non-empty URL; Picasso scales it to fit the view
            // and shows R.drawable.picture if loading fails.
            if(!TextUtils.isEmpty(imageUrl)){
                Picasso.with(this).load(imageUrl).error(R.drawable.picture).fit().into(coverView);
            }
        }

        //请求显示数据列表
        items = new ArrayList<>();
        adapter = new PlayListAdapter(this, items);
        listView.setAdapter(adapter);

        // The first page is a plain query without skip, which resets pageIndex to 1 on success.
        queryPlayLists(false);

        //判断是否收藏过专辑
        if (!TextUtils.isEmpty(UserHelper.getUserName(PlayListsActivity.this))) {
            BmobQuery<MyEditionLists> bmobQuery = new BmobQuery<MyEditionLists>();
            bmobQuery.addWhereEqualTo("user_name", UserHelper.getUserName(PlayListsActivity.this));
            bmobQuery.addWhereEqualTo("collect_object_id", objectId);
            bmobQuery.findObjects(new FindListener<MyEditionLists>() {
                @Override
                public void done(List<MyEditionLists> object, BmobException e) {
                    // A failed check leaves collected and the icon unchanged.
                    if (e == null) {
                        // If several records match this user and album, the first one's objectId
                        // is kept as collectId.
                        if (object.size() > 0) {
                            collectId = object.get(0).getObjectId();
                            collected = true;
                            collectButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collect_true_big));
                        } else {
                            collected = false;
                            collectButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collect_false_big));
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs before initData, which writes into the header title, description and cover views found
     * here.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.toolbar_nav);
        backButton.setOnClickListener(this);
        backButton.bringToFront();

        headerView = LayoutInflater.from(this).inflate(R.layout.layout_header, null, false);
        titleView = (TextView) headerView.findViewById(R.id.list_header_title);
        describeView = (TextView) headerView.findViewById(R.id.list_header_describe);
        coverView = (ImageView) headerView.findViewById(R.id.list_header_image);
        bannerContainer = (FrameLayout) headerView.findViewById(R.id.bannerContainer);

        refreshLayout = (SwipeRefreshView) findViewById(R.id.playlist_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_one, android.R.color.holo_blue_bright,
                R.color.swipe_refresh_random, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        // 20 matches the page size that queryPlayLists requests.
        refreshLayout.setItemCount(20);
        refreshLayout.measure(0, 0);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        // The header is added as not selectable, and because it takes list position 0, onItemClick
        // has to subtract the header count.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(this);

        collectButton = (ImageView) findViewById(R.id.collect_detail);
        collectButton.setOnClickListener(this);
        collectButton.bringToFront();
    }

    /**
     * Posts 1001 so the handler runs queryPlayLists in load-more mode.
     */
    @Override
    public void onLoadMore() {
        Message msg = new Message(); msg.arg1 = 1001;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_nav:
                finish();
                break;

            case R.id.collect_detail:
                // Without a stored user name the tap shows a toast and opens LoginActivity; only
                // logged-in users reach toggleCollect.
                if (TextUtils.isEmpty(UserHelper.getUserName(PlayListsActivity.this))) {
                    Toast.makeText(PlayListsActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(PlayListsActivity.this, LoginActivity.class));
                } else {
                    toggleCollect();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playlists);
        initViews();
        scheduleInit();
        // The ad config is requested only when TimeUtils.isAdEnabled returns true, so otherwise
        // bannerAd stays null.
        if(TimeUtils.isAdEnabled()) {
            requestAdConfig();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing would leak its window, so it is dismissed here; the config
        // callback, the banner and the pending init task are all released as well.
        super.onDestroy();

        //移除loadingDialog
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if(bannerAd!=null){
            bannerAd.destroy();
        }

        taskRunner.cancel();

        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions count the header, so with one header a tap on position 1 gives index 0 and a
        // tap on position 3 gives index 2.
        int real_i = i - listView.getHeaderViewsCount();
        // Indexes outside the item list, such as the header itself at -1, are ignored.
        if(!items.isEmpty() && items.size()>real_i && real_i>-1){
            StoryDetail story = items.get(real_i);

            // The story's fields go to PlayStoryActivity under the same EDU_ keys this activity
            // reads, plus the tapped position and the album cover.
            Intent toPlayDetail = new Intent(PlayListsActivity.this, PlayStoryActivity.class);

            toPlayDetail.putExtra("PLAY_LIST_POSITION", real_i);    //将当前故事列表点击的位置传递过去
            toPlayDetail.putExtra("EDU_OBJECT_ID", story.getAuthor());  //列表或者故事编辑objectId
            toPlayDetail.putExtra("EDU_CLASS", story.getName());    //列表或者故事分类
            toPlayDetail.putExtra("EDU_OBJECT_TITLE", story.getDescription());  //显示故事标题
            toPlayDetail.putExtra("EDU_OBJECT_PLAY_URL", story.getImage()); //播放地址存在图片位置
            toPlayDetail.putExtra("EDU_OBJECT_IMAGE_URL", imageUrl);    //故事列表的封面

            startActivity(toPlayDetail);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh runs through the handler as message 1000, and the swipe spinner is stopped
        // at once; the loading dialog shows progress instead.
        Message msg = new Message(); msg.arg1 = 1000;
        handler.sendMessage(msg);

        refreshLayout.setRefreshing(false);
    }

    /**
     * Dispatches on msg.arg1: 1000 refreshes the list, 1001 loads the next page, 1002 shows the
     * loading dialog and 1003 hides it; any other code is ignored.
     */
    private class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1000:
                    queryPlayLists(false);
                    break;

                case 1001:
                    queryPlayLists(true);
                    break;

                case 1002:
                    if(!isFinishing() && loadingDialog!=null){
                        loadingDialog.show();
                    }
                    break;

                case 1003:
                    // Dismisses only a dialog that is showing, so extra 1003 messages have no
                    // effect.
                    if(loadingDialog!=null){
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
