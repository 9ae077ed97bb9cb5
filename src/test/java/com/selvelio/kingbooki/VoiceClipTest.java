/*
 * Runs the speaker icon on five screens through a failed download, a removed download, a
 * successful download, playback, pause, and leaving and coming back. Each screen is built with its
 * own ActivityController from the intent the drawer started, so the test can pause, stop, restart
 * and destroy it. The test sets each download's status itself, and for a success it copies the
 * clip to the request's destination with download. The removed field tracks removed requests so
 * that last finds the newest one.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.selvelio.kingbooki.activity.GameListActivity;
import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.MyBiddingsActivity;
import com.selvelio.kingbooki.activity.MyProfileActivity;
import com.selvelio.kingbooki.activity.WalletNewActivity;
import com.selvelio.kingbooki.activity.WithdrawalNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The speaker icon of the five screens that play the server's voice clip. */
public class VoiceClipTest extends AppTest {
    /**
     * Downloads removed so far in this test, kept across the loop's screens. For the first screen,
     * a failed tap gives id 0, the next tap gives id 1 and removes it (2 + 0 - 1), and the third
     * tap gives id 2, found as 1 + 1 + 0... found as count 2 + removed 1 - 1.
     */
    private int removed;

    @Test
    public void speakerDownloadsTheClipFromItsHostAndPlaysIt() throws Exception {
        // Robolectric's MediaPlayer plays any source it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        HomeActivity home = logIn();
        // Each row holds a drawer item, the screen's class, the server call that brings the clip
        // URL, and that URL; the hosts differ, so each screen must download from the host its
        // reply names.
        Object[][] screens = {
                {R.id.nav_playgame, GameListActivity.class, "getGameList", "https://app-backend.example/uploads/voice/gamelist.wav"},
                {R.id.nav_mybiddings, MyBiddingsActivity.class, "getBiddingList", "https://bidsapp.example/uploads/voice/biddings.wav"},
                {R.id.nav_myprofile, MyProfileActivity.class, "getProfileInfo", "https://api-host.example/uploads/voice/profile.wav"},
                {R.id.nav_wallet, WalletNewActivity.class, "getWalletPayType", "https://api-host.example/uploads/voice/wallet.wav"},
                {R.id.nav_withdrawalamount, WithdrawalNewActivity.class, "getWithdrawPayType", "https://appserver.example/uploads/voice/withdraw.wav"},
        };
        for (Object[] screen : screens) {
            String name = ((Class<?>) screen[1]).getSimpleName();
            drawer(home, (Integer) screen[0]);
            // The intent is taken here rather than through next, so the test can build the screen
            // with its own controller.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(name, ((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(((Class<?>) screen[1]).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            // The clip URL arrives in this reply, so no tap is made before it.
            waitForReply((String) screen[2]);
            ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

            // A failed download puts the speaker back.
            click(activity, R.id.imgVoice);
            // The speaker is hidden while the download runs.
            assertFalse(name, shown(activity, R.id.imgVoice));
            DownloadManager.Request failed = last(downloads);
            assertEquals(name, Uri.parse((String) screen[3]), shadowOf(failed).getUri());
            shadowOf(failed).setStatus(DownloadManager.STATUS_FAILED);
            waitFor(name + " speaker after a failed download",
                    () -> shown(activity, R.id.imgVoice) && !shown(activity, R.id.pbVoice));

            // So does a download that the system removed.
            click(activity, R.id.imgVoice);
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloads.getRequestCount() + removed - 1);
            removed++;
            waitFor(name + " speaker after a removed download",
                    () -> shown(activity, R.id.imgVoice) && !shown(activity, R.id.pbVoice));

            // A tap downloads again; once done, the clip plays, and the next tap pauses it.
            click(activity, R.id.imgVoice);
            DownloadManager.Request request = last(downloads);
            assertEquals(name, Uri.parse((String) screen[3]), shadowOf(request).getUri());
            download(request);
            // ic_audio_off shows while the clip plays, and the next tap's pause puts ic_audio
            // back.
            waitFor(name + " playing", () -> icon(activity) == R.drawable.ic_audio_off);
            assertFalse(name, shown(activity, R.id.pbVoice));
            click(activity, R.id.imgVoice);
            assertEquals(name, R.drawable.ic_audio, icon(activity));

            // Leaving the screen frees the player; back on it, a tap plays the stored clip again.
            int count = downloads.getRequestCount();
            controller.pause().stop().restart().resume();
            click(activity, R.id.imgVoice);
            assertEquals(name, R.drawable.ic_audio_off, icon(activity));
            assertEquals(name, count, downloads.getRequestCount());
            // Each screen is destroyed before the next one is opened.
            controller.pause().stop().destroy();
        }
    }

    /** With no voice clip from the server, a tap puts the speaker straight back. */
    @Test
    public void speakerWithNoClipComesBack() throws Exception {
        synchronized (server) {
            // An empty profile entry means the server gives that screen no clip.
            server.state().getJSONObject("voice_url").put("profile", "");
        }
        HomeActivity home = logIn();
        drawer(home, R.id.nav_myprofile);
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        waitForReply("getProfileInfo");
        click(profile, R.id.imgVoice);
        assertTrue(shown(profile, R.id.imgVoice));
        assertFalse(shown(profile, R.id.pbVoice));
    }

    /** The request enqueued last: ids count up from 0, and a removed one leaves the count. */
    private DownloadManager.Request last(ShadowDownloadManager downloads) {
        return downloads.getRequest(downloads.getRequestCount() + removed - 1);
    }

    /** Does what the system's DownloadManager would: fetches the clip and stores it where asked. */
    private static void download(DownloadManager.Request request) throws Exception {
        // Fetches the clip from the request's URL with a plain URL stream, as the system would.
        InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
        OutputStream out = new FileOutputStream(new File(shadowOf(request).getDestination().getPath()));
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, and with a non-empty buffer it does not return
        // 0, so the loop stops at the end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        // The status is set only after the file is fully written, so the screen never sees a
        // successful download before its file is complete.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    private static int icon(Activity activity) {
        // getCreatedFromResId gives the drawable resource the icon was last set from.
        return shadowOf(((ImageView) activity.findViewById(R.id.imgVoice)).getDrawable()).getCreatedFromResId();
    }
}
