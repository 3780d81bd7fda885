/*
 * Shows the sign-in form, posts the typed or saved credentials to the server's client-login method
 * and, on success, saves the returned profile, active module ids, menu titles and plan data in the
 * "com.virtualgym" preferences before opening the drawer MainActivity. onCreate sets up the views
 * and asks the server how the forgot-password button should behave. It also captures notification
 * extras from the launching intent and starts an automatic login when a saved name, the auto-login
 * flag and a saved password are all present. startApp forwards the captured extras, so they must
 * be read in onCreate before loginUser's callback runs. A connectivity receiver, registered in
 * onResume and unregistered in onPause, turns the login button on and off, and a confirmation
 * dialog can post a training-day notification opt-out.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.PreferencesHelper;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.UpdateUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the form views and the values parsed from the login response; the response values are
 * kept in fields because startApp runs later, from inside the network callback, and reads some of
 * them.
 */
public class VirtualGymLoginActivity extends AppCompatActivity {

    private Button buttonLogin, bt_forgotpassword;
    private EditText editTextUsername, editTextPassword;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Filled from the rows of the "loginUserClient" array in loginUser. Only nomePlano,
     * dataFinalizacaoPlano, tipoPlanoTreino and esquema are passed on as extras by startApp; most
     * of the rest are written to preferences.
     */
    private String numSocio, email, nome, codigo, sexo, idade, dataDeNascimento, nomePlano, dataFinalizacaoPlano, tipoPlanoTreino, esquema,
            notificacaoDiaTreino, numeroTelemovel, cidade, morada, codigoPostalZip1, codigoPostalZip2, dataNascimentoCompleta,
            id_planoTreino, numEsquema, numeroDeNotificacoes, numeroDeQuetionarios, planoTreino, gestorCliente, gcmServico, typeOfNutritionPlan;
    /**
     * Ids of modules whose "active" flag is "1". They are appended on each successful login
     * response and stored as a Gson JSON array under the "arrayModulos" preference.
     */
    private ArrayList<String> arrayModulos;
    /**
     * Set to null before each login attempt. startApp shows them in an alert when errorMsg is not
     * null after it finishes the activity.
     */
    private String errorTitle, errorMsg;

    /**
     * True when the running task's base activity is the drawer MainActivity. The plain-extras
     * branch of onCreate forces it back to false. When true, startApp adds a "baseActivity" extra.
     */
    private boolean mainActivityExists;
    /**
     * Ids copied from notification extras in onCreate and passed on unchanged by startApp; null
     * means the launching intent did not carry that key.
     */
    String messageToRead, idResgatePremiosSocio, fk_idQuestionarios, idConteudosMedia, fk_idTipoLevantamento,
            fk_idFuncionariosAtividadesGrupo, data_atividade, Message, messageToReadAppointments;
    /**
     * Only ever assigned null here, after the matching extra has been consumed.
     */
    public String messageToReadType0;
    /**
     * Hidden during an automatic login so the form is not shown while the request runs;
     * showAlertDialogMessage makes them visible again.
     */
    LinearLayout linearHide;
    RelativeLayout relativeHide;

    private final String PROPERTY_REG_ID = "registration_id";

    /**
     * Both start at 0, so when the response has no "versaoMinima" the check version < minVersion
     * is 0 < 0, which is false, and the app opens. With minVersion 12 and an installed versionCode
     * of 10, the update message is shown instead.
     */
    private int version = 0;
    private int minVersion = 0;

