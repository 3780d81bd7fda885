/*
 * Shows every notification type with a checkbox marking the ones the member has switched on, and
 * lets a tap switch one on or off on the server. getAllNotificationTypes fetches all types plus
 * the member's own types, rebuilds rows and rebinds the list through updateListView, whose click
 * listener posts the new state and flips the row only after the server confirms it. When either
 * response carries a status outside 200–299, the activity registers as a token observer and
 * records in requestToReload which request to repeat. onTokenChange then repeats that request
 * after a new token or sends the user to login. Load errors end the activity through badResult.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends AppCompatActivity implements TokenObserver {
    /**
     * Backing list shared with the adapter; toggles change its items in place and
     * notifyDataSetChanged redraws them.
     */
    private ArrayList<Notification> rows;
    private ListView listView;
    private ProgressDialog progressDialog;
    private String numSocio;
    private Subject mAccessTokenUtilities;
    /**
     * Which request to repeat after a token refresh: 1 reloads the whole list, 2 repeats the last
     * toggle, and null means nothing is pending.
     */
    private Integer requestToReload = null;
    /**
     * List position of the most recent tap, used to replay that toggle when requestToReload is 2.
     */
    private int positionToReload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings);
        // Phones are locked to portrait while tablets keep free rotation; onResume applies the
        // same rule again.
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listViewNotificatioSettings);
        // The member number must arrive as the "numSocio" extra; both requests send it.
        numSocio = getIntent().getExtras().getString("numSocio");

        // The dialog is dismissed when the load finishes or fails, or passed to the token refresh
        // when the token is refused.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.wait_progress_dialog_message));

        getAllNotificationTypes();
        // getAllNotificationTypes has already replaced rows with an empty list before its request
        // returns, so this shows an empty list until the response rebinds it.
        updateListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Loads the types asynchronously. rows is replaced at once so a reload starts from scratch,
     * and the response fills it and calls updateListView again.
     */
    public void getAllNotificationTypes() {

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        rows = new ArrayList<Notification>();

        // The token is read from preferences before each request, so RestClient sends whatever
        // value is stored at that moment.
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiUsers.php?method=getNotificationTypesWithClient", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A body status outside 200–299 (for example 401) means the request was
                    // refused; status 200 or no status field goes on to the normal parse. A body
                    // that is not JSON lands in the catch below and falls through.
                    if ((jsonResponse.has("status")) && (!(jsonResponse.getInt("status") >= 200 && jsonResponse.getInt("status") <= 299))) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(NotificationSettingsActivity.this);
                        // Marks the type list for reload once onTokenChange reports a new token;
                        // the return leaves the dialog up for the refresh.
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(NotificationSettingsActivity.this, getApplicationContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    // "0", or any value other than "1", ends the screen through badResult; a
                    // missing key throws and does the same.
                    if (json.getString("successGetNotificationTypesWithClient").equals("0")) {
                        badResult();
                    } else if (json.getString("successGetNotificationTypesWithClient").equals("1")) {
                        //processa a verifica a minha lista dando set a todos os check boxes

                        JSONArray allTypes = json.getJSONArray("getNotificationsTypes");
                        JSONArray clientTypes;

                        // Without this key every row stays unchecked, because the empty array
                        // matches nothing.
                        if (json.has("getNotificationsTypesOfClient")) {
                            clientTypes = json.getJSONArray("getNotificationsTypesOfClient");
                        } else {
                            clientTypes = new JSONArray();
                        }

                        for (int i = 0; i < allTypes.length(); i++) {
                            JSONObject type = (JSONObject) allTypes.get(i);
                            String idTipoNotificacoes = type.getString("idTipoNotificacoes");
                            String titulo = type.getString("titulo");
                            String descricao = type.getString("descricao");
                            Boolean active = false;
                            Log.d("idTipoNotificacoes", idTipoNotificacoes);

                            // A type is active if any client entry's fk_idTipoNotificacoes equals
                            // its id. For example, types "1", "2", "3" with client entries "2"
                            // leave only type 2 checked.
                            for (int j = 0; j < clientTypes.length(); j++) {
                                if (((JSONObject) clientTypes.get(j)).getString("fk_idTipoNotificacoes").equals(idTipoNotificacoes)) {
                                    active = true;
                                    break;
                                }
                            }

                            Notification notification = new Notification(idTipoNotificacoes, active, titulo, descricao);
                            rows.add(notification);
                        }
                        // Rebinds the adapter to the filled rows.
                        updateListView();

                    } else {
                        badResult();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    badResult();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                badResult();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, closes without setting a result, so the caller
        // gets RESULT_CANCELED and shows no error.
        finish();
        return true;
    }

    /**
     * funcao para atualizar a listview com as novas notificacoes
     */
    public void updateListView() {
        // The adapter wraps this same rows list, so the item toggled below is the one drawn.
        listView.setAdapter(new NotificationItemAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Notification itemClicado = (Notification) listView.getItemAtPosition(position);
                // Saved so onTokenChange can replay this tap after a token refresh.
                positionToReload = position;
                String statusAtual;

                // The posted status is the new desired state: an active row sends "0" to switch it
                // off, an inactive one sends "1".
                if (itemClicado.active) {
                    statusAtual = "0";
                } else {
                    statusAtual = "1";
                }

                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("numSocio", numSocio);
                    jsonParams.put("idTipoNotificacoes", itemClicado.idNotification);
                    jsonParams.put("status", statusAtual);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("StringJsonUpdate", jsonParams.toString());
                // Sent as a UTF-8 JSON body, unlike the type-list request, which uses query
                // params.
                StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

                RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

                RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiUsers.php?method=updateNotificationTypesOfClient", entity, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String stringResponse = "";

                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonResponse = new JSONObject(stringResponse);
                            if ((jsonResponse.has("status")) && (!(jsonResponse.getInt("status") >= 200 && jsonResponse.getInt("status") <= 299))) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(NotificationSettingsActivity.this);
                                // Marks this toggle for replay; positionToReload already holds the
                                // tapped row.
                                requestToReload = 2;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(NotificationSettingsActivity.this, getApplicationContext(), progressDialog);

                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String success = "";

                        try {
                            // A body that cannot be parsed leaves success empty, which counts as a
                            // failure below.
                            success = new JSONObject(stringResponse).getString("successUpdateNotificationTypesOfClient");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (success.equals("1")) {
                            // Only a confirmed "1" flips the local flag, so the checkbox never
                            // shows a state the server refused.
                            itemClicado.active = (!itemClicado.active ? true : false);
                            ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.operation_not_performed_toast), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // On a network failure the row keeps its previous state.
                        Toast.makeText(getApplicationContext(), getString(R.string.operation_not_performed_toast), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    //funcao que trata das situacoes de erro, voltando para a lista anterior
    public void badResult() {
        // Copies a non-empty mTitle into mTitleCorrect before closing.
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        String mTitle = prefs.getString("mTitle", "");

        Intent intent = new Intent();
        // The empty intent carries no data; the result code alone tells the caller that loading
        // failed.
        setResult(RESULT_OK, intent);

        if (!mTitle.equals("")) {
            // commit writes synchronously, so the value is stored before finish runs.
            prefs.edit().putString("mTitleCorrect", mTitle).commit();
        }
        finish();
    }


    /**
     * Observer que verifica a mudanca do token
     */
    @Override
    public void onTokenChange(Integer res) {
        // res 1 means a new token was obtained; any other value logs the user out below.
        if (res == 1) {
            if (requestToReload != null) {
                if (requestToReload == 1) {
                    getAllNotificationTypes();
                }
                if (requestToReload == 2) {
                    // Rebinding first and then calling the listener directly with a null view
                    // replays the stored tap, since the listener reads only the position.
                    updateListView();
                    listView.getOnItemClickListener().onItemClick(listView, null, positionToReload, positionToReload);
                }
            }
            // Cleared after each successful refresh, so a later token change does not repeat the
            // request.
            requestToReload = null;
        } else {
            // Logout path: drops the cached training plan, removes the stored password and mTitle,
            // and flags the menu as first-run before opening login.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();


            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // CLEAR_TOP removes any activities that sit above an existing login instance.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }


    /**
     * Classe que sera usada no adapter da listview
     * Para cada notificacoes guarda se esta ativa ou nao
     */
    public class Notification {
        /**
         * Server id, compared as a string with each client entry's fk_idTipoNotificacoes.
         */
        public String idNotification;
        /**
         * Mutable; flipped in place after the server confirms an update.
         */
        public Boolean active;
        public String title;
        public String description;

        public Notification(String idNotification, Boolean active, String t, String d) {
            this.idNotification = idNotification;
            this.active = active;
            title = t;
            description = d;
        }
    }


    /**
     * Adapter para a listview
     */
    public class NotificationItemAdapter extends ArrayAdapter<Notification> {

        private ArrayList<Notification> rows;

        public NotificationItemAdapter(Context context, int textViewResourceId, ArrayList<Notification> r) {
            super(context, textViewResourceId, r);
            rows = r;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Notification row = rows.get(position);

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (row.description != null) {
                // The layout is inflated only when no recycled view is passed in.
                if (v == null) {
                    v = vi.inflate(R.layout.item_list_notification_settings, null);
                }
                if (row != null) {
                    TextView titlePrefs = (TextView) v.findViewById(R.id.titleNotification);
                    TextView descriptionPrefs = (TextView) v.findViewById(R.id.descriptionNotification);
                    CheckBox checkBoxNotification = (CheckBox) v.findViewById(R.id.checkBoxNotification);

                    if (titlePrefs != null) {
                        titlePrefs.setText(row.title);
                    }

                    if (descriptionPrefs != null) {
                        descriptionPrefs.setText(row.description);
                    }

                    // Set on every bind so that a reused view never shows the checkbox state of
                    // another row.
                    checkBoxNotification.setChecked(row.active);

                }
            }
            return v;
        }
    }
}
