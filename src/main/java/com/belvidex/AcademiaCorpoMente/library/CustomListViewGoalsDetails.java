/*
 * Lists goal details from a list of items in the item_list_goals layout, one row per entry, with
 * no filtering. getView copies each field into its view, writing "-" for any field whose text is
 * "null", and sets a status icon from fk_idStatusMetas. imageViewGray is shown only when every
 * checked field of the item is present; a single missing field hides it.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymGoalsDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomListViewGoalsDetails  extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	/**
	 * Read directly by position; the adapter keeps no copy, so changes to this list show on the
	 * next redraw.
	 */
	List<VirtualGymGoalsDetails.ListViewItem> items;
    private ImageView imageViewStatus;
    private ImageView imageViewGray;
    private TextView textviewNameOfGoal;
    private TextView textviewValueOfGoal;
    private TextView textviewValueOfGoalNow;
    private TextView textviewStatus;
    private TextView textviewStartDate;
    private TextView textviewEndDate;
    private TextView textviewCriator;
    private TextView textviewidGoal;
	
    public CustomListViewGoalsDetails(Activity context, List<VirtualGymGoalsDetails.ListViewItem> items) {
        super();
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VirtualGymGoalsDetails.ListViewItem item = items.get(position);

        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_list_goals, null);
        }
        
        String inputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        
        Date date1;
		try {
			date1 = inputFormat.parse(item.dataCriacao);
			inputFormat.format(date1);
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
        imageViewGray = (ImageView) vi.findViewById(R.id.imageViewGray);
        
        // Only this branch makes imageViewGray visible, and each later check can hide it again, so
        // it ends visible only when idMeta and every later checked field differ from "null".
        if(!item.idMeta.equals("null")){
        	imageViewGray.setVisibility(View.VISIBLE);
        	textviewidGoal.setText(item.idMeta);
		}else{
			textviewidGoal.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
       
        if(!item.nomeMeta.equals("null")){
        	textviewNameOfGoal.setText(item.nomeMeta);
		}else{
			textviewNameOfGoal.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
        
        // The unit is always appended, so valor "10" with abreviatura "kg" shows "10 kg"; there is
        // no special case for "unid" here.
        if(!item.valor.equals("null")){
        	textviewValueOfGoal.setText(item.valor+" "+item.abreviatura);
		}else{
			textviewValueOfGoal.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
        
        // The current-value view is also filled from valor and abreviatura.
        if(!item.valor.equals("null")){
        	textviewValueOfGoalNow.setText(item.valor+" "+item.abreviatura);
		}else{
			textviewValueOfGoalNow.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
        
        if(!item.status.equals("null")){
        	textviewStatus.setText(item.status);
		}else{
			textviewStatus.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
        
        if(!item.dataInicio.equals("null")){
        	textviewStartDate.setText(item.dataInicio);
		}else{
			textviewStartDate.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
        
        if(!item.dataLimite.equals("null")){
        	textviewEndDate.setText(item.dataLimite);
		}else{
			textviewEndDate.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
        
        // In this list textviewCriator shows nomeProf.
        if(!item.nomeProf.equals("null")){
        	textviewCriator.setText(item.nomeProf);
		}else{
			textviewCriator.setText("-");
			imageViewGray.setVisibility(View.INVISIBLE);
		}
        
        
        // Codes 1 to 4 map to green, red, blue and yellow icons. Other numbers keep the icon
        // visible without setting a new bitmap, and a code that is not an integer throws
        // NumberFormatException.
        if(!item.fk_idStatusMetas.equals("null")){  
	        imageViewStatus.setVisibility(View.VISIBLE);
	        if (Integer.parseInt(item.fk_idStatusMetas) == 1) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_green));
	        }else if (Integer.parseInt(item.fk_idStatusMetas) == 2) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_red));
	        }else if (Integer.parseInt(item.fk_idStatusMetas) == 3) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_blue));
	        }else if (Integer.parseInt(item.fk_idStatusMetas) == 4) {
	        	imageViewStatus.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_imc_yellow));
	        }
        }else{
        	imageViewStatus.setVisibility(View.INVISIBLE);
        }

        
        return vi;
    }

}
