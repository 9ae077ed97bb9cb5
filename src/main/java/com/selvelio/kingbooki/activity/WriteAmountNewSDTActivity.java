/*
 * Lets a player build a set of bids for one game from a number group and a per-number amount, pay
 * for them from the win, wallet and commission balances, and send them to the server. Typing in
 * either field or toggling the SP, DP and TP boxes rebuilds or extends numberAmountTypeList from
 * DatabaseNumber, and every change ends in getTotalAmount. Balances come from updateBalance and
 * are kept in fields that the save button reads. The save button picks a funding case, calls
 * checkNumberAmount to fill jsonBiddings, then calls saveBidding. The adapter shows the shared
 * list and removes rows from it.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.NumberAmountTypeModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DatabaseNumber;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteAmountNewSDTActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DatabaseNumber databaseNumber;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    AppCompatTextView txtWalletBalance, txtTotalAmount, txtGameName, txtGameTime, txtWinAmount, txtCommission;
    AppCompatEditText etNumberGroup, etAmount;
    LinearLayout llSP, llDP, llTP;
    AppCompatCheckBox cbSP, cbDP, cbTP;
    RecyclerView rvNumberAmount;
    /**
     * Filled by checkNumberAmount and read by saveBidding, so every save path calls
     * checkNumberAmount first; it holds one object per row of numberAmountTypeList.
     */
    JSONArray jsonBiddings;
    /**
     * Raw list of NumberAmountTypeModel rows shared by the watchers, the adapter, getTotalAmount
     * and checkNumberAmount, so each read casts its element. Its order is the order in which rows
     * are shown and sent.
     */
    ArrayList numberAmountTypeList;
    NumberAmountTypeAdapter numberAmountTypeAdapter;
    /**
     * totalAmount is the sum of the row amounts. The three balances come from updateBalance and
     * are lowered locally by saveBidding. remain_amount is set by the save handler as the part
     * still owed after the earlier sources, and saveBidding reads it. total_wwc is the sum shown
     * in the wallet label.
     */
    double totalAmount = 0, remain_amount = 0, total_wwc = 0, wallet_balance = 0, win_amount = 0, commission = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_amount_new_sdt);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The game name extra titles the toolbar and also fills txtGameName below; the up arrow is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(getIntent().getStringExtra("gamename"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        // Supplies the rows for one type, group and amount through getSDTNumbers.
        databaseNumber = new DatabaseNumber(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);
        txtCommission = findViewById(R.id.txtCommission);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        txtGameName = findViewById(R.id.txtGameName);
        txtGameTime = findViewById(R.id.txtGameTime);
        etNumberGroup = findViewById(R.id.etNumberGroup);
        etAmount = findViewById(R.id.etAmount);
        llSP = findViewById(R.id.llSP);
        llDP = findViewById(R.id.llDP);
        llTP = findViewById(R.id.llTP);
        cbSP = findViewById(R.id.cbSP);
        cbDP = findViewById(R.id.cbDP);
        cbTP = findViewById(R.id.cbTP);
        rvNumberAmount = findViewById(R.id.rvNumberAmount);
        rvNumberAmount.setLayoutManager(new LinearLayoutManager(context));
        numberAmountTypeList = new ArrayList();
        numberAmountTypeAdapter = new NumberAmountTypeAdapter();
        rvNumberAmount.setAdapter(numberAmountTypeAdapter);
        // Loads the balances as soon as the views exist. Until it answers all three are 0, so an
        // earlier save falls through every branch to the not-enough-points message.
        updateBalance();

        txtGameName.setText(getIntent().getStringExtra("gamename"));
        // With starttime 10:00 and endtime 11:00 the label reads " (10:00-11:00) ", spaces
        // included.
        txtGameTime.setText(" (" + getIntent().getStringExtra("starttime") + "-" + getIntent().getStringExtra("endtime") + ") ");
        String category_type = getIntent().getStringExtra("category_type");
        // Category 0 shows all three sections, while 5, 6 and 7 show only SP, DP and TP, the same
        // codes checkNumberAmount sends per row. Any other value leaves the sections as the layout
        // sets them.
        if (category_type.equals("0")) {
            llSP.setVisibility(View.VISIBLE);
            llDP.setVisibility(View.VISIBLE);
            llTP.setVisibility(View.VISIBLE);
        } else if (category_type.equals("5")) {
            llSP.setVisibility(View.VISIBLE);
        } else if (category_type.equals("6")) {
            llDP.setVisibility(View.VISIBLE);
        } else if (category_type.equals("7")) {
            llTP.setVisibility(View.VISIBLE);
        }

        // All three refresh views run the same reload of the balances from the server.
        findViewById(R.id.txtRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance();
            }
        });

        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance();
            }
        });

        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBalance();
            }
        });

        etNumberGroup.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rows exist only while the group is non-empty, the amount parses to an integer
                // above 0, and at least one box is checked. Any other state empties the list, so
                // an amount of 0 clears it.
                if (etNumberGroup.getText().toString().length() > 0 && etAmount.getText().toString().length() > 0 && Integer.parseInt(etAmount.getText().toString()) > 0) {
                    if (cbSP.isChecked() || cbDP.isChecked() || cbTP.isChecked()) {
                        clearAndGetCheckedNumbers();
                    } else {
                        clearAllNumbers();
                    }
                } else {
                    clearAllNumbers();
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the group watcher, but the amount is read from s, the text after
                // this change.
                if (etNumberGroup.getText().toString().length() > 0 && s.length() > 0 && Integer.parseInt(s.toString()) > 0) {
                    if (cbSP.isChecked() || cbDP.isChecked() || cbTP.isChecked()) {
                        clearAndGetCheckedNumbers();
                    } else {
                        clearAllNumbers();
                    }
                } else {
                    clearAllNumbers();
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        cbSP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (etNumberGroup.getText().toString().length() > 0 && etAmount.getText().toString().length() > 0 && Integer.parseInt(etAmount.getText().toString()) > 0) {
                        // Checking a box appends only that type's rows to the list already built
                        // for the other boxes rather than rebuilding it. With SP checked first and
                        // DP next, the list holds the SP rows and then the DP rows.
                        getCheckedNumbers("SP");
                    } else {
                        clearAllNumbers();
                    }
                } else {
                    // Unchecking rebuilds the list from the boxes still checked. This drops this
                    // type's rows, and rows of the other types that were removed by hand appear
                    // again.
                    clearAndGetCheckedNumbers();
                }
            }
        });

        cbDP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (etNumberGroup.getText().toString().length() > 0 && etAmount.getText().toString().length() > 0 && Integer.parseInt(etAmount.getText().toString()) > 0) {
                        getCheckedNumbers("DP");
                    } else {
                        clearAllNumbers();
                    }
                } else {
                    clearAndGetCheckedNumbers();
                }
            }
        });

        cbTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (etNumberGroup.getText().toString().length() > 0 && etAmount.getText().toString().length() > 0 && Integer.parseInt(etAmount.getText().toString()) > 0) {
                        getCheckedNumbers("TP");
                    } else {
                        clearAllNumbers();
                    }
                } else {
                    clearAndGetCheckedNumbers();
                }
            }
        });

        // Bids are paid from win amount first, then wallet balance, then commission.
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // totalAmount is above 0 only while the list holds rows with positive amounts;
                // getTotalAmount keeps it current after every list change.
                if (totalAmount > 0) {
                    if (win_amount > 0) {
                        // Win alone covers the bids: with totalAmount 100 and win_amount 120 the
                        // case is win.
                        if (win_amount >= totalAmount) {
                            if (checkNumberAmount()) {
                                saveBidding("win");
                            }
                        } else {
                            // What is left after spending all of win: a total of 100 and a win of
                            // 30 leave 70, which the wallet or commission must cover.
                            remain_amount = totalAmount - (win_amount);
                            if (wallet_balance > 0) {
                                if (wallet_balance >= remain_amount) {
                                    if (checkNumberAmount()) {
                                        saveBidding("win_wallet");
                                    }
                                } else {
                                    // Win and wallet are both spent. A total of 100 with win 30
                                    // and wallet 50 leaves 20, so a commission of 40 gives
                                    // win_wallet_commission.
                                    remain_amount = totalAmount - (win_amount + wallet_balance);
                                    if (commission > 0) {
                                        if (commission >= remain_amount) {
                                            if (checkNumberAmount()) {
                                                saveBidding("win_wallet_commission");
                                            }
                                        } else {
                                            // Reached when the three balances together fall short,
                                            // for example a total of 100 against win 30, wallet 50
                                            // and commission 10.
                                            displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                        }
                                    } else {
                                        displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                    }
                                }
                            } else {
                                // The wallet is 0 or less, so commission must cover total minus
                                // win on its own. A total of 100 with win 30 and commission 80
                                // owes 70 and gives win_commission.
                                remain_amount = totalAmount - (win_amount);
                                if (commission > 0) {
                                    if (commission >= remain_amount) {
                                        if (checkNumberAmount()) {
                                            saveBidding("win_commission");
                                        }
                                    } else {
                                        displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                    }
                                } else {
                                    displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                }
                            }
                        }
                    } else {
                        // With no win balance the wallet is tried alone, then wallet plus
                        // commission. A total of 100 with wallet 60 and commission 50 leaves 40
                        // and gives wallet_commission.
                        if (wallet_balance > 0) {
                            if (wallet_balance >= totalAmount) {
                                if (checkNumberAmount()) {
                                    saveBidding("wallet");
                                }
                            } else {
                                remain_amount = totalAmount - (wallet_balance);
                                if (commission > 0) {
                                    if (commission >= remain_amount) {
                                        if (checkNumberAmount()) {
                                            saveBidding("wallet_commission");
                                        }
                                    } else {
                                        displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                    }
                                } else {
                                    displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                }
                            }
                        } else {
                            // Neither win nor wallet is above 0, so commission must cover the
                            // whole total.
                            if (commission > 0) {
                                if (commission >= totalAmount) {
                                    if (checkNumberAmount()) {
                                        saveBidding("commission");
                                    }
                                } else {
                                    displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                            }
                        }
                    }
                } else {
                    // Shown when the list is empty or its amounts sum to 0.
                    displayMessage.displaySnackBarLong(rlRoot, "Please add atleast one bid");
                }
            }
        });

    }

    /**
     * Fetches the three balances with empty params, stores them in the fields and the session, and
     * shows their sum and two of the parts. A result other than 1 logs the user out, and the
     * dialog shown here is closed on every answer.
     */
    private void updateBalance() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://games.example/user7/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        wallet_balance = Double.parseDouble(jsonObject.getString("wallet"));
                        commission = Double.parseDouble(jsonObject.getString("commission"));
                        win_amount = Double.parseDouble(jsonObject.getString("win_amount"));
                        sessionManager.updateUserAmount(String.valueOf(wallet_balance), String.valueOf(commission), String.valueOf(win_amount));
                        // The wallet label shows the sum of all three balances, not the wallet
                        // alone: wallet 50, win 30 and commission 40 show 120.0 Points.
                        total_wwc = wallet_balance + win_amount + commission;
                        txtWalletBalance.setText(total_wwc + " Points");
                        txtWinAmount.setText(win_amount + " Points");
                        txtCommission.setText(commission + " Points");
                    } else {
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so that a response which fails to parse still closes the
                // dialog.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        }).getResponse();
    }

    /**
     * Empties the list, redraws it and resets the total label to 0.0 Points.
     */
    private void clearAllNumbers() {
        numberAmountTypeList.clear();
        numberAmountTypeAdapter.notifyDataSetChanged();
        getTotalAmount();
    }

    /**
     * Removes one row by adapter position; the full redraw and total refresh keep the label in
     * step with the rows still shown.
     */
    private void clearSingleNumber(int position) {
        numberAmountTypeList.remove(position);
        numberAmountTypeAdapter.notifyDataSetChanged();
        getTotalAmount();
    }

    /**
     * Rebuilds the list from scratch for each checked box, in the order SP, DP, TP, using the
     * current group and amount. With no box checked it ends empty and the total is 0.
     */
    private void clearAndGetCheckedNumbers() {
        numberAmountTypeList.clear();
        String group = etNumberGroup.getText().toString();
        String amount = etAmount.getText().toString();
        if (cbSP.isChecked()) {
            ArrayList<NumberAmountTypeModel> numberAmountTypeListSP = databaseNumber.getSDTNumbers("SP", group, amount);
            numberAmountTypeList.addAll(numberAmountTypeListSP);
        }
        if (cbDP.isChecked()) {
            ArrayList<NumberAmountTypeModel> numberAmountTypeListDP = databaseNumber.getSDTNumbers("DP", group, amount);
            numberAmountTypeList.addAll(numberAmountTypeListDP);
        }
        if (cbTP.isChecked()) {
            ArrayList<NumberAmountTypeModel> numberAmountTypeListTP = databaseNumber.getSDTNumbers("TP", group, amount);
            numberAmountTypeList.addAll(numberAmountTypeListTP);
        }
        numberAmountTypeAdapter.notifyDataSetChanged();
        getTotalAmount();
    }

    /**
     * Adds the rows of one type to the current list without clearing it. The checkbox listeners
     * call it only after checking that the group and amount are set.
     */
    private void getCheckedNumbers(String type) {
        String group = etNumberGroup.getText().toString();
        String amount = etAmount.getText().toString();
        ArrayList<NumberAmountTypeModel> numberAmountTypeListNew = databaseNumber.getSDTNumbers(type, group, amount);
        numberAmountTypeList.addAll(numberAmountTypeListNew);
        numberAmountTypeAdapter.notifyDataSetChanged();
        getTotalAmount();
    }

    /**
     * Parses each row's amount string as a double and adds them up: three rows of amount 10 give
     * 30.0, shown as 30.0 Points. An empty list gives 0.0.
     */
    private void getTotalAmount() {
        totalAmount = 0;
        for (int i = 0; i < numberAmountTypeList.size(); i++) {
            String amt = ((NumberAmountTypeModel) numberAmountTypeList.get(i)).getAmount();
            totalAmount = totalAmount + Double.parseDouble(amt);
        }
        txtTotalAmount.setText(totalAmount + " Points");
    }

    /**
     * Replaces jsonBiddings with a fresh array, one object per row holding game_category, number
     * and amount as strings. It returns true in every case, so the save handler always goes on to
     * saveBidding.
     */
    private boolean checkNumberAmount() {
        jsonBiddings = new JSONArray();
        for (int i = 0; i < numberAmountTypeList.size(); i++) {
            String num = ((NumberAmountTypeModel) numberAmountTypeList.get(i)).getNumber();
            String amt = ((NumberAmountTypeModel) numberAmountTypeList.get(i)).getAmount();
            String type = ((NumberAmountTypeModel) numberAmountTypeList.get(i)).getType();
            String category;
            // SP maps to 5 and DP to 6; any other type, TP included, maps to 7.
            if (type.equalsIgnoreCase("SP")) {
                category = "5";
            } else if (type.equalsIgnoreCase("DP")) {
                category = "6";
            } else {
                category = "7";
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("game_category", category);
                jsonObject.put("number", num);
                jsonObject.put("amount", amt);
                jsonBiddings.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Sends the bids with the game's intent extras, the total and the balances held before this
     * bid. It adds fields that say which balances pay and how much each pays. playFrom is one of
     * the seven case names set by the save handler.
     */
    private void saveBidding(String playFrom) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", getIntent().getStringExtra("gameid"));
        params.put("endtime", getIntent().getStringExtra("endtime"));
        params.put("starttime", getIntent().getStringExtra("starttime"));
        // Sent as Java's double text, so a total of 100 goes as 100.0.
        params.put("total_amount", String.valueOf(totalAmount));
        params.put("jsonBidding", jsonBiddings.toString());
        params.put("available_balance", String.valueOf(wallet_balance));
        params.put("available_win", String.valueOf(win_amount));
        params.put("available_commission", String.valueOf(commission));
        // A single source sends one statementid; split cases send a statement id and an amount for
        // each source used.
        if (playFrom.equals("win")) {
            params.put("statementid", "15");
        } else if (playFrom.equals("wallet")) {
            params.put("statementid", "7");
        } else if (playFrom.equals("commission")) {
            params.put("statementid", "28");
        } else if (playFrom.equals("win_wallet")) {
            // Win is spent in full and the wallet pays remain_amount: a total of 100 and a win of
            // 30 send 30.0 and 70.0.
            params.put("statementid_win", "15");
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_wallet", "7");
            params.put("total_amount_wallet", String.valueOf(remain_amount));
        } else if (playFrom.equals("win_commission")) {
            params.put("statementid_win", "15");
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_commission", "28");
            params.put("total_amount_commission", String.valueOf(remain_amount));
        } else if (playFrom.equals("win_wallet_commission")) {
            params.put("statementid_win", "15");
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_wallet", "7");
            params.put("total_amount_wallet", String.valueOf(wallet_balance));
            params.put("statementid_commission", "28");
            params.put("total_amount_commission", String.valueOf(remain_amount));
        } else if (playFrom.equals("wallet_commission")) {
            // Wallet is sent whole and commission pays remain_amount, which on this path is the
            // total minus the wallet.
            params.put("statementid_wallet", "7");
            params.put("total_amount_wallet", String.valueOf(wallet_balance));
            params.put("statementid_commission", "28");
            params.put("total_amount_commission", String.valueOf(remain_amount));
        }
        params.put("ownreferal", sessionManager.getUserDetails().get("ownreferal"));
        String usedreferal = sessionManager.getUserDetails().get("usedreferal");
        // usedreferal is sent only when the session value is non-empty; ownreferal is always put.
        if (!usedreferal.equals("")) {
            params.put("usedreferal", usedreferal);
        }
        // The local balances are reduced before the server answers, and the session and labels are
        // updated at once. A refusal or a failed request reloads them from the server through
        // updateBalance.
        if (playFrom.equals("win")) {
            win_amount = win_amount - totalAmount;
        } else if (playFrom.equals("wallet")) {
            wallet_balance = wallet_balance - totalAmount;
        } else if (playFrom.equals("commission")) {
            commission = commission - totalAmount;
        } else if (playFrom.equals("win_wallet")) {
            // Subtracting win_amount from itself sets it to 0, since the whole win balance goes
            // into this bid.
            win_amount = win_amount - win_amount;
            wallet_balance = wallet_balance - remain_amount;
        } else if (playFrom.equals("win_commission")) {
            win_amount = win_amount - win_amount;
            commission = commission - remain_amount;
        } else if (playFrom.equals("win_wallet_commission")) {
            // With a total of 100, win 30, wallet 50 and commission 40, this leaves 0, 0 and 20,
            // and the wallet label shows 20.0 Points.
            win_amount = win_amount - win_amount;
            wallet_balance = wallet_balance - wallet_balance;
            commission = commission - remain_amount;
        } else if (playFrom.equals("wallet_commission")) {
            wallet_balance = wallet_balance - wallet_balance;
            commission = commission - remain_amount;
        }
        // The session gets the reduced balances as strings in the order wallet, commission, win,
        // the same order updateBalance uses.
        sessionManager.updateUserAmount(String.valueOf(wallet_balance), String.valueOf(commission), String.valueOf(win_amount));
        total_wwc = wallet_balance + win_amount + commission;
        txtWalletBalance.setText(total_wwc + " Points");
        txtWinAmount.setText(win_amount + " Points");
        txtCommission.setText(commission + " Points");
        new VolleyApi(context, "https://games.example/user7/saveBidding/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    JSONObject jobj = new JSONObject(response);
                    String result = jobj.getString("result");
                    // Codes -1, -2 and -4 only show a message. -3 logs the user out, and 1
                    // confirms the save and leaves the screen.
                    if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Time Over!");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user.");
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Insufficient points in your wallet.");
                    } else if (result.equals("-3")) {
                        sessionManager.logoutUser();
                    } else if (result.equals("1")) {
                        displayMessage.displayToastLong(context, "Successfully Saved Bidding.");
                        onBackPressed();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Some issue found. Please try again.");
                    }
                    // The reload brings back the server's balances after a refusal or an unknown
                    // code. It is skipped on success, where the screen closes, and on logout.
                    if (!result.equals("1") && !result.equals("-3")) {
                        updateBalance();
                    }
                } catch (JSONException e) {
                    // If the reply does not parse, nothing further runs: no message is shown and
                    // no reload happens, so the locally reduced balances stay on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
                // A failed request also reloads the balances, which replaces the local reduction
                // on screen.
                updateBalance();
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button; the superclass result is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows each row of numberAmountTypeList as its number and amount. It reads the activity's
     * list directly, so every change to that list is followed by a notify call.
     */
    public class NumberAmountTypeAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.custom_play_number_amount, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The amount is shown as the stored string, while the total label shows double text.
            NumberAmountTypeModel numberAmountTypeModel = (NumberAmountTypeModel) numberAmountTypeList.get(position);
            viewHolder.txtNumber.setText(numberAmountTypeModel.getNumber());
            viewHolder.txtAmount.setText(numberAmountTypeModel.getAmount());
        }

        @Override
        public int getItemCount() {
            return numberAmountTypeList.size();
        }

        /**
         * Returning the position gives every row its own view type, so holders are not shared
         * between positions.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView txtNumber, txtAmount;

            AppCompatImageView imgRemove;

            public ViewHolder(View view) {
                super(view);
                txtNumber = view.findViewById(R.id.txtNumber);
                txtAmount = view.findViewById(R.id.txtAmount);
                // Each holder wires its remove button once, when it is created. At click time it
                // finds its row through the adapter position rather than a stored index.
                imgRemove=view.findViewById(R.id.imgRemove);
                imgRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is removed by its current adapter position, and the total is
                        // recomputed after the removal. A row that is already gone, or not laid
                        // out again since the list changed, has no position and is left alone.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            clearSingleNumber(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

}
