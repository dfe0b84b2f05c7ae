/*
 * Drives the account, withdrawal, withdrawal history, exchange, points and ranking screens against
 * the seeded Backend, logged in as the plain user. Money flows are checked on both sides: the
 * screens' texts and dialogs, and the Backend's withdrawals, balance and score, read under the
 * Backend.class lock. requestCode gets a withdrawal SMS code by reading it back from the Backend.
 * The ranking tests select each tab of a pager screen, find the page fragment by its pager tag,
 * and compare the first two rows with tables of names and amounts.
 */
package com.example.administrator.xianzhiapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.example.administrator.xianzhiapp.ui.activity.DingDanActivity;
import com.example.administrator.xianzhiapp.ui.activity.DuiHuanActivity;
import com.example.administrator.xianzhiapp.ui.activity.JiFenActivity;
import com.example.administrator.xianzhiapp.ui.activity.MyZhangHuActivity;
import com.example.administrator.xianzhiapp.ui.activity.PaiHangActivity;
import com.example.administrator.xianzhiapp.ui.activity.PaiHangJiFenActivity;
import com.example.administrator.xianzhiapp.ui.activity.TiXianActivity;
import com.example.administrator.xianzhiapp.ui.activity.TiXianMingXiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account (income, withdrawal, its history, exchange), points and the rankings. */
public class MoneyJobTest extends JobTestBase {



    /** The text of a view in row pos of a list, as its adapter draws it. */
    private static String row(ListView list, int pos, int id) {
        // A fresh row is drawn for each call and one view's text is read from it.
        return text(list.getAdapter().getView(pos, null, list), id);
    }

    private static State.User server() {
        synchronized (Backend.class) {
            // Returns the plain user's record while holding the Backend.class lock.
            return Backend.state.userByPhone(USER);
        }
    }

    /** Asks for the withdrawal SMS code on the account field's phone and returns the code the server sent. */
    private static String requestCode(TiXianActivity tixian) throws Exception {
        // The account field must hold the phone before the code button is pressed. The code is
        // then read back from the Backend, filed under the purpose "bind_social".
        type(tixian, R.id.tixian_zhanghu_et, USER);
        click(tixian, R.id.tixian_yanzheng_btn);
        waitFor(() -> Backend.smsCode(USER, "bind_social") != null);
        return Backend.smsCode(USER, "bind_social");
    }

    /** Today's and total income; withdraw to WeChat with an SMS code; the history shows it; exchange for points. */
    @Test
    public void accountWithdrawHistoryExchange() throws Exception {
        logIn(USER);
        MyZhangHuActivity account = start(MyZhangHuActivity.class, new Intent());
        // The total shows 100.0 only once the account data has arrived, so the test waits for it
        // before reading today's figure.
        waitFor(() -> text(account, R.id.tv_count_all_jine).equals("100.0"));
        assertEquals("今日获得佣金：1.0元", text(account, R.id.tv_today_yue));

        click(account, R.id.tixian_rl);
        TiXianActivity tixian = startNext(account, TiXianActivity.class);
        // The way row opens a dialog of payout choices.
        click(tixian, R.id.tixian_way_linear);
        Dialog way = ShadowDialog.getLatestDialog();
        // Ticking the WeChat box updates the screen's way label at once, while the dialog is still
        // open.
        way.findViewById(R.id.weixin_cb).performClick();
        assertEquals("微信提现", text(tixian, R.id.tixian_way_tv));
        // Clicking the dialog's tixian_way_all_layout closes it.
        way.findViewById(R.id.tixian_way_all_layout).performClick();
        assertFalse(way.isShowing());
        String code = requestCode(tixian);
        type(tixian, R.id.tixian_jine_et, "30");
        type(tixian, R.id.tixian_yanzhengma_et, code);
        // With the way, account, amount and code filled in, the submit button is enabled.
        assertTrue(tixian.findViewById(R.id.tixian_tijiao_btn).isEnabled());
        click(tixian, R.id.tixian_tijiao_btn);
        // ProgressDialog extends AlertDialog, so while the request runs the latest alert is the
        // progress dialog; the wait ends once a different alert, the result, has been shown.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现申请提交成功", shadowOf(done).getMessage().toString());
        synchronized (Backend.class) {
            // The newest withdrawal is the last in the list, and type 1 is what the WeChat choice
            // sends.
            State.Withdrawal w = Backend.state.withdrawals.get(Backend.state.withdrawals.size() - 1);
            assertEquals(1, w.type);
            assertEquals(30, w.money, 0.001);
            assertEquals(USER, w.account);
            // The balance drops from the seeded 100 to 70, that is 100 − 30.
            assertEquals(70, server().balance_count, 0.001);
        }
        // Confirming the result dialog closes the withdrawal screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tixian.isFinishing());

        // The account screen is still open, and the history is started from it.
        click(account, R.id.tixian_history_iv);
        TiXianMingXiActivity history = startNext(account, TiXianMingXiActivity.class);
        ListView list = (ListView) history.findViewById(R.id.lv_tixian_mingxi);
        // Two rows are shown, newest first: the new withdrawal and one that was already in the
        // seed.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("提现到微信：" + USER, row(list, 0, R.id.item_mingxi_way_tv));
        assertEquals("30.0元", row(list, 0, R.id.item_mingxi_money_tv));
        assertEquals("申请中", row(list, 0, R.id.item_mingxi_status_tv));
        assertEquals("提现到支付宝：" + USER, row(list, 1, R.id.item_mingxi_way_tv));

        click(account, R.id.duihuan_rl);
        DuiHuanActivity exchange = startNext(account, DuiHuanActivity.class);
        // Exchanging 10 gives 1000 points, 100 points per unit of balance. The balance goes from
        // 70 to 60 and the score from the seeded 5000 to 6000.
        type(exchange, R.id.duihuan_jine_et, "10");
        click(exchange, R.id.duihuan_tijiao_btn);
        waitFor(exchange::isFinishing);
        assertEquals("兑换成功,获得1000积分", lastToast());
        assertEquals(60, server().balance_count, 0.001);
        assertEquals(6000, server().score_count);
    }

