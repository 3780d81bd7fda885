/*
 * Shows an editing screen for a training plan's general fields and returns the edited values to
 * the calling activity. onCreate loads the incoming values from the intent extras, keeps an
 * unchanged copy of each, fills the views and then calls getData. getData fetches four option
 * lists from the server, and setSpinners turns them into pick-lists behind four buttons. Date
 * edits go through showDateTimePicker, which checks the chosen day against today, addDays and the
 * other date before storing it. Every exit route ends in save, which returns the values and a
 * changed-flag with result code 10001. If the server reports a non-2xx status, a token renewal
 * runs and onTokenChange either repeats getData or sends the user to login.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that AccessTokenUtilities can call onTokenChange once an
 * access-token renewal started from getData has finished.
 */
public class VirtualGymEditTrainPlanGeneralInfoActivity extends AppCompatActivity implements TokenObserver {

    /**
     * Shared by getData and the token renewal, which receives this same instance.
     */
    private android.app.ProgressDialog progressDialog;

    private ImageButton imageButtonInicio, imageButtonFim;
    private EditText editTextIntensidade, editTextObs;
    private TextView textViewInicio, textViewFim;
    private Button buttonMetodo, buttonTrabalho, buttonAplicacao, buttonObj, buttonSave;
    /**
     * Read from the extras; it sets the latest allowed day as today plus this many days, both as
     * the picker limit and in the set-button checks.
     */
    private Integer addDays;
    /**
     * Null when nothing is pending; set to 1 before a token renewal so that onTokenChange knows to
     * repeat getData.
     */
    private Integer requestToReload = null;
    private Subject mAccessTokenUtilities;

    private Integer numSocio, numEsquema;

    /**
     * Each edited value has a matching Original copy taken from the same extra; save compares each
     * pair to detect edits.
     */
    private String inicio = "",inicioOriginal = "", fim = "", fimOriginal = "", intensidade = "",intensidadeOriginal = "", metodoTreino = "", metodoTreinoOriginal = "", tipoTrabalhoMuscular = "", tipoTrabalhoMuscularOriginal = "", modoAplicacao = "", modoAplicacaoOriginal = "", objetivo = "", objetivoOriginal = "", observacoes = "", observacoesOriginal = "";

    /**
     * Starts false and is only ever set to true, by save, before it is sent back.
     */
    private Boolean exitDialogFlag = false;


    /**
     * Filled by getData from the server; setSpinners reads them, and the position picked in a
     * dialog is used as an index into the same list.
     */
    private ArrayList<String> metodosTreino;
    private ArrayList<String> tiposMusculares;
    private ArrayList<String> modosAplicacao;
    private ArrayList<String> objetivos;



