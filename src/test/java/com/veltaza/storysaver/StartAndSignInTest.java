/*
 * Drives the app's start-up and sign-in through Robolectric, using AppStart.settle to run the main
 * looper and background tasks and to hand back the next activity the app starts, or null once it
 * goes quiet. Each test builds its first screen directly and then follows the app's own
 * navigation, checking saved preferences, list contents, dialog texts or the next screen's class.
 * The tests share state through AuthActivity's static cookie and the "instaSaver" preferences
 * file, so the order of steps inside a test matters.
 */
package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veltaza.storysaver.Rn.AuthActivity;
import com.veltaza.storysaver.main_class.LoginActivity;
import com.veltaza.storysaver.main_class.NewDisplayActivity;
import com.veltaza.storysaver.main_class.ProceedLoginActivity;
import com.veltaza.storysaver.main_class.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.AppStart;

public class StartAndSignInTest extends AppTest {

    @Test
    public void freshStartSignsInAndNextStartSkipsTheLogin() throws Exception {
        // On a first start, next() is expected to meet SplashActivity and then
        // ProceedLoginActivity, in that order.
        Robolectric.buildActivity(MainActivity.class).setup();
        next(SplashActivity.class);
        Activity proceed = next(ProceedLoginActivity.class);
        proceed.findViewById(R.id.btn_login).performClick();
        // settle hands back the started intent without launching it, so only its target class is
        // checked here.
        assertEquals(AuthActivity.class.getName(), AppStart.settle().getComponent().getClassName());

        // These credentials are the pair that InstaUtilityTest shows the test service answering
        // with "true".
        signIn("alice", "alice-secret");
        next(LoginActivity.class);
        Activity main = next(NewDisplayActivity.class);
        // Lets the main screen's background fetch finish before the preferences and the tray are
        // read.
        AppStart.settle();
        SharedPreferences prefs = main.getSharedPreferences("instaSaver", Context.MODE_PRIVATE);
        assertEquals("1001", prefs.getString("userId", null));
        // The stored cookie string must carry the session id saved beside it, in the form
        // "sessionid=<id>".
        assertTrue(prefs.getString("cook", "").contains("sessionid=" + prefs.getString("sessionId", null)));
        RecyclerView tray = main.findViewById(R.id.rvUserList);
        // Two tray entries with bob first match the userList that InstaUtilityTest sees after the
        // same login.
        assertEquals(2, tray.getAdapter().getItemCount());
        assertEquals("bob", ((TextView) tray.getChildAt(0).findViewById(R.id.tvUsername)).getText().toString());

        // Second start in the same test: the saved preferences remain, so the splash goes straight
        // to NewDisplayActivity and the login screens are skipped.
        Robolectric.buildActivity(MainActivity.class).setup();
        next(SplashActivity.class);
        next(NewDisplayActivity.class);
    }

    @Test
    public void withoutNetworkTheSplashStaysOnItsDialog() throws Exception {
        // Clearing the active network makes the app see no connection at start.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity splash = next(SplashActivity.class);
        // A null from settle means the splash never moves on, and its dialog text is read from the
        // shown dialogs.
        assertNull(AppStart.settle());
        assertTrue(AppStart.texts(splash).contains("Please check network connection. Try again later."));
    }

    @Test
    public void loginWithoutTheWebCookieSaysUserNotFound() throws Exception {
        // Clears the static cookie that AuthActivity would have set, so LoginActivity has no web
        // session to sign in with.
        AuthActivity.cookie = null;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(AppStart.settle());
        assertTrue(AppStart.texts(login).contains("User not found!"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the button is free again for another try
        login.findViewById(R.id.btn_login).performClick();
        assertNull(AppStart.settle());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void introSkipOpensTheApp() throws Exception {
        Activity intro = Robolectric.buildActivity(DefaultIntro.class).setup().get();
        assertTrue(AppStart.texts(intro).contains(intro.getString(R.string.app_name)));
        // The skip button's id comes from the intro library's own R class, not from the app's.
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), AppStart.settle().getComponent().getClassName());
    }
}
