/*
 * Starts StubServer, gives the device an ANDROID_ID, and builds whichever activity the manifest's
 * launcher intent names. The main looper is then advanced until that activity starts another, and
 * Home is built from the intent it started. settle waits for Home's data, print writes out its
 * balance, marquee, slider and result rows, and screenshot draws its window into a PNG. When the
 * mobile property is set, Home is paused and stopped under a LoginActivity built from the drawer's
 * Login item. After a log-in the session accepts, Home is restarted and printed again.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.LoginActivity;
import com.selvelio.kingbooki.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (README): the stand-in server up, the manifest's launcher activity created from the
 * launcher intent as Android would, the splash left to open Home, then what Home shows printed and
 * a screenshot written to target/home.png. With -Dmobile and -Dpassword it then logs in through the
 * drawer's Login and prints Home again. Run alone, in its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID, which Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launcher intent's component, so the class is looked up
        // by name instead of being fixed here.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Launcher: " + splash.getClass().getSimpleName());
        Intent next = null;
        // Each pass moves the main looper's clock on by 100 ms, so delayed posts from the launcher
        // activity run, and the loop ends at the first activity it starts.
        while (next == null) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // visible() attaches the window, so there is a decor view to measure and draw for the
        // screenshot.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).setup().visible();
        HomeActivity home = controller.get();
        settle(home, 0);
        print(home);
        screenshot(home, "target/home.png");

        String mobile = System.getProperty("mobile", "");
        if (!mobile.isEmpty()) {
            NavigationView navigationView = home.findViewById(R.id.navigationView);
            // The Login item is passed straight to Home's onNavigationItemSelected, without
            // opening the drawer.
            home.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_login));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // Home is paused and stopped as it would be under Login, so the restart below goes
            // through onRestart.
            controller.pause().stop();
            ((TextView) login.findViewById(R.id.etMobileNo)).setText(mobile);
            ((TextView) login.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.btnLogin).performClick();
            long deadline = System.currentTimeMillis() + 15000;
            // The loop waits for Login to finish, for at most 15 seconds; whether the log-in
            // worked is then read from the session, not from the screen.
            while (!login.isFinishing() && System.currentTimeMillis() < deadline) {
                idle();
            }
            if (!new SessionManager(app).isLoggedIn()) {
                System.out.println("Log-in refused.");
                return;
            }
            // Back at Home, which rebuilds its drawer and loads the balance in onRestart.
            controller.restart().resume();
            settle(home, 1);
            System.out.println("After log-in:");
            print(home);
            screenshot(home, "target/home-logged-in.png");
        }
    }

    /**
     * After running the due main-looper tasks, the thread sleeps 50 ms so server replies can
     * arrive before the next pass.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for Home's data and, when logged in, for its balance. */
    private static void settle(HomeActivity home, int replies) {
        // The loop runs until rlRoot is visible and, when replies is above 0, the balance text is
        // not empty, for at most 15 seconds. A timeout is not reported. The ten extra passes that
        // follow, about half a second in all, let late replies show.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && (home.findViewById(R.id.rlRoot).getVisibility() != View.VISIBLE
                || (replies > 0 && ((TextView) home.findViewById(R.id.txtWalletBalance)).getText().length() == 0))) {
            idle();
        }
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    private static void print(HomeActivity home) {
        System.out.println("== Home ==");
        System.out.println("Balance: " + ((TextView) home.findViewById(R.id.txtWalletBalance)).getText());
        System.out.println("WhatsApp: " + ((TextView) home.findViewById(R.id.txtWhatsapp)).getText());
        android.webkit.WebView text = home.findViewById(R.id.wvText);
        System.out.println("Marquee: " + shadowOf(text).getLastLoadDataWithBaseURL().data);
        ViewGroup pager = home.findViewById(R.id.vpSlider);
        System.out.println("Slider: " + ((androidx.viewpager.widget.ViewPager) pager).getAdapter().getCount()
                + " slides, " + ((ViewGroup) home.findViewById(R.id.sliderCountDots)).getChildCount() + " dots");
        RecyclerView results = home.findViewById(R.id.rvGameResultList);
        System.out.println("Results:");
        // getChildCount counts only the rows laid out as views, not every adapter item. Each row
        // shows the play button's text when it is visible, and the closed button's text otherwise.
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            View play = row.findViewById(R.id.btnPlayGame);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txtGameName)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txtGameTime)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txtNewResult)).getText()
                    + " | " + (play.getVisibility() == View.VISIBLE ? ((TextView) play).getText()
                    : ((TextView) row.findViewById(R.id.btnClosedGame)).getText()));
        }
    }

    /**
     * The decor view is measured and laid out at exactly 1080 by 1920 before drawing, so the image
     * has that size whatever screen Robolectric sets. The NATIVE graphics mode on the class is
     * what gives the drawing real pixels.
     */
    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if its folder
        // does not exist.
        File file = new File(path);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
