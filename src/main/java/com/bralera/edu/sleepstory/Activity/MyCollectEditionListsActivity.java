/*
 * Lists the current user's collected editions from a Bmob table, twenty rows at a time, with
 * pull-to-refresh, load-more and a tap that opens the play list. Swipe callbacks only post a
 * Handler message whose arg1 code (1000 refresh, 1001 load more) makes the handler call loadData.
 * loadData posts 1002 to show the loading dialog, and the query callback posts 1003 to hide it,
 * then merges the rows and updates the page counter. Each row's Bmob fields are copied into
 * StoryInfo setters, and onItemClick reads them back through the matching getters into Intent
 * extras.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.View.SwipeRefreshView;
import com.bralera.edu.sleepstory.adapter.EditionListAdapter;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.bmobObject.MyEditionLists;
import com.bralera.edu.sleepstory.util.LoadingDialogs;
import com.bralera.edu.sleepstory.model.StoryInfo;

import java.util.ArrayList;
import java.util.List;

public class MyCollectEditionListsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.LoadMoreListener{

    private ImageView backButton = null;
    private SwipeRefreshView swipeRefresh = null;
    private ListView listView = null;
    private EditionListAdapter adapter = null;
    private ArrayList<StoryInfo> items = null;

    /**
     * Starts at 1 because the first query already covers rows 1–20; only a successful query
     * callback changes it.
     */
    private int page = 1;

    /**
     * Created in initData on the thread running onCreate, so its messages are handled there; it is
     * null until initData runs.
     */
    private EditionMessageHandler handler = null;

    private Dialog loadingDialog = null;

    private class EditionMessageHandler extends Handler {
        /**
         * 用于接收消息的方法
         * @param msg 具体的消息
         **/
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch(msg.arg1) {
                case 1000://下拉刷新
                    loadData(false);
                    break;
                case 1001://上拉加载更多
                    loadData(true);
                    break;
                // The dialog is not shown while the activity is finishing, so no dialog is opened
                // over a window that is closing.
                case 1002:
                    if (!MyCollectEditionListsActivity.this.isFinishing()) {// 页面被回收
                        if (MyCollectEditionListsActivity.this.loadingDialog != null) {
                            MyCollectEditionListsActivity.this.loadingDialog.show();
                        }// 显示页面处理等待框
                    }
                    break;
                case 1003:
                    // isShowing is checked first, so a 1003 that arrives after onDestroy has
                    // already dismissed the dialog does nothing.
                    if (MyCollectEditionListsActivity.this.loadingDialog != null && MyCollectEditionListsActivity.this.loadingDialog.isShowing()) {
                        MyCollectEditionListsActivity.this.loadingDialog.dismiss();
                    }

                    break;
                default:
                    break;
            }
        }

    }
    // 初始化数据
    private void initData() {
        this.loadingDialog = LoadingDialogs.create(this, "处理中...");//等待处理框
        this.handler = new EditionMessageHandler();
        this.items = new ArrayList<StoryInfo>();
        this.adapter = new EditionListAdapter(this,this.items);
        listView.setAdapter(this.adapter);
        // This needs initViews to have run first, because listView is set there; the first fetch
        // is a refresh, with no skip.
        this.loadData(false);
    }
    //初始化界面
    private void initViews() {
        this.backButton = (ImageView)(this.findViewById(R.id.my_collect_edition_lists_back));
        this.backButton.setOnClickListener(this);
        this.swipeRefresh = (SwipeRefreshView) this.findViewById(R.id.my_collect_edition_lists_swipe_refresh);
        this.swipeRefresh.setColorSchemeResources(R.color.black, android.R.color.holo_blue_bright,
                R.color.thistle_1, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        // Uses the same 20 as the page size in loadData.
        this.swipeRefresh.setItemCount(20);
        this.swipeRefresh.measure(0,0);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setOnLoadMoreListener(this);
        this.listView = (ListView) this.findViewById(R.id.my_collect_edition_lists_list_view);
        this.listView.setOnItemClickListener(this);
    }

    private void loadData(final boolean isLoadMore) {
        final Message msg = new Message();
        msg.arg1 =1002;
        this.handler.sendMessage(msg);
        BmobQuery<MyEditionLists> query = new BmobQuery<MyEditionLists>();
        // Only rows whose user_name equals the current user's name are returned.
        query.addWhereEqualTo("user_name", UserHelper.getUserName(this));
        //按照时间降序
        query.order("-createdAt");
        query.setLimit(20);
        // A refresh sets no skip, so it always fetches the first 20 rows.
        if(isLoadMore)
            query.setSkip(this.page * 20);
        query.findObjects(new FindListener<MyEditionLists>() {
            @Override
            public void done(List<MyEditionLists> list, BmobException e) {
                // The dialog is hidden and the loading flag cleared before the error check, so a
                // failed query still releases the screen.
                Message msg = new Message();
                msg.arg1 =1003;
                handler.sendMessage(msg);
                // Another load-more can start only once this answer is in.
                swipeRefresh.setLoading(false);
                if(e==null){
                    if(isLoadMore)
                        page++;
                    else {
                        // A successful refresh restarts paging. Load-more skips page*20 rows.
                        // Example: after a refresh page=1, so the first load-more skips 20 and
                        // gets rows 21–40, then page becomes 2 and the next skips 40.
                        page = 1;//重新刷新数据
                        items.clear();
                    }
                    // An empty result adds nothing. After a refresh the list was already cleared,
                    // so no rows show; after a load-more the list stays as it was, but page has
                    // still been raised, for example from 3 to 4.
                    if(list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            StoryInfo storyInfo = new StoryInfo();
                            // The StoryInfo fields are reused: title holds the collected object
                            // id, subtitle the class name, content the description and link the
                            // image URL, with type left empty; onItemClick depends on this
                            // mapping.
                            storyInfo.setTitle(list.get(i).getCollect_object_id());
                            storyInfo.setSubtitle(list.get(i).getObject_class_name());
                            storyInfo.setContent(list.get(i).getClass_describe());
                            storyInfo.setType("");
                            storyInfo.setLink(list.get(i).getObject_image_url());
                            items.add(storyInfo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // On failure, items and page stay unchanged and only the message and code are
                    // logged.
                    Log.e("MyCollectEditionLists","失败："+e.getMessage()+","+e.getErrorCode());
                }
            }
        });
    }
    @Override
    public void onLoadMore() {
        // Posted rather than called directly, so loadData runs on the handler's thread.
        Message msg = new Message();
        msg.arg1 =1001;
        this.handler.sendMessage(msg);
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.my_collect_edition_lists_back:
                this.finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.my_collect_edition_lists_layout);
        this.initViews();
        this.initData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A query may still be pending when the activity is destroyed, so a dialog that is still
        // showing is dismissed here.
        if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        System.gc();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Subtracting the header views turns the list position into an index into items. The
        // bounds check then ignores taps on headers (a negative index) and on rows past the data.
        // Example: with one header, position 0 becomes -1 and is ignored.
        i = i - listView.getHeaderViewsCount();
        if((this.items.isEmpty() == false) && (this.items.size() > i && i > -1)) {
            StoryInfo storyInfo = this.items.get(i);
            Intent intent = new Intent(MyCollectEditionListsActivity.this,PlayListsActivity.class);
            // These keys carry the values copied in loadData: the object id, class name,
            // description and image URL.
            intent.putExtra("EDU_OBJECT_ID",storyInfo.getTitle());
            intent.putExtra("EDU_CLASS",storyInfo.getSubtitle());
            intent.putExtra("EDU_CLASS_DESCRIBED",storyInfo.getContent());
            intent.putExtra("EDU_OBJECT_IMAGE_URL",storyInfo.getLink());
            MyCollectEditionListsActivity.this.startActivity(intent);
        }
    }
    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 =1000;
        this.handler.sendMessage(msg);
        // The swipe spinner stops at once; while the query runs, the loading dialog shows progress
        // instead.
        this.swipeRefresh.setRefreshing(false);
    }
}
