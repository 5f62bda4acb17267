/*
 * Streams one story's audio from a URL passed in the Intent extras, shows its title and cover
 * image, and lets a logged-in user add the story to or remove it from a list of liked stories
 * stored with Bmob. onCreate binds the views and then loadData reads the extras, prepares the
 * player in the background behind a loading dialog, starts a one-second tick that copies the
 * playback position into the seek bar and time label, and asks Bmob whether this user already
 * liked the story. ProgressHandler shows the loading dialog on arg1 1000 and hides it on arg1
 * 1001; both player preparation and toggleCollect send these messages. mChecked and
 * mCollectObjectId carry the like state from the startup query into toggleCollect. onDestroy stops
 * the animation, releases the player and dismisses the dialog.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bralera.edu.sleepstory.MyApplication;
import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.View.CircleImageView;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.bmobObject.MyPlayLists;
import com.bralera.edu.sleepstory.util.LoadingDialogs;
import com.bralera.edu.sleepstory.util.TimeUtils;

import java.io.IOException;
import java.util.List;

/**
 * Implements both listener interfaces so button clicks and seek-bar events are routed to this
 * activity's own methods.
 */
public class PlayCollectStoryActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    private ImageView mBackButton = null;

    private String mStoryImageUrl = "";

    private String mStoryObjectId = "";

    private TextView mStoryTitleTextView = null;

    private String mStoryTitle = "";

    private MediaPlayer mMediaPlayer = null;

    private String mStoryPlayUrl = "";

    private CircleImageView mStoryImageView = null;

    private Animation mAnimation = null;

    private TextView mCurrentTimeTextView = null;

    private TextView mTotalTimeTextView = null;

    private SeekBar mStoryPlaySeekBar = null;

    private ImageView mRepeatPlayImageView = null;

    private ImageView mPlayPauseImageView = null;

    private ImageView mCollectImageView = null;



    /**
     * True once a MyPlayLists record for this user and story is known to exist; set by the startup
     * query and by the success callbacks in toggleCollect.
     */
    private boolean mChecked = false;

    /**
     * Bmob objectId of that record, which toggleCollect needs to delete it; it stays empty until
     * the query finds a record or a save returns one.
     */
    private String mCollectObjectId = "";

    private Dialog mLoadingDialog = null;

    /**
     * Created in loadData before any message is sent, so the player callback and toggleCollect can
     * always post to it.
     */
    private ProgressHandler progressHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_story);
        // initViews must run first, because loadData writes into the views and uses the
        // MediaPlayer created there.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStoryImageView != null) {
            mStoryImageView.clearAnimation();
        }

        // The player is stopped only if it is playing and then released; setting the field to null
        // makes the tick's null check skip it afterwards.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        System.gc();
    }

    private void initViews() {
        mBackButton = findViewById(R.id.back_img_btn);

        mBackButton.setOnClickListener(this);

        mStoryTitleTextView = findViewById(R.id.story_title_tv);

        mStoryImageView = findViewById(R.id.story_image);

        mCurrentTimeTextView = findViewById(R.id.current_time_text_view);

        mTotalTimeTextView = findViewById(R.id.total_time_text_view);

        mStoryPlaySeekBar = findViewById(R.id.seekbar);

        mStoryPlaySeekBar.setOnSeekBarChangeListener(this);

        mRepeatPlayImageView = findViewById(R.id.loop_image_view);

        mRepeatPlayImageView.setOnClickListener(this);

        mPlayPauseImageView = findViewById(R.id.play_pause_image_view);

        mPlayPauseImageView.setOnClickListener(this);

        mCollectImageView = findViewById(R.id.collect_image_view);

        mCollectImageView.setOnClickListener(this);
        mCollectImageView.bringToFront();

        // One player per activity; its data source is set later in loadData from the extras.
        mMediaPlayer = new MediaPlayer();



        mAnimation = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.animation_l_to_r);
        // A linear interpolator keeps the cover animation at a constant speed instead of easing in
        // and out.
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
    }

    private void loadData() {

        // Created on the UI thread, so its messages are handled there and it can safely touch the
        // dialog.
        progressHandler = new ProgressHandler();

        mLoadingDialog = LoadingDialogs.create(this, "处理中...");

        if (getIntent() != null) {

            if (getIntent().getExtras() != null) {

                // Missing extras become empty strings; an empty play URL skips player setup, and
                // an empty image URL skips the Picasso load.
                mStoryObjectId = getIntent().getExtras().getString("EDU_OBJECT_ID", "");

                mStoryPlayUrl = getIntent().getExtras().getString("EDU_OBJECT_PLAY_URL", "");

                if (!TextUtils.isEmpty(mStoryPlayUrl)) {
                    try {
                        mMediaPlayer.setDataSource(mStoryPlayUrl);
                        // prepareAsync() buffers off the UI thread behind the loading dialog.
                        // getDuration() is only meaningful once onPrepared is called.
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                Message messageLoaded = new Message();
                                // Hides the loading dialog before the player starts.
                                messageLoaded.arg1 = 1001;
                                progressHandler.sendMessage(messageLoaded);
                                int length = mMediaPlayer.getDuration();
                                mTotalTimeTextView.setText(TimeUtils.formatTime(length));
                                mCurrentTimeTextView.setText(TimeUtils.formatTime(0L));
                                // The seek bar range is the duration in milliseconds, so progress
                                // values pass straight to seekTo. For example, a three-minute
                                // story gives a max of 180000, and dragging to the middle seeks to
                                // 90000 ms.
                                mStoryPlaySeekBar.setMax(length);
                                mStoryPlaySeekBar.setProgress(0);
                                // Playback begins on its own as soon as preparation finishes.
                                startPlayback();
                            }
                        });
                        Message messageLoading = new Message();
                        messageLoading.arg1 = 1000;
                        // The dialog is requested before prepareAsync, and the prepared listener
                        // is registered before it too, so the callback cannot be missed.
                        progressHandler.sendMessage(messageLoading);
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                mStoryTitle = getIntent().getExtras().getString("EDU_OBJECT_TITLE", "");

                mStoryTitleTextView.setText(mStoryTitle);

                mStoryImageUrl = getIntent().getExtras().getString("EDU_OBJECT_IMAGE_URL", "");

                if (!TextUtils.isEmpty(mStoryImageUrl)) {
                    // fit() scales the image to the bounds of the circular view.
                    Picasso.with(this)
                            .load(mStoryImageUrl)
                            .fit()
                            .into(mStoryImageView);
                }
            }
        }

        // Created on the UI thread, so the ticks posted to it run there.
        final Handler seekbarHandler = new Handler();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The tick reposts itself every 1000 ms until the activity is finishing or
                // destroyed, which ends the loop.
                if (!isFinishing() && !isDestroyed()) {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        // The position is read here on the UI thread, where onDestroy releases
                        // the player.
                        final int currentPosition = mMediaPlayer.getCurrentPosition();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be changed on the UI thread, so the position is
                                // passed back here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCurrentTimeTextView.setText(TimeUtils.formatTime(currentPosition));
                                        mStoryPlaySeekBar.setProgress(currentPosition);
                                    }
                                });
                            }
                        }).start();
                    }
                    seekbarHandler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs after 100 ms, and each later tick runs a second after the previous
        // one.
        seekbarHandler.postDelayed(runnable, 100);

        //判断该故事是否被喜欢
        if (!TextUtils.isEmpty(UserHelper.getUserName(this))) {
            // The query runs only for a logged-in user. Otherwise mChecked stays false and the
            // collect icon keeps its layout default.
            BmobQuery<MyPlayLists> query = new BmobQuery<>();
            query.addWhereEqualTo("user_name", UserHelper.getUserName(this));
            // Matches on both the user name and this story's objectId, so each user has at most
            // one relevant record in view.
            query.addWhereEqualTo("collect_object_id", mStoryObjectId);
            query.findObjects(new FindListener<MyPlayLists>() {
                @Override
                public void done(List<MyPlayLists> list, BmobException e) {
                    // If the query fails, mChecked and the icon are left as they were.
                    if (e == null) {//查询成功
                        if (list.size() > 0) {
                            // When several records match, only the first one's objectId is kept
                            // for deletion.
                            mCollectObjectId = list.get(0).getObjectId();
                            mChecked = true;
                            mCollectImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_collect));
                        } else {
                            mChecked = false;
                            mCollectImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_uncollect));
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_img_btn:
                this.finish();
                break;
            case R.id.loop_image_view:
                if (mMediaPlayer != null) {
                    // Each tap flips the player's looping flag, and the icon is swapped to match
                    // the new state.
                    if (!mMediaPlayer.isLooping()) {
                        mMediaPlayer.setLooping(true);
                        mRepeatPlayImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_loop_play_pressed));
                    } else {
                        mMediaPlayer.setLooping(false);
                        mRepeatPlayImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_loop_play_not_pressed));
                    }
                }
                break;
            case R.id.play_pause_image_view:
                if (mMediaPlayer != null) {
                    // Playing pauses and anything else starts, so the button always reverses the
                    // current state.
                    if (mMediaPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
                break;
            case R.id.collect_image_view:
                // A user who is not logged in is sent to the login screen, and no Bmob call is
                // made.
                if (TextUtils.isEmpty(UserHelper.getUserName(this))) {
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    toggleCollect();
                }
                break;
        }

    }

    private void toggleCollect() {
        //显示等待dialog
        Message messageLoading = new Message();
        messageLoading.arg1 = 1000;
        // The dialog covers the network call; each callback below sends 1001 whatever the outcome,
        // so the dialog is hidden on failure as well.
        progressHandler.sendMessage(messageLoading);
        MyPlayLists mpl = new MyPlayLists();
        if (mChecked) {//已喜欢 取消喜欢功能
            // The new object serves only as a handle for deleting the stored record by
            // mCollectObjectId; its own fields are never set in this branch.
            mpl.delete(mCollectObjectId, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    //隐藏等待dialog
                    Message messageLoaded = new Message();
                    messageLoaded.arg1 = 1001;
                    progressHandler.sendMessage(messageLoaded);
                    if (e == null) {
                        // State changes only on success, so a failed delete leaves the story
                        // marked as liked.
                        mChecked = false;
                        mCollectImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_uncollect));
                        Toast.makeText(PlayCollectStoryActivity.this, "已取消喜欢", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayCollectStoryActivity.this, "取消失败," + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {//未喜欢 喜欢该故事
            // The saved record copies the story's title, image and play URL, which lets it be
            // shown and played without the original source.
            mpl.setUser_name(UserHelper.getUserName(this));
            mpl.setCollect_object_id(mStoryObjectId);
            mpl.setObject_image_url(mStoryImageUrl);
            mpl.setObject_title(mStoryTitle);
            mpl.setObject_play_url(mStoryPlayUrl);
            mpl.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    //隐藏等待dialog
                    Message messageLoaded = new Message();
                    messageLoaded.arg1 = 1001;
                    progressHandler.sendMessage(messageLoaded);
                    if (e == null) {
                        // The returned objectId is stored so that the next toggle can delete this
                        // record.
                        mCollectObjectId = s;
                        mChecked = true;
                        mCollectImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_collect));
                        Toast.makeText(PlayCollectStoryActivity.this, "已添加到我喜欢的音乐", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlayCollectStoryActivity.this, "添加失败," + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void pausePlayback() {
        // Pausing also swaps the icon to "play" and stops the cover animation, keeping the three
        // in step; startPlayback reverses all three.
        mMediaPlayer.pause();
        mPlayPauseImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_play));
        mStoryImageView.clearAnimation();
    }

    private void startPlayback() {
        mMediaPlayer.start();
        mPlayPauseImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_pause));
        mStoryImageView.startAnimation(mAnimation);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. The tick's own setProgress calls report fromUser false,
        // so they do not seek back.
        if (fromUser) {
            mMediaPlayer.seekTo(progress);
            mCurrentTimeTextView.setText(TimeUtils.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drag released at the very end, where the position equals the duration, pauses playback
        // so the icon and animation match the finished state.
        if (mMediaPlayer.getDuration() == mMediaPlayer.getCurrentPosition()) {
            pausePlayback();
        }
    }

    /**
     * Turns arg1 codes into dialog actions on the UI thread: 1000 shows the dialog and 1001 hides
     * it.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    // Nothing is shown while the activity is finishing, because the dialog belongs
                    // to this activity's window.
                    if(!PlayCollectStoryActivity.this.isFinishing()){
                        if (mLoadingDialog != null) {
                            mLoadingDialog.show();
                        }
                    }
                    break;
                case 1001:
                    // Dismissing only a dialog that is showing makes repeated or early 1001
                    // messages harmless.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

}
