/*
 * Collects and validates the user's email, phone number and NIF, stores them in the
 * "com.virtualgym" shared preferences and returns RESULT_OK to the caller. onCreate prefills the
 * three fields from those preferences and, when the stored commissionMode is not "0", shows an
 * employee picker filled by getAllEmployees. That load sends the stored numSocio and access token;
 * a reply whose status lies outside 200–299 makes this activity observe AccessTokenUtilities and
 * request a new token, after which onTokenChange either repeats the load or clears local session
 * data and returns to the login screen. On submit, the chosen employee's number is saved as
 * numFuncionarioAjuda.
 */
package com.belvidex.AcademiaCorpoMente;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymInsertEmailAndTelephone extends AppCompatActivity implements TokenObserver{

    private EditText itemNIF, editTextEmail, editTextTelephone;
    private Spinner spinnerProf;
    private TextView textViewInfoProf;
    private View viewProf;

    /**
     * Set only when a new token is needed; this activity registers itself on it so that
     * onTokenChange receives the refresh result.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Records which request to repeat after a successful token refresh: null means none and 1
     * means getAllEmployees; it is reset to null on every successful refresh.
     */
    private Integer requestToReload = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This preferences file is shared with other screens, which read back the values this
        // activity stores.
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);


        if (! ConstantsNew.tablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.insert_email_and_password);

        importarAssets();

        // Missing keys give empty fields, so a first visit shows a blank form.
        itemNIF.setText(prefs.getString("NIF", ""));
        editTextEmail.setText(prefs.getString("email", ""));
        editTextTelephone.setText(prefs.getString("numeroTelemovel", ""));

        // A missing commissionMode defaults to "0", so the employee picker stays hidden unless the
        // stored value is something else.
        if(prefs.getString("commissionMode", "0").equals("0")){
            spinnerProf.setVisibility(View.GONE);
            textViewInfoProf.setVisibility(View.GONE);
            viewProf.setVisibility(View.GONE);
        }else{
            spinnerProf.setVisibility(View.VISIBLE);
            textViewInfoProf.setVisibility(View.VISIBLE);
            viewProf.setVisibility(View.VISIBLE);

            // The spinner is filled asynchronously; until the reply arrives, or if the request
            // fails, it has no items.
            getAllEmployees();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (! ConstantsNew.tablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow closes the screen; other items are consumed without action because the
        // method always returns true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void importarAssets(){
        itemNIF = findViewById(R.id.editTextNIF);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextTelephone = findViewById(R.id.editTextTelephone);
        spinnerProf = findViewById(R.id.spinnerProf);
        textViewInfoProf = findViewById(R.id.textViewInfoProf);
        viewProf = findViewById(R.id.viewProf);
    }


    /**
     * Checks run in the order email, phone, NIF, and only the first failing one shows a toast.
     * Phone and NIF are checked by length alone: exactly 9 characters, whatever they are.
     */
    public void sendEmailForgotPassword(View v) {

        hideKeyboard();

        if(!isEmailValid(editTextEmail.getText().toString())){
            Toast.makeText(getApplicationContext(), R.string.insert_valid_email_toast, Toast.LENGTH_SHORT).show();
        }else if (editTextTelephone.getText().toString().length() != 9)
        {
            // MESSAGE TO USER TO INFORM LACK OF PHONE NUMBER
            Toast.makeText(getApplicationContext(), R.string.insert_valida_phone, Toast.LENGTH_SHORT).show();
        } else if(itemNIF.getText().toString().length() != 9) {
            Toast.makeText(getApplicationContext(), R.string.insert_valid_nif, Toast.LENGTH_SHORT).show();
        } else
        {

            Toast.makeText(getApplicationContext(), R.string.data_validated_toast_message, Toast.LENGTH_SHORT).show();
            //salvar nas shared preferences
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            SharedPreferences.Editor editorPrefs = prefs.edit();
            editorPrefs.putString("email", editTextEmail.getText().toString());
            editorPrefs.putString("NIF", itemNIF.getText().toString());
            editorPrefs.putString("numeroTelemovel", editTextTelephone.getText().toString());
            // apply writes the three values to disk in the background; they are already visible in
            // memory to later reads.
            editorPrefs.apply();

            // Removes the previous employee choice so that, when the spinner is hidden, no earlier
            // numFuncionarioAjuda remains; commit writes synchronously.
            editorPrefs.remove("numFuncionarioAjuda").commit();

            // The spinner is visible only when commissionMode was not "0" in onCreate.
            if(spinnerProf.getVisibility() == View.VISIBLE){
                // the spinner has no items when the employee list could not be loaded
                if(spinnerProf.getSelectedItem() != null && !spinnerProf.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.insert_email_tel_1))){
                    // Entries have the form "id - name (cargo)", so the text before the first " -
                    // " is the employee number; for "12 - Ana (Coach)" this stores "12".
                    String[] separated = spinnerProf.getSelectedItem().toString().split(" - ");
                    editorPrefs.putString("numFuncionarioAjuda", separated[0].trim()).commit();
                }else{
                    // "0" is stored when nothing is selected or the selected entry equals the
                    // insert_email_tel_1 string.
                    editorPrefs.putString("numFuncionarioAjuda", "0").commit();
                }
            }


            // The caller receives RESULT_OK only from this branch, after all three checks pass and
            // the values are saved.
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    /**
     * Finishing without setResult leaves the default RESULT_CANCELED, so the caller can tell a
     * back press from an accepted form.
     */
    @Override
    public void onBackPressed() {
        finish();

    }

    /**
     * Same pattern as VirtualGymInsertEmail.isEmailValid: case-insensitive, one @, at least one
     * dot in the domain, and a final label of two or more letters.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }



    public void finishActivity(View v){
        finish();
    }




    /**
     * If no view has focus, getCurrentFocus returns null and the resulting exception is caught and
     * printed, so validation still runs.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            assert inputManager != null;
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * func is filled inside the success callback and handed to fieldSpinner; in both success
     * branches its first entry is the no-help placeholder, ahead of any employees.
     */
    public void getAllEmployees() {

        final ArrayList<String> func = new ArrayList<>();

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();

        params.put("fk_numSocio", prefs.getString("numSocio", ""));

        // Puts the stored access token into the static RestClient field before the GET; if none is
        // stored, the literal string "accessToken" is used instead.
        RestClient.currentToken = this.getSharedPreferences("com.virtualgym",
                Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiUsers.php?method=getAllEmployeesOfGymByNumSocio", params, new AsyncHttpResponseHandler() {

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
                    // A status field outside 200–299 is treated as needing a new access token:
                    // this activity registers as an observer, marks getAllEmployees for a retry,
                    // asks for a new token and returns without filling the spinner.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299) ) {
                        //atualizar o jwt
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymInsertEmailAndTelephone.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInsertEmailAndTelephone.this, getApplicationContext(), null);
                        return;
                    }
                } catch (JSONException e) {
                    // If the reply is not JSON, this is only logged; the parse below fails the
                    // same way and the spinner stays empty.
                    e.printStackTrace();
                }


                try {

                    JSONObject json = new JSONObject(stringResponse);
                    // On 0 only the placeholder is passed on, so fieldSpinner shows the
                    // no-employee toast.
                    if (Integer.parseInt(json.getString("successGetAllEmployeesOfGymByNumSocio")) == 0) {
                        func.add(getString(R.string.no_help_from_employee_spinner_message));
                        fieldSpinner(func);
                    }
                    else if (Integer.parseInt(json.getString("successGetAllEmployeesOfGymByNumSocio")) == 1) {
                        JSONArray json_planData = new JSONObject(stringResponse).getJSONArray("getAllEmployeesOfGymByNumSocio");

                        func.add(getString(R.string.no_help_from_employee_spinner_message));
                        for (int i = 0; i < json_planData.length(); i++) {
                            JSONObject json_plano = json_planData.getJSONObject(i);

                            // numFuncionario arrives as a string and is parsed to an int for the
                            // id shown at the start of each spinner entry.
                            Funcionario funcionario = new Funcionario(Integer.parseInt(json_plano.getString("numFuncionario")),
                                    json_plano.getString("nickname"), json_plano.getString("cargo"));

                            func.add(funcionario.getId() + " - " + funcionario.getName() + " (" + funcionario.getCargo() + ")");

                        }
                        fieldSpinner(func);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Failures are ignored: the spinner stays empty, so an accepted form stores "0" as
            // numFuncionarioAjuda.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
            }
        });
    }


    /**
     * Because func always starts with the placeholder, a size of one or less means no employees
     * came back; a toast is shown and no adapter is set, leaving the spinner empty.
     */
    public void fieldSpinner(ArrayList<String> func) {
        if (func.size() <= 1) {
            Toast.makeText(this, R.string.no_employee_toast_message, Toast.LENGTH_LONG).show();
        } else {
            ArrayAdapter<String> myAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, func);
            myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerProf.setAdapter(myAdapter);
        }
    }

    /**
     * Called by AccessTokenUtilities with the refresh result. On 1 the pending request, if any, is
     * repeated. On any other value the training-plan singleton is removed, the stored password and
     * mTitle are deleted, ConstantsNew.firstTimeMenu is set to true, and
     * VirtualGymMainLoginActivity is opened while this screen finishes.
     */
    @Override
    public void onTokenChange(Integer res) {
        if( res == 1){
            if( requestToReload != null ){
                if( requestToReload == 1 ){
                    getAllEmployees();
                }
            }
            requestToReload = null;
        }else{
            //se o token é diferente de 1 da erro
            //então faz se log out do utilizador localmente
            //clean the plans singleton
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            //clean the users data, stored in preferences
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            //clean password stored in preferences
            prefs.edit().remove("password").apply();
            //clean the tile
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;

            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // If the login activity is already in the task, CLEAR_TOP closes the activities above
            // it instead of stacking a new copy on top.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }


    // CLASS THAT HAS A DEFINITION OF FUNCIONARIO
    public class Funcionario {
        /**
         * Holds one employee from the server reply: _id from numFuncionario, _name from nickname
         * and _cargo from cargo; getAllEmployees only reads them to build the spinner text.
         */
        private int _id;
        private String _name;
        private String _cargo;

        Funcionario(int id, String name, String cargo) {
            this._id = id;
            this._name = name;
            this._cargo = cargo;
        }

        public void setId(int id) {
            this._id = id;
        }

        public int getId() {
            return this._id;
        }

        public void setName(String name) {
            this._name = name;
        }

        public String getName() {
            return this._name;
        }

        public String getCargo() {
            return this._cargo;
        }

    }
}
