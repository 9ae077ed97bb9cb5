/*
 * Robolectric tests of the Home screen and the screens it opens. They cover the local number table
 * being filled from the home data, the balances, marquee and slider, WhatsApp enquiry, the game
 * and category tiles, and how result rows show results, masks, play state and countdowns. Server
 * game entries are edited under the server's lock before Home loads them. The row() helper lays a
 * screen out and finds a list row by its game name.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selvelio.kingbooki.activity.GameCategoryActivity;
import com.selvelio.kingbooki.activity.GameListActivity;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.LoginActivity;
import com.selvelio.kingbooki.adapter.GameResultListAdapter;
import com.selvelio.kingbooki.utils.DatabaseNumber;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Set;

/** Home's data, WhatsApp enquiry, game list to category tiles; the result rows' rules. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsDataAndFillsNumbersOnce() throws Exception {
        logIn();
        // The first Home load asks for the numbers, and the local number table then holds 440
        // rows.
        assertEquals("1", server.lastParams("getHomeData").get("getNumber"));
        assertEquals(440, numberRows());

        // This snapshot of live threads lets the slider's timer thread, started by the next Home,
        // be told apart from older ones.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor("home data", () -> shown(home, R.id.rlRoot));
        // A second Home doesn't ask for the numbers again, and the table keeps its 440 rows.
        assertNull(server.lastParams("getHomeData").get("getNumber"));
        assertEquals(440, numberRows());
        waitFor("balance", () -> text(home, R.id.txtWalletBalance).equals("1300.0 Points"));
        assertEquals("9000012345", text(home, R.id.txtWhatsapp));
        // The marquee text is loaded into the WebView as HTML data.
        String marquee = shadowOf((WebView) home.findViewById(R.id.wvText)).getLastLoadDataWithBaseURL().data;
        assertTrue(marquee, marquee.contains("<MARQUEE direction=\"left\">Welcome! Results are declared on time every day.</MARQUEE>"));
        // Three slides, with one dot for each.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vpSlider)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.sliderCountDots)).getChildCount());

        View open = row(home, R.id.rvGameResultList, "All Day");
        assertEquals("(12:00 AM-11:59 PM)", text(open, R.id.txtGameTime));
        assertEquals("128-13-1-3", text(open, R.id.txtNewResult));
        assertTrue(shown(open, R.id.btnPlayGame));
        // A game that is not open shows the closed button.
        assertTrue(shown(row(home, R.id.rvGameResultList, "Closed Market"), R.id.btnClosedGame));

        // Leaving Home for good stops the slider's timer.
        Thread slider = null;
        // A "Timer-" thread that did not exist before the second Home was built is taken as the
        // slider's.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                slider = thread;
            }
        }
        controller.pause().stop().destroy();
        // The join waits up to 5 seconds for the timer thread to end.
        slider.join(5000);
        assertFalse(slider.isAlive());
    }

    @Test
    public void whatsappEnquiryFromRowAndDrawer() {
        HomeActivity home = logIn();
        click(home, R.id.llWhatsapp);
        // Without WhatsApp installed, a toast is shown and no activity is started.
        assertEquals("Whatsapp is not installed. Please install whatsapp", toast());
        assertNull(shadowOf(home).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // The shadow package manager now reports a package named com.whatsapp as installed.
        shadowOf(home.getPackageManager()).installPackage(whatsapp);
        click(home, R.id.llWhatsapp);
        assertConversation(shadowOf(home).getNextStartedActivity());
        drawer(home, R.id.nav_enquiry);
        assertConversation(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void playableGameOpensTilesOfItsCategory() throws Exception {
        synchronized (server) {
            // Evening Gold is made open all day so that its row leads to its tiles.
            JSONObject evening = game(2);
            evening.put("start_time", "00:00:00");
            evening.put("end_time", "23:59:59");
        }
        HomeActivity home = logIn();
        drawer(home, R.id.nav_playgame);
        GameListActivity list = next(home, GameListActivity.class);
        // The list rows are only read after the game list reply has been handled.
        waitForReply("getGameList");
        View allDay = row(list, R.id.rvGameList, "All Day");
        // The game list rows don't show a result.
        assertFalse(shown(allDay, R.id.txtNewResult));
        allDay.findViewById(R.id.rlGame).performClick();
        GameCategoryActivity all = next(list, GameCategoryActivity.class);
        assertEquals("All Day", all.getSupportActionBar().getTitle());
        // All Day shows all nine tiles.
        for (int tile : new int[]{R.id.rlCategoryTeenpatti, R.id.rlCategoryDouble, R.id.rlCategoryOpen, R.id.rlCategoryClose,
                R.id.rlCategoryOpenCloseDoubleTeenpatti, R.id.rlCategorySp, R.id.rlCategoryDp, R.id.rlCategoryTp,
                R.id.rlCategorySpDpTp}) {
            assertTrue(shown(all, tile));
        }

        row(home, R.id.rvGameResultList, "Evening Gold").findViewById(R.id.rlGame).performClick();
        GameCategoryActivity evening = next(home, GameCategoryActivity.class);
        // Evening Gold's category shows six tiles and hides Teenpatti, Open and Close.
        for (int tile : new int[]{R.id.rlCategoryDouble, R.id.rlCategoryOpenCloseDoubleTeenpatti, R.id.rlCategorySp,
                R.id.rlCategoryDp, R.id.rlCategoryTp, R.id.rlCategorySpDpTp}) {
            assertTrue(shown(evening, tile));
        }
        for (int tile : new int[]{R.id.rlCategoryTeenpatti, R.id.rlCategoryOpen, R.id.rlCategoryClose}) {
            assertFalse(shown(evening, tile));
        }
    }

    /** Results by show_result, masks by category, play/closed state, countdown, rows while logged out. */
    @Test
    public void resultRowsShowDigitsMasksAndPlayState() throws Exception {
        // Game times are times of day: a countdown can't run across midnight.
        LocalTime end = LocalTime.now().plusMinutes(2).withSecond(0).withNano(0);
        // Near midnight, two minutes ahead wraps into the early morning, so end is not after now
        // and the test is skipped.
        Assume.assumeTrue("too close to midnight", end.isAfter(LocalTime.now()));
        synchronized (server) {
            // With show_result "134", All Day shows parts 1, 3 and 4 of 128-13-1-3.
            game(0).put("show_result", "134");
            // The copy goes through toString, so editing it leaves game 3 unchanged.
            JSONObject soon = new JSONObject(game(3).toString());
            soon.put("id", "5");
            soon.put("game_id", "105");
            soon.put("game_name", "Soon Closing");
            soon.put("category", "12");
            soon.put("end_time", end.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            server.state().getJSONArray("games").put(soon);
        }
        // This Home is opened without logIn(), so a tap on a playable row leads to LoginActivity.
        HomeActivity home = home();
        assertEquals("128-1-3", text(row(home, R.id.rvGameResultList, "All Day"), R.id.txtNewResult));
        assertEquals("5-8", text(row(home, R.id.rvGameResultList, "Morning Star"), R.id.txtNewResult));
        assertEquals("47", text(row(home, R.id.rvGameResultList, "Evening Gold"), R.id.txtNewResult));
        View closed = row(home, R.id.rvGameResultList, "Closed Market");
        assertEquals("***", text(closed, R.id.txtNewResult));
        assertFalse(shown(closed, R.id.btnPlayGame));
        closed.findViewById(R.id.rlGame).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        View soon = row(home, R.id.rvGameResultList, "Soon Closing");
        assertEquals("***-**", text(soon, R.id.txtNewResult));
        // Running the main looper's pending tasks lets the countdown write its first text.
        shadowOf(Looper.getMainLooper()).idle();
        // With the end about two minutes away, the countdown reads "Game close- " followed by 0 or
        // 1 minutes.
        assertTrue(text(soon, R.id.btnPlayGame), text(soon, R.id.btnPlayGame).matches("Game close- [01]:\\d+"));
        // Rebound to another game, the row drops the countdown that it ran before.
        RecyclerView list = home.findViewById(R.id.rvGameResultList);
        // The adapter's own list is changed in place, so the same row view is rebound to another
        // game.
        ArrayList games = ((GameResultListAdapter) list.getAdapter()).gameResultList;
        int position = list.getChildAdapterPosition(soon);
        // The row now shows All Day, and Soon Closing is kept so it can be put back.
        Object soonGame = games.set(position, games.get(0));
        list.getAdapter().notifyDataSetChanged();
        layOut(home);
        // Two minutes pass the old end time, yet the row still shows its play button, so the
        // earlier countdown no longer acts on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(shown(soon, R.id.btnPlayGame));
        games.set(position, soonGame);
        list.getAdapter().notifyDataSetChanged();
        layOut(home);
        // Rebound to Soon Closing after its end time has passed, the row shows only the closed
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(shown(soon, R.id.btnPlayGame));
        assertTrue(shown(soon, R.id.btnClosedGame));

        row(home, R.id.rvGameResultList, "All Day").findViewById(R.id.rlGame).performClick();
        next(home, LoginActivity.class);
    }

    private JSONObject game(int index) throws Exception {
        return server.state().getJSONArray("games").getJSONObject(index);
    }

    private static int numberRows() {
        // The count is read straight from the number table through a new DatabaseNumber helper,
        // and the cursor and database are then closed.
        SQLiteDatabase db = new DatabaseNumber(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM number", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /** Lays the screen out as a 1080x1920 display would and returns the list row of this game. */
    private static View row(Activity activity, int listId, String gameName) {
        layOut(activity);
        RecyclerView list = activity.findViewById(listId);
        // Only laid-out children are searched, so the game's row has to fit within the 1080x1920
        // layout.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txtGameName).equals(gameName)) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the return below is never reached.
        fail("no row " + gameName);
        return null;
    }

    private static void assertConversation(Intent intent) {
        assertEquals("com.whatsapp.Conversation", intent.getComponent().getClassName());
        // The jid is "91" in front of Home's number 9000012345, followed by the "@s.whatsapp.net"
        // suffix.
        assertEquals("919000012345@s.whatsapp.net", intent.getStringExtra("jid"));
    }
}
