/*
 * Plays the YouTube video whose link arrives in the "url" intent extra, and keeps the screen on
 * while the activity is shown. Entering the player's full screen asks for landscape orientation,
 * and leaving it asks for portrait. onConfigurationChanged then resizes the player view: it fills
 * the parent in landscape and wraps its height in portrait. The player is initialized by hand with
 * a listener that loads the extracted id once the player is ready. The view is registered as a
 * lifecycle observer of the activity.
 */
package com.selvelio.kingbooki.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvelio.kingbooki.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.net.MalformedURLException;
import java.net.URL;

public class VideoPlayerNewActivity extends AppCompatActivity {
    Context context;
    YouTubePlayerView youTubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player_new);

        context = this;

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        YouTubePlayerFullScreenListener fullscreenListener = new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerExitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onYouTubePlayerEnterFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        };

        youTubePlayerView.addFullScreenListener(fullscreenListener);

        youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
            @Override
            public void onYouTubePlayer(YouTubePlayer youTubePlayer) {
                YouTubePlayerTracker tracker = new YouTubePlayerTracker();
                youTubePlayer.addListener(tracker);

                tracker.getState();
                tracker.getCurrentSecond();
                tracker.getVideoDuration();
                tracker.getVideoId();
            }
        });

        YouTubePlayerListener youTubePlayerListener = new AbstractYouTubePlayerListener() {

            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                String video_id = extractYoutubeId();
                // The second argument is the start position in seconds, so playback starts from
                // the beginning.
                youTubePlayer.loadVideo(video_id, 0f);
            }
        };

        // Automatic initialization is switched off so that the explicit initialize call below is
        // the one that sets up the player with the loading listener.
        youTubePlayerView.setEnableAutomaticInitialization(false);
        youTubePlayerView.initialize(youTubePlayerListener);
        // Registering the view as an observer lets it follow the activity's lifecycle events
        // without extra code in this class.
        getLifecycle().addObserver(youTubePlayerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape is given the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPlayerViewLayoutParamsForLandScape();
        } else {
            setPlayerViewLayoutParamsForPortrait();
        }
    }

    private void setPlayerViewLayoutParamsForLandScape() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        youTubePlayerView.setLayoutParams(lp);
    }

    private void setPlayerViewLayoutParamsForPortrait() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        youTubePlayerView.setLayoutParams(lp);
    }

    /**
     * The "url" extra must be non-null. For a youtu.be link, everything after "youtu.be/" is
     * returned, including any query. For any other link the value of its "v" query parameter is
     * used; a later "v" overrides an earlier one. A malformed URL, or one with no query or no "v",
     * yields "".
     */
    private String extractYoutubeId() {
        String url = getIntent().getStringExtra("url");
        String youtubeId = "";

        if (url.contains("youtu.be/")) {
            String param[] = url.split("youtu.be/");
            youtubeId = param[1];
        } else {
            // The empty default means the loop below does nothing when the URL is malformed or has
            // no query. youtubeId then stays "".
            String[] param = new String[0];
            try {
                // For a query of "v=abc&t=10", the split on "&" gives "v=abc" and "t=10". The loop
                // then picks "abc".
                String query = new URL(url).getQuery();
                if (query != null) {
                    param = query.split("&");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            for (String pair : param) {
                // A parameter without "=" has no second element, so reading keyValue[1] for a bare
                // "v" would throw.
                String[] keyValue = pair.split("=");
                if (keyValue[0].equals("v")) {
                    youtubeId = keyValue[1];
                }
            }
        }

        return youtubeId;
    }
}