    /** A wrong SMS code and an amount over the balance are refused; nothing is taken. */
    @Test
    public void withdrawalRefused() throws Exception {
        logIn(USER);
        TiXianActivity tixian = start(TiXianActivity.class, new Intent());
        String code = requestCode(tixian);
        type(tixian, R.id.tixian_jine_et, "30");
        // Picks a code that is sure to differ from the real one: "000001" if the real code is
        // "000000", otherwise "000000".
        type(tixian, R.id.tixian_yanzhengma_et, code.equals("000000") ? "000001" : "000000");
        click(tixian, R.id.tixian_tijiao_btn);
        waitFor(() -> "验证码错误或已失效".equals(lastToast()));

        // 100.01 is just over the balance of 100, and the code is valid this time, so only the
        // amount is refused.
        type(tixian, R.id.tixian_jine_et, "100.01");
        type(tixian, R.id.tixian_yanzhengma_et, code);
        click(tixian, R.id.tixian_tijiao_btn);
        waitFor(() -> "余额不足".equals(lastToast()));
        assertFalse(tixian.isFinishing());
        synchronized (Backend.class) {
            // Only the seeded withdrawal remains, so neither refused request made a record, and
            // the balance is untouched.
            assertEquals(1, Backend.state.withdrawals.size());
            assertEquals(100, server().balance_count, 0.001);
        }
    }

    /** With no network the account page says so instead of crashing. */
    @Test
    public void accountWithoutNetwork() throws Exception {
        logIn(USER);
        // The Backend is stopped before the screen starts, so its first load gets no answer.
        Backend.stop();
        MyZhangHuActivity account = start(MyZhangHuActivity.class, new Intent());
        waitFor(() -> "网络请求超时".equals(lastToast()));
        assertFalse(account.isFinishing());
    }

    /** Total and today's points, the history newest first; the orders entry. */
    @Test
    public void pointsAndHistory() throws Exception {
        logIn(USER);
        JiFenActivity points = start(JiFenActivity.class, new Intent());
        ListView list = (ListView) points.findViewById(R.id.jifen_lv);
        // The adapter is set only once the points data has arrived.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("5000", text(points, R.id.jifen_all_tv));
        assertEquals("今日获得积分：600", text(points, R.id.today_jifen_tv));
        // Four seeded entries, with row 0 the newest.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("余额兑换积分", row(list, 0, R.id.item_jifen_description_tv));
        // Gains are shown with a plus sign and spends with a minus sign.
        assertEquals("+600", row(list, 0, R.id.item_jifen_amount_tv));
        assertEquals("-800", row(list, 1, R.id.item_jifen_amount_tv));

        // The orders row opens DingDanActivity, which startNext checks.
        click(points, R.id.jifen_shopdingdan_rl);
        startNext(points, DingDanActivity.class);
    }

