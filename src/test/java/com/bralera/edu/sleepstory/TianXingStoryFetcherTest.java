/*
 * Checks TianXingStoryFetcher.fetchAndSaveStories against a local HTTP server; serve() points the
 * tianapi.url property at that server's port. fetch() runs the fetch, waits for it and every
 * thread it starts, then drains the main looper so save callbacks finish before TxStoryLists is
 * read. One test serves a story file through TianApiStoryServer and expects only contents over a
 * hundred characters, kept in order, with a missing storytype saved as 1. The other answers with
 * code 250 and then with an empty body, and expects nothing saved.
 */
package com.bralera.edu.sleepstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralera.edu.sleepstory.network.TianXingStoryFetcher;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tianapi.TianApiStoryServer;

/** Stories from the story API saved as TxStoryLists rows. */
@RunWith(RobolectricTestRunner.class)
public class TianXingStoryFetcherTest {
    /**
     * Set by serve() and stopped after each test, so no port stays bound between tests.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestTables.fresh();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpServer s) {
        server = s;
        System.setProperty("tianapi.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/txapi/story/index?key=k");
    }

    /** Fetches and waits for the fetch's thread (started in a group of its own) and its saves. */
    private static JSONArray fetch() throws Exception {
        // Threads the fetcher starts join the group of the thread that creates them, so this
        // group's active count covers all of them, not only caller.
        ThreadGroup group = new ThreadGroup("fetch");
        Thread caller = new Thread(group, () -> TianXingStoryFetcher.fetchAndSaveStories(RuntimeEnvironment.getApplication()));
        caller.start();
        caller.join();
        // Polls every 20 ms and fails after 500 rounds, about ten seconds.
        for (int i = 0; group.activeCount() > 0; i++) {
            assertTrue("fetch still running", i < 500);
            Thread.sleep(20);
        }
        // Saves post their listeners to the main looper, so idling runs them before the table is
        // read.
        TestTables.idle();
        return TestTables.read("TxStoryLists");
    }

    /**
     * Repeats one character n times, so the length is exactly n: 101 passes the hundred-character
     * limit and 100 does not.
     */
    private static String text(int n) {
        return "月".repeat(n);
    }

    @Test
    public void storiesOverAHundredCharactersAreSaved() throws Exception {
        JSONArray stories = new JSONArray()
                .put(new JSONObject().put("title", "小猫").put("content", text(101)).put("storytype", 2))
                .put(new JSONObject().put("title", "短的").put("content", text(100)).put("storytype", 2))
                .put(new JSONObject().put("title", "小狗").put("content", text(300)));
        File file = File.createTempFile("stories", ".json");
        Files.write(file.toPath(), stories.toString().getBytes(StandardCharsets.UTF_8));
        serve(TianApiStoryServer.start(0, file));

        JSONArray rows = fetch();
        // The 100-character story is dropped. The row with no storytype in its source comes back
        // as 1.
        assertEquals(2, rows.length());
        assertEquals("小猫", rows.getJSONObject(0).getString("title"));
        assertEquals(text(101), rows.getJSONObject(0).getString("content"));
        assertEquals(2, rows.getJSONObject(0).getInt("storytype"));
        assertEquals("小狗", rows.getJSONObject(1).getString("title"));
        assertEquals(1, rows.getJSONObject(1).getInt("storytype"));
    }

    @Test
    public void anotherCodeOrAnEmptyAnswerSavesNothing() throws Exception {
        // A one-element array lets the handler lambda see the answer replaced later in the test.
        String[] answer = {"{\"code\":250,\"newslist\":[{\"title\":\"t\",\"content\":\"" + text(200) + "\",\"storytype\":1}]}"};
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body for the empty answer, because 0 would tell HttpServer
            // to use chunked encoding of any length.
            x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        s.start();
        serve(s);
        assertEquals(0, fetch().length());
        answer[0] = "";
        assertEquals(0, fetch().length());
    }
}
