/*
 * Shows one row per message conversation, with subject, reformatted date, a sender title and an
 * unread highlight. It decides each case by comparing participant fields against the literal text
 * "null". A tap asks the notifications fragment in the MainActivity container to open the
 * conversation's details. A long press asks it to delete the conversation. Every style property is
 * set on every branch, so recycled rows never carry a previous row's look.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymListNotificationsActivity;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomListViewNotificationsAdapter extends BaseAdapter { 
	
    private int lastPosition = -1;
    List<VirtualGymListNotificationsActivity.Notification> items; 
	LayoutInflater inflater; 
	Context context;

	public CustomListViewNotificationsAdapter(Activity activity, List<VirtualGymListNotificationsActivity.Notification> itens) {
	    items = itens;
	    inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    context=activity;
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
     
        final VirtualGymListNotificationsActivity.Notification item = items.get(position);
		final TextView txtTitle;		

		View vi = convertView;
		
        if(convertView == null)
        	vi = inflater.inflate(R.layout.item_list_notification, null);
             
        RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
        ImageView view = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
        txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
        TextView itemTextViewAssunto = (TextView) vi.findViewById(R.id.itemTextViewAssunto);
        TextView itemTextViewData = (TextView) vi.findViewById(R.id.itemTextViewData);
            
		// Absent ids arrive as the text "null". A real null field would throw NullPointerException
		// here and in the checks below.
		if(item.fk_idFuncionarioMensagensAssunto.equals("null")){
			
			itemTextViewAssunto.setText("Sem Assunto");
		}else{
			
			itemTextViewAssunto.setText(item.assunto);
		}
		
		//Data
		
	    SimpleDateFormat  DATE_FORMAT = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat  DATE_FORMAT2 = new SimpleDateFormat ("dd 'de' MMMM 'de' yyyy '-' HH:mm");
	    Date fdd;
	    
	    // If parsing fails the raw string is shown, so a recycled row never keeps another row's
	    // date.
	    try {			
	    	fdd = DATE_FORMAT.parse(item.data_registo);			
	    	itemTextViewData.setText(DATE_FORMAT2.format(fdd));
	    } catch (ParseException e) {
	    	itemTextViewData.setText(item.data_registo);
	    	e.printStackTrace();
	    }
		
		context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
	    
		// Sender is "null" and destination is "null": fixed gym label. Sender "null" with a
		// destination: "Eu". Otherwise: the sender's nickname. For the last two, a countMensagens
		// of "0" or "1" shows the name alone, and any other value is appended, e.g. "Eu (3)".
		if(item.numFuncionarioRemetente.equals("null") && item.numFuncionarioDestino.equals("null")){
			
			txtTitle.setText("GinasioExemplo");
		}else if(item.numFuncionarioRemetente.equals("null") && !item.numFuncionarioDestino.equals("null")){

			if(item.countMensagens.equals("0") || item.countMensagens.equals("1")){
				
				txtTitle.setText("Eu");
			}else{
				
				txtTitle.setText("Eu"+" ("+item.countMensagens+")");
			}
			
		}else{

			if(item.countMensagens.equals("0") || item.countMensagens.equals("1")){
				
				txtTitle.setText(item.nicknameRemetente);
			}else{
				
				txtTitle.setText(item.nicknameRemetente+" ("+item.countMensagens+")");
			}
		}
		
		// Only rows with a "null" destination and statusLeitura "0" get the grey tint and bold
		// text. Every other case resets to transparent and the default typeface.
		if(item.numFuncionarioDestino.equals("null")){
			
			if(item.statusLeitura.equals("0")){
			
				vi.setBackgroundColor(Color.argb(64, 184, 184, 184));
				txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
				itemTextViewAssunto.setTypeface(Typeface.DEFAULT_BOLD);
			}else{
				
				vi.setBackgroundColor(Color.TRANSPARENT);
				txtTitle.setTypeface(Typeface.DEFAULT);
				itemTextViewAssunto.setTypeface(Typeface.DEFAULT);
			}
			
		}else{
			
			vi.setBackgroundColor(Color.TRANSPARENT);
			txtTitle.setTypeface(Typeface.DEFAULT);
			itemTextViewAssunto.setTypeface(Typeface.DEFAULT);
		}
		
		vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                	
            	((VirtualGymListNotificationsActivity) ((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).startDetailsActivity(item);                	
            }
        });
		
		vi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	((VirtualGymListNotificationsActivity) ((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).deleteConversation(item);                	
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

		Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.up_from_bottom);
		vi.startAnimation(animation);
		// lastPosition records the most recently bound position, and every bind replays the
		// animation.
		lastPosition = position;	
		
		return vi; 
	} 
}
