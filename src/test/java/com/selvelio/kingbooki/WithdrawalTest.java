/*
 * Drives the withdrawal screen under Robolectric against the server state: choosing and adding a
 * bank account, the amount limits and charges, and the 24-hour cooldown. A screen started for a
 * result is launched by hand from the intent its caller recorded, and its result is handed back
 * with receiveResult. This makes the chain from withdrawal to accounts list to add form run and
 * return in order. What was sent is read afterwards from the server's last
 * sendWithdrawlMoneyRequest params and its statements list.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.activity.AddNewAccountActivity;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.MyAccountsListActivity;
import com.selvelio.kingbooki.activity.WithdrawalNewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Withdrawal request, with bank account pick and add. */
public class WithdrawalTest extends AppTest {
    // Rows of the seed's withdraw pay types: Bank Transfer (min 500, limit 25000, 2 % charges), Paytm Wallet (min 200, no limit).
    private static final int BANK = 0, PAYTM = 1;

    /**
     * Adds a new account, which becomes the list's second row, and picks it; the withdrawal screen
     * then shows its number and IFSC. A 1000 bank withdrawal with 2 % charges sends paid_amount
     * 980.0, which is 1000 less 20.
     */
    @Test
    public void withdrawalToABankAccountAddedAndPicked() throws Exception {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_withdrawalamount);
        WithdrawalNewActivity withdrawal = next(home, WithdrawalNewActivity.class);
        waitFor("pay types", () -> rows(withdrawal, R.id.rvPaymentType) == 2);
        assertEquals("123456789012", text(withdrawal, R.id.txtAccountNumber));
        pickPayType(withdrawal, BANK);
        assertTrue(shown(withdrawal, R.id.llInfoBankAccount));

        click(withdrawal, R.id.txtChangeBankAccount);
        // The recorded intent keeps its request code, so the list launched from it can later
        // return its result to the withdrawal screen.
        ShadowActivity.IntentForResult pick = shadowOf(withdrawal).getNextStartedActivityForResult();
        MyAccountsListActivity accounts = launch(MyAccountsListActivity.class, pick.intent);
        waitFor("accounts", () -> rows(accounts, R.id.rvAccounts) == 1);

        click(accounts, R.id.txtAddNewAccount);
        ShadowActivity.IntentForResult add = shadowOf(accounts).getNextStartedActivityForResult();
        AddNewAccountActivity form = launch(AddNewAccountActivity.class, add.intent);
        type(form, R.id.etAccountHolderName, "Ravi K");
        type(form, R.id.etAccountNumber, "555566667777");
        type(form, R.id.etIFSCCode, "HDFC0001111");
        click(form, R.id.btnAddAccount);
        // The form finishes only after it has handled the add, so the result code and intent read
        // below are final.
        waitFor("account added", form::isFinishing);
        // Passing the same intent the list started the form with routes the result to the list's
        // request.
        shadowOf(accounts).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor("the new account listed", () -> rows(accounts, R.id.rvAccounts) == 2);
        View added = row(accounts, R.id.rvAccounts, 1);
        assertEquals("A/C Number : 555566667777", ((TextView) added.findViewById(R.id.txtAccountNumber)).getText().toString());

        added.findViewById(R.id.rlAccount).performClick();
        // Tapping a row finishes the list at once, with no wait for the server.
        assertTrue(accounts.isFinishing());
        shadowOf(withdrawal).receiveResult(pick.intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        assertEquals("555566667777", text(withdrawal, R.id.txtAccountNumber));
        assertEquals("HDFC0001111", text(withdrawal, R.id.txtIFSCCode));

        type(withdrawal, R.id.etAmount, "1000");
        click(withdrawal, R.id.btnSendRequest);
        waitForReply("sendWithdrawlMoneyRequest");
        assertEquals("Successfully send request", toast());
        next(withdrawal, HomeActivity.class);
        Map<String, String> sent = server.lastParams("sendWithdrawlMoneyRequest");
        assertEquals("980.0", sent.get("paid_amount"));
        assertEquals("4", sent.get("accountid"));
        JSONArray statements = server.state().getJSONArray("statements");
        JSONObject statement = statements.getJSONObject(statements.length() - 1);
        assertEquals("Withdraw request", statement.getString("statement_reason"));
        assertEquals("555566667777", statement.getString("acc_number"));
    }

