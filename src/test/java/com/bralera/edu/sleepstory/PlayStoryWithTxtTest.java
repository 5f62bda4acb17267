/*
 * Tests the player that also shows the story's text and limits non-members to a trial. It reuses
 * PlayStoryTest's album and intent, but play() builds the screen itself and runs only the data's
 * answers. Membership comes from the member flag in the user_settings preferences. Where an ended
 * trial leads depends on whether a user name is stored.
 */
package com.bralera.edu.sleepstory;

import static com.bralera.edu.sleepstory.PlayListsTest.shows;
import static com.bralera.edu.sleepstory.PlayListsTest.started;
import static com.bralera.edu.sleepstory.PlayListsTest.text;
import static com.bralera.edu.sleepstory.PlayStoryTest.idleFor;
import static com.bralera.edu.sleepstory.PlayStoryTest.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.widget.ImageView;

import com.bralera.edu.sleepstory.Activity.LoginActivity;
import com.bralera.edu.sleepstory.Activity.PlayStoryWithTxtActivity;
import com.bralera.edu.sleepstory.Activity.ToBeMemberActivity;
import com.bralera.edu.sleepstory.helper.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The player with the story's text (PlayStoryWithTxtActivity) and its 30 s trial. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoryWithTxtTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        PlayStoryTest.seedAlbum();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    /** Story p1: it plays once prepared, when the looper idles. */
    private PlayStoryWithTxtActivity play() {
        PlayStoryWithTxtActivity screen = Robolectric.buildActivity(PlayStoryWithTxtActivity.class,
                story(PlayStoryWithTxtActivity.class, 0)).setup().get();
        TestTables.idle();
        return screen;
    }

    @Test
    public void aMemberHearsTheStoryWithItsTextAndKeepsListeningPastTheTrial() {
        // commit() writes the flag at once, before the screen reads it during setup.
        app.getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putBoolean("member", true).commit();
        PlayStoryWithTxtActivity screen = play();
        assertEquals("Text of One", text(screen, R.id.txt_story_text));
        assertEquals("10:00", text(screen, R.id.total_time));
        ImageView playButton = screen.findViewById(R.id.play_button);
        assertTrue(player.isPlaying());
        assertTrue(shows(playButton, R.mipmap.ic_button_pause));
        playButton.performClick();
        assertFalse(player.isPlaying());
        assertTrue(shows(playButton, R.mipmap.ic_button_play));
        playButton.performClick();
        assertTrue(player.isPlaying());

        screen.findViewById(R.id.next_button).performClick();
        TestTables.idle();
        assertEquals("Text of Two", text(screen, R.id.txt_story_text));
        assertTrue(player.isPlaying());

        // 60 s is well past the 30 s trial yet short of the 600 s story, so a member's screen
        // keeps playing and starts nothing.
        idleFor(Duration.ofSeconds(60));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(player.isPlaying());
    }

    private void trialEndsIn(Class<?> next, String toast) {
        // The start time is read before the screen is built, and each wait aims at an absolute
        // time measured from it. The window from 29 s to 30.5 s leaves room for the delay before
        // playback starts.
        long start = SystemClock.uptimeMillis();
        PlayStoryWithTxtActivity screen = play();
        assertTrue(player.isPlaying());
        idleFor(Duration.ofMillis(start + 29_000 - SystemClock.uptimeMillis()));
        assertFalse(screen.isFinishing());
        idleFor(Duration.ofMillis(start + 30_500 - SystemClock.uptimeMillis()));
        assertTrue(screen.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(next.getName(), started(screen));
    }

    @Test
    public void aNonMemberIsStopped30SecondsAfterPlaybackStartsAndSentToLogInOrToMembership() {
        // With no user name the trial ends at login; once a name is set it ends at the membership
        // page instead.
        trialEndsIn(LoginActivity.class, "请登录");
        UserHelper.setUserName(app, "amy");
        trialEndsIn(ToBeMemberActivity.class, "非会员体验时间到，请成为会员享永久服务！");
    }
}
