/*
 * Drives the wallet top-up screens under Robolectric against a server whose state the tests read
 * back as JSON, one test for each way points come in: a request by wallet id, a UPI payment, an
 * online payment and a UTR number request. Each test logs in, opens WalletNewActivity or
 * WalletUtrNumberActivity, waits until the pay type list has rows, picks a row by its fixed
 * position, fills the amount and presses the button that row brings up. The server's statements,
 * orders and users lists then show what the app sent. For UPI and online payments the outcome is
 * set on EasyUpiPayment after the server has made the order but before the app starts the payment.
 * That is why newOrder polls the server state on the test thread instead of idling the main
 * looper.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.UpigatewayActivity;
import com.selvelio.kingbooki.activity.WalletNewActivity;
import com.selvelio.kingbooki.activity.WalletUtrNumberActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;
import dev.shreyaspatil.easyupipayment.model.TransactionStatus;

/** Wallet top-up by wallet id, by UPI, online, and by UTR number. */
public class WalletTest extends AppTest {
    // Rows of the seed's wallet pay types, in the server's order.
    private static final int PAYDEER = 0, UPI_GATEWAY = 1, GOOGLE_PAY = 2, PHONE_PE = 3, PAYTM = 4;

    /**
     * A Paytm wallet-id request of 600 leaves a statement holding the typed amount and id. The
     * test then clears the stored request time, which removes the app's own cooldown, so the
     * 30-minute refusal that follows comes from the server's answer.
     */
    @Test
    public void requestByWalletIdThenTheServerCooldown() throws Exception {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_wallet);
        WalletNewActivity wallet = waitForPayTypes(next(home, WalletNewActivity.class));
        assertEquals("1300.0 Points", text(wallet, R.id.txtWalletBalance));
        requestByWalletId(wallet);
        waitForReply("sendAddMoneyRequest");
        assertEquals("Successfully send request", toast());
        // The success toast is followed by a move to Home, and only after that is the server's
        // last statement read.
        next(wallet, HomeActivity.class);
        JSONObject statement = lastStatement();
        assertEquals("600", statement.getString("amount"));
        assertEquals("Paytm Wallet", statement.getString("payment_type"));
        assertEquals("9876543210", statement.getString("walletid"));

