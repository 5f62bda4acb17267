/*
 * Plays one audio story fetched from a URL passed in the launching Intent, shows its cover, text
 * and progress, and lets the user move through the stories of the same category. onCreate builds
 * the views and then runs initData, which reads the extras, starts asynchronous preparation,
 * starts a once-per-second progress poll and fires three backend queries (story text, favorite
 * state, play list) whose callbacks fill shared fields later and in any order. All play and pause
 * state changes go through startPlayback and pausePlayback, and playTrack switches to the entry at
 * position in playLists. The buffering dialog is shown and hidden only by posting UiHandler
 * messages whose arg1 is 1000 or 1001.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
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
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bralera.edu.sleepstory.MyApplication;
import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.View.CircleImageView;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.bmobObject.MyPlayLists;
import com.bralera.edu.sleepstory.bmobObject.PlayLists;
import com.bralera.edu.sleepstory.bmobObject.UserReleaseLists;
import com.bralera.edu.sleepstory.dialog.TwoButtonDialogHelper;
import com.bralera.edu.sleepstory.util.LoadingDialogs;
import com.bralera.edu.sleepstory.util.TimeUtils;

import java.io.IOException;
import java.util.List;

/**
 * 播放故事，有故事原文
 */
public class PlayStoryWithTxtActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {
    /**
     * Shown only when the Intent carries EDU_OBJECT_CAN_DELETE as true; otherwise it is INVISIBLE,
     * so it still takes up its layout space.
     */
    private ImageView deleteButton = null;
    private boolean canDelete = false;
    private Dialog deleteDialog = null;
    /**
     * Used as the object_class_name filter in loadPlayList, so it decides which stories prev, next
     * and auto-advance can reach.
     */
    private String className = "";  //分类名，用于加载播放列表
    private String imageUrl = "";   //图片地址
    /**
     * Index into playLists; prev, next and onCompletion move it only after a bounds check against
     * playLists.size(). It holds the Intent value until the list arrives, so it must index the
     * same createdAt ordering that loadPlayList uses.
     */
    private int position = 0;   //在列表中的位置
    /**
     * Replaced by playTrack, and read by loadStoryInfo, loadFavoriteState, the favorite save and
     * the delete, so all of these act on the track that is current at the time of the call.
     */
    private String objectId = "";   //是列表中的哪首歌曲，objectId
    /**
     * Filled by loadStoryInfo or by playTrack's onPrepared; a favorite saved before either has run
     * stores the empty string as its title.
     */
    private String title = "";  //标题，更换音乐时更新
    private TextView storyText = null;  //故事原文
    /**
     * Created once in initViews and reused for every track, then released and set to null in
     * onDestroy; the play and loop branches of onClick and the progress poll check for null.
     */
    private MediaPlayer mediaPlayer = null;
    private String playUrl = "";    //音频路径
    private CircleImageView coverImage = null;  //封面图
    private Animation spinAnimation = null; //旋转动画
    private TextView currentTime = null;    //已播放时间
    private TextView totalTime = null;  //音频总时长
    private SeekBar seekBar = null; //进度条
    private ImageView loopButton = null;    //循环按钮
    private ImageView prevButton = null;    //上一个按钮
    private ImageView playButton = null;    //播放/暂停 按钮
    private ImageView nextButton = null;    //下一个 按钮
    private ImageView favoriteButton = null; //我喜欢的
    /**
     * isFavorite and favoriteId change together, only in server callbacks; favoriteId is the
     * record id that toggleFavorite deletes when un-favoriting.
     */
    private boolean isFavorite = false;   //是否是我喜欢的音乐
    private String favoriteId = "";   //我喜欢的记录的objectId
    private ImageView moreButton = null;    //更多
    /**
     * Inflated with no parent and used only as the anchor passed to timerPopup.showAsDropDown.
     */
    private View anchorView = null;  //锚点view
    private PopupWindow timerPopup = null;  //设置定时关闭Popup
    private RelativeLayout timer10Layout = null;    //10分钟后关闭
    private RelativeLayout timer30Layout = null;    //30分钟后关闭
    private RelativeLayout timer60Layout = null;    //60分钟后关闭
    private RelativeLayout cancelTimerLayout = null;    //取消，关闭Popup
    /**
     * Stays null until loadPlayList gets a non-empty result; while it is null, prev, next and
     * auto-advance do nothing.
     */
    private List<PlayLists> playLists;  //播放列表
    private Dialog loadingDialog = null;//加载动画
    /**
     * Created in initData on the main thread, so handleMessage runs there and may touch the dialog
     * directly.
     */
    private UiHandler uiHandler = null; //处理ui线程

