package com.selvelio.kingbooki;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.LoginActivity;
import com.selvelio.kingbooki.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the tests: the app's activities under Robolectric against the stand-in server, which
 * starts once per JVM and is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    /** The activities that a test created, destroyed after it, as Android does when it leaves them. */
    private static final List<ActivityController<?>> created = new ArrayList<>();

    @Before
    public void resetServer() {
        // start returns the same running server each time. The reset then undoes the previous
        // test's changes, such as a changed password.
        server = StubServer.start();
        server.reset();
        // A device has an ANDROID_ID, which Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * A snackbar left on show would queue the next test's first one, and Home's slider timer, left
     * running, would post into the next test's main looper.
     */
    @After
    public void destroyActivities() {
        // Destroys in reverse order of creation, so the activity on top goes first, as when
        // Android unwinds a task.
        for (int i = created.size() - 1; i >= 0; i--) {
            if (!created.get(i).get().isDestroyed()) {
                // The snackbar is run out before destroy so that none is left queued for the next
                // test.
                snackbarGone(created.get(i).get());
                created.get(i).destroy();
            }
        }
        created.clear();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline, because replies arrive from Volley's own threads and not on the
        // looper's clock.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs only the tasks already posted. The 20 ms sleep below gives background
            // threads time to post the reply.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // The condition is always checked at least once before the deadline can fail the
                // test.
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the server has answered a request to this endpoint and the reply has landed. */
    protected void waitForReply(String endpoint) {
        // lastParams is set once the server has answered, but the reply may still be on its way to
        // the main looper.
        waitFor(endpoint, () -> server.lastParams(endpoint) != null);
        // Ten rounds of idle plus 20 ms, about 200 ms, let the reply reach its callback and the UI
        // update it makes.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, as a normal launch does.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that destroyActivities tears it down after the test.
        created.add(controller);
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Creates the activity that `from` started last, as Android would, and checks its type. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        // Only the class name is compared, not the package of the component.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        // Launched with the started intent itself, so its extras reach the new activity.
        return launch(type, intent);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the listener synchronously. Any request it starts still needs waitFor
        // or waitForReply.
        activity.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, with no key events. Listeners on text changes still run.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The error that a field's check set, or null. */
    protected static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Lays the screen out as a 1080x1920 display would, so its lists make their rows. */
    protected static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // 1080x1920 is the size the row helper depends on.
        root.layout(0, 0, 1080, 1920);
    }

    /** The list's row at this position, after laying the screen out. */
    protected static View row(Activity activity, int listId, int position) {
        layOut(activity);
        // The row must fall within the 1920 px layout. A row beyond it has no view holder.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The text of the snackbar that the last action shows. The clock then runs on until it has timed
     * out, so the next message stands alone.
     */
    protected static String message(Activity activity) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        while (snackbar(activity) == null && System.currentTimeMillis() < deadline) {
            // idleFor advances the looper clock 100 ms per round, so delayed posts such as the
            // snackbar's own run. The sleep lets background replies arrive.
            looper.idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        String text = snackbar(activity);
        snackbarGone(activity);
        return text;
    }

    /**
     * Runs the clock until the activity's snackbar has timed out and gone. Material holds a snackbar
     * that waits behind another only weakly, and a garbage collection meanwhile drops it unshown.
     */
    private static void snackbarGone(Activity activity) {
        // 100 rounds of 100 ms give 10 s of looper time, longer than a long snackbar stays up.
        for (int i = 0; i < 100 && snackbar(activity) != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The text of the snackbar showing on this activity, or null. */
    protected static String snackbar(Activity activity) {
        // Searches the whole window, so a snackbar shown on any view of the activity is found.
        TextView view = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Opens Home and waits for its data. */
    protected HomeActivity home() {
        HomeActivity home = launch(HomeActivity.class);
        // A visible rlRoot is taken as the sign that Home's data has loaded.
        waitFor("home data", () -> shown(home, R.id.rlRoot));
        return home;
    }

    /** Selects a drawer item of Home as a user's tap does. */
    protected static void drawer(HomeActivity home, int itemId) {
        NavigationView navigationView = home.findViewById(R.id.navigationView);
        // Calls the listener directly, so no drawer has to be opened or animated.
        home.onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
    }

    /**
     * Logs in from Home's drawer through LoginActivity, as a user does, and returns to Home, which
     * is stopped meanwhile and restarted after, as Android does.
     */
    protected HomeActivity logIn(String mobile, String password) {
        // Built here rather than through home() so that the controller is kept to stop and restart
        // Home.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        created.add(controller);
        HomeActivity home = controller.get();
        waitFor("home data", () -> shown(home, R.id.rlRoot));
        drawer(home, R.id.nav_login);
        LoginActivity login = next(home, LoginActivity.class);
        // Home is paused and stopped only after LoginActivity exists, as Android does when a new
        // screen covers it.
        controller.pause().stop();
        type(login, R.id.etMobileNo, mobile);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        // LoginActivity finishes only on success. A refused login never finishes, so this fails
        // after 15 s.
        waitFor("login", login::isFinishing);
        // The restart runs Home's onRestart, where it rebuilds its drawer for the new session.
        controller.restart().resume();
        // Only a logged-in Home loads the wallet balance, so the wait is skipped otherwise.
        if (session().isLoggedIn()) {
            // The balance text is complete once it ends with "Points".
            waitFor("balance", () -> text(home, R.id.txtWalletBalance).endsWith("Points"));
        }
        return home;
    }

    /** Logs in as the seed's first user. */
    protected HomeActivity logIn() {
        return logIn("9876543210", "ravi1234");
    }
}
