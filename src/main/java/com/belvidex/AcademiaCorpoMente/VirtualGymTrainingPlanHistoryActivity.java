/*
 * Shows a member's training plan history from the server in a ListView and lets the user open a
 * plan, create or edit one, or delete one. onCreate reads the intent extras and calls
 * getAllTrainingPlanInfo, which parses the JSON reply into TrainingPlanInfo rows and hands them to
 * CustomListViewTrainingPlanAdapter. The adapter's constructor writes the newest scheme number and
 * its plan id back into the activity. Opening a plan, from a row or from the editor's result, sets
 * id_planoTreinoToOpen and then calls startTrainingPlanRequest, which on success returns result
 * 50001 with that id and finishes. When a reply carries a status outside 200–299, requestToReload
 * (and infoToReload for deletes) records which call to replay once onTokenChange reports a new
 * token.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.CustomSubOptionsMenuApdater;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so it can register itself with AccessTokenUtilities and receive
 * onTokenChange after a token refresh.
 */
public class VirtualGymTrainingPlanHistoryActivity extends AppCompatActivity implements TokenObserver {
    /**
     * Parsed from a String extra in onCreate, then sent as a request parameter and passed to the
     * editor as an Integer extra.
     */
    private Integer numSocio;
    private ListView listViewTrainPlan;
    private CustomListViewTrainingPlanAdapter adapter;
    StringBuilder planos;
    public List<TrainingPlanInfo> trainingPlanInfos;
    private ProgressDialog progressDialog;
    /**
     * Newest numEsquema in the loaded list, written by the adapter constructor; it stays 0 until
     * the first successful load, so the add menu item sends 0 before then.
     */
    public int ultimoEsquema=0;
    public Integer idUltimoPlanoTreino;
    /**
     * Replay selector for onTokenChange: 1 reloads the list, 2 deletes infoToReload and 3 restarts
     * the plan request; null means nothing is pending.
     */
    private int countHttpResponses;
    private Integer id_planoTreinoFromResult;
    private Handler mHandler;
    private Subject mAccessTokenUtilities;
    private Integer requestToReload = null;
    private TrainingPlanInfo infoToReload = null;
    /**
     * Read with getInt, which gives 0 when the extra is absent; the row whose id equals it shows
     * the open icon instead of the open button.
     */
    private Integer id_planoTreinoOpen;
    private TextView textViewProfHeader;
    /**
     * When false, the professor header and column show, the add menu item is hidden, and the edit
     * button asks for confirmation before copying a plan.
     */
    private boolean myPlans;
    /**
     * Set from a row tap or from the editor's result, and always set before
     * startTrainingPlanRequest, which sends it as id_planoTreino.
     */
    private Integer id_planoTreinoToOpen;
    /**
     * Becomes true when the intent has a "goToAdd" key at all, whatever value it holds.
     */
    private boolean goToAdd = false;
    /**
     * ListaPlanoTreino singleton class instance
     */
    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity.
     */
    public VirtualGymTrainingPlanHistoryActivity() {
        this.mHandler = new Handler();
    }



    /**
     * Must run after setContentView, because findViewById searches the inflated layout; the
     * ProgressDialog made here is the one getAllTrainingPlanInfo shows.
     */
    private void importarAssets() {
        progressDialog = new ProgressDialog(this);
        listViewTrainPlan = (ListView) findViewById(R.id.listViewTrainPlan);
        textViewProfHeader = (TextView)findViewById(R.id.textViewProfHeader);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_plan);

        importarAssets();  // import XML components

        // Masking keeps only the size bits, so the test is true for LARGE and for XLARGE screens.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // on a small size device ...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        Bundle extras = getIntent().getExtras();
        // Integer.parseInt throws NumberFormatException if the "numSocio" extra is null or not
        // numeric, so callers must send it as a numeric String.
        numSocio = Integer.parseInt(extras.getString("numSocio"));
        myPlans = extras.getBoolean("myPlans");
        id_planoTreinoOpen = extras.getInt("id_planoTreinoOpen");

        if(extras.containsKey("goToAdd")){
            goToAdd=true;
        }

