/*
 * Robolectric tests of MainTabActivity: every tab click has to move the TabHost, the hosted child
 * activity, the four icons and the four label colours together, and the interstitial dialog
 * appears at start only when AppInit leaves ads on.
 */
package com.bralera.edu.sleepstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bralera.edu.sleepstory.Activity.MainActivity;
import com.bralera.edu.sleepstory.Activity.MainTabActivity;
import com.bralera.edu.sleepstory.Activity.PersonalCenterActivity;
import com.bralera.edu.sleepstory.Activity.PlayClassListsActivity;
import com.bralera.edu.sleepstory.Activity.TxStoryListsActivity;
import com.bralera.edu.sleepstory.util.AppInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The main tabs and the interstitial ad. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * ICONS, LABELS, ON, OFF and SCREENS are all indexed by tab position 0 to 3 and must stay in
     * the same order.
     */
    private static final int[] ICONS = {R.id.main_tab_bar_main_icon, R.id.main_tab_bar_class_icon, R.id.main_tab_bar_tx_story_icon, R.id.main_tab_bar_mine_icon};
    private static final int[] LABELS = {R.id.main_tab_bar_main_label, R.id.main_tab_bar_class_label, R.id.main_tab_bar_tx_story_label, R.id.main_tab_bar_mine_label};
    // The selected tab's (blue) icon and the others' (gray) icons, as the drawables are drawn.
    private static final int[] ON = {R.drawable.ic_home, R.drawable.ic_class_gray, R.drawable.ic_tx_story_gray, R.drawable.ic_personal_gray};
    private static final int[] OFF = {R.drawable.ic_home_gray, R.drawable.ic_class, R.drawable.ic_tx_story, R.drawable.ic_personal};
    private static final Class<?>[] SCREENS = {MainActivity.class, PlayClassListsActivity.class, TxStoryListsActivity.class, PersonalCenterActivity.class};

    @Before
    public void setUp() throws Exception {
        TestTables.fresh();
        System.setProperty("tianapi.url", "http://127.0.0.1:1/txapi/story/index");
    }

    /**
     * Checks the TabHost index and the hosted activity's class, then each tab's icon and label:
     * the selected index takes ON and black, and the rest take OFF and cadet_blue.
     */
    private void assertSelected(MainTabActivity tabs, int selected) {
        assertEquals(selected, ((TabHost) tabs.findViewById(R.id.main_tab)).getCurrentTab());
        assertEquals(SCREENS[selected], tabs.getCurrentActivity().getClass());
        for (int i = 0; i < 4; i++) {
            int icon = i == selected ? ON[i] : OFF[i];
            // Drawables loaded from the same resource share a ConstantState, so comparing states
            // checks which resource each ImageView shows; the message names the tab and the icon
            // that failed.
            assertEquals("tab " + selected + " icon " + i, app.getDrawable(icon).getConstantState(),
                    ((ImageView) tabs.findViewById(ICONS[i])).getDrawable().getConstantState());
            int color = app.getColor(i == selected ? R.color.black : R.color.cadet_blue);
            assertEquals("tab " + selected + " label " + i, color, ((TextView) tabs.findViewById(LABELS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void tabsSwitchScreensAndIndicatorsAndTheAdShows() {
        AppInit.initAppData(app);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TestTables.idle();
        // Under the default manufacturer, the ad dialog is the only dialog shown, and it is
        // already visible once the looper is idle.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertSelected(tabs, 0);
        TabHost host = tabs.findViewById(R.id.main_tab);
        // Visiting 1, 2, 3 and then 0 covers every tab and checks that returning to the first tab
        // restores its icons and colours.
        for (int i : new int[]{1, 2, 3, 0}) {
            host.getTabWidget().getChildTabViewAt(i).performClick();
            // Idling lets the tab switch and the new child activity finish starting before the
            // checks run.
            TestTables.idle();
            assertSelected(tabs, i);
        }
    }

    @Test
    public void noAdWhenTheBrandsFlagIsOff() {
        // The brand branch reads a flag never stored in this test, so ads stay off and no dialog
        // of any kind is created.
        ShadowBuild.setManufacturer("vivo");
        AppInit.initAppData(app);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        TestTables.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
