/*
 * Robolectric tests that log in, open the category tiles of the first game on Home and fill the
 * bid screens, either with typed rows or with SP/DP/TP number groups. After each save they read
 * the fake server's JSON state (its users, games and biddings arrays) to check what was stored and
 * how the user's win, wallet and commission changed. The helpers chain together: open() calls
 * tiles() and then balancesLoaded(), and check() calls enter() twice before saving. Every edit to
 * the server state in these tests is made inside synchronized (server).
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.activity.GameCategoryActivity;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.MyBiddingsActivity;
import com.selvelio.kingbooki.activity.WriteAmountNewNewActivity;
import com.selvelio.kingbooki.activity.WriteAmountNewSDTActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Bids on rows and on SP/DP/TP number groups; their checks, funding and the server's refusals. */
public class BiddingTest extends AppTest {

    @Test
    public void bidOnMixedRowsIsStoredPaidFromWinThenWalletAndListed() throws Exception {
        HomeActivity home = logIn();
        WriteAmountNewNewActivity bid = open(home, R.id.rlCategoryOpenCloseDoubleTeenpatti, WriteAmountNewNewActivity.class);
        assertEquals("Open/Close/Double/Teenpatti", text(bid, R.id.txtCategory));
        // 1300 is the sum of the starting win, wallet and commission, 250 + 1000 + 50, which the
        // 0/950/50 after a 300 bid bears out.
        assertEquals("1300.0 Points", text(bid, R.id.txtWalletBalance));
        enter(bid, 0, "5", "100");
        enter(bid, 1, "13", "100");
        enter(bid, 2, "128", "100");
        // Three rows of 100 points each make the 300 total.
        assertEquals("300.0 Points", text(bid, R.id.txtTotalAmount));

        click(bid, R.id.btnSave);
        assertEquals("Successfully Saved Bidding.", message(bid));
        // One category is stored per row, in row order: the one-, two- and three-digit numbers
        // become 3, 2 and 1.
        assertEquals("3,2,1", lastBid().getString("game_category"));
        // The 300 takes all 250 of win and then 50 of wallet, so 250/1000/50 becomes 0/950/50.
        assertEquals("0/950/50", balances());
        assertEquals("0.0 Points", text(bid, R.id.txtWinAmount));
        // The screen shows the new total, 950 + 50, without another refresh.
        assertEquals("1000.0 Points", text(bid, R.id.txtWalletBalance));
        // A saved row's typed number is cleared, unlike the Open tile's preset numbers.
        assertEquals("", text(row(bid, R.id.rvNumberAmount, 2), R.id.etNumber));

        drawer(home, R.id.nav_mybiddings);
        MyBiddingsActivity biddings = next(home, MyBiddingsActivity.class);
        // A RecyclerView with no adapter has no children, so row() could not read anything before
        // this point.
        waitFor("biddings", () -> ((RecyclerView) biddings.findViewById(R.id.rvMyBiddings)).getAdapter() != null);
        View card = row(biddings, R.id.rvMyBiddings, 0);
        assertEquals("All Day", text(card, R.id.txtGameName));
        assertEquals("300.0 Points", text(card, R.id.txtTotalAmountPaid));
        // Each card holds its own nested list of bids, and child 2 is the third row entered, the
        // three-digit 128.
        View last = ((RecyclerView) card.findViewById(R.id.rvBidAmount)).getChildAt(2);
        assertEquals("Teen Patti", text(last, R.id.txtGameType));
        assertEquals("128", text(last, R.id.txtNumber));
    }

