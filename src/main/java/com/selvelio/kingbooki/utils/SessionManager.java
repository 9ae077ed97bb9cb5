/*
 * Stores the signed-in user's profile, balances and request times in a private SharedPreferences
 * file and reads them back as one map. setUserDetails marks the user as logged in, and the update
 * methods overwrite single groups of keys. getUserDetails fills any key that was never written
 * with a default. logoutUser asks the server to end the session and, only when the server answers
 * with result "1", wipes every stored key and restarts the app at SplashActivity.
 */
package com.selvelio.kingbooki.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selvelio.kingbooki.activity.SplashActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    private SharedPreferences pref;

    /**
     * One editor is reused by every write method; each call commits synchronously, so the values
     * are on disk before the method returns.
     */
    private SharedPreferences.Editor editor;

    private Context context;

    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("kingbooki_user", PRIVATE_MODE);
        editor = pref.edit();
        editor.apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean("IsLoggedIn", false);
    }

    public void setUserDetails(String id,String name,String mobile,String email,String ownreferal,String usedreferal, String deviceid) {
        // This flag is what isLoggedIn reads; it is set only here and removed only by the clear in
        // logoutUser.
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("id",id);
        editor.putString("name",name);
        editor.putString("mobile",mobile);
        editor.putString("email",email);
        editor.putString("ownreferal",ownreferal);
        editor.putString("usedreferal",usedreferal);
        editor.putString("device_id",deviceid);

        editor.commit();
    }

    public void updateUserDetails(String name,String email) {
        editor.putString("name",name);
        editor.putString("email",email);

        editor.commit();
    }

    public void updateUserAmount(String wallet_balance, String commission, String win) {
        editor.putString("wallet",wallet_balance);
        editor.putString("commission",commission);
        editor.putString("win",win);


        editor.commit();
    }

    public void updateRequestWalletTime(String time) {
        editor.putString("time_wallet_request",time);

        editor.commit();
    }
    public void updateRequestWithdrawTime(String time) {
        editor.putString("time_withdraw_request",time);

        editor.commit();
    }
    public void updateRequestUpiTime(String time) {
        editor.putString("time_upi_request",time);

        editor.commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // Defaults are "-1" for an id that was never stored, "0" for the three amounts, and an
        // empty string for the rest.
        user.put("id", pref.getString("id", "-1"));
        user.put("name", pref.getString("name", ""));
        user.put("mobile", pref.getString("mobile", ""));
        user.put("email", pref.getString("email", ""));
        user.put("ownreferal", pref.getString("ownreferal", ""));
        user.put("usedreferal", pref.getString("usedreferal", ""));
        user.put("wallet",pref.getString("wallet","0"));
        user.put("commission",pref.getString("commission","0"));
        user.put("win",pref.getString("win","0"));
        user.put("time_wallet_request",pref.getString("time_wallet_request",""));
        user.put("time_withdraw_request",pref.getString("time_withdraw_request",""));
        user.put("time_upi_request",pref.getString("time_upi_request",""));
        user.put("device_id",pref.getString("device_id",""));

        return user;
    }

    public void logoutUser() {
        DisplayMessage displayMessage=new DisplayMessage();

        // The dialog stays up until a response or error arrives, and both listener paths dismiss
        // it.
        ProgressDialog progressDialog= CustomProgressDialog.getProgressDialog(context);
        progressDialog.show();

        HashMap<String, String> params=new HashMap<>();
        // VolleyApi adds the app id and the stored user id and device id to this map, which
        // identifies the session to end.
        params.put("status","logout");

        VolleyApi volleyApi=new VolleyApi(context, "https://api.example/user7/registerUser/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    String result=jsonObject.getString("result");
                    if(result.equals("1")){
                        // Clearing removes every key, including IsLoggedIn, so isLoggedIn returns
                        // false afterwards.
                        editor.clear();
                        editor.commit();

                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is needed because context may not be an Activity. Together with
                        // CLEAR_TASK it removes the existing activities, so the user cannot
                        // navigate back into the signed-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }else{
                        // Any other result leaves the stored session untouched.
                        displayMessage.displayToastLong(context,"Something went wrong.");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    displayMessage.displayToastLong(context,"Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String response) {
                progressDialog.dismiss();
                displayMessage.displayToastLong(context,response);
            }
        });

        volleyApi.getResponse();
    }
}
