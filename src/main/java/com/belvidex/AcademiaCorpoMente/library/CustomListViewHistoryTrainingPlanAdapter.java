/*
 * Builds one row per exercise group from a LinkedHashMap of TrainingPlanDetails lists, resolving
 * each position through the map's insertion order. A row shows an image chosen by the group code,
 * with a per-group placeholder, the exercise name, and a grid of evolution buttons. That grid is
 * cut down to the evolutions that have records in this session. The records are bucketed by type
 * and handed, with the two labels and this adapter, to CustomRecordsButtonsAdapter.
 * preencherLabels is the routine that writes a record list into those labels, alternating between
 * them.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymHistoryTrainingPlan;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderExecHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomListViewHistoryTrainingPlanAdapter extends BaseAdapter { 
	
    private int lastPosition = -1;
    /**
     * Map order sets the row order, because getView indexes values() by position.
     */
    LinkedHashMap<String, ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>> items; 
	LayoutInflater inflater; 
	Context context;
    private ImageLoaderExecHistory imageLoader; 

	public CustomListViewHistoryTrainingPlanAdapter(Activity activity, LinkedHashMap<String, ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>> itens) {
	    items = itens;
	    inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    context=activity;
	    imageLoader = new ImageLoaderExecHistory(activity.getApplicationContext());
	}
	 
    public int getCount() {
        return items.size();
    } 
 
    public Object getItem(int position) {
        return null;
    } 
 
    public long getItemId(int position) {
        return 0;
    } 
 
    public View getView(int position, View convertView, ViewGroup parent) {
     
		// values().toArray() builds a new array on every bind. Each group must be non-empty, since
		// element 0 supplies the group code, image id and name.
		ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails> item = (ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>) items.values().toArray()[position];
		ArrayList<EvolucaosPlanoTreino> allEvolutions = new ArrayList<EvolucaosPlanoTreino>();
		ArrayList<EvolucaosPlanoTreino> allEvolutionsFiltered = new ArrayList<EvolucaosPlanoTreino>();
	    HashMap<String,ArrayList<String>> allEvolutionsRecords = new HashMap<String,ArrayList<String>>();
		
		final TextView label1, label2;		

		View vi = convertView;
		
        if(convertView == null)
        	vi = inflater.inflate(R.layout.item_list_history_training_plan_new, null);
             
        RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
        ImageView itemImageViewExec = (ImageView) vi.findViewById(R.id.itemImageViewExec);

    	label1 = (TextView) vi.findViewById(R.id.Label1);
    	label2 = (TextView) vi.findViewById(R.id.Label2);

	    // Group codes "TF", "C" and "M" select the image folder, the placeholder and index 1, 2 or
	    // 3 of the evolutions held by the ListaPlanoTreino singleton. Any other code leaves
	    // allEvolutions empty and does not touch the image.
	    if(item.get(0).groupName.equals("TF")){
	        imageLoader.DisplayImage("https://images.gymapp.example/GinasioExemplo/exercises/treinoFuncional/"+item.get(0).idMaq+".png", itemImageViewExec, R.drawable.no_funcional);
	         
	    	allEvolutions = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(1);
	    }else if(item.get(0).groupName.equals("C")){
	        imageLoader.DisplayImage("https://images.gymapp.example/GinasioExemplo/exercises/cardioFitness/"+item.get(0).idMaq+".png", itemImageViewExec, R.drawable.no_cardio);
	    	allEvolutions = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(2);
	    }else if(item.get(0).groupName.equals("M")){
	        imageLoader.DisplayImage("https://images.gymapp.example/GinasioExemplo/exercises/musculacao/"+item.get(0).idMaq+".png", itemImageViewExec, R.drawable.no_musculacao);
	    	allEvolutions = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(3);
	    }
	    
        // Groups each record value under its type string, keeping record order within a type.
        for(final VirtualGymHistoryTrainingPlan.TrainingPlanDetails tpd : item ){
        	if(allEvolutionsRecords.containsKey(tpd.type)){
        		allEvolutionsRecords.get(tpd.type).add(tpd.registo);
			}else{
				allEvolutionsRecords.put(tpd.type, new ArrayList<String>());
				allEvolutionsRecords.get(tpd.type).add(tpd.registo);
			}
        }
        
        //Só mostra as evoluções que fora feitas neste treino!
        for (EvolucaosPlanoTreino evolucaosPlanoTreino : allEvolutions) {
			// The id is turned into a string so it matches the type keys built above.
			if(allEvolutionsRecords.containsKey(evolucaosPlanoTreino.idRelacaoEvolucaoGruposTreino.toString()))
				allEvolutionsFiltered.add(evolucaosPlanoTreino);
		}	        
        
        GridView gv = (GridView) vi.findViewById(R.id.gridViewRecords);
        
        // Rounds count/3 up to the number of grid rows of three. For example, 7 gives 2.33,
        // truncated to 2 and bumped to 3; 6 stays 2; 0 gives height 0.
        double nColsAux = allEvolutionsFiltered.size()/3.0;
        int nCols = (int) nColsAux;
        
        if(nColsAux > (double)nCols){
        	nCols+=1;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv.getLayoutParams();
        
        // Each grid row is 60dp. The cast above needs the grid's parent to be a LinearLayout, or
        // it throws ClassCastException.
        params.height =  (dp2px(60)*nCols);
        gv.setLayoutParams(params);
        
        //Evoluções
        CustomRecordsButtonsAdapter customRecordsButtonsAdapter = new CustomRecordsButtonsAdapter(context, allEvolutionsFiltered, this, label1, label2, allEvolutionsRecords);
		gv.setAdapter( customRecordsButtonsAdapter);  
			
		TextView itemTextViewName = (TextView) vi.findViewById(R.id.itemTextViewName);
		itemTextViewName.setText(item.get(0).nome);
		
		Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.up_from_bottom);
		vi.startAnimation(animation);
		
		lastPosition = position;	
		
		return vi; 
	}
    
    /**
     * Even indexes go to label1 and odd ones to label2, numbered from 1. For example,
     * ["10","12","8"] with "kg" gives label1 "R1: 10 kg\nR3: 8 kg" and label2 "R2: 12 kg". Both
     * labels are cleared first, so an empty list blanks them.
     */
    public void preencherLabels(ArrayList<String> array, TextView label1, TextView label2, String unidade){
    	label1.setText("");
        label2.setText("");
        
        for (int i = 0; i < array.size(); i++) {
        	if(i%2!=0){
        		label2.setText(label2.getText() + "R"+(i+1)+": "+array.get(i)+" "+unidade+"\n");
        	}else{
        		label1.setText(label1.getText() + "R"+(i+1)+": "+array.get(i)+" "+unidade+"\n");
        	}
        } 
        
        // Drops the trailing newline left by the last appended line.
        if(label1.getText().toString().length() > 0) label1.setText(label1.getText().toString().substring(0, label1.getText().toString().length()-1));
        if(label2.getText().toString().length() > 0) label2.setText(label2.getText().toString().substring(0, label2.getText().toString().length()-1));
    }
        
	/**
	 * Scales dp by screen density and rounds half up. For example, 60 at density 1.33 gives 79.8 +
	 * 0.5, which truncates to 80.
	 */
	protected int dp2px(final int dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
}
