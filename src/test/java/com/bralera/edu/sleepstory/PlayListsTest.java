/*
 * Drives the album screen under Robolectric. Each test seeds tables through TestTables, opens the
 * screen with album(), then reads what it shows through the small static helpers, which the player
 * tests also import. open() is the shared entry point, and its order matters: the activity is set
 * up, the main looper runs the delayed start, and only then are the data's answers run. rows()
 * skips header views, so positions passed to tap() count the header while the asserted texts do
 * not.
 */
package com.bralera.edu.sleepstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralera.edu.sleepstory.Activity.LoginActivity;
import com.bralera.edu.sleepstory.Activity.PlayListsActivity;
import com.bralera.edu.sleepstory.Activity.PlayStoryActivity;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.util.AppInit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** An album (PlayListsActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlayListsTest {
    /** A cover Picasso can't find: it fails on its own threads. */
    static final String COVER = "file:///covers/album.png";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestTables.fresh();
    }

    static String row(String id, String album, int minute, String title) {
        return String.format("{\"objectId\":\"%s\",\"createdAt\":\"2024-01-01 10:%02d:00\",\"object_class_name\":\"%s\","
                + "\"object_title\":\"%s\",\"object_play_url\":\"http://x/%s.mp3\",\"object_text\":\"Text of %s\"}", id, minute, album, title, id, title);
    }

    /** Starts a screen, runs its 100 ms delayed start and the data's answers. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The looper runs first so that the queries sent by the delayed start already exist when
        // TestTables.idle() answers them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestTables.idle();
        return activity;
    }

    static PlayListsActivity album(String cover) {
        return open(PlayListsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayListsActivity.class)
                .putExtra("EDU_OBJECT_ID", "e1").putExtra("EDU_CLASS", "A")
                .putExtra("EDU_CLASS_DESCRIBED", "Stories of A").putExtra("EDU_OBJECT_IMAGE_URL", cover));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shows(ImageView view, int drawable) {
        // Compares pixels with Bitmap.sameAs against a fresh decode of the resource, because the
        // view holds its own bitmap object. A null drawable, or one that is not a BitmapDrawable,
        // fails the test with an exception rather than returning false.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
    }

    /** The texts the list's rows show, headers left out. */
    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Each row view is built fresh from the adapter instead of being taken from the laid-out
        // list, so rows that are off screen are read too.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static String started(Activity screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next started screen, and the call fails with a NullPointerException when no screen was
        // started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    static String saved(String table, String... keys) throws Exception {
        // Only the first row of the table is read, and values are joined by single spaces: keys
        // user_name and collect_object_id give "amy e1". A missing key throws JSONException.
        JSONObject row = TestTables.read(table).getJSONObject(0);
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(values.length() > 0 ? " " : "").append(row.getString(key));
        }
        return values.toString();
    }

    /** A scroll to the last row, then another before the page it asked for is in. */
    static void scrollToTheEndTwice(ListView list) {
        for (int pass = 0; pass < 2; pass++) {
            // A selection takes effect only on layout, so each pass measures and lays out the list
            // at a fixed 480 by 800.
            list.setSelection(list.getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        // The scroll listener is a private field of AbsListView, so it is read by reflection and
        // told twice that scrolling stopped. The answers run only after both reports, so the
        // second report arrives while the first page request is still pending.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestTables.idle();
    }

    static void tap(ListView list, int position) {
        // The row view and the id come from the adapter, as a real click would pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void theAlbumShowsItsHeaderAndItsStoriesOldestFirstAndATapPlaysOne() throws Exception {
        // Rows are stored out of order and mixed with album B's b1. The expected One, Two, Three
        // therefore shows both the filter on the class name and the oldest-first order by
        // createdAt.
        TestTables.put("PlayLists", "[" + row("p3", "A", 3, "Three") + "," + row("p1", "A", 1, "One") + ","
                + row("b1", "B", 0, "Other") + "," + row("p2", "A", 2, "Two") + "]");
        // A real 8 by 8 PNG is written to the directory in the bmob.dir property, so the cover
        // loads from a file URI.
        File png = new File(System.getProperty("bmob.dir"), "cover.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        PlayListsActivity album = album(png.toURI().toString());
        assertEquals("A", text(album, R.id.list_header_title));
        assertEquals("Stories of A", text(album, R.id.list_header_describe));
        ListView list = album.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("One", "Two", "Three"), rows(list, R.id.play_list_item_title));

        // Picasso loads the cover on its own threads, fitted to the view.
        ImageView cover = album.findViewById(R.id.list_header_image);
        // Waits up to 30 s of real time. Each pass idles the main looper for 50 ms of virtual time
        // so Picasso's result can be delivered, and the short sleep lets Picasso's threads work.
        for (long end = System.currentTimeMillis() + 30_000; cover.getDrawable() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(cover.getWidth(), ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        // Position 0 is the header, so tapping it starts nothing. Position 2 is story index 1
        // after the header, which is p2, and it is passed on as PLAY_LIST_POSITION 1.
        tap(list, 0);
        assertNull(shadowOf(album).getNextStartedActivity());
        tap(list, 2);
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayStoryActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("PLAY_LIST_POSITION", -1));
        assertEquals("p2", play.getStringExtra("EDU_OBJECT_ID"));
        assertEquals("A", play.getStringExtra("EDU_CLASS"));
        assertEquals("Two", play.getStringExtra("EDU_OBJECT_TITLE"));
        assertEquals("http://x/p2.mp3", play.getStringExtra("EDU_OBJECT_PLAY_URL"));
        assertEquals(png.toURI().toString(), play.getStringExtra("EDU_OBJECT_IMAGE_URL"));

        album.findViewById(R.id.toolbar_nav).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void pagesHoldTwentyStoriesLoadMoreAddsTheNextAndRefreshStartsAgainAtPageOne() throws Exception {
        StringBuilder table = new StringBuilder("[");
        for (int i = 1; i <= 45; i++) {
            table.append(i > 1 ? "," : "").append(row("p" + i, "A", i, "S" + i));
        }
        TestTables.put("PlayLists", table + "]");
        PlayListsActivity album = album(COVER);
        ListView list = album.findViewById(R.id.list_view);
        // 45 rows at 20 a page give pages of 20, 20 and 5, so the list grows to 20, 40, then 45.
        // S21 at index 20 shows the second page follows the first with no gap or repeat.
        assertEquals(20, rows(list, R.id.play_list_item_title).size());
        scrollToTheEndTwice(list);
        List<String> shown = rows(list, R.id.play_list_item_title);
        assertEquals(40, shown.size());
        assertEquals("S21", shown.get(20));
        album.onLoadMore();
        TestTables.idle();
        shown = rows(list, R.id.play_list_item_title);
        assertEquals(45, shown.size());
        assertEquals("S45", shown.get(44));

        // After a refresh, load more must fetch S21 to S40 again; without a reset page count it
        // would fetch S41 to S45 and give 25 rows.
        album.onRefresh();
        TestTables.idle();
        assertEquals(20, rows(list, R.id.play_list_item_title).size());
        album.onLoadMore();
        TestTables.idle();
        shown = rows(list, R.id.play_list_item_title);
        assertEquals(40, shown.size());
        assertEquals("S21", shown.get(20));
    }

    @Test
    public void collectAsksToLogInFirstThenUncollectsAStoredCollectAndCollectsAgain() throws Exception {
        PlayListsActivity album = album(COVER);
        // With no user name stored, a tap shows the login toast, opens LoginActivity and saves
        // nothing.
        album.findViewById(R.id.collect_detail).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(album));
        assertEquals(0, TestTables.read("MyEditionLists").length());

        UserHelper.setUserName(app, "amy");
        // A stored collect row for user amy and album e1 makes the freshly opened screen start in
        // the collected state.
        TestTables.put("MyEditionLists", "[{\"objectId\":\"c1\",\"user_name\":\"amy\",\"collect_object_id\":\"e1\"}]");
        album = album(COVER);
        ImageView collect = album.findViewById(R.id.collect_detail);
        assertTrue(shows(collect, R.drawable.collect_true_big));
        collect.performClick();
        TestTables.idle();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestTables.read("MyEditionLists").length());
        assertTrue(shows(collect, R.drawable.collect_false_big));

        collect.performClick();
        TestTables.idle();
        assertEquals("已添加到我喜欢的专辑", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(collect, R.drawable.collect_true_big));
        // The saved row carries the album's id, class, description and cover from the intent, plus
        // the user name.
        assertEquals("amy e1 A Stories of A " + COVER,
                saved("MyEditionLists", "user_name", "collect_object_id", "object_class_name", "class_describe", "object_image_url"));

        // This third tap removes the row saved by the second tap, not just the seeded one.
        collect.performClick();
        TestTables.idle();
        assertEquals(0, TestTables.read("MyEditionLists").length());
    }

    @Test
    public void theBannerAdLandsInTheHeaderOnlyWhenAdsAreOn() throws Exception {
        AppInit.initAppData(app);
        // initAppData decides whether ads are on: with the default manufacturer one banner view is
        // added, and with HUAWEI none is.
        assertEquals(1, ((FrameLayout) album(COVER).findViewById(R.id.bannerContainer)).getChildCount());
        ShadowBuild.setManufacturer("HUAWEI");
        AppInit.initAppData(app);
        assertEquals(0, ((FrameLayout) album(COVER).findViewById(R.id.bannerContainer)).getChildCount());
    }
}
