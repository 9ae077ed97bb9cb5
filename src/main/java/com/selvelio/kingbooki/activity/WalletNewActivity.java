/*
 * Runs the wallet top-up screen. It loads the payment types and a cooldown length from the server,
 * shows the user's points split into wallet, winnings and commission, and lets the user pick a
 * type and enter an amount. The chosen type's add_type picks the route: "3" is the pay-online
 * route keyed by payment_type, "1" or "2" is a UPI payment built from server parameters, and any
 * other value is a manual request carrying a wallet id. UPI results come back through
 * onTransactionCompleted or onActivityResult and are reported to the server as numeric status
 * codes, mostly followed by a return to HomeActivity. The steps share state through the activity's
 * string fields, so each request reads values that an earlier step set.
 */
package com.selvelio.kingbooki.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.PaymentTypeAdapter;
import com.selvelio.kingbooki.model.PaymentTypeModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;
import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentStatusListener because makePayment registers this activity as the
 * EasyUpiPayment listener, so payment outcomes arrive in onTransactionCompleted and
 * onTransactionCancelled below.
 */
public class WalletNewActivity extends BaseActivity implements PaymentStatusListener {

    Context context;
    DisplayMessage displayMessage;
    ProgressDialog progressDialog;
    SessionManager sessionManager;

    /**
     * txtWalletBalance shows the sum of wallet, winnings and commission, not the wallet figure
     * alone; the other two labels show their single values.
     */
    AppCompatTextView txtWalletBalance, txtWinAmount, txtCommission, txtMsgForWallet;
    /**
     * etWalletId is shown and read only on the manual request route, where sendRequest requires it
     * to be exactly 10 characters long.
     */
    AppCompatEditText etAmount, etWalletId;
    /**
     * selectPayType makes exactly one of the first three buttons visible; btnRemainTime only
     * displays the cooldown and is visible only while it runs.
     */
    AppCompatButton btnPayByOnline, btnPayByUpi, btnSendRequest, btnRemainTime;
    RecyclerView rvPaymentType;
    /**
     * Raw list of PaymentTypeModel entries filled by getWalletPayType. updateBalance hands this
     * same list object to each new adapter, so clearing it also empties the adapter's data.
     */
    ArrayList paymentTypeList;
    RelativeLayout rlRoot;
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    /**
     * Created lazily by runAudio and released in onStop; null means the next tap builds a fresh
     * player.
     */
    MediaPlayer mediaPlayer;
    // The request cooldown shown on btnRemainTime, while it runs.
    CountDownTimer countDownTimer;

    /**
     * Shared request state. final_amount is the amount field's text at the last button tap.
     * voice_name is the file name cut from voice_url, and voice_file becomes the local path once
     * the clip exists on disk. The balance strings start at "0" and are overwritten by
     * updateBalance.
     */
    String final_amount="",payment_type="",add_type="",wallet_id="",wallet_balance="0",commission="0",win_amount="0",total_wwc="0",voice_url="",voice_name="",voice_file="";

    /**
     * Limits of the selected pay type: every amount check reads max_amount 0 as no upper limit.
     * wallet_time is the manual-request cooldown in minutes, read in getWalletPayType.
     */
    int min_amount=0,max_amount=0,charge_percent=0,wallet_time=0;

    //upi
    String pa="",pn="",tr="",mc="",tn="",am="",cu="",reqid="",payee_type="";
    /**
     * Filled from the response string in onActivityResult. Nothing here clears them, so a key
     * missing from a later response leaves the earlier value in place.
     */
    String status = "", txnid = "", txnref = "", approveref = "", rescode = "";

    /**
     * One pattern both writes request times into the session and parses them back in
     * updateRemainTime, so the two uses must stay identical; its precision is one second.
     */
    SimpleDateFormat dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    //paydeer
    String paydeerid;