    /** The list in the ranking page of a tab, after selecting the tab. */
    private static ListView tab(FragmentActivity a, int position) {
        TabLayout tabs = a.findViewById(R.id.paihang_tl);
        tabs.getTabAt(position).select();
        // Idling lets the pager switch to the page and create its fragment before the lookup.
        idle();
        // Pages are found by the FragmentPagerAdapter tag of the pager id and the position.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.paihang_vp + ":" + position);
        assertTrue("no page " + position, f != null && f.getView() != null);
        return f.getView().findViewById(R.id.paihang_lv);
    }

    /** Red-packet and points rankings: the user's sum and rank, week and total tabs. */
    @Test
    public void rankings() throws Exception {
        logIn(USER);
        PaiHangActivity packets = start(PaiHangActivity.class, new Intent());
        waitFor(() -> ((TabLayout) packets.findViewById(R.id.paihang_tl)).getTabCount() == 2);
        // The user's total and rank in the red-packet ranking.
        assertEquals("累计收益：3.0", text(packets, R.id.leiji_shouyi_tv));
        assertEquals("排名：2", text(packets, R.id.paihang_tv));
        assertEquals("周排行", ((TabLayout) packets.findViewById(R.id.paihang_tl)).getTabAt(0).getText().toString());
        // Each inner array is one tab, week first and then total, holding the name and amount for
        // rank 1 and then for rank 2.
        String[][] packetRows = {{"王五", "3.0", "张三", "2.0"}, {"王五", "5.0", "张三", "3.0"}};
        String[][] pointRows = {{"王五", "1200", "张三", "600"}, {"张三", "5000", "王五", "1200"}};
        checkTabs(packets, packetRows);

        PaiHangJiFenActivity scores = start(PaiHangJiFenActivity.class, new Intent());
        waitFor(() -> ((TabLayout) scores.findViewById(R.id.paihang_tl)).getTabCount() == 2);
        assertEquals("累计收益：5000", text(scores, R.id.leiji_shouyi_tv));
        assertEquals("排名：1", text(scores, R.id.paihang_tv));
        checkTabs(scores, pointRows);
        // Reads the third row of the points total tab, which checkTabs does not reach.
        assertEquals("李广告", row(tab(scores, 1), 2, R.id.item_paihang_phone_tv));
    }

    /** Both rankings pages show their tabs again after the screen is rebuilt (rotation). */
    @Test
    public void rankingsAfterRotation() throws Exception {
        logIn(USER);
        // Built with a controller so the same activity can be recreated.
        ActivityController<PaiHangActivity> packets = Robolectric.buildActivity(PaiHangActivity.class).setup();
        waitFor(() -> ((TabLayout) packets.get().findViewById(R.id.paihang_tl)).getTabCount() == 2);
        packets.recreate();
        // After the rebuild the test waits for the tabs again before checking the rows.
        waitFor(() -> ((TabLayout) packets.get().findViewById(R.id.paihang_tl)).getTabCount() == 2);
        checkTabs(packets.get(), new String[][]{{"王五", "3.0", "张三", "2.0"}, {"王五", "5.0", "张三", "3.0"}});

        ActivityController<PaiHangJiFenActivity> scores = Robolectric.buildActivity(PaiHangJiFenActivity.class).setup();
        waitFor(() -> ((TabLayout) scores.get().findViewById(R.id.paihang_tl)).getTabCount() == 2);
        scores.recreate();
        waitFor(() -> ((TabLayout) scores.get().findViewById(R.id.paihang_tl)).getTabCount() == 2);
        checkTabs(scores.get(), new String[][]{{"王五", "1200", "张三", "600"}, {"张三", "5000", "王五", "1200"}});
    }

    /**
     * For tab t and row i, the expected name is rows[t][2i] and the amount rows[t][2i+1]; for t =
     * 1 and i = 1 that is indexes 2 and 3, with the rank text "2".
     */
    private static void checkTabs(FragmentActivity a, String[][] rows) {
        for (int t = 0; t < 2; t++) {
            ListView list = tab(a, t);
            for (int i = 0; i < 2; i++) {
                assertEquals("" + (i + 1), row(list, i, R.id.item_paihang_paiming_tv));
                assertEquals(rows[t][2 * i], row(list, i, R.id.item_paihang_phone_tv));
                assertEquals(rows[t][2 * i + 1], row(list, i, R.id.item_paihang_jiangjin_tv));
            }
        }
    }
}
