/*
 * Shows the signed-in user's profile, lets them edit name and email, and plays a voice clip
 * fetched from the server. onCreate fills the fields from SessionManager and calls getProfileInfo,
 * which only sets voice_url and voice_name from the response. A tap on the voice button looks for
 * the clip in the app's FileA downloads folder, or downloads it with DownloadManager while a
 * worker thread polls its status, then hands playback to runAudio. runAudio creates the
 * MediaPlayer once and afterwards toggles pause and play, and onStop releases the player. The
 * Update button validates input before updateUser posts it and writes accepted values back to the
 * session.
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.HideKeyboard;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity {

    DisplayMessage displayMessage;
    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    RelativeLayout rlRoot;
    AppCompatEditText etUserid, etFullName, etMobileNo, etEmail, etReferralCode;
    /**
     * Copied from the edit fields when Update is tapped, so the success callback of updateUser
     * stores the same values that were sent even if the fields change meanwhile.
     */
    String name, email;
    String email_pattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
            "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+";

    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    MediaPlayer mediaPlayer;

    /**
     * All three start empty: getProfileInfo sets voice_url and voice_name, and voice_file holds
     * the local path once the clip is found or downloaded, so later taps skip the folder scan and
     * go straight to runAudio.
     */
    String voice_url = "", voice_name = "", voice_file = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = MyProfileActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);

        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner replaces the button until runAudio, a failed download or a missing
                // clip puts the button back.
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                // An empty voice_file means the clip has not been located in this activity yet, so
                // the folder is searched first for an exact name match.
                if (voice_file.equals("")) {
                    File directoryFileA = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    // listFiles returns null when the folder does not exist yet, hence the null
                    // check before the loop.
                    File[] file = directoryFileA.listFiles();
                    if (file != null) {
                        for (int i = 0; i < file.length; i++) {
                            if (file[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + file[i].getName();
                                break;
                            }
                        }
                    }

                    if (voice_file.equals("")) {
                        // A download is only tried when the server gave a path; the else branch
                        // below covers profiles with no clip.
                        if (!voice_url.equals("")) {
                            final String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory = new File(directory_name);
                            if (!directory.exists()) {
                                // The destination folder is created up front so that the download
                                // and the later voice_file path point at an existing directory.
                                directory.mkdirs();
                            }

                            final File audio_file = new File(directory_name + "/" + voice_name);
                            // voice_url is a relative path appended to the host, and the request
                            // hides the download from the downloads list and notifications, so the
                            // spinner is the only sign of progress.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://api-host.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            request.setDestinationInExternalFilesDir(MyProfileActivity.this, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());
                            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                            // enqueue returns the id that the polling thread filters on.
                            final long downloadId = downloadManager.enqueue(request);
                            // The worker thread polls the download status by id. Pending, running
                            // and paused states keep the loop going; only success or failure ends
                            // it, and a download that the system removed counts as failed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean downloading = true;
                                    while (downloading) {
                                        DownloadManager.Query query = new DownloadManager.Query();
                                        query.setFilterById(downloadId);

                                        Cursor cursor = downloadManager.query(query);
                                        cursor.moveToFirst();
                                        // An empty cursor means DownloadManager no longer knows
                                        // the id, and that case is treated as a failure.
                                        int status = cursor.getCount() == 0 ? DownloadManager.STATUS_FAILED : cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // Set before posting runAudio, because runAudio builds
                                            // the player from voice_file.
                                            voice_file = directory_name + "/" + voice_name;

                                            // This loop runs on the worker thread, so the player
                                            // setup and view changes are posted to the UI thread.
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

                                        // Each pass of the loop opens a new cursor, so each one is
                                        // closed before the next query.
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
                        // The clip is already on disk from an earlier download, so no new download
                        // is needed.
                        runAudio();
                    }
                } else {
                    runAudio();
                }
            }
        });

        etUserid = findViewById(R.id.etUserid);
        etFullName = findViewById(R.id.etFullName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etEmail = findViewById(R.id.etEmail);
        etReferralCode = findViewById(R.id.etReferralCode);
        // The fields come from the session, not from getProfileInfo, so they show what the session
        // last stored.
        etUserid.setText(sessionManager.getUserDetails().get("id"));
        etFullName.setText(sessionManager.getUserDetails().get("name"));
        etMobileNo.setText(sessionManager.getUserDetails().get("mobile"));
        etEmail.setText(sessionManager.getUserDetails().get("email"));
        etReferralCode.setText(sessionManager.getUserDetails().get("ownreferal"));

        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(MyProfileActivity.this);

                name = etFullName.getText().toString();
                email = etEmail.getText().toString();

                if (name.isEmpty()) {
                    etFullName.setError("Enter Full Name");
                    etFullName.requestFocus();
                } else {
                    // Email may be left empty; only a non-empty value has to match email_pattern.
                    if (!email.isEmpty() && !email.matches(email_pattern)) {
                        etEmail.setError("Enter Valid Email ID");
                        etEmail.requestFocus();
                    } else {
                        updateUser();
                    }
                }
            }
        });

        getProfileInfo();
    }

    /**
     * Restores the button first, then plays or pauses. With an existing player it toggles: a
     * playing player is paused and shows ic_audio, and any other player is started and shows
     * ic_audio_off. Without a player it builds one from voice_file and starts it, so the first tap
     * always starts playback.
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
                final Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the clip the player is stopped, reset and prepared again
                        // with the same file, so the next tap restarts it from the beginning
                        // without building a new player.
                        imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio));
                        mp.stop();
                        mp.reset();
                        try {
                            mp.setDataSource(getApplicationContext(), uri);
                            mp.prepare();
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
        // Releasing here frees the player whenever the screen is stopped. Setting it to null makes
        // the next tap build a fresh player in runAudio from voice_file, which is kept, so no new
        // download happens.
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void getProfileInfo() {
        // The dialog is dismissed on every exit path of both callbacks.
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        final VolleyApi volleyApi = new VolleyApi(
                context, "https://api-host.example/appuser7/getProfileInfo/", params, new VolleyResultListner() {
            @Override
            public void Success(String strResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // An empty voice_url leaves both voice fields empty, so a tap on the voice
                    // button only shows the spinner briefly and then restores the button.
                    if (!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        // The third '/'-separated part becomes the local file name and the name
                        // the folder scan looks for; for example "voice/user/clip.mp3" gives
                        // "clip.mp3".
                        voice_name = voice_url.split("/")[2];
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String strError) {
                displayMessage.displaySnackBarLong(rlRoot, strError);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Sends status "profile" with the name and email captured on the Update tap. Only a result of
     * "1" updates the stored session details; any other result, an unparsable response or a
     * network error shows a snackbar instead.
     */
    private void updateUser() {
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        params.put("status", "profile");
        params.put("name", name);
        params.put("email", email);
        final VolleyApi volleyApi = new VolleyApi(
                context, "https://api-host.example/appuser7/editProfile/", params, new VolleyResultListner() {
            @Override
            public void Success(String strResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.getString("result").equals("1")) {
                        sessionManager.updateUserDetails(name, email);
                        displayMessage.displaySnackBarLong(rlRoot, "Successfully Updated Profile.");
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String strError) {
                displayMessage.displaySnackBarLong(rlRoot, strError);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
