/*
 * Lets a player enter number/points rows for one game, totals the points, picks which balances
 * (win, wallet, commission) pay for them, and posts the bids to a server. Intent extras decide the
 * game and the row layout: category_type fixes how many rows exist, which number field is editable
 * and which validation branch runs. The save handler picks the balance mix, checkNumberAmount
 * builds jsonBiddings, and saveBidding sends it and deducts locally. All three balance fields and
 * remain_amount are shared between these steps, so checkNumberAmount must run between the choice
 * of source and saveBidding. updateBalance reloads balances from the server at start, on refresh
 * and after a refused save.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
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

/**
 * Single screen that owns the bid rows, the three balances and the save flow; the row adapter and
 * model are inner classes so they can read category_type and the shared list directly.
 */
public class WriteAmountNewNewActivity extends BaseActivity {
    Context context;
    RelativeLayout rlRoot;
    AppCompatTextView txtWalletBalance, txtWinAmount, txtCommission, txtTotalAmount, txtGameName, txtGameTime, txtCategory;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;
    DatabaseNumber databaseNumber;
    RecyclerView rvNumberAmount;
    /**
     * Raw list holding NumbersAmountsModel rows; the adapter reads it to bind views, and the row
     * watchers write every keystroke back into it, so it is always the source of truth for totals
     * and validation.
     */
    ArrayList numberAmountList;
    NumbersAmountsAdapter numberAmountAdapter;

    /**
     * totalAmount is the sum of all typed points; the three balances come from updateBalance and
     * are lowered locally by saveBidding; remain_amount is the part of totalAmount left after the
     * earlier sources, set by the save handler and read by saveBidding; total_wwc is the displayed
     * sum of all three balances.
     */
    double totalAmount = 0, remain_amount = 0, total_wwc = 0, wallet_balance = 0, win_amount = 0, commission = 0;

    /**
     * category_type chooses row count, number-field rules and validation branch; category is only
     * tested with contains() to see which sub-games ("1" to "4") the game allows in mixed mode.
     */
    String category_type, category;

