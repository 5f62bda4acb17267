/*
 * Drives StartingActivity's first-run flow under Robolectric. Each test seeds a fresh table folder
 * with one MakeMoney row, builds activities and clicks ThreeButtonDialog buttons by label. It then
 * drains the main looper so the data service's answers and any follow-up starts land before
 * asserting on UserHelper flags, TimeUtils.isAdEnabled and the next started activity. The cases
 * are a new install through the privacy page, a later start with privacy and first launch already
 * done, the brand rule in AppInit.initAppData, and reopening the prompt after viewing the privacy
 * page.
 */
package com.bralera.edu.sleepstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralera.edu.sleepstory.Activity.KSFullScreenActivity;
import com.bralera.edu.sleepstory.Activity.MainTabActivity;
import com.bralera.edu.sleepstory.Activity.PrivacyPolicyActivity;
import com.bralera.edu.sleepstory.Activity.StartingActivity;
import com.bralera.edu.sleepstory.dialog.ThreeButtonDialog;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.util.AppInit;
import com.bralera.edu.sleepstory.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The start, the privacy page and the three-button dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {
    /**
     * The application context that UserHelper reads and writes its stored flags through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Points bmob.dir at a new empty folder, so rows saved by an earlier test are never read
        // by this one.
        TestTables.fresh();
        // The store's reviewed huawei version is this build's (ads stay off), the others differ.
        TestTables.put("MakeMoney", "[{\"objectId\":\"m1\",\"UseNow\":true,\"HuaWeiVersion\":1,\"ViVoVersion\":7,\"OPPOVersion\":7}]");
    }

    /**
     * Searches only the direct children of R.id.buttonLayout and matches the button text exactly.
     * The first match is clicked; no match fails the test with an AssertionError naming the label,
     * so changing a button's text breaks these tests.
     */
    static void click(Dialog dialog, String text) {
        ViewGroup buttons = dialog.findViewById(R.id.buttonLayout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && text.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void newInstallGoesThroughPrivacyAndPromptToTheMainScreens() {
        // setup() takes the activity through create, start and resume. With privacy not yet
        // accepted, that already starts the privacy page, read below as the next started activity.
        ActivityController<StartingActivity> controller = Robolectric.buildActivity(StartingActivity.class).setup();
        StartingActivity start = controller.get();
        assertEquals("V1.0.0", ((TextView) start.findViewById(R.id.version)).getText().toString());
        Intent privacy = shadowOf(start).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());

        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        page.findViewById(R.id.privacy_agree_button).performClick();
        assertTrue(page.isFinishing());
        assertTrue(UserHelper.isPrivacyAccepted(app));

        // Pausing and resuming re-runs onResume as a return from the privacy page would. With
        // privacy now accepted, the prompt appears.
        controller.pause().resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ThreeButtonDialog);
        click(prompt, "仅本次");
        // Lets the MakeMoney query answer on the main thread, so the channel flags and the next
        // start are in place before the asserts.
        TestTables.idle();

        // Traced from the seeded row: Huawei's version matches this build, so its flag is off,
        // while vivo's differs, so its flag is on. Ads end up enabled, and the KS splash screen is
        // started in place of the main tabs.
        assertFalse(UserHelper.isHuaweiAdEnabled(app));
        assertTrue(UserHelper.isVivoAdEnabled(app));
        assertTrue(UserHelper.isPermissionRequested(app));
        assertEquals(KSFullScreenActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertTrue(TimeUtils.isAdEnabled());

        // Built fresh rather than from the recorded intent, since the splash is checked only for
        // where it leads.
        Activity splash = Robolectric.buildActivity(KSFullScreenActivity.class).setup().get();
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void thePromptIsOneTimeAndTheChannelFlagsAreFetchedOnlyOnTheFirstStart() {
        UserHelper.setPrivacyAccepted(app, true);
        UserHelper.setFirstLaunchDone(app, true);
        // Set before the activity is built, so its brand check during setup sees HUAWEI.
        ShadowBuild.setManufacturer("HUAWEI");
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        TestTables.idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ThreeButtonDialog);
        // Still false because a start that is not the first does not fetch the MakeMoney row,
        // which would have turned the vivo flag on as in the first test.
        assertFalse(UserHelper.isVivoAdEnabled(app));
        // Huawei follows its stored flag, which is off: no splash ad, and no ads in this start.
        assertEquals(MainTabActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TimeUtils.isAdEnabled());
    }

    @Test
    public void theAdDecisionFollowsTheBrandsChannelFlag() {
        UserHelper.setVivoFlag(app, true);
        ShadowBuild.setManufacturer("vivo");
        // Called directly, without an activity, and it reads the brand and stored flags on every
        // call. vivo with its flag on gives ads. OnePlus follows the Oppo flag, which is off until
        // setOppoFlag and then on.
        AppInit.initAppData(app);
        assertTrue(TimeUtils.isAdEnabled());
        ShadowBuild.setManufacturer("OnePlus");
        AppInit.initAppData(app);
        assertFalse(TimeUtils.isAdEnabled());
        UserHelper.setOppoFlag(app, true);
        AppInit.initAppData(app);
        assertTrue(TimeUtils.isAdEnabled());
    }

    @Test
    public void viewingThePrivacyPageShowsThePromptAgainAndAlwaysAsksForThePermission() {
        UserHelper.setPrivacyAccepted(app, true);
        // Privacy is accepted but first launch is not done, so setup shows the prompt at once.
        ActivityController<StartingActivity> controller = Robolectric.buildActivity(StartingActivity.class).setup();
        StartingActivity start = controller.get();
        click(ShadowDialog.getLatestDialog(), "查看隐私政策");
        // The privacy page is started for a result here, so it is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        Intent privacy = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        controller.pause();
        // Delivered between pause and resume, as Android does, to mimic leaving the page without a
        // choice.
        shadowOf(start).receiveResult(privacy, Activity.RESULT_CANCELED, null);
        controller.resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // One prompt, not a second one stacked over it.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ThreeButtonDialog && d.isShowing()).count());

        click(again, "始终允许");
        TestTables.idle();
        // The runtime permission request is recorded as a start for a result, carrying the asked
        // names in the REQUEST_PERMISSIONS_NAMES extra. The reply below is built the same way,
        // with one DENIED result.
        Intent ask = shadowOf(start).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        shadowOf(start).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        TestTables.idle();
        // A denial still starts the app.
        assertTrue(start.isFinishing());
        assertTrue(UserHelper.isPermissionRequested(app));
    }
}