    /**
     * Binds the views, wires the buttons and starts getWalletPayType, which goes on to load the
     * balance. Until selectPayType runs, payment_type is empty and both limits are 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wallet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context=this;
        // One dialog is shared by every request that shows progress, and each request's callbacks
        // dismiss it; updateUpiRequest never shows it.
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot=findViewById(R.id.rlRoot);

        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);

        // Swaps the button for a spinner while a clip is found, fetched or played. The lookup
        // order is the known path in voice_file, then a file named voice_name in the app's FileA
        // download folder, then a download from voice_url. If there is neither a file nor a url,
        // the button comes straight back.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                if(!voice_file.equals("")) {
                    runAudio();
                }else {
                    // listFiles returns null when the folder does not exist yet, which is why the
                    // loop is guarded.
                    File[] dirFiles = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + "FileA").listFiles();
                    if (dirFiles != null) {
                        for (int i = 0; i < dirFiles.length; i++) {
                            if(dirFiles[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + dirFiles[i].getName();
                                break;
                            }
                        }
                    }
                    if(voice_file.equals("")) {
                        if(!voice_url.equals("")) {
                            final String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + "FileA";
                            File directory_file = new File(directory_name);
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }

                            // Only the name is taken from this File: DownloadManager writes into
                            // the same folder under that name.
                            File audio_file = new File(directory_name + "/" + voice_name);

                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://api-host.example/" + voice_url));
                            request.setVisibleInDownloadsUi(false);
                            // The download runs without a notification or a Downloads entry, so
                            // the spinner is the only feedback.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());

                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            final long downloadId = downloadManager.enqueue(request);

                            // DownloadManager works on its own, so a background thread polls its
                            // status by id. Any UI change is posted back with runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean downloading = true;
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);

                                        Cursor cursor = downloadManager.query(q);
                                        cursor.moveToFirst();

                                        // An empty cursor means the download id no longer exists.
                                        // It is treated as a failure so the polling loop ends.
                                        int status = cursor.getCount() == 0 ? DownloadManager.STATUS_FAILED : cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));

                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // Set before playback, so later taps go straight to
                                            // runAudio without searching or downloading again.
                                            voice_file=directory_name+"/"+voice_name;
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
                        }else {
                            // No clip to fetch, so the button comes straight back.
                            pbVoice.setVisibility(View.GONE);
                            imgVoice.setVisibility(View.VISIBLE);
                        }
                    }else {
                        runAudio();
                    }
                }
            }
        });

        txtWalletBalance=findViewById(R.id.txtWalletBalance);
        txtWinAmount=findViewById(R.id.txtWinAmount);
        txtCommission=findViewById(R.id.txtCommission);
        txtMsgForWallet=findViewById(R.id.txtMsgForWallet);
        etAmount=findViewById(R.id.etAmount);
        etWalletId=findViewById(R.id.etWalletId);
        btnPayByOnline=findViewById(R.id.btnPayByOnline);
        btnPayByUpi=findViewById(R.id.btnPayByUpi);
        btnSendRequest=findViewById(R.id.btnSendRequest);
        btnRemainTime=findViewById(R.id.btnRemainTime);
        rvPaymentType=findViewById(R.id.rvPaymentType);
        rvPaymentType.setLayoutManager(new LinearLayoutManager(context));
        paymentTypeList=new ArrayList();

        // Starts the load chain: pay types first, then either the balance or the cooldown, as
        // decided inside getWalletPayType.
        getWalletPayType();

        // Pay-online route (add_type "3"). The amount must be positive and within the type's
        // limits. Then payment_type "25" goes to getParamsPaydeer and "26" to getParamsUpiGateway;
        // any other id does nothing.
        btnPayByOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_amount=etAmount.getText().toString();
                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {
                        // Example: min 100, max 0 and 5000 entered passes, since max 0 removes the
                        // upper bound. Min 100, max 1000 and 5000 entered shows the range message.
                        if(Integer.parseInt(final_amount)>=min_amount && (max_amount==0 || Integer.parseInt(final_amount)<=max_amount)) {
                            if(payment_type.equalsIgnoreCase("25")){
                                getParamsPaydeer();
                            }else if(payment_type.equalsIgnoreCase("26")){
                                getParamsUpiGateway();
                            }
                        }else {
                            displayMessage.displaySnackBarLong(rlRoot,"Enter points between "+min_amount+" to "+max_amount);
                        }
                    }else {
                        etAmount.setError("Enter points must be greater than 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter points");
                    etAmount.requestFocus();
                }
            }
        });

        // Manual request route. After the amount checks, the wallet id must be exactly 10
        // characters long; only its length is checked, not its content.
        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_amount=etAmount.getText().toString();
                wallet_id=etWalletId.getText().toString();
                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {
                        if(Integer.parseInt(final_amount)>=min_amount) {
                            // The two branches differ only in the upper-bound check, which is
                            // skipped when max_amount is 0.
                            if(max_amount==0){
                                if(wallet_id.length()==10) {
                                    sendRequest();
                                }else {
                                    etWalletId.setError("Enter 10 digit wallet id");
                                    etWalletId.requestFocus();
                                }
                            }else {
                                if (Integer.parseInt(final_amount) <= max_amount) {
                                    if (wallet_id.length() == 10) {
                                        sendRequest();
                                    } else {
                                        etWalletId.setError("Enter 10 digit wallet id");
                                        etWalletId.requestFocus();
                                    }
                                } else {
                                    etAmount.setError("Enter points should be less than or equals to " + max_amount);
                                    etAmount.requestFocus();
                                }
                            }
                        }else {
                            etAmount.setError("Enter points should be greater than or equals to "+min_amount);
                            etAmount.requestFocus();
                        }
                    }else {
                        etAmount.setError("Enter points should be greater than 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter points");
                    etAmount.requestFocus();
                }
            }
        });

        // UPI route (add_type "1" or "2"). It runs the same amount checks as the manual request,
        // without a wallet id, and then calls getParamsUpi.
        btnPayByUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_amount=etAmount.getText().toString();
                if(!final_amount.isEmpty()) {
                    if(Integer.parseInt(final_amount)>0) {
                        if(Integer.parseInt(final_amount)>=min_amount) {
                            if(max_amount==0){
                                getParamsUpi();
                            }else {
                                if (Integer.parseInt(final_amount) <= max_amount) {
                                    getParamsUpi();
                                } else {
                                    etAmount.setError("Enter points should be less than or equals to " + max_amount);
                                    etAmount.requestFocus();
                                }
                            }
                        }else {
                            etAmount.setError("Enter points should be greater than or equals to "+min_amount);
                            etAmount.requestFocus();
                        }
                    }else {
                        etAmount.setError("Enter points should be greater than 0");
                        etAmount.requestFocus();
                    }
                }else {
                    etAmount.setError("Enter points");
                    etAmount.requestFocus();
                }
            }
        });

        // All three refresh labels reload only the balance figures (mode 0) and leave the pay type
        // list as it is.
        findViewById(R.id.txtRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(0);
            }
        });
        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(0);
            }
        });
        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(0);
            }
        });
    }

    /**
     * Plays or toggles the clip at voice_file. With an existing player it flips between pause and
     * start; otherwise it builds one, prepares it synchronously and starts it. The icon is
     * ic_audio_off while playing and ic_audio otherwise. It restores the button first, since every
     * caller arrives with the spinner showing.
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
                Uri uri = Uri.fromFile(new File(voice_file));
                mediaPlayer = new MediaPlayer();
                // On completion the player is reset and prepared again with the same file. This
                // keeps it startable, so the next tap finds it not playing and restarts the clip
                // from the beginning.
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
            throw new RuntimeException(e);
        }
    }

    /**
     * Frees the player each time the screen stops. Setting it to null makes runAudio build a new
     * one next time, while voice_file keeps the downloaded path so no new download is needed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone neither counts down nor reloads when the cooldown ends.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Fetches the three balances, stores them in the session and shows them. is_data picks what
     * follows: 0 does nothing more, 1 attaches the already loaded pay type list to the
     * RecyclerView, and 2 reloads the pay types, which leads back here with 1 once no cooldown
     * remains.
     */
    private void updateBalance(int is_data) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://api-host.example/user7/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        wallet_balance=jsonObject.getString("wallet");
                        commission=jsonObject.getString("commission");
                        win_amount=jsonObject.getString("win_amount");
                        sessionManager.updateUserAmount(wallet_balance,commission,win_amount);
                        // The top label shows the sum: wallet "100", win "20" and commission "5"
                        // give 125.0, and String.valueOf of that double keeps the ".0", so the
                        // label reads "125.0 Points".
                        total_wwc=String.valueOf(Double.parseDouble(wallet_balance)+Double.parseDouble(win_amount)+Double.parseDouble(commission));

