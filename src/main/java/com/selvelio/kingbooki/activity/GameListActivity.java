/*
 * Loads the game list from the backend into a RecyclerView and plays an optional voice clip named
 * in the same reply. getGameList fills gameList, converts each game's start and end times from
 * 24-hour to 12-hour text, and records voice_url and voice_name. Tapping the voice icon looks for
 * the clip in the app's external Downloads/FileA folder. When the clip is absent, it downloads it
 * with DownloadManager and polls the download on a background thread before handing off to
 * runAudio on the UI thread. runAudio creates one MediaPlayer lazily and then toggles pause and
 * play, and onStop releases it so the next tap builds a new one.
 */
package com.selvelio.kingbooki.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.GameResultListAdapter;
import com.selvelio.kingbooki.model.GameResultListModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    /**
     * Raw list of GameResultListModel items; the adapter is given this same list reference rather
     * than a copy.
     */
    ArrayList gameList;
    RecyclerView rvGameList;
    /**
     * Empty strings mean "not known yet": voice_url and voice_name stay empty when the reply has
     * no clip, and voice_file stays empty until a local copy is found or downloaded.
     */
    String voice_url = "", voice_name = "", voice_file = "";
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Game List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon stays hidden behind the spinner until runAudio, a failed download or a
                // missing clip puts it back.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);

                // Once voice_file is set it caches the local path, so later taps skip the folder
                // scan and download and go straight to runAudio.
                if(voice_file.equals("")) {
                    // Looks for a copy left by an earlier download, matched by exact file name;
                    // listFiles returns null when the folder does not exist yet, which the check
                    // below covers.
                    File listFiles[] = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA").listFiles();
                    if (listFiles != null) {
                        for (int i = 0; i < listFiles.length; i++) {
                            if (listFiles[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + listFiles[i].getName();
                                break;
                            }
                        }
                    }

                    if (voice_file.equals("")) {
                        // voice_url is filled only in getGameList's success path, so a tap before
                        // the list has loaded, or when the reply had no clip, takes the else
                        // branch.
                        if (!voice_url.equals("")) {
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory_file = new File(directory_name);
                            if (!directory_file.exists())
                                directory_file.mkdirs();

                            File audio_file = new File(directory_name + "/" + voice_name);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://app-backend.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // The destination is the same FileA folder scanned above, so a
                            // finished download is found by name on a later launch without
                            // downloading again.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());

                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                            long downloadId = downloadManager.enqueue(request);

                            // Poll the download until it succeeds, then play the file
                            Runnable downloadTask = new Runnable() {
                                public void run() {
                                    boolean downloading = true;
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);
                                        Cursor cursor = downloadManager.query(q);
                                        cursor.moveToFirst();
                                        // An empty cursor means the download entry no longer
                                        // exists, and it is treated as a failure so the loop ends;
                                        // any other status, such as pending or running, keeps the
                                        // loop polling.
                                        int status = cursor.getCount() == 0 ? DownloadManager.STATUS_FAILED : cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // voice_file is written on the worker thread and read
                                            // by runAudio on the UI thread only after the runnable
                                            // below is posted.
                                            voice_file = directory_name + "/" + voice_name;

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    runAudio();
                                                }
                                            });
                                        } else if (status == DownloadManager.STATUS_FAILED) {
                                            // Stop polling and restore the play button
                                            downloading = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pbVoice.setVisibility(View.GONE);
                                                    imgVoice.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                        // Closed on every pass, including the last, because each
                                        // iteration makes a fresh query.
                                        cursor.close();
                                    }
                                }
                            };
                            new Thread(downloadTask).start();
                        } else {
                            // No clip to fetch, so the button comes straight back.
                            pbVoice.setVisibility(View.GONE);
                            imgVoice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        runAudio();
                    }
                } else {
                    runAudio();
                }
            }
        });

        gameList = new ArrayList();

        rvGameList = findViewById(R.id.rvGameList);
        rvGameList.setLayoutManager(new LinearLayoutManager(context));
        rvGameList.setNestedScrollingEnabled(false);

        getGameList();
    }

    /**
     * Runs only on the UI thread, called from the click handler or from the posted runnable. The
     * first call builds and prepares a player from voice_file and starts it; later calls flip
     * between pause and start. The icon shows ic_audio_off while playing and ic_audio while paused
     * or finished, and an IOException from setDataSource or prepare is rethrown unchecked.
     */
    private void runAudio(){
        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);

        try {
            if(mediaPlayer != null){
                if(mediaPlayer.isPlaying()){
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                } else {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            } else {
                // The Uri is captured by the completion listener so it can reload the same file
                // after playback ends.
                Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // After completion the player is prepared again but not started, so
                        // isPlaying is false and the next tap takes the start branch, playing from
                        // the beginning.
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        // Re-prepare the player so it can be replayed
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(getApplicationContext(), uri);
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                mediaPlayer.setDataSource(getApplicationContext(), uri);
                mediaPlayer.prepare();
                imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                mediaPlayer.start();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing and nulling the player here makes the next runAudio call take the creation
        // branch and build a fresh player from voice_file.
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void getGameList() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://app-backend.example/apiuser7/getGameList/", params, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws when "voice_url" is absent, which sends the whole reply to
                    // the catch below before any game is parsed.
                    if (!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        // Takes the third '/'-separated segment as the file name: for "a/b/c.mp3"
                        // that is "c.mp3". A path with fewer than three segments throws and lands
                        // in the catch below.
                        voice_name = voice_url.split("/")[2];
                    }

                    // For example, "14:30:00" becomes "02:30 PM". Locale.ENGLISH keeps the AM/PM
                    // marker in English whatever the device locale, and any other input format
                    // throws ParseException into the generic catch.
                    SimpleDateFormat sdfinput = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat sdfoutput = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    JSONArray jsonArrayGames = jsonObject.getJSONArray("games");
                    for(int i = 0; i < jsonArrayGames.length(); i++){
                        JSONObject jsonObjectGames = jsonArrayGames.getJSONObject(i);
                        String start_time = sdfoutput.format(sdfinput.parse(jsonObjectGames.getString("start_time")));
                        String end_time = sdfoutput.format(sdfinput.parse(jsonObjectGames.getString("end_time")));
                        // Only the first seven fields come from the reply; the remaining ten are
                        // passed as empty strings.
                        GameResultListModel gameListModel = new GameResultListModel(
                                jsonObjectGames.getString("id"),
                                jsonObjectGames.getString("game_id"),
                                jsonObjectGames.getString("game_name"),
                                start_time,
                                end_time,
                                jsonObjectGames.getString("category"),
                                jsonObjectGames.getString("isPlay"),
                                "", "", "", "", "",
                                "", "", "", "", "");
                        gameList.add(gameListModel);
                    }

                    // With no games, no adapter is set, so the list stays blank without a message.
                    if(gameList.size() > 0) {
                        GameResultListAdapter gameResultListAdapter = new GameResultListAdapter(context, "game");
                        gameResultListAdapter.gameResultList = gameList;
                        rvGameList.setAdapter(gameResultListAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), "Something went wrong.");
                }
                // Placed after the try-catch, so the dialog is dismissed whether parsing succeeded
                // or failed.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String result) {
                progressDialog.dismiss();
                DisplayMessage displayMessage = new DisplayMessage();
                displayMessage.displaySnackBarLong(findViewById(R.id.rlRoot), result);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, and the event still reaches the superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
