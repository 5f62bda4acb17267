/*
 * Robolectric tests of PlayCollectStoryActivity on ShadowMediaPlayer: the create listener keeps
 * the newest player, media info sets its duration and preparation delay, and the tests drive the
 * controls through clicks and SeekBar callbacks. They check the loading dialog around preparation,
 * pause, seek, loop and back, that no main-looper task outlives the screen, and the like button's
 * login gate and its writes to the MyPlayLists table.
 */
package com.bralera.edu.sleepstory;

import static com.bralera.edu.sleepstory.PlayListsTest.open;
import static com.bralera.edu.sleepstory.PlayListsTest.shows;
import static com.bralera.edu.sleepstory.PlayListsTest.started;
import static com.bralera.edu.sleepstory.PlayListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bralera.edu.sleepstory.Activity.LoginActivity;
import com.bralera.edu.sleepstory.Activity.PlayCollectStoryActivity;
import com.bralera.edu.sleepstory.helper.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Playing a liked story (PlayCollectStoryActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlayCollectStoryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        PlayStoryTest.seedAlbum();
        // player is overwritten at each creation, so after a second play() it refers to the new
        // screen's player.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    /** The intent MyCollectStoryListsActivity sends for a liked story. */
    private Intent liked() {
        // These extras match the ones MyListsTest sees MyCollectStoryListsActivity send for a
        // tapped row.
        return new Intent(app, PlayCollectStoryActivity.class).putExtra("EDU_OBJECT_ID", "p1")
                .putExtra("EDU_OBJECT_TITLE", "One").putExtra("EDU_OBJECT_PLAY_URL", "http://x/p1.mp3")
                .putExtra("EDU_OBJECT_IMAGE_URL", PlayListsTest.COVER);
    }

    private PlayCollectStoryActivity play() {
        return open(PlayCollectStoryActivity.class, liked());
    }

    @Test
    public void aSlowStreamBuffersBehindTheLoadingDialogAndTheProgressTickEndsWithTheScreen() {
        // 600,000 ms of audio that takes 3,000 ms to prepare; the duration shows as "10:00"
        // through the mm:ss format.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://x/p1.mp3"), new ShadowMediaPlayer.MediaInfo(600_000, 3_000));
        ActivityController<PlayCollectStoryActivity> controller = Robolectric.buildActivity(PlayCollectStoryActivity.class, liked()).setup();
        TestTables.idle();
        // While the stream prepares, the latest dialog is the loading one and nothing plays.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(player.isPlaying());
        // Once the 3 s preparation completes, the dialog is dismissed and playback starts.
        PlayStoryTest.idleFor(Duration.ofSeconds(3));
        assertFalse(loading.isShowing());
        assertTrue(player.isPlaying());
        assertEquals("10:00", text(controller.get(), R.id.total_time_text_view));

        // Destroyed without finishing, as on a rotation: nothing is left to run for it.
        controller.pause().stop().destroy();
        PlayStoryTest.idleFor(Duration.ofSeconds(2));
        // Duration.ZERO means the main looper holds no pending task, so the repeating progress
        // update has to be removed on destroy, not only on finish.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void playsTheLikedStoryPausesSeeksResumesLoopsAndGoesBack() {
        PlayCollectStoryActivity screen = play();
        assertEquals("One", text(screen, R.id.story_title_tv));
        assertEquals("10:00", text(screen, R.id.total_time_text_view));
        ImageView playPause = screen.findViewById(R.id.play_pause_image_view);
        assertTrue(player.isPlaying());
        assertTrue(shows(playPause, R.mipmap.ic_pause));
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertTrue(shows(playPause, R.mipmap.ic_play));

        TestTables.idle(); // progress updates posted before the pause land before the seek
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // With fromUser true, the player seeks, and 90,000 ms reads as "01:30".
        screen.onProgressChanged(seekBar, 90_000, true);
        TestTables.idle();
        assertEquals(90_000, player.getCurrentPosition());
        assertEquals("01:30", text(screen, R.id.current_time_text_view));
        // Calls with fromUser false, such as those from the progress updates themselves, must not
        // seek; the position stays at 90,000.
        screen.onProgressChanged(seekBar, 5_000, false);
        TestTables.idle();
        assertEquals(90_000, player.getCurrentPosition());
        playPause.performClick();
        assertTrue(player.isPlaying());

        ImageView loop = screen.findViewById(R.id.loop_image_view);
        // Each click toggles looping on the player and swaps the icon between pressed and
        // not-pressed.
        loop.performClick();
        assertTrue(player.isLooping());
        assertTrue(shows(loop, R.mipmap.ic_loop_play_pressed));
        loop.performClick();
        assertFalse(player.isLooping());
        assertTrue(shows(loop, R.mipmap.ic_loop_play_not_pressed));

        screen.findViewById(R.id.back_img_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void likeAsksToLogInFirstThenUnlikesTheStoredLikeAndLikesAgain() throws Exception {
        PlayCollectStoryActivity screen = play();
        // Without a stored user name, the like button asks for login, starts LoginActivity and
        // writes nothing.
        screen.findViewById(R.id.collect_image_view).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(screen));
        assertEquals(0, TestTables.read("MyPlayLists").length());

        UserHelper.setUserName(app, "amy");
        // With amy logged in and a stored like for p1, a freshly opened screen looks up the like
        // and starts with the liked icon.
        TestTables.put("MyPlayLists", "[{\"objectId\":\"m1\",\"user_name\":\"amy\",\"collect_object_id\":\"p1\"}]");
        ImageView like = play().findViewById(R.id.collect_image_view);
        assertTrue(shows(like, R.mipmap.ic_collect));
        // Unliking deletes that stored row and flips the icon.
        like.performClick();
        TestTables.idle();
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestTables.read("MyPlayLists").length());
        assertTrue(shows(like, R.mipmap.ic_uncollect));

        like.performClick();
        TestTables.idle();
        assertEquals("已添加到我喜欢的音乐", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(like, R.mipmap.ic_collect));
        // The saved row takes the user name and every field from the launching intent.
        assertEquals("amy p1 One http://x/p1.mp3 " + PlayListsTest.COVER,
                PlayListsTest.saved("MyPlayLists", "user_name", "collect_object_id", "object_title", "object_play_url", "object_image_url"));

        // The third click deletes the row saved by the second, so the screen tracks the new row
        // and not only the one found at open.
        like.performClick();
        TestTables.idle();
        assertEquals(0, TestTables.read("MyPlayLists").length());
    }
}
