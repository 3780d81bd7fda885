/*
 * Shows one product page in a WebView, but only after an access token is obtained, so the request
 * can carry a Bearer header. onCreate reads the product URL and title from the launching intent,
 * binds the views, then starts token generation with this activity registered as observer.
 * AccessTokenUtilities reports back through onTokenChange. On success the stored token is put in
 * the headers and the saved URL is loaded. On any other result the session data is cleared and the
 * login screen opens. A progress dialog covers the wait and is dismissed when a page finishes
 * loading.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import java.util.HashMap;
import java.util.Map;

public class VirtualGymSupplementationBuyProductActivity extends Activity implements TokenObserver
{
    private TextView textViewProduct;
    private WebView webViewBuyProduct;
    private ProgressDialog progressDialog;
    /**
     * Product URL kept from the intent so onTokenChange, which runs later, can load it.
     */
    private String urlFinal;
    private Subject mAccessTokenUtilities;
    private Integer requestToReload = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Portrait is locked on phones only; onResume repeats this each time the activity returns.
        if(!ConstantsNew.tablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.supplementation_buy_product);

        importarAssets();

        // The launching intent must carry both "product_url" and "category_and_product" extras.
        Bundle extras = getIntent().getExtras();
        // importarAssets must run first, because this call configures webViewBuyProduct.
        requestProzisToBuyProduct(extras.getString("product_url"));
        textViewProduct.setText(extras.getString("category_and_product"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(!ConstantsNew.tablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void importarAssets()
    {
        webViewBuyProduct = (WebView) findViewById(R.id.webViewBuyProduct);
        textViewProduct = (TextView) findViewById(R.id.textViewProduct);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void requestProzisToBuyProduct(String product_url)
    {
        // The dialog stays up until onPageFinished dismisses it, and it is also handed to the
        // token generator.
        progressDialog = ProgressDialog.show(VirtualGymSupplementationBuyProductActivity.this, "","Estamos a carregar o seu produto...");

        webViewBuyProduct.getSettings().setJavaScriptEnabled(true);
        webViewBuyProduct.getSettings().setBuiltInZoomControls(true);
        // An alpha of 0 makes the WebView background fully transparent.
        webViewBuyProduct.setBackgroundColor(Color.argb(0, 255, 255, 255));

        // Resets the shared static counter on AccessTokenUtilities before this request starts.
        AccessTokenUtilities.maxRequest = 0;
        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
        // Registration must come before generateAccessToken so that its result reaches
        // onTokenChange.
        mAccessTokenUtilities.registerObserver(this);
        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(this,getApplicationContext(), progressDialog);

        // Set after token generation starts, but onTokenChange posts the load and reads urlFinal
        // only when the Runnable runs, so the field is filled by then.
        urlFinal = product_url;


        // Any finished page dismisses the dialog, including pages reached by a redirect.
        webViewBuyProduct.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressDialog.dismiss();
            }
        });
    }



    public void closeActivity(View v)
    {
        finish();
    }

    @Override
    public void onTokenChange(final Integer res)
    {
        // Only 1 counts as a valid token; every other value takes the logout path.
        if(res == 1)
        {
            SharedPreferences prefs = getSharedPreferences("com.virtualgym",Context.MODE_PRIVATE);

            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer "+prefs.getString("accessToken", "accessToken"));

            // Posting runs loadUrl on the WebView's own UI thread, whatever thread delivered the
            // token callback.
            webViewBuyProduct.post(new Runnable() {
                @Override
                public void run() {

                    webViewBuyProduct.loadUrl(urlFinal, headers);


                }
            });
        }
        else
        {
            // On token failure, the training-plan singleton, the stored password and the stored
            // title are dropped before the login screen opens.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences prefs = getSharedPreferences("com.virtualgym",Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // CLEAR_TOP removes any activities above an existing login activity in the task.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Finishing first keeps this screen out of the back stack behind the login screen.
            finish();
            startActivity(loginScreen);

        }
    }
}
