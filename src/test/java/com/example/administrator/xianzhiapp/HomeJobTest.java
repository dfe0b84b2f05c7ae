/*
 * Robolectric tests for MainActivity's home tab, the city picker and the messages screen, run
 * against the in-process Backend. Each test logs in, opens MainActivity with the intent that login
 * started, gives ShouYeFragment a location fix or a pull gesture, then waits until the tabs, ad
 * lists, banner and marquee show what the server state implies. The helpers find a tab's ad list
 * through the fragment tags that FragmentPagerAdapter assigns, map its row titles back to ad ids
 * under the Backend.class lock, and build raw touch events for pulls and the letter bar.
 * MyApplication.city is static state shared across tests and is cleared before each one.
 */
package com.example.administrator.xianzhiapp;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.example.administrator.xianzhiapp.ui.activity.DingWeiActivity;
import com.example.administrator.xianzhiapp.ui.activity.DingDanActivity;
import com.example.administrator.xianzhiapp.ui.activity.GuanggaoDetailActivity;
import com.example.administrator.xianzhiapp.ui.activity.MainActivity;
import com.example.administrator.xianzhiapp.ui.activity.MessageActivity;
import com.example.administrator.xianzhiapp.ui.activity.MessageDetailActivity;
import com.example.administrator.xianzhiapp.ui.activity.StoreDetailActivity;
import com.example.administrator.xianzhiapp.ui.fragment.ShouYeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobTest extends JobTestBase {

    @Before
    public void noCachedCity() {
        // The cached city survives between tests in one run; clearing it keeps a city cached by
        // one test from filtering another test's ads.
        MyApplication.city = "";
    }

    /** A location fix loads the category tabs, their ad lists, the banner and the marquee; pull to refresh reloads the tabs. */
    @Test
    public void homeTabsBannerMarqueeRefresh() throws Exception {
        MainActivity main = openMain(USER);
        ShouYeFragment home = home(main);
        // The fix goes straight to the fragment's location listener with error code 0, so the city
        // set on it drives the loads.
        locate(home, "北京市");
        TabLayout tabs = home.getView().findViewById(R.id.shouye_tl);
        // ads gives the ids of tab 0's rows in list order, or null until that page exists, so this
        // wait also covers the tabs being built.
        waitFor(() -> "[6, 5]".equals(ads(home, 0)));
        assertEquals("出行", tabs.getTabAt(0).getText());
        assertEquals("推荐", tabs.getTabAt(2).getText());
        assertEquals("北京市", cityLabel(home));
        // Tab 2's page is built when it is selected, and its list loads after that.
        tabs.getTabAt(2).select();
        waitFor(() -> "[2, 1]".equals(ads(home, 2)));
        waitFor(() -> ((TextView) home.getView().findViewById(R.id.marqueenview1)).getText().toString().contains("张三 获得1元红包"));

        // The banner's first child is its ViewPager; waiting for both the two-page count and
        // laid-out children makes sure the click below lands on a real page.
        ViewPager bannerPages = (ViewPager) ((ConvenientBanner<?>) home.getView().findViewById(R.id.shouye_banner)).getChildAt(0);
        waitFor(() -> bannerPages.getAdapter() != null && bannerPages.getAdapter().getCount() == 2 && bannerPages.getChildCount() > 0);
        bannerPages.getChildAt(0).performClick();
        // nextIntent pops the started intent, so each check consumes one start and later checks
        // see only later starts.
        assertEquals(1, nextIntent().getIntExtra("adsid", 0));
        // peekClass reads the next started intent without removing it, so nextIntent can still
        // take that same intent for its extras.
        rows(home, 2).getChildAt(1).performClick();
        assertEquals(GuanggaoDetailActivity.class.getName(), peekClass(main));
        assertEquals(1, nextIntent().getIntExtra("adsid", 0));

        // A category is added on the server under its lock; after the pull the tab bar grows from
        // three tabs to four, with the added category first.
        synchronized (Backend.class) {
            State.Category c = new State.Category();
            c.id = 4;
            c.name = "休闲";
            Backend.state.ad_categories.add(c);
        }
        pull(home.getView().findViewById(R.id.shouye_refresh));
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("休闲", tabs.getTabAt(0).getText());
    }

    /** A failed pull can be pulled again; the marquee refreshes after a long pause; the tabs survive a rebuild; leaving while loading. */
    @Test
    public void homeRetryPauseAndRebuild() throws Exception {
        logIn(USER);
        // The intent that login started builds MainActivity, and the controller is kept so the
        // test can pause, resume and recreate it.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
        ShouYeFragment home = home(shown.get());
        // The state is kept so it can be put back after the restart, letting the second pull load
        // the same ads as before.
        State kept = Backend.state;
        Backend.stop();
        // With the server stopped, the pull ends in the timeout toast; the second pull shows that
        // the refresh view accepts another gesture after a failure.
        pull(home.getView().findViewById(R.id.shouye_refresh));
        waitFor(() -> "网络请求超时".equals(lastToast()));
        Backend.start();
        Backend.state = kept;
        pull(home.getView().findViewById(R.id.shouye_refresh));
        waitFor(() -> "[6, 5]".equals(ads(home, 0)));

        shown.pause();
        // The fragment's private thread field holds the marquee worker; interrupting and joining
        // it ensures it has ended before the nickname changes, so the text after resume comes from
        // a fresh load.
        java.lang.reflect.Field worker = ShouYeFragment.class.getDeclaredField("thread");
        worker.setAccessible(true);
        Thread marquee = (Thread) worker.get(home);
        marquee.interrupt(); // ends its 15 s wait now, as a pause that long does
        marquee.join();
        synchronized (Backend.class) {
            // User 1's nickname changes on the server, and the marquee line must then carry the
            // new name.
            Backend.state.user(1).nickname = "赵六";
        }
        shown.resume();
        waitFor(() -> ((TextView) home.getView().findViewById(R.id.marqueenview1)).getText().toString().contains("赵六 获得"));

        // recreate builds a new activity and fragment, so the home fragment is looked up again,
        // and one pull must fill its tab 0 list.
        shown.recreate();
        ShouYeFragment again = home(shown.get());
        pull(again.getView().findViewById(R.id.shouye_refresh));
        waitFor(() -> "[6, 5]".equals(ads(again, 0)));
        synchronized (Backend.class) { // the tabs answer only after the user left the home tab
            pull(again.getView().findViewById(R.id.shouye_refresh));
            click(shown.get(), R.id.store_btn);
        }
        // The store tab must still get its pager adapter while the late home reply is handled.
        waitFor(() -> ((ViewPager) shown.get().findViewById(R.id.store_vp)).getAdapter() != null);
    }

    /** Pick a city by letter bar and hot city, by search, or take the current one; the home label, banner and every tab follow it, also when the home tab is built again. */
    @Test
    public void pickCityReloadsHomeAds() throws Exception {
        logIn(USER);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
        MainActivity main = shown.get();
        ShouYeFragment home = home(main);
        locate(home, "北京市");
        // With the Beijing fix, tab 1 lists only ad 3.
        waitFor(() -> "[3]".equals(ads(home, 1)));

        // MainActivity is paused here and resumed after the picker finishes, as leaving for the
        // picker and returning would do; the home tab reloads on that resume.
        click(main, R.id.dingwei_iv);
        shown.pause();
        DingWeiActivity pick = startNext(main, DingWeiActivity.class);
        ExpandableListView groups = (ExpandableListView) pick.findViewById(R.id.dingwei_el);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        // There are 27 groups, and group 0 holds 4 hot cities; the letter groups follow it.
        assertEquals(27, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(4, groups.getExpandableListAdapter().getChildrenCount(0));
        View bar = pick.findViewById(R.id.dingwei_sidebar);
        // layOut gives the views real sizes so the letter bar has a height for the touch below.
        layOut(800, pick);
        // The bar spans 26 letters from top to bottom; 18.5/26 of its height is the middle of slot
        // 18 counting from 0, which is S, and the dialog text shows it.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 18.5f / 26); // "S"
        assertEquals("S", ((TextView) pick.findViewById(R.id.dingwei_dialog_tv)).getText().toString());
        layOut(800, pick);
        // With the hot-city group first, S is group 19; after a second layout the list must have
        // scrolled so that this group's header row is on screen.
        int s = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(19));
        assertTrue(groups.getFirstVisiblePosition() <= s && s <= groups.getLastVisiblePosition());
        touch(bar, MotionEvent.ACTION_UP, 0);
        childClick(groups, 0, 1); // hot city 上海市
        assertTrue(pick.isFinishing());
        // The old adapter is kept for an identity check: the tabs count as rebuilt only when the
        // pager holds a different adapter object.
        Object oldTabs = ((ViewPager) home.getView().findViewById(R.id.shouye_vp)).getAdapter();
        shown.resume();
        waitFor(() -> ((ViewPager) home.getView().findViewById(R.id.shouye_vp)).getAdapter() != oldTabs // tabs rebuilt
                && "[4, 3]".equals(ads(home, 1)));
        // In Shanghai, tab 0 keeps only ad 5 of the two Beijing ads, and the label shows the
        // picked city.
        assertEquals("[5]", ads(home, 0));
        assertEquals("上海市", cityLabel(home));
        ((TabLayout) home.getView().findViewById(R.id.shouye_tl)).getTabAt(2).select();
        waitFor(() -> "[1]".equals(ads(home, 2))); // a tab first built after the pick

        click(main, R.id.dingwei_iv);
        shown.pause();
        DingWeiActivity search = startNext(main, DingWeiActivity.class);
        TextView keyword = (TextView) search.findViewById(R.id.find_city_et);
        // A one-character search lists 3 matching cities in a plain list and hides the grouped
        // list.
        keyword.setText("州");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.dingwei_lv);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.elv_rl).getVisibility());
        found.performItemClick(null, 1, 1); // 杭州市: only the ads for every city
        assertTrue(search.isFinishing());
        shown.resume();
        waitFor(() -> "[3]".equals(ads(home, 1)) && "杭州市".equals(cityLabel(home)));
        // For this city the banner drops to a single page.
        ViewPager bannerPages = (ViewPager) ((ConvenientBanner<?>) home.getView().findViewById(R.id.shouye_banner)).getChildAt(0);
        waitFor(() -> bannerPages.getAdapter() != null && bannerPages.getAdapter().getCount() == 1);

        // Switching to the store tab and back builds a new home fragment, which must still use the
        // picked city from its first load.
        click(main, R.id.store_btn);
        TabLayout storeTabs = (TabLayout) main.findViewById(R.id.store_tl);
        waitFor(() -> storeTabs.getTabCount() == 2);
        click(main, R.id.shouye_btn);
        ShouYeFragment again = home(main);
        waitFor(() -> "[5]".equals(ads(again, 0)));
        assertEquals("杭州市", cityLabel(again));

        click(main, R.id.dingwei_iv);
        shown.pause();
        DingWeiActivity here = startNext(main, DingWeiActivity.class);
        ExpandableListView list = (ExpandableListView) here.findViewById(R.id.dingwei_el);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // A fix sent to the picker's own listener fills the header row with the current city;
        // clicking that header picks it and closes the picker.
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setCity("北京市");
        here.mLocationListener.onLocationChanged(fix);
        TextView current = (TextView) list.getAdapter().getView(0, null, list); // the list's header
        assertEquals("当前城市:北京市", current.getText().toString());
        current.performClick(); // the current city
        waitFor(here::isFinishing);
        shown.resume();
        // Back in Beijing, the rebuilt home fragment lists both tab 0 ads again.
        waitFor(() -> "[6, 5]".equals(ads(again, 0)));
        assertEquals("北京市", cityLabel(again));
    }

    /** The messages list; each message opens the order list, the goods, the ad or the web page it points to. */
    @Test
    public void messagesOpenWhatTheyPointTo() throws Exception {
        MainActivity main = openMain(USER);
        click(main, R.id.shouye_message_iv);
        MessageActivity messages = startNext(main, MessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.message_lv);
        waitFor(() -> list.getAdapter() != null);
        // The logged-in user has 4 messages, so the empty-list note stays hidden.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, messages.findViewById(R.id.no_message_tv).getVisibility());
        // Clicking positions 3 down to 0 checks one target each: the order list, goods with
        // storeid 1, ad 1, and a notice page loaded in a WebView.
        list.performItemClick(null, 3, 3);
        assertEquals(DingDanActivity.class.getName(), peekClass(messages));
        // This intent is consumed only to clear it, so the next peek sees the goods screen.
        nextIntent();
        list.performItemClick(null, 2, 2);
        assertEquals(StoreDetailActivity.class.getName(), peekClass(messages));
        assertEquals(1, nextIntent().getIntExtra("storeid", 0));
        list.performItemClick(null, 1, 1);
        assertEquals(GuanggaoDetailActivity.class.getName(), peekClass(messages));
        assertEquals(1, nextIntent().getIntExtra("adsid", 0));
        list.performItemClick(null, 0, 0);
        MessageDetailActivity page = startNext(messages, MessageDetailActivity.class);
        assertEquals("http://www.app-server.example:90/pages/notice/1.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_wv)).getLastLoadedUrl());
    }

    /** Without a city a pull loads every city's ads; a cached city filters ads and banners; no messages shows the note. */
    @Test
    public void homeWithoutAndWithCachedCity() throws Exception {
        MainActivity main = openMain(ADVERTISER);
        ShouYeFragment home = home(main);
        TabLayout tabs = home.getView().findViewById(R.id.shouye_tl);
        // With no fix and no cached city nothing loads by itself, so after idling the tab bar is
        // still empty.
        idle();
        assertEquals(0, tabs.getTabCount());
        // A pull without a city loads ads for every city, which gives the same two tab 0 ads as
        // Beijing.
        pull(home.getView().findViewById(R.id.shouye_refresh));
        waitFor(() -> "[6, 5]".equals(ads(home, 0)));

        // The city is cached before a new MainActivity starts, so its home tab filters by it at
        // once, with no fix or pull.
        MyApplication.city = "上海市";
        MainActivity again = start(MainActivity.class, new Intent());
        ShouYeFragment cached = home(again);
        waitFor(() -> "[5]".equals(ads(cached, 0)));
        assertEquals("上海市", cityLabel(cached));
        ViewPager bannerPages = (ViewPager) ((ConvenientBanner<?>) cached.getView().findViewById(R.id.shouye_banner)).getChildAt(0);
        waitFor(() -> bannerPages.getAdapter() != null && bannerPages.getAdapter().getCount() == 2);

        click(again, R.id.shouye_message_iv);
        MessageActivity messages = startNext(again, MessageActivity.class);
        // This user has no messages; the list is hidden and the note is shown.
        waitFor(() -> messages.findViewById(R.id.message_lv).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.no_message_tv).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens the main screen the login screen asked for. */
    private static MainActivity openMain(String phone) throws Exception {
        // The main screen is built from the next started intent, the one the login screen asked
        // for, and brought through Robolectric's setup.
        logIn(phone);
        return Robolectric.buildActivity(MainActivity.class, nextIntent()).setup().get();
    }

    /**
     * Pops the next started intent recorded on the application's shadow, or gives null when none
     * is left; each call consumes one.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the class name of the next started intent without removing it, and expects such an
     * intent to be present.
     */
    private static String peekClass(android.app.Activity a) {
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    private static ShouYeFragment home(MainActivity main) {
        // The home tab is the fragment in main_replace; after a tab switch or a recreate this
        // finds the current instance, which the cast assumes is a ShouYeFragment.
        return (ShouYeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_replace);
    }

    private static String cityLabel(ShouYeFragment home) {
        return ((TextView) home.getView().findViewById(R.id.tv_city_shouye)).getText().toString();
    }

    private static void locate(ShouYeFragment home, String city) {
        // Builds a GPS fix with error code 0 and the given city, and hands it straight to the
        // fragment's listener as a location update would.
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setCity(city);
        home.mLocationListener.onLocationChanged(fix);
    }

    /** The rows of the ad list on tab pos, or null while that page is not there. */
    private static ViewGroup rows(ShouYeFragment home, int pos) {
        ViewPager pager = home.getView().findViewById(R.id.shouye_vp);
        if (pager.getAdapter() == null) return null;
        // FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" + item
        // id, so rebuilding that tag finds the page for tab pos.
        long itemId = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItemId(pos);
        Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.shouye_vp + ":" + itemId);
        // A page fragment that has no view yet also gives null.
        return page == null || page.getView() == null ? null : (ViewGroup) page.getView().findViewById(R.id.shouye_content_lv);
    }

    /** The ids of the ads listed on tab pos, found by their titles. */
    private static String ads(ShouYeFragment home, int pos) {
        // Laying the activity out at 800 px first makes the list create rows for its items;
        // without it the child count can stay 0.
        layOut(800, home.getActivity());
        ViewGroup rows = rows(home, pos);
        if (rows == null) return null;
        List<Integer> ids = new ArrayList<>();
        // Only rows the list has created are read, and each title is matched against every ad, so
        // two ads with one title would both be listed; for example, rows titled as ads 6 and 5
        // give "[6, 5]".
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.item_shouyecontent_tv)).getText().toString();
            synchronized (Backend.class) {
                for (State.Ad a : Backend.state.ads) if (a.title.equals(title)) ids.add(a.id);
            }
        }
        return ids.toString();
    }


    private static void touch(View v, int action, float y) {
        // Sends one touch at x 10 and the given y, with down and event time both set to now, and
        // recycles the event after dispatch.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A pull down of 150 px (content at its top). */
    private static void pull(View v) {
        // Down at 100, moves at 120, 150, 180, 210 and 240, up at 250: 150 px in steps of 30;
        // idling afterwards lets the refresh callback run.
        touch(v, MotionEvent.ACTION_DOWN, 100);
        for (int y = 120; y <= 250; y += 30) touch(v, MotionEvent.ACTION_MOVE, y);
        touch(v, MotionEvent.ACTION_UP, 250);
        idle();
    }

    private static void childClick(ExpandableListView list, int group, int child) {
        // Converts group and child into the list's flat position, headers included, clicks it as
        // the list would, then idles so the work the click starts can run.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
        idle();
    }
}
