/*
 * Plays one audio story from a URL passed in the intent, showing a turning cover, elapsed time and
 * a seek bar, and lets the user step through the other stories of the same class fetched from a
 * cloud backend. onCreate runs initViews, which binds the views and creates the single
 * MediaPlayer. After 100 ms, initData reads the extras, starts async preparation, starts a
 * once-a-second progress updater, loads the favorite state and queries the story list. playItem
 * reuses that one player for prev, next and auto-advance, with playPosition as the shared index
 * into playLists. UiHandler shows the loading dialog for arg1 1000 and hides it for 1001 around
 * each async load or save, and a banner ad is loaded into a container when ads are enabled.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.bralera.edu.sleepstory.MyApplication;
import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.View.CircleImageView;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.bmobObject.MyPlayLists;
import com.bralera.edu.sleepstory.bmobObject.PlayLists;
import com.bralera.edu.sleepstory.bmobObject.UserReleaseLists;
import com.bralera.edu.sleepstory.dialog.TwoButtonDialogHelper;
import com.bralera.edu.sleepstory.util.DelayedTask;
import com.bralera.edu.sleepstory.util.LoadingDialogs;
import com.bralera.edu.sleepstory.util.TimeUtils;

import java.io.IOException;
import java.util.List;

public class PlayStoryActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener{
    /**
     * Stays null until the class query returns at least one row, so prev, next and auto-advance do
     * nothing until then.
     */
    private List<PlayLists> playLists;
    /**
     * Runs initData after a short delay, and onDestroy cancels it.
     */
    private DelayedTask scheduler = new DelayedTask();
    private ImageView deleteButton = null;
    /**
     * Read from the intent; it only decides whether the delete button is visible.
     */
    private boolean canDelete = false;
    private Dialog confirmDialog = null;
    /**
     * Filter value for the story-list query; it stays empty when the extra is absent.
     */
    private String className = "";
    private String imageUrl = "";
    /**
     * Index of the current story in playLists, taken from the intent at first and then moved by
     * prev, next and completion, each with its own bounds check.
     */
    private int playPosition=0;
    private String objectId = "";
    private TextView titleView = null;
    private String title = "";
    private MediaPlayer mediaPlayer = null;
    private String playUrl = "";
    private CircleImageView coverImage = null;
    private Animation rotateAnimation = null;
    private TextView currentTimeView = null;
    private TextView durationView = null;
    private SeekBar progressBar = null;
    private ImageView loopButton = null;
    private ImageView prevButton = null;
    private ImageView playPauseButton = null;
    private ImageView nextButton = null;
    private ImageView favoriteButton = null;
    /**
     * Mirrors whether the current user has a favorite record for objectId; toggleFavorite uses it
     * to choose between delete and save.
     */
    private boolean favorited = false;
    /**
     * Object id of that favorite record, needed to delete it; set by loadFavoriteState or by the
     * save callback.
     */
    private String favoriteId = "";
    private ImageView moreButton = null;
    /**
     * The popup drops down from this separately inflated copy of the screen layout, not from the
     * view passed to setContentView.
     */
    private View anchorView = null;
    private PopupWindow popupMenu = null;
    private RelativeLayout timer10Item = null;
    private RelativeLayout timer30Item = null;
    private RelativeLayout timer60Item = null;
    private RelativeLayout cancelItem = null;
    private Dialog loadingDialog = null;
    /**
     * Created in initData; every loading-dialog change goes through it as a message whose arg1 is
     * 1000 (show) or 1001 (hide).
     */
    private UiHandler uiHandler = null;
    private FrameLayout adContainer;
    private GMBannerAd bannerAd;
    /**
     * Registered only when the ad config is not yet loaded, so the banner loads once the config
     * arrives; onDestroy unregisters it.
     */
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("PlayStoryActivity", "load ad 在config 回调中加载广告");
            loadBannerAd();
        }
    };
    /**
     * Called from onPrepared and from the play/pause button; it keeps the button icon and the
     * cover rotation in step with the player.
     */
    private void startPlayback() {
        mediaPlayer.start();
        playPauseButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_pause));
        coverImage.startAnimation(rotateAnimation);
    }

    /**
     * Each call posts its own timer of minutes * 60 * 1000 ms, e.g. 30 gives 1,800,000 ms, so
     * after two choices the earlier deadline closes the screen first.
     */
    private void scheduleFinish(int minutes) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, minutes * 60 * 1000);
        Toast.makeText(this, "已设置！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Logged-out users (empty user name) skip the query and keep the default icon. The query
     * matches the user name plus the current objectId; the first match's id is kept for later
     * deletion. On a query error nothing changes, so the previous state and icon remain.
     */
    private void loadFavoriteState() {
        if (!TextUtils.isEmpty(UserHelper.getUserName(PlayStoryActivity.this))) {
            BmobQuery<MyPlayLists> query = new BmobQuery<MyPlayLists>();
            query.addWhereEqualTo("user_name",UserHelper.getUserName(PlayStoryActivity.this));
            query.addWhereEqualTo("collect_object_id", objectId);
            query.findObjects(new FindListener<MyPlayLists>() {
                @Override
                public void done(List<MyPlayLists> list, BmobException e) {
                    if (e ==null) {
                        if (list.size() > 0) {
                            favoriteId = list.get(0).getObjectId();
                            favorited =true;
                            favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_collect_selected));
                        } else {
                            favorited = false;
                            favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_collect_unselect));

                        }
                    }
                }
            });
        }
    }

    /**
     * The onClick caller has already checked that a user is logged in. The dialog is shown first,
     * and each callback sends 1001 to hide it whatever the outcome, while the flag and icon change
     * only on success.
     */
    private void toggleFavorite() {
        Message loadingMessage = new Message();
        loadingMessage.arg1 = 1000;
        uiHandler.sendMessage(loadingMessage);
        MyPlayLists myPlayLists = new MyPlayLists();
        if (favorited) {
            // Deleting by favoriteId needs a prior successful loadFavoriteState or save; otherwise
            // the id is empty.
            myPlayLists.delete(favoriteId, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    Message handlerMessage = new Message();
                    handlerMessage.arg1 = 1001;
                    uiHandler.sendMessage(handlerMessage);
                    if (e == null) {
                        favorited = false;
                        favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_collect_unselect));
                        Toast.makeText(PlayStoryActivity.this, "已取消喜欢", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayStoryActivity.this, "取消失败," + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // The record carries the current story's id, title, cover and play URL with the user
            // name; loadFavoriteState later finds it by user name and story id.
            myPlayLists.setUser_name(UserHelper.getUserName(PlayStoryActivity.this));
            myPlayLists.setCollect_object_id(objectId);
            myPlayLists.setObject_image_url(imageUrl);
            myPlayLists.setObject_title(title);
            myPlayLists.setObject_play_url(playUrl);
            myPlayLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    Message handlerMessage = new Message();
                    handlerMessage.arg1 = 1001;
                    uiHandler.sendMessage(handlerMessage);
                    if (e == null) {
                        // s is the new record's object id, kept so the next toggle can delete it.
                        favoriteId = s;
                        favorited = true;
                        favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_collect_selected));
                        Toast.makeText(PlayStoryActivity.this, "已添加到我喜欢的音乐", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayStoryActivity.this, "添加失败," + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Runs after initViews, because it needs the views and the MediaPlayer created there. Without
     * extras nothing plays, the title stays blank and the list query runs with an empty class
     * name.
     */
    private void initData() {
        uiHandler = new UiHandler();
        loadingDialog = LoadingDialogs.create(PlayStoryActivity.this, "处理中...");
        if (getIntent() != null && getIntent().getExtras() != null) {
           // Position 0 is used when the extra is missing.
           playPosition = getIntent().getExtras().getInt("PLAY_LIST_POSITION",0);
           objectId = getIntent().getExtras().getString("EDU_OBJECT_ID", "");
           className = getIntent().getExtras().getString("EDU_CLASS", "");
           playUrl = getIntent().getExtras().getString("EDU_OBJECT_PLAY_URL", "");
            if (!TextUtils.isEmpty(playUrl)) {
                try {
                    // prepareAsync() buffers off the UI thread behind the loading dialog, so the
                    // duration is known in onPrepared. A failed load only logs the IOException
                    // and leaves the screen without a duration.
                    mediaPlayer.setDataSource(playUrl);
                    // Duration and progress are both in milliseconds, so the seek bar's range is
                    // the track length; e.g. a 185000 ms track gives max 185000.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Message loadedMessage = new Message();
                            loadedMessage.arg1 = 1001;
                            uiHandler.sendMessage(loadedMessage);
                            int duration = mediaPlayer.getDuration();
                            durationView.setText(TimeUtils.formatTime(duration));
                            currentTimeView.setText(TimeUtils.formatTime(0L));
                            progressBar.setMax(duration);
                            progressBar.setProgress(0);
                            startPlayback();
                        }
                    });
                    Message loadingMessage = new Message();
                    loadingMessage.arg1 = 1000;
                    uiHandler.sendMessage(loadingMessage);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The title and cover are set even when the play URL is empty.
            title = getIntent().getExtras().getString("EDU_OBJECT_TITLE", "");
            titleView.setText(title);
            imageUrl = getIntent().getExtras().getString("EDU_OBJECT_IMAGE_URL", "");
            // The cover loads only when a URL was given; otherwise the layout's default image
            // stays.
            if (!TextUtils.isEmpty(imageUrl)) Picasso.with(this).load(imageUrl).fit().into(coverImage);
           canDelete = getIntent().getExtras().getBoolean("EDU_OBJECT_CAN_DELETE", false);
            if (canDelete) {
                deleteButton.setVisibility(View.VISIBLE);

            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        // The runnable first fires after 100 ms and then every 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The updater stops re-posting once the activity is finishing or destroyed, so
                // the loop ends with the screen.
                if (!PlayStoryActivity.this.isFinishing() && !PlayStoryActivity.this.isDestroyed()) {
                    // Skips the update while paused or still preparing, so the last shown time
                    // stays.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // The position is read here on the UI thread, where onDestroy releases the
                        // player. The text and seek bar are changed on the UI thread too.
                        int currentTime = mediaPlayer.getCurrentPosition();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PlayStoryActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentTimeView.setText(TimeUtils.formatTime(currentTime));
                                        progressBar.setProgress(currentTime);
                                    }
                                });
                            }
                        }).start();
                    }
                    // Re-posted even while paused, so the display picks up again when playback
                    // resumes.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 100);
        // Runs after objectId has been read from the extras, which the query depends on.
        loadFavoriteState();
        // Stories of this class are ordered by creation time, oldest first, and prev and next
        // index this list with playPosition.
        BmobQuery<PlayLists> bmobQuery = new BmobQuery<>();
        bmobQuery.order("createdAt");
        bmobQuery.addWhereEqualTo("object_class_name", className);
        bmobQuery.findObjects(new FindListener<PlayLists>() {
            @Override
            public void done(List<PlayLists> object, BmobException e) {
                if (e == null) {
                    // An empty result leaves playLists null, so the navigation buttons stay
                    // silent.
                    if (object.size() > 0) {
                        playLists = object;
                        Log.i("PlayStoryActivity", "size is " + playLists.size());
                    }
                } else {
                    Log.e("PlayStoryActivity", "error is " + e.getMessage());
                }
            }
        });
    }

    /**
     * Every click target, including the popup's items, uses this activity as its listener, so
     * onClick dispatches on view id.
     */
    private void initViews() {
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        coverImage = findViewById(R.id.civ_cover);
        currentTimeView = findViewById(R.id.tv_current_time);
        durationView = findViewById(R.id.tv_duration);
        progressBar = findViewById(R.id.seekbar);
        progressBar.setOnSeekBarChangeListener(this);
        loopButton = findViewById(R.id.btn_loop);
        loopButton.setOnClickListener(this);
        prevButton = findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        playPauseButton = findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        favoriteButton = findViewById(R.id.btn_like);
        favoriteButton.setOnClickListener(this);
        favoriteButton.bringToFront();
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        // The only player instance; initData and playItem set its data source, and onDestroy
        // releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // The linear interpolator keeps the cover turning at a constant speed instead of easing in
        // and out.
        rotateAnimation = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.circle_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        anchorView = LayoutInflater.from(this).inflate(R.layout.activity_playstory, null, false);
        View popView = LayoutInflater.from(this).inflate(R.layout.play_story_pop_menu_layout, null, false);
        // MATCH_PARENT in both directions makes the menu cover the screen; setOutsideTouchable
        // lets a touch outside it close it.
        popupMenu = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupMenu.setOutsideTouchable(true);
        timer10Item = popView.findViewById(R.id.rl_timer_10);
        timer10Item.setOnClickListener(this);
        timer30Item = popView.findViewById(R.id.rl_timer_30);
        timer30Item.setOnClickListener(this);
        timer60Item = popView.findViewById(R.id.rl_timer_60);
        timer60Item.setOnClickListener(this);
        cancelItem = popView.findViewById(R.id.rl_cancel);
        cancelItem.setOnClickListener(this);

        // Target for the banner view in the ad load callbacks.
        adContainer = findViewById(R.id.ad_container);
    }

    /**
     * Mirror of startPlayback: pauses and resets the icon and rotation, keeping the current
     * position.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        playPauseButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_play));
        coverImage.clearAnimation();
    }

    /**
     * objectId changes at once, so favorite and delete act on the new story even before it is
     * prepared. reset() returns the player to idle, which setDataSource needs. The cover image and
     * imageUrl are not changed here.
     */
    private void playItem(final PlayLists playlist) {
        objectId = playlist.getObjectId();
        playUrl = playlist.getObject_play_url();
        // With an empty URL only objectId changes and the old stream keeps its state.
        if (!TextUtils.isEmpty(playUrl) && mediaPlayer != null) {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(playUrl);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Message loadedMessage = new Message();
                        loadedMessage.arg1 = 1001;
                        uiHandler.sendMessage(loadedMessage);
                        int duration = mediaPlayer.getDuration();
                        durationView.setText(TimeUtils.formatTime(duration));
                        currentTimeView.setText(TimeUtils.formatTime(0L));
                        progressBar.setMax(duration);
                        progressBar.setProgress(0);
                        // The title changes only once the stream is prepared. If loading fails,
                        // the old title stays on screen.
                        title = playlist.getObject_title();
                        titleView.setText(title);
                        loadFavoriteState();
                        startPlayback();
                    }
                });
                // Sent only after setDataSource succeeds, so an IOException skips both the dialog
                // and preparation.
                Message loadingMessage = new Message();
                loadingMessage.arg1 = 1000;
                uiHandler.sendMessage(loadingMessage);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // The first listener only closes the dialog; the second closes it and deletes the
                // record.
                confirmDialog = TwoButtonDialogHelper.show(this, "确定要删除该记录吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null)
                                    confirmDialog.dismiss();
                            }
                        },
                        R.string.cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null)
                                    confirmDialog.dismiss();
                                // A record holding only objectId is enough to delete by id. On
                                // success the screen closes; on failure it stays open with a
                                // toast.
                                UserReleaseLists userReleaseLists = new UserReleaseLists();
                                userReleaseLists.setObjectId(objectId);
                                userReleaseLists.delete(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            Toast.makeText(PlayStoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                            PlayStoryActivity.this.finish();
                                        } else {
                                            Toast.makeText(PlayStoryActivity.this, "删除失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        },
                        R.string.sure);

                break;
            // While looping, onCompletion does not advance, so the icon shows single-track repeat.
            case R.id.btn_loop:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isLooping()) {
                        mediaPlayer.setLooping(false);
                        loopButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icn_loop));
                    } else {
                        mediaPlayer.setLooping(true);
                        loopButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loop_single));
                    }
                }
                break;
            // Pre-decrement moves playPosition before the lookup, e.g. position 2 plays index 1,
            // and position 0 shows the first-item toast.
            case R.id.btn_prev:
                if (playLists!=null) {
                    if (playPosition-1>=0) {
                        playItem(playLists.get(--playPosition));
                    } else {
                        Toast.makeText(PlayStoryActivity.this, "已经是第一首了！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_play_pause:
                if (mediaPlayer!= null) {
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
                break;
            // With 5 items, position 3 passes 5 > 4 and plays index 4; at position 4, 5 > 5 fails
            // and the last-item toast shows.
            case R.id.btn_next:
                if (playLists!=null) {
                    if (playLists.size()>playPosition+1) {
                        playItem(playLists.get(++playPosition));
                    } else {
                        Toast.makeText(PlayStoryActivity.this, "已经是最后一首了！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Logged-out users are sent to the login screen instead of changing the favorite.
            case R.id.btn_like:
                if (TextUtils.isEmpty(UserHelper.getUserName(PlayStoryActivity.this))) {
                    Toast.makeText(PlayStoryActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    Intent it = new Intent(PlayStoryActivity.this, LoginActivity.class);
                    startActivity(it);
                } else {
                    toggleFavorite();
                }
                break;
            case R.id.btn_more:
               // Drops the menu 40 pixels below the anchor.
               popupMenu.showAsDropDown(anchorView,0,40);
                break;
            // Each timer item schedules the close and then dismisses the menu; the cancel item
            // only dismisses it.
            case R.id.rl_timer_10:
                scheduleFinish(10);
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.setFocusable(false);
                    popupMenu.dismiss();
                }
                break;
            case R.id.rl_timer_30:
                scheduleFinish(30);
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.setFocusable(false);
                    popupMenu.dismiss();
                }
                break;
            case R.id.rl_timer_60:
                scheduleFinish(60);
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.setFocusable(false);
                    popupMenu.dismiss();
                }
                break;
            case R.id.rl_cancel:
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.setFocusable(false);
                    popupMenu.dismiss();
                }
                break;
        }
    }

    /**
     * Auto-advance uses the same bounds test as the next button. At the end of the list, or with
     * no list, playback just stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!mediaPlayer.isLooping() ) {
            if (playLists != null && playLists.size()>playPosition+1) {
                playItem(playLists.get(++playPosition));
            } else {
                // Playback has stopped: the button offers play again and the cover stops turning.
                playPauseButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_play));
                coverImage.clearAnimation();
            }
        }
    }

    /**
     * setContentView must come before initViews, which looks up views in that layout, and initData
     * is deferred until the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playstory);
        initViews();
        scheduleInit();

        // The banner is requested only when TimeUtils.isAdEnabled() returns true.
        if (TimeUtils.isAdEnabled()) {
            loadAdIfConfigReady();
        }
    }

    /**
     * Defers initData by 100 ms through the DelayedTask; onDestroy cancels it.
     */
    private void scheduleInit() {
        scheduler.delay(100L).task(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        })
                .start();
    }

    /**
     * Stops and releases the player, dismisses a showing loading dialog so no window outlives the
     * activity, unregisters the config callback, destroys the banner and cancels the delayed task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverImage != null) {
            coverImage.clearAnimation();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field makes the progress updater's null check skip the released player.
            mediaPlayer = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        scheduler.cancel();
        //提示系统进行GC
        System.gc();
    }

    /**
     * Back and Home are both consumed: an open menu is closed first, otherwise the activity
     * finishes; returning true stops the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.setFocusable(false);
                    popupMenu.dismiss();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only user drags seek; the updater's setProgress calls arrive with fromUser false, so they
     * never feed back into seekTo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mediaPlayer.seekTo(progress);
            currentTimeView.setText(TimeUtils.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A drag to the exact end, e.g. position 185000 of a 185000 ms track, pauses and resets the
     * icon and rotation.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer.getDuration() == mediaPlayer.getCurrentPosition()) {
            pausePlayback();
        }
    }

    /**
     * Any arg1 other than 1000 or 1001 is ignored. The show is skipped while the activity is
     * finishing, so no dialog window opens for a closing screen.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    if (!PlayStoryActivity.this.isFinishing()) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }
                    break;
                case 1001:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * When the config is already loaded the banner loads at once; otherwise configCallback waits
     * for it.
     */
    private void loadAdIfConfigReady() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            Log.d("PlayStoryActivity", "load ad 当前config配置存在，直接加载广告");
            loadBannerAd();
        } else {
            Log.d("PlayStoryActivity", "load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Each call creates a new banner object and replaces the field, then requests an ad with a
     * fixed slot setup. On success the container is cleared and the banner view added if one
     * exists; on failure the container is only cleared.
     */
    private void loadBannerAd() {
        bannerAd = new GMBannerAd(this, "YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setAdBannerListener(bannerAdListener);
        GMAdSlotBanner adSlot = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(600, 160)
                .setRefreshTime(30)
                .setAllowShowCloseBtn(true)
                .setDownloadType(1)
                .build();

        bannerAd.loadAd(adSlot, new GMBannerAdLoadCallback() {
            @Override
            public void onAdLoaded() {
                adContainer.removeAllViews();
                if (bannerAd!=null) {
                    View adBannerView = bannerAd.getBannerView();
                    if (adBannerView != null) {
                        adContainer.addView(adBannerView);
                    }
                    Log.d("PlayStoryActivity", "banner adLoadInfo:" + bannerAd.getAdLoadInfoList().toString());
                    Log.d("PlayStoryActivity", "adNetworkPlatformId: " + bannerAd.getAdNetworkPlatformId() + "   adNetworkRitId：" + bannerAd.getAdNetworkRitId() + "   preEcpm: " + bannerAd.getPreEcpm());

                }
                Log.i("PlayStoryActivity", "banner load success ");
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                Log.e("PlayStoryActivity", "load banner ad error : " + adError.code + ", " + adError.message);
                adContainer.removeAllViews();
                if (bannerAd!=null) {
                    Log.d("PlayStoryActivity", "banner adLoadInfo:" + bannerAd.getAdLoadInfoList().toString());
                }
            }
        });
    }

    /**
     * Logs each banner event; only a failed show triggers further action.
     */
    GMBannerAdListener bannerAdListener = new GMBannerAdListener() {
        @Override
        public void onAdOpened() {
            Log.d("PlayStoryActivity", "onAdOpened");
        }
        @Override
        public void onAdLeftApplication() {
            Log.d("PlayStoryActivity", "onAdLeftApplication");
        }
        @Override
        public void onAdClosed() {
            Log.d("PlayStoryActivity", "onAdClosed");
        }
        @Override
        public void onAdClicked() {
            Log.d("PlayStoryActivity", "onAdClicked");
        }
        @Override
        public void onAdShow() {
            Log.d("PlayStoryActivity", "onAdShow");
        }

        @Override
        public void onAdShowFail(AdError adError) {
            Log.d("PlayStoryActivity", "onAdShowFail");
            // A failed show requests a fresh banner through loadBannerAd.
            loadBannerAd();
        }
    };
}
