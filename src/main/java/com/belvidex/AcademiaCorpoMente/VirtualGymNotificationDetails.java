/*
 * Shows one message thread of a client's inbox and lets the client reply to it or delete single
 * messages. On creation it reads the thread identity from the launching intent and loads messages
 * either by subject id or by message id. Each JSON row becomes a NotificationDetails, and the list
 * goes to a RecyclerView adapter that expands one message at a time and turns URLs into links. A
 * response whose status field is outside 200–299 starts a token refresh, and onTokenChange replays
 * the call recorded in requestToReload or sends the user to login.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.LayoutRes.SwipeController;
import com.belvidex.LayoutRes.SwipeControllerButtonHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver, but registers itself with AccessTokenUtilities only after a response
 * reports a status outside 200–299.
 */
public class VirtualGymNotificationDetails extends AppCompatActivity implements TokenObserver {

    /**
     * Messages of the current thread, in server order. Each load replaces it with a new list and
     * hands that same object to setAdapter, so the adapter, the swipe delete button and
     * deleteConversationRequest all index or size one shared list.
     */
    private ArrayList<NotificationDetails> notificacoes;

    /**
     * Progress dialog of the latest load. It is also passed to AccessTokenUtilities during a token
     * refresh, so it can be one shown by an earlier load.
     */
    private ProgressDialog progressDialog;

    private RecyclerView listViewNotifications;

    private TextView textviewFinalizarTreino;
    private LinearLayout responderLinearLayout;

    private String errorTitle, errorMsg;

    private String fk_idFuncionarioMensagens, fk_idFuncionarioMensagensAssunto, nickname, username, numSocio, clientManager, clientManagerNum, numFuncionario, socioParaFunc, statusLeitura, gymName;
    /**
     * Private preference store that holds numSocio and accessToken, and the unread counter written
     * by getAllDetailsOfNotification.
     */
    SharedPreferences prefs;

    private EditText editTextAssunto, editTextMensagem, editTextEmail;
    private TextView textViewAssunto, textViewGestorCliente;
    private String assunto;
    private Button bt_sendForgotPassword, bt_loginForgotPassword;

    static final int DATE_DIALOG_ID = 100;

    /**
     * Rebuilt on every setAdapter call, which also resets which message is expanded.
     */
    private CustomRecyclerViewAdapter adapter;

    private ProgressBar progressBar;

    /**
     * Kept as a field because the adapter's click handler scrolls through it.
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * Held so the previous swipe helper can be detached before a new one is attached on reload.
     */
    private ItemTouchHelper itemTouchhelper;

    /**
     * Which call to replay after a successful token refresh: 1 loads by message id, 2 loads by
     * subject, and 3 deletes itemToReload. Set back to null after a successful refresh.
     */
    private Integer requestToReload = null;
    /**
     * Message whose delete request got a status outside 200–299, kept for the replay under code 3.
     */
    NotificationDetails itemToReload;

