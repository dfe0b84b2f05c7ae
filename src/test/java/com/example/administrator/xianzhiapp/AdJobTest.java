/*
 * Exercises the ad detail page against Backend: details, red-packet payouts, favourites, comments
 * and sharing. It also covers what happens when the server is stopped or refuses. openAd starts
 * the page for an ad id and waits until the title from Backend.state appears. Tests then compare
 * balances, favourites and comments held in Backend.state, read under the Backend.class lock. The
 * helpers read that state, and favorite matches user id 1, the account whose balance the tests
 * check after logIn(USER).
 */
package com.example.administrator.xianzhiapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.xianzhiapp.ui.activity.GuanggaoDetailActivity;
import com.example.administrator.xianzhiapp.ui.activity.HongBaoActivity;
import com.example.administrator.xianzhiapp.ui.activity.MorePingJiaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdJobTest extends JobTestBase {

    /** An ad's details and red packet; unfavourite and favourite; post a comment, see it listed and on the "more" page. */
    @Test
    public void adDetailFavouriteComments() throws Exception {
        logIn(USER);
        GuanggaoDetailActivity ad = openAd(5);
        assertEquals("区域：北京市 海淀区", text(ad, R.id.guanggao_detail_quyu_tv));
        assertEquals("400-6500005", text(ad, R.id.guanggao_detail_phone_tv));
        synchronized (Backend.class) {
            // Opening ad 5 paid a red packet, which shows in both the user's balance and the ad's
            // remaining budget.
            assertEquals(101, Backend.state.user(1).balance_count, 0.001);
            assertEquals(19, ad(5).balance_count, 0.001);
        }
        // Ad 5 starts favourited, so the red icon shows and the first click unfavourites it.
        assertEquals(R.mipmap.shoucang_red, icon(ad));
        click(ad, R.id.shoucang_iv);
        waitFor(() -> "取消收藏".equals(lastToast()));
        assertEquals(R.mipmap.shoucang, icon(ad));
        assertNull(favorite(5));
        click(ad, R.id.shoucang_iv);
        waitFor(() -> "收藏成功".equals(lastToast()));
        assertEquals(R.mipmap.shoucang_red, icon(ad));
        assertNotNull(favorite(5));

        GuanggaoDetailActivity commented = openAd(1);
        ViewGroup shown = (ViewGroup) commented.findViewById(R.id.guanggao_detail_linear);
        // Ad 1 shows two comments at first. Posting one more makes three, and the newest appears
        // as the first child.
        waitFor(() -> shown.getChildCount() == 2);
        type(commented, R.id.ads_detail_comment_et, "周末再去一次");
        click(commented, R.id.ads_detail_comment_send_iv);
        waitFor(() -> shown.getChildCount() == 3);
        assertEquals("发送成功", lastToast());
        // A sent comment empties the input box.
        assertEquals("", text(commented, R.id.ads_detail_comment_et));
        assertEquals("周末再去一次", ((TextView) shown.getChildAt(0).findViewById(R.id.store_pinglun_content_tv)).getText().toString());
        assertEquals("张三", ((TextView) shown.getChildAt(0).findViewById(R.id.store_pinglun_name_tv)).getText().toString());
        synchronized (Backend.class) {
            // The last stored comment is the new one, attached to ad 1.
            State.Comment c = Backend.state.comments.get(Backend.state.comments.size() - 1);
            assertEquals("周末再去一次", c.content);
            assertEquals(1, c.target_id);
        }
        click(commented, R.id.more_tv);
        MorePingJiaActivity more = startNext(commented, MorePingJiaActivity.class);
        // The more page lists all three comments and hides the empty-state text.
        assertEquals(3, ((ListView) more.findViewById(R.id.more_comment_lv)).getAdapter().getCount());
        assertEquals(View.GONE, more.findViewById(R.id.no_content_tv).getVisibility());
    }

    /** Share an ad through WeChat (share stand-in), then copy its link from the share dialog. */
    @Test
    public void shareAndCopyLink() throws Exception {
        logIn(USER);
        GuanggaoDetailActivity ad = openAd(6);
        waitFor(() -> shares(6) == 3);
        click(ad, R.id.zhuanfa_iv);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Choosing WeChat in the sheet closes it and reports success.
        sheet.findViewById(R.id.share_weixin).performClick();
        idle();
        assertFalse(sheet.isShowing());
        assertEquals("分享成功", lastToast());

        // The second share entry opens the same kind of sheet, whose link option copies the ad's
        // share link to the clipboard.
        click(ad, R.id.zhuanfa_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_lianjie).performClick();
        ClipboardManager clip = (ClipboardManager) ad.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.app-backend.example:90/share/ads/6?from=1", clip.getText().toString());
        assertEquals("复制成功，可以发给朋友们了。", lastToast());
    }

    /** An ad whose details have not come (no answer from the server) offers no share sheet, before or after it fails. */
    @Test
    public void noShareWithoutDetails() throws Exception {
        logIn(USER);
        // With the backend stopped the details never arrive, so neither share button opens a
        // sheet, before or after the failure toast.
        Backend.stop();
        GuanggaoDetailActivity ad = start(GuanggaoDetailActivity.class, new Intent().putExtra("adsid", 6));
        click(ad, R.id.zhuanfa_iv);
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> "广告信息不存在".equals(lastToast()));
        click(ad, R.id.zhuanfa_btn);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** One red packet per user and ad; a spent budget opens the red-packet-gone page and pays nothing; an unknown ad says so. */
    @Test
    public void redPacketOnceAndOutOfBudget() throws Exception {
        logIn(USER);
        // Opening ad 6 twice pays only once, as the single payout in both balances shows.
        openAd(6).finish();
        openAd(6);
        synchronized (Backend.class) {
            assertEquals(102, Backend.state.user(1).balance_count, 0.001);
            assertEquals(8, ad(6).balance_count, 0.001);
        }

        // Ad 3 has no budget left, so its page finishes itself and opens the red-packet-gone page.
        GuanggaoDetailActivity spent = start(GuanggaoDetailActivity.class, new Intent().putExtra("adsid", 3));
        waitFor(spent::isFinishing);
        HongBaoActivity gone = startNext(spent, HongBaoActivity.class);
        click(gone, R.id.goother_btn);
        assertTrue(gone.isFinishing());
        synchronized (Backend.class) {
            assertEquals(102, Backend.state.user(1).balance_count, 0.001);
            // Neither balance moved for ad 3.
            assertEquals(0, ad(3).balance_count, 0.001);
        }

        // Id 99 matches no ad; the page stays open after the toast.
        GuanggaoDetailActivity unknown = start(GuanggaoDetailActivity.class, new Intent().putExtra("adsid", 99));
        waitFor(() -> "广告信息不存在".equals(lastToast()));
        assertFalse(unknown.isFinishing());
    }

    /** A blank comment is not sent; favouring an ad already favoured elsewhere is refused with the server's message. */
    @Test
    public void blankCommentAndRefusedFavourite() throws Exception {
        logIn(USER);
        GuanggaoDetailActivity ad = openAd(6);
        int comments;
        synchronized (Backend.class) {
            comments = Backend.state.comments.size();
        }
        // The toast count is taken before sending, so the test can check that a whitespace-only
        // comment produces no toast.
        int toasts = ShadowToast.shownToastCount();
        type(ad, R.id.ads_detail_comment_et, "   ");
        click(ad, R.id.ads_detail_comment_send_iv);
        // There is no event to wait for, so a fixed pause gives any request time to arrive before
        // the counts are compared.
        Thread.sleep(300);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        synchronized (Backend.class) {
            assertEquals(comments, Backend.state.comments.size());
        }

        assertEquals(R.mipmap.shoucang, icon(ad));
        // A favourite for user 1 and ad 6 is written straight into the server state while the page
        // still shows the ad unfavourited, so the click is refused.
        synchronized (Backend.class) {
            State.Favorite f = new State.Favorite();
            f.id = 3;
            f.user_id = 1;
            f.ad_id = 6;
            Backend.state.favorites.add(f);
        }
        click(ad, R.id.shoucang_iv);
        waitFor(() -> "已经收藏过该广告".equals(lastToast()));
        // The refusal leaves the icon unfavourited.
        assertEquals(R.mipmap.shoucang, icon(ad));
    }

    /** Unfavouring, favouring and commenting with no answer from the server say so and change nothing; no comment page without comments. */
    @Test
    public void favouriteAndCommentWithoutAnswer() throws Exception {
        logIn(USER);
        GuanggaoDetailActivity liked = openAd(5);
        GuanggaoDetailActivity ad = openAd(6);
        // Both pages load before the backend stops, so only the later actions time out.
        Backend.stop();
        click(liked, R.id.shoucang_iv);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        assertEquals(R.mipmap.shoucang_red, icon(liked));
        // The reset keeps the next wait from matching the first timeout toast.
        ShadowToast.reset();
        click(ad, R.id.shoucang_iv);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        assertEquals(R.mipmap.shoucang, icon(ad));
        type(ad, R.id.ads_detail_comment_et, "周末再去一次");
        click(ad, R.id.ads_detail_comment_send_iv);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        // A failed send keeps the typed comment.
        assertEquals("周末再去一次", text(ad, R.id.ads_detail_comment_et));
        GuanggaoDetailActivity pending = start(GuanggaoDetailActivity.class, new Intent().putExtra("adsid", 1));
        // The last started intent is noted; clicking more before any comments arrive must start
        // nothing new.
        Intent last = shadowOf(pending).peekNextStartedActivity();
        click(pending, R.id.more_tv);
        assertSame(last, shadowOf(pending).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the ad's detail page as the home list does and waits for its details. */
    private static GuanggaoDetailActivity openAd(int id) throws Exception {
        GuanggaoDetailActivity ad = start(GuanggaoDetailActivity.class, new Intent().putExtra("adsid", id));
        // The expected title comes from the server state, so the wait ends once the page has
        // loaded the details.
        String title;
        synchronized (Backend.class) {
            title = ad(id).title;
        }
        waitFor(() -> title.equals(text(ad, R.id.guanggao_detail_title_tv)));
        return ad;
    }

    /**
     * Linear search of the server ads, returning null for an unknown id. Every caller holds the
     * Backend.class lock.
     */
    private static State.Ad ad(int id) {
        for (State.Ad a : Backend.state.ads) if (a.id == id) return a;
        return null;
    }

    private static int shares(int id) {
        synchronized (Backend.class) {
            return ad(id).share_count;
        }
    }

    /**
     * User 1's favourite for this ad, or null.
     */
    private static State.Favorite favorite(int adId) {
        synchronized (Backend.class) {
            for (State.Favorite f : Backend.state.favorites) if (f.user_id == 1 && f.ad_id == adId) return f;
        }
        return null;
    }


    /**
     * The resource id the favourite icon's drawable was created from, which tells the red icon
     * from the plain one.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.shoucang_iv)).getDrawable()).getCreatedFromResId();
    }
}
