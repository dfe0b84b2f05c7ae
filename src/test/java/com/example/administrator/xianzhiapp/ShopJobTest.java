/*
 * Robolectric tests of the shop: the store tab's category tabs and paged goods grid, the goods
 * detail screen with its variant dialog, and the order confirm screen with a choice of address.
 * They also cover refusals when stock runs out or the backend is stopped. Each test signs in,
 * starts screens, drives them with clicks and hand-built touch gestures, and then checks texts,
 * toasts, started intents and Backend.state. openGoods waits until a detail screen shows its goods
 * name. pullUp and tap send raw MotionEvents, so scrolling and disabled views behave as they would
 * under a finger.
 */
package com.example.administrator.xianzhiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.example.administrator.xianzhiapp.ui.activity.DingDanActivity;
import com.example.administrator.xianzhiapp.ui.activity.MainActivity;
import com.example.administrator.xianzhiapp.ui.activity.QueRenDingDanActivity;
import com.example.administrator.xianzhiapp.ui.activity.ShouHuoDiZhiActivity;
import com.example.administrator.xianzhiapp.ui.activity.StoreDetailActivity;
import com.example.administrator.xianzhiapp.ui.fragment.StoreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopJobTest extends JobTestBase {

    /** The shop tab shows the goods categories as tabs and a goods grid, a pull up loads the next page, a goods opens. */
    @Test
    public void shopTabsGridAndLoadMore() throws Exception {
        logIn(USER);
        MainActivity main = start(MainActivity.class, new Intent());
        // store_btn swaps the store fragment into the main container, and that fragment then asks
        // for its categories.
        click(main, R.id.store_btn);
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_replace);
        TabLayout tabs = (TabLayout) store.getView().findViewById(R.id.store_tl);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("数码", tabs.getTabAt(0).getText().toString());
        assertEquals("生活", tabs.getTabAt(1).getText().toString());
        // A 4000 px tall layout keeps every grid row on screen, so each position gets a view
        // holder.
        layOut(4000, main);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the first category's page.
        Fragment first = store.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_vp + ":0");
        RecyclerView grid = (RecyclerView) first.getView().findViewById(R.id.store_rv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 7); // header + a page of 6
        // Laid out again after the rows arrive, so that holders exist for positions 0 and 1.
        layOut(4000, main);
        assertEquals("数码好物 积分兑换", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.storecontent_tv));
        assertEquals("蓝牙耳机", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.item_store_name_tv));

        View refresh = first.getView().findViewById(R.id.store_refresh);
        pullUp(main, refresh);
        // The header plus 8 goods, so the second page added 2.
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        pullUp(main, refresh);
        // The third pull finds no more pages; the toast is read straight after the gesture, with
        // no wait.
        assertEquals("无更多数据", lastToast());

        layOut(4000, main);
        // Position 8 is the last goods, and its id 8 goes out as the storeid extra.
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("storeid", 0));
    }

    /** Leaving the shop before its categories arrive is safe; a failed load more ends its spinner. */
    @Test
    public void shopLeftEarlyAndLoadMoreFailing() throws Exception {
        logIn(USER);
        MainActivity main = start(MainActivity.class, new Intent());
        // Holding the Backend lock keeps the categories answer from arriving until the home tab
        // has replaced the store, so the answer lands on a fragment that has been left.
        synchronized (Backend.class) { // the categories answer comes when the home tab is back
            click(main, R.id.store_btn);
            click(main, R.id.shouye_btn);
        }
        click(main, R.id.store_btn);
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_replace);
        waitFor(() -> ((TabLayout) store.getView().findViewById(R.id.store_tl)).getTabCount() == 2);
        layOut(4000, main);
        View first = store.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_vp + ":0").getView();
        RecyclerView grid = (RecyclerView) first.findViewById(R.id.store_rv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 7);
        ViewGroup refresh = (ViewGroup) first.findViewById(R.id.store_refresh);
        // Stopped after the first page has loaded, so only the load-more request fails.
        Backend.stop();
        pullUp(main, refresh);
        // Child 1 of the refresh layout is taken to be the load-more spinner; it must hide after
        // the failure while the grid keeps its 7 items.
        waitFor(() -> refresh.getChildAt(1).getVisibility() == View.GONE);
        assertEquals(7, grid.getAdapter().getItemCount());
    }

    /** Goods detail with images and comments; pick a variant and a count, choose another address, exchange. */
    @Test
    public void exchangeVariantWithChosenAddress() throws Exception {
        logIn(USER);
        StoreDetailActivity detail = openGoods(1, "蓝牙耳机");
        LinearLayout comments = (LinearLayout) detail.findViewById(R.id.store_detail_linear);
        waitFor(() -> comments.getChildCount() == 1);
        assertEquals("音质很好", text(comments.getChildAt(0), R.id.store_pinglun_content_tv));
        ConvenientBanner banner = (ConvenientBanner) detail.findViewById(R.id.store_banner);
        // The banner's first child is its ViewPager, which has one page per goods image.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        click(detail, R.id.duihuan_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout variants = (LinearLayout) dialog.findViewById(R.id.color_linear);
        assertEquals(3, variants.getChildCount());
        variants.getChildAt(1).performClick(); // 白色, 5 in stock
        assertEquals("库存5件", text(dialog.getWindow().getDecorView(), R.id.store_dialog_kucun_tv));
        // The count starts at 0: two taps give 2 here, and one tap gives 1 for goods 8.
        dialog.findViewById(R.id.add_iv).performClick();
        dialog.findViewById(R.id.add_iv).performClick();
        dialog.findViewById(R.id.store_sure_btn).performClick();

        QueRenDingDanActivity confirm = startNext(detail, QueRenDingDanActivity.class);
        assertEquals("数量：2 颜色：白色", text(confirm, R.id.color_num_tv));
        // 1600 points for 2 units, which is 800 each.
        assertEquals("积分：1600", text(confirm, R.id.jifen_jine_tv));
        // The default address arrives later from the backend, so it is polled.
        waitFor(() -> "北京市 朝阳区建国路88号".equals(text(confirm, R.id.querendingdan_address_tv)));

        click(confirm, R.id.select_adress_rl);
        // The pick screen is built by hand from the intent that the confirm screen started for a
        // result.
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        ShouHuoDiZhiActivity list = Robolectric.buildActivity(ShouHuoDiZhiActivity.class, pick.intent).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.shouhuo_lv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 0, 0); // newest first: address 2
        // Result code 10 carries the chosen address; receiveResult hands it back to the confirm
        // screen.
        assertEquals(10, shadowOf(list).getResultCode());
        shadowOf(confirm).receiveResult(pick.intent, 10, shadowOf(list).getResultIntent());
        assertEquals("上海市 浦东新区世纪大道100号", text(confirm, R.id.querendingdan_address_tv));

        click(confirm, R.id.xiadan_btn);
        waitFor(confirm::isFinishing);
        assertEquals("下单成功,请尽快支付", lastToast());
        // After ordering, the confirm screen finishes and opens the orders screen.
        startNext(confirm, DingDanActivity.class);
        synchronized (Backend.class) {
            State.Order order = lastOrder();
            assertEquals("wait_for_payment", order.status);
            assertEquals(2, order.address_id);
            assertEquals(2, order.items.get(0).sku_value_id);
            assertEquals(2, order.items.get(0).goods_count);
            assertEquals(1600, order.amount_count);
            // The 白色 stock drops from 5 to 3 after the 2 ordered.
            assertEquals(3, Backend.state.goods(1).skus.get(1).stock_count);
        }
    }

    /** Goods without variants (8) are exchanged with the default address; the order has no variant. */
    @Test
    public void goodsWithoutVariantsAreExchanged() throws Exception {
        logIn(USER);
        StoreDetailActivity detail = openGoods(8, "键盘膜");
        click(detail, R.id.duihuan_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Goods 8 has no variants, so the dialog shows no variant views.
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.color_linear)).getChildCount());
        dialog.findViewById(R.id.add_iv).performClick();
        dialog.findViewById(R.id.store_sure_btn).performClick();

        QueRenDingDanActivity confirm = startNext(detail, QueRenDingDanActivity.class);
        // With no variant, both the type label and the type name around the colon are empty.
        assertEquals("数量：1 ：", text(confirm, R.id.color_num_tv));
        waitFor(() -> "北京市 朝阳区建国路88号".equals(text(confirm, R.id.querendingdan_address_tv)));
        click(confirm, R.id.xiadan_btn);
        waitFor(confirm::isFinishing);
        synchronized (Backend.class) {
            State.Order order = lastOrder();
            assertEquals(8, order.items.get(0).goods_id);
            // sku_value_id 0 marks an item without a variant, and address 1 is the default one.
            assertEquals(0, order.items.get(0).sku_value_id);
            assertEquals(1, order.address_id);
            assertEquals(39, Backend.state.goods(8).stock_count);
        }
    }

    /** A sold-out variant cannot be picked, and the server refuses an order for it with the error shown. */
    @Test
    public void soldOutVariantIsRefused() throws Exception {
        logIn(USER);
        StoreDetailActivity detail = openGoods(1, "蓝牙耳机");
        click(detail, R.id.duihuan_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empties the started-activity queue so that the assertNull below sees only screens
        // started by this attempt.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // drop the screens started before
        }
        ((LinearLayout) dialog.findViewById(R.id.color_linear)).getChildAt(2).performClick(); // 红色, none left
        assertEquals("库存0件", text(dialog.getWindow().getDecorView(), R.id.store_dialog_kucun_tv));
        dialog.findViewById(R.id.add_iv).performClick();
        // With 0 in stock the picked variant is not taken, so the sure button asks for a type and
        // starts nothing.
        dialog.findViewById(R.id.store_sure_btn).performClick();
        assertEquals("请选择商品类型", lastToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // the confirm screen as the detail screen opens it for variant 3, had it been in stock when picked
        Intent intent = new Intent().putExtra("num", 1).putExtra("imageurl", "").putExtra("name", "蓝牙耳机")
                .putExtra("typename", "红色").putExtra("price", 850).putExtra("typeid", 3)
                .putExtra("type", "颜色").putExtra("good_id", 1);
        // Started directly because the detail screen would not open it, which leaves the stock
        // check to the server.
        QueRenDingDanActivity confirm = start(QueRenDingDanActivity.class, intent);
        waitFor(() -> "北京市 朝阳区建国路88号".equals(text(confirm, R.id.querendingdan_address_tv)));
        // The order count is read before ordering so the test can show that the refused order adds
        // none.
        int orders = Backend.state.orders.size();
        click(confirm, R.id.xiadan_btn);
        waitFor(() -> "库存不足".equals(lastToast()));
        assertFalse(confirm.isFinishing());
        assertEquals(orders, Backend.state.orders.size());
    }

    /** A fifth variant (second row) is picked; with no network the order screen says so; before the goods
     * arrive the variant row and the hotline take no tap. */
    @Test
    public void secondRowVariantAndNoNetwork() throws Exception {
        logIn(USER);
        synchronized (Backend.class) {
            // Ids 100 and 101 join the 3 existing variants, making 5; the fifth, 101, is the first
            // view of the second row, color_linear2.
            for (int id = 100; id <= 101; id++) {
                State.SkuValue v = new State.SkuValue();
                v.id = id;
                v.name = "绿色";
                v.price = 900;
                v.stock_count = 4;
                Backend.state.goods(1).skus.add(v);
            }
        }
        StoreDetailActivity detail = openGoods(1, "蓝牙耳机");
        click(detail, R.id.duihuan_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LinearLayout) dialog.findViewById(R.id.color_linear2)).getChildAt(0).performClick(); // the fifth
        assertEquals("库存4件", text(dialog.getWindow().getDecorView(), R.id.store_dialog_kucun_tv));
        dialog.findViewById(R.id.add_iv).performClick();
        dialog.findViewById(R.id.store_sure_btn).performClick();

        // Stopped before the confirm screen loads, so both its default-address request and the
        // order request time out.
        Backend.stop();
        QueRenDingDanActivity confirm = startNext(detail, QueRenDingDanActivity.class);
        assertEquals(101, confirm.getIntent().getIntExtra("typeid", 0));
        waitFor(() -> "网络请求超时".equals(lastToast()));
        ShadowToast.reset();
        click(confirm, R.id.xiadan_btn);
        waitFor(() -> "网络请求超时".equals(lastToast()));

        int dialogs = ShadowDialog.getShownDialogs().size();
        // Started without waiting for the goods, which never arrive while the backend is stopped;
        // the taps below must not open any dialog.
        StoreDetailActivity early = start(StoreDetailActivity.class, new Intent().putExtra("storeid", 1));
        tap(early.findViewById(R.id.select_color_rl));
        tap(early.findViewById(R.id.store_detail_kefu_linear));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Starts the detail screen for the goods id and waits until its title shows name, which proves
     * the goods loaded.
     */
    private static StoreDetailActivity openGoods(int id, String name) throws Exception {
        StoreDetailActivity detail = start(StoreDetailActivity.class, new Intent().putExtra("storeid", id));
        waitFor(() -> name.equals(text(detail, R.id.store_detail_title_tv)));
        return detail;
    }

    /**
     * The newest order is the last in the list; get throws if the list is empty. Callers hold the
     * Backend lock.
     */
    private static State.Order lastOrder() {
        List<State.Order> orders = Backend.state.orders;
        return orders.get(orders.size() - 1);
    }



    /** A pull-up gesture of 300 px on the refresh layout, the whole grid laid out in view. */
    private static void pullUp(Activity activity, View view) {
        layOut(4000, activity);
        // All events share one timestamp; the finger goes down at y 600, moves up in 40 px steps
        // from 560 to 320, and lifts at 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int y = 560; y >= 300; y -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        idle();
    }

    /** A finger tap: a disabled view takes it without a click. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }
}
