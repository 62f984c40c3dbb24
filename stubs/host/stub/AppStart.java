/*
 * The start: runs the app as a phone would, with Robolectric as its host (no device here). It
 * brings up the stand-in service, launches the launcher activity MainActivity, and does the
 * host's part only: it lets the main looper run and time pass for the app's delays, lets its
 * background tasks finish, starts the services and activities the app asks for, and prints each
 * screen's class and the texts it shows, until the app waits for the user.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * The tests use the same host steps.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltaza.storysaver.MainActivity;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The services the host has started for the app, by class. */
    private static final List<Service> services = new ArrayList<>();
    private static final PrintStream screen = System.out;

    @Test
    public void run() throws Exception {
        StubService.start();
        // What the app prints goes to the device log, not to the screen.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
            screen.println("screen: " + MainActivity.class.getName());
            for (Intent next = settle(); ; next = settle()) {
                screen.println("  shows: " + texts(current));
                if (next == null) {
                    screen.println("waiting for the user on " + current.getClass().getName());
                    return;
                }
                current = launch(next);
                screen.println("screen: " + current.getClass().getName());
            }
        } finally {
            System.setOut(screen);
        }
    }

    /**
     * Lets the app run: idles the main looper, lets time pass for its delays and its background
     * tasks end, and starts the services it asks for. Returns the next activity the app starts, or
     * null once nothing more happens.
     */
    public static Intent settle() throws Exception {
        for (int quiet = 0, round = 0; quiet < 20 && round < 400; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); service != null;
                 service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
                startService(service);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            boolean busy = !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
        return null;
    }

    /** Starts an activity the app asked for, as the system would. */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void startService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        service(type).onStartCommand(intent, 0, 1);
        screen.println("service: " + type.getName() + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** The running instance of a service, created on first use: one instance serves starts and binds. */
    public static Service service(Class<? extends Service> type) {
        services.removeIf(running -> running.getApplication() != RuntimeEnvironment.getApplication());
        for (Service running : services) {
            if (type.isInstance(running)) {
                return running;
            }
        }
        Service created = Robolectric.buildService(type).create().get();
        services.add(created);
        return created;
    }

    /** Lets the app bind a declared service, which Robolectric does only when given its binder. */
    public static void allowBinding(Class<? extends Service> type) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service(type).onBind(new Intent()));
    }

    /** The texts an activity shows, with those of its open dialogs. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
