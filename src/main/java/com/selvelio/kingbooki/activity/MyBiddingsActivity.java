/*
 * Shows the user's bidding history with wallet totals, and plays a voice clip whose location
 * arrives with that history. onCreate calls updateBalance(true), which fetches the wallet, win and
 * commission amounts, stores them in the session and, on success, chains to getBiddingsList. The
 * refresh buttons call updateBalance(false), so only the amounts reload. getBiddingsList fills
 * biddingList and sets voice_url and voice_name, which the voice button uses later. The button
 * resolves voice_file from a local folder or by downloading the clip, then hands off to runAudio,
 * which keeps one MediaPlayer until onStop releases it.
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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.BiddingsAdapter;
import com.selvelio.kingbooki.model.BidAmountModel;
import com.selvelio.kingbooki.model.BiddingsModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBiddingsActivity extends BaseActivity {

    Context context;
    RecyclerView rvMyBiddings;
    RecyclerView.LayoutManager layoutManagerMyBiddings;

    /**
     * Only getBiddingsList appends to this list, and that method runs once, from the onCreate
     * chain.
     */
    ArrayList biddingList;
    /**
     * Rebuilt for each bidding in getBiddingsList, so each BiddingsModel keeps its own list.
     */
    ArrayList bidAmountList;
    SessionManager sessionManager;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;

    AppCompatTextView txtWalletBalance, txtWinAmount, txtCommission;

    /**
     * Server values are kept as strings. The "0" defaults are replaced only when updateBalance
     * gets result "1".
     */
    String wallet_balance = "0";
    String commission = "0";
    String win_amount = "0";
    /**
     * Sum of the three amounts, shown in the wallet balance field.
     */
    String total_wwc = "0";

    ProgressDialog progressDialog;

    AppCompatImageView imgVoice;
    ProgressBar pbVoice;

    MediaPlayer mediaPlayer;

    /**
     * All three are empty until resolved. voice_url and voice_name come from getBiddingsList, and
     * voice_file is the local path once the clip is found or downloaded. While voice_file is
     * empty, each tap searches or downloads again.
     */
    String voice_url = "", voice_name = "", voice_file = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_biddings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Biddings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        sessionManager = new SessionManager(context);

        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar replaces the button during the lookup. Each branch below, once
                // it finishes, restores the button either directly or through runAudio.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                if(voice_file.equals("")) {
                    // Looks for an earlier download by exact file name, so a clip already on disk
                    // is not downloaded again.
                    File file_folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    File[] files = file_folder.listFiles();
                    if(files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + files[i].getName();
                                break;
                            }
                        }
                    }
                    if(voice_file.equals("")) {
                        // Without a voice_url there is nothing to download.
                        if (!voice_url.equals("")) {
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory_file = new File(directory_name);
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }

                            File audio_file = new File(directory_name + "/" + voice_name);

                            // voice_url is appended to the server root, the same path voice_name
                            // was derived from.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://bidsapp.example/" + voice_url));
                            // The download runs hidden, with no notification and no entry in the
                            // system downloads screen.
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            // Saves into the same folder and under the same name that the lookup
                            // above searches, so a later tap finds the file.
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());
                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                            // The id identifies this request in the status queries below.
                            final long downloadId = downloadManager.enqueue(request);

                            // Poll the download status until it succeeds, then play the file
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    boolean downloading = true;

                                    // Loops on a background thread without pausing; pending and
                                    // running statuses just repeat the query until success or
                                    // failure.
                                    while (downloading) {

                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);

                                        Cursor cursor = downloadManager.query(q);
                                        // On an empty cursor moveToFirst fails, which is why the
                                        // status below checks the row count before reading.
                                        cursor.moveToFirst();
                                        // A download that the system removed has no row and counts
                                        // as failed.
                                        int status = cursor.getCount() == 0 ? DownloadManager.STATUS_FAILED : cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));

                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // This is the same path the file lookup would build,
                                            // so later taps skip the download.
                                            voice_file = directory_name + "/" + voice_name;
                                            // runAudio touches views and the player, so it must
                                            // run on the UI thread.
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
                                        cursor.close();
                                    }
                                }
                            }).start();
                        } else {
                            // No clip to fetch, so the button comes straight back.
                            pbVoice.setVisibility(View.GONE);
                            imgVoice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The file was found in the folder, so playback starts without
                        // downloading.
                        runAudio();
                    }
                } else {
                    // voice_file was resolved on an earlier tap, so this tap just toggles the
                    // player.
                    runAudio();
                }
            }
        });

        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);
        txtCommission = findViewById(R.id.txtCommission);

        biddingList = new ArrayList<>();

        rvMyBiddings = findViewById(R.id.rvMyBiddings);
        rvMyBiddings.setNestedScrollingEnabled(false);
        layoutManagerMyBiddings = new LinearLayoutManager(context);
        rvMyBiddings.setLayoutManager(layoutManagerMyBiddings);

        // true makes the bidding list load after the amounts.
        updateBalance(true);

        findViewById(R.id.txtRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false refreshes only the amounts and leaves the list as it is.
                updateBalance(false);
            }
        });

        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(false);
            }
        });

        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(false);
            }
        });

    }

    /**
     * Toggles playback. With an existing player it pauses if playing and resumes otherwise; with
     * none it builds a player on voice_file and starts it. ic_audio_off shows while playing, and
     * ic_audio shows while paused or finished.
     */
    private void runAudio() {
        pbVoice.setVisibility(View.GONE);
        imgVoice.setVisibility(View.VISIBLE);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                    mediaPlayer.pause();
                } else {
                    imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                    mediaPlayer.start();
                }
            } else {
                // voice_file must already hold a readable local path here.
                final Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                // On completion the player is reset and prepared again on the same file, so the
                // next tap's start() plays from the beginning.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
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
            // An IOException from setDataSource or prepare becomes an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing and nulling the player here makes the next runAudio build a new one.
        // voice_file stays set, so the clip is not downloaded again.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fetches the wallet, commission and win amounts with no request parameters and shows them.
     * is_data decides whether the bidding list loads afterwards.
     */
    private void updateBalance(final boolean is_data) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://bidsapp.example/user7/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any result other than "1" logs the user out through SessionManager.
                    if (jsonObject.getString("result").equals("1")) {
                        wallet_balance = jsonObject.getString("wallet");
                        commission = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");
                        sessionManager.updateUserAmount(wallet_balance, commission, win_amount);
                        // String.valueOf on a double always has a decimal part: wallet "100", win
                        // "50" and commission "25" give "175.0", shown as "175.0 Points".
                        total_wwc = String.valueOf((Double.parseDouble(wallet_balance) + Double.parseDouble(win_amount) + Double.parseDouble(commission)));
                        txtWalletBalance.setText(total_wwc + " Points");
                        txtWinAmount.setText(win_amount + " Points");
                        txtCommission.setText(commission + " Points");
                        // The list loads only after the amounts succeed.
                        if (is_data) {
                            getBiddingsList();
                        }
                    } else {
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Loads the bidding history and reads the voice clip location from the same response.
     */
    private void getBiddingsList() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://bidsapp.example/user7/getBiddingList/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty voice_url leaves the earlier values in place.
                    if (!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        // Takes the third "/"-separated segment as the file name, so
                        // "audio/clips/bid.mp3" gives "bid.mp3".
                        voice_name = voice_url.split("/")[2];
                    }
                    JSONArray jsonArrayBiddings = jsonObject.getJSONArray("biddings");
                    for(int i = 0; i < jsonArrayBiddings.length(); i++) {
                        JSONObject jsonObjectBiddings = jsonArrayBiddings.getJSONObject(i);

                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        // Each entry's timestamp is split into a day-month-year string and a
                        // 12-hour time string.
                        Date inputDate = sdfinput.parse(jsonObjectBiddings.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);


                        SimpleDateFormat sdfinputSE = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputSE = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        // Start and end times arrive as 24-hour HH:mm:ss and are shown in 12-hour
                        // form, so "14:30:00" becomes "02:30 PM".
                        String start_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectBiddings.getString("start_time")));
                        String end_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectBiddings.getString("end_time")));

                        // Three comma-separated strings hold parallel lists, and index j of each
                        // forms one BidAmountModel. For "A,B", "12,34" and "10,20" the loop makes
                        // (A,12,10) and (B,34,20). The category count sets the loop length, so
                        // number and amount need at least as many entries.
                        String[] game_category = jsonObjectBiddings.getString("game_category").split(",");
                        String[] number = jsonObjectBiddings.getString("number").split(",");
                        String[] amount = jsonObjectBiddings.getString("amount").split(",");

                        bidAmountList = new ArrayList<>();
                        for(int j = 0; j < game_category.length; j++) {
                            BidAmountModel bidAmountModel = new BidAmountModel(game_category[j], number[j], amount[j]);
                            bidAmountList.add(bidAmountModel);
                        }

                        // Sum of the three available amounts as a double string; "10", "5" and "0"
                        // give "15.0".
                        String available_balance = String.valueOf((Double.parseDouble(jsonObjectBiddings.getString("available_balance")) + Double.parseDouble(jsonObjectBiddings.getString("available_win")) + Double.parseDouble(jsonObjectBiddings.getString("available_commission"))));

                        BiddingsModel biddingsModel = new BiddingsModel(jsonObjectBiddings.getString("id"), jsonObjectBiddings.getString("total_amount"), available_balance, date, time, jsonObjectBiddings.getString("game_name"), start_time, end_time, jsonObjectBiddings.getString("bid_by"), bidAmountList);
                        biddingList.add(biddingsModel);
                    }
                    // With no biddings no adapter is attached, so the list shows nothing.
                    if(biddingList.size() > 0) {
                        BiddingsAdapter ba = new BiddingsAdapter(context);
                        ba.biddingList = biddingList;
                        rvMyBiddings.setAdapter(ba);
                    }

                } catch (Exception e) {
                    // Catches date parse failures as well as JSON errors. Entries added before a
                    // failure stay in biddingList but are not shown, because the adapter is set
                    // only after the loop.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                // Builds a fresh DisplayMessage and looks up the root view again instead of using
                // the fields.
                DisplayMessage displayMessage = new DisplayMessage();
                displayMessage.displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
