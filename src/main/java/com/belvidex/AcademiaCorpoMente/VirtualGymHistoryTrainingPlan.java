/*
 * Shows the exercises recorded for one past training session and lets the user ask for that
 * session to be deleted. onCreate reads the session id, title and date from the intent, fills the
 * header and calls getAllDetailsofTrainingPlan. Its asynchronous callback groups the returned rows
 * by idMaq into TrainingPlanExec and hands the map to CustomListViewHistoryTrainingPlanAdapter.
 * Deletion is left to the caller, which receives OPEN_PT_DELETE, or OPEN_PT_RELOAD from
 * onActivityResult. A reply with a status outside 2xx starts a token refresh, after which
 * onTokenChange repeats the load or logs the user out.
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
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomListViewHistoryTrainingPlanAdapter;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymHistoryTrainingPlan extends AppCompatActivity implements TokenObserver  {
    private ListView listHistory;
    private CustomListViewHistoryTrainingPlanAdapter adapter;
    /**
     * Exercises keyed by idMaq: the LinkedHashMap keeps machines in the order the server first
     * lists them, and each list keeps its rows in arrival order.
     */
    private LinkedHashMap<String, ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>> TrainingPlanExec ;
    private ProgressDialog progressDialog;
    /**
     * Id of the history session, taken from the intent and sent as the only request parameter, so
     * a replay after a token refresh reuses it.
     */
    private String fk_idClientesHistoricoTreinosAtividadesGrupo;
    private String title, data;
    /**
     * Header views assigned in importarAssets; they are null until it runs.
     */
    private TextView Title, textViewData;

    private Subject mAccessTokenUtilities;
    /**
     * Set to 1 while a token refresh started by this activity is pending; onTokenChange reads and
     * clears it.
     */
    private Integer requestToReload = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(!ConstantsNew.tablet)
            setRequestedOrientation (ActivityInfo. SCREEN_ORIENTATION_PORTRAIT); //Prevents rotation


        setContentView(R.layout.list_history_training_plan);

        // The activity must be started with extras holding
        // fk_idClientesHistoricoTreinosAtividadesGrupo, title and data; without a Bundle the
        // getString calls fail.
        Bundle b = getIntent().getExtras();
        fk_idClientesHistoricoTreinosAtividadesGrupo = b.getString("fk_idClientesHistoricoTreinosAtividadesGrupo");
        title = b.getString("title");
        data = b.getString("data");


        //importar assets
        importarAssets();
        // importarAssets must run first, because it assigns Title and textViewData.
        Title.setText(title);
        // Only the part after the first " - " is shown: for "Legs - Session 2" the header reads
        // "Session 2", and a value without that separator throws ArrayIndexOutOfBoundsException.
        textViewData.setText(data.split(" - ")[1]);

        getAllDetailsofTrainingPlan();
        // Up navigation arrives in onOptionsItemSelected as android.R.id.home and just finishes
        // the activity.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
     * Inflates the options menu with the delete option
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // This menu supplies the itemDelete entry handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.notifications_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Deletion is only confirmed here; the caller, which receives OPEN_PT_DELETE as the result
        // code, is what acts on it.
        if (id == R.id.itemDelete){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.eliminate_history_pt_confirmation_dialog_title);
            alertDialogBuilder.setIcon(android.R.drawable.ic_delete);

            // set dialog message
            alertDialogBuilder
                    .setMessage(R.string.eliminate_history_pt_confirmation_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent returnIntent = new Intent();
                            // The returned Intent carries no extras, so the caller must already
                            // know which session it opened.
                            setResult(ConstantsNew.OPEN_PT_DELETE, returnIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the dialog and leaves the screen as it is.
                            dialog.cancel();
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




    private void getAllDetailsofTrainingPlan(){
        // The spinner is shared with the token refresh. The map is replaced before the request, so
        // a retry or token replay rebuilds the list from scratch rather than adding duplicate
        // rows.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_details_progress_dialog_message));
        //Inicializar Arrays
        TrainingPlanExec = new LinkedHashMap<>();
        RequestParams params = new RequestParams();
        params.put("fk_idClientesHistoricoTreinosAtividadesGrupo", fk_idClientesHistoricoTreinosAtividadesGrupo);
        //Vai buscar o accesstoken ao sharedPreferences
        SharedPreferences settings = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // The token is copied into the static RestClient.currentToken before each request, so a
        // refreshed token saved to preferences is used on the replay; if none is stored, the
        // literal "accessToken" is sent.
        RestClient.currentToken = settings.getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getHistoricTrainingPlanDetailsOfClientNew", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    // If decoding fails the string stays empty; both parses then throw, and the
                    // second only closes the spinner.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    //check if token is expired
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A status outside 200..299, for example 401, means the token was rejected.
                    // The activity registers as an observer and starts a refresh, passing along
                    // the spinner, which stays open.
                    if (jsonResponse.has("status")) {
                        if (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)
                        {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymHistoryTrainingPlan.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities)
                                    .generateAccessToken(VirtualGymHistoryTrainingPlan.this, getApplicationContext(), progressDialog);
                            // The list is filled only by the replay from onTokenChange.
                            return;
                        }
                    }
                } catch (JSONException e1) {
                    // A body that is not JSON falls through to the second parse, which fails too.
                    e1.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    //Verify if there are history details
                    if (Integer.parseInt(json.getString("successGetHistoricTrainingPlanDetailsOfClient")) == 0) {
                        // A flag of 0 means the session has no details, and the alert's Ok button
                        // finishes the activity; any non-zero flag is handled as success.
                        progressDialog.dismiss();
                        showAlertDialogMessageOk(getString(R.string.no_history_dialog_title), getString(R.string.no_history_dialog_message));
                    } else {
                        JSONObject json2 = new JSONObject(stringResponse);
                        JSONArray json_arrayData = json2.getJSONArray("getHistoricTrainingPlanDetailsOfClient");
                        // Rows are grouped by idMaq: for rows with idMaq 7, 3, 7 the map holds
                        // keys 7 then 3, with two entries under 7 in arrival order.
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            // Constructor arguments are positional:
                            // fk_idRelacaoEvolucaoGruposTreino goes to type, and idEvo is passed
                            // twice, so abreviatura holds the same value as idEvo.
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            //registo
                            VirtualGymHistoryTrainingPlan.TrainingPlanDetails newNotif = new VirtualGymHistoryTrainingPlan.TrainingPlanDetails(json_data.getString("numEsquema"),
                                    json_data.getString("nome"), json_data.getString("data"), json_data.getString("registo"), json_data.getString("idMaq"), json_data.getString("sequencia"), json_data.getString("fk_idRelacaoEvolucaoGruposTreino"), json_data.getString("groupName"), json_data.getString("idEvo"),json_data.getString("idEvo"));
                            // Guardar array de Exercicios
                            if (TrainingPlanExec.containsKey(json_data.getString("idMaq")))
                                TrainingPlanExec.get(json_data.getString("idMaq")).add(newNotif);
                            else {
                                // The first row for a machine starts a new list and a shallow copy
                                // of it is stored; later rows with the same idMaq are appended to
                                // that stored copy.
                                ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails> aux = new ArrayList<>();
                                aux.add(newNotif);
                                TrainingPlanExec.put(json_data.getString("idMaq"), (ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>) aux.clone());
                            }
                        }
                        // A new adapter is built over the whole map on every successful load.
                        adapter = new CustomListViewHistoryTrainingPlanAdapter(VirtualGymHistoryTrainingPlan.this, TrainingPlanExec);
                        listHistory.setAdapter(adapter);
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    // A missing key or a malformed body only closes the spinner; no message is
                    // shown and the list stays as it was.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // On a transport or HTTP failure, a dialog that cannot be cancelled offers a
                // retry; Yes reloads everything and No leaves the screen.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VirtualGymHistoryTrainingPlan.this);
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set dialog message
                alertDialogBuilder.setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Retrying runs getAllDetailsofTrainingPlan again, which opens a
                                // new spinner and resets the map.
                                getAllDetailsofTrainingPlan();
                            }
                        })
                        .setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining finishes the activity rather than leaving an empty
                                // list on screen.
                                finish();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Method that import assets from xml
     */
    public void importarAssets(){
        //Listview
        listHistory = findViewById(R.id.listHistory);
        Title = findViewById(R.id.textViewTitle);
        textViewData = findViewById(R.id.textViewData);
    }

    /**
     * Informational alert whose Ok button finishes the activity; it is used when the session has
     * no recorded details.
     */
    private void showAlertDialogMessageOk(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        finish();
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Details of an executed exercise of the training plan history
     */
    public class TrainingPlanDetails{
        //Details do exercicios
        public String numEsquema, nome, data, registo, idMaq, sequencia, type, groupName, idEvo,  abreviatura;

        /**
         * One exercise row of the session, kept as the strings the server sent; as an inner class,
         * each instance holds a reference to the activity. Arguments are positional and must
         * follow this order.
         */
        public TrainingPlanDetails(String _numEsquema,String _nome,String _data,String _registo, String _idMaq, String _sequencia, String _type, String _groupName, String _idEvo, String _abreviatura){
            numEsquema = _numEsquema;
            nome = _nome;
            data = _data;
            registo = _registo;
            idMaq = _idMaq;
            sequencia = _sequencia;
            type = _type;
            groupName = _groupName;
            idEvo = _idEvo;
            abreviatura = _abreviatura;
        }




    }


    /**
     * Handles the result of a started activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an activity started with request code 1 returns RESULT_OK, this screen passes
        // OPEN_PT_RELOAD up to its own caller and closes; other codes and results are ignored.
        switch(requestCode) {
            case (1) : {
                if (resultCode == Activity.RESULT_OK) {
                    Intent returnIntent = new Intent();
                    setResult(ConstantsNew.OPEN_PT_RELOAD, returnIntent);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Implementation of observer pattern method
     * @param res - result to verify
     */
    @Override
    public void onTokenChange(Integer res){
        // 1 means AccessTokenUtilities obtained a new token; the load is replayed only if this
        // activity started the refresh, and the flag is cleared either way.
        if(res==1) {

            if ((requestToReload != null) && (requestToReload == 1)) {
                getAllDetailsofTrainingPlan();
            }
            requestToReload = null;

        }
        else {
            // Any other result ends the session: the cached training plan singleton is removed,
            // the stored password and mTitle are cleared, and the menu is marked for first-time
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

}
