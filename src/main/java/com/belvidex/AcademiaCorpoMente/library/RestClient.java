package com.belvidex.AcademiaCorpoMente.library;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

/**
 * RestClient REST comunication handler class.
 */
public class RestClient {

    /** TAG tag. */
    public static final String TAG = "RESTCLIENT";

    /** client async request client. */
    public static AsyncHttpClient client = new AsyncHttpClient();

    /** currentToken active token. */
    public static String currentToken = "";
    /** context context of application. */
    public Context context;

    /**
     * getInstance creates or returns instances of module.
     *
     * @return AsyncHttpClient
     */
    public static AsyncHttpClient getInstance() {
        if (client == null) {
            client = new AsyncHttpClient();
        }

        return client;
    }

    /**
     * get GET rest request.
     *
     * @param relativeUrl resource url
     * @param params      url parameters
     * @param rph         AsyncHttpResponseHandler
     */
    public static void get(final String relativeUrl, final RequestParams params, final AsyncHttpResponseHandler rph) {

        client = getInstance();

        client.addHeader("Content-type", "application/json");

        if (!currentToken.equals("")) {
            client.addHeader("Authorization", "Bearer " + currentToken);
        }

        Log.i(TAG, "get: " + getAbsoluteUrl(relativeUrl));
        Log.i(TAG, "params: " + params.toString());

        client.get(getAbsoluteUrl(relativeUrl), params, rph);
    }

    /**
     * post POST rest request.
     *
     * @param relativeUrl resource url.
     * @param params      url parameters
     * @param rph         AsyncHttpResponseHandler
     */
    public static void post(final String relativeUrl, final RequestParams params, final AsyncHttpResponseHandler rph) {

        client = getInstance();

        client.addHeader("Content-type", "application/json");

        if (!currentToken.equals("")) {
            client.addHeader("Authorization", "Bearer " + currentToken);
        }

        Log.i(TAG, "post: " + getAbsoluteUrl(relativeUrl));
        Log.i(TAG, "params: " + params.toString());

        client.post(getAbsoluteUrl(relativeUrl), params, rph);
    }

    /**
     * postJson POST rest request.
     *
     * @param context context of application
     * @param relativeUrl resource url
     * @param sr StringEntity
     * @param rph AsyncHttpResponseHandler
     */
    public static void postJson(final Context context, final String relativeUrl, final StringEntity sr, final AsyncHttpResponseHandler rph) {

        client = getInstance();

        if (!currentToken.equals("")) {
            client.addHeader("Authorization", "Bearer " + currentToken);
        }

        client.post(context, getAbsoluteUrl(relativeUrl), sr, "application/json", rph);

        Log.i(TAG, "postJson: " + getAbsoluteUrl(relativeUrl));

        try {
            final String teste = EntityUtils.toString(sr);
            Log.i(TAG, "json: " + teste);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * postJson POST rest request.
     *
     * @param context context of application
     * @param BaseURL base url
     * @param relativeUrl resource url
     * @param sr StringEntity
     * @param rph AsyncHttpResponseHandler
     */
    public static void postJson(final Context context, final String BaseURL, final String relativeUrl, final StringEntity sr, final AsyncHttpResponseHandler rph) {

        client = getInstance();

        if (!currentToken.equals("")) {
            client.addHeader("Authorization", "Bearer " + currentToken);
        }

        client.post(context, BaseURL + relativeUrl, sr, "application/json", rph);

        Log.i(TAG, "postJson: " + getAbsoluteUrl(relativeUrl));

        try {
            final String teste = EntityUtils.toString(sr);
            Log.i(TAG, "json: " + teste);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * postImage POST rest request.
     *
     * @param context context of application
     * @param relativeUrl resource url
     * @param entity HttpEntity
     * @param rph AsyncHttpResponseHandler
     */
    public static void postImage(final Context context, final String relativeUrl, final HttpEntity entity, final AsyncHttpResponseHandler rph) {

        client = getInstance();

        if (!currentToken.equals("")) {
            client.addHeader("Authorization", "Bearer " + currentToken);
        }

        client.post(context, getAbsoluteUrl(relativeUrl), entity, "media/jpeg", rph);
    }

    /**
     * getAbsoluteUrl create full url from endpoint.
     *
     * @param relativeUrl endpoint url
     * @return full url
     */
    private static String getAbsoluteUrl(final String relativeUrl) {
        Log.i("URL", Constants.BASE_URL + relativeUrl);
        return Constants.BASE_URL + relativeUrl;
    }

}
