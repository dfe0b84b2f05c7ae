package com.example.administrator.xianzhiapp;

import android.content.Intent;

import com.example.administrator.xianzhiapp.model.UserInfo;
import com.example.administrator.xianzhiapp.ui.activity.DengLuActivity;
import com.example.administrator.xianzhiapp.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends JobTestBase {

    /** J1: log in with phone and password; the next start skips straight to the main screen. */
    @Test
    public void logInThenSkipLogin() throws Exception {
        DengLuActivity login = start(DengLuActivity.class, new Intent());
        type(login, R.id.denglu_phone_et, USER);
        type(login, R.id.denglu_password_et, PASSWORD);
        click(login, R.id.denglu_btn);
        waitFor(() -> login.isFinishing());
        UserInfo user = storedUser();
        assertEquals("Bearer", user.getToken_type());
        assertEquals(USER, backend.Backend.state.userByPhone(USER).phone);
        startNext(login, MainActivity.class);

        DengLuActivity again = start(DengLuActivity.class, new Intent());
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
