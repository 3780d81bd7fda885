/*
 * Lets the user browse an exercise catalog downloaded from the server, tick exercises by type, and
 * hand the ticked ones back to the calling activity as JSON. onCreate wires the views through
 * importarAssets, reads the employee number and the "plano" extra, then calls getAllExercises.
 * That method fills the shared exercises map and, on success, calls setUpAdapters, which builds
 * one list adapter per shown type and installs the type, muscle-group and weekday pickers. Row
 * checkboxes set Exercise.add and the exit flags, and the edit button passes one shared value
 * array per type through an edit activity (request 40000, result 10001). save turns every ticked
 * exercise into a JSON object and finishes with result 10001; a rejected token instead runs a
 * refresh that ends in onTokenChange.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can report the outcome of a token refresh
 * through onTokenChange.
 */
public class VirtualGymAddExerciseActivity extends AppCompatActivity implements TokenObserver {

    /**
     * Container of the search field; the action bar search item toggles it and pressing Enter in
     * the field hides it again.
     */
    private LinearLayout linearLayoutSearch;
    private ListView listViewContent;
    /**
     * buttonSelectDay is shown only in group-class mode, and buttonSelectMuscle only for types
     * that have muscle groups.
     */
    private Button buttonSelectType, buttonSelectMuscle, buttonSelectDay, buttonEditar, buttonGuardar;

    /**
     * Created in importarAssets, which must run first because getAllExercises sets its message and
     * shows it; it is also handed to the token refresh.
     */
    private ProgressDialog progressDialog;
    /**
     * Keyed by the five type labels. The same literal strings are compared in setUpAdapters, the
     * adapter's filter, save and onActivityResult, so renaming a key means changing all of them.
     */
    private HashMap<String, List<Exercise>> exercises;
    /**
     * Stays null until the first successful download, which is why the search listeners test it
     * before filtering.
     */
    private HashMap<String, CustomListViewAddExerciseAdapter> adapters;
    /**
     * The order of exercisesTypes sets the order in the type picker and the default type (index
     * 0). muscularTypes holds picker labels, with the "all" label first.
     */
    private ArrayList<String> exercisesTypes, muscularTypes;
    /**
     * Maps a muscle-group description to its server id. The "all" label maps to 0, which filter
     * reads as no muscle restriction; a repeated description keeps the last id.
     */
    private HashMap<String, Integer> muscularId;
    /**
     * Parsed from a stored string that defaults to "0"; a stored value that is not numeric makes
     * onCreate throw NumberFormatException.
     */
    private Integer numFuncionario;
    /**
     * The value "AULAS DE GRUPO" switches the screen to group-class mode; the value is also echoed
     * back in the JSON that save returns.
     */
    private String plano;

    /**
     * Assigned only when the server reports a bad status, right before a token refresh starts.
     */
    private Subject mAccessTokenUtilities;
    // 1-> getExercises
    private Integer requestToReload = null;

    /**
     * Null until setUpAdapters picks the first shown type. Later reloads keep the user's choice
     * because setUpAdapters assigns it only when null.
     */
    private String currentType;
    /**
     * The empty string means no text filtering; filter keeps every name in that case.
     */
    private String searchTerm = "";
    /**
     * Id of the chosen muscle group; 0 (the "all" label) disables the muscle restriction.
     */
    private Integer filterId = 0;
    /**
     * Label shown on the muscle button; onCreate sets it to the "all" string before setUpAdapters
     * copies it onto the button.
     */
    private String filter = "";

    /**
     * Stays null until a day is chosen in the day picker; setUpAdapters shows it on the day button
     * and, in group-class mode, filters by its id.
     */
    private String currentDay;
    /**
     * Day id from ConstantsNew.WEEK_DAYS_ID, passed to filter in place of a muscle id; filter
     * compares it with Exercise.diaSemana.
     */
    private Integer currentDayId;

    /**
     * True after a checkbox change, or when the edit activity returns true; while it is true, back
     * and up open exitDialog instead of closing at once.
     */
    public boolean exitDialogFlag = false;
    /**
     * Set only by checkbox changes and returned by save as "exitDialogFlag", so the caller learns
     * whether the selection itself was touched.
     */
    public boolean exitDialogFlag2 = false;

