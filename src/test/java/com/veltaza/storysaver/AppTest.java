package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.veltaza.storysaver.Rn.AuthActivity;
import com.veltaza.storysaver.main_class.LoginActivity;
import com.veltaza.storysaver.main_class.NewDisplayActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AppStart;
import stub.StubService;

/** Runs the app against the stand-in service, with the host steps of the start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String SITE = "https://www.instagram.com/";

    @Before
    public void startService() throws Exception {
        StubService.start();
    }

    /** Lets the app run until it opens its next screen, which the host then starts. */
    protected static Activity next(Class<? extends Activity> expected) throws Exception {
        Intent intent = AppStart.settle();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return AppStart.launch(intent);
    }

    /** Signs in, then opens a screen the way the system starts it, and lets it load. */
    protected static Activity signedInOn(Class<? extends Activity> screen) throws Exception {
        mainScreen();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        AppStart.settle();
        return activity;
    }

    /**
     * Signs in from the login screen as the user would: the web page's part (signing in at the
     * service, the cookies it sets kept by the WebView) is done here, then the app goes on.
     */
    protected static Activity signIn(String username, String password) throws Exception {
        Activity auth = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class));
        HttpURLConnection page = (HttpURLConnection) new URL(SITE + "accounts/login/").openConnection();
        String cookies = keep(page.getHeaderFields().get("set-cookie"));
        String csrf = cookies.replaceAll(".*csrftoken=([^;]*).*", "$1");
        HttpURLConnection form = (HttpURLConnection) new URL(SITE + "accounts/login/ajax/").openConnection();
        form.setDoOutput(true);
        form.setRequestProperty("Cookie", cookies);
        form.setRequestProperty("x-csrftoken", csrf);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        keep(form.getHeaderFields().get("set-cookie"));
        WebView webView = auth.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SITE + "accounts/login/");
        return auth;
    }

    /** Signs in and returns the main screen once it has loaded. */
    protected static Activity mainScreen() throws Exception {
        signIn("alice", "alice-secret");
        next(LoginActivity.class);
        Activity main = next(NewDisplayActivity.class);
        AppStart.settle();
        return main;
    }

    /** Runs an action that ends the process; the host keeps the exit status instead of exiting. */
    protected static int exitStatus(Runnable action) {
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException exited) {
            // the process would end here
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    private static String keep(List<String> setCookies) {
        StringBuilder cookies = new StringBuilder();
        for (String cookie : setCookies) {
            CookieManager.getInstance().setCookie(SITE, cookie);
            cookies.append(cookie.split(";")[0]).append("; ");
        }
        return cookies.toString();
    }
}
