/*
 * Robolectric tests of the liked-stories and liked-albums screens for user amy: each seeded table
 * holds one row of another user and 21 of amy's. Both screens page by 20, load more, refresh and
 * start the right screen on a tap; the row helpers and scrolling come from PlayListsTest.
 */
package com.bralera.edu.sleepstory;

import static com.bralera.edu.sleepstory.PlayListsTest.open;
import static com.bralera.edu.sleepstory.PlayListsTest.rows;
import static com.bralera.edu.sleepstory.PlayListsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.bralera.edu.sleepstory.Activity.MyCollectEditionListsActivity;
import com.bralera.edu.sleepstory.Activity.MyCollectStoryListsActivity;
import com.bralera.edu.sleepstory.Activity.PlayCollectStoryActivity;
import com.bralera.edu.sleepstory.Activity.PlayListsActivity;
import com.bralera.edu.sleepstory.View.SwipeRefreshView;
import com.bralera.edu.sleepstory.helper.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** My liked stories and my albums. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestTables.fresh();
        // Only amy's rows count: bob's row 0 never shows, as the counts of 20 and 21 out of 22
        // rows confirm.
        UserHelper.setUserName(app, "amy");
    }

    /** Bob's row, then amy's rows 1..21 in order of creation. */
    private static String table(String rowFormat) {
        // Each row fills six placeholders: the id, the user, the minute of createdAt, then three
        // more uses of n. For example, n = 5 gives minute "05", so createdAt order follows n.
        StringBuilder rows = new StringBuilder("[" + String.format(rowFormat, 0, "bob", 0, 0, 0, 0));
        for (int n = 1; n <= 21; n++) {
            rows.append(",").append(String.format(rowFormat, n, "amy", n, n, n, n));
        }
        return rows + "]";
    }

    /** Page two (row 21), an empty page three, refresh to page one, page two again. */
    private static <T extends Activity & SwipeRefreshLayout.OnRefreshListener & SwipeRefreshView.LoadMoreListener> void pageThrough(
            T screen, ListView list, int textId, String first, String last) {
        List<String> shown = rows(list, textId);
        assertEquals(20, shown.size());
        assertEquals(first, shown.get(0));
        // Two scrolls to the end bring in the second page, which here holds only the 21st row.
        PlayListsTest.scrollToTheEndTwice(list);
        shown = rows(list, textId);
        assertEquals(21, shown.size());
        assertEquals(last, shown.get(20));
        // The third page is empty, so the count stays at 21.
        screen.onLoadMore();
        TestTables.idle();
        assertEquals(21, rows(list, textId).size());
        screen.onRefresh();
        TestTables.idle();
        assertEquals(20, rows(list, textId).size());
        // Load-more after a refresh has to start again from page two; if the page counter had not
        // been reset, this would find nothing and stay at 20.
        screen.onLoadMore();
        TestTables.idle();
        assertEquals(21, rows(list, textId).size());
    }

    @Test
    public void myLikedStoriesShowMyRowsOldestFirstPageByPageAndATapPlaysOne() throws Exception {
        TestTables.put("MyPlayLists", table("{\"objectId\":\"m%d\",\"user_name\":\"%s\",\"createdAt\":\"2024-01-01 10:%02d:00\","
                + "\"collect_object_id\":\"p%d\",\"object_title\":\"S%d\",\"object_play_url\":\"http://x/p%d.mp3\",\"object_image_url\":\"" + PlayListsTest.COVER + "\"}"));
        MyCollectStoryListsActivity screen = open(MyCollectStoryListsActivity.class, new Intent(app, MyCollectStoryListsActivity.class));
        ListView list = screen.findViewById(R.id.my_collect_edition_lists_list_view);
        pageThrough(screen, list, R.id.play_list_item_title, "S1", "S21");

        // Row 1 is the second oldest, n = 2, so the intent carries p2, S2 and its URL.
        tap(list, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayCollectStoryActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("p2", play.getStringExtra("EDU_OBJECT_ID"));
        assertEquals("S2", play.getStringExtra("EDU_OBJECT_TITLE"));
        assertEquals("http://x/p2.mp3", play.getStringExtra("EDU_OBJECT_PLAY_URL"));
        assertEquals(PlayListsTest.COVER, play.getStringExtra("EDU_OBJECT_IMAGE_URL"));
    }

    @Test
    public void myAlbumsShowMyRowsNewestFirstPageByPageAndATapOpensOne() throws Exception {
        // The same one-plus-21 layout, with album fields in place of story fields.
        TestTables.put("MyEditionLists", table("{\"objectId\":\"c%d\",\"user_name\":\"%s\",\"createdAt\":\"2024-01-01 10:%02d:00\","
                + "\"collect_object_id\":\"e%d\",\"object_class_name\":\"A%d\",\"class_describe\":\"About A%d\",\"object_image_url\":\"\"}"));
        MyCollectEditionListsActivity screen = open(MyCollectEditionListsActivity.class, new Intent(app, MyCollectEditionListsActivity.class));
        ListView list = screen.findViewById(R.id.my_collect_edition_lists_list_view);
        pageThrough(screen, list, R.id.edition_list_item_name, "A21", "A1");
        assertEquals("About A21", rows(list, R.id.edition_list_item_describe).get(0));

        // In newest-first order, row 1 is n = 20, hence e20 and A20.
        tap(list, 1);
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayListsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("e20", album.getStringExtra("EDU_OBJECT_ID"));
        assertEquals("A20", album.getStringExtra("EDU_CLASS"));
        assertEquals("About A20", album.getStringExtra("EDU_CLASS_DESCRIBED"));
        assertEquals("", album.getStringExtra("EDU_OBJECT_IMAGE_URL"));
    }
}
