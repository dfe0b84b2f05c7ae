/*
 * Drives the account screens against Backend: sign-up, password reset, the main tabs, settings,
 * password change and logout. Each test starts activities and types into and clicks their views.
 * It then waits for a toast or a state change and checks Backend.state or the locally stored
 * login. Reads of Backend.state are wrapped in synchronized(Backend.class), so they line up with
 * other code that locks on that class.
 */
package com.example.administrator.xianzhiapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.example.administrator.xianzhiapp.ui.activity.AboutUsActivity;
import com.example.administrator.xianzhiapp.ui.activity.DengLuActivity;
import com.example.administrator.xianzhiapp.ui.activity.MainActivity;
import com.example.administrator.xianzhiapp.ui.activity.PasswordChongZhiActivity;
import com.example.administrator.xianzhiapp.ui.activity.PhoneYanzhengActivity;
import com.example.administrator.xianzhiapp.ui.activity.ProblemActivity;
import com.example.administrator.xianzhiapp.ui.activity.SetActivity;
import com.example.administrator.xianzhiapp.ui.activity.XianZhiXieYiActivity;
import com.example.administrator.xianzhiapp.ui.activity.XiuGaiPasswordActivity;
import com.example.administrator.xianzhiapp.ui.activity.ZhuCeActivity;
import com.example.administrator.xianzhiapp.ui.fragment.MineFragment;
import com.example.administrator.xianzhiapp.ui.fragment.ShouYeFragment;
import com.example.administrator.xianzhiapp.ui.fragment.StoreFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobTest extends JobTestBase {

    /**
     * NEW_PHONE is expected to have no account, which the sign-up and reset-rule tests rely on.
     * NEW_PASSWORD differs from PASSWORD, so a successful login proves the change took effect.
     */
    private static final String NEW_PHONE = "13900000009", NEW_PASSWORD = "654321";

    /** Register with an SMS code after agreeing to the terms (the terms page opens); the new account logs in. */
    @Test
    public void registerWithSmsCode() throws Exception {
        DengLuActivity login = start(DengLuActivity.class, new Intent());
        click(login, R.id.denglu_zhuce_tv);
        ZhuCeActivity signUp = startNext(login, ZhuCeActivity.class);
        click(signUp, R.id.zhuce_xieyi_tv);
        XianZhiXieYiActivity terms = startNext(signUp, XianZhiXieYiActivity.class);
        click(terms, R.id.xieyi_back_iv);
        // Backing out of the terms page finishes it and leaves the sign-up page on top.
        assertTrue(terms.isFinishing());

        type(signUp, R.id.zhuce_zhanghao_et, NEW_PHONE);
        click(signUp, R.id.yanzheng_btn);
        // The send result arrives later, so the test waits for its toast before checking that the
        // send button is disabled.
        waitFor(() -> "验证码已发送".equals(lastToast()));
        assertFalse(signUp.findViewById(R.id.yanzheng_btn).isEnabled());
        // The code is read from the backend for this phone and usage, as a user would read the
        // SMS.
        fillSignUp(signUp, sms(NEW_PHONE, "register"));
        // The agreement is ticked only after every field is filled; signUpRules shows the button
        // stays disabled in any other order.
        click(signUp, R.id.tongyi_linear);
        click(signUp, R.id.zhuce_btn);
        waitFor(signUp::isFinishing);
        assertEquals("注册成功,请用现有的账号登录吧!", lastToast());
        // Logging in with the new phone must yield the server's id for that phone, proving the
        // account exists and accepts the login.
        assertEquals(serverUser(NEW_PHONE).id, logIn(NEW_PHONE).getUserId());
    }

    /** Phone checked before a code is sent, a registered phone gets none; no sign-up without agreeing; a wrong code is refused. */
    @Test
    public void signUpRules() throws Exception {
        ZhuCeActivity signUp = start(ZhuCeActivity.class, new Intent().putExtra("type", 1));
        // Seven digits is rejected locally: the toast is checked without waiting, so no request
        // was made.
        type(signUp, R.id.zhuce_zhanghao_et, "1390000");
        click(signUp, R.id.yanzheng_btn);
        assertEquals("请输入手机号", lastToast());
        type(signUp, R.id.zhuce_zhanghao_et, USER);
        click(signUp, R.id.yanzheng_btn);
        // A registered phone is refused by the server, and no register code is stored for it.
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        assertNull(sms(USER, "register"));

        ZhuCeActivity other = start(ZhuCeActivity.class, new Intent().putExtra("type", 1));
        type(other, R.id.zhuce_zhanghao_et, NEW_PHONE);
        click(other, R.id.yanzheng_btn);
        waitFor(() -> sms(NEW_PHONE, "register") != null);
        String code = sms(NEW_PHONE, "register");
        // Picks any code other than the real one: 111111 if the server happened to issue 000000,
        // otherwise 000000.
        fillSignUp(other, code.equals("000000") ? "111111" : "000000");
        // Each click on tongyi_linear flips the agreement tick. The sequence below shows the
        // button enables only when every field is filled and the box is ticked: ticked with a
        // field empty, filled but unticked, ticked and filled, then unticked again.
        type(other, R.id.zhuce_surepassword_et, "");
        click(other, R.id.tongyi_linear);
        assertFalse("agreed with a field empty", other.findViewById(R.id.zhuce_btn).isEnabled());
        click(other, R.id.tongyi_linear);
        type(other, R.id.zhuce_surepassword_et, PASSWORD);
        assertFalse("not agreed", other.findViewById(R.id.zhuce_btn).isEnabled());
        click(other, R.id.tongyi_linear);
        assertTrue(other.findViewById(R.id.zhuce_btn).isEnabled());
        click(other, R.id.tongyi_linear);
        assertFalse("agreement withdrawn", other.findViewById(R.id.zhuce_btn).isEnabled());

        // Ticks the box again so the wrong code reaches the server.
        click(other, R.id.tongyi_linear);
        click(other, R.id.zhuce_btn);
        waitFor(() -> "验证码错误或已失效".equals(lastToast()));
        assertFalse(other.isFinishing());
        // The wrong code created no account.
        assertNull(serverUser(NEW_PHONE));

        Backend.stop(); // no network: sign-up and the code request say so
        // The same page retries sign-up with the backend down; it stays open after the timeout
        // toast.
        click(other, R.id.zhuce_btn);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        assertFalse(other.isFinishing());
        ZhuCeActivity offline = start(ZhuCeActivity.class, new Intent().putExtra("type", 1));
        type(offline, R.id.zhuce_zhanghao_et, "13900000008");
        // The toast history is cleared so the wait below matches only this request's timeout
        // toast, not the identical one from the sign-up attempt.
        ShadowToast.reset();
        click(offline, R.id.yanzheng_btn);
        waitFor(() -> "网络请求超时".equals(lastToast()));
    }

    /** Forgotten password: the phone is verified by SMS code, a new password is set, and it logs in. */
    @Test
    public void resetForgottenPassword() throws Exception {
        DengLuActivity login = start(DengLuActivity.class, new Intent());
        click(login, R.id.denglu_wangji_tv);
        PhoneYanzhengActivity verify = startNext(login, PhoneYanzhengActivity.class);
        type(verify, R.id.phone_yanzheng_zhanghao_et, USER);
        click(verify, R.id.phone_yanzheng_btn);
        // Waits until the backend has issued a reset code for USER, then types that code as the
        // user would.
        waitFor(() -> sms(USER, "reset_password") != null);
        type(verify, R.id.phone_yanzheng_yanzhengma_et, sms(USER, "reset_password"));
        click(verify, R.id.next_btn);
        PasswordChongZhiActivity reset = startNext(verify, PasswordChongZhiActivity.class);
        type(reset, R.id.chongzhi_password_et, NEW_PASSWORD);
        type(reset, R.id.chongzhi_sure_password_et, NEW_PASSWORD);
        click(reset, R.id.chongzhi_password_ok_btn);
        // Confirming finishes the reset page and also the verification page behind it, as checked
        // below.
        waitFor(reset::isFinishing);
        assertEquals("密码重置成功,请重新登录", lastToast());
        assertTrue(verify.isFinishing());

        // The reset page then starts the login page, where the new password must work.
        DengLuActivity again = startNext(reset, DengLuActivity.class);
        type(again, R.id.denglu_phone_et, USER);
        type(again, R.id.denglu_password_et, NEW_PASSWORD);
        click(again, R.id.denglu_btn);
        // Login counts as done once a user is stored locally, and its id must match the server's.
        waitFor(() -> storedUser() != null);
        assertEquals(serverUser(USER).id, storedUser().getUserId());
    }

    /** No code for an unknown phone; next and confirm wait for a code and matching passwords; a wrong code changes nothing. */
    @Test
    public void resetPasswordRules() throws Exception {
        PhoneYanzhengActivity verify = start(PhoneYanzhengActivity.class, new Intent().putExtra("type", 1));
        type(verify, R.id.phone_yanzheng_zhanghao_et, NEW_PHONE);
        click(verify, R.id.phone_yanzheng_btn);
        // An unknown phone is refused, and no reset code is issued.
        waitFor(() -> "该手机号尚未注册".equals(lastToast()));
        assertNull(sms(NEW_PHONE, "reset_password"));

        type(verify, R.id.phone_yanzheng_zhanghao_et, USER);
        // Three digits keep next disabled and four enable it. next does not check the code itself:
        // the wrong-code refusal only comes at the final confirm.
        type(verify, R.id.phone_yanzheng_yanzhengma_et, "000");
        assertFalse(verify.findViewById(R.id.next_btn).isEnabled());
        type(verify, R.id.phone_yanzheng_yanzhengma_et, "0000");
        click(verify, R.id.next_btn);
        PasswordChongZhiActivity reset = startNext(verify, PasswordChongZhiActivity.class);
        type(reset, R.id.chongzhi_password_et, NEW_PASSWORD);
        // A confirmation one character short keeps the confirm button disabled.
        type(reset, R.id.chongzhi_sure_password_et, "65432");
        assertFalse(reset.findViewById(R.id.chongzhi_password_ok_btn).isEnabled());
        type(reset, R.id.chongzhi_sure_password_et, NEW_PASSWORD);
        click(reset, R.id.chongzhi_password_ok_btn);
        waitFor(() -> "验证码错误或已失效".equals(lastToast()));
        assertFalse(reset.isFinishing());
        // The server password is still the original.
        assertEquals(PASSWORD, serverUser(USER).password);
    }

    /** The first back press asks for a second; tabs switch the page; a token the server does not know shows the re-login dialog, which wipes the user. */
    @Test
    public void mainTabsBackAndExpiredLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        logIn(USER);
        MainActivity main = start(MainActivity.class, new Intent());
        // One back press only warns, because a second press is needed to exit, so the activity
        // stays open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("双击退出", lastToast());
        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof ShouYeFragment);
        click(main, R.id.store_btn);
        assertTrue(shown(main) instanceof StoreFragment);
        // The store tab fills its pager later, so the test waits for it before switching tabs
        // again.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.store_vp)).getAdapter() != null);
        click(main, R.id.mine_btn);
        assertTrue(shown(main) instanceof MineFragment);
        click(main, R.id.shouye_btn);
        assertTrue(shown(main) instanceof ShouYeFragment);

        // Wiping the server's tokens makes the stored login unknown to the server, so the next
        // MainActivity shows the re-login dialog.
        synchronized (Backend.class) {
            Backend.state.tokens.clear();
        }
        MainActivity expired = start(MainActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The user stays stored until the dialog is confirmed.
        assertNotNull(storedUser());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(storedUser());
        assertTrue(expired.isFinishing());
        startNext(expired, DengLuActivity.class);
    }

    /** A key other than back asks nothing; a tab switched to from code is shown, and a tap leads back home. */
    @Test
    public void mainOtherKeysAndChangeFragment() throws Exception {
        logIn(USER);
        MainActivity main = start(MainActivity.class, new Intent());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A volume key must not trigger the back-press exit warning.
        assertFalse("双击退出".equals(lastToast()));
        assertFalse(main.isFinishing());
        // changeFragment(1) shows the same store tab that the store button opens.
        main.changeFragment(1);
        idle();
        assertTrue(shown(main) instanceof StoreFragment);
        waitFor(() -> ((ViewPager) main.findViewById(R.id.store_vp)).getAdapter() != null);
        click(main, R.id.shouye_btn);
        assertTrue(shown(main) instanceof ShouYeFragment);
    }

    /** Settings (opened from the mine tab): problems page, about us, change password and log in with it, log out. */
    @Test
    public void settings() throws Exception {
        logIn(USER);
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.mine_btn);
        // The settings icon is on the mine tab, so that tab is opened first.
        click(main, R.id.shezhi_iv);
        SetActivity set = startNext(main, SetActivity.class);
        click(set, R.id.problem_fankui_linear);
        ProblemActivity problem = startNext(set, ProblemActivity.class);
        type(problem, R.id.yijian_et, "希望多一些本地广告");
        click(problem, R.id.send_tv);
        // Feedback is checked without waiting: the toast and the finished page follow the click at
        // once.
        assertEquals("发送成功", lastToast());
        assertTrue(problem.isFinishing());
        click(set, R.id.about_we_linear);
        startNext(set, AboutUsActivity.class);

        click(set, R.id.xiugai_password_linear);
        XiuGaiPasswordActivity change = startNext(set, XiuGaiPasswordActivity.class);
        type(change, R.id.yuanshi_password_et, PASSWORD);
        type(change, R.id.new_password_et, NEW_PASSWORD);
        type(change, R.id.sure_password_et, NEW_PASSWORD);
        click(change, R.id.xiugai_password_btn);
        // A successful change logs the user out. The stored login is cleared and settings and main
        // are finished, leaving the login page next.
        waitFor(change::isFinishing);
        assertEquals("密码修改成功,请重新登录", lastToast());
        assertNull(storedUser());
        assertTrue(set.isFinishing() && main.isFinishing());
        DengLuActivity login = startNext(change, DengLuActivity.class);
        type(login, R.id.denglu_phone_et, USER);
        type(login, R.id.denglu_password_et, NEW_PASSWORD);
        click(login, R.id.denglu_btn);
        waitFor(login::isFinishing);

        MainActivity main2 = startNext(login, MainActivity.class);
        // Settings is started directly here rather than from the mine tab.
        SetActivity set2 = start(SetActivity.class, new Intent());
        click(set2, R.id.exit_denglu_tv);
        // Logging out asks for confirmation. The positive button clears the login and finishes
        // both settings and the main page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(storedUser());
        assertTrue(set2.isFinishing() && main2.isFinishing());
        startNext(set2, DengLuActivity.class);
    }

    /** A wrong old password is refused and keeps the login; empty or unequal new passwords send nothing; empty feedback is not sent. */
    @Test
    public void settingsRules() throws Exception {
        logIn(USER);
        XiuGaiPasswordActivity change = start(XiuGaiPasswordActivity.class, new Intent());
        type(change, R.id.yuanshi_password_et, PASSWORD);
        type(change, R.id.new_password_et, NEW_PASSWORD);
        // Only two of the three password fields are filled, so the local check refuses without a
        // request.
        click(change, R.id.xiugai_password_btn);
        assertEquals("密码不能为空或者两次新密码输入不一致", lastToast());
        // A confirmation differing by one digit is refused by the same local check.
        type(change, R.id.sure_password_et, "654322");
        click(change, R.id.xiugai_password_btn);
        assertEquals("密码不能为空或者两次新密码输入不一致", lastToast());

        // Now the new passwords match but the old one is wrong, so the server does the refusing.
        type(change, R.id.yuanshi_password_et, "111111");
        type(change, R.id.sure_password_et, NEW_PASSWORD);
        click(change, R.id.xiugai_password_btn);
        waitFor(() -> "原密码错误".equals(lastToast()));
        assertFalse(change.isFinishing());
        assertNotNull(storedUser());
        // Neither the local login nor the server password changed.
        assertEquals(PASSWORD, serverUser(USER).password);

        ProblemActivity problem = start(ProblemActivity.class, new Intent());
        // Empty feedback is refused locally and the page stays open.
        click(problem, R.id.send_tv);
        assertEquals("请发表你的意见", lastToast());
        assertFalse(problem.isFinishing());
    }

    /** Changing the password with no network says so and keeps the login. */
    @Test
    public void changePasswordWithoutNetwork() throws Exception {
        logIn(USER);
        XiuGaiPasswordActivity change = start(XiuGaiPasswordActivity.class, new Intent());
        type(change, R.id.yuanshi_password_et, PASSWORD);
        type(change, R.id.new_password_et, NEW_PASSWORD);
        type(change, R.id.sure_password_et, NEW_PASSWORD);
        // The backend stops only after the fields are filled, so the change request itself times
        // out.
        Backend.stop();
        click(change, R.id.xiugai_password_btn);
        waitFor(() -> "网络请求超时".equals(lastToast()));
        assertFalse(change.isFinishing());
        assertNotNull(storedUser());
    }

    /**
     * Fills the code field and both password fields with PASSWORD; the phone and the agreement
     * tick are left to the caller.
     */
    private static void fillSignUp(ZhuCeActivity signUp, String code) {
        type(signUp, R.id.zhuce_yanzhengma_et, code);
        type(signUp, R.id.zhuce_password_et, PASSWORD);
        type(signUp, R.id.zhuce_surepassword_et, PASSWORD);
    }

    /**
     * The code the backend issued for this phone and usage ("register" or "reset_password"), or
     * null when none was issued.
     */
    private static String sms(String phone, String usage) {
        return Backend.smsCode(phone, usage);
    }

    /**
     * Looks up the server-side user under the Backend.class lock; null when the phone has no
     * account.
     */
    private static State.User serverUser(String phone) {
        synchronized (Backend.class) {
            return Backend.state.userByPhone(phone);
        }
    }

    /**
     * The fragment currently in the main container, which tells which tab is shown.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_replace);
    }
}
