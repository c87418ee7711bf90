/*
 * Covers the entry flow through real activities against the test backend. startApp launches
 * MainActivity, lets the boot screen it opens run out and finish, and hands its result back; each
 * test then checks which screen follows. Without a saved login the login screen opens and backing
 * out of it closes main too. With a saved login, main shows its four pages and starts nothing
 * more. The other tests cover the first-run welcome pager, the licence screen, passcode login and
 * what it stores, passcode checks, and logging off.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Start, first-run welcome, licence, log in and log off. */
public class StartLoginTest extends BackendTest {

    /** Launches the app as the launcher does and lets the boot screen run out and report back. */
    private MainActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        BootActivity boot = open(BootActivity.class);
        // Two seconds of looper time let the boot screen's delayed work run so that it finishes on
        // its own.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(boot.isFinishing());
        back(main, boot);
        return main;
    }

    @Test
    public void startWithoutSavedLoginShowsLoginAndBackLeaves() {
        MainActivity main = startApp();
        LoginActivity login = open(LoginActivity.class);
        // viewPager staying null shows that main built no tabs while nobody is logged in.
        assertNull(main.viewPager);
        login.onBackPressed();
        // Backing out of the login screen also finishes main.
        back(main, login);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWithSavedLoginShowsTheFourTabs() throws Exception {
        login("102938");
        // Screens started during login are cleared, so the final null check sees only what
        // startApp started.
        shadowOf(app).clearNextStartedActivities();
        MainActivity main = startApp();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        // The task tab is the one selected after start.
        assertTrue(((ToggleButton) main.findViewById(R.id.task_tab)).isChecked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void welcomeOpensOnFirstRunOnlyAndClosesFromItsLastPage() {
        // The first login screen on fresh storage opens the welcome pager.
        Robolectric.buildActivity(LoginActivity.class).setup();
        HelloActivity hello = open(HelloActivity.class);
        assertEquals(4, ((ViewPager) hello.findViewById(R.id.pager)).getAdapter().getCount());
        // Of the four pages, the first hides the close control and the last shows it.
        assertEquals(View.GONE, hello.pages.get(0).findViewById(R.id.hello_close).getVisibility());
        View close = hello.pages.get(3).findViewById(R.id.hello_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(hello.isFinishing());
        // A second login screen starts nothing, so the first-run state is kept between screens.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void licenceOpensFromLoginAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Starts left from setting up the login screen are cleared so that open finds the licence
        // screen.
        shadowOf(app).clearNextStartedActivities();
        // The click handlers are called directly with a null view.
        login.clickLicence(null);
        LicenceActivity licence = open(LicenceActivity.class);
        licence.clickBack(null);
        assertTrue(licence.isFinishing());
    }

    @Test
    public void passcodeLoginLoadsAndSavesAccountTripAndMembers() throws Exception {
        LoginActivity login = login("102938");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The backend maps each issued token to a user id, and this token maps to 1001.
        assertEquals(1001L, this.<Map<String, Long>>backend("tokens").get(app.getAccessToken()).longValue());
        assertEquals("张伟", app.getProfile().name);
        assertEquals("云南昆明大理丽江六日游", app.getTrip().name);
        assertEquals(7, app.getMemberCount());
        assertEquals("李家一行", app.getMemberGroupById(102L).groupName);
        SharedPreferences saved = app.getSharedPreferences("saved_data", 0);
        // Login stores its data under saved_data: the account entry holds the token, and the
        // members entry holds the member names.
        assertTrue(saved.getString("account", "").contains(app.getAccessToken()));
        assertTrue(saved.getString("members", "").contains("李娜"));
    }

    @Test
    public void wrongPasscodeShowsTheErrorAndShortOneSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText code = (EditText) login.findViewById(R.id.code_text);
        // Four digits are rejected before sending: passcodeRequest stays null and the prompt
        // dialog shows.
        code.setText("1029");
        login.clickStart(code);
        assertNull(login.passcodeRequest);
        assertEquals("请输入登录密码", dialogText());
        // A six-digit code is sent. passcodeRequest clears once the answer arrives, the
        // invalid-code dialog shows, and the login screen stays open.
        code.setText("111111");
        login.clickStart(code);
        await(() -> login.passcodeRequest == null);
        assertEquals("无效的登录密码", dialogText());
        assertFalse(login.isFinishing());
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void logOffFromSettingsEndsTheLoginAndShowsLoginAgain() throws Exception {
        MainActivity main = mainScreen("102938").get();
        String token = app.getAccessToken();
        main.findViewById(R.id.setting_button).performClick();
        open(SettingsActivity.class).clickLogoff(null);
        await(main::isFinishing);
        // Logging off removes the token from the backend as well as from the app and its stored
        // account.
        assertFalse(this.<Map<String, Long>>backend("tokens").containsKey(token));
        assertFalse(app.isLoggedIn());
        assertNull(app.getSharedPreferences("saved_data", 0).getString("account", null));
        // A fresh main screen follows and, with no login, goes on to the login screen.
        open(MainActivity.class);
        open(LoginActivity.class);
    }
}
