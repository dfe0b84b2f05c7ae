/*
 * Exercises the mine tab and the screens it opens against the seeded Backend. It covers the
 * profile figures, the avatar upload and nickname change, favourites with edit mode and deletion,
 * the advertiser statistics page and the advertiser application form. Each of these is also tried
 * with server refusals or with the Backend stopped. Server results are checked by reading
 * Backend.state under the Backend.class lock, and local results through storedUser() and the
 * views. Screens started for a result get that result back by hand through receiveResult, since
 * the test builds each activity separately.
 */
package com.example.administrator.xianzhiapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.ui.activity.GuanggaoDetailActivity;
import com.example.administrator.xianzhiapp.ui.activity.ImGuangGaoZhuActivity;
import com.example.administrator.xianzhiapp.ui.activity.MainActivity;
import com.example.administrator.xianzhiapp.ui.activity.MineCollectionActivity;
import com.example.administrator.xianzhiapp.ui.activity.PublishActivity;
import com.example.administrator.xianzhiapp.ui.activity.XiuGaiNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and the screens it opens for the profile, favourites, the advertiser page and the company form. */
public class MineJobTest extends JobTestBase {

    /** The main screen with the mine tab shown, for a user logged in through the login screen. */
    private static MainActivity mineTab(String phone) throws Exception {
        // The user is stored before the main screen starts, so the tab loads that user's data.
        logIn(phone);
        // The main screen is started directly, not from the intent that the login screen left in
        // its queue.
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.mine_btn);
        return main;
    }


    /** Clicks the view in the latest dialog that shows this text. */
    private static void clickInDialog(String label) {
        // Only the most recent dialog is searched, so a menu that opens a second dialog needs one
        // call for each level.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("no " + label, found);
        found.performClick();
        idle();
    }

    private static View find(View v, String label) {
        // A TextView matches only on exactly equal text, and since Button extends TextView,
        // buttons match as well.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        // Children are searched depth first in index order, and the first match is returned; null
        // means nothing in the tree matched.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Builds the activity of an intent already taken from the started queue. */
    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // The caller has already taken the intent off the queue, so this only checks its target
        // before building.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static State.User server(String phone) {
        // Returns the user record while holding the Backend.class lock.
        synchronized (Backend.class) {
            return Backend.state.userByPhone(phone);
        }
    }

    /** The mine tab shows the profile; the avatar is changed from the album, the nickname on its screen. */
    @Test
    public void profileAvatarAndNickname() throws Exception {
        MainActivity main = mineTab(USER);
        // The tab's fields are looked up inside main_replace, not in the whole window.
        View mine = main.findViewById(R.id.main_replace);
        assertEquals("张三", text(mine, R.id.user_name_tv));
        // The seeded points and balance, as the tab formats them.
        assertEquals("5000", text(mine, R.id.mine_jifen_tv));
        assertEquals("100.0", text(mine, R.id.mine_yue_tv));

        click(main, R.id.mine_iv);
        clickInDialog("修改头像");
        clickInDialog("相册");
        // The album is opened for a result. Taking the request off the queue gives the intent that
        // the answer must be matched to.
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The bytes decoded from the Base64 literal go into a temp .png file, whose file URI is
        // returned as the picked item; deleteOnExit removes the file when the JVM ends.
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        // Delivers RESULT_OK with the file URI to main as the answer to the album request, which
        // leads to the upload.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The stored avatar URL taking on the uploaded path marks the end of the upload and of the
        // local update.
        waitFor(() -> storedUser().getAvatar().contains("/uploads/avatar-1-"));
        assertEquals("头像上传成功", lastToast());
        // The server's avatar value and the local row must be the same string.
        assertEquals(server(USER).avatar, storedUser().getAvatar());

        click(main, R.id.mine_iv);
        clickInDialog("修改昵称");
        ShadowActivity.IntentForResult nameRequest = shadowOf(main).getNextStartedActivityForResult();
        XiuGaiNameActivity name = build(XiuGaiNameActivity.class, nameRequest.intent);
        assertEquals("张三", text(name.getWindow().getDecorView(), R.id.name_et));
        // The spaces around the name test trimming: both the server and the local row must hold
        // the name without them.
        type(name, R.id.name_et, " 张小三 ");
        click(name, R.id.xiugainame_baocun_tv);
        waitFor(name::isFinishing);
        assertEquals("张小三", server(USER).nickname);
        assertEquals("张小三", storedUser().getNickname());
        // The name screen was built on its own, so its result code and intent are handed to main
        // with receiveResult; the tab shows the new name only after that.
        shadowOf(main).receiveResult(nameRequest.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("张小三", text(mine, R.id.user_name_tv));
    }

    /** The advertiser page is refused to a plain user; an empty nickname is refused by the server. */
    @Test
    public void mineRefusals() throws Exception {
        MainActivity main = mineTab(USER);
        shadowOf(main).clearNextStartedActivities(); // the main screen's permission request
        click(main, R.id.i_am_guangaozhu_linear);
        assertEquals("你不是广告主不能浏览此项", lastToast());
        // A plain user gets no started activity here, which is why the queue was cleared before
        // the click.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.mine_iv);
        clickInDialog("修改昵称");
        XiuGaiNameActivity name = build(XiuGaiNameActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        // A name of only spaces is sent and refused with the server's message. The screen stays
        // open, and neither copy of the nickname changes.
        type(name, R.id.name_et, "  ");
        click(name, R.id.xiugainame_baocun_tv);
        waitFor(() -> "昵称不能为空".equals(lastToast()));
        assertFalse(name.isFinishing());
        assertEquals("张三", server(USER).nickname);
        assertEquals("张三", storedUser().getNickname());
    }

    /** The network gone after the avatar upload (profile reload) and for the nickname: a notice, no crash. */
    @Test
    public void profileWithoutNetwork() throws Exception {
        MainActivity main = mineTab(USER);
        click(main, R.id.mine_iv);
        clickInDialog("修改头像");
        clickInDialog("相册");
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The main looper is not idled, so the app has not handled the upload answer yet; the loop
        // only polls the Backend's state, for at most 500 × 20 ms.
        for (int i = 0; i < 500 && !server(USER).avatar.contains("/uploads/"); i++) {
            Thread.sleep(20); // the upload is being answered; stop() lets it finish, its answer waits on the main looper
        }
        Backend.stop();
        // With the Backend stopped, the request that follows the upload answer fails with the
        // timeout notice.
        waitFor(() -> "网络请求超时".equals(lastToast()));

        click(main, R.id.mine_iv);
        clickInDialog("修改昵称");
        XiuGaiNameActivity name = build(XiuGaiNameActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        type(name, R.id.name_et, "张小三");
        // The same timeout text was already shown, so the toast is reset; otherwise the wait below
        // would end at once.
        ShadowToast.reset();
        click(name, R.id.xiugainame_baocun_tv);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        assertFalse(name.isFinishing());
        // The failed save leaves the local nickname as it was.
        assertEquals("张三", storedUser().getNickname());
    }

    /** Favourites listed newest first; one opens its ad; edit, select all and delete them on the server. */
    @Test
    public void favouritesListOpenAndDelete() throws Exception {
        logIn(USER);
        MineCollectionActivity fav = start(MineCollectionActivity.class, new Intent());
        ListView list = (ListView) fav.findViewById(R.id.collection_lv);
        // The adapter is set only once the list has arrived, so a non-null adapter means the load
        // is done.
        waitFor(() -> list.getAdapter() != null);
        // Two favourites are seeded, and row 0 is the newest.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("共享单车 月卡特惠", text(first, R.id.collection_content_tv));
        // The tick box stays hidden until edit mode is turned on.
        assertEquals(View.GONE, first.findViewById(R.id.item_collection_cb).getVisibility());

        // performItemClick goes through the list's item click listener, as a tap on row 0 would,
        // and the detail screen it opens gets ad id 5.
        list.performItemClick(first, 0, 0);
        assertEquals(5, startNext(fav, GuanggaoDetailActivity.class).getIntent().getIntExtra("adsid", 0));

        // Edit mode changes the button label, shows the operation bar and shows a tick box on each
        // row.
        click(fav, R.id.collection_bianji_tv);
        assertEquals("完成", text(fav.getWindow().getDecorView(), R.id.collection_bianji_tv));
        assertEquals(View.VISIBLE, fav.findViewById(R.id.caozuo_linear).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_collection_cb).getVisibility());
        // Select all ticks every row, so the delete sends all of them.
        click(fav, R.id.select_all_collection_cb);
        click(fav, R.id.del_allcollection_tv);
        // The count reaching 0 happens only after the server has answered the delete and the list
        // has been reloaded.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", lastToast());
        synchronized (Backend.class) {
            assertTrue(Backend.state.favorites.isEmpty());
        }
    }

    /** Only the ticked favourite is deleted; one already gone on the server is refused with its message. */
    @Test
    public void deleteTickedFavourites() throws Exception {
        logIn(USER);
        MineCollectionActivity fav = start(MineCollectionActivity.class, new Intent());
        ListView list = (ListView) fav.findViewById(R.id.collection_lv);
        waitFor(() -> list.getAdapter() != null);
        click(fav, R.id.collection_bianji_tv);
        // Only the second row is ticked before the delete.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_collection_cb).performClick();
        click(fav, R.id.del_allcollection_tv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        synchronized (Backend.class) {
            assertEquals(1, Backend.state.favorites.size());
            // The favourite left is id 2, the first row, which was not ticked.
            assertEquals(2, Backend.state.favorites.get(0).id);
            // Clearing the server's favourites means the row still shown is already gone on the
            // server.
            Backend.state.favorites.clear();
        }
        click(fav, R.id.collection_bianji_tv); // the reloaded list leaves edit mode: 完成, then 编辑 again
        click(fav, R.id.collection_bianji_tv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_collection_cb).performClick();
        click(fav, R.id.del_allcollection_tv);
        // The server refuses to delete a favourite it no longer has, and that message is shown.
        waitFor(() -> "请选择要删除的收藏".equals(lastToast()));
        // The refused delete leaves the shown list unchanged.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** With no network the delete and the list say so; edit waits for a loaded list. */
    @Test
    public void favouritesWithoutNetwork() throws Exception {
        logIn(USER);
        MineCollectionActivity fav = start(MineCollectionActivity.class, new Intent());
        ListView list = (ListView) fav.findViewById(R.id.collection_lv);
        waitFor(() -> list.getAdapter() != null);
        click(fav, R.id.collection_bianji_tv);
        click(fav, R.id.select_all_collection_cb);
        // The Backend is stopped after the rows are ticked, so only the delete request goes
        // unanswered.
        Backend.stop();
        click(fav, R.id.del_allcollection_tv);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        // Both rows are still shown after the failed delete.
        assertEquals(2, list.getAdapter().getCount());

        // The timeout text was just shown, so the toast is reset before the next wait.
        ShadowToast.reset();
        // A second screen started while the Backend is stopped never gets its list.
        MineCollectionActivity unloaded = start(MineCollectionActivity.class, new Intent());
        waitFor(() -> "网络请求超时".equals(lastToast()));
        // Pressing edit with no list loaded must leave the screen out of edit mode.
        click(unloaded, R.id.collection_bianji_tv);
        assertEquals("编辑", text(unloaded, R.id.collection_bianji_tv));
        assertEquals(View.GONE, unloaded.findViewById(R.id.caozuo_linear).getVisibility());
    }

    /** An advertiser opens the advertiser page from the mine tab: totals, view and share tabs with the red-packet records. */
    @Test
    public void advertiserPage() throws Exception {
        MainActivity main = mineTab(ADVERTISER);
        // The seeded advertiser is let through to the advertiser page, unlike the plain user in
        // mineRefusals.
        click(main, R.id.i_am_guangaozhu_linear);
        ImGuangGaoZhuActivity ads = startNext(main, ImGuangGaoZhuActivity.class);
        View root = ads.getWindow().getDecorView();
        TabLayout tabs = (TabLayout) ads.findViewById(R.id.guanggaozhu_tl);
        // The test takes two tabs as the sign that the page has loaded.
        waitFor(() -> tabs.getTabCount() == 2);
        // Balance, total views and total shares as the page shows them.
        assertEquals("208.0", text(root, R.id.guanggaozhu_yue_tv));
        assertEquals("638", text(root, R.id.guanggaozhu_liulan_tv));
        assertEquals("72", text(root, R.id.guanggaozhu_zhuanfa_tv));
        assertEquals("浏览", tabs.getTabAt(0).getText().toString());
        assertEquals("转发", tabs.getTabAt(1).getText().toString());

        int[][] expected = {{1, 4, 4}, {0, 1, 1}}; // views, shares: today, 7 days, 30 days
        for (int tab = 0; tab < 2; tab++) {
            // Selecting the tab and idling lets the pager show that page and create its fragment.
            tabs.getTabAt(tab).select();
            idle();
            // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
            // position, so each page can be found without a reference to it.
            Fragment f = ads.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guanggaozhu_vp + ":" + tab);
            assertTrue("no page " + tab, f != null && f.getView() != null);
            View page = f.getView();
            // The records are added as child rows after their own request, so the wait lasts until
            // six rows are there.
            waitFor(() -> ((LinearLayout) page.findViewById(R.id.im_guanggaozhu_linear)).getChildCount() == 6);
            assertEquals("" + expected[tab][0], text(page, R.id.day_count_tv));
            assertEquals("" + expected[tab][1], text(page, R.id.week_count_tv));
            assertEquals("" + expected[tab][2], text(page, R.id.month_count_tv));
            // Child 0 is the newest record.
            View newest = ((LinearLayout) page.findViewById(R.id.im_guanggaozhu_linear)).getChildAt(0);
            assertEquals("张三", text(newest, R.id.item_guanggaozhu_name_tv));
            assertEquals("1.0", text(newest, R.id.item_guanggaozhu_content_tv));
        }
    }

    /** The statistics tabs come back with their figures when the page is built again (rotation). */
    @Test
    public void advertiserPageRecreated() throws Exception {
        logIn(ADVERTISER);
        // The activity is built without an intent after logIn, so the page loads the advertiser's
        // own figures.
        ActivityController<ImGuangGaoZhuActivity> shown = Robolectric.buildActivity(ImGuangGaoZhuActivity.class).setup();
        waitFor(() -> ((TabLayout) shown.get().findViewById(R.id.guanggaozhu_tl)).getTabCount() == 2);
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        shown.recreate();
        // Page 1 is looked up right after recreate, without selecting its tab or waiting, so its
        // figures must come back at once with the rebuilt pager.
        Fragment f = shown.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guanggaozhu_vp + ":1");
        assertTrue(f != null && f.getView() != null);
        // The share count over 7 days, the same value advertiserPage expects.
        assertEquals("1", text(f.getView(), R.id.week_count_tv));
    }

    /** The company form from the mine tab sends the application; the server records it as pending. */
    @Test
    public void applyAsAdvertiser() throws Exception {
        MainActivity main = mineTab(USER);
        // The publish entry of the mine tab opens the company form for a plain user.
        click(main, R.id.mine_fabu_linear);
        PublishActivity publish = startNext(main, PublishActivity.class);
        type(publish, R.id.company_name_et, "闲置科技");
        type(publish, R.id.person_name_et, "张三");
        type(publish, R.id.person_phone_et, "13800000001");
        // The button is enabled only once all three fields hold text.
        assertTrue(publish.findViewById(R.id.fabu_tijiao_btn).isEnabled());
        click(publish, R.id.fabu_tijiao_btn);
        // The form closes when the server accepts the application.
        waitFor(publish::isFinishing);
        assertEquals("申请已提交,请等待审核", lastToast());
        synchronized (Backend.class) {
            // The newest company record is the last one in the list.
            State.Company c = Backend.state.companies.get(Backend.state.companies.size() - 1);
            // The record is filed under user id 1, the id the test expects for the logged-in user.
            assertEquals(1, c.user_id);
            assertEquals("闲置科技", c.name);
            assertEquals("13800000001", c.contact_number);
            assertEquals("pending", c.status);
        }
    }

    /** An empty company field keeps the button off; a blank one is refused by the server. */
    @Test
    public void companyFieldsRequired() throws Exception {
        logIn(USER);
        PublishActivity publish = start(PublishActivity.class, new Intent());
        type(publish, R.id.person_name_et, "张三");
        type(publish, R.id.person_phone_et, "13800000001");
        // With the company name empty, the submit button stays disabled whatever the other fields
        // hold.
        assertFalse(publish.findViewById(R.id.fabu_tijiao_btn).isEnabled());

        // A name of only spaces enables the button, so the form checks only for empty text; the
        // server then refuses it.
        type(publish, R.id.company_name_et, "   ");
        type(publish, R.id.person_phone_et, "13800000009");
        assertTrue(publish.findViewById(R.id.fabu_tijiao_btn).isEnabled());
        click(publish, R.id.fabu_tijiao_btn);
        waitFor(() -> "公司名称不能为空".equals(lastToast()));
        assertFalse(publish.isFinishing());
        synchronized (Backend.class) {
            // The refused request adds no company record.
            assertTrue(Backend.state.companies.isEmpty());
        }
    }

    /** The button follows every field in any order; a request left without answer is told, the form stays. */
    @Test
    public void companyFieldsAnyOrderAndNoAnswer() throws Exception {
        logIn(USER);
        PublishActivity publish = start(PublishActivity.class, new Intent());
        // The fields are filled in a different order from applyAsAdvertiser; the button must
        // follow each change.
        type(publish, R.id.person_phone_et, "13800000001");
        type(publish, R.id.company_name_et, "闲置科技");
        type(publish, R.id.person_name_et, "张三");
        assertTrue(publish.findViewById(R.id.fabu_tijiao_btn).isEnabled());
        // Clearing one field disables the button again.
        type(publish, R.id.company_name_et, "");
        assertFalse(publish.findViewById(R.id.fabu_tijiao_btn).isEnabled());
        type(publish, R.id.company_name_et, "闲置科技");
        // The Backend is stopped before the submit, so the request gets the timeout notice and the
        // form stays open.
        Backend.stop();
        click(publish, R.id.fabu_tijiao_btn);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        assertFalse(publish.isFinishing());
    }
}
