/*
 * Covers start-up and the session's life: splash timing, login checks, the forgot-password flow, a
 * confirmed logout and a forced one, and VolleyApi's error texts. The tests run the real screens
 * against the AppTest server. Where a case needs different data, they change the server's stored
 * state under its lock, and then read back both what the screens show and the parameters the
 * server received. errorOf calls VolleyApi directly and waits for its listener, so error texts are
 * checked without any screen. assertRestarted checks the intent that sends the app back to the
 * splash screen with its task cleared.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;
import com.selvelio.kingbooki.activity.ForgotActivity;
import com.selvelio.kingbooki.activity.GameListActivity;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.LoginActivity;
import com.selvelio.kingbooki.activity.SplashActivity;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;

/** Launch, log in, forgot password, log out (asked and forced); VolleyApi's replies. */
public class LaunchAndSessionTest extends AppTest {

    @Test
    public void launcherShowsSplashThenHome() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(SplashActivity.class, launcher);
        // The package's launcher intent must name SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        // Splash hands over between 1400 and 1500 ms: nothing is started by 1400 ms, and after 100
        // ms more it is finishing and Home is next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        HomeActivity home = next(splash, HomeActivity.class);
        // rlRoot is shown only once Home has its data.
        waitFor("home data", () -> shown(home, R.id.rlRoot));
    }

    @Test
    public void logInOffersAccountItemsAndStoresUser() {
        // Before login, the drawer hides logout and disables play game.
        Menu loggedOut = ((NavigationView) home().findViewById(R.id.navigationView)).getMenu();
        assertFalse(loggedOut.findItem(R.id.nav_logout).isVisible());
        assertFalse(loggedOut.findItem(R.id.nav_playgame).isEnabled());

        HomeActivity home = logIn();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertTrue(menu.findItem(R.id.nav_playgame).isEnabled());
        assertTrue(menu.findItem(R.id.nav_withdrawalamount).isEnabled());
        // The balance is shown as a decimal followed by "Points".
        assertEquals("1300.0 Points", text(home, R.id.txtWalletBalance));

        // The session keeps the user's id, own referral code and device id from the login reply.
        HashMap<String, String> user = session().getUserDetails();
        assertTrue(session().isLoggedIn());
        assertEquals("1", user.get("id"));
        assertEquals("RAVI1001", user.get("ownreferal"));
        assertEquals("a1b2c3d4e5f60718", user.get("device_id"));
        // The login goes to registerUser, with the number sent as mobile_no.
        assertEquals("9876543210", server.lastParams("registerUser").get("mobile_no"));
    }

    @Test
    public void logInChecksFieldsAndRefusesWrongPassword() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.etMobileNo, "98765");
        type(login, R.id.etPassword, "ravi1234");
        click(login, R.id.btnLogin);
        // Five digits fail the length check, which shows its error on the mobile field.
        assertEquals("Enter 10 digit Mobile No.", error(login, R.id.etMobileNo));

        type(login, R.id.etMobileNo, "9876543210");
        type(login, R.id.etPassword, "");
        click(login, R.id.btnLogin);
        assertEquals("Enter Password", error(login, R.id.etPassword));
        // Neither invalid attempt reached the server, so registerUser has recorded no parameters
        // yet.
        assertNull(server.lastParams("registerUser"));

        // A wrong password does reach the server; the refusal is shown as a snackbar, the screen
        // stays open and no session is stored.
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        waitFor("snackbar", () -> snackbar(login) != null);
        assertEquals("Mobile no. or password is wrong.", snackbar(login));
        assertFalse(login.isFinishing());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void forgotPasswordAnswersByMobile() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.txtForgotPassword);
        ForgotActivity forgot = next(login, ForgotActivity.class);

        type(forgot, R.id.etMobileNo, "9000000000");
        click(forgot, R.id.btnVerify);
        waitFor("snackbar", () -> snackbar(forgot) != null);
        assertEquals("Mobile no. is not register.", snackbar(forgot));
        // After an unregistered number, the message stays hidden.
        assertFalse(shown(forgot, R.id.txtMessage));

        type(forgot, R.id.etMobileNo, "9876543210");
        click(forgot, R.id.btnVerify);
        waitFor("message", () -> shown(forgot, R.id.txtMessage));
        // Forgot password uses the same registerUser call, marked by status "forgot".
        assertEquals("forgot", server.lastParams("registerUser").get("status"));
        assertEquals("9876543210", server.lastParams("registerUser").get("mobile_no"));
        // On success the input and the verify button are hidden, leaving only the message.
        assertFalse(shown(forgot, R.id.etMobileNo));
        assertFalse(shown(forgot, R.id.btnVerify));

        click(forgot, R.id.btnLogin);
        assertTrue(forgot.isFinishing());
        next(forgot, LoginActivity.class);
    }

    @Test
    public void logOutAfterConfirm() throws Exception {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(session().isLoggedIn());

        // The positive button confirms. The logout request runs in the background, so the test
        // waits for the session to clear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> !session().isLoggedIn());
        // The server clears the user's device, and the session's id falls back to "-1".
        assertEquals("logout", server.lastParams("registerUser").get("status"));
        assertFalse(user1().has("device"));
        assertEquals("-1", session().getUserDetails().get("id"));
        assertRestarted(home);
    }

    /** Another phone logs in as the same user; this one's next request gets a bare 100. */
    @Test
    public void staleSessionIsLoggedOut() throws Exception {
        HomeActivity home = logIn();
        synchronized (server) {
            user1().put("device", "another-phone");
        }
        // Opening play game makes the first request after the device changed on the server.
        drawer(home, R.id.nav_playgame);
        GameListActivity games = next(home, GameListActivity.class);
        waitFor("forced logout", () -> !session().isLoggedIn());
        assertRestarted(games);
        // The forced logout comes before the game list is filled, so the list's adapter is never
        // set.
        assertNull(((RecyclerView) games.findViewById(R.id.rvGameList)).getAdapter());
    }

    @Test
    public void unreachableHostAndMissingPageGiveErrorTexts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 gets a free port; closing the socket leaves nothing listening there, so
        // the request's connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        port = socket.getLocalPort();
        socket.close();
        assertEquals(app.getString(R.string.no_connection_error),
                errorOf("https://localhost:" + port + "/appuser7/getHomeData/"));
        // A page that does not exist gives the server_error string.
        assertEquals(app.getString(R.string.server_error), errorOf("https://api.example/appuser7/noSuchPage/"));

        // A reply with an empty body is an error too.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer to send no body, so the reply is a 200 with an empty
            // body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        assertEquals("Something went wrong.", errorOf("http://127.0.0.1:" + empty.getAddress().getPort() + "/appuser7/getHomeData/"));
        empty.stop(0);

        // All requests share one queue: its four network threads.
        int dispatchers = 0;
        // Counts live Volley NetworkDispatcher threads across the whole JVM. Volley's default
        // queue starts four of them, so a count of exactly four means one queue served every
        // request made so far.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive()) {
                dispatchers++;
            }
        }
        assertEquals(4, dispatchers);
    }

    private static String errorOf(String url) {
        // A one-element array lets the anonymous listener store a value that the waiting lambda
        // can read.
        final String[] reply = new String[1];
        new VolleyApi(RuntimeEnvironment.getApplication(), url, new HashMap(), new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // A success is marked "success", which differs from every error text the tests
                // expect.
                reply[0] = "success";
            }

            @Override
            public void Error(String response) {
                reply[0] = response;
            }
        }).getResponse();
        waitFor(url, () -> reply[0] != null);
        return reply[0];
    }

    private JSONObject user1() throws Exception {
        // The first user in the server's stored users array, read directly from the server state.
        return server.state().getJSONArray("users").getJSONObject(0);
    }

    private static void assertRestarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the old screens are dropped from the task
        // rather than kept under the new splash screen.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