    /**
     * initViews must run before initData, because initData uses coverImage, deleteButton and
     * mediaPlayer, which initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_story_with_txt);
        initViews();
        initData();
    }

    //处理UI线程消息
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000: //开始缓冲，转菊花图
                    // Skips showing when the activity is already finishing, so the dialog is not
                    // attached to a window that is closing.
                    if (!isFinishing() && loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case 1001: //缓冲结束，隐藏菊花图
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    private void initViews() {
        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        storyText = (TextView) findViewById(R.id.txt_story_text);
        coverImage = (CircleImageView) findViewById(R.id.cover_image);
        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        loopButton = (ImageView) findViewById(R.id.btn_loop);
        loopButton.setOnClickListener(this);
        prevButton = (ImageView) findViewById(R.id.prev_button);
        prevButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.play_button);
        playButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        favoriteButton = (ImageView) findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(this);
        // Raises the favorite button above overlapping siblings in its parent, so it is drawn on
        // top and receives the touch.
        favoriteButton.bringToFront();
        moreButton = (ImageView) findViewById(R.id.more_button);
        moreButton.setOnClickListener(this);

        // One player serves every track; each load calls reset first so that setDataSource is
        // allowed again.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        spinAnimation = AnimationUtils.loadAnimation(
                MyApplication.getContext(), R.anim.spin_animation);
        // A linear interpolator keeps the cover spinning at a constant speed instead of easing at
        // each cycle.
        LinearInterpolator interpolator = new LinearInterpolator();
        spinAnimation.setInterpolator(interpolator);

        anchorView = LayoutInflater.from(this).inflate(R.layout.anchor_view, null, false);
        View view = LayoutInflater.from(this).inflate(R.layout.timer_popup, null, false);
        // The popup fills the screen, and outside touches are enabled; its four rows all route
        // through onClick.
        timerPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        timerPopup.setOutsideTouchable(true);
        timer10Layout = (RelativeLayout) view.findViewById(R.id.timer_layout_10);
        timer10Layout.setOnClickListener(this);
        timer30Layout = (RelativeLayout) view.findViewById(R.id.timer_layout_30);
        timer30Layout.setOnClickListener(this);
        timer60Layout = (RelativeLayout) view.findViewById(R.id.timer_layout_60);
        timer60Layout.setOnClickListener(this);
        cancelTimerLayout = (RelativeLayout) view.findViewById(R.id.timer_layout_cancel);
        cancelTimerLayout.setOnClickListener(this);
    }

    private void initData() {
        uiHandler = new UiHandler();
        // The dialog must exist before the first 1000 message is handled, or the handler's null
        // check would skip showing it.
        loadingDialog = LoadingDialogs.create(this, "初次播放，缓冲处理中，请稍后...");
        // Every extra has a default, so a missing key leaves an empty string, position 0 or
        // canDelete false instead of null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getExtras().getInt("PLAY_LIST_POSITION", 0);
            objectId = getIntent().getExtras().getString("EDU_OBJECT_ID", "");
            className = getIntent().getExtras().getString("EDU_CLASS", "");
            playUrl = getIntent().getExtras().getString("EDU_OBJECT_PLAY_URL", "");
            imageUrl = getIntent().getExtras().getString("EDU_OBJECT_IMAGE_URL", "");
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(this).load(imageUrl).fit().into(coverImage);
            }
            canDelete = getIntent().getExtras().getBoolean("EDU_OBJECT_CAN_DELETE", false);
            if (canDelete) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        if (!TextUtils.isEmpty(playUrl)) {
            // The message is queued on the main thread and handled only after initData returns, so
            // the dialog shows while prepareAsync buffers.
            Message message = new Message();
            message.arg1 = 1000;
            uiHandler.sendMessage(message);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(playUrl);
                mediaPlayer.prepareAsync();
                // The listener is set after prepareAsync; this works because the player's
                // callbacks arrive through the main thread's queue, which cannot run them before
                // this method returns.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Message message = new Message();
                        message.arg1 = 1001;
                        uiHandler.sendMessage(message);
                        // The duration is in milliseconds and becomes the seek bar maximum, so
                        // progress is a millisecond position; a 3-minute story gives max 180000.
                        int duration = mediaPlayer.getDuration();
                        totalTime.setText(TimeUtils.formatTime(duration));
                        currentTime.setText(TimeUtils.formatTime(0L));
                        seekBar.setMax(duration);
                        seekBar.setProgress(0);
                        startPlayback();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Message failed = new Message();    //加载失败，隐藏菊花图
                failed.arg1 = 1001;
                uiHandler.sendMessage(failed);
            }
        }

        // Polls every 1000 ms, starting 100 ms after setup, and copies the playing position into
        // the label and the seek bar. The runnable reschedules itself only while the activity is
        // neither finishing nor destroyed, so the loop ends by itself after finish.
        final Handler seekBarHandler = new Handler();
        seekBarHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // The position is read on the main thread; the worker thread below only
                        // posts the view update back through runOnUiThread, so the views are still
                        // touched on the main thread.
                        final int currentPosition = mediaPlayer.getCurrentPosition();  //在UI线程读取，onDestroy也在UI线程释放播放器
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentTime.setText(TimeUtils.formatTime(currentPosition));
                                        seekBar.setProgress(currentPosition);
                                    }//run
                                });
                            }//run
                        }).start();
                    }//if
                    seekBarHandler.postDelayed(this, 1000);
                }//if
            }//run
        }, 100);
        // The three queries run at the same time and their callbacks arrive in any order; each one
        // writes different fields.
        loadStoryInfo();
        loadFavoriteState();
        loadPlayList();
    }

    //加载播放列表
    private void loadPlayList() {
        BmobQuery<PlayLists> bmobQuery = new BmobQuery<PlayLists>();
        bmobQuery.order("createdAt");
        bmobQuery.addWhereEqualTo("object_class_name", className);
        bmobQuery.findObjects(new FindListener<PlayLists>() {
            @Override
            public void done(List<PlayLists> list, BmobException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        playLists = list;
                    }
                } else {
                    Log.e("PlayStoryWithTxt", "error is " + e.getMessage());
                }
            }
        });
    }

    //如果是登录用户，加载是否是喜爱的音乐状态
    private void loadFavoriteState() {
        if (!TextUtils.isEmpty(UserHelper.getUserName(this))) {
            BmobQuery<MyPlayLists> bmobQuery = new BmobQuery<MyPlayLists>();
            bmobQuery.addWhereEqualTo("user_name", UserHelper.getUserName(this));
            bmobQuery.addWhereEqualTo("collect_object_id", objectId);
            bmobQuery.findObjects(new FindListener<MyPlayLists>() {
                @Override
                public void done(List<MyPlayLists> list, BmobException e) {
                    if (e == null) {
                        if (list.size() > 0) {
                            favoriteId = list.get(0).getObjectId();
                            isFavorite = true;
                            favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_favorite_selected));
                        } else {
                            isFavorite = false;
                            favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_button_add));
                        }
                    }
                }
            });
        }
    }

    //从服务器上加载音频文件的文本原文
    private void loadStoryInfo() {
        BmobQuery<PlayLists> bmobQuery = new BmobQuery<PlayLists>();
        bmobQuery.getObject(objectId, new QueryListener<PlayLists>() {
            @Override
            public void done(PlayLists playlist, BmobException e) {
                if (e == null) {
                    String text = playlist.getObject_text();
                    if (!TextUtils.isEmpty(text)) {
                        storyText.setText(text);
                    }
                    title = playlist.getObject_title();
                }
            }
        });
    }

    //设置我喜欢的音乐操作
    private void toggleFavorite() {
        MyPlayLists myPlayLists = new MyPlayLists();
        if (isFavorite) {   //取消喜欢
            myPlayLists.delete(favoriteId, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        isFavorite = false;
                        favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_button_add));
                        Toast.makeText(PlayStoryWithTxtActivity.this, "已取消喜欢", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayStoryWithTxtActivity.this, "取消失败," + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {    //添加到喜欢
            // The record copies the current track's id, cover URL, title and play URL, and the id
            // the server returns becomes favoriteId for a later delete.
            myPlayLists.setUser_name(UserHelper.getUserName(this));
            myPlayLists.setCollect_object_id(objectId);
            myPlayLists.setObject_image_url(imageUrl);
            myPlayLists.setObject_title(title);
            myPlayLists.setObject_play_url(playUrl);
            myPlayLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null) {
                        favoriteId = s;
                        isFavorite = true;
                        favoriteButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_favorite_selected));
                        Toast.makeText(PlayStoryWithTxtActivity.this, "已添加到我喜欢的音乐", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayStoryWithTxtActivity.this, "添加失败," + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //定时关闭activity
    private void scheduleFinish(int intervalTimes) {
        // Each call posts its own runnable on a new Handler, and none is ever removed. Every timer
        // set still fires, so choosing 10 and then 60 closes after 10 minutes, and the cancel row
        // only hides the popup.
        Handler timerHandler = new Handler();
        long delay = intervalTimes * 60 * 1000;
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayStoryWithTxtActivity.this.finish();
            }
        }, delay);
        Toast.makeText(this, "已设置！", Toast.LENGTH_SHORT).show();
    }

    //暂停播放
    private void pausePlayback() {
        mediaPlayer.pause();
        playButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_button_play));
        coverImage.clearAnimation();
    }

    //开始播放
    private void startPlayback() {
        mediaPlayer.start();
        playButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_button_pause));
        coverImage.startAnimation(spinAnimation);
        //开始播放后，没有会员，或没有登录的，播放30秒后，自动关闭
        if (!UserHelper.isMember(this)) {
            Handler timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // At fire time, a user with no stored name is sent to login and any other
                        // user to the membership screen; in both cases the activity then finishes.
                        if (TextUtils.isEmpty(UserHelper.getUserName(PlayStoryWithTxtActivity.this))) {
                            Toast.makeText(PlayStoryWithTxtActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PlayStoryWithTxtActivity.this, LoginActivity.class);
                            PlayStoryWithTxtActivity.this.startActivity(intent);
                        } else {
                            Toast.makeText(PlayStoryWithTxtActivity.this, "非会员体验时间到，请成为会员享永久服务！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PlayStoryWithTxtActivity.this, ToBeMemberActivity.class);
                            PlayStoryWithTxtActivity.this.startActivity(intent);
                        }
                        PlayStoryWithTxtActivity.this.finish();
                    }
                }
            }, 30 * 1000);
        }
    }

    /**
     * Switches to another list entry without recreating the activity. objectId and playUrl are
     * updated first so that loadStoryInfo and loadFavoriteState query the new track. The text and
     * title are set in onPrepared and again by loadStoryInfo when it replies. imageUrl and the
     * cover keep the values from the Intent. With an empty play URL only the two fields change,
     * and the caller has already moved position.
     */
    private void playTrack(final PlayLists playlist) {
        this.objectId = playlist.getObjectId();
        this.playUrl = playlist.getObject_play_url();
        if (!TextUtils.isEmpty(this.playUrl)) {
            Message message = new Message();
            message.arg1 = 1000;
            uiHandler.sendMessage(message);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this.playUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Message message = new Message();
                        message.arg1 = 1001;
                        uiHandler.sendMessage(message);
                        int duration = mediaPlayer.getDuration();
                        totalTime.setText(TimeUtils.formatTime(duration));
                        currentTime.setText(TimeUtils.formatTime(0L));
                        seekBar.setMax(duration);
                        seekBar.setProgress(0);
                        // Sets the list entry's text directly, including an empty one, unlike
                        // loadStoryInfo, which skips empty text.
                        storyText.setText(playlist.getObject_text());
                        title = playlist.getObject_title();
                        startPlayback();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Message failed = new Message();    //加载失败，隐藏菊花图
                failed.arg1 = 1001;
                uiHandler.sendMessage(failed);
            }
            loadStoryInfo();
            loadFavoriteState();
        }
    }

    /**
     * Dispatches every click from the player controls and the timer popup rows by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:   //删除
                // The first listener only closes the dialog. The second closes it and deletes the
                // UserReleaseLists record with the current objectId, which playTrack may have
                // changed from the opened story, and it finishes the activity only on success.
                deleteDialog = TwoButtonDialogHelper.show(this, "确定要删除该记录吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                }, R.string.comm_confirm_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                        UserReleaseLists userRelease = new UserReleaseLists();
                        userRelease.setObjectId(objectId);
                        userRelease.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    Toast.makeText(PlayStoryWithTxtActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    PlayStoryWithTxtActivity.this.finish();
                                } else {
                                    Toast.makeText(PlayStoryWithTxtActivity.this, "删除失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, R.string.comm_delete);
                break;
            case R.id.favorite_button:  //喜爱
                // A user with no stored name is sent to login instead of toggling.
                if (TextUtils.isEmpty(UserHelper.getUserName(this))) {
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, LoginActivity.class);
                    this.startActivity(intent);
                } else {
                    toggleFavorite();
                }
                break;
            case R.id.prev_button:  //上一首
                if (playLists != null) {
                    // Steps back only when an earlier entry exists: at position 0 the check fails
                    // and only the toast appears.
                    if ((position - 1) >= 0) {
                        --position;
                        playTrack(playLists.get(position));
                    } else {
                        Toast.makeText(this, "已经是第一首了！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.play_button:  //播放/暂停
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
                break;
            case R.id.next_button:  //下一首
                if (playLists != null) {
                    // Steps forward only when a later entry exists: with 5 entries and position 4,
                    // 5 > 5 is false and the last-track toast appears.
                    if (playLists.size() > (position + 1)) {
                        ++position;
                        playTrack(playLists.get(position));
                    } else {
                        Toast.makeText(this, "已经是最后一首了！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_loop: //循环播放
                // Toggles the player's own looping flag and its icon; onCompletion reads the same
                // flag to decide whether to auto-advance.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isLooping()) {
                        mediaPlayer.setLooping(false);
                        loopButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_button_loop));
                    } else {
                        mediaPlayer.setLooping(true);
                        loopButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_button_loop_selected));
                    }
                }
                break;
            case R.id.more_button:  //显示定时器选择Popup
                // Opens the timer popup 40 pixels below the detached anchor view.
                timerPopup.showAsDropDown(anchorView, 0, 40);
                break;
            case R.id.timer_layout_10:  //10分钟定时
                scheduleFinish(10);
                // Focus is turned off before dismissing, the same sequence every popup-closing
                // path here uses.
                if (timerPopup != null && timerPopup.isShowing()) {
                    timerPopup.setFocusable(false);
                    timerPopup.dismiss();
                }
                break;
            case R.id.timer_layout_30:  //30分钟定时
                scheduleFinish(30);
                if (timerPopup != null && timerPopup.isShowing()) {
                    timerPopup.setFocusable(false);
                    timerPopup.dismiss();
                }
                break;
            case R.id.timer_layout_60:  //60分钟定时
                scheduleFinish(60);
                if (timerPopup != null && timerPopup.isShowing()) {
                    timerPopup.setFocusable(false);
                    timerPopup.dismiss();
                }
                break;
            case R.id.timer_layout_cancel:  //取消popup关闭
                if (timerPopup != null && timerPopup.isShowing()) {
                    timerPopup.setFocusable(false);
                    timerPopup.dismiss();
                }
                break;
        }
    }

    /**
     * Only drags by the user seek the player. The poll's setProgress calls pass fromUser as false,
     * so they never trigger a seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress is in milliseconds because the maximum was set from getDuration, so it can
            // be passed to seekTo unchanged.
            mediaPlayer.seekTo(progress);
            currentTime.setText(TimeUtils.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Pauses only when the player's position equals the duration exactly after a drag; any
     * position short of the end leaves playback running.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int total = mediaPlayer.getDuration(); //总时长
        int current = mediaPlayer.getCurrentPosition();    //获取播放位置
        if (total == current) {
            pausePlayback();
        }
    }

    /**
     * Advances automatically when looping is off and a next entry exists: with 3 entries and
     * position 1, it plays index 2. At index 2 it instead shows the play icon and stops the spin.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!mediaPlayer.isLooping() && playLists != null && playLists.size() > (position + 1)) {
            ++position;
            playTrack(playLists.get(position));
        } else {    //播放已停止，显示播放按钮并停止封面旋转
            playButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_button_play));
            coverImage.clearAnimation();
        }
    }

    /**
     * Stops the player only when it is playing, then resets, releases and nulls it, so the
     * progress poll's null check skips any read after release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverImage != null) {
            coverImage.clearAnimation();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A dialog still showing is dismissed so that it does not outlive the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        System.gc();
    }

    /**
     * Back, or a delivered Home key, first closes an open timer popup and finishes the activity on
     * the next press. The event is always consumed by returning true, so the default Back handling
     * never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                if (timerPopup != null && timerPopup.isShowing()) {
                    timerPopup.setFocusable(false);
                    timerPopup.dismiss();
                } else
                    this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
