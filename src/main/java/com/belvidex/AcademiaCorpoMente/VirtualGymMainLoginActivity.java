/*
 * Runs the app's entry screen, which decides between signing in automatically and letting the user
 * choose to log in or register. onCreate loads localized week-day and menu titles into static
 * holders, caps the font scale and forces portrait on smaller screens. It then reads any
 * notification extras, keeping deep-link ids in fields or showing dialogs right away. When saved
 * credentials and the auto-login flag are present, loginUser posts them to the server. The async
 * callback fills static menu and supplementation settings and the "com.virtualgym" preferences,
 * then either shows an update prompt or calls startApp, which passes the kept ids to MainActivity
 * and finishes. A connectivity receiver, active between onResume and onPause, enables or disables
 * the login button.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State flows through instance fields. onCreate fills the deep-link fields from the launch extras,
 * the login callback fills the profile and plan fields, and startApp later reads both sets, so
 * startApp is only meaningful after a successful login.
 */
public class VirtualGymMainLoginActivity extends AppCompatActivity {
    private Button buttonLogin;
    private Button buttonRegist;
    private String errorTitle;
    private String errorMsg;
    /**
     * Firebase instance token read in onCreate and sent as deviceID in the login body; it may be
     * null when the token is not available yet, and is then sent as is.
     */
    String regid;
    /**
     * Profile values copied from each loginUserClient row and then written to the preferences;
     * with several rows the last row's values are the ones stored.
     */
    private String nome, email, sexo, idade, dataDeNascimento, codigo, codigoPostalZip1, codigoPostalZip2, morada, cidade, numeroTelemovel, dataNascimentoCompleta, numSocio, notificacaoDiaTreino, numEsquema, id_planoTreino, planoTreino, numeroDeNotificacoes, numeroDeQuetionarios;
    private String gcmServico;
    /**
     * True when the current task's base activity is MainActivity; startApp forwards it as the
     * "baseActivity" extra.
     */
    private boolean mainActivityExists;
    private String typeOfNutritionPlan;
    private ProgressDialog progressDialog;
    /**
     * Plan fields are set only when the server row has the key, otherwise they keep their previous
     * value (null on a fresh activity), and startApp passes them as extras either way.
     */
    private String esquema, nomePlano, dataFinalizacaoPlano, tipoPlanoTreino, messageToReadTitle, gestorCliente;
    /**
     * Deep-link values taken from notification extras in onCreate; the else-if chain fills one
     * group per launch, and startApp forwards each non-null group to MainActivity.
     */
    String messageToRead, messageToReadAppointments, idResgatePremiosSocio, idConteudosMedia, fk_idFuncionariosAtividadesGrupo, data_atividade, Message, fk_idQuestionarios, fk_idTipoLevantamento;
    private ProgressBar progressBarLogin;
    /**
     * Ids of gym modules whose "active" flag is "1"; it is appended to on each successful login
     * and saved to preferences as a Gson JSON array under "arrayModulos".
     */
    private ArrayList<String> arrayModulos;
    private final String PROPERTY_REG_ID = "registration_id";
    String SENDER_ID = "YOUR_SENDER_ID";


    //Conexão com a Internet
    protected final IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    protected final ConnectionDetector mConnectionDetector = new ConnectionDetector();

    /**
     * Both stay 0 unless the server sends a numeric versaoMinima, so by default 0 < 0 is false and
     * the app starts; with versaoMinima "12" and a versionCode of 10 the update message is shown
     * instead.
     */
    private int version = 0, minVersion = 0;

    /**
     * Cleared to null in both handled notification branches of onCreate and not assigned elsewhere
     * in this class.
     */
    public String messageToReadType0;


    /**
     * Clamps any font scale above 1.0 down to 1.0, so enlarged system text does not grow the app's
     * text; scales at or below 1.0 pass through untouched.
     */
    public void adjustFontScale(Configuration configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = (float) 1.0;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Refreshes the metrics from the real display before scaledDensity is derived from
            // them.
            wm.getDefaultDisplay().getMetrics(metrics);
            // Scaled density becomes fontScale times density, so sp matches dp: with density 2.0
            // and a system scale of 1.3, scaledDensity drops from 2.6 to 2.0.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Applies the capped configuration to the base context's resources, so resource
            // lookups made after this call use it.
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Order matters here: Firebase must be initialized before the token is read, and the extras
     * are parsed before auto-login so that startApp can forward them once the login completes.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_login);