    /**
     * Registered with mConnectionDetector in onResume so that connectivity changes reach the
     * receiver only while the screen is in the foreground.
     */
    protected final IntentFilter mIntentFilter = new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION);
    protected final ConnectionDetector mConnectionDetector = new ConnectionDetector();
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Firebase instance-id token read in onCreate and sent as "deviceID" by loginUser. It can be
     * null before the device has been given a token.
     */
    String regid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Phones are locked to portrait while tablets keep free rotation; onResume repeats the
        // same check.
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.login);



        VirtualGymMainLoginActivity.getMenuTitles(getApplicationContext());

        int valor = 0;

        // Firebase has to be initialised before FirebaseInstanceId.getInstance() is called on the
        // next line.
        FirebaseApp.initializeApp(this);
        regid = FirebaseInstanceId.getInstance().getToken();
        Log.d("regid", "regid -> " + regid);

        // Every piece of login state in this activity is kept in this one preferences file;
        // NotificacaoDiaTreino and loginUser open it by the same name.
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        // Runs before the extras are parsed, so the plain-extras branch below can still override
        // the result.
        if (checkIfExistMainActivityOnStack()) {
            mainActivityExists = true;
        }

        arrayModulos = new ArrayList<String>();

		/*
         * Creating login form
		 */

        editTextUsername = (EditText) findViewById(R.id.editTextUsername);

        // The field icon is sized at 20dp, converted to pixels for the current screen density.
        LayoutUtilities.setLeftDrawable(getApplicationContext(), editTextUsername, R.drawable.text_field_icon_username_black_new, LayoutUtilities.dp2px(getApplicationContext(), 20));

        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        LayoutUtilities.setLeftDrawable(getApplicationContext(), editTextPassword, R.drawable.text_field_icon_password_black_new, LayoutUtilities.dp2px(getApplicationContext(), 20));

        buttonLogin = (Button) findViewById(R.id.bt_connect);
        bt_forgotpassword = (Button) findViewById(R.id.bt_forgotpassword);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        relativeHide = (RelativeLayout) this.findViewById(R.id.relativeLoginHide);
        linearHide = (LinearLayout) this.findViewById(R.id.linearLoginHide);

        PreferencesHelper preferencesHelper = new PreferencesHelper(this);


        // Enables the up arrow; onOptionsItemSelected closes the screen when it is tapped.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Verifica se o email pode ser enviado para clientes
        RequestParams params = new RequestParams();
        // The static RestClient token is emptied before each request this activity makes,
        // including those in NotificacaoDiaTreino and loginUser.
        RestClient.currentToken = "";

        // Until this response arrives, no click listener has been set on the forgot-password
        // button here, so taps do nothing. A value of 1 makes the button open the recovery screen.
        // A value of 0, any other value, malformed JSON or an HTTP failure all make it show the
        // same alert.
        RestClient.get("api.php?method=getSendEmailToClients", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    // If decoding fails, stringResponse stays empty, so the JSON parse below
                    // throws and falls into the alert branch.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(stringResponse);
                    // getInt throws when the key is missing, which also leads to the catch branch
                    // below.
                    Integer res = jsonResponse.getInt("successGetSendEmailToClients");

                    if (res == 1) {
                        // was success
                        bt_forgotpassword.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                changeToForgotPasswordActivity();
                            }
                        });
                    } else if (res == 0) {

                        bt_forgotpassword.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAlertDialogMessage2(getString(R.string.login_labels_1), getString(R.string.login_labels_2));
                            }
                        });
                    } else {
                        // otherwise was error on api
                        bt_forgotpassword.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAlertDialogMessage2(getString(R.string.login_labels_1), getString(R.string.login_labels_2));
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    bt_forgotpassword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAlertDialogMessage2(getString(R.string.login_labels_1), getString(R.string.login_labels_2));
                        }
                    });
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                bt_forgotpassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAlertDialogMessage2(getString(R.string.login_labels_1), getString(R.string.login_labels_2));
                    }
                });
            }
        });

        // Extra keys are tested in a fixed order and only the first match is captured. For
        // example, an intent carrying both messageToRead and idConteudosMedia keeps only
        // messageToRead.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("messageToRead")) {
                messageToRead = b.getString("messageToRead");
            } else if (b.containsKey("idResgatePremiosSocio")) {
                idResgatePremiosSocio = b.getString("idResgatePremiosSocio");

                // Read only together with idResgatePremiosSocio; on its own this key is ignored.
                if (b.containsKey("fk_idTipoLevantamento")) {
                    fk_idTipoLevantamento = b.getString("fk_idTipoLevantamento");
                }


            } else if (b.containsKey("idConteudosMedia")) {
                idConteudosMedia = b.getString("idConteudosMedia");
            } else if (b.containsKey("fk_idFuncionariosAtividadesGrupo") && b.containsKey("data_atividade") && b.containsKey("Message")) {
                fk_idFuncionariosAtividadesGrupo = b.getString("fk_idFuncionariosAtividadesGrupo");
                data_atividade = b.getString("data_atividade");
                Message = b.getString("Message");
            } else if (b.containsKey("fk_idQuestionarios")) {
                fk_idQuestionarios = b.getString("fk_idQuestionarios");
            } else if (b.containsKey("messageToReadAppointments")) {
                messageToReadAppointments = b.getString("messageToReadAppointments");

                // Stores the "data_tarefa" extra under a key suffixed with the appointment id, so
                // an id "42" is saved as "messageToReadAppointments_42".
                prefs.edit().putString("messageToReadAppointments_" + messageToReadAppointments, b.getString("data_tarefa")).apply();
            } else if (b.containsKey("messageToReadType0")) {

                getBaseContext();
                String ns = Context.NOTIFICATION_SERVICE;
                // Clears all of this app's posted notifications before the notification dialog is
                // shown.
                NotificationManager nMgr = (NotificationManager) getBaseContext().getSystemService(ns);
                nMgr.cancelAll();

                // Setting valor to 1 stops the automatic login at the end of onCreate, so the
                // dialog stays on top of the login screen.
                valor = 1;

                // A value of "2" asks straight away whether to block the notifications. A value of
                // "1" shows the received message with a Block button. Any other value shows
                // nothing. The extra is removed so a later read of getIntent() does not see it
                // again.
                if (b.get("messageToReadType0").equals("2")) {
                    this.getIntent().removeExtra("messageToReadType0");
                    messageToReadType0 = null;

                    createDialogBlockNotifications(getString(R.string.login_labels_3), getString(R.string.login_labels_4));

                } else if (b.get("messageToReadType0").equals("1")) {
                    this.getIntent().removeExtra("messageToReadType0");
                    messageToReadType0 = null;
                    String value = b.getString("messageNot");
                    String valueProf = b.getString("profNot");

                    // The title is built from the "profNot" sender name and the body from
                    // "messageNot"; Ok only logs, while Block opens the same confirmation used for
                    // the "2" case.
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(String.format(getString(R.string.login_labels_5), valueProf))
                            .setMessage(value)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("TAG", "Não fazer nada");

                                }

                            })
                            .setNegativeButton(R.string.block, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    createDialogBlockNotifications(getString(R.string.login_labels_3), getString(R.string.login_labels_4));

                                }

                            })
                            .show();
                }

            } else {
                // No recognised key was found: the form is prefilled from the last successful
                // login, and the password is filled in only when auto-login is enabled and a
                // password was saved.
                if (prefs.getString("nome", "").length() != 0) {

                    editTextUsername.setText(prefs.getString("username", ""));

                    if (preferencesHelper.getBoolAutomaticLogin() && prefs.getString("password", "").length() > 0) {
                        editTextPassword.setText(prefs.getString("password", ""));
                    }
                }

                // Forced to false here regardless of the stack check made earlier.
                mainActivityExists = false;

                // caso o utilizador tenha clicado na notificação de mensagem


                String value = b.getString("Title");
                String valueProf = b.getString("From");
                String valueMensagem = b.getString("Mensagem");

                // When the message extras Title, From and Mensagem are all present, the message is
                // shown and onCreate returns early, skipping the automatic login below.
                if (value != null && valueProf != null && valueMensagem != null) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(String.format(getString(R.string.login_labels_6), valueProf))
                            .setMessage(value + "\n\n" + valueMensagem)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            })

                            .show();

                    return;
                }
            }


        }

        // Automatic login needs a saved "nome" (written only after a successful login), the
        // auto-login preference, a non-empty saved password and valor still 0.
        if (prefs.getString("nome", "").length() != 0) {

            editTextUsername.setText(prefs.getString("username", ""));

            if (preferencesHelper.getBoolAutomaticLogin() && prefs.getString("password", "").length() > 0) {

                editTextPassword.setText(prefs.getString("password", ""));

                if (valor == 0) {
                    buttonLogin.setEnabled(false);
                    errorMsg = null;
                    errorTitle = null;
                    try {
                        // Hides the form while the stored credentials are submitted; any exception
                        // from missing views is ignored.
                        relativeHide.setVisibility(View.GONE);
                        linearHide.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                    try {
                        // loginUser reads the text fields, so it sends the credentials just filled
                        // in from preferences.
                        loginUser();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        // Only a request to the runtime; collection is not guaranteed to happen at this point.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * getRunningTasks(1) looks only at the top task, and newer platform versions limit it to the
     * caller's own tasks. The result is true when that task's base component name contains
     * "navigationdrawer.MainActivity". Any Throwable is logged and treated as false.
     */
    public Boolean checkIfExistMainActivityOnStack() {
        try {
            Context context = getApplicationContext();
            ActivityManager activitymanager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> alltasks = activitymanager
                    .getRunningTasks(1);

            for (ActivityManager.RunningTaskInfo aTask : alltasks) {

                Log.i("login activity =", "===============================");
                // Alias for ComponentName
                Log.i("login activity =", "aTask.baseActivity: " + aTask.baseActivity.flattenToShortString());
                Log.i("login activity =", "aTask.baseActivity: " + aTask.baseActivity.getClassName());
                Log.i("login activity =", "aTask.topActivity: " + aTask.topActivity.flattenToShortString());
                Log.i("login activity =", "aTask.topActivity: " + aTask.topActivity.getClassName());
                Log.i("login activity =", "===============================");

                if (aTask.baseActivity.flattenToShortString().contains("navigationdrawer.MainActivity")) {
                    // dont show dialog
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.i("MAINACTIVITY", "Throwable caught: "
                    + t.getMessage(), t);
        }
        return false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * getCurrentFocus() can be null when no view has focus; the resulting exception is caught and
     * printed.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler bound from the layout. It checks the username first and then the password, and
     * shows a toast for the first empty field. Otherwise it disables the button to block repeat
     * submissions until loginUser's callback turns it back on.
     */
    public void connectToServer_DataBase(View v) throws UnsupportedEncodingException, JSONException {
        hideKeyboard();
        if (editTextUsername.length() == 0) {
            Toast.makeText(this, R.string.login_labels_7,
                    Toast.LENGTH_SHORT).show();
        } else if (editTextPassword.length() == 0) {
            Toast.makeText(this, R.string.login_labels_8,
                    Toast.LENGTH_SHORT).show();
        } else {
            buttonLogin.setEnabled(false);
            errorMsg = null;
            errorTitle = null;
            progressBar.setVisibility(View.VISIBLE);
            loginUser();
        }
    }

    public void changeToForgotPasswordActivity() {
        Intent registScreen = new Intent(getApplicationContext(),
                VirtualGymForgotPasswordActivity.class);
        startActivity(registScreen);
    }

    /**
     * Posts the numSocio field with notificacaoDiaTreino 0 to the training-day notification
     * method. It runs from the "Sim" button of createDialogBlockNotifications.
     */
    private void NotificacaoDiaTreino() throws JSONException {

        // Modal progress dialog; both callbacks dismiss it before reporting the result.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.login_labels_9));


        JSONObject jsonParams = new JSONObject();
        jsonParams.put("numSocio", numSocio);
        jsonParams.put("notificacaoDiaTreino", 0);

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");


        RestClient.currentToken = "";
        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=notificationsOfTrainingDay", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(stringResponse);
                    String jsonData = jsonResponse.getString("successNotificationsOfTrainingDay");
                    // A response of "1" saves "0" locally and shows a success toast, and "0" shows
                    // a failure toast; any other number does nothing visible.
                    if (Integer.parseInt(jsonData) == 1) {
                        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                        prefs.edit().putString("notificacaoDiaTreino", String.valueOf(0)).commit();
                        Toast.makeText(getBaseContext(), R.string.login_labels_10, Toast.LENGTH_LONG).show();
                    } else if (Integer.parseInt(jsonData) == 0) {
                        Toast.makeText(getBaseContext(), R.string.login_labels_11, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(getBaseContext(), R.string.login_labels_12, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Sends the form's username and password plus device token and fixed typeOS/newVersion values.
     * Parsing order matters: "successLoginUserClient" is checked first, then optional and required
     * blocks; any missing required key aborts with the generic error alert before the staged
     * preferences are committed.
     */
    public void loginUser() throws JSONException {
        // The static request counter in AccessTokenUtilities is reset to 0 before each login.
        AccessTokenUtilities.maxRequest = 0;
        // create JSONObject
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("username", editTextUsername.getText().toString());
        jsonParams.put("password", editTextPassword.getText().toString());
        jsonParams.put("typeOS", 6);
        jsonParams.put("deviceID", regid);
        jsonParams.put("newVersion", 1);

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");


        RestClient.currentToken = "";
        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=loginUserClient", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The progress bar and button are restored before parsing, so every outcome,
                // including the error returns below, leaves the form usable.
                progressBar.setVisibility(View.GONE);
                buttonLogin.setEnabled(true);

                JSONObject json;
                String lastTrainingPlan = "";
                String lastTrainingPlanDate = "";

                // Two write paths exist: values put on editorPrefs are staged until the commit
                // near the end, while each prefs.edit() call below is written at once. An early
                // return therefore keeps the immediate writes but drops the staged ones.
                SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorPrefs = prefs.edit();

                try {
                    json = new JSONObject(stringResponse);
                    // A value of 0 means the login was rejected: an alert is shown and nothing is
                    // staged or committed.
                    if (Integer.parseInt(json.getString("successLoginUserClient")) == 0) {
                        showAlertDialogMessage(getString(R.string.login_labels_13), getString(R.string.login_labels_14));
                        return;
                    }

                    if (json.has("emojiIndisponivel")) {
                        LayoutUtilities.emojiIndisponivel = json.getInt("emojiIndisponivel");
                    }


                    if (json.has("versaoMinima")) {
                        try {
                            // A non-numeric "versaoMinima" is ignored and leaves minVersion
                            // unchanged; version is read only when the minimum parsed.
                            minVersion = Integer.parseInt(json.getString("versaoMinima"));
                            try {
                                PackageInfo pInfo =
                                        getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                                version = pInfo.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (NumberFormatException e) {
                        }

                    }

                    // When the key is absent the array stays empty, so menuToShow is cleared and
                    // nothing is added to it.
                    JSONArray getMobileMenuTitles = new JSONArray();
                    if (json.has("getMobileMenuTitles")) {
                        getMobileMenuTitles = json.getJSONArray("getMobileMenuTitles");
                    }
                    MenuTitles.menuToShow.clear();
                    for (int i = 0; i < getMobileMenuTitles.length(); i++) {
                        JSONObject row = getMobileMenuTitles.getJSONObject(i);
                        // Each row must contain every key read here; a missing key throws and
                        // leads to the generic login error.
                        MenuTitles.updateTitle(row.getString("tagAndroid"), row.getString("descricao"), row.getString("webViewLink"), row.getString("iconName"));
                        if (row.getInt("active") == 1) {
                            MenuTitles.menuToShow.add(row.getString("descricao"));
                        }

                        if (row.getInt("showNPSInquiry") == 1) {
                            MenuTitles.menuThatShowNps.add(row.getString("descricao"));
                        }
                    }

                    // The NPS questionnaire ids are replaced, or removed when absent, so ids from
                    // an earlier login are not kept.
                    if (json.has("questionariosNPS")) {
                        JSONObject questionariosNPS = json.getJSONObject("questionariosNPS");
                        prefs.edit().putInt("idQuestionariosNPS", questionariosNPS.getInt("idQuestionarios")).apply();
                        prefs.edit().putInt("idTipoQuestionarioNPS", questionariosNPS.getInt("idTipoQuestionario")).apply();
                    } else {
                        prefs.edit().remove("idQuestionariosNPS").apply();
                        prefs.edit().remove("idTipoQuestionarioNPS").apply();
                    }

                    // Defaults to 0 when the server omits the flag.
                    if (json.has("openNPSOnLogin")) {
                        prefs.edit().putInt("openNPSOnLogin", json.getInt("openNPSOnLogin")).apply();
                    } else {
                        prefs.edit().putInt("openNPSOnLogin", 0).apply();
                    }


                    // Staged only; the token reaches storage at the final commit, or earlier
                    // through the apply() on editorPrefs below.
                    editorPrefs.putString(
                            "accessToken", json.getString("token"));

                    // "getSupplementationType" is required. The comparison is on the string "3",
                    // so a value of 3 turns newSupplementation on and anything else turns it off.
                    if ((new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("fk_idModoComissionamentoSuplementacao")).equals("3")) {
                        ConstantsNew.newSupplementation = true;
                    } else {
                        ConstantsNew.newSupplementation = false;
                    }


                    ConstantsNew.identificadorProzizNovo = (new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("identificadorProzisNovo"));
                    ConstantsNew.serchPattern = (new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("searchPattern"));


                    // Required array; only entries whose "active" equals the string "1" contribute
                    // their "idModulos".
                    JSONArray json_EmployeeData_modulos = new JSONObject(stringResponse).getJSONArray("getModulesOfGym");
                    for (int i = 0; i < json_EmployeeData_modulos.length(); i++) {
                        JSONObject employeeDataModulo = json_EmployeeData_modulos.getJSONObject(i);
                        if (employeeDataModulo.getString("active").equals("1")) {
                            arrayModulos.add(employeeDataModulo.getString("idModulos"));
                        }

                    }
                    Gson gson = new Gson();
                    String jsonText = gson.toJson(arrayModulos);
                    prefs.edit().putString("arrayModulos", jsonText).commit();

                    // When the array has several rows each one overwrites the same fields, so the
                    // values of the last row are the ones saved.
                    JSONArray json_UserData = new JSONObject(stringResponse).getJSONArray("loginUserClient");

                    for (int i = 0; i < json_UserData.length(); i++) {
                        JSONObject userData = json_UserData.getJSONObject(i);

                        // These four plan fields are optional and keep their previous value when
                        // absent; the fields read after them are required.
                        if (userData.has("nomePlano")) {
                            nomePlano = userData.getString("nomePlano");
                        }

                        if (userData.has("dataFinalizacaoPlano")) {
                            dataFinalizacaoPlano = userData.getString("dataFinalizacaoPlano");
                        }


                        if (userData.has("tipoPlanoTreino")) {
                            tipoPlanoTreino = userData.getString("tipoPlanoTreino");
                        }

                        if (userData.has("esquema")) {
                            esquema = userData.getString("esquema");
                        }

                        notificacaoDiaTreino = userData.getString("notificacaoDiaTreino");
                        numSocio = userData.getString("numSocio");
                        nome = userData.getString("nome");
                        email = userData.getString("email");
                        codigo = userData.getString("codigo");
                        codigoPostalZip1 = userData.getString("codigoPostalZip1");
                        codigoPostalZip2 = userData.getString("codigoPostalZip2");
                        morada = userData.getString("morada");
                        cidade = userData.getString("cidade");
                        numeroTelemovel = userData.getString("numeroTelemovel");
                        dataNascimentoCompleta = userData.getString("dataDeNascimentoCompleta");
                        sexo = userData.getString("sexo");
                        idade = userData.getString("idade");
                        dataDeNascimento = userData.getString("dataDeNascimento");
                        // The response keys are the literal aggregate expressions shown,
                        // parentheses included.
                        id_planoTreino = userData.getString("MAX(id_planoTreino)");
                        numEsquema = userData.getString("MAX(numEsquema)");
                        numeroDeNotificacoes = userData.getString("numberUnreadNotifications");
                        numeroDeQuetionarios = userData.getString("numUnreadedInquiries");
                        gcmServico = userData.getString("gcm_reg_id");
                        lastTrainingPlan = userData.getString("nomePlano");
                        lastTrainingPlanDate = userData.getString("dataFinalizacaoPlano");
                        gestorCliente = userData.getString("gestorCliente");
                        editorPrefs.putString("numGestorCliente", userData.getString("numGestorCliente"));
                        typeOfNutritionPlan = userData.getString("typeOfNutritionPlan");
                        editorPrefs.putString("shareLink", userData.getString("linkPartilha"));
                        editorPrefs.putString("shareLinkMsg", userData.getString("linkPartilhaMensagem"));
                        editorPrefs.putInt("fk_idStatusClientes", userData.getInt("fk_idStatusClientes"));

                        // If the saved registration id differs from the server's "gcm_reg_id", it
                        // is removed. Calling apply() on editorPrefs here also writes everything
                        // staged on it so far, including the token.
                        if (!prefs.getString("registration_id", "").equals(userData.getString("gcm_reg_id"))) {
                            editorPrefs.remove("registration_id").apply();
                        }


                        // The server sends the text "null" when there is no plan; turning it into
                        // a real null makes the block below remove the stored plan keys.
                        if (id_planoTreino.equalsIgnoreCase("null")) {
                            id_planoTreino = null;
                            numEsquema = null;
                        }


                        // adicionar campo isPT
                        prefs.edit().putInt("isPT", userData.getInt("isPT")).apply();

                    }
                } catch (JSONException e) {
                    // Any JSON error shows the generic login failure and returns before the staged
                    // preferences are committed and before startApp.
                    e.printStackTrace();

                    errorTitle = getString(R.string.login_labels_13);
                    errorMsg = getString(R.string.login_labels_14);
                    showAlertDialogMessage(errorTitle, errorMsg);
                    return;
                }

                Log.i("", prefs.getString("numSocio", ""));
                Log.i("", numSocio);

                // When a different member signs in, the registration id and last-plan entries of
                // the previous member are removed.
                if (!prefs.getString("numSocio", "").equalsIgnoreCase(numSocio)) {
                    prefs.edit().remove("registration_id").commit();
                    prefs.edit().remove("LastTrainingPlan").commit();
                    prefs.edit().remove("LastTrainingPlanDate").commit();

                }
                // Saved credentials are what onCreate reads back for prefilling and the automatic
                // login.
                editorPrefs.putString("username", editTextUsername.getText().toString());
                editorPrefs.putString("password", editTextPassword.getText().toString());
                editorPrefs.putString("numSocio", numSocio);
                editorPrefs.putString("email", email);
                editorPrefs.putString("nome", nome);
                editorPrefs.putString("codigo", codigo);
                editorPrefs.putString("sexo", sexo);
                editorPrefs.putString("notificacaoDiaTreino", notificacaoDiaTreino);
                editorPrefs.putString("idade", idade);
                editorPrefs.putString("dataDeNascimento", dataDeNascimento);
                editorPrefs.putString("codigoPostalZip1", codigoPostalZip1);
                editorPrefs.putString("codigoPostalZip2", codigoPostalZip2);
                editorPrefs.putString("morada", morada);
                editorPrefs.putString("cidade", cidade);
                editorPrefs.putString("numeroTelemovel", numeroTelemovel);
                editorPrefs.putString("dataNascimentoCompleta", dataNascimentoCompleta);
                editorPrefs.putString("typeOfNutritionPlan", typeOfNutritionPlan);

                // With no plan, every plan-related key is removed. Each commit() on editorPrefs
                // also writes all values staged so far.
                if (numEsquema == null || id_planoTreino == null) {
                    //remove planos
                    editorPrefs.remove("numEsquema").commit();
                    editorPrefs.remove("id_planoTreino").commit();
                    editorPrefs.remove("LastTrainingPlanDate").commit();
                    editorPrefs.remove("LastTrainingPlan").commit();
                    editorPrefs.remove("LastTrainingPlanDateMenu").commit();
                    editorPrefs.remove("LastTrainingPlanMenu").commit();


                } else {
                    editorPrefs.putString("id_planoTreino", id_planoTreino);
                    editorPrefs.putString("numEsquema", numEsquema);
                }
                editorPrefs.putString("gestorClienteMenu", gestorCliente);
                editorPrefs.putString("numNotificacoes", numeroDeNotificacoes);
                editorPrefs.putString("numInquiries", numeroDeQuetionarios);


                // The end date is converted from slash-separated day/month/year to the same order
                // with dashes. If parsing fails, the error is logged and none of the four
                // LastTrainingPlan keys are stored.
                if (lastTrainingPlan.length() > 0 && lastTrainingPlan != null && !lastTrainingPlan.equals("null")) {
                    try {

                        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
                        Date dateObj = curFormater.parse(lastTrainingPlanDate);
                        SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy");

                        lastTrainingPlanDate = postFormater.format(dateObj);

                        editorPrefs.putString("LastTrainingPlanDate", lastTrainingPlanDate);
                        editorPrefs.putString("LastTrainingPlan", lastTrainingPlan);
                        editorPrefs.putString("LastTrainingPlanDateMenu", lastTrainingPlanDate);
                        editorPrefs.putString("LastTrainingPlanMenu", lastTrainingPlan);
                    } catch (Exception e) {
                        Log.i("Exception : ", e.getMessage());
                    }
                }

                // Writes all values still staged on editorPrefs in one synchronous commit.
                editorPrefs.commit();

                // Shows the update prompt instead of opening the app when the installed
                // versionCode is below the server minimum.
                if (version < minVersion) {
                    new UpdateUtilities(VirtualGymLoginActivity.this).showUpdateMessage();
                } else {
                    startApp();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                buttonLogin.setEnabled(true);
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });


    }

    /**
     * Builds the intent for the drawer MainActivity, adding each captured notification extra only
     * when it is not null, then finishes this screen.
     */
    public void startApp() {

        Intent mainScreen = new Intent(getApplicationContext(),
                MainActivity.class);

        // Overwritten by the setFlags call below, which replaces every earlier flag.
        mainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (messageToRead != null) {
            mainScreen.putExtra("messageToRead", messageToRead);
        }

        if (messageToReadAppointments != null) {
            mainScreen.putExtra("messageToReadAppointments",
                    messageToReadAppointments);
        }

        if (idResgatePremiosSocio != null) {
            mainScreen.putExtra("idResgatePremiosSocio", idResgatePremiosSocio);

            if (fk_idTipoLevantamento != null) {
                mainScreen.putExtra("fk_idTipoLevantamento", fk_idTipoLevantamento);
            }

        }
        if (idConteudosMedia != null) {
            mainScreen.putExtra("idConteudosMedia", idConteudosMedia);
        }
        // Group-activity extras are forwarded only as a complete set of three.
        if (fk_idFuncionariosAtividadesGrupo != null && data_atividade != null && Message != null) {
            mainScreen.putExtra("fk_idFuncionariosAtividadesGrupo", fk_idFuncionariosAtividadesGrupo);
            mainScreen.putExtra("data_atividade", data_atividade);
            mainScreen.putExtra("Message", Message);
        }
        if (fk_idQuestionarios != null) {
            mainScreen.putExtra("fk_idQuestionarios", fk_idQuestionarios);
        }

        if (mainActivityExists) {
            mainScreen.putExtra("baseActivity", "mainActivityExist");
        }

        // The final flags are CLEAR_TASK, CLEAR_TOP and NEW_TASK, so MainActivity starts as the
        // root of a fresh task and the back button cannot return to this login screen.
        mainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainScreen.putExtra("nomePlano", nomePlano);
        mainScreen.putExtra("dataFinalizacaoPlano", dataFinalizacaoPlano);
        mainScreen.putExtra("tipoPlanoTreino", tipoPlanoTreino);
        mainScreen.putExtra("esquema", esquema);

        startActivity(mainScreen);
        finish();

        // Runs after finish(); the alert is built on this activity while it is finishing, and
        // showAlertDialogMessage swallows any failure from show().
        if (errorMsg != null) {
            showAlertDialogMessage(errorTitle, errorMsg);
        }


    }

    /**
     * The up arrow closes this screen, and the event is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null or empty input returns false; anything else must fully match the platform's email
     * pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Makes the form visible again, undoing the hiding done for the automatic login, then shows an
     * alert with a no-op Ok button. Exceptions from show(), such as those raised when the activity
     * is no longer running, are ignored.
     */
    private void showAlertDialogMessage(String title, String message) {

        relativeHide.setVisibility(View.VISIBLE);
        linearHide.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Registering the receiver here and unregistering it in onPause limits connectivity handling
     * to the time the screen is visible; registration errors are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        try {
            registerReceiver(mConnectionDetector, mIntentFilter);
        } catch (Exception e) {
        }

    }

    /**
     * Confirmation dialog: "Sim" posts the opt-out through NotificacaoDiaTreino, while "Não" only
     * logs.
     */
    public void createDialogBlockNotifications(String title, String msg) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            NotificacaoDiaTreino();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("TAG", "Não fazer nada");
                    }

                })
                .show();
    }

    /**
     * Only replaces the intent returned by getIntent(); the extras parsing in onCreate is not run
     * again for it.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        this.setIntent(newIntent);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister the BroadcastReceiver
        try {
            // Unregistering a receiver that is not registered throws, and that exception is
            // swallowed here.
            unregisterReceiver(mConnectionDetector);
        } catch (Exception e) {
        }
    }

    /**
     * Reads EXTRA_NO_CONNECTIVITY from the connectivity broadcast: when true it shows an error
     * alert and disables login, otherwise it enables the login button.
     */
    protected class ConnectionDetector extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (noConnectivity) {
                showAlertDialogMessage("Erro",
                        "Lamentamos mas o seu smartphone não possui ligação à internet.");
                buttonLogin.setEnabled(false);
            } else {
                buttonLogin.setEnabled(true);
            }

        }

    }

    /**
     * Opens the fixed portal page with a generic view intent.
     */
    public void logoVirtualGymPressed(View v) {
        Intent intentOVG = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fitness-portal.example/"));
        startActivity(intentOVG);
    }

    /**
     * When the package checked by isAppFacebookInstalled is present, its page scheme from
     * getFacebookPageURL is opened; otherwise, or on any exception, a plain view intent is started
     * instead.
     */
    public void logoFacebookPressed(View v) {
        try {
            //Checks if FB is even installed.
            if (isAppFacebookInstalled()) {
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = getFacebookPageURL(VirtualGymLoginActivity.this);
                facebookIntent.setData(Uri.parse(facebookUrl));
                startActivity(facebookIntent);
            } else //Else open web page
            {
                Intent intentFb = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                startActivity(intentFb);
            }
        } catch (Exception e)//Open default browser instead
        {
            Intent intentFb = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
            startActivity(intentFb);
        }
    }

    /**
     * Returns a fixed scheme string; the assignment inside the try cannot throw.
     */
    public String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = null;
        try {
            FACEBOOK_URL = "fb://page/";
        } catch (Exception e) {
        }
        return FACEBOOK_URL;
    }

    //Checks if FB Installed
    public boolean isAppFacebookInstalled() {
        try {
            ApplicationInfo info = getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When the app is installed, the intent is tied to its package so the link opens there;
     * otherwise any handler for the view intent can take it.
     */
    public void logoInstagramPressed(View v) {
        Intent intent;
        try {

            if (isAppInstagramInstalled()) {
                Uri uri = Uri.parse(getInstagramURL());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.instagram.android");
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getInstagramURL()));
                startActivity(intent);
            }
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getInstagramURL()));
            startActivity(intent);
        }
    }

    public String getInstagramURL() {
        String URL = "";
        if (URL.startsWith("https://www.instagram.com/explore")) {

        } else {
            try {
                URL = "".replace("https://www.instagram.com/", "https://www.instagram.com/_u/");

            } catch (Exception e) {
            }
        }
        return URL;
    }


    /**
     * Same package-lookup check as isAppFacebookInstalled, for the other package name.
     */
    public boolean isAppInstagramInstalled() {
        try {
            ApplicationInfo info = getApplicationContext().getPackageManager().getApplicationInfo("com.instagram.android", 0);
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Unlike showAlertDialogMessage, this variant leaves the hidden form as it is and does not
     * catch failures from show(); it is used for the forgot-password alerts.
     */
    private void showAlertDialogMessage2(String title, String message) {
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

}
