/*
 * Robolectric tests of the orders screens. Each test signs in, opens DingDanActivity or
 * YiFaHuoActivity against Backend, clicks buttons on the tab lists' rows, and then checks the
 * toasts, the rows and Backend.state. The private helpers lay out the pager to find a tab's list,
 * click a row button after checking its label and visibility, fill in the comment dialog, and look
 * up orders and comments in the shared state. In this file every read of Backend.state holds the
 * Backend class lock: hasComment takes the lock itself, and order expects its caller to hold it.
 */
package com.example.administrator.xianzhiapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.model.DingDanBean;
import com.example.administrator.xianzhiapp.ui.activity.DingDanActivity;
import com.example.administrator.xianzhiapp.ui.activity.WuLiuActivity;
import com.example.administrator.xianzhiapp.ui.activity.YiFaHuoActivity;
import com.example.administrator.xianzhiapp.ui.adapter.AllDingDanAdapter;
import com.example.administrator.xianzhiapp.ui.adapter.DaiChuLiAdapter;
import com.example.administrator.xianzhiapp.ui.adapter.YiFaHuoAdapter;
import com.example.administrator.xianzhiapp.ui.adapter.YiWanChengAdapter;
import com.example.administrator.xianzhiapp.ui.fragment.AllDingDanFragment;
import com.example.administrator.xianzhiapp.ui.fragment.DaiChuLiFragment;
import com.example.administrator.xianzhiapp.ui.fragment.DaiFaHuoFragment;
import com.example.administrator.xianzhiapp.ui.fragment.YiFaHuoFragment;
import com.example.administrator.xianzhiapp.ui.fragment.YiWanChengFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrderJobTest extends JobTestBase {

    /** Orders in five tabs; in "all": pay, track the parcel, confirm receipt, comment, delete. */
    @Test
    public void ordersInTabsPayTrackReceiveCommentDelete() throws Exception {
        logIn(USER);
        DingDanActivity page = start(DingDanActivity.class, new Intent());
        TabLayout tabs = (TabLayout) page.findViewById(R.id.dingdan_tablayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("已完成", tabs.getTabAt(4).getText().toString());
        ListView all = list(page, AllDingDanFragment.class, 7); // orders 7..1, newest first
        // With seven rows newest first, index 6 is order 1, the one still waiting for payment.
        assertEquals("待付款", text(row(all, 6), R.id.dingdan_state_tv));

        // The queren_shouhuo_tv button is labelled by the order's state; here it pays. The row is
        // polled because the answer arrives later.
        click(row(all, 6), R.id.queren_shouhuo_tv, "立即支付");
        waitFor(() -> "待发货".equals(text(row(all, 6), R.id.dingdan_state_tv)));
        assertEquals("支付成功", lastToast());
        synchronized (Backend.class) {
            assertEquals("wait_for_delivery", order(1).status);
            // 4500 is the points balance expected after paying for order 1.
            assertEquals(4500, Backend.state.user(1).score_count);
        }

        // Row 4 counts down 7, 6, 5, 4, 3, so it is order 3, and its tracking link carries the
        // courier and parcel number it was shipped with.
        row(all, 4).findViewById(R.id.see_wuliu_tv).performClick(); // order 3, shipped
        WuLiuActivity parcel = startNext(page, WuLiuActivity.class);
        assertEquals("https://m.kuaidi100.com/index_all.html?type=shunfeng&postid=SF1234567890",
                parcel.getIntent().getStringExtra("url"));
        assertEquals("物流信息", text(parcel.getWindow().getDecorView(), R.id.webview_title_tv));

        click(row(all, 4), R.id.queren_shouhuo_tv, "确认收货");
        waitFor(() -> "已完成".equals(text(row(all, 4), R.id.dingdan_state_tv)));
        assertEquals("已确认收货", lastToast());

        click(row(all, 3), R.id.see_wuliu_tv, "评价订单"); // order 4, complete
        comment("很好用");
        waitFor(() -> "评价成功".equals(lastToast()));
        // The comment is expected on goods 1, written by user 1.
        assertTrue(hasComment(1, "很好用"));

        click(row(all, 2), R.id.queren_shouhuo_tv, "删除订单"); // order 5, cancelled
        // Deleting removes the row, so the all tab shrinks from 7 to 6; the toast is read only
        // after the count has changed.
        waitFor(() -> all.getAdapter().getCount() == 6);
        assertEquals("订单已删除", lastToast());
        synchronized (Backend.class) {
            // order gives null once the order is gone from the state.
            assertNull(order(5));
        }
    }

    /** Payment is refused without enough points; cancelling frees the stock; a paid order is shipped
     * (Backend.ship), then received in the shipped tab and commented in the done tab. */
    @Test
    public void orderStatusMovesAndPoints() throws Exception {
        logIn(USER);
        synchronized (Backend.class) {
            // Set before the page opens, so 100 points are too few to pay for order 1.
            Backend.state.user(1).score_count = 100;
        }
        DingDanActivity page = start(DingDanActivity.class, new Intent());
        ListView pending = list(page, DaiChuLiFragment.class, 2); // orders 6 (return) and 1 (to pay)
        // Row 1 of the pending tab is order 1; in this tab the pay button is del_dingdan_tv.
        click(row(pending, 1), R.id.del_dingdan_tv, "立即支付");
        waitFor(() -> "积分不足".equals(lastToast()));
        synchronized (Backend.class) {
            assertEquals("wait_for_payment", order(1).status);
            // A refused payment leaves both the status and the points unchanged.
            assertEquals(100, Backend.state.user(1).score_count);
        }

        click(row(pending, 1), R.id.cancel_order_tv, "取消订单");
        // Cancelling asks first, and the positive button of the latest AlertDialog confirms it.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "订单已取消".equals(lastToast()));
        // The cancelled order leaves the pending tab, which goes from 2 rows to 1.
        waitFor(() -> pending.getAdapter().getCount() == 1);
        synchronized (Backend.class) {
            assertEquals("cancel", order(1).status);
            // 21 is the stock expected on goods 2's first variant once the cancelled items are put
            // back.
            assertEquals(21, Backend.state.goods(2).skus.get(0).stock_count);
        }

        // Marks order 2 as shipped on the backend with a courier and a number, without going
        // through the UI.
        Backend.ship(2, "yuantong", "YT0002"); // the paid order 2
        ViewPager pager = (ViewPager) page.findViewById(R.id.dingdan_vp);
        // Showing page 2 makes the pager create its neighbours, so the to-ship (2) and shipped (3)
        // fragments exist; the to-ship list should be empty now that order 2 has left it.
        pager.setCurrentItem(2);
        list(page, DaiFaHuoFragment.class, 0);
        ListView shipped = list(page, YiFaHuoFragment.class, 2); // orders 3 and 2
        click(row(shipped, 1), R.id.queren_shouhuo_tv, "确认收货");
        waitFor(() -> "已确认收货".equals(lastToast()));
        synchronized (Backend.class) {
            assertEquals("complete", order(2).status);
        }

        // Page 4 is the done tab; its five rows, newest first, put order 2 at index 3.
        pager.setCurrentItem(4);
        ListView done = list(page, YiWanChengFragment.class, 5); // 7, 5, 4, 2, 1
        assertEquals("已完成", text(row(done, 3), R.id.dingdan_state_tv));
        // null skips the label check; in this tab the comment button is pingjia_dingdan_tv.
        click(row(done, 3), R.id.pingjia_dingdan_tv, null);
        comment("发货很快");
        waitFor(() -> hasComment(1, "发货很快"));
    }

    /** Orders with no answer (no network): paying, cancelling and opening the shipped and done tabs say so. */
    @Test
    public void ordersWithoutAnswer() throws Exception {
        logIn(USER);
        DingDanActivity page = start(DingDanActivity.class, new Intent());
        ListView pending = list(page, DaiChuLiFragment.class, 2);
        // The backend stops only after the pending list has loaded, so only the later requests get
        // no answer.
        Backend.stop();
        click(row(pending, 1), R.id.del_dingdan_tv, "立即支付");
        waitFor(() -> "请求超时".equals(lastToast()));
        // Clearing the toasts lets the next wait see only the message from the cancel attempt.
        ShadowToast.reset();
        click(row(pending, 1), R.id.cancel_order_tv, "取消订单");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "请求超时".equals(lastToast()));
        ShadowToast.reset();
        ((ViewPager) page.findViewById(R.id.dingdan_vp)).setCurrentItem(4);
        // Laying out after the move to page 4 creates the shipped and done fragments, and both of
        // their loads fail; the reset before this makes their two toasts the only ones counted.
        layOut(800, page);
        waitFor(() -> ShadowToast.shownToastCount() == 2); // the shipped and the done tab
    }

    /** Rows of orders whose goods have no variant values, or that have no items (nothing to comment on), and a
     * shipped order drawn in the row view of a completed one. */
    @Test
    public void ordersWithoutVariantsOrItems() throws Exception {
        logIn(USER);
        DingDanActivity page = start(DingDanActivity.class, new Intent());
        ListView lv = list(page, AllDingDanFragment.class, 7);
        // Gson reads this lenient JSON with unquoted names and values; item is left open so that
        // each order closes it with its own goodSkus.
        String item = "{goods_name:'保温杯',goods:{cover:{uri:'x'},goodSkus:";
        // Four orders: 0 is waiting for payment with no variants, 1 is shipped with one variant
        // that has no values, 2 is complete with no variants, and 3 is complete with no items.
        DingDanBean bean = new Gson().fromJson("{data:[{status:wait_for_payment,items:[" + item + "[]}}]},"
                + "{status:delivery,items:[" + item + "[{goodSkuValues:[]}]}}]},"
                + "{status:complete,items:[" + item + "[]}}]},{status:complete,items:[]}]}", DingDanBean.class);
        AllDingDanAdapter all = new AllDingDanAdapter(page);
        all.setDingDanBean(bean);
        DaiChuLiAdapter pending = new DaiChuLiAdapter(page);
        pending.setDingDanBean(bean);
        YiFaHuoAdapter shipped = new YiFaHuoAdapter(page);
        shipped.setDingDanBean(bean);
        YiWanChengAdapter done = new YiWanChengAdapter(page);
        done.setDingDanBean(bean);
        // Every adapter draws every row with no view to reuse; this part passes only if none of
        // these calls throws.
        for (BaseAdapter a : new BaseAdapter[] {all, pending, shipped, done}) {
            for (int i = 0; i < 4; i++) {
                a.getView(i, null, lv);
            }
        }
        // With no items there is nothing to comment on, so the comment buttons of the all and done
        // adapters are hidden.
        assertEquals(View.GONE, all.getView(3, null, lv).findViewById(R.id.see_wuliu_tv).getVisibility());
        assertEquals(View.GONE, done.getView(3, null, lv).findViewById(R.id.pingjia_dingdan_tv).getVisibility());
        // The list's own adapter draws order 4, a completed row. That view is then reused by the
        // test's all adapter for the shipped order at index 1, so the button and the content must
        // be reset.
        View reused = lv.getAdapter().getView(3, null, lv); // order 4, complete
        all.getView(1, reused, lv);
        assertEquals("查看物流", text(reused, R.id.see_wuliu_tv));
        // The shipped order's only variant has no values, so the content text is empty.
        assertEquals("", text(reused, R.id.dingdan_content_tv));
    }

    /** The shipped orders page lists the shipped orders; track a parcel, confirm receipt. */
    @Test
    public void shippedOrdersTrackAndReceive() throws Exception {
        logIn(USER);
        // Shipping order 2 before the page opens means the shipped list holds orders 3 and 2.
        Backend.ship(2, "yuantong", "YT0002");
        YiFaHuoActivity page = start(YiFaHuoActivity.class, new Intent());
        ListView lv = (ListView) page.findViewById(R.id.dingdan_ac_lv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2); // orders 3 and 2
        assertEquals("蓝牙耳机", text(row(lv, 1), R.id.dingdan_name_tv));

        row(lv, 1).findViewById(R.id.see_wuliu_tv).performClick();
        WuLiuActivity parcel = startNext(page, WuLiuActivity.class);
        assertEquals("https://m.kuaidi100.com/index_all.html?type=yuantong&postid=YT0002",
                parcel.getIntent().getStringExtra("url"));

        click(row(lv, 0), R.id.queren_shouhuo_tv, "确认收货");
        waitFor(() -> "已确认收货".equals(lastToast()));
        synchronized (Backend.class) {
            assertEquals("complete", order(3).status);
            // Only the confirmed order 3 completes; order 2 stays shipped.
            assertEquals("delivery", order(2).status);
        }
    }

    /** Shipped orders with no answer (no network): the page says so. */
    @Test
    public void shippedOrdersWithoutAnswer() throws Exception {
        logIn(USER);
        // Stopped before the page opens, so even its first load gets no answer.
        Backend.stop();
        start(YiFaHuoActivity.class, new Intent());
        waitFor(() -> "请求超时".equals(lastToast()));
    }

    /** The list of the pager's fragment of that class, once it holds count rows (lays the pager out to fill it). */
    private static ListView list(FragmentActivity activity, Class<? extends Fragment> cls, int count) throws Exception {
        // Measures and lays out the whole window at 480 x 800 so that the pager attaches its
        // fragments and their views.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
        ListView lv = null;
        // If several fragments match the class, the last one in the manager's list wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                lv = (ListView) f.getView().findViewById(R.id.dingdan_lv);
            }
        }
        // Copied into a final local so that the lambda can read it.
        final ListView found = lv;
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == count);
        return found;
    }



    /** Clicks the row's button, which shows the label given (null: not checked). */
    private static void click(View row, int id, String label) {
        TextView button = (TextView) row.findViewById(id);
        if (label != null) {
            assertEquals(label, button.getText().toString());
        }
        // performClick also works on hidden views, so visibility is checked first; otherwise a
        // hidden button would pass.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    /** Types a comment into the comment dialog and sends it. */
    private static void comment(String content) {
        // Takes the latest shown dialog, so it must be the one the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name_xiugai)).setText(content);
        dialog.findViewById(R.id.tv_sure_name_xiugai).performClick();
        // Sending must close the dialog at once, before the backend answers.
        assertFalse(dialog.isShowing());
        idle();
    }

    /**
     * Linear search by id; it gives null when the order is absent, which the deletion check relies
     * on. It takes no lock, so its callers wrap it in synchronized (Backend.class).
     */
    private static State.Order order(int id) {
        for (State.Order o : Backend.state.orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    /**
     * Takes the Backend lock itself so it can run inside waitFor polls; it matches only goods
     * comments by user 1 with exactly this text.
     */
    private static boolean hasComment(int goodsId, String content) {
        synchronized (Backend.class) {
            for (State.Comment c : Backend.state.comments) {
                if (c.type.equals("goods") && c.target_id == goodsId && c.user_id == 1 && c.content.equals(content)) {
                    return true;
                }
            }
            return false;
        }
    }
}
