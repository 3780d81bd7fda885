/*
 * Shows one exercise of a training plan: its name, picture, worked muscle, parameter labels and an
 * optional machine number. onCreate reads the exercise's identity from intent extras, finds it in
 * the shared ListaPlanoTreino singleton by type key, plan letter and sequence, and shows its
 * image. The type string then picks the labels, background and media button row. Strength,
 * functional and stretching types map the agonist muscle to a body diagram through
 * setAgonistMuscle, while cardio gets a fixed diagram. A click handler opens a dialog with the
 * description text.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.library.Alongamentos;
import com.belvidex.AcademiaCorpoMente.library.CardioFitness;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.Musculacao;
import com.belvidex.AcademiaCorpoMente.library.TreinoFuncional;

public class VirtualGymExerciseDataActivity extends Activity {
    private  ImageView imagemExercicio, imagemIncidenciaMuscular, pontoSinergista;
    private String tipoPlanoTreino, musculoAgonista, especificacao;
    private TextView nomeExercicio, musculoAgonistaTextView, musculoSinergista, descricaoPrimeiro, descricaoSegundo, descricaoTerceiro, descricaoQuarto, textViewLabelMaq, textViewNumeroMaq;
    private LinearLayout linearLayoutBackExerciseData, linearLayoutMediaPlayerButtons;
    /**
     * Shared singleton the exercise is looked up in; its content has to be loaded before this
     * screen opens, since an empty list closes it.
     */
    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ConstantsNew.tablet decides the orientation: phones are held in portrait and tablets are
        // left free; onResume applies the same rule again.
        if(!ConstantsNew.tablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.exercise_data);

        // Vector onde iremos guardar os exercicios do requerido plano de treino
        planoTreino  = ListaPlanoTreino.getSingletonInstance();

        // With no loaded plan list there is nothing to show, so the activity is closed.
        if (planoTreino.receberTamanho()==0)    finish();

        importarAssets();

        //get the extra items
        Bundle b =  getIntent().getExtras();

        // The machine label and number start hidden and are shown only for a strength exercise
        // whose machine number is not "0".
        textViewNumeroMaq.setVisibility(View.GONE);
        textViewLabelMaq.setVisibility(View.GONE);
        nomeExercicio.setText( b.getString("nomeExercicio") );
        tipoPlanoTreino = b.getString("tipoPlanoTreino");
        especificacao = b.getString("especificacao");
        musculoAgonista = b.getString("musculoAgonista");
        // plano is a single char and sequence a string; together with the type key they identify
        // the exercise in the list.
        char plano = b.getChar("plano");
        String sequence = b.getString("sequence");
        Bitmap bitmap = null;


        // Each display type maps to a list key without spaces or accents, e.g. "MUSCULAÇÃO" →
        // "Musculacao", and the result is cast to the matching class. A failed lookup, a null
        // result (via getImageExercise) or a wrong cast all land in the catch.
        try {
            if( tipoPlanoTreino.equals( "MUSCULAÇÃO" ) ){
                Musculacao exercicioM = (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano, sequence);
                bitmap = exercicioM.getImageExercise();

                if( !exercicioM.getNumeroMaquina().equalsIgnoreCase("0") ){
                    textViewLabelMaq.setVisibility(View.VISIBLE);
                    textViewNumeroMaq.setVisibility(View.VISIBLE);
                    textViewNumeroMaq.setText(exercicioM.getNumeroMaquina());
                }
            }else if( tipoPlanoTreino.equals( "CARDIO FITNESS" ) ){
                CardioFitness exercicioC = (CardioFitness) planoTreino.receberExerciciosPelaSequencia("CardioFitness", plano, sequence);
                bitmap = exercicioC.getImageExercise();

            }else if( tipoPlanoTreino.equals( "ALONGAMENTOS" ) ){
                Alongamentos exercicioAL = (Alongamentos) planoTreino.receberExerciciosPelaSequencia("Alongamentos", plano, sequence);
                bitmap = exercicioAL.getImageExercise();
            }else if( tipoPlanoTreino.equals( "TREINO FUNCIONAL" ) ){
                TreinoFuncional exercicioTF = (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia("TreinoFuncional", plano, sequence);
                bitmap = exercicioTF.getImageExercise();
            }
        }catch(Exception e){
            // Any failure closes the screen and returns before the views are filled.
            rebootApp();
            return;
        }

        // For a type matching none of the four strings, bitmap is still null here, so the image
        // view is cleared.
        imagemExercicio.setImageBitmap(bitmap);
        // The media button row is hidden by default and shown again only in the MUSCULAÇÃO branch.
        linearLayoutMediaPlayerButtons.setVisibility(View.GONE);
        //escolher o tipo de exercicio

        if( tipoPlanoTreino.equals( "TREINO FUNCIONAL" ) || tipoPlanoTreino.equals( "MUSCULAÇÃO" ) || tipoPlanoTreino.equals( "ALONGAMENTOS" )){

            // Functional and strength use the same four labels (series, reps, load, interval) and
            // differ only in background and the media button row; stretching shows series and time
            // and blanks the last two labels.
            if( tipoPlanoTreino.equals( "TREINO FUNCIONAL" ) ){
                descricaoPrimeiro.setText(getString(R.string.desc_series));
                descricaoSegundo.setText(getString(R.string.desc_rep));
                descricaoTerceiro.setText(getString(R.string.desc_load));
                descricaoQuarto.setText(getString(R.string.desc_interval));
                linearLayoutBackExerciseData.setBackgroundResource(R.drawable.background_other_aq);
            }else if( tipoPlanoTreino.equals( "MUSCULAÇÃO" ) ){
                linearLayoutMediaPlayerButtons.setVisibility(View.VISIBLE);
                descricaoPrimeiro.setText(getString(R.string.desc_series));
                descricaoSegundo.setText(getString(R.string.desc_rep));
                descricaoTerceiro.setText(getString(R.string.desc_load));
                descricaoQuarto.setText(getString(R.string.desc_interval));
                linearLayoutBackExerciseData.setBackgroundResource(R.drawable.background_other_musc);
            }else{
                descricaoPrimeiro.setText(getString(R.string.desc_series));
                descricaoSegundo.setText(getString(R.string.desc_time));
                descricaoTerceiro.setText("");
                descricaoQuarto.setText("");
                linearLayoutBackExerciseData.setBackgroundResource(R.drawable.background_other_al);
            }

            musculoAgonistaTextView.setText(musculoAgonista);
            // Sets the diagram and synergist from musculoAgonista, which was read from the extras
            // above.
            setAgonistMuscle();
        }	else {
            // Every type not in the three above lands here, but only "CARDIO FITNESS" sets labels
            // and background. The muscle area gets a fixed cardio text and diagram with no
            // synergist.
            if( tipoPlanoTreino.equals( "CARDIO FITNESS" ) ){
                descricaoPrimeiro.setText(getString(R.string.desc_time));
                descricaoSegundo.setText(getString(R.string.desc_velocity));
                descricaoTerceiro.setText(getString(R.string.desc_inclination));
                descricaoQuarto.setText(getString(R.string.desc_freq));
                linearLayoutBackExerciseData.setBackgroundResource(R.drawable.background_other_card);
            }

            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            musculoAgonistaTextView.setText(R.string.text_view_musculo_agonista_cardio);
            // Any exception from setting the cardio diagram is swallowed, so the rest of the
            // screen stays as set.
            try{
                imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_cardio);
            }catch(Exception e){}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied again on every resume, so a phone stays in portrait.
        if(!ConstantsNew.tablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only finishes this activity; nothing else is restarted.
     */
    public void rebootApp(){
        //Quit this activity
        finish();
    }

    //Importar e guardar todas as variaveis presentes na actividade
    public void importarAssets(){

        // Every lookup reads a view of the exercise_data layout, so this must run after
        // setContentView.
        linearLayoutBackExerciseData = (LinearLayout) findViewById(R.id.linearLayoutBackExerciseData);
        nomeExercicio = (TextView) findViewById(R.id.nomeExercicioTextView);
        textViewNumeroMaq = (TextView) findViewById(R.id.textViewNumberMachine);
        textViewLabelMaq = (TextView) findViewById(R.id.textViewLabelMachine);
        imagemExercicio = (ImageView) findViewById(R.id.imageExerciseData);
        imagemIncidenciaMuscular = (ImageView) findViewById(R.id.imageHumanBodyIncidence);
        musculoAgonistaTextView = (TextView) findViewById(R.id.nameAgonista);
        musculoSinergista = (TextView) findViewById(R.id.nameSinergista);
        pontoSinergista = (ImageView) findViewById(R.id.pointSinergista);
        descricaoPrimeiro = (TextView) findViewById(R.id.descricao_primeiroTextView);
        descricaoSegundo = (TextView) findViewById(R.id.descricao_segundoTextView);
        descricaoTerceiro = (TextView) findViewById(R.id.descricao_terceiroTextView);
        descricaoQuarto = (TextView) findViewById(R.id.descricao_quartoTextView);
        linearLayoutMediaPlayerButtons = (LinearLayout) findViewById(R.id.linearLayoutMediaPlayerButtons);
    }

    //funcao botao back
    public void backToMainWindow(View v ) {
        // Closes this screen; the View parameter fits the signature of a layout click handler.
        finish();
    }

    //metodo para definir o musculo agonista
    public void setAgonistMuscle(){

        // The match is against string resources, so musculoAgonista must carry exactly the
        // resource text of the current locale. Only peitoral, dorsal and gemeos name a synergist
        // (triceps, biceps, solear) and keep the synergist dot; the other matches hide the dot and
        // clear the name.
        if( musculoAgonista.equals( getString(R.string.peitoral)  ) ){			//peitoral
            musculoSinergista.setText(R.string.triceps);
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_peito);
        }else if( musculoAgonista.equals( getString(R.string.dorsal) )){	//dorsal
            musculoSinergista.setText(R.string.biceps);
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_dorsal);
        }else if( musculoAgonista.equals( getString(R.string.lombares) )){	//lombares
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_lombares);
        }else if( musculoAgonista.equals( getString(R.string.ombros) )){	//ombros
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_deltoide);
        }else if( musculoAgonista.equals( getString(R.string.trapezios) )){	//trapezios
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_trapezios);
        }else if( musculoAgonista.equals( getString(R.string.gemeos) )){	//gemeos
            musculoSinergista.setText(R.string.solear);
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_gemeos);
        }else if( musculoAgonista.equals( getString(R.string.abdominais) )){	//abdominais
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_abdominal_superior);
        }else if( musculoAgonista.equals( getString(R.string.triceps) )){	//triceps
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_triceps);
        }else if( musculoAgonista.equals( getString(R.string.biceps) )){	//biceps
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_biceps);
        }else if( musculoAgonista.equals( getString(R.string.quadriceps) )){	//quadriceps
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_quadriceps);
        }else if( musculoAgonista.equals( getString(R.string.adutores) )){	//adutores
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_adutores);
        }else if( musculoAgonista.equals( getString(R.string.abdutores) )){	//abdutores
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_abdutores);
        }else if( musculoAgonista.equals( getString(R.string.biceps_fem) )){	//biceps_fem
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_biceps_femurais);
        }else if( musculoAgonista.equals( getString(R.string.gluteos) )){	//gluteos
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
            imagemIncidenciaMuscular.setImageResource(R.drawable.corpo_humano_gluteos);
        }else{
            // An unmatched muscle hides the synergist but sets no diagram, leaving the diagram
            // image untouched.
            pontoSinergista.setBackgroundColor(Color.TRANSPARENT);
            musculoSinergista.setText("");
        }
    }//end setAgonistMuscle()

    /**
     * Opens a dialog with especificacao as its text; the View parameter fits a click handler.
     */
    public void showTextDialogExerciseData(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.text_dialog);
        dialog.setTitle(R.string.exercise_desc_dialog_title);

        ImageView teste = (ImageView) dialog.findViewById(R.id.image);
        teste.setImageResource(R.drawable.bt_text);

        // set the custom dialog text
        TextView text = (TextView) dialog.findViewById(R.id.text);

        // The stored text carries a literal backslash followed by n; replace turns each such pair
        // into a real line break, so "a\\nb" in Java source shows as two lines.
        text.setText(especificacao.replace("\\n","\n"));
        // ScrollingMovementMethod lets a long description scroll inside the TextView.
        text.setMovementMethod(new ScrollingMovementMethod());

        dialog.show();
    }
}
