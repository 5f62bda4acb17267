/*
 * Robolectric tests of PlayClassListsActivity and TxStoryListsActivity: albums are filtered by the
 * EDU_CLASS_TYPE extra, or all are shown without it. Lists page by 20 with load-more and refresh,
 * a tap opens PlayListsActivity, and stories come newest first.
 */
package com.bralera.edu.sleepstory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralera.edu.sleepstory.Activity.PlayClassListsActivity;
import com.bralera.edu.sleepstory.Activity.PlayListsActivity;
import com.bralera.edu.sleepstory.Activity.TxStoryListsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The class lists and the TX stories. */
@RunWith(RobolectricTestRunner.class)
public class PlayClassListsTest {

    @Before
    public void setUp() throws Exception {
        TestTables.fresh();
    }

    /** Albums a0.. of type 1 (n1 of them), then b0.. of type 2 (n2), older first. */
    private static void albums(int n1, int n2) throws Exception {
        // Row i gets createdAt minute i, so albums(25, 3) gives a0..a24 at minutes 00..24 with
        // type 1 and b0..b2 at 25..27 with type 2; keep n1 + n2 at 60 or below so the minute stays
        // a valid two-digit value.
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < n1 + n2; i++) {
            String name = i < n1 ? "a" + i : "b" + (i - n1);
            rows.append(i == 0 ? "" : ",").append(String.format("{\"objectId\":\"id-%s\",\"createdAt\":\"2024-01-01 00:%02d:00\","
                    + "\"object_class_name\":\"%s\",\"class_describe\":\"about %s\",\"object_image_url\":\"http://127.0.0.1:1/%s.png\",\"class_type\":%d}",
                    name, i, name, name, name, i < n1 ? 1 : 2));
        }
        TestTables.put("EditionLists", rows.append("]").toString());
    }

    /**
     * Idling after setup lets the first page's query land before the caller counts rows.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestTables.idle();
        return activity;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.my_collect_edition_lists_list_view);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading on-screen children, so rows
     * beyond the visible area, such as row 24, can be read.
     */
    private static String text(Activity a, int row, int id) {
        View view = list(a).getAdapter().getView(row, null, list(a));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void classListShowsItsTypePagesAndOpensAnAlbum() throws Exception {
        albums(25, 3);
        PlayClassListsActivity page = open(PlayClassListsActivity.class, new Intent().putExtra("EDU_CLASS_TYPE", 1));
        // The three type-2 albums never appear: there are 20 a-rows now and 25 after the second
        // page, with no b-rows.
        assertEquals(20, list(page).getCount());
        assertEquals("a0", text(page, 0, R.id.edition_list_item_name));
        assertEquals("about a0", text(page, 0, R.id.edition_list_item_describe));
        PlayListsTest.scrollToTheEndTwice(list(page));
        assertEquals(25, list(page).getCount());
        assertEquals("a24", text(page, 24, R.id.edition_list_item_name));
        page.onRefresh();
        TestTables.idle();
        assertEquals(20, list(page).getCount());

        // After the refresh, position 3 is a3 again, oldest first.
        list(page).performItemClick(null, 3, 3);
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayListsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("id-a3", album.getStringExtra("EDU_OBJECT_ID"));
        assertEquals("a3", album.getStringExtra("EDU_CLASS"));
        assertEquals("about a3", album.getStringExtra("EDU_CLASS_DESCRIBED"));
        assertEquals("http://127.0.0.1:1/a3.png", album.getStringExtra("EDU_OBJECT_IMAGE_URL"));
    }

    @Test
    public void noTypeListsAllAlbumsAndLoadMoreSkipsPageByPageFromTheFirstAfterARefresh() throws Exception {
        albums(45, 2);
        PlayClassListsActivity all = open(PlayClassListsActivity.class, new Intent());
        // Without a type, all 47 albums are listed: pages of 20, 20 and 7, ending with b1 at index
        // 46.
        all.onLoadMore();
        TestTables.idle();
        all.onLoadMore();
        TestTables.idle();
        assertEquals(47, list(all).getCount());
        assertEquals("b1", text(all, 46, R.id.edition_list_item_name));

        PlayClassListsActivity one = open(PlayClassListsActivity.class, new Intent().putExtra("EDU_CLASS_TYPE", 1));
        // Load more (40), refresh (20), then load more again: 40 rows ending at a39 show that the
        // skip restarted at 20, not at 40.
        one.onLoadMore();
        TestTables.idle();
        one.onRefresh();
        TestTables.idle();
        one.onLoadMore();
        TestTables.idle();
        assertEquals(40, list(one).getCount());
        assertEquals("a39", text(one, 39, R.id.edition_list_item_name));
    }

    @Test
    public void txStoriesNewestFirstPagedWithTitleAndText() throws Exception {
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < 25; i++) {
            // Pairs saved within one second: the later saved still comes first.
            rows.append(i == 0 ? "" : ",").append(String.format("{\"objectId\":\"s%d\",\"createdAt\":\"2024-01-01 00:00:%02d\","
                    + "\"title\":\"t%d\",\"content\":\"story %d\",\"storytype\":1}", i, i / 2, i, i));
        }
        TestTables.put("TxStoryLists", rows.append("]").toString());
        TxStoryListsActivity page = open(TxStoryListsActivity.class, new Intent());
        assertEquals(20, list(page).getCount());
        for (int i = 0; i < 20; i++) {
            // Rows come back from t24 down to t5: newest first, with each same-second pair still
            // in reverse save order.
            assertEquals("t" + (24 - i), text(page, i, android.R.id.text1));
        }
        // text2 carries the story content.
        assertEquals("story 24", text(page, 0, android.R.id.text2));
        // The second page adds t4..t0, so t0 ends up at row 24.
        PlayListsTest.scrollToTheEndTwice(list(page));
        assertEquals(25, list(page).getCount());
        assertEquals("t0", text(page, 24, android.R.id.text1));
        page.onRefresh();
        TestTables.idle();
        assertEquals(20, list(page).getCount());
        assertEquals("t24", text(page, 0, android.R.id.text1));
    }
}
