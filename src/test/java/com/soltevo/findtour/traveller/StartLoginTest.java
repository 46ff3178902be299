/*
 * Drives the launch, welcome and login screens under Robolectric and checks which screen each one
 * opens next, what ends up in preferences, and whether the IM was connected. Each test starts the
 * next screen from the Intent the previous one started, so the flow follows the app's own
 * hand-offs. The tests read preferences through the shared application context `app`, and store()
 * seeds them with a prior login.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.soltevo.common.utils.PreferenceUtils;
import com.soltevo.findtour.traveller.activity.LoadActivity;
import com.soltevo.findtour.traveller.activity.LoginActivity;
import com.soltevo.findtour.traveller.activity.MainActivity;
import com.soltevo.findtour.traveller.activity.SplashActivity;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;

/** Jobs 1 (start), 2 (welcome) and 3 (login). */
public class StartLoginTest extends AppTestBase {
    /**
     * Every preference read and write in these tests goes through this context, including
     * store()'s.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Compares by component class name, so the Intent must be explicit; with no component,
     * getComponent() is null and this throws NullPointerException.
     */
    private static void assertOpened(Class<?> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** Job 1 first run and no login, job 2: the welcome page once, then login. */
    @Test
    public void firstRunWelcomesThenLoginWithoutStoredLogin() {
        LoadActivity load = start(LoadActivity.class, intent(LoadActivity.class));
        Intent next = nextStarted(load);
        assertOpened(SplashActivity.class, next);
        assertTrue(load.isFinishing());
        // first_install reads true when unset, so false here shows the launch screen wrote it,
        // which is why the second launch below skips the welcome page.
        assertFalse(PreferenceUtils.getPrefBoolean(app, "first_install", true));

        SplashActivity splash = start(SplashActivity.class, next);
        splash.findViewById(R.id.start_btn).performClick();
        Intent toLogin = nextStarted(splash);
        assertOpened(LoginActivity.class, toLogin);
        assertTrue(splash.isFinishing());
        start(LoginActivity.class, toLogin);

        // Second launch, nothing stored: login, not the welcome page.
        LoadActivity again = start(LoadActivity.class, intent(LoadActivity.class));
        // first_install is now false from the first launch and no id or token was stored, so login
        // is expected.
        assertOpened(LoginActivity.class, nextStarted(again));
        assertTrue(again.isFinishing());
    }

    /** Job 1: a stored login fetches the traveller, opens the home screen and connects the IM. */
    @Test
    public void storedLoginOpensHomeWithTravellerAndConnectsIm() {
        User user = newTraveller();
        // store() also clears first_install, so the launch goes by the stored id and token, not to
        // the welcome page.
        store(user.getId(), user.getToken());
        LoadActivity load = start(LoadActivity.class, intent(LoadActivity.class));
        Intent next = nextStarted(load);
        assertOpened(MainActivity.class, next);
        User shown = next.getParcelableExtra("user");
        assertEquals(user.getId(), shown.getId());
        assertEquals(user.getName(), shown.getName());
        // RongIM.connect keeps the token it is given as the current user id, so this compares the
        // traveller's IM token with what the launch screen connected with.
        assertEquals(user.getRytoken(), RongIM.getInstance().getCurrentUserId());
        assertTrue(load.isFinishing());
        start(MainActivity.class, next);
    }

    /** Job 1: a token that the server refuses shows its reply and stays, the IM not connected. */
    @Test
    public void refusedTokenShowsReplyAndStays() {
        User user = newTraveller();
        // The "not-" prefix gives a token that differs from the server's one for the same id.
        store(user.getId(), "not-" + user.getToken());
        LoadActivity load = start(LoadActivity.class, intent(LoadActivity.class));
        // The reply is not there at once, so the test polls until a toast appears before checking
        // it.
        waitFor(() -> latestToast() != null);
        assertTrue(latestToast(), latestToast().contains("登录已失效，请重新登录"));
        // No started screen and no finishing means the launch screen stays; a null IM user id
        // means connect was never called.
        assertNull(shadowOf(load).getNextStartedActivity());
        assertFalse(load.isFinishing());
        assertNull(RongIM.getInstance().getCurrentUserId());
    }

    /** Job 3: a code asked for a new mobile, then login registers, stores the login, opens home. */
    @Test
    public void smsCodeLoginRegistersStoresLoginAndOpensHome() {
        // A fresh mobile means the server has no user for it yet, so logging in has to register
        // one.
        String mobile = newMobile();
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.edit_mobile, mobile);
        login.findViewById(R.id.get_code_btn).performClick();
        // The code is read only after the sent toast, so the server's last SMS code for this
        // mobile exists.
        waitFor(() -> "验证码已发送".equals(latestToast()));
        type(login, R.id.edit_code, SERVER.lastSmsCode(mobile));
        login.findViewById(R.id.login_btn).performClick();

        Intent next = nextStarted(login);
        assertOpened(MainActivity.class, next);
        User user = next.getParcelableExtra("user");
        assertEquals(mobile, user.getMobile());
        assertEquals(mobile, SERVER.user(user.getId()).get("mobile"));
        assertEquals(user.getId(), PreferenceUtils.getPrefString(app, "id", ""));
        // The stored token must equal the server's record for the new user, not a value from the
        // screen.
        assertEquals(SERVER.user(user.getId()).get("token"), PreferenceUtils.getPrefString(app, "token", ""));
        assertEquals(user.getRytoken(), PreferenceUtils.getPrefString(app, "rytoken", ""));
        // Without this, the next assertion would also pass if the IM token were null and connect
        // never ran.
        assertNotNull(user.getRytoken());
        assertEquals(user.getRytoken(), RongIM.getInstance().getCurrentUserId());
        assertTrue(login.isFinishing());
    }

    /** Job 3 error paths: a bad mobile and a wrong code show the server's message and stay. */
    @Test
    public void badMobileOrWrongCodeShowsServerMessageAndStays() {
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        // Five digits is too short for a mobile, so the code request is expected to be refused
        // with a toast.
        type(login, R.id.edit_mobile, "12345");
        login.findViewById(R.id.get_code_btn).performClick();
        waitFor(() -> "请输入正确的手机号".equals(latestToast()));

        String mobile = newMobile();
        type(login, R.id.edit_mobile, mobile);
        login.findViewById(R.id.get_code_btn).performClick();
        waitFor(() -> "验证码已发送".equals(latestToast()));
        // The "x" prefix makes a code that cannot match the one sent.
        type(login, R.id.edit_code, "x" + SERVER.lastSmsCode(mobile));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "验证码错误".equals(latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The id still reads as its "" default, so the failed login stored nothing.
        assertEquals("", PreferenceUtils.getPrefString(app, "id", ""));
    }

    /**
     * Leaves what a prior login would: first_install false plus an id and token.
     */
    private void store(String id, String token) {
        PreferenceUtils.setPrefBoolean(app, "first_install", false);
        PreferenceUtils.setPrefString(app, "id", id);
        PreferenceUtils.setPrefString(app, "token", token);
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
