/*
 * Checks the drawer's record screens against the rows the test server stores. Some tests first add
 * a row to the server state under its lock. open logs in, opens the screen from the drawer and
 * waits until its list has an adapter, and then rows are read by position. In a bid or win row, a
 * nested list has one line per game type, which assertTypes checks by label and colour.
 * assertAmount checks a statement's amount text and the colour the amount shares with its date.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.activity.CommissionActivity;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.MyBiddingsActivity;
import com.selvelio.kingbooki.activity.MyWinsActivity;
import com.selvelio.kingbooki.activity.StatementActivity;

import org.json.JSONObject;
import org.junit.Test;

/** My biddings, My wins, Commissions and Statements from the drawer, as the server holds them. */
public class RecordsListTest extends AppTest {

    @Test
    public void myBiddingsListsTheUsersBidsNewestFirst() throws Exception {
        synchronized (server) {
            // Copying through a JSON string round trip leaves the stored bid untouched; only the
            // fields put below differ in the new row.
            JSONObject byAdmin = new JSONObject(server.state().getJSONArray("biddings").getJSONObject(0).toString());
            // bid_by "1" is shown as "Bid by Admin". The five categories pair up by position with
            // the five numbers and amounts, so category 1 gives the red "Teen Patti" line and
            // category 7 the pink "TP" line.
            byAdmin.put("id", "2").put("bid_by", "1").put("game_category", "1,2,5,6,7")
                    .put("number", "128,13,690,118,000").put("amount", "10,10,10,10,10");
            server.state().getJSONArray("biddings").put(byAdmin);
        }
        MyBiddingsActivity biddings = open(R.id.nav_mybiddings, MyBiddingsActivity.class, R.id.rvMyBiddings);
        assertEquals("1300.0 Points", text(biddings, R.id.txtWalletBalance));
        // The added row, id 2, comes before the stored bid, as newest first.
        View admin = row(biddings, R.id.rvMyBiddings, 0);
        assertEquals("Bid by Admin", text(admin, R.id.txtBidBy));
        assertTypes((RecyclerView) admin.findViewById(R.id.rvBidAmount), "Teen Patti", R.color.red, "Double", R.color.green,
                "SP", R.color.orange, "DP", R.color.yellow, "TP", R.color.pink);

        View own = row(biddings, R.id.rvMyBiddings, 1);
        assertEquals("Morning Star", text(own, R.id.txtGameName));
        // The game time is shown in brackets with a space on each side.
        assertEquals(" (09:00 AM-12:00 PM) ", text(own, R.id.txtGameTime));
        // The date is shown day-month-year and the time in 12-hour form.
        assertEquals("10-01-2025", text(own, R.id.txtBidDate));
        assertEquals("10:15 AM", text(own, R.id.txtBidTime));
        assertEquals("Bid by You", text(own, R.id.txtBidBy));
        assertEquals("50.0 Points", text(own, R.id.txtTotalAmountPaid));
        assertEquals("1300.0 Points", text(own, R.id.txtAvailableBalance));
        RecyclerView amounts = own.findViewById(R.id.rvBidAmount);
        assertTypes(amounts, "Open", R.color.blue, "Close", R.color.purple);
        // The second type line, "Close", bids 30.
        assertEquals("30", text(amounts.getChildAt(1), R.id.txtBid));
    }

    @Test
    public void myWinsListsWinsWithTheirTotal() {
        MyWinsActivity wins = open(R.id.nav_mywins, MyWinsActivity.class, R.id.rvMyWins);
        assertEquals("1300.0 Points", text(wins, R.id.txtWalletBalance));
        View win = row(wins, R.id.rvMyWins, 0);
        assertEquals("Morning Star", text(win, R.id.txtGameName));
        assertEquals("10-01-2025", text(win, R.id.txtBidDate));
        assertEquals("12:20 PM", text(win, R.id.txtBidTime));
        assertEquals("450.0 Points", text(win, R.id.txtTotalAmountWin));
        RecyclerView amounts = win.findViewById(R.id.rvWinAmount);
        assertTypes(amounts, "Open", R.color.blue, "Close", R.color.purple);
        // The first win line, "Open", wins 180.
        assertEquals("180", text(amounts.getChildAt(0), R.id.txtWin));
    }

    @Test
    public void commissionsListThoseEarnedByTheOwnReferralCode() {
        CommissionActivity commissions = open(R.id.nav_mycommissions, CommissionActivity.class, R.id.rvCommission);
        // Commissions are fetched by the user's own referral code, sent as usedreferal.
        assertEquals("RAVI1001", server.lastParams("getCommissionList").get("usedreferal"));
        // The header total has no decimal, while row amounts keep theirs, as in "2.5 Points".
        assertEquals("50 Points", text(commissions, R.id.txtCommission));
        View newest = row(commissions, R.id.rvCommission, 0);
        assertEquals("2.5 Points", text(newest, R.id.txtAmount));
        assertEquals("10-01-2025", text(newest, R.id.txtDate));
        assertEquals("11:05 AM", text(newest, R.id.txtTime));
        assertEquals("06:30 PM", text(row(commissions, R.id.rvCommission, 1), R.id.txtTime));
    }