    /**
     * The server's wallet is raised before log-in so the app loads the larger balance. The screen
     * then shows 30300.0, and the most that can be withdrawn is 30300 less 100, which is 30200.
     */
    @Test
    public void amountLimitsAndCharges() throws Exception {
        server.state().getJSONArray("users").getJSONObject(0).put("wallet", 30000);
        logIn();
        WithdrawalNewActivity withdrawal = openWithdrawal();
        assertEquals("30300.0 Points", text(withdrawal, R.id.txtWalletBalance));
        pickPayType(withdrawal, BANK);
        // At most the balance less withdraw_remain_amount (100).
        assertEquals("Enter points should be less than or equals to 30200.0", sendWith(withdrawal, "30250"));
        // 30250 above is over both 30200 and the 25000 limit, yet the balance message came, so the
        // balance is checked before the limit.
        assertEquals("Enter points should be less than or equals to 25000.0", sendWith(withdrawal, "25001"));
        // 499 is one below the bank's minimum of 500.
        assertEquals("Enter points should be greater than or equals to 500.0", sendWith(withdrawal, "499"));

        assertNull(server.lastParams("sendWithdrawlMoneyRequest"));

        // Limit 0: no upper limit. No charges: paid in full.
        requestToWallet(withdrawal, "26000");
        waitForReply("sendWithdrawlMoneyRequest");
        Map<String, String> sent = server.lastParams("sendWithdrawlMoneyRequest");
        assertEquals("26000.0", sent.get("paid_amount"));
        assertEquals("9876543210", sent.get("walletid"));
    }

    /**
     * A time stored 25 hours ago is past the 24-hour cooldown, so the button stays hidden and the
     * stored time is cleared, and a 300 request goes through. Right after that request a new
     * screen shows 23:xx:xx, or 24:00:00 if no second has passed yet.
     */
    @Test
    public void cooldownOfTheWithdrawalRequest() throws Exception {
        logIn();
        session().updateRequestWithdrawTime(hoursAgo(25));
        WithdrawalNewActivity withdrawal = openWithdrawal();
        assertFalse(shown(withdrawal, R.id.btnRemainTime));
        assertEquals("", session().getUserDetails().get("time_withdraw_request"));
        requestToWallet(withdrawal, "300");
        waitForReply("sendWithdrawlMoneyRequest");
        assertEquals("Successfully send request", toast());

        // Within the 24 hours stored in the session: the remain time instead of the pay types.
        ActivityController<WithdrawalNewActivity> controller = Robolectric.buildActivity(WithdrawalNewActivity.class).setup();
        WithdrawalNewActivity waiting = controller.get();
        waitFor("remain time", () -> shown(waiting, R.id.btnRemainTime)
                && text(waiting, R.id.btnRemainTime).matches("You will send request after (23:\\d\\d:\\d\\d|24:00:00)"));
        assertNull(((RecyclerView) waiting.findViewById(R.id.rvPaymentType)).getAdapter());
        // Left, the screen's countdown stops: the stored time stays for the next visit.
        String stored = session().getUserDetails().get("time_withdraw_request");
        controller.pause().stop().destroy();
        // Twenty-five hours is longer than the whole cooldown, so a countdown still running would
        // have ended within this span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        assertEquals(stored, session().getUserDetails().get("time_withdraw_request"));

        // The stored time lost (a new log-in on this device): the server still counts its 24 hours.
        session().updateRequestWithdrawTime("");
        WithdrawalNewActivity again = openWithdrawal();
        requestToWallet(again, "300");
        waitFor("cooldown message", () -> "You will request after complete 24 hours".equals(snackbar(again)));
        assertEquals(4, server.state().getJSONArray("statements").length());
    }

    /**
     * Ready means exactly two rows, the seed's two withdraw pay types.
     */
    private WithdrawalNewActivity openWithdrawal() {
        WithdrawalNewActivity withdrawal = launch(WithdrawalNewActivity.class);
        waitFor("pay types", () -> rows(withdrawal, R.id.rvPaymentType) == 2);
        return withdrawal;
    }

    /**
     * Picking the Paytm row must bring up the wallet id field before the amount and id are typed.
     */
    private static void requestToWallet(WithdrawalNewActivity withdrawal, String amount) {
        pickPayType(withdrawal, PAYTM);
        assertTrue(shown(withdrawal, R.id.etWalletId));
        type(withdrawal, R.id.etAmount, amount);
        type(withdrawal, R.id.etWalletId, "9876543210");
        click(withdrawal, R.id.btnSendRequest);
    }

    /**
     * Returns the amount field's error after the send, so each limit case fits on one line.
     */
    private static String sendWith(WithdrawalNewActivity withdrawal, String amount) {
        type(withdrawal, R.id.etAmount, amount);
        click(withdrawal, R.id.btnSendRequest);
        return error(withdrawal, R.id.etAmount);
    }

    private static void pickPayType(WithdrawalNewActivity withdrawal, int position) {
        row(withdrawal, R.id.rvPaymentType, position).findViewById(R.id.rlPaymentType).performClick();
    }

    /**
     * Returns -1 with no adapter, which differs from 0 for an empty list, so a wait for a count
     * cannot pass before the list is set up.
     */
    private static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }


    /**
     * The long multiplier keeps hours in milliseconds out of int range: 25 hours is 90,000,000 ms.
     */
    private static String hoursAgo(int hours) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }
}
