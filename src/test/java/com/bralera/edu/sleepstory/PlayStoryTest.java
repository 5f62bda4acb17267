/*
 * Exercises the audio player screen against Robolectric's ShadowMediaPlayer. seedAlbum() stores
 * stories p1 to p3 of album A and registers a ten-minute stream for each URL, and story() builds
 * the intent the album screen would send. The create listener in setUp keeps whichever MediaPlayer
 * was created last in player, so tests check what is actually playing. Screens open through
 * PlayListsTest.open, so the delayed start and the data's answers have run before any assertion.
 * Later steps call TestTables.idle() or idleFor() to let prepare, completion and timer callbacks
 * land. seedAlbum() and story() are static because the text player tests reuse them.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralera.edu.sleepstory.Activity.LoginActivity;
import com.bralera.edu.sleepstory.Activity.PlayStoryActivity;
import com.bralera.edu.sleepstory.dialog.TwoButtonDialog;
import com.bralera.edu.sleepstory.helper.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The player (PlayStoryActivity), with the two-button dialog in its delete. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoryTest {
    static final String[] TITLES = {"One", "Two", "Three"};
    private final Context app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;

    /** Album A: p1, p2, p3 of ten minutes each. */
    static void seedAlbum() throws Exception {
        TestTables.fresh();
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            // The first row is preceded by the opening bracket and later rows by a comma; the
            // closing bracket is added after the loop.
            rows.append(i > 1 ? "," : "[").append(PlayListsTest.row("p" + i, "A", i, TITLES[i - 1]));
            // MediaInfo(600_000, 0) is a 600000 ms stream that prepares with no delay, which the
            // screen shows as 10:00.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://x/p" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        }
        TestTables.put("PlayLists", rows + "]");
    }

    /** The intent PlayListsActivity sends for the story at this position of album A. */
    static Intent story(Class<?> screen, int position) {
        String id = "p" + (position + 1);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PLAY_LIST_POSITION", position)
                .putExtra("EDU_OBJECT_ID", id).putExtra("EDU_CLASS", "A").putExtra("EDU_OBJECT_TITLE", TITLES[position])
                .putExtra("EDU_OBJECT_PLAY_URL", "http://x/" + id + ".mp3").putExtra("EDU_OBJECT_IMAGE_URL", PlayListsTest.COVER);
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Before
    public void setUp() throws Exception {
        seedAlbum();
        // Every new MediaPlayer replaces the field, so it always refers to the player created
        // last.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private PlayStoryActivity play(int position, boolean canDelete) {
        // EDU_OBJECT_CAN_DELETE is always put, with false as the default.
        return open(PlayStoryActivity.class, story(PlayStoryActivity.class, position).putExtra("EDU_OBJECT_CAN_DELETE", canDelete));
    }

    private PlayStoryActivity play(int position) {
        return play(position, false);
    }

    @Test
    public void playsTheTappedStoryPausesSeeksResumesAndTheBackKeyCloses() {
        PlayStoryActivity screen = play(1);
        assertEquals("Two", text(screen, R.id.tv_title));
        assertEquals("10:00", text(screen, R.id.tv_duration));
        ImageView playPause = screen.findViewById(R.id.btn_play_pause);
        assertTrue(player.isPlaying());
        assertTrue(shows(playPause, R.drawable.icon_pause));
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertTrue(shows(playPause, R.drawable.icon_play));

        TestTables.idle(); // progress updates posted before the pause land before the seek
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        assertEquals(600_000, seekBar.getMax());
        // A user change to 90000 ms seeks the player there and shows 01:30. The later change with
        // fromUser false leaves the position at 90000, so only user drags seek.
        screen.onProgressChanged(seekBar, 90_000, true);
        TestTables.idle();
        assertEquals(90_000, player.getCurrentPosition());
        assertEquals("01:30", text(screen, R.id.tv_current_time));
        screen.onProgressChanged(seekBar, 5_000, false);
        TestTables.idle();
        assertEquals(90_000, player.getCurrentPosition());

        playPause.performClick();
        assertTrue(player.isPlaying());
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void previousAndNextStayInTheAlbumAndAnEndedStoryMovesOnUnlessLooped() {
        PlayStoryActivity screen = play(0);
        // At the first story, prev shows a toast and keeps One. A plain performClick is enough
        // here because no new stream is prepared.
        screen.findViewById(R.id.btn_prev).performClick();
        assertEquals("已经是第一首了！", ShadowToast.getTextOfLatestToast());
        assertEquals("One", text(screen, R.id.tv_title));
        // tap() idles after each click, so the next stream is prepared before the title is read.
        tap(screen, R.id.btn_next);
        tap(screen, R.id.btn_next);
        assertEquals("Three", text(screen, R.id.tv_title));
        // Next at the last story also only toasts, and Three stays.
        tap(screen, R.id.btn_next);
        assertEquals("已经是最后一首了！", ShadowToast.getTextOfLatestToast());
        assertEquals("Three", text(screen, R.id.tv_title));
        tap(screen, R.id.btn_prev);
        assertEquals("Two", text(screen, R.id.tv_title));

        ImageView loop = screen.findViewById(R.id.btn_loop);
        loop.performClick();
        assertTrue(player.isLooping());
        assertTrue(shows(loop, R.drawable.loop_single));
        // 601 s is just past the 600 s stream. While looping, the story restarts and the title
        // stays Two; once unlooped, completion moves on to Three, which plays.
        idleFor(Duration.ofSeconds(601));
        assertEquals("Two", text(screen, R.id.tv_title));
        assertTrue(player.isPlaying());
        loop.performClick();
        assertFalse(player.isLooping());
        assertTrue(shows(loop, R.drawable.icn_loop));
        idleFor(Duration.ofSeconds(601));
        assertEquals("Three", text(screen, R.id.tv_title));
        assertTrue(player.isPlaying());
    }

    @Test
    public void likeAsksToLogInFirstThenUnlikesAStoredLikeAndLikesAgain() throws Exception {
        PlayStoryActivity screen = play(0);
        screen.findViewById(R.id.btn_like).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(screen));
        assertEquals(0, TestTables.read("MyPlayLists").length());

        UserHelper.setUserName(app, "amy");
        TestTables.put("MyPlayLists", "[{\"objectId\":\"m1\",\"user_name\":\"amy\",\"collect_object_id\":\"p1\"}]");
        ImageView like = play(0).findViewById(R.id.btn_like);
        assertTrue(shows(like, R.drawable.btn_collect_selected));
        like.performClick();
        TestTables.idle();
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestTables.read("MyPlayLists").length());
        assertTrue(shows(like, R.drawable.btn_collect_unselect));

        like.performClick();
        TestTables.idle();
        assertEquals("已添加到我喜欢的音乐", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(like, R.drawable.btn_collect_selected));
        assertEquals("amy p1 One http://x/p1.mp3 " + PlayListsTest.COVER,
                PlayListsTest.saved("MyPlayLists", "user_name", "collect_object_id", "object_title", "object_play_url", "object_image_url"));

        like.performClick();
        TestTables.idle();
        assertEquals(0, TestTables.read("MyPlayLists").length());
    }

    /** A tap, and the new story's stream getting ready. */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        TestTables.idle();
    }

    private PopupWindow more(PlayStoryActivity screen) {
        screen.findViewById(R.id.btn_more).performClick();
        // The popup is found as the application shadow's latest popup window, and the helper fails
        // at once if it is not showing.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void aSlowStreamBuffersBehindTheLoadingDialogWhileTheScreenGoesOn() {
        // Registered after seedAlbum, this entry gives p1 a 3 s preparation delay. The player
        // stays paused behind the loading dialog until the looper has run those 3 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://x/p1.mp3"), new ShadowMediaPlayer.MediaInfo(600_000, 3_000));
        PlayStoryActivity screen = play(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(player.isPlaying());
        idleFor(Duration.ofSeconds(3));
        assertFalse(loading.isShowing());
        assertTrue(player.isPlaying());
        assertEquals("10:00", text(screen, R.id.tv_duration));
    }

    @Test
    public void theTimerRowsCloseThePlayerAfterTheirMinutesAndCancelOnlyClosesTheMenu() {
        int[] rows = {R.id.rl_timer_10, R.id.rl_timer_30, R.id.rl_timer_60};
        int[] minutes = {10, 30, 60};
        // Each timer row gets a fresh screen, so a timer set on an earlier screen cannot close the
        // screen under test.
        for (int i = 0; i < rows.length; i++) {
            PlayStoryActivity screen = play(0);
            screen.findViewById(R.id.btn_play_pause).performClick(); // paused: no story ends during the wait
            PopupWindow menu = more(screen);
            menu.getContentView().findViewById(rows[i]).performClick();
            assertEquals("已设置！", ShadowToast.getTextOfLatestToast());
            assertFalse(menu.isShowing());
            // The wait stops one second short of the timer, for example 599 s for the 10-minute
            // row, and the last second is what closes the screen.
            idleFor(Duration.ofMinutes(minutes[i]).minusSeconds(1));
            assertFalse(screen.isFinishing());
            idleFor(Duration.ofSeconds(1));
            assertTrue(screen.isFinishing());
        }

        PlayStoryActivity screen = play(0);
        screen.findViewById(R.id.btn_play_pause).performClick();
        // The toast count is taken before the menu opens. An equal count at the end shows that
        // neither cancel nor the back key set a timer.
        int toasts = ShadowToast.shownToastCount();
        PopupWindow menu = more(screen);
        menu.getContentView().findViewById(R.id.rl_cancel).performClick();
        assertFalse(menu.isShowing());
        menu = more(screen);
        // Back while the menu shows only dismisses the menu; the screen keeps running.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertFalse(menu.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount()); // no timer was set
    }

    @Test
    public void deleteIsOfferedOnlyWhenAllowedAsksFirstAndKeepsTheScreenWhenItFails() throws Exception {
        // play(0) passes false for the delete extra.
        assertEquals(View.INVISIBLE, play(0).findViewById(R.id.btn_delete).getVisibility());

        // Only p1 has a released record, so deleting p1 succeeds and deleting p2 fails.
        TestTables.put("UserReleaseLists", "[{\"objectId\":\"p1\"}]");
        PlayStoryActivity screen = play(0, true);
        View delete = screen.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof TwoButtonDialog);
        assertEquals("确定要删除该记录吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Cancel closes the dialog and leaves both the record and the screen alone.
        StartingActivityTest.click(confirm, "取消");
        TestTables.idle();
        assertFalse(confirm.isShowing());
        assertEquals(1, TestTables.read("UserReleaseLists").length());
        assertFalse(screen.isFinishing());

        delete.performClick();
        StartingActivityTest.click(ShadowDialog.getLatestDialog(), "确定");
        TestTables.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestTables.read("UserReleaseLists").length());
        assertTrue(screen.isFinishing());

        // p2 is no released record: the delete fails and the player stays.
        screen = play(1, true);
        screen.findViewById(R.id.btn_delete).performClick();
        StartingActivityTest.click(ShadowDialog.getLatestDialog(), "确定");
        TestTables.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("删除失败："));
        assertFalse(screen.isFinishing());
    }
}