    @Test
    public void statementsShowReasonDetailSignAndColourByType() throws Exception {
        synchronized (server) {
            // The added statement is the newest one. Its reason is empty, its statement_reason is
            // "Bonus", and its payment_type is the string "null" with no wallet or account number.
            server.state().getJSONArray("statements").put(new JSONObject("{\"id\": \"4\", \"user_id\": \"1\", \"amount\": \"75\","
                    + " \"reason\": \"\", \"statement_status\": \"Success\", \"statement_reason\": \"Bonus\", \"date\": \"2025-01-11 08:00:00\","
                    + " \"type\": \"add\", \"payment_type\": \"null\", \"acc_number\": \"\", \"walletid\": \"\"}"));
        }
        StatementActivity statements = open(R.id.nav_statements, StatementActivity.class, R.id.rvStatement);
        View bonus = row(statements, R.id.rvStatement, 0);
        assertEquals("Bonus", text(bonus, R.id.txtReason));
        // With neither a wallet id nor an account number, the detail line is hidden.
        assertEquals(View.GONE, cell(bonus, R.id.txtOtherDetail).getVisibility());

        View rejected = row(statements, R.id.rvStatement, 1);
        assertEquals("Wallet id not found", text(rejected, R.id.txtReason));
        assertEquals("Wallet Id.: 9000000000", text(rejected, R.id.txtOtherDetail));
        assertEquals("Rejected", text(rejected, R.id.txtStatus));
        // A rejected amount has no sign and is shown in orange.
        assertAmount(rejected, "200", R.color.orange);
        // The date is split into day and month, year, and 12-hour time.
        assertEquals("09 Jan", text(rejected, R.id.txtDate));
        assertEquals("2025", text(rejected, R.id.txtYear));
        assertEquals("04:45 PM", text(rejected, R.id.txtTime));

        View withdrawn = row(statements, R.id.rvStatement, 2);
        assertEquals("Withdraw request (Bank Transfer)", text(withdrawn, R.id.txtReason));
        assertEquals("A/C No.: 123456789012", text(withdrawn, R.id.txtOtherDetail));
        // A withdrawal is shown as "- " in red, and an add request as "+ " in green.
        assertAmount(withdrawn, "- 500", R.color.red);

        View added = row(statements, R.id.rvStatement, 3);
        assertEquals("Add points request (Paytm Wallet)", text(added, R.id.txtReason));
        assertEquals("Wallet Id.: 9876543210", text(added, R.id.txtOtherDetail));
        assertAmount(added, "+ 1000", R.color.green);
    }

    /** Logs in, taps the drawer item and waits until the screen's list has its adapter. */
    private <T extends Activity> T open(int item, Class<T> type, int listId) {
        HomeActivity home = logIn();
        drawer(home, item);
        T screen = next(home, type);
        // The adapter is set only once the screen has handled its data, so a non-null adapter
        // shows the reply is in.
        waitFor("list", () -> ((RecyclerView) screen.findViewById(listId)).getAdapter() != null);
        return screen;
    }

    private static TextView cell(View row, int id) {
        return row.findViewById(id);
    }

    /** The game type label and colour of each row of a bid's or win's amounts, as label, colour pairs. */
    private static void assertTypes(RecyclerView amounts, Object... labelsAndColours) {
        // There must be exactly one laid-out line for each label and colour pair.
        assertEquals(labelsAndColours.length / 2, amounts.getChildCount());
        for (int i = 0; i < amounts.getChildCount(); i++) {
            TextView type = cell(amounts.getChildAt(i), R.id.txtGameType);
            // Labels sit at even indexes and colour resource ids at odd ones; each colour is
            // resolved through the view's context before it is compared with the text colour.
            assertEquals(labelsAndColours[2 * i], type.getText().toString());
            assertEquals(type.getContext().getColor((Integer) labelsAndColours[2 * i + 1]), type.getCurrentTextColor());
        }
    }

    private static void assertAmount(View row, String amount, int colour) {
        TextView view = cell(row, R.id.txtAmount);
        assertEquals(amount, view.getText().toString());
        assertEquals(view.getContext().getColor(colour), view.getCurrentTextColor());
        // The date takes the same colour as the amount.
        assertEquals(view.getContext().getColor(colour), cell(row, R.id.txtDate).getCurrentTextColor());
    }
}