        // Initialize the SDK before executing any other operations,
        FirebaseApp.initializeApp(this);

        //Get registration id
        regid = FirebaseInstanceId.getInstance().getToken();
        Log.d("regid", "regid -> " + regid);


        // Fills the static week-day and menu-title holders before any screen reads them; the login
        // response later overwrites menu titles with server values.
        getMenuTitles(getApplicationContext());

        adjustFontScale(getResources().getConfiguration());

        // Set screen orientation based on screen size
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Apply portrait orientation
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // onResume reads this flag to reapply the portrait lock every time the screen comes
            // back.
            ConstantsNew.tablet = false;
        }

        // Every preference read and write in this class uses this same private file.
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);

        // Reads the "always finish activities" developer setting, defaulting to 0; a value of 1
        // destroys activities when they leave the screen, so the user is warned.
        Integer setting = android.provider.Settings.System.getInt(this.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        if (setting == 1) {
            showAlertDialogMessage(getString(R.string.warning),
                    String.format(getString(R.string.login_labels_15)));
        }

        arrayModulos = new ArrayList<>();

        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonRegist = (Button) findViewById(R.id.buttonRegist);
        buttonRegist.setVisibility(View.VISIBLE);
        buttonLogin.setVisibility(View.VISIBLE);

        progressBarLogin = (ProgressBar) findViewById(R.id.progressBarLogin);

        // check MainActivity already exists in the tasks of the app
        if (checkIfExistMainActivityOnStack()) {
            mainActivityExists = true;
        }


        //messages from Notification
        Bundle b = getIntent().getExtras();
        // Extras are present only when the screen was opened from a notification or from the
        // logout flow.
        if (b != null) {

            // The logout message is checked separately from the chain below and is shown only when
            // it is non-empty.
            if (b.containsKey("logoutMessage")) {
                String message = b.getString("logoutMessage");
                if (message != null && !message.equals("")) {
                    showAlertDialogMessage("",
                            b.getString("logoutMessage"));
                }
            }

            // First matching key wins: if the extras held both messageToRead and idConteudosMedia,
            // only messageToRead would be kept.
            if (b.containsKey("messageToRead")) {
                messageToRead = b.getString("messageToRead");
            } else if (b.containsKey("idResgatePremiosSocio")) {
                idResgatePremiosSocio = b.getString("idResgatePremiosSocio");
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

                // Saves data_tarefa under a key suffixed with the appointment id, so id "42" is
                // stored as "messageToReadAppointments_42".
                SharedPreferences.Editor editorPrefs = prefs.edit();
                editorPrefs.putString(
                        "messageToReadAppointments_" + messageToReadAppointments,
                        b.getString("data_tarefa"))
                        .apply();
            } else if (b.containsKey("messageToReadType0")) {

                getBaseContext();

                String ns = Context.NOTIFICATION_SERVICE;
                // Cancels every notification this app has posted before deciding which dialog to
                // show.
                NotificationManager nMgr = (NotificationManager) getBaseContext().getSystemService(ns);
                nMgr.cancelAll();

                // Value "2" offers to block training-day notifications, value "1" shows a
                // professor's message, and any other value only clears the notifications.
                if (b.get("messageToReadType0").equals("2")) // Block notification
                {
                    // Removing the extra from the activity's intent stops a recreated activity,
                    // which reads the same intent again, from repeating the dialog.
                    getIntent().removeExtra("messageToReadType0");
                    messageToReadType0 = null;
                    createDialogBlockNotifications(getString(R.string.login_labels_3), getString(R.string.login_labels_4));

                } else if (b.get("messageToReadType0").equals("1")) // show Message from professor
                {
                    getIntent().removeExtra("messageToReadType0");
                    messageToReadType0 = null;
                    String value = b.getString("messageNot");
                    String valueProf = b.getString("profNot");

                    // The title is the formatted label with the professor's name; "Ok" just closes
                    // the dialog, and the negative button chains into the block-notifications
                    // dialog.
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(String.format(getString(R.string.login_labels_5), valueProf))
                            .setMessage(value)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                    Log.i("TAG", "Não fazer nada");


                                }
                            })
                            .setNegativeButton(R.string.block, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    //Open dialog dom notification block
                                    createDialogBlockNotifications(getString(R.string.login_labels_3), getString(R.string.login_labels_4));

                                }
                            }).show();

                }

            } else {
                // Fallback for generic notifications; a dialog appears only when Title, From and
                // Mensagem are all present.
                messageToReadTitle = null;

                String value = b.getString("Title");
                String valueProf = b.getString("From");
                String valueMensagem = b.getString("Mensagem");

                if (value != null && valueProf != null && valueMensagem != null) {

                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Notificação do " + valueProf)
                            .setMessage(value + "\n\n" + valueMensagem)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Dropping "Title" and recreating means the next onCreate finds
                                // value null, skips this dialog and carries on to auto-login and
                                // the button listeners.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    getIntent().removeExtra("Title");
                                    recreate();
                                }
                            })
                            .show();

                    // Leaves onCreate before auto-login and before the buttons get click
                    // listeners; both are set up only after the OK handler recreates the activity.
                    return;
                }

            }
        }

        //VERIFICAR DEFINICOES
        PreferencesHelper preferencesHelper = new PreferencesHelper(this);

        //LOGIN AUTOMÁTICO
        if (prefs.getString("nome", "").length() != 0 && preferencesHelper.getBoolAutomaticLogin() && prefs.getString("password", "").length() > 0) {
            // Keeps the login button from being used while the request runs; both login callbacks
            // re-enable it.
            buttonLogin.setEnabled(false);

            errorMsg = null;
            errorTitle = null;

            // Hides the buttons behind the progress bar; the login callbacks restore them.
            try {
                progressBarLogin.setVisibility(View.VISIBLE);
                buttonRegist.setVisibility(View.INVISIBLE);
                buttonLogin.setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {
            }

            try {
                // The request is asynchronous, so onCreate goes on to attach the listeners while
                // it is in flight.
                loginUser();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Listening to login button
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            // Manual login opens a separate screen without finishing this one.
            public void onClick(View view) {
                Intent loginScreen = new Intent(
                        getApplicationContext(),
                        VirtualGymLoginActivity.class);
                startActivity(loginScreen);
            }
        });

        // Listening to Register new account link
        buttonRegist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent registScreen = new Intent(getApplicationContext(), VirtualGymRegistActivity.class);
                startActivity(registScreen);
            }
        });

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Rebuilds the week-day list and name-to-id map from R.array.days_list, using ids starting at
     * -1: the first entry maps to -1, the second to 0, and so on. It then copies menu labels into
     * MenuTitles.
     */
    public static void getMenuTitles(Context context) {

        String[] myResArray = context.getResources().getStringArray(R.array.days_list);

        // New collections are created on each call, so calling this again replaces the earlier
        // values rather than appending to them.
        ConstantsNew.WEEK_DAYS = new ArrayList<String>();
        ConstantsNew.WEEK_DAYS_ID = new HashMap<String, Integer>();

        int i = -1;
        for (String s : myResArray) {
            ConstantsNew.WEEK_DAYS.add(s);
            ConstantsNew.WEEK_DAYS_ID.put(s, i);
            i++;
        }

        // Default labels from resources; the last three are fixed Portuguese strings, and
        // MenuTitles.updateTitle may overwrite titles with server values during login.
        MenuTitles.title_gamification = context.getString(R.string.title_gamification);
        MenuTitles.title_Plano_Treino = context.getString(R.string.title_Plano_Treino);
        MenuTitles.title_marcacoes = context.getString(R.string.title_marcacoes);
        MenuTitles.title_Metas = context.getString(R.string.title_Metas);
        MenuTitles.title_Notifications = context.getString(R.string.title_Notifications);
        MenuTitles.title_Avaliacao_Fisica = context.getString(R.string.title_Avaliacao_Fisica);
        MenuTitles.title_Mapa_de_Aulas = context.getString(R.string.title_Mapa_de_Aulas);
        MenuTitles.title_Mapa_de_Aulas_fav = context.getString(R.string.title_Mapa_de_Aulas_fav);
        MenuTitles.title_Lista_Suplementacao = context.getString(R.string.title_Lista_Suplementacao);
        MenuTitles.title_Plano_Alimentar = context.getString(R.string.title_Plano_Alimentar);
        MenuTitles.title_Lista_Compras = context.getString(R.string.title_Lista_Compras);
        MenuTitles.title_info_pt = context.getString(R.string.title_info_pt);
        MenuTitles.title_disp_pt = context.getString(R.string.title_disp_pt);
        MenuTitles.title_inquiries = context.getString(R.string.title_inquiries);
        MenuTitles.title_Definições = context.getString(R.string.title_Definições);
        MenuTitles.title_Sair = context.getString(R.string.title_Sair);
        MenuTitles.title_Content = "Conteúdos";
        MenuTitles.title_Content_Fav = "Conteúdos Favoritos";
        MenuTitles.title_ShareApp = "Partilhar Aplicação";
    }

    /**
     * Reapplies the portrait lock for non-tablets, since onCreate only runs once per instance, and
     * starts listening for connectivity changes.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Set screen orientation based on screen size
        if (!ConstantsNew.tablet)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);

        try {
            // Registration errors are ignored; this pairs with the unregister in onPause, which
            // also ignores a receiver that is not registered.
            registerReceiver(mConnectionDetector, mIntentFilter);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onPause() {

        super.onPause();

        try {
            unregisterReceiver(mConnectionDetector);
        } catch (Exception ignored) {
        }

    }

    /**
     * Builds the JSON body from the saved username and password, the fixed typeOS 6 and newVersion
     * 1, and regid as deviceID. It posts the body to loginUserClient, and the anonymous handler
     * does all the work once the response arrives.
     */
    public void loginUser() throws JSONException {

        // Set access token request to 0 again
        AccessTokenUtilities.maxRequest = 0;

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);

        JSONObject jsonParams = new JSONObject();

        jsonParams.put("username", prefs.getString("username", ""));
        jsonParams.put("password", prefs.getString("password", ""));
        jsonParams.put("typeOS", 6);
        jsonParams.put("deviceID", regid);
        jsonParams.put("newVersion", 1);

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

        // The shared token is emptied before sending; the new session token comes back in the
        // response's "token" field.
        RestClient.currentToken = "";

        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=loginUserClient",
                entity, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        // byte to string
                        String stringResponse = "";
                        try {
                            // If decoding fails the string stays empty, the JSONObject constructor
                            // then throws, and the catch shows the generic error dialog.
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        progressBarLogin.setVisibility(View.GONE);
                        buttonRegist.setVisibility(View.VISIBLE);
                        buttonLogin.setVisibility(View.VISIBLE);
                        buttonLogin.setEnabled(true);
                        String lastTrainingPlan = "", lastTrainingPlanDate = "";

                        SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);

                        SharedPreferences.Editor editorPrefs = prefs.edit();

                        try {
                            JSONObject json = new JSONObject(stringResponse);
                            // A value of 0 means the server refused the credentials, so the user
                            // sees the login error dialog and no preferences are changed.
                            if (Integer.parseInt(json.getString("successLoginUserClient")) == 0) {
                                showAlertDialogMessage(getString(R.string.login_labels_13),
                                        getString(R.string.login_labels_14));
                                return;
                            }

                            if (json.has("emojiIndisponivel"))
                                LayoutUtilities.emojiIndisponivel = json.getInt("emojiIndisponivel");

                            // Minimum app version required by the server
                            if (json.has("versaoMinima")) {
                                try {
                                    // A non-numeric versaoMinima is ignored, leaving minVersion
                                    // and version as they were; the installed versionCode is read
                                    // only when parsing succeeds.
                                    minVersion = Integer.parseInt(json.getString("versaoMinima"));

                                    try {
                                        PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                                        version = pInfo.versionCode;

                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } catch (NumberFormatException ignored) {
                                }
                            }

                            // Get title of the menu
                            JSONArray getMobileMenuTitles = new JSONArray();
                            if (json.has("getMobileMenuTitles"))
                                getMobileMenuTitles = json.getJSONArray("getMobileMenuTitles");

                            // Only menuToShow is cleared before filling; rows with active 1 are
                            // added to it, and rows with showNPSInquiry 1 are added to
                            // menuThatShowNps.
                            MenuTitles.menuToShow.clear();
                            for (int i = 0; i < getMobileMenuTitles.length(); i++) {
                                // Each row must contain all the keys read below, or the resulting
                                // JSONException sends the whole login to the error dialog.
                                JSONObject row = getMobileMenuTitles.getJSONObject(i);
                                MenuTitles.updateTitle(
                                        row.getString("tagAndroid"),
                                        row.getString("descricao"),
                                        row.getString("webViewLink"),
                                        row.getString("iconName")
                                );
                                if (row.getInt("active") == 1) {
                                    MenuTitles.menuToShow.add(row.getString("descricao"));
                                }
                                if (row.getInt("showNPSInquiry") == 1) {
                                    MenuTitles.menuThatShowNps.add(row.getString("descricao"));
                                }
                            }

                            //NPS

                            if (json.has("questionariosNPS"))
                            {
                                // The NPS ids are stored when the object is present and removed
                                // otherwise, so ids from an earlier login do not carry over.
                                JSONObject questionariosNPS = json.getJSONObject("questionariosNPS");
                                prefs.edit().putInt("idQuestionariosNPS", questionariosNPS.getInt("idQuestionarios")).apply();
                                prefs.edit().putInt("idTipoQuestionarioNPS", questionariosNPS.getInt("idTipoQuestionario")).apply();
                            }else
                            {
                                prefs.edit().remove("idQuestionariosNPS").apply();
                                prefs.edit().remove("idTipoQuestionarioNPS").apply();
                            }

                            if (json.has("openNPSOnLogin"))
                            {
                                // openNPSOnLogin is always written, with 0 when the server omits
                                // it.
                                prefs.edit().putInt("openNPSOnLogin", json.getInt("openNPSOnLogin")).apply();
                            }else {
                                prefs.edit().putInt("openNPSOnLogin", 0).apply();
                            }


                            // AccessToken for the session
                            editorPrefs.putString("accessToken", json.getString("token"));

                            Log.d("RESTCLIENT", "accessToken received");

                            // JSON SUPLEMENTATION TYPE OF THE GYM
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONObject json_Supplementation = jsonObject.getJSONObject("getSupplementationType");
                            // Commission mode "3" turns on the new supplementation flow; any other
                            // value turns it off.
                            if (json_Supplementation.getString("fk_idModoComissionamentoSuplementacao").equals("3")) {
                                ConstantsNew.newSupplementation = true;
                            } else {
                                ConstantsNew.newSupplementation = false;
                            }
                            ConstantsNew.identificadorProzizNovo = new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("identificadorProzisNovo");
                            ConstantsNew.serchPattern = new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("searchPattern");

                            // JSON - Modulos da GYM
                            JSONArray json_EmployeeData_modulos = new JSONObject(stringResponse).getJSONArray("getModulesOfGym");
                            for (int i = 0; i < json_EmployeeData_modulos.length(); i++) {
                                JSONObject employeeDataModulo = json_EmployeeData_modulos.getJSONObject(i);
                                if (employeeDataModulo.getString("active").equals("1")) {
                                    arrayModulos.add(employeeDataModulo.getString("idModulos"));
                                }
                            }

                            Gson gson = new Gson();
                            // Gson turns the id list into a JSON array string, so it can be kept
                            // in a single preference.
                            String jsonText = gson.toJson(arrayModulos);
                            prefs.edit().putString("arrayModulos", jsonText).apply();

                            // JSON - UserData
                            JSONArray json_UserData = new JSONObject(stringResponse).getJSONArray("loginUserClient");
                            for (int i = 0; i < json_UserData.length(); i++) {

                                JSONObject userData = json_UserData.getJSONObject(i);

                                if (userData.has("nomePlano"))
                                    nomePlano = userData.getString("nomePlano");
                                if (userData.has("dataFinalizacaoPlano"))
                                    dataFinalizacaoPlano = userData.getString("dataFinalizacaoPlano");
                                if (userData.has("tipoPlanoTreino"))
                                    tipoPlanoTreino = userData.getString("tipoPlanoTreino");
                                if (userData.has("esquema"))
                                    esquema = userData.getString("esquema");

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
                                // The keys are the literal aggregate expressions exactly as the
                                // server names them in the row.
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
                                // org.json returns the text "null" for a JSON null, so that value
                                // is mapped to Java null here; this makes the block below remove
                                // the plan keys.
                                if (id_planoTreino.equalsIgnoreCase("null")) {
                                    id_planoTreino = null;
                                    numEsquema = null;
                                }

                                // A stored registration id that differs from the server's is
                                // removed; apply() also flushes everything staged on editorPrefs
                                // up to this point, including the token.
                                if (!prefs.getString("registration_id", "").equals(userData.getString("gcm_reg_id"))) {
                                    editorPrefs.remove("registration_id").apply();

                                }

                                // isPT is written through its own editor, independent of
                                // editorPrefs.
                                prefs.edit().putInt("isPT", userData.getInt("isPT")).apply();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorTitle = getString(R.string.login_labels_13);
                            errorMsg = getString(R.string.login_labels_14);

                            showAlertDialogMessage(errorTitle, errorMsg);
                            return;
                        }

                        Log.i("", prefs.getString("numSocio", ""));
                        Log.i("", numSocio);

                        // Compares against the member number saved by the previous login; when a
                        // different member signs in, their registration id and last-plan keys are
                        // cleared synchronously.
                        if (!prefs.getString("numSocio", "").equalsIgnoreCase(numSocio)) {
                            //SE O NUMERO DE SOCIO FOR DIFERENTE
                            prefs.edit().remove("registration_id").commit();
                            prefs.edit().remove("LastTrainingPlan").commit();
                            prefs.edit().remove("LastTrainingPlanDate").commit();
                        }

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

                        // A missing plan removes every plan key; each commit() also writes
                        // whatever else is staged on editorPrefs at that moment.
                        if (numEsquema == null || id_planoTreino == null) {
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

                        // Only a real plan name is saved; its end date is parsed from
                        // day/month/year with slashes and stored with dashes, for both the plain
                        // keys and the "Menu" keys.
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
                                // If the date fails to parse, none of the four last-plan keys is
                                // written for this login.
                                Log.i("Exception : ", e.getMessage());
                            }
                        }

                        // Synchronous commit, so the profile is on disk before MainActivity starts
                        // and reads it.
                        editorPrefs.commit();

                        // An app older than the server's minimum shows the update prompt and does
                        // not enter the app.
                        if (version < minVersion) {
                            UpdateUtilities updateUtilities = new UpdateUtilities(VirtualGymMainLoginActivity.this);
                            updateUtilities.showUpdateMessage();
                        } else
                            startApp();

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        progressBarLogin.setVisibility(View.GONE);
                        buttonRegist.setVisibility(View.VISIBLE);
                        buttonLogin.setVisibility(View.VISIBLE);
                        buttonLogin.setEnabled(true);

                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    }
                });

    }

    /**
     * Forwards each deep-link group kept from the notification, plus the plan extras, to
     * MainActivity, then finishes this screen.
     */
    public void startApp() {

        Intent mainScreen = new Intent(getApplicationContext(), MainActivity.class);
        // These flags are overwritten by the setFlags call below.
        mainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (messageToRead != null) {
            mainScreen.putExtra("messageToRead", messageToRead); // try to select this fragment
        }
        if (messageToReadAppointments != null) {
            mainScreen.putExtra("messageToReadAppointments", messageToReadAppointments); // send appointment id to select the appointment
        }
        if (idResgatePremiosSocio != null) {
            mainScreen.putExtra("idResgatePremiosSocio", idResgatePremiosSocio);
            if (fk_idTipoLevantamento != null) {
                mainScreen.putExtra("fk_idTipoLevantamento", fk_idTipoLevantamento);
            }
        }
        if (idConteudosMedia != null) {
            mainScreen.putExtra("idConteudosMedia", idConteudosMedia); // open content activity
        }
        if (fk_idFuncionariosAtividadesGrupo != null && data_atividade != null && Message != null) {
            mainScreen.putExtra("fk_idFuncionariosAtividadesGrupo", fk_idFuncionariosAtividadesGrupo);
            mainScreen.putExtra("data_atividade", data_atividade);
            mainScreen.putExtra("Message", Message);
        }
        if (fk_idQuestionarios != null) {
            mainScreen.putExtra("fk_idQuestionarios", fk_idQuestionarios); // open inquary activity
        }

        if (mainActivityExists) {
            mainScreen.putExtra("baseActivity", "mainActivityExist"); // inform that activity exists when entering in the app
        }

        mainScreen.putExtra("nomePlano", nomePlano);
        mainScreen.putExtra("dataFinalizacaoPlano", dataFinalizacaoPlano);
        mainScreen.putExtra("tipoPlanoTreino", tipoPlanoTreino);
        mainScreen.putExtra("esquema", esquema);

        // NEW_TASK with CLEAR_TASK empties the existing task first, so MainActivity starts as the
        // new root.
        mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(mainScreen);

        // Finishing removes the login screen, so Back from MainActivity does not come back here.
        finish();

        // errorMsg is null after a successful login, because auto-login clears it and the error
        // path returns before startApp.
        if (errorMsg != null) {
            showAlertDialogMessage(errorTitle, errorMsg);
        }
    }

    /**
     * Dialog with a single Ok button that only dismisses it; show() is guarded because it throws
     * when the activity's window is no longer valid, for example right after finish().
     */
    private void showAlertDialogMessage(final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Create dialog to turn off notifications
     */
    public void createDialogBlockNotifications(String title, String msg) {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            NotificacaoDiaTreino();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();

    }

    /**
     * Turn off the training day notifications of the client
     */
    private void NotificacaoDiaTreino() throws JSONException {

        progressDialog = ProgressDialog.show(this, "", getString(R.string.login_labels_9));

        JSONObject jsonParams = new JSONObject();

        jsonParams.put("numSocio", getSharedPreferences("com.virtualgym", MODE_PRIVATE).getString("numSocio", ""));
        jsonParams.put("notificacaoDiaTreino", 0);

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

        Log.d("asd", Constants.BASE_URL + "apiPushNotifications.php?method=addClientGCM");

        RestClient.currentToken = "";

        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=notificationsOfTrainingDay",
                entity, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        // byte to string
                        String stringResponse = "";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (progressDialog != null)
                            progressDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(stringResponse);

                            String jsonData = json.getString("successNotificationsOfTrainingDay");

                            // Result 1 saves "0" locally and shows the success toast, result 0
                            // shows the refusal toast, and any other value shows nothing.
                            if (Integer.parseInt(jsonData) == 1) {

                                SharedPreferences prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
                                prefs.edit().putString("notificacaoDiaTreino", String.valueOf(0)).commit();

                                Toast toast = Toast.makeText(getBaseContext(), R.string.login_labels_10, Toast.LENGTH_LONG);
                                toast.show();

                            } else if (Integer.parseInt(jsonData) == 0) {

                                Toast toast = Toast.makeText(getBaseContext(), R.string.login_labels_11, Toast.LENGTH_LONG);
                                toast.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        Toast.makeText(getBaseContext(), R.string.login_labels_12, Toast.LENGTH_LONG).show();

                    }
                });

    }


    /**
     * Looks only at the single most recent task, and reports true when its base activity's short
     * component name contains "navigationdrawer.MainActivity"; any error is logged and gives
     * false.
     */
    public Boolean checkIfExistMainActivityOnStack() {

        try {
            ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            // With a limit of 1, only the top task is examined.
            List<ActivityManager.RunningTaskInfo> alltasks = activityManager.getRunningTasks(1);

            for (ActivityManager.RunningTaskInfo aTask : alltasks) {

                // show all tasks details
                Log.i("login activity =", "===============================");
                Log.i("login activity =", "aTask.baseActivity: " + aTask.baseActivity.flattenToShortString());
                Log.i("login activity =", "aTask.baseActivity: " + aTask.baseActivity.getClassName());
                Log.i("login activity =", "aTask.topActivity: " + aTask.topActivity.flattenToShortString());
                Log.i("login activity =", "aTask.topActivity: " + aTask.topActivity.getClassName());
                Log.i("login activity =", "===============================");

                if (aTask.baseActivity.flattenToShortString().contains("navigationdrawer.MainActivity")) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.i("MAINACTIVITY", "Throwable caught: " + t.getMessage(), t);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    // Detect the network connectivity
    protected class ConnectionDetector extends BroadcastReceiver {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {

            // Defaults to false, so a broadcast without the extra is treated as connected.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (noConnectivity) {
                Log.i("Test", "No connection");

                // Each no-connection broadcast shows this dialog and keeps the login button
                // disabled until a connected broadcast enables it again.
                showAlertDialogMessage("Erro",
                        "Lamentamos mas o seu smartphone não possui ligação à internet.");
                buttonLogin.setEnabled(false);
            } else {
                buttonLogin.setEnabled(true);
            }

        }

    }

}
