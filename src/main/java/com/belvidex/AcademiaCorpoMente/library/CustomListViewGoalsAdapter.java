/*
 * Shows the goals of one goal type in a list, one row per goal, using the item_list_goals layout.
 * filter copies from the full items list into itemsFiltered the entries whose fk_idTipoMetas
 * matches, and getCount, getItem and getView read only that filtered list, so the shown rows
 * change only when filter runs again. getView fills a new or recycled row in three steps. It first
 * resets the visibility of every optional part, then writes either the value, name, status and
 * date texts or a not-defined notice, and last picks a status icon and a days line from
 * fk_idStatusMetas. Missing values arrive as the text "null" and are checked with equals before
 * use.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymGoalsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomListViewGoalsAdapter  extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	/**
	 * Full list handed in by the caller; filter reads it on every call, so changes to this list
	 * show only after filter runs again.
	 */
	List<VirtualGymGoalsActivity.ListViewItem> items;
	/**
	 * Rows actually shown; filter replaces it with a new list on each call and never edits it in
	 * place.
	 */
	List<VirtualGymGoalsActivity.ListViewItem> itemsFiltered;
	
    /**
     * These view fields are reassigned from the current row in each getView call, so they point at
     * the last bound row and only mean something inside that call.
     */
    private ImageView imageViewStatus;
    private TextView textviewNameOfGoal;
    private TextView textviewValueOfGoal;
    private TextView textviewValueOfGoalNow;
    private TextView textviewStatus;
    private TextView textviewStartDate;
    private TextView textviewEndDate;
    private TextView textviewCriator;
    private TextView textviewidGoal;
    private TextView textviewInfoDias;
    private LinearLayout ViewItem2;
    private LinearLayout linearLayoutStatus;
    private LinearLayout linearLayoutDatas;
    
    
    // Constructor
    public CustomListViewGoalsAdapter(Activity context, List<VirtualGymGoalsActivity.ListViewItem> items, int fk_idTipoMetas) {
        super();
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Builds itemsFiltered before the list view can ask for a count; reload is false because
        // nothing observes the adapter yet.
        this.filter(fk_idTipoMetas, false);
    }
    
    /**
     * Keeps the items whose fk_idTipoMetas equals the argument, in their original order; with no
     * match the list is empty and getCount returns 0. Pass reload true once the adapter is
     * attached, so the list view redraws.
     */
    public void filter(int fk_idTipoMetas, boolean reload) {
    	this.itemsFiltered = new ArrayList<VirtualGymGoalsActivity.ListViewItem>();
    	for (VirtualGymGoalsActivity.ListViewItem item : this.items) {
    		if (item.fk_idTipoMetas == fk_idTipoMetas) {
    			this.itemsFiltered.add(item);
    		}
		}
    	if (reload == true)
    		this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {    	
    	
        return itemsFiltered.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // position indexes itemsFiltered, not items, matching getCount.
        VirtualGymGoalsActivity.ListViewItem item = itemsFiltered.get(position);

        // A recycled row still carries the visibility, colors and texts of the goal it showed
        // before.
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_list_goals, null);
        }
        
        String inputPattern = "dd-MM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        
        Date date;
		try {
			date = inputFormat.parse(item.dataCriacao);
			inputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
       
         
        imageViewStatus = (ImageView) vi.findViewById(R.id.imageViewStatus);
        textviewNameOfGoal = (TextView) vi.findViewById(R.id.textviewNameOfGoal);
        textviewValueOfGoal = (TextView) vi.findViewById(R.id.textviewValueOfGoal);
        textviewValueOfGoalNow = (TextView) vi.findViewById(R.id.textviewValueOfGoalNow);
        textviewStatus = (TextView) vi.findViewById(R.id.textviewStatus);
        textviewStartDate = (TextView) vi.findViewById(R.id.textviewStartDate);
        textviewEndDate = (TextView) vi.findViewById(R.id.textviewEndDate);
        textviewCriator = (TextView) vi.findViewById(R.id.textviewCriator);
        textviewidGoal = (TextView) vi.findViewById(R.id.textviewidGoal);
        textviewInfoDias = (TextView) vi.findViewById(R.id.textviewInfoDias);
        ViewItem2 = (LinearLayout) vi.findViewById(R.id.ViewItem2);
        linearLayoutStatus = (LinearLayout) vi.findViewById(R.id.linearLayoutStatus);
        linearLayoutDatas = (LinearLayout) vi.findViewById(R.id.linearLayoutDatas);
        
        
        
        // Resets every part that later branches may hide or show, so a recycled row starts the
        // same as a fresh one; without this, a hidden status block or days line from an earlier
        // goal would carry over into this row.
        ViewItem2.setVisibility(View.VISIBLE);
        linearLayoutStatus.setVisibility(View.VISIBLE);
        linearLayoutDatas.setVisibility(View.VISIBLE);
        textviewCriator.setGravity(Gravity.CENTER_VERTICAL);
        textviewCriator.setTextColor(Color.parseColor("#FF0000"));
        imageViewStatus.setVisibility(View.INVISIBLE);
        textviewInfoDias.setVisibility(View.GONE);
        textviewCriator.setVisibility(View.GONE);
        
        
        // A goal with a defined value shows its figures and dates; otherwise only id and name
        // stay, the details are hidden and a notice goes into textviewCriator.
        if(!item.valor.equals("null")){
        	// The unit "unid" is shown as a bare number, while other units are appended: valor
        	// "10" with abreviatura "kg" gives "10 kg". A current value of "null" shows "-".
        	if(item.abreviatura.equals("unid")){
        		textviewValueOfGoal.setText(item.valor);
        		if(!item.valorAtualCliente.equals("null")){
        			textviewValueOfGoalNow.setText(item.valorAtualCliente);
        		}else{
        			textviewValueOfGoalNow.setText("-");
        		}
        	}else{
        		textviewValueOfGoal.setText(item.valor+" "+item.abreviatura);
        		if(!item.valorAtualCliente.equals("null")){
        			textviewValueOfGoalNow.setText(item.valorAtualCliente+" "+item.abreviatura);
        		}else{
        			textviewValueOfGoalNow.setText("-");
        		}
        	}
        	
        		
        	
	        textviewidGoal.setText(item.idMeta);
	        textviewNameOfGoal.setText(item.nomeMeta);
	        textviewStatus.setText(item.status);
	        textviewStartDate.setText(item.dataInicio);
	        textviewEndDate.setText(item.dataLimite);
        }else{
        	String message = "Esta meta não se encontra definida";
        	
        	textviewidGoal.setText(item.idMeta);
	        textviewNameOfGoal.setText(item.nomeMeta);
	        
	        
	        // The status block below runs after this: status 1 replaces the text of
	        // textviewCriator and statuses 2, 4 and 5 hide it, so the notice can be lost for those
	        // codes.
	        ViewItem2.setVisibility(View.GONE);
	        linearLayoutStatus.setVisibility(View.GONE);
	        linearLayoutDatas.setVisibility(View.GONE);
	        textviewCriator.setGravity(Gravity.BOTTOM);
	        textviewCriator.setVisibility(View.VISIBLE);
	        textviewCriator.setText(message);
        }
        
        
        // With no status the icon stays INVISIBLE from the reset above. Each comparison parses
        // fk_idStatusMetas again, and a value that is not an integer throws NumberFormatException.
        if(!item.fk_idStatusMetas.equals("null")){  
	        imageViewStatus.setVisibility(View.VISIBLE);
	        if (Integer.parseInt(item.fk_idStatusMetas) == 1) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_green));
	        	// The day count is shown unsigned: diffDaysFinishGoal "-3" and "3" both give "Meta
	        	// atingida em 3 dia(s)", followed by dataConclusao.
	        	int diffDaysFinish;
	        	if(Integer.parseInt(item.diffDaysFinishGoal)<0){
	        		diffDaysFinish = Integer.parseInt(item.diffDaysFinishGoal) * -1;
	        	}else{
	        		diffDaysFinish = Integer.parseInt(item.diffDaysFinishGoal);
	        	}
	        	textviewCriator.setText("Meta atingida em " + diffDaysFinish +" dia(s) - " +item.dataConclusao);	        	
	        	textviewCriator.setVisibility(View.VISIBLE);
	        	textviewInfoDias.setVisibility(View.GONE);        	
	        	
	        }else if (Integer.parseInt(item.fk_idStatusMetas) == 2) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_red));	        	
	        	textviewInfoDias.setVisibility(View.VISIBLE);
	        	textviewInfoDias.setText("Terminou o tempo");	        	
	        	textviewCriator.setVisibility(View.GONE);	        	
	        }else if (Integer.parseInt(item.fk_idStatusMetas) == 3) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_yellow));	        	
	        	textviewCriator.setVisibility(View.VISIBLE);
	        	// Any symbol other than ">=" or "<=" leaves textviewCriator with the text it
	        	// already had.
	        	if(item.criterioComparacaoSimbolo.equals(">=")){
	        		textviewCriator.setText("O objetivo é estar a cima ou igual ao valor da meta");
	        	}else if(item.criterioComparacaoSimbolo.equals("<=")){
	        		textviewCriator.setText("O objetivo é estar a baixo ou igual ao valor da meta");
	        	}
	        	
	        	// diffDays 0 shows "Termina hoje", 1 "Termina amanhã", -1 "Sem Limite", and values
	        	// above 1 a count such as "Restam 5 dias". Below -1 the text is set, but the days
	        	// line and textviewCriator are both hidden.
	        	if(!item.diffDays.equals("null")){
		        	int diffDays = Integer.parseInt(item.diffDays);		        	
		        	if (diffDays == 0){
		        		textviewInfoDias.setText("Termina hoje");
		        		textviewInfoDias.setVisibility(View.VISIBLE);
		        		textviewCriator.setVisibility(View.VISIBLE);
		        	}else if (diffDays == -1){
		        		textviewInfoDias.setText("Sem Limite");
		        		textviewInfoDias.setVisibility(View.VISIBLE);
		        		textviewCriator.setVisibility(View.VISIBLE);
		        	}else if (diffDays == 1){
		        		textviewInfoDias.setText("Termina amanhã");
		        		textviewInfoDias.setVisibility(View.VISIBLE);
		        		textviewCriator.setVisibility(View.VISIBLE);
		        	}else if (diffDays < -1){
		        		textviewInfoDias.setText("Terminou à " +diffDays *-1 +" dias");
		        		textviewInfoDias.setVisibility(View.GONE);
		        		textviewCriator.setVisibility(View.GONE);
		        	}else if (diffDays > 1){
		        		textviewInfoDias.setText("Restam " + diffDays + " dias");
		        		textviewInfoDias.setVisibility(View.VISIBLE);
		        		textviewCriator.setVisibility(View.VISIBLE);
		        	}
	        	}
	        }else if (Integer.parseInt(item.fk_idStatusMetas) == 4) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_blue));
	        	textviewCriator.setVisibility(View.GONE);
	        	// A line is shown only when the start is one or more days ahead, e.g. 4 gives
	        	// "Inicia em 4 dias"; 0, a negative value or "null" keeps textviewInfoDias hidden
	        	// from the reset.
	        	if(!item.diffDaysInitGoal.equals("null")){
	        		int diffDaysInitGoal = Integer.parseInt(item.diffDaysInitGoal);
	        		if (diffDaysInitGoal == 1){
	        			textviewInfoDias.setText("Inicia amanhã");
	        			textviewInfoDias.setVisibility(View.VISIBLE);
		        	}else if (diffDaysInitGoal > 1){
		        		textviewInfoDias.setText("Inicia em " + diffDaysInitGoal + " dias");
		        		textviewInfoDias.setVisibility(View.VISIBLE);
		        	}
	        	}
	        	
	        }else if (Integer.parseInt(item.fk_idStatusMetas) == 5) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_gray));
	        	textviewCriator.setVisibility(View.GONE);
	        	
	        	textviewInfoDias.setText("Cancelada");
	        	textviewInfoDias.setVisibility(View.VISIBLE);
	        }else{
	        	// Unknown status codes hide the icon again after it was made visible above.
	        	imageViewStatus.setVisibility(View.INVISIBLE);	        	
	        }
        }

        
        return vi;
    }

}
