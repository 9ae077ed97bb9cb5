/*
 * Runs a withdrawal screen that loads payout methods, saved bank details and cooldown settings
 * from the server, then either shows the balance and method list or first counts down a cooldown
 * from a request time stored in the session. Picking a method through selectPayType sets the
 * limits and charge that the send button checks before sendRequest posts the withdrawal. Fields
 * such as total_wwc, withdraw_remain_amount and the account strings are shared state, filled by
 * network callbacks and read by click handlers. A voice button finds or downloads an audio clip
 * into app storage and toggles its playback.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

public class WithdrawalNewActivity extends BaseActivity {

    RecyclerView rvPaymentType;
    RelativeLayout rlRoot;
    Context context;
    LinearLayout llInfoBankAccount;

    AppCompatTextView txtWalletBalance,txtCommission,txtWithdrawText,txtMsgForWallet,
            txtChangeBankAccount,txtAccountHolderName,txtAccountNumber,txtIFSCCode,
            txtWinAmount;
    AppCompatButton btnSendRequest,btnAddBankAccount,btnRemainTime;
    AppCompatEditText etAmount,etWalletId;

    DisplayMessage displayMessage;
    ProgressDialog progressDialog;
    /**
     * final_amount and wallet_id are re-read from the inputs on each send tap; payment_type and
     * add_type stay empty until selectPayType runs; the acc_ fields come from the server or from
     * the account picker result.
     */
    String final_amount = "",payment_type = "",add_type = "",wallet_id = "",
            acc_id = "",acc_holder_name = "",acc_number = "",ifsc_code = "";
    /**
     * Cooldown length in hours, as updateRemainTime multiplies it by 60 * 60 * 1000 to get
     * milliseconds.
     */
    int withdraw_time = 0;
    /**
     * Set per chosen method, except withdraw_remain_amount, which comes from the server and is the
     * balance that must stay behind; a max_amount of 0 means the send check applies no upper
     * limit.
     */
    double min_amount = 0,max_amount = 0,charge_percent = 0,withdraw_remain_amount = 0;
    /**
     * total_wwc is wallet plus win amount plus commission, kept as a string; it starts at "0", so
     * sending is refused until updateBalance has succeeded.
     */
    String wallet_balance = "0",commission = "0",win_amount = "0",total_wwc = "0",voice_url = "",voice_name = "",voice_file = "";
    /**
     * Raw list of PaymentTypeModel objects; the same instance is handed to each adapter and is
     * cleared and refilled by getWithdrawPayType.
     */
    ArrayList paymentTypeList;
    SessionManager sessionManager;
    SimpleDateFormat dateTimeformat;
    MediaPlayer mediaPlayer;
    // The request cooldown shown on btnRemainTime, while it runs.
    CountDownTimer countDownTimer;
    AppCompatImageView imgVoice;
    ProgressBar pbVoice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Withdrawal");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same pattern both writes the last request time into the session and parses it back,
        // so the two must stay identical; the fixed locale keeps the text independent of device
        // settings.
        dateTimeformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        imgVoice = findViewById(R.id.imgVoice);
        pbVoice = findViewById(R.id.pbVoice);
        // Swaps the button for a spinner, then plays from a known path, from a file already on
        // disk named voice_name, or from a fresh download of voice_url.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgVoice.setVisibility(View.GONE);
                pbVoice.setVisibility(View.VISIBLE);
                // An empty voice_file means the clip has not been located yet; once set, every
                // later tap goes straight to runAudio, which toggles playback.
                if(voice_file.equals("")){
                    // listFiles returns null when the folder does not exist yet, which the null
                    // check below covers.
                    File directory_check = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA");
                    File[] fileList = directory_check.listFiles();
                    if (fileList != null) {
                        for (int i = 0; i < fileList.length; i++) {
                            if (fileList[i].getName().equals(voice_name)) {
                                voice_file = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA/" + fileList[i].getName();
                                break;
                            }
                        }
                    }

                    // Nothing on disk matched, so the clip is only fetched when the server
                    // supplied a path.
                    if (voice_file.equals("")) {
                        if (!voice_url.equals("")) {
                            String directory_name = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/FileA";
                            File directory_file = new File(directory_name);
                            // The target folder is created before queuing so the download has
                            // somewhere to land.
                            if (!directory_file.exists()) {
                                directory_file.mkdirs();
                            }

                            File audio_file = new File(directory_name + "/" + voice_name);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://appserver.example/" + voice_url));
                            // The download is hidden from the system UI and notifications and is
                            // saved under the same name that the disk search above matches on, so
                            // a later screen visit finds the cached file.
                            request.setVisibleInDownloadsUi(false);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + "/FileA", audio_file.getName());
                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // The returned id is the only handle the polling thread uses to follow
                            // this download.
                            long downloadId = downloadManager.enqueue(request);

                            // Poll the download status until it succeeds, then play the file
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each pass queries the download by id; pending or running
                                    // states keep the loop going, and only success or failure ends
                                    // it.
                                    boolean downloading = true;
                                    while (downloading) {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(downloadId);
                                        Cursor cursor = downloadManager.query(q);
                                        cursor.moveToFirst();
                                        // A query that returns no row, as when the download was
                                        // removed, is treated as a failure so the loop still ends.
                                        int status = cursor.getCount() == 0 ? DownloadManager.STATUS_FAILED : cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                            downloading = false;
                                            // The path is stored before playback is posted,
                                            // because runAudio reads voice_file on the UI thread.
                                            voice_file = directory_name + "/" + voice_name;
                                            // View and player work must happen on the main thread,
                                            // so playback is posted there.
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
                                        // The cursor is closed on every pass, including the last
                                        // one.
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
                        // The clip was found on disk, so it plays without downloading.
                        runAudio();
                    }
                }else{
                    runAudio();
                }
            }
        });
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);
        txtCommission = findViewById(R.id.txtCommission);
        txtWithdrawText = findViewById(R.id.txtWithdrawText);
        txtMsgForWallet = findViewById(R.id.txtMsgForWallet);
        llInfoBankAccount = findViewById(R.id.llInfoBankAccount);

        rlBankAccount = findViewById(R.id.rlBankAccount);
        txtChangeBankAccount = findViewById(R.id.txtChangeBankAccount);
        txtAccountHolderName = findViewById(R.id.txtAccountHolderName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnAddBankAccount = findViewById(R.id.btnAddBankAccount);

        etAmount = findViewById(R.id.etAmount);
        etWalletId = findViewById(R.id.etWalletId);
        btnSendRequest = findViewById(R.id.btnSendRequest);
        btnRemainTime = findViewById(R.id.btnRemainTime);

        rvPaymentType = findViewById(R.id.rvPaymentType);
        rvPaymentType.setLayoutManager(new LinearLayoutManager(context));
        paymentTypeList = new ArrayList();
        // Starts the load chain: method list, then either the balance and list display or the
        // cooldown countdown.
        getWithdrawPayType();

        // Checks run in order: total above 0, total above withdraw_remain_amount, amount present,
        // amount above 0, amount at most total minus remain, amount at least min, amount at most
        // max when max is set, then the destination. Example: total 500, remain 100, min 50, max
        // 0: 450 is rejected as above 400.0, 40 as below 50.0, and 300 moves on to the destination
        // checks.
        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final_amount = etAmount.getText().toString();
                wallet_id = etWalletId.getText().toString();

                // total_wwc is still "0" before any balance response, which lands in the last else
                // branch.
                if(Double.parseDouble(total_wwc) > 0) {
                    if(Double.parseDouble(total_wwc) > withdraw_remain_amount) {
                        if (!final_amount.isEmpty()) {
                            if (Double.parseDouble(final_amount) > 0) {
                                // The ceiling is the balance minus what must remain, so a
                                // withdrawal can never dig into withdraw_remain_amount.
                                if(Double.parseDouble(final_amount) <= (Double.parseDouble(total_wwc) - withdraw_remain_amount)) {
                                    if (Double.parseDouble(final_amount) >= min_amount) {
                                        // With no upper limit the same destination checks run as
                                        // in the max_amount branch below.
                                        if (max_amount == 0) {
                                            // Only "0" takes the wallet id path; any other value,
                                            // including the empty default before a method is
                                            // chosen, goes through the bank account checks.
                                            if (add_type.equals("0")) {
                                                // The rule counts characters only; it does not check
                                                // that they are digits.
                                                if (wallet_id.length() == 10)
                                                    sendRequest();
                                                else {
                                                    etWalletId.setError("Enter 10 digit wallet id");
                                                    etWalletId.requestFocus();
                                                }
                                            } else {
                                                if (!acc_holder_name.equals("")) {
                                                    if (!acc_number.equals("")) {
                                                        // The IFSC code must be exactly 11 characters; any
                                                        // missing bank field gives the same prompt to add an
                                                        // account.
                                                        if (!ifsc_code.equals("") && ifsc_code.length() == 11)
                                                            sendRequest();
                                                        else
                                                            displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                    } else
                                                        displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                } else
                                                    displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                            }
                                        } else {
                                            if (Double.parseDouble(final_amount) <= max_amount) {
                                                if (add_type.equals("0")) {
                                                    if (wallet_id.length() == 10)
                                                        sendRequest();
                                                    else {
                                                        etWalletId.setError("Enter 10 digit wallet id");
                                                        etWalletId.requestFocus();
                                                    }
                                                } else {
                                                    if (!acc_holder_name.equals("")) {
                                                        if (!acc_number.equals("")) {
                                                            if (!ifsc_code.equals("") && ifsc_code.length() == 11)
                                                                sendRequest();
                                                            else
                                                                displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                        } else
                                                            displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                    } else
                                                        displayMessage.displaySnackBarLong(rlRoot, "Add Bank Account");
                                                }
                                            } else {
                                                // The limit is printed as a double, so a limit of
                                                // 1000 reads as 1000.0.
                                                etAmount.setError("Enter points should be less than or equals to " + max_amount);
                                                etAmount.requestFocus();
                                            }
                                        }
                                    } else {
                                        etAmount.setError("Enter points should be greater than or equals to " + min_amount);
                                        etAmount.requestFocus();
                                    }
                                }else{
                                    // Shows the computed ceiling, e.g. 400.0 for a total of 500
                                    // with 100 that must remain.
                                    etAmount.setError("Enter points should be less than or equals to " + (Double.parseDouble(total_wwc) - withdraw_remain_amount));
                                    etAmount.requestFocus();
                                }
                            } else {
                                etAmount.setError("Enter Points should be greater than 0");
                                etAmount.requestFocus();
                            }
                        } else {
                            etAmount.setError("Enter Points");
                            etAmount.requestFocus();
                        }
                    }else
                        displayMessage.displaySnackBarLong(rlRoot,"Your points should be greater than "+withdraw_remain_amount);
                }else
                    displayMessage.displaySnackBarLong(rlRoot,"Your points is 0");
            }
        });

        // Adding and changing an account open the same picker with request code 1100 and the
        // current acc_id; onActivityResult takes the chosen account back.
        btnAddBankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MyAccountsListActivity.class);
                intent.putExtra("type","0");
                intent.putExtra("accountid",acc_id);
                startActivityForResult(intent,1100);
            }
        });

        txtChangeBankAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MyAccountsListActivity.class);
                intent.putExtra("type","0");
                intent.putExtra("accountid",acc_id);
                startActivityForResult(intent,1100);
            }
        });

        // The three refresh views all use mode 0, which updates the figures only and leaves the
        // method list and countdown alone.
        findViewById(R.id.txtRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(0);
            }
        });

        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(0);
            }
        });

        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance(0);
            }
        });
    }

    /**
     * Restores the play button, then toggles an existing player between pause and start or builds,
     * prepares and starts a new one from voice_file; ic_audio_off is shown while playing and
     * ic_audio while paused or done.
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

                // On completion the same player is reset and prepared again with the same file, so
                // the next tap's start() replays from the beginning without building a new player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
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
                // prepare() is synchronous and blocks until the local file is ready to play.
                mediaPlayer.prepare();
                imgVoice.setImageDrawable(getDrawable(R.drawable.ic_audio_off));
                mediaPlayer.start();
            }
        } catch (IOException e) {
            // Any I/O error while loading the file is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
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
     * Fetches balances and saves them to the session; is_data 0 only refreshes figures, 1 also
     * attaches a new adapter over the loaded list, and 2 reloads the method list, which then calls
     * back here.
     */
    private void updateBalance(int is_data) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://appserver.example/user7/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a result of "1" is treated as success; any other value shows a generic
                    // error.
                    if(jsonObject.getString("result").equals("1")) {
                        wallet_balance = jsonObject.getString("wallet");
                        commission = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");

                        sessionManager.updateUserAmount(wallet_balance,commission,win_amount);
                        // Example: wallet "100", win "50.5" and commission "20" give total_wwc
                        // "170.5"; whole sums still carry ".0", such as "100.0".
                        total_wwc = String.valueOf(Double.parseDouble(wallet_balance) + Double.parseDouble(win_amount) + Double.parseDouble(commission));
                        txtWalletBalance.setText(total_wwc+" Points");
                        txtWinAmount.setText(win_amount+" Points");
                        txtCommission.setText(commission+" Points");

                        // A new adapter is built on each call, but it always shares the
                        // paymentTypeList instance filled by getWithdrawPayType.
                        if(is_data == 1){
                            PaymentTypeAdapter paymentTypeAdapter = new PaymentTypeAdapter(context);
                            paymentTypeAdapter.paymentTypeList = paymentTypeList;
                            rvPaymentType.setAdapter(paymentTypeAdapter);
                        }else if(is_data == 2){
                            // Used after a cooldown ends: reloading the list with the stored time
                            // now cleared leads to updateBalance(1).
                            getWithdrawPayType();
                        }
                    }else
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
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
        });
        volleyApi.getResponse();
    }

    /**
     * Clears the list before requesting so a reload does not duplicate entries, then parses voice,
     * account, cooldown and method data and picks the next step from the stored request time.
     */
    private void getWithdrawPayType() {
        progressDialog.show();
        paymentTypeList.clear();
        HashMap<String, String> params = new HashMap<>();
        VolleyApi volleyApi = new VolleyApi(context, "https://appserver.example/user7/getWithdrawPayType/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // An empty voice_url leaves the previous url and name untouched.
                    if(!jsonObject.getString("voice_url").equals("")){
                        voice_url = jsonObject.getString("voice_url");
                        // voice_name is the third slash-separated piece, e.g. "a/b/clip.mp3" gives
                        // "clip.mp3".
                        voice_name = voice_url.split("/")[2];
                    }

                    acc_id = jsonObject.getString("acc_id");
                    acc_holder_name = jsonObject.getString("acc_holder_name");
                    acc_number = jsonObject.getString("acc_number");
                    ifsc_code = jsonObject.getString("ifsc_code");

                    // Account views are filled before the remaining fields are parsed, so they
                    // show server data even if a later field fails to parse.
                    setAccounts();

                    withdraw_time = Integer.parseInt(jsonObject.getString("withdraw_time"));
                    withdraw_remain_amount = Double.parseDouble(jsonObject.getString("withdraw_remain_amount"));
                    txtWithdrawText.setText(jsonObject.getString("withdraw_text"));

                    JSONArray jsonArrayPayType = jsonObject.getJSONArray("pay_type");
                    for (int i=0;i<jsonArrayPayType.length();i++){
                        JSONObject jsonObjectPayType = jsonArrayPayType.getJSONObject(i);
                        // Each method's last constructor argument is always "0" here.
                        PaymentTypeModel paymentTypeModel = new PaymentTypeModel(jsonObjectPayType.getString("id"),
                                jsonObjectPayType.getString("image"),
                                jsonObjectPayType.getString("payment_type"),
                                jsonObjectPayType.getString("comment"),
                                jsonObjectPayType.getString("min_amount"),
                                jsonObjectPayType.getString("limit_amount"),
                                jsonObjectPayType.getString("charges"),
                                jsonObjectPayType.getString("add_type"),"0");
                        paymentTypeList.add(paymentTypeModel);
                    }

                    // An empty stored time means no cooldown, so the balance and list load at
                    // once; otherwise updateRemainTime decides.
                    String time_withdraw_request = sessionManager.getUserDetails().get("time_withdraw_request");
                    if(time_withdraw_request.equals(""))
                        updateBalance(1);
                    else
                        updateRemainTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });
        volleyApi.getResponse();
    }

    /**
     * Takes an index into paymentTypeList and stores the id, add type, limits and charge that the
     * send checks and sendRequest rely on.
     */
    public void selectPayType(int position){
        PaymentTypeModel paymentTypeModel = (PaymentTypeModel) paymentTypeList.get(position);
        payment_type = paymentTypeModel.getId();
        add_type = paymentTypeModel.getAdd_type();
        min_amount = Double.parseDouble(paymentTypeModel.getMin_amount());
        max_amount = Double.parseDouble(paymentTypeModel.getMax_amount());
        charge_percent = Double.parseDouble(paymentTypeModel.getCharges());

        // Type "4" shows the bank account panel and hides the wallet id input; every other type
        // shows the wallet id input instead; both branches show the send button.
        if(add_type.equals("4")){
            etWalletId.setVisibility(View.GONE);
            txtMsgForWallet.setVisibility(View.GONE);
            llInfoBankAccount.setVisibility(View.VISIBLE);
            btnSendRequest.setVisibility(View.VISIBLE);
        }else{
            etWalletId.setVisibility(View.VISIBLE);
            txtMsgForWallet.setVisibility(View.VISIBLE);
            llInfoBankAccount.setVisibility(View.GONE);
            btnSendRequest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the typed amount, the amount after the percentage charge, the method id, and either
     * the wallet id or the bank account fields, chosen by add_type.
     */
    private void sendRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();

        params.put("amount",final_amount);
        // paid_amount is amount minus amount times charge over 100, e.g. 500 at 2 percent gives
        // "490.0".
        params.put("paid_amount",(Double.parseDouble(final_amount)-((Double.parseDouble(final_amount)*charge_percent)/100))+"");
        params.put("payment_type",payment_type);
        if(add_type.equals("0")){
            params.put("walletid", wallet_id);
        }else{
            params.put("accounttype", "0");
            params.put("accountid", acc_id);
            params.put("acc_holder_name", acc_holder_name);
            params.put("acc_number", acc_number);
            params.put("ifsc_code", ifsc_code);
        }

        VolleyApi volleyApi = new VolleyApi(context, "https://appserver.example/user7/sendWithdrawlMoneyRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String result = jsonObject.getString("result");

                    if(result.equals("1")) {
                        displayMessage.displayToastLong(context,"Successfully send request");
                        // Saving the current time starts the cooldown that updateRemainTime
                        // enforces on later visits.
                        sessionManager.updateRequestWithdrawTime(dateTimeformat.format(new Date()));
                        Intent intent = new Intent(context,HomeActivity.class);
                        startActivity(intent);
                    }else if(result.equals("-1"))
                        displayMessage.displaySnackBarLong(rlRoot,"You will request after complete "+withdraw_time+" hours");
                    else
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");

                    // The dialog is closed after every outcome of a parsed response.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    /**
     * The next allowed time is the stored request time plus withdraw_time hours; if that is still
     * ahead, a one-second countdown runs, otherwise the stored time is cleared and the balance and
     * list load. Example: a request at 10:00:00 with withdraw_time 24, checked at 09:30:00 the
     * next day, leaves 30 minutes, shown as 00:30:00.
     */
    private void updateRemainTime() {
        String request_time = sessionManager.getUserDetails().get("time_withdraw_request");
        try {
            Date request_date_time = dateTimeformat.parse(request_time);

            // The current time is passed through the format so both times carry whole seconds
            // only.
            Date current_date_time = dateTimeformat.parse(dateTimeformat.format(new Date()));

            long requestTimeMillis = request_date_time.getTime();
            // The product is computed in int before widening to long, so it holds exactly only up
            // to 596 hours.
            long withdrawTimeMillis = withdraw_time * 60 * 60* 1000;
            long nextTimeMillis = requestTimeMillis + withdrawTimeMillis;

            long currentTimeMillis = current_date_time.getTime();

            // While counting down, no balance load happens, so total_wwc stays at its last value,
            // "0" on a fresh screen, unless a refresh view is tapped.
            if (currentTimeMillis < nextTimeMillis) {
                btnRemainTime.setVisibility(View.VISIBLE);

                countDownTimer = new CountDownTimer(nextTimeMillis-currentTimeMillis, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Hours are not wrapped at 24, e.g. 90061000 ms shows as 25:01:01.
                        String remain_time = String.format("%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),

                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                        );
                        btnRemainTime.setText("You will send request after "+remain_time);
                    }

                    // Clears the stored time and reloads through mode 2, which refreshes the list
                    // and then the balance.
                    public void onFinish() {
                        sessionManager.updateRequestWithdrawTime("");
                        btnRemainTime.setVisibility(View.GONE);
                        updateBalance(2);
                    }
                }.start();
            }else{
                sessionManager.updateRequestWithdrawTime("");
                btnRemainTime.setVisibility(View.GONE);
                updateBalance(1);
            }
        } catch (ParseException e) {
            // A stored time that fails to parse only logs the error, so neither the countdown nor
            // the balance load happens.
            e.printStackTrace();
        }
    }

    RelativeLayout rlBankAccount;
    /**
     * Shows the saved account panel or the add button, deciding on the holder name alone.
     */
    private void setAccounts() {
        txtAccountHolderName.setText(acc_holder_name);
        txtAccountNumber.setText(acc_number);
        txtIFSCCode.setText(ifsc_code);

        if(acc_holder_name.equals("")){
            rlBankAccount.setVisibility(View.GONE);
            btnAddBankAccount.setVisibility(View.VISIBLE);
        }else{
            rlBankAccount.setVisibility(View.VISIBLE);
            btnAddBankAccount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1100 matches both account launchers; a cancelled picker leaves the current account
        // unchanged.
        if (requestCode == 1100 && resultCode == RESULT_OK) {
            acc_id = data.getStringExtra("acc_id");
            acc_holder_name = data.getStringExtra("acc_holder_name");
            acc_number = data.getStringExtra("acc_number");
            ifsc_code = data.getStringExtra("ifsc_code");
            setAccounts();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