    @Test
    public void bidOnNumberGroupIsSavedAndClosesTheScreen() throws Exception {
        HomeActivity home = logIn();
        WriteAmountNewSDTActivity sdt = open(home, R.id.rlCategorySpDpTp, WriteAmountNewSDTActivity.class);
        assertTrue(shown(sdt, R.id.llSP) && shown(sdt, R.id.llDP) && shown(sdt, R.id.llTP));
        type(sdt, R.id.etNumberGroup, "5");
        type(sdt, R.id.etAmount, "10");
        click(sdt, R.id.cbSP);
        // With SP checked, group 5 gives 12 numbers, so the total is 12 × 10 = 120.
        assertEquals(12, count(sdt));
        assertEquals("120.0 Points", text(sdt, R.id.txtTotalAmount));
        // DatabaseNumber orders a group by its TEXT ids: "116" comes before "21".
        assertEquals("690", text(row(sdt, R.id.rvNumberAmount, 0), R.id.txtNumber));
        assertEquals("140", text(row(sdt, R.id.rvNumberAmount, 2), R.id.txtNumber));

        click(sdt, R.id.btnSave);
        // On success this screen finishes, so the message is read from a toast instead of from the
        // screen.
        waitFor("saved", sdt::isFinishing);
        assertEquals("Successfully Saved Bidding.", toast());
        // Each of the 12 numbers is stored as its own entry with category 5, in the same order as
        // the rows.
        assertEquals("5,5,5,5,5,5,5,5,5,5,5,5", lastBid().getString("game_category"));
        assertEquals("690,780,140,159,168,230,249,258,267,348,357,456", lastBid().getString("number"));
        // The whole 120 comes out of win (250 − 120 = 130), and wallet is untouched.
        assertEquals("130/1000/50", balances());
    }

    /** Category 0: the number's length picks Open/Close, Double or Teenpatti, each allowed by the game's category. */
    @Test
    public void mixedRowsNeedNumberPointsATeenpattiNumberAndTheGamesCategory() throws Exception {
        HomeActivity home = logIn();
        WriteAmountNewNewActivity bid = open(home, R.id.rlCategoryOpenCloseDoubleTeenpatti, WriteAmountNewNewActivity.class);
        // Saving with nothing filled in is refused before any row check runs.
        click(bid, R.id.btnSave);
        assertEquals("Please add atleast one bid", message(bid));
        // check() returns only the first message shown, so each line tests a single bad field.
        assertEquals("Please Enter Number", check(bid, "", "10", "13", "10"));
        assertEquals("Please Enter Points", check(bid, "5", "", "13", "10"));
        // In the mixed tile a four-digit number fails the Teenpatti rule, not a length rule.
        assertEquals("Please Enter Correct Teenpatti Number", check(bid, "128", "10", "1234", "10"));
        // A three-digit number can still be refused, as "001" is here.
        assertEquals("Please Enter Correct Teenpatti Number", check(bid, "128", "10", "001", "10"));
        // No refused save reached the server: it has no saveBidding parameters at all.
        assertNull(server.lastParams("saveBidding"));

        // After the game's category changes to "4", the two- and three-digit rows are refused.
        // Only a one-digit row can then be saved, and it is stored as category 4.
        category("4");
        bid = open(home(), R.id.rlCategoryOpenCloseDoubleTeenpatti, WriteAmountNewNewActivity.class);
        assertEquals("Double is not available for this game.", check(bid, "5", "10", "13", "10"));
        assertEquals("Teenpatti is not available for this game.", check(bid, "5", "10", "128", "10"));
        // Emptying row 1 leaves only the one-digit row 0 to be saved.
        enter(bid, 1, "", "");
        click(bid, R.id.btnSave);
        assertEquals("Successfully Saved Bidding.", message(bid));
        assertEquals("4", lastBid().getString("game_category"));

        category("2");
        bid = open(home(), R.id.rlCategoryOpenCloseDoubleTeenpatti, WriteAmountNewNewActivity.class);
        // With category "2", a one-digit row is refused instead.
        assertEquals("Open/Close is not available for this game.", check(bid, "13", "10", "5", "10"));
    }

