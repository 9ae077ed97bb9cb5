/*
 * Home screen activity: it builds a navigation drawer whose items follow the login state, loads
 * the home data in one request, and fills the results list, the contact number, the scrolling
 * notice and an image slider. onCreate wires the views and helpers first and calls getHomeData
 * last, so each response callback finds its views ready. The slider exists only once home data
 * arrives; homeSlider and startSwipe then share sliderList, currentPage, handler, runnable and
 * swipeTimer to advance pages automatically. onRestart reapplies the drawer state, and onDestroy
 * stops the slider timer.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.GameResultListAdapter;
import com.selvelio.kingbooki.adapter.SliderAdapter;
import com.selvelio.kingbooki.model.GameResultListModel;
import com.selvelio.kingbooki.model.SliderModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DatabaseNumber;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;
import com.selvelio.kingbooki.utils.WrapContentViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener itself, so onNavigationItemSelected receives every drawer
 * tap.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate before any helper that needs it; the click listeners and request callbacks
     * also use it.
     */
    Context context;

    /**
     * Shown at the start of getHomeData and dismissed on each of its success, failure and error
     * paths.
     */
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;
    DatabaseNumber databaseNumber;

    RelativeLayout rlRoot;
    WrapContentViewPager vpSlider;
    LinearLayout sliderCountDots;
    AppCompatTextView txtWalletBalance, txtWhatsapp;
    RecyclerView rvGameResultList;
    WebView wvText;

    /**
     * Raw lists filled only by getHomeData; sliderList is also shared with the slider adapter, and
     * its size bounds currentPage.
     */
    ArrayList sliderList, gameResultList;

    DrawerLayout drawerLayout;
    NavigationView navigationView;

    /**
     * One indicator per slider page; onPageSelected resets all dotsCount entries and then marks
     * the selected one.
     */
    ImageView dots[];
    int dotsCount;

    // Slider auto-swipe
    Handler handler;
    /**
     * Shows page currentPage and then advances it; it is posted both once by the handler and
     * repeatedly by swipeTimer.
     */
    Runnable runnable;
    Timer swipeTimer;
    /**
     * Index of the next page to show; it wraps to 0 when it reaches sliderList.size().
     */
    int currentPage = 0;
    /**
     * Delay in milliseconds before the handler's single first post of runnable.
     */
    int delayMillis = 5000;
    /**
     * Initial delay and repeat period in milliseconds for swipeTimer.
     */
    int delay = 5000;
    int period = 5000;

    /**
     * Read once in onCreate; the same snapshot decides whether the request asks for numbers and
     * whether the response parser reads them.
     */
    boolean isEmptyTable;
    /**
     * Empty until home data arrives; openWhatsappApp uses whatever value it holds at the time of
     * the tap.
     */
    String contact_no="";

    /**
     * True for 2000 ms after one back press; a second press inside that window exits.
     */
    boolean doublePressForExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        // The header is inflated here so its version text can be filled below.
        View viewHeader = navigationView.inflateHeaderView(R.layout.layout_nav_header);
        navigationView.setNavigationItemSelectedListener(this);


        // If the package lookup fails, the stack trace is only logged and the header keeps its
        // layout text.
        try {
            String current_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppCompatTextView txtVersion = viewHeader.findViewById(R.id.txtVersion);
            txtVersion.setText("Version " + current_version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.imgMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Assigned before the helpers below, which all take the context; the click listeners above
        // read it only later, when tapped.
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        databaseNumber = new DatabaseNumber(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);

        // Must follow the SessionManager, rlRoot and txtWalletBalance setup, because the logged-in
        // path calls updateBalance, which writes into those views.
        setNavigationItems();

        sliderList = new ArrayList();
        gameResultList = new ArrayList();

        rvGameResultList = findViewById(R.id.rvGameResultList);
        rvGameResultList.setLayoutManager(new LinearLayoutManager(context));
        rvGameResultList.setNestedScrollingEnabled(false);

        txtWhatsapp = findViewById(R.id.txtWhatsapp);
        wvText = findViewById(R.id.wvText);

        // Captured before getHomeData so the request and its parser agree on whether numbers are
        // fetched.
        isEmptyTable = databaseNumber.isEmptyTable();

        findViewById(R.id.llWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsappApp();
            }
        });


        // Without a login session, the wallet icon leads to the login screen instead.
        findViewById(R.id.imgWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    Intent intent = new Intent(context, WalletNewActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same login check as the wallet icon, so notifications are reachable only with a session.
        findViewById(R.id.imgNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    Intent intent = new Intent(context, NotificationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Called last, because its callbacks touch every view and helper set up above.
        getHomeData();
    }

    /**
     * Opens a chat with contact_no when the messaging app's package is installed; otherwise it
     * shows a toast. The jid is built by prefixing 91, stripping separators and appending the
     * fixed suffix, so "12345 67890" becomes "911234567890" plus the suffix.
     */
    private void openWhatsappApp() {
        if(whatsappInstalledOrNot()) {
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("91"+contact_no) + "@s.whatsapp.net");
            startActivity(sendIntent);
        } else {
            Toast.makeText(context,"Whatsapp is not installed. Please install whatsapp",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Styles the UTR wallet item with NavTitle over its whole title, then switches the drawer by
     * login state. When logged out, it shows login, hides logout and disables every other listed
     * item. When logged in, it does the reverse and refreshes the balance. Runs from onCreate and
     * onRestart, so returning from the login screen updates the drawer.
     */
    private void setNavigationItems() {
        Menu nav_Menu = navigationView.getMenu();

        MenuItem menuItemUtr = nav_Menu.findItem(R.id.nav_wallet_utr);
        SpannableString s_utr = new SpannableString(menuItemUtr.getTitle());
        s_utr.setSpan(new TextAppearanceSpan(this, R.style.NavTitle), 0, s_utr.length(), 0);
        menuItemUtr.setTitle(s_utr);

        if (!sessionManager.isLoggedIn()) {
            nav_Menu.findItem(R.id.nav_login).setVisible(true);
            nav_Menu.findItem(R.id.nav_logout).setVisible(false);
            nav_Menu.findItem(R.id.nav_myprofile).setEnabled(false);
            nav_Menu.findItem(R.id.nav_changepassword).setEnabled(false);
            nav_Menu.findItem(R.id.nav_wallet).setEnabled(false);
            nav_Menu.findItem(R.id.nav_wallet_utr).setEnabled(false);
            nav_Menu.findItem(R.id.nav_playgame).setEnabled(false);
            nav_Menu.findItem(R.id.nav_mybiddings).setEnabled(false);
            nav_Menu.findItem(R.id.nav_mywins).setEnabled(false);
            nav_Menu.findItem(R.id.nav_mycommissions).setEnabled(false);
            nav_Menu.findItem(R.id.nav_withdrawalamount).setEnabled(false);
            nav_Menu.findItem(R.id.nav_statements).setEnabled(false);
            nav_Menu.findItem(R.id.nav_share).setEnabled(false);
            nav_Menu.findItem(R.id.nav_oldrecords).setEnabled(false);
            nav_Menu.findItem(R.id.nav_rates).setEnabled(false);
            nav_Menu.findItem(R.id.nav_videos).setEnabled(false);
            nav_Menu.findItem(R.id.nav_enquiry).setEnabled(false);
            nav_Menu.findItem(R.id.nav_notifications).setEnabled(false);
            nav_Menu.findItem(R.id.nav_notice).setEnabled(false);
        } else {
            nav_Menu.findItem(R.id.nav_login).setVisible(false);
            nav_Menu.findItem(R.id.nav_logout).setVisible(true);

            nav_Menu.findItem(R.id.nav_myprofile).setEnabled(true);
            nav_Menu.findItem(R.id.nav_changepassword).setEnabled(true);
            nav_Menu.findItem(R.id.nav_wallet).setEnabled(true);
            nav_Menu.findItem(R.id.nav_wallet_utr).setEnabled(true);
            nav_Menu.findItem(R.id.nav_playgame).setEnabled(true);
            nav_Menu.findItem(R.id.nav_mybiddings).setEnabled(true);
            nav_Menu.findItem(R.id.nav_mywins).setEnabled(true);
            nav_Menu.findItem(R.id.nav_mycommissions).setEnabled(true);
            nav_Menu.findItem(R.id.nav_withdrawalamount).setEnabled(true);
            nav_Menu.findItem(R.id.nav_statements).setEnabled(true);
            nav_Menu.findItem(R.id.nav_share).setEnabled(true);
            nav_Menu.findItem(R.id.nav_oldrecords).setEnabled(true);
            nav_Menu.findItem(R.id.nav_rates).setEnabled(true);
            nav_Menu.findItem(R.id.nav_videos).setEnabled(true);
            nav_Menu.findItem(R.id.nav_enquiry).setEnabled(true);
            nav_Menu.findItem(R.id.nav_notifications).setEnabled(true);
            nav_Menu.findItem(R.id.nav_notice).setEnabled(true);

            // The balance is requested only with a session; logged-out users see whatever text the
            // layout holds.
            updateBalance();
        }
    }

    /**
     * Maps each drawer id to a screen. Enquiry opens the chat, and logout asks for confirmation
     * first. The drawer closes after every tap, including unknown ids. Returning true marks the
     * item as handled and shows it as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_login) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_myprofile) {
            Intent intent = new Intent(context, MyProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_changepassword) {
            Intent intent = new Intent(context, ChangePasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_playgame) {
            Intent intent = new Intent(context, GameListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_wallet) {
            Intent intent = new Intent(context, WalletNewActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_wallet_utr) {
            Intent intent = new Intent(context, WalletUtrNumberActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_withdrawalamount) {
            Intent intent = new Intent(context, WithdrawalNewActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_mybiddings) {
            Intent intent = new Intent(context, MyBiddingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_statements) {
            Intent intent = new Intent(context, StatementActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_mycommissions) {
            Intent intent = new Intent(context, CommissionActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_mywins) {
            Intent intent = new Intent(context, MyWinsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent(context, ReferAndEarnActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_notifications) {
            Intent intent = new Intent(context, NotificationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_notice) {
            Intent intent = new Intent(context, NoticeBoardActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_oldrecords) {
            Intent intent = new Intent(context, OldRecordsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_rates) {
            Intent intent = new Intent(context, RatesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_enquiry) {
            openWhatsappApp();
        } else if (id == R.id.nav_videos) {
            Intent intent = new Intent(context, VideosActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            // Logout happens only from the Yes button; Cancel just dismisses the dialog.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("LOGOUT");
            builder.setMessage("Are you really want to logout");

            // add the buttons
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Runs after the dialog is cancelled; whatever logoutUser does to navigation
                    // is up to SessionManager.
                    sessionManager.logoutUser();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // create and show the alert dialog
            builder.show();
        }

        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false;
     * any successful lookup means installed.
     */
    private boolean whatsappInstalledOrNot() {
        String uri = "com.whatsapp";
        boolean app_installed;
        try
        {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }


    /**
     * Sends an empty parameter map. On result "1" it stores wallet, commission and win_amount in
     * the session and shows their sum. For example, "100", "10" and "50.5" give 100 + 50.5 + 10 =
     * 160.5, shown as "160.5 Points". Any other result, or a JSON error, shows a generic snackbar.
     * A request error shows the error text instead.
     */
    private void updateBalance() {
        HashMap<String, String> params = new HashMap<>();

        VolleyApi api = new VolleyApi(context, "https://api.example/appuser7/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        final String wallet_balance = jsonObject.getString("wallet");
                        final String commission = jsonObject.getString("commission");
                        final String win_amount = jsonObject.getString("win_amount");

                        sessionManager.updateUserAmount(wallet_balance, commission, win_amount);

                        // Summed as doubles, so whole numbers display with a decimal, for example
                        // 100.0.
                        String total_wwc = String.valueOf(Double.parseDouble(wallet_balance) + Double.parseDouble(win_amount) + Double.parseDouble(commission));

                        txtWalletBalance.setText(total_wwc+" Points");
                    } else {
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
            }
        });
        api.getResponse();
    }

    /**
     * Shows the progress dialog, then requests home data. getSlider is always sent; getNumber is
     * sent only when the local number table was empty at startup.
     */
    private void getHomeData() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        if(isEmptyTable) {
            params.put("getNumber", "1");
        }
        params.put("getSlider", "1");

        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/appuser7/getHomeData/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The numbers array is read only when it was requested, since the same
                    // isEmptyTable value built the parameters.
                    if(isEmptyTable) {
                        //Numbers
                        JSONArray jsonArrayNumbers = jsonObject.getJSONArray("numbers");
                        databaseNumber.insertNumbers(jsonArrayNumbers);
                    }

                    // The amounts are stored in the session here, but the balance text on screen
                    // is set only by updateBalance.
                    sessionManager.updateUserAmount(jsonObject.getString("wallet"),
                            jsonObject.getString("commission"), jsonObject.getString("win_amount"));

                    //Results
                    SimpleDateFormat sdfinput = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat sdfoutput = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                    JSONArray jsonArrayResults = jsonObject.getJSONArray("results");
                    for(int i=0;i<jsonArrayResults.length();i++) {
                        JSONObject jsonObjectResults = jsonArrayResults.getJSONObject(i);

                        Date start_time_input = sdfinput.parse(jsonObjectResults.getString("start_time"));
                        String start_time = sdfoutput.format(start_time_input);

                        Date end_time_input = sdfinput.parse(jsonObjectResults.getString("end_time"));
                        String end_time = sdfoutput.format(end_time_input);

                        Date draw_time_input = sdfinput.parse(jsonObjectResults.getString("draw_time"));
                        String draw_time = sdfoutput.format(draw_time_input);

                        // The last four constructor arguments are always empty strings here.
                        GameResultListModel gameResultListModel = new GameResultListModel(jsonObjectResults.getString("id"),
                                                                                            jsonObjectResults.getString("game_id"),
                                                                                            jsonObjectResults.getString("game_name"),
                                                                                            start_time, end_time,
                                                                                            jsonObjectResults.getString("category"),
                                                                                            jsonObjectResults.getString("isPlay"),
                                                                                            jsonObjectResults.getString("show_result"),
                                                                                            draw_time,
                                                                                            jsonObjectResults.getString("haru_num"),
                                                                                            jsonObjectResults.getString("dhai_num"),
                                                                                            jsonObjectResults.getString("double_num"),
                                                                                            jsonObjectResults.getString("teenpatti_num"),
                                                                                            "", "", "", "");
                        // Appends to the field list; getHomeData is called only once, from
                        // onCreate, so entries are not duplicated.
                        gameResultList.add(gameResultListModel);
                    }
                    // With no results, no adapter is attached and the list stays empty.
                    if(gameResultList.size() > 0) {
                        GameResultListAdapter gameResultListAdapter = new GameResultListAdapter(context,"result");
                        gameResultListAdapter.gameResultList = gameResultList;
                        rvGameResultList.setAdapter(gameResultListAdapter);
                    }

                    // Stored for openWhatsappApp as well as shown on screen.
                    contact_no = jsonObject.getJSONObject("home_text").getString("contact_no");
                    txtWhatsapp.setText(contact_no);

                    // The server text is placed inside the marquee markup as is and loaded with a
                    // null base URL.
                    String txtMarquee = "<html><body><MARQUEE direction=\"left\">"+jsonObject.getJSONObject("home_text").getString("text")+"</MARQUEE></body></html>";
                    wvText.loadDataWithBaseURL(null,txtMarquee,"text/html","utf-8",null);


                    //Slider
                    JSONArray jsonArraySlider = jsonObject.getJSONArray("slider");
                    // Each slide keeps its id, image and link in the order the server sends them.
                    for(int i=0;i<jsonArraySlider.length();i++) {
                        JSONObject jsonObjectSlider = jsonArraySlider.getJSONObject(i);

                        sliderList.add(new SliderModel(jsonObjectSlider.getString("id"),
                                                                    jsonObjectSlider.getString("image"),
                                                                    jsonObjectSlider.getString("link")));
                    }
                    // homeSlider is reached only with at least one slide, which it relies on when
                    // it marks dots[0].
                    if(sliderList.size() > 0) {
                        homeSlider();
                    }

                    // The root is revealed only after every part of the response has parsed; on
                    // failure it keeps its layout visibility.
                    rlRoot.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                // Network or server errors show the listener's error text and dismiss the dialog.
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }


    /**
     * Binds the pager to an adapter that shares sliderList, then builds one dot per adapter page
     * and marks the first dot. It attaches a listener that recolours the dots on page change and
     * restarts the timer on a manual drag. Automatic advancing starts last.
     */
    private void homeSlider() {
        vpSlider = findViewById(R.id.vpSlider);
        sliderCountDots = findViewById(R.id.sliderCountDots);

        SliderAdapter adapter = new SliderAdapter(context);
        adapter.sliderList = sliderList;
        vpSlider.setAdapter(adapter);

        vpSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the new one is marked, so exactly one dot shows as
                // selected.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));
                }

                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A manual drag cancels the pending timer and starts a fresh one, so the next
                // automatic move comes a full delay later.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopSwipe();
                    startSwipe();
                }
            }
        });

        // The dot count comes from the adapter, so the dots and the pages stay in step.
        dotsCount = adapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.custom_nonselected_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the 4-pixel gap is not scaled for screen density.
            params.setMargins(4, 0, 4, 0);

            sliderCountDots.addView(dots[i], params);
        }

        // Safe only because homeSlider runs with a non-empty slider list.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.custom_selected_dot));

        startSwipe();
    }

    /**
     * Creates a new handler and timer on every call. The handler posts runnable once after
     * delayMillis, and the timer then posts it every period after delay. The TimerTask runs on the
     * timer's own thread and only posts to the handler, so setCurrentItem runs on the handler's
     * looper thread. With three slides, currentPage runs 0, 1, 2 and then wraps to 0.
     */
    private void startSwipe() {
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                vpSlider.setCurrentItem(currentPage, true);
                // Advanced after showing, so each run displays the current index and prepares the
                // next.
                currentPage++;

                // Wrapping at sliderList.size() keeps the index within the pager's pages.
                if (currentPage >= sliderList.size()) {
                    currentPage = 0;
                }
            }
        };
        handler.postDelayed(runnable, delayMillis);

        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, delay, period);
    }

    /**
     * Removes pending runnable posts and cancels the current timer. Because startSwipe creates a
     * new handler and timer each time, this must run first to avoid leaving an earlier timer
     * running; the drag path does so.
     */
    private void stopSwipe() {
        handler.removeCallbacks(runnable);
        swipeTimer.cancel();
    }

    /**
     * Reapplies the drawer state and refreshes the balance when the screen comes back, for example
     * after login or logout.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        setNavigationItems();
    }

    /**
     * Stops the slider's timer and its pending post once Home is closed for good. The slider starts
     * only when the home data arrives, so swipeTimer may still be null.
     */
    @Override
    protected void onDestroy() {
        // swipeTimer is null when the home data never arrived, so stopSwipe is skipped then.
        super.onDestroy();
        if (swipeTimer != null) {
            stopSwipe();
        }
    }

    /**
     * The first press arms the flag, shows a toast and clears the flag after 2000 ms. A second
     * press inside that window calls finishAffinity, which closes this activity and the ones below
     * it in the task.
     */
    @Override
    public void onBackPressed() {
        if(doublePressForExit) {
            finishAffinity();
        } else {
            this.doublePressForExit = true;
            Toast.makeText(this, "Press again to exit.", Toast.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doublePressForExit = false;
                }
            }, 2000);
        }
    }
}
