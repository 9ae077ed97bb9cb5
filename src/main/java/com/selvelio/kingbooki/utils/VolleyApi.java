/*
 * Sends one form-encoded POST request through Volley and reports the outcome to a
 * VolleyResultListner. The constructor adds app and user identifiers to the caller's parameter map
 * and decodes the API key. getResponse then builds the request, which carries that key as a header
 * and the map as the body, and queues it on a single shared queue. A JSON object body goes to
 * Success, certain plain status codes log the user out through SessionManager, and every other
 * outcome goes to Error with a message.
 */
package com.selvelio.kingbooki.utils;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selvelio.kingbooki.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class VolleyApi {
    Context context;
    String url;
    HashMap params;
    VolleyResultListner volleyResult;
    SessionManager sessionManager;
    // One queue, with its dispatcher threads, carries the requests of the whole app.
    private static RequestQueue requestQueue;

    public VolleyApi(Context context, String url, HashMap params, VolleyResultListner volleyResult) {
        // The constructor body runs after the field initializer for my_api_key, so this decoded
        // value replaces the empty default and is the one the header uses.
        my_api_key = new String(Base64.decode(getMyApiKey(), Base64.DEFAULT));
        this.sessionManager=new SessionManager(context);
        // These puts change the caller's own map rather than a copy; a user who never logged in is
        // sent with id "-1".
        params.put("appid","com.selvelio.kingbooki");
        params.put("userid",sessionManager.getUserDetails().get("id"));
        params.put("device",sessionManager.getUserDetails().get("device_id"));
        this.context = context;
        this.url = url;
        this.params = params;
        this.volleyResult = volleyResult;
    }

    /**
     * Implemented in the native library loaded by the static block below, which runs when the
     * class is initialised and therefore before any constructor can call this method.
     */
    public native String getMyApiKey();

    String my_api_key="";

    // Native library that supplies the Base64-encoded API key.
    static {
        System.loadLibrary("keys");
    }



    public void getResponse() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // nextValue returns a JSONObject only for a body starting with '{'. A bare
                    // number such as 100 yields a Number and an array yields a JSONArray; both
                    // take the else branch, where the raw text is compared.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject){
                        volleyResult.Success(response);
                    }else{
                        // Non-JSON status codes from the server force a logout.
                        if(response.equals("100")){
                            sessionManager.logoutUser();
                        }else if(response.equals("200")){
                            sessionManager.logoutUser();
                        }else if(response.equals("300")){
                            sessionManager.logoutUser();
                        }else if(response.equals("400")){
                            sessionManager.logoutUser();
                        }else if(response.equals("500")){
                            sessionManager.logoutUser();
                        }else if(response.equals("600")){
                            sessionManager.logoutUser();
                        }
                        else{
                            volleyResult.Error("Something went wrong.");
                        }
                    }
                } catch (Exception e) {
                    // Both a parse failure, such as an empty body, and an exception thrown by the
                    // listener end here, and are reported as an error.
                    e.printStackTrace();
                    volleyResult.Error("Something went wrong.");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError, so it must be tested first or
                // its own message would never be shown.
                if (error instanceof NoConnectionError) {
                    volleyResult.Error(context.getString(R.string.no_connection_error));
                } else if (error instanceof NetworkError) {
                    volleyResult.Error(context.getString(R.string.network_error));
                } else if (error instanceof TimeoutError) {
                    volleyResult.Error(context.getString(R.string.time_out_error));
                } else if (error instanceof ServerError) {
                    volleyResult.Error(context.getString(R.string.server_error));
                } else if (error instanceof AuthFailureError) {
                    volleyResult.Error(context.getString(R.string.auth_failure_error));
                } else if (error instanceof ParseError) {
                    volleyResult.Error(context.getString(R.string.parse_error));
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The key travels as a header on every request, alongside the form content type
                // that describes the body.
                params.put("x-api-key", my_api_key);
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                return params;
            }

            @Override
            protected Map getParams() {
                // Volley encodes this map as the form body; it already holds the identifiers added
                // by the constructor.
                return params;
            }
        };
        // The queue is created once, from the application context so that it does not keep an
        // activity alive, and is reused by every later instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The arguments are the initial timeout in milliseconds, the maximum retry count and the
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
