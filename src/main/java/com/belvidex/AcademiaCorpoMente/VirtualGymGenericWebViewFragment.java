package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Fragment that shows inside the app the web page of a menu entry configured by the gym
 * (argument "url").
 */
public class VirtualGymGenericWebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_view_page, container, false);
        loadPage(rootView, getArguments().getString("url"));
        return rootView;
    }

    /**
     * Loads the page in the web view of the layout web_view_page, hiding its progress bar when it ends.
     *
     * @param view : view that contains the layout web_view_page
     * @param url  : address of the page
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void loadPage(View view, String url) {
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarWebViewPage);
        WebView webView = (WebView) view.findViewById(R.id.webViewPage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            /**
             * Links open in this web view, not in the browser
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }
}
