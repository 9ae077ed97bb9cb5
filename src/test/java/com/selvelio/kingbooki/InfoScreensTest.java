/*
 * Drives the drawer's information screens against the test server. Each test logs in, opens a
 * screen from the drawer or an icon, waits for that screen's named server call, then checks the
 * rows or text it shows and, where a tap should lead on, what was started. The row helper lays a
 * RecyclerView out at a fixed size so its view holders exist before a row is read or clicked. For
 * the video player, loadedWhenReady acts as the device and then as the embedded page, in that
 * order, and returns the JavaScript URL the player loads once both report ready.
 */
package com.selvelio.kingbooki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.activity.HomeActivity;
import com.selvelio.kingbooki.activity.NoticeBoardActivity;
import com.selvelio.kingbooki.activity.NotificationActivity;
import com.selvelio.kingbooki.activity.OldRecordsActivity;
import com.selvelio.kingbooki.activity.RatesActivity;
import com.selvelio.kingbooki.activity.RecordResultActivity;
import com.selvelio.kingbooki.activity.VideoPlayerNewActivity;
import com.selvelio.kingbooki.activity.VideosActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;

/** Notifications, notice board, old records, rates and videos: the drawer's information screens. */
public class InfoScreensTest extends AppTest {

    @Test
    public void notificationsListAndAMenuZeroRowOpensItsLink() {
        HomeActivity home = logIn();
        // Home's bell icon opens the same screen as the drawer item.
        click(home, R.id.imgNotification);
        next(home, NotificationActivity.class);
        drawer(home, R.id.nav_notifications);
        NotificationActivity notifications = next(home, NotificationActivity.class);
        // The rows come from the getNotifications reply, so the adapter is read only after that
        // reply has been handled.
        waitForReply("getNotifications");
        RecyclerView list = notifications.findViewById(R.id.rvNotifications);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("New game added", text(row(list, 0), R.id.txtTitle));
        assertEquals("Holiday notice", text(row(list, 1), R.id.txtTitle));

        // Menu "1": a tap opens nothing.
        row(list, 1).performClick();
        // getNextStartedActivity gives null when nothing was started, so a tap on the menu "1" row
        // must start no activity at all.
        assertNull(shadowOf(notifications).getNextStartedActivity());
        // Menu "0" with an http url: the Custom Tab's VIEW intent.
        row(list, 0).performClick();
        // The Custom Tab shows up here as a plain ACTION_VIEW intent carrying the row's URL as its
        // data.
        Intent view = shadowOf(notifications).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/news"), view.getData());
    }

    @Test
    public void noticeBoardShowsTheServersNotice() {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_notice);
        NoticeBoardActivity notice = next(home, NoticeBoardActivity.class);
        waitForReply("getNoticeBoard");
        assertEquals("Notice: the market is closed on public holidays.", text(notice, R.id.txtNotice));
    }

    @Test
    public void oldRecordsOpenTheResultsOfTheTappedGame() {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_oldrecords);
        OldRecordsActivity records = next(home, OldRecordsActivity.class);
        waitForReply("getRecordGames");
        RecyclerView games = records.findViewById(R.id.rvGameList);
        assertEquals(4, games.getAdapter().getItemCount());
        assertEquals("All Day", text(row(games, 0), R.id.txtGameName));

        row(games, 0).performClick();
        RecordResultActivity results = next(records, RecordResultActivity.class);
        waitForReply("getRecordResults");
        // The tapped row's game is sent to getRecordResults by its id; the first row, "All Day",
        // goes as gameid 101.
        assertEquals("101", server.lastParams("getRecordResults").get("gameid"));
        assertEquals("All Day", text(results, R.id.txtGameName));
        RecyclerView list = results.findViewById(R.id.rvGameResults);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2025-01-10", text(row(list, 0), R.id.txtDate));
        // Each result is one dash-joined string, shown as the server sends it.
        assertEquals("128-13-1-3", text(row(list, 0), R.id.txtResult));
        assertEquals("569-02-0-2", text(row(list, 1), R.id.txtResult));
    }

    @Test
    public void ratesListEachGamesRates() {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_rates);
        RatesActivity rates = next(home, RatesActivity.class);
        waitForReply("getRateList");
        RecyclerView list = rates.findViewById(R.id.rvRates);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("All Day", text(first, R.id.txtGame));
        assertEquals("140", text(first, R.id.txtSinglePatti));
        assertEquals("280", text(first, R.id.txtDoublePatti));
        assertEquals("90", text(first, R.id.txtJodi));
        assertEquals("9", text(first, R.id.txtSingle));
        // The second game's single rate is fractional and is shown unchanged as 9.5.
        assertEquals("9.5", text(row(list, 1), R.id.txtSingle));
    }

    @Test
    public void videosPlayOpensThePlayerWithTheUrl() {
        HomeActivity home = logIn();
        drawer(home, R.id.nav_videos);
        VideosActivity videos = next(home, VideosActivity.class);
        waitForReply("getVideoList");
        RecyclerView list = videos.findViewById(R.id.rvVideos);
        assertEquals("How to add points", text(row(list, 1), R.id.txtTitle));

        row(list, 1).findViewById(R.id.btnPlayVideo).performClick();
        VideoPlayerNewActivity player = next(videos, VideoPlayerNewActivity.class);
        assertEquals("https://www.youtube.com/watch?v=ScMzIvxBSi4", player.getIntent().getStringExtra("url"));
        // The id is the v query parameter of the watch URL, and playback starts at 0.0 seconds.
        assertEquals("javascript:loadVideo('ScMzIvxBSi4', 0.0)", loadedWhenReady(player));

        // A link with no query string loads no id, and the screen stays.
        VideoPlayerNewActivity embed = launch(VideoPlayerNewActivity.class, new Intent(videos, VideoPlayerNewActivity.class)
                .putExtra("url", "https://www.youtube.com/embed/ScMzIvxBSi4"));
        // With no v parameter the id is empty, and the player still loads and calls loadVideo.
        assertEquals("javascript:loadVideo('', 0.0)", loadedWhenReady(embed));
    }

    /**
     * Delivers the connectivity broadcast, which a device's sticky one gives the player at once; then
     * tells its page bridge that the page and player are ready, as its script does; returns what it
     * loads then.
     */
    private static String loadedWhenReady(VideoPlayerNewActivity player) {
        player.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Idling the main looper after each event runs what that event posted there, so the next
        // event meets the player in its updated state.
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView lies somewhere inside the player view, so it is found by walking the view
        // tree.
        WebView page = webView(player.findViewById(R.id.youtube_player_view));
        // The bridge is the object the page script calls, fetched from the shadow by the name it
        // was added under.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        // IFrame API ready is sent before ready, in the order the page script sends them.
        bridge.sendYouTubeIFrameAPIReady();
        shadowOf(Looper.getMainLooper()).idle();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        // The last loaded URL is the javascript: call that starts the video.
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if there is none;
     * a view that is not a ViewGroup skips the loop through the instanceof test in its condition.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row view at this position, after laying the list out as a screen would. */
    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass a RecyclerView creates no view holders; the exact 1080
        // by 1920 pixel size gives it a phone-sized area to lay rows into.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A position with no laid-out holder makes findViewHolderForAdapterPosition return null,
        // and this line then throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