        // Opens the editor for a new plan at once with scheme 0, because the list is not loaded
        // yet; the load below still runs, and the editor's result comes back through
        // onActivityResult with request code 60000.
        if(goToAdd) {
            Intent editTrainPlanActivity = new Intent(getApplicationContext(), VirtualGymEditTrainPlanActivity.class);
            editTrainPlanActivity.putExtra("numSocio", numSocio);
            editTrainPlanActivity.putExtra("ultimoEsquema", 0);
            editTrainPlanActivity.putExtra("edit", false);
            editTrainPlanActivity.putExtra("prevData", false);

            startActivityForResult(editTrainPlanActivity, 60000);
        }
        if(myPlans){
            textViewProfHeader.setVisibility(View.GONE);
        }else{
            textViewProfHeader.setVisibility(View.VISIBLE);
        }


        // Enables the up arrow, whose android.R.id.home click onOptionsItemSelected handles.
        getSupportActionBar().setTitle("Planos de Treino");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Asynchronous; the list is filled later inside the response callback.
        getAllTrainingPlanInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.training_plan_menu, menu);
        // Only the member's own plan view can add plans, so the add item is hidden otherwise.
        if(!myPlans){
            menu.findItem(R.id.itemAddTrainPlan).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        Integer id = item.getItemId();

        // Up navigation returns result 50001 with no extras, so the caller gets no plan id to
        // open.
        if (id == android.R.id.home) {

            Intent resultadoOpenTrainPlanHistory = new Intent();
            setResult(50001, resultadoOpenTrainPlanHistory);

            finish();

        }else if(id == R.id.itemAddTrainPlan){
            // Creates a new plan with the current ultimoEsquema; edit and prevData are both false,
            // unlike the row edit button.
            Intent editTrainPlanActivity = new Intent(getApplicationContext(), VirtualGymEditTrainPlanActivity.class);
            editTrainPlanActivity.putExtra("numSocio", numSocio);
            editTrainPlanActivity.putExtra("ultimoEsquema", ultimoEsquema);
            editTrainPlanActivity.putExtra("edit", false);
            editTrainPlanActivity.putExtra("prevData", false);

            startActivityForResult(editTrainPlanActivity, 60000);
        }else {

        // Any other item falls through to the default handling, whose return value is passed on.
        consumed =super.onOptionsItemSelected(item);
    }
        return consumed;

}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        super.onActivityResult(requestCode, resultCode, data);


        // Only an editor launched with 60000 that reports 60001 or 60002 is handled; any other
        // result, including cancel, is ignored. data must then hold extras, and getInt gives 0 if
        // "id_planoTreino" is missing. The new plan is started right away, which on success
        // finishes this activity as well.
        if (requestCode == 60000 && (resultCode == 60001 || resultCode == 60002)) {
            id_planoTreinoToOpen = data.getExtras().getInt("id_planoTreino");
            startTrainingPlanRequest();
        }



    }
    /**
     * Always starts from a new empty list, so each reload builds a fresh adapter. Called from
     * onCreate, from onTokenChange with replay code 1, and from the OK button of the adapter's
     * dialogs.
     */
    public void getAllTrainingPlanInfo(){
        trainingPlanInfos = new ArrayList<TrainingPlanInfo>();
        progressDialog.setMessage(getString(R.string.trainning_history_1));
        progressDialog.show();


        // Every request in this file reads from and writes to the same "com.virtualgym"
        // preferences.
        SharedPreferences prefs = VirtualGymTrainingPlanHistoryActivity.this.getSharedPreferences("com.virtualgym", MODE_PRIVATE);

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        // The plan type comes from the preference saved under the menu title plus "_Option",
        // defaulting to "2"; Integer.valueOf throws NumberFormatException if the stored text is
        // not numeric.
        params.put("fk_idTipoPlanoTreino", Integer.valueOf(prefs.getString(MenuTitles.title_Plano_Treino + "_Option", "2")));
        // currentToken is a static field on RestClient, so it is refreshed from preferences before
        // every request.
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getHistoricalOfTrainingPlanByClient", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The dialog is dismissed before parsing, so every outcome below leaves it closed.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // If decoding fails the text stays empty, and both JSON parses below then throw,
                // which ends in the error dialog.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A reply without "status" counts as no error; with "status": 401, for
                    // example, 401 > 299 makes this true.
                    boolean statusError = (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299));

                    if (statusError) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        ((AccessTokenUtilities) mAccessTokenUtilities).registerObserver(VirtualGymTrainingPlanHistoryActivity.this);
                        // Replay code 1 tells onTokenChange to rerun this load; the return leaves
                        // the list and adapter unchanged until then.
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymTrainingPlanHistoryActivity.this, getApplicationContext(), progressDialog);

                        return;
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A missing or non-integer success key throws JSONException and lands in the
                    // catch that shows the error dialog.
                    if(Integer.valueOf(jsonResponse.getInt("successGetHistoricalOfTrainingPlan")) == 1){
                        JSONArray getHistoricalOfTrainingPlan = new JSONArray();
                        // A missing array leaves an empty one, so the adapter is still built, with
                        // no rows.
                        if(jsonResponse.has("getHistoricalOfTrainingPlan")) {
                            getHistoricalOfTrainingPlan = jsonResponse.getJSONArray("getHistoricalOfTrainingPlan");

                        }

                        for(int i=0;i<getHistoricalOfTrainingPlan.length();i++){
                            JSONObject row = getHistoricalOfTrainingPlan.getJSONObject(i);
                            // org.json returns a JSON null from getString as the text "null",
                            // which is replaced by "Meu"; the adapter later compares professor
                            // with "Meu".
                            String prof = row.getString("Professor");
                            if(prof.equals("null")){
                                prof = "Meu";
                            }
                            // Every listed key is required; if any row is missing a key or holds a
                            // non-numeric value, a JSONException drops the whole list and shows
                            // the error dialog. lido is true only when the server sent 1.
                            TrainingPlanInfo trainingPlanInfo = new TrainingPlanInfo(row.getInt("id_planoTreino"),row.getInt("fk_idTipoPlanoTreino"),prof,row.getInt("numEsquema"),row.getString("objectivo"),row.getString("inicio"),row.getString("fim"),row.getInt("frequencia"),row.getInt("peso"),row.getInt("altura"),row.getString("metodoTreino"),row.getString("modoAplicacao"),row.getString("tipoTrabalhoMuscular"),row.getString("intensidade"),row.getString("observacoes"),row.getInt("lido")==1 );
                            trainingPlanInfos.add(trainingPlanInfo);
                        }

                                // Building the adapter also sets ultimoEsquema and
                                // idUltimoPlanoTreino on this activity as a side effect.
                                adapter = new CustomListViewTrainingPlanAdapter(VirtualGymTrainingPlanHistoryActivity.this, getApplicationContext(), trainingPlanInfos, numSocio, VirtualGymTrainingPlanHistoryActivity.this);
                                listViewTrainPlan.setAdapter(adapter);

                    }else{

                            // This is the activity's own dialog, which only closes on OK and does
                            // not reload.
                            showAlertDialogMessage(getString(R.string.trainning_history_2), getString(R.string.trainning_history_3));}

                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.trainning_history_2), getString(R.string.trainning_history_3));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable){
                // Covers transport failures and non-2xx HTTP replies reported by the client
                // library.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));


            }
        });
    }


    /**
     * Unlike the adapter's dialog of the same name, OK here only closes the dialog, and the dialog
     * can be cancelled.
     */
    private void showAlertDialogMessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
    /**
     * Needs id_planoTreinoToOpen set first. Any exception raised while showing the progress dialog
     * is ignored, and the request is sent anyway; the new dialog replaces the field, so later
     * dismiss calls act on this one.
     */
    public void startTrainingPlanRequest(){
    try {
        progressDialog = ProgressDialog.show(VirtualGymTrainingPlanHistoryActivity.this, "", getString(R.string.start_trian_progress_message));
    } catch (Exception e) {

        }
        JSONObject jsonInput = new JSONObject();

        try {
            jsonInput.put("numSocio", numSocio);
            // org.json drops the key when the value is null, so a null id is sent without an
            // id_planoTreino field.
            jsonInput.put("id_planoTreino", id_planoTreinoToOpen);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        RestClient.currentToken = getApplicationContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        // Unlike the list and delete calls, this one posts a JSON body to Constants.BASE_URL.
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "api.php?method=startTrainningPlan", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);

                        boolean statusError = (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299));

                        // Replay code 3 makes onTokenChange call this method again with the same
                        // id_planoTreinoToOpen.
                        if (statusError) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            ((AccessTokenUtilities) mAccessTokenUtilities).registerObserver(VirtualGymTrainingPlanHistoryActivity.this);
                            requestToReload = 3;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymTrainingPlanHistoryActivity.this, getApplicationContext(), progressDialog);

                            return;
                        }
                    }catch (JSONException e){
                    e.printStackTrace();

                }


                    JSONObject jsonObjResponse = new JSONObject(stringResponse);
                    // The success flag is read as a string and parsed; non-numeric text throws
                    // NumberFormatException, which the outer catch(Exception) handles like a
                    // failure.
                    int res = Integer.parseInt(jsonObjResponse.getString("successStartTrainningPlan"));

                    // On success the caller receives 50001 plus the id to open. finish only
                    // schedules teardown, so the dismiss that follows still runs.
                    if (res == 1) {
                        Intent resultadoOpenTrainPlanHistory = new Intent();
                        resultadoOpenTrainPlanHistory.putExtra("id_planoTreinoToOpen",id_planoTreinoToOpen);
                        setResult(50001, resultadoOpenTrainPlanHistory);
                        finish();

                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure keeps this activity open and reports the problem only through a toast.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.error_starting_train_data_toast_message, Toast.LENGTH_LONG).show();
            }


        });

}
    /**
     * On res 1 the request named by requestToReload is replayed and the marker is cleared. On any
     * other value the plan singleton is dropped, the saved password and mTitle are removed,
     * firstTimeMenu is set, and the login screen is opened with CLEAR_TOP.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {

            if(requestToReload!=null) {
                if(requestToReload==1){
                    getAllTrainingPlanInfo();
                }else if(requestToReload==2){
                    // The adapter exists here because a delete can only start from one of its
                    // rows; infoToReload keeps the row that was being deleted.
                    if(infoToReload!=null) {
                        adapter.deletePlan(infoToReload);
                    }
                }else if(requestToReload==3){
                    startTrainingPlanRequest();
                }

            }
            requestToReload= null;
        }else{

            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
            // Each removal is a separate edit that is applied on its own.
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // With CLEAR_TOP, if the login activity is already in the task, the activities above
            // it are finished.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);

        }
    }

    // ListView adapter for the training plan history
    public class CustomListViewTrainingPlanAdapter extends BaseAdapter {
        Context context;
        private List<TrainingPlanInfo> items;
        /**
         * Highest numEsquema found by the constructor, and the id of the plan that holds it; both
         * stay 0 for an empty list.
         */
        Integer mostRecentPlan = 0;
        Integer idUltimoPlanoTreino = 0;
        Activity activity;
        VirtualGymTrainingPlanHistoryActivity historyActivity;
        Integer numSocio;
        /**
         * The row alpha runs between startValueColor (90) and endValueColor (50) in steps of
         * sumValueColor (20), as a percentage of 255; valueColor holds the last value used and
         * isUp holds the direction.
         */
        int endValueColor = 50;
        private boolean isUp = true;
        int startValueColor = 90;
        int valueColor = startValueColor;
        int sumValueColor = 20;
        /**
         * Caches each row's color string by position plus one, so a row keeps its color when it is
         * drawn again.
         */
        private HashMap<Integer, String> arrayOfColor;

        LayoutInflater inflater;

        /**
         * The scan keeps the first item with the highest numEsquema; for example schemes 3, 5, 2
         * give mostRecentPlan 5 and the id of the second item. Items with numEsquema 0 or below
         * are never chosen.
         */
        public CustomListViewTrainingPlanAdapter(Activity activity,Context context, List<TrainingPlanInfo> items,Integer numSocio, final VirtualGymTrainingPlanHistoryActivity historyActivity) {
            this.context = context;
            this.items = items;
            this.activity = activity;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.numSocio = numSocio;
            this.historyActivity = historyActivity;
            for(TrainingPlanInfo item:items){
                if(item.numEsquema>mostRecentPlan){
                    mostRecentPlan = item.numEsquema;
                    idUltimoPlanoTreino = item.id_planoTreino;
                }
            }
            historyActivity.ultimoEsquema = mostRecentPlan;
            historyActivity.idUltimoPlanoTreino = idUltimoPlanoTreino;
            arrayOfColor = new HashMap<Integer, String>();
        }

        @Override
        public int getCount() {
            // Reflects removals from deletePlan, since items is the same list that it edits.
            return items.size();
        }

        @Override
        public TrainingPlanInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TrainingPlanInfo item = items.get(position);





            // Each call inflates a new row view from training_plan_row.
            View vi = inflater.inflate(R.layout.training_plan_row, null);
            final int positionValue = position+1;
            // A position gets a color the first time it is drawn, so the sequence follows the
            // order in which rows first appear. The first row keeps 90, because positionValue 1
            // skips the step. Later values bounce between the two limits: 90, 70, 50, 70, 90, and
            // so on.
            if(!arrayOfColor.containsKey(positionValue)){
                if (valueColor == startValueColor) {
                    isUp = false;
                } else if (valueColor == endValueColor) {
                    isUp = true;
                }


                if (isUp && positionValue!=1) {
                    valueColor+=sumValueColor;
                } else if (!isUp && positionValue!=1){
                    valueColor-=sumValueColor;
                }

                // For example, 90 gives 229.5, which rounds to 230 and becomes "e6". The range
                // 50–90 maps to 128–230, so the hex prefix always has two digits.
                float floatColor = (float)((valueColor/ 100.0) * 255);
                int decimalColor = Math.round(floatColor);
                String hexaColor = Integer.toHexString(decimalColor);
                String colorStr = context.getResources().getString(R.string.gymColor);
                // The alpha hex is placed before the gymColor resource string, and the result is
                // upper-cased before Color.parseColor reads it.
                String hexaColorParse = "#"+hexaColor+colorStr;
                hexaColorParse=hexaColorParse.toUpperCase();
                vi.setBackgroundColor(Color.parseColor(hexaColorParse));
                arrayOfColor.put(positionValue,hexaColorParse);
            }else{
                vi.setBackgroundColor(Color.parseColor(arrayOfColor.get(positionValue)));
            }


            final Integer valueIconRef = this.getCount()-position;

            TextView textViewNAvaliacao = (TextView) vi.findViewById(R.id.textViewNAvaliacao);
            TextView textViewObj = (TextView) vi.findViewById(R.id.textViewObj);
            TextView textViewInicio = (TextView) vi.findViewById(R.id.textViewInicio);
            TextView textViewFim = (TextView) vi.findViewById(R.id.textViewFim);
            TextView textViewProf = (TextView) vi.findViewById(R.id.textViewProf);
            ImageView imageViewOpen = (ImageView)vi.findViewById(R.id.imageViewOpen);
            ImageButton openPlan = (ImageButton) vi.findViewById(R.id.openPlan);
            ImageButton buttonEdit = (ImageButton) vi.findViewById(R.id.buttonEdit);
            ImageButton buttonDelete = (ImageButton) vi.findViewById(R.id.buttonDelete);
            TextView textViewNaoLido = (TextView) vi.findViewById(R.id.textViewNaoLido);

            textViewNAvaliacao.setText(item.numEsquema + "");
            textViewObj.setText(item.objectivo);
            textViewInicio.setText(item.inicio);
            textViewFim.setText(item.fim);
            if(myPlans){
                textViewProf.setVisibility(View.GONE);
            }else{
                textViewProf.setVisibility(View.VISIBLE);
                textViewProf.setText(item.professor);
            }




            // Integer.equals compares values, so the plan that is already open shows the icon and
            // hides its open button.
            if(item.id_planoTreino.equals(id_planoTreinoOpen)){
                imageViewOpen.setVisibility(View.VISIBLE);
                openPlan.setVisibility(View.GONE);
            }else{
                imageViewOpen.setVisibility(View.INVISIBLE);
                openPlan.setVisibility(View.VISIBLE);
            }

            // Editing is offered only for plan types 1 and 2, and only while the static
            // canCreatePlans flag is true.
            if((item.idTipoPlanoTreino != 1 && item.idTipoPlanoTreino != 2) || !CustomSubOptionsMenuApdater.canCreatePlans){
                buttonEdit.setVisibility(View.GONE);
            }else{
                buttonEdit.setVisibility(View.VISIBLE);
            }

            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the member's own view the plan is edited in place with edit and prevData
                    // true. In the other view a confirmation dialog opens the editor instead, to
                    // create a new plan from this one's data.
                    if(myPlans) {
                        Intent editTrainPlanActivity = new Intent(context, VirtualGymEditTrainPlanActivity.class);
                        editTrainPlanActivity.putExtra("numSocio", numSocio);
                        editTrainPlanActivity.putExtra("numEsquema", item.numEsquema);
                        editTrainPlanActivity.putExtra("edit", true);
                        editTrainPlanActivity.putExtra("prevData", true);
                        editTrainPlanActivity.putExtra("inicio", item.inicio);
                        editTrainPlanActivity.putExtra("fim", item.fim);
                        editTrainPlanActivity.putExtra("intensidade", item.intensidade);
                        editTrainPlanActivity.putExtra("metodoTreino", item.metodoTreino);
                        editTrainPlanActivity.putExtra("tipoTrabalhoMuscular", item.tipoTrabalhoMuscular);
                        editTrainPlanActivity.putExtra("modoAplicacao", item.modoAplicacao);
                        editTrainPlanActivity.putExtra("objetivo", item.objectivo);
                        editTrainPlanActivity.putExtra("observacoes", item.observacoes);
                        // The newest scheme is passed, not this row's, so the editor knows the
                        // latest number.
                        editTrainPlanActivity.putExtra("ultimoEsquema", mostRecentPlan);
                        editTrainPlanActivity.putExtra("fk_idPlanoTreino", item.id_planoTreino);


                        startActivityForResult(editTrainPlanActivity, 60000);
                    }else{
                        showAlertDialogConfirm(getString(R.string.wait), getString(R.string.trainning_history_4), 1, item);
                    }
                }
            });

            if(!myPlans){
                buttonDelete.setVisibility(View.GONE);
            }else{
                buttonDelete.setVisibility(View.VISIBLE);
            }

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePlan(item);
                }
            });
            if(!item.professor.equals("Meu")){
                buttonDelete.setVisibility(View.GONE);
            }

            buttonDelete.setVisibility(View.GONE);

            // The row's id is stored on the activity because startTrainingPlanRequest reads it
            // from there; an unread plan is first marked as read through the static helper.
            openPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    id_planoTreinoToOpen = item.id_planoTreino;
                    if(!item.lido){
                        CustomSubOptionsMenuApdater.setTrainingPlanMessageAsReaded(VirtualGymTrainingPlanHistoryActivity.this, numSocio,item.id_planoTreino);
                    }
                    startTrainingPlanRequest();
                }
            });

            // Read plans use normal text at 23/14 sp and hide the unread label; unread plans use
            // bold text at 25/16 sp and show it.
            if(item.lido){
                textViewNAvaliacao.setTextSize(TypedValue.COMPLEX_UNIT_SP,23);
                textViewObj.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                textViewInicio.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                textViewFim.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                textViewProf.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                textViewNAvaliacao.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textViewObj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textViewInicio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textViewFim.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textViewProf.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textViewNaoLido.setVisibility(View.GONE);
            }else{
                textViewNAvaliacao.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
                textViewObj.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                textViewInicio.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                textViewFim.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                textViewProf.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

                textViewNAvaliacao.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textViewObj.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textViewInicio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textViewFim.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textViewProf.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textViewNaoLido.setVisibility(View.VISIBLE);

            }

            return vi;
        }

        /**
         * Sends numSocio and the plan id as a GET request. Every reply or failure ends in the
         * adapter's dialog, whose OK reloads the whole list through getAllTrainingPlanInfo.
         */
        private void deletePlan(final TrainingPlanInfo info) {

            RequestParams params = new RequestParams();
            params.put("numSocio", numSocio);
            params.put("id_planoTreino", info.id_planoTreino);

            RestClient.currentToken = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.get("api.php?method=deleteTrainingPlanByClient", params, new AsyncHttpResponseHandler() {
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

                        boolean statusError = (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299));

                        if (statusError) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            ((AccessTokenUtilities) mAccessTokenUtilities).registerObserver(VirtualGymTrainingPlanHistoryActivity.this);
                            // Replay code 2, together with infoToReload, lets onTokenChange call
                            // deletePlan again for the same row.
                            requestToReload = 2;
                            infoToReload=info;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymTrainingPlanHistoryActivity.this, getApplicationContext(), progressDialog);

                            return;
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    try {

                        // 1 means deleted, 2 has its own message, and any other value falls to a
                        // general message; a missing key goes to the catch.
                        Integer res = new JSONObject(stringResponse).getInt("successDeleteTrainingPlan");
                        if(res == 1){

                            // TrainingPlanInfo does not override equals, so this removes the exact
                            // object taken from the row.
                            items.remove(info);

                            // Redraws the list at once, before the reload that the dialog's OK
                            // triggers.
                            notifyDataSetChanged();



                            showAlertDialogMessage(getString(R.string.trainning_history_5), getString(R.string.trainning_history_6));
                        }else if(res == 2){
                            showAlertDialogMessage(getString(R.string.trainning_history_5), getString(R.string.trainning_history_7));
                        }else{
                            showAlertDialogMessage(getString(R.string.trainning_history_5), getString(R.string.trainning_history_8));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertDialogMessage(getString(R.string.trainning_history_5), getString(R.string.trainning_history_9));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable){
                    showAlertDialogMessage(getString(R.string.trainning_history_5), getString(R.string.trainning_history_10));

                }
            });

        }


        /**
         * Built on historyActivity and not cancelable, so the user must press OK, and OK always
         * reloads the list.
         */
        private void showAlertDialogMessage(String title, String message){
            AlertDialog.Builder builder = new AlertDialog.Builder(historyActivity);

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    historyActivity.getAllTrainingPlanInfo();
                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
        /**
         * Only type 1 with a non-null item does anything on "yes": the editor opens with edit
         * false, prevData and getLastPersonalPlan true, and empty observacoes. "no" just closes
         * the dialog.
         */
        private void showAlertDialogConfirm(String title, String message, final int type, final TrainingPlanInfo item){
            AlertDialog.Builder builder = new AlertDialog.Builder(historyActivity);

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(type==1 && item!=null) {
                        Intent editTrainPlanActivity = new Intent(context, VirtualGymEditTrainPlanActivity.class);
                        editTrainPlanActivity.putExtra("numSocio", numSocio);
                        editTrainPlanActivity.putExtra("numEsquema", item.numEsquema);
                        editTrainPlanActivity.putExtra("edit", false);
                        editTrainPlanActivity.putExtra("prevData", true);
                        editTrainPlanActivity.putExtra("getLastPersonalPlan", true);
                        editTrainPlanActivity.putExtra("inicio", item.inicio);
                        editTrainPlanActivity.putExtra("fim", item.fim);
                        editTrainPlanActivity.putExtra("intensidade", item.intensidade);
                        editTrainPlanActivity.putExtra("metodoTreino", item.metodoTreino);
                        editTrainPlanActivity.putExtra("tipoTrabalhoMuscular", item.tipoTrabalhoMuscular);
                        editTrainPlanActivity.putExtra("modoAplicacao", item.modoAplicacao);
                        editTrainPlanActivity.putExtra("objetivo", item.objectivo);
                        editTrainPlanActivity.putExtra("observacoes", "");
                        editTrainPlanActivity.putExtra("fk_idPlanoTreino", item.id_planoTreino);


                        startActivityForResult(editTrainPlanActivity, 60000);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }

    }

    /**
     * One parsed history row. As an inner class it needs an enclosing activity instance to be
     * created; professor holds "Meu" where the server sent null, and lido is true only when the
     * server sent 1.
     */
    public class TrainingPlanInfo {
        public Integer id_planoTreino;
        public Integer idTipoPlanoTreino;
        public String professor;
        public Integer numEsquema;
        public String objectivo;
        public String inicio;
        public String fim;
        public Integer frequencia;
        public Integer peso;
        public Integer altura;
        public String metodoTreino;
        public String modoAplicacao;
        public String tipoTrabalhoMuscular;
        public String intensidade;
        public String observacoes;
        public boolean lido;



        public TrainingPlanInfo(Integer id_planoTreino, Integer idTipoPlanoTreino, String professor, Integer numEsquema, String objectivo, String inicio, String fim, Integer frequencia, Integer peso, Integer altura, String metodoTreino, String modoAplicacao, String tipoTrabalhoMuscular, String intensidade, String observacoes, boolean lido) {
            this.id_planoTreino = id_planoTreino;
            this.idTipoPlanoTreino = idTipoPlanoTreino;
            this.professor = professor;
            this.numEsquema = numEsquema;
            this.objectivo = objectivo;
            this.inicio = inicio;
            this.fim = fim;
            this.frequencia = frequencia;
            this.peso = peso;
            this.altura = altura;
            this.metodoTreino = metodoTreino;
            this.modoAplicacao = modoAplicacao;
            this.tipoTrabalhoMuscular = tipoTrabalhoMuscular;
            this.intensidade = intensidade;
            this.observacoes = observacoes;
            this.lido = lido;
        }


    }

}