                        txtWalletBalance.setText(total_wwc+" Points");
                        txtWinAmount.setText(win_amount+" Points");
                        txtCommission.setText(commission+" Points");

                        if(is_data==1) {
                            // A new adapter is made on each call, reusing the list object that
                            // getWalletPayType filled.
                            PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(context);
                            paymentTypeAdapter.paymentTypeList = paymentTypeList;
                            rvPaymentType.setAdapter(paymentTypeAdapter);
                        }else if(is_data==2){
                            getWalletPayType();
                        }
                    }else {
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Loads the voice clip location, the cooldown length and the pay types. The list is cleared
     * before the request, so a reload never doubles the entries. After parsing, the stored time of
     * the last manual request decides the next step: an empty value loads the balance and shows
     * the list, and any other value goes to updateRemainTime.
     */
    private void getWalletPayType() {
        progressDialog.show();
        paymentTypeList.clear();
        HashMap<String,String> params=new HashMap<>();
        new VolleyApi(context, "https://api-host.example/user7/getWalletPayType/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // voice_url keeps its old value when the server sends an empty one. voice_name
                    // is the third "/"-separated part, so "a/b/clip.mp3" gives "clip.mp3". With
                    // fewer than three parts the index throws, the catch below takes it, and
                    // nothing after this line runs.
                    if(!jsonObject.getString("voice_url").equals("")) {
                        voice_url = jsonObject.getString("voice_url");
                        voice_name=voice_url.split("/")[2];
                    }

                    // wallet_time arrives as a string of whole minutes; updateRemainTime converts
                    // it to milliseconds.
                    wallet_time=Integer.parseInt(jsonObject.getString("wallet_time"));

                    JSONArray jsonArrayPayType = jsonObject.getJSONArray("pay_type");
                    for (int i = 0; i < jsonArrayPayType.length(); i++) {
                        JSONObject jsonObjectPayType = jsonArrayPayType.getJSONObject(i);
                        // Each entry keeps the server's values as strings. selectPayType parses
                        // the numeric ones only when a type is chosen, so a non-number fails at
                        // selection time, not here.
                        PaymentTypeModel paymentTypeModel = new PaymentTypeModel(
                                jsonObjectPayType.getString("id"),
                                jsonObjectPayType.getString("image"),
                                jsonObjectPayType.getString("payment_type"),
                                jsonObjectPayType.getString("comment"),
                                jsonObjectPayType.getString("min_amount"),
                                jsonObjectPayType.getString("limit_amount"),
                                jsonObjectPayType.getString("charges"),
                                jsonObjectPayType.getString("add_type"),
                                "0"
                        );
                        paymentTypeList.add(paymentTypeModel);
                    }
                    // The session value holds the time of the last manual request, or "" once no
                    // cooldown applies.
                    if(sessionManager.getUserDetails().get("time_wallet_request").equals("")) {
                        updateBalance(1);
                    }else {
                        updateRemainTime();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        }).getResponse();
    }

    /**
     * Applies the pay type at position in paymentTypeList. Its limits, id and add_type become the
     * state that the amount checks and request builders read, and add_type decides which input and
     * button are visible. It is public and takes a list index, so it can be called from outside
     * this class.
     */
    public void selectPayType(int position) {
        PaymentTypeModel paymentTypeModel = (PaymentTypeModel) paymentTypeList.get(position);
        int checkedId = Integer.parseInt(paymentTypeModel.getId());
        min_amount = Integer.parseInt(paymentTypeModel.getMin_amount());
        max_amount = Integer.parseInt(paymentTypeModel.getMax_amount());
        charge_percent = Integer.parseInt(paymentTypeModel.getCharges());
        // payment_type holds the id as a string, which the pay-online handler compares with "25"
        // and "26".
        payment_type = String.valueOf(checkedId);
        add_type = paymentTypeModel.getAdd_type();

        // add_type "3" shows only the pay-online button, "1" and "2" show only the UPI button, and
        // any other value shows the wallet id field, its note and the send-request button.
        if (add_type.equals("3")) {
            etWalletId.setVisibility(View.GONE);
            txtMsgForWallet.setVisibility(View.GONE);
            btnPayByOnline.setVisibility(View.VISIBLE);
            btnPayByUpi.setVisibility(View.GONE);
            btnSendRequest.setVisibility(View.GONE);
        } else if (add_type.equals("1") || add_type.equals("2")) {
            etWalletId.setVisibility(View.GONE);
            txtMsgForWallet.setVisibility(View.GONE);
            btnPayByOnline.setVisibility(View.GONE);
            btnPayByUpi.setVisibility(View.VISIBLE);
            btnSendRequest.setVisibility(View.GONE);
        } else {
            etWalletId.setVisibility(View.VISIBLE);
            txtMsgForWallet.setVisibility(View.VISIBLE);
            btnPayByOnline.setVisibility(View.GONE);
            btnPayByUpi.setVisibility(View.GONE);
            btnSendRequest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a manual top-up request with the amount, the pay type id and the wallet id. On result
     * "1" it records the current time through updateRequestWalletTime, the same setter
     * updateRemainTime uses to clear the cooldown, then returns to HomeActivity. Result "-1" is
     * reported with the local wallet_time in the message.
     */
    private void sendRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",final_amount);
        params.put("payment_type",payment_type);
        params.put("walletid",wallet_id);
        new VolleyApi(context, "https://api-host.example/user7/sendAddMoneyRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        displayMessage.displayToastLong(context,"Successfully send request");
                        sessionManager.updateRequestWalletTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    }else if(result.equals("-1")){
                        displayMessage.displaySnackBarLong(rlRoot,"You will request after complete "+wallet_time+" minutes");
                    }else {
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
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Handles payment_type "26". It asks the server for an id and a link for the amount, then
     * opens UpigatewayActivity with them as the extras "upigatewayid" and "qr_link"; this class
     * does not wait for that screen's outcome.
     */
    private void getParamsUpiGateway() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Passing the amount through parseInt normalizes the digits, so "0500" is sent as "500".
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        new VolleyApi(context, "https://api-host.example/user7/getParamsDataUpigateway/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        String upigatewayid = jsonObject.getString("upigatewayid");
                        String qr_link = jsonObject.getString("link");

                        Intent intent = new Intent(context,UpigatewayActivity.class);
                        intent.putExtra("upigatewayid",upigatewayid);
                        intent.putExtra("qr_link",qr_link);
                        startActivity(intent);

                        progressDialog.dismiss();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Handles payment_type "25". It fetches a paydeerid and a payment link, copies the link's
     * query values into the UPI fields and starts makePayment. add_type and payee_type are both
     * set to "paydeer", so makePayment targets every UPI app and onTransactionCompleted sends the
     * outcome to verifyPaydeerRequest.
     */
    private void getParamsPaydeer() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",String.valueOf(Integer.parseInt(final_amount)));
        new VolleyApi(context, "https://api-host.example/user7/getParamsDataPaydeer/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");

                        paydeerid = jsonObject.getString("paydeerid");

                        String contents=jsonObject.getString("link");
                        // Cleared first, so no value from an earlier UPI attempt survives when the
                        // link omits a key.
                        pa="";pn="";tr="";mc="";tn="";am="";cu="";

                        // Takes the text after the first "?" and splits it into key=value pairs,
                        // so "x?pa=v1&am=10&cu=C" gives pa "v1", am "10" and cu "C". A value that
                        // itself holds "=" splits into more than two parts and is skipped. Values
                        // are used as they appear, with no URL decoding. A link without "?" throws
                        // at [1] and ends in the generic message.
                        String[] and_array=contents.split("\\?")[1].split("&");
                        for(int i=0;i<and_array.length;i++){
                            String[] equal_array=and_array[i].split("=");
                            if(equal_array.length==2) {
                                String value = equal_array[1];
                                if (and_array[i].startsWith("pa=")) {
                                    pa = value;
                                } else if (and_array[i].startsWith("pn=")) {
                                    pn = value;
                                } else if (and_array[i].startsWith("tr=")) {
                                    tr = value;
                                } else if (and_array[i].startsWith("tn=")) {
                                    tn = value;
                                } else if (and_array[i].startsWith("mc=")) {
                                    mc = value;
                                } else if (and_array[i].startsWith("am=")) {
                                    am = value;
                                } else if (and_array[i].startsWith("cu=")) {
                                    cu = value;
                                }
                            }
                        }

                        // An empty pn is replaced by a fixed label before the payment is built.
                        if(pn.equals("")){
                            pn="Online Pay";
                        }

                        // This overwrites the add_type set by selectPayType; it stays "paydeer"
                        // until another pay type is selected.
                        add_type="paydeer";
                        payee_type="paydeer";
                        makePayment();
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Asks the server to verify a paydeer payment, using the stored paydeerid and the transaction
     * ref and id from the UPI result. It is called for success, failure and submitted alike, so
     * the server's answer decides: "1" returns to HomeActivity, "-4" reports an unverified order,
     * and anything else asks the user to retry.
     */
    private void verifyPaydeerRequest(String trans_ref, String trans_id) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("paydeerid", paydeerid);
        params.put("statementid", "2");
        params.put("payment_type", payment_type);
        params.put("trans_ref",trans_ref);
        params.put("trans_id",trans_id);
        new VolleyApi(context, "https://api-host.example/user7/verifyPaymentFromPaydeer/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        progressDialog.dismiss();
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    }else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Payment order is unverified!");
                        progressDialog.dismiss();
                    } else {
                        displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displayToastLong(context, "Some issue found. Please try again.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Requests UPI payee parameters for the amount. The server gets add_type "1" only for that
     * type and "0" for every other, including "2". On result "1" it stores reqid and payee_type
     * for the later status reports and fills the fields makePayment reads. Any other result is
     * shown as no UPI found.
     */
    private void getParamsUpi() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("amount",final_amount);
        if(add_type.equals("1")) {
            params.put("add_type", "1");
        }else {
            params.put("add_type", "0");
        }
        new VolleyApi(context, "https://api-host.example/user7/getParamsUpi/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectData = new JSONObject(response);
                    if (jsonObjectData.getString("result").equals("1")) {
                        // reqid ties the later updateUpiRequest and updateUpiRequestNew calls to
                        // this request.
                        reqid = jsonObjectData.getString("reqid");
                        payee_type = jsonObjectData.getString("payee_type");
                        JSONObject jsonObject = jsonObjectData.getJSONObject("params");
                        pa = jsonObject.getString("pa");
                        pn = jsonObject.getString("pn");
                        tr = jsonObject.getString("tr");
                        mc = jsonObject.getString("mc");
                        tn = jsonObject.getString("tn");
                        am = jsonObject.getString("am");
                        cu = jsonObject.getString("cu");
                        makePayment();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "UPI not found.");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Builds and starts an EasyUpiPayment from pa, pn, tr, mc, tn and the amount, with this
     * activity as the listener. tr serves as both the transaction id and the reference id, and
     * onActivityResult also compares the returned txnRef against tr.
     */
    private void makePayment() {
        try {
            String amt="";
            // The amount always carries a decimal part: "100" becomes "100.00", while "99.5" is
            // passed unchanged.
            if(am.contains(".")) {
                amt=am;
            }else {
                amt=am+".00";
            }
            PaymentApp paymentApp;
            // payee_type picks the target: "1" is PaymentApp.GOOGLE_PAY, "paydeer" is
            // PaymentApp.ALL, and anything else is PaymentApp.PHONE_PE.
            if(payee_type.equals("1")) {
                paymentApp = PaymentApp.GOOGLE_PAY;
            }else if(payee_type.equals("paydeer")){
                paymentApp = PaymentApp.ALL;
            }else {
                paymentApp = PaymentApp.PHONE_PE;
            }

            EasyUpiPayment.Builder builder=new EasyUpiPayment.Builder(this)
                    .with(paymentApp)
                    .setPayeeVpa(pa)
                    .setPayeeName(pn)
                    .setTransactionId(tr)
                    .setTransactionRefId(tr)
                    .setPayeeMerchantCode(mc)
                    .setDescription(tn)
                    .setAmount(amt);
            EasyUpiPayment easyUpiPayment= builder.build();
            easyUpiPayment.setPaymentStatusListener(this);
            easyUpiPayment.startPayment();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are told apart only by the exception text. Text containing "No UPI app"
            // gets a message naming the app targeted above; anything else gets the generic
            // message.
            if (e.toString().contains("No UPI app")) {
                if(payee_type.equals("1")) {
                    displayMessage.displaySnackBarLong(rlRoot, "Google pay is not installed in your device.");
                }else if(payee_type.equals("paydeer")){
                    displayMessage.displaySnackBarLong(rlRoot, "Any UPI app is not installed in your device.");
                }else {
                    displayMessage.displaySnackBarLong(rlRoot, "Phonepe is not installed in your device.");
                }
            }else {
                displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
            }
        }
    }

    /**
     * Handles a result with request code 100 that carries a "&"-separated response string such as
     * "Status=SUCCESS&txnId=A1&txnRef=T9&responseCode=00". Keys are matched ignoring case, and
     * values are lowercased. For add_type "2" the outcome goes to updateUpiRequest and for "1" to
     * updateUpiRequestNew; other add_types only see the toast. Codes sent: "1" success with
     * matching ref, "5" success with another ref, "4" other status, "3" no response, "2" no data,
     * "6" a pair lacking a value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                String response = data.getStringExtra("response");
                if (response != null) {
                    String[] sub_response = response.split("&");
                    for (int i = 0; i < sub_response.length; i++) {
                        String[] key_value = sub_response[i].split("=");
                        // A pair without a value reports code "6" at once, once for each such
                        // pair. Parsing then continues, so the status checks below still run and
                        // may report again.
                        if (key_value.length >= 2) {
                            if (key_value[0].toLowerCase().equals("Status".toLowerCase())) {
                                status = key_value[1].toLowerCase();
                            } else if (key_value[0].toLowerCase().equals("txnId".toLowerCase())) {
                                txnid = key_value[1].toLowerCase();
                            } else if (key_value[0].toLowerCase().equals("txnRef".toLowerCase())) {
                                txnref = key_value[1].toLowerCase();
                            } else if (key_value[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                                approveref = key_value[1].toLowerCase();
                            } else if (key_value[0].toLowerCase().equals("responseCode".toLowerCase())) {
                                rescode = key_value[1].toLowerCase();
                            }
                        } else {
                            if(add_type.equals("2")) {
                                updateUpiRequest("6");
                            }else if(add_type.equals("1")){
                                updateUpiRequestNew("6",txnref,txnid);
                            }
                            Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (status.equals("success")) {
                        // tr is lowercased because every parsed value was: tr "T9" and txnRef=T9
                        // both compare as "t9".
                        if (txnref.equals(tr.toLowerCase())) {
                            if(add_type.equals("2")) {
                                updateUpiRequest("1");
                                // Both requests start without waiting on each other, and only
                                // addInWalletByUpi's reply moves the screen on.
                                addInWalletByUpi(tr,txnid);
                            }else if(add_type.equals("1")) {
                                updateUpiRequestNew("1",txnref,txnid);
                            }
                        } else {
                            if(add_type.equals("2")) {
                                updateUpiRequest("5");
                            }else if(add_type.equals("1")) {
                                updateUpiRequestNew("5",txnref,txnid);
                            }
                            Toast.makeText(this, "Add Points Unverify", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        if(add_type.equals("2")) {
                            updateUpiRequest("4");
                        }else if(add_type.equals("1")) {
                            updateUpiRequestNew("4",txnref,txnid);
                        }
                        Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(add_type.equals("2")) {
                        updateUpiRequest("3");
                    }else if(add_type.equals("1")) {
                        updateUpiRequestNew("3",txnref,txnid);
                    }
                    Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                if(add_type.equals("2")) {
                    updateUpiRequest("2");
                }else if(add_type.equals("1")) {
                    updateUpiRequestNew("2",txnref,txnid);
                }
                Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * EasyUpiPayment's result callback. For add_type "2" and "1", SUCCESS, FAILURE and SUBMITTED
     * map to status codes "1", "4" and "5", the same codes onActivityResult uses. Every paydeer
     * outcome goes to verifyPaydeerRequest for the server to judge. Any other add_type gets no
     * server call.
     */
    @Override
    public void onTransactionCompleted(TransactionDetails transactionDetails) {
        String trans_id="",trans_ref="";
        if(transactionDetails.getTransactionId()!=null){
            trans_id=transactionDetails.getTransactionId();
            // The ref is read only when an id exists, so a result with a ref but no id sends both
            // as empty.
            trans_ref=transactionDetails.getTransactionRefId();
        }
        switch (transactionDetails.getTransactionStatus()) {
            case SUCCESS:
                if(add_type.equals("2")) {
                    updateUpiRequest("1");
                    // For add_type "2", a success also triggers the wallet credit, with the
                    // result's ref as the order id.
                    addInWalletByUpi(trans_ref,trans_id);
                }else if(add_type.equals("1")) {
                    updateUpiRequestNew("1",trans_ref,trans_id);
                }else if(add_type.equals("paydeer")){
                    verifyPaydeerRequest(trans_ref,trans_id);
                }
                break;
            case FAILURE:
                if(add_type.equals("2")) {
                    updateUpiRequest("4");
                }else if(add_type.equals("1")) {
                    updateUpiRequestNew("4",trans_ref,trans_id);
                }else if(add_type.equals("paydeer")){
                    verifyPaydeerRequest(trans_ref,trans_id);
                }
                Toast.makeText(this, "Add Points Failed", Toast.LENGTH_SHORT).show();
                break;
            case SUBMITTED:
                if(add_type.equals("2")) {
                    updateUpiRequest("5");
                }else if(add_type.equals("1")) {
                    updateUpiRequestNew("5",trans_ref,trans_id);
                }else if(add_type.equals("paydeer")){
                    verifyPaydeerRequest(trans_ref,trans_id);
                }
                Toast.makeText(this, "Add Points Unverify", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * A cancellation is not reported to the server; the user only sees the message.
     */
    @Override
    public void onTransactionCancelled() {
        displayMessage.displaySnackBarLong(rlRoot,"Cancelled by user");
    }

    /**
     * Reports a numeric status for the current reqid without a progress dialog. The response and
     * any error are ignored, so callers carry on at once.
     */
    private void updateUpiRequest(String status) {
        HashMap<String,String> params=new HashMap<>();
        params.put("reqid",reqid);
        params.put("status",status);
        new VolleyApi(context, "https://api-host.example/user7/updateUpiRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
            }

            @Override
            public void Error(String error) {
            }
        }).getResponse();
    }

    /**
     * Reports a status for reqid together with the transaction ref and id, the payee details and
     * the pay type, and shows the dialog meanwhile. The parameter tr shadows the tr field, so here
     * it is whatever the caller passed. On result "1" it records the UPI request time and returns
     * to HomeActivity whatever status code was sent, with the 20-minute note only for add_type
     * "1".
     */
    private void updateUpiRequestNew(String status,String tr,String ti) {
        progressDialog.show();
        HashMap<String,String> params=new HashMap<>();
        params.put("reqid",reqid);
        params.put("status",status);
        params.put("payment_type", payment_type);
        params.put("transaction_reference",tr);
        params.put("transaction_id",ti);
        params.put("payee_name",pn);
        params.put("payee_vpa",pa);
        params.put("payee_type",payee_type);
        if(add_type.equals("1")) {
            params.put("add_type", "1");
        }else {
            params.put("add_type", "0");
        }
        new VolleyApi(context, "https://api-host.example/user7/updateUpiRequestNew/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        sessionManager.updateRequestUpiTime(dateTimeformat.format(new Date()));
                        if(add_type.equals("1")) {
                            displayMessage.displayToastLong(context, "Payment added successfully, Reflection will in your wallet with in 20 mins.");
                        }
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    }else {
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
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Asks the server to credit the wallet for a UPI payment, with tr as the order id and ti as
     * the payment id. On result "1" it records the UPI request time and returns to HomeActivity.
     */
    private void addInWalletByUpi(String tr,String ti) {
        progressDialog.show();
        HashMap<String,String> params=new HashMap<>();
        // final_amount is the field text from the last UPI tap, not the am value the server
        // returned.
        params.put("amount",final_amount);
        params.put("payment_type",payment_type);
        params.put("orderid",tr);
        params.put("paymentid",ti);
        params.put("payee_name",pn);
        params.put("payee_vpa",pa);
        params.put("payee_type",payee_type);
        new VolleyApi(context, "https://api-host.example/user7/addInWalletByUpi/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result=jsonObject.getString("result");
                    if(result.equals("1")) {
                        sessionManager.updateRequestUpiTime(dateTimeformat.format(new Date()));
                        displayMessage.displayToastLong(context, "Successfully Topup Wallet");
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                    }else {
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
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Works out how long the manual-request cooldown still runs, from the stored request time plus
     * wallet_time minutes. While time remains, it shows a per-second countdown and neither loads
     * the balance nor attaches the pay type list. When the countdown ends, or if it already has,
     * it clears the stored time and loads the balance.
     */
    private void updateRemainTime() {
        String request_time = sessionManager.getUserDetails().get("time_wallet_request");
        try {
            Date request_date_time=dateTimeformat.parse(request_time);
            // Formatting and then parsing the current time drops its milliseconds, so both times
            // share the pattern's one-second precision.
            Date current_date_time=dateTimeformat.parse(dateTimeformat.format(new Date()));
            // Example: a stored 10:00:00 with wallet_time 15 adds 900000 ms, so next_time is
            // 10:15:00; at 10:05:30 the timer starts with 570000 ms left.
            long next_time=request_date_time.getTime() + (wallet_time * 60 * 1000);
            long current_time=current_date_time.getTime();
            if(current_time < next_time) {
                btnRemainTime.setVisibility(View.VISIBLE);
                countDownTimer = new CountDownTimer(next_time - current_time, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Splits the remainder into hours, minutes and seconds: 570000 ms is 0 h
                        // and 9 min, with 570 − 540 = 30 s left over, shown as "00:09:30".
                        String remain_time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                        btnRemainTime.setText("You will send request after "+remain_time);
                    }
                    public void onFinish() {
                        sessionManager.updateRequestWalletTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        // Mode 2 reloads the pay types. That load finds the stored time cleared
                        // and so goes on to updateBalance(1), which shows the list.
                        updateBalance(2);
                    }
                }.start();
            }else {
                sessionManager.updateRequestWalletTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