        // The stored time lost (a new log-in here): the server still counts its 30 minutes.
        session().updateRequestWalletTime("");
        WalletNewActivity again = openWallet();
        requestByWalletId(again);
        waitFor("cooldown message", () -> "You will request after complete 30 minutes".equals(snackbar(again)));
        // The last statement's id is unchanged, so the refused second request wrote no statement.
        assertEquals(statement.getString("id"), lastStatement().getString("id"));
    }

    /**
     * Covers the 30-minute cooldown kept in the session. A time 31 minutes old hides the
     * remain-time button and clears the stored time. A time 5 minutes old leaves 25 minutes, so
     * the countdown reads "00:25:…" and starts with "00:2". In that case the pay type list gets no
     * adapter.
     */
    @Test
    public void remainTimeShownWithinTheCooldown() {
        HomeActivity home = logIn();
        session().updateRequestWalletTime(minutesAgo(31));
        click(home, R.id.imgWallet);
        WalletNewActivity wallet = waitForPayTypes(next(home, WalletNewActivity.class));
        assertFalse(shown(wallet, R.id.btnRemainTime));
        assertEquals("", session().getUserDetails().get("time_wallet_request"));

        session().updateRequestWalletTime(minutesAgo(5));
        // The screen is built through a controller instead of launch, so that the test can pause,
        // stop and destroy it below.
        ActivityController<WalletNewActivity> controller = Robolectric.buildActivity(WalletNewActivity.class).setup();
        WalletNewActivity waiting = controller.get();
        waitFor("remain time", () -> shown(waiting, R.id.btnRemainTime)
                && text(waiting, R.id.btnRemainTime).startsWith("You will send request after 00:2"));
        assertNull(((RecyclerView) waiting.findViewById(R.id.rvPaymentType)).getAdapter());
        // Left, the screen's countdown stops: the stored time stays for the next visit.
        String stored = session().getUserDetails().get("time_wallet_request");
        controller.pause().stop().destroy();
        // Thirty minutes is the whole cooldown, so a countdown still running after destroy would
        // reach zero in this span and clear the stored time, as in the 31-minute case above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(stored, session().getUserDetails().get("time_wallet_request"));
    }

    /**
     * Checks three pay types. Paytm has a minimum of 500 and limit 0, so 900000 passes the amount
     * check and the wallet id check fails instead. PhonePe has a maximum of 10000. Paydeer's range
     * of 100 to 50000 is reported in a snackbar, not as a field error.
     */
    @Test
    public void amountLimitsOfThePayType() {
        logIn();
        WalletNewActivity wallet = openWallet();
        // A second quick tap on a pay type, before the list is laid out again, changes nothing.
        View paytm = row(wallet, R.id.rvPaymentType, PAYTM).findViewById(R.id.rlPaymentType);
        paytm.performClick();
        paytm.performClick();
        pay(wallet, PAYTM, "400", R.id.btnSendRequest);
        assertEquals("Enter points should be greater than or equals to 500", error(wallet, R.id.etAmount));
        // Limit 0: no upper limit, so the next check is the wallet id's.
        type(wallet, R.id.etAmount, "900000");
        click(wallet, R.id.btnSendRequest);
        assertEquals("Enter 10 digit wallet id", error(wallet, R.id.etWalletId));

        pay(wallet, PHONE_PE, "10001", R.id.btnPayByUpi);
        assertEquals("Enter points should be less than or equals to 10000", error(wallet, R.id.etAmount));

        // 50001 is one above the 50000 bound in the message, and the null params below show the
        // amount never reached getParamsDataPaydeer.
        pay(wallet, PAYDEER, "50001", R.id.btnPayByOnline);
        waitFor("range message", () -> "Enter points between 100 to 50000".equals(snackbar(wallet)));
        assertNull(server.lastParams("getParamsDataPaydeer"));
    }

    /**
     * With no UPI app registered, the PhonePe and Google Pay rows each report their app as
     * missing. Once PhonePe's package is registered, the payment reaches EasyUpiPayment, and with
     * no outcome set it reports a cancel, so the server's wallet stays at 1000.
     */
    @Test
    public void payByUpiNeedsTheUpiApp() throws Exception {
        logIn();
        WalletNewActivity phonePe = openWallet();
        pay(phonePe, PHONE_PE, "200", R.id.btnPayByUpi);
        assertEquals("Phonepe is not installed in your device.", message(phonePe));

        WalletNewActivity googlePay = openWallet();
        pay(googlePay, GOOGLE_PAY, "200", R.id.btnPayByUpi);
        assertEquals("Google pay is not installed in your device.", message(googlePay));

        installUpiApp(PaymentApp.PHONE_PE.getPackageName());
        WalletNewActivity cancelled = openWallet();
        pay(cancelled, PHONE_PE, "200", R.id.btnPayByUpi);
        waitFor("cancelled", () -> "Cancelled by user".equals(snackbar(cancelled)));
        assertEquals(1000, walletOfRavi(), 0.001);
    }

    /**
     * Two UPI payments with different handling. PhonePe (add_type 2) credits 200 at once, taking
     * the wallet from 1000 to 1200 with the reason "Points added by UPI". Google Pay (add_type 1)
     * only records the 300 as a pending request with status "1".
     */
    @Test
    public void paidByUpiAddsPerAddType() throws Exception {
        logIn();
        installUpiApp(PaymentApp.PHONE_PE.getPackageName());
        installUpiApp(PaymentApp.GOOGLE_PAY.getPackageName());

        // add_type 2 (PhonePe): credited at once.
        WalletNewActivity phonePe = openWallet();
        pay(phonePe, PHONE_PE, "200", R.id.btnPayByUpi);
        // newOrder waits for the first upi_requests entry, and its tr goes into the outcome, so
        // the reported transaction refers to this order.
        String tr = newOrder("upi_requests", 1).getString("tr");
        EasyUpiPayment.setOutcomeForTest(new TransactionDetails("T1001", tr, TransactionStatus.SUCCESS));
        waitForReply("addInWalletByUpi");
        assertEquals("Successfully Topup Wallet", toast());
        next(phonePe, HomeActivity.class);
        assertEquals(1200, walletOfRavi(), 0.001);
        assertEquals("Points added by UPI", lastStatement().getString("statement_reason"));

        // add_type 1 (Google Pay): recorded as a pending top-up.
        WalletNewActivity googlePay = openWallet();
        pay(googlePay, GOOGLE_PAY, "300", R.id.btnPayByUpi);
        // This is the second entry, because the PhonePe payment above made the first.
        JSONObject request = newOrder("upi_requests", 2);
        EasyUpiPayment.setOutcomeForTest(new TransactionDetails("T1002", request.getString("tr"), TransactionStatus.SUCCESS));
        waitForReply("updateUpiRequestNew");
        assertEquals("Payment added successfully, Reflection will in your wallet with in 20 mins.", toast());
        next(googlePay, HomeActivity.class);
        assertEquals("1", request.getString("status"));
        assertEquals("Pending", lastStatement().getString("statement_status"));
    }

    @Test
    public void payOnlineByPaydeerAndUpiGateway() throws Exception {
        logIn();
        WalletNewActivity wallet = openWallet();
        pay(wallet, PAYDEER, "500", R.id.btnPayByOnline);
        waitFor("no UPI app", () -> "Any UPI app is not installed in your device.".equals(snackbar(wallet)));

        installUpiApp("com.example.anyupi");
        WalletNewActivity paydeer = openWallet();
        pay(paydeer, PAYDEER, "500", R.id.btnPayByOnline);
        String tr = newOrder("paydeer_orders", 2).getString("tr");
        EasyUpiPayment.setOutcomeForTest(new TransactionDetails("T2001", tr, TransactionStatus.SUCCESS));
        waitForReply("verifyPaymentFromPaydeer");
        assertEquals("Successfully Topup Wallet", toast());
        next(paydeer, HomeActivity.class);
        assertEquals(1500, walletOfRavi(), 0.001);

        WalletNewActivity gateway = openWallet();
        pay(gateway, UPI_GATEWAY, "700", R.id.btnPayByOnline);
        waitForReply("getParamsDataUpigateway");
        UpigatewayActivity page = next(gateway, UpigatewayActivity.class);
        JSONObject order = newOrder("upigateway_orders", 1);
        assertEquals("700", order.getString("amount"));
        assertEquals(order.getString("upigatewayid"), page.getIntent().getStringExtra("upigatewayid"));
        // The link is the server host followed by the order's id. It must equal both the intent
        // extra and the URL the WebView last loaded.
        String link = "https://api-host.example/upigateway/" + order.getString("upigatewayid");
        assertEquals(link, page.getIntent().getStringExtra("qr_link"));
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Checks the UTR form. An empty amount fails first. An 11-digit UTR is refused because 12
     * digits are required, and nothing is sent. A 12-digit UTR is sent, the screen finishes, and
     * the statement's payment_type is "UTR " followed by the number.
     */
    @Test
    public void topUpByUtrNumber() throws Exception {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_wallet_utr);
        WalletUtrNumberActivity utr = next(home, WalletUtrNumberActivity.class);
        click(utr, R.id.btnSendRequest);
        assertEquals("Enter points", error(utr, R.id.etAmount));
        type(utr, R.id.etAmount, "750");
        type(utr, R.id.etUtrNumber, "12345678901");
        click(utr, R.id.btnSendRequest);
        assertEquals("Enter 12 digit UTR No.", error(utr, R.id.etUtrNumber));
        assertNull(server.lastParams("sendUtrRequest"));

        type(utr, R.id.etUtrNumber, "123456789012");
        click(utr, R.id.btnSendRequest);
        waitForReply("sendUtrRequest");
        assertEquals("Request sent successfully.", toast());
        assertTrue(utr.isFinishing());
        next(utr, HomeActivity.class);
        JSONObject statement = lastStatement();
        assertEquals("750", statement.getString("amount"));
        assertEquals("UTR 123456789012", statement.getString("payment_type"));
    }

    /**
     * Launches the wallet screen directly, without going through Home, and returns once its pay
     * types are listed. Callers log in first.
     */
    private static WalletNewActivity openWallet() {
        return waitForPayTypes(launch(WalletNewActivity.class));
    }

    /**
     * The list counts as ready once it has an adapter with at least one row; the fixed row
     * positions above mean nothing before that.
     */
    private static WalletNewActivity waitForPayTypes(WalletNewActivity wallet) {
        RecyclerView list = wallet.findViewById(R.id.rvPaymentType);
        waitFor("pay types", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return wallet;
    }

    /** Taps a row of the pay type list, laid out as on a phone screen. */
    private static void pickPayType(Activity activity, int position) {
        // The click goes to the row's rlPaymentType view, not to the row itself.
        row(activity, R.id.rvPaymentType, position).findViewById(R.id.rlPaymentType).performClick();
    }

    /**
     * The fixed 600 and 9876543210 are the values the first test reads back from the statement.
     */
    private static void requestByWalletId(WalletNewActivity wallet) {
        pickPayType(wallet, PAYTM);
        assertTrue(shown(wallet, R.id.etWalletId));
        type(wallet, R.id.etAmount, "600");
        type(wallet, R.id.etWalletId, "9876543210");
        click(wallet, R.id.btnSendRequest);
    }

    /**
     * Asserting that the button is shown checks that the picked pay type brought it up before the
     * click.
     */
    private static void pay(WalletNewActivity wallet, int payType, String amount, int button) {
        pickPayType(wallet, payType);
        assertTrue(shown(wallet, button));
        type(wallet, R.id.etAmount, amount);
        click(wallet, button);
    }

    /** An installed app whose activity answers ACTION_VIEW upi://pay. */
    private static void installUpiApp(String packageName) throws Exception {
        // Robolectric's package manager knows no other apps, so each UPI app the tests need is
        // added here.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        // Because of IfNotPresent, calling this again for a package already added leaves the
        // activity as it is.
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The filter matches ACTION_VIEW intents with the upi scheme, which is the intent
        // EasyUpiPayment.Builder.build queries.
        filter.addDataScheme("upi");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * The number-th order the server has made for a payment, read before the main looper runs, so that
     * a test can set the payment's outcome before the app gets the reply and starts the payment.
     */
    private JSONObject newOrder(String list, int number) throws Exception {
        // The number is 1-based, so 2 waits for two entries and returns index 1. The test thread
        // sleeps 20 ms between reads for up to 15 seconds and never idles the main looper.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // The read holds server's monitor, so it cannot interleave with a change made under
            // the same lock.
            synchronized (server) {
                JSONArray orders = server.state().getJSONArray(list);
                if (orders.length() >= number) {
                    return orders.getJSONObject(number - 1);
                }
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + list);
            }
            sleep(20);
        }
    }

    /**
     * Reads the wallet of the first entry in the server's users list.
     */
    private double walletOfRavi() throws Exception {
        return server.state().getJSONArray("users").getJSONObject(0).getDouble("wallet");
    }

    /**
     * On an empty statements list, getJSONObject(-1) throws a JSONException.
     */
    private JSONObject lastStatement() throws Exception {
        JSONArray statements = server.state().getJSONArray("statements");
        return statements.getJSONObject(statements.length() - 1);
    }


    /**
     * The time is written in the same dd/MM/yyyy HH:mm:ss form the tests store in the session. The
     * long multiplier keeps the product out of int range: 31 minutes is 1,860,000 ms.
     */
    private static String minutesAgo(int minutes) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }
}
