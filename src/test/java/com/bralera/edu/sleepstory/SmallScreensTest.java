/*
 * Covers four short screens: the suggestion form, the personal center, login and the membership
 * page. Each test starts from empty tables. The suggestion tests save through TestTables and idle
 * so the save's answer arrives, while login and membership are checked through UserHelper's stored
 * name and member state.
 */
package com.bralera.edu.sleepstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.bralera.edu.sleepstory.Activity.LoginActivity;
import com.bralera.edu.sleepstory.Activity.MyCollectEditionListsActivity;
import com.bralera.edu.sleepstory.Activity.MyCollectStoryListsActivity;
import com.bralera.edu.sleepstory.Activity.PersonalCenterActivity;
import com.bralera.edu.sleepstory.Activity.SuggestActivity;
import com.bralera.edu.sleepstory.Activity.ToBeMemberActivity;
import com.bralera.edu.sleepstory.helper.UserHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The suggestion, mine, login and membership screens. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestTables.fresh();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills both fields, submits, then runs the data's answers, so the success or the refusal has
     * happened by the time the page is returned.
     */
    private static SuggestActivity suggest(String text, String qq) {
        SuggestActivity page = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        type(page, R.id.suggest_edit, text);
        type(page, R.id.qq_edit, qq);
        page.findViewById(R.id.suggest_submit_button).performClick();
        TestTables.idle();
        return page;
    }

    @Test
    public void aSuggestionIsSavedAndThePageCloses() throws Exception {
        SuggestActivity page = suggest("多一些恐龙故事", "12345");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals(1, TestTables.read("UserSuggest").length());
        JSONObject row = TestTables.read("UserSuggest").getJSONObject(0);
        assertEquals("多一些恐龙故事", row.getString("suggest"));
        assertEquals("12345", row.getString("QQ"));
    }

    @Test
    public void anEmptySuggestionIsRefusedAndTheQqIsOptional() throws Exception {
        // An empty suggestion is refused before anything is saved, even with a QQ number given.
        SuggestActivity empty = suggest("", "12345");
        assertEquals("建议内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertEquals(0, TestTables.read("UserSuggest").length());

        // An empty QQ does not block the submit and is stored as an empty string.
        assertTrue(suggest("好听", "").isFinishing());
        assertEquals("", TestTables.read("UserSuggest").getJSONObject(0).getString("QQ"));
    }

    @Test
    public void mineOpensLikedStoriesLikedAlbumsAndSuggestion() {
        PersonalCenterActivity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        int[] buttons = {R.id.my_collect_story_button, R.id.my_collect_edition_button, R.id.suggest_button};
        Class<?>[] screens = {MyCollectStoryListsActivity.class, MyCollectEditionListsActivity.class, SuggestActivity.class};
        for (int i = 0; i < 3; i++) {
            mine.findViewById(buttons[i]).performClick();
            // Each click's intent is taken off the queue before the next click, so every loop pass
            // checks its own button.
            assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loginStoresTheNameAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The spaces around the name are trimmed before it is stored.
        type(login, R.id.login_user_name, " 小明 ");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("小明", UserHelper.getUserName(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyOrBlankNameIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A name of spaces only is refused like an empty one, and the screen stays open after
        // both.
        for (String name : new String[]{"", "   "}) {
            type(login, R.id.login_user_name, name);
            login.findViewById(R.id.login_button).performClick();
            assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        }
        // The refused names leave the stored name as an empty string.
        assertEquals("", UserHelper.getUserName(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void membershipPageTellsAndClosesButMakesNoMember() {
        ToBeMemberActivity page = Robolectric.buildActivity(ToBeMemberActivity.class).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.member_text)).getText().length() > 0);
        page.findViewById(R.id.member_back).performClick();
        assertTrue(page.isFinishing());
        assertFalse(UserHelper.isMember(app));
    }
}
