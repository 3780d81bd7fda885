/*
 * Shows the store in an embedded WebView and fetches the member's recommended supplements
 * alongside it. The start URL comes from ConstantsNew.identificadorProzizNovo; the string "null"
 * there means no store is configured, so the WebView is hidden and a warning dialog appears
 * instead. The recommendations go into the static recomendations list, which the recommendations
 * activity reads, and an options-menu item opens that activity only when the list is non-empty and
 * the store is usable. A recommendation picked there comes back as a search term, which is put
 * into ConstantsNew.serchPattern and loaded. If the API reports an expired token, a refresh is
 * requested, and onTokenChange repeats the fetch.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymSupplementationNewActivity extends Fragment implements TokenObserver
{
    private WebView webView;
    private String url;
    private View rootView;
    private String numSocio;
    private SharedPreferences prefs;
    private Subject mAccessTokenUtilities;
    /**
     * Set to 1 while a recommendations fetch is waiting for a refreshed token; onTokenChange reads
     * it and resets it.
     */
    private Integer requestToReload = null;
    /**
     * Shared with VirtualGymSupplementationRecommendationsActivity, whose adapter reads this same
     * list; every fetch replaces it with a new list.
     */
    public static ArrayList<String> recomendations;
    /**
     * Set by the fetch callbacks; together with canInteract it decides whether the recommendations
     * menu item is visible.
     */
    boolean hasRecomendations = false;
    public boolean canInteract = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.supplementation_new, container, false);

        setHasOptionsMenu(true);

        // The check is against the text "null", not a Java null; a match leaves url null, and
        // importAssents then shows the warning.
        if(ConstantsNew.identificadorProzizNovo.equals("null"))
        {
            url = null;
        }
        else
        {
            url = ConstantsNew.identificadorProzizNovo;
        }

        // Needs rootView and url, both set above.
        importAssents();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.supplementation_new_menu, menu);
        // This runs again after each invalidateOptionsMenu call, so later changes to the two flags
        // show or hide the item.
        menu.findItem(R.id.goToRecomendations).setVisible(hasRecomendations && canInteract);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Integer id = item.getItemId();

        if (id == R.id.goToRecomendations)
        {
            Intent virtualGymSupplementationRecomendationsAtivity = new Intent(getContext(),VirtualGymSupplementationRecommendationsActivity.class);
            // The result comes back to onActivityResult below under this same request code.
            startActivityForResult(virtualGymSupplementationRecomendationsAtivity, ConstantsNew.VirtualGymSupplementationRecommendationsActivityRequest);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == ConstantsNew.VirtualGymSupplementationRecommendationsActivityRequest)
        {
            // Back and up presses in the recommendations screen send noRec 0, so the toast appears
            // only when noRec is 1.
            if (resultCode == ConstantsNew.VirtualGymSupplementationRecommendationsActivityResultNotOK)
            {
                Integer noRec = 0;

                Bundle extras = data.getExtras();

                if (extras != null)
                {
                    noRec = extras.getInt("noRec");
                }

                if(noRec == 1)
                {
                    Toast.makeText(getContext(), "Não tem recomendações", Toast.LENGTH_SHORT).show();
                }

            }
            else if (resultCode == ConstantsNew.VirtualGymSupplementationRecommendationsActivityResultOK)
            {
                // Starts as "" so that missing extras skip the search load.
                String search = "";

                Bundle extras = data.getExtras();

                if (extras != null)
                {
                    search = extras.getString("search");
                }

                // For example, search "Whey Protein" with a pattern ending in q=%%search%% loads a
                // URL ending in q=Whey+Protein; an empty pattern skips the load.
                if(!search.equals("") && !search.equals("null") && !ConstantsNew.serchPattern.equals(""))
                {
                    try
                    {
                        webView.loadUrl(ConstantsNew.serchPattern.replace("%%search%%", URLEncoder.encode(search,"UTF-8")));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // UTF-8 is a charset every Java platform must support; the catch is needed
                        // only because the exception is checked.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void importAssents()
    {
        prefs = getActivity().getSharedPreferences("com.virtualgym",Context.MODE_PRIVATE);
        // Falls back to "0" when no member number is stored.
        numSocio = prefs.getString("numSocio", "0");

        webView = (WebView) rootView.findViewById(R.id.webView);

        // From API 21 on, third-party cookies must be enabled per WebView; older versions only
        // have the global cookie switch.
        if(Build.VERSION.SDK_INT >= 21)
        {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        else
        {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        if(url == null)
        {
            // With canInteract false, the recommendations item stays hidden even if
            // hasRecomendations is true.
            canInteract = false;

            getActivity().invalidateOptionsMenu();

            webView.setVisibility(View.GONE);
            showAlertDialogMessageOk(getString(R.string.warning), getString(R.string.loja_indes));
        }
        else
        {
            // Recommendations are fetched only when a store URL exists.
            getAllRecomendations();
            webView.setVisibility(View.VISIBLE);
            configStore();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configStore()
    {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

         webView.setWebViewClient(new WebViewClient() {
             @Override
             public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
                 Log.d("URL_PROZIS", url);
                 Log.d("URL_PROZIS_COOKIE", String.valueOf(getCookie("https://www.prozis.com", "__cph_ot")));

                 // From API 21 on, flush writes the in-memory cookies to persistent storage so
                 // they survive an app restart.
                 if(Build.VERSION.SDK_INT >= 21)
                 {
                     CookieManager.getInstance().flush();
                 }

             }
         });

        // Posting defers loadUrl until the WebView's message queue runs it.
        webView.post(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl(url);

            }
        });
    }

    private void showAlertDialogMessageOk(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        // The OK button only dismisses the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Splits the site's cookie string on ";" and, for each part containing the name, takes the
     * text after the first "="; a later match overwrites an earlier one. For "a=1; b=2" and name
     * "b", the part " b=2" yields "2". Returns null when the site has no cookies or no part
     * matches.
     */
    public String getCookie(String siteName,String CookieName)
    {
        String CookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if (cookies != null)
        {
            String[] temp = cookies.split(";");
            for (String ar1 : temp)
            {
                if(ar1.contains(CookieName))
                {
                    CookieValue = ar1.split("=")[1];
                }
            }
        }
        return CookieValue;
    }

    public void getAllRecomendations()
    {
        // A fresh empty list is installed before the request, so the recommendations screen sees
        // only entries from the latest successful fetch.
        recomendations = new ArrayList<>();

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);

        // RestClient sends its static currentToken, so it is refreshed from preferences before
        // each call.
        RestClient.currentToken  = getActivity().getSharedPreferences("com.virtualgym",Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiNutrition.php?method=getRecomendedSupplementations", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                // The fragment may already be detached when the response arrives; getActivity() is
                // then null and the response is dropped.
                if (getActivity() == null) return;

                String stringResponse = "";

                try
                {
                    stringResponse = new String(response, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                // A non-2xx status in the body means the token expired: refresh it and retry
                try
                {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // For example, a body status of 401 starts a refresh. requestToReload is set
                    // before generateAccessToken so onTokenChange knows to refetch, and no
                    // progress dialog is passed.
                    if(jsonResponse.has("status") && (jsonResponse.getInt("status")<200 || jsonResponse.getInt("status")>299))
                    {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymSupplementationNewActivity.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(),getContext(), null);
                        return;
                    }
                }
                catch (JSONException e)
                {
                    // An unparsable body falls through to the second parse, which fails the same
                    // way and clears the menu flag.
                    e.printStackTrace();
                }


                try
                {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A missing key throws JSONException, which the catch below treats as having
                    // no recommendations.
                    Integer res = jsonResponse.getInt("successGetRecomendedSupplementations");

                    if(res == 1)
                    {
                        JSONArray getRecomendedSupplementations = jsonResponse.getJSONArray("getRecomendedSupplementations");

                        if(getRecomendedSupplementations.length() == 0)
                        {
                            hasRecomendations = false;
                            getActivity().invalidateOptionsMenu();
                        }
                        else
                        {
                            // Each row's "descricao" text is appended in array order.
                            for (int i = 0; i < getRecomendedSupplementations.length(); i++)
                            {
                                JSONObject row = (JSONObject) getRecomendedSupplementations.get(i);
                                recomendations.add(row.getString("descricao"));
                            }

                            hasRecomendations = true;
                            getActivity().invalidateOptionsMenu();
                        }

                    }
                    else
                    {
                        hasRecomendations = false;
                        getActivity().invalidateOptionsMenu();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    hasRecomendations = false;
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                if (getActivity() == null) return;
                // Network or HTTP failures hide the recommendations item.
                hasRecomendations = false;
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onTokenChange(Integer res)
    {
        if(res == 1)
        {
            // Refetches only when a fetch is waiting, then clears the marker so later token events
            // do not trigger another fetch.
            if(requestToReload != null && requestToReload == 1) getAllRecomendations();
            requestToReload = null;
        }
        else
        {
            ((MainActivity)getActivity()).logout();
        }
    }
}
