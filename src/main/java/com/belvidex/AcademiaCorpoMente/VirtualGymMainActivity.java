/*
 * Shows one exercise of a training plan at a time, drawing data from the shared ListaPlanoTreino
 * singleton and re-theming the screen for each of four exercise types. The starting plan letter,
 * exercise type and sequence arrive as intent extras. Each type is mapped to an index 0–3 that
 * configWidget uses to set colours and images, and a matching mostrarDados... method then fills
 * the four label/value pairs. The current position is never kept in fields: navigation and the
 * launched screens read it back from the displayed text, taking the plan letter from textViewPlano
 * and the sequence from numExercicio. The plan list screen returns its choice through
 * onActivityResult with request code 1.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.AcademiaCorpoMente.library.Alongamentos;
import com.belvidex.AcademiaCorpoMente.library.CardioFitness;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.Musculacao;
import com.belvidex.AcademiaCorpoMente.library.SubPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.TreinoFuncional;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class VirtualGymMainActivity extends AppCompatActivity{
	
	/**
	 * Four generic label/value slots (primeiro..quarto) are reused by every exercise type. Each
	 * mostrarDados... method relabels them, for example "S: " for series or "T: " for time.
	 */
	private TextView textViewPlano,nomeExercicio, numExercicio, primeiroCampo,segundoCampo,terceiroCampo,quartoCampo,dadosPrimeiroCampo,dadosSegundoCampo,dadosTerceiroCampo,dadosQuartoCampo,tipoPlanoTreino; 
	private TextView totalExercicios;
	private ImageButton bt_imagemExercicio;
	private ImageButton previousButton;
	private ImageButton nextButton;
	private Button bt_registarDados, bt_info_icon, bt_observationsExe; 
	private LinearLayout linearLayoutBackMain, linearLayoutBackNameExe, linearLayoutBackDataExe, linearLayoutBirthday;
	private ImageView imageViewBackExe;
	/**
	 * Both values come from the launching intent and are only forwarded to the data-insertion
	 * screen in registTrainingData.
	 */
	private String numSocio; private Integer idPlanoTreino;
	private Handler mHandler = new Handler();
	private Handler mHandler2 = new Handler();
	/**
	 * The shared singleton that holds every plan's exercises; onCreate fetches it again after the
	 * view is set.
	 */
	ListaPlanoTreino planoTreino=ListaPlanoTreino.getSingletonInstance(); 

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Phones are locked to portrait, and onResume applies the lock again; tablets keep
		// whatever orientation they have.
		if(ConstantsNew.tablet==false){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(R.layout.main);
		     
			                           
		planoTreino= ListaPlanoTreino.getSingletonInstance();
	
		// finish() only asks for the activity to close, so the rest of onCreate still runs with an
		// empty plan list.
		if(planoTreino.receberTamanho() == 0){
			finish();
		}

		// Must run before any widget is touched, because every view field stays null until
		// importarAssets binds it.
		importarAssets();
		bt_info_icon.setVisibility(View.GONE);
		
		
		Bundle b= this.getIntent().getExtras();
		numSocio = b.getString("numSocio");
		idPlanoTreino = b.getInt("id_planoTreino");
		// The letter is stored as "PLANO X", so charAt(6) recovers it later: "PLANO " takes
		// indices 0–5 and the letter sits at 6.
		char plano= b.getChar("resultPlan");
		textViewPlano.setText("PLANO "+plano);
		totalExercicios.setText("T: "+ planoTreino.receberExerciciosPorPlano(plano));
		String typePlan = b.getString("resultTypePlan");
		String sequenceExercise = b.getString("resultFromExercises");
        
		
			// Each known type string picks a theme index (0 functional, 1 cardio, 2 weights, 3
			// stretching) and a matching display method. An unmatched string leaves the screen
			// unthemed and empty.
			if(typePlan.equals("TreinoFuncional")){
				 this.configWidget(0);
				 TreinoFuncional exercicio= (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia("TreinoFuncional", plano, sequenceExercise);
				 mostrarDadosExercicioTreinoFuncional(exercicio, plano);
			}else if(typePlan.equals("CardioFitness")){
				 this.configWidget(1);
				 CardioFitness exercicio= (CardioFitness) planoTreino.receberExerciciosPelaSequencia("CardioFitness", plano, sequenceExercise);
				 mostrarDadosExercicioCardio(exercicio, plano);
			}else if(typePlan.equals("Musculacao")){
				 this.configWidget(2);
				 Musculacao exercicio= (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano, sequenceExercise);
				 mostrarDadosExercicioMusculacao(exercicio, plano);
			}else if(typePlan.equals("Alongamentos")){
				 this.configWidget(3);
				 Alongamentos exercicio= (Alongamentos) planoTreino.receberExerciciosPelaSequencia("Alongamentos", plano, sequenceExercise);
				 mostrarDadosExercicioAlongamentos(exercicio, plano);
			}
		
		// Runs after the theme so the birthday overlay is set independently of the per-type
		// backgrounds.
		checkBirthdayDateOfUser();  
    	
    	
		// Enables the up arrow; onOptionsItemSelected treats any menu press, including this one,
		// as a request to close.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		if(ConstantsNew.tablet==false){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
}	
	
	
@SuppressLint("SimpleDateFormat") 
public void checkBirthdayDateOfUser(){
	    	
    	try{
    		
    		 // Only day and month are formatted, so the year never takes part in the comparison.
    		 SimpleDateFormat sdf = new SimpleDateFormat("dd-MM");
    	     String currentDate= sdf.format(new Date());
    	     
    		 SharedPreferences settings = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
    		 // The default "-" contains a dash but splits into too few parts, so the month index
    		 // below throws and the catch clears the background.
    		 String birthdayDate= settings.getString("dataDeNascimento", "-");
    		
    		 
    		 String[] arrayCurrentDate= new String[2];
    		 String[] arrayBirthdayDate= new String[2];
    		 
    		 if(currentDate.contains("-") && birthdayDate.contains("-") ){
	    		 arrayCurrentDate= currentDate.split("-");
	    		 arrayBirthdayDate= birthdayDate.split("-");
    		 }else{
    			 linearLayoutBirthday.setBackgroundResource(0);
    		 }
    		 
    		 // Cleared before the comparison so a match left over from an earlier call does not
    		 // persist.
    		 linearLayoutBirthday.setBackgroundResource(0);
    		 
			 // Month (index 1) is compared before day (index 0). Example: today "07-03" and a
			 // stored value starting "07-03" match on both and show the background. Stored extra
			 // parts beyond index 1 are ignored.
			 if(Integer.parseInt(arrayCurrentDate[1]) == Integer.parseInt(arrayBirthdayDate[1])) { 
				if(Integer.parseInt(arrayCurrentDate[0]) == Integer.parseInt(arrayBirthdayDate[0])) {  
					
					  
					linearLayoutBirthday.setBackgroundResource(R.drawable.background_parabens);
					
				}
			}
    		 			
    	}catch(Exception e){
    		linearLayoutBirthday.setBackgroundResource(0);
    	}
    	
	}
	
      
	 /**
	  * Builds a standard alert with one "Ok" button whose listener is empty, so pressing it only
	  * dismisses the dialog.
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
	 * Binds every widget to its field. The register button starts hidden and is shown again by
	 * configWidget for types 0–2.
	 */
	public void importarAssets(){
		
		linearLayoutBackMain= (LinearLayout)findViewById(R.id.linearLayoutBackMain);
		linearLayoutBirthday= (LinearLayout)findViewById(R.id.linearLayoutBirthday);
		imageViewBackExe= (ImageView)findViewById(R.id.imageViewBackExe);
		linearLayoutBackNameExe= (LinearLayout)findViewById(R.id.linearLayoutNameExe);
		linearLayoutBackDataExe= (LinearLayout)findViewById(R.id.linearLayoutDataExe);
		bt_registarDados = (Button) findViewById(R.id.bt_registo);
		bt_registarDados.setVisibility(View.GONE);
		
		textViewPlano=(TextView) findViewById(R.id.textViewPlano);
		nomeExercicio = (TextView)  findViewById(R.id.nomeExercicioTextView);
	    numExercicio  = (TextView)  findViewById(R.id.numExerciseTextView);
	    totalExercicios = (TextView)  findViewById(R.id.totalExercisesTextView);
	    bt_imagemExercicio= (ImageButton) findViewById(R.id.imageExercise); 
	    
	    primeiroCampo = (TextView)  findViewById(R.id.label_seriesTextView);
	    segundoCampo = (TextView)  findViewById(R.id.label_repeticoesTextView);
	    terceiroCampo = (TextView)  findViewById(R.id.label_cargaTextView);
	    quartoCampo = (TextView)  findViewById(R.id.label_intervaloTextView);
	    
	    dadosPrimeiroCampo = (TextView)  findViewById(R.id.seriesTextView);
	    dadosSegundoCampo = (TextView)  findViewById(R.id.repeticoesTextView);
	    dadosTerceiroCampo = (TextView)  findViewById(R.id.cargaTextView);
	    dadosQuartoCampo = (TextView)  findViewById(R.id.intervaloTextView);
	    tipoPlanoTreino = (TextView)  findViewById(R.id.planoTreinoTextView);
	    bt_info_icon = (Button) findViewById(R.id.bt_info_icon);
	    bt_observationsExe = (Button) findViewById(R.id.bt_observations);
	    
	    nextButton= (ImageButton)findViewById(R.id.nextButton);
	    previousButton= (ImageButton)findViewById(R.id.previousButton);
	}
	
	
	/**
	 * Opens the exercise detail screen for the displayed exercise. The empty-name check skips it
	 * when nothing is shown, which also keeps substring(4) from running on an empty string.
	 */
	public void changeToExerciseDataScreen( View v){
		
		if(nomeExercicio.getText().toString().length()!=0){
			 Intent exerciseDataScreen= new Intent(getApplicationContext(), VirtualGymExerciseDataActivity.class);
			 exerciseDataScreen.putExtra("nomeExercicio", nomeExercicio.getText().toString());
			 exerciseDataScreen.putExtra("tipoPlanoTreino", tipoPlanoTreino.getText().toString());
			 
			 // The comparison uses the display titles that configWidget writes, not the internal
			 // type keys. Cardio is the only type that gets no specification extras.
			 if(tipoPlanoTreino.getText().toString().equalsIgnoreCase("TREINO FUNCIONAL") || tipoPlanoTreino.getText().toString().equalsIgnoreCase("MUSCULAÇÃO") || tipoPlanoTreino.getText().toString().equalsIgnoreCase("ALONGAMENTOS")){
				 // The returned list is read by position: index 0 is passed as "especificacao" and
				 // index 1 as "musculoAgonista", so it needs at least two entries.
				 ArrayList<String> array= planoTreino.receberEspecificacaoExercicios(nomeExercicio.getText().toString());
				 exerciseDataScreen.putExtra("especificacao", array.get(0));
				 exerciseDataScreen.putExtra("musculoAgonista", array.get(1));
				}
			// numExercicio holds "Nº: n". Characters 0–3 are 'N', 'º', ':' and the space, so
			// substring(4) of "Nº: 12" yields "12".
			String sequence= numExercicio.getText().toString().substring(4);
			char plano= textViewPlano.getText().toString().charAt(6);
			
			exerciseDataScreen.putExtra("plano", plano);
			exerciseDataScreen.putExtra("sequence", sequence);
			startActivity( exerciseDataScreen );
		}
		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
	
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 
		 	if (requestCode == 1 && resultCode == RESULT_OK){
		 	
		 		int result= data.getIntExtra("resultFromPlans", -1 );
		 		// The plan letter comes from the current header, so the returned choice always
		 		// applies to the plan already on screen.
		 		char plano= textViewPlano.getText().toString().charAt(6);
		 			
            	if(result != -1){
               	
	               		// The theme is applied before the switch. The switch uses the same indices
	               		// as configWidget, so index 2 pairs the weights theme with
	               		// receberPrimeiroExercicio("Musculacao", ...).
	               		this.configWidget(result);
	               		
	               		switch (result) {
	                   		case 0: 
	                   			TreinoFuncional exercicio= (TreinoFuncional) planoTreino.receberPrimeiroExercicio("TreinoFuncional", plano);
                   				mostrarDadosExercicioTreinoFuncional(exercicio, plano);
                   				break;
	                   			
	                   		case 1:
	                   			CardioFitness exercicioC= (CardioFitness) planoTreino.receberPrimeiroExercicio("CardioFitness", plano);
	                   			mostrarDadosExercicioCardio(exercicioC, plano);
								break;
								
	                   		case 2: 
	                   			Musculacao exercicioM= (Musculacao) planoTreino.receberPrimeiroExercicio("Musculacao", plano);
                   				mostrarDadosExercicioMusculacao(exercicioM, plano);
                   				break;
	                   		case 3: 
	                   			Alongamentos exercicioA= (Alongamentos) planoTreino.receberPrimeiroExercicio("Alongamentos", plano);
                   				mostrarDadosExercicioAlongamentos(exercicioA, plano);
                   				break;
                   				
                   		}
               }else{
            	   	   data.getCharExtra("resultPlan", 'A' );
            	   	   // In this branch "resultTypePlan" must be present, because equals is called
            	   	   // on it directly.
            	   	   String typePlan = data.getStringExtra("resultTypePlan");
                       String sequenceExercise = data.getStringExtra("resultFromExercises");
            		
                       if(typePlan.equals("TreinoFuncional")){
            				 this.configWidget(0);
            				 TreinoFuncional exercicio= (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia("TreinoFuncional", plano, sequenceExercise);
            				 mostrarDadosExercicioTreinoFuncional(exercicio, plano);
            			}else if(typePlan.equals("CardioFitness")){
            				 this.configWidget(1);
            				 CardioFitness exercicio= (CardioFitness) planoTreino.receberExerciciosPelaSequencia("CardioFitness", plano, sequenceExercise);
            				 mostrarDadosExercicioCardio(exercicio, plano);
            			}else if(typePlan.equals("Musculacao")){
            				 this.configWidget(2);
            				 Musculacao exercicio= (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano, sequenceExercise);
            				 mostrarDadosExercicioMusculacao(exercicio, plano);
            			}else if(typePlan.equals("Alongamentos")){
            				 this.configWidget(3);
            				 Alongamentos exercicio= (Alongamentos) planoTreino.receberExerciciosPelaSequencia("Alongamentos", plano, sequenceExercise);
            				 mostrarDadosExercicioAlongamentos(exercicio, plano);
            			}
            			
            		}
                   		
                	
            	}
	}
	
	/**
	 * Indices 0–3 set the type title, register-button visibility, backgrounds, arrow images and
	 * tinted panels. Any other value changes none of these but still underlines the title.
	 */
	public void configWidget(int result){
		
		switch (result) {
   		case 0: 
   			tipoPlanoTreino.setText("TREINO FUNCIONAL");
   			bt_registarDados.setVisibility(View.VISIBLE);
   			linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_aq);
   			imageViewBackExe.setImageResource(R.drawable.background_image_exe_aq);
   			nextButton.setImageResource(R.drawable.bt_next_aq);
   			previousButton.setImageResource(R.drawable.bt_previous_aq);   
   			// The header uses alpha 153 (153/255 = 60% opacity) and the two panels use alpha 76
   			// (about 30%) of the same colour. The same pattern repeats in every case.
   			textViewPlano.setBackgroundColor(Color.argb(153, 35, 100, 0));
   			linearLayoutBackNameExe.setBackgroundColor(Color.argb(76, 35, 100, 0));
   			linearLayoutBackDataExe.setBackgroundColor(Color.argb(76, 35, 100, 0));
   			
   			
   			break;
   			
   		case 1:
   			tipoPlanoTreino.setText("CARDIO FITNESS");
   			bt_registarDados.setVisibility(View.VISIBLE);   			
   			linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_card);
   			imageViewBackExe.setImageResource(R.drawable.background_image_exe_card);
   			nextButton.setImageResource(R.drawable.bt_next_card);
   			previousButton.setImageResource(R.drawable.bt_previous_card);
   			textViewPlano.setBackgroundColor(Color.argb(153, 243, 0, 0));
   			linearLayoutBackNameExe.setBackgroundColor(Color.argb(76, 243, 0, 0));
   			linearLayoutBackDataExe.setBackgroundColor(Color.argb(76, 243, 0, 0));
   				
				break;
				
   		case 2: 
   			tipoPlanoTreino.setText("MUSCULAÇÃO");
   			bt_registarDados.setVisibility(View.VISIBLE);
   			linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_musc);
   			imageViewBackExe.setImageResource(R.drawable.background_image_exe_musc);
   			nextButton.setImageResource(R.drawable.bt_next_musc);
   			previousButton.setImageResource(R.drawable.bt_previous_musc);
   			textViewPlano.setBackgroundColor(Color.argb(153, 0, 149, 243));
   			linearLayoutBackNameExe.setBackgroundColor(Color.argb(76, 0, 149, 243));
   			linearLayoutBackDataExe.setBackgroundColor(Color.argb(76, 0, 149, 243));
   				
   				break;
   		case 3: 
   			tipoPlanoTreino.setText("ALONGAMENTOS");
   			// Stretching is the only type that hides the register button, so registTrainingData
   			// cannot be reached from it through this button.
   			bt_registarDados.setVisibility(View.GONE);
   			linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_al);
   			imageViewBackExe.setImageResource(R.drawable.background_image_exe_al);
   			nextButton.setImageResource(R.drawable.bt_next_al);
   			previousButton.setImageResource(R.drawable.bt_previous_al);
   			textViewPlano.setBackgroundColor(Color.argb(153,233,153,0));
   			linearLayoutBackNameExe.setBackgroundColor(Color.argb(76,233,153,0));
   			linearLayoutBackDataExe.setBackgroundColor(Color.argb(76,233,153,0));
   				break;
   				
   		}
		
		// The underline flag is ORed into the existing paint flags, so repeated calls keep the
		// other flags and do not toggle the underline off.
		tipoPlanoTreino.setPaintFlags(tipoPlanoTreino.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); 
	}
	
	/**
	 * Opens the plan list with the exercise count for each of the four types in the current plan.
	 * The result returns with request code 1 and is handled in onActivityResult.
	 */
	public void alterarIconPlanoTreino(View v){
		if(planoTreino.receberTamanho() != 0){
			 Intent listPlanDataScreen= new Intent(getApplicationContext(), VirtualGymPlanosListViewActivity.class);
	
		 	char plano= textViewPlano.getText().toString().charAt(6);
		 	// Each count is keyed by the internal type string, while the extras use separate
		 	// names; the stretching extra is plural ("numberExeAlongamentos").
		 	int numberExeTreinoFuncional= planoTreino.receberExerciciosPorTipo("TreinoFuncional", plano);
		 	int numberExeCardioFitness= planoTreino.receberExerciciosPorTipo("CardioFitness", plano);
		 	int numberExeMusculacao= planoTreino.receberExerciciosPorTipo("Musculacao", plano);
		 	int numberExeAlongamento= planoTreino.receberExerciciosPorTipo("Alongamentos", plano);
		 	 	
		 	listPlanDataScreen.putExtra("numberExeTreinoFuncional", numberExeTreinoFuncional);
		 	listPlanDataScreen.putExtra("numberExeCardioFitness", numberExeCardioFitness);
		 	listPlanDataScreen.putExtra("numberExeMusculacao", numberExeMusculacao);
		 	listPlanDataScreen.putExtra("numberExeAlongamentos", numberExeAlongamento);
		 	 	
		 	startActivityForResult(listPlanDataScreen,1);
		}	 
	}
	
	/**
	 * Moves to the exercise after the displayed sequence in the same plan and re-themes the screen
	 * for that exercise's type. Nothing happens when no exercise is shown.
	 */
	public void proximoExercicio(View v) {
		
	   if(nomeExercicio.getText().toString().length()!=0){
			
			int sequencia= Integer.parseInt(numExercicio.getText().toString().substring(4));
			char plano= textViewPlano.getText().toString().charAt(6);
			SubPlanoTreino exercicio= planoTreino.receberProximoExercicio(sequencia, plano);
			
				// The type is chosen by the runtime class's simple name, so the strings must match
				// the class names exactly. A null result from the lookup would throw at
				// getClass().
				if(exercicio.getClass().getSimpleName().equals("TreinoFuncional")){
					 this.configWidget(0);
					 TreinoFuncional exe = (TreinoFuncional) exercicio;
					 mostrarDadosExercicioTreinoFuncional(exe, plano);
				}else if(exercicio.getClass().getSimpleName().equals("CardioFitness")){
					 this.configWidget(1);
					 CardioFitness exe = (CardioFitness) exercicio;
					 mostrarDadosExercicioCardio(exe, plano);
				}else if(exercicio.getClass().getSimpleName().equals("Musculacao")){
					 this.configWidget(2);
					 Musculacao exe = (Musculacao) exercicio;
					 mostrarDadosExercicioMusculacao(exe, plano);
				}else if(exercicio.getClass().getSimpleName().equals("Alongamentos")){
					 this.configWidget(3);
					 Alongamentos exe = (Alongamentos) exercicio;
					 mostrarDadosExercicioAlongamentos(exe, plano);
				}
			}		 
	}
	   
    /**
     * Shows series, load, repetitions and interval. A null exercise blanks every slot, which in
     * turn makes the navigation and detail handlers do nothing, since they check for an empty
     * name.
     */
    public void mostrarDadosExercicioTreinoFuncional(TreinoFuncional exercicio, char plano){
    	if(exercicio == null){
    		 nomeExercicio.setText("");
    	     numExercicio.setText("");
    		 primeiroCampo.setText("");
    		 dadosPrimeiroCampo.setText("");
    		 segundoCampo.setText("");
    		 dadosSegundoCampo.setText("");
    		 terceiroCampo.setText("");
    		 dadosTerceiroCampo.setText("");
    		 quartoCampo.setText("");
    		 dadosQuartoCampo.setText("");
    		 bt_info_icon.setVisibility(View.GONE);
    		 bt_observationsExe.setVisibility(View.GONE);
    		 
    	}else{
    		 nomeExercicio.setText(exercicio.getNome());
    	     numExercicio.setText("Nº: "+ exercicio.getSequencia());
    		 primeiroCampo.setText("S: ");
    		 dadosPrimeiroCampo.setText(exercicio.getSeries());
    		
    		 // The scale is reset to 1.0 on every call because the TextView keeps the squeeze from
    		 // the previous exercise. Only values longer than 8 characters, such as "12-10-8-6"
    		 // (9), are drawn at half width.
    		 dadosPrimeiroCampo.setTextScaleX(1.0f);
    		 if(dadosPrimeiroCampo.getText().length()>8){
    		     dadosPrimeiroCampo.setTextScaleX(0.5f);
    		  }  		
    		 
    		 segundoCampo.setText("C: ");
    		 dadosSegundoCampo.setText(exercicio.getCarga());
    		 
    		 dadosSegundoCampo.setTextScaleX(1.0f);
    		 if(dadosSegundoCampo.getText().length()>8){
    		     dadosSegundoCampo.setTextScaleX(0.5f);
    		  }
    		 
    		 terceiroCampo.setText("R: ");
    		 dadosTerceiroCampo.setText(exercicio.getRepeticoes());
    		
    		 dadosTerceiroCampo.setTextScaleX(1.0f);
    		 if(dadosTerceiroCampo.getText().length()>8){
    		     dadosTerceiroCampo.setTextScaleX(0.5f);
    		  }
    		 
    		 quartoCampo.setText("I: ");
    		 // Two apostrophes are appended, which is why this slot allows 10 characters: an
    		 // 8-character value becomes 10 and keeps full width, while a 9-character one becomes
    		 // 11 and is squeezed.
    		 dadosQuartoCampo.setText(exercicio.getIntervalo()+"''");
    		
    		 dadosQuartoCampo.setTextScaleX(1.0f);
    		 if(dadosQuartoCampo.getText().length()>10){
    		     dadosQuartoCampo.setTextScaleX(0.5f);
    		  }
    		 
    		 // When the exercise has no bitmap, a bundled placeholder for its type is shown
    		 // instead.
    		 if(exercicio.getImageExercise() != null){
    			 bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
    		 }else{
    			 bt_imagemExercicio.setImageResource(R.drawable.no_funcional);
    		 }
    		    		 
    		 bt_info_icon.setVisibility(View.GONE);
    		 bt_observationsExe.setVisibility(View.GONE);
    		 
    	}
    	
    }
   
    /**
     * Cardio fills time (with one apostrophe), speed, incline/level and heart-rate slots. Unlike
     * the other types it never touches the text scale, so a half-width setting from an earlier
     * exercise can remain.
     */
    public void mostrarDadosExercicioCardio(CardioFitness exercicio, char plano){
    	if(exercicio == null){
   		     nomeExercicio.setText("");
   		     numExercicio.setText("");
   			 primeiroCampo.setText("");
   			 dadosPrimeiroCampo.setText("");
   			 segundoCampo.setText("");
   			 dadosSegundoCampo.setText("");
   			 terceiroCampo.setText("");
   			 dadosTerceiroCampo.setText("");
   			 quartoCampo.setText("");
   			 dadosQuartoCampo.setText("");
   			 bt_info_icon.setVisibility(View.GONE);
   			 bt_observationsExe.setVisibility(View.GONE);
    	}else{
   		     nomeExercicio.setText(exercicio.getNome());
   		     numExercicio.setText("Nº: "+ exercicio.getSequencia());
   			 primeiroCampo.setText("T: ");
   			 dadosPrimeiroCampo.setText(exercicio.getTempo()+"'");
   			 segundoCampo.setText("V: ");
   			 dadosSegundoCampo.setText(exercicio.getVelocidade());
   			 terceiroCampo.setText("I/N: ");
   			 dadosTerceiroCampo.setText(exercicio.getInclinacaoNivel());
   			 quartoCampo.setText("FC: ");
   			 dadosQuartoCampo.setText(exercicio.getFCT());
   			 
   			 if(exercicio.getImageExercise() != null){
   				bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
   			 }else{
   				bt_imagemExercicio.setImageResource(R.drawable.no_cardio);
   			 }

   			 bt_info_icon.setVisibility(View.GONE);
   			 bt_observationsExe.setVisibility(View.GONE);
   		 }
    }
    
    /**
     * Same layout and scaling thresholds as the functional display. This is the only display that
     * makes the info button visible, so changeToInfoStretchingExercise is only offered for weights
     * exercises.
     */
    public void mostrarDadosExercicioMusculacao(Musculacao exercicio, char plano){
    	if(exercicio == null){
   		     nomeExercicio.setText("");
   		     numExercicio.setText("");
   			 primeiroCampo.setText("");
   			 dadosPrimeiroCampo.setText("");
   			 segundoCampo.setText("");
   			 dadosSegundoCampo.setText("");
   			 terceiroCampo.setText("");
   			 dadosTerceiroCampo.setText("");
   			 quartoCampo.setText("");
   			 dadosQuartoCampo.setText("");
   			 bt_info_icon.setVisibility(View.GONE);
   			 bt_observationsExe.setVisibility(View.GONE);
    	}else{
   		     nomeExercicio.setText(exercicio.getNome());
   		     numExercicio.setText("Nº: "+ exercicio.getSequencia());
   			 primeiroCampo.setText("S: ");
   			 dadosPrimeiroCampo.setText(exercicio.getSeries());
   			 
   			 dadosPrimeiroCampo.setTextScaleX(1.0f);
   			 if(dadosPrimeiroCampo.getText().length()>8){
   		     	dadosPrimeiroCampo.setTextScaleX(0.5f);
   		  	 }
   			 
   			 segundoCampo.setText("C: ");
   			 dadosSegundoCampo.setText(exercicio.getCarga());
   			 
   			 dadosSegundoCampo.setTextScaleX(1.0f);
   			 if(dadosSegundoCampo.getText().length()>8){
   				 dadosSegundoCampo.setTextScaleX(0.5f);
   		  	 }
			 
   			 terceiroCampo.setText("R: ");
   			 dadosTerceiroCampo.setText(exercicio.getRepeticoes());
			 
   			 dadosTerceiroCampo.setTextScaleX(1.0f);
   			 if(dadosTerceiroCampo.getText().length()>8){
   		     	dadosTerceiroCampo.setTextScaleX(0.5f);
   		  	 }
   			 
   			 quartoCampo.setText("I: ");
   			 dadosQuartoCampo.setText(exercicio.getIntervalo()+"''");
			 
   			 dadosQuartoCampo.setTextScaleX(1.0f);
   			 if(dadosQuartoCampo.getText().length()>10){
   		     	dadosQuartoCampo.setTextScaleX(0.5f);
   		  	 } 
   			 	 
   			if(exercicio.getImageExercise() != null){
   				bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
   			}else{
   				bt_imagemExercicio.setImageResource(R.drawable.no_musculacao);
   			}
   			
    			bt_info_icon.setVisibility(View.VISIBLE);
   			bt_observationsExe.setVisibility(View.GONE);
    	}
    	
    }
    
    /**
     * Stretching fills only series and time, then blanks slots three and four so values from the
     * previous exercise do not remain.
     */
    public void mostrarDadosExercicioAlongamentos(Alongamentos exercicio, char plano){
    	if(exercicio == null){
   		     nomeExercicio.setText("");
   		     numExercicio.setText("");
   			 primeiroCampo.setText("");
   			 dadosPrimeiroCampo.setText("");
   			 segundoCampo.setText("");
   			 dadosSegundoCampo.setText("");
   			 terceiroCampo.setText("");
   			 dadosTerceiroCampo.setText("");
   			 quartoCampo.setText("");
   			 dadosQuartoCampo.setText("");
   			 bt_info_icon.setVisibility(View.GONE);
   			 bt_observationsExe.setVisibility(View.GONE);
   			 
    	}else{
   		     nomeExercicio.setText(exercicio.getNome());
   		     numExercicio.setText("Nº: "+ exercicio.getSequencia());
   			 primeiroCampo.setText("S: ");
   			 dadosPrimeiroCampo.setText(exercicio.getSeries());
   			 segundoCampo.setText("T: ");
   			 dadosSegundoCampo.setText(exercicio.getTempo()+"''");
   			 	 
   			if(exercicio.getImageExercise() != null){
   				bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
   			}else{
   				bt_imagemExercicio.setImageResource(R.drawable.no_alongamento);
   			}
   			
   			 terceiroCampo.setText("");
   			 dadosTerceiroCampo.setText("");
   			 quartoCampo.setText("");
   			 dadosQuartoCampo.setText("");
   			 bt_info_icon.setVisibility(View.GONE);
   			 bt_observationsExe.setVisibility(View.GONE);
    	}
    	
    }
   
    /**
     * Mirror of proximoExercicio using receberAnteriorExercicio, with the same empty-name guard
     * and the same class-name dispatch.
     */
    public void anteriorExercicio(View v) {
	   
       if(nomeExercicio.getText().toString().length()!=0){
    	   
           int sequencia= Integer.parseInt(numExercicio.getText().toString().substring(4));
           char plano= textViewPlano.getText().toString().charAt(6);  
           SubPlanoTreino exercicio= planoTreino.receberAnteriorExercicio(sequencia, plano);
           
			if(exercicio.getClass().getSimpleName().equals("TreinoFuncional")){
					 this.configWidget(0);
					 TreinoFuncional exe= (TreinoFuncional) exercicio;
					 mostrarDadosExercicioTreinoFuncional(exe, plano);
			}else if(exercicio.getClass().getSimpleName().equals("CardioFitness")){
					 this.configWidget(1);
					 CardioFitness exe= (CardioFitness) exercicio;
					 mostrarDadosExercicioCardio(exe, plano);
			}else if(exercicio.getClass().getSimpleName().equals("Musculacao")){
					 this.configWidget(2);
					 Musculacao exe= (Musculacao) exercicio;
					 mostrarDadosExercicioMusculacao(exe, plano);
			}else if(exercicio.getClass().getSimpleName().equals("Alongamentos")){
					 this.configWidget(3);
					 Alongamentos exe= (Alongamentos) exercicio;
					 mostrarDadosExercicioAlongamentos(exe, plano);
			}
				   
       }
    
    }
    
    /**
     * Finds the weights exercise at the displayed sequence, then looks up the stretching exercise
     * linked to it by id. It shows a toast when none is linked, or otherwise a dialog with that
     * stretch's image and name.
     */
    public void changeToInfoStretchingExercise(View v){
    	
    	char plano= textViewPlano.getText().toString().charAt(6);
    	String sequence = numExercicio.getText().toString().substring(4);
    	// The lookup assumes a weights exercise is on screen; the info button that triggers this
    	// is visible only after mostrarDadosExercicioMusculacao.
    	Musculacao exercicioM = (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano, sequence);
    	SubPlanoTreino exercicio = planoTreino.receberExercicioPorId("Alongamentos",plano, exercicioM.getIdExercicioAlongamento());
    	
    	if(exercicio == null){
    		Toast.makeText(getApplicationContext(), "Este exercício não possui alongamento associado.",
  			      Toast.LENGTH_LONG).show();
    	}else{
      	
    	  Dialog dialog = new Dialog(this);
          dialog.setContentView(R.layout.exercise_info_dialog);
          dialog.setTitle("Alongamento do exercício");
          dialog.getWindow().setGravity(Gravity.CENTER);
          
          ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
    		
          Bitmap bitmap = exercicio.getImageExercise(); 
          image.setImageBitmap(bitmap);
          
          TextView text = (TextView) dialog.findViewById(R.id.textDialog);
          text.setText(exercicio.getNome());
          
    	  DisplayMetrics displaymetrics = new DisplayMetrics();
    	  this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	  int height = displaymetrics.heightPixels;
    	  int width = displaymetrics.widthPixels;
    	  
    	  // The dialog covers 6/7 of the screen width and 6/11 of the height. On a 1080×1920
    	  // display that is 925×1047 pixels after integer division.
    	  dialog.getWindow().setLayout((6 * width)/7,(6 * height)/11);
    	  dialog.show();
    	    		
    	}
    	
    	
    }
    
    /**
     * Shows the observations of the functional-training exercise at the displayed sequence, or a
     * toast when no such exercise exists.
     */
    public void changeToObservationsOfExercise(View v){
    	
    	char plano= textViewPlano.getText().toString().charAt(6);
    	String sequence = numExercicio.getText().toString().substring(4);
    	TreinoFuncional exercicioTF = (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia("TreinoFuncional", plano, sequence);
    	
    	if(exercicioTF == null){
    		Toast.makeText(getApplicationContext(), "Este exercício não possui observações.",
  			      Toast.LENGTH_LONG).show();
    	}else{
      	
          Dialog dialog = new Dialog(this);
          dialog.setContentView(R.layout.text_dialog);
          dialog.setTitle("Oservações ao exercício");
          
          ImageView image = (ImageView) dialog.findViewById(R.id.image);
    	  image.setImageResource(R.drawable.icon_notas);

          TextView text = (TextView) dialog.findViewById(R.id.text);
		  // Stored text holds a literal backslash followed by 'n'; replacing those two characters
		  // with a real newline lets the observations span several lines, and the scrolling method
		  // keeps long text reachable.
		  text.setText(exercicioTF.getObservacoes().replace("\\n", "\n"));
		  text.setTextColor(Color.parseColor("#ffffff"));
		  text.setMovementMethod(new ScrollingMovementMethod());
		  
		  dialog.show();
    	    		
    	}
		  
    	
    }
    
	/**
	 * Opens the data-entry screen for the displayed exercise, forwarding the member number and
	 * plan id from onCreate together with the exercise name, id, type title, plan letter and
	 * sequence.
	 */
	public void registTrainingData(View v){
			
		 if(planoTreino.receberTamanho() != 0){
			 Intent insertDataScreen= new Intent(getApplicationContext(), VirtualGymInsertDataActivity.class);
			 
			 insertDataScreen.putExtra("nomeExercicio", nomeExercicio.getText().toString());
			 insertDataScreen.putExtra("id_planoTreino", idPlanoTreino);
			 // The exercise id is resolved from the displayed name, so two exercises sharing a
			 // name resolve to whichever id the lookup returns.
			 String idExercicio= planoTreino.receberIdExerciciosPorNome(nomeExercicio.getText().toString());
			 
			 if(idExercicio != null){
				 insertDataScreen.putExtra("idExercicio", idExercicio);
			 }
			 
			 if(idExercicio == null){
				 insertDataScreen.putExtra("idExercicio", idExercicio);
			 }
			
			 insertDataScreen.putExtra("tipoPlanoTreino", tipoPlanoTreino.getText().toString());

			 insertDataScreen.putExtra("numSocio", numSocio);
			    	
			 // The plan letter and sequence are recovered from the displayed text the same way as
			 // in navigation: charAt(6) of "PLANO X" and substring(4) of "Nº: n".
			 char plano= textViewPlano.getText().toString().charAt(6);
			 String sequence= numExercicio.getText().toString().substring(4);
			 insertDataScreen.putExtra("plano", plano);
			 insertDataScreen.putExtra("sequence", sequence);
			    	
			 startActivity( insertDataScreen );
		}
	}
	
}