    /**
     * Views must be bound before any setText call, so importarAssets runs first; getData runs
     * last, after the fields already show the passed-in values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_training_plan_general_info);
        importarAssets();

        // Screens in the large size class or above are locked to landscape, and all others to
        // portrait.
        if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Bundle.getInt returns 0 for a missing key, so addDays, numSocio and numEsquema are 0
        // when the caller leaves them out.
        Bundle extras = getIntent().getExtras();
        numSocio = extras.getInt("numSocio");
        numEsquema = extras.getInt("numEsquema");
        inicio = extras.getString("inicio");
        fim = extras.getString("fim");
        intensidade = extras.getString("intensidade");
        metodoTreino = extras.getString("metodoTreino");
        tipoTrabalhoMuscular = extras.getString("tipoTrabalhoMuscular");
        modoAplicacao = extras.getString("modoAplicacao");
        objetivo = extras.getString("objetivo");
        observacoes = extras.getString("observacoes");
        addDays = extras.getInt("addDays");

        // Read a second time from the same keys so that later edits to the working fields leave
        // these untouched for comparison.
        inicioOriginal = extras.getString("inicio");
        fimOriginal = extras.getString("fim");
        intensidadeOriginal = extras.getString("intensidade");
        metodoTreinoOriginal = extras.getString("metodoTreino");
        tipoTrabalhoMuscularOriginal = extras.getString("tipoTrabalhoMuscular");
        modoAplicacaoOriginal = extras.getString("modoAplicacao");
        objetivoOriginal = extras.getString("objetivo");
        observacoesOriginal = extras.getString("observacoes");

        // Setting the EditText texts here fires the TextWatchers added in importarAssets, which
        // store the same value back into intensidade and observacoes.
        textViewInicio.setText(inicio);
        textViewFim.setText(fim);
        editTextIntensidade.setText(intensidade);
        editTextObs.setText(observacoes);

        buttonMetodo.setText(metodoTreino);
        buttonTrabalho.setText(tipoTrabalhoMuscular);
        buttonAplicacao.setText(modoAplicacao);
        buttonObj.setText(objetivo);

        // The option buttons get no click listeners until getData succeeds and calls setSpinners.
        getData();
        getSupportActionBar().setTitle(R.string.edit_train_plan_9);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * The toolbar's up arrow saves and closes just like the back key; any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item.getItemId();
        boolean res = true;
        switch (id) {
            case android.R.id.home:
                save();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        // Back always returns a result through save; there is no path that leaves without one.
        save();
    }

    /**
     * Binds the views and attaches listeners that keep the String fields in step with what the
     * user types or picks.
     */
    private void importarAssets() {
        progressDialog = new ProgressDialog(this);

        imageButtonInicio = (ImageButton) findViewById(R.id.imageButtonInicio);
        imageButtonFim = (ImageButton) findViewById(R.id.imageButtonFim);
        editTextIntensidade = (EditText) findViewById(R.id.editTextIntensidade);
        editTextObs = (EditText) findViewById(R.id.editTextObs);

        textViewInicio = (TextView) findViewById(R.id.textViewInicio);
        textViewFim = (TextView) findViewById(R.id.textViewFim);

        buttonMetodo = (Button) findViewById(R.id.buttonMetodo);
        buttonTrabalho = (Button) findViewById(R.id.buttonTrabalho);
        buttonAplicacao = (Button) findViewById(R.id.buttonAplicacao);
        buttonObj = (Button) findViewById(R.id.buttonObj);
        buttonSave = (Button) findViewById(R.id.buttonSave);

        // Stops the intensity box from being left empty: when it loses focus while empty it
        // becomes "0", and when it gains focus while showing "0" it is cleared so the user can
        // type at once.
        editTextIntensidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && TextUtils.isEmpty(editTextIntensidade.getText().toString())) {
                    editTextIntensidade.setText("0");
                }
                else if (hasFocus && editTextIntensidade.getText().toString().equals("0")) {
                    editTextIntensidade.setText("");
                }
            }
        });

        // Fires on every edit, including the programmatic "0" and "" from the focus listener, so
        // intensidade always matches the box.
        editTextIntensidade.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                intensidade = s.toString();
            }
        });

        editTextObs.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                observacoes = s.toString();
            }
        });


        // showDateTimePicker throws ParseException when the shown date is not in yyyy-MM-dd form;
        // it is only logged here, and no dialog appears.
        imageButtonInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDateTimePicker("inicio");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        imageButtonFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDateTimePicker("fim");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        buttonSave.setText("Guardar");

        // The Save button shares the same exit path as back and the up arrow.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

    }

    /**
     * Builds the result from the current working fields, compares each one to its Original copy,
     * and finishes the activity.
     */
    public void save() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("inicio", inicio);
        resultIntent.putExtra("fim", fim);
        resultIntent.putExtra("intensidade", intensidade);
        resultIntent.putExtra("metodoTreino", metodoTreino);
        resultIntent.putExtra("tipoTrabalhoMuscular", tipoTrabalhoMuscular);
        resultIntent.putExtra("modoAplicacao", modoAplicacao);
        resultIntent.putExtra("objetivo", objetivo);
        resultIntent.putExtra("observacoes", observacoes);

        // Flag any change so the caller knows the plan was edited
        if (!inicio.equals(inicioOriginal)) exitDialogFlag = true;
        if (!fim.equals(fimOriginal)) exitDialogFlag = true;
        if (!metodoTreino.equals(metodoTreinoOriginal)) exitDialogFlag = true;
        if (!tipoTrabalhoMuscular.equals(tipoTrabalhoMuscularOriginal)) exitDialogFlag = true;
        if (!modoAplicacao.equals(modoAplicacaoOriginal)) exitDialogFlag = true;
        if (!objetivo.equals(objetivoOriginal)) exitDialogFlag = true;
        if (!observacoes.equals(observacoesOriginal)) exitDialogFlag = true;
        if (!intensidade.equals(intensidadeOriginal)) exitDialogFlag = true;

        // True if at least one of the eight fields differs from the value it was opened with, and
        // false if none do.
        resultIntent.putExtra("exitDialogFlag", exitDialogFlag);
        // The caller has to match this fixed code 10001 when it reads the result.
        setResult(10001, resultIntent);
        finish();
    }

    /**
     * Makes new lists on each call, so a repeat after token renewal replaces earlier entries
     * instead of adding them twice.
     */
    private void getData() {
        metodosTreino = new ArrayList<String>();
        tiposMusculares = new ArrayList<String>();
        modosAplicacao = new ArrayList<String>();
        objetivos = new ArrayList<String>();

        progressDialog.setMessage(getString(R.string.edit_train_plan_10));

        progressDialog.show();

        RequestParams params = new RequestParams();
        // RestClient reads a static token, so it is set from shared preferences right before the
        // request.
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken","accessToken");
        RestClient.get("api.php?method=getDatabaseDataByClient", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Dismissed on every success path; the token branch then passes the same dialog on
                // to generateAccessToken.
                if (progressDialog.isShowing()) progressDialog.dismiss();

                // If decoding fails, toParse stays empty, the JSON parses below fail, and the
                // no-communication alert is shown.
                String toParse = "";
                try {
                    toParse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {

                    // A JSONException in this first parse is only logged; control falls through to
                    // the second parse, which fails the same way and shows the alert.
                    final JSONObject obj1 = new JSONObject(toParse);
                    // Non-2xx status: renew the access token and reload afterwards
                    if(obj1.has("status") && (obj1.getInt("status") < 200 || obj1.getInt("status") > 299)){

                        // Registers this activity as observer before asking for a new token, so
                        // the result comes back through onTokenChange.
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymEditTrainPlanGeneralInfoActivity.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymEditTrainPlanGeneralInfoActivity.this, getApplicationContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Each array holds objects whose "descricao" string is shown as a list option,
                // kept in server order.
                try {

                    final JSONObject obj = new JSONObject(toParse);
                    JSONArray jTrainingMethod = obj.getJSONArray("TrainingMethod");
                    for (int i = 0; i < jTrainingMethod.length(); i++) {
                        metodosTreino.add(jTrainingMethod.getJSONObject(i).getString("descricao"));
                    }
                    JSONArray jMuscularType = obj.getJSONArray("MuscularType");
                    for (int i = 0; i < jMuscularType.length(); i++) {
                        tiposMusculares.add(jMuscularType.getJSONObject(i).getString("descricao"));
                    }
                    JSONArray jApplicationMethod = obj.getJSONArray("ApplicationMethod");
                    for (int i = 0; i < jApplicationMethod.length(); i++) {
                        modosAplicacao.add(jApplicationMethod.getJSONObject(i).getString("descricao"));
                    }
                    JSONArray jObjectives = obj.getJSONArray("Objectives");
                    for (int i = 0; i < jObjectives.length(); i++) {
                        objetivos.add(jObjectives.getJSONObject(i).getString("descricao"));
                    }


                    // Reached only when all four arrays parse; if one is missing, the lists filled
                    // before it keep their entries but no listeners are attached.
                    setSpinners();

                } catch (JSONException e) {
                    // Covers a missing array or a missing "descricao" key, and shows the same
                    // message as a network failure.
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }

            }

            // Network or HTTP errors never start a token renewal; they only show the alert.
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
     * Gives each of the four buttons a single-choice list dialog. Picking an entry writes it to
     * the matching field and shows it on the button, and all four dialogs use the same title
     * string.
     */
    private void setSpinners() {
        buttonMetodo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymEditTrainPlanGeneralInfoActivity.this);
                builder.setTitle(R.string.edit_train_plan_11)
                        .setItems(metodosTreino.toArray(new CharSequence[metodosTreino.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the item's position in the array built from the same
                                // list, so it indexes that list directly.
                                metodoTreino = metodosTreino.get(which);
                                buttonMetodo.setText(metodoTreino);
                            }
                        });
                builder.create().show();
            }
        });

        buttonTrabalho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymEditTrainPlanGeneralInfoActivity.this);
                builder.setTitle(R.string.edit_train_plan_11)
                        .setItems(tiposMusculares.toArray(new CharSequence[tiposMusculares.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tipoTrabalhoMuscular = tiposMusculares.get(which);
                                buttonTrabalho.setText(tipoTrabalhoMuscular);
                            }
                        });
                builder.create().show();
            }
        });

        buttonAplicacao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymEditTrainPlanGeneralInfoActivity.this);
                builder.setTitle(R.string.edit_train_plan_11)
                        .setItems(modosAplicacao.toArray(new CharSequence[modosAplicacao.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                modoAplicacao = modosAplicacao.get(which);
                                buttonAplicacao.setText(modoAplicacao);
                            }
                        });
                builder.create().show();
            }
        });

        buttonObj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymEditTrainPlanGeneralInfoActivity.this);
                builder.setTitle(R.string.edit_train_plan_11)
                        .setItems(objetivos.toArray(new CharSequence[objetivos.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                objetivo = objetivos.get(which);
                                buttonObj.setText(objetivo);
                            }
                        });
                builder.create().show();
            }
        });
    }


    /**
     * Alert with a single Ok button that just closes it; the calling dialog stays open behind it.
     */
    private void showAlertDialogMessage(String title, String message) {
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
     * Opens a date dialog for "inicio" or "fim". A date is stored in yyyy-MM-dd form only when the
     * set button's checks pass. Otherwise an alert explains the limit and the dialog stays open,
     * because dismiss runs only on success.
     */
    public void showDateTimePicker(final String field) throws ParseException {
        final View dialogView = View.inflate(this, R.layout.date_time_picker, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();

        final Button buttonDate = (Button) dialogView.findViewById(R.id.buttonDate);
        final Button buttonHour = (Button) dialogView.findViewById(R.id.buttonHour);
        final DatePicker date_picker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker time_picker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        // The layout holds date and time controls, but only the date picker is shown, so the
        // stored values are plain days.
        date_picker.setVisibility(View.VISIBLE);
        buttonDate.setVisibility(View.GONE);
        buttonHour.setVisibility(View.GONE);
        time_picker.setVisibility(View.GONE);
        time_picker.setIs24HourView(true);

        // The end date picker starts at tomorrow: now plus one day.
        if (field.equals("fim")) {
            Calendar curDate = new GregorianCalendar();
            curDate.add(Calendar.DAY_OF_MONTH, 1);
            date_picker.setMinDate(curDate.getTimeInMillis());
        }

        // Both pickers stop at now plus addDays; with addDays 30, nothing later than 30 days from
        // now can be chosen.
        Calendar maxDate = new GregorianCalendar();
        maxDate.add(Calendar.DAY_OF_MONTH, addDays);
        date_picker.setMaxDate(maxDate.getTimeInMillis());

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Preselects the date already stored, parsed from the TextView. An unparsable value throws
        // ParseException out of this method before the dialog is shown.
        if (field.equals("inicio") && !inicio.equals("")) {
            cal.setTime(sdf.parse(textViewInicio.getText().toString()));
            date_picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),null);
        }
        else if (field.equals("fim") && !fim.equals("")) {
            cal.setTime(sdf.parse(textViewFim.getText().toString()));
            // For "fim", the preselected day is the stored day plus one.
            date_picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1,null);
        }

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at midnight of the chosen day, so comparisons with now-based calendars,
                // which include the time of day, treat the boundary days as shown below.
                Calendar calendar = new GregorianCalendar(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth());
                SimpleDateFormat dataFormatada = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dataFormatadaAux = new SimpleDateFormat("dd-MM-yyyy");
                // For "inicio", the upper limit is rechecked against now plus addDays. The picked
                // midnight is before that moment on the limit day, so the limit day itself is
                // accepted.
                if (field.equals("inicio")) {
                    Calendar maxDate = new GregorianCalendar();
                    maxDate.add(Calendar.DAY_OF_MONTH, addDays);
                    // Stays null when fim does not parse, and then the check against fim is
                    // skipped.
                    Calendar fimData = null;
                    try {
                        Date dataFim = dataFormatada.parse(fim);
                        fimData = Calendar.getInstance();
                        fimData.setTime(dataFim);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Rejects days past the limit first, then days after the current fim; a start
                    // on the same day as fim passes, since before is false for equal times.
                    if (calendar.after(maxDate)) {
                        showAlertDialogMessage(getString(R.string.edit_train_plan_12), String.format(getString(R.string.edit_train_plan_13), dataFormatadaAux.format(maxDate.getTime())));
                    }
                    else if (fimData != null && fimData.before(calendar)) {
                        showAlertDialogMessage(getString(R.string.edit_train_plan_12), String.format(getString(R.string.edit_train_plan_14), dataFormatadaAux.format(fimData.getTime())));
                    }
                    else {
                        // The TextView and the field get the same formatted string, which later
                        // feeds the parse in the next picker opening and in save.
                        textViewInicio.setText(dataFormatada.format(calendar.getTime()));
                        inicio = dataFormatada.format(calendar.getTime());
                        alertDialog.dismiss();
                    }
                } else {
                    // For "fim", the checks run in order: not in the past, not past the limit, and
                    // not before inicio. An unparsable inicio skips the last check.
                    Calendar iniData = null;
                    Calendar curDate = new GregorianCalendar();
                    Calendar maxDate = new GregorianCalendar();
                    maxDate.add(Calendar.DAY_OF_MONTH, addDays);
                    try {
                        Date dataInicio = dataFormatada.parse(inicio);
                        iniData = Calendar.getInstance();
                        iniData.setTime(dataInicio);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Today's midnight is before now, so picking today is rejected; tomorrow is
                    // the earliest day that passes, matching the picker minimum. A fim equal to
                    // inicio passes, since after is false for equal times.
                    if (calendar.before(curDate)) {
                        showAlertDialogMessage(getString(R.string.edit_train_plan_12), getString(R.string.edit_train_plan_15));
                    }
                    else if (calendar.after(maxDate)) {
                        showAlertDialogMessage(getString(R.string.edit_train_plan_12), String.format(getString(R.string.edit_train_plan_16), dataFormatadaAux.format(maxDate.getTime())));
                    }
                    else if (iniData != null && iniData.after(calendar)) {
                        showAlertDialogMessage(getString(R.string.edit_train_plan_12), String.format(getString(R.string.edit_train_plan_17), dataFormatadaAux.format(iniData.getTime())));
                    }
                    else {
                        // Same storage as for inicio: the TextView and the field receive the
                        // identical yyyy-MM-dd string.
                        textViewFim.setText(dataFormatada.format(calendar.getTime()));
                        fim = dataFormatada.format(calendar.getTime());
                        alertDialog.dismiss();
                    }
                }
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }


    /**
     * Called by the token utility after a renewal attempt; 1 means success, and any other value
     * ends the session.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {

            // Repeats getData only when this screen asked for the renewal. The flag is then
            // cleared, so a later success does not fetch again.
            if (requestToReload != null && requestToReload == 1) {
                getData();
            }

            requestToReload = null;

        } else {
            // On failure, clears the shared training-plan singleton and the stored password and
            // title, and marks the menu as first-time before going to login.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences preferences = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            preferences.edit().remove("password").apply();
            preferences.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;

            // CLEAR_TOP removes activities above an existing login instance in the task; this
            // screen finishes before the login activity starts.
            Intent intent = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }

}
