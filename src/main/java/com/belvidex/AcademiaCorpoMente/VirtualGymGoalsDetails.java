/*
 * Shows the history of one goal for the member stored in shared preferences, fetched from the
 * goals web service and displayed through CustomListViewGoalsDetails. onCreate reads the member
 * number and the goal id, then loadHistoryGoals sends an asynchronous GET whose callback turns
 * each JSON row into a ListViewItem and binds the list. If the reply carries a status outside 2xx,
 * the activity registers as a TokenObserver, stores the goal id and asks AccessTokenUtilities for
 * a new token. onTokenChange then either repeats the request or sends the user to login.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewGoalsDetails;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymGoalsDetails extends Activity implements TokenObserver {

    private ListView listFListView;
    /**
     * Rows from the last successful response; a new list is created on every success before
     * parsing, so a reload never appends to old rows.
     */
    private List<ListViewItem> items;

    private CustomListViewGoalsDetails adapter;
    private ProgressDialog progressDialog;
    /**
     * Member number read once in onCreate, empty when the preference is missing; it is sent as
     * numSocio on every request, including replays after a token refresh.
     */
    private String numSocio;

    private Subject mAccessTokenUtilities;
    /**
     * Set to 1 only while a token refresh started by an expired-token reply is pending;
     * onTokenChange reads it to decide whether to repeat the request and then resets it to null.
     */
    private Integer requestToReload = null;
    /**
     * Goal id of the request that hit the expired token, kept so onTokenChange can replay exactly
     * that request; it is cleared after the replay.
     */
    private String fk_idMetaToReload = null;

    /**
     * Activity onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait here and again in onResume; tablets keep the system
        // orientation.
        if(!ConstantsNew.tablet)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Prevents rotation

        setContentView(R.layout.goals_details);

        // The same preferences file holds the access token read in loadHistoryGoals and the keys
        // removed on logout in onTokenChange.
        SharedPreferences settings = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        numSocio = settings.getString("numSocio", "");
        listFListView = findViewById(R.id.listFListView);

        //default values in case of error
        String fk_idMeta ="";

        //Get intent parameters
        Bundle b = getIntent().getExtras();
        // Without extras or without the idMeta key the request is still sent, with an empty
        // fk_idMetas parameter.
        if (b != null) {
            if (b.containsKey("idMeta")) {
                fk_idMeta = b.getString("idMeta");
            }

        }
        loadHistoryGoals(fk_idMeta);

        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * onResume method
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Prevents rotation
    }


    /**
     * Override method used to handle the events on Action Bar Menu Options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and just finishes this
            // activity; other items go to the framework.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }




    /**
     * Method used to get all Goals of a module in the database by request to WS
     *
     */
    public void loadHistoryGoals(final String fk_idMeta) {
        //Request to WS

        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_all_goals_progress_dialog));
        // The server receives the member number from preferences and the goal id passed in, under
        // the key fk_idMetas.
        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        params.put("fk_idMetas", fk_idMeta);
        SharedPreferences settings = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // The token is copied into the static RestClient.currentToken before each call, so a token
        // refreshed and saved to preferences is used on the replay; if none is stored, the literal
        // "accessToken" is sent.
        RestClient.currentToken = settings.getString("accessToken", "accessToken");
        RestClient.get("apiGoals.php?method=getHistoryGoalsOfModuleMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    // If decoding fails the string stays empty, so both JSON parses below throw
                    // and the load error alert is shown.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    //check if token is expired
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A rejected token is reported inside a successful HTTP reply by a "status"
                    // field: status 401 falls outside 200..299 and diverts to the token refresh,
                    // while 200 or no status field continues to normal parsing.
                    if (jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)
                        {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymGoalsDetails.this);
                            requestToReload = 1;
                            fk_idMetaToReload = fk_idMeta;
                            ((AccessTokenUtilities) mAccessTokenUtilities)
                                    .generateAccessToken(VirtualGymGoalsDetails.this, getApplicationContext(), progressDialog);
                            // Returning here leaves the progress dialog open, because it is handed
                            // to generateAccessToken; the list is filled only by the replay from
                            // onTokenChange.
                            return;
                        }
                    }
                } catch (JSONException e1) {
                    // A body that is not a JSON object is ignored here and fails again in the next
                    // parse, which reports it to the user.
                    e1.printStackTrace();
                }
                items = new ArrayList<ListViewItem>();
                try {
                    JSONObject json = new JSONObject(stringResponse);
                    //Verify if User has Goals
                    if (Integer.parseInt(json.getString("successGetHistoryGoalsOfModuleMobile")) == 0) {
                        // A flag of 0 means the goal has no history: the spinner closes and a
                        // warning is shown, and the list gets no adapter.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        showAlertDialogMessage(getString(R.string.warning), getString(R.string.no_data_on_goal_dialog_message));

                    } else if (Integer.parseInt(json.getString("successGetHistoryGoalsOfModuleMobile")) == 1) {
                        JSONObject json2 = new JSONObject(stringResponse);
                        JSONArray json_arrayData = json2.getJSONArray("getHistoryGoalsOfModuleMobile");
                        // Each array element becomes one row; the keys idMetas, periocidade and
                        // nickname land in idMeta, periodicidade and nomeProf, and any missing key
                        // throws JSONException, which abandons the whole list.
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            String nomeMeta = json_data.getString("nomeMeta");
                            String idMeta = json_data.getString("idMetas");
                            String nomeModulo = json_data.getString("nomeModulo");
                            String fk_idModulo = json_data.getString("fk_idModulos");
                            String dataCriacao = json_data.getString("dataCriacao");
                            String dataInicio = json_data.getString("dataInicio");
                            String dataLimite = json_data.getString("dataLimite");
                            String valorMeta = json_data.getString("valorMeta");
                            String abreviatura = json_data.getString("abreviatura");
                            String statusMeta= json_data.getString("statusMeta");
                            String fk_idStatusMetas = json_data.getString("fk_idStatusMetas");
                            String periocidade = json_data.getString("periocidade");
                            String criterioComparacao = json_data.getString("criterioComparacao");
                            String nickname = json_data.getString("nickname");
                            items.add(new ListViewItem(idMeta, nomeMeta, nomeModulo, fk_idModulo, dataCriacao, dataInicio, dataLimite, valorMeta, abreviatura, statusMeta, fk_idStatusMetas, periocidade, criterioComparacao, nickname));
                        }

                        // The adapter is rebuilt from the fresh list on every successful load
                        // rather than updated in place.
                        adapter = new CustomListViewGoalsDetails(VirtualGymGoalsDetails.this, items);
                        listFListView.setAdapter(adapter);
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    // Missing keys or a malformed body end here: the spinner closes and a generic
                    // load failure alert is shown.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.warning), getString(R.string.not_possibel_to_load_alert_dialog));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // On a transport or HTTP-level failure, a dialog that cannot be cancelled asks
                // whether to retry.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VirtualGymGoalsDetails.this);
                alertDialogBuilder.setTitle(R.string.warning);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set dialog message
                alertDialogBuilder.setMessage(R.string.server_comunication_error_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retrying calls loadHistoryGoals again with the same goal id,
                                // which opens a new progress dialog and sends a new request.
                                loadHistoryGoals(fk_idMeta);
                            }
                        })
                        .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining only closes the dialog; the activity stays open with
                                // whatever list it already shows.
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }


    /**
     * Shows an informational alert whose Ok button has no action, so the dialog just closes and
     * the user stays on this screen.
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        //Nothing
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Implementation of observer pattern method
     * @param res - result to verify
     */
    @Override
    public void onTokenChange(Integer res){
        // AccessTokenUtilities calls this after a refresh; 1 means a new token was obtained.
        if(res==1) {
            // The replay happens once: the goal id is cleared after use, and requestToReload is
            // reset even when no reload was pending.
            if ((requestToReload != null) && (requestToReload == 1)
                    && (fk_idMetaToReload != null)) {
                loadHistoryGoals(fk_idMetaToReload);
                fk_idMetaToReload = null;
            }
            requestToReload = null;

        }
        else {
            // Any other result ends the session: the cached training plan singleton is dropped,
            // the stored password and mTitle are removed, and the menu is marked for first-time
            // setup. The activity then finishes and opens the login screen with CLEAR_TOP.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            final SharedPreferences preferences = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE); //private
            preferences.edit().remove("password").apply();
            preferences.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;
            Intent loginScreen = new Intent(getApplicationContext(),VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * One row of the goal history, with every value kept as the string the server sent; as an
     * inner class, each instance holds a reference to the activity.
     */
    public class ListViewItem {

        public String idMeta;
        public String nomeMeta;
        public String nomeModulo;
        public String fk_idModulos;
        public String dataInicio;
        public String dataCriacao;
        public String dataLimite;
        public String valor;
        public String abreviatura;
        public String status;
        public String fk_idStatusMetas;
        public String periodicidade;
        public String criterioComparacao;
        public String nomeProf;

        /**
         * Arguments are positional and the creation date comes before the start date, so callers
         * must pass them in this order even though the fields are declared the other way round.
         */
        public ListViewItem(String _idMeta, String _nomeMeta, String _nomeModulo, String _fk_idModulos,
                            String _dataCriacao, String _dataInicio, String _dataLimite, String _valor,
                            String _abreviatura, String _status, String _fk_idStatusMetas, String _periodicidade,
                            String _criterioComparacao, String _nomeProf) {
            idMeta = _idMeta;
            nomeMeta = _nomeMeta;
            nomeModulo = _nomeModulo;
            fk_idModulos = _fk_idModulos;
            dataInicio = _dataInicio;
            dataCriacao = _dataCriacao;
            dataLimite = _dataLimite;
            valor = _valor;
            abreviatura = _abreviatura;
            status = _status;
            fk_idStatusMetas = _fk_idStatusMetas;
            periodicidade = _periodicidade;
            criterioComparacao = _criterioComparacao;
            nomeProf = _nomeProf;
        }
    }

}
