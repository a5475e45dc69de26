package com.lanmeto.personal;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.MessageInfo;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.personal.message.ShareMessageActivity;
import com.lanmeto.personal.message.ShareMessageAdapter;
import com.lanmeto.personal.personal.PersonalActivity;
import com.lanmeto.personal.recyclebin.adapter.RecycleBinAdapter;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;
import com.lanmeto.personal.recyclebin.ui.RecycleBinActivity;
import com.lanmeto.personal.setting.LanguageSetActivity;
import com.lanmeto.personal.setting.SettingActivity;
import com.lanmeto.personal.setting.gesturelock.GestureEditActivity;
import com.lanmeto.personal.setting.gesturelock.GestureVerifyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static com.lanmeto.personal.PersonalTesting.confirm;
import static com.lanmeto.personal.PersonalTesting.draw;
import static com.lanmeto.personal.PersonalTesting.folderNames;
import static com.lanmeto.personal.PersonalTesting.personalLibrary;
import static com.lanmeto.personal.PersonalTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M1-M4: personal centre and settings, gesture lock, recycle bin, share messages. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    @Before
    public void storage() {
        // As on a phone: shared storage is there (the app keeps its caches and databases on it).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Rule
    public TestServer server = new TestServer();

    /** M1: the personal tab shows the user and the quota the server reports; settings open from it; the language is saved and shown. */
    @Test
    public void personalCentreShowsUserAndQuotaAndSettingsSaveTheLanguage() throws Exception {
        server.signIn("alice", "Alice123");
        SharedPreference.putString("username", server.call("user", "get", new JSONObject()).getString("name"));
        long quota = server.call("quota", "getuserquota", new JSONObject()).getJSONArray("quotainfos").getJSONObject(0).getLong("quota");

        PersonalActivity host = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        BaseFragment tab = (BaseFragment) ARouter.getInstance().build("/personal/PersonalFragment").navigation();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true); // as the main screen's pager does when the tab is chosen
        TextView quotaText = tab.getView().findViewById(R.id.tv_userquota);
        String expected = "Used 0B of " + SdcardFileUtil.FormetFileSize(quota);
        waitFor(() -> expected.equals(quotaText.getText().toString()));
        assertEquals("Alice Zhang", ((TextView) tab.getView().findViewById(R.id.tv_personal_name)).getText().toString());

        tab.getView().findViewById(R.id.rl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_language_set).performClick();
        Intent language = shadowOf(settings).getNextStartedActivity();
        LanguageSetActivity languageSet = Robolectric.buildActivity(LanguageSetActivity.class, language).setup().get();
        languageSet.rb_simplified_chinese.setChecked(true);
        languageSet.tv_language_set_save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SharedPreference.getLanguageFlag());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.lanmeto.anyshare.AppStartActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("设置", Robolectric.buildActivity(SettingActivity.class).setup().get().tv_title.getText().toString());
    }

    /** M2: a gesture is set (drawn twice), verified through the route the start uses, then turned off. */
    @Test
    public void gestureLockIsSetVerifiedAndTurnedOff() throws Exception {
        server.signIn("alice", "Alice123");
        GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class, new Intent().putExtra("action", 1028)).setup().get();
        draw(edit, R.id.gesture_container, 1, 2, 3, 6, 9);
        draw(edit, R.id.gesture_container, 1, 2, 3, 6, 9);
        assertTrue(SharedPreference.getLock());
        assertEquals("12369", new UserManager().getPin(SharedPreference.getAccount(), SharedPreference.getDomain()));
        assertTrue(edit.isFinishing());

        ARouter.getInstance().build("/personal/gesture/GestureVerifyActivity").withInt("action", 1031).navigation();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class, route).setup().get();
        draw(verify, R.id.gesture_container, 1, 2, 3, 6, 9);
        assertTrue(verify.isFinishing());

        GestureEditActivity off = Robolectric.buildActivity(GestureEditActivity.class, new Intent().putExtra("action", 1030)).setup().get();
        draw(off, R.id.gesture_container_close, 1, 2, 3, 6, 9);
        assertFalse(SharedPreference.getLock());
        assertEquals("", new UserManager().getPin(SharedPreference.getAccount(), SharedPreference.getDomain()));
        assertTrue(off.isFinishing());
    }

    /** M3: a deleted folder shows in its library's recycle bin with the days it is kept, and is restored from there. */
    @Test
    public void recycleBinListsADeletedFolderAndRestoresIt() throws Exception {
        server.signIn("alice", "Alice123");
        String library = personalLibrary(server);
        String folder = server.call("dir", "create", new JSONObject().put("docid", library).put("name", "Reports")).getString("docid");
        server.call("dir", "delete", new JSONObject().put("docid", folder));
        int days = server.call("recycle", "getretentiondays", new JSONObject().put("docid", library)).getInt("days");

        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        ListView list = bin.findViewById(R.id.listview);
        RecycleBinAdapter adapter = (RecycleBinAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() > 0);
        int libraryRow = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (library.equals(adapter.getDocs().get(i).docid)) libraryRow = i;
        }
        list.performItemClick(null, libraryRow + list.getHeaderViewsCount(), 0);
        waitFor(() -> adapter.getCount() == 1 && "Reports".equals(adapter.getDocs().get(0).name));
        RecycleDoc deleted = adapter.getDocs().get(0);
        assertEquals(days - 1, deleted.savetime);
        assertFalse(folderNames(server, library).contains("Reports"));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        confirm();
        waitFor(() -> folderNames(server, library).contains("Reports"));
        waitFor(() -> adapter.getCount() == 0);
    }

    /** M4: a share from another user shows as an unread message; marking it read reaches the server. */
    @Test
    public void shareMessageIsListedAndMarkedRead() throws Exception {
        String bob = server.signIn("bob", "Bob12345").getString("userid");
        server.signIn("alice", "Alice123");
        String folder = server.call("dir", "create", new JSONObject().put("docid", personalLibrary(server)).put("name", "Plans")).getString("docid");
        server.call("perm1", "set", new JSONObject().put("docid", folder).put("permconfigs", new JSONArray()
                .put(new JSONObject().put("accessorid", bob).put("accessortype", "user").put("isallowed", true).put("permvalue", 1))));
        server.signIn("bob", "Bob12345");

        // Created, not shown: the rows are drawn through the app's data binding mapper, built with the login part.
        ARouter.getInstance().build("/personal/ShareMessageActivity").navigation();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShareMessageActivity messages = Robolectric.buildActivity(ShareMessageActivity.class, route).create().start().resume().get();
        ShareMessageAdapter adapter = (ShareMessageAdapter) ((ListView) messages.findViewById(R.id.lv_message)).getAdapter();
        waitFor(() -> adapter.getCount() == 1);
        MessageInfo message = adapter.getItem(0);
        assertTrue(message.getUrl().endsWith("/Plans"));
        assertFalse(message.isIsread());
        assertEquals(1, SharedPreference.getInt("unread_message_num", 0));

        adapter.clickReadMessageImg(message);
        waitFor(() -> server.call("message", "get", new JSONObject()).getJSONArray("msgs").getJSONObject(0).getBoolean("isread"));
        waitFor(() -> SharedPreference.getInt("unread_message_num", -1) == 0);
    }
}