    private Subject mAccessTokenUtilities;

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; onResume applies the same lock again.
        if(ConstantsNew.tablet == false)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.notification_details);

        // Extras arrive as strings. A missing subject id or nickname is expected as the literal
        // text "null" rather than Java null, because the checks below and in makeRequest compare
        // against that text.
        Bundle b = getIntent().getExtras();
        assunto = b.getString("assunto");
        fk_idFuncionarioMensagens = b.getString("fk_idFuncionarioMensagens");
        fk_idFuncionarioMensagensAssunto = b.getString("fk_idFuncionarioMensagensAssunto");
        clientManagerNum = b.getString("clientManagerNum");
        numFuncionario = b.getString("numFuncionario");
        nickname = b.getString("nickname");
        socioParaFunc = b.getString("socioParaFunc");
        statusLeitura = b.getString("statusLeitura");

        // Member number of the signed-in client; "" if it was never stored.
        prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        numSocio = prefs.getString("numSocio", "");

        // Views must be bound before makeRequest, which writes the subject header, and before the
        // reply panel visibility is set below.
        importarAssets();

        // Starts an asynchronous load; the list appears later, from the response handler.
        makeRequest();

        //check if can continue or response option is available
        if (!nickname.equals("null") && !fk_idFuncionarioMensagensAssunto.equals("null"))
        {
            // Reply is offered only when both a correspondent nickname and a subject id are
            // present. Otherwise the panel keeps the visibility the layout gives it.
            responderLinearLayout.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The text view doubles as the reply button.
        textviewFinalizarTreino.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                sendResponseActivity(v);
            }
        });
    }


    /**
     * Chooses the endpoint by whether the thread has a subject id. Without one, the header shows
     * the no-subject string and messages load by fk_idFuncionarioMensagens. With one, the subject
     * is decoded through LayoutUtilities.decodeFromNonLossyAscii and messages load by subject.
     * Also called after a successful single-message delete to refresh the thread.
     */
    public void makeRequest()
    {
        if (fk_idFuncionarioMensagensAssunto.equals("null"))
        {
            textViewAssunto.setText(R.string.no_subject);
            getAllDetailsOfNotification();
        }
        else
        {
            textViewAssunto.setText(LayoutUtilities.decodeFromNonLossyAscii(assunto));
            getAllDetailsOfNotificationBySubject();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume, not only on creation.
        if(ConstantsNew.tablet == false)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies itemDelete, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.notifications_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Integer id = item.getItemId();

        boolean returnValue;

        // The action-bar home arrow just closes the screen.
        if (id == android.R.id.home)
        {
            finish();
            returnValue = true;
        }
        else if (id == R.id.itemDelete)// If the action is delete
        {
            // Deleting the whole conversation sends no request from here. On confirmation the
            // screen only sets result code 1003 with an empty intent and closes.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.eliminate_consersation_confirmation_dialog_title);
            alertDialogBuilder.setIcon(android.R.drawable.ic_delete);
            alertDialogBuilder
                    .setMessage(R.string.eliminate_consersation_confirmation_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent returnIntent = new Intent();
                                    setResult(1003, returnIntent);
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            returnValue = true;
        }
        else
            returnValue = super.onOptionsItemSelected(item);

        return returnValue;
    }


    /**
     * Loads the thread by message id, used when there is no subject id. It shows progress, resets
     * notificacoes, copies the saved token into RestClient and sends a GET. On success every row
     * becomes a NotificationDetails, the unread count is saved and the list is shown. Any failure
     * path ends in an alert that closes the screen.
     */
    private void getAllDetailsOfNotification()
    {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.group_classes_1));

        notificacoes = new ArrayList<>();

        RequestParams params = new RequestParams();
        params.put("fk_idFuncionarioMensagens", fk_idFuncionarioMensagens);

        SharedPreferences sharedPreferences=this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // The default is the literal text "accessToken" when no token is stored.
        String accessToken = sharedPreferences.getString("accessToken", "accessToken");
        // Set before every request in this class because it is a static field shared by all
        // callers.
        RestClient.currentToken = accessToken;

        RestClient.get("apiUsers.php?method=getAllNotificationDetails", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] json_temp) {
                        String json = "";

                        try {
                            // UTF-8 is always supported by the platform, so json normally holds
                            // the whole body.
                            json = new String(json_temp, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonObjectTemp = new JSONObject(json);
                            // Only a body with a status field outside 200–299 counts as a token
                            // problem; bodies without status go on to the normal parse. A non-JSON
                            // body fails quietly here, then fails again in the next block, which
                            // dismisses the dialog.
                            if(jsonObjectTemp.has("status")){
                                if(jsonObjectTemp.getInt("status") < 200 || jsonObjectTemp.getInt("status") > 299){

                                    mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                    mAccessTokenUtilities.registerObserver(VirtualGymNotificationDetails.this);
                                    // Code 1 makes onTokenChange rerun this same load once the
                                    // refresh reports success.
                                    requestToReload = 1;
                                    ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(VirtualGymNotificationDetails.this, getApplicationContext(), progressDialog);

                                    // The progress dialog is left to generateAccessToken, which
                                    // received it above.
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(json);

                            // The flag is read as text and then parsed. A value of 0 shows the
                            // no-communication alert, which closes the screen on Ok.
                            Integer res = Integer.parseInt(jsonObject.getString("successGetAllNotificationDetails"));

                            if (res == 0) {

                                progressDialog.dismiss();

                                showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                            } else {

                                JSONObject jsonObj = new JSONObject(json);

                                JSONArray json_arrayData = jsonObj.getJSONArray("getAllNotificationDetails");

                                SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

                                // Counts rows whose statusLeitura is "0". For example, three rows
                                // with statuses "0", "1" and "0" store "2".
                                int not = 0;

                                // A missing key in any row throws JSONException, which skips
                                // setAdapter, so no partial list is shown.
                                for (int i = 0; i < json_arrayData.length(); i++) {
                                    JSONObject json_data = json_arrayData.getJSONObject(i);

                                    NotificationDetails newNotif =  new NotificationDetails (
                                            json_data.getString("id_funcionarios_mensagens"),
                                            json_data.getString("data_registo"),
                                            json_data.getString("mensagem"),
                                            json_data.getString("numFuncionarioRemetente"),
                                            json_data.getString("nicknameRemetente"),
                                            json_data.getString("numFuncionarioDestino"),
                                            json_data.getString("nicknameDestino"),
                                            json_data.getString("numSocioRemetente"),
                                            json_data.getString("nomeSocioRemetente"),
                                            json_data.getString("numSocioDestino"),
                                            json_data.getString("nomeSocioDestino"),
                                            json_data.getString("statusLeitura"),
                                            json_data.getString("fk_idFuncionarioMensagensAssunto"),
                                            json_data.getString("deletedByRemetente"),
                                            json_data.getString("deletedByDestino"));

                                    notificacoes.add(newNotif);

                                    if(json_data.getString("statusLeitura").equals("0")==true)
                                        not++;
                                }

                                // commit writes synchronously, so the new count is stored before
                                // the list appears. The count is saved as text, not as an int.
                                SharedPreferences.Editor editorPrefs = prefs.edit();
                                editorPrefs.putString("numNotificacoes", Integer.toString(not));

                                editorPrefs.commit();

                                setAdapter(notificacoes);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] json_temp, Throwable error) {
                        {
                            // Network or HTTP failure: the dialog is dismissed and an alert opens
                            // that closes the screen on Ok.
                            progressDialog.dismiss();
                            showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    }
                });
    }

    /**
     * Loads the thread by subject id and adds the client's numSocio as fk_numSocio. It uses the
     * same token check and error handling as getAllDetailsOfNotification, with replay code 2. It
     * differs in three ways: the zero-result alert uses notification_1, each row also carries
     * media fields, and the unread counter is not updated.
     */
    private void getAllDetailsOfNotificationBySubject()
    {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.group_classes_1));

        notificacoes = new ArrayList<>();

        RequestParams params = new RequestParams();
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        params.put("fk_idFuncionarioMensagensAssunto", fk_idFuncionarioMensagensAssunto);
        // Sent as "" when numSocio was never stored.
        params.put("fk_numSocio", prefs.getString("numSocio", ""));

        SharedPreferences sharedPreferences=this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("accessToken", "accessToken");
        RestClient.currentToken = accessToken;

        RestClient.get("apiUsers.php?method=getAllNotificationDetailsOfClientBySubject", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] json_temp) {
                        String json = "";

                        try {
                            json = new String(json_temp, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonObjectTemp = new JSONObject(json);
                            if(jsonObjectTemp.has("status")){
                                if(jsonObjectTemp.getInt("status") < 200 || jsonObjectTemp.getInt("status") > 299){

                                    mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                    mAccessTokenUtilities.registerObserver(VirtualGymNotificationDetails.this);
                                    requestToReload = 2;
                                    ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(VirtualGymNotificationDetails.this, getApplicationContext(), progressDialog);

                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(json);

                            // The success key and the array key differ from the by-id endpoint and
                            // must match the server's names exactly.
                            Integer res = Integer.parseInt(jsonObject.getString("successGetAllNotificationDetailsBySubject"));

                            if (res == 0) {

                                progressDialog.dismiss();

                                showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.notification_1));
                            } else {

                                JSONObject jsonObj = new JSONObject(json);

                                JSONArray json_arrayData = jsonObj.getJSONArray("getAllNotificationDetailsBySubject");

                                for (int i = 0; i < json_arrayData.length(); i++) {
                                    JSONObject json_data = json_arrayData.getJSONObject(i);

                                    NotificationDetails newNotif =  new NotificationDetails (
                                            json_data.getString("id_funcionarios_mensagens"),
                                            json_data.getString("data_registo"),
                                            json_data.getString("mensagem"),
                                            json_data.getString("numFuncionarioRemetente"),
                                            json_data.getString("nicknameRemetente"),
                                            json_data.getString("numFuncionarioDestino"),
                                            json_data.getString("nicknameDestino"),
                                            json_data.getString("numSocioRemetente"),
                                            json_data.getString("nomeSocioRemetente"),
                                            json_data.getString("numSocioDestino"),
                                            json_data.getString("nomeSocioDestino"),
                                            json_data.getString("statusLeitura"),
                                            json_data.getString("fk_idFuncionarioMensagensAssunto"),
                                            json_data.getString("deletedByRemetente"),
                                            json_data.getString("deletedByDestino"));

                                    // media and mediaType exist only in this endpoint's rows.
                                    // getInt throws if mediaType is missing or not numeric, which
                                    // aborts the whole list.
                                    String media=json_data.getString("media");
                                    Integer mediaType=json_data.getInt("mediaType");

                                    // A literal "null" is stored as "", and any other value is
                                    // stored as it is.
                                    if(media.equals("null")!=true) {
                                        newNotif.media=media;
                                    }
                                    else
                                        newNotif.media="";

                                    // mediaType is copied without any check.
                                    newNotif.mediaType=mediaType;

                                    notificacoes.add(newNotif);
                                }

                                setAdapter(notificacoes);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] json_temp, Throwable error) {
                        {
                            progressDialog.dismiss();
                            showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    }
                });
    }


    /**
     * Binds views by id. Must run before any code that touches these fields.
     */
    public void importarAssets() {

        listViewNotifications = (RecyclerView) findViewById(R.id.listNotifications);

        responderLinearLayout = (LinearLayout) findViewById(R.id.responderLinearLayout);
        textViewAssunto = (TextView) findViewById(R.id.textViewAssunto);

        textviewFinalizarTreino = (TextView) findViewById(R.id.textviewFinalizarTreino);
    }

    /**
     * Every error alert closes the activity when Ok is pressed. Dismissing it with Back leaves the
     * screen open, because the builder keeps the default cancelable setting.
     */
    private void showAlertDialogMessageOk(String tilte, String messageError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(tilte);
        builder.setMessage(messageError);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Handles the return from the reply screen that sendResponseActivity starts with request code
     * 1000. Only result 1001 triggers anything: the thread reloads through the same branch as
     * makeRequest, and result 1001 is set with the notifications menu title.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1000) {
            if (resultCode == 1001) {

                if (fk_idFuncionarioMensagensAssunto.equals("null")) {
                    textViewAssunto.setText(R.string.no_subject);
                    getAllDetailsOfNotification();

                } else {
                    textViewAssunto.setText(LayoutUtilities.decodeFromNonLossyAscii(assunto));
                    getAllDetailsOfNotificationBySubject();

                }

                // Set after starting the reload; the activity that opened this screen receives it
                // only when this one finishes.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result_selected_item_Notifications", MenuTitles.title_Notifications);
                setResult(1001, returnIntent);
            }
        }
    }

    /**
     * Opens the reply screen for this thread. It passes the correspondent nickname under the key
     * clientManager, plus the manager number, the subject id and the raw, still-encoded subject.
     * Request code 1000 routes the result to onActivityResult.
     */
    public void sendResponseActivity(View v) {

        Intent secondActivity = new Intent(getApplicationContext(), VirtualGymNotificationSendNew.class);

        secondActivity.putExtra("clientManager", nickname);
        secondActivity.putExtra("clientManagerNum", clientManagerNum);
        secondActivity.putExtra("fk_idFuncionarioMensagensAssunto", fk_idFuncionarioMensagensAssunto);
        secondActivity.putExtra("assunto", assunto);

        startActivityForResult(secondActivity, 1000);
    }

    public static String extractUrls(String input)
    {
        List<String> containedUrls = new ArrayList<>();
        // urlRegex matches text that starts with one of the listed schemes. urlRegex2 matches text
        // that starts with www and is used first, to find hosts written without a scheme.
        String urlRegex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        String urlRegex2 = "((www.)+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern pattern = Pattern.compile(urlRegex2, Pattern.CASE_INSENSITIVE);
        Matcher urlMatcher = pattern.matcher(input);

        while (urlMatcher.find())
        {
            containedUrls.add(input.substring(urlMatcher.start(0), urlMatcher.end(0)));
        }

        // Duplicates are removed so each distinct match is prefixed in a single replace call.
        // String.replace already changes every occurrence, so a repeated host would otherwise gain
        // a second prefix.
        Set<String> hs = new HashSet<>();
        hs.addAll(containedUrls);
        containedUrls.clear();
        containedUrls.addAll(hs);

        for(String s : containedUrls)
        {
            if(s.contains("https://")!=true) {
                String newstring="https://" + s;
                input = input.replace(s, newstring);
            }
        }
        while((input.contains("https://https://")==true)||(input.contains("https://http://")==true)||(input.contains("http://https://")==true))
        {
            input = input.replace("https://https://", "https://");
            input = input.replace("https://http://", "http://");
            input = input.replace("http://https://", "http://");
        }

        String anyLinkWithHtPrefix = input;
        pattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        urlMatcher = pattern.matcher(anyLinkWithHtPrefix);

        // $0 is the whole match and serves as both the href and the visible text; the href value
        // is written without quotes.
        anyLinkWithHtPrefix = urlMatcher.replaceAll("<b><a href=$0>$0</a></b>");
        // URLs already stop at a newline because the character class holds no whitespace. The
        // newlines then become <br/> for Html.fromHtml.
        anyLinkWithHtPrefix = anyLinkWithHtPrefix.replace("\n", "<br/>");

        return anyLinkWithHtPrefix;
    }

    /**
     * Caches a row's child views. vi, the row's root view, is also what the adapter compares to
     * find the expanded row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View vi;

        RelativeLayout layout;
        ImageView imageExercise;
        TextView txtTitle, itemTextViewSubTitle;
        TextView itemTextViewMensagem;

        public ViewHolder(View vi) {
            super(vi);
            this.vi = vi;
            layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
            imageExercise = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
            txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
            itemTextViewSubTitle = (TextView) vi.findViewById(R.id.itemTextViewSubTitle);
            itemTextViewMensagem = (TextView) vi.findViewById(R.id.itemTextViewMensagem);
        }
    }

    /**
     * Asks for confirmation before deleting one message. Only Yes sends the request, and the
     * dialog can't be dismissed with Back because it is not cancelable.
     */
    public void deleteConversation(NotificationDetails item){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.eliminate_message_confirmation_dialog_title);

        alertDialogBuilder.setIcon(android.R.drawable.ic_delete);

        alertDialogBuilder
                .setMessage(R.string.eliminate_message_confirmation_dialog_message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteConversationRequest(item);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Deletes one message for this client; type tells the server which side is deleting. It is
     * "Remetente" when the client's member number is the sender and "Destino" when it is the
     * recipient. If the client sender or recipient is another member, type stays "" and the
     * request still goes out. Only a message with neither a client sender nor a client recipient
     * returns without any request. No progress dialog is shown.
     */
    public void deleteConversationRequest(NotificationDetails item){

        String type = "";
        if (!item.numSocioRemetente.equals("null")) {

            if (item.numSocioRemetente.equals(prefs.getString("numSocio", "")))
                type = "Remetente";

        } else {
            if (item.numSocioDestino.equals("null")) {
                return;
            } else if (item.numSocioDestino.equals(prefs.getString("numSocio", ""))) {
                type = "Destino";
            }
        }

        RequestParams params = new RequestParams();

        params.put("id_funcionarios_mensagens", item.id_funcionarios_mensagens);
        params.put("type", type);
        params.put("numSocio",  prefs.getString("numSocio", ""));

        SharedPreferences sharedPreferences=this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("accessToken", "accessToken");
        RestClient.currentToken = accessToken;

        RestClient.get("apiUsers.php?method=deleteNotificationOfClientOrEmployee", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] json_temp) {
                        String json = "";

                        try {
                            json = new String(json_temp, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonObjectTemp = new JSONObject(json);
                            if(jsonObjectTemp.has("status")){
                                if(jsonObjectTemp.getInt("status") < 200 || jsonObjectTemp.getInt("status") > 299){

                                    mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                    mAccessTokenUtilities.registerObserver(VirtualGymNotificationDetails.this);
                                    // Code 3 plus itemToReload let onTokenChange resend this exact
                                    // delete after a refresh.
                                    requestToReload = 3;
                                    itemToReload = item;
                                    ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(VirtualGymNotificationDetails.this, getApplicationContext(), progressDialog);

                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {

                            JSONObject jsonObject = new JSONObject(json);

                            // Unlike the load endpoints, this flag is read directly as an int.
                            Integer res = jsonObject.getInt("successDeleteNotificationOfClientOrEmployee");

                            if (res == 1)
                            {
                                Intent returnIntent = new Intent();

                                returnIntent.putExtra("result_selected_item_Notifications", MenuTitles.title_Notifications);

                                // Set before reloading or finishing, so the opening activity
                                // receives 1001 either way.
                                setResult(1001, returnIntent);

                                // notificacoes still holds the list from before the delete. With
                                // two or more messages the thread reloads; with one, the screen
                                // closes. For example, size 1 finishes the screen and size 3 calls
                                // makeRequest.
                                if (notificacoes.size() > 1)
                                    makeRequest();
                                else
                                    finish();

                            }
                            else {
                                // A server message, when present, replaces the default text. The
                                // alert closes the screen on Ok.
                                String errorMsg = getString(R.string.notification_2);

                                if(jsonObject.has("message"))
                                    errorMsg = jsonObject.getString("message");

                                showAlertDialogMessageOk("", errorMsg);
                            }
                        } catch (JSONException e) {

                            // Unparseable body: a generic alert that closes the screen on Ok.
                            showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] json_temp, Throwable error) {

                        // No dialog was shown by this request, so there is nothing to dismiss
                        // before the alert.
                        showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    }
                });
    }

    /**
     * Shows the items in a vertical list with a swipe-to-reveal delete button. A new adapter and
     * layout manager are created on every load, so the expanded message resets to the newest one.
     * Each row gets one hidden button of type 1, which HiddenMenuButton.onButtonClick maps to
     * deleteConversation.
     */
    public void setAdapter(ArrayList<NotificationDetails> items) {

        adapter = new CustomRecyclerViewAdapter(items);
        listViewNotifications.setAdapter(adapter);

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        listViewNotifications.setLayoutManager(linearLayoutManager);

        // Swipe-to-reveal delete button
        Bitmap trash = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.trash), 80, 80, false);
        // Type 1 is the only type onButtonClick acts on.
        HiddenMenuButton hiddenMenuButton = new HiddenMenuButton(ResourcesCompat.getColor(getResources(), R.color.hidden_button_color, null), trash, 1);

        ArrayList<SwipeControllerButtonHandler> list = new ArrayList<>();
        list.add(hiddenMenuButton);

        // Detaching the old helper first keeps a reload from stacking two swipe handlers on the
        // same list.
        if (itemTouchhelper != null)
            itemTouchhelper.attachToRecyclerView(null);

        SwipeController controller = new SwipeController(list, 150.0F);
        itemTouchhelper = new ItemTouchHelper(controller);
        itemTouchhelper.attachToRecyclerView(listViewNotifications);

        // Brings the newest (last) message into view, with its top 127 pixels below the top of the
        // list.
        linearLayoutManager.scrollToPositionWithOffset(notificacoes.size() - 1, 127);
    }

    /**
     * Binds NotificationDetails rows and keeps at most one message body expanded. lastposition and
     * lastview record the expanded row. They hold -1 and null until the last item is first bound,
     * which expands it by default.
     */
    public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder>{
        ArrayList<NotificationDetails> items;
        Context context;
        public int lastposition;
        public View lastview;

        public CustomRecyclerViewAdapter(ArrayList<NotificationDetails> items) {
            // The application context is used for the animation and the preferences below.
            context = getApplicationContext();
            this.items = items;
            lastposition = -1;
            lastview = null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_list_notification_details, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final NotificationDetails item = items.get(position);

            //--- DATE PART --------------------------------------------------------------------------------
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Stored timestamps use the yyyy-MM-dd HH:mm:ss pattern. They are shown as day, full
            // month name, year and time, with month names in the device's default locale.
            SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy '-' HH:mm");

            Date fdd;

            // If the timestamp does not parse, the subtitle is left as it was. For a recycled row,
            // that is the previous message's date.
            try {
                fdd= DATE_FORMAT.parse(item.data_registo);
                Calendar aux = Calendar.getInstance();
                aux.setTime(fdd);
                Integer dayOfMonth = aux.get(Calendar.DAY_OF_MONTH);
                holder.itemTextViewSubTitle.setText(DATE_FORMAT2.format(fdd));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //----------------------------------------------------------------------------------------------
            holder.itemTextViewMensagem.setText(Html.fromHtml(extractUrls(TextUtils.htmlEncode(LayoutUtilities.decodeFromNonLossyAscii(item.mensagem)))));
            // The body on the line above is decoded with LayoutUtilities.decodeFromNonLossyAscii,
            // HTML-escaped so characters such as < stay literal, linked by extractUrls, then
            // parsed by Html.fromHtml. LinkMovementMethod makes those anchors tappable.
            holder.itemTextViewMensagem.setMovementMethod(LinkMovementMethod.getInstance());

            int color = ContextCompat.getColor(getApplicationContext(), R.color.text_view_link_color);
            holder.itemTextViewMensagem.setLinkTextColor(color);

            SharedPreferences prefs = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            // Title: gym name when no employee is involved, "Eu" when the client wrote to an employee, otherwise the sender's nickname
            if (item.numFuncionarioRemetente.equals("null") && item.numFuncionarioDestino.equals("null"))
            {
                // Sets the fixed text "GymName".
                holder.txtTitle.setText("GymName");
            }
            else if (item.numFuncionarioRemetente.equals("null") && !item.numFuncionarioDestino.equals("null"))
            {
                holder.txtTitle.setText("Eu");
            }
            else {
                String sender = item.nicknameRemetente;

                // Reached whenever numFuncionarioRemetente is not "null", whatever the recipient
                // is.
                holder.txtTitle.setText(sender);
            }

            //---- EXPAND PART ------------------------------------------------------------------------------
            final View aux = holder.vi;

            // Tapping a row other than the recorded one toggles its body and hides the previously
            // recorded row's body. It then scrolls if the row's new height would carry it past the
            // list. Tapping the recorded row again changes nothing. position is the index this row
            // had when it was last bound.
            holder.vi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // If this the view selected, show its contents
                    if (lastview != aux || lastposition != position) {
                        if (holder.itemTextViewMensagem.getVisibility() == View.GONE) {
                            holder.itemTextViewMensagem.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
                            holder.itemTextViewMensagem.startAnimation(animation);
                        } else {
                            holder.itemTextViewMensagem.setVisibility(View.GONE);
                        }
                        // If there is last view, make its contens hidden
                        if (lastview != null && lastview != aux) {
                            // Get the contents of the view and hide it
                            lastview.findViewById(R.id.itemTextViewMensagem).setVisibility(View.GONE);
                        }

                        //adjusts the position when card goes out
                        Rect rectf = new Rect();
                        // Both rectangles are in screen coordinates, so the tops and bottoms of
                        // the list and the row can be compared directly.
                        listViewNotifications.getGlobalVisibleRect(rectf);
                        int list_height = rectf.height();
                        int list_bottom = rectf.bottom;
                        int list_top = rectf.top;

                        Rect rectf1 = new Rect();
                        holder.vi.getGlobalVisibleRect(rectf1);
                        // Measuring with no bounds gives the row's full height with its body in
                        // its new visibility. rectf1 still holds the height currently on screen.
                        holder.vi.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int item_height_total = holder.vi.getMeasuredHeight();
                        int item_bottom = rectf1.bottom;
                        int item_top = rectf1.top;
                        int item_height_minimized = rectf1.height();

                        // A row as tall as the list, or the last row, is scrolled so its top sits
                        // item_height_minimized pixels below the list top. Otherwise, a row whose
                        // full height would pass the list bottom is scrolled so its bottom meets
                        // it. Example: a 1000 px list and a 300 px row give an offset of 700.
                        if (list_height <= item_height_total || position==items.size()-1) {
                            linearLayoutManager.scrollToPositionWithOffset(position, item_height_minimized);
                        } else {
                            if (item_top + item_height_total > list_bottom) {

                                linearLayoutManager.scrollToPositionWithOffset(position, list_height - item_height_total);
                            }
                        }
                    }
                    // Recorded on every tap, including a repeat tap that changed nothing.
                    lastposition = position;
                    lastview = aux;
                }
            });
            //-----------------------------------------------------------------------------------------------------

            if (position == items.size() - 1 && lastview == null) {
                // First bind of the newest message while nothing is recorded: it is expanded and
                // recorded, so a fresh list opens on the latest message.
                holder.itemTextViewMensagem.setVisibility(View.VISIBLE);
                lastposition = position;
                lastview = holder.vi;
            }
            else if (lastview == holder.vi && position == lastposition) {

                // Visibility is set on every bind because holders are recycled. Only the recorded
                // view at the recorded position stays expanded; every other bind collapses.
                holder.itemTextViewMensagem.setVisibility(View.VISIBLE);
            }
            else {

                holder.itemTextViewMensagem.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One message row as received from the server. Absent values keep the text "null" rather than
     * Java null; the title logic and deleteConversationRequest test for that text. media and
     * mediaType are set only by the load by subject, and stay null after the load by id.
     */
    public class NotificationDetails{
        public String id_funcionarios_mensagens;
        public String data_registo;
        public String mensagem;
        public String numFuncionarioRemetente;
        public String nicknameRemetente;
        public String numFuncionarioDestino;
        public String nicknameDestino;
        public String numSocioRemetente;
        public String nomeSocioRemetente;
        public String numSocioDestino;
        public String nomeSocioDestino;
        public String statusLeitura;
        public String fk_idFuncionarioMensagensAssunto;
        public String deletedByRemetente;
        public String deletedByDestino;
        public String media;
        public Integer mediaType;

        public NotificationDetails(String id_funcionarios_mensagens, String data_registo, String mensagem, String numFuncionarioRemetente,
                                   String nicknameRemetente, String numFuncionarioDestino, String nicknameDestino,
                                   String numSocioRemetente, String nomeSocioRemetente, String numSocioDestino,
                                   String nomeSocioDestino, String statusLeitura, String fk_idFuncionarioMensagensAssunto,
                                   String deletedByRemetente, String deletedByDestino){

            this.id_funcionarios_mensagens = id_funcionarios_mensagens;
            this.data_registo =data_registo;
            this.mensagem = mensagem;
            this.numFuncionarioRemetente = numFuncionarioRemetente;
            this.nicknameRemetente = nicknameRemetente;
            this.numFuncionarioDestino = numFuncionarioDestino;
            this.nicknameDestino = nicknameDestino;
            this.numSocioRemetente = numSocioRemetente;
            this.nomeSocioRemetente = nomeSocioRemetente;
            this.numSocioDestino = numSocioDestino;
            this.nomeSocioDestino = nomeSocioDestino;
            this.statusLeitura = statusLeitura;
            this.fk_idFuncionarioMensagensAssunto =fk_idFuncionarioMensagensAssunto;
            this.deletedByRemetente =deletedByRemetente;
            this.deletedByDestino = deletedByDestino;
        }
    }

    /**
     * Called by AccessTokenUtilities after a refresh. With res 1 it reruns the recorded call and
     * clears the code. Any other value logs the user out. The ListaPlanoTreino singleton is
     * removed, the saved password and mTitle are deleted, and firstTimeMenu is reset. The login
     * screen starts after this activity finishes.
     */
    @Override
    public void onTokenChange(Integer res) {

        if(res == 1){

            if(requestToReload != null){
                if(requestToReload == 1){
                    getAllDetailsOfNotification();
                }
                else if(requestToReload == 2){
                    getAllDetailsOfNotificationBySubject();
                }
                else if(requestToReload == 3 && itemToReload != null){
                    deleteConversationRequest(itemToReload);
                }
            }

            requestToReload = null;
        }
        else{
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();

            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            // Two separate edits, each written asynchronously by apply; the login screen starts
            // without waiting for them.
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // CLEAR_TOP removes activities above an existing login instance in the task.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * Swipe button subclass tied to this activity, so a click can reach notificacoes and
     * deleteConversation.
     */
    class HiddenMenuButton extends com.belvidex.LayoutRes.HiddenMenuButton{

        public HiddenMenuButton(Integer color, Bitmap drawable, Integer type) {
            super(color, drawable, type);
        }

        @Override
        public void onButtonClick(int position) {

            // Delete button
            if(getType() == 1){

                deleteConversation(notificacoes.get(position));
            }
        }
    }

}
