/*
 * On a new background thread, fetches a JSON story list, filters it, and saves each qualifying
 * story as a TxStoryLists record through the Bmob SDK. fetchAndSaveStories returns at once, and
 * results are visible only through logs and the saved records. Only a response whose code is 200
 * and that has a newslist array is processed. Each story with content longer than 100 characters
 * is then saved in its own asynchronous call.
 */
package com.bralera.edu.sleepstory.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.bralera.edu.sleepstory.bmobObject.TxStoryLists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TianXingStoryFetcher {

    public static void fetchAndSaveStories(final Context context){
        Thread fetchThread = new Thread(new Runnable(){
            @Override
            public void run() {
                // The URL can be overridden with the system property tianapi.url. Otherwise the
                // built-in default is used.
                String tianxinApi = System.getProperty("tianapi.url", "https://api.tianapi.com/txapi/story/index?key=YOUR_TIANAPI_KEY");
                String result = HttpUtil.httpGet(context, tianxinApi);
                // HttpUtil returns an empty string on failure, so that case and an empty body both
                // end in the error log below.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A missing code counts as 0, so only an explicit 200 proceeds.
                        int status = resultJson.optInt("code", 0);
                        if (status == 200) {
                            JSONArray contentArray = resultJson.optJSONArray("newslist");
                            if (contentArray != null) {
                                for (int i = 0; i < contentArray.length(); i++) {
                                    // Missing fields default to story type 1 and to empty title
                                    // and content, and empty content is then filtered out below.
                                    int storyType = contentArray.optJSONObject(i).optInt("storytype", 1);
                                    String title = contentArray.optJSONObject(i).optString("title", "");
                                    String content = contentArray.optJSONObject(i).optString("content", "");
                                    // Only content longer than 100 characters is saved. A
                                    // 100-character story is skipped, and a 101-character one is
                                    // kept.
                                    if (content.length() > 100) {
                                        saveStory(storyType, title, content);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("TianXingNetRequest", "服务器无结果返回");
                }
            }
        });
        fetchThread.start();
    }

    /**
     * Saves one story as a new TxStoryLists record. The save runs asynchronously, so this returns
     * before the result is known, and nothing here checks for an existing record with the same
     * title.
     */
    private static void saveStory(int storyType, String title, String content) {
        TxStoryLists txStory = new TxStoryLists();
        txStory.setStorytype(storyType);
        txStory.setTitle(title);
        txStory.setContent(content);

        // 需要提供SaveListener来检查保存是否成功
        txStory.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // Only failures are logged. A successful save, which yields the new object id,
                // produces no output.
                if (e != null) {
                    // 记录保存失败的消息
                    Log.e("TianXingNetRequest", e.getMessage());
                }
            }
        });

    }
}