    /**
     * Values shared by every ticked exercise of a type, one string per field in the order the edit
     * button labels them (here load, sets, reps, interval, duration). onActivityResult replaces
     * them with newline-split text, and save joins them back with newlines.
     */
    private String[] treinoFunionalData = {"0","0","0","0","0"};
    /**
     * Cardio fields in order: time, speed, incline or level, and the last labelled FCT by the edit
     * button.
     */
    private String[] cardioData = {"0","0","0","0"};
    private String[] musculacaoData = {"0","0","0","0"};
    /**
     * Stretching has two fields: time and sets.
     */
    private String[] alongamentosData = {"0","0"};
    /**
     * One free-text note per type; obsAulas is edited directly in showTextDialogNotes rather than
     * through the edit activity.
     */
    private String obsFuncional = "", obsCardio = "", obsMusc = "", obsAlong = "", obsAulas = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_exercise);

        // Must be set before setUpAdapters, which copies it onto the muscle button.
        filter = getString(R.string.add_exercise_1);

        // Runs before getAllExercises, whose request uses progressDialog and whose success path
        // uses the buttons and the list view.
        importarAssets();

        // SCREENLAYOUT_SIZE_MASK isolates the size bits, so large and xlarge screens satisfy >=
        // LARGE and are locked to landscape; smaller screens are locked to portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Session manager
        SharedPreferences preferences = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        numFuncionario = Integer.parseInt(preferences.getString("numFuncionario", "0"));

        // Callers must pass the "plano" extra; started with no extras, getExtras returns null and
        // this line throws.
        plano = getIntent().getExtras().getString("plano");
        // Asynchronous; the list stays empty and the pickers have no listeners until the response
        // arrives.
        getAllExercises();

        // UP bar
        getSupportActionBar().setTitle(R.string.add_exercise_2);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_exercise_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item.getItemId();

        boolean b;

        //noinspection SimplifiableIfStatement
        if (id==android.R.id.home) {
            // With pending changes the user is asked first; otherwise the activity closes without
            // setting a result, so the caller gets RESULT_CANCELED.
            if (exitDialogFlag) {

                exitDialog();
            }else{
                finish();
            }
            b=true;
        }
        else if(id==R.id.action_search){
            // The search item only toggles the bar; the filter itself runs from the search field's
            // listeners.
            if(linearLayoutSearch.getVisibility() == View.VISIBLE){
                linearLayoutSearch.setVisibility(View.GONE);
            }else{
                linearLayoutSearch.setVisibility(View.VISIBLE);
            }
            // Still delegates to the base class and returns its answer, unlike the home branch,
            // which reports the item as handled.
            b= super.onOptionsItemSelected(item);
        }
        else{
            b=super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onBackPressed(){

        // Same rule as the up arrow, so both exits ask before dropping pending changes.
        if(exitDialogFlag) {
            exitDialog();
        }
        else{
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Handles only the edit activity started by the edit button with 40000, and only its
        // result code 10001; cancelling the edit screen changes nothing.
        if (requestCode == 40000) {

            if (resultCode == 10001) {

                // With result 10001 the edit activity is expected to return extras; null data
                // would throw here.
                Bundle b = data.getExtras();
                String nome = b.getString("nome");
                String values=b.getString("values");
                String obs=b.getString("obs");
                // Overwrites rather than ORs the flag, so a false returned here clears a flag set
                // earlier by checkbox changes.
                exitDialogFlag = b.getBoolean("exitDialogFlag");

                // "nome" echoes the type sent in the edit intent and chooses the array to replace.
                // Splitting "5\n3" for Alongamentos gives {"5","3"}; the edit button reads fixed
                // indexes, so the returned text must keep at least as many lines as the button has
                // labels.
                if(nome.equals("Treino Funcional")){
                    treinoFunionalData=values.split("\n");
                    obsFuncional = obs;
                }
                else if(nome.equals("Cardio")){
                    cardioData=values.split("\n");
                    obsCardio = obs;
                }
                else if(nome.equals("Musculação")){
                    musculacaoData=values.split("\n");
                    obsMusc = obs;
                }
                else if(nome.equals("Alongamentos")){
                    alongamentosData=values.split("\n");
                    obsAlong = obs;
                }
                else if(nome.equals("Aulas de Grupo")){
                    // Group classes carry notes only, so values is ignored for them.
                    obsAulas = obs;
                }
            }
        }
    }

    /**
     * Rebuilds every catalog collection from scratch and downloads exercises and muscle groups. It
     * runs from onCreate and again after a successful token refresh; new Exercise objects are
     * created each time, so earlier ticks are lost on reload, but nothing is duplicated.
     */
    private void getAllExercises() {

        exercises = new HashMap<>();
        exercisesTypes = new ArrayList<>();
        muscularTypes = new ArrayList<>();
        muscularId = new HashMap<>();

        // Seeds all five keys so that the parsing loops and save always find a list, even when the
        // server omits a category.
        exercises.put("Treino Funcional", new ArrayList<Exercise>());
        exercises.put("Cardio", new ArrayList<Exercise>());
        exercises.put("Musculação", new ArrayList<Exercise>());
        exercises.put("Alongamentos", new ArrayList<Exercise>());
        exercises.put("Aulas de Grupo", new ArrayList<Exercise>());

        // Insertion order drives the type picker; after setUpAdapters removes entries, Treino
        // Funcional is the default in normal plans and Aulas de Grupo is the only type in
        // group-class mode.
        exercisesTypes.add("Treino Funcional");
        exercisesTypes.add("Cardio");
        exercisesTypes.add("Musculação");
        exercisesTypes.add("Alongamentos");
        exercisesTypes.add("Aulas de Grupo");

        // Both callbacks dismiss this dialog; the token branch passes it on to generateAccessToken
        // instead.
        progressDialog.setMessage(getString(R.string.add_exercise_3));
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("numFuncionairo", numFuncionario);
        // Session manager
        SharedPreferences preferences = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // The token is read fresh on every call, so a reload after a refresh sends the new one;
        // "accessToken" is used when nothing is stored. currentToken is static and shared with
        // other RestClient calls.
        RestClient.currentToken = preferences.getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getExercisesByClientMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // If decoding fails the string stays empty; the first parse then logs an error,
                // and the second parse throws into the catch that shows the error alert.
                String stringResponse = "";
                try {
                    stringResponse=new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                //invalid token
                try {
                    JSONObject resposta = new JSONObject(stringResponse);
                    // A body carrying a "status" outside 200..299 (for example 401) means the
                    // token was rejected: the activity registers as observer, marks the reload,
                    // requests a new token and stops. Bodies without "status" skip this check.
                    if(resposta.has("status")) {
                        if ((resposta.getInt("status") < 200 || resposta.getInt("status") > 299)) {
                            // value of token is not valid
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymAddExerciseActivity.this);
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymAddExerciseActivity.this, getApplicationContext(), progressDialog);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Parsed a second time on purpose, because the status check above may swallow its
                // own JSONException; a missing success key throws and shows the alert.
                try {
                    JSONObject resposta = new JSONObject(stringResponse);
                    Integer success = Integer.valueOf(resposta.getInt("successGetExercisesMobile"));
                    if(success==1){

                        // Each array defaults to empty, so a missing key produces an empty list
                        // instead of an exception.
                        JSONArray getMuscleGroups=new JSONArray();
                        if(resposta.has("getMuscleGroups")){
                            getMuscleGroups = resposta.getJSONArray("getMuscleGroups");
                        }

                        JSONArray getExercisesCardio=new JSONArray();
                        if(resposta.has("getExercisesCardio")){
                            getExercisesCardio = resposta.getJSONArray("getExercisesCardio");
                        }

                        JSONArray getExercisesMusculacao=new JSONArray();
                        if(resposta.has("getExercisesMusculacao")){
                            getExercisesMusculacao = resposta.getJSONArray("getExercisesMusculacao");
                        }

                        JSONArray getExercisesTreinoFuncional=new JSONArray();
                        if(resposta.has("getExercisesTreinoFuncional")){
                            getExercisesTreinoFuncional = resposta.getJSONArray("getExercisesTreinoFuncional");
                        }

                        JSONArray getExercisesAlongamentos=new JSONArray();
                        if(resposta.has("getExercisesAlongamentos")){
                            getExercisesAlongamentos = resposta.getJSONArray("getExercisesAlongamentos");
                        }

                        // The "all" entry goes first, with id 0, so it heads the muscle picker and
                        // matches filter's no-restriction value.
                        muscularTypes.add(getString(R.string.add_exercise_1));
                        muscularId.put(getString(R.string.add_exercise_1), 0);
                        // A group's description serves both as picker label and as the key to its
                        // id.
                        for(int i = 0; i < getMuscleGroups.length(); i++){
                            JSONObject row = getMuscleGroups.getJSONObject(i);
                            muscularTypes.add(row.getString("descricao"));
                            muscularId.put(row.getString("descricao"), row.getInt("idGruposMusculares"));
                        }

                        // Cardio rows use the four-argument constructor, so idGrupoMuscular stays
                        // null; filter's Cardio branch never parses it.
                        for(int i = 0; i < getExercisesCardio.length(); i++){
                            JSONObject row = getExercisesCardio.getJSONObject(i);
                            Exercise e = new Exercise(
                                    "Cardio", //type
                                    row.getString("idMaq"), //id
                                    row.getString("nome"), //nome
                                    row.getString("especificacao"));

                            exercises.get("Cardio").add(e);
                        }

                        // musculoAgonista is the description of the group whose id equals the
                        // row's group id; the loop keeps the last match and leaves "" when none
                        // matches.
                        for(int i = 0; i < getExercisesAlongamentos.length(); i++){
                            JSONObject row = getExercisesAlongamentos.getJSONObject(i);
                            String musculoAgonista="";
                            for(String type : muscularTypes){
                                if(muscularId.get(type)==row.getInt("fk_idGruposMusculares")){
                                    musculoAgonista=type;
                                }
                            }

                            Exercise e = new Exercise(
                                    "Alongamentos", //type
                                    row.getString("idMaq"), //id
                                    row.getString("nome"), //nome
                                    row.getString("especificacao"), //esp
                                    row.getString("fk_idGruposMusculares"),
                                    musculoAgonista);

                            exercises.get("Alongamentos").add(e);
                        }

                        // For Musculação, musculoAgonista is the name of the first stretching
                        // exercise in the same group, so the stretching loop above must run first;
                        // it stays "" when no stretching exercise shares the group.
                        for(int i = 0; i < getExercisesMusculacao.length(); i++){
                            JSONObject row = getExercisesMusculacao.getJSONObject(i);
                            Integer idType = row.getInt("fk_idGruposMusculares");
                            String musculoAgonista="";
                            for(Exercise exe : exercises.get("Alongamentos")){
                                if(Integer.parseInt(exe.idGrupoMuscular)==idType){
                                    musculoAgonista=exe.nome;
                                    break;
                                }
                            }

                            Exercise e = new Exercise(
                                    "Musculação", //type
                                    row.getString("idMaq"), //id
                                    row.getString("nome"), //nome
                                    row.getString("especificacao"), //esp
                                    row.getString("fk_idGruposMusculares"),
                                    musculoAgonista);
                            // Only Musculação gets a machine number; every other type keeps the
                            // empty string set in its constructor.
                            e.setNumMaq(row.getString("numeroMaq"));

                            exercises.get("Musculação").add(e);
                        }

                        // Same group-description lookup as for stretching.
                        for(int i = 0; i < getExercisesTreinoFuncional.length(); i++){
                            JSONObject row = getExercisesTreinoFuncional.getJSONObject(i);

                            String musculoAgonista="";
                            for(String type : muscularTypes){
                                if(muscularId.get(type)==row.getInt("fk_idGruposMusculares")){
                                    musculoAgonista=type;
                                }
                            }

                            Exercise e = new Exercise(
                                    "Treino Funcional", //type
                                    row.getString("idMaq"), //id
                                    row.getString("nome"), //nome
                                    row.getString("especificacao"), //esp
                                    row.getString("fk_idGruposMusculares"),
                                    musculoAgonista);

                            exercises.get("Treino Funcional").add(e);
                        }

                        // Adapters are built only after every list is filled, because each adapter
                        // copies its list when constructed.
                        setUpAdapters();

                    }else{
                        // Any success value other than 1 leaves the lists empty and shows the
                        // communication error.
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });

    }

    /**
     * Applies the plan mode, builds one adapter per shown type over the shared Exercise objects,
     * selects the current type, and installs the three picker listeners; it runs after each
     * successful download.
     */
    private void setUpAdapters(){

        adapters = new HashMap<String, CustomListViewAddExerciseAdapter>();

        // Group-class mode keeps only Aulas de Grupo and swaps the muscle picker for the day
        // picker; other plans drop Aulas de Grupo. Removing an absent string is a no-op, so a
        // second call leaves the list unchanged.
        if(plano.equals("AULAS DE GRUPO")){

            exercisesTypes.remove("Treino Funcional");
            exercisesTypes.remove("Cardio");
            exercisesTypes.remove("Musculação");
            exercisesTypes.remove("Alongamentos");
            buttonSelectMuscle.setVisibility(View.GONE);
            buttonSelectDay.setVisibility(View.VISIBLE);
        }else {
            exercisesTypes.remove("Aulas de Grupo");
        }

        // Adapters hold the same Exercise objects as the exercises map, so ticks made in any list
        // are seen by save.
        for (String s : exercisesTypes) {
            List<Exercise> items = exercises.get(s);
            CustomListViewAddExerciseAdapter adapter = new CustomListViewAddExerciseAdapter(getApplicationContext(), items, this);
            adapters.put(s, adapter);
        }

        // Keeps the user's type across a reload; the first run falls back to the first shown type.
        if(currentType==null){
            currentType = exercisesTypes.get(0);
        }
        buttonSelectType.setText(currentType);
        CustomListViewAddExerciseAdapter adapter = adapters.get(currentType);
        listViewContent.setAdapter(adapter);

        buttonSelectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
                builder.setTitle(R.string.add_exercise_4)
                        .setItems(exercisesTypes.toArray(new CharSequence[exercisesTypes.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Cardio has neither muscle nor day filter, group classes filter
                                // by day, and every other type filters by muscle group.
                                currentType = exercisesTypes.get(which);
                                if(currentType.equals("Cardio")){
                                    buttonSelectMuscle.setVisibility(View.GONE);
                                    buttonSelectDay.setVisibility(View.GONE);
                                }else if(currentType.equals("Aulas de Grupo")){
                                    buttonSelectMuscle.setVisibility(View.GONE);
                                    buttonSelectDay.setVisibility(View.VISIBLE);
                                }else{
                                    buttonSelectMuscle.setVisibility(View.VISIBLE);
                                    buttonSelectDay.setVisibility(View.GONE);
                                }
                                buttonSelectType.setText(currentType);
                                CustomListViewAddExerciseAdapter adapter = adapters.get(currentType);
                                listViewContent.setAdapter(adapter);
                                // Reapplies the current muscle id and search term to the newly
                                // shown list, since each adapter keeps its own filtered view.
                                adapter.filter(filterId, searchTerm);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        buttonSelectMuscle.setText(filter);
        buttonSelectMuscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
                builder.setTitle(R.string.add_exercise_5)
                        .setItems(muscularTypes.toArray(new CharSequence[muscularTypes.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Choosing the "all" label sets filterId to 0, which filter reads
                                // as no muscle restriction.
                                filter = muscularTypes.get(which);
                                filterId = muscularId.get(filter);

                                buttonSelectMuscle.setText(muscularTypes.get(which));

                                // Only the visible type's adapter is filtered; the others receive
                                // the current filter when they are picked in the type picker.
                                adapters.get(currentType).filter(filterId, searchTerm);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        buttonSelectDay.setText(currentDay);
        // In group-class mode the day filter is applied straight away, using the last chosen day
        // if there is one.
        if(plano.equals("AULAS DE GRUPO")){
            currentDayId = ConstantsNew.WEEK_DAYS_ID.get(currentDay);
            adapters.get(currentType).filter(currentDayId, searchTerm);
        }
        buttonSelectDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
                builder.setTitle(R.string.add_exercise_6)
                        .setItems(ConstantsNew.WEEK_DAYS.toArray(new CharSequence[ConstantsNew.WEEK_DAYS.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen index gives the day label, and the label gives the id
                                // through WEEK_DAYS_ID; in filter an id of -1 keeps every class.
                                currentDay = ConstantsNew.WEEK_DAYS.get(which);
                                currentDayId = ConstantsNew.WEEK_DAYS_ID.get(currentDay);

                                buttonSelectDay.setText(currentDay);

                                adapters.get(currentType).filter(currentDayId, searchTerm);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    // getting variables references
    @SuppressLint("SetTextI18n")
    private void importarAssets() {

        // Looks up every view and attaches the edit, save and search listeners; fields used
        // elsewhere are assigned here, so this runs first in onCreate.
        progressDialog = new ProgressDialog(this);
        linearLayoutSearch = (LinearLayout) findViewById(R.id.linearLayoutSearch);
        buttonSelectType = (Button) findViewById(R.id.buttonSelectType);
        buttonSelectMuscle = (Button) findViewById(R.id.buttonSelectMuscle);
        buttonSelectDay = (Button) findViewById(R.id.buttonSelectDay);
        buttonEditar = (Button) findViewById(R.id.buttonEditar);
        buttonGuardar = (Button) findViewById(R.id.buttonGuardar);
        listViewContent = (ListView) findViewById(R.id.listViewContent);

        buttonEditar.setText(R.string.add_exercise_7);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the download completes no type is selected, so the tap is ignored.
                if(currentType == null){
                    return;
                }
                // Group classes have only a note, edited in a dialog instead of the edit activity.
                if(currentType.equals("Aulas de Grupo")){
                    showTextDialogNotes();
                }else {
                    // Builds one "Label: value" line per field from the shared array. For example
                    // cardioData {"20","8","2","0"} gives "Tempo: 20\nVelocidade: 8\nInclin/Nivel:
                    // 2\nFCT: 0".
                    StringBuilder values=new StringBuilder("");
                    String obs="";
                    if(currentType.equals("Treino Funcional")){
                        values.append("Carga(kg): "+treinoFunionalData[0]);
                        values.append("\nSéries: "+treinoFunionalData[1]);
                        values.append("\nRepetições: "+treinoFunionalData[2]);
                        values.append("\nIntervalo: "+treinoFunionalData[3]);
                        values.append("\nTempo/Duração: "+treinoFunionalData[4]);
                        obs = obsFuncional;
                    }
                    else if(currentType.equals("Cardio")){
                        values.append("Tempo: "+cardioData[0]);
                        values.append("\nVelocidade: "+cardioData[1]);
                        values.append("\nInclin/Nivel: "+cardioData[2]);
                        values.append("\nFCT: "+cardioData[3]);
                        obs = obsCardio;
                    }
                    else if(currentType.equals("Alongamentos")){
                        values.append("Tempo: "+alongamentosData[0]);
                        values.append("\nSéries: "+alongamentosData[1]);
                        obs = obsAlong;
                    }
                    else if(currentType.equals("Musculação")){
                        values.append("Carga(kg): "+musculacaoData[0]);
                        values.append("\nSéries: "+musculacaoData[1]);
                        values.append("\nRepetições: "+musculacaoData[2]);
                        values.append("\nIntervalo: "+musculacaoData[3]);
                        obs = obsMusc;
                    }


                    // Started with 40000 so that onActivityResult picks up the edited values;
                    // "sequencia" is sent empty.
                    Intent editExerciseValuesActivity = new Intent(getApplicationContext(), VirtualGymEditExerciseValuesActivity.class);
                    editExerciseValuesActivity.putExtra("nome", currentType);
                    editExerciseValuesActivity.putExtra("values", values.toString());
                    editExerciseValuesActivity.putExtra("obs", obs);
                    editExerciseValuesActivity.putExtra("plano", plano);
                    editExerciseValuesActivity.putExtra("sequencia", "");
                    startActivityForResult(editExerciseValuesActivity, 40000);
                }
            }
        });

        // Returns every ticked exercise of every type and closes the screen.
        buttonGuardar.setText("Adicionar");
        buttonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        final EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
        // Enter applies the term, hides the keyboard and the search bar, and returns true; other
        // keys return false and pass through to the field.
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean b = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    hideKeyboard();
                    searchTerm = inputSearch.getText().toString();
                    linearLayoutSearch.setVisibility(View.GONE);
                    // adapters is null until the first download finishes, and filtering before
                    // then is skipped.
                    if(adapters != null && currentType != null) {
                        adapters.get(currentType).filter(filterId,searchTerm);
                    }
                    b = true;
                }
                return b;
            }
        });

        // Filters on every edit, so Enter mainly hides the bar; both paths store the same
        // searchTerm.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {

                searchTerm = s.toString();
                if(adapters != null && currentType != null) {
                    adapters.get(currentType).filter(filterId,searchTerm);
                }
            }
        });

        // Clearing the text triggers afterTextChanged with an empty term, which restores the
        // unfiltered list for the current muscle id.
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputSearch.setText("");
                hideKeyboard();
            }
        });
    }

    /**
     * Edits obsAulas in a single text field: the literal text "null" is shown as empty, Save
     * stores the field's text, and Cancel keeps the previous note.
     */
    public void showTextDialogNotes() {

        final EditText taskEditText = new EditText(this);
        if(obsAulas.length() == 0 || obsAulas.equals("null")) {
            taskEditText.setText("");
        }else{
            taskEditText.setText(obsAulas);
        }

        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.add_exercise_8)
                .setView(taskEditText)
                .setPositiveButton(R.string.save_no_caps, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        obsAulas = taskEditText.getText().toString();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Shows a modal alert whose OK button only closes it; every download failure path uses it.
     */
    private void showAlertDialogMessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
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
     * Hides the soft keyboard only while an input method is taking text; if nothing has focus,
     * getCurrentFocus returns null and the caught exception is logged.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes returns the current selection through save, No closes without a result, and Cancel only
     * dismisses, leaving the user on the screen.
     */
    public void exitDialog(){

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
        builder.setTitle(R.string.logout_dialog_title);
        builder.setMessage(R.string.add_exercise_9);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                save();
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds {"plano": ..., "arrayResposta": [...]} with one object per ticked exercise across all
     * types, including types hidden by the plan. HashMap iteration gives no fixed type order, and
     * every ticked exercise of a type gets that type's shared values and note. It sets result
     * 10001 and finishes.
     */
    private void save(){

        JSONObject resposta = new JSONObject();
        JSONArray arrayResposta = new JSONArray();

        Iterator it = exercises.keySet().iterator();
        while(it.hasNext()){
            String id = (String)it.next();
            List<Exercise> exes = exercises.get(id);

            for(Exercise exe : exes){
                if (exe.add) {

                    JSONObject obj = new JSONObject();
                    try {
                        // Group classes carry schedule fields instead of values; the employee
                        // number, image, short description, code and especificacao are sent as
                        // fixed placeholders.
                        if(id.equals("Aulas de Grupo")){
                            obj.put("type", "Aulas de Grupo");
                            obj.put("nome", exe.nome);
                            obj.put("dia_semana", exe.diaSemana);
                            obj.put("hora", exe.hora);
                            obj.put("duracao", exe.duracao);
                            obj.put("gasto_calorico", exe.gasto_calorico);
                            obj.put("localAtividade", exe.localAtividade);
                            obj.put("nickname", exe.prof);
                            obj.put("numFuncionario", "0");
                            obj.put("nome_imagem", "");
                            obj.put("descricao_breve", "");
                            obj.put("code", "");
                            obj.put("lotacaoTotal", exe.lotacaoTotal);
                            obj.put("especificacao", "");
                            obj.put("id", exe.id);
                            obj.put("observacoes", obsAulas);

                        }else {
                            // For example, treinoFunionalData {"0","0","0","0","0"} is sent as
                            // values "0\n0\n0\n0\n0"; only Musculação adds musculoAgonista.
                            obj.put("nome", exe.nome);
                            if (id.equals("Treino Funcional")) {
                                obj.put("type", "Treino Funcional");
                                obj.put("values", TextUtils.join("\n", treinoFunionalData));
                                obj.put("obs", obsFuncional);
                            } else if (id.equals("Cardio")) {
                                obj.put("type", "Cardio");
                                obj.put("values", TextUtils.join("\n", cardioData));
                                obj.put("obs", obsCardio);
                            } else if (id.equals("Alongamentos")) {
                                obj.put("type", "Alongamentos");
                                obj.put("values", TextUtils.join("\n", alongamentosData));
                                obj.put("obs", obsAlong);
                            } else if (id.equals("Musculação")) {
                                obj.put("musculoAgonista", exe.musculoAgonista);
                                obj.put("type", "Musculação");
                                obj.put("values", TextUtils.join("\n", musculacaoData));
                                obj.put("obs", obsMusc);
                            }
                            obj.put("especificacao", exe.esp);
                            obj.put("id", exe.id);
                            // For Cardio idGrupoMuscular is null, and org.json's put with a null
                            // value removes the key, so cardio objects carry no id_along.
                            obj.put("id_along", exe.idGrupoMuscular);
                            obj.put("numeroMaq", exe.numMaq);
                        }
                        arrayResposta.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            resposta.put("plano", plano);
            resposta.put("arrayResposta", arrayResposta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("resposta", resposta.toString());
        // Reports whether checkboxes changed, not whether values were edited.
        resultIntent.putExtra("exitDialogFlag", exitDialogFlag2);
        // 10001 is the code callers test for, the same code this activity expects back from the
        // edit screen.
        setResult(10001, resultIntent);
        finish();
    }

    /**
     * A result of 1 means a new token was obtained, and the download reruns only when this
     * activity requested it. Any other result clears the training plan singleton and the saved
     * password and title, sets firstTimeMenu, and opens the login screen with CLEAR_TOP.
     */
    @Override
    public void onTokenChange(Integer res) {

        if (res == 1) {
            if (requestToReload != null && requestToReload == 1) {
                getAllExercises();
            }
            requestToReload = null;
        }
        else {
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            // Session manager
            SharedPreferences preferences = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            preferences.edit().remove("password").apply();
            preferences.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu=true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * List adapter for one type. allItems holds the full list, items the rows currently shown, and
     * filter rebuilds items from allItems.
     */
    public class CustomListViewAddExerciseAdapter extends BaseAdapter {

        Context context;
        private List<Exercise> items;
        LayoutInflater inflater;
        VirtualGymAddExerciseActivity activity;
        private ArrayList<Exercise> allItems;

        /**
         * items starts with entries whose filter flag is true, which is every entry since Exercise
         * sets it true; allItems gets every entry.
         */
        public CustomListViewAddExerciseAdapter(Context context, List<Exercise> items, VirtualGymAddExerciseActivity activity) {

            this.context = context;
            this.items = new ArrayList<>();
            for(Exercise item : items){
                if(item.filter){
                    this.items.add(item);
                }
            }
            inflater = (LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.activity=activity;

            this.allItems = new ArrayList<>();
            this.allItems.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Exercise getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, ignoring convertView, so each row gets fresh
            // listeners bound to its own Exercise.
            final Exercise item = items.get(position);

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_exercise_row, parent, false);

            final ViewHolder vh = new ViewHolder(view);
            view.setTag(vh);
            // Group classes show no image and a "time: name" line plus the teacher.
            if(item.type.equals("Aulas de Grupo")){
                vh.itemImageViewExercise.setVisibility(View.GONE);

                vh.textViewNome.setText(item.hora + ": "+item.nome+"\nProfessor: "+item.prof);
            }else {
                vh.textViewNome.setText(item.nome);
                String idExercise = item.id;

                // The image address is built from a type folder and the exercise id; a type
                // outside the four listed keeps the empty address.
                String url = "";
                int noExerciseId = R.drawable.no_exercise;
                if (item.type.equals("Cardio")) {

                    url = "https://media.example/images/gym/exercises/cardioFitness/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_cardio;
                } else if (item.type.equals("Musculação")) {

                    url = "https://media.example/images/gym/exercises/musculacao/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_musculacao;
                } else if (item.type.equals("Alongamentos")) {
                    url = "https://media.example/images/gym/exercises/alongamentos/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_alongamento;
                } else if (item.type.equals("Treino Funcional")) {
                    url = "https://media.example/images/gym/exercises/treinoFuncional/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_funcional;
                }
                // The type's fallback drawable serves both as placeholder while loading and as the
                // error image.
                Picasso.get().load(url)
                        .error(noExerciseId).placeholder(noExerciseId)
                        .into(vh.itemImageViewExercise);

                final String finalUrl = url;
                vh.itemImageViewExercise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the thumbnail opens the same image in a full dialog.
                        zoomPic(finalUrl);
                    }
                });
            }

            // The stored state is set before the listener is attached, so restoring it does not
            // fire the listener or mark changes.
            vh.checkboxAdd.setChecked(item.add);
            vh.checkboxAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any change marks both flags: exitDialogFlag makes back and up ask before
                    // leaving, and exitDialogFlag2 is returned by save.
                    activity.exitDialogFlag2 = true;
                    item.setAdd(isChecked);
                    activity.exitDialogFlag = true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping anywhere on the row toggles the checkbox, which goes through the
                    // listener above and updates the Exercise.
                    if (vh.checkboxAdd.isChecked()) {
                        vh.checkboxAdd.setChecked(false);
                    } else {
                        vh.checkboxAdd.setChecked(true);
                    }
                }
            });

            return view;
        }

        /**
         * Holds the three row views, looked up once per inflated row.
         */
        public class ViewHolder {

            private ImageView itemImageViewExercise;
            private TextView textViewNome;
            private CheckBox checkboxAdd;

            public ViewHolder(View v) {

                itemImageViewExercise = (ImageView) v.findViewById(R.id.itemImageViewExercise);
                textViewNome = (TextView) v.findViewById(R.id.textViewNome);
                checkboxAdd = (CheckBox) v.findViewById(R.id.checkboxAdd);
            }
        }

        /**
         * Shows the image alone in an untitled dialog, hiding its text view; a progress animation
         * is shown while loading and the generic drawable on error.
         */
        public void zoomPic(String url) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.zoom_pic_dialog);

            ImageView imageViewZoom = (ImageView) dialog.findViewById(R.id.imageViewZoom);
            TextView textViewZoom = (TextView) dialog.findViewById(R.id.textViewZoom);

            imageViewZoom.setVisibility(View.VISIBLE);
            textViewZoom.setVisibility(View.GONE);

            Picasso.get()
                    .load(url)
                    .error(R.drawable.no_exercise).placeholder(R.drawable.progress_animation)
                    .into(imageViewZoom);

            dialog.show();
        }

        /**
         * Rebuilds the visible rows from allItems. The id is a day id for group classes and a
         * muscle id for other types, and Cardio ignores it. Search splits the term on spaces and
         * turns each word into a quoted lookahead, so every word must appear in the upper-cased
         * name in any order: "supino barra" matches "BARRA SUPINO RETO". An empty term keeps all
         * rows.
         */
        public void filter(Integer muscularId, String searchTerm){

            items.clear();
            for(Exercise item : allItems){
                if(item.type.equals("Aulas de Grupo")){
                    // Keeps a class when its weekday equals the id or when the id is -1.
                    if(item.diaSemana == muscularId || muscularId==-1) {
                        items.add(item);
                    }
                }else if(item.type.equals("Cardio")){
                    Boolean flag = false;
                    String nome = item.nome.toUpperCase();
                    String[] terms = searchTerm.toUpperCase().split(" ");
                    StringBuilder regexp = new StringBuilder("^");
                    for(String str : terms){
                        regexp.append("(?=.*"+Pattern.quote(str)+")");
                    }
                    regexp.append(".*$");
                    if(nome.matches(regexp.toString())){
                        flag=true;
                    }

                    if(flag || searchTerm.equals("")) {
                        items.add(item);
                    }
                }else{
                    // Keeps a row when its group id equals the id or when the id is 0, then
                    // applies the word search.
                    if(Integer.parseInt(item.idGrupoMuscular) == muscularId || muscularId==0) {
                        Boolean flag = false;
                        String nome = item.nome.toUpperCase();
                        String[] terms = searchTerm.toUpperCase().split(" ");
                        StringBuilder regexp = new StringBuilder("^");
                        for(String str : terms){
                            regexp.append("(?=.*"+Pattern.quote(str)+")");
                        }
                        regexp.append(".*$");
                        if(nome.matches(regexp.toString())){
                            flag=true;
                        }

                        if(flag || searchTerm.equals("")) {
                            items.add(item);
                        }
                    }
                }
            }
            // Tells the ListView to redraw from the rebuilt items.
            notifyDataSetChanged();
        }
    }

    /**
     * Entry shared by the exercises map and the adapters. add is the ticked state read by save,
     * and filter decides whether the adapter constructor shows the entry. Each constructor fills a
     * different subset of fields, and the others stay null.
     */
    public class Exercise {
        public String type, id, nome, esp, hora, prof;
        public String musculoAgonista;
        public Boolean add;
        public String numMaq;
        public Boolean filter = true;
        public Integer diaSemana, duracao;
        public String gasto_calorico, localAtividade, lotacaoTotal;
        public String idGrupoMuscular;

        /**
         * Used for Cardio: idGrupoMuscular stays null, and musculoAgonista and numMaq start empty.
         */
        public Exercise(String type, String id, String nome, String esp){
            this.type = type;
            this.id = id;
            this.nome = nome;
            this.esp = esp;
            this.musculoAgonista = "";
            this.add = false;
            numMaq="";
        }

        /**
         * Group-class form: the schedule fields are set, while esp, idGrupoMuscular,
         * musculoAgonista and numMaq stay null.
         */
        public Exercise(String type, String id, String nome, String hora, String prof, Integer diaSemana, Integer duracao, String gasto_calorico, String localAtividade, String lotacaoTotal){
            this.type = type;
            this.id = id;
            this.nome = nome;
            this.hora = hora;
            this.prof = prof;
            this.diaSemana = diaSemana;
            this.duracao = duracao;
            add = false;
            this.gasto_calorico = gasto_calorico;
            this.localAtividade = localAtividade;
            this.lotacaoTotal = lotacaoTotal;
        }

        /**
         * Used for muscle-group types; idGrupoMuscular is kept as a string and parsed by filter
         * and by the Musculação lookup.
         */
        public Exercise(String type, String id, String nome, String esp, String idGrupoMuscular, String musculoAgonista){
            this.type = type;
            this.id = id;
            this.nome = nome;
            this.esp = esp;
            this.idGrupoMuscular = idGrupoMuscular;
            this.musculoAgonista = musculoAgonista;
            this.add = false;
            numMaq="";
        }
        public void setNumMaq(String n) {
            numMaq = n;
        }
        /**
         * Called by the row checkbox listener; save includes only entries whose add is true.
         */
        public void setAdd(Boolean b){
            this.add=b;
        }
    }
}
