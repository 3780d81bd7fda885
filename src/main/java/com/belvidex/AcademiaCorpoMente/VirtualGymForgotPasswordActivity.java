/*
 * Lets a member start password recovery by entering a customer number, picking a gym first when
 * there is more than one. onCreate shows a loading dialog and posts an empty JSON body to the
 * getAllGyms endpoint. The reply fills AllGyms, and the gym button is shown only when that list
 * holds more than one name. The send button leads through sendForgotPasswordRequest to
 * ForgotPasswordRequest, which posts numSocio (plus gymName when several gyms exist) to
 * generateTokenToRecoverPassword and branches on the numeric code returned. Code 1 opens
 * VirtualGymInsertEmail; every other handled outcome only shows an alert dialog.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymForgotPasswordActivity extends AppCompatActivity {

    static final int DATE_DIALOG_ID = 100;

    private EditText editTextCustomerNumber;

    /**
     * The button's text doubles as the chosen gym: chooseGym writes a gym name into it, and
     * ForgotPasswordRequest treats text equal to the select_gym_label string as no choice made.
     */
    private Button spinner_gyms;
    private Button bt_sendForgotPassword;
    /**
     * Opened in onCreate and dismissed by both getAllGyms callbacks, so it covers the screen until
     * the gym list reply arrives.
     */
    private ProgressDialog progressdialog;


    /**
     * Holds a copy of the customer number field's text, taken when a recovery request is built.
     */
    private String numSocio;

    /**
     * Shown while a recovery request is in flight and hidden again by both of its callbacks.
     */
    private ProgressBar progressBar;

    /**
     * Both are reset to null before each recovery request; a JSON parse error in either response
     * handler sets errorTitle.
     */
    private String errorMsg;
    private String errorTitle;

    /**
     * Null until the first getAllGyms success callback runs. Its size decides three things:
     * whether the gym button is shown, whether a gym must be chosen, and whether gymName is sent
     * and forwarded.
     */
    private ArrayList<String> AllGyms;




    /**
     * setContentView must come before importarAssets, because the view lookups need the inflated
     * layout. importarAssets must in turn run before spinner_gyms is hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(!ConstantsNew.tablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.forgot_password);


        // ----- Importar varios assets -----
        importarAssets();

        // Turns on the up arrow whose press is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressdialog = ProgressDialog.show(this, "", getString(R.string.load_info_progress_dialog_message));

        // A esconder los gyms, solo tiene sense mostrarse si hai mais que un
        spinner_gyms.setVisibility(View.GONE);

        // Obtener todos los gimnasios
        getAllGyms();
    }

    /**
     * Reapplies the portrait lock on non-tablets every time the activity returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!ConstantsNew.tablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Binds the view fields from the layout that onCreate inflates; it must run after
     * setContentView or every lookup finds nothing.
     */
    public void importarAssets() {

        spinner_gyms                        = (Button) findViewById(R.id.spinner_gyms);
        editTextCustomerNumber              = (EditText) findViewById(R.id.editTextCustomerNumber);
        bt_sendForgotPassword               = (Button) findViewById(R.id.bt_sendForgotPassword);
        progressBar                         = (ProgressBar) findViewById(R.id.progressBarForgotPassword);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity in the task forward and
            // removes the activities above it; the item still falls through to the superclass
            // handler.
            case android.R.id.home:
                Intent i = new Intent(getApplicationContext(), VirtualGymLoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts an empty JSON object. The static RestClient.currentToken is blanked first, the same as
     * before the recovery request.
     */
    private void getAllGyms() {

        JSONObject jsonParams = new JSONObject();
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

        RestClient.currentToken = "";
        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=getAllGyms", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A fresh list is made on every success reply, so AllGyms is non-null from here
                // on, even when the reply holds no gyms.
                AllGyms = new ArrayList<String>();
                try {
                    JSONObject jsonResponse1 = new JSONObject(stringResponse);
                    String res = jsonResponse1.getString("successGetAllGyms");
                    // The success flag arrives as a string and is parsed as an int. Code 0
                    // dismisses the loading dialog, shows a warning and finishes the activity
                    // once it is acknowledged; code 1 loads the gym names.
                    if(Integer.parseInt(res) == 0) {
                        progressdialog.dismiss();
                        // Mensaje de error
                        showAlertDialogMessageOk(getString(R.string.warning), getString(R.string.gym_list_error_dialog));
                    }else if(Integer.parseInt(res) == 1) {
                        JSONArray json_UserData = new JSONObject(stringResponse).getJSONArray("getAllGyms");
                        for (int i = 0; i < json_UserData.length(); i++) {
                            JSONObject userData = json_UserData.getJSONObject(i);
                            // Guardar todos los gimnassios
                            AllGyms.add(userData.getString("descricao"));
                        }

                        // Si hubiese mais que un gym, de "xxxx - yyyy" se deja solamente el "yyyy"
                        if(AllGyms.size() > 1) {
                            ArrayList<String> AllGymsAux = new ArrayList<String>();
                            for (String gym : AllGyms) {
                                String aux = gym;
                                if(gym.contains(" - ")) {
                                    String[] parts = gym.split(" - ");
                                    aux = parts[1];
                                }
                                // Luego lo vuelvo a introducir en el array de printar
                                AllGymsAux.add(aux);
                            }
                            // Ahora, el array de printar pasa a ser el array Aux completo
                            AllGyms = (ArrayList<String>) AllGymsAux.clone();
                        }

                        progressdialog.dismiss();

                        // Solo se muestra el spinner si hay mas que 1
                        if(AllGyms.size() > 1)
                            spinner_gyms.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTitle = "Error regist";
                    progressdialog.dismiss();
                }
            }

            // A transport or HTTP failure while loading gyms closes the loading dialog, shows a
            // server error and finishes the activity once it is acknowledged.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressdialog.dismiss();
                showAlertDialogMessageOk(getString(R.string.warning), getString(R.string.server_comunication_error_message));
            }
        });

    }

    /**
     * Takes a View so it can serve as a click handler. It lists AllGyms in a dialog and writes the
     * picked entry into the button text, where ForgotPasswordRequest later reads it as gymName.
     */
    public void chooseGym(View v) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_gym_label))
                .setItems(AllGyms.toArray(new String[AllGyms.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        spinner_gyms.setText(AllGyms.get(which));
                    }
                });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Fails when no view has focus
        try {
            // getCurrentFocus is null when no view has focus; the broad catch keeps that from
            // stopping the request flow.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty customer number field only shows a toast and sends nothing. Any non-empty text,
     * including only spaces, goes on to the request.
     */
    public void sendForgotPasswordRequest(View v) throws UnsupportedEncodingException, JSONException {

        // Hide keyboard
        hideKeyboard();

        if (editTextCustomerNumber.length() == 0) {
                Toast.makeText(this, R.string.indicate_n_client_error_toast, Toast.LENGTH_SHORT).show();
        } else {
            ForgotPasswordRequest();
        }
    }

    /**
     * The gym check runs before the button is disabled. A missing choice therefore returns with
     * the button still enabled and the progress bar hidden.
     */
    public void ForgotPasswordRequest() throws JSONException {

        errorMsg = null;

        JSONObject jsonParams = new JSONObject();

        if(AllGyms.size() > 1) {
            if(spinner_gyms.getText().toString().equals(getString(R.string.select_gym_label))) {
                showAlertDialogMessage(getString(R.string.warning), getString(R.string.select_gym_error_dialog));
                progressBar.setVisibility(View.GONE);
                return;
            } else {
                jsonParams.put("gymName", spinner_gyms.getText().toString());
            }
        }

        // The button stays disabled until one of the request callbacks re-enables it, which
        // prevents a second submit while one is pending.
        bt_sendForgotPassword.setEnabled(false);

        errorMsg = null;
        errorTitle = null;

        progressBar.setVisibility(View.VISIBLE);

        // ----- Numero de socio -----
        numSocio = editTextCustomerNumber.getText().toString();

        // With only one gym, the body carries just numSocio, for example {"numSocio":"123"}.
        jsonParams.put("numSocio", numSocio);

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");

        RestClient.currentToken = "";
        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=generateTokenToRecoverPassword", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The UI is restored before parsing, so a malformed reply still leaves the button
                // usable.
                progressBar.setVisibility(View.GONE);
                bt_sendForgotPassword.setEnabled(true);
                try {
                    JSONObject jsonResponse1 = new JSONObject(stringResponse);
                    // Codes handled: 0 shows the n_already_exits message, 1 continues to the email
                    // screen, 2 means inactive, 3 means no account, and 4 means no email. Any
                    // other value changes nothing beyond the restored UI.
                    String res = jsonResponse1.getString("successGenerateTokenToRecoverPassword");
                    if(Integer.parseInt(res) == 0) {
                        showAlertDialogMessage(getString(R.string.renew_password_dialog_title), getString(R.string.n_already_exits_dialog_message));
                    }else if(Integer.parseInt(res) == 1) {
                        JSONArray json_UserData = new JSONObject(stringResponse).getJSONArray("generateTokenToRecoverPassword");
                        String email = "";
                        String username = "";
                        // Each pass overwrites email and username, so the last array entry wins.
                        // With an empty array, both keep their initial values.
                        for (int i = 0; i < json_UserData.length(); i++) {
                            JSONObject userData = json_UserData.getJSONObject(i);
                            email = userData.getString("encEmail");
                            username = userData.getString("username");
                        }
                        Intent mainActivityIntent = new Intent(getApplicationContext(), VirtualGymInsertEmail.class);
                        // The number is read from the field again rather than from numSocio; the
                        // two differ only if the field was edited while the request was pending.
                        mainActivityIntent.putExtra("numSocio", editTextCustomerNumber.getText().toString());
                        mainActivityIntent.putExtra("username", username);
                        mainActivityIntent.putExtra("email", email);
                        if(AllGyms.size() > 1)
                            mainActivityIntent.putExtra("gymName", ((Button) findViewById(R.id.spinner_gyms)).getText().toString());
                        startActivity(mainActivityIntent);
                    }else if(Integer.parseInt(res) == 2) {
                        showAlertDialogMessage(getString(R.string.renew_password_dialog_title), getString(R.string.n_inactive_dialog_message));
                    }else if(Integer.parseInt(res) == 3) { // The account does not exist
                        showAlertDialogMessage(getString(R.string.renew_password_dialog_title), getString(R.string.account_do_not_exists_dialog_message));
                    }else if(Integer.parseInt(res) == 4) { // The account does not have email
                        showAlertDialogMessage(getString(R.string.renew_password_dialog_title), getString(R.string.no_email_dialog_message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTitle = "Error regist";
                }
            }

            // On failure the form is restored for another attempt, but unlike a gym-list failure
            // the activity stays open.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                bt_sendForgotPassword.setEnabled(true);
                showAlertDialogMessage(getString(R.string.warning), getString(R.string.server_comunication_error_message));
            }
        });
    }

    /**
     * Shows a warning-icon dialog whose OK button only closes it, leaving the activity on screen.
     */
    private void showAlertDialogMessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Add the button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same as showAlertDialogMessage but with the info icon, and pressing OK also finishes the
     * activity.
     */
    private void showAlertDialogMessageOk(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Add the button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_info);

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
