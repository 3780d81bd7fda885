/*
 * Requests a fresh access token from the server with the username and password stored in shared
 * preferences, and reports the outcome to registered observers. A caller registers a TokenObserver
 * on the one shared instance and then calls generateAccessToken. The async POST handler saves the
 * returned token in preferences and calls notifyObservers with 1 on success, or with 0 on any
 * rejection, parse error or request failure. Each notification removes every observer it reaches,
 * so an observer hears one result and must register again for the next request.
 */
package com.belvidex.AcademiaCorpoMente.library.tokenObserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenUtilities implements Subject {
    /**
     * Created lazily by getInstance; every caller shares this instance and its observer list.
     */
    private static AccessTokenUtilities INSTANCE = null;
    /**
     * Reassigned on each generateAccessToken call and read later by the response callback to save
     * the token.
     */
    private static SharedPreferences prefs;
    /**
     * Incremented once per generateAccessToken call and never reset in this class.
     */
    public static int maxRequest = 0;
    private static Boolean generatingToken = false;
    private static final Object sync = new Object();
    /**
     * Observers waiting for the next result; registerObserver keeps duplicates out of it.
     */
    private ArrayList<TokenObserver> mObservers = new ArrayList<TokenObserver>();

    public static AccessTokenUtilities getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccessTokenUtilities();
        }
        return INSTANCE;
    }

    private AccessTokenUtilities() {

    }

    public void generateAccessToken(final Activity act, final Context mContext, final ProgressDialog progressDialog) {
        maxRequest = maxRequest + 1;
        prefs = act.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        JSONObject jsonInput = new JSONObject();
        try {
            // Missing stored credentials fall back to the getString default.
            jsonInput.put("username", prefs.getString("username", ""));
            jsonInput.put("password", prefs.getString("password", ""));
            jsonInput.put("typeOS", 6);
            jsonInput.put("deviceID", FirebaseInstanceId.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is the JSON text, encoded as UTF-8.
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
        RestClient.currentToken = "";
        RestClient.postJson(mContext, Constants.BASE_URL, "apiUsers.php?method=generateTokenByClient", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // If decoding fails, this stays empty, the JSON parse below throws, and the catch
                // reports 0.
                String strResponse = "";
                try {
                    strResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(strResponse);
                    // The flag arrives as a string and is parsed. For example, "1" takes the
                    // success branch, while any other number takes the else branch. A missing key
                    // or non-numeric text throws into the catch.
                    int res = Integer.parseInt(jsonResponse.getString("successGenerateTokenByClient"));
                    if (res == 1) {
                        // The token is stored before observers are notified, so they can read it
                        // from preferences in onTokenChange.
                        prefs.edit().putString("accessToken", jsonResponse.getString("token")).apply();
                        notifyObservers(1);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        notifyObservers(0);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    // Any parsing error ends the same way as a rejected request: result 0, then
                    // the dialog is dismissed.
                    ex.printStackTrace();
                    notifyObservers(0);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Network or HTTP errors report 0, like a rejected login.
                notifyObservers(0);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void registerObserver(TokenObserver tokenObserver) {
        // Duplicate registrations are ignored, so each observer gets at most one call per
        // notification.
        if(!mObservers.contains(tokenObserver)) {
            mObservers.add(tokenObserver);
        }
    }

    @Override
    public void removeObserver(TokenObserver tokenObserver) {
        if(mObservers.contains(tokenObserver)){
            mObservers.remove(tokenObserver);
        }
    }

    @Override
    public void notifyObservers(Integer res) {
        // The iterator lets each observer be removed right after it is called, so the list is
        // empty when this returns.
        Iterator<TokenObserver> it = mObservers.iterator();
        while (it.hasNext()) {
            TokenObserver observer = it.next();
            observer.onTokenChange(res);
            it.remove();
        }
    }
}
