/*
 * Lets a gym member create a new personal goal or edit an existing one, choosing a target value,
 * how that value is expressed, a comparison criterion, a start date and a period that fixes the
 * end date, then sends it to the goals API. Launch extras supply the goal and, when editing, its
 * stored settings; onCreate rebuilds the range from the stored dates and then fetches the option
 * lists, whose arrival triggers configLayout to fill the buttons and attach listeners. The three
 * selection indices, inicio and fim are shared by the dialogs, the range watcher, updateFinal and
 * save, and save refuses to send until all of them are set. When the server reports a non-2xx
 * status in the body, the activity registers as a token observer, remembers which request to
 * repeat, and onTokenChange either repeats it or ends the session.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
 * Implements TokenObserver so the access-token helper can call onTokenChange back once it has
 * tried to renew the token after a rejected request.
 */
public class VirtualGymInsertGoalActivity extends AppCompatActivity implements TokenObserver {

    /**
     * The database pattern is used both to read the dates passed in the extras and to write
     * dataInicio and dataLimite in the request body, so both sides must agree on it; the short
     * pattern shows the start date on screen.
     */
    SimpleDateFormat simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat simpleDateFormatDisplayShort = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Long form used only for the end date label; day and month names come from the device's
     * default locale, while the quoted 'de' pieces are printed as literal text.
     */
    SimpleDateFormat simpleDateFormatDisplayLong = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy");
    SharedPreferences prefs;
    
    EditText editTextValor;
    TextView textViewUnidade;
    EditText editTextRange;
    TextView textViewInicio;
    TextView textViewFim;
    TextView textViewGoalType;
    TextView textViewLastRegist;
    Button buttonRepresentation;
    Button buttonValidation;
    Button buttonRangeType;
    ImageButton imageButtonInicio;
    Button buttonSave;

    /**
     * Each id list and its description list are filled in step from the same JSON rows, so index i
     * refers to the same option in both; the current index fields point into both lists and stay
     * null until an option is known or chosen, which save checks.
     */
    private ArrayList<Integer> valuesRepresentationIdS;
    private ArrayList<String> valuesRepresentationDescs;
    private Integer currentValuesRepresentationIndex;
    
    private ArrayList<Integer> compareCriteriaIdS;
    private ArrayList<String> compareCriteriaDescS;
    private Integer currentCompareCriteriaIndex;
    
    private ArrayList<Integer> periodIdS;
    private ArrayList<String> periodDescS;
    private Integer currentPeriodIndex;
    
    /**
     * Unit id of the selected goal, taken from the first entry of that goal's "unidades" array in
     * the configuration response and sent unchanged as fk_idUnidadeMetas.
     */
    private int idUnidadeMetas;
    private String unidade;
    private String descricao;
    private int idMetas;
    /**
     * Latest recorded value for this goal, shown in the header and used as the base when the
     * target is given as a percentage.
     */
    private float lastRegist;
    private int numSocio;

    /**
     * inicio is set from the extras or the date picker; fim is derived from inicio and the range
     * by updateFinal, equals inicio for the open-ended period, and is set to null while a new
     * range is pending.
     */
    private Date inicio;
    private Date fim;

    /**
     * Chooses between update and create throughout: which extras are read, the title, the save
     * button label, the endpoint and which ids go into the request.
     */
    private Boolean edit;
    private int idMetasClientes;
    private int fk_idStatusMetas;
    private int fk_idPeriodicidade;
    private int fk_idCriterioComparacao;

    private ProgressDialog progressDialog;

    private Subject mAccessTokenUtilities;
    /**
     * Remembers which call to repeat after a token renewal: 1 repeats the configuration fetch, 2
     * repeats save, and null means nothing is pending.
     */
    private Integer requestToReload = null;

