/*
 * Lets the user edit an exercise's numeric values and notes, then hands the edits back to the
 * calling screen as a result. onCreate reads five string extras, splits "values" into lines of the
 * form "label: value", and fills up to five label/field rows, hiding the rows it does not need.
 * Focus listeners swap an empty field for "0" and clear a lone "0" when the field is entered. The
 * Save button, the action-bar home arrow and Back all go through save(), which rebuilds the values
 * text, works out whether anything changed and finishes with result code 10001.
 */
package com.belvidex.AcademiaCorpoMente;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class VirtualGymEditExerciseValuesActivity extends AppCompatActivity {
    private Button buttonSave;
    private EditText editText1, editText2, editText3, editText4, editText5, editTextObs;
    /**
     * Extras from the launching intent, kept so save() can compare against the original values and
     * notes and pass nome, plano and sequencia back unchanged.
     */
    private String nome, values, obs, plano, sequencia;
    private TextView textView1, textView2, textView3, textView4, textView5, textViewNome;
    private Boolean exitDialogFlag = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_training_plan_exercise);

        //encontrar todos os assets
        importarAssets();

        // This masks out the screen-size class, not the orientation: LARGE and XLARGE screens are
        // locked to landscape, all smaller ones to portrait.
        int orientation = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if ( orientation >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // getExtras() yields null when the caller passed no extras, and the reads below would then
        // throw; "values" must also be non-null because it is split right away.
        Bundle b = getIntent().getExtras();

        nome = b.getString("nome");
        values = b.getString("values");
        obs = b.getString("obs");
        plano = b.getString("plano");
        sequencia = b.getString("sequencia");

        // Each line is expected as "label: value", e.g. "Series: 3\nReps: 12" gives two lines. The
        // rows below take split(": ")[0] as the label and [1] as the value, so any line without ":
        // " throws.
        String[] valuesSplit = values.split("\n");

        textViewNome.setText(nome);

        editTextObs.setText(obs);
        buttonSave.setText("Guardar");

        buttonSave.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View view) {
                save();
            }
        });

        // Five lines fill every row. For a line like "Carga: 20: kg", split(": ")[1] is only "20",
        // so text after a second separator is not shown.
        if(valuesSplit.length == 5){
            textView1.setText(valuesSplit[0].split(": ")[0]);
            textView2.setText(valuesSplit[1].split(": ")[0]);
            textView3.setText(valuesSplit[2].split(": ")[0]);
            textView4.setText(valuesSplit[3].split(": ")[0]);
            textView5.setText(valuesSplit[4].split(": ")[0]);

            editText1.setText(valuesSplit[0].split(": ")[1]);
            editText2.setText(valuesSplit[1].split(": ")[1]);
            editText3.setText(valuesSplit[2].split(": ")[1]);
            editText4.setText(valuesSplit[3].split(": ")[1]);
            editText5.setText(valuesSplit[4].split(": ")[1]);
        }

        if(valuesSplit.length == 4){
            textView5.setVisibility(View.GONE);
            editText5.setVisibility(View.GONE);
            textView1.setText(valuesSplit[0].split(": ")[0]);
            textView2.setText(valuesSplit[1].split(": ")[0]);
            textView3.setText(valuesSplit[2].split(": ")[0]);
            textView4.setText(valuesSplit[3].split(": ")[0]);
            editText1.setText(valuesSplit[0].split(": ")[1]);
            editText2.setText(valuesSplit[1].split(": ")[1]);
            editText3.setText(valuesSplit[2].split(": ")[1]);
            editText4.setText(valuesSplit[3].split(": ")[1]);
        }

        // Two lines hide rows three to five. A count of three, or one non-empty line, matches no
        // branch and leaves the rows as the layout defines them.
        if(valuesSplit.length == 2){
            textView3.setVisibility(View.GONE);
            editText3.setVisibility(View.GONE);

            textView4.setVisibility(View.GONE);
            editText4.setVisibility(View.GONE);

            textView5.setVisibility(View.GONE);
            editText5.setVisibility(View.GONE);

            textView1.setText(valuesSplit[0].split(": ")[0]);
            textView2.setText(valuesSplit[1].split(": ")[0]);
            editText1.setText(valuesSplit[0].split(": ")[1]);
            editText2.setText(valuesSplit[1].split(": ")[1]);
        }

        // An empty string splits into one empty element, so none of the count branches above ran;
        // this hides all five rows and leaves only the name and the notes.
        if(values.equals("")){
            textView1.setVisibility(View.GONE);
            editText1.setVisibility(View.GONE);

            textView2.setVisibility(View.GONE);
            editText2.setVisibility(View.GONE);

            textView3.setVisibility(View.GONE);
            editText3.setVisibility(View.GONE);

            textView4.setVisibility(View.GONE);
            editText4.setVisibility(View.GONE);

            textView5.setVisibility(View.GONE);
            editText5.setVisibility(View.GONE);
        }

        getSupportActionBar().setTitle("Editar Exercicios");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home (up) arrow saves instead of navigating; other items get the default handling.
        switch(item.getItemId()){
            case android.R.id.home:
                save();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Overrides Back without calling super; save() ends the activity itself through finish(), so
     * Back still leaves, and it always sets a result first.
     */
    public void onBackPressed() {
        save();
    }

    /**
     * findViewById needs setContentView to have run, and onCreate uses these fields right after
     * this call, so it must stay between the two.
     */
    private void importarAssets(){
        textView1 = (TextView)findViewById(R.id.textView1);
        textView2 = (TextView)findViewById(R.id.textView2);
        textView3 = (TextView)findViewById(R.id.textView3);
        textView4 = (TextView)findViewById(R.id.textView4);
        textView5 = (TextView)findViewById(R.id.textView5);
        textViewNome = (TextView)findViewById(R.id.textViewNome);

        editText1 = (EditText)findViewById(R.id.editText1);
        editText2 = (EditText)findViewById(R.id.editText2);
        editText3 = (EditText)findViewById(R.id.editText3);
        editText4 = (EditText)findViewById(R.id.editText4);
        editText5 = (EditText)findViewById(R.id.editText5);
        editTextObs = (EditText)findViewById(R.id.editTextObs);

        buttonSave = (Button)findViewById(R.id.buttonSave);

        // All five fields follow the same rule. Leaving a field empty writes "0" back, and
        // entering a field whose text is exactly "0" clears it so the user types over it, e.g. "0"
        // → focus → "" → blur with nothing typed → "0".
        editText1.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus && TextUtils.isEmpty(editText1.getText().toString())) {
                    editText1.setText("0");
                }else if(hasFocus){
                    if(editText1.getText().toString().equals("0")){
                        editText1.setText("");
                    }
                }

            }
        });

        editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(editText2.getText().toString())) {
                    editText2.setText("0");
                }else if(hasFocus){
                    if(editText2.getText().toString().equals("0")){
                        editText2.setText("");
                    }
                }
            }
        });

        editText3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(editText3.getText().toString())) {
                    editText3.setText("0");
                }else if(hasFocus){
                    if(editText3.getText().toString().equals("0")){
                        editText3.setText("");
                    }
                }
            }
        });

        editText4.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(editText4.getText().toString())) {
                    editText4.setText("0");
                }else if(hasFocus){
                    if(editText4.getText().toString().equals("0")){
                        editText4.setText("");
                    }
                }
            }
        });

        editText5.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(editText5.getText().toString())) {
                    editText5.setText("0");
                }else if(hasFocus){
                    if(editText5.getText().toString().equals("0")){
                        editText5.setText("");
                    }
                }
            }
        });
    }

    /**
     * The result is built from the fields, not the labels: each row in use contributes its field's
     * text, one per line.
     */
    public void save(){
        // Re-splitting the original values picks the same 5, 4 or 2 rows used in onCreate and
        // gives the old value of each line for comparison.
        String [] valuesSplit = values.split("\n");

        StringBuilder valuesAux = new StringBuilder("");

        // Empty fields become "0" first, so the saved text and the change test both see "0".
        // Fields hidden in onCreate are set as well, but they are only read when their row count
        // is in use.
        if(editText1.getText().toString().equals("")){
            editText1.setText("0");
        }
        if(editText2.getText().toString().equals("")){
            editText2.setText("0");
        }
        if(editText3.getText().toString().equals("")){
            editText3.setText("0");
        }
        if(editText4.getText().toString().equals("")){
            editText4.setText("0");
        }
        if(editText5.getText().toString().equals("")){
            editText5.setText("0");
        }

        // flag becomes true if the notes or any compared value differ from what came in; the
        // caller receives it as exitDialogFlag.
        boolean flag = false;

        if(!editTextObs.getText().toString().equals(obs)){
            flag = true;
        }

        if(valuesSplit.length == 5){
            // Each ": " in a field is collapsed to ":". For rows "Series: 3" and "Reps: 12" edited
            // to 4 and 12, a two-line case gives "4\n12".
            valuesAux.append(editText1.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText2.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText3.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText4.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText5.getText().toString().replace(": ", ":"));

            // Each check compares against the value part of the original line; e.g. original
            // "Reps: 12" with the field cleared, and so set to "0" above, sets the flag. The
            // checks are independent, so their order does not matter.
            if(!editText4.getText().toString().equals(valuesSplit[3].split(": ")[1])){
                flag = true;
            }
            if(!editText5.getText().toString().equals(valuesSplit[4].split(": ")[1])){
                flag = true;
            }
            if(!editText3.getText().toString().equals(valuesSplit[2].split(": ")[1])){
                flag = true;
            }
            if(!editText1.getText().toString().equals(valuesSplit[0].split(": ")[1])){
                flag = true;
            }
            if(!editText2.getText().toString().equals(valuesSplit[1].split(": ")[1])){
                flag = true;
            }
        }

        if(valuesSplit.length == 4){
            valuesAux.append(editText1.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText2.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText3.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText4.getText().toString().replace(": ", ":"));

            if(!editText4.getText().toString().equals(valuesSplit[3].split(": ")[1]))
                flag = true;
            if(!editText3.getText().toString().equals(valuesSplit[2].split(": ")[1]))
                flag = true;
            if(!editText1.getText().toString().equals(valuesSplit[0].split(": ")[1]))
                flag = true;
            if(!editText2.getText().toString().equals(valuesSplit[1].split(": ")[1]))
                flag = true;
        }

        // Two rows use the same build and comparison as above. An empty or other-count values
        // string adds nothing, so "values" comes back empty and only a change in the notes can set
        // the flag.
        if(valuesSplit.length == 2){
            valuesAux.append(editText1.getText().toString().replace(": ", ":"));
            valuesAux.append("\n"+editText2.getText().toString().replace(": ", ":"));

            if(!editText1.getText().toString().equals(valuesSplit[0].split(": ")[1]))
                flag = true;
            if(!editText2.getText().toString().equals(valuesSplit[1].split(": ")[1]))
                flag = true;
        }


        Intent resultIntent = new Intent();

        resultIntent.putExtra("nome", nome);
        resultIntent.putExtra("values", valuesAux.toString());
        resultIntent.putExtra("obs", editTextObs.getText().toString());
        resultIntent.putExtra("plano", plano);
        resultIntent.putExtra("sequencia", sequencia);
        resultIntent.putExtra("exitDialogFlag", flag);

        // The caller receives code 10001 along with this intent; finish() then closes the screen,
        // so every call to save() leaves the activity.
        setResult(10001, resultIntent);
        finish();
    }
}
