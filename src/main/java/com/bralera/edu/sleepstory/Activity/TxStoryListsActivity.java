/*
 * Reads saved stories from the remote story table, newest first, and lists them twenty at a time
 * with the title above the text. Paging works as in the album list: a refresh replaces the rows
 * with the first page, a load-more appends the next one, and page changes only on a successful
 * reply. Each remote row is copied into a StoryItem, including its story type, which the row view
 * does not show.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.View.SwipeRefreshView;
import com.bralera.edu.sleepstory.bmobObject.TxStoryLists;
import com.bralera.edu.sleepstory.model.StoryItem;
import com.bralera.edu.sleepstory.util.LoadingDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * The TX story tab: the stories TianXingStoryFetcher saved, newest first, 20 per page, with
 * pull-to-refresh and load-more. Each row shows the title and the text.
 */
public class TxStoryListsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.LoadMoreListener {

    private SwipeRefreshView swipeRefresh = null;
    private ArrayAdapter<StoryItem> adapter = null;
    private final ArrayList<StoryItem> items = new ArrayList<StoryItem>();
    /**
     * Count of twenty-row pages listed; the next load-more skips page * 20 rows.
     */
    private int page = 1;
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.my_collect_story_lists_layout);
        // Only a tab of MainTabActivity: there is nowhere to go back to.
        this.findViewById(R.id.my_collect_edition_lists_back).setVisibility(View.GONE);
        ((TextView) this.findViewById(R.id.my_collect_edition_lists_title)).setText("故事");
        this.swipeRefresh = (SwipeRefreshView) this.findViewById(R.id.my_collect_edition_lists_swipe_refresh);
        // Same as the query limit, so load-more is offered only once a full page is listed.
        this.swipeRefresh.setItemCount(20);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setOnLoadMoreListener(this);
        // text1 is the field the base adapter fills; getView below then sets both lines itself.
        this.adapter = new ArrayAdapter<StoryItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, this.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base call fills text1 with the item's toString; the next two lines overwrite
                // it with the title and set text2, which the base adapter does not touch, to the
                // story text.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getContent());
                return view;
            }
        };
        ((ListView) this.findViewById(R.id.my_collect_edition_lists_list_view)).setAdapter(this.adapter);
        this.loadingDialog = LoadingDialogs.create(this, "处理中...");
        this.loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        if (!isFinishing()) {
            this.loadingDialog.show();
        }
        BmobQuery<TxStoryLists> query = new BmobQuery<TxStoryLists>();
        // The leading minus sorts by creation time descending, so the most recently saved stories
        // come first.
        query.order("-createdAt");
        query.setLimit(20);
        // E.g. with page 1 held, a load-more skips 20 rows and fetches rows 21 to 40, and page
        // becomes 2 on success.
        if (isLoadMore)
            query.setSkip(this.page * 20);
        query.findObjects(new FindListener<TxStoryLists>() {
            @Override
            public void done(List<TxStoryLists> stories, BmobException e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Reset on failure too, so the list can ask for more again.
                swipeRefresh.setLoading(false);
                if (e == null) {
                    if (isLoadMore) {
                        page++;
                    } else {
                        page = 1;
                        // A first load or refresh replaces the rows instead of appending to them.
                        items.clear();
                    }
                    for (TxStoryLists story : stories) {
                        StoryItem storyItem = new StoryItem();
                        storyItem.setTitle(story.getTitle());
                        storyItem.setContent(story.getContent());
                        storyItem.setStoryType(story.getStorytype());
                        items.add(storyItem);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed reply leaves page and rows untouched.
                    Log.e("TxStoryLists", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(false);
        // The pull spinner stops at once, and the loading dialog covers the wait.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so a reply still pending does not leave the dialog on a destroyed window.
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
}