    /**
     * Must run after setContentView, because findViewById only finds views once the insert_goal
     * layout is inflated.
     */
    private void importarAssets() {
        prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        editTextValor = (EditText) findViewById(R.id.editTextValor);
        editTextRange = (EditText) findViewById(R.id.editTextRange);
        textViewUnidade = (TextView) findViewById(R.id.textViewUnidade);
        textViewInicio = (TextView) findViewById(R.id.textViewInicio);
        textViewFim = (TextView) findViewById(R.id.textViewFim);
        textViewGoalType = (TextView) findViewById(R.id.textViewGoalType);
        textViewLastRegist = (TextView) findViewById(R.id.textViewLastRegist);
        buttonRepresentation = (Button) findViewById(R.id.buttonRepresentation);
        buttonValidation = (Button) findViewById(R.id.buttonValidation);
        buttonRangeType = (Button) findViewById(R.id.buttonRangeType);
        imageButtonInicio = (ImageButton) findViewById(R.id.imageButtonInicio);
        buttonSave = (Button) findViewById(R.id.buttonSave);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_goal);
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        importarAssets();

        // The member number is stored as a string in preferences, so it is parsed here; it is sent
        // only when creating a goal.
        numSocio = Integer.parseInt(prefs.getString("numSocio", "1000000"));
        
        Bundle b = getIntent().getExtras();

        descricao = "";
        if (b != null) {
            idMetas = b.getInt("idMetas");
            descricao = b.getString("descricao");
            unidade = b.getString("unidade");
            // lastRegist arrives as a string extra and is parsed to a float for display and for
            // percentage conversion.
            lastRegist = Float.parseFloat(b.getString("lastRegist"));
            edit = b.getBoolean("edit");
            if (edit) {
                fk_idStatusMetas = b.getInt("fk_idStatusMetas");
                fk_idPeriodicidade = b.getInt("fk_idPeriodicidade");
                fk_idCriterioComparacao = b.getInt("fk_idCriterioComparacao");
                idMetasClientes = b.getInt("idMetasClientes");
                // A date that fails to parse is left null, which skips the range reconstruction
                // below and later keeps save from sending.
                try {
                    inicio = simpleDateFormatDataBase.parse(b.getString("dataInicio"));
                } catch (ParseException e) {
                }
                try {
                    fim = simpleDateFormatDataBase.parse(b.getString("dataLimite"));
                } catch (ParseException e) {
                }
                
                editTextValor.setText(b.getString("valorMeta"));

                // Turns the stored start and end dates back into the number typed in the range
                // field, in the unit of the stored periodicity: 1 counts days, 2 whole weeks, 3
                // months and 4 years; periodicity 5 has no range, so nothing is written.
                if (inicio != null && fim != null) {
                    // The millisecond difference is divided by the 86,400,000 ms in a day and
                    // rounded, so a span that is an hour longer or shorter than whole days still
                    // gives a whole count, e.g. 23.96 becomes 24.
                    int diffDays = (int) Math.round((fim.getTime() - inicio.getTime()) / (double) (1000 * 60 * 60 * 24));
                    Calendar inicioAux = Calendar.getInstance();
                    inicioAux.setTime(inicio);
                    Calendar fimAux = Calendar.getInstance();
                    fimAux.setTime(fim);
                    if (fk_idPeriodicidade == 1) {
                        editTextRange.setText(String.valueOf(diffDays));
                    } else if (fk_idPeriodicidade == 2) {
                        // Integer division drops leftover days, so a span of 20 days shows as 2
                        // weeks.
                        int diffWeeks = diffDays / 7;
                        editTextRange.setText(String.valueOf(diffWeeks));
                    } else if (fk_idPeriodicidade == 3) {
                        int diffMonth;
                        int inicioM = inicioAux.get(Calendar.MONTH);
                        int fimM = fimAux.get(Calendar.MONTH);
                        int inicioY = inicioAux.get(Calendar.YEAR);
                        int fimY = fimAux.get(Calendar.YEAR);
                        
                        // Counts month steps across years: with start month index 10 in year Y and
                        // end month index 2 in year Y+1, (12 - 10) + (1 - 1) * 12 + 2 = 4 months;
                        // within one year it is just the month index difference.
                        if (fimY > inicioY) {
                            diffMonth = (12 - inicioM) + (fimY - inicioY - 1) * 12 + fimM; 
                        } else {
                            diffMonth = fimM - inicioM;
                        }
                        editTextRange.setText(String.valueOf(diffMonth));
                    } else if (fk_idPeriodicidade == 4) {
                        // Only the year numbers are compared, so the day and month inside each
                        // year do not affect the count.
                        int inicioY = inicioAux.get(Calendar.YEAR);
                        int fimY = fimAux.get(Calendar.YEAR);
                        int diffYear = fimY - inicioY;
                        editTextRange.setText(String.valueOf(diffYear));
                    }
                }
                textViewInicio.setText(simpleDateFormatDisplayShort.format(inicio));
            }
        }