    /**
     * Rebuilt from scratch on each checkNumberAmount call and read by saveBidding, so it always
     * reflects the rows at the moment of the latest save attempt.
     */
    JSONArray jsonBiddings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_amount_new_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The same "gamename" extra is also shown in txtGameName below.
        getSupportActionBar().setTitle(getIntent().getStringExtra("gamename"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = WriteAmountNewNewActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        databaseNumber = new DatabaseNumber(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);
        txtCommission = findViewById(R.id.txtCommission);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        txtGameName = findViewById(R.id.txtGameName);
        txtGameTime = findViewById(R.id.txtGameTime);
        txtCategory = findViewById(R.id.txtCategory);
        rvNumberAmount = findViewById(R.id.rvNumberAmount);
        rvNumberAmount.setLayoutManager(new LinearLayoutManager(context));

        // Starts an asynchronous fetch; until it answers every balance is 0, so a save pressed
        // earlier ends in the "wallet points is less" message.
        updateBalance();

        txtGameName.setText(getIntent().getStringExtra("gamename"));
        txtGameTime.setText(" (" + getIntent().getStringExtra("starttime") + "-" + getIntent().getStringExtra("endtime") + ") ");
        category_type = getIntent().getStringExtra("category_type");
        category = getIntent().getStringExtra("category");
        // Only the label changes here; codes other than "0" to "4" keep whatever text the layout
        // sets.
        if (category_type.equals("0")) {
            txtCategory.setText("Open/Close/Double/Teenpatti");
        } else if (category_type.equals("1")) {
            txtCategory.setText("Teenpatti");
        } else if (category_type.equals("2")) {
            txtCategory.setText("Double");
        } else if (category_type.equals("3")) {
            txtCategory.setText("Open");
        } else if (category_type.equals("4")) {
            txtCategory.setText("Close");
        }

        // The list must be created before the adapter is attached in initialSetData, because the
        // adapter reads it for its item count.
        numberAmountList = new ArrayList();
        numberAmountAdapter = new NumbersAmountsAdapter();
        initialSetData();

        // Tries the sources in a fixed order: win alone, win then wallet, win then wallet then
        // commission, win then commission, wallet alone, wallet then commission, commission alone.
        // Example: total 100, win 30, wallet 50, commission 40: win is short, remain is 70, wallet
        // is short, remain becomes 20, commission covers it, so "win_wallet_commission" is sent.
        // Validation runs only after a mix is found, so a shortage message can appear even when
        // rows are also invalid.
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalAmount is 0 when no amount has been typed, which routes to the "add at
                // least one bid" message at the bottom.
                if (totalAmount > 0) {
                    if (win_amount > 0) {
                        if (win_amount >= totalAmount) {
                            if (checkNumberAmount()) {
                                saveBidding("win");
                            }
                        } else {
                            //save for win+wallet+commission
                            remain_amount = (totalAmount - win_amount);
                            // remain_amount now holds the points win cannot cover; saveBidding
                            // reads it as the wallet share for "win_wallet".
                            if (wallet_balance > 0) {
                                if (wallet_balance >= remain_amount) {
                                    if (checkNumberAmount()) {
                                        saveBidding("win_wallet");
                                    }
                                } else {
                                    //for win+wallet+commission
                                    remain_amount = (totalAmount - (win_amount + wallet_balance));
                                    // remain_amount was recomputed just above to exclude both win
                                    // and wallet, so commission only has to cover what the two
                                    // could not.
                                    if (commission > 0) {
                                        if (commission >= remain_amount) {
                                            if (checkNumberAmount()) {
                                                saveBidding("win_wallet_commission");
                                            }
                                        } else {
                                            displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                        }
                                    } else {
                                        displayMessage.displaySnackBarLong(rlRoot, "Your wallet points is less.");
                                    }
                                }
                            } else {
                                //for win + commision
                                remain_amount = (totalAmount - win_amount);
                                // Reached only when wallet is zero or negative, so the wallet is
                                // skipped and commission covers everything win leaves.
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
                        //save for wallet+commission
                        if (wallet_balance > 0) {
                            // Reached only when win is zero or negative; win is left out of the
                            // mix entirely.
                            if (wallet_balance >= totalAmount) {
                                if (checkNumberAmount()) {
                                    saveBidding("wallet");
                                }
                            } else {
                                // Example: total 100, wallet 60 gives remain 40, so commission
                                // must be at least 40 for "wallet_commission".
                                remain_amount = (totalAmount - wallet_balance);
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
                            //save for commission
                            if (commission > 0) {
                                // Last resort when both win and wallet are empty: commission must
                                // cover the full total.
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
                    // Shown when no points were typed in any row, whatever the numbers say.
                    displayMessage.displaySnackBarLong(rlRoot, "Please add atleast one bid");
                }
            }
        });

        // Three refresh controls do the same reload; each shows the progress dialog until the
        // server answers.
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
    }

    /**
     * Types "0", "1" and "2" get 50 blank rows where the player types numbers; every other type
     * gets 10 rows prefilled with the digits 0 to 9, so only points need entering.
     */
    private void initialSetData() {
        if (category_type.equals("0") || category_type.equals("1") || category_type.equals("2")) {
            for (int i = 0; i < 50; i++) {
                NumbersAmountsModel numbersAmountsModel = new NumbersAmountsModel("", "");
                numberAmountList.add(numbersAmountsModel);
            }
        } else {
            for (int i = 0; i < 10; i++) {
                NumbersAmountsModel numbersAmountsModel = new NumbersAmountsModel(i + "", "");
                numberAmountList.add(numbersAmountsModel);
            }
        }
        // Attached only after the list is filled so the first layout already shows every row.
        rvNumberAmount.setAdapter(numberAmountAdapter);
    }

    /**
     * Binds each model row to a pair of edit fields; edits flow back into numberAmountList through
     * watchers set once per holder.
     */
    public class NumbersAmountsAdapter extends RecyclerView.Adapter {
        class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatEditText etNumber, etAmount;

            public ViewHolder(View view) {
                super(view);
                etNumber = view.findViewById(R.id.etNumber);
                etAmount = view.findViewById(R.id.etAmount);

                // Type "2" caps the number at two characters; types "3" and "4" lock the number
                // field because the digit is prefilled; other types leave it free.
                if (category_type.equals("2")) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(2);
                    etNumber.setFilters(FilterArray);
                } else if (category_type.equals("3") || category_type.equals("4")) {
                    etNumber.setFocusableInTouchMode(false);
                    etNumber.setClickable(false);
                    etNumber.setFocusable(false);
                }

                // Writes the typed number into the row at this holder's current adapter position,
                // so the model stays in step without a save step.
                etNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ((NumbersAmountsModel) numberAmountList.get(getAdapterPosition())).setNumber(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Same write-back as the number field, and it also recomputes totalAmount on every
                // keystroke so the total label is always current.
                etAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ((NumbersAmountsModel) numberAmountList.get(getAdapterPosition())).setAmount(s.toString());
                        getTotalAmount();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row uses the same layout; the per-type rules are applied in the holder
            // constructor.
            View view = LayoutInflater.from(context).inflate(R.layout.custom_play_number_amount_1, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            NumbersAmountsModel numbersAmountsModel = (NumbersAmountsModel) numberAmountList.get(position);
            // setText fires the watchers, which write the same value back into the model and
            // recompute the total, so binding never changes the data.
            viewHolder.etNumber.setText(numbersAmountsModel.getNumber());
            viewHolder.etAmount.setText(numbersAmountsModel.getAmount());
        }

        @Override
        public int getItemCount() {
            return numberAmountList.size();
        }

        /**
         * Returning the position gives every row its own view type, so a holder is never reused
         * for another position and its text and filters stay tied to one row; with 50 rows up to
         * 50 holders are created.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Called after a successful save. Free-number types clear both fields; types "3" and "4" clear
     * only points so the prefilled digits 0 to 9 stay.
     */
    private void emptyEditText() {
        if (category_type.equals("0") || category_type.equals("1") || category_type.equals("2")) {
            for (int i = 0; i < numberAmountList.size(); i++) {
                ((NumbersAmountsModel) numberAmountList.get(i)).setNumber("");
                ((NumbersAmountsModel) numberAmountList.get(i)).setAmount("");
            }
        } else {
            for (int i = 0; i < numberAmountList.size(); i++) {
                ((NumbersAmountsModel) numberAmountList.get(i)).setAmount("");
            }
        }
        // Rebinding the rows fires the amount watchers, which brings totalAmount back to 0.
        numberAmountAdapter.notifyDataSetChanged();
    }

    /**
     * One row of the form; both fields are strings as typed, empty meaning not filled.
     */
    public class NumbersAmountsModel {
        private String number, amount;

        public NumbersAmountsModel(String num, String amt) {
            number = num;
            amount = amt;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

    /**
     * Sums every non-blank amount, whether or not the row has a number. Example: amounts "10", ""
     * and "25.5" give 35.5, shown as "35.5 Points".
     */
    private void getTotalAmount() {
        totalAmount = 0;
        for (int i = 0; i < numberAmountList.size(); i++) {
            String amt = ((NumbersAmountsModel) numberAmountList.get(i)).getAmount();
            if (!amt.isEmpty()) {
                totalAmount = totalAmount + Double.parseDouble(amt);
            }
        }
        txtTotalAmount.setText(totalAmount + " Points");
    }

    /**
     * Checks every row for the current category_type and fills jsonBiddings with one object per
     * complete row; returns false and shows a message at the first bad row, leaving jsonBiddings
     * partly filled.
     */
    private boolean checkNumberAmount() {
        boolean canSaveBid = true;
        // Reset so rows from an earlier attempt are never sent twice.
        jsonBiddings = new JSONArray();
        // Mixed mode: the number's length picks the sub-game, and category must allow that
        // sub-game or the save stops.
        if (category_type.equals("0")) {
            for (int i = 0; i < numberAmountList.size(); i++) {
                String num = ((NumbersAmountsModel) numberAmountList.get(i)).getNumber();
                String amt = ((NumbersAmountsModel) numberAmountList.get(i)).getAmount();
                // Rows with both fields blank fall through every branch and are skipped.
                if (num.isEmpty() && !amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Number");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Points");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && !amt.isEmpty()) {
                    int num_length = num.length();
                    // A single digit is an open/close bid; when category allows both, "3" is
                    // chosen.
                    if (num_length == 1) {
                        if (category.contains("3") || category.contains("4")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                if (category.contains("3")) {
                                    jsonObject.put("game_category", "3");
                                } else {
                                    jsonObject.put("game_category", "4");
                                }
                                jsonObject.put("number", num);
                                jsonObject.put("amount", amt);
                                jsonBiddings.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "Open/Close is not available for this game.");
                            canSaveBid = false;
                            break;
                        }
                    } else if (num_length == 2) {
                        if (category.contains("2")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("game_category", "2");
                                jsonObject.put("number", num);
                                jsonObject.put("amount", amt);
                                jsonBiddings.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "Double is not available for this game.");
                            canSaveBid = false;
                            break;
                        }
                    } else {
                        // Any length of three or more is treated as teenpatti and must pass the
                        // local number lookup.
                        if (category.contains("1")) {
                            if (databaseNumber.isTeenpattiNumberAvailable(num)) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("game_category", "1");
                                    jsonObject.put("number", num);
                                    jsonObject.put("amount", amt);
                                    jsonBiddings.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                displayMessage.displaySnackBarLong(rlRoot, "Please Enter Correct Teenpatti Number");
                                canSaveBid = false;
                                break;
                            }
                        } else {
                            displayMessage.displaySnackBarLong(rlRoot, "Teenpatti is not available for this game.");
                            canSaveBid = false;
                            break;
                        }
                    }
                }
            }
        } else if (category_type.equals("1")) {
            // Teenpatti-only mode: checks run in order empty number, length not 3, lookup failure,
            // then missing points, so the first message shown matches the earliest failing rule.
            for (int i = 0; i < numberAmountList.size(); i++) {
                String num = ((NumbersAmountsModel) numberAmountList.get(i)).getNumber();
                String amt = ((NumbersAmountsModel) numberAmountList.get(i)).getAmount();
                if (num.isEmpty() && !amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Number");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && num.length() != 3) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter 3 Digit Number(From 000 To 999)");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && !databaseNumber.isTeenpattiNumberAvailable(num)) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Correct Teenpatti Number");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Points");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && !amt.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("game_category", "1");
                        jsonObject.put("number", num);
                        jsonObject.put("amount", amt);
                        jsonBiddings.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (category_type.equals("2")) {
            // Double-only mode: the number must be exactly two characters, matching the length
            // filter set on the field.
            for (int i = 0; i < numberAmountList.size(); i++) {
                String num = ((NumbersAmountsModel) numberAmountList.get(i)).getNumber();
                String amt = ((NumbersAmountsModel) numberAmountList.get(i)).getAmount();
                if (num.isEmpty() && !amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Number");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && num.length() != 2) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter 2 Digit Number(From 00 To 99)");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && amt.isEmpty()) {
                    displayMessage.displaySnackBarLong(rlRoot, "Please Enter Points");
                    canSaveBid = false;
                    break;
                } else if (!num.isEmpty() && !amt.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("game_category", "2");
                        jsonObject.put("number", num);
                        jsonObject.put("amount", amt);
                        jsonBiddings.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (category_type.equals("3")) {
            // Open mode: numbers are the fixed digits, so only rows with points are added and this
            // branch never returns false.
            for (int i = 0; i < numberAmountList.size(); i++) {
                String num = ((NumbersAmountsModel) numberAmountList.get(i)).getNumber();
                String amt = ((NumbersAmountsModel) numberAmountList.get(i)).getAmount();
                if (!num.isEmpty() && !amt.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("game_category", "3");
                        jsonObject.put("number", num);
                        jsonObject.put("amount", amt);
                        jsonBiddings.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (category_type.equals("4")) {
            // Close mode works like open mode but tags each bid with game_category "4".
            for (int i = 0; i < numberAmountList.size(); i++) {
                String num = ((NumbersAmountsModel) numberAmountList.get(i)).getNumber();
                String amt = ((NumbersAmountsModel) numberAmountList.get(i)).getAmount();
                if (!num.isEmpty() && !amt.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("game_category", "4");
                        jsonObject.put("number", num);
                        jsonObject.put("amount", amt);
                        jsonBiddings.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // True also when no row was complete, but the caller only reaches here with totalAmount
        // above 0.
        return canSaveBid;
    }

    /**
     * Sends the bids with the chosen balance mix; playFrom must be one of the seven keys the save
     * handler uses, and remain_amount must still hold the value computed there.
     */
    private void saveBidding(final String playFrom) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", getIntent().getStringExtra("gameid"));
        params.put("endtime", getIntent().getStringExtra("endtime"));
        params.put("starttime", getIntent().getStringExtra("starttime"));
        // Doubles turn into strings like "100.0", so the server receives a decimal form.
        params.put("total_amount", String.valueOf(totalAmount));
        params.put("jsonBidding", jsonBiddings.toString());

        // These report balances before the local deduction below, since the deduction happens
        // later in this method.
        params.put("available_balance", String.valueOf(wallet_balance));
        params.put("available_win", String.valueOf(win_amount));
        params.put("available_commission", String.valueOf(commission));

        if (playFrom.equals("win")) {
            params.put("statementid", "15");//15 means play from win amount)
        } else if (playFrom.equals("wallet")) {
            params.put("statementid", "7");//7 means play from wallet amount)
        } else if (playFrom.equals("commission")) {
            params.put("statementid", "28");//28 means play from commission amount)
        } else if (playFrom.equals("win_wallet")) {
            // Example: total 100, win 30 sends win 30 and wallet 70 (remain_amount).
            params.put("statementid_win", "15");//15 means play from win amount)
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_wallet", "7");//7 means play from wallet amount)
            params.put("total_amount_wallet", String.valueOf(remain_amount));
        } else if (playFrom.equals("win_commission")) {
            params.put("statementid_win", "15");//15 means play from win amount)
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_commission", "28");//28 means play from commission amount)
            params.put("total_amount_commission", String.valueOf(remain_amount));
        } else if (playFrom.equals("win_wallet_commission")) {
            // Win and wallet are spent in full and commission pays only remain_amount.
            params.put("statementid_win", "15");//15 means play from win amount)
            params.put("total_amount_win", String.valueOf(win_amount));
            params.put("statementid_wallet", "7");//7 means play from wallet amount)
            params.put("total_amount_wallet", String.valueOf(wallet_balance));
            params.put("statementid_commission", "28");//28 means play from commission amount)
            params.put("total_amount_commission", String.valueOf(remain_amount));
        } else if (playFrom.equals("wallet_commission")) {
            params.put("statementid_wallet", "7");//7 means play from wallet amount)
            params.put("total_amount_wallet", String.valueOf(wallet_balance));
            params.put("statementid_commission", "28");//28 means play from commission amount)
            params.put("total_amount_commission", String.valueOf(remain_amount));
        }

        // Referral codes come from the stored user details; usedreferal is only sent when it is
        // not empty.
        params.put("ownreferal", sessionManager.getUserDetails().get("ownreferal"));
        String usedreferal = sessionManager.getUserDetails().get("usedreferal");
        if (!usedreferal.equals("")) {
            params.put("usedreferal", usedreferal);
        }

        // Local balances and the session are reduced before the server answers. A refusal or a
        // failed request reloads the server values through updateBalance, as the refresh controls
        // do.
        if (playFrom.equals("win")) {
            win_amount = win_amount - totalAmount;
        } else if (playFrom.equals("wallet")) {
            wallet_balance = wallet_balance - totalAmount;
        } else if (playFrom.equals("commission")) {
            commission = commission - totalAmount;
        } else if (playFrom.equals("win_wallet")) {
            // Subtracting a value from itself sets it to 0: a mixed mix always spends the earlier
            // sources in full.
            win_amount = win_amount - win_amount;
            wallet_balance = wallet_balance - remain_amount;
        } else if (playFrom.equals("win_commission")) {
            win_amount = win_amount - win_amount;
            commission = commission - remain_amount;
        } else if (playFrom.equals("win_wallet_commission")) {
            win_amount = win_amount - win_amount;
            wallet_balance = wallet_balance - wallet_balance;
            commission = commission - remain_amount;
        } else if (playFrom.equals("wallet_commission")) {
            wallet_balance = wallet_balance - wallet_balance;
            commission = commission - remain_amount;
        }
        // Stores the lowered balances so other screens reading the session see them at once.
        sessionManager.updateUserAmount(String.valueOf(wallet_balance), String.valueOf(commission), String.valueOf(win_amount));

        // The top label shows the sum of all three balances, not the wallet alone.
        total_wwc = wallet_balance + win_amount + commission;
        txtWalletBalance.setText(total_wwc + " Points");
        txtWinAmount.setText(win_amount + " Points");
        txtCommission.setText(commission + " Points");

        // The answer arrives asynchronously through the listener; the local deduction above is
        // already visible while it is pending.
        new VolleyApi(context, "https://service.example/api7/saveBidding/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    // Each result code maps to one message; "-3" logs the user out and "1" is the
                    // only success.
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Time Over!");
                    } else if (result.equals("-2")) {
                        displayMessage.displaySnackBarLong(rlRoot, "You are unverified user.");
                    } else if (result.equals("-4")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Insufficient points in your wallet.");
                    } else if (result.equals("-3")) {
                        sessionManager.logoutUser();
                    } else if (result.equals("1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Successfully Saved Bidding.");
                        // Rows are cleared only on success, so a refused save keeps what the
                        // player typed.
                        emptyEditText();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Some issue found. Please try again.");
                    }
                    // Reloads balances for every refusal and unknown code to undo the local
                    // deduction; "-3" is skipped because the session is being ended.
                    if (!result.equals("1") && !result.equals("-3")) {
                        updateBalance();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String error) {
                // A failed request also reloads balances, since the local deduction already
                // happened.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
                updateBalance();
            }
        }).getResponse();
    }

    /**
     * Fetches all three balances, stores them in the fields and the session, and redraws the three
     * labels; no parameters are sent in the map.
     */
    private void updateBalance() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://service.example/api7/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // Only "1" carries balances; the three values are parsed from strings.
                    if (result.equals("1")) {
                        wallet_balance = Double.parseDouble(jsonObject.getString("wallet"));
                        commission = Double.parseDouble(jsonObject.getString("commission"));
                        win_amount = Double.parseDouble(jsonObject.getString("win_amount"));
                        sessionManager.updateUserAmount(String.valueOf(wallet_balance), String.valueOf(commission), String.valueOf(win_amount));
                        total_wwc = wallet_balance + win_amount + commission;
                        txtWalletBalance.setText(total_wwc + " Points");
                        txtWinAmount.setText(win_amount + " Points");
                        txtCommission.setText(commission + " Points");
                    } else {
                        // Any other result ends the session.
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the dialog also closes when the response cannot be
                // parsed.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // On failure the balances keep their current values and only the error text is
                // shown.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