    /** The Teenpatti, Double and Open tiles each hold their own number rule. */
    @Test
    public void singleCategoryRowsFollowTheirNumberRules() throws Exception {
        HomeActivity home = logIn();
        GameCategoryActivity tiles = tiles(home);
        click(tiles, R.id.rlCategoryTeenpatti);
        WriteAmountNewNewActivity teenpatti = balancesLoaded(next(tiles, WriteAmountNewNewActivity.class));
        assertEquals("Teenpatti", text(teenpatti, R.id.txtCategory));
        // The two-digit "12" in row 1 fails the three-digit rule, even though row 0 is valid.
        assertEquals("Please Enter 3 Digit Number(From 000 To 999)", check(teenpatti, "128", "10", "12", "10"));
        assertEquals("Please Enter Correct Teenpatti Number", check(teenpatti, "128", "10", "001", "10"));
        // "000" is accepted as a number, so the check moves on to the empty points.
        assertEquals("Please Enter Points", check(teenpatti, "128", "10", "000", ""));

        click(tiles, R.id.rlCategoryDouble);
        WriteAmountNewNewActivity dbl = balancesLoaded(next(tiles, WriteAmountNewNewActivity.class));
        enter(dbl, 0, "123", "10");
        // Typing "123" into a Double row keeps only "12", so the field takes at most two
        // characters.
        assertEquals("12", text(row(dbl, R.id.rvNumberAmount, 0), R.id.etNumber));
        assertEquals("Please Enter 2 Digit Number(From 00 To 99)", check(dbl, "12", "10", "5", "10"));
        assertNull(server.lastParams("saveBidding"));

        click(tiles, R.id.rlCategoryOpen);
        WriteAmountNewNewActivity open = balancesLoaded(next(tiles, WriteAmountNewNewActivity.class));
        // The Open tile presets ten rows. Row 7 holds "7" and is not focusable, so its number
        // can't be typed over.
        assertEquals(10, count(open));
        TextView number = row(open, R.id.rvNumberAmount, 7).findViewById(R.id.etNumber);
        assertEquals("7", number.getText().toString());
        assertFalse(number.isFocusable());
        // A null number keeps the preset "7".
        enter(open, 7, null, "40");
        click(open, R.id.btnSave);
        assertEquals("Successfully Saved Bidding.", message(open));
        // The Open bid is stored as category 3, number 7, amount 40.
        assertEquals("3/7/40", lastBid().getString("game_category") + "/" + lastBid().getString("number") + "/"
                + lastBid().getString("amount"));
        // After a save the preset number stays in its row.
        assertEquals("7", text(row(open, R.id.rvNumberAmount, 7), R.id.etNumber));
    }

    /** Win first, then wallet, then commission; each row: win, wallet, commission, bid, then the balances after it. */
    @Test
    public void bidsArePaidFromWinThenWalletThenCommission() throws Exception {
        HomeActivity home = logIn();
        WriteAmountNewNewActivity bid = open(home, R.id.rlCategoryOpen, WriteAmountNewNewActivity.class);
        // Columns: starting win, wallet and commission, the bid, then the expected win, wallet and
        // commission. A −1 in column 4 means the bid must be refused. Example: 250/1000/50 with a
        // bid of 1280 uses all 250 of win and all 1000 of wallet, and the last 30 comes from
        // commission, leaving 20. A bid of 1301 is one over the 1300 total.
        int[][] cases = {
                {250, 1000, 50, 100, 150, 1000, 50},
                {250, 1000, 50, 300, 0, 950, 50},
                {250, 1000, 50, 1280, 0, 0, 20},
                {250, 0, 50, 280, 0, 0, 20},
                {0, 1000, 50, 300, 0, 700, 50},
                {0, 100, 50, 130, 0, 0, 20},
                {0, 0, 50, 30, 0, 0, 20},
                {250, 1000, 50, 1301, -1},
                {250, 0, 50, 301, -1},
                {0, 100, 50, 151, -1},
                {0, 0, 50, 51, -1},
        };
        for (int[] c : cases) {
            synchronized (server) {
                user().put("win_amount", c[0]).put("wallet", c[1]).put("commission", c[2]);
            }
            // Refresh makes the screen reload the balances just written to the server, so its own
            // check uses them.
            click(bid, R.id.txtRefresh);
            // The screen shows the sum as a double, for example 250 + 1000 + 50 as "1300.0
            // Points".
            String total = (double) (c[0] + c[1] + c[2]) + " Points";
            waitFor("balances", () -> text(bid, R.id.txtWalletBalance).equals(total));
            enter(bid, 0, null, String.valueOf(c[3]));
            String what = c[0] + "/" + c[1] + "/" + c[2] + " bid " + c[3];
            if (c[4] < 0) {
                // When no request goes out, lastParams still returns this same map, which
                // assertSame checks below.
                Map<String, String> before = server.lastParams("saveBidding");
                click(bid, R.id.btnSave);
                assertEquals(what, "Your wallet points is less.", message(bid));
                assertSame(what, before, server.lastParams("saveBidding"));
            } else {
                click(bid, R.id.btnSave);
                assertEquals(what, "Successfully Saved Bidding.", message(bid));
                assertEquals(what, c[4] + "/" + c[5] + "/" + c[6], balances());
            }
        }
    }