        // The fetch is asynchronous; the lists, the button labels and the listeners only exist
        // after its response reaches configLayout, so the title and header below are set before
        // that happens.
        getGoalsConfigurations();

        if (!edit) {
            getSupportActionBar().setTitle(R.string.insert_goal_1);
        } else {
            getSupportActionBar().setTitle(R.string.insert_goal_2);
        }

        textViewGoalType.setText(descricao.toUpperCase());

        // Builds the header from the label scaled to 80% size followed by the last recorded value
        // and unit in bold, e.g. a label, then "72.5 kg".
        String insertGoalText = getString(R.string.insert_goal_3);
        String lastRegistText = lastRegist + " " + unidade;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString titleSpannable = new SpannableString(insertGoalText);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
        titleSpannable.setSpan(relativeSizeSpan, 0, insertGoalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString lastRegistSpannable = new SpannableString(lastRegistText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        lastRegistSpannable.setSpan(boldSpan, 0, lastRegistText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(titleSpannable);
        builder.append(lastRegistSpannable);
        textViewLastRegist.setText(builder, TextView.BufferType.SPANNABLE);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going back through the action bar tells the caller there is nothing new to
                // reload, unlike a successful save.
                setResult(ConstantsNew.OPEN_GOALS_HISTORY_NO_RELOAD);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Loads the option lists for representation, comparison criterion and periodicity, plus the
     * goal list, while a loading dialog is shown; errors reported by the server or unreadable
     * responses show an alert, and a status outside 200 to 299 starts token renewal instead.
     */
    public void getGoalsConfigurations() {
        try {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_label));
        } catch (Exception e) {
        }
        RequestParams params = new RequestParams();
        // The access token is read from preferences on each request and placed in the shared
        // RestClient field, so a renewed token is picked up when the request is repeated.
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiGoals.php?method=getGoalsConfigurations", params, new AsyncHttpResponseHandler() {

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
                    // The body carries its own status; any value outside 200 to 299 is treated as
                    // a rejected token even though the HTTP call itself succeeded.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymInsertGoalActivity.this);
                        // Marks the configuration fetch as the call that onTokenChange must repeat
                        // if renewal succeeds.
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInsertGoalActivity.this, getApplicationContext(), progressDialog);
                        // Returns without dismissing the loading dialog, because the dialog is
                        // handed to the token helper along with this activity as the caller.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    /**
                     * Take Response into JSON format and check for "successGetGoalsConfigurations"
                     */
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A missing success key throws JSONException, which lands in the catch below
                    // and shows the no-communication alert.
                    Integer res = (jsonResponse.getInt("successGetGoalsConfigurations"));
                    if (res == 1) {
                        getGoalsConfigurations(jsonResponse);
                    } else {
                        if (jsonResponse.has("message")) {
                            showAlertDialogMessage("", jsonResponse.getString("message"), 0);
                        } else {
                            showAlertDialogMessage("", getString(R.string.goals_activity_4), 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    /** if Server response is not in expected JSON format */
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), 0);
                }
                // Reached after both the success and the error paths of the parsing, so the
                // loading dialog closes in either case.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                /** Failed to Communicate with Server */
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), 0);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds every option list from scratch on each response, so a repeated fetch after token
     * renewal does not duplicate entries; any missing array or key throws to the caller's catch.
     */
    public void getGoalsConfigurations(JSONObject jsonResponse) throws JSONException {
        valuesRepresentationIdS = new ArrayList<>();
        valuesRepresentationDescs = new ArrayList<>();
        compareCriteriaIdS = new ArrayList<>();
        compareCriteriaDescS = new ArrayList<>();
        periodIdS = new ArrayList<>();
        periodDescS = new ArrayList<>();
        JSONArray getValuesRepresentation, getCompareCriteria, getPeriod, getGoals;
        JSONObject row;
        
        getValuesRepresentation = jsonResponse.getJSONArray("getValuesRepresentation");
        getCompareCriteria = jsonResponse.getJSONArray("getCompareCriteria");
        getPeriod = jsonResponse.getJSONArray("getPeriod");
        getGoals = jsonResponse.getJSONArray("getGoals");
        
        for (int i = 0; i < getValuesRepresentation.length(); i++) {
            row = getValuesRepresentation.getJSONObject(i);
            valuesRepresentationIdS.add(row.getInt("idRepresentacaoValores"));
            valuesRepresentationDescs.add(row.getString("descricao"));
        }

        for (int i = 0; i < getCompareCriteria.length(); i++) {
            row = getCompareCriteria.getJSONObject(i);
            compareCriteriaIdS.add(row.getInt("idCriterioComparacao"));
            compareCriteriaDescS.add(row.getString("descricao"));
            // In edit mode the criterion and periodicity indices are found by matching the stored
            // ids against each row, so the buttons can show the saved choices.
            if (edit && fk_idCriterioComparacao == row.getInt("idCriterioComparacao")) {
                currentCompareCriteriaIndex = i;
            }
        }

        for (int i = 0; i < getPeriod.length(); i++) {
            row = getPeriod.getJSONObject(i);
            periodIdS.add(row.getInt("idPeriodicidade"));
            periodDescS.add(row.getString("descricao"));
            if (edit && fk_idPeriodicidade == row.getInt("idPeriodicidade")) {
                currentPeriodIndex = i;
            }
        }

        // Only the goal whose idMetas matches the one from the extras sets idUnidadeMetas; if none
        // matches, the field keeps its previous value.
        for (int i = 0; i < getGoals.length(); i++) {
            row = getGoals.getJSONObject(i);
            int id = row.getInt("idMetas");
            if (id == idMetas) {
                idUnidadeMetas = row.getJSONArray("unidades").getInt(0);
            }
        }
        
        // Called only after all lists are filled, since configLayout reads them by index.
        configLayout();
    }
    
    /**
     * Fills the buttons with the saved choices when editing, then wires each selector to a list
     * dialog, the date button to the picker, the range field to end-date recalculation and the
     * save button to save.
     */
    public void configLayout() {
        if (edit) {
            // Editing always starts from the first representation option, so a stored goal is
            // shown as an absolute value in that option's terms.
            currentValuesRepresentationIndex = 0;
            buttonRepresentation.setText(valuesRepresentationDescs.get(currentValuesRepresentationIndex));
            if (valuesRepresentationIdS.get(currentValuesRepresentationIndex) == 1) {
                textViewUnidade.setText(unidade);
            } else {
                textViewUnidade.setText("%");
            }
            buttonValidation.setText(compareCriteriaDescS.get(currentCompareCriteriaIndex));
            buttonRangeType.setText(periodDescS.get(currentPeriodIndex));
            // Computes the end date from the restored range and start date so the end label is
            // filled before the user changes anything.
            updateFinal();
            
            // Periodicity 5 has no range field; setLimitless hides it and makes the end equal the
            // start.
            if (fk_idPeriodicidade == 5) {
                setLimitless(true);
            }
        }
        
        buttonRepresentation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymInsertGoalActivity.this);
                builder.setTitle(R.string.insert_goal_4)
                .setItems(valuesRepresentationDescs.toArray(new CharSequence[valuesRepresentationDescs.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        currentValuesRepresentationIndex = which;
                        buttonRepresentation.setText(valuesRepresentationDescs.get(which));
                        // Representation id 1 shows the goal's own unit next to the value; any
                        // other id shows a percent sign, matching the conversion done in save.
                        if (valuesRepresentationIdS.get(which) == 1) {
                            textViewUnidade.setText(unidade);
                        } else {
                            textViewUnidade.setText("%");
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        buttonValidation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymInsertGoalActivity.this);
                builder.setTitle(R.string.insert_goal_4)
                .setItems(compareCriteriaDescS.toArray(new CharSequence[compareCriteriaDescS.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        currentCompareCriteriaIndex = which;
                        buttonValidation.setText(compareCriteriaDescS.get(which));
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        buttonRangeType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymInsertGoalActivity.this);
                builder.setTitle(R.string.insert_goal_4)
                .setItems(periodDescS.toArray(new CharSequence[periodDescS.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Changing the periodicity can switch the range field on or off, so
                        // visibility is updated before the end date is recomputed.
                        currentPeriodIndex = which;
                        buttonRangeType.setText(periodDescS.get(which));

                        // Selecting id 5 hides the range and pins fim to inicio; any other id
                        // clears fim until updateFinal can compute a new one from a range.
                        if (periodIdS.get(currentPeriodIndex) == 5) {
                            setLimitless(true);
                        } else {
                            setLimitless(false);
                        }
                        updateFinal();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        
        imageButtonInicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDateTimePicker();
            }
        });
        
        // Only afterTextChanged is used, so the end date is recomputed once per edit, after the
        // new text is in place.
        editTextRange.addTextChangedListener(new TextWatcher() {
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            public void afterTextChanged(Editable s) {
                updateFinal();
            }
        });
        
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });


        textViewUnidade.setText(unidade);

        if (edit) {
            buttonSave.setText(R.string.insert_goal_5);
        } else {
            buttonSave.setText(R.string.insert_goal_6);
        }


    }

    /**
     * Switches the layout between open-ended and ranged goals by hiding or showing the range field
     * and its separator and widening or narrowing the period button.
     */
    public void setLimitless(boolean limitless) {
        View viewRange = findViewById(R.id.viewRange);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonRangeType.getLayoutParams();
        if (limitless) {
            viewRange.setVisibility(View.GONE);
            editTextRange.setVisibility(View.GONE);
            editTextRange.setText("");
            textViewFim.setText(R.string.goals_7);
            // An open-ended goal sends the start date as its limit; if no start is chosen yet, fim
            // is null too and save stays blocked.
            fim = inicio;
            // The period button takes the space freed by the hidden range field, 2.5 against 1.5
            // when the field is visible.
            params.weight = 2.5f;
        } else {
            viewRange.setVisibility(View.VISIBLE);
            editTextRange.setVisibility(View.VISIBLE);
            textViewFim.setText("");
            // Clearing fim forces the user to enter a range, because save rejects a null end date
            // until updateFinal sets one.
            fim = null;
            params.weight = 1.5f;
        }
        buttonRangeType.setLayoutParams(params);
    }

    /**
     * Validates the form, converts the target, builds the JSON body for either update or create
     * and posts it; success finishes with a reload result, while a rejected token triggers renewal
     * and a later repeat of this method.
     */
    public void save() {
        // Every required choice must be present: both dates, a typed value and all three selection
        // indices; the range text itself is not checked, because fim being set already depends on
        // it.
        if (inicio == null || fim == null || editTextValor.getText().length() == 0 || currentValuesRepresentationIndex == null || currentPeriodIndex == null || currentCompareCriteriaIndex == null) {
            showAlertDialogMessage(getString(R.string.atention), getString(R.string.insert_goal_7), 0);
        } else if (Integer.parseInt(editTextValor.getText().toString()) < 0) {
            showAlertDialogMessage(getString(R.string.insert_goal_8), getString(R.string.insert_goal_9), 0);
        } else {
            try {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.saving));
            } catch (Exception e) {
            }
            String url = "";
            String success = "";
            JSONObject jsonInput = new JSONObject();
            
            int valorMeta = Integer.parseInt(editTextValor.getText().toString());
            // Representation id 2 treats the typed number as a percentage of the last record and
            // truncates the result, e.g. last record 85.5 and 90 typed give 76.95, sent as 76.
            if (valuesRepresentationIdS.get(currentValuesRepresentationIndex) == 2) {
                valorMeta = (int) ((lastRegist * valorMeta)/100);
            }
            
            try {
                // Both branches send the same dates, criterion, goal, periodicity, unit and value;
                // update adds the client-goal id being edited, while create adds the member number
                // instead.
                if (edit) {
                    url = "apiGoals.php?method=updateClientGoalByClient";
                    success = "successUpdateClientGoal";
                    jsonInput.put("dataInicio", simpleDateFormatDataBase.format(inicio));
                    jsonInput.put("dataLimite", simpleDateFormatDataBase.format(fim));
                    jsonInput.put("fk_idCriterioComparacao", compareCriteriaIdS.get(currentCompareCriteriaIndex));
                    jsonInput.put("fk_idMetas", idMetas);
                    jsonInput.put("fk_idPeriodicidade", periodIdS.get(currentPeriodIndex));
                    jsonInput.put("fk_idUnidadeMetas", idUnidadeMetas);
                    jsonInput.put("valorMeta", valorMeta);
                    jsonInput.put("idMetasClientes", idMetasClientes);
                } else {
                    url = "apiGoals.php?method=createClientGoalByClient";
                    success = "successCreateClientGoal";
                    jsonInput.put("dataInicio", simpleDateFormatDataBase.format(inicio));
                    jsonInput.put("dataLimite", simpleDateFormatDataBase.format(fim));
                    jsonInput.put("fk_idCriterioComparacao", compareCriteriaIdS.get(currentCompareCriteriaIndex));
                    jsonInput.put("fk_idMetas", idMetas);
                    jsonInput.put("fk_idPeriodicidade", periodIdS.get(currentPeriodIndex));
                    jsonInput.put("fk_idUnidadeMetas", idUnidadeMetas);
                    jsonInput.put("fk_numSocio", numSocio);
                    jsonInput.put("valorMeta", valorMeta);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
            // Copied into a final local so the anonymous response handler can read which success
            // key belongs to this request.
            final String finalSuccess = success;
            RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.postJson(getApplicationContext(), Constants.BASE_URL, url, entity, new AsyncHttpResponseHandler() {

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
                        if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(VirtualGymInsertGoalActivity.this);
                            // Marks save as the call to repeat after renewal; save reads the form
                            // again, so the repeated request uses the values on screen at that
                            // time.
                            requestToReload = 2;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInsertGoalActivity.this, getApplicationContext(), progressDialog);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        /**
                         * Take Response into JSON format and check for the success flag
                         */
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        // The success flag is read as a string and parsed, so both "1" and 1 in
                        // the body are accepted; any missing key or bad number falls to the catch
                        // below.
                        int res = (Integer.parseInt(jsonResponse.getString(finalSuccess)));
                        String title = jsonResponse.getString("title");
                        String message = jsonResponse.getString("message");
                        
                        // The server's title and message are shown whatever the flag is, but only
                        // flag 1 returns the reload result and closes the screen; otherwise the
                        // form stays open for correction.
                        Toast.makeText(VirtualGymInsertGoalActivity.this, title + "\n" + message, Toast.LENGTH_LONG).show();

                        if (res == 1) {
                            setResult(ConstantsNew.OPEN_GOALS_HISTORY_RELOAD);
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        /** if Server response is not in expected JSON format */
                        Toast.makeText(VirtualGymInsertGoalActivity.this, getString(R.string.no_comunication_message), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    /** Failed to Communicate with Server */
                    Toast.makeText(VirtualGymInsertGoalActivity.this, getString(R.string.no_comunication_message), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows a date-only picker built from the shared date and time layout, starting no earlier
     * than today and preset to the current start date, and stores the chosen day as the new start.
     */
    public void showDateTimePicker() {
        final View dialogView = View.inflate(this, R.layout.date_time_picker, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        final Button buttonDate = (Button) dialogView.findViewById(R.id.buttonDate);
        Button buttonHour = (Button) dialogView.findViewById(R.id.buttonHour);
        final DatePicker date_picker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker time_picker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        LinearLayout linearLayoutChooseMode = (LinearLayout) dialogView.findViewById(R.id.linearLayoutChooseMode);

        // The layout also holds a time picker and mode buttons; they are hidden so only the
        // calendar is offered.
        date_picker.setVisibility(View.VISIBLE);
        buttonDate.setVisibility(View.GONE);
        buttonHour.setVisibility(View.GONE);
        time_picker.setVisibility(View.GONE);
        linearLayoutChooseMode.setVisibility(View.GONE);
        time_picker.setIs24HourView(true);
        
        Date date = new Date();
        // Using the current moment as the minimum keeps past days from being chosen as a start.
        date_picker.setMinDate(date.getTime());

        if (inicio != null) {
            Calendar aux = Calendar.getInstance();
            aux.setTime(inicio);
            date_picker.init(aux.get(Calendar.YEAR), aux.get(Calendar.MONTH), aux.get(Calendar.DAY_OF_MONTH), null);
        }

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This constructor sets hour, minute and second to zero, so inicio is midnight of
                // the chosen day and the day-count rounding in onCreate sees whole days.
                GregorianCalendar calendar = new GregorianCalendar(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth());

                inicio = calendar.getTime();
                if (inicio != null) {
                    textViewInicio.setText(simpleDateFormatDisplayShort.format(inicio));
                }

                // Changing the start moves the end by the same amount, so the end label is
                // recalculated here.
                updateFinal();

                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }
    
    /**
     * Derives fim by adding the range to inicio in the unit of the selected periodicity and shows
     * it in long form; nothing changes until a periodicity, a range and a start all exist.
     */
    private void updateFinal() {
        // An empty range field returns early, leaving fim as it was, which is null after
        // setLimitless(false).
        if (currentPeriodIndex != null && !editTextRange.getText().toString().equals("") && inicio != null) {
            int type;
            int period = periodIdS.get(currentPeriodIndex);
            if (period == 1) {
                type = Calendar.DAY_OF_MONTH;
            } else if (period == 2) {
                type = Calendar.DAY_OF_MONTH;
            } else if (period == 3) {
                type = Calendar.MONTH;
            } else if (period == 4) {
                type = Calendar.YEAR;
            } else if (period == 5) {
                // The open-ended periodicity ends on its start day; any id outside 1 to 5 leaves
                // fim unchanged.
                fim = inicio;
                return;
            } else {
                return;
            }
            int valueToAdd = Integer.parseInt(editTextRange.getText().toString());
            // Weeks are added as days, so a range of 3 with periodicity 2 adds 21 days.
            if (period == 2) {
                valueToAdd = valueToAdd * 7;
            }
            Calendar aux = Calendar.getInstance();
            aux.setTime(inicio);
            // Calendar.add carries overflow into larger fields and clamps the day, so day 31 plus
            // one month lands on the last day of a 30-day month.
            aux.add(type, valueToAdd);
            fim = aux.getTime();
            textViewFim.setText(simpleDateFormatDisplayLong.format(fim));
        }
    }

    /**
     * Shows a modal alert; with res 1 it also sets the reload result and closes the activity when
     * OK is pressed, but every call in this class passes 0, so here it only informs.
     */
    private void showAlertDialogMessage(String title, String message, int res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymInsertGoalActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the user must press OK and cannot dismiss it by touching outside or
        // pressing back.
        builder.setCancelable(false);
        if (res == 1) {
            setResult(ConstantsNew.OPEN_GOALS_HISTORY_RELOAD);
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (res == 1) {
                    VirtualGymInsertGoalActivity.this.finish();
                }
            }
        });

        // Set Icon
        // Icon Of Android
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Create Alert Dialog
        AlertDialog alertDialog = builder.create();

        // Showing Alert Dialog
        alertDialog.show();
    }

    /**
     * Called by the token helper with 1 when a new token is available, and any other value when
     * renewal failed.
     */
    @Override
    public void onTokenChange(Integer res) {
        // Repeats whichever request was rejected; save reads the current form, while the
        // configuration fetch rebuilds all lists.
        if (res == 1) {
            if (requestToReload != null) {
                if (requestToReload == 1) {
                    getGoalsConfigurations();
                } else if (requestToReload == 2) {
                    save();
                }
            }
            // Cleared after the repeat is started so a later renewal triggered elsewhere does not
            // replay this request.
            requestToReload = null;

        } else {

            // Renewal failed, so the cached training plan, the stored password and the stored
            // title are removed, and the first-time menu flag is reset before going to login.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;

            /* Token could not be renewed: return to the login screen */
            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // CLEAR_TOP closes the activities above an existing login screen in the back stack
            // instead of stacking another one on top.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VirtualGymInsertGoalActivity.this.finish();
            startActivity(loginScreen);
        }
    }
}
