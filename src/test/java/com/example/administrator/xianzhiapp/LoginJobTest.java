/*
 * Drives the login screen end to end against the Backend. It covers a phone and password login
 * that is remembered on the next start, and a social login that first goes through sign-up to bind
 * the account. It also covers the refusals for empty fields and for a wrong password. Each test
 * starts logged out, so storedUser() going from null to a row is how a test sees a login succeed.
 */
package com.example.administrator.xianzhiapp;

import android.content.Intent;

import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.DengLuActivity;
import com.example.administrator.xianzhiapp.ui.activity.MainActivity;
import com.example.administrator.xianzhiapp.ui.activity.ZhuCeActivity;

import org.junit.Test;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends JobTestBase {

    /** Log in with phone and password; the next start skips straight to the main screen. */
    @Test
    public void logInThenSkipLogin() throws Exception {
        DengLuActivity login = start(DengLuActivity.class, new Intent());
        type(login, R.id.denglu_phone_et, USER);
        type(login, R.id.denglu_password_et, PASSWORD);
        click(login, R.id.denglu_btn);
        // The login screen finishing marks the end of the login; the stored user is read right
        // after.
        waitFor(() -> login.isFinishing());
        UserInfo user = storedUser();
        // The token type comes from the server's login answer, as stored in the local row.
        assertEquals("Bearer", user.getToken_type());
        assertEquals(USER, backend.Backend.state.userByPhone(USER).phone);
        // Taking the MainActivity intent also checks that the login went on to the main screen.
        startNext(login, MainActivity.class);

        // Now that a user is stored, a new login screen finishes itself during setup and goes
        // straight to MainActivity.
        DengLuActivity again = start(DengLuActivity.class, new Intent());
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A social account not yet bound leads to sign-up (type 2), which binds it; then the social login succeeds. */
    @Test
    public void socialSignUpThenSocialLogIn() throws Exception {
        String phone = "13900000003";
        DengLuActivity login = start(DengLuActivity.class, new Intent());
        click(login, R.id.denglu_qq_btn);
        // peekNextStartedActivity leaves the intent in the queue, so startNext can still take it
        // on the next line.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ZhuCeActivity signUp = startNext(login, ZhuCeActivity.class);
        // The sign-up screen gets type 2 and the open_id of the social account, and the open_id is
        // checked against the server later.
        assertEquals(2, signUp.getIntent().getIntExtra("type", 0));
        String openId = signUp.getIntent().getStringExtra("open_id");
        assertNotNull(openId);

        type(signUp, R.id.zhuce_zhanghao_et, phone);
        click(signUp, R.id.yanzheng_btn);
        // The code is read back from the Backend under the "register" purpose; the wait lasts
        // until the code request has reached it.
        waitFor(() -> smsCode(phone) != null);
        type(signUp, R.id.zhuce_yanzhengma_et, smsCode(phone));
        type(signUp, R.id.zhuce_password_et, PASSWORD);
        type(signUp, R.id.zhuce_surepassword_et, PASSWORD);
        click(signUp, R.id.tongyi_linear);
        click(signUp, R.id.zhuce_btn);
        waitFor(() -> signUp.isFinishing());
        State.User user;
        // Backend.state is read under the Backend.class lock, as in the other job tests.
        synchronized (Backend.class) {
            user = Backend.state.userByPhone(phone);
        }
        assertEquals(openId, user.socials.get("qq"));
        // Sign-up binds the social account on the server but stores no local user, so the app is
        // still logged out.
        assertNull(storedUser());

        // The same login screen is used again; now that the account is bound, the social login
        // stores the user whose id was bound.
        click(login, R.id.denglu_qq_btn);
        waitFor(() -> storedUser() != null);
        assertEquals(user.id, storedUser().getUserId());
        assertTrue(login.isFinishing());
        startNext(login, MainActivity.class);
    }

    /** Empty phone or password sends nothing; a wrong password is refused with the server's message. */
    @Test
    public void refusedLogIns() throws Exception {
        DengLuActivity login = start(DengLuActivity.class, new Intent());
        // The empty phone is refused before any request is sent, so the toast is there as soon as
        // click returns, without waitFor.
        click(login, R.id.denglu_btn);
        assertEquals("请输入手机号", lastToast());
        type(login, R.id.denglu_phone_et, USER);
        click(login, R.id.denglu_btn);
        assertEquals("请输入密码", lastToast());

        // Only the password is wrong here, and the refusal text comes from the server, so the test
        // waits for it.
        type(login, R.id.denglu_password_et, "654321");
        click(login, R.id.denglu_btn);
        waitFor(() -> "手机号或密码错误".equals(lastToast()));
        assertNull(storedUser());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Reads the code the Backend holds for this phone under the "register" purpose, or null before
     * one was sent.
     */
    private static String smsCode(String phone) {
        return Backend.smsCode(phone, "register");
    }
}
