/*
 * Robolectric tests of MainActivity: rows are seeded through TestTables, the paused main looper is
 * advanced by hand, and the checks read views, started intents, toasts and UserHelper flags. They
 * cover the timed carousel, the ad containers gated by AppInit, the brand flags refreshed from the
 * MakeMoney table, the album and list buttons, and the double back press.
 */
package com.bralera.edu.sleepstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralera.edu.sleepstory.Activity.MainActivity;
import com.bralera.edu.sleepstory.Activity.PlayClassListsActivity;
import com.bralera.edu.sleepstory.Activity.PlayListsActivity;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.util.AppInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestTables.fresh();
        // The home screen starts a story fetch: point it at a closed local port.
        System.setProperty("tianapi.url", "http://127.0.0.1:1/txapi/story/index");
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that comes due, so
     * timed posts run without real waiting.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The carousel's shown page (-1: none) and its indicator, e.g. "1/4". */
    static String carousel(MainActivity home) {
        ViewGroup banner = home.findViewById(R.id.banner);
        int pages = 0, shown = -1;
        for (int i = 0; i < banner.getChildCount(); i++) {
            View v = banner.getChildAt(i);
            if (!(v instanceof TextView)) {
                if (v.getVisibility() == View.VISIBLE) shown = pages;
                pages++;
            }
        }
        String label = banner.getChildCount() == 0 ? "" : ((TextView) banner.getChildAt(banner.getChildCount() - 1)).getText().toString();
        return pages + " pages, " + shown + " shown, " + label;
    }

    /**
     * Clicks the view and takes the next started intent off Robolectric's queue, or null if the
     * click started nothing.
     */
    private Intent click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeTurnsTheCarouselOpensAlbumsAndListsShowsAdsAndRefreshesTheFlags() throws Exception {
        TestTables.put("MakeMoney", "[{\"objectId\":\"m1\",\"UseNow\":true,\"HuaWeiVersion\":1,\"ViVoVersion\":7,\"OPPOVersion\":1}]");
        UserHelper.setHuaweiFlag(app, true);
        AppInit.initAppData(app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At 50 ms the banner is still empty; by 150 ms the four pages are in, so the delayed
        // set-up fires between the two.
        idleFor(50);
        assertEquals("0 pages, -1 shown, ", carousel(home));
        idleFor(100);
        assertEquals("4 pages, 0 shown, 1/4", carousel(home));
        idleFor(3000);
        assertEquals("4 pages, 1 shown, 2/4", carousel(home));
        // Three more 3000 ms turns go to pages 2 and 3 and then wrap to 0, showing "1/4" again.
        idleFor(3000 * 3);
        assertEquals("4 pages, 0 shown, 1/4", carousel(home));

        assertEquals(1, ((ViewGroup) home.findViewById(R.id.bannerContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.nativeAdContainer)).getChildCount());
        // The version check ran during setup: the brands whose MakeMoney version is 1 end up off
        // and the one at 7 ends up on, overriding the flag set to true above.
        assertFalse(UserHelper.isHuaweiAdEnabled(app));
        assertTrue(UserHelper.isVivoAdEnabled(app));
        assertFalse(UserHelper.isOppoAdEnabled(app));

        Intent album = click(home, R.id.grimmImage);
        assertEquals(PlayListsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("px8rZUUZ", album.getStringExtra("EDU_OBJECT_ID"));
        assertEquals("格林童话（上）", album.getStringExtra("EDU_CLASS"));
        assertTrue(album.getStringExtra("EDU_CLASS_DESCRIBED").startsWith("《格林童话》"));
        assertEquals("https://media.example/img-0913/gelintonghua_0913.jpeg", album.getStringExtra("EDU_OBJECT_IMAGE_URL"));
        int[] lists = {R.id.scienceClassButton, R.id.songClassButton, R.id.lullabyClassButton};
        for (int i = 0; i < 3; i++) {
            Intent list = click(home, lists[i]);
            assertEquals(PlayClassListsActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(i + 1, list.getIntExtra("EDU_CLASS_TYPE", 0));
        }

        // The first back press is consumed and only shows a toast; no looper time passes before
        // the second press, which finishes the screen.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void theVersionCheckNeedsAUseNowRowAndFlagsOnlyADifferentVersion() throws Exception {
        UserHelper.setHuaweiFlag(app, true);
        TestTables.put("MakeMoney", "[{\"objectId\":\"m0\",\"UseNow\":false,\"HuaWeiVersion\":1,\"ViVoVersion\":5,\"OPPOVersion\":5}]");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestTables.idle();
        // A row with UseNow false is ignored: the first brand's flag stays true as set, and the
        // second's stays false.
        assertTrue(UserHelper.isHuaweiAdEnabled(app));
        assertFalse(UserHelper.isVivoAdEnabled(app));

        TestTables.put("MakeMoney", "[{\"objectId\":\"m0\",\"UseNow\":false,\"HuaWeiVersion\":5,\"ViVoVersion\":5,\"OPPOVersion\":5},"
                + "{\"objectId\":\"m1\",\"UseNow\":true,\"HuaWeiVersion\":1,\"ViVoVersion\":0,\"OPPOVersion\":2}]");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestTables.idle();
        // Only m1, the UseNow row, counts: its versions 1, 0 and 2 give off, on and on, while m0's
        // values of 5 are ignored.
        assertFalse(UserHelper.isHuaweiAdEnabled(app));
        assertTrue(UserHelper.isVivoAdEnabled(app));
        assertTrue(UserHelper.isOppoAdEnabled(app));
    }

    @Test
    public void noAdsWhenTheGateIsOff() {
        // No flag was stored in this test, so the matching brand branch turns ads off.
        ShadowBuild.setManufacturer("HUAWEI");
        AppInit.initAppData(app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 ms is past the 150 ms at which the first test saw the page filled, so the ads would
        // have arrived by now if they were enabled.
        idleFor(200);
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.bannerContainer)).getChildCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.nativeAdContainer)).getChildCount());
    }

    @Test
    public void leavingWithinTheDelayDropsTheCarouselSetUp() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.pause().stop().destroy();
        // 5 s is well past the set-up delay, so an empty banner means destroy removed the pending
        // set-up instead of letting it fill a dead screen.
        idleFor(5000);
        assertEquals("0 pages, -1 shown, ", carousel(c.get()));
    }
}