    /** The server answers -4 when the balances sent no longer cover the bid, and -1 after the game's end time. */
    @Test
    public void serverRefusesBidsItsBalancesOrTheGameTimeDoNotAllow() throws Exception {
        HomeActivity home = logIn();
        WriteAmountNewNewActivity bid = open(home, R.id.rlCategoryOpen, WriteAmountNewNewActivity.class);
        synchronized (server) {
            // Win drops to 20 after the screen has loaded 250, so the screen's own check passes
            // and the refusal comes from the server.
            user().put("win_amount", 20);
        }
        enter(bid, 0, null, "100");
        click(bid, R.id.btnSave);
        assertEquals("Insufficient points in your wallet.", message(bid));
        // The server's balances are left as they were.
        assertEquals("20/1000/50", balances());
        // The entered bid stays on the screen after the refusal.
        assertEquals("100.0 Points", text(bid, R.id.txtTotalAmount));
        // The refused bid leaves the screen and the session with the server's balances.
        waitFor("balances", () -> text(bid, R.id.txtWalletBalance).equals("1070.0 Points"));
        // 1070 is 20 + 1000 + 50. The session's win is updated to the server's value as well.
        assertEquals("20.0", session().getUserDetails().get("win"));

        // The same for a number group.
        WriteAmountNewSDTActivity sdt = open(home, R.id.rlCategorySpDpTp, WriteAmountNewSDTActivity.class);
        synchronized (server) {
            // Win drops again, from 20 to 0, after this screen has loaded its balances.
            user().put("win_amount", 0);
        }
        type(sdt, R.id.etNumberGroup, "5");
        type(sdt, R.id.etAmount, "10");
        click(sdt, R.id.cbSP);
        click(sdt, R.id.btnSave);
        assertEquals("Insufficient points in your wallet.", message(sdt));
        // 1050 is 0 + 1000 + 50.
        waitFor("balances", () -> text(sdt, R.id.txtWalletBalance).equals("1050.0 Points"));
        assertEquals("0.0", session().getUserDetails().get("win"));

        // Closed Market's tiles, as a list loaded while it was open would open them.
        GameCategoryActivity tiles = launch(GameCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GameCategoryActivity.class).putExtra("gameid", "104").putExtra("gamename", "Closed Market")
                .putExtra("starttime", "12:00 AM").putExtra("endtime", "12:00 AM").putExtra("category", "1"));
        click(tiles, R.id.rlCategoryTeenpatti);
        WriteAmountNewNewActivity late = balancesLoaded(next(tiles, WriteAmountNewNewActivity.class));
        enter(late, 0, "128", "10");
        click(late, R.id.btnSave);
        // The game's end time has passed, so the server answers with "Time Over!".
        assertEquals("Time Over!", message(late));
        assertEquals(1, server.state().getJSONArray("biddings").length());
        // The late bid leaves the server's balances unchanged, and the screen reloads them as
        // 1050.
        assertEquals("0/1000/50", balances());
        waitFor("balances", () -> text(late, R.id.txtWalletBalance).equals("1050.0 Points"));
    }

    /** SP, DP and TP rows of one group: appended when checked, rebuilt when unchecked or changed, removable. */
    @Test
    public void numberGroupRowsFollowTheBoxesGroupAndAmount() {
        HomeActivity home = logIn();
        GameCategoryActivity tiles = tiles(home);
        click(tiles, R.id.rlCategoryDp);
        WriteAmountNewSDTActivity dp = balancesLoaded(next(tiles, WriteAmountNewSDTActivity.class));
        // The DP tile shows only the DP box.
        assertTrue(shown(dp, R.id.llDP));
        assertFalse(shown(dp, R.id.llSP) || shown(dp, R.id.llTP));

        click(tiles, R.id.rlCategorySpDpTp);
        WriteAmountNewSDTActivity sdt = balancesLoaded(next(tiles, WriteAmountNewSDTActivity.class));
        type(sdt, R.id.etAmount, "10");
        click(sdt, R.id.cbSP);
        // Checking SP before any group is entered gives no rows.
        assertEquals(0, count(sdt));
        type(sdt, R.id.etNumberGroup, "0");
        assertEquals(12, count(sdt));
        click(sdt, R.id.cbDP);
        // DP for group 0 adds 9 rows to SP's 12.
        assertEquals(21, count(sdt));
        click(sdt, R.id.cbTP);
        // TP adds one more row, so 22 rows at 10 points each give 220.
        assertEquals(22, count(sdt));
        assertEquals("220.0 Points", text(sdt, R.id.txtTotalAmount));
        click(sdt, R.id.cbSP);
        // Unchecking SP rebuilds the list from DP and TP alone: 9 + 1 = 10 rows, with 118 first.
        assertEquals(10, count(sdt));
        assertEquals("118", text(row(sdt, R.id.rvNumberAmount, 0), R.id.txtNumber));
        type(sdt, R.id.etAmount, "20");
        // Changing the amount reprices every row: 10 × 20 = 200.
        assertEquals("200.0 Points", text(sdt, R.id.txtTotalAmount));
        // A second quick tap, before the list is laid out again, removes nothing more.
        View remove = row(sdt, R.id.rvNumberAmount, 0).findViewById(R.id.imgRemove);
        remove.performClick();
        remove.performClick();
        // The one removal leaves 9 rows, 9 × 20 = 180, and 226 moves to the top.
        assertEquals(9, count(sdt));
        assertEquals("180.0 Points", text(sdt, R.id.txtTotalAmount));
        assertEquals("226", text(row(sdt, R.id.rvNumberAmount, 0), R.id.txtNumber));
        type(sdt, R.id.etAmount, "0");
        // An amount of 0 drops every row.
        assertEquals(0, count(sdt));
        assertEquals("0.0 Points", text(sdt, R.id.txtTotalAmount));
        click(sdt, R.id.btnSave);
        assertEquals("Please add atleast one bid", message(sdt));
        assertNull(server.lastParams("saveBidding"));
    }

    /** Taps All Day's row on this Home and returns the category tiles it opens. */
    private static GameCategoryActivity tiles(HomeActivity home) {
        // All Day is row 0 of Home's result list.
        row(home, R.id.rvGameResultList, 0).findViewById(R.id.rlGame).performClick();
        return next(home, GameCategoryActivity.class);
    }

    /** Opens the bid screen behind this tile of All Day and waits for its balances. */
    private static <T extends Activity> T open(HomeActivity home, int tile, Class<T> type) {
        GameCategoryActivity tiles = tiles(home);
        click(tiles, tile);
        return balancesLoaded(next(tiles, type));
    }

    private static <T extends Activity> T balancesLoaded(T bid) {
        // Before the balances load, the screen shows "0 Points" with no ".0". A loaded total of
        // zero reads "0.0 Points", so even that case ends the wait.
        waitFor("balances", () -> !text(bid, R.id.txtWalletBalance).equals("0 Points"));
        return bid;
    }

    /** Fills rows 0 and 1, saves, and returns the message shown. */
    private static String check(Activity bid, String number0, String points0, String number1, String points1) {
        enter(bid, 0, number0, points0);
        enter(bid, 1, number1, points1);
        click(bid, R.id.btnSave);
        return message(bid);
    }

    /** Types into a row; a null number leaves the row's preset one. */
    private static void enter(Activity bid, int position, String number, String points) {
        View row = row(bid, R.id.rvNumberAmount, position);
        // Open tile rows hold their number already, so the number is only typed when one is given.
        if (number != null) {
            ((TextView) row.findViewById(R.id.etNumber)).setText(number);
        }
        ((TextView) row.findViewById(R.id.etAmount)).setText(points);
    }

    private static int count(Activity activity) {
        // This counts the adapter's items rather than laid-out children, so rows scrolled off
        // screen are counted too.
        return ((RecyclerView) activity.findViewById(R.id.rvNumberAmount)).getAdapter().getItemCount();
    }

    private JSONObject user() throws Exception {
        // The first entry of the server's users array, which balances() reads and the tests edit.
        return server.state().getJSONArray("users").getJSONObject(0);
    }

    /** Sets All Day's category digits on the server. */
    private void category(String digits) throws Exception {
        synchronized (server) {
            server.state().getJSONArray("games").getJSONObject(0).put("category", digits);
        }
    }

    private JSONObject lastBid() throws Exception {
        JSONArray biddings = server.state().getJSONArray("biddings");
        // The last entry of the biddings array, the one the latest save added.
        return biddings.getJSONObject(biddings.length() - 1);
    }

    /** The first user's win/wallet/commission on the server. */
    private String balances() throws Exception {
        return user().getInt("win_amount") + "/" + user().getInt("wallet") + "/" + user().getInt("commission");
    }
}
