/*
 * Drives the account screens reached from Home's drawer after a login through LoginActivity
 * against the test server. Each test logs in as the seed's first user with AppTest.logIn, then
 * opens its screen with drawer and next. It checks the UI, and where a request is made, the
 * session and what the server received or holds. Server-side effects are read back through
 * server.lastParams and server.state.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvelio.kingbooki.activity.ChangePasswordActivity;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.MyProfileActivity;
import com.selvelio.kingbooki.activity.ReferAndEarnActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Profile, change password, refer and earn, each from the drawer. */
public class AccountScreensTest extends AppTest {

    @Test
    public void profileShowsTheSessionAndUpdatesNameAndEmail() throws Exception {
        // logIn returns Home only after the wallet balance shows, so the session is filled before
        // the profile reads it.
        HomeActivity home = logIn();
        drawer(home, R.id.nav_myprofile);
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        assertEquals("1", text(profile, R.id.etUserid));
        assertEquals("Ravi Kumar", text(profile, R.id.etFullName));
        assertEquals("9876543210", text(profile, R.id.etMobileNo));
        assertEquals("ravi@example.com", text(profile, R.id.etEmail));
        assertEquals("RAVI1001", text(profile, R.id.etReferralCode));

        // An address without a domain fails the local check. A null lastParams shows that no
        // editProfile request was sent.
        type(profile, R.id.etEmail, "ravi@");
        click(profile, R.id.btnUpdate);
        assertEquals("Enter Valid Email ID", error(profile, R.id.etEmail));
        assertNull(server.lastParams("editProfile"));

        type(profile, R.id.etFullName, "Ravi K");
        type(profile, R.id.etEmail, "ravi.k@example.com");
        click(profile, R.id.btnUpdate);
        // Returns once the server has an editProfile request and the main looper has run a little
        // longer, so the snackbar and session update have landed.
        waitForReply("editProfile");
        assertEquals("Successfully Updated Profile.", snackbar(profile));
        assertEquals("Ravi K", session().getUserDetails().get("name"));
        assertEquals("ravi.k@example.com", session().getUserDetails().get("email"));
        // The first user in the server state is the logged-in one, so the change is checked on the
        // server as well as in the session.
        JSONObject user = server.state().getJSONArray("users").getJSONObject(0);
        assertEquals("Ravi K", user.getString("name"));
        assertEquals("ravi.k@example.com", user.getString("email"));
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndChangesItOnTheServer() {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_changepassword);
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);

        // With an empty form the current password is checked first. The new password is checked
        // once the current one is filled.
        click(change, R.id.btnUpdate);
        assertEquals("Enter Current Password", error(change, R.id.etCurrentPassword));
        type(change, R.id.etCurrentPassword, "ravi1234");
        click(change, R.id.btnUpdate);
        assertEquals("Enter New Password", error(change, R.id.etNewPassword));
        assertNull(server.lastParams("editProfile"));

        // A wrong current password still reaches the server, and its rejection comes back as a
        // snackbar.
        type(change, R.id.etCurrentPassword, "wrong999");
        type(change, R.id.etNewPassword, "newpass77");
        click(change, R.id.btnUpdate);
        waitForReply("editProfile");
        assertEquals("Wrong Current Password.", message(change));

        type(change, R.id.etCurrentPassword, "ravi1234");
        click(change, R.id.btnUpdate);
        // waitFor is used here instead of waitForReply, because lastParams for editProfile already
        // holds the earlier call and waitForReply would return at once.
        waitFor("password changed", () -> "Successfully Changed Password.".equals(snackbar(change)));
        // The new password logs in (logIn waits until LoginActivity accepts it).
        logIn("9876543210", "newpass77");
        // logIn opens a fresh Home, and id "1" confirms it is the same user.
        assertEquals("1", session().getUserDetails().get("id"));
    }

    @Test
    public void referAndEarnShowsAndSharesTheOwnCode() {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_share);
        ReferAndEarnActivity refer = next(home, ReferAndEarnActivity.class);
        assertEquals("RAVI1001", text(refer, R.id.txtReferralCode));

        click(refer, R.id.btnShare);
        // The share click starts the chooser, not the send intent itself.
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Use my referral code RAVI1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

}
