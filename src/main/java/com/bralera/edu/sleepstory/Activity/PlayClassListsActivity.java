/*
 * Queries the remote album table, optionally filtered by the class type passed in the intent, and
 * shows the rows twenty at a time. Each album is copied into a StoryInfo, which EditionListAdapter
 * draws and onItemClick turns back into extras for PlayListsActivity. A pull refresh replaces the
 * list with the first page, and scrolling to the end makes SwipeRefreshView ask for the next page,
 * which is appended.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.View.SwipeRefreshView;
import com.bralera.edu.sleepstory.adapter.EditionListAdapter;
import com.bralera.edu.sleepstory.bmobObject.EditionLists;
import com.bralera.edu.sleepstory.model.StoryInfo;
import com.bralera.edu.sleepstory.util.LoadingDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the albums of one EDU_CLASS_TYPE (every album when none is given), 20 per page, with
 * pull-to-refresh and load-more. It is also the Class tab of MainTabActivity.
 */
public class PlayClassListsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.LoadMoreListener {

    private SwipeRefreshView swipeRefresh = null;
    private ListView listView = null;
    private EditionListAdapter adapter = null;
    private final ArrayList<StoryInfo> items = new ArrayList<StoryInfo>();
    /**
     * Number of twenty-row pages already listed; it is also the skip factor for the next
     * load-more, and only a successful reply changes it.
     */
    private int page = 1;
    private int classType = 0;
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.my_collect_edition_lists_layout);
        this.classType = getIntent().getIntExtra("EDU_CLASS_TYPE", 0);
        View backButton = this.findViewById(R.id.my_collect_edition_lists_back);
        backButton.setOnClickListener(this);
        // Inside the tab host there is nowhere to go back to.
        backButton.setVisibility(getParent() == null ? View.VISIBLE : View.GONE);
        ((TextView) this.findViewById(R.id.my_collect_edition_lists_title)).setText("分类");
        this.swipeRefresh = (SwipeRefreshView) this.findViewById(R.id.my_collect_edition_lists_swipe_refresh);
        // Matches the query limit, so load-more can fire only once the list holds at least one
        // full page.
        this.swipeRefresh.setItemCount(20);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setOnLoadMoreListener(this);
        this.listView = (ListView) this.findViewById(R.id.my_collect_edition_lists_list_view);
        this.listView.setOnItemClickListener(this);
        this.adapter = new EditionListAdapter(this, this.items);
        this.listView.setAdapter(this.adapter);
        this.loadingDialog = LoadingDialogs.create(this, "处理中...");
        this.loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        // No dialog is shown for an activity that is already finishing, whose window is going
        // away.
        if (!isFinishing()) {
            this.loadingDialog.show();
        }
        BmobQuery<EditionLists> query = new BmobQuery<EditionLists>();
        // A class type of 0 or less, as when the extra is absent, adds no condition.
        if (this.classType > 0) {
            query.addWhereEqualTo("class_type", this.classType);
        }
        // Ascending by creation time, so the oldest albums come first and newer ones land on later
        // pages.
        query.order("createdAt");
        query.setLimit(20);
        // A first load or refresh uses no skip; a load-more skips the pages held, e.g. with page 1
        // it skips 20 and fetches rows 21 to 40, and on success page becomes 2 so the next skip is
        // 40.
        if (isLoadMore)
            query.setSkip(this.page * 20);
        query.findObjects(new FindListener<EditionLists>() {
            @Override
            public void done(List<EditionLists> edu, BmobException e) {
                // The isShowing check covers the case where show was skipped because the activity
                // was finishing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared on failure too; otherwise SwipeRefreshView would never fire load-more
                // again.
                swipeRefresh.setLoading(false);
                if (e == null) {
                    if (isLoadMore) {
                        page++;
                    } else {
                        // A first load or refresh resets the count and drops the old rows before
                        // the new page goes in.
                        page = 1;
                        items.clear();
                    }
                    // The same StoryInfo mapping as MyCollectEditionListsActivity, so onItemClick
                    // hands on the same EDU_ extras.
                    for (EditionLists one : edu) {
                        StoryInfo storyInfo = new StoryInfo();
                        storyInfo.setTitle(one.getObjectId());
                        storyInfo.setSubtitle(one.getObject_class_name());
                        storyInfo.setContent(one.getClass_describe());
                        storyInfo.setLink(one.getObject_image_url());
                        items.add(storyInfo);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure page and items stay as they were, so a later load-more tries the
                    // same skip again.
                    Log.e("PlayClassLists", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(false);
        // Ends the pull spinner at once rather than when the reply arrives; the loading dialog
        // shows that the query is running.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    @Override
    public void onClick(View view) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        if (i >= 0 && i < this.items.size()) {
            StoryInfo storyInfo = this.items.get(i);
            Intent intent = new Intent(this, PlayListsActivity.class);
            intent.putExtra("EDU_OBJECT_ID", storyInfo.getTitle());
            intent.putExtra("EDU_CLASS", storyInfo.getSubtitle());
            intent.putExtra("EDU_CLASS_DESCRIBED", storyInfo.getContent());
            intent.putExtra("EDU_OBJECT_IMAGE_URL", storyInfo.getLink());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a query still running does not leave the dialog attached to a
        // destroyed activity.
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
}
