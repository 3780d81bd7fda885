/*
 * Checks that the member really owns the email the server has on file before asking the server to
 * send them a registration code. The previous screen passes in the member number, the server's
 * masked email and, optionally, a gym name. The member types their full email,
 * requestRegistCode(View) masks it the same way and compares the two, and only a match leads to
 * the sendRegisterCodeToClient post. A successful reply shows a dialog whose Ok button opens
 * VirtualGymRegistActivity and closes this screen.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymRegistCodeConfirmEmailActivity extends AppCompatActivity {
    EditText editTextEmail;
    Button bt_sendRequestCode, bt_loginRequestCode;
    ProgressBar progressBar;
    /**
     * email is the masked address received from the previous screen and is the reference the typed
     * address must reproduce; numSocio and gymName are sent back unchanged in the request.
     */
    private String email, emailInserido, emailEncript, numSocio;
    private String gymName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.insert_email_for_code);

        importarAssets();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent extras must be present, and this screen expects numSocio and email among
        // them; the masked email is shown as the input hint so the member can see which address is
        // expected.
        Bundle b = getIntent().getExtras();
        numSocio = b.getString("numSocio");
        email = b.getString("email");
        editTextEmail.setHint(email);
        // An empty gymName is the signal used later to leave gymName out of the request body.
        if (b.containsKey("gymName"))
            gymName = b.getString("gymName");
        else
            gymName = "";
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    private void importarAssets() {
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        bt_sendRequestCode= (Button) findViewById(R.id.bt_sendEmailRequestCode);
        bt_loginRequestCode= (Button) findViewById(R.id.bt_cancelEmailRequestCode);
        progressBar = (ProgressBar) findViewById(R.id.progressBarRequestCode);
    }

    public void requestRegistCode(View v) {
        hideKeyboard();
        // isEmailValid guarantees exactly one '@' and a non-empty local part, so the split and
        // charAt calls below cannot fail on an empty string.
        if (isEmailValid(editTextEmail.getText().toString())) {
            // Mask the typed email the same way the server masks the stored one, then compare
            emailInserido = editTextEmail.getText().toString();
            // tamanho is the length of the part before '@'; it positions the last visible letter
            // and sets how many asterisks go between the first and last letters.
            Integer tamanho = emailInserido.split("@")[0].length();
            String firstLetterEmail = String.valueOf(emailInserido.charAt(0));
            String lastLetterEmail = String.valueOf(emailInserido.charAt(tamanho - 1));
            String tamanhoString = new String(new char[Math.max(tamanho - 2, 0)]).replace('\0', '*');
            String emailEncript = firstLetterEmail+tamanhoString+lastLetterEmail+"@"+emailInserido.split("@")[1];

            // Only an exact, case-sensitive match with the server's mask lets the request go out;
            // any other address only shows a dialog sending the member to reception.
            if (email.equals(emailEncript)) {
                try {
                    // Both buttons stay disabled while the post is in flight, and each callback
                    // enables them again. The progress bar is shown after the call, which works
                    // because the post returns before its response arrives.
                    bt_sendRequestCode.setEnabled(false);
                    bt_loginRequestCode.setEnabled(false);
                    requestRegistCode();
                    progressBar.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showAlertDialogMessage("Email Errado", "Por favor, diriga-se á receção para atualizar/confirmar o seu email.");
            }
        } else {
            showAlertDialogMessage("Email Inválido", "Por favor, insira um email válido");
        }
    }

    /**
     * The body sends the member number and the email exactly as typed, not the mask. gymName is
     * added only when the previous screen supplied one.
     */
    private void requestRegistCode() throws JSONException {
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("numSocio", numSocio);
        jsonParams.put("email", editTextEmail.getText().toString());
        if (!gymName.equals(""))
            jsonParams.put("gymName", gymName);
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        Log.d("TESTE", jsonParams.toString());

        RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=sendRegisterCodeToClient", entity, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // If decoding fails, stringResponse stays empty, and the JSON parse below then
                // throws and shows the communication-failure dialog.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                progressBar.setVisibility(View.GONE);
                bt_sendRequestCode.setEnabled(true);
                bt_loginRequestCode.setEnabled(true);

                try {
                    // A result of 0 shows the server's own errorTitle and errorMessage, and 1
                    // means the code was emailed. Any other value only hides the progress bar
                    // without a message, and a missing field lands in the catch.
                    Integer res = new JSONObject(stringResponse).getInt("successSendRegisterCodeToClient");
                    JSONObject jsonObject  = new JSONObject(stringResponse);
                    if (res == 0)
                        showAlertDialogMessage(jsonObject.getString("errorTitle"), jsonObject.getString("errorMessage"));
                    else if (res == 1){
                        showAlertDialogMessageOk("Obter Código", "Verifique por favor o seu email:"+editTextEmail.getText().toString()+".\n\nO código foi enviado para o seu email.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage("Falha de Comunicação", "Lamentamos, houve um problema de comunicação com o servidor.\n\nPor favor, tente novamente.");
                }
            }

            // Network or HTTP errors restore the buttons and progress bar the same way a success
            // does, then show a generic failure dialog so the member can retry.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable
                    throwable) {
                progressBar.setVisibility(View.GONE);
                bt_sendRequestCode.setEnabled(true);
                bt_loginRequestCode.setEnabled(true);

                showAlertDialogMessage("Falha de Comunicação", "Lamentamos, houve um problema de comunicação com o servidor.\n\nPor favor, tente novamente.");

            }
        });
    }

    /**
     * Every menu item, including the Up arrow enabled in onCreate, just closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught and logged instead of crashing.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void finishActivity(View v) {
        finish();
    }


    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }


    /**
     * The Ok button does nothing, so the dialog only informs and the member stays on this screen
     * to retry.
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
	
	/**
	 * Used only after the code was sent: pressing Ok moves to the registration screen and finishes
	 * this one so back navigation skips it.
	 */
	private void showAlertDialogMessageOk(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent registScreen = new Intent(getApplicationContext(), VirtualGymRegistActivity.class);
                startActivity(registScreen);
                finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_info);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
